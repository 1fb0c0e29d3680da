/*
 * Hosts the app's main screen: a four-button bottom bar that swaps fragments in one container, and
 * a pay panel that slides up over them. At startup it also fetches an order count and checks for a
 * newer app version. Replies from the order and version business objects arrive in onResponse. A
 * newer version opens an upgrade dialog, and the user's choice comes back through onUpgradel,
 * which either records the dismissal or starts a download. The download's callbacks drive a
 * horizontal ProgressDialog and finally launch the package installer. replaceView, called from
 * initialize, relies on the buttons, panel and slide-out animation that findView sets up.
 */
package com.landatia.hbd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.landatia.hbd.app.MainApplication;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.VersionBiz;
import com.landatia.hbd.common.VersionUpdateCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DBAppVersion;
import com.landatia.hbd.db.DBProductInfo;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.download.HttpDownloadUtils;
import com.landatia.hbd.download.HttpDwonloadListener;
import com.landatia.hbd.fragment.AroundFragment;
import com.landatia.hbd.fragment.HomeFragment;
import com.landatia.hbd.fragment.HomePageFragment;
import com.landatia.hbd.fragment.MeFragment;
import com.landatia.hbd.fragment.MoreFragment;
import com.landatia.hbd.fragment.PayBillFrament;
import com.landatia.hbd.jpush.JpushUtil;
import com.landatia.hbd.model.Order;
import com.landatia.hbd.model.VersionResponse;
import com.landatia.library.activity.BaseFragmentActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.APPUtils;
import com.landatia.library.utils.SDCardUtil;
import com.landatia.library.utils.ToastUtil;

/**
 * 程序主界面
 * 
 */
