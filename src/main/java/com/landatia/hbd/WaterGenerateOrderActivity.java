/*
 * Shows an order confirmation screen for one shop's selected commodities and sends the order.
 * initialize reads the shop commodity from the launching Intent, loads the selected items from
 * ProductSelectCommon, fills the price labels from the Intent's amounts and asks for the default
 * address. The user picks an address through ChooseAddressActivity and a payment type through a
 * popup that getPayList fills, and then submit checks these choices, recomputes the goods total
 * and posts the order. Every network result comes back to onResponse, which branches on the
 * response's runtime type and re-enables the submit button. A successful order clears the stored
 * selection and opens OrderDetailActivity; a refusal that carries new prices shows a dialog to
 * resubmit or just show the new prices.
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
 * 节水商城下单界面
 *
 */
public class WaterGenerateOrderActivity extends BaseActivity implements View.OnClickListener, OnHttpListener {

    /**
     * Request code for the address picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_ADDRESS = 3;

    /**
     * Items in the order list; reloaded in initialize and in the dialog's confirm path, refilled
     * from the adapter's data in its cancel path.
     */
    private List<CommodityResponse> mDataSource;
    private TextView tvAddress, tvPayWay, tvTotalCostInlist, tvTotalCommodsCost, tvFreightFee, tvTotalCost;
    private Button btnSubmit;
    private ListView mListView;
    private EditText etRemark;
    private ShopGenerateOrderAdapter mAdapter;
    /**
     * Delivery address; the default-address response sets it only while it is still null, and the
     * picker result always replaces it. submit needs it with a non-empty id.
     */
    private AddressResponse mAddressResponse;
    /**
     * Chosen payment type; null until the user taps a popup item, and submit stops while it is
     * null.
     */
    private PayBean mPayBean;

    private CommodityResponse mySelfCommodityBean; /**从菜单进入时的商家菜单数据*/
    /**
     * Starts from the "totalCommdsCost" extra, but submit overwrites it with the sum of price
     * times buy number over the adapter's items, so the amount sent does not depend on the extra.
     */
    private float totalCommodsCost;/**商品总额*/
    /**
     * Built on the first showPayments call and reused after that.
     */
    private PopupWindow mPaymentPop;/**支付类型选择界面*/
    /**
     * Cleared and refilled from each non-empty payment-list response before the popup opens.
     */
    private List<PayBean> mPayDataSource = new ArrayList<PayBean>();
    private PayChooseAdapter mPayChooseAdapter;/**支付弹窗适配器*/

