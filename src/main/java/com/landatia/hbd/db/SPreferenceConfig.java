/*
 * Keeps the app's settings and the signed-in user's details in a private preferences file named by
 * DB_NAME. Each getter reads one key with a fallback, and each setter writes one key and commits
 * it synchronously. The constructor seeds defaults once, on a fresh or cleared file, so later
 * reads find values. updateUserInfo sets the user's name, id, token, mobile, avatar and sex
 * together. Password, mobile, token, avatar and sex are stored Base64-encoded and decoded on read,
 * and a decode failure is logged and returned as an empty string.
 */
package com.landatia.hbd.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.model.UserResponse;
import com.landatia.library.utils.BASE64;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SPreferenceConfig {

	private final String DB_NAME = "config";
	
	private Context context;
	private SharedPreferences preferences;

	public SPreferenceConfig(Context context) {
		this.context = context;
		// init must run after preferences is assigned, because it reads the stored version from
		// it.
		preferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// A stored version of 0 means the file was never seeded or the key is absent. After
		// seeding it holds the API level, which is positive, so this block runs only until the
		// file is cleared.
		if (preferences.getInt(Constants.SYS_VERSION, 0) == 0) {
			SharedPreferences.Editor sharedata = context.getSharedPreferences(DB_NAME, 
					Context.MODE_PRIVATE).edit();
			
			// Clearing wipes every key first, including keys not seeded below such as the token
			// and location, so seeding starts from an empty file.
			sharedata.clear();
			sharedata.putInt(Constants.SYS_VERSION, android.os.Build.VERSION.SDK_INT);	
			sharedata.putString(Constants.ANDROID_ID, Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));	
			sharedata.putInt(Constants.IGNORE_VERSION_CODE, 0);	
			// Only the guide flags seeded here start true; getModuleIsFirst returns false for any
			// other key that was never set.
			sharedata.putBoolean(Constants.IS_FIRST, true);
			sharedata.putBoolean(Constants.IS_HOME_GUIDE_FIRST,true);
			sharedata.putBoolean(Constants.IS_WIFI_GUIDE_FIRST,true);
			sharedata.putBoolean(Constants.IS_SHOP_GUIDE_FIRST,true);
			sharedata.putBoolean(Constants.IS_FOOD_GUIDE_FIRST,true);
			sharedata.putBoolean(Constants.IS_THIS_WIFI_SET_FIRST,true);
			DisplayMetrics dm = new DisplayMetrics();
			// The new DisplayMetrics is replaced by the resources' own metrics. Width, height and
			// density are recorded once, in whatever orientation the app had when seeding ran.
			dm = context.getResources().getDisplayMetrics();
			sharedata.putInt(Constants.WIDTH, dm.widthPixels);
			sharedata.putInt(Constants.HEIGHT, dm.heightPixels);
			sharedata.putFloat(Constants.DENSITY, dm.density); 
			sharedata.putInt(Constants.NETWORK_MODE, 0);
			sharedata.putBoolean(Constants.AUTO_SHARE, false);
			sharedata.putString(Constants.USER_ID, "");
			sharedata.putString(Constants.USER, "");
			sharedata.putString(Constants.PASSWORD, "");
			sharedata.putString(Constants.MOBILE, "");
			sharedata.putString(Constants.DEVICE_ID, "");
			sharedata.putString(Constants.AVATAR, "");
			sharedata.putString(Constants.SEX, "");
			// commit writes synchronously, so the defaults are on disk before the constructor
			// returns.
			sharedata.commit();
		}

	}
	
	
	public String getDeviceId() {
		return preferences.getString(Constants.DEVICE_ID, "");
	}
	public void setDeviceId(String DeviceId){
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putString(Constants.DEVICE_ID, DeviceId);
		sharedata.commit();
	}
	
	
	public int getSysVersion(){
		return preferences.getInt(Constants.SYS_VERSION, 0);
	}
	
	public String getAndroidId() {
		// Returns a fixed fallback string rather than an empty one when no ID was stored.
		return preferences.getString(Constants.ANDROID_ID, "!!@#$%^");
	}
	
	/**
	 * 得到当前已经忽略的版本号
	 */
	public int getVersionIgnoreCode() {
		return preferences.getInt(Constants.IGNORE_VERSION_CODE, 0);
	}
	
	/**
	 * 设置当前已经忽略的版本号
	 */
	public void setVersionIgnoreCode(int code) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putInt(Constants.IGNORE_VERSION_CODE, code);
		sharedata.commit();
	}
	
	public Boolean getIsFirst() {
		// Defaults to false when the key is missing; init seeds it true.
		return preferences.getBoolean(Constants.IS_FIRST, false );
	}
	public void setIsFirst(Boolean isFirst) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putBoolean(Constants.IS_FIRST, isFirst);
		sharedata.commit();
	}
	
	/**
	 * operate is used directly as the preference key, so it must not clash with the fixed keys.
	 * For example, passing Constants.IS_SHOP_GUIDE_FIRST with false turns off that guide flag.
	 */
	public void setModuleIsFirst(String operate,boolean isFirst){
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putBoolean(operate, isFirst);
		sharedata.commit();
	}
	
	public Boolean getModuleIsFirst(String operate){
		return preferences.getBoolean(operate, false );
	}
	

	/**
	 * 修改登陆/注册后, 用户信息
	 */
	public void updateUserInfo(UserResponse resp) {
		// A null response empties the six user fields instead. The stored password is left
		// unchanged in both branches, and each setter commits separately, so this makes six
		// writes.
		if (resp != null) {
			setUser(resp.getName());
			// String.valueOf turns a numeric id of 42 into "42".
			setUserId(String.valueOf(resp.getId()));
			setToken(resp.getToken());
			setUserMobile(resp.getMobile());
			setUserAvatar(resp.getAvatar());
			setUserSex(resp.getSex());
		} else {
			setUser("");
			setUserId("");
			setToken("");
			setUserMobile("");
			setUserAvatar("");
			setUserSex("");
		}
	}
	
	public int getWidth() {
		// The defaults of 480, 800 and 1.5 apply only when init has not stored the screen metrics.
		return preferences.getInt(Constants.WIDTH, 480);
	}
	
	public int getHeight() {
		return preferences.getInt(Constants.HEIGHT, 800);
	}
	
	public float getDensity() {
		return  preferences.getFloat(Constants.DENSITY, (float)1.5);
	}
	
	public int getNetworkMode() {
		return preferences.getInt(Constants.NETWORK_MODE, 0);
	}
	
	public void setNetworkMode(int mode) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putInt(Constants.NETWORK_MODE, mode);
		sharedata.commit();
	}
	
	public Boolean getAutoShare() {
		return preferences.getBoolean(Constants.AUTO_SHARE, false );
	}
	
	public void setAutoShare(Boolean autoShare) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putBoolean(Constants.AUTO_SHARE, autoShare);
		sharedata.commit();
	}
	
	public String getUserId() {
		return preferences.getString(Constants.USER_ID, "");
	}
	
	public void setUserId(String userId) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putString(Constants.USER_ID, userId);
		sharedata.commit();
	}
	
	public String getUser() {
		return preferences.getString(Constants.USER, "");
	}
	
	public void setUser(String user) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putString(Constants.USER, user);
		sharedata.commit();
	}
	
	public String getPassword() {
		String password = preferences.getString(Constants.PASSWORD, "");
		// An empty stored value skips decoding and is returned as is.
		if(!"".equals(password)) {
			try {
				password = new String(BASE64.decode(password));
			} catch (Exception e) {
				// Any decode failure yields an empty password rather than an exception.
				Log.e("config", e.getMessage());
				password = "";
			}
		} 

		return password;
	}
	
	public void setPassword(String password) {
		SharedPreferences.Editor sharedata = preferences.edit();

		// If encoding throws, nothing is put, so the commit leaves the previously stored password
		// in place.
		if(password != null && !"".equals(password)) {
			try {
				sharedata.putString(Constants.PASSWORD, new String(BASE64.encode(password.getBytes())));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
			}
		} else {
			sharedata.putString(Constants.PASSWORD, "");
		}

		sharedata.commit();
	}
	
	public String getUserMobile() {
		String password = preferences.getString(Constants.MOBILE, "");
		if(!"".equals(password)) {
			try {
				password = new String(BASE64.decode(password));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
				password = "";
			}
		} 
		
		return password;
	}
	/**
	 * Returns the stored mobile without Base64 decoding, that is, the encoded form written by
	 * setUserMobile.
	 */
	public String getUserMobile2() {
		String password = preferences.getString(Constants.MOBILE, "");
		return password;
	}
	
	
	public void setUserMobile(String mobile) {
		SharedPreferences.Editor sharedata = preferences.edit();

		// mobile must be non-null, since it is compared and then read with getBytes. An empty
		// mobile stores an empty string, which getUserMobile returns without decoding.
		if(!"".equals(mobile)) {
			try {
				sharedata.putString(Constants.MOBILE, new String(BASE64.encode(mobile.getBytes())));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
			}
		} else {
			sharedata.putString(Constants.MOBILE, "");
		}
		sharedata.commit();
	}

	public String getToken() {
		String token = preferences.getString(Constants.TOKEN, "");
		if(!"".equals(token)) {
			try {
				token = new String(BASE64.decode(token));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
				token = "";
			}
		} 

		return token;
	}
	
	public void setToken(String token) {
		SharedPreferences.Editor sharedata = preferences.edit();

		// TextUtils.isEmpty treats null and an empty token alike, and both are stored as an empty
		// string.
		if(!TextUtils.isEmpty(token)) {
			try {
				sharedata.putString(Constants.TOKEN, new String(BASE64.encode(token.getBytes())));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
			}
		} else {
			sharedata.putString(Constants.TOKEN,"");
		}
		sharedata.commit();
	}
	
	/**
	 *    微信绑定
	 */		
		public void setWxBind(){
			// Registers the app ID with the WeChat SDK and records the result. Both branches store
			// the value of bindRes, so the flag mirrors the latest registration attempt.
			SharedPreferences.Editor shareData = preferences.edit();
			IWXAPI api = WXAPIFactory.createWXAPI(context,null);
		    boolean bindRes = api.registerApp("YOUR_WX_APP_ID");
		    if(bindRes){
		    	shareData.putBoolean(Constants.WX_BIND,bindRes);
		    } else {
		    	shareData.putBoolean(Constants.WX_BIND,false);
		    }
		    
		    shareData.commit();
		}
		
		public boolean getWxBind(){
			// Reads false until setWxBind has run with a successful registration.
			boolean bindRes = preferences.getBoolean(Constants.WX_BIND, false);
			return bindRes;
		}
	

	public String getUserAvatar() {
		String avatar = preferences.getString(Constants.AVATAR, "");
		if(!"".equals(avatar)) {
			try {
				avatar = new String(BASE64.decode(avatar));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
				avatar = "";
			}
		} 

		return avatar;
	}
	
	public void setUserAvatar(String avatar) {
		SharedPreferences.Editor sharedata = preferences.edit();

		if(avatar != null && !"".equals(avatar)) {
			try {
				sharedata.putString(Constants.AVATAR, new String(BASE64.encode(avatar.getBytes())));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
			}
		} else {
			sharedata.putString(Constants.AVATAR, "");
		}

		sharedata.commit();
	}
	
	public String getUserSex() {
		String sex = preferences.getString(Constants.SEX, "");
		if(!"".equals(sex)) {
			try {
				sex = new String(BASE64.decode(sex));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
				sex = "";
			}
		} 

		return sex;
	}
	
	public void setUserSex(String sex) {
		SharedPreferences.Editor sharedata = preferences.edit();

		if(sex != null && !"".equals(sex)) {
			try {
				sharedata.putString(Constants.SEX, new String(BASE64.encode(sex.getBytes())));
			} catch (Exception e) {
				Log.e("config", e.getMessage());
			}
		} else {
			sharedata.putString(Constants.SEX, "");
		}

		sharedata.commit();
	}
	
	/**
	 * Longitude and latitude are kept as plain strings, not encoded, and init does not seed them,
	 * so they read empty until first set.
	 */
	public String getLongitude() {
		return preferences.getString(Constants.LONGITUDE, "");
	}
	
	public void setLongitude(String mLongitude) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putString(Constants.LONGITUDE, mLongitude);
		sharedata.commit();
	}
	
	public String getLatitude() {
		return preferences.getString(Constants.LATITUDE, "");
	}
	
	public void setLatitude(String mLatitude) {
		SharedPreferences.Editor sharedata = preferences.edit();
		sharedata.putString(Constants.LATITUDE, mLatitude);
		sharedata.commit();
	}
	
	
}
