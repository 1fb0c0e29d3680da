/*
 * Loads one banner's details by id and shows its title, text and pictures. initialize reads the id
 * from the intent extra extra:banner_content, finishing at once when it is missing, and requests
 * the details through ShopBiz. onResponse fills the views, and onFailure shows the error message.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.landatia.hbd.adapter.BannerContentAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.BannerDetailResponse;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;

/**
 * banner内容
 */
public class BannerContentActivity extends BaseActivity implements OnHttpListener {
    
    private ShopBiz mShopBiz;
    
    private BannerContentAdapter mBanAdapter;
    
    private ListViewEx mListView;
    
    private TextView mTvTitle, mTvBannCont;
    
    private BannerDetailResponse bannerDRes;
    
    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.banner_content);
    }
    
    @Override
    protected void findView() {
        mTvTitle = (TextView) findViewById(R.id.tv_banner_title);
        mTvBannCont = (TextView) findViewById(R.id.tv_banner_content);
        mListView = (ListViewEx) findViewById(R.id.listView);
    }
    
    @Override
    protected void initialize() {
        Intent intent = getIntent();
        // No intent, no extras or no key all finish the screen before ShopBiz is created, so no
        // request is made.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("extra:banner_content")) {
            finish();
            return;
        }
        // The adapter is attached before the request so that onResponse can hand it the pictures.
        mBanAdapter = new BannerContentAdapter(this);
        mListView.setAdapter(mBanAdapter);
        String banId = intent.getStringExtra("extra:banner_content");
        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);
        mShopBiz.getBannerDetail(banId);
    }
    
    @Override
    public void onResponse(Object response, int requestCode) {
        // Responses of any other type are ignored without a message.
        if (response instanceof BannerDetailResponse) {
            bannerDRes = (BannerDetailResponse) response;
            mTvTitle.setText(bannerDRes.getTitle());
            mBanAdapter.update(bannerDRes.getContent_picture());
            mTvBannCont.setText(bannerDRes.getContent());
        }
    }
    
    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Shows the failure text as given, whatever the request code.
        ToastUtil.show(this, msg);
    }
    
}
