/*
 * Shows the account page: a header that switches between a login prompt and the signed-in user's
 * name and avatar, badges with order counts, and rows that open order lists, coupons, addresses,
 * favourites, app sharing, messages, more settings and the customer service dialer. initialize
 * builds the preference config and the user and order business objects, and both of those objects
 * report back through this fragment's onResponse and onFailure. Login state is re-read from the
 * stored user id and token each time initWhetherLogin runs: at start, on some broadcasts, after a
 * successful login result and after logout. Order counts come from an asynchronous request whose
 * Order result initOrder draws and MainActivity also receives.
 */
package com.landatia.hbd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.LoginActivity;
import com.landatia.hbd.MainActivity;
import com.landatia.hbd.MeAddressActivity;
import com.landatia.hbd.MessageCenterActivity;
import com.landatia.hbd.MoreActivity;
import com.landatia.hbd.MyCollectActivity;
import com.landatia.hbd.OrdersActivity;
import com.landatia.hbd.PayBillRecordsActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.RegisterActivity;
import com.landatia.hbd.ShareAppsActivity;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.db.DbMessageCenter;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.Order;
import com.landatia.hbd.model.OrderCount;
import com.landatia.hbd.modul.user.activity.CouponActivity;
import com.landatia.hbd.widget.CircularImage;
import com.landatia.library.activity.BaseFragment;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.vendor.library.utils.imageloader.core.DisplayImageOptions;
import com.vendor.library.utils.imageloader.core.ImageLoader;

