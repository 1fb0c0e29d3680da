/*
 * Shows the selected items of one shop before checkout, with the goods total, delivery fee and
 * grand total. The shop arrives as the "data" extra, and its chosen items and quantities are read
 * from the ProductSelectCommon singleton. getTotal recomputes the totals from that selection and
 * runs again whenever the adapter reports a quantity change through process. Submitting requires
 * the goods total to reach the shop's starting price, then forwards the shop and totals to
 * ShopGenerateOrderActivity. Leaving through actionFinish sets RESULT_OK.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.adapter.ShopPreviewSimpleOrderAdapter;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopPreviewSimpleOrderActivity extends BaseActivity implements
		View.OnClickListener, OnGenerateOrderListener {

	// 数据
	private CommodityResponse mySelfCommodityBean;
	private List<CommodityResponse> mDataSource;

	// 视图
	private ListView mListView;
	private ShopPreviewSimpleOrderAdapter mAdapter;
	private Button btnContinue, btnSubmit;
	private TextView tvTotalCommodCost, tvFreightFee, tvTotalCost;

	// 金额
	private float totalCost;
	private float totalCommodCost = 0;// 商品成本费
	private int freightFee;// 配送费

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.shop_preview_simple_order);
	}

	@Override
	protected void findView() {
		btnContinue = (Button) findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_ensure);
		btnSubmit.setOnClickListener(this);

		mListView = (ListViewEx) findViewById(R.id.prlv_buy_commodities);
		mAdapter = new ShopPreviewSimpleOrderAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(this);
		tvTotalCommodCost = (TextView) findViewById(R.id.tv_commodities_total_cost);
		tvFreightFee = (TextView) findViewById(R.id.tv_distributing_fee);
		tvTotalCost = (TextView) findViewById(R.id.tv_total_cost);

	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		// Without a "data" extra the screen closes with no result set. A missing "freightFee"
		// counts as 0, and an empty item list closes the screen through actionFinish.
		if (bundle != null && bundle.containsKey("data")) {
			freightFee = bundle.getInt("freightFee", 0);
			tvFreightFee.setText(String.format(
					getString(R.string.format_money),
					MoneyUtil.convertDecimal(String.valueOf(freightFee)) + ""));
			mySelfCommodityBean = (CommodityResponse) bundle
					.getSerializable("data");
			mDataSource = ProductSelectCommon.getInstance(this)
					.getCommodityList(mySelfCommodityBean);
			if (Utils.isCollectionEmpty(mDataSource)) {
				actionFinish();
			} else {
				mAdapter.update(mDataSource);
				getTotal();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_continue:
			actionFinish();
			break;
		case R.id.btn_ensure:
			if (isNormal(true)) {
				submit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			actionFinish();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 结束
	 */
	private void actionFinish() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 结算
	 */
	private void submit() {
		// The selection is checked again at submit time, because process may have removed every
		// item.
		if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(
				mySelfCommodityBean))) {
			ToastUtil.show(this, R.string.hint_not_selected_food);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mySelfCommodityBean);
		// The receiving activity reads these keys; "totalCommdsCost" must keep this exact
		// spelling, and the fee is sent as a string.
		bundle.putFloat("totalCommdsCost", totalCommodCost);
		bundle.putFloat("totalCost", totalCost);
		bundle.putString("freightFee", freightFee + "");
		startIntent(ShopGenerateOrderActivity.class, bundle);
	}

	@Override
	protected void onReceiveBroadcast(int msgCode) {
		switch (msgCode) {

		// Broadcast code 705 closes the screen with RESULT_OK.
		case 705:
			actionFinish();
			break;
		default:
			break;
		}
		super.onReceiveBroadcast(msgCode);
	}

	/**
	 * 
	 * 计算 合计 金额
	 */
	private void getTotal() {
		try {
			// Sums price times buyNumber over the selected map. For example, 3.5 × 2 plus 10 × 1
			// gives 17.0, and with freightFee 5 totalCost is 22.0.
			totalCommodCost = 0;
			if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(
					mySelfCommodityBean))) {
				// On an empty selection totalCost and its label keep their old values, while the
				// finally block still shows a goods total of 0.
				totalCommodCost = 0;
				return;
			}
			Map<String, CommodityResponse> map = ProductSelectCommon
					.getInstance(this).getBuyNum(mySelfCommodityBean);
			Set<Map.Entry<String, CommodityResponse>> entrys = map.entrySet();
			for (Map.Entry<String, CommodityResponse> entry : entrys) {
				totalCommodCost += entry.getValue().getPrice()
						* entry.getValue().getBuyNumber();
			}

			totalCost = totalCommodCost + freightFee;
			tvTotalCost.setText(String.format(
					getString(R.string.format_money),
					MoneyUtil.convertDecimal(String.valueOf(totalCost))));
		} catch (Exception exception) {
		} finally {
			tvTotalCommodCost.setText(String.format(
					getString(R.string.format_money),
					MoneyUtil.convertDecimal(String.valueOf(totalCommodCost))));
			// isNormal(false) shows no toast, and its result is not used here.
			isNormal(false);
		}
	}

	private boolean isNormal(boolean isShowing) {
		boolean isNormal = true;
		// Returns true only when the goods total reaches the shop's starting price; with isShowing
		// it also shows a toast when the total falls short.
		if (totalCommodCost < mySelfCommodityBean.getStart_price()) {
			if (isShowing) {
				ToastUtil.show(this, R.string.hint_not_selected_enough);
			}
			isNormal = false;
		}
		return isNormal;
	}

	@Override
	public void process(int position, CommodityResponse resp) {
		// A row whose quantity drops to zero is removed; otherwise it is replaced. Totals are
		// recomputed before the adapter refreshes, and a list left empty closes the screen.
		if (resp != null && resp.getBuyNumber() == 0) {
			mDataSource.remove(position);
		} else {
			mDataSource.set(position, resp);
		}
		getTotal();
		mAdapter.update(mDataSource);
		if (Utils.isCollectionEmpty(mDataSource)) {
			// 移除UI全部被删除清空时，返回
			actionFinish();
		}
	}

}
