/*
 * Runs the checkout screen for an in-shop order. It loads the selected dishes from
 * ProductSelectCommon and lets the user set table, party size, remarks, invoice, coupon and
 * payment method, then creates the order and starts the chosen payment SDK. Every network call
 * reports back to onResponse or onFailure, where the response's runtime type and the code set by
 * addRequestCode just before the call pick the branch. Prices are summed locally by getTotal, then
 * re-quoted through mShopBiz11 under code 333 whenever the pay method, coupon or dishes change.
 * Once mResponse holds an order, submitting again only changes that order's payment method.
 * Outcomes that close the screen go through handlePaySuccess or skip, which clear the stored
 * selection and open ToShopFirstAfterDetailActivity.
 */
package com.landatia.hbd.modul.toshop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.landatia.hbd.GenerateInvoicesActivity;
import com.landatia.hbd.GenerateRemarksActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.SelectTableActivity;
import com.landatia.hbd.adapter.ChoosePayMethodAdapter;
import com.landatia.hbd.adapter.PayChooseAdapter;
import com.landatia.hbd.alipay.ZhifubaoPayCommon;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.ChooseDeskCommon;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.ActivityPrice;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.DeskListResponse;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.model.PayBean;
import com.landatia.hbd.modul.toshop.adapter.SelectFoodAdapter;
import com.landatia.hbd.modul.user.activity.OrderCouponActivity;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.hbd.widget.ShadowDismissPopupWindow;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener, adapter listener (process), HTTP listener, desk listener and
 * ZhifubaoPayCommon result handler. All callbacks land on this one instance and share its fields,
 * so a field changed in one callback is seen by the next.
 */