public class MainActivity extends BaseFragmentActivity implements OnHttpListener, VersionUpdateCommon.OnUpgradeListener,
		HttpDwonloadListener, android.view.View.OnClickListener {
	// 首页
	private static final int TAB_HOME = 0;
	// 订单
	private static final int TAB_ORDER = 1;
	// 我的
	private static final int TAB_ME = 2;
	// 更多
	private static final int TAB_MORE = 3;

	// 下部TAB切换按钮
	private Button mHomeBtn, mOrderBtn, mMeBtn, mMoreBtn;

	/**
	 * Badge over the order button; replaceView hides it when the Me tab opens, and nothing in this
	 * class makes it visible again.
	 */
	private TextView mOrderMarkIv;

	// 首页
	private HomePageFragment mHomePageFragment;
	private HomeFragment mHomeFragment;
	// 附近
	private AroundFragment mAroundFragment;
	// 我的
	private MeFragment mMeFragment;
	// 更多
	private MoreFragment mMoreFragment;
	// Fragment管理器
	private FragmentTransaction transaction;

	private OrderBiz mOrderBiz;

	/**
	 * Last Order received from the order-count request, or null until one arrives; replaceView
	 * passes it back to refreshOrderMark.
	 */
	private Order mOrder;

	/**
	 * Index of the selected tab, one of the TAB_ constants.
	 */
	private int currItem;

	private DBAppVersion mDBAppVersion;

	private VersionBiz mVersionBiz;

	private VersionUpdateCommon mVersionUpdateCommon;

	// 最新版本信息
	private VersionResponse mVersionResp;

	// 用于当用户点对话框的继续检测，提示没有新版的问题
	private boolean isShowing = false;

	// 文件下载
	private HttpDownloadUtils mDownloadUtils;

	private ProgressDialog mProgressDialog = null;

	private SPreferenceConfig dbConfig;

	/**
	 * True during the three seconds after a first back press; a second press inside that window
	 * finishes the activity.
	 */
	private boolean isExit = false;

	private Button payBtn;
	private RelativeLayout payRl;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.main);
	}

	@Override
	protected void findView() {
		mHomeBtn = (Button) findViewById(R.id.home_rb);
		// Home starts selected to match the home tab that initialize opens first.
		mHomeBtn.setSelected(true);
		mOrderBtn = (Button) findViewById(R.id.order_rb);
		mMeBtn = (Button) findViewById(R.id.me_rb);
		mMoreBtn = (Button) findViewById(R.id.more_rb);
		mOrderMarkIv = (TextView) findViewById(R.id.order_market_ic);
		mHomeBtn.setOnClickListener(this);
		mMeBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		mOrderBtn.setOnClickListener(this);
		findViewById(R.id.order_flllayout).setOnClickListener(this);
		payRl = (RelativeLayout) findViewById(R.id.home_pay_rl);
		payBtn = (Button) findViewById(R.id.main_pay_btn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the panel is hidden, so repeated presses during display do
				// nothing.
				if (payRl.getVisibility() != View.VISIBLE) {
					// The bill fragment is created and placed in the panel once, then reused on
					// later openings.
					if (billFrament == null) {
						billFrament = new PayBillFrament();
						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.home_pay_rl, billFrament);
						transaction.commit();
					}
					payRl.setVisibility(View.VISIBLE);
					payRl.startAnimation(translation);
					// Only home and me are deselected here; the order and more buttons keep their
					// state.
					mHomeBtn.setSelected(false);
					mMeBtn.setSelected(false);
				}
			}
		});
		// Both animations must exist before replaceView runs, because it may start translation2.
		setAnimation();
		setAnimation2();
	}

	private PayBillFrament billFrament;

	private TranslateAnimation translation;
	private TranslateAnimation translation2;

	void setAnimation() {
		// Slide-in: Y moves from 1.0 to 0.0 of the panel's own height, so it starts one full
		// height below its place and rises over 400 ms.
		translation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
		translation.setDuration(400);
	}

	void setAnimation2() {
		// Slide-out mirrors the slide-in (Y 0.0 to 1.0). The listener sets the panel GONE only
		// when the animation ends, so it stays visible while moving down.
		translation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0F);
		translation2.setDuration(400);
		translation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				payRl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initialize() {
		replaceView(0);
		mDBAppVersion = new DBAppVersion(this);
		dbConfig = new SPreferenceConfig(this);
		// Sets this flag to true on every creation of the screen.
		dbConfig.setModuleIsFirst(Constants.IS_THIS_WIFI_SET_FIRST, true);
		mDownloadUtils = HttpDownloadUtils.getInstance(this);
		// Registering this activity as listener routes onInit, onDownload, onComplete and onError
		// here.
		mDownloadUtils.setListener(this);

		// 初始化ProgressDialog 参数
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);
		// The reply arrives in onResponse as an Order.
		mOrderBiz.getOrderCount();

		initPush();

		// 版本检查
		checkVersion(false, 1001);
	}

	private void initPush() {
		// 初始化极光推送
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		JpushUtil.setAlias(this, "adb");
	}

	/**
	 * isShowing true makes a "no new version" toast appear when nothing newer exists. requestCode
	 * selects the branch in onResponse: 1001 prompts once per version unless cancelled, and 1002
	 * always shows the dialog. The VersionBiz is built lazily and then reused.
	 */
	public void checkVersion(boolean isShowing, int requestCode) {
		this.isShowing = isShowing;
		if (mVersionBiz == null) {
			mVersionBiz = new VersionBiz(this);
			mVersionBiz.setHttpListener(this);
		}
		mVersionBiz.addRequestCode(requestCode);
		mVersionBiz.getNewestVersion();
	}

	@Override
	protected void onReceiveBroadcast(int what) {
		switch (what) {
		// 订单消息：刷新订单数量
		case 704:
			// Built here too, so a broadcast can refresh the count even when mOrderBiz is still
			// null.
			if (mOrderBiz == null) {
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
			}
			mOrderBiz.getOrderCount();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at 0 s shows the toast and arms a 3000 ms timer, whose 1000 ms
			// ticks do nothing. A second press at 2 s finishes the activity, but one at 4 s shows
			// the toast again.
			if (!isExit) {
				Toast.makeText(this, getString(R.string.sys_exit), Toast.LENGTH_SHORT).show();
				isExit = true;
				new CountDownTimer(3000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						isExit = false;
					}
				}.start();
			} else {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the default back handling never runs for it.
		return true;
	}

	/**
	 * 切换Fragment
	 * 
	 * @param currItem
	 */
	private synchronized void replaceView(int currItem) {
		// An open pay panel slides out first; its listener sets it GONE when the animation ends.
		if (payRl.getVisibility() == View.VISIBLE)
			payRl.startAnimation(translation2);
		this.currItem = currItem;
		transaction = getSupportFragmentManager().beginTransaction();
		// The previous tab's fragment is hidden, not removed. Each fragment is added once on its
		// first visit and keeps its state afterwards.
		if (fragment != null) {
			transaction.hide(fragment);
		}
		mOrderBtn.setSelected(false);
		mHomeBtn.setSelected(false);
		mMeBtn.setSelected(false);
		mMoreBtn.setSelected(false);
		refreshOrderMark(mOrder);
		switch (this.currItem) {
		case TAB_HOME:
			mHomeBtn.setSelected(true);
			if (mHomePageFragment == null) {
				mHomePageFragment = new HomePageFragment();
				transaction.add(R.id.frameLayout, mHomePageFragment);
			}
			fragment = mHomePageFragment;
			break;
		case TAB_ORDER:
			mOrderBtn.setSelected(true);
			if (mAroundFragment == null) {
				mAroundFragment = new AroundFragment();
				transaction.add(R.id.frameLayout, mAroundFragment);
			}
			fragment = mAroundFragment;
			break;
		case TAB_ME:
			mMeBtn.setSelected(true);
			// The order badge is cleared whenever the Me tab is shown.
			mOrderMarkIv.setVisibility(View.GONE);
			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
				transaction.add(R.id.frameLayout, mMeFragment);
			} else {
				// On later visits the reused Me fragment re-reads the login state and order count,
				// because it is not recreated.
				mMeFragment.initWhetherLogin();
				mMeFragment.refreshOrderCount();
			}
			fragment = mMeFragment;
			break;
		case TAB_MORE:
			mMoreBtn.setSelected(true);
			if (mMoreFragment == null) {
				mMoreFragment = new MoreFragment();
				transaction.add(R.id.frameLayout, mMoreFragment);
			}
			fragment = mMoreFragment;
			break;

		default:
			break;
		}
		// For an index outside 0..3, fragment keeps its previous value and that fragment is shown
		// again.
		transaction.show(fragment);
		transaction.commit();
	}

	/**
	 * Fragment currently shown in frameLayout; null until the first replaceView.
	 */
	private Fragment fragment = null;

	@Override
	public void onClick(View v) {
		// Maps the four bar buttons to tab indices 0 to 3, in the same order as the TAB_
		// constants.
		switch (v.getId()) {
		case R.id.home_rb:
			replaceView(0);
			break;

		case R.id.order_rb:
			replaceView(1);
			break;

		case R.id.me_rb:
			replaceView(2);
			break;

		case R.id.more_rb:
			replaceView(3);
			break;

		default:
			break;
		}
	}

	/**
	 * 分享给好友
	 */
	private void shareWithFriends() {
		// Builds a plain-text send intent and shows a chooser titled with the activity title.
		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain");
		final CharSequence title = getTitle();
		intent.putExtra(Intent.EXTRA_SUBJECT, "我分享");
		intent.putExtra(Intent.EXTRA_TEXT, "I would like to share this with you...");
		// Create intent to show chooser
		startActivity(Intent.createChooser(intent, title));
	}

	@Override
	protected void onDestroy() {
		MainApplication app = (MainApplication) getApplication();
		// The map manager held by the application is destroyed, and its field is cleared so the
		// null check skips it later.
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		DBProductInfo productInfo = new DBProductInfo(this);
		// Product info records are cleared every time this activity is destroyed.
		productInfo.clearAll();
		super.onDestroy();
	}

	/**
	 * 显示版本更新对话框
	 * 
	 * @param version
	 */
	private void showVersionUpdate(VersionResponse version) {
		// The dialog helper is built on the first call and reused afterwards.
		if (mVersionUpdateCommon == null) {
			mVersionUpdateCommon = new VersionUpdateCommon(this, version, this, 1001);
		}
		mVersionUpdateCommon.showDialog();
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof VersionResponse) {
			mVersionResp = (VersionResponse) response;
			Log.i("hbd_version", "mVersionResp: " + mVersionResp);
			// Example: installed code 5 and server code 6 takes the new-version branch, while 6
			// against 6 falls to the else branch.
			if (APPUtils.getAppVersionCode(this) < mVersionResp.getVersion_code()) {
				// 发现新版本
				// 1001：第一次检测到该版本则提示；已记录过的版本只在用户未忽略时提示
				// 1002：总是显示升级窗口
				switch (requestCode) {
				case 1001:
					// A version is keyed by its code as a string plus its name. An unseen version
					// is recorded and shown; a recorded one is shown only if the user has not
					// cancelled it.
					if (!mDBAppVersion.isExists(String.valueOf(mVersionResp.getVersion_code()), mVersionResp.getVersion_name())) {
						mDBAppVersion.addVersionInfo(mVersionResp);
						showVersionUpdate(mVersionResp);
					} else {
						// 返回用户是否已经取消了提示升级的操作
						boolean isCancel = mDBAppVersion.getUserIsCancel(String.valueOf(mVersionResp.getVersion_code()),
								mVersionResp.getVersion_name());
						if (!isCancel) {
							showVersionUpdate(mVersionResp);
						}
					}
					break;
				case 1002:
					// Forced check: records and shows the dialog regardless of any earlier cancel.
					mDBAppVersion.addVersionInfo(mVersionResp);
					showVersionUpdate(mVersionResp);
					break;
				}

			} else {
				// The "up to date" toast appears only for checks started with isShowing true.
				if (isShowing) {
					ToastUtil.show(this, R.string.check_version_prompt);
				}
			}

		} else if (response instanceof Order) {
			refreshOrderMark((Order) response);
		}
	}

	public void refreshOrderMark(Order order) {
		mOrder = order;
		if (order != null) {
			if (currItem == TAB_ORDER) {
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
	}

	@Override
	public void onUpgradel(int status) {
		// mVersionResp is already set here, because the dialog opens only after onResponse stores
		// it. Status 0 records a cancel for this version, and status 1 starts the download.
		mVersionUpdateCommon.dismiss();
		switch (status) {
		// 用户取消：记录已忽略该版本
		case 0:
			mDBAppVersion.updateCancel(true, String.valueOf(mVersionResp.getVersion_code()), mVersionResp.getVersion_name());
			break;
		// 立即升级：下载安装包
		case 1:
			// Directory and file name must match the path that onComplete rebuilds to launch the
			// installer.
			mDownloadUtils.sendDownloadRequest(mVersionResp.getUrl(), "/com.landatia.hbd/download/", "hbd.apk");
			break;
		}
	}

	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		ToastUtil.show(this, R.string.success_download);
		Intent intent = new Intent("android.intent.action.VIEW");
		// Same directory and name as the download request in onUpgradel, under the SD card root.
		String filePath = SDCardUtil.getSDCardPath(this) + "/com.landatia.hbd/download/" + "hbd.apk";
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		startActivity(intent);
		// The process ends right after the installer intent starts.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onError(int status) {
		// Maps download errors to toasts: -1 no network, 2 download error, -2 no SD card, -3 SD
		// card space.
		switch (status) {
		case -1:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.hint_no_network);
			break;
		case 2:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.msg_download_error);
			break;
		case -2:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.SDCard_not_exists);
			break;
		case -3:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.SDCard_not_volume);
			break;
		}
	}

	@Override
	public void onDownload(int compeleteSize) {
		// Progress is in the same units as the fileSize that onInit set as the maximum.
		mProgressDialog.setProgress(compeleteSize);
	}

	@Override
	public void onInit(int fileSize) {
		mProgressDialog.setTitle(R.string.pd_title_download);
		mProgressDialog.setMax(fileSize);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// With cancel and outside-touch disabled, the dialog stays open until onComplete or
		// onError dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

}
