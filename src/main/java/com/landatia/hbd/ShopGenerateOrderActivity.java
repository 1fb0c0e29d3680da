/*
 * Builds and submits a supermarket order for one shop's selected commodities. initialize takes the
 * shop entry from the extras, loads its selected items from ProductSelectCommon, shows the totals
 * the caller passed in, connects three biz objects to this listener and asks for the default
 * address. The user picks an address through ChooseAddressActivity and a payment type from a
 * bottom popup filled by a network reply. submit checks the selection, address and payment,
 * recomputes the goods total and sends the order. Every network reply arrives in onResponse, which
 * branches on the reply's type, and a rejected order that carries repriced items opens a confirm
 * dialog.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.adapter.ShopGenerateOrderAdapter;
import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.hbd.widget.ShadowDismissPopupWindow;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 超市商家订单生成页面
 */
public class ShopGenerateOrderActivity extends BaseActivity implements View.OnClickListener, OnHttpListener {
    /**
     * Matches the ChooseAddressActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_ADDRESS = 3;
    private ListViewEx mListView;
    private TextView tvAddress;
    private TextView tvPayWay;
    private EditText etRemark;
    private TextView tvTotalCostInlist, tvTotalCommodsCost, tvFreightFee, tvTotalCost;
    private Button btnSubmit;
    private ShopGenerateOrderAdapter mAdapter;
    /**
     * Starts as the caller's "totalCommdsCost" extra, but submit overwrites it with a sum over the
     * adapter's items.
     */
    private float totalCommodsCost;
    private PopupWindow mPaymentPop;
    /**
     * Options from the latest PayBean[] reply, cleared and refilled each time, then handed to
     * mPayChooseAdapter by showPayments.
     */
    private List<PayBean> mPayDataSource = new ArrayList<PayBean>();
    /**
     * Null until the user taps a popup item, and submit refuses to send while it is null.
     */
    private PayBean mPayBean;
    /**
     * Filled by the default-address reply only while still null, or replaced by the chooser's
     * result; submit needs a non-empty id.
     */
    private AddressResponse mAddressResponse;
    private PayChooseAdapter mPayChooseAdapter;
    private List<CommodityResponse> mDataSource;
    /**
     * Shop entry from the "data" extra; it is the key for every ProductSelectCommon call here and
     * supplies the shop id and shop url.
     */
    private CommodityResponse mySelfCommodityBean;

