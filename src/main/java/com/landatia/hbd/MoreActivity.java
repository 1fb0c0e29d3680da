/*
 * Backs the settings menu: most rows open another screen, and the QR row looks up the connected
 * Wi-Fi's shop before opening the scanner. The logout button is shown only when a user id and a
 * token are both stored. A version check through VersionBiz opens VersionUpdateCommon's dialog
 * when the server reports a higher version code, and choosing to update starts HttpDownloadUtils.
 * The download callbacks drive a horizontal progress dialog. Once the download completes, the
 * archive must carry this app's package name and signatures before an install starts and the
 * process ends. Replies from ShopBiz and VersionBiz come back through onResponse and are told
 * apart by type.
 */
package com.landatia.hbd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.biz.VersionBiz;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.common.VersionUpdateCommon;
import com.landatia.hbd.db.DBAppVersion;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.download.HttpDownloadUtils;
import com.landatia.hbd.download.HttpDwonloadListener;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.model.VersionResponse;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.APPUtils;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.NetworkUtils;
import com.landatia.library.utils.SDCardUtil;
import com.landatia.library.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Arrays;

public class MoreActivity extends BaseActivity implements View.OnClickListener,
		OnHttpListener, VersionUpdateCommon.OnUpgradeListener, HttpDwonloadListener {

	// 获取当前wifi的shop的信息
	private static final int HTTP_TAG_GET_BY_SSID = 0x01;

	private TextView mVersionNameTv;
	private String versionName;

	private ShopBiz mShopBiz;

	/**
	 * When non-empty, replaces the shop URL before the shop is passed to the scanner.
	 */
	private String baseIP;
	// 版本更新
	private VersionUpdateCommon mVersionUpdateCommon;
	/**
	 * Latest version reply; onUpgradel reads its code, name and URL for cancelling or downloading.
	 */
	private VersionResponse mVersionResp;

	private VersionBiz mVersionBiz;

	private DBAppVersion mDBAppVersion;

	private SPreferenceConfig mDbConfig;

	/**
	 * Built in initialize and shown only from onInit.
	 */
	private ProgressDialog mProgressDialog = null;
	private HttpDownloadUtils mDownloadUtils;

	// 登陆
	private UserBiz mUserBiz;
	private Button button;
	private UMSocialService mController;
	
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.more_activity);
	}

	@Override
	protected void findView() {
		mVersionNameTv = (TextView) findViewById(R.id.version_name_tv);

		findViewById(R.id.more_check_rllayout).setOnClickListener(this);
		findViewById(R.id.more_about_rllayout).setOnClickListener(this);
		findViewById(R.id.more_help_rllayout).setOnClickListener(this);
		findViewById(R.id.me_qcode_rllayout).setOnClickListener(this);
		findViewById(R.id.more_feedback_rlllayout).setOnClickListener(this);
		findViewById(R.id.more_agreement_rl).setOnClickListener(this);
		findViewById(R.id.me_share_rllayout).setOnClickListener(this);
		// Used only to delete the WEIXIN authorization on logout.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	@Override
	protected void initialize() {
		versionName = APPUtils.getAppVersionName(this);

		mDbConfig = new SPreferenceConfig(this);

		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);

		mDBAppVersion = new DBAppVersion(this);
		// HttpDownloadUtils comes from getInstance, and setting this activity as its listener
		// routes the download callbacks here.
		mDownloadUtils = HttpDownloadUtils.getInstance(this);
		mDownloadUtils.setListener(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mVersionNameTv.setText("v " + versionName);
		mShopBiz = new ShopBiz(this);
		mShopBiz.setHttpListener(this);

		if (!TextUtils.isEmpty(mDbConfig.getUserId())
				&& !TextUtils.isEmpty( mDbConfig.getToken())) {
			findViewById(R.id.me_login_rllayout).setVisibility(View.VISIBLE);
		
			button = (Button) findViewById(R.id.exitLogin_btn);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showDialog(MoreActivity.this, R.string.exit_tip,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The user id and mobile are read for clearing the selection
									// and for the logout call before updateUserInfo(null) replaces
									// the stored user data.
									ProductSelectCommon.getInstance(
											MoreActivity.this).clearUserSelect(
											mDbConfig.getUserId());
									
									mUserBiz.logout(mDbConfig.getUserMobile());
									mDbConfig.updateUserInfo(null);
									mUserBiz.resetToken("");

									// 通知退出登录
									sendBroadcast(713);

									// Both callbacks are empty, so the result of removing the
									// WEIXIN authorization is not awaited.
									mController.deleteOauth(
											MoreActivity.this,
											SHARE_MEDIA.WEIXIN,
											new SocializeListeners.SocializeClientListener() {
												@Override
												public void onStart() {
												}

												@Override
												public void onComplete(
														int status,
														SocializeEntity entity) {
												}
											});

									Intent intent = new Intent(MoreActivity.this,
											MainActivity.class);
									// CLEAR_TOP returns to an existing MainActivity and removes
									// the screens above it; this screen then finishes.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}, null);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_share_rllayout:
			startIntent(ShareAppsActivity.class);
			break;
		case R.id.me_qcode_rllayout:
			// Off Wi-Fi the scanner opens straight away; on Wi-Fi the shop is looked up by SSID
			// first, and an empty SSID does nothing.
			if (NetworkUtils.getAPNType(this) != NetworkUtils.NetType.wifi) {
				startIntent(ZxingActivity.class);
			} else {
				String ssid = VerifyCommon.getWifiSsid(this);
				if (!TextUtils.isEmpty(ssid)) {
					mShopBiz.addRequestCode(HTTP_TAG_GET_BY_SSID);
					mShopBiz.getShopInfoBySsid(ssid);
				}
			}
			break;

		case R.id.more_help_rllayout:
			startIntent(HelpActivity.class);
			break;
		case R.id.more_feedback_rlllayout:
			startIntent(FeedbackActivity.class);
			break;

		case R.id.more_check_rllayout:
			// VersionBiz is built on the first check and reused after that.
			if (mVersionBiz == null) {
				mVersionBiz = new VersionBiz(this);
				mVersionBiz.setHttpListener(this);
			}
			// 1002 tags this check; onResponse saves and shows a newer version only under this
			// code.
			mVersionBiz.addRequestCode(1002);
			mVersionBiz.getNewestVersion();

			break;

		case R.id.more_about_rllayout:
			startIntent(AboutActivity.class);
			break;
		case R.id.more_agreement_rl:
			startIntent(AgreementActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Replies are told apart by type: a ShopResponse comes from the SSID lookup and a
		// VersionResponse from the version check.
		if (response instanceof ShopResponse) {
			ShopResponse bean = (ShopResponse) response;
			// 解析数据
			if (!bean.isOpen()) {
				ToastUtil.show(this, R.string.closing_prompt);
			} else {
				if (!TextUtils.isEmpty(baseIP)) {
					bean.setShop_url(baseIP);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				bundle.putInt("to_zxing", 1);
				startIntent(ZxingActivity.class, bundle);
			}
		} else if (response instanceof VersionResponse) {
			mVersionResp = (VersionResponse) response;
			// Compares integer version codes: with 12 installed and 13 on the server, the info is
			// saved and the dialog shown; an equal or lower code shows the up-to-date prompt.
			if (APPUtils.getAppVersionCode(this) < mVersionResp.getVersion_code()) {
				switch (requestCode) {
				case 1002:
					mDBAppVersion.addVersionInfo(mVersionResp);
					showVersionUpdate(mVersionResp);
					break;

				default:
					break;
				}
			} else {
				ToastUtil.show(this, R.string.check_version_prompt);
			}
		}
	}

	/**
	 * 显示版本升级
	 */
	private void showVersionUpdate(VersionResponse version) {
		// The dialog is built once with the first version passed in, and later checks reuse it.
		if (mVersionUpdateCommon == null) {
			mVersionUpdateCommon = new VersionUpdateCommon(this, version,
					this, 1002);
		}
		mVersionUpdateCommon.showDialog();
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// A failed SSID lookup still opens the scanner, with to_zxing set but no shop data; any
		// other failure shows its message.
		if (HTTP_TAG_GET_BY_SSID == requestCode) {
			Bundle bundle = new Bundle();
			bundle.putInt("to_zxing", 1);
			startIntent(ZxingActivity.class, bundle);
		} else {
			ToastUtil.show(this, msg);
		}
	}

	/***
	 * 更新方法
	 */
	@Override
	public void onUpgradel(int status) {
		// Status 0 saves the cancel for this version code and name. Status 1 downloads into the
		// folder and file name that onComplete reads back. Any other status only closes the
		// dialog.
		mVersionUpdateCommon.dismiss();
		switch (status) {
		case 0:
			// 取消更新
			mDBAppVersion.updateCancel(true,
					String.valueOf(mVersionResp.getVersion_code()),
					mVersionResp.getVersion_name());

			break;
		case 1:
			// 下载新版本
			mDownloadUtils.sendDownloadRequest(mVersionResp.getUrl(),
					"/com.landatia.hbd/download/", "hbd.apk");
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		// Must match the folder and file name passed to sendDownloadRequest in onUpgradel.
		String filePath = SDCardUtil.getSDCardPath(this)
				+ "/com.landatia.hbd/download/" + "hbd.apk";
		// A file that fails the check stays where it is and nothing is installed.
		if (!isSignedAsThisApp(filePath)) {
			ToastUtil.show(this, R.string.msg_download_error);
			return;
		}
		ToastUtil.show(this, R.string.success_download);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		startActivity(intent);
		// 启动安装后结束当前进程
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Returns true only when the archive parses, has at least one signature and declares this
	 * app's package name, and its signature array equals the installed one element by element, in
	 * order. A NameNotFoundException for the installed package also gives false.
	 */
	private boolean isSignedAsThisApp(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onError(int status) {
		// Each listed status closes the progress dialog and shows its message; any other status
		// leaves the dialog as it is.
		switch (status) {
		case -1:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.hint_no_network);
			break;
		case 2:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.msg_download_error);
			break;
		case -3:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.SDCard_not_volume);
			break;
		case -2:
			mProgressDialog.dismiss();
			ToastUtil.show(this, R.string.SDCard_not_exists);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownload(int compeleteSize) {
		// Takes the completed size so far, not an increment, measured against the maximum set in
		// onInit.
		mProgressDialog.setProgress(compeleteSize);
	}

	@Override
	public void onInit(int fileSize) {
		// Sets the maximum to the file size and makes the dialog impossible to cancel, so it stays
		// up until onComplete or onError closes it.
		mProgressDialog.setTitle(R.string.pd_title_download);
		mProgressDialog.setMax(fileSize);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

}
