/*
 * Hosts the app's four-tab main screen: it swaps tab fragments inside one container, keeps an
 * order-count badge up to date, and drives the self-update flow. Order counts come back from
 * OrderBiz into onResponse, which passes them to refreshOrderMark; they are fetched at startup and
 * again on a 704 broadcast. Version checks go from VersionBiz to onResponse, then to the
 * VersionUpdateCommon dialog and onUpgradel, and then through the HttpDownloadUtils callbacks
 * onInit, onDownload and onComplete or onError. initialize needs the views from findView, because
 * its first tab switch touches the buttons.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.landatia.hbd.app.MainApplication;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.biz.VersionBiz;
import com.landatia.hbd.common.VersionUpdateCommon;
import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.DBAppVersion;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.download.HttpDownloadUtils;
import com.landatia.hbd.download.HttpDwonloadListener;
import com.landatia.hbd.fragment.AroundFragment;
import com.landatia.hbd.fragment.HomeFragment;
import com.landatia.hbd.fragment.MeFragment;
import com.landatia.hbd.fragment.MoreFragment;
import com.landatia.hbd.jpush.JpushUtil;
import com.landatia.hbd.model.Order;
import com.landatia.hbd.model.VersionResponse;
import com.landatia.library.activity.BaseFragmentActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.APPUtils;
import com.landatia.library.utils.SDCardUtil;
import com.landatia.library.utils.ToastUtil;

/**
 * 主界面TabActivity
 * 
 */
