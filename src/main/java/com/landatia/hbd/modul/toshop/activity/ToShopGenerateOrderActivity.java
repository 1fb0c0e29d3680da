/*
 * Shows the dishes a diner has picked at one shop and turns them into a dine-in order, or adds
 * them to an existing order when the incoming bean carries an order id. The picked items and the
 * page's extra details (head count, table, remarks, invoice) live in the shared
 * ProductSelectCommon store, keyed by the commodity bean passed in. initialize reads them from the
 * store, and saveCaterExInfo writes them back whenever the page is left without ordering. The
 * invoice, remark, table and login pages report back through onActivityResult, which fills the
 * fields that submit reads. Every network reply arrives in onResponse, which opens the order
 * detail page, offers updated prices, or trims quantities to the stock the server returns.
 */
package com.landatia.hbd.modul.toshop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.GenerateInvoicesActivity;
import com.landatia.hbd.GenerateRemarksActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.SelectTableActivity;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.ChooseDeskCommon;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.hbd.model.DeskListResponse;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.model.GenerateOrderResponse;
import com.landatia.hbd.modul.toshop.adapter.SelectFoodAdapter;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.MoneyUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 立即下单
 */
public class ToShopGenerateOrderActivity extends BaseActivity implements View.OnClickListener, OnGenerateOrderListener,
        OnHttpListener, ChooseDeskCommon.OnChooseDeskListener {

    private ListView mListView;
    private SelectFoodAdapter mAdapter;

    private TextView mInvoicesBtn;
    private TextView mClaimBtn;
    private TextView mTableBtn;
    private EditText mPeopleEt;
    private Button mBtnContinue;
    private Button mSubmitBtn;
    private TextView tvTotalPrice;// 总金额
    private RelativeLayout tableRl;// 桌位选择布局
    private RelativeLayout claimRl;// 留言布局
    private RelativeLayout invoicesRl;//发票管理布局
    private ShopBiz mShopBiz;// 商家业务
    private NoShopUrlBiz mNoShopUrlBiz;// 支付方式
    private OrderBiz mOrderBiz;
    private SPreferenceConfig mDbConfig;
    private DeskResponse mSelectedDesk;
    private ChooseDeskCommon mChooseDeskCommon;
    private List<CommodityResponse> dataSource;//菜单
    private CommodityResponse mySelfCommodityBean;
    /**
     * order_id being non-empty switches the page into add-food mode. shop_type "1" keeps the table
     * row visible in that mode. confirm_order is passed on to the detail page, and "1" suppresses
     * the add-success toast.
     */
    private String order_id, shop_type,confirm_order;

    /**
     * Working list of picked items shown by the adapter, loaded from ProductSelectCommon. process
     * removes rows whose quantity drops to zero, and the page closes once the list is empty.
     */
    private List<CommodityResponse> mDataSource;
    /**
     * Invoice type code exchanged with the invoice page. It falls back to 2 when that page returns
     * without one, and clearCaterExInfo resets it to 0.
     */
    private int mInvoicesType;
    private String mInvoicesInfo;
    private String mEntryClaim, mIsQcodeCom;
    /**
     * Non-zero only when the bean has a table id but no table name. The desk list reply is then
     * searched for this id instead of being shown for manual choice.
     */
    private int mQcodeTableId;
    /**
     * Sum of price times buy number. getTotal and the stock-shortage branch of onResponse
     * recompute it, and it is always shown through tvTotalPrice.
     */
    private float totalPrice = 0f;

    /**
     * Preset remark tags chosen on the remark page. They are restored from a comma-joined string,
     * so a saved "a,b" becomes the set {a, b}.
     */
    private HashSet<String> mClaimSelectSet = new HashSet<String>();// 备注选中项
    private CaterExInfo mCaterExtraInfo;

    /**
     * When false, submit sends a null message even though the remark label may be showing hint
     * text.
     */
    private boolean isInput = false;// 备注是否有输入行为
    private static final int REQUEST_CODE_INVOICES = 2;
    private static final int REQUEST_CODE_LOGIN = 3;
    private static final int REQUEST_CODE_CLAIM = 4;
    private static final int REQUEST_CODE_SELECT_TABLE = 5;
    private GenerateOrderResponse mResponse;
    private Intent mDataIntent = null;// 跳转页面Intent
    // 最后更新数据
    private List<CommodityResponse> mSelFoodsDataLast = new ArrayList<CommodityResponse>();

    private String people = "";
    private String message = "";
    private String table_id = "";
    /**
     * Set to "1" after a successful add to an existing order and to "" otherwise, then passed to
     * the detail page as "confirmAdd".
     */
    private String confirmAdd;
    @Override
    protected void onCreate(Bundle savedInstanceState, String TAG) {
        // Soft-keyboard flags are set on the window before the layout is inflated.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//进入页面时输入法不自动显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//弹出时避免页面被压缩
        setContentView(R.layout.toshop_generateorder);
    }

    @Override
    protected void findView() {
        // 备注与发票
        mClaimBtn = (TextView) findViewById(R.id.claim_btn);
        mInvoicesBtn = (TextView) findViewById(R.id.invoices_btn);
        // 就餐人数
        mPeopleEt = (EditText) findViewById(R.id.etPeople);
        // 桌位
        mTableBtn = (TextView) findViewById(R.id.mTableEt);
        // 继续浏览
        mBtnContinue = (Button) findViewById(R.id.btnContinueBrowse);
        mBtnContinue.setOnClickListener(this);
        // 提交订单
        mSubmitBtn = (Button) findViewById(R.id.btnSave);
        mSubmitBtn.setOnClickListener(this);
        // 内容
        mListView = (ListViewEx) findViewById(R.id.listView);
        mAdapter = new SelectFoodAdapter(this);
        mAdapter.setType(2);
        mListView.setAdapter(mAdapter);
        mAdapter.setListener(this);
        // 总金额
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tableRl = (RelativeLayout) findViewById(R.id.toshop_then_table_rl);
        tableRl.setOnClickListener(this);

        claimRl =  (RelativeLayout) findViewById(R.id.toshop_then_claim_rl);
        claimRl.setOnClickListener(this);

        invoicesRl =  (RelativeLayout) findViewById(R.id.toshop_then_invoices_rl);
        invoicesRl.setOnClickListener(this);


        mDbConfig = new SPreferenceConfig(this);
    }

    /**
     * 手机按键返回处理功能
     * 
     * @param keyCode
     *            键码
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                actionFinish();
                break;
        }
        return true;
    }

    /**
     * Click handler taking a View; it goes through the same save-and-close path as the Back key.
     */
    public void onBack(View view) {
        actionFinish();
    }

    /**
     * The extra details are saved before finishing so that reopening the page for the same bean
     * restores them. The result is RESULT_OK on every exit path, including when the list emptied.
     */
    private void actionFinish() {
        saveCaterExInfo();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            confirm_order=bundle.getString("confirm_order");
            shop_type=bundle.getString("shop_type");
        }
        if ((bundle != null) && (bundle.containsKey("data"))) {
            if (bundle.containsKey("is_qcode_toshop")) {
                mIsQcodeCom = bundle.getString("is_qcode_toshop");
            }
            mySelfCommodityBean = (CommodityResponse) bundle.getSerializable("data");
            // Picks for this bean come from the shared store, not from the bundle, so quantities
            // changed on other pages are reflected here.
            mDataSource = ProductSelectCommon.getInstance(this).getCommodityList(mySelfCommodityBean);

            mCaterExtraInfo = ProductSelectCommon.getInstance(this).getCaterExtraInfo(mySelfCommodityBean);


            if (Utils.isCollectionEmpty(mDataSource)) {
                actionFinish();//关闭界面
            } else {
                mAdapter.update(mDataSource);
                order_id = mySelfCommodityBean.getOrder_id();
                // getTotal reads the store through mySelfCommodityBean, which must already be set
                // from the bundle at this point.
                getTotal();
                mChooseDeskCommon = new ChooseDeskCommon(this);
                mChooseDeskCommon.setListener(this);
                mShopBiz = new ShopBiz(this);
                mShopBiz.setHttpListener(this);
                mNoShopUrlBiz = new NoShopUrlBiz(this);
                mNoShopUrlBiz.setHttpListener(this);
                mOrderBiz = new OrderBiz(this);
                mOrderBiz.setHttpListener(this);
                mDbConfig = new SPreferenceConfig(this);
                // 获取桌位信息
                mShopBiz.setShopUrl(mySelfCommodityBean.getShop_url());
                // A non-zero table id with no name triggers a desk-list fetch, matched by id in
                // onResponse. An id that arrives with a name is applied directly, and the table
                // field is locked.
                if (mySelfCommodityBean.getTable_id() != 0) {
                    if (TextUtils.isEmpty(mySelfCommodityBean.getTable_name())) {
                        mQcodeTableId = mySelfCommodityBean.getTable_id();
                        mShopBiz.getShopDesks(mySelfCommodityBean.getShop_id());
                    } else {
                        String table = mySelfCommodityBean.getTable_name();
                        mTableBtn.setText(table);
                        mTableBtn.setEnabled(false);
                        setSelectDesk(mySelfCommodityBean.getTable_id(), mySelfCommodityBean.getTable_name());
                    }
                }
                // Restores what saveCaterExInfo stored. The invoice type is parsed with
                // Integer.valueOf, which works because it is always saved as String.valueOf of an
                // int.
                if (mCaterExtraInfo != null) {
                    // 数据重新加载
                    mPeopleEt.setText(mCaterExtraInfo.getBookPeopleNumber());
                    mInvoicesInfo = mCaterExtraInfo.getInvoicesInfo();
                    mInvoicesType = Integer.valueOf(mCaterExtraInfo.getInvoicesType());
                    mInvoicesBtn.setText(mInvoicesInfo);
                    mEntryClaim = mCaterExtraInfo.getMessageSelf();
                    mClaimSelectSet = new HashSet<String>(Arrays.asList(mCaterExtraInfo.getMessageSelect().split(",")));
                    // 还原桌位信息
                    if (!TextUtils.isEmpty(mCaterExtraInfo.getTableId())
                            && !"0".equals(mCaterExtraInfo.getTableId())
                            && !"null".equals(mCaterExtraInfo.getTableId())) {
                        if (mSelectedDesk == null) {
                            mSelectedDesk = new DeskResponse();
                        }
                        mSelectedDesk.setId(Integer.valueOf(mCaterExtraInfo.getTableId()));
                        if (!TextUtils.isEmpty(mCaterExtraInfo.getTableName())
                                && !"null".equals(mCaterExtraInfo.getTableName())) {
                            mSelectedDesk.setDesk(mCaterExtraInfo.getTableName());
                            mTableBtn.setText(mCaterExtraInfo.getTableName());
                        }
                    }
                    // Remarks count as entered when either the typed text or the tag set is
                    // non-empty. This decides whether submit sends the remark label.
                    if (!TextUtils.isEmpty(mEntryClaim) || !Utils.isCollectionEmpty(mClaimSelectSet)) {
                        isInput = true;
                    }
                    convertString();
                }

                // Add-food mode: the table is fixed and clicking its row does nothing.
                // Continue-browsing, head count and invoice are hidden, and the button reads as
                // confirming the added food.
                if (!TextUtils.isEmpty(order_id)) {
                    mTableBtn.setEnabled(false);
                    mSubmitBtn.setText(R.string.confirm_add_food);
                    mBtnContinue.setVisibility(View.GONE);
                    mPeopleEt.setVisibility(View.GONE);
                    tableRl.setOnClickListener(null);
                    // The table row stays visible, though not clickable, only when shop_type is
                    // "1".
                    if(!shop_type.equals("1")){
                        tableRl.setVisibility(View.GONE);
                    }
                    findViewById(R.id.toshop_then_invoices_rl).setVisibility(View.GONE);
                    findViewById(R.id.toshop_then_renshu_rl).setVisibility(View.GONE);
                    if (mySelfCommodityBean != null && mySelfCommodityBean.getTable_name() != null) {
                        String table = mySelfCommodityBean.getTable_name();
                        mTableBtn.setText(table);
                    }
                }
                // The scan flag clears any restored table. A new order must then get a table again
                // before submit's table check passes.
                if (!TextUtils.isEmpty(mIsQcodeCom)) {
                    mSelectedDesk = null;
                    mTableBtn.setText("");
                }
                // 获取支付方式
                mNoShopUrlBiz.getPayList(mySelfCommodityBean.getShop_id(), 2);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables submit each time the page becomes visible, undoing the disable submit applies
        // while a request or login is pending.
        mSubmitBtn.setEnabled(true);//生成订单按钮
    }

    /**
     * Joins the typed remark, then each non-empty tag, with commas and drops the trailing comma.
     * For example, typed "less salt" plus tag {"no ice"} gives "less salt,no ice". Tag order
     * follows HashSet iteration. submit later sends this label text as the message.
     */
    private void convertString() {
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

    private void setSelectDesk(int desk_id, String desk_name) {
        // Always replaces the desk object, so only the id and name are set and no other desk
        // fields carry over.
        mSelectedDesk = new DeskResponse();
        mSelectedDesk.setId(desk_id);
        mSelectedDesk.setDesk(desk_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // 提交订单
                submit();
                break;
            case R.id.tvClear:
                // 清空订单
                clearDialog();
                break;
            case R.id.btnContinueBrowse:
                // 继续浏览
                actionFinish();
                break;
            case R.id.toshop_then_invoices_rl:
                // The current invoice text and type are passed in; the edited values come back in
                // the REQUEST_CODE_INVOICES branch of onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString("extras_message", mInvoicesInfo);
                bundle.putInt("extras_selected", mInvoicesType);
                mDataIntent = new Intent(this, GenerateInvoicesActivity.class);
                mDataIntent.putExtras(bundle);
                startActivityForResult(mDataIntent, REQUEST_CODE_INVOICES);
                break;
            case R.id.toshop_then_table_rl:
                // The shop id and URL are passed under "data" and "url". The chosen desk comes
                // back as "DeskResponse" in onActivityResult.
                Intent intent = new Intent(this, SelectTableActivity.class);
                Bundle bundlePro = new Bundle();
                bundlePro.putSerializable("data",mySelfCommodityBean.getShop_id());
                bundlePro.putSerializable("url",mySelfCommodityBean.getShop_url());
                intent.putExtras(bundlePro);
                startActivityForResult(intent,REQUEST_CODE_SELECT_TABLE);
                break;
            case R.id.toshop_then_claim_rl:
                // The typed remark, the tag set and the shop id go to the remark page. Its result
                // replaces both the text and the set under REQUEST_CODE_CLAIM.
                Bundle extras = new Bundle();
                extras.putString("extras_message", mEntryClaim);
                extras.putSerializable("extras_select", mClaimSelectSet);
                // 添加shop_id作为封装内容
                extras.putString("shop_id",mySelfCommodityBean.getShop_id());
                mDataIntent = new Intent(this, GenerateRemarksActivity.class);
                mDataIntent.putExtras(extras);
                startActivityForResult(mDataIntent, REQUEST_CODE_CLAIM);
                break;
        }
    }


    /**
     * Checks run in order: at least one item bought in the store, then for new orders a valid head
     * count and a table. Only then is the button disabled, login checked, and the order sent.
     * Without login, the login page opens, and a RESULT_OK return from it calls submit again.
     */
    private void submit() {
        if (Utils.isMapEmpty(ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
            ToastUtil.show(this, R.string.hint_not_selected_food);
        } else {
            String people = "";
            // In add-food mode, people stays "" and the table check is skipped. A missing desk
            // then becomes an empty table_id below.
            if (TextUtils.isEmpty(order_id)) {
                people = mPeopleEt.getText().toString().trim();
                if (!TextUtils.isEmpty(people)) {
                    // An empty head count is allowed and sent as "". A count such as "abc" or "0"
                    // is rejected with a toast.
                    if (!Utils.isNumeric(people) || (Integer.parseInt(people) <= 0)) {
                        ToastUtil.show(this, R.string.faild_people_number);
                        return;
                    }
                }
                if (mSelectedDesk == null) {
                    ToastUtil.show(this, R.string.hint_table_et);
                    return;
                }
            }

            // The remark label is sent only after remarks were entered. Otherwise message is null,
            // so the hint text shown in the label is never sent.
            String message = null;
            if (isInput) {
                message = mClaimBtn.getText().toString().trim();
            }

            // Disabled before the login check and the request to block double submits. onFailure,
            // onStart, a cancelled login and the failure branches of onResponse turn it back on.
            mSubmitBtn.setEnabled(false);
            // 判定是否登录
            if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
                ToastUtil.show(this, R.string.please_login);
                startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
            } else {
                String table_id;
                if(mSelectedDesk == null)
                {
                    table_id = "";
                }
                else
                {
                    table_id = String.valueOf(mSelectedDesk.getId());
                }
                // The float total is turned into a string, rounded to two decimals by MoneyUtil,
                // and parsed back before it is sent.
                float totalMoneyD = Float.valueOf(MoneyUtil.convertTwoDecimal(String.valueOf(totalPrice)));
                mSelFoodsDataLast.clear();
                // 过滤购买数量为0的商品数据
                for (int i = 0; i < mAdapter.getDataSource().size(); i++)
                {
                    if (mAdapter.getDataSource().get(i).getBuyNumber() != 0)
                    {
                        mSelFoodsDataLast.add(mAdapter.getDataSource().get(i));
                    }
                }

                // The reply comes back in onResponse as a GenerateOrderResponse, or in onFailure.
                mShopBiz.addGoShopOrder(mInvoicesType, mInvoicesInfo, people,
                        mySelfCommodityBean.getShop_id(), totalMoneyD,
                        table_id, mSelFoodsDataLast, message, order_id);
            }
        }
    }

    /**
     * Sums price times buy number over the store's map for this bean, not over the adapter. For
     * example, 12.5 × 2 plus 8 × 1 gives 33.0. An exception leaves whatever partial sum was
     * reached, and the finally block always updates the label.
     */
    private void getTotal() {
        try {
            totalPrice = 0;
            if (!Utils.isMapEmpty(
                    ProductSelectCommon.getInstance(this).getBuyNum(mySelfCommodityBean))) {
                Map<String, CommodityResponse> map = ProductSelectCommon.getInstance(this).getBuyNum(
                        mySelfCommodityBean);
                Iterator<Map.Entry<String, CommodityResponse>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, CommodityResponse> entry = iterator.next();
                    totalPrice += entry.getValue().getPrice() * entry.getValue().getBuyNumber();
                }
            }
        } catch (Exception e) {

        } finally {
            tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
        }
    }

    @Override
    public void process(int position, CommodityResponse resp) {

        if ((resp != null) && (resp.getBuyNumber() == 0)) {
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
        // Two reply types are handled here: the order result and the shop's desk groups.
        if (response instanceof GenerateOrderResponse) {
            GenerateOrderResponse mResponse = (GenerateOrderResponse) response;
            // 下单成功
            if (mResponse.isResult()) {
                confirmAdd = "";
                if (!TextUtils.isEmpty(order_id)) {
                    confirmAdd = "1";
                    sendBroadcast(707);
                    // With confirm_order "1" the add-success toast is skipped; the rest of the
                    // success path is the same.
                    if (confirm_order != null && confirm_order.equals("1")) {
                    } else {
                        ToastUtil.show(this, R.string.success_add_order_info);
                    }

                }
                ProductSelectCommon.getInstance(this).clearUserSelect(mySelfCommodityBean.getShop_id(), 2, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("source", 3);
                bundle.putString("data", mResponse.getOrder_id());
                bundle.putString("confirm_order", confirm_order);
                bundle.putString("confirmAdd",confirmAdd);
                sendBroadcast(705);
                startIntent(ToShopFirstAfterDetailActivity.class, bundle);
                finish();
            } else {
                // 更新价格
                if (mResponse.isFood_state()) {
                    if (!Utils.isCollectionEmpty(mResponse.getResult_list())) {
                        ProductSelectCommon.getInstance(this).batchUpdatePrice(mResponse.getResult_list(), 2);
                        DialogUtils.showDialog(this, R.string.generate_order_confrim_message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mDataSource = ProductSelectCommon.getInstance(ToShopGenerateOrderActivity.this).getCommodityList(mySelfCommodityBean);
                                        mAdapter.update(mDataSource);
                                        getTotal();
                                        submit();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Rebuilds mDataSource from the adapter's rows, then
                                        // copies the price into every row whose id matches a
                                        // returned food_id, ignoring case.
                                        mDataSource.clear();
                                        mDataSource.addAll(mAdapter.getDataSource());
                                        List<CommodityResponse> beanList = mResponse.getResult_list();
                                        int count = beanList.size();
                                        int size = mDataSource.size();
                                        for (int i = 0; i < count; i++) {
                                            CommodityResponse bean = beanList.get(i);
                                            for(int j = 0; j < size; j++) {
                                                CommodityResponse resp = mDataSource.get(j);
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
                    // Any other failure shows the server message in a dialog. If a food result
                    // list is present, the picked quantities are cut down to the stock it reports.
                    mSubmitBtn.setEnabled(true);
                    new AlertDialog.Builder(this).setMessage(mResponse.getMessage() + "")
                            .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();

                    if (!Utils.isCollectionEmpty(mResponse.getFood_result_list())) {
                        // 按返回的库存数量更新已选商品
                        for (int i = 0; i < mResponse.getFood_result_list().size(); i++) {
                            for (int j = 0; j < mAdapter.getDataSource().size(); j++) {
                                if (mResponse.getFood_result_list().get(i).getFood_id().
                                        equals(mAdapter.getDataSource().get(j).getId())) {
                                    if (Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()) > 0) {
                                        mAdapter.getDataSource().get(j).setBuyNumber(Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()));
                                    } else {
                                        mAdapter.getDataSource().get(j).setBuyNumber(0);
                                        mAdapter.getDataSource().get(j).setHase(false);
                                    }
                                    ProductSelectCommon.getInstance(this).updateBuyNum(mAdapter.getDataSource().get(j));
                                    mAdapter.getDataSource().get(j).setItem_number(
                                            Integer.valueOf(mResponse.getFood_result_list().get(i).getFood_num()));
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // The total is recomputed here over the adapter rows rather than through
                        // getTotal's store map.
                        dataSource = mAdapter.getDataSource();
                        try {
                            totalPrice = 0;
                            for (CommodityResponse comm : dataSource) {
                                totalPrice += comm.getPrice() * comm.getBuyNumber();
                            }
                        } catch (Exception e) {

                        } finally {
                            tvTotalPrice.setText(String.format(getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(totalPrice))));
                        }
                        // When nothing is left to pay for, submit is disabled and greyed.
                        if(totalPrice == 0f) {
                            mSubmitBtn.setEnabled(false);
                            mSubmitBtn.setBackgroundColor(Color.parseColor("#cdcdcd"));
                        }
                    }
                }
            }
        } else if (response instanceof DeskListResponse[]) {
            // With a scanned table id, every desk in every group is checked; a match becomes the
            // selected desk and locks the table field. Without one, the list goes to
            // ChooseDeskCommon, and its choice arrives in onChooseDesk.
            DeskListResponse[] mList = (DeskListResponse[]) response;
            if (mQcodeTableId != 0) {
                int size = mList.length;
                for (int i = 0; i < size; i++) {
                    int length = mList[i].getList().size();
                    for (int j = 0; j < length; j++) {
                        if (mQcodeTableId == mList[i].getList().get(j).getId()) {
                            mTableBtn.setText(mList[i].getList().get(j).getDesk());
                            mTableBtn.setEnabled(false);
                            mSelectedDesk = mList[i].getList().get(j);
                            tableRl.setOnClickListener(null);
                        }
                    }
                }
            } else {
                mChooseDeskCommon.update(mList);
            }
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Any failed request re-enables submit and shows the message as a toast.
        mSubmitBtn.setEnabled(true);
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INVOICES:
                    mInvoicesInfo = data.getStringExtra("extras_message");
                    // An invoice page result without "extras_selected" sets the type to 2.
                    mInvoicesType = data.getIntExtra("extras_selected", 2);
                    mInvoicesBtn.setText(mInvoicesInfo);
                    break;
                case REQUEST_CODE_LOGIN:
                    mSubmitBtn.setEnabled(false);
                    // Login succeeded, so the pending order is retried. submit runs its checks
                    // again before sending.
                    submit();
                    break;
                case REQUEST_CODE_CLAIM:
                    mEntryClaim = data.getStringExtra("extras_message");
                    mClaimSelectSet = (HashSet<String>) data.getSerializableExtra("extras_select");
                    // When the text and the set are both empty, the label returns to its hint and
                    // isInput is cleared so the hint is never sent.
                    if (TextUtils.isEmpty(mEntryClaim) && Utils.isCollectionEmpty(mClaimSelectSet)) {
                        isInput = false;
                        mClaimBtn.setText(R.string.hint_claim_et);
                    } else {
                        isInput = true;
                        convertString();
                    }
                    break;
                case REQUEST_CODE_SELECT_TABLE:
                    // The label shows the desk's home before its name. For example, home "Hall"
                    // and desk "A3" give "Hall A3", and a missing home gives " A3". The desk
                    // object stores only the desk name, which is what saveCaterExInfo persists.
                    DeskResponse desk = (DeskResponse) data.getSerializableExtra("DeskResponse");
                    //返回桌位信息
                    if(desk!=null) {
                        mSelectedDesk = desk;
                        mSelectedDesk.setHome(TextUtils.isEmpty(mSelectedDesk.getHome()) ? "" : mSelectedDesk.getHome());
                        mTableBtn.setText(mSelectedDesk.getHome() + " " + mSelectedDesk.getDesk());
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    mSubmitBtn.setEnabled(true);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 保存立即下单页面数据
    private void saveCaterExInfo() {
        CaterExInfo caterExInf = new CaterExInfo();
        caterExInf.setInvoicesType(String.valueOf(mInvoicesType));
        caterExInf.setInvoicesInfo(mInvoicesInfo);
        caterExInf.setBookPeopleNumber(mPeopleEt.getText().toString().trim());
        // 备注信息
        caterExInf.setMessageSelf(mEntryClaim);
        // 桌位信息
        if (mSelectedDesk != null) {
            caterExInf.setTableId(mSelectedDesk.getId() == 0 ? "" : String.valueOf(mSelectedDesk.getId()));
            caterExInf.setTableName(TextUtils.isEmpty(mSelectedDesk.getDesk()) ||
                    "null".equals(mSelectedDesk.getDesk()) ? "" : String.valueOf(mSelectedDesk.getDesk()));
        }
        caterExInf.setMessageSelect(DestineCommon.setToString(mClaimSelectSet).toString());
        ProductSelectCommon.getInstance(this).updateCaterEx(mySelfCommodityBean, caterExInf);
    }

    // 清除立即下单页面
    private void clearCaterExInfo() {
        // 清除catererinfo
        mClaimBtn.setText("");
        if(!Utils.isCollectionEmpty(mClaimSelectSet)) mClaimSelectSet.clear();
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
        if(!Utils.isCollectionEmpty(mClaimSelectSet)) mClaimSelectSet.clear();
    }

    /**
     * After the user confirms, the shop's selection is cleared in the store with arguments 2 and
     * 2, and the page fields are reset. A null negative listener means cancelling does nothing.
     */
    private void clearDialog() {
        DialogUtils.showDialog(this,
                R.string.clear_pre_select_tip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // 清空订单状态
                        ProductSelectCommon.getInstance(ToShopGenerateOrderActivity.this).clearUserSelect(
                                mySelfCommodityBean.getShop_id(), 2, 2);
                        clearCaterExInfo();
					}
				}, null
        );
    }

	/* 选择桌位回调 */
    @Override
    public void onChooseDesk(int id, String desk, String type) {
        // 获取并保存选择桌位信息
        if (mSelectedDesk == null) {
            // Reuses the existing desk object when there is one, so only the id and name change.
            mSelectedDesk = new DeskResponse();
        }
        mSelectedDesk.setId(id);
        mSelectedDesk.setDesk(desk);
        mTableBtn.setText(desk);
    }


    @Override
    protected void onReceiveBroadcast(int intent) {
        super.onReceiveBroadcast(intent);
    }
}
