/*
 * Lists the stores belonging to one order and lets the user praise or unpraise each of them. The
 * order id arrives in the launching intent's "order_ids" extra and is used by both the list
 * request and each praise request. A refresh asks MyPraiseBiz for the order's stores. A tap on a
 * row's praise control sends ToPraise with a type chosen from that store's isupnote value.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landatia.hbd.adapter.PraiseAdapter;
import com.landatia.hbd.biz.MyPraiseBiz;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;
import com.landatia.library.widget.pulltorefresh.PullToRefreshBase;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PraiseActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request code for the store list, matched in onResponse.
	 */
	private static final int HTTP_PRIASE_CODE_REFRESH = 1;


	private String order_id;
	private String store_id;
	private MyPraiseBiz myPraiseBiz;
	private PraiseAdapter praiseAdapter;
	private PullToRefreshListView mListView;
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
	
	@Override
	protected void onCreate(Bundle bundle, String intentName) {
		setContentView(R.layout.my_praise);
	}

	@Override
	protected void findView() {
		mListView = (PullToRefreshListView) findViewById(R.id.priase_listView);
		praiseAdapter = new PraiseAdapter(PraiseActivity.this);
		mListView.setAdapter(praiseAdapter);
		mListView.setOnRefreshListener(this);
		praiseAdapter.setClickListener(clickListener);
	}
	
	@Override
	protected void initialize() {
		// The activity must be started with extras containing "order_ids", or getExtras returns
		// null and this line throws.
		order_id = getIntent().getExtras().getString("order_ids");
		myPraiseBiz =  new MyPraiseBiz(this);
		myPraiseBiz.setHttpListener(this);
		onRefresh(mListView);
	}

	
	@Override
	public void onClick(View view) {
	}

	OnPositionClickListener clickListener = new OnPositionClickListener() {
		private ShopResponse shopResponse;
		@Override
		public void onPosition(int position) {
			shopResponse = (ShopResponse) praiseAdapter.getmDataSource().get(position);
			store_id = shopResponse.getStore_id();
			if(shopResponse.getIsupnote()==0){
				myPraiseBiz.addRequestCode(2);
				myPraiseBiz.ToPraise(order_id, store_id,1);
			}else{
				myPraiseBiz.addRequestCode(3);
				myPraiseBiz.ToPraise(order_id, store_id,2);
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears mDataSource, then requests the store list for the order id read in initialize.
		mDataSource.clear();
		myPraiseBiz.addRequestCode(HTTP_PRIASE_CODE_REFRESH);
		myPraiseBiz.getOrderStoreList(order_id);
	}


	/**
	 * HTTP请求响应
	 */
	@Override
	public void onResponse(Object result, int requestCode) {
		mListView.onRefreshComplete();
		switch (requestCode) {
		case HTTP_PRIASE_CODE_REFRESH:
			if (result instanceof ShopResponse[]) {
				ShopResponse[] shopResponse = (ShopResponse[]) result;
				// Each response builds a new list for the adapter. An empty array leaves the
				// adapter as it was, while a result of any other type empties it through
				// clearDataSource.
				List<ShopResponse> list = new ArrayList<ShopResponse>();
				if (!Utils.isArrayEmpty(shopResponse)) {
					list.addAll(Arrays.asList(shopResponse));
					praiseAdapter.update(list);
				}
			} else {
				clearDataSource();
			}
			break;
		default:
			break;
		}
	}

	private void clearDataSource(){
		mDataSource.clear();
		praiseAdapter.update(mDataSource);
	}
	
	@Override
	public void onFailure(String failStr, int statusCode, int requestCode) {
		mListView.onRefreshComplete();
		ToastUtil.show(this, failStr);
	}

}
