/*
 * Lists the coupons that can be applied to an order and returns the one the user taps to the
 * calling activity. initialize needs a stored user id and token and then reads the intent extras:
 * if type_paybill is "1" it fetches the user's own coupons under code 110. Otherwise it keeps
 * price, type and shop_id and, when price is non-empty, fetches the order's coupons under code 1.
 * Both codes fill the same mDataSource and adapter, and code 333 handles a coupon added through
 * the dialog. Tapping an item whose state is 1 sends its id and amounts back with RESULT_OK and
 * finishes.
 */
package com.landatia.hbd.modul.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.Coupon;
import com.landatia.hbd.modul.user.adapter.CouponAdapter;
import com.landatia.hbd.modul.user.view.AddCouponDialog;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderCouponActivity extends BaseActivity implements OnClickListener, OnHttpListener, OnItemClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private static final int HTTP_REQUEST_CODE_REFRESH = 1; // 刷新

    private static final int HTTP_REQUEST_CODE_MORE = 2;// 分页

    private TextView tvTitle;

    private View mNotExistView;

    private TextView mNotExistsTv;

    private String shop_id;

    /**
     * price, type and shop_id come from the intent extras in initialize and are sent again on
     * every onRefresh; on the type_paybill path they stay null.
     */
    private String price;

    private String type;

    private RelativeLayout addRl;

    private AddCouponDialog addCouponDialog;

    private ShopBiz biz;

    private AutoListView mListView;

    private CouponAdapter adapter;

    private int mPageCount = Constants.PAGE_SIZE;// 默认的显示条数

    private List<Coupon> mDataSource = new ArrayList<Coupon>();

    private final String MOER_LOADING = "yes";

    private final String MOER_NO_LOADING = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState, String clsName) {
        setContentView(R.layout.user_coupon_list);
    }

    @Override
    protected void findView() {
        mNotExistView = (View) findViewById(R.id.notExist_rllayout);
        mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
        addRl = (RelativeLayout) findViewById(R.id.add_right_rl);
        addRl.setOnClickListener(this);
        mListView = (AutoListView) findViewById(R.id.listView);
        mListView.setTag(MOER_NO_LOADING);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(this);
        adapter = new CouponAdapter(this);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initialize() {
        // biz is created before the login check, so it exists even when the activity goes to
        // LoginActivity.
        biz = new ShopBiz(this);
        biz.setHttpListener(this);
        biz.unReceiverBroadcast();
        SPreferenceConfig mDbConfig = new SPreferenceConfig(this);
        if ((!TextUtils.isEmpty(mDbConfig.getUserId()) && !TextUtils.isEmpty(mDbConfig.getToken()))) {
            Bundle bundle = getIntent().getExtras();
            // With no extras, type_paybill is null and the bill-payment branch cannot be taken.
            String type_paybill = bundle != null ? bundle.getString("type_paybill") : null;
            if (bundle != null) {
                // Only the exact string "1" selects this path; it requests all of the user's
                // coupons under code 110 and returns before price, type and shop_id are read.
                if (type_paybill != null && !type_paybill.equals("") && type_paybill.equals("1")) {
                	biz.addRequestCode(110);
                    biz.getMycoupon();
                    return;
                }
            } else {
                finish();
            }
            if (bundle != null) {
                price = bundle.getString("price");
                type = bundle.getString("type");
                shop_id = bundle.getString("shop_id");
                // For example, price "50" shows the progress dialog and requests the list, while a
                // missing or "" price sends no request and shows no dialog.
                if (price != null && !price.equals("") && price.length() > 0) {
                    showLoadingProgressDialog();
                    onRefresh();
                }
            } else {
                finish();
            }
        } else {
            startIntent(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        biz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
        // Passes the stored order fields and the constant 1; the reply comes back under code 1.
        biz.getOrderCouponList(price, type, shop_id, 1);
    }

    @Override
    public void onLoad() {
        // No further page is fetched; the load-more state just ends.
        mListView.onLoadComplete();
    }

    /**
     * Same empty handling as the refresh path, with order-specific placeholder text.
     */
    private void clearDistanceAdapter() {
        mDataSource.clear();
        adapter.update(mDataSource);
        mNotExistsTv.setText("没有符合代金券");
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        dismissProgressDialog();
        mListView.onRefreshComplete();
        mListView.onLoadComplete();
        mNotExistView.setVisibility(View.GONE);
        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH: // 刷新
                // A response that is not a Coupon array, including null, falls back to the empty
                // placeholder.
                if (response instanceof Coupon[]) {
                    Coupon[] comments = (Coupon[]) response;
                    if (Utils.isArrayEmpty(comments)) {
                        clearDistanceAdapter();
                    } else {
                        mDataSource.clear();
                        mDataSource.addAll(Arrays.asList(comments));
                        adapter.update(mDataSource);
                        mListView.setResultSize(0);
                    }
                } else {
                    clearDistanceAdapter();
                }
                break;
            // Reply to the type_paybill request; it fills the list like code 1 but does not call
            // setResultSize.
            case 110:
                if (response instanceof Coupon[]) {
                    Coupon[] comments = (Coupon[]) response;
                    if (Utils.isArrayEmpty(comments)) {
                        clearDistanceAdapter();
                    } else {
                        mDataSource.clear();
                        mDataSource.addAll(Arrays.asList(comments));
                        adapter.update(mDataSource);
                    }
                } else {
                    clearDistanceAdapter();
                }
                break;
            case 333:
                if (response instanceof Boolean) {
                    if ((Boolean) response) {
                        ToastUtil.show(this, "添加成功");
                        // The reload goes through getOrderCouponList with the stored order fields,
                        // even when the screen was opened on the type_paybill path.
                        onRefresh();
                    }
                	}
                break;
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
		mListView.onRefreshComplete();
        mListView.onLoadComplete();
        dismissProgressDialog();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The item comes from the parent's adapter, not from mDataSource by index.
    	Coupon bean = (Coupon) parent.getItemAtPosition(position);
        // Coupons in any other state, or a null item, are ignored and the screen stays open.
        if (bean != null && bean.getState() == 1) { // 可用的代金券，返回给调用方
            Intent intent = new Intent();
            intent.putExtra("coupon_id", bean.getCoupon_id());
            intent.putExtra("full_price", bean.getFull_price());
            intent.putExtra("price", bean.getPrice());
            // The caller reads coupon_id, full_price and price from this intent in its activity
            // result.
            this.setResult(RESULT_OK, intent);
            finish();
        }
		
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_right_rl:
        	// Built on the first tap and reused afterwards; the confirm listener is attached once.
        	if(addCouponDialog==null){
        		addCouponDialog=new AddCouponDialog(this,R.style.dialog);
        		addCouponDialog.getConfirmBtn().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Trimmed input that is empty shows a prompt and leaves the dialog open.
						if(addCouponDialog.getCouponEt().getText().toString().trim().equals("")){
							ToastUtil.show(OrderCouponActivity.this, "请输入代金券");
						}else{
				    		// Tagged 333 so that onResponse treats the reply as the result of
				    		// adding a coupon.
				    		biz.addRequestCode(333);
				        	biz.getAddcoupon(addCouponDialog.getCouponEt().getText().toString().trim());
				        	// The field is cleared and the dialog closed before the reply arrives.
				        	addCouponDialog.getCouponEt().setText("");
				        	addCouponDialog.dismiss();
						}
					}
				});
        		addCouponDialog.show();
        	}else{
        		// A repeated tap while the dialog is visible does nothing.
        		if(addCouponDialog.isShowing())
        			return;
        		addCouponDialog.show();
        	}
            break;
        }

    }
}
