/*
 * Checkout screen for one shop's selected food. It lists the items, lets the user edit party size,
 * remarks, invoice, table, coupon and payment method, and then places the order and starts
 * payment. initialize reads a CommodityResponse from the "data" extra and loads its items and
 * saved extra info from ProductSelectCommon. It then asks the server for payment methods, desks
 * and activity discounts. Every server reply comes back through onResponse, which branches first
 * on the reply's type and then on the request code set by addRequestCode. mResponse (the created
 * order), mPayBean (the chosen method), totalPrice and coupon_id are shared by all these steps.
 * Successful payment leads to handlePaySuccess, and failure or cancel leads to skip; each clears
 * the shop's selection and opens ToShopFirstAfterDetailActivity.
 */
package com.landatia.hbd.modul.toshop.activity;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FirstHhgPayActivity extends BaseActivity implements OnClickListener, OnGenerateOrderListener,
        OnHttpListener, ChooseDeskCommon.OnChooseDeskListener, ZhifubaoPayCommon.IZhifubaoPayHandle {


    /**
     * 修改支付状态 请求码
     **/
    private static final int HTTP_TAG_ORDER_CHANGE_ORDER = 1;
    /**
     * Request codes handed to addRequestCode and read back in onResponse and onFailure. The value
     * 1 is shared with REQUEST_CODE_CLAIM without conflict, because that one only goes to
     * startActivityForResult.
     */
    private static final int HTTP_TAG_GET_ZHIFUBAO_INFO = 12;
    private static final int HTTP_TAG_GET_WEIXIN_INFO = 13;
    private static final int HTTP_TAG_GET_ACTIVITY = 14;
    private static final int HTTP_TAG_GET_BDWALLET_INFO = 15;
    private static final int HTTP_TAG_GET_TN = 16;
    /**
     * 更换支付方式
     **/
    private static final int HTTP_TAG_CHANGE_PAYMENT_METHOD = 4;
    /**
     * 声明
     */
    private static final int REQUEST_CODE_CLAIM = 1;
    /**
     * 发票类型
     */
    private static final int REQUEST_CODE_INVOICES = 2;
    /**
     * 登陆
     */
    private static final int REQUEST_CODE_LOGIN = 3;
    /**
     * 选择桌位
     */
    private static final int REQUEST_CODE_SELECT_TABLE = 5;
    /**
     * 选中商品
     */
    private List<CommodityResponse> mDataSource;
    /**
     * Set from the adapter's list in the food-result branch of onResponse and used there only to
     * add up the new total.
     */
    private List<CommodityResponse> dataSource;
    /**
     * Order returned by add_temporary_order. Once it has an order id, submit stops creating orders
     * and only changes this order's payment method, and every pay-info request reads its id.
     */
    private GenerateOrderResponse mResponse;
    private Intent mDataIntent;
    /**
     * 声明
     */
    private TextView mClaimBtn;
    /**
     * Free-text remark from GenerateRemarksActivity; convertString puts it before the tag set.
     */
    private String mEntryClaim;
    private HashSet<String> mClaimSelectSet = new HashSet<String>();
    /**
     * Remark text is sent with the order only while this is true; it is set when either the free
     * text or the tag set is non-empty.
     */
    private boolean isInput = false;
    /**
     * 发票
     */
    private TextView mInvoicesBtn;
    /**
     * Invoice type sent with the order. It is reset to 0 by clearing, and becomes 2 when the
     * invoice screen returns no "extras_selected".
     */
    private int mInvoicesType;
    private String mInvoicesInfo;
    /**
     * 订座人数
     */
    private EditText mPeopleEt;
    private Button mBtnContinue;
    /**
     * 保存，结算
     */
    private Button mSubmitBtn;
    /**
     * 本地配置
     */
    private SPreferenceConfig mDbCofnig;
    /**
     * 选中商品列表
     */
    private ListView mListView;
    private SelectFoodAdapter mAdapter;
    /**
     * 清空
     */
    private TextView mTvClear;
    /**
     * Key passed to ProductSelectCommon to read and update this shop's items, buy counts and extra
     * info. It also supplies shop id, shop url, table id and order id.
     */
    private CommodityResponse mySelfCommodityBean;
    private CaterExInfo mCaterExtraInfo;
    private RelativeLayout claimRl;
    private RelativeLayout invoicesRl;
    // 总价
    private TextView tvTotalPrice;
    /**
     * Sum of price times buy number as a float; it is formatted to two decimals for every price
     * request and order.
     */
    private float totalPrice = 0;
    private ListViewEx payListView;
    private TextView tv_paybill_payways;
    private ChoosePayMethodAdapter payAdapter;
    /**
     * Chosen payment method. submit refuses to go on while its type id is 0, and its type id
     * selects the payment branch after the order is created.
     */
    private PayBean mPayBean;
    private LinearLayout couponRl;
    private TextView couponTx;
    private TextView couponTxJian;
    /**
     * Coupon from the coupon screen (result 111). It is dropped when a 333 price reply says
     * coupon_state is not "1" or when that request fails.
     */
    private String coupon_id;

    private OrderBiz orderBiz;
    private String order_id;
    /**
     * 选择桌台
     */
    private ChooseDeskCommon mChooseDeskCommon;
    private PopupWindow mPaymentPop;
    private ShopBiz mShopBiz;
    private NoShopUrlBiz mNoShopUrlBiz;
    /**
     * Separate from orderBiz, which only asks for activity discounts; this instance handles method
     * changes, pay-info requests and changePayStatus.
     */
    private OrderBiz mOrderBiz;
    private PayChooseAdapter mPayChooseAdapter;
    private List<PayBean> mPayDataSource = new ArrayList<PayBean>();
    private List<CommodityResponse> mSelFoodsDataLast = new ArrayList<CommodityResponse>();
    private DeskResponse mSelectedDesk;
    private TextView activityTx;
    /**
     * Used only for the 333 activity-price request, so its replies stay apart from the desk and
     * order replies of mShopBiz.
     */
    private ShopBiz mShopBiz111;
    private RelativeLayout activityRl;
    /**
     * Price handed to the coupon screen. getTotal sets it, and a 333 reply without a valid coupon
     * replaces it with amount_payable.
     */
    private String toCouponPrice;
    /**
     * When non-empty, clearCaterExInfo keeps the selected desk.
     */
    private String mIsQcodeCom;
    /**
     * When non-zero, the desk-list reply is searched for this id instead of being shown in the
     * desk chooser.
     */
    private int mQcodeTableId;
    // 预约人数
    private String people = "";
    // 备注
    private String message = "";
    // 桌号
    private String table_id = "";
    /**
     * "1" switches to confirm-only mode: the pay list and coupon row are hidden, and a created
     * order goes straight to handlePaySuccess without starting any payment.
     */
    private String confirm_order;

    /**
     * Online and cash rows; only the pay-list reply in confirm mode makes them visible.
     */
    private RelativeLayout rl_online_pay;
    private TextView tv_online_pay_name;
    private ImageView iv_online_pay_isSelected;
    private RelativeLayout rl_cash_pay;
    private TextView tv_cash_pay_name;
    private ImageView iv_cash_pay_isSelected;
    @Override
    protected void onCreate(Bundle savedInstanceState, String activityName) {
        // initialize reads many of the views bound in findView, so it needs findView to have run
        // first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.toshop_fristhhg);
    }

    /**
     * 查找控件
     */
    @Override
    protected void findView() {
        rl_online_pay = (RelativeLayout) findViewById(R.id.rl_online_pay);
        tv_online_pay_name = (TextView) findViewById(R.id.tv_online_pay_name);
        iv_online_pay_isSelected = (ImageView) findViewById(R.id.iv_online_pay_isSelected);
        // Marks the online row, sets method type 6 and asks for the price again with "6". The
        // answer comes back under request code 333.
        rl_online_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_online_pay_isSelected
                        .setImageResource(R.drawable.choose_address_selected_ic_new);
                iv_cash_pay_isSelected
                        .setImageResource(R.drawable.choose_address_default_ic_new);
                mPayBean.setType_id(6);
                mShopBiz111.addRequestCode(333);
                mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3",
                        "6", null);
            }
        });
        rl_cash_pay = (RelativeLayout) findViewById(R.id.rl_cash_pay);
        tv_cash_pay_name = (TextView) findViewById(R.id.tv_cash_pay_name);
        iv_cash_pay_isSelected = (ImageView) findViewById(R.id.iv_cash_pay_isSelected);
        // Same as the online row, but for method type 4.
        rl_cash_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_cash_pay_isSelected
                        .setImageResource(R.drawable.choose_address_selected_ic_new);
                iv_online_pay_isSelected
                        .setImageResource(R.drawable.choose_address_default_ic_new);
                mPayBean.setType_id(4);
                mShopBiz111.addRequestCode(333);
                mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3",
                        "4", null);
            }
        });
        mTvClear = (TextView) findViewById(R.id.tvClear);
        mTvClear.setOnClickListener(this);
        mClaimBtn = (TextView) findViewById(R.id.claim_btn);
        mInvoicesBtn = (TextView) findViewById(R.id.invoices_btn);
        mPeopleEt = (EditText) findViewById(R.id.etPeople);
        findViewById(R.id.btnContinueBrowse).setOnClickListener(this);
        mBtnContinue = (Button) findViewById(R.id.btnContinueBrowse);
        mSubmitBtn = (Button) findViewById(R.id.btnSave);
        // Submit clicks reach this activity's onClick through SlowOnClickListener, built with
        // 2500. submit also disables the button itself until a reply, failure or onResume turns it
        // back on.
        mSubmitBtn.setOnClickListener(new SlowOnClickListener(this, 2500));
        // The view is a ListViewEx, kept in a plain ListView field.
        mListView = (ListViewEx) findViewById(R.id.listView);
        mAdapter = new SelectFoodAdapter(this);
        mAdapter.setType(2);
        mListView.setAdapter(mAdapter);
        // The adapter reports quantity changes back through process.
        mAdapter.setListener(this);

        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        claimRl = (RelativeLayout) findViewById(R.id.toshop_first_claim_rl);
        claimRl.setOnClickListener(this);
        invoicesRl = (RelativeLayout) findViewById(R.id.toshop_first_invoices_rl);
        invoicesRl.setOnClickListener(this);
        payListView = (ListViewEx) findViewById(R.id.lv_paybill_payways);
        tv_paybill_payways = (TextView) findViewById(R.id.tv_paybill_payways);
        // Picking a method in the inline list highlights it by type id and asks again for the
        // payable amount. The price request sends the two-decimal total, the coupon, the shop id
        // and the method id as text.
        payListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mPayBean = (PayBean) parent.getItemAtPosition(position);
                payAdapter.updateSeType(mPayBean.getType_id());
                mShopBiz111.addRequestCode(333);
                mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3",
                        mPayBean.getType_id() + "", null);
            }
        });
        payAdapter = new ChoosePayMethodAdapter(this);
        payListView.setAdapter(payAdapter);

        couponRl = (LinearLayout) findViewById(R.id.toshop_first_coupon_rl);
        couponTx = (TextView) findViewById(R.id.toshop_first_coupon_tx);
        couponTxJian = (TextView) findViewById(R.id.toshop_first_coupon_tx_jian);
        // Opens the coupon screen with the current toCouponPrice. Its result arrives in
        // onActivityResult under request code 111.
        couponRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstHhgPayActivity.this, OrderCouponActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("price", MoneyUtil.convertTwoDecimal(toCouponPrice));
                bundle.putString("type", "3");
                bundle.putString("shop_id", mySelfCommodityBean.getShop_id());
                intent.putExtras(bundle);
                startActivityForResult(intent, 111);
            }
        });
        activityRl = (RelativeLayout) findViewById(R.id.toshop_first_activity_rl);
        // Stays hidden until an HTTP_TAG_GET_ACTIVITY reply returns a non-empty array outside
        // confirm mode.
        activityRl.setVisibility(View.GONE);
        activityTx = (TextView) findViewById(R.id.toshop_first_activity_tx);
    }

    /**
     * 返回 事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through actionFinish so the form is saved. Returning true consumes every key,
        // including keys the switch does not handle.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                actionFinish();
                break;
        }
        return true;
    }

    /**
     * 返回 按钮
     */
    public void onBack(View v) {
        actionFinish();
    }

    /**
     * 页面返回前动作
     */
    private void actionFinish() {
        // Saves people, invoice, remarks and table into ProductSelectCommon first, so initialize
        // can restore them through getCaterExtraInfo the next time the screen opens.
        saveCaterExInfo();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 初始化
     */
    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        confirm_order = bundle != null ? bundle.getString("confirm_order") : null;
        // Without the "data" extra there is nothing to show, so the screen closes without saving.
        if (bundle == null || !bundle.containsKey("data")) {
            finish();
        } else {
            if (confirm_order!=null&&confirm_order.equals("1")) {
                mSubmitBtn.setText("确认下单");
                payListView.setVisibility(View.GONE);
                couponRl.setVisibility(View.GONE);
            }
            if (bundle.containsKey("is_qcode_toshop")) {
                mIsQcodeCom = bundle.getString("is_qcode_toshop");
            }
            mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
            // Items and extra info both come from the shared selection store, keyed by the passed
            // bean, not from the intent.
            mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);
            order_id = mySelfCommodityBean.getOrder_id();
            mCaterExtraInfo = ProductSelectCommon.getInstance(this).getCaterExtraInfo(mySelfCommodityBean);
            // An empty selection leaves at once, still saving the extra info.
            if (Utils.isCollectionEmpty(mDataSource)) {
                actionFinish();
            } else {
                /**
                 * 去结算 填充数据
                 */
                mAdapter.update(mDataSource);

                mPayChooseAdapter = new PayChooseAdapter(this);
                // A blank PayBean stands in until the payment-method list arrives and replaces it
                // with the first entry.
                if (mPayBean == null) {
                    mPayBean = new PayBean();
                }
                // Must run before the requests below, which send totalPrice.
                getTotal();
                mChooseDeskCommon = new ChooseDeskCommon(this);
                mChooseDeskCommon.setListener(this);
                mShopBiz = new ShopBiz(this);
                mShopBiz.setHttpListener(this);
                mShopBiz111 = new ShopBiz(this);
                mShopBiz111.setHttpListener(this);
                mNoShopUrlBiz = new NoShopUrlBiz(this);
                mNoShopUrlBiz.setHttpListener(this);
                mOrderBiz = new OrderBiz(this);
                mOrderBiz.setHttpListener(this);
                mDbCofnig = new SPreferenceConfig(this);
                mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());
                // A table id with no name means the table id came without a table name, so the
                // desk list is fetched and matched by id in onResponse. With a name, the desk is
                // set directly.
                if (mySelfCommodityBean.getTable_id() != 0) {
                    if (TextUtils.isEmpty(mySelfCommodityBean.getTable_name())) {
                        mQcodeTableId = mySelfCommodityBean.getTable_id();
                        // 没有桌名时 拉取桌台列表匹配桌号
                        mShopBiz.getShopDesks(mySelfCommodityBean.getShop_id());
                    } else {
                        String tableName1 = mySelfCommodityBean.getTable_name();
                        setSelectDesk(mySelfCommodityBean.getTable_id(), mySelfCommodityBean.getTable_name());
                    }
                }
                if (mCaterExtraInfo != null) {
                    mPeopleEt.setText(mCaterExtraInfo.getBookPeopleNumber());
                    mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
                    // getInvoicesType must hold a decimal integer string; saveCaterExInfo writes
                    // String.valueOf(mInvoicesType), which meets this.
                    mInvoicesType = Integer.valueOf(mCaterExtraInfo.getInvoicesType());
                    mInvoicesBtn.setText(mInvoicesInfo);
                    mEntryClaim = mCaterExtraInfo.getMessageSelf();
                    // Splits the saved tags on commas, for example "a,b" becomes {"a","b"}. An
                    // empty string gives {""}, which convertString skips because it ignores empty
                    // entries.
                    mClaimSelectSet = new HashSet<String>(Arrays.asList(mCaterExtraInfo.getMessageSelect().split(",")));
                    if (mSelectedDesk == null) {
                        mSelectedDesk = new DeskResponse();
                    }

                    // "", "0" and the text "null" all mean no table; saveCaterExInfo writes ""
                    // when the desk id is 0.
                    if (TextUtils.isEmpty(mCaterExtraInfo.getTableId()) || "0".equals(mCaterExtraInfo.getTableId()) || "null".equals(mCaterExtraInfo.getTableId())) {
                    } else {
                        mSelectedDesk.setId(Integer.valueOf(mCaterExtraInfo.getTableId()));
                        if (!TextUtils.isEmpty(mCaterExtraInfo.getTableName()) && !"null".equals(mCaterExtraInfo.getTableName())) {
                            mSelectedDesk.setDesk(mCaterExtraInfo.getTableName());
                        }
                    }
                    if (!TextUtils.isEmpty(mEntryClaim) || !Utils.isCollectionEmpty(mClaimSelectSet)) {
                        isInput = true;
                    }
                    convertString();
                }
                // The reply is a PayBean[], which fills the pay list and chooses the default
                // method.
                mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(),
                        2);
                orderBiz = new OrderBiz(this);
                orderBiz.setHttpListener(this);
                // The reply is a String[] under HTTP_TAG_GET_ACTIVITY: an activity text and an
                // optional discount.
                orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
                orderBiz.getActivityPoorPrice(MoneyUtil.convertDecimal(String.valueOf(totalPrice)),
                        mySelfCommodityBean.getShop_id(), "3");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns submit back on when the user returns from a pay app, login or another screen, so a
        // stuck disabled state can be retried.
        mSubmitBtn.setEnabled(true);
    }

    /**
     * 声明选中项 转换为String 显示
     */
    private void convertString() {
        // Joins the free text and each non-empty tag with commas and drops the last comma.
        // Example: "less salt" plus {"no onion"} gives "less salt,no onion". Tag order follows the
        // HashSet and is not fixed.
        StringBuffer buff = new StringBuffer();
        if (!TextUtils.isEmpty(mEntryClaim)) {
            buff.append(mEntryClaim).append(",");
        }
        for (String str : mClaimSelectSet) {
            if (!TextUtils.isEmpty(str)) {
                buff.append(str).append(",");
            }
        }
        String message = "";
        if (buff.length() != 0) {
            message = buff.substring(0, buff.length() - 1);
        }
        mClaimBtn.setText(message);
    }

    /**
     * 显示Popup
     */

    private void showPayments() {
        // The popup is built once and reused, and its list gets fresh data each time it is shown.
        // Picks are handled by mPayChooseListener.
        if (mPaymentPop == null) {
            View mPopView = LayoutInflater.from(this).inflate(R.layout.to_shop_order_pop, null);
            ListView listView = (ListView) mPopView.findViewById(R.id.listView);
            listView.setAdapter(mPayChooseAdapter);
            listView.setOnItemClickListener(mPayChooseListener);
            mPaymentPop = new ShadowDismissPopupWindow(this, mPopView);
        }
        mPayChooseAdapter.update(mPayDataSource);
        String payName = "";
        if (mPayBean != null) {
            payName = mPayBean.getType_name();
        }
        mPaymentPop.showAtLocation((View) findViewById(R.id.rl_first_pay_root), Gravity.BOTTOM, 0, 0);
    }

    private void clearPayPop() {
        if (mPaymentPop != null) {
            if (mPaymentPop.isShowing()) {
                mPaymentPop.dismiss();
            }
        }
    }

    /**
     * 设置选中的桌号
     */

    private void setSelectDesk(int desk_id, String desk_name) {
        // Replaces the desk with a new object, whereas onChooseDesk updates the existing one in
        // place.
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
            case R.id.toshop_first_claim_rl:
                Bundle extras = new Bundle();
                // The remarks screen receives the current text, tags and shop id, and returns them
                // under REQUEST_CODE_CLAIM.
                extras.putString("extras_message", mEntryClaim);
                extras.putSerializable("extras_select", mClaimSelectSet);
                extras.putString("shop_id", mySelfCommodityBean.getShop_id());
                Intent intent = new Intent(this, GenerateRemarksActivity.class);
                intent.putExtras(extras);
                startActivityForResult(intent, REQUEST_CODE_CLAIM);
                break;
            case R.id.toshop_first_invoices_rl:
                Bundle bundle = new Bundle();
                // The invoice screen receives the current text and type and returns them under
                // REQUEST_CODE_INVOICES.
                bundle.putString("extras_message", mInvoicesInfo);
                bundle.putInt("extras_selected", mInvoicesType);
                Intent intent1 = new Intent(this, GenerateInvoicesActivity.class);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, REQUEST_CODE_INVOICES);
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submit() {
        // Checks run in this order: any items, a valid party size, a logged-in user, a chosen
        // payment method. Only when all pass does anything go to the server.
        if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
            ToastUtil.show(this, R.string.hint_not_selected_food);
        } else {
            // 人数
            people = "";
            people = mPeopleEt.getText().toString().trim();
            // A blank party size is allowed; otherwise it must be numeric and above 0. For
            // example, "" passes, while "0" and "abc" are rejected.
            if (!TextUtils.isEmpty(people)
                    && (!Utils.isNumeric(people) || Integer.parseInt(people) <= 0)) {
                ToastUtil.show(this, R.string.faild_people_number);
            } else if (TextUtils.isEmpty(mDbCofnig.getUserId()) || TextUtils.isEmpty(mDbCofnig.getToken())) {
                ToastUtil.show(this, R.string.please_login);
                // After login returns RESULT_OK, onActivityResult calls submit again.
                startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
            } else {
                // 备注
                message = null;
                if (isInput) {
                    message = mClaimBtn.getText().toString().trim();
                }
                // 桌号
                table_id = mSelectedDesk == null ? "" : String.valueOf(mSelectedDesk.getId());
                if (mPayBean.getType_id() == 0) {
                    ToastUtil.show(this, "请选择支付方式");
                } else {
                    // Disabled so a second tap cannot create a second order; onResponse's failure
                    // paths, onFailure and onResume turn it back on.
                    mSubmitBtn.setEnabled(false);
                    // The first submission creates the order. Later submissions, such as a retry
                    // after a failed payment, keep the same order and only send the new method and
                    // coupon.
                    if (mResponse == null || TextUtils.isEmpty(mResponse.getOrder_id())) {
                        // The float total goes through MoneyUtil's two-decimal text and is parsed
                        // back, so the amount sent matches the two-decimal figure used in price
                        // requests.
                        float totalMoneyD = Float.valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));
                        mSelFoodsDataLast.clear();
                        // Only rows with a non-zero buy number go into the order.
                        for (int i = 0; i < mAdapter.getDataSource().size(); i++) {
                            if (mAdapter.getDataSource().get(i).getBuyNumber() != 0) {
                                mSelFoodsDataLast.add(mAdapter.getDataSource().get(i));
                            }
                        }
                        setIsDialogProgress(true);
                        mShopBiz.add_temporary_order(mInvoicesType, mInvoicesInfo, people,
                                mySelfCommodityBean.getShop_id(), totalMoneyD, table_id,
                                mSelFoodsDataLast, message, mPayBean.getType_id(),
                                coupon_id,"1");
                    } else {
                        // 第二次提交走单独修改支付状态接口
                        mOrderBiz.addRequestCode(HTTP_TAG_CHANGE_PAYMENT_METHOD);
                        mOrderBiz.setOrderPaymentMethod(mResponse.getOrder_id(), String.valueOf(mPayBean.getType_id()), coupon_id);
                    }

                }

            }
        }
    }

    /**
     * Adds up price times buy number over the shop's buy map in ProductSelectCommon, for example
     * 8.5×2 + 3×1 = 20.0. Any exception is swallowed, and the finally block still shows whatever
     * partial sum was reached and copies it into toCouponPrice.
     */
    private void getTotal() {
        try {
            totalPrice = 0;
            if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
                totalPrice = 0;
            } else {
                Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(this)
                        .getBuyNum(mySelfCommodityBean);
                for (Entry<String, CommodityResponse> entry : map.entrySet()) {
                    totalPrice = totalPrice + entry.getValue().getPrice()
                            * entry.getValue().getBuyNumber();
                }
            }
        } catch (Exception e) {
        } finally {
            toCouponPrice = MoneyUtil.convertDecimal(String.valueOf(totalPrice));
            tvTotalPrice.setText(String.format(getString(R.string.format_money),
                    MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
        }
    }

    /**
     * 删除
     */
    @Override
    public void process(int position, CommodityResponse resp) {
        // A row whose buy number dropped to 0 is removed; any other value, including null,
        // replaces the row at that position. The total is then recomputed from the store, not from
        // this list.
        if (resp != null && resp.getBuyNumber() == 0) {
            mDataSource.remove(position);
        } else {
            mDataSource.set(position, resp);
        }
        getTotal();
        mAdapter.update(mDataSource);
        // 还是M层处理 当删除最后一项 回退
        if (Utils.isCollectionEmpty(mDataSource)) {
            actionFinish();
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Every reply hides the progress dialog first; payment paths that continue show it again.
        setIsDialogProgress(false);
        if (response instanceof GenerateOrderResponse) {
            // Kept even when isResult is false. submit only checks for an order id, so a failed
            // creation without an id leads to a new creation next time.
            mResponse = (GenerateOrderResponse) response;
            if (mResponse.isResult()) {
                /**
                 * 主动交给前一个界面 刷新数据
                 */
                Bundle bundle = new Bundle();
                bundle.putInt("source", 3);
                bundle.putString("data", mResponse.getOrder_id());
                // Sent on every successful creation, before any payment step starts.
                sendBroadcast(705);

                if (mPayBean == null) {
                    return;
                } else {
                    if (confirm_order != null&&confirm_order.equals("1")) {
                        handlePaySuccess();
                    } else {
                        setIsDialogProgress(true);
                        // After creation the method id picks the payment step: 2 starts UnionPay
                        // with the order's tn, 5 requests Zhifubao order info, 6 checks the
                        // installed WeChat API level and then requests pay info, and 7 requests
                        // Baidu wallet info.
                        switch (mPayBean.getType_id()) {
                            case 2:
                                // 银联支付
                                UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null,
                                        mResponse.getTn(), "00");
                                break;
                            case 5:
                                getZhifubaoPayInfo();
                                break;
                            case 6:
                                // 第三方app跳转返回
                                setIsDialogProgress(false);
                                IWXAPI api = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER");

                                // A WeChat API level below PAY_SUPPORTED_SDK_INT (including no
                                // WeChat) turns submit back on and shows a hint instead of paying.
                                if (api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                                    setIsDialogProgress(true);
                                    getWeixinPayInfo();

                                } else {
                                    /**
                                     * 未安装微信 展示
                                     */
                                    mSubmitBtn.setEnabled(true);
                                    ToastUtil.show(this, R.string.install_weixin_can_pay);

                                }
                                break;
                            case 7:
                                //百度钱包
                                if (mResponse != null) {
                                    mOrderBiz.addRequestCode(HTTP_TAG_GET_BDWALLET_INFO);
                                    mOrderBiz.getBdwalletPayOrderInfo(mResponse.getOrder_id());
                                }
                                break;
                            // Any other id, for example the cash type 4, goes straight to the
                            // order detail through skip.
                            default:
                                setIsDialogProgress(false);
                                skip();
                                break;
                        }
                    }
                }

            } else {
                // When creation fails with food state set and a list of changed items, the new
                // prices are stored and the user is asked whether to go on. Confirming reloads the
                // list from the store and submits again. Declining copies the new prices into the
                // shown rows only.
                if (mResponse.isFood_state()) {
                    if (!Utils.isCollectionEmpty(mResponse.getResult_list())) {
                        ProductSelectCommon.getInstance(this).batchUpdatePrice(
                                mResponse.getResult_list(), 2);
                        // 弹框提示用户
                        DialogUtils.showDialog(this, R.string.generate_order_confrim_message,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mDataSource = ProductSelectCommon.getInstance(FirstHhgPayActivity.this).getCommodityList(mySelfCommodityBean);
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

                                        for (int i = 0; i < count; i++) {
                                            CommodityResponse bean = beanList.get(i);
                                            for (int j = 0; j < size; j++) {
                                                CommodityResponse resp = mDataSource.get(j);
                                                // Matches a row id to the returned food_id, ignoring
                                                // case, and copies the new price onto that row.
                                                if (resp.getId().equalsIgnoreCase(bean.getFood_id())) {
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
                } else {
                    // For any other failure, the server message is shown, and then the quantities
                    // in food_result_list are applied to the rows.
                    mSubmitBtn.setEnabled(true);
                    new AlertDialog.Builder(this)
                            // 内容
                            .setMessage("" + mResponse.getMessage())
                            // 确定按钮
                            .setNegativeButton("我知道了",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    }).create().show();
                    if (!Utils.isCollectionEmpty(mResponse.getFood_result_list())) {
                        for (int i = 0; i < mResponse.getFood_result_list().size(); i++) {
                            for (int j = 0; j < mAdapter.getDataSource().size(); j++) {
                                if (mResponse.getFood_result_list().get(i).getFood_id()
                                        .equals(mAdapter.getDataSource().get(j).getId())) {
                                    // getFood_num must be an integer string. A positive value
                                    // becomes the buy number; otherwise the row drops to 0 and is
                                    // unmarked. The store and item_number are updated in both
                                    // cases.
                                    if (Integer
                                            .valueOf(mResponse.getFood_result_list().get(i)
                                                    .getFood_num()) > 0) {
                                        mAdapter.getDataSource().get(j)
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
                                                    Integer.valueOf(mResponse
                                                            .getFood_result_list().get(i)
                                                            .getFood_num()));
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // 刷新数据之后 重新计算总价
                        dataSource = mAdapter.getDataSource();
                        try {
                            totalPrice = 0;
                            for (CommodityResponse comm : dataSource) {
                                totalPrice = totalPrice + comm.getPrice()
                                        * comm.getBuyNumber();
                            }
                        } catch (Exception e) {
                        } finally {
                            toCouponPrice = MoneyUtil.convertDecimal(String.valueOf(totalPrice));
                            tvTotalPrice.setText(String.format(getString(R.string.format_money),
                                    MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
                        }
                        // A total of 0 means every row was trimmed to nothing, so submit is
                        // disabled and greyed. Otherwise the discount and payable amount are
                        // requested again.
                        if (totalPrice == 0) {
                            mSubmitBtn.setEnabled(false);
                            mSubmitBtn.setBackgroundColor(Color.parseColor("#cdcdcd"));
                        } else {
                            orderBiz.addRequestCode(HTTP_TAG_GET_ACTIVITY);
                            orderBiz.getActivityPoorPrice(MoneyUtil.convertDecimal(String.valueOf(totalPrice)),
                                    mySelfCommodityBean.getShop_id(), "3");
                            mShopBiz111.addRequestCode(333);
                            mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                                    coupon_id, mySelfCommodityBean.getShop_id(), "3",
                                    mPayBean.getType_id() + "", null);
                        }
                    }
                }
            }
        } else if (response instanceof PayBean[]) {
            // The pay list is replaced by the server's list. In confirm mode, seeing any of 2, 5,
            // 6 or 7 shows the online row, and seeing 4 shows the cash row.
            PayBean[] beans = (PayBean[]) response;
            if (!Utils.isArrayEmpty(beans)) {
                mPayDataSource.clear();
                mPayDataSource.addAll(Arrays.asList(beans));
                payAdapter.update(mPayDataSource);
                for (PayBean payBean : beans) {
                    if (confirm_order!=null&&confirm_order.equals("1")) {
                        if (payBean.getType_id() == 2
                                || payBean.getType_id() == 5
                                || payBean.getType_id() == 6
                                || payBean.getType_id() == 7) {
                            rl_online_pay.setVisibility(View.VISIBLE);
                            iv_online_pay_isSelected.
                                    setImageResource(R.drawable.choose_address_selected_ic_new);
                        } else if (payBean.getType_id() == 4) {
                            rl_cash_pay.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The first method in the server's order becomes the default, and the payable
                // amount is requested for it.
                mPayBean = mPayDataSource.get(0);
                payAdapter.updateSeType(mPayBean.getType_id());
                mShopBiz111.addRequestCode(333);
                mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                        coupon_id, mySelfCommodityBean.getShop_id(), "3",
                        mPayBean.getType_id() + "", null);

            }
        } else if (response instanceof DeskListResponse[]) {
            DeskListResponse[] desks = (DeskListResponse[]) response;
            // 扫码带桌号时 从桌台列表中找出该桌
            if (mQcodeTableId != 0) {
                int desk_size = desks.length;
                for (int i = 0; i < desk_size; i++) {
                    int list_size = desks[i].getList().size();
                    for (int j = 0; j < list_size; j++) {
                        if (mQcodeTableId == desks[i].getList().get(j).getId()) {
                            mSelectedDesk = desks[i].getList().get(j);
                        }
                    }
                }
            } else {
                mChooseDeskCommon.update(desks);
            }
        } else if (response instanceof String) {
            // String replies are told apart only by request code.
            switch (requestCode) {
                case HTTP_TAG_GET_ZHIFUBAO_INFO:
                    // 获取订单数据
                    String zhifubaoOrderInfo = (String) response;
                    if (TextUtils.isEmpty(zhifubaoOrderInfo)) {
                        ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
                    } else {
                        // The Zhifubao result comes back through handlePayResult.
                        ZhifubaoPayCommon zPutil = new ZhifubaoPayCommon(this);
                        zPutil.setZhifubaoPayHandle(this);
                        zPutil.pay(zhifubaoOrderInfo);

                    }
                    break;
                case HTTP_TAG_GET_TN:
                    if (response instanceof String) {
                        String tn = (String) response;
                        if (TextUtils.isEmpty(tn)) {
                            ToastUtil.show(this, R.string.faild_get_tn);
                        } else {
                            UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, "00");
                        }
                    }
                    break;
                case HTTP_TAG_GET_BDWALLET_INFO:
                    // 获取订单数据
                    String bdwallet = (String) response;
                    if (TextUtils.isEmpty(bdwallet)) {
                        ToastUtil.show(this, R.string.faild_get_zhifubao_orderInfo);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        // Starts Baidu wallet payment with an empty extra map. Its result goes to
                        // handlepayResult, and isHideLoadingDialog returns true.
                        BaiduPay.getInstance().doPay(this, bdwallet, new PayCallBack() {
                            @Override
                            public void onPayResult(int stateCode, String payDesc) {
                                handlepayResult(stateCode, payDesc);
                            }

                            @Override
                            public boolean isHideLoadingDialog() {
                                return true;
                            }
                        }, map);
                    }
                    break;
                default:
                    break;
            }
        } else if (response instanceof PayReq) {
            // Sends the WeChat pay request; only whether the send succeeded is logged here.
            if (requestCode == HTTP_TAG_GET_WEIXIN_INFO) {
                PayReq payReq = (PayReq) response;
                IWXAPI api = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER");

                boolean payres = api.sendReq(payReq);
                Log.i("hbd.test", "payRes: " + payres);
            }
        } else if (requestCode == 333) {
            if (response instanceof ActivityPrice) {
                ActivityPrice price = (ActivityPrice) response;
                if (price != null) {
                    if (price.getCoupon_state().equals("1")) {
                        tvTotalPrice.setText(String.format(getString(R.string.format_money),
                                price.getAmount_payable()));
                    } else {
                        tvTotalPrice.setText(String.format(getString(R.string.format_money),
                                price.getAmount_payable()));
                        coupon_id = null;
                        couponTx.setText("");
                        toCouponPrice = price.getAmount_payable();
                    }
                    if (!TextUtils.isEmpty(price.getActivity_poor_price())) {
                        couponTxJian.setText("-￥" + price.getActivity_poor_price());
                    } else {
                        couponTxJian.setText("");
                    }
                }
            }
        }
        // A separate if, so it is checked after the chain above whatever matched there.
        // activity[0] is shown as text, and activity[1], if present, as the discount.
        if (requestCode == HTTP_TAG_GET_ACTIVITY) {
            if (response instanceof String[]) {
                String[] activity = (String[]) response;
                if (activity != null && activity.length > 0) {
                    if (confirm_order!=null&&confirm_order.equals("1")) {
                        activityRl.setVisibility(View.GONE);
                    } else {
                        activityRl.setVisibility(View.VISIBLE);
                    }
                    activityTx.setText(activity[0] + "");
                    // 显示活动优惠金额
                    if (activity.length > 1) {
                        couponTxJian.setText("-" + activity[1]);
                    }
                }
            }
        }
        else if (requestCode == HTTP_TAG_CHANGE_PAYMENT_METHOD) {
            // This request must reply with a Boolean; false does nothing.
            if ((Boolean) response) {
                if (mPayBean != null) {
                    if (confirm_order != null&&confirm_order.equals("1")) {
                        handlePaySuccess();
                    } else {
                        // Same branching as after creation, except that type 2 fetches a fresh tn
                        // through getTN instead of reusing the creation reply's tn.
                        switch (mPayBean.getType_id()) {
                            case 2:
                                // 获取tn
                                getTN();
                                break;
                            case 5:
                                getZhifubaoPayInfo();
                                break;
                            case 6:
                                // 第三方app跳转返回
                                IWXAPI api = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER");
                                int nowApi = api.getWXAppSupportAPI();
                                int BuildApi = com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                                Log.i("weixinLog", "nowApi : " + nowApi + " ,   BuildApi :" + BuildApi);
                                if (confirm_order != null&&confirm_order.equals
                                        ("1")) {
                                    getWeixinPayInfo();
                                } else {
                                    if (api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                                        getWeixinPayInfo();

                                    } else {
                                        /**
                                         * 未安装微信 展示
                                         */
                                        mSubmitBtn.setEnabled(true);
                                        ToastUtil.show(this, R.string.install_weixin_can_pay);
                                    }
                                }
                                break;
                            case 7:
                                //百度钱包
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
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Every failure hides the progress dialog and turns submit back on. A failed 333 price
        // request silently drops the coupon, and other failures show the message.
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
        // Only RESULT_OK results update the form; the pay_result check below runs for any result
        // that carries data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CLAIM:
                    mEntryClaim = data.getStringExtra("extras_message");
                    mClaimSelectSet = (HashSet<String>) data
                            .getSerializableExtra("extras_select");
                    if (TextUtils.isEmpty(mEntryClaim) && Utils.isCollectionEmpty(mClaimSelectSet)) {
                        isInput = false;
                        mClaimBtn.setText(R.string.hint_claim_et);
                    } else {
                        isInput = true;
                        convertString();
                    }
                    break;
                case REQUEST_CODE_INVOICES:
                    mInvoicesInfo = data.getStringExtra("extras_message");
                    // Defaults to 2 when the invoice screen sends no type.
                    mInvoicesType = data.getIntExtra("extras_selected", 2);
                    mInvoicesBtn.setText(mInvoicesInfo);
                    break;
                case REQUEST_CODE_LOGIN:
                    // 登录 返回操作
                    submit();
                    break;
                case 111:
                    // 当优惠券返回时执行
                    coupon_id = data.getStringExtra("coupon_id");
                    couponTx.setText("已抵用" + data.getStringExtra("price") + "元");
                    // Without a chosen method the payable amount isn't requested; the coupon text
                    // is still shown.
                    if (mPayBean == null || mPayBean.getType_id() == 0) {

                    } else {
                        mShopBiz111.addRequestCode(333);
                        mShopBiz111.getActivityPrice(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)),
                                coupon_id, mySelfCommodityBean.getShop_id(), "3",
                                mPayBean.getType_id() + "", null);
                    }
                    break;
            }
        }
        // UnionPay returns "pay_result": "success" goes to handlePaySuccess, while "fail" and
        // "cancel" go to skip. Other screens' results lack the key, so none of these branches
        // runs.
        if (data != null) {
            // 银联处理
            String message = "";
            String str = data.getExtras().getString("pay_result");
            if ("success".equalsIgnoreCase(str)) {
                message = "支付成功！";
                handlePaySuccess();
            } else if ("fail".equalsIgnoreCase(str)) {
                message = "支付失败！";
                mSubmitBtn.setEnabled(true);
                skip();
            } else if ("cancel".equals(str)) {
                message = "您取消了支付";
                mSubmitBtn.setEnabled(true);
                skip();
            }
            ToastUtil.show(this, message);
        }

    }

    /*** 保存用户填写的备份信息 */
    private void saveCaterExInfo() {
        // Writes what initialize reads back. A desk id of 0 is saved as "", and a blank or "null"
        // desk name as "". When there is no desk, the table fields are left unset.
        CaterExInfo caterExInf = new CaterExInfo();
        caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
        caterExInf.setInvoicesInfo(mInvoicesInfo);
        caterExInf.setBookPeopleNumber(mPeopleEt.getText().toString().trim());
        caterExInf.setMessageSelf(mEntryClaim);
        if (mSelectedDesk != null) {
            caterExInf.setTableId(mSelectedDesk.getId() == 0 ? "" : String.valueOf(mSelectedDesk.getId()));
            caterExInf.setTableName(TextUtils.isEmpty(mSelectedDesk.getDesk()) || "null".equals(mSelectedDesk.getDesk()) ? "" : String
                    .valueOf(mSelectedDesk.getDesk()));
        }
        // Saved as text and split on commas when read back in initialize.
        caterExInf.setMessageSelect(DestineCommon.setToString(mClaimSelectSet).toString());

        ProductSelectCommon.getInstance(FirstHhgPayActivity.this).updateCaterEx(mySelfCommodityBean,
                caterExInf);
    }

    /*** 清空用户填写的备份信息 */
    private void clearCaterExInfo() {
        // Resets only the form fields; clearDialog has already cleared the store's selection. A
        // scanned table (non-empty mIsQcodeCom) keeps its desk.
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
            mSelectedDesk = null;
        }
        mPeopleEt.setText("");
        if (!Utils.isCollectionEmpty(mClaimSelectSet)) {
            mClaimSelectSet.clear();
        }
    }

    private void clearDialog() {
        // Clears only after the user confirms; null is passed as the cancel action.
        DialogUtils.showDialog(this, R.string.clear_pre_select_tip,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProductSelectCommon.getInstance(FirstHhgPayActivity.this).clearUserSelect(
                                mySelfCommodityBean.getShop_id(),
                                2,
                                2);
                        clearCaterExInfo();

                    }
                }, null);
    }

    @Override
    public void onChooseDesk(int id, String desk, String type) {
        // Updates the desk in place, creating it first if none exists.
        if (mSelectedDesk == null) {
            mSelectedDesk = new DeskResponse();
        }
        mSelectedDesk.setId(id);
        mSelectedDesk.setDesk(desk);
    }


    /**
     * Picking a method in the popup creates an order right away. It sends every adapter row, zero
     * counts included, and reuses the people, table and remark values from the last submit.
     */
    OnItemClickListener mPayChooseListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PayBean mBean = (PayBean) parent.getItemAtPosition(position);
            clearPayPop();
            if (mBean != null) {
                mPayBean = mBean;
                mPayChooseAdapter.setSelect(mBean.getType_name());
                mSubmitBtn.setEnabled(false);
                float totalMoneyD = Float.valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));
                mShopBiz.add_temporary_order(mInvoicesType, mInvoicesInfo, people,
                        mySelfCommodityBean.getShop_id(), totalMoneyD, table_id,
                        mAdapter.getDataSource(), message, mPayBean.getType_id(),
                        coupon_id, "1");
            }
        }
    };

    /**
     * getTN, getZhifubaoPayInfo and getWeixinPayInfo do nothing until an order exists; each tags
     * its request so the reply finds its branch in onResponse.
     */
    private void getTN() {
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
        // Result of the Zhifubao payment: true goes to handlePaySuccess; false turns submit back
        // on and goes to skip.
        if (resultState) {
            handlePaySuccess();
        } else {
            mSubmitBtn.setEnabled(true);
            skip();
        }
    }

    /**
     * pay success
     */
    private void handlePaySuccess() {
        /**
         * 预下单后即清空该店铺选购商品
         */
        ProductSelectCommon.getInstance(this).clearUserSelect(
                mySelfCommodityBean.getShop_id(), 2,
                0);

        // Needs mResponse to be set. It marks the order paid with changePayStatus, opens the
        // detail screen and finishes at once, so no reply to that request reaches this screen's
        // branches.
        Bundle bundle = new Bundle();
        bundle.putInt("source", 3);
        bundle.putString("data", mResponse.getOrder_id());
        bundle.putString("confirm_order",confirm_order);
        mOrderBiz.addRequestCode(HTTP_TAG_ORDER_CHANGE_ORDER);
        mOrderBiz.changePayStatus(mResponse.getOrder_id());
        startIntent(ToShopFirstAfterDetailActivity.class, bundle);
        finish();

    }

    @Override
    protected void onReceiveBroadcast(int broadcastCode) {
        super.onReceiveBroadcast(broadcastCode);
        // 708 is handled like a successful payment. On 709, submit is turned back on and skip runs
        // after 100 ms, leaving time for the failure toast.
        if (broadcastCode == 708) {
            handlePaySuccess();
            ToastUtil.show(this, "支付成功");
        } else if (broadcastCode == 709) {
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
     * Like handlePaySuccess, but without changePayStatus, and it also passes the shop id to the
     * detail screen. It needs mResponse to be set.
     */
    void skip() {
        /**
         * 预下单后即清空该店铺选购商品
         */
        ProductSelectCommon.getInstance(this).clearUserSelect(
                mySelfCommodityBean.getShop_id(), 2,
                0);
        Bundle bundle = new Bundle();
        bundle.putString("confirm_order",confirm_order);
        bundle.putString("data", mResponse.getOrder_id());
        bundle.putString("shop_id", String.valueOf(mySelfCommodityBean.getShop_id()));
        bundle.putInt("source", 3);
        startIntent(this, ToShopFirstAfterDetailActivity.class, bundle);
        finish();
    }


    private void handlepayResult(int stateCode, String payDesc) {
        LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
        // Baidu wallet state codes: 0 goes to handlePaySuccess; 2, 6 and any unlisted code go to
        // skip; 1, 3, 4, 5 and 7 only show a toast and stay on this screen.
        switch (stateCode) {
            case 0:
                handlePaySuccess();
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
                Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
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
