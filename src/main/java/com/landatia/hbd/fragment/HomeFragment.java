/*
 * Home screen fragment: it sizes its tiles and banner from the screen width and shows an
 * unread-message badge for logged-in users. It fills a banner carousel from a local cache and then
 * from the server, and after one Baidu location fix it requests nearby recommended shops. Taps go
 * to other screens. The scan and shop entries set mCurrTab, then checkNetwork either asks the
 * server for the shop on the current Wi-Fi SSID or falls straight to skip(). Each server call
 * registers a request code with ShopBiz first, and onResponse and onFailure branch on that code.
 */
package com.landatia.hbd.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.DestineActivity;
import com.landatia.hbd.HtmlShearAppActivity;
import com.landatia.hbd.KeywordsSearchActivity;
import com.landatia.hbd.MessageCenterActivity;
import com.landatia.hbd.PayBillShopsActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.RestaurantsActivity;
import com.landatia.hbd.ShopAllListActivity;
import com.landatia.hbd.ShopProfileActivity;
import com.landatia.hbd.ToShopActivity;
import com.landatia.hbd.ToShopDetailActivity;
import com.landatia.hbd.adapter.HomeBannerPageAdapter;
import com.landatia.hbd.adapter.HomeRecommendAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.common.GuideCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DBHomeBanner;
import com.landatia.hbd.db.DbMessageCenter;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.model.HomeBannerResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.widget.HomeBannerChangeLayout;
import com.landatia.hbd.widget.HomeLayout;
import com.landatia.hbd.widget.MyViewPager;
import com.landatia.hbd.widget.ScrollViewExtend;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseFragment;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.NetworkUtils;
import com.landatia.library.utils.Utils;
import com.vendor.library.utils.imageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener, OnPositionClickListener,BDLocationListener {
	
	/**
	 * Request codes handed to ShopBiz.addRequestCode before each call and passed back as
	 * requestCode, so the shared callbacks know which reply arrived.
	 */
	private static final int HTTP_TAG_GET_BY_SSID = 1;
	private static final int HTTP_TAG_GET_BANNER_LIST = 3;
	private static final int HTTP_TAG_GET_SHOP_LIST = 4;
	
	/**
	 * Values for mCurrTab; skip() and the SSID reply branch on them to choose the scanner or the
	 * shop screens.
	 */
	private static final int TAB_QCODE = 1;//扫码点餐
	private static final int TAB_SHOP = 2;//逛逛吧
	
	private ImageView noImg;
	private TextView mTitleTv, mContentTv, mTitle1Tv, mContent1Tv;
	private ImageView mBannerIv;
	private ImageView mBanner2Iv;
	/**
	 * Unread message count, read from DbMessageCenter only in initialize, so the badge is not
	 * refreshed on resume.
	 */
	private int count;
	private TextView home_message_center_market;
	private ImageView home_message_center_img;//消息中心入口
	private ShopBiz mShopBiz;
	/**
	 * Stays 0 until a scan or shop tile is tapped; skip() starts nothing for 0.
	 */
	private int mCurrTab;//判断逛吧 or 扫码
	/**轮播广告 相关变量**/
	private MyViewPager viewPager;
	private HomeBannerPageAdapter homeBannerAdapter;
	private HomeBannerChangeLayout mBannerChangeLayout;
	private ScrollViewExtend mScrollView; //首页滚动组件
	/**
	 * Backs the banner adapter and the index lookup in onPosition; it is either replaced by the
	 * cached list or refilled from a server reply.
	 */
	private List<HomeBannerResponse> mHomeBannerResponse = new ArrayList<HomeBannerResponse>();
	private DisplayImageOptions imageOptiions;
	private DbMessageCenter dbMessageCenter;
	private SPreferenceConfig mDbConfig;
	private SPreferenceConfig dbConfig;
	
	/**位置相关**/
	private double mLatitude;
	/**
	 * Both coordinates stay 0 until a usable location fix arrives, and they are passed on to
	 * search and shop profile as they stand.
	 */
	private double mLongitude;
	/**
	 * Set to null after stopping, so stopBaiduLocate only stops the client once.
	 */
	private LocationClient mLocationClient = null;
	
	/**推荐**/
	private HomeRecommendAdapter recommendAdapter;
	private Button seeAllBtn;
	private ListView recommendLv;
	
	private DBHomeBanner mDBHomeBanner;
	
	/**
	 * Tap throttle for the home tiles: after an accepted tap, further taps are ignored until
	 * upTime is at least 2000 ms in the past.
	 */
	private boolean isHomeLtEnable = true;	 //用于判断是否上次点击按钮在一定时间内多次点击
	private long upTime;
	private long upTime2;
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, String tag) {
			return inflater.inflate(R.layout.home, container,false);
	}
	/**
	 * Screen width in pixels from findView; initialize only resizes the banner when it is nonzero.
	 */
	int width=0;

	@Override
	protected void findView() {
		WindowManager wm =(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		width= wm.getDefaultDisplay().getWidth();
		// Two tiles side by side with a 15 dp gap, each 103/150 as tall as wide; e.g. width 1080
		// at density 3 gives dip2px 45, (1080-45)/2 = 517, then 517*103/150 = 355 px.
		int h =(width -dip2px(getActivity(), 15))/2*103/150;
		
		mScrollView = (ScrollViewExtend) findViewById(R.id.scrollView);
		
		((HomeLayout) findViewById(R.id.home_shop_ly)).setHomeOnClickListener(mHomeLayoutClick);
		((HomeLayout) findViewById(R.id.home_dian_ly)).setHomeOnClickListener(mHomeLayoutClick);
		
		((HomeLayout) findViewById(R.id.home_shop_ly)).getLayoutParams().height=h;
		((HomeLayout) findViewById(R.id.home_dian_ly)).getLayoutParams().height=h;
		
		findViewById(R.id.startScan_ib).setOnClickListener(this);
		findViewById(R.id.around_search_img).setOnClickListener(this);
		home_message_center_img=(ImageView)findViewById(R.id.home_message_center_img);
		home_message_center_img.setOnClickListener(this);
		home_message_center_market=(TextView)findViewById(R.id.home_message_center_market);
		
		/**推荐商家**/
		noImg=(ImageView)findViewById(R.id.home_recommend_no_img);
		// Placeholder shown only when the recommended shop reply is empty or of an unexpected
		// type.
		noImg.setVisibility(View.GONE);
		seeAllBtn=(Button)findViewById(R.id.home_see_all_btn);
		seeAllBtn.setOnClickListener(this);
		recommendLv = (ListView) findViewById(R.id.home_recommend_lv);
		recommendLv.setOnItemClickListener(itemClickListener);
		recommendAdapter= new HomeRecommendAdapter(getActivity());
		recommendLv.setAdapter(recommendAdapter);
	}
	
	@Override
	protected void initialize() {
		mDbConfig = new SPreferenceConfig(getActivity());
		mDBHomeBanner = new DBHomeBanner(getActivity());
		imageOptiions=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.home_not_network_bg)
		.build();
		dbMessageCenter=new DbMessageCenter(getActivity());
		count=dbMessageCenter.getCount();
		//判断用户是否已经登录没有登录隐藏，已经登录显示未读的消息数目
		if(!TextUtils.isEmpty(mDbConfig.getUserId())&&!TextUtils.isEmpty(mDbConfig.getToken())){
			home_message_center_market.setVisibility(count>=1?View.VISIBLE:View.GONE);
			if(count>=1){
			home_message_center_market.setText(count+"");
			}
		}
		
		mBannerChangeLayout = (HomeBannerChangeLayout)findViewById(R.id.mark_ll);
		mScrollView.smoothScrollTo(0, 20);
		mShopBiz = new ShopBiz(getActivity());
		mShopBiz.setHttpListener(this);
		viewPager = (MyViewPager) findViewById(R.id.viewPager);
		if(width!=0){
			// Banner height is 27/64 of the width; e.g. 1080*27/64 = 455 px after integer
			// division.
			viewPager.getLayoutParams().height =width*27/64;
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				int index = position;
				// Maps pager positions to indicator indexes at the ends: with 3 banners, position
				// 0 selects index 2 and position 3 selects index 0; other positions pass through
				// unchanged.
				if(position == 0){
					index = mHomeBannerResponse.size() - 1;
				}else if(position == mHomeBannerResponse.size()){
					index = 0;
				}
				mBannerChangeLayout.changeSelect(index);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The code must be registered before the call so the reply is routed to the banner branch.
		mShopBiz.addRequestCode(HTTP_TAG_GET_BANNER_LIST);
		mShopBiz.getBannerList();
		dbConfig = new SPreferenceConfig(getActivity());
		// Opens the home guide when the stored first-visit flag for this module is set.
		if (dbConfig.getModuleIsFirst(Constants.IS_HOME_GUIDE_FIRST)) {
			GuideCommon.goToModuleAct(getActivity(), 1);
		}
		// Cached banners are shown at once while the server request runs; this replaces the list
		// object that a later server reply clears and refills.
		mHomeBannerResponse = mDBHomeBanner.getList();
		if(!Utils.isCollectionEmpty(mHomeBannerResponse)){
			initBannerData();
		}
		// This fragment is the location listener; the first usable fix in onReceiveLocation
		// triggers the recommended shop request.
		mLocationClient = BaiduCommon.initBaiduLocate(getActivity(), this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		// Ignores taps once the fragment is detached, so no activity is started from a detached
		// fragment.
		if (isAdded()){
			switch (v.getId()) {
				case R.id.startScan_ib:
					mCurrTab = TAB_QCODE;
					checkNetwork();
				break;
				case R.id.around_search_img:
					Bundle bundle=new Bundle();
					bundle.putSerializable("mLongitude", mLongitude);
					bundle.putSerializable("mLatitude", mLatitude);
					startIntent(KeywordsSearchActivity.class, bundle);
					break;
				case R.id.home_message_center_img:
					//跳转消息中心
					startIntent(MessageCenterActivity.class);
					break;
				case R.id.home_see_all_btn:
					//跳转逛逛列表页
					startIntent(ShopAllListActivity.class);
					break;
			}
		}
	}
	
	private void checkNetwork(){
		// Without Wi-Fi there is no SSID to look up, so the tab's default screen opens straight
		// away.
		if (NetworkUtils.getAPNType(getActivity()) != NetworkUtils.NetType.wifi) {
			skip();
		} else {
			String ssid = VerifyCommon.getWifiSsid(getActivity());
			if(!TextUtils.isEmpty(ssid)) {
				// The reply arrives in onResponse as a ShopResponse; a failure goes to skip()
				// through onFailure.
				mShopBiz.addRequestCode(HTTP_TAG_GET_BY_SSID);
				mShopBiz.getShopInfoBySsid(ssid);
			} else {
				skip();
			}
		}
	}
	@Override
	public void onResponse(Object response, int requestCode) {
		if (isAdded()) {
			// Recommended shops: a nonempty array is copied into a new list for the adapter;
			// anything else shows the placeholder.
			if (requestCode == HTTP_TAG_GET_SHOP_LIST) {
				if (response instanceof ShopResponse[]) {
					ShopResponse[] mResponse=(ShopResponse[]) response;
					if (Utils.isArrayEmpty(mResponse)) {
						noImg.setVisibility(View.VISIBLE);
					} else {
						List<ShopResponse> dataSource= new ArrayList<ShopResponse>();
						dataSource.addAll(Arrays.asList(mResponse));
						recommendAdapter.update(dataSource);
					}
				} else {
					noImg.setVisibility(View.VISIBLE);
				}
			} else {
			// Any other code is either the SSID lookup or the banner list, told apart by the reply
			// type.
			if (response instanceof ShopResponse) {
				ShopResponse bean = (ShopResponse) response;
				// A shop that is not open falls back to the tab's default screen.
				if (!bean.isOpen()) {
					skip();
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				switch (mCurrTab) {
				case TAB_QCODE://扫码点餐
					bundle.putInt("to_zxing", 1);
					startIntent(ZxingActivity.class, bundle);
					break;
				case TAB_SHOP://逛逛吧
					// The shop tab also needs pos_state true before opening the shop detail;
					// otherwise it falls back to skip().
					if (!bean.isPos_state()) {
						skip();
					} else {
						startIntent(ToShopDetailActivity.class, bundle);
					}
					break;
				}
			} else if (response instanceof HomeBannerResponse[]) {
				HomeBannerResponse[] mResponse = (HomeBannerResponse[])response;
				// An empty server reply falls back to the cache, and initBannerData runs even if
				// the cache is empty too, setting the indicator count to its size.
				if (Utils.isArrayEmpty(mResponse)) {
					mHomeBannerResponse = mDBHomeBanner.getList();
					initBannerData();
				} else {
					mHomeBannerResponse.clear();
					mHomeBannerResponse.addAll(Arrays.asList(mResponse));
					// A nonempty reply replaces the cached banners, so the next start shows these
					// first.
					mDBHomeBanner.batchReplaceBanners(mHomeBannerResponse);
					initBannerData();
				}
			}
		 }
		}
	}
	/**
	 * Builds a new adapter on each call over the current list, rebinds the pager and sets the
	 * indicator to one dot per banner.
	 */
	private void initBannerData() {
		homeBannerAdapter = new HomeBannerPageAdapter(getActivity(), mHomeBannerResponse);
		homeBannerAdapter.setHomeBanClickListener(this);
		viewPager.setAdapter(homeBannerAdapter);
		mBannerChangeLayout.setMaxNum(mHomeBannerResponse.size());
	}
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Shop list failures have no case, so the placeholder stays hidden and the list stays as
		// it was.
		switch (requestCode) {
		case HTTP_TAG_GET_BY_SSID:
			skip();
			break;
		case HTTP_TAG_GET_BANNER_LIST:
			mHomeBannerResponse = mDBHomeBanner.getList();
			if(!Utils.isCollectionEmpty(mHomeBannerResponse)){
				initBannerData();
			}
			break;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Resetting upTime to 0 makes the first tile tap after returning pass the 2000 ms check.
		upTime = 0;
		isHomeLtEnable = true;
	}
	/**
	 * 不需要选择时跳转二维码扫描或者收银联盟
	 */
	private void skip(){
		switch (mCurrTab) {
		case TAB_QCODE:
			Bundle bundle = new Bundle();
			bundle.putInt("to_zxing", 1);
			startIntent(ZxingActivity.class, bundle);
			break;
		case TAB_SHOP:
			startIntent(ToShopActivity.class);
			break;
		}
	}

	@Override
	public void onPosition(int position) {
		// The adapter's click reports a position that is used directly as an index into
		// mHomeBannerResponse.
		HomeBannerResponse banRes = mHomeBannerResponse.get(position);
		Bundle bundle=new Bundle();
		bundle.putString("extra:banner_content", banRes.getId());
		bundle.putString("ad_url", banRes.getAd_url());
		bundle.putString("title", banRes.getTitle());
		startIntent(HtmlShearAppActivity.class, bundle);
	}
	
HomeLayout.OnHomeLayoutClick mHomeLayoutClick = new HomeLayout.OnHomeLayoutClick() {
		
		@Override
		public void onGoClic(View v) {
			if(isAdded()){
				/**防止快速点击响应多次**/
				upTime2 = System.currentTimeMillis();
				Log.i("mainactivity", "upTime2-upTime" + (upTime2 - upTime));
				// E.g. after an accepted tap at t, a tap at t+1500 ms is ignored and a tap at
				// t+2000 ms re-enables the tiles.
				if (upTime2 - upTime >= 2 * 1000) {
					isHomeLtEnable = true;
				}
				if(isHomeLtEnable){
					switch(v.getId()){
					case R.id.home_take_out_lllayout://外卖
						startIntent(RestaurantsActivity.class);
						break;
					case R.id.home_scheduled_lllayout://预定
						startIntent(DestineActivity.class);
						break;
					case R.id.home_paybill_lllayout://买单
						startIntent(PayBillShopsActivity.class);
						break;
					case R.id.home_goshop_lllayout://逛逛吧
                            	mCurrTab = TAB_SHOP;
                                checkNetwork();
						break;
                    case R.id.home_shop_ly:
						startIntent(ShopAllListActivity.class);
						break;
                case R.id.home_dian_ly://扫码点餐
                           	mCurrTab = TAB_QCODE;
                       		checkNetwork();
						break;
					}
					// The lock and timestamp are set after every accepted tap, even when the view
					// id matches no case.
					isHomeLtEnable = false;
					upTime = System.currentTimeMillis();
				}
			}
		}
	};

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix is used only if it is non-null with a nonzero latitude and a nonempty address;
		// otherwise the client keeps delivering updates.
		if(location!=null && location.getLatitude()!=0 && location.getLatitude()!=0 && !TextUtils.isEmpty(location.getAddrStr())){
			/*剥离百度地图SDK**/
			stopBaiduLocate();
			mLongitude=location.getLongitude();
			mLatitude=location.getLatitude();
			// Creates and wires ShopBiz here if none exists yet, so the request has a listener.
			if(mShopBiz==null){
				mShopBiz = new ShopBiz(getActivity());
				mShopBiz.setHttpListener(this);
			}
			mShopBiz.addRequestCode(HTTP_TAG_GET_SHOP_LIST);
			mShopBiz.getIndexShopPush(mLongitude, mLatitude);
		}
	}
	private void stopBaiduLocate(){
		// The client is only stopped and cleared while started; otherwise the reference is kept.
		if(mLocationClient!=null && mLocationClient.isStarted()){
			mLocationClient.stop();
			mLocationClient=null;
		}
	}
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final ShopResponse bean=(ShopResponse) parent.getItemAtPosition(position);
			if(bean!=null){
				Bundle bundle=new Bundle();
				// The clicked shop gets the current coordinates, which are 0 if no fix has
				// arrived, before it is passed to the profile screen.
				bean.setLongitude(mLongitude);
				bean.setLatitude(mLatitude);
				bundle.putSerializable("data", bean);
				startIntent(ShopProfileActivity.class, bundle);
			}
		}
	};
    public  int dip2px(Context context, float dpValue) {  
    float scale = context.getResources().getDisplayMetrics().density;  
  // Adding 0.5 before the int cast rounds to nearest; e.g. 15 dp at density 2.75 gives 41.25 + 0.5
  // = 41.75, truncated to 41.
  return (int) (dpValue * scale + 0.5f);  
}  
}
