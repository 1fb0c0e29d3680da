/*
 * Builds and submits a takeout order for one shop's selected dishes, then starts payment for it.
 * initialize reads the intent extras and loads the shop's cart and saved extras from
 * ProductSelectCommon. It then requests the default address, the payment list and the activity
 * discount. Every HTTP reply returns through onResponse, which tells replies apart first by their
 * Java type and then by the request code registered with addRequestCode just before each call.
 * submit either creates the order or changes the pay method of an order already created, and the
 * creation reply dispatches on mPayBean's type id to the matching payment SDK. Success and failure
 * paths both clear the shop's selection and open TakeoutDetailActivity, while leaving by back
 * stores remarks, invoice, pay type and address through saveCaterExInfo.
 */
package com.landatia.hbd.modul.takeout.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.baidu.wallet.core.utils.LogUtil;
import com.landatia.hbd.ChooseAddressActivity;
import com.landatia.hbd.GenerateInvoicesActivity;
import com.landatia.hbd.GenerateRemarksActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.modul.toshop.adapter.SelectFoodAdapter;
import com.landatia.hbd.modul.toshop.view.CreateDateTimeDialog;
import com.landatia.hbd.modul.user.activity.OrderCouponActivity;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter, HTTP and Zhifubao callback interfaces itself. SelectFoodAdapter
 * (process), the biz objects (onResponse/onFailure) and ZhifubaoPayCommon (handlePayResult)
 * therefore all report back into this one instance and share its fields.
 */
public class TakeOutGenerateActivity extends BaseActivity implements View.OnClickListener, OnGenerateOrderListener, OnHttpListener, ZhifubaoPayCommon.IZhifubaoPayHandle {
    /**
     * HTTP request codes, passed through addRequestCode and returned as requestCode. onResponse
     * tests GenerateOrderResponse, PayBean[] and AddressResponse by type before it looks at the
     * code, so a code only decides the handling of replies that none of those checks catch.
     */
    private static final int HTTP_TAG_GET_TN = 5;
    private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;
    private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;
    private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 7;
    private static final int HTTP_TAG_GET_BDWALLET_INFO = 15;
    private static final int HTTP_TAG_GET_ACTIVITY = 14;
    /**
     * 请求更改订单状态
     */
    private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 1;
    /**
     * Tags every repricing request. onResponse checks it ahead of its switch, and onFailure treats
     * a failure with this code by dropping the coupon instead of showing a toast.
     */
    private static final int HTTP_TAG_GET_PRICE = 333;
    private static final int HTTP_TAG_GET_SEND = 337;
    /**
     * Activity request code for OrderCouponActivity; its result sets coupon_id in
     * onActivityResult.
     */
    private static final int RESUL_TAG_GET_COUPON = 111;
    private TextView mUserPhoneTv;
    private TextView mFreightTv;
    private TextView mealBoxTv;
    private TextView userNameTx;
    private Button mSubmitBtn;
    private SPreferenceConfig mDbConfig;
    private SelectFoodAdapter mAdapter;
    /**
     * Sum of price times buy number, computed in getTotal or recomputed from the adapter rows in
     * onResponse. It is sent to the server as a decimal string and compared against the shop's
     * start price by isNormal.
     */
    private float totalPrice = 0.00f;
    private TextView tvTotalPrice;
    private List<CommodityResponse> mDataSource;
    private RelativeLayout addressRl;
    private TextView addressTx;
    private TextView add_tx;
    private AddressResponse mAddressResponse;
    private AddressBiz mAddressBiz;
    private CaterExInfo mCaterExtraInfo;
    private RelativeLayout roomTimeRl;
    private TextView roomTimeTx;
    private CommodityResponse mySelfCommodityBean;
    private RelativeLayout claimRl;
    private TextView claimTx;
    private PopupWindow mPaymentPop;
    private TextView mTvClear;

    /**
     * Last order-creation reply. Once it carries an order id, submit changes that order's pay
     * method instead of creating a new order, and every pay-info request and the detail screen
     * read the id from here.
     */
    private GenerateOrderResponse mResponse;

    private static final int REQUEST_CODE_CLAIM = 1;
    private static final int REQUEST_CODE_INVOICES = 2;
    private static final int REQUEST_CODE_CHOOSE_ADDRESS = 3;
    private static final int REQUEST_CODE_LOGIN = 4;

    private String mEntryClaim;
    private String start_time;
    private String stop_time;
    /**
     * Remark tags chosen on GenerateRemarksActivity; convertString joins them with mEntryClaim
     * into claimTx.
     */
    private HashSet<String> mClaimSelectSet = new HashSet<String>();
    private String mInvoicesInfo;
    private int mInvoicesType;
    /**
     * Only when true does submit send claimTx's text as the order message; otherwise the message
     * is null.
     */
    private boolean isInput = false;
    private List<PayBean> mPayDataSource = new ArrayList<PayBean>();