public class MainActivity1 extends BaseFragmentActivity implements
		OnHttpListener, VersionUpdateCommon.OnUpgradeListener, HttpDwonloadListener,
		View.OnClickListener {

	private ProgressDialog mProgressDialog = null;
	private HttpDownloadUtils mDownloadUtils;
	private OrderBiz mOrderBiz;
	private DBAppVersion mDBAppVersion;
	/**
	 * Holds the latest version reply. onUpgradel reads it, so onResponse must have set it before
	 * the update dialog can answer.
	 */
	private VersionResponse mVersionResp;
	private VersionUpdateCommon mVersionUpdateCommon;// 版本检测更新升级
	private VersionBiz mVersionBiz;
	private Order mOrder;
	/**
	 * Set by checkVersion. When true, onResponse shows a toast saying the app is already current,
	 * so silent checks stay silent.
	 */
	private boolean isShowing = false;
	/**
	 * True for the three seconds after a first back press; a second press in that window finishes
	 * the activity.
	 */
	private boolean isExit = false;
	private Button mHomeBtn, mOrderBtn, mMeBtn, mMoreBtn;
	private TextView mOrderMarkIv;  
	/**
	 * Index of the selected tab, one of the TAB_ constants. refreshOrderMark leaves the badge
	 * untouched while it equals TAB_ORDER.
	 */
	private int currItem;
	private static final int TAB_HOME = 0;
	private static final int TAB_ORDER = 1;
	private static final int TAB_ME = 2;
	private static final int TAB_MORE = 3;
	private HomeFragment mHomeFragment;
	private MeFragment mMeFragment;
	private AroundFragment mAroundFragment;
	private MoreFragment mMoreFragment;
	private FragmentTransaction transaction;
	/**
	 * Fragment currently shown; the next replaceView hides it first, so only one tab is visible at
	 * a time.
	 */
	private Fragment fragment = null;
	private SPreferenceConfig dbConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState, String activityName) {
		setContentView(R.layout.main);
	}

	@Override
	protected void findView() {
		mHomeBtn = (Button) findViewById(R.id.home_rb);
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
	}

	protected void initialize() {
		replaceView(0);
		mDBAppVersion = new DBAppVersion(this);
		dbConfig = new SPreferenceConfig(this);
		dbConfig.setModuleIsFirst(Constants.IS_THIS_WIFI_SET_FIRST, true);

		mDownloadUtils = HttpDownloadUtils.getInstance(this);
		mDownloadUtils.setListener(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mOrderBiz = new OrderBiz(this);
		mOrderBiz.setHttpListener(this);
		// First order-count fetch; the result arrives in onResponse as an Order and sets the
		// badge.
		mOrderBiz.getOrderCount();

		initPush();

		// Passing false keeps this startup check silent when the app is up to date; 1001 selects
		// the branch in onResponse that honours earlier cancellations.
		this.checkVersion(false, 1001);
	}

	// 初始化推送服务
	private void initPush() {
		JPushInterface.setDebugMode(false); // 关闭日志
		JPushInterface.init(this); // 初始化 JPush

		JpushUtil.setAlias(this, "adb");

	}

	/**
	 * 检查版本更新
	 * 
	 * @param isShowing
	 *            isShowing
	 */
	public void checkVersion(boolean isShowing, int requestCode) {
		// Stored on the field because the answer arrives later in onResponse, where this flag
		// decides the toast.
		this.isShowing = isShowing;
		if (mVersionBiz == null) {
			mVersionBiz = new VersionBiz(this);
			mVersionBiz.setHttpListener(this);
		}
		// The request code is registered before the request goes out, so onResponse can tell 1001
		// apart from 1002.
		mVersionBiz.addRequestCode(requestCode);
		mVersionBiz.getNewestVersion();
	}

	@Override
	protected void onReceiveBroadcast(int notifType) {
		switch (notifType) {
		case 704:
			// The biz is rebuilt here if initialize has not created it yet; the fetch then
			// refreshes the badge for the new notification.
			if (mOrderBiz == null) {
				mOrderBiz = new OrderBiz(this);
				mOrderBiz.setHttpListener(this);
			}
			mOrderBiz.getOrderCount();
			break;
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// 退出
			if (!isExit) {
				// 3秒后取消退出
				Toast.makeText(this, getString(R.string.sys_exit),
						Toast.LENGTH_SHORT).show();
				isExit = true;
				// Clears the exit flag after 3000 ms; the ticks are ignored.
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
		}
		case KeyEvent.KEYCODE_SEARCH:

			break;
		}
		// Every key, not only back and search, is reported as handled, so no default key handling
		// runs.
		return true;
	}

	/**
	 * 标记订单状态
	 * 
	 * @param order
	 *            order
	 */
	public void refreshOrderMark(Order order) {
		// Stored even while the order tab is open, so the next replaceView can redraw the badge
		// from it.
		mOrder = order;
		if (order != null) {
			if (currItem == TAB_ORDER) {
				return;
			}
			// Example: counts of 2, 0, 1 and 3 from restaurant, shop, book and check give the
			// badge text "6".
			int knownstate = order.getRestaurant().getKnownstate_number()
					+ order.getShop().getKnownstate_number()
					+ order.getBook().getKnownstate_number()
					+ order.getCheck().getKnownstate_number();
			mOrderMarkIv.setText(knownstate + "");
			// The badge is hidden only when none of the seven categories has a known state of 1.
			mOrderMarkIv
					.setVisibility(order.getRestaurant().getKnownstate() != 1
							&& order.getShop().getKnownstate() != 1
							&& order.getStore().getKnownstate() != 1
							&& order.getBook().getKnownstate() != 1
							&& order.getLife().getKnownstate() != 1
							&& order.getArder().getKnownstate() != 1
							&& order.getCheck().getKnownstate() != 1 ? View.GONE
							: View.VISIBLE);
		}
	}

	private synchronized void replaceView(int itemIndex) {
		// currItem is set before refreshOrderMark below, so switching to the order tab leaves the
		// badge as it was.
		currItem = itemIndex;
		transaction = getSupportFragmentManager().beginTransaction();
		// Hiding rather than removing keeps every created fragment alive, so tab state survives
		// switches. fragment is null only on the first call.
		if (fragment != null) {
			transaction.hide(fragment);
		}

		mOrderBtn.setSelected(false);
		mHomeBtn.setSelected(false);
		mMeBtn.setSelected(false);
		mMoreBtn.setSelected(false);
		// Redraws the badge from the last order received; it does nothing before any order has
		// arrived.
		refreshOrderMark(mOrder);
		// 所有Fragment共用同一个容器id，通过显示/隐藏切换
		switch (currItem) {
		case TAB_HOME:
			mHomeBtn.setSelected(true);
			// Each fragment is created and added once, on first visit; later visits only show it.
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.frameLayout, mHomeFragment);
			}
			fragment = mHomeFragment;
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
			mOrderMarkIv.setVisibility(View.GONE);
			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
				transaction.add(R.id.frameLayout, mMeFragment);
			} else {
				// A reused Me fragment is not recreated, so its login state and order count are
				// refreshed here.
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
		}
		transaction.show(fragment);
		transaction.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_rb:
			replaceView(TAB_HOME);
			break;
		case R.id.order_rb:
			replaceView(TAB_ORDER);
			break;
		case R.id.me_rb:          
			replaceView(TAB_ME);
			break;  
		case R.id.more_rb:
			replaceView(TAB_MORE);
			break;
		}
	}

	/**
	 * 分享
	 */
	@SuppressWarnings("unused")
	private void shareWithFriends() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("text/plain");
		// 测试时候使用假数据
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "我分享");
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"I would like to share this with you...");
		startActivity(Intent.createChooser(sendIntent, getTitle()));
	}

	@Override
	protected void onDestroy() {
		// Releases the map manager held on the application object and clears the reference, so it
		// is not destroyed a second time.
		MainApplication app = (MainApplication) getApplication();
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
	}

	/**
	 * 版本升级
	 * 
	 * */
	private void showVersionUpdate(VersionResponse version) {
		// The helper is built once, with the first response and request code 1001; later calls
		// only show it again.
		if (mVersionUpdateCommon == null) {
			mVersionUpdateCommon = new VersionUpdateCommon(this, version, this,
					1001);
		}
		mVersionUpdateCommon.showDialog();
	}

	@Override
	public void onResponse(Object obj, int requestCode) {
		if (obj instanceof VersionResponse) {
			mVersionResp = (VersionResponse) obj;
			Log.i("hbd_version", "mVersionResp: " + mVersionResp);
			// The app counts as up to date only when both the version code and the version name
			// match the installed app; any difference offers the update.
			if (APPUtils.getAppVersionCode(this) == mVersionResp
					.getVersion_code()
					&& mVersionResp.getVersion_name().equals(
							APPUtils.getAppVersionName(this))) {
				if (isShowing) {
					ToastUtil.show(this, R.string.check_version_prompt);
				}
			} else {
				switch (requestCode) {
				case 1001:
					// 验证数据库中是否有这个版本,如果没有将其保存到数据库中
					if (!mDBAppVersion
							.isExists(String.valueOf(mVersionResp
									.getVersion_code()),
									mVersionResp.getVersion_name())) {
						mDBAppVersion.addVersionInfo(mVersionResp);
						this.showVersionUpdate(mVersionResp);
					} else {
						// 验证这个版本是否已经取消更新，如果没有则弹出提示框并更新
						if (!mDBAppVersion.getUserIsCancel(
								String.valueOf(mVersionResp.getVersion_code()),
								mVersionResp.getVersion_name())) {
							this.showVersionUpdate(mVersionResp);
						}
					}
					break;
				case 1002:
					// With 1002, the version is always saved and offered, ignoring any earlier
					// cancellation.
					mDBAppVersion.addVersionInfo(mVersionResp);
					this.showVersionUpdate(mVersionResp);
					break;
				}
			}
		} else if (obj instanceof Order) {
			Order order = (Order) obj;
			this.refreshOrderMark(order);
		}
	}

	/**
	 * 版本更新监听
	 * */
	@Override
	public void onUpgradel(int status) {
		// Status 0 is a cancel, recorded so later 1001 checks skip this version. Status 1 starts
		// downloading the APK from the URL in the version reply.
		mVersionUpdateCommon.dismiss();
		switch (status) {
		case 0:
			// 用户取消更新，记录到数据库
			mDBAppVersion.updateCancel(true,
					String.valueOf(mVersionResp.getVersion_code()),
					mVersionResp.getVersion_name());
			break;
		case 1:
			// 开始更新
			mDownloadUtils.sendDownloadRequest(mVersionResp.getUrl(),
					"/com.landatia.hbd/download/", "hbd.apk");
			break;
		}
	}

	@Override
	public void onFailure(String errorMsg, int responseCode, int requestCode) {
	}

	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		ToastUtil.show(MainActivity1.this, R.string.success_download);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Rebuilds the downloaded APK path under the SD card root and hands it to the package
		// installer as a file URI, then kills this process.
		String url = SDCardUtil.getSDCardPath(MainActivity1.this)
				+ "/com.landatia.hbd/download/" + "hbd.apk";
		intent.setDataAndType(Uri.parse("file://" + url),
				"application/vnd.android.package-archive");
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onError(int status) {
		// Each listed status closes the progress dialog and shows its own message; any other value
		// leaves the dialog open.
		switch (status) {
		case -3:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity1.this, R.string.SDCard_not_volume);
			break;
		case -2:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity1.this, R.string.SDCard_not_exists);
			break;
		case -1:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity1.this, R.string.hint_no_network);
			break;
		case 2:
			mProgressDialog.dismiss();
			ToastUtil.show(MainActivity1.this, R.string.msg_download_error);
			break;
		}
	}

	@Override
	public void onDownload(int compeleteSize) {
		// Progress uses the same units as the size passed to onInit, which set the bar's maximum.
		mProgressDialog.setProgress(compeleteSize);
	}

	@Override
	public void onInit(int fileSize) {
		mProgressDialog.setTitle(R.string.pd_title_download);
		// The maximum is the file size reported at the start, so the values from onDownload fill
		// the bar.
		mProgressDialog.setMax(fileSize);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

}
