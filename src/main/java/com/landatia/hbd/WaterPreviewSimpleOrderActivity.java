/*
 * Confirms a water station order. The shop passed in as "data" is looked up in ProductSelectCommon
 * to get its chosen commodities, which are listed and totalled together with the freight fee from
 * the extras. Changes to a row come back through process, which updates or removes the row and
 * recomputes the totals, and the screen closes once no rows are left. Submitting requires the
 * commodity total to reach the shop's start price and then passes the shop, both totals and the
 * freight fee to the order-generation screen.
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

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 水站订单确认
 */
public class WaterPreviewSimpleOrderActivity extends BaseActivity implements
		View.OnClickListener, OnGenerateOrderListener {

	private ListView mListView;

	private Button btnContinue;

	private Button btnSubmit;
	
	private TextView tvFreightFee;
	
	private TextView tvTotalCommodCost;
	
	private TextView tvTotalCost;

	private ShopPreviewSimpleOrderAdapter mAdapter;

	private List<CommodityResponse> mDataSource;

	private CommodityResponse mySelfCommodityBean;

	/**
	 * Sum of price times quantity over the selected commodities; totalCost adds the integer
	 * freight fee to it.
	 */
	private float totalCommodCost = 0;

	private float totalCost;

	private int freightFee;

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
		mAdapter.setType(5);
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(this);
		tvTotalCommodCost = (TextView) findViewById(R.id.tv_commodities_total_cost);
		tvFreightFee = (TextView) findViewById(R.id.tv_distributing_fee);
		tvTotalCost = (TextView) findViewById(R.id.tv_total_cost);
	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		// Without a "data" extra the screen closes with no result set; with one but no selected
		// commodities, it closes with RESULT_OK.
		if (bundle != null && bundle.containsKey("data")) {
			freightFee = bundle.getInt("freightFee", 0);
			tvFreightFee.setText(String.format(getResources().getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(freightFee))));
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
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			actionFinish();
			break;
		}
		return true;
	}

	private void actionFinish() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onReceiveBroadcast(int action) {
		switch (action) {
		// Broadcast action 705 closes the screen in the same way as back.
		case 705:
			actionFinish();
			break;
		}
		super.onReceiveBroadcast(action);
	}

	private void submit() {
		if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(
				mySelfCommodityBean))) {
			ToastUtil.show(this, R.string.hint_not_selected_food);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mySelfCommodityBean);
			bundle.putFloat("totalCommdsCost", totalCommodCost);
			bundle.putFloat("totalCost", totalCost);
			bundle.putString("freightFee", String.valueOf(freightFee));
			startIntent(WaterGenerateOrderActivity.class, bundle);
		}
	}

	private void getTotal() {
		try {
			// For example, 2 items at 5.0 and 1 item at 3.0 give 13.0, and a freight fee of 2
			// makes totalCost 15.0; the commodity label is written in finally, so it shows even
			// when summing fails.
			totalCommodCost = 0;
			if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this)
					.getBuyNum(mySelfCommodityBean))) {
				totalCommodCost = 0;
				// An empty selection leaves totalCost and its label unchanged, and only the
				// commodity total is reset to 0.
				return;
			}
			Map<String, CommodityResponse> map = ProductSelectCommon
					.getInstance(this).getBuyNum(mySelfCommodityBean);
			Iterator<Map.Entry<String, CommodityResponse>> iterator = map
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, CommodityResponse> entry = iterator.next();
				totalCommodCost += entry.getValue().getPrice() * entry.getValue()
				.getBuyNumber();
			}
			totalCost = totalCommodCost + freightFee;
			tvTotalCost.setText(String.format(getResources().getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalCost))));
		} catch (Exception e) {
			tvTotalCommodCost.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalCommodCost))));
		} finally {
			tvTotalCommodCost.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalCommodCost))));
			isNormal(false);
		}
	}

	private boolean isNormal(boolean bool) {
		// With a start price of 20, a total of 15.0 fails this check; passing true also shows a
		// hint to the user.
		if (totalCommodCost < mySelfCommodityBean.getStart_price()) {
			if (bool) {
				ToastUtil.show(this, R.string.hint_not_selected_enough);
			}
			return false;
		}
		return true;
	}

	@Override
	public void process(int position, CommodityResponse resp) {
		// A quantity of zero removes the row; any other change replaces the row at the same
		// position.
		if (resp != null && resp.getBuyNumber() == 0) {
			mDataSource.remove(position);
		} else {
			mDataSource.set(position, resp);
		}
		getTotal();
		mAdapter.update(mDataSource);
		if (Utils.isCollectionEmpty(mDataSource)) {
			actionFinish();
		}
	}
}