    private ShopBiz mShopBiz;
    private AddressBiz mAddressBiz;
    private NoShopUrlBiz mNoShopUrlBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState, String intentAction) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.shop_generate_order);
    }

    @Override
    protected void findView() {
        findViewById(R.id.address_rl).setOnClickListener(this);
        findViewById(R.id.payment_rl).setOnClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tv_receive_address);
        tvPayWay = (TextView) findViewById(R.id.tv_pay_way);
        mListView = (ListViewEx) findViewById(R.id.listView);
        mAdapter = new ShopGenerateOrderAdapter(this);
        mListView.setAdapter(mAdapter);
        etRemark = (EditText) findViewById(R.id.et_special_remark);
        etRemark.setOnClickListener(this);
        tvTotalCostInlist = (TextView) findViewById(R.id.tv_total_cost_inlist);
        tvTotalCommodsCost = (TextView) findViewById(R.id.tv_commodities_total_cost);
        tvFreightFee = (TextView) findViewById(R.id.tv_distributing_fee);
        tvTotalCost = (TextView) findViewById(R.id.tv_total_cost);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed because true is always returned, and back closes with
        // RESULT_OK.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                actionFinish();
                break;

            default:
                break;
        }
        return true;
    }

    private void actionFinish() {
        // Also used when the selected list is empty, so the caller gets RESULT_OK in both cases.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without extras or a "data" entry the screen closes with no result set.
        if (bundle != null && bundle.containsKey("data")) {
            mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
            mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);
            if (Utils.isCollectionEmpty(mDataSource)) {
                actionFinish();
            } else {
                // The shown totals come straight from extras; freightFee is read as a string, the
                // others as floats turned into strings for MoneyUtil.
                totalCommodsCost = bundle.getFloat("totalCommdsCost");
                tvTotalCommodsCost.setText(String.format(getString(R.string.format_yuan_sign2), MoneyUtil.convertDecimal(String.valueOf(bundle.getFloat("totalCommdsCost")))));
                tvTotalCostInlist.setText(String.format(getString(R.string.format_yuan_sign2), MoneyUtil.convertDecimal(String.valueOf(bundle.getFloat("totalCommdsCost")))));
                tvFreightFee.setText(String.format(getString(R.string.format_yuan_sign2), MoneyUtil.convertDecimal(bundle.getString("freightFee"))));
                tvTotalCost.setText(String.format(getString(R.string.format_yuan_sign2), MoneyUtil.convertDecimal(String.valueOf(bundle.getFloat("totalCost")))));
                mAdapter.update(mDataSource);

                mPayChooseAdapter = new PayChooseAdapter(this);
                mShopBiz = new ShopBiz(this);
                mShopBiz.setHttpListener(this);
                mNoShopUrlBiz = new NoShopUrlBiz(this);
                mNoShopUrlBiz.setHttpListener(this);
                // Only when pos_state is true is the shop url set on ShopBiz here.
                if (mySelfCommodityBean.isPos_state()) {
                    mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());
                }
                mAddressBiz = new AddressBiz(this);
                mAddressBiz.setHttpListener(this);
                // The reply comes back to onResponse as an AddressResponse.
                mAddressBiz.getDefaultAddress();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_rl:
                Intent intent = new Intent(this, ChooseAddressActivity.class);
                Bundle mBundle = new Bundle();
                // The current address, possibly still null, goes to the chooser under "data".
                mBundle.putSerializable("data", mAddressResponse);
                intent.putExtras(mBundle);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_ADDRESS);
                break;
            case R.id.payment_rl:
                // The reply arrives in onResponse as PayBean[] and opens the popup; an empty array
                // shows nothing.
                mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 4);
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void clearPayPop() {
        if (mPaymentPop != null && mPaymentPop.isShowing()) {
            mPaymentPop.dismiss();
        }
    }

    private void submit() {
        // Checks run in order (selection, address, payment) and only the first failure is toasted.
        if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
            ToastUtil.show(this, R.string.hint_not_selected_food);
        } else if (mAddressResponse == null || TextUtils.isEmpty(mAddressResponse.getId())) {
            ToastUtil.show(this, R.string.faild_empty_address);
        } else if (mPayBean == null) {
            ToastUtil.show(this, R.string.hint_please_chhose_pay);
        } else {
            String message = etRemark.getText().toString().trim();
            // Blocks repeat taps; onResponse and onFailure both re-enable the button.
            btnSubmit.setEnabled(false);
            // Sum of price times buy number, e.g. items 3.5×2 and 1.0×3 give 10.0, in float
            // arithmetic.
            totalCommodsCost = 0;
            for (CommodityResponse bean : mAdapter.getDataSource()) {
                totalCommodsCost += bean.getPrice() * bean.getBuyNumber();
            }
            mShopBiz.addSupermarketOrder(mAddressResponse.getId(), mySelfCommodityBean.getShop_id(), totalCommodsCost, mAdapter.getDataSource(), message, mPayBean.getType_id(), 2);
        }
    }

    @Override
    public void onResponse(Object t, int flag) {
        // Re-enabled on every reply, including address and payment-list replies.
        btnSubmit.setEnabled(true);
        if (t instanceof GenerateOrderResponse) {
            final GenerateOrderResponse mResponse = (GenerateOrderResponse) t;
            if (mResponse.isResult()) {
                // On success the shop's stored selection is cleared, broadcast 705 is sent and
                // OrderDetailActivity opens with source 2 and the order id; this screen then
                // closes without setting a result.
                ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 4, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("source", 2);
                bundle.putString("data", mResponse.getOrder_id());
                sendBroadcast(705);
                ToastUtil.show(this, R.string.order_status_start);
                startIntent(OrderDetailActivity.class, bundle);
                finish();
            } else if (!Utils.isCollectionEmpty(mResponse.getResult_list())) {
                // The server's new prices are written into ProductSelectCommon before the dialog,
                // so both buttons start from the updated store.
                ProductSelectCommon.getInstance(this).batchUpdatePrice(mResponse.getResult_list(), 4);
                DialogUtils.showDialog(ShopGenerateOrderActivity.this, R.string.generate_order_confrim_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm reloads the list from the store, now carrying the new prices,
                        // and resubmits at once; submit rechecks and recomputes the total.
                        mDataSource = ProductSelectCommon.getInstance(ShopGenerateOrderActivity.this).getCommodityList(mySelfCommodityBean);
                        mAdapter.update(mDataSource);
                        submit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The other button keeps the adapter's items and copies each server price
                        // onto items whose id equals its food_id, ignoring case.
                        mDataSource.clear();
                        mDataSource.addAll(mAdapter.getDataSource());
                        List<CommodityResponse> beanList = mResponse.getResult_list();
                        int count = beanList.size();
                        int size = mDataSource.size();
                        for (int i = 0; i < count; i++) {
                            CommodityResponse bean = beanList.get(i);
                            for (int j = 0; j < size; j++) {
                                CommodityResponse resp = mDataSource.get(j);
                                // Every match is updated, so an id appearing twice in the list
                                // gets the price on both; the loop runs count × size comparisons.
                                if (resp.getId().equalsIgnoreCase(bean.getFood_id())) {
                                    resp.setPrice(bean.getPrice());
                                    mDataSource.set(j, resp);
                                }
                            }
                        }
                        mAdapter.update(mDataSource);
                    }
                });
            } else {
                ToastUtil.show(this, R.string.faild_generate_order);
            }
        } else if (t instanceof PayBean[]) {
            PayBean[] beans = (PayBean[]) t;
            if (!Utils.isArrayEmpty(beans)) {
                mPayDataSource.clear();
                mPayDataSource.addAll(Arrays.asList(beans));
                showPayments();
            }
        } else if (t instanceof AddressResponse) {
            AddressResponse addressResponse = (AddressResponse) t;
            // A reply arriving after the user already chose an address is ignored rather than
            // overwriting the choice.
            if (mAddressResponse == null) {
                mAddressResponse = addressResponse;
                tvAddress.setText(mAddressResponse.getAddress());
            }
        }
    }

    AdapterView.OnItemClickListener mPayChooseListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PayBean mBean = (PayBean) parent.getItemAtPosition(position);
            // The popup closes even when the tapped item is null, leaving the previous choice in
            // place.
            clearPayPop();
            if (mBean != null) {
                mPayBean = mBean;
                tvPayWay.setText(mBean.getType_name());
                // Selection is marked by type name, so two options sharing a name would both
                // match.
                mPayChooseAdapter.setSelect(mBean.getType_name());
            }
        }
    };

    private void showPayments() {
        // The popup and its list are built once and reused; later calls only refresh the data.
        if (mPaymentPop == null) {
            View mPopView = LayoutInflater.from(this).inflate(R.layout.to_shop_order_pop, null);
            ListView listView = (ListView) mPopView.findViewById(R.id.listView);
            listView.setAdapter(mPayChooseAdapter);
            listView.setOnItemClickListener(mPayChooseListener);
            mPaymentPop = new ShadowDismissPopupWindow(this, mPopView);
        }
        mPayChooseAdapter.update(mPayDataSource);
        // Re-marks the current choice because update may reset the adapter's selection state.
        if (mPayBean != null) {
            mPayChooseAdapter.setSelect(mPayBean.getType_name());
        }
        // Shown at the bottom of the root view with no offset.
        mPaymentPop.showAtLocation((View) findViewById(R.id.shop_generate_root), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onFailure(String msg, int errorNo, int flag) {
        // Any failed request re-enables the button and toasts the server's message.
        btnSubmit.setEnabled(true);
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; the address is read from data without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_ADDRESS:
                    mAddressResponse = (AddressResponse) data.getSerializableExtra("data");
                    tvAddress.setText(mAddressResponse.getAddress());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
