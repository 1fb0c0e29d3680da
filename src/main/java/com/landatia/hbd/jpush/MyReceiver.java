/*
 * Handles JPush broadcasts and turns them into local storage, notifications, in-app broadcasts or
 * screen launches. A registration broadcast stores the device id in preferences and uploads it
 * through UserBiz. A custom message is saved to the message center when it is a system message,
 * then processCustomMessage builds a notification that opens an order detail screen chosen by
 * order_type. A received notification is saved when it is a system message; otherwise it becomes
 * an in-app broadcast code. An opened notification routes a system message to the message center
 * or an HTML page, and routes anything else through toClass.
 */
package com.landatia.hbd.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landatia.hbd.DestineOrderDetailActivity;
import com.landatia.hbd.GolfOrderDetailActivity;
import com.landatia.hbd.HourlyOrderDetailActivity;
import com.landatia.hbd.HtmlActivity;
import com.landatia.hbd.MessageCenterActivity;
import com.landatia.hbd.OrderDetailActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.db.DbMessageCenter;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.PushResponse;
import com.landatia.hbd.modul.paybill.PayBillWaitDetailActivity;
import com.landatia.hbd.modul.takeout.activity.TakeoutDetailActivity;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver implements OnHttpListener {
	/**
	 * 外卖
	 */
	private static final int PUSH_TYPE_RESTAUANTS = 1;
	/**
	 * 超市
	 */
	private static final int PUSH_TYPE_SUPERMARKET = 2;
	/**
	 * 休闲
	 */
	private static final int PUSH_TYPE_SHOP = 3;
	/**
	 * 生活
	 */
	private static final int PUSH_TYPE_LIFE = 4;
	/**
	 * 娱乐
	 */
	private static final int PUSH_TYPE_ENTERTAIMENT = 5;
	/** 预定 */
	private static final int PUSH_TYPE_DESTINE = 6;
	/** 减单支付 */
	private static final int PUSH_TYPE_REDUCE = 7;
	/**
	 * Created lazily by initUserBiz, which also registers this receiver as its HTTP listener.
	 */
	private UserBiz mUserBiz;
	/**
	 * Assigned at the start of every onReceive; processCustomMessage reads this field instead of
	 * taking a context parameter.
	 */
	private Context context;
	private SPreferenceConfig mDbConfig;
	private String deviceId;
	private DbMessageCenter dbMessageCenter;
	/**
	 * Unlike the order-type constants, these two are compared with bean.getState() in toClass, not
	 * with order_type.
	 */
	private static final int PUSH_TYPE_CHANGE_DESK = 8;
	private static final int PUSH_TYPE_CONFIRM_ADD = 9;
	/**
	 * 支付
	 */
	private static final int PUSH_TYPE_PAY = 7;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must be set before processCustomMessage runs, because that method uses this field to
		// reach the NotificationManager.
		this.context = context;
		dbMessageCenter = new DbMessageCenter(context);
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			deviceId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			initDbConfig(context);
			// The id is stored locally first and then uploaded; the empty onResponse and onFailure
			// callbacks ignore the upload result.
			mDbConfig.setDeviceId(deviceId);
			LogUtil.info(getClass(), deviceId);
			initUserBiz(context);
			mUserBiz.addDeviceId(deviceId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			LogUtil.info(getClass(), "[MyReceiver] 接收到推送下来的自定义消息: " + message);
			try {
				// If the payload is not valid JSON, the exception is printed and execution still
				// reaches processCustomMessage below.
				JSONObject jsonObject = new JSONObject(message);
				String content = jsonObject.optString("content");
				String send_time = jsonObject.optString("send_time");
				String url = jsonObject.optString("url");
				String msg_type = jsonObject.optString("msg_type");
				String title = jsonObject.optString("title");
				// optString returns an empty string for a missing key, so this comparison cannot
				// hit a null.
				if (msg_type.equals("system_msg")) {
					// The received paths save the message with status "1"; the opened path saves
					// it with "2".
					dbMessageCenter.addMessage(content, send_time, url, msg_type, title, String.valueOf(1));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs for every custom message, including system ones. A notification appears only if
			// Gson parsing and the integer parse of order_type both succeed; otherwise the
			// exception is swallowed inside.
			processCustomMessage(message);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// For notifications, the custom fields arrive in EXTRA_EXTRA as a JSON string rather
			// than in EXTRA_MESSAGE.
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.info(getClass(), "[MyReceiver] 接收到推送下来的通知的ID: " + message);
			try {
				JSONObject jsonObject = new JSONObject(message);
				String content = jsonObject.optString("content");
				String send_time = jsonObject.optString("send_time");
				String url = jsonObject.optString("url");
				String msg_type = jsonObject.optString("msg_type");
				String title = jsonObject.optString("title");
				if (msg_type.equals("system_msg")) {
					dbMessageCenter.addMessage(content, send_time, url, msg_type, title, String.valueOf(1));
				} else {
					if (!TextUtils.isEmpty(message)) {
						Gson gson = new GsonBuilder().create();
						PushResponse bean = gson.fromJson(message, PushResponse.class);
						if (bean != null) {
							// A missing or non-numeric order_type throws here and is caught by the
							// generic Exception handler below. For example, "3" sends 603 and "1"
							// sends 602. "7" matches PUSH_TYPE_PAY, which has the same value as
							// PUSH_TYPE_REDUCE, and sends 601. Any other type, such as "2", sends
							// nothing.
							switch (Integer.parseInt(bean.getOrder_type())) {
							case PUSH_TYPE_RESTAUANTS:
								sendBroadcast(context, 602);
								break;
							case PUSH_TYPE_SHOP:
								sendBroadcast(context, 603);
								break;
							case PUSH_TYPE_PAY:
								sendBroadcast(context, 601);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.info(getClass(), "[MyReceiver]接收到推送下来打开了通知的: " + message);
			try {
				JSONObject jsonObject = new JSONObject(message);
				String content = jsonObject.optString("content");
				String send_time = jsonObject.optString("send_time");
				String url = jsonObject.optString("url");
				String msg_type = jsonObject.optString("msg_type");
				String title = jsonObject.optString("title");
				if (msg_type.equals("system_msg")) {
					dbMessageCenter.addMessage(content, send_time, url, msg_type, title, String.valueOf(2));
					// optString never yields null, so in practice only an empty url leads to the
					// message center.
					if (url == null || url.equals("")) {
						Intent i = new Intent(context, MessageCenterActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					} else {
						Intent i = new Intent(context, HtmlActivity.class);
						Bundle bundle1 = new Bundle();
						// The HTML screen reads the keys "ad_url" and "title"; the message content
						// is used as the page title.
						bundle1.putString("ad_url", url);
						bundle1.putString("title", content);
						i.putExtras(bundle1);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					}
				} else {
					// Non-system notifications open a screen chosen from the parsed PushResponse.
					toClass(context, message);
				}
			} catch (JSONException e) {
				// Only JSONException is caught here; toClass handles its own exceptions.
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			// 不处理 RICH PUSH 回调

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// The flag defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogUtil.info(getClass(), "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			LogUtil.info(getClass(), "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Created once per receiver instance and then reused.
	 */
	private void initDbConfig(Context context) {
		if (mDbConfig == null) {
			mDbConfig = new SPreferenceConfig(context);
		}
	}

	private void initUserBiz(Context context) {
		if (mUserBiz == null) {
			mUserBiz = new UserBiz(context);
			// Registers this receiver so that addDeviceId results come back to the empty callbacks
			// below.
			mUserBiz.setHttpListener(this);
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {

	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
	}

	/**
	 * Builds the extras first: data as order_id, source as order_type parsed to int, isNotice true
	 * and shop_id. It then picks a target activity and starts it. Any exception, including parse
	 * failures, is silently dropped.
	 */
	private void toClass(Context context, String message) {
		try {
			if (!TextUtils.isEmpty(message)) {
				Gson gson = new GsonBuilder().create();
				PushResponse bean = gson.fromJson(message, PushResponse.class);

				Bundle mBundle = new Bundle();
				mBundle.putString("data", bean.getOrder_id());
				mBundle.putInt("source", Integer.parseInt(bean.getOrder_type()));
				mBundle.putBoolean("isNotice", true);
				mBundle.putString("shop_id", String.valueOf(bean.getShop_id()));
				
				if (bean != null) {
					Class toClazz = OrderDetailActivity.class;
					// State 7 forces ToShopFirstAfterDetailActivity with isNotice false, whatever
					// the order type. States 8 and 9 clear isNotice and fall through to the
					// order-type choice. For example, state 8 with order_type 6 opens
					// DestineOrderDetailActivity with isNotice false.
					switch (bean.getState()) {
					case 7:
						mBundle.putBoolean("isNotice", false);
						toClazz = ToShopFirstAfterDetailActivity.class;
						break;
					case PUSH_TYPE_CHANGE_DESK:
					case PUSH_TYPE_CONFIRM_ADD:
						mBundle.putBoolean("isNotice", false);
						// 继续按订单类型选择页面
					default:
						// Order types not listed here keep the default OrderDetailActivity.
						switch (Integer.parseInt(bean.getOrder_type())) {
						case PUSH_TYPE_RESTAUANTS:
							toClazz = TakeoutDetailActivity.class;
							break;
						case PUSH_TYPE_SUPERMARKET:
							toClazz = OrderDetailActivity.class;
							break;
						case PUSH_TYPE_SHOP:
							toClazz = ToShopFirstAfterDetailActivity.class;
							break;
						case PUSH_TYPE_LIFE:
							toClazz = OrderDetailActivity.class;
							break;
						case PUSH_TYPE_ENTERTAIMENT:
							toClazz = GolfOrderDetailActivity.class;
							break;
						case PUSH_TYPE_DESTINE:
							toClazz = DestineOrderDetailActivity.class;
							break;
						case PUSH_TYPE_PAY:
							toClazz = PayBillWaitDetailActivity.class;
							break;
						}
						break;
					}
					Intent notificationIntent = new Intent(context, toClazz);
					notificationIntent.putExtras(mBundle);
					// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
					// with SINGLE_TOP reuses an existing instance of the target if one is on the
					// stack.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(notificationIntent);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 发广播
	 */
	private void sendBroadcast(Context mContext, int value) {
		try {
			// The broadcast action is the app's own package name plus ".broadcast", with the code
			// in the int extra "intent". A NameNotFoundException is ignored, so nothing is sent.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			Intent intent = new Intent();
			intent.setAction(info.packageName + ".broadcast");
			intent.putExtra("intent", value);
			mContext.sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Posts a system notification for a custom message; a tap opens the detail screen for its
	 * order type. Parse or notification errors are swallowed by the empty catch.
	 */
	private void processCustomMessage(String message) {
		try {
			if (!TextUtils.isEmpty(message)) {
				Gson gson = new GsonBuilder().create();
				PushResponse bean = gson.fromJson(message, PushResponse.class);
				if (bean != null) {
					Class toClazz = OrderDetailActivity.class;
					// Here order type 1 maps to OrderDetailActivity, whereas toClass sends it to
					// TakeoutDetailActivity.
					switch (Integer.parseInt(bean.getOrder_type())) {
					case PUSH_TYPE_RESTAUANTS:
						toClazz = OrderDetailActivity.class;
						break;
					case PUSH_TYPE_SUPERMARKET:
						toClazz = OrderDetailActivity.class;
						break;
					case PUSH_TYPE_SHOP:
						toClazz = ToShopFirstAfterDetailActivity.class;
						break;
					case PUSH_TYPE_LIFE:
						// Only shop_type 8 switches life orders to the hourly screen; other life
						// orders keep OrderDetailActivity. A non-numeric shop_type throws and no
						// notification is shown.
						if (Integer.parseInt(bean.getShop_type()) == 8) {// 时租车
							toClazz = HourlyOrderDetailActivity.class;
						}
						break;
					case PUSH_TYPE_ENTERTAIMENT:
						toClazz = GolfOrderDetailActivity.class;
						break;
					case PUSH_TYPE_DESTINE:
						toClazz = DestineOrderDetailActivity.class;
						break;
					case PUSH_TYPE_PAY:
						toClazz = PayBillWaitDetailActivity.class;
						break;
					}
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					int icon = R.drawable.ic_launcher;
					// The ticker shows the raw JSON message text, while the title and body come
					// from notice_title and notice_message.
					CharSequence tickerText = message;
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);
					Intent notificationIntent = new Intent(context, toClazz);
					Bundle mBundle = new Bundle();
					mBundle.putString("data", bean.getOrder_id());
					mBundle.putInt("source", Integer.parseInt(bean.getOrder_type()));
					// isList is set only on this path, not in toClass.
					mBundle.putBoolean("isList", true);
					mBundle.putBoolean("isNotice", true);
					mBundle.putString("shop_id", String.valueOf(bean.getShop_id()));
					
					notificationIntent.putExtras(mBundle);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

					notification.defaults |= Notification.DEFAULT_VIBRATE;

					// The sound is taken from the app's raw resource through an android.resource
					// URI built from the package name.
					notification.sound = Uri
							.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

					// Request code 0 with FLAG_UPDATE_CURRENT means each new notification
					// overwrites the extras of the existing PendingIntent.
					PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context, bean.getNotice_title(), bean.getNotice_message(), intent);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// The fixed id 0 makes each new notification replace the previous one instead
					// of stacking.
					notificationManager.notify(0, notification);
				}
			}
		} catch (Exception e) {
		}
	}
}
