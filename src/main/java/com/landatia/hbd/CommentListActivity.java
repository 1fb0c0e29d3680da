/*
 * Shows the comments of one shop in a list that can be pulled to refresh and extended page by
 * page. The shop arrives in the intent extras as a serialized ShopResponse under "data". Without
 * it the screen closes. A refresh asks ShopBiz for the first page with a null cursor. A load-more
 * passes the id of the last comment held as the cursor. Both answers come back through onResponse
 * and are told apart by the request code registered with addRequestCode just before each call. The
 * list view's tag holds a "yes"/"no" flag so only one load-more request is pending at a time.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landatia.hbd.adapter.CommentListAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.model.Comment;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Package com.landatia.hbd
 * @Description: 评论显示界面
 */
public class CommentListActivity extends BaseActivity implements
        View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
        OnHttpListener, AdapterView.OnItemClickListener {

    /**
     * Registered on ShopBiz before each call and handed back to onResponse and onFailure, so a
     * first-page reload can be told from an appended page.
     */
    private static final int HTTP_REQUEST_CODE_REFRESH = 1;

    private static final int HTTP_REQUEST_CODE_MORE = 2;

    private TextView tvTitle;

    private View mNotExistView;

    private TextView mNotExistsTv;

    /**
     * Page size sent with every request, both for refresh and for load-more.
     */
    private int mPageCount = Constants.PAGE_SIZE;

    private AutoListView mListView;

    private CommentListAdapter adapter;

    /**
     * 当前的界面数据对象
     */
    private List<Comment> mDataSource = new ArrayList<Comment>();

    private ShopBiz biz;

    /**
     * Shop id as text, set in initialize; onRefresh and onLoad send it, so they rely on initialize
     * having run with valid extras.
     */
    private String shop_id;

    /**
     * Tag values for mListView: MOER_LOADING while a load-more request is pending, MOER_NO_LOADING
     * otherwise.
     */
    private final String MOER_LOADING = "yes";

    private final String MOER_NO_LOADING = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState, String fromWhere) {
        setContentView(R.layout.comment_list);
    }

    @Override
    protected void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mNotExistView = findViewById(R.id.notExist_rllayout);
        mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
        mListView = (AutoListView) findViewById(R.id.listView);
        // Starts idle so the first onLoad is allowed to send a request.
        mListView.setTag(MOER_NO_LOADING);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(this);
        adapter = new CommentListAdapter(this);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("data")) {
            ShopResponse mShopResp = (ShopResponse) bundle.getSerializable("data");
            // The count appears in the title only when it is above zero; for example, 12 gives
            // "评价(12)". Otherwise the layout's own title stays.
            if (mShopResp.getCommentTotal() > 0) {
                tvTitle.setText("评价(" + mShopResp.getCommentTotal() + ")");
            }
            shop_id = String.valueOf(mShopResp.getId());
            biz = new ShopBiz(this);
            biz.setHttpListener(this);
            biz.unReceiverBroadcast();
            // The dialog opened here is dismissed by onResponse or onFailure. The first page is
            // fetched by calling onRefresh directly.
            showLoadingProgressDialog();
            onRefresh();
        } else {
            finish();
        }

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // The code must be added before the call so the answer is routed to the refresh branch.
        // The null cursor asks for the list from its start.
        biz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
        biz.getCommentList(shop_id, mPageCount, null);
    }

    @Override
    public void onLoad() {
        // While a load-more is pending, a second trigger only closes the footer with zero results
        // instead of sending a duplicate request. The cursor sent is the id of the last comment
        // currently shown.
        if (mListView.getTag().equals(MOER_NO_LOADING)) {
            biz.addRequestCode(HTTP_REQUEST_CODE_MORE);
            mListView.setTag(MOER_LOADING);
            biz.getCommentList(shop_id, mPageCount, mDataSource.get(mDataSource.size() - 1).getId());
        } else {
            mListView.onLoadComplete();
            mListView.setResultSize(0);
        }
    }

    /**
     * Empties the list and shows the "暂无评价" view. Used when a refresh returns an empty array or
     * something other than Comment[].
     */
    private void clearDistanceAdapter() {
        mDataSource.clear();
        adapter.update(mDataSource);
        mNotExistsTv.setText("暂无评价");
        mNotExistView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        dismissProgressDialog();
        mListView.onRefreshComplete();
        // The empty view is hidden on every response; clearDistanceAdapter turns it back on when a
        // refresh brings nothing.
        mNotExistView.setVisibility(View.GONE);
        switch (requestCode) {
            case HTTP_REQUEST_CODE_REFRESH:
                if (response instanceof Comment[]) {
                    Comment[] comments = (Comment[]) response;
                    if (Utils.isArrayEmpty(comments)) {
                        clearDistanceAdapter();
                    } else {
                        // A refresh replaces the whole list rather than appending.
                        mDataSource.clear();
                        mDataSource.addAll(Arrays.asList(comments));
                        adapter.update(mDataSource);
                    }
                } else {
                    clearDistanceAdapter();
                }
                break;
            case HTTP_REQUEST_CODE_MORE:
                // The flag is reset before the result is checked, so another page can be asked for
                // even when this one was empty. setResultSize(0) tells the list that no rows
                // arrived.
                mListView.onLoadComplete();
                mListView.setTag(MOER_NO_LOADING);
                if (response instanceof Comment[]) {
                    Comment[] comments = (Comment[]) response;
                    if (Utils.isArrayEmpty(comments)) {
                        mListView.setResultSize(0);
                    } else {
                        mDataSource.addAll(Arrays.asList(comments));
                        adapter.update(mDataSource);
                    }
                } else {
                    mListView.setResultSize(0);
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        mListView.onRefreshComplete();
        mListView.onLoadComplete();
        // Only load-more sets the flag, so only its failure resets it. Otherwise every later
        // onLoad would take the "already loading" branch.
        if (requestCode == HTTP_REQUEST_CODE_MORE) {
            mListView.setTag(MOER_NO_LOADING);
        }
        dismissProgressDialog();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
