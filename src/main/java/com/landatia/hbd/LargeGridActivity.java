/*
 * Shows the photos of one shop in a pull-to-refresh list. The shop comes from the "data" extra.
 * Its photo count sets the title and its id is used to fetch the image list through ShopBiz. Each
 * successful response replaces both the adapter rows and a parallel list of "/"-prefixed image
 * paths. Item clicks hand that path list and the tapped position to ImagePagerActivity. initialize
 * depends on the views and adapter created in findView.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landatia.hbd.adapter.LargeGridAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.ShopBigImageResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.hbd.widget.image.ImagePagerActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 大图轮播
 * 
 */
public class LargeGridActivity extends BaseActivity implements
		OnHttpListener, AdapterView.OnItemClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Registered with ShopBiz before each fetch; onResponse and onFailure switch on it.
	 */
	private static final int HTTP_REQUEST_CODE_SHOPBIGIMAGE = 1;

	private TextView tvTitle;
	private View mNotExistView;// 没有图片呈现的界面
	private TextView mNotExistsTv;
	private AutoListView pullToRefreshGridView;
	private LargeGridAdapter largeGridAdapter;
	/**
	 * Replaced as a whole on every non-empty response, never appended to.
	 */
	private List<ShopBigImageResponse> mDataSource = new ArrayList<>();// 图片加载完成的图片集合
	
	/**
	 * Built in the same order as mDataSource, so a row position also indexes its path here; e.g.
	 * images "a.jpg" and "b.jpg" become "/a.jpg" and "/b.jpg".
	 */
	private ArrayList<String> arr = new ArrayList<String>();
	private ShopResponse mShopResp;	
	private ShopBiz biz;
	private String shop_id;	
	/**
	 * Only assigned when the shop reports a positive count; otherwise the title from the layout
	 * stays.
	 */
	private long img_number;
	private String img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState, String title) {
		setContentView(R.layout.large_gridview);

	}

	@Override
	protected void findView() {


		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mNotExistView = findViewById(R.id.notExist_rllayout);
		mNotExistsTv = (TextView) findViewById(R.id.mNotExists_tv);
		pullToRefreshGridView = (AutoListView) findViewById(R.id.listView);
		pullToRefreshGridView.setOnRefreshListener(this);
		largeGridAdapter = new LargeGridAdapter(this);
		pullToRefreshGridView.setAdapter(largeGridAdapter);

	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		// Without a "data" extra there is no shop to show, so the activity closes before biz is
		// created.
		if (bundle == null || !bundle.containsKey("data")) {
			finish();
			return;
		}else{
			mShopResp = (ShopResponse) bundle.getSerializable("data");
			
			if (mShopResp.getImg_number() > 0) {
				img_number = mShopResp.getImg_number();
				tvTitle.setText("店铺照片(" + img_number + ")");
			}
			shop_id = String.valueOf(mShopResp.getId());
			// The adapter receives the shop URL through a public field rather than a setter.
			largeGridAdapter.shop_url = mShopResp.getShop_url();
			biz = new ShopBiz(this);
			biz.setHttpListener(this);
			biz.unReceiverBroadcast();

			// The dialog is dismissed again in onResponse or onFailure.
			showLoadingProgressDialog();
			onRefresh();
		}


	}
	

	/**
	 * 清除适配器数据
	 */
	private void clearDistanceAdapter() {
		// Pushing the emptied list to the adapter clears the rows before the "no images"
		// placeholder is shown.
		mDataSource.clear();
		largeGridAdapter.update(mDataSource);
		mNotExistsTv.setText("暂无图片");
		mNotExistView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		dismissProgressDialog();
		pullToRefreshGridView.onRefreshComplete();
		// Hidden on every response; the empty and unexpected-payload branches show it again
		// through clearDistanceAdapter.
		mNotExistView.setVisibility(View.GONE);// 隐藏没有图片的布局
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SHOPBIGIMAGE:
			if (response instanceof ShopBigImageResponse[]) {
				ShopBigImageResponse[] shopBigImageResponse = (ShopBigImageResponse[]) response;
				// An empty array and a non-array response end the same way, and both break before
				// setResultSize.
				if (Utils.isArrayEmpty(shopBigImageResponse)) {
					clearDistanceAdapter();
					break;

				}else{
					mDataSource.clear();
					mDataSource.addAll(Arrays.asList(shopBigImageResponse));
					largeGridAdapter.update(mDataSource);
					// The path list is rebuilt from scratch, so it never holds paths from an
					// earlier response.
					arr.clear();
					for (int i = 0; i < shopBigImageResponse.length; i++) {
						img = shopBigImageResponse[i].getImg();
						arr.add("/"+img);
					}					
					largeGridAdapter.SetData(arr);	
				}
			} else {
				clearDistanceAdapter();
				break;
			}
			// Reached only after a non-empty array has been applied.
			pullToRefreshGridView.setResultSize(0);
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		dismissProgressDialog();
		// Any failure shows its message; only the image request also ends the refresh animation.
		ToastUtil.show(this, msg);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_SHOPBIGIMAGE:
			pullToRefreshGridView.onRefreshComplete();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is passed on as "position", so the pager opens at the same index of
		// arr.
		ShopBigImageResponse shopBigImageResponse = (ShopBigImageResponse) parent
				.getItemAtPosition(position);
		if (shopBigImageResponse != null) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("image_urls", arr);
			bundle.putString("shop_url", mShopResp.getShop_url());

			// Message and shop name are sent as empty strings.
			bundle.putSerializable("image_message", "");
			bundle.putSerializable("small_map",
					shopBigImageResponse.getThumb_174_142());
			bundle.putSerializable("shop_name", "");

			bundle.putInt("position", position);
			startIntent(ImagePagerActivity.class, bundle);
		}
	}


	@Override
	public void onRefresh() {
		biz.addRequestCode(HTTP_REQUEST_CODE_SHOPBIGIMAGE);
		biz.getShopImageList(shop_id);

	}

	/**
	 * No paging happens here; each refresh replaces the whole list.
	 */
	@Override
	public void onLoad() {
	
		
	}

}
