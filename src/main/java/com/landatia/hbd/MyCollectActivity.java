/*
 * Lists the user's collected shops in a paged pull-to-refresh list, filtered by a type picked from
 * a drop-down popup. initialize creates the MyCollectBiz loader and calls onRefresh for page 1,
 * while onLoad asks for the page after mCurrPage. Every request is tagged with a request code
 * through addRequestCode just before getFavList, and onResponse uses that code to either replace
 * the list (refresh) or append to it (more). mCurrType and mCurrPage are the state shared by the
 * type chooser, the two request methods and the response handler. Tapping a row opens that shop's
 * profile.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatia.hbd.adapter.CollectAdapter;
import com.landatia.hbd.adapter.CollectChooseAdapter;
import com.landatia.hbd.biz.MyCollectBiz;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.ShopListResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.widget.AutoListView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener,OnHttpListener,AdapterView.OnItemClickListener{

    private static final int HTTP_REQUEST_CODE_REFRESH = 1;
    
    private static final int HTTP_REQUEST_CODE_MORE = 2;
	
	private AutoListView mListView;
	
	private CollectAdapter mAdapter;
	
	private MyCollectBiz mCollectBiz;
	
	/**
	 * Type filter sent with every request: 0 at start, otherwise the chosen popup row position,
	 * except the last row, which sends 5.
	 */
	private int mCurrType = 0;
	
	/**
	 * Last page loaded successfully; onLoad asks for mCurrPage + 1, and only a successful "more"
	 * response moves it forward.
	 */
	private int mCurrPage = 1;
	
	private List<ShopResponse> mDataSource = new ArrayList<ShopResponse>();
	
	private List<String> mTypeDataSource = new ArrayList<String>();
	
	private TextView tvFrom;
	
	private CollectChooseAdapter mDetailChooseAdapter;
	
	private PopupWindow mChooseTypePop;
	
	/**
	 * Empty-state view: clearDataSource shows it, and every response hides it first.
	 */
	private View notExistsView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState,String title) {
		
		setContentView(R.layout.my_collect);
		
	}
	@Override
	protected void findView() {
		this.notExistsView=findViewById(R.id.notExist_rllayout);
		tvFrom = (TextView)findViewById(R.id.tvFrom);
		mDetailChooseAdapter = new CollectChooseAdapter(this);
		mAdapter = new CollectAdapter(this);
		mListView = (AutoListView)findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		
	}

	@Override
	protected void initialize() {
		mCollectBiz = new MyCollectBiz(this);
		mCollectBiz.setHttpListener(this);
		mCollectBiz.unReceiverBroadcast();
		// The order of this string array decides which type code each popup row sends.
		mTypeDataSource.addAll(Arrays.asList(getResources().getStringArray(R.array.collect_arrays)));
		// The progress dialog is dismissed in onResponse or onFailure, whichever the first refresh
		// reaches.
		showLoadingProgressDialog();
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tvFrom:
			// The popup is built once and reused; its width is the stored screen width minus
			// dp_180.
			if(mChooseTypePop == null)
			{
				View view = LayoutInflater.from(this).inflate(R.layout.shop_detail_choose_pop, null);
				ListView listView = (ListView)view.findViewById(R.id.shop_detail_choose_list);
				listView.setAdapter(mDetailChooseAdapter);
				listView.setOnItemClickListener(mTypeChooseListener);
				int width=new SPreferenceConfig(MyCollectActivity.this).getWidth()-(int)getResources().getDimension(R.dimen.dp_180);
				mChooseTypePop = DialogUtils.getPopupWhindow(this, view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Labels are pushed into the adapter again on every open, before showing.
			mDetailChooseAdapter.update(mTypeDataSource);
			mChooseTypePop.showAsDropDown(findViewById(R.id.tvFrom));
			break;
		}
	
	}
	
	AdapterView.OnItemClickListener mTypeChooseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long arg3) {
			if(mChooseTypePop != null && mChooseTypePop.isShowing())
			{
				mChooseTypePop.dismiss();
			}
			String type = (String) adapterView.getItemAtPosition(position);
			tvFrom.setText(type);
			// the last entry of the list maps to type 5
			if(position == mTypeDataSource.size()-1)
			{
				// With four labels, rows 0–2 send types 0–2 and row 3 sends 5.
				position = 5;
			}
			mCurrType = position;
			// A new type restarts paging at page 1.
			onRefresh();
		}
	};

	@Override
	protected void onReceiveBroadcast(int broadcastCode) {
		switch (broadcastCode) {
		case 710:
			onRefresh();
			break;
		}
		// Codes other than 710 are only passed on to the base class, which gets 710 as well.
		super.onReceiveBroadcast(broadcastCode);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		// Only a non-null row item is cast to ShopResponse and passed on serialized under the key
		// "data".
		if(obj!=null){
			ShopResponse shopResponse=(ShopResponse) obj;
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("data", shopResponse);
			startIntent(ShopProfileActivity.class,mBundle);
		}
	}
	private void clearDataSource(){
		mDataSource.clear();
		mAdapter.update(mDataSource);
		notExistsView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onResponse(Object response, int requestCode) {
		// Both request codes end the progress dialog and pull-to-refresh and hide the empty view;
		// only the refresh branch can show it again.
		dismissProgressDialog();
		mListView.onRefreshComplete();
		notExistsView.setVisibility(View.GONE);
		switch (requestCode) {
		case HTTP_REQUEST_CODE_REFRESH:
			if (response instanceof ShopListResponse){
				ShopListResponse listResponse=(ShopListResponse) response;
				// An empty list, or a response of any other type, empties the list and shows the
				// empty-state view.
				if (Utils.isCollectionEmpty(listResponse.getList())) {
					clearDataSource();
				}else{
					mDataSource.clear();
					mDataSource.addAll(listResponse.getList());
					mAdapter.update(mDataSource);
				}
			}else{
				clearDataSource();
			}
			break;
		case HTTP_REQUEST_CODE_MORE:
			mListView.onLoadComplete();
			if (response instanceof ShopListResponse) {
				// The page advances for any ShopListResponse, even an empty one.
				mCurrPage = mCurrPage + 1;
				ShopListResponse listResponse=(ShopListResponse) response;
				if (Utils.isCollectionEmpty(listResponse.getList())){
					// An empty page or an unexpected response passes a result size of 0 to the
					// list.
					mListView.setResultSize(0);
				}else{
					mDataSource.addAll(listResponse.getList());
					mAdapter.update(mDataSource);
				}
			}else {
				mListView.setResultSize(0);
			}
			break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Both completion calls are made because the failure may belong to either a refresh or a
		// load-more request.
		mListView.onRefreshComplete();
		mListView.onLoadComplete();
		dismissProgressDialog();
		ToastUtil.show(this, msg);
	}
	@Override
	public void onRefresh() {
		mDataSource.clear();
		// Paging restarts from page 1; the adapter itself is only updated when the response
		// arrives.
		mCurrPage = 1;
		mCollectBiz.addRequestCode(HTTP_REQUEST_CODE_REFRESH);
		mCollectBiz.getFavList(mCurrType,mCurrPage);
	}
	@Override
	public void onLoad() {
		// mCurrPage is not changed here, so a failed load-more asks for the same page again next
		// time.
		int page=mCurrPage + 1;
		mCollectBiz.addRequestCode(HTTP_REQUEST_CODE_MORE);
		mCollectBiz.getFavList(mCurrType, page);
	}
}
