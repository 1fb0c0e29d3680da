/*
 * Drives the home screen: it inflates the layout, sizes the shops area from the screen width, and
 * sends taps on search, category, pay, collection, share, me and message views to their activities
 * with a slide transition. Initialization creates order and shop business objects that report back
 * through onResponse and onFailure. Order results toggle the "me" badge, while the message badge
 * follows the local message count only when both a user id and a token are stored. The scan button
 * first tries to look up a shop by the current Wi-Fi SSID, and each failed or unusable step of
 * that lookup falls back to skip(), which opens the scanner. The location listener stores the
 * first usable fix in preferences and then stops locating.
 */
package com.landatia.hbd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.landatia.hbd.KeywordsSearchActivity;
import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.MainActivity;
import com.landatia.hbd.MeActivity;
import com.landatia.hbd.MessageCenterActivity;
import com.landatia.hbd.MyCollectActivity;
import com.landatia.hbd.PayBillActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.ShareAppsActivity;
import com.landatia.hbd.adapter.HomeBannerPageAdapter;
import com.landatia.hbd.adapter.HomeRecommendAdapter;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.common.BaiduCommon;
import com.landatia.hbd.common.GuideCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DBHomeBanner;
import com.landatia.hbd.db.DbMessageCenter;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.HomeBannerResponse;
import com.landatia.hbd.model.Order;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.base.activity.FindShopList;
import com.landatia.hbd.widget.HomeBannerChangeLayout;
import com.landatia.hbd.widget.MyViewPager;
import com.landatia.hbd.widget.ScrollViewExtend;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseFragment;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.NetworkUtils;
import com.landatia.library.utils.ToastUtil;
import com.vendor.library.utils.imageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HomePageFragment extends BaseFragment implements
		android.view.View.OnClickListener, OnHttpListener, BDLocationListener {

	private TextView tv_main_test_onpay;
	private TextView tv_main_test_recreation;
	private TextView tv_main_test_toshoping;
	private TextView tv_main_test_food;
	private TextView tv_main_test_life;
	private TextView ll_item_main_test_me_market, ll_item_main_test_message_market;

	private Button btn_ll_search;
	private TextView home_message_center_market;
	private ImageView home_message_center_img, noImg;
	private Button seeAllBtn;
	private ListView recommendLv;
	private MyViewPager viewPager;
	private ScrollViewExtend mScrollView;
	private HomeBannerChangeLayout mBannerChangeLayout;
	private List<HomeBannerResponse> mHomeBannerResponse = new ArrayList<>();
	private HomeRecommendAdapter recommendAdapter;
	private LinearLayout ll_search;
	/**
	 * Request codes given to addRequestCode so failures can be told apart; onFailure only matches
	 * the SSID lookup.
	 */
	private static final int HTTP_TAG_GET_BY_SSID = 1;
	private static final int HTTP_TAG_GET_BANNER_LIST = 3;
	private static final int HTTP_TAG_GET_SHOP_LIST = 4;
	/**
	 * Values for mCurrTab; the scan button sets TAB_QCODE before the SSID lookup, and onResponse
	 * and skip branch on it.
	 */
	private static final int TAB_QCODE = 1;
	private static final int TAB_SHOP = 2;

	/**
	 * Request code for the login screen started from the collection tile.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;

	private DisplayImageOptions imageOptiions;
	// 抬头
	private TextView mTitleTv;
	private TextView mTitle1Tv;
	private TextView mContentTv;
	private TextView mContent1Tv;
	private ImageView mBannerIv, mBanner2Iv;
	private DbMessageCenter dbMessageCenter;

	private OrderBiz mOrderBiz;
	private ShopBiz mShopBiz;
	private Order mOrder;
	/**
	 * Which flow started the current SSID lookup; it stays 0 until the scan button is pressed.
	 */
	private int mCurrTab;
	private DBHomeBanner mDBHomeBanner;
	private HomeBannerPageAdapter homeBannerAdapter;

	// 定位
	private LocationClient mLocationClient = null;
	/**
	 * Both stay 0 until a usable location fix arrives, and search passes them on even then.
	 */
	private double mLongitude, mLatitude;
	private SPreferenceConfig dbConfig;
	private long upTime, upTime2;
	int width = 0;
	private int count;
	/**
	 * Holds the user id and token checks and receives the saved coordinates; dbConfig is a
	 * separate instance used only for the guide check.
	 */
	private SPreferenceConfig mDbConfig;// 或得用户信息

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, String tag) {

		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		return inflater.inflate(R.layout.home_test, container, false);
	}

	@Override
	protected void findView() {
		WindowManager wm = (WindowManager) this.getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// The shops area is made as tall as the screen is wide, less 20dp; on a 1080px-wide screen
		// with density 3, 20dp is (int)(60+0.5)=60px, so the height is 1020px.
		int h = width - dip2px(getActivity(), 20);
		findViewById(R.id.rel_shops).getLayoutParams().height = h;
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);

		btn_ll_search = (Button) findViewById(R.id.btn_ll_search);
		btn_ll_search.setOnClickListener(this);

		ll_item_main_test_me_market = (TextView) findViewById(R.id.ll_item_main_test_me_market);
		ll_item_main_test_message_market = (TextView) findViewById(R.id.ll_item_main_test_message_market);

		tv_main_test_onpay = (TextView) findViewById(R.id.tv_main_test_onpay);
		tv_main_test_recreation = (TextView) findViewById(R.id.tv_main_test_recreation);
		tv_main_test_toshoping = (TextView) findViewById(R.id.tv_main_test_toshoping);
		tv_main_test_food = (TextView) findViewById(R.id.tv_main_test_food);
		tv_main_test_life = (TextView) findViewById(R.id.tv_main_test_life);
		tv_main_test_onpay.setOnClickListener(this);
		tv_main_test_recreation.setOnClickListener(this);
		tv_main_test_toshoping.setOnClickListener(this);
		tv_main_test_food.setOnClickListener(this);
		tv_main_test_life.setOnClickListener(this);

		findViewById(R.id.startScan_ib).setOnClickListener(this);
		findViewById(R.id.ll_item_main_test_me).setOnClickListener(this);
		findViewById(R.id.ll_item_main_test_message).setOnClickListener(this);

		findViewById(R.id.ll_item_main_test_collection).setOnClickListener(
				this);
		findViewById(R.id.ll_item_main_test_share).setOnClickListener(this);

	}

	@Override
	protected void initialize() {
		// Relies on findView having run first, because the badge view set there is used below.
		mDbConfig = new SPreferenceConfig(getActivity());
		dbMessageCenter=new DbMessageCenter(getActivity());
		count=dbMessageCenter.getCount();
		// The badge is only touched when logged in; otherwise it keeps its layout visibility.
		if(!TextUtils.isEmpty(mDbConfig.getUserId())
				&& !TextUtils.isEmpty(mDbConfig.getToken())){
		if (count >= 1) {
			ll_item_main_test_message_market
				.setVisibility(View.VISIBLE);
		}else {
			ll_item_main_test_message_market
			.setVisibility(View.INVISIBLE);
		}
		}
		mOrderBiz = new OrderBiz(getActivity());
		mOrderBiz.setHttpListener(this);
		// The count comes back asynchronously as an Order in onResponse, which updates the "me"
		// badge.
		mOrderBiz.getOrderCount();
		mShopBiz = new ShopBiz(getActivity());
		mShopBiz.setHttpListener(this);
		
		
		dbConfig = new SPreferenceConfig(getActivity());
		// The guide screen opens only while this module's first-time flag is still set.
		if (dbConfig.getModuleIsFirst(Constants.IS_HOME_GUIDE_FIRST)) {
			GuideCommon.goToModuleAct(getActivity(), 1);
		}

		// Fixes from this client arrive in onReceiveLocation.
		mLocationClient = BaiduCommon.initBaiduLocate(getActivity(), this);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive after the fragment is detached are dropped, since every branch needs
		// getActivity().
		if (!isAdded()) {
			return;
		}
		// Shared by the category branches, which each put their own id and display name into it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.startScan_ib:
			mCurrTab = TAB_QCODE;
			checkNetwork();
			break;
		case R.id.ll_item_main_test_collection:
			// Collection needs both a user id and a token; without them a toast is shown and the
			// login screen is started for a result.
			if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
			     ToastUtil.show(getActivity(), R.string.please_login);
			     Intent intent=new Intent( (MainActivity) getActivity(),LoginActivity.class);
				 startActivityForResult(intent, REQUEST_CODE_LOGIN);
				 getActivity().overridePendingTransition(R.anim.next_in_anim,
						    R.anim.next_out_anim);		 
				}else {
					startIntent(MyCollectActivity.class);
					getActivity().overridePendingTransition(R.anim.next_in_anim,
							R.anim.next_out_anim);
				}
			break;
		case R.id.ll_item_main_test_share:
			startIntent(ShareAppsActivity.class);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		case R.id.ll_search:
		case R.id.btn_ll_search:
			Bundle bundle2 = new Bundle();
			 // The coordinates are boxed as Serializable Doubles; they are 0 if no fix has arrived
			 // yet.
			 bundle2.putSerializable("mLongitude", mLongitude);
			 bundle2.putSerializable("mLatitude", mLatitude);
			 startIntent(KeywordsSearchActivity.class, bundle2);			
			 getActivity().overridePendingTransition(R.anim.next_in_anim,
				R.anim.next_out_anim);		     
			break;
		case R.id.tv_main_test_onpay:
			startIntent(PayBillActivity.class);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		case R.id.tv_main_test_recreation:
			// Each category tile opens the same shop list with its own id: 5, 2, 1 or 3, plus a
			// display name.
			bundle.putInt("category_id", 5);
			bundle.putString("category_name", "休闲娱乐");
			startIntent(FindShopList.class, bundle);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		case R.id.tv_main_test_toshoping:
			bundle.putInt("category_id", 2);
			bundle.putString("category_name", "购物");
			startIntent(FindShopList.class, bundle);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		case R.id.tv_main_test_food:
			bundle.putInt("category_id", 1);
			bundle.putString("category_name", "餐饮");
			startIntent(FindShopList.class, bundle);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		case R.id.tv_main_test_life:
			bundle.putInt("category_id", 3);
			bundle.putString("category_name", "生活服务");
			startIntent(FindShopList.class, bundle);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		case R.id.ll_item_main_test_me:
			startIntent(MeActivity.class);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		case R.id.ll_item_main_test_message:

			startIntent(MessageCenterActivity.class);
			getActivity().overridePendingTransition(R.anim.next_in_anim,
					R.anim.next_out_anim);
			break;
		default:
			break;

		}
	}

	private void checkNetwork() {
		// Off Wi-Fi there is no SSID to look up, so the scanner opens directly.
		if (NetworkUtils.getAPNType(getActivity()) != NetworkUtils.NetType.wifi) {
			skip();
			return;
		}
		String ssid = VerifyCommon.getWifiSsid(getActivity());
		if (!TextUtils.isEmpty(ssid)) {
			// Tagging the request lets onFailure route a failed lookup to skip.
			mShopBiz.addRequestCode(HTTP_TAG_GET_BY_SSID);
			mShopBiz.getShopInfoBySsid(ssid);
		} else {
			skip();
			return;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Responses can arrive after detachment, when starting activities would need a missing
		// host.
		if (!isAdded()) {
			return;
		}
		if (response instanceof ShopResponse) {
			ShopResponse bean = (ShopResponse) response;
			// A closed shop gets the plain scanner; an open one is passed to the scanner under
			// "data" with to_zxing set to 1.
			if (!bean.isOpen()) {
				skip();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", bean);
			switch (mCurrTab) {
			case TAB_QCODE:
				bundle.putInt("to_zxing", 1);
				startIntent(ZxingActivity.class, bundle);
				break;
			case TAB_SHOP:
				break;
			}
		} else if (response instanceof Order) {
			refreshOrderMark((Order) response);
		}
	}

	private void refreshOrderMark(Order order) {
		mOrder = order;	
		if(order!=null){
			// The badge shows if any of the seven order groups has knownstate 1; for example, only
			// the book group at 1 makes it visible, and all at 0 hide it. A null order leaves the
			// badge unchanged.
			ll_item_main_test_me_market.setVisibility((order.getRestaurant()
				.getKnownstate() == 1
				|| order.getShop().getKnownstate() == 1
				|| order.getStore().getKnownstate() == 1
				|| order.getBook().getKnownstate() == 1
				|| order.getLife().getKnownstate() == 1
				|| order.getArder().getKnownstate() == 1 ||order.getCheck().getKnownstate() == 1) ? View.VISIBLE
		: View.INVISIBLE);
		}

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Only the SSID lookup has a fallback; a failed order count leaves the badges as they
		// were.
		switch (requestCode) {
		case HTTP_TAG_GET_BY_SSID:
			skip();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both badges are refreshed on every resume: the order count through the network and the
		// message count from the local database.
		mOrderBiz.getOrderCount();
		upTime = 0;
		dbMessageCenter=new DbMessageCenter(getActivity());
		count=dbMessageCenter.getCount();
		if(!TextUtils.isEmpty(mDbConfig.getUserId())
				&& !TextUtils.isEmpty(mDbConfig.getToken())){
		if (count >=1) {
			ll_item_main_test_message_market
				.setVisibility(View.VISIBLE);
		}else {
			ll_item_main_test_message_market
			.setVisibility(View.INVISIBLE);
		}
		}
	}

	/**
	 * 扫码时直接打开扫码页面
	 */
	private void skip() {
		// For TAB_QCODE this opens the scanner with to_zxing set to 1 and no shop data; other
		// values do nothing.
		switch (mCurrTab) {
		case TAB_QCODE:
			Bundle bundle = new Bundle();
			bundle.putInt("to_zxing", 1);
			startIntent(ZxingActivity.class, bundle);
			break;
		case TAB_SHOP:
			break;
		}
	}

	// 定位成功
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix, a zero latitude or an empty address is ignored, and the client keeps running
		// until a usable fix arrives.
		if (location == null || location.getLatitude() == 0
				|| location.getLatitude() == 0
				|| TextUtils.isEmpty(location.getAddrStr())) {
			return;
		}
		// Stopping here means the coordinates are saved once per client, on the first usable fix.
		stopBaiduLocate();
		mLongitude = location.getLongitude();
		mLatitude = location.getLatitude();
		// The coordinates are stored as strings built by concatenation, for example "116.4".
		mDbConfig.setLongitude(mLongitude + "");
		mDbConfig.setLatitude(mLatitude + "");

	}

	private void stopBaiduLocate() {
		// The reference is cleared only when the client was running; a client that is not started
		// is kept.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
		// 20dp at density 1.5 gives (int)(30.5)=30.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case Activity.RESULT_OK:

			switch (requestCode) {

			default:
				break;
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onReceiveBroadcast(int br) {
		switch (br) {
		// On broadcast 704 the order count is requested again, creating OrderBiz first if
		// initialize has not set it yet.
		case 704:
		if (mOrderBiz == null) {
			mOrderBiz = new OrderBiz(getActivity());
			mOrderBiz.setHttpListener(this);
			}
		mOrderBiz.getOrderCount();
			
			break;

		default:
			break;
		}
	}



};