/**
 * <p>
 * Title: 我
 * </p>
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	/** 客户服务 */
	public static final String CUSTOMERSERVICES = "010-55550123";
	/** 外卖 文本框标记 */
	private TextView mTakeMarkIc;
	/** 到店 文本框标记 */
	private TextView mScanMarkIc;
	/** 预订 文本框标记 */
	private TextView mDestineIv;
	/** 结账 文本框标记 */
	private TextView mPaybillMarkIc;
	/** 我登录 图片 */
	private CircularImage mPhotoIv;
	/** 我登录 文本 */
	private TextView mUserNameTv;
	/** 消息中心 未读标记图标 */
	private TextView message_center_iv;

	private DbMessageCenter dbMessageCenter;
	private int count;

	/**
	 * Created lazily by refreshOrderCount, so it stays null until the first count request.
	 */
	private OrderBiz mOrderBiz;
	private UserBiz mUserBiz;

	/**
	 * Source of the login state; every login check reads the user id and token from it again
	 * rather than caching them in fields.
	 */
	private SPreferenceConfig mDbConfig;
	/**
	 * Uses the default avatar for an empty address, while loading and on failure, so the avatar
	 * view shows that picture in each of those cases.
	 */
	private DisplayImageOptions imageOptiions;
	// ---------------------------- 分享 始 ----------------------------//
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	// ---------------------------- 分享 末 ----------------------------//

	/**
	 * <p>
	 * 请求码：登录
	 * </p>
	 */
	private static final int REQUEST_CODE_LOGIN = 1;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag) {
		return inflater.inflate(R.layout.me, container, false);
	}

	@Override
	protected void findView() {
		mTakeMarkIc = (TextView) findViewById(R.id.order_take_ic);
		mScanMarkIc = (TextView) findViewById(R.id.order_scan_iv);
		mDestineIv = (TextView) findViewById(R.id.order_destine_ic);
		mPaybillMarkIc = (TextView) findViewById(R.id.order_paybill_mark_ic);
		message_center_iv = (TextView) findViewById(R.id.message_center_iv);
		// Each row forwards its click to onClick, which dispatches on the view id.
		findViewById(R.id.to_shop_order_new).setOnClickListener(this);
		findViewById(R.id.take_out_order_new).setOnClickListener(this);
		findViewById(R.id.reserve_order_new).setOnClickListener(this);
		findViewById(R.id.pay_order_new).setOnClickListener(this);
		findViewById(R.id.my_voucher_rllayout).setOnClickListener(this);
		findViewById(R.id.my_address_rllayout).setOnClickListener(this);
		findViewById(R.id.me_collect_rllayout).setOnClickListener(this);
		findViewById(R.id.me_share_rllayout).setOnClickListener(this);
		findViewById(R.id.my_phone_rllayout).setOnClickListener(this);
		findViewById(R.id.me_message_center_rllayout).setOnClickListener(this);
		findViewById(R.id.my_more_rllayout).setOnClickListener(this);
		findViewById(R.id.startLogin_btn).setOnClickListener(this);

		mPhotoIv = (CircularImage) findViewById(R.id.photo_iv);
		mUserNameTv = (TextView) findViewById(R.id.userName_tv);
	}

	@Override
	protected void initialize() {
		// Built first because initWhetherLogin, called at the end of initialize, passes these
		// options to the image loader.
		imageOptiions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.my_default_avatar)
				.showImageOnFail(R.drawable.my_default_avatar).showImageOnLoading(R.drawable.my_default_avatar).build();

		mDbConfig = new SPreferenceConfig(getActivity());
		dbMessageCenter = new DbMessageCenter(getActivity());
		count = dbMessageCenter.getCount();

		mUserBiz = new UserBiz(getActivity());
		// Sharing this fragment as listener means logout results arrive in the same onResponse and
		// onFailure as the order counts.
		mUserBiz.setHttpListener(this);

		initWhetherLogin();
		// Clears the badges to empty counts first, so the views hold defined values while the
		// count request started on the next line is still pending.
		initOrder(null);
		refreshOrderCount();
	}

	@Override
	protected void onReceiveBroadcast(int code) {
		super.onReceiveBroadcast(code);
		// After the base class has handled the broadcast, codes not listed here are ignored.
		switch (code) {
			case 704 : // 刷新订单数量，随后也刷新登录状态
				refreshOrderCount();
			case 713 :
				initWhetherLogin();
				break;
			// Same effect as 713: only the login header is redrawn.
			case 706 :
				initWhetherLogin();
				break;
		}
	}

	public void initWhetherLogin() {
		// Logged in means both user id and token are non-empty; if either is missing, the login
		// prompt is shown and the name is cleared.
		if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
			findViewById(R.id.me_photo_lllayout).setVisibility(View.GONE);
			findViewById(R.id.me_login_rllayout).setVisibility(View.VISIBLE);
			mUserNameTv.setText("");
		} else {
			findViewById(R.id.me_photo_lllayout).setVisibility(View.VISIBLE);
			findViewById(R.id.me_login_rllayout).setVisibility(View.GONE);
			// Falls back to the stored mobile number when no user name is stored.
			mUserNameTv.setText(TextUtils.isEmpty(mDbConfig.getUser()) ? mDbConfig.getUserMobile() : mDbConfig.getUser());
			ImageLoader.getInstance().displayImage("", mPhotoIv, imageOptiions);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive after the fragment is detached are dropped, because getActivity would
		// then return null.
		if (!isAdded())
			return;
		// Only the order-list branches fill this bundle; shop_type is the value OrdersActivity
		// receives for the chosen list.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			// 注册
			case R.id.register_btn :
				startIntent(RegisterActivity.class);
				break;
			// 登录
			case R.id.startLogin_btn :
				startIntent(LoginActivity.class);
				break;
			case R.id.to_shop_order_new :// 商超订单
				bundle.putInt("shop_type", 3);
				startIntent(OrdersActivity.class, bundle);
				break;
			case R.id.pay_order_new :// 买单记录
				startIntent(PayBillRecordsActivity.class);
				break;
			case R.id.reserve_order_new :// 餐饮预订
				bundle.putInt("shop_type", 6);
				startIntent(OrdersActivity.class, bundle);
				break;
			case R.id.take_out_order_new :// 外卖订餐
				bundle.putInt("shop_type", 1);
				startIntent(OrdersActivity.class, bundle);
				break;
			case R.id.my_voucher_rllayout :
				// Same test as initWhetherLogin; when it fails, LoginActivity is started for
				// REQUEST_CODE_LOGIN so onActivityResult can redraw the header, but the coupon
				// screen is not opened after the login.
				if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
					ToastUtil.show(getActivity(), R.string.please_login);
					// The cast requires the host activity to be MainActivity.
					Intent intent = new Intent((MainActivity) getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
				} else {
					startIntent(CouponActivity.class);
				}
				break;
			case R.id.my_address_rllayout :// 收货地址
				if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
					ToastUtil.show(getActivity(), R.string.please_login);
					Intent intent = new Intent((MainActivity) getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
				} else {
					startIntent(MeAddressActivity.class);
				}
				break;
			case R.id.me_collect_rllayout :// 我的收藏
				if (TextUtils.isEmpty(mDbConfig.getUserId()) || TextUtils.isEmpty(mDbConfig.getToken())) {
					ToastUtil.show(getActivity(), R.string.please_login);
					Intent intent = new Intent((MainActivity) getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
				} else {
					startIntent(MyCollectActivity.class);
				}
				break;
			case R.id.me_share_rllayout :// 分享其他App
				startIntent(ShareAppsActivity.class);
				break;
			case R.id.me_message_center_rllayout :// 消息中心
				startIntent(MessageCenterActivity.class);
				break;
			case R.id.my_more_rllayout :// 更多
				startIntent(MoreActivity.class);
				break;
			case R.id.my_phone_rllayout :// 拨打客服电话
				SystemIntentUtil.gotoDailUI(getActivity(), CUSTOMERSERVICES);
				break;
			case R.id.exitLogin_btn :// 退出登录
				// The user id and mobile are read from the config before updateUserInfo(null) is
				// called; initWhetherLogin then re-reads the config to pick the header.
				ProductSelectCommon.getInstance(getActivity()).clearUserSelect(mDbConfig.getUserId()); // 清空所有已结算数据
				mUserBiz.logout(mDbConfig.getUserMobile());
				mDbConfig.updateUserInfo(null);
				mUserBiz.resetToken("");
				initWhetherLogin();// 重新初始化
				break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (!isAdded())
			return;
		// Responses of any other type, such as those from the user business object, are ignored.
		if (response instanceof Order) {
			// Draws the badges here and hands the same counts to MainActivity for its own order
			// mark.
			initOrder((Order) response);
			((MainActivity) getActivity()).refreshOrderMark((Order) response);
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		if (!isAdded())
			return;
		// Both business objects report failures here, so a failure of any request, not only the
		// count request, resets the badges and MainActivity's mark.
		initOrder(null);

		// A separate empty Order is built for MainActivity, because initOrder keeps its own empty
		// Order to itself.
		Order order = initResponse();
		((MainActivity) getActivity()).refreshOrderMark(order);
	}

	/**
	 * <b>函数描述：</b>刷新订单数量<br>
	 * <b>函数名称：</b>refreshOrderCount<br>
	 */
	public void refreshOrderCount() {
		if (mOrderBiz == null) {
			mOrderBiz = new OrderBiz(getActivity());
			mOrderBiz.setHttpListener(this);
		}
		mOrderBiz.getOrderCount();
	}

	/**
	 * <b>函数描述：</b>初始化订单数量<br>
	 * <b>函数名称：</b>initResponse<br>
	 * 
	 * @return Order
	 */
	private Order initResponse() {
		// All seven categories are filled so that getters such as getRestaurant return an object;
		// initOrder reads only four of them.
		Order order = new Order();
		order.setStore(new OrderCount());
		order.setShop(new OrderCount());
		order.setRestaurant(new OrderCount());
		order.setLife(new OrderCount());
		order.setBook(new OrderCount());
		order.setArder(new OrderCount());
		order.setCheck(new OrderCount());
		return order;
	}

	/**
	 * <b>函数描述：</b>显示订单数据<br>
	 * <b>函数名称：</b>initOrder<br>
	 * 
	 * @param order
	 *            订单数量，为空时全部置零
	 */
	private void initOrder(Order order) {
		// Guards against touching views after detachment, since this also runs from asynchronous
		// callbacks.
		if (!isAdded())
			return;
		if (order == null)
			order = initResponse();

		// Example: restaurant knownstate 1 with knownstate_number 3 shows a visible badge reading
		// 3; any other knownstate hides it, whatever the number.
		mTakeMarkIc.setText(order.getRestaurant().getKnownstate_number() + ""); // 外卖订单
		mTakeMarkIc.setVisibility(order.getRestaurant().getKnownstate() == 1 ? View.VISIBLE : View.GONE);

		mScanMarkIc.setText(order.getShop().getKnownstate_number() + "");// 商超订单
		mScanMarkIc.setVisibility(order.getShop().getKnownstate() == 1 ? View.VISIBLE : View.GONE);

		mDestineIv.setText(order.getBook().getKnownstate_number() + "");// 餐饮预订
		mDestineIv.setVisibility(order.getBook().getKnownstate() == 1 ? View.VISIBLE : View.GONE);

		mPaybillMarkIc.setText(order.getCheck().getKnownstate_number() + "");// 买单记录
		mPaybillMarkIc.setVisibility(order.getCheck().getKnownstate() == 1 ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed login returns a result other than RESULT_OK and leaves the header
		// unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
			case REQUEST_CODE_LOGIN :// 登录
				initWhetherLogin();
				break;
		}

	}

}