public class FirstPayActivity extends BaseActivity implements View.OnClickListener,
        OnGenerateOrderListener, OnHttpListener, ChooseDeskCommon.OnChooseDeskListener,
        ZhifubaoPayCommon.IZhifubaoPayHandle {
    /**
     * True when a typed remark or a set of picked remarks exists. submit sends the remark button's
     * text as the order message only while this is true, and sends null otherwise.
     */
    private boolean isInput = false;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The coupon screen
     * uses the literal 111 instead of a constant.
     */
    private static final int REQUEST_CODE_CLAIM = 0x01;
    private static final int REQUEST_CODE_INVOICES = 0x02;
    private static final int REQUEST_CODE_LOGIN = 0x03;
    private static final int REQUEST_CODE_SELECT_TABLE = 5;
    /** 结账 */
    private Button mSubmitBtn;
    /** 继续浏览 */
    private Button mBtnContinue;
    private ShopBiz mShopBiz;
    /**
     * HTTP tags are passed to addRequestCode just before a call, so onResponse and onFailure
     * receive the same value as requestCode and can route the reply.
     */
    private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 0x0C;
    private static final int HTTP_TAG_GET_WEIXIN_INFO = 0x0D;
    private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 0x01;
    private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 0x04;

    private static final int HTTP_TAG_GET_ACTIVITY = 14;
    private static final int HTTP_TAG_GET_BDWALLET_INFO = 15;
    private static final int HTTP_TAG_GET_TN = 16;
    private CommodityResponse mySelfCommodityBean;
    private SelectFoodAdapter mAdapter;
    /** 清除预定 */
    private TextView mTvClear;
    private TextView tvTotalPrice;
    /**
     * Plain sum of price times buy number over the selected dishes, before any coupon or activity
     * discount. getTotal rebuilds it, and so does the food-result branch of onResponse.
     */
    private float totalPrice = 0;
    private PayChooseAdapter mPayChooseAdapter;
    private PopupWindow mPaymentPop;
    private DeskResponse mSelectedDesk;
    /**
     * Second ShopBiz, used only for getActivityPrice quotes tagged 333. Its replies are told apart
     * from mShopBiz's order and desk replies by that code.
     */
    private ShopBiz mShopBiz11;
    /**
     * Fetches the shop's payment methods, which arrive in onResponse as a PayBean array.
     */
    private NoShopUrlBiz mNoShopUrlBiz;// 获取支付方式列表
    private PayBean mPayBean;
    private TextView mClaimBtn;
    private CaterExInfo mCaterExtraInfo;
    private List<CommodityResponse> mDataSource;
    /**
     * Picked remark tags, shown joined by commas through convertString and persisted by
     * saveCaterExInfo. Starts empty so iterating and clearing never meet null before a remark
     * result arrives.
     */
    private HashSet<String> mClaimSelectSet = new HashSet<String>();
    private ChooseDeskCommon mChooseDeskCommon;
    private OrderBiz mOrderBiz;
    private SPreferenceConfig mDbCofnig;
    /**
     * Null until an order is generated. submit creates a new order while this is null or has no
     * order id, and otherwise only changes the payment method of the existing order.
     */
    private GenerateOrderResponse mResponse;
    /**
     * Payment methods from the last PayBean[] reply. Its first entry becomes the default choice.
     */
    private List<PayBean> mPayDataSource = new ArrayList<PayBean>();

    /**
     * Rebuilt on each new-order submit with only the rows whose buy number is not zero, so removed
     * dishes are not sent.
     */
    private List<CommodityResponse> mSelFoodsDataLast = new ArrayList<CommodityResponse>();
    /**
     * Separate OrderBiz used for the activity discount request (HTTP_TAG_GET_ACTIVITY); mOrderBiz
     * carries the payment and order-status calls.
     */
    private OrderBiz orderBiz;
    private ListViewEx payListView;// 支付方式
    private ChoosePayMethodAdapter payAdapter;
    private RelativeLayout rl_online_pay;
    private ImageView iv_online_pay_isSelected;
    private TextView tv_online_pay_name;
    private RelativeLayout rl_cash_pay;
    private TextView tv_cash_pay_name;
    private ImageView iv_cash_pay_isSelected;

    private RelativeLayout tableRl;// 切换桌号
    private RelativeLayout claimRl;// 切换备注
    private RelativeLayout invoicesRl;// 切换发票
    /**
     * Coupon chosen on OrderCouponActivity, passed to every price quote and order call. Reset to
     * null when a quote reports no coupon or a 333 request fails.
     */
    private String coupon_id;
    private LinearLayout couponRl;// 切换优惠券
    private RelativeLayout activityRl;// 活动
    private TextView couponTx;
    private TextView couponTxJian;
    private TextView activityTx;

    private String order_id;// 订单id
    /**
     * "1" puts the screen in confirm-order mode: the button reads as confirm, the pay list and
     * coupon row are hidden, and success goes straight to handlePaySuccess instead of a payment
     * SDK.
     */
    private String confirm_order; // 是否确认订单
    private Intent intent;
    private Intent mDataIntent;
    private int mInvoicesType;
    private String mInvoicesInfo;
    private String mEntryClaim;
    private EditText mPeopleEt;

    /**
     * people, message and table_id are captured by submit and reused as-is by mPayChooseListener
     * when it places an order from the popup.
     */
    private String people = "";
    private String message = "";
    private String table_id = "";// 桌号
    private List<CommodityResponse> dataSource;

    /**
     * Set when the screen is opened with is_qcode_toshop. While it is non-empty the table restored
     * from saved data is dropped, and clearing the form keeps the current table.
     */
    private String mIsQcodeCom;
    private TextView mTableBtn;

    private TextView mInvoicesBtn;
    /**
     * Amount handed to OrderCouponActivity as the price. getTotal sets it to the raw total, and a
     * quote without a coupon replaces it with the payable amount.
     */
    private String toCouponPrice;
    /**
     * Table id that came with the data but without a name. The desk list reply is searched for it
     * so its name can be shown and the table locked.
     */
    private int mQcodeTableId;

    @Override
    protected void onCreate(Bundle savedInstanceState, String from) {
        // Both calls go through setSoftInputMode on the same window before the layout is set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.toshop_fristpay);
    }

    @Override
    protected void findView() {
        rl_online_pay = (RelativeLayout) findViewById(R.id.rl_online_pay);
        tv_online_pay_name = (TextView) findViewById(R.id.tv_online_pay_name);
        iv_online_pay_isSelected = (ImageView) findViewById(R.id.iv_online_pay_isSelected);
        // Online-pay row used in confirm mode. It marks itself selected, fixes the pay type at 6
        // and asks mShopBiz11 for a new quote under code 333 with that type.
        rl_online_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);
                iv_cash_pay_isSelected.setImageResource(R.drawable.choose_address_default_ic_new);

                // The type is written into the shared mPayBean, so submit later places the order
                // with 6. mPayBean must already exist; initialize creates it before this row can
                // become visible.
                mPayBean.setType_id(6);
                mShopBiz11.addRequestCode(333);
                mShopBiz11.getActivityPrice(
                        MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3", "6", null);
            }
        });
        rl_cash_pay = (RelativeLayout) findViewById(R.id.rl_cash_pay);
        tv_cash_pay_name = (TextView) findViewById(R.id.tv_cash_pay_name);
        iv_cash_pay_isSelected = (ImageView) findViewById(R.id.iv_cash_pay_isSelected);
        // Cash row, the counterpart of the online row. It selects type 4 and re-quotes the price
        // with "4" in place of "6".
        rl_cash_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_cash_pay_isSelected.setImageResource(R.drawable.choose_address_selected_ic_new);
                iv_online_pay_isSelected.setImageResource(R.drawable.choose_address_default_ic_new);

                mPayBean.setType_id(4);
                mShopBiz11.addRequestCode(333);
                mShopBiz11.getActivityPrice(
                        MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3", "4", null);
            }
        });
        mTvClear = (TextView) findViewById(R.id.tvClear);
        mTvClear.setOnClickListener(this);
        mClaimBtn = (TextView) findViewById(R.id.claim_btn);
        mInvoicesBtn = (TextView) findViewById(R.id.invoices_btn);
        mPeopleEt = (EditText) findViewById(R.id.etPeople);
        mTableBtn = (TextView) findViewById(R.id.mTableEt);

        findViewById(R.id.btnContinueBrowse).setOnClickListener(this);
        mBtnContinue = (Button) findViewById(R.id.btnContinueBrowse);
        mSubmitBtn = (Button) findViewById(R.id.btnSave);
        // The save button is wrapped in SlowOnClickListener with this activity and 2500. Its
        // clicks reach onClick's btnSave case through that wrapper, not by direct registration.
        mSubmitBtn.setOnClickListener(new SlowOnClickListener(this, 2500));
        mListView = (ListViewEx) findViewById(R.id.listView);
        mAdapter = new SelectFoodAdapter(this);
        mAdapter.setType(2);
        mListView.setAdapter(mAdapter);
        // The adapter reports quantity changes back through process, which keeps mDataSource and
        // the total in step.
        mAdapter.setListener(this);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

        tableRl = (RelativeLayout) findViewById(R.id.toshop_first_table_rl);
        tableRl.setOnClickListener(this);
        claimRl = (RelativeLayout) findViewById(R.id.toshop_first_claim_rl);
        claimRl.setOnClickListener(this);
        invoicesRl = (RelativeLayout) findViewById(R.id.toshop_first_invoices_rl);
        invoicesRl.setOnClickListener(this);
        payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);
        // Choosing a payment method in the inline list replaces mPayBean, moves the check mark by
        // type id and re-quotes the payable amount for that method.
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPayBean = (PayBean) parent.getItemAtPosition(position);
                payAdapter.updateSeType(mPayBean.getType_id());
                mShopBiz11.addRequestCode(333);
                mShopBiz11.getActivityPrice(
                        MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);
            }
        });
        payAdapter = new ChoosePayMethodAdapter(this);
        payListView.setAdapter(payAdapter);
        couponRl = (LinearLayout) findViewById(R.id.toshop_first_coupon_rl);
        couponTx = (TextView) findViewById(R.id.toshop_first_coupon_tx);
        couponTxJian = (TextView) findViewById(R.id.toshop_first_coupon_tx_jian);
        // Opens the coupon picker with the pre-discount amount and the shop id. The chosen coupon
        // comes back in onActivityResult under request code 111.
        couponRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstPayActivity.this, OrderCouponActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("price", MoneyUtil.convertTwoDecimal(toCouponPrice));
                bundle.putString("type", "3");
                bundle.putString("shop_id", mySelfCommodityBean.getShop_id());
                intent.putExtras(bundle);
                startActivityForResult(intent, 111);
            }
        });
        activityRl = (RelativeLayout) findViewById(R.id.toshop_first_activity_rl);
        // Stays hidden until an activity-discount reply arrives, and stays hidden even then in
        // confirm mode.
        activityRl.setVisibility(View.GONE);
        activityTx = (TextView) findViewById(R.id.toshop_first_activity_tx);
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

    public void onBack(View v) {
        actionFinish();
    }

    /**
     * Saves the table, remarks, invoice and party size into ProductSelectCommon before closing.
     * Reopening the screen restores them through getCaterExtraInfo, and the caller receives
     * RESULT_OK.
     */
    private void actionFinish() {
        saveCaterExInfo();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void initialize() {
        // Without a "data" extra there is nothing to pay for and the screen just finishes. With
        // it, the dishes, the saved extras and every helper object are set up, then the pay list
        // and activity discount are requested.
        Bundle bundle = getIntent().getExtras();
        // 是否确认订单
        confirm_order = bundle != null ? bundle.getString("confirm_order") : null;
        if (bundle != null && bundle.containsKey("data")) {
            if (confirm_order != null && confirm_order.equals("1")) {
                mSubmitBtn.setText("确认下单");
                payListView.setVisibility(View.GONE);
                couponRl.setVisibility(View.GONE);
            }
            if (bundle.containsKey("is_qcode_toshop")) {
                mIsQcodeCom = bundle.getString("is_qcode_toshop");
            }
            mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
            order_id = mySelfCommodityBean.getOrder_id();
            // The dish list comes from the shared selection store, not from the intent. An empty
            // selection closes the screen at once through actionFinish.
            mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(
                    mySelfCommodityBean);
            mCaterExtraInfo = ProductSelectCommon.getInstance(this).getCaterExtraInfo(
                    mySelfCommodityBean);
            if (Utils.isCollectionEmpty(mDataSource)) {
                actionFinish();
            } else {
                mAdapter.update(mDataSource);
                mPayChooseAdapter = new PayChooseAdapter(this);
                // A blank PayBean stands in until the payment list arrives, so click handlers and
                // submit can read its type id without a null check.
                if (mPayBean == null) {
                    mPayBean = new PayBean();
                }
                // The total must be computed before the requests at the end of this method,
                // because both the activity request and the first price quote send totalPrice.
                getTotal();
                mChooseDeskCommon = new ChooseDeskCommon(this);
                mChooseDeskCommon.setListener(this);
                mShopBiz = new ShopBiz(this);
                mShopBiz.setHttpListener(this);
                mShopBiz11 = new ShopBiz(this);
                mShopBiz11.setHttpListener(this);
                mNoShopUrlBiz = new NoShopUrlBiz(this);
                mNoShopUrlBiz.setHttpListener(this);
                mOrderBiz = new OrderBiz(this);
                mOrderBiz.setHttpListener(this);
                mDbCofnig = new SPreferenceConfig(this);

                mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());

                // A non-zero table id with no name means only the id is known. The desk list is
                // fetched and searched for mQcodeTableId. With a name, the table is shown and
                // fixed at once.
                if (mySelfCommodityBean.getTable_id() != 0) {
                    if (TextUtils.isEmpty(mySelfCommodityBean.getTable_name())) {
                        mQcodeTableId = mySelfCommodityBean.getTable_id();
                        mShopBiz.getShopDesks(mySelfCommodityBean.getShop_id());
                    } else {
                        String table = mySelfCommodityBean.getTable_name();
                        mTableBtn.setText(table);
                        mTableBtn.setEnabled(false);
                        setSelectDesk(mySelfCommodityBean.getTable_id(), mySelfCommodityBean
                                .getTable_name());
                    }
                }

                if (mCaterExtraInfo != null) {
                    mPeopleEt.setText(mCaterExtraInfo.getBookPeopleNumber());
                    mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
                    // Restores saved extras. The invoice type was stored as a string by
                    // saveCaterExInfo and is parsed back to an int here.
                    mInvoicesType = Integer.valueOf(mCaterExtraInfo.getInvoicesType());
                    mInvoicesBtn.setText(mInvoicesInfo);
                    mEntryClaim = mCaterExtraInfo.getMessageSelf();
                    // The saved remark tags are one comma-joined string. For example "a,b" becomes
                    // the set {a, b}, and an empty string becomes a set holding one empty entry,
                    // which convertString skips.
                    mClaimSelectSet = new HashSet<String>(Arrays.asList(mCaterExtraInfo
                            .getMessageSelect().split(",")));
                    // A saved table is restored only when its id is non-empty, not "0" and not the
                    // text "null". The name is checked the same way before it is shown.
                    if (!TextUtils.isEmpty(mCaterExtraInfo.getTableId()) && !"0".equals(mCaterExtraInfo.getTableId()) && !"null".equals(mCaterExtraInfo.getTableId())) {
                        if (mSelectedDesk == null) {
                            mSelectedDesk = new DeskResponse();
                        }
                        mSelectedDesk.setId(Integer.valueOf(mCaterExtraInfo.getTableId()));
                        if (!TextUtils.isEmpty(mCaterExtraInfo.getTableName()) && !"null".equals(mCaterExtraInfo.getTableName())) {
                            mSelectedDesk.setDesk(mCaterExtraInfo.getTableName());
                            mTableBtn.setText(mCaterExtraInfo.getTableName());
                        }
                    }
                    if (!TextUtils.isEmpty(mEntryClaim) || !Utils.isCollectionEmpty(mClaimSelectSet)) {
                        isInput = true;
                    }
                    convertString();
                }

                // With a QR entry the restored table is dropped and the label cleared. A table
                // from the intent or from the desk lookup then decides the seat.
                if (!TextUtils.isEmpty(mIsQcodeCom)) {
                    mSelectedDesk = null;
                    mTableBtn.setText("");
                }
                // Requests the payment list. The reply picks the default method and triggers the
                // first 333 price quote.
                mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 2);

                orderBiz = new OrderBiz(this);
                orderBiz.setHttpListener(this);
                // 获取活动
                orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
                orderBiz.getActivityPoorPrice(
                        MoneyUtil.convertDecimal(String.valueOf(totalPrice)),
                        mySelfCommodityBean.getShop_id(), "3");
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The submit and pay paths disable the button while they wait. Re-enabling it here lets
        // the user try again after coming back from a payment app.
        mSubmitBtn.setEnabled(true);
    }

    /**
     * Joins the typed remark and every non-empty picked tag with commas and shows the result on
     * the remark button. For example "less spicy" plus {no onion} gives "less spicy,no onion". Tag
     * order follows HashSet iteration.
     */
    private void convertString() {
        StringBuffer buff = new StringBuffer();
        String message = "";
        if (!TextUtils.isEmpty(mEntryClaim)) {
            buff.append(mEntryClaim).append(",");
        }
        for (String str : mClaimSelectSet) {
            if (!TextUtils.isEmpty(str)) {
                buff.append(str).append(",");
            }
        }
        // Drops the trailing comma that each append leaves. An empty buffer keeps the message as
        // "".
        if (buff.length() != 0) {
            message = buff.substring(0, buff.length() - 1);
        }
        mClaimBtn.setText(message);
    }

    /**
     * 显示支付方式弹窗
     */
    private void showPayments() {
        // The popup view and its list are built once and reused. Later calls only refresh the
        // adapter with mPayDataSource before showing it at the bottom of the root layout.
        if (mPaymentPop == null) {
            View mPopView = LayoutInflater.from(this).inflate(R.layout.to_shop_order_pop, null);
            ListView listView = (ListView) mPopView.findViewById(R.id.listView);
            listView.setAdapter(mPayChooseAdapter);
            listView.setOnItemClickListener(mPayChooseListener);
            mPaymentPop = new ShadowDismissPopupWindow(this, mPopView);
        }
        mPayChooseAdapter.update(mPayDataSource);
        if (mPayBean != null) {
            mPayBean.getType_name();
        }
        mPaymentPop.showAtLocation((View) findViewById(R.id.rl_first_pay_root), Gravity.BOTTOM, 0, 0);
    }

    private void clearPayPop() {
        if (mPaymentPop != null && mPaymentPop.isShowing()) {
            mPaymentPop.dismiss();
        }
    }

    /**
     * Choosing in the popup stores the method and disables submit, then places a temporary order
     * straight away. It uses the full adapter list and the people, table_id and message values
     * captured by the last submit.
     */
    AdapterView.OnItemClickListener mPayChooseListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PayBean mBean;
            mBean = (PayBean) parent.getItemAtPosition(position);
            clearPayPop();
            if (mBean != null) {
                mPayBean = mBean;
                mPayChooseAdapter.setSelect(mPayBean.getType_name());
                mSubmitBtn.setEnabled(false);
                // The total is rounded to two decimals through its string form, then parsed back
                // to a float for the order call.
                float totalMoneyD = Float
                        .valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));
                mShopBiz.add_temporary_order(mInvoicesType, mInvoicesInfo, people,
                        mySelfCommodityBean.getShop_id(), totalMoneyD, table_id, mAdapter
                                .getDataSource(), message, mPayBean.getType_id(), coupon_id, null);
            }
        }

    };

    private ListView mListView;

    /**
     * 设置选中的桌号
     */
    private void setSelectDesk(int desk_id, String desk_name) {
        mSelectedDesk = new DeskResponse();
        mSelectedDesk.setId(desk_id);
        mSelectedDesk.setDesk(desk_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                submit();
                break;
            case R.id.tvClear:
                clearDialog();
                break;
            case R.id.btnContinueBrowse:
                actionFinish();
                break;
            // Remarks, invoice and table are edited on separate screens. Each gets the current
            // values and returns new ones to onActivityResult under its request code.
            case R.id.toshop_first_claim_rl:
                Bundle extras = new Bundle();
                extras.putString("extras_message", mEntryClaim);
                extras.putSerializable("extras_select", mClaimSelectSet);
                extras.putString("shop_id", mySelfCommodityBean.getShop_id());
                intent = new Intent(this, GenerateRemarksActivity.class);
                intent.putExtras(extras);
                startActivityForResult(intent, REQUEST_CODE_CLAIM);
                break;
            case R.id.toshop_first_invoices_rl:
                Bundle bundle = new Bundle();
                bundle.putString("extras_message", mInvoicesInfo);
                bundle.putInt("extras_selected", mInvoicesType);
                intent = new Intent(this, GenerateInvoicesActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_INVOICES);
                break;
            case R.id.toshop_first_table_rl:
                intent = new Intent(this, SelectTableActivity.class);
                Bundle bundlePro = new Bundle();
                bundlePro.putSerializable("data", mySelfCommodityBean.getShop_id());
                bundlePro.putSerializable("url", mySelfCommodityBean.getShop_url());
                intent.putExtras(bundlePro);
                startActivityForResult(intent, REQUEST_CODE_SELECT_TABLE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and the first failing one shows a toast and stops: dishes selected,
     * party size valid, table chosen, user logged in, payment method chosen. After a login,
     * onActivityResult calls submit again.
     */
    private void submit() {
        if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(
                mySelfCommodityBean))) {
            ToastUtil.show(this, R.string.hint_not_selected_food);
        } else {
            people = "";
            people = mPeopleEt.getText().toString().trim();
            // Party size may be left empty. Otherwise it must be numeric and above zero, so "0"
            // and "abc" are rejected while "" passes.
            if (!(TextUtils.isEmpty(people)) && (Utils.isNumeric(people) == false || Integer.parseInt(people) <= 0)) {
                ToastUtil.show(this, R.string.faild_people_number);
            } else {
                table_id = mSelectedDesk == null ? "" : String.valueOf(mSelectedDesk.getId());
                if (mSelectedDesk == null) {
                    ToastUtil.show(this, R.string.hint_table_et);
                } else {
                    if (TextUtils.isEmpty(mDbCofnig.getUserId())
                            || TextUtils.isEmpty(mDbCofnig.getToken())) {
                        ToastUtil.show(this, R.string.please_login);
                        startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
                    } else {
                        message = null;
                        if (isInput) {
                            message = mClaimBtn.getText().toString().trim();
                        }
                        // Type id 0 means no method has been picked yet, which is the state of the
                        // blank PayBean made in initialize.
                        if (mPayBean.getType_id() == 0) {
                            ToastUtil.show(this, "请选择支付方式");
                        } else {
                            // Disabled until a reply or failure re-enables it, so a slow order
                            // call cannot be sent twice.
                            mSubmitBtn.setEnabled(false);
                            if (mResponse == null || TextUtils.isEmpty(mResponse.getOrder_id())) {
                                float totalMoneyD = Float.valueOf(MoneyUtil
                                        .convertTwoDecimal(String.valueOf(totalPrice)));
                                mSelFoodsDataLast.clear();
                                for (int i = 0; i < mAdapter.getDataSource().size(); i++) {
                                    if (mAdapter.getDataSource().get(i).getBuyNumber() != 0) {
                                        mSelFoodsDataLast.add(mAdapter.getDataSource().get(i));
                                    }
                                }
                                setIsDialogProgress(true);
                                mShopBiz.add_temporary_order(mInvoicesType, mInvoicesInfo, people,
                                        mySelfCommodityBean.getShop_id(), totalMoneyD, table_id,
                                        mSelFoodsDataLast, message, mPayBean.getType_id(),
                                        coupon_id, null);
                            } else {
                                // An order already exists, so only its payment method (and coupon)
                                // is changed. The Boolean reply is handled in the
                                // HTTP_TAG_CHANGE_PAYMENT_METHOD part of onResponse.
                                mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
                                mOrderBiz.setOrderPaymentMethod(mResponse.getOrder_id(),
                                        String.valueOf(mPayBean.getType_id()), coupon_id);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Sums price times buy number over the stored selection. For example 2 x 12.5 plus 1 x 8 gives
     * 33. Any exception is ignored, and the finally block still updates toCouponPrice and the
     * displayed total with whatever was summed.
     */
    private void getTotal() {
        try {
            totalPrice = 0;
            if (!Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(
                    mySelfCommodityBean))) {
                Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(this)
                        .getBuyNum(mySelfCommodityBean);
                Iterator<Map.Entry<String, CommodityResponse>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, CommodityResponse> entry = iterator.next();
                    totalPrice += entry.getValue().getPrice()
                            * entry.getValue().getBuyNumber();
                }
            }

        } catch (Exception ignored) {

        } finally {
            toCouponPrice = MoneyUtil.convertDecimal(totalPrice + "");
            tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil
                    .convertDecimal(totalPrice + "")));
        }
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
        if (Utils.isCollectionEmpty(mDataSource)) {
            actionFinish();
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Any reply ends the progress dialog first. Branches that start another request turn it
        // back on.
        setIsDialogProgress(false);
        if (response instanceof GenerateOrderResponse) {
            mResponse = (GenerateOrderResponse) response;
            // A successful order is kept in mResponse, so later submits change its payment method
            // instead of creating a new order, and the pay step below always has an order id.
            if (mResponse.isResult()) { // 创建订单或者之前创建的订单
                Bundle bundle = new Bundle();
                bundle.putInt("source", 3);
                bundle.putString("data", mResponse.getOrder_id());
                sendBroadcast(705);
                if (null == mPayBean) {
                    return;
                }
                // 确认下单
                if (confirm_order != null && confirm_order.equals("1")) {
                    handlePaySuccess();
                } else {
                    setIsDialogProgress(true);
                    // Starts the payment for the chosen type. 2 launches UPPayAssistEx with the
                    // order's tn, 5 and 7 fetch order info first, 6 checks the installed WeChat
                    // API level, and any other type (cash, for example) goes straight to skip.
                    switch (mPayBean.getType_id()) {
                        case 2: // 银联
                            UPPayAssistEx.startPayByJAR(FirstPayActivity.this,
                                    PayActivity.class, null, null, mResponse.getTn(), "00");
                            break;
                        case 5: // 支付宝
                            getZhifubaoPayInfo();
                            break;
                        case 6:// 微信
                            setIsDialogProgress(false);
                            IWXAPI api = WXAPIFactory.createWXAPI(FirstPayActivity.this, "YOUR_WX_APP_ID");

                            // The WeChat API level is compared against the fixed value 570425345.
                            // Below it the user is told to install WeChat and the button is
                            // re-enabled.
                            if (api.getWXAppSupportAPI() >= 570425345) {
                                setIsDialogProgress(true);
                                getWeixinPayInfo();
                            } else {
                                mSubmitBtn.setEnabled(true);
                                ToastUtil.show(this, R.string.install_weixin_can_pay);
                            }
                            break;
                        case 7: // 百度钱包
                            if (mResponse != null) {
                                mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
                                mOrderBiz.getBdwalletPayOrderInfo(mResponse.getOrder_id());
                            }
                            break;
                        default:
                            setIsDialogProgress(false);
                            skip();
                            break;
                    }

                }
            } else { // 没有下单成功
                // A food-state failure means prices changed on the server. The new prices are
                // written into the store, and the user can either reload and resubmit, or keep the
                // current list with the new prices patched in.
                if (mResponse.isFood_state()) { // 由于菜品发生变化导致下单失败
                    if (!Utils.isCollectionEmpty(mResponse.getResult_list())) {
                        ProductSelectCommon.getInstance(FirstPayActivity.this).batchUpdatePrice(
                                mResponse.getResult_list(), 2);
                        DialogUtils.showDialog(FirstPayActivity.this,
                                R.string.generate_order_confrim_message,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reloads the dishes with the updated prices from the
                                        // store, recomputes the total and submits again through
                                        // the same checks.
                                        mDataSource = ProductSelectCommon.getInstance(FirstPayActivity.this).getCommodityList(mySelfCommodityBean);
                                        mAdapter.update(mDataSource);
                                        getTotal();
                                        submit();
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mDataSource.clear();
                                        mDataSource.addAll(mAdapter.getDataSource());
                                        List<CommodityResponse> beanList = mResponse
                                                .getResult_list();
                                        int count = beanList.size();
                                        int size = mDataSource.size();
                                        // Patches each changed price into the current rows by
                                        // matching the row id to the server's food id, ignoring
                                        // case. Rows with no match keep their price.
                                        for (int i = 0; i < count; i++) {
                                            CommodityResponse bean = beanList.get(i);

                                            for (int j = 0; j < size; j++) {
                                                CommodityResponse resp = mDataSource.get(j);
                                                if (resp.getId().equalsIgnoreCase(
                                                        bean.getFood_id())) {
                                                    resp.setPrice(bean.getPrice());
                                                    mDataSource.set(j, resp);
                                                }
                                            }
                                        }
                                        mAdapter.update(mDataSource);
                                        getTotal();
                                        mSubmitBtn.setEnabled(true);
                                    }
                                });
                    } else {
                        mSubmitBtn.setEnabled(true);
                        ToastUtil.show(this, R.string.faild_generate_order);
                    }
                } else { // 由于没有食物或者其他原因导致下单失败
                    // Other failures show the server message, then apply the server's food
                    // quantities to the matching rows. A quantity of 0 or less sets the buy number
                    // to 0 and clears the row's flag, and every matched row is written back to the
                    // store.
                    mSubmitBtn.setEnabled(true);
                    new AlertDialog.Builder(this).setMessage(
                            mResponse.getMessage() + "").setNegativeButton("我知道了",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                    if (!Utils.isCollectionEmpty(mResponse.getFood_result_list())) {// 刷新界面数据
                        for (int i = 0; i < mResponse.getFood_result_list().size(); i++) {
                            for (int j = 0; j < mAdapter.getDataSource().size(); j++) {
                                if (mResponse.getFood_result_list().get(i).getFood_id()
                                        .equals(mAdapter.getDataSource().get(j).getId())) {
                                    if (Integer.valueOf(mResponse.getFood_result_list().get(i)
                                            .getFood_num()) > 0) {
                                        mAdapter.getDataSource()
                                                .get(j)
                                                .setBuyNumber(
                                                        Integer.valueOf(mResponse
                                                                .getFood_result_list().get(i)
                                                                .getFood_num()));
                                    } else {
                                        mAdapter.getDataSource().get(j).setBuyNumber(0);
                                        mAdapter.getDataSource().get(j).setHase(false);
                                    }
                                    ProductSelectCommon.getInstance(this).updateBuyNum(
                                            mAdapter.getDataSource().get(j));
                                    mAdapter.getDataSource()
                                            .get(j)
                                            .setItem_number(
                                                    Integer.valueOf(mResponse.getFood_result_list()
                                                            .get(i).getFood_num()));
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                        dataSource = mAdapter.getDataSource();
                        // 更新价格
                        try {
                            // Same sum as getTotal, but over the adapter rows after the quantity
                            // changes, since the store was updated one row at a time.
                            totalPrice = 0;
                            for (CommodityResponse comm : dataSource) {
                                totalPrice += comm.getPrice() * comm.getBuyNumber();
                            }
                        } catch (Exception ignored) {

                        } finally {
                            toCouponPrice = MoneyUtil.convertDecimal(totalPrice + "");
                            tvTotalPrice.setText(String.format(getString(R.string.format_money),
                                    MoneyUtil.convertDecimal(totalPrice + "")));
                        }
                        // With nothing left to pay the submit button is greyed out and disabled.
                        // Otherwise both the activity discount and the payable quote are requested
                        // again for the new total.
                        if (totalPrice == 0) { // 如果没菜了，结算按钮灰色不可点击
                            mSubmitBtn.setEnabled(false);
                            mSubmitBtn.setBackgroundColor(Color.parseColor("#cdcdcd"));
                        } else {
                            // 更新优惠
                            orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
                            orderBiz.getActivityPoorPrice(
                                    MoneyUtil.convertDecimal(String.valueOf(totalPrice)),
                                    mySelfCommodityBean.getShop_id(), "3");
                            // 更新支付金额
                            mShopBiz11.addRequestCode(333);
                            mShopBiz11.getActivityPrice(
                                    MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                                    coupon_id, mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);
                        }

                    }
                }
            }
        } else if (response instanceof PayBean[]) {
            // An empty array leaves the previous list and choice untouched. Otherwise the list is
            // replaced and its first entry becomes the current method.
            PayBean[] beans = (PayBean[]) response;
            if (!Utils.isArrayEmpty(beans)) {
                mPayDataSource.clear();
                mPayDataSource.addAll(Arrays.asList(beans));
                payAdapter.update(mPayDataSource);
                for (PayBean payBean : beans) {
                    // In confirm mode only two rows are shown: the online row if any type among 2,
                    // 5, 6 or 7 is offered (marked selected), and the cash row if type 4 is
                    // offered.
                    if (confirm_order != null && confirm_order.equals("1")) {
                        if (payBean.getType_id() == 2 || payBean.getType_id() == 5
                                || payBean.getType_id() == 6 || payBean.getType_id() == 7) {
                            rl_online_pay.setVisibility(View.VISIBLE);
                            iv_online_pay_isSelected
                                    .setImageResource(R.drawable.choose_address_selected_ic_new);
                        } else if (payBean.getType_id() == 4) {
                            rl_cash_pay.setVisibility(View.VISIBLE);
                        }
                    }
                }
                mPayBean = mPayDataSource.get(0);
                payAdapter.updateSeType(mPayBean.getType_id());
                mShopBiz11.addRequestCode(333);
                mShopBiz11.getActivityPrice(
                        MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);
            }
        } else if (response instanceof DeskListResponse[]) { // 桌号列表
            DeskListResponse[] desks = (DeskListResponse[]) response;
            // When a QR table id is pending, every desk of every group is checked. A match fills
            // the label, becomes the selected desk and removes the table row's click listener, so
            // the seat can't be changed.
            if (mQcodeTableId != 0) {
                for (int i = 0, size = desks.length; i < size; i++) {
                    for (int j = 0, length = desks[i].getList().size(); j < length; j++) {
                        if (mQcodeTableId == desks[i].getList().get(j).getId()) {
                            mTableBtn.setText(desks[i].getList().get(j).getDesk());
                            mTableBtn.setEnabled(false);
                            mSelectedDesk = desks[i].getList().get(j);
                            tableRl.setOnClickListener(null);
                        }
                    }
                }
            } else {
                mChooseDeskCommon.update(desks);
            }
        } else if (response instanceof String) {
            // String replies are routed by request code, since the pay-info, wallet and TN calls
            // all answer with a string.
            switch (requestCode) {
                case HTTP_TAG_GET_ZHIFUBAO_INFO:
                    String zhifubaoOrderInfo = (String) response;
                    if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
                        ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
                    } else {
                        ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
                        zPutil.setZhifubaoPayHandle(this);
                        zPutil.pay(zhifubaoOrderInfo);
                    }
                    break;
                case HTTP_TAG_GET_BDWALLET_INFO: {
                    String bdwallet = (String) response;
                    if (TextUtils.isEmpty(bdwallet)) {
                        ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        // Hands the wallet order string to BaiduPay with an empty extra map. The
                        // state code it reports goes to handlepayResult.
                        BaiduPay.getInstance().doPay(this, bdwallet,
                                new PayCallBack() {
                                    @Override
                                    public void onPayResult(int stateCode, String payDesc) {
                                        handlepayResult(stateCode, payDesc);
                                    }

                                    @Override
                                    public boolean isHideLoadingDialog() {
                                        return true;
                                    }

                                },
                                map);

                    }
                }
                break;
                // Used after a payment-method change. A new order carries its own tn in the
                // GenerateOrderResponse instead.
                case HTTP_TAG_GET_TN: // 获取到TN号，进行银联支付
                    if (response instanceof String) {
                        String tn = (String) response;
                        if (TextUtils.isEmpty(tn)) {
                            ToastUtil.show(this, R.string.faild_get_tn);
                        } else {
                            UPPayAssistEx.startPayByJAR(FirstPayActivity.this,
                                    PayActivity.class, null, null, tn, "00");
                        }
                    }
                    break;
                default:
                    break;
            }

        } else if (response instanceof PayReq) {
            // The request built by the server reply is sent to the WeChat app. The result of that
            // call is only logged here.
            if (requestCode == HTTP_TAG_GET_WEIXIN_INFO) {
                PayReq payReq = (PayReq) response;
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                boolean payres = api.sendReq(payReq);
                Log.i("hbd.test", "payRes: " + payres);
            }
        } else if (requestCode == 333 && response instanceof ActivityPrice) {
            ActivityPrice price =
                    (ActivityPrice) response;
            if (price != null) {
                // 如果有了优惠券赋值
                if (price.getCoupon_state().equals("1")) {
                    tvTotalPrice.setText(String.format(
                            getString(R.string.format_money), price.getAmount_payable()));
                    // 如果没有优惠券清空优惠券
                } else {
                    tvTotalPrice.setText(String.format(
                            getString(R.string.format_money), price.getAmount_payable()));
                    coupon_id = null;
                    couponTx.setText("");
                    toCouponPrice = price.getAmount_payable();
                }
                // 活动
                if (!TextUtils.isEmpty(price.getActivity_poor_price())) {
                    couponTxJian.setText("-￥" + price.getActivity_poor_price());
                } else {
                    couponTxJian.setText("");
                }
            }
        }
        // Checked separately from the type dispatch above, by request code. String[] and Boolean
        // replies only match here.
        if (requestCode == HTTP_TAG_GET_ACTIVITY) {
            if (response instanceof String[]) {
                String[] activity = (String[]) response;
                if (activity != null && activity.length > 0) {
                    if (confirm_order != null && confirm_order.equals("1")) {
                        activityRl.setVisibility(View.GONE);
                    } else {
                        activityRl.setVisibility(View.VISIBLE);
                    }
                    // Index 0 is the activity text and index 1, when present, the reduction shown
                    // in the coupon minus label.
                    activityTx.setText(activity[0] + "");
                    if (activity.length > 1) {
                        couponTxJian.setText("-" + activity[1]);
                    }
                }
            }
        } else if (requestCode == HTTP_TAG_CHANGE_PAYMENT_METHOD) {
            // The payment-method change reply is unboxed as a Boolean. On true, the same per-type
            // pay step as for a new order runs, except that type 2 first fetches a tn through
            // getTN.
            boolean result = (Boolean) response;
            if (result && null != mPayBean) {
                // 确认下单
                if (confirm_order != null && confirm_order.equals("1")) {
                    handlePaySuccess();
                } else {
                    switch (mPayBean.getType_id()) {
                        case 2: // 银联
                            getTN();
                            break;
                        case 5:// 支付宝
                            getZhifubaoPayInfo();
                            break;
                        case 6:// 微信
                            IWXAPI api = WXAPIFactory.createWXAPI(this,
                                    "YOUR_WX_APP_ID");
                            int nowApi = api.getWXAppSupportAPI();
                            Log.i("weixinLog", "nowApi : " + nowApi + " ,   BuildApi :570425345");
                            // A confirm-order check sits inside this branch. That case is handled
                            // earlier by handlePaySuccess, so in practice the version check below
                            // decides.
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
                        case 7: // 百度钱包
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
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        setIsDialogProgress(false);
        mSubmitBtn.setEnabled(true);
        if (requestCode == 333) {
            coupon_id = null;
            couponTx.setText("");
        } else {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from this screen's own pickers are used only with RESULT_OK. The pay_result
        // check further down runs for any result that carries data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    submit();
                    break;
                case REQUEST_CODE_CLAIM:
                    mEntryClaim = data
                            .getStringExtra("extras_message");
                    // Both empty means no remark. The hint text is shown and isInput stays false,
                    // so submit sends no message.
                    mClaimSelectSet = (HashSet<String>) data
                            .getSerializableExtra("extras_select");
                    if (TextUtils.isEmpty(mEntryClaim)
                            && Utils.isCollectionEmpty(mClaimSelectSet)) {
                        isInput = false;
                        mClaimBtn.setText(R.string.hint_claim_et);
                    } else {
                        isInput = true;
                        convertString();
                    }
                    break;
                case REQUEST_CODE_INVOICES:
                    mInvoicesInfo = data
                            .getStringExtra("extras_message");

                    // Falls back to invoice type 2 when the invoices screen returns no selection.
                    mInvoicesType = data.getIntExtra(
                            "extras_selected",
                            2);
                    mInvoicesBtn.setText(mInvoicesInfo);
                    break;
                case REQUEST_CODE_SELECT_TABLE:
                    DeskResponse desk = (DeskResponse) data.getSerializableExtra("DeskResponse");
                    if (desk != null) {
                        mSelectedDesk = desk;
                        // A missing home is stored as "", so the label reads as home, a space,
                        // then the desk name.
                        mSelectedDesk.setHome(TextUtils.isEmpty(mSelectedDesk.getHome()) ? ""
                                : mSelectedDesk.getHome());
                        mTableBtn.setText(mSelectedDesk.getHome() + " " + mSelectedDesk.getDesk());
                    }
                    break;
                case 111:
                    // Keeps the chosen coupon and re-quotes only when a real pay method is set,
                    // because the quote needs a pay type id.
                    coupon_id = data.getStringExtra("coupon_id");
                    couponTx.setText("已抵用" + data.getStringExtra("price") + "元");
                    if (mPayBean != null && mPayBean.getType_id() != 0) {
                        mShopBiz11.addRequestCode(333);
                        mShopBiz11.getActivityPrice(
                                MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                                coupon_id, mySelfCommodityBean.getShop_id(), "3", mPayBean.getType_id() + "", null);
                    }
                    break;
                default:
                    break;
            }
        }
        // Checks the pay_result extra returned by the UnionPay plugin: success goes to
        // handlePaySuccess, fail and cancel re-enable submit and move on through skip, and each
        // case shows its own toast.
        if (data != null) {
            String str = data.getExtras().getString("pay_result");

            String message = "";
            /*
             * 支付结果：success 支付成功，fail 支付失败，cancel 用户取消了支付
             */
            if ("success".equalsIgnoreCase(str)) {
                message = "支付成功！";
                handlePaySuccess();
            } else if ("fail".equalsIgnoreCase(str)) {
                //支付失败
                message = "支付失败！";
                mSubmitBtn.setEnabled(true);
                skip();
            } else if ("cancel".equals(str)) {
                //用户取消了支付
                message = "您取消了支付";
                mSubmitBtn.setEnabled(true);
                skip();

            }
            ToastUtil.show(FirstPayActivity.this, message);
        }
    }

    /**
     * Snapshot of the form stored per shop in ProductSelectCommon. Table id 0 becomes "", a table
     * name that is empty or the text "null" becomes "", and the remark tags are joined into one
     * string.
     */
    private void saveCaterExInfo() {
        CaterExInfo caterExInf = new CaterExInfo();
        caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
        caterExInf.setInvoicesInfo(mInvoicesInfo);
        caterExInf.setBookPeopleNumber(mPeopleEt.getText().toString().trim());
        caterExInf.setMessageSelf(mEntryClaim);

        if (mSelectedDesk != null) {
            caterExInf.setTableId(mSelectedDesk.getId() == 0 ? "" : String.valueOf(mSelectedDesk
                    .getId()));
            caterExInf.setTableName(TextUtils.isEmpty(mSelectedDesk.getDesk()) || "null".equals(mSelectedDesk.getDesk()) ? "" : String.valueOf(mSelectedDesk.getDesk()));
        }
        caterExInf.setMessageSelect(DestineCommon.setToString(mClaimSelectSet).toString());
        ProductSelectCommon.getInstance(FirstPayActivity.this).updateCaterEx(mySelfCommodityBean,
                caterExInf);
    }

    /**
     * Resets the remark, invoice and party-size fields. The table is kept when the screen came
     * from a QR entry, since that seat belongs to the scanned code.
     */
    private void clearCaterExInfo() {
        mClaimBtn.setText("");
        if (!Utils.isCollectionEmpty(mClaimSelectSet)) {
            mClaimSelectSet.clear();
        }
        mEntryClaim = "";
        isInput = false;
        mInvoicesBtn.setText("");
        mInvoicesInfo = "";
        mInvoicesType = 0;
        if (TextUtils.isEmpty(mIsQcodeCom)) {
            mTableBtn.setText("");
            mSelectedDesk = null;
        }
        mPeopleEt.setText("");
        if (!Utils.isCollectionEmpty(mClaimSelectSet)) {
            mClaimSelectSet.clear();
        }
    }

    /**
     * 确认后清除已选菜品及预定信息
     */
    private void clearDialog() {
        // After confirmation, the shop's stored selection is cleared through clearUserSelect with
        // 2, 2, and the form is reset. Dismissing the dialog changes nothing.
        DialogUtils.showDialog(FirstPayActivity.this, R.string.clear_pre_select_tip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProductSelectCommon.getInstance(FirstPayActivity.this).clearUserSelect(
                                mySelfCommodityBean.getShop_id(),
                                2, 2);
                        clearCaterExInfo();
                    }
                }, null);
    }

    @Override
    public void onChooseDesk(int id, String desk, String type) {
        if (mSelectedDesk == null) {
            mSelectedDesk = new DeskResponse();
        }
        mSelectedDesk.setId(id);
        mSelectedDesk.setDesk(desk);
        mTableBtn.setText(desk);
    }

    /**
     * 获取TN号
     */
    private void getTN() {
        if (mResponse != null) {
            mOrderBiz.addRequestCode(HTTP_TAG_GET_TN);
            mOrderBiz.getYinlianPayTN(mResponse.getOrder_id());
        }
    }

    /**
     * 获取支付宝订单信息
     */
    private void getZhifubaoPayInfo() {
        if (mResponse != null) {
            mOrderBiz.addRequestCode(HTTP_TAG_GET_ZHIFUBAO_INFO);
            mOrderBiz.getZhifubaoPayOrderInfo(mResponse.getOrder_id());
        }
    }

    /**
     * 获取微信支付订单信息
     */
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

    /**
     * 处理支付成功
     */
    private void handlePaySuccess() {
        ProductSelectCommon.getInstance(FirstPayActivity.this).clearUserSelect(
                mySelfCommodityBean.getShop_id(), 2, 0);
        Bundle bundle = new Bundle();
        bundle.putInt("source", 3);
        bundle.putString("data", mResponse.getOrder_id());
        // 确认下单
        bundle.putString("confirm_order", confirm_order);
        mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
        mOrderBiz.changePayStatus(mResponse.getOrder_id());
        startIntent(ToShopFirstAfterDetailActivity.class, bundle);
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
                @Override
                public void run() {
                    skip();
                }
            }, 100);
        }
    }

    /**
     * Like handlePaySuccess but without the pay-status change. It also passes the shop id and uses
     * the startIntent overload that takes a context. mResponse must be non-null.
     */
    void skip() {
        ProductSelectCommon.getInstance(FirstPayActivity.this).clearUserSelect(
                mySelfCommodityBean.getShop_id(), 2, 0);
        Bundle bundle = new Bundle();
        bundle.putString("confirm_order", confirm_order);
        bundle.putString("data", mResponse.getOrder_id());
        bundle.putString("shop_id", String.valueOf(mySelfCommodityBean.getShop_id()));
        bundle.putInt("source", 3);
        startIntent(FirstPayActivity.this, ToShopFirstAfterDetailActivity.class, bundle);
        finish();
    }

    /**
     * Maps BaiduPay state codes: 0 is success, and 2, 6 and unknown codes go to skip. Codes 1, 3,
     * 4, 5 and 7 only show a toast and leave the screen open.
     */
    private void handlepayResult(int stateCode, String payDesc) {
        LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
        switch (stateCode) {// 百度钱包支付结果状态码
            case 0:
                handlePaySuccess();
                Toast.makeText(FirstPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(FirstPayActivity.this, "支付处理中", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                skip();
                Toast.makeText(FirstPayActivity.this, "取消", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(FirstPayActivity.this, "不支持该种支付方式", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(FirstPayActivity.this, "无效的登陆状态", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(FirstPayActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                skip();
                Toast.makeText(FirstPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(FirstPayActivity.this, "退出登录", Toast.LENGTH_SHORT).show();
                break;
            default:
                skip();
                Toast.makeText(FirstPayActivity.this, "支付失败" + stateCode,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