    private PayChooseAdapter mPayChooseAdapter;
    private PayBean mPayBean;
    private ShopBiz mShopBiz;
    private NoShopUrlBiz mNoShopUrlBiz;
    private OrderBiz mOrderBiz;
    private CreateDateTimeDialog timeDialog;
    private ListViewEx payListView;
    private ChoosePayMethodAdapter payAdapter;
    private LinearLayout couponRl;
    private TextView couponTx;
    private TextView couponTxJian;
    /**
     * Chosen coupon id, sent with every price request and with order creation. It becomes null
     * when a price reply has a coupon_state other than "1" or when a price request fails.
     */
    private String coupon_id;
    private ListView mListView;
    private List<CommodityResponse> dataSource;
    private OrderBiz orderBiz;
    private TextView activityTx;
    private RelativeLayout activityRl;
    private RelativeLayout rl_online_pay;
    private TextView tv_online_pay_name;
    private ImageView iv_online_pay_isSelected;
    private RelativeLayout rl_cash_pay;
    private TextView tv_cash_pay_name;
    private ImageView iv_cash_pay_isSelected;
    /**
     * When equal to "1", the pay list and coupon rows are hidden and a created or updated order
     * goes straight to handlePaySuccess without any SDK payment.
     */
    private String confirm_order;
    private Boolean isSelectPay = false;
    /**
     * Rebuilt on each creation attempt from the adapter rows whose buy number is not zero, and
     * sent as the order's food list.
     */
    private List<CommodityResponse> mSelFoodsDataLast = new ArrayList<CommodityResponse>();
    /**
     * Amount handed to the coupon screen. getTotal sets it to the formatted total, and a price
     * reply without an applied coupon sets it to the amount payable.
     */
    private String toCouponPrice;
    private String freight;
    private String package_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState, String pageId) {
        // Each setSoftInputMode call sets the whole soft-input mode, so the window ends with the
        // value from the second call.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.takeout_generate);

    }

    @Override
    protected void findView() {
        rl_online_pay = (RelativeLayout) findViewById(R.id.rl_online_pay);
        tv_online_pay_name = (TextView) findViewById(R.id.tv_online_pay_name);
        iv_online_pay_isSelected = (ImageView) findViewById(R.id.iv_online_pay_isSelected);
        // Marks the online row selected and the cash row unselected, forces pay type 6 and asks
        // for a new payable amount for that type. It needs mShopBiz and mySelfCommodityBean, which
        // initialize sets.
        rl_online_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);
                iv_cash_pay_isSelected.setImageResource(R.drawable.choose_address_default_ic_new);
                if (mPayBean == null)
                    mPayBean = new PayBean();
                mPayBean.setType_id(6);
                // The code is registered before the call so that the reply reaches onResponse
                // tagged as a price reply. Every request in this class follows this
                // register-then-call order.
                mShopBiz.addRequestCode(HTTP_TAG_GET_PRICE);
                mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "1", "6", null);
            }
        });
        rl_cash_pay = (RelativeLayout) findViewById(R.id.rl_cash_pay);
        tv_cash_pay_name = (TextView) findViewById(R.id.tv_cash_pay_name);
        iv_cash_pay_isSelected = (ImageView) findViewById(R.id.iv_cash_pay_isSelected);
        // Same as the online row but forces pay type 4, which on order creation skips any payment
        // SDK.
        rl_cash_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_cash_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);
                iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_default_ic_new);
                if (mPayBean == null)
                    mPayBean = new PayBean();
                mPayBean.setType_id(4);
                mShopBiz.addRequestCode(HTTP_TAG_GET_PRICE);
                mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "1", "4", null);
            }
        });
        mealBoxTv=(TextView)findViewById(R.id.mealBox_tv);
        mFreightTv=(TextView)findViewById(R.id.freight_tv);
        mUserPhoneTv = (TextView) findViewById(R.id.orderPhone_tv1);
        userNameTx = (TextView) findViewById(R.id.username_tv);
        mTvClear = (TextView) findViewById(R.id.tvRestaurantClear);
        mTvClear.setOnClickListener(this);
        findViewById(R.id.btnContinueBrowse).setOnClickListener(this);
        mSubmitBtn = (Button) findViewById(R.id.btnSave);
        // Clicks on btnSave reach this activity's onClick only through SlowOnClickListener, which
        // is built with this activity and 2500.
        mSubmitBtn.setOnClickListener(new SlowOnClickListener(this, 2500));
        mListView = (ListViewEx) findViewById(R.id.listView);
        mAdapter = new SelectFoodAdapter(this);
        mAdapter.setType(1);
        mListView.setAdapter(mAdapter);
        // The adapter reports quantity changes back through process, which keeps mDataSource and
        // the total in step.
        mAdapter.setListener(this);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        mDbConfig = new SPreferenceConfig(this);

        addressRl = (RelativeLayout) findViewById(R.id.takeout_generate_address_rl);
        addressRl.setOnClickListener(this);
        addressTx = (TextView) findViewById(R.id.takeout_generate_address_tx);
        add_tx = (TextView) findViewById(R.id.add_tx);
        claimRl = (RelativeLayout) findViewById(R.id.takeout_generate_claim_rl);
        claimRl.setOnClickListener(this);
        claimTx = (TextView) findViewById(R.id.takeout_generate_claim_tx);
        payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);
        // Any tapped payment row becomes mPayBean and is highlighted in the adapter, then the
        // payable amount is requested for its type id with the current coupon.
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isSelectPay = true;
                mPayBean = (PayBean) parent.getItemAtPosition(position);
                payAdapter.updateSeType(mPayBean.getType_id());
                mShopBiz.addRequestCode(HTTP_TAG_GET_PRICE);
                mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "1", mPayBean.getType_id() + "", null);
            }
        });
        payAdapter = new ChoosePayMethodAdapter(this);
        payListView.setAdapter(payAdapter);
        couponRl=(LinearLayout)findViewById(R.id.toshop_first_coupon_rl);
        couponTx=(TextView)findViewById(R.id.toshop_first_coupon_tx);
        couponTxJian=(TextView)findViewById(R.id.toshop_first_coupon_tx_jian);
        couponRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TakeOutGenerateActivity.this, OrderCouponActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("price",MoneyUtil.convertTwoDecimal(toCouponPrice));
                bundle.putString("type", "1");
                bundle.putString("shop_id", mySelfCommodityBean.getShop_id());
                intent.putExtras(bundle);
                startActivityForResult(intent,RESUL_TAG_GET_COUPON);
            }
        });
        activityRl=(RelativeLayout)findViewById(R.id.toshop_first_activity_rl);
        // Stays hidden until an activity reply with at least one entry arrives, and stays hidden
        // even then when confirm_order is "1".
        activityRl.setVisibility(View.GONE);
        activityTx=(TextView)findViewById(R.id.toshop_first_activity_tx);
        roomTimeRl=(RelativeLayout)findViewById(R.id.takeout_room_time_rl);
        roomTimeRl.setOnClickListener(this);
        roomTimeTx=(TextView)findViewById(R.id.takeout_room_time_tx);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveCaterExInfo();
                actionFinish();
                break;
            default:
                break;
        }
        return true;
    }


    public void onBack(View v) {
        actionFinish();
    }

    private void actionFinish() {
        // Stores the current remarks, invoice, pay type and address for this shop, then returns
        // RESULT_OK to the caller before closing.
        saveCaterExInfo();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without a "data" extra the screen closes at once and none of the requests below are
        // sent.
        if (bundle != null && bundle.containsKey("data")) {
            package_amount = bundle.getString("package_amount");
            confirm_order = bundle.getString("confirm_order");
            start_time=bundle.getString("start_time");
            stop_time=bundle.getString("stop_time");
            freight=bundle.getString("freight");
            // Freight and packaging fees are only shown when the extras carry them; otherwise the
            // labels keep their layout text.
            if(!TextUtils.isEmpty(freight)){
                mFreightTv.setText(String.format(getString(R.string.format_yuan), MoneyUtil.convertDecimal(String.valueOf(freight))));
            }
            if(!TextUtils.isEmpty(package_amount)){
                mealBoxTv.setText(String.format(getString(R.string.format_yuan), MoneyUtil.convertDecimal(String.valueOf(package_amount))));
            }
            // In confirm mode the pay list and coupon rows are hidden; the online and cash rows
            // are shown later from the pay list reply instead.
            if (confirm_order != null && confirm_order.equals("1")) {
                payListView.setVisibility(View.GONE);
                couponRl.setVisibility(View.GONE);
            }
            mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
            // Cart rows and saved extras both come from ProductSelectCommon, keyed by the shop
            // bean. An empty cart finishes the screen before any request is sent.
            mDataSource = ProductSelectCommon.getInstance(this).
                    getCommodityList(mySelfCommodityBean);
            mCaterExtraInfo = ProductSelectCommon.getInstance(this).getCaterExtraInfo(mySelfCommodityBean);
            if (Utils.isCollectionEmpty(mDataSource)) {
                actionFinish();
            } else {
                mAdapter.update(mDataSource);
                mAddressBiz = new AddressBiz(this);
                mAddressBiz.setHttpListener(this);
                mPayChooseAdapter = new PayChooseAdapter(this);
                // Runs before the biz objects exist; it only needs mySelfCommodityBean,
                // tvTotalPrice and the shop's buy map.
                getTotal();
                if (mCaterExtraInfo != null) {
                    mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
                    // Integer.valueOf throws on an empty or non-numeric value. saveCaterExInfo
                    // writes this field with String.valueOf of an int, so a value it stored parses
                    // back, for example "2" becomes 2.
                    mInvoicesType = Integer.valueOf(mCaterExtraInfo.getInvoicesType());
                    mEntryClaim = mCaterExtraInfo.getMessageSelf();
                    if (mPayBean == null)
                        mPayBean = new PayBean();
                    if (!TextUtils.isEmpty(mCaterExtraInfo.getRoom_time())){
                        roomTimeTx.setText(mCaterExtraInfo.getRoom_time()+"");
                    }
                    // The saved tags are split on commas, so "a,b" becomes {"a","b"}. An empty
                    // saved value gives a set holding one empty string, which counts as not empty
                    // here, so isInput becomes true while convertString skips the blank and shows
                    // nothing.
                    mClaimSelectSet = new HashSet<String>(Arrays.asList(mCaterExtraInfo.getMessageSelect().split(",")));
                    if (!TextUtils.isEmpty(mEntryClaim) || !Utils.isCollectionEmpty(mClaimSelectSet))
                        isInput = true;
                    convertString();
                }
                if (mCaterExtraInfo != null) {
                    mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
                    mInvoicesType = Integer.valueOf(mCaterExtraInfo.getInvoicesType());
                    mEntryClaim = mCaterExtraInfo.getMessageSelf();
                    if (mPayBean == null)
                        mPayBean = new PayBean();
                    // The saved pay type is restored only when it is neither empty nor the literal
                    // "null". saveCaterExInfo writes "" when no pay bean existed, so that case
                    // leaves the new PayBean with its default type id.
                    if (!TextUtils.isEmpty(mCaterExtraInfo.getPayTypeId()) && !"null".equals(mCaterExtraInfo.getPayTypeId())) {
                        mPayBean.setType_id(Integer.valueOf(mCaterExtraInfo.getPayTypeId()));
                        if (!TextUtils.isEmpty(mCaterExtraInfo.getPayTypeName()) && !"null".equals(mCaterExtraInfo.getPayTypeName()))
                            mPayBean.setType_name(mCaterExtraInfo.getPayTypeName());
                    }
                    mClaimSelectSet = new HashSet<String>(Arrays.asList(mCaterExtraInfo.getMessageSelect().split(",")));
                    if (!TextUtils.isEmpty(mEntryClaim) || !Utils.isCollectionEmpty(mClaimSelectSet))
                        isInput = true;
                    convertString();
                }

                // From here on, click handlers that reprice through mShopBiz have the biz object
                // they need.
                mShopBiz = new ShopBiz(this);
                mShopBiz.setHttpListener(this);
                mNoShopUrlBiz = new NoShopUrlBiz(this);
                mNoShopUrlBiz.setHttpListener(this);
                // Only mShopBiz gets the shop URL; the pay list is fetched through mNoShopUrlBiz.
                mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());
                mOrderBiz = new OrderBiz(this);
                mOrderBiz.setHttpListener(this);
                // The default address is only requested when isPos_state is true; otherwise the
                // user must pick one before submit passes its address check.
                if (mySelfCommodityBean.isPos_state()) {
                    mAddressBiz.getDefaultAddress();
                }


                // The reply is a PayBean[]; onResponse selects its first entry as the pay method
                // and reprices with it.
                mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 1);

                // A second OrderBiz dedicated to activity-discount requests; onResponse reuses it
                // when quantities change after a failed order.
                orderBiz=new OrderBiz(this);
                orderBiz.setHttpListener(this);
                orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
                // The activity request formats the total with convertDecimal, while price requests
                // use convertTwoDecimal.
                orderBiz.getActivityPoorPrice(MoneyUtil.convertDecimal(String.valueOf(totalPrice)), mySelfCommodityBean.getShop_id(), "1");
            }
        }else{
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables submit each time the screen returns, undoing the disable that submit applies
        // before login or payment.
        mSubmitBtn.setEnabled(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // The start-price check runs with a toast first, so a total below the minimum
                // never reaches submit from this button.
                if (isNormal(true))
                    submit();
                break;
            case R.id.invoices_btn:
                // Passes the current invoice text and type to GenerateInvoicesActivity; the edited
                // values come back under REQUEST_CODE_INVOICES.
                Bundle bundle = new Bundle();
                bundle.putString("extras_message", mInvoicesInfo);
                bundle.putInt("extras_selected", mInvoicesType);
                Intent intent = new Intent(this, GenerateInvoicesActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_INVOICES);
                break;
            case R.id.btnContinueBrowse:
                actionFinish();
                break;
            case R.id.tvRestaurantClear:
                clearDialog();
                break;
            case R.id.takeout_generate_address_rl:
                Intent data = new Intent(this, ChooseAddressActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("data", mAddressResponse);
                data.putExtras(mBundle);
                startActivityForResult(data, REQUEST_CODE_CHOOSE_ADDRESS);
                break;
            case R.id.takeout_room_time_rl:
                // The time picker only opens when both start and stop times came in the extras.
                // The dialog is built once and then reused, and the time it reports is written to
                // roomTimeTx, which submit sends with the order.
                if(stop_time!=null && start_time!=null){
                    if (timeDialog == null){
                        timeDialog = new CreateDateTimeDialog(this, R.style.dialog, start_time, stop_time);
                        timeDialog.setTypeClickListener(new CreateDateTimeDialog.onIssueDailogTimeClickListener() {
                            @Override
                            public void onDailogType(String timeStr, Integer isLimit) {
                                roomTimeTx.setText(timeStr);
                            }
                        });
                        timeDialog.show();
                    }else{
                        if (!timeDialog.isShowing()){
                            timeDialog.show();
                        }
                    }
                }
                break;
            case R.id.takeout_generate_claim_rl:
                // The remarks screen gets the current free text, tag set and shop id, and returns
                // both edited values under REQUEST_CODE_CLAIM.
                Bundle extras = new Bundle();
                extras.putString("extras_message", mEntryClaim);
                extras.putSerializable("extras_select", mClaimSelectSet);
                extras.putString("shop_id",mySelfCommodityBean.getShop_id());
                Intent intent2 = new Intent(this, GenerateRemarksActivity.class);
                intent2.putExtras(extras);
                startActivityForResult(intent2, REQUEST_CODE_CLAIM);
                break;
        }
    }

    private void clearPayPop() {
        if (mPaymentPop != null && mPaymentPop.isShowing())
            mPaymentPop.dismiss();
    }

    private void convertString() {
        // Joins the free text and then each non-blank tag, each followed by a comma, and then
        // drops the last comma. For example "less salt" with {"no onion"} gives "less salt,no
        // onion"; HashSet gives no fixed order for the tags.
        StringBuffer buff = new StringBuffer();
        if (!TextUtils.isEmpty(mEntryClaim)) {
            buff.append(mEntryClaim).append(",");
        }
        for (String str : mClaimSelectSet)
            if (!TextUtils.isEmpty(str))
                buff.append(str).append(",");
        String message = "";
        if (buff.length() != 0) {
            message = buff.substring(0, buff.length() - 1);
        }
        claimTx.setText(message);
    }

    private void submit() {
        // Checks run in order: a non-empty cart, an address with an id, a pay type other than 0
        // and a stored user id and token. Only the first failing check shows its toast.
        if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
            ToastUtil.show(this, R.string.hint_not_selected_food);
        } else if (mAddressResponse == null || TextUtils.isEmpty(mAddressResponse.getId())) {
            ToastUtil.show(this, R.string.faild_empty_address);
        } else {
            String message = null;
            if (isInput)
                message = claimTx.getText().toString().trim();
            if (mPayBean == null || mPayBean.getType_id() == 0) {
                ToastUtil.show(this, R.string.hint_please_chhose_pay);
            } else {
                // Disabled before the login check, so the login path keeps it disabled. A
                // successful login calls submit again, and a cancelled login re-enables it in
                // onActivityResult.
                mSubmitBtn.setEnabled(false);
                if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
                    ToastUtil.show(this, R.string.please_login);
                    startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
                } else {
                    // A first attempt creates the order. Once an order id exists, for example
                    // after a failed payment, only the pay method and coupon of that order are
                    // changed.
                    if (mResponse == null || TextUtils.isEmpty(mResponse.getOrder_id())) {
                        // The float total is formatted to two decimals and parsed back, so the
                        // value sent matches the displayed rounding.
                        float totalMoneyD = Float.valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));
                        mSelFoodsDataLast.clear();
                        for (int i=0;i<mAdapter.getDataSource().size();i++){
                            if(mAdapter.getDataSource().get(i).getBuyNumber()!=0){
                                mSelFoodsDataLast.add(mAdapter.getDataSource().get(i));
                            }
                        }
                        // The progress dialog stays up until onResponse or onFailure hides it.
                        setIsDialogProgress(true);
                        mShopBiz.addRequestCode(HTTP_TAG_GET_SEND);
                        // The creation reply is a GenerateOrderResponse, which onResponse handles
                        // by type before it looks at the request code.
                        mShopBiz.addRestauranOrder(mInvoicesType, mInvoicesInfo, mAddressResponse.getId(), mySelfCommodityBean.getShop_id(), totalMoneyD, mSelFoodsDataLast, message, mPayBean.getType_id(), 0, coupon_id,roomTimeTx.getText().toString());

                    } else {
                        mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
                        // The reply is a Boolean handled under HTTP_TAG_CHANGE_PAYMENT_METHOD.
                        // That branch has no case for type 4, so switching an existing order to
                        // type 4 leaves the screen as it is.
                        mOrderBiz.setOrderPaymentMethod(mResponse.getOrder_id(), String.valueOf(mPayBean.getType_id()), coupon_id);
                    }
                }
            }
        }
    }

    private void getTotal() {
        // Rebuilds totalPrice from the shop's buy map as the sum of price times buy number. For
        // example 2 × 12.5 plus 1 × 8 gives 33.0. An exception leaves a partial sum, but the
        // finally block still updates toCouponPrice and the label and runs the silent start-price
        // check.
        try {
            totalPrice = 0.00f;
            if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean)))
                totalPrice = 0f;
            else {
                Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean);
                for (Map.Entry<String, CommodityResponse> entry : map.entrySet()) {
                    totalPrice += entry.getValue().getPrice() * (entry.getValue().getBuyNumber());
                }
            }
        } catch (Exception e) {

        }finally {
            toCouponPrice = MoneyUtil.convertDecimal(String.valueOf(totalPrice));
            tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
            isNormal(false);
        }
    }

    /**
     * 判断是否满足起送费
     */
    private boolean isNormal(boolean isToast) {
        boolean isResult = true;
        // True when the total reaches the shop's start price. With a start price of 20, a total of
        // 19.5 returns false, and a toast appears only when isToast is set.
        float startPrice = mySelfCommodityBean.getStart_price();
        if (totalPrice < startPrice) {
            isResult = false;
            if (isToast)
                ToastUtil.show(this, R.string.hint_not_selected_enough);
        }
        return isResult;
    }

    @Override
    public void process(int position, CommodityResponse resp) {
        if (resp != null && resp.getBuyNumber() == 0) {
            mDataSource.remove(position);
        } else {
            mDataSource.set(position, resp);
        }
        getTotal();
        mAdapter.update(mDataSource);
        if (Utils.isCollectionEmpty(mDataSource))
            actionFinish();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Progress is hidden for every reply; a successful creation shows it again while the
        // payment step loads.
        setIsDialogProgress(false);
        if (response instanceof GenerateOrderResponse) {
            mResponse = ((GenerateOrderResponse) response);
            if (mResponse.isResult()) {
                setIsDialogProgress(true);
                sendBroadcast(705);//订单生成成功,开始支付loading
                // Confirm mode treats the created order as done without contacting any payment
                // SDK.
                if (confirm_order != null && confirm_order.equals("1")) {
                    handlePaySuccess();
                } else {
                    // mPayBean is not null here because submit refuses to send an order without a
                    // pay type.
                    switch (mPayBean.getType_id()) {
                        case 5:
                            getZhifubaoPayInfo();
                            break;
                        case 6:
                            setIsDialogProgress(false);
                            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                            // Fetches pay info only when the installed app reports a supported API
                            // level of at least this value; below it, the toast asks the user to
                            // install the app and submit is re-enabled.
                            if (api.getWXAppSupportAPI() >= 570425345) {
                                setIsDialogProgress(true);
                                getWeixinPayInfo();
                            } else {
                                mSubmitBtn.setEnabled(true);
                                ToastUtil.show(this, R.string.install_weixin_can_pay);
                            }
                            break;
                        case 2:
                            getTN();
                            break;
                        // Type 4 has no payment step. It clears the shop selection and opens the
                        // detail screen directly, without the confirm_order and package_amount
                        // extras or the changePayStatus call that handlePaySuccess makes.
                        case 4:
                            ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 1, 0);
                            Bundle bundle = new Bundle();
                            bundle.putInt("source", 3);
                            bundle.putString("data", mResponse.getOrder_id());
                            startIntent(TakeoutDetailActivity.class, bundle);
                            finish();
                            break;
                        case 7:
                            if (mResponse != null) {
                                mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
                                mOrderBiz.getBdwalletPayOrderInfo(mResponse.getOrder_id());
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // food_state marks a rejection caused by changed dishes. The new prices are
                // written to ProductSelectCommon first. The dialog's confirm button resubmits at
                // those prices, and its other button copies the new prices into the visible rows
                // and recomputes the total.
                if (mResponse.isFood_state()) {
                    //菜品更新
                    if (!Utils.isCollectionEmpty(mResponse.getResult_list())) {
                        //更新菜品价格
                        ProductSelectCommon.getInstance(this).batchUpdatePrice(mResponse.getResult_list(), 1);
                        DialogUtils.showDialog(this, R.string.generate_order_confrim_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDataSource.clear();
                                mDataSource.addAll(mAdapter.getDataSource());
                                List<CommodityResponse> beanList = mResponse.getResult_list();
                                final int count = beanList.size();
                                final int size = mDataSource.size();
                                for (int i = 0; i < count; i++) {
                                    CommodityResponse bean = beanList.get(i);
                                    for (int j = 0; j < size; j++) {
                                        CommodityResponse resp = mDataSource.get(j);
                                        // Rows are matched by comparing the row id with the
                                        // returned food id, ignoring case; each match takes the
                                        // returned price.
                                        if (resp.getId().equalsIgnoreCase(bean.getFood_id())) {
                                            resp.setPrice(bean.getPrice());
                                            mDataSource.set(j, resp);
                                        }
                                    }
                                }
                                mAdapter.update(mDataSource);
                                getTotal();
                            }
                        });
                    } else {
                        ToastUtil.show(this, R.string.faild_generate_order);
                    }
                } else {
                    // Any other rejection shows the server message and re-enables submit.
                    // Quantities the server returned are then applied to the rows.
                    mSubmitBtn.setEnabled(true);
                    new AlertDialog.Builder(TakeOutGenerateActivity.this)
                            .setMessage(mResponse.getMessage() + "")
                            .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                    // 处理商品接口返回的数量
                    if (!Utils.isCollectionEmpty(mResponse.getFood_result_list())) {
                        for (int i = 0; i < mResponse.getFood_result_list().size(); i++) {
                            for (int j = 0; j < mAdapter.getDataSource().size(); j++) {
                                if (mResponse.getFood_result_list().get(i).getFood_id().equals(mAdapter.getDataSource().get(j).getId())) {
                                    // A positive returned quantity becomes the row's buy number;
                                    // zero or less clears the row's buy number and hase flag. The
                                    // row is then persisted through updateBuyNum. Integer.valueOf
                                    // throws if food_num is not numeric.
                                    if (Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()) > 0) {
                                        mAdapter.getDataSource().get(j).setBuyNumber(Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()));
                                    } else {
                                        mAdapter.getDataSource().get(j).setBuyNumber(0);
                                        mAdapter.getDataSource().get(j).setHase(false);
                                    }
                                    ProductSelectCommon.getInstance(this).updateBuyNum(mAdapter.getDataSource().get(j));
                                    mAdapter.getDataSource().get(j).setItem_number(Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()));
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        dataSource = mAdapter.getDataSource();
                        // This total is summed from the adapter rows rather than from the buy map
                        // that getTotal reads, so rows just zeroed add nothing.
                        try {
                            totalPrice = 0.00f;
                            for (CommodityResponse comm : dataSource)
                                totalPrice += comm.getPrice() * (comm.getBuyNumber());
                        } catch (Exception e) {

                        }finally {
                            toCouponPrice = MoneyUtil.convertDecimal(String.valueOf(totalPrice));
                            tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
                        }
                        // A zero total disables submit and greys it out. Otherwise both the
                        // activity discount and the payable amount are requested again for the new
                        // total.
                        if (totalPrice == 0) {
                            mSubmitBtn.setEnabled(false);
                            mSubmitBtn.setBackgroundColor(Color.parseColor("#cdcdcd"));
                        } else {
                            orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
                            orderBiz.getActivityPoorPrice(MoneyUtil.convertDecimal(String.valueOf(totalPrice)), mySelfCommodityBean.getShop_id(), "1");
                            mShopBiz.addRequestCode(HTTP_TAG_GET_PRICE);
                            mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "1", mPayBean.getType_id() + "", null);
                            return;
                        }
                    }
                }

            }
        } else if (response instanceof PayBean[]) {
            PayBean[] beans = (PayBean[]) response;
            // An empty or missing pay list leaves mPayBean unchanged, so submit will keep asking
            // for a pay method.
            if (!Utils.isArrayEmpty(beans)) {
                mPayDataSource.clear();
                mPayDataSource.addAll(Arrays.asList(beans));
                payAdapter.update(mPayDataSource);
                for (PayBean payBean : beans) {
                    // In confirm mode the online row is shown and marked selected when any entry
                    // has type 2, 5, 6 or 7, and the cash row is shown when any entry has type 4.
                    if (confirm_order != null && confirm_order.equals("1")) {
                        if (payBean.getType_id() == 2 || payBean.getType_id() == 5 || payBean.getType_id() == 6 || payBean.getType_id() == 7) {
                            rl_online_pay.setVisibility(View.VISIBLE);
                            iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);

                        } else if (payBean.getType_id() == 4) {
                            rl_cash_pay.setVisibility(View.VISIBLE);
                        }
                    }
                }
                isSelectPay = true;
                // The first entry becomes the default pay method and is priced right away with the
                // current coupon.
                mPayBean = mPayDataSource.get(0);
                payAdapter.updateSeType(mPayBean.getType_id());
                mShopBiz.addRequestCode(HTTP_TAG_GET_PRICE);
                mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "1", mPayBean.getType_id() + "", null);
            }
        } else if (response instanceof AddressResponse) {
            AddressResponse addressResponse = (AddressResponse) response;
            // The default address is only applied when none is set yet, so an address already
            // picked on ChooseAddressActivity is not replaced by a late reply.
            if (mAddressResponse == null) {
                mAddressResponse = addressResponse;
                addressTx.setText(mAddressResponse.getAddress());
                mUserPhoneTv.setText(mAddressResponse.getPhone());
                userNameTx.setText(mAddressResponse.getDelivery_name());
                addressTx.setVisibility(View.VISIBLE);
                add_tx.setVisibility(View.GONE);
            }
        } else if (requestCode == HTTP_TAG_GET_PRICE) {
            if (response instanceof ActivityPrice) {
                ActivityPrice price = (ActivityPrice) response;
                if (price != null) {
                    // Both branches show the payable amount. Only a coupon_state other than "1"
                    // drops the coupon, clears its label and makes the payable amount the base for
                    // the next coupon search.
                    if (price.getCoupon_state().equals("1")) {
                        tvTotalPrice.setText(String.format(getString(R.string.format_money), price.getAmount_payable()));
                    } else {
                        tvTotalPrice.setText(String.format(getString(R.string.format_money), price.getAmount_payable()));
                        coupon_id = null;
                        couponTx.setText("");
                        toCouponPrice=price.getAmount_payable();
                    }
                    // couponTxJian is also written by the activity reply, so whichever of the two
                    // replies arrives last decides what it shows.
                    if (!TextUtils.isEmpty(price.getActivity_poor_price())) {
                        couponTxJian.setText("-￥" + price.getActivity_poor_price());
                    } else {
                        couponTxJian.setText("");
                    }
                }
            }
        } else {
            switch (requestCode) {
                case HTTP_TAG_GET_TN://银联
                    if (response instanceof String) {
                        String tn = (String) response;
                        // An empty serial number only shows a toast and leaves submit disabled.
                        if (TextUtils.isEmpty(tn)) {
                            ToastUtil.show(this, R.string.faild_get_tn);
                        } else {
                            UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, "00");
                        }
                    }
                    break;
                case HTTP_TAG_CHANGE_PAYMENT_METHOD:
                    // Repeats the creation dispatch for an order that already exists, once the
                    // server has accepted the new pay method.
                    if ((Boolean) response && mPayBean != null) {
                        if (confirm_order != null && confirm_order.equals("1")) {
                            handlePaySuccess();
                        } else {
                            switch (mPayBean.getType_id()) {
                                case 5:
                                    getZhifubaoPayInfo();
                                    break;
                                case 6:
                                    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                                    int nowApi = api.getWXAppSupportAPI();
                                    Log.i("weixinLog", "nowApi : " + nowApi + " ,   BuildApi :" + 570425345);

                                    if (confirm_order != null && confirm_order.equals("1")) {
                                        getWeixinPayInfo();
                                    } else {
                                        if (api.getWXAppSupportAPI() >= 570425345) {
                                            getWeixinPayInfo();
                                        } else {
                                            mSubmitBtn.setEnabled(true);
                                            ToastUtil.show(this, R.string.install_weixin_can_pay);
                                        }
                                    }
                                    break;
                                case 2:
                                    getTN();
                                    break;
                                case 7:
                                    if (mResponse != null) {
                                        mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
                                        mOrderBiz.getBdwalletPayOrderInfo(mResponse.getOrder_id());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case HTTP_TAG_GET_ZHIFUBAO_INFO:
                    if (response instanceof String) {
                        String zhifubaoOrderInfo = (String) response;
                        if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
                            ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
                        } else {
                            // A new helper is built for each payment; its result comes back
                            // through handlePayResult.
                            ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
                            zPutil.setZhifubaoPayHandle(this);
                            zPutil.pay(zhifubaoOrderInfo);
                        }
                    }
                    break;
                case HTTP_TAG_GET_WEIXIN_INFO:
                    if (response instanceof PayReq) {
                        PayReq payReq = (PayReq) response;
                        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                        // sendReq only reports whether the request was handed to the app, and the
                        // result is only logged here.
                        boolean payRes = api.sendReq(payReq);
                        Log.i("hbd.test", "payRes: " + payRes);
                    }
                    break;
                case HTTP_TAG_GET_ACTIVITY:
                    if (response instanceof String[]) {
                        String[] activity = (String[]) response;
                        // The first entry fills the activity label. A second entry, if present, is
                        // shown with a leading minus in the discount label.
                        if (activity != null && activity.length > 0) {
                            if (confirm_order != null && confirm_order.equals("1")) {
                                activityRl.setVisibility(View.GONE);
                            } else {
                                activityRl.setVisibility(View.VISIBLE);
                            }
                            activityTx.setText(activity[0] + "");
                            if (activity.length > 1)
                                couponTxJian.setText("-" + activity[1]);
                        }
                    }
                    break;
                case HTTP_TAG_GET_BDWALLET_INFO:
                    if (response instanceof String) {
                        String bdwallet = (String) response;
                        if (TextUtils.isEmpty(bdwallet)) {
                            ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            // The extra-parameter map is passed empty. The callback asks the SDK
                            // to hide its loading dialog, and every result is routed to
                            // handlepayResult.
                            BaiduPay.getInstance().doPay(this, bdwallet, new PayCallBack() {
                                public boolean isHideLoadingDialog() {
                                    return true;
                                }

                                public void onPayResult(int stateCode,
                                                        String payDesc) {

                                    handlepayResult(stateCode, payDesc);
                                }
                            }, map);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        setIsDialogProgress(false);
        mSubmitBtn.setEnabled(true);
        if (requestCode == HTTP_TAG_GET_PRICE) {
            coupon_id = null;
            couponTx.setText("");
        } else {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CLAIM:
                    mEntryClaim = data.getStringExtra("extras_message");
                    // The remarks screen must return a HashSet under "extras_select"; any other
                    // serializable type makes this cast throw.
                    mClaimSelectSet = (HashSet<String>) data.getSerializableExtra("extras_select");
                    if (TextUtils.isEmpty(mEntryClaim) && Utils.isCollectionEmpty(mClaimSelectSet)) {
                        isInput = false;
                        claimTx.setText(R.string.hint_claim_et);
                    } else {
                        isInput = true;
                        convertString();
                    }
                    break;
                case REQUEST_CODE_INVOICES:
                    mInvoicesInfo = data.getStringExtra("extras_message");
                    // An invoice type missing from the result defaults to 2.
                    mInvoicesType = data.getIntExtra("extras_selected", 2);
                    break;
                case REQUEST_CODE_CHOOSE_ADDRESS:
                    mAddressResponse = (AddressResponse) data.getSerializableExtra("data");
                    addressTx.setText(mAddressResponse.getAddress());
                    mUserPhoneTv.setText(mAddressResponse.getPhone());
                    userNameTx.setText(mAddressResponse.getDelivery_name());
                    addressTx.setVisibility(View.VISIBLE);
                    add_tx.setVisibility(View.GONE);
                    break;
                case REQUEST_CODE_LOGIN:
                    // After logging in, the order is submitted again with the button kept
                    // disabled.
                    mSubmitBtn.setEnabled(false);
                    submit();
                    break;
                case RESUL_TAG_GET_COUPON:
                    coupon_id = data.getStringExtra("coupon_id");
                    // The coupon label shows the returned price. The amount is only repriced when
                    // a pay type is already chosen, because price requests need a type id.
                    couponTx.setText("已抵用" + data.getStringExtra("price") + "元");
                    if (mPayBean != null && mPayBean.getType_id() != 0) {
                        mShopBiz.addRequestCode(HTTP_TAG_GET_PRICE);
                        mShopBiz.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)), coupon_id, mySelfCommodityBean.getShop_id(), "1", mPayBean.getType_id() + "", null);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    // A cancelled login is the only non-OK result handled here; it re-enables
                    // submit.
                    mSubmitBtn.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
        if (data == null) {
            return;
        }
        String msg = "";
        // "success" finishes through handlePaySuccess, while "fail" and "cancel" re-enable submit
        // and leave through skip. The "cancel" check is case-sensitive, unlike the other two. Any
        // other value, including a missing one, only shows an empty toast.
        String str = data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(str)) {
            msg = "支付成功！";
            handlePaySuccess();
        } else if ("fail".equalsIgnoreCase(str)) {
            msg = "支付失败！";
            mSubmitBtn.setEnabled(true);
            skip();
        } else if ("cancel".equals(str)) {
            msg = "您取消了支付";
            mSubmitBtn.setEnabled(true);
            skip();
        }

        ToastUtil.show(this, msg);
    }


    private void saveCaterExInfo() {
        // Builds a snapshot of the invoice, pay type, address and remarks and stores it in
        // ProductSelectCommon under the shop bean, where initialize reads it back. A missing pay
        // bean or address is written as "".
        CaterExInfo caterExInf = new CaterExInfo();
        caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
        caterExInf.setInvoicesInfo(mInvoicesInfo);
        caterExInf.setPayTypeId(mPayBean == null ? "" : String.valueOf(mPayBean.getType_id()));
        caterExInf.setPayTypeName(mPayBean == null ? "" : mPayBean.getType_name());
        caterExInf.setAddressId(mAddressResponse == null ? "" : mAddressResponse.getId());
        caterExInf.setAddressName(mAddressResponse == null ? "" : mAddressResponse.getAddress());
        caterExInf.setMessageSelf(mEntryClaim);
        caterExInf.setMessageSelect(DestineCommon.setToString(mClaimSelectSet).toString());
        ProductSelectCommon.getInstance(this).updateCaterEx(mySelfCommodityBean, caterExInf);
    }

    private void clearCaterExInfo() {
        // Resets the remark, invoice, address and pay fields in memory and clears the related
        // labels. The cleared state replaces the stored extras the next time the screen closes
        // through actionFinish.
        claimTx.setText("");
        if (!Utils.isCollectionEmpty(mClaimSelectSet))
            mClaimSelectSet.clear();
        mEntryClaim = "";
        isInput = false;
        mInvoicesInfo = "";
        mInvoicesType = 0;
        addressTx.setText("");
        mAddressResponse = null;
        mPayBean = null;
        if (!Utils.isCollectionEmpty(mClaimSelectSet))
            mClaimSelectSet.clear();
    }

    private void clearDialog() {
        // Confirming clears the shop's selection through clearUserSelect with the last argument 2,
        // then resets the local extras; cancelling does nothing.
        DialogUtils.showDialog(this, R.string.clear_pre_select_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductSelectCommon.getInstance(TakeOutGenerateActivity.this).clearUserSelect(mySelfCommodityBean.getShop_id(), 1, 2);
                clearCaterExInfo();
            }
        }, null);
    }

    private void getTN() {
        // Pay-info requests need a created order; without mResponse they send nothing and leave
        // submit disabled.
        if (mResponse != null) {
            mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
            mOrderBiz.getYinlianPayTN(mResponse.getOrder_id());
        }
    }

    private void getZhifubaoPayInfo() {
        if (mResponse != null) {
            mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
            mOrderBiz.getZhifubaoPayOrderInfo(mResponse.getOrder_id());
        }
    }

    private void getWeixinPayInfo() {
        if (mResponse != null) {
            mOrderBiz.addRequestCode(HTTP_TAG_GET_WEIXIN_INFO);
            mOrderBiz.getWeixinPayOrderInfo(mResponse.getOrder_id());
        }
    }

    @Override
    public void handlePayResult(boolean resultState) {
        if (resultState) {
            handlePaySuccess();
        } else {
            mSubmitBtn.setEnabled(true);
            skip();
        }
    }

    private void handlePaySuccess() {

        ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 1, 0);
        Bundle bundle = new Bundle();
        bundle.putInt("source", 3);
        bundle.putString("data", mResponse.getOrder_id());
        bundle.putString("confirm_order", confirm_order);
        bundle.putString("package_amount",package_amount);
        mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
        mOrderBiz.changePayStatus(mResponse.getOrder_id());
        startIntent(TakeoutDetailActivity.class, bundle);
        finish();
    }

    @Override
    protected void onReceiveBroadcast(int code) {
        super.onReceiveBroadcast(code);
        if (code == 708) {
            handlePaySuccess();
            ToastUtil.show(this, "支付成功");
        } else if (code == 709) {
            mSubmitBtn.setEnabled(true);
            ToastUtil.show(this, "支付失败");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    skip();
                }
            }, 100);
        }
    }

    void skip() {
        // The failure and cancel exit: it clears the selection and opens the detail screen like
        // handlePaySuccess, but sends no pay-status change and no package_amount.
        ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 1, 0);
        Bundle bundle = new Bundle();
        bundle.putInt("source", 3);
        bundle.putString("data", mResponse.getOrder_id());
        bundle.putString("confirm_order", confirm_order);
        startIntent(TakeoutDetailActivity.class, bundle);
        finish();
    }


    /**
     * 百度钱包支付回调
     * @param stateCode  0 支付成功，1 支付处理中，2 取消，3 不支持该种支付方式，4 无效的登陆状态，5 登录失败，6 支付失败，7 退出登录， 其他 支付失败
     * @param payDesc ：state说明
     */
    private void handlepayResult(int stateCode, String payDesc) {


        // payDesc.length() throws if the SDK passes a null description.
        LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());

        // Only state 0 completes the order. States 2 and 6 and every unlisted code leave through
        // skip, while 1, 3, 4, 5 and 7 only show a toast and keep this screen open.
        switch (stateCode) {
            case 0:
                handlePaySuccess();
                //百度钱包支付成功
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "支付处理中", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                skip();
                Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "不支持该种支付方式", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, "无效的登陆状态", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                skip();
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
                break;
            default:
                skip();
                Toast.makeText(this, "支付失败" + stateCode, Toast.LENGTH_SHORT).show();
                break;

        }
    }
}