    private AddressBiz mAddressBiz;/**地址业务封装*/
    private ShopBiz mShopBiz;/**商家业务*/
    private NoShopUrlBiz mNoShopUrlBiz;/**无商家业务*/

    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.shop_generate_order);
    }

    @Override
    protected void findView() {
        // Tapping these two rows opens the address picker or asks for the payment list; see
        // onClick.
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                actionFinish();
                break;
        }
        return true;
    }

    private void actionFinish() {
        // The caller gets RESULT_OK whether or not an order was placed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without a "data" extra the screen closes without calling setResult, unlike the
        // empty-list case below, which goes through actionFinish.
        if (bundle == null || !bundle.containsKey("data")) {
            finish();
        } else {
            mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
            // 从菜单点餐，此时商品列表只包含选中的商品
            mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);
            // No selected items means there is nothing to order, so the screen closes with
            // RESULT_OK.
            if (Utils.isCollectionEmpty(mDataSource)) {
                actionFinish();
            } else {
                // The freight fee arrives as a String and the other amounts as floats; all four
                // labels use the same format string and MoneyUtil.convertDecimal, and the grand
                // total is shown from "totalCost" as passed, not computed here.
                String freightFee = bundle.getString("freightFee");
                totalCommodsCost = bundle.getFloat("totalCommdsCost");
                tvTotalCommodsCost.setText(String.format(
                        getString(R.string.format_yuan_sign2),
                        MoneyUtil.convertDecimal(String.valueOf(bundle.getFloat("totalCommdsCost")))));
                tvTotalCostInlist.setText(String.format(
                        getString(R.string.format_yuan_sign2),
                        MoneyUtil.convertDecimal(String.valueOf(bundle.getFloat("totalCommdsCost")))));
                tvFreightFee.setText(String.format(
                        getString(R.string.format_yuan_sign2),
                        MoneyUtil.convertDecimal(freightFee)));
                tvTotalCost.setText(String.format(
                        getString(R.string.format_yuan_sign2),
                        MoneyUtil.convertDecimal(String.valueOf(bundle.getFloat("totalCost")))));
                mAdapter.update(mDataSource);

                mPayChooseAdapter = new PayChooseAdapter(this);
                mShopBiz = new ShopBiz(this);
                mShopBiz.setHttpListener(this);
                mNoShopUrlBiz = new NoShopUrlBiz(this);
                mNoShopUrlBiz.setHttpListener(this);
                // The shop URL goes to mShopBiz only when isPos_state is true.
                if(mySelfCommodityBean.isPos_state()) {
                    mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());
                }
                mAddressBiz = new AddressBiz(this);
                mAddressBiz.setHttpListener(this);
                // Asynchronous; the answer reaches onResponse as an AddressResponse.
                mAddressBiz.getDefaultAddress();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_rl:
                Intent data = new Intent(WaterGenerateOrderActivity.this, ChooseAddressActivity.class);
                Bundle mBundle = new Bundle();
                // The current address, possibly null, goes to the picker; the chosen one comes
                // back in onActivityResult.
                mBundle.putSerializable("data", mAddressResponse);
                data.putExtras(mBundle);
                startActivityForResult(data, REQUEST_CODE_CHOOSE_ADDRESS);
                break;
            case R.id.payment_rl:
                // The list is fetched on every tap, and the popup opens only after a non-empty
                // PayBean[] response arrives.
                mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 5);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * Dismisses the popup only if it exists and is showing.
     */
    private void clearPayPop() {
        if (mPaymentPop != null && mPaymentPop.isShowing()) {
            mPaymentPop.dismiss();
        }
    }

    /**
     * Checks run in order (selection map not empty, address with id, payment type chosen) and each
     * failure shows a toast and returns before the button is disabled.
     */
    private void submit() {
        if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
            ToastUtil.show(this, R.string.hint_not_selected_food);
            return;
        }
        if (mAddressResponse == null || TextUtils.isEmpty(mAddressResponse.getId())) {
            ToastUtil.show(this, R.string.faild_empty_address);
            return;
        }
        if (mPayBean == null) {
            ToastUtil.show(this, R.string.hint_please_chhose_pay);
            return;
        }

        String message = etRemark.getText().toString().trim();
        // The button stays disabled until onResponse or onFailure re-enables it, which blocks
        // repeat taps while the request is pending.
        btnSubmit.setEnabled(false);
        // Reset before summing; for example, items priced 2.5 with quantity 2 and 10 with quantity
        // 1 give 15.
        totalCommodsCost = 0;
        for (CommodityResponse bean : mAdapter.getDataSource()) {
            totalCommodsCost += bean.getPrice() * bean.getBuyNumber();
        }
        // Sends the address id, shop id, recomputed total, adapter items, trimmed remark, payment
        // type id and the constant 4.
        mShopBiz.addSupermarketOrder(mAddressResponse.getId(), mySelfCommodityBean.getShop_id(),
                totalCommodsCost, mAdapter.getDataSource(), message, mPayBean.getType_id(), 4);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Re-enabled for every response type, including address and payment-list responses.
        btnSubmit.setEnabled(true);
        if (response instanceof GenerateOrderResponse) {
            final GenerateOrderResponse mResponse = (GenerateOrderResponse) response;
            if (mResponse.isResult()) {
                // Clears the stored selection for this shop, so these items are not preselected
                // next time.
                ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 5, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("source", 4);
                // The new order id goes under "data", together with "source" set to 4.
                bundle.putString("data", mResponse.getOrder_id());
                sendBroadcast(705);
                ToastUtil.show(WaterGenerateOrderActivity.this, R.string.order_status_start);
                startIntent(OrderDetailActivity.class, bundle);
                // Closes without setResult, so the caller sees the default result.
                finish();
            } else {
                // A refusal with a result list carries current prices; batchUpdatePrice stores
                // them before the dialog asks the user.
                if(!Utils.isCollectionEmpty(mResponse.getResult_list())) {
                    ProductSelectCommon.getInstance(this).batchUpdatePrice(mResponse.getResult_list(), 5);
                    DialogUtils.showDialog(this, R.string.generate_order_confrim_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirm: reloads the items, now with the stored new prices,
                                    // and calls submit again, which repeats all its checks.
                                    mDataSource = ProductSelectCommon.getInstance(WaterGenerateOrderActivity.this).getCommodityList(mySelfCommodityBean);
                                    mAdapter.update(mDataSource);
                                    submit();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel: rebuilds mDataSource from the adapter's items and
                                    // copies each returned price onto the matching item without
                                    // resubmitting.
                                    mDataSource.clear();
                                    mDataSource.addAll(mAdapter.getDataSource());
                                    // 重设价格区
                                    List<CommodityResponse> beanList = mResponse.getResult_list();
                                    int count = beanList.size();
                                    int size = mDataSource.size();
                                    CommodityResponse bean;
                                    for (int i = 0; i < count; i++) {
                                        bean = beanList.get(i);
                                        for (int j = 0; j < size; j++) {
                                            CommodityResponse res = mDataSource.get(j);
                                            // Matches a returned food_id to an item id ignoring
                                            // case, so a returned "A1" at price 3 sets the price
                                            // of item "a1" to 3; every matching item is updated.
                                            if (res.getId().equalsIgnoreCase(bean.getFood_id())) {
                                                res.setPrice(bean.getPrice());
                                                mDataSource.set(j, res);
                                            }
                                        }
                                    }
                                    mAdapter.update(mDataSource);
                                }
                            });
                } else {
                    // A refusal without a price list only shows a toast.
                    ToastUtil.show(this, R.string.faild_generate_order);
                }
            }
        } else if (response instanceof PayBean[]) {
            PayBean[] beans = (PayBean[])response;
            // A null or empty array is ignored, and the popup does not open.
            if(!Utils.isArrayEmpty(beans)) {
                mPayDataSource.clear();
                mPayDataSource.addAll(Arrays.asList(beans));
                showPayments();
            }
        } else if (response instanceof  AddressResponse) {
            AddressResponse addressResponse = (AddressResponse)response;
            // Only fills the address when none is set yet, so a late default does not overwrite an
            // address the user already picked.
            if (addressResponse != null && mAddressResponse == null) {
                mAddressResponse = addressResponse;
                tvAddress.setText(mAddressResponse.getAddress());
            }
        }
    }

    /**显示支付方式选择*/
    private void showPayments() {
        // Inflated once; later calls only refresh its data.
        if (mPaymentPop == null) {
            View mPopView = LayoutInflater.from(this).inflate(R.layout.to_shop_order_pop, null);
            ListView listView = (ListView) mPopView.findViewById(R.id.listView);
            listView.setAdapter(mPayChooseAdapter);
            listView.setOnItemClickListener(mPayChooseListener);
            mPaymentPop = new ShadowDismissPopupWindow(this, mPopView);
        }
        mPayChooseAdapter.update(mPayDataSource);
        // Highlights the earlier choice again, matched by type name.
        if(mPayBean != null) {
            mPayChooseAdapter.setSelect(mPayBean.getType_name());
        }
        // Shown at the bottom of the screen's root view.
        mPaymentPop.showAtLocation((View) findViewById(R.id.shop_generate_root), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Re-enables submit for any failed request and shows the message from the listener.
        btnSubmit.setEnabled(true);
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and the result Intent must then carry the address under
        // "data".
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

    /**支付类型弹窗点击事件*/
    AdapterView.OnItemClickListener mPayChooseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup closes on any tap, but the choice, label and highlight change only when
            // the item is non-null.
            PayBean mBean = (PayBean) parent.getItemAtPosition(position);
            clearPayPop();
            if (mBean != null) {
                mPayBean = mBean;
                tvPayWay.setText(mBean.getType_name());
                mPayChooseAdapter.setSelect(mBean.getType_name());
            }
        }
    };
}
