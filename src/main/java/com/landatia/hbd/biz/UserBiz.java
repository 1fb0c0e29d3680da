/*
 * Wraps the account endpoints: login, two signup variants, password and mobile changes, logout,
 * SMS codes, feedback, push-device registration, third-party authorization checks, profile edits
 * and avatar upload. Most methods assemble a NameValuePair list and pass it to doPost with a path
 * and a response class: UserResponse where account data comes back, Boolean for yes/no actions,
 * and null for logout. Login and both signups append the same device block: source_type 1, app
 * version code and name, phone model, OS release, local IP and the stored device id. uploadHead
 * alone bypasses doPost and sends a multipart body through the HTTP manager, adding the token
 * itself.
 */
package com.landatia.hbd.biz;

import android.content.Context;
import android.os.Build;

import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.model.UserResponse;
import com.landatia.library.utils.APPUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:登入注册等操作
 */
public class UserBiz extends BizBase {

    public UserBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 登入
     *
     * @param mobile
     * @param password
     */
    public void login(String mobile, String password) {
        // 参数列表
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("password", password));

        // The device fields below are read at call time, so each request reports the current
        // version, model, OS release and IP rather than values captured at construction.
        params.add(new BasicNameValuePair("source_type", String.valueOf(1)));// 来源（1代表手机）
        params.add(new BasicNameValuePair("app_version", String.valueOf(APPUtils.getAppVersionCode(mContext))));// app版本
        params.add(new BasicNameValuePair("app_name", APPUtils.getAppVersionName(mContext)));// app版本name
        params.add(new BasicNameValuePair("phone_model", APPUtils.getPhoneModel(mContext)));// 设备型号
        params.add(new BasicNameValuePair("phone_edition", Build.VERSION.RELEASE));// 操作系统版本
        params.add(new BasicNameValuePair("ip", APPUtils.getLocalIpAddress()));// 登陆Ip

        // mDbConfig is inherited state; the device id it holds is the same value that register and
        // logout send.
        params.add(new BasicNameValuePair("device_id", (mDbConfig.getDeviceId())));

        doPost("/v_4_app/Index/login", UserResponse.class, params);
    }

    /**
     * 注册
     *
     * @param mobile
     * @param name
     * @param password
     * @param code
     */
    public void register(String mobile, String name, String password, String code) {
        // 参数列表
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Plain signup carries the SMS code along with the name; the device block after it repeats
        // login's exactly.
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("code", code));

        params.add(new BasicNameValuePair("source_type", String.valueOf(1)));// 来源（1代表手机）
        params.add(new BasicNameValuePair("app_version", String.valueOf(APPUtils.getAppVersionCode(mContext))));// app版本
        params.add(new BasicNameValuePair("app_name", APPUtils.getAppVersionName(mContext)));// app版本name
        params.add(new BasicNameValuePair("phone_model", APPUtils.getPhoneModel(mContext)));// 设备型号
        params.add(new BasicNameValuePair("phone_edition", Build.VERSION.RELEASE));// 操作系统版本
        params.add(new BasicNameValuePair("ip", APPUtils.getLocalIpAddress()));// 登陆Ip
        params.add(new BasicNameValuePair("device_id", (mDbConfig.getDeviceId())));

        doPost("/v_4_app/Index/signup", UserResponse.class, params);
    }

    /**
     * 注册(微信登入第三方验证)
     *
     * @param mobile
     * @param password
     * @param sex
     * @param nickname
     * @param headimgurl
     * @param unicode
     * @param type
     * @param code
     */
    public void register(String mobile, String password, String sex, String nickname, String headimgurl, String unicode,
                         String type, String code) {
        // 参数列表
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Third-party signup sends profile data from the external account (sex, nickname, avatar
        // URL) together with unicode and type, the same pair checkEmpower posts, plus the SMS
        // code. It shares the name register with the four-argument form, and Java picks between
        // them by argument count.
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("sex", sex));
        params.add(new BasicNameValuePair("nickname", nickname));
        params.add(new BasicNameValuePair("headimgurl", headimgurl));
        params.add(new BasicNameValuePair("unicode", unicode));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("code", code));

        params.add(new BasicNameValuePair("source_type", String.valueOf(1)));// 来源（1代表手机）
        params.add(new BasicNameValuePair("app_version", String.valueOf(APPUtils.getAppVersionCode(mContext))));// app版本
        params.add(new BasicNameValuePair("app_name", APPUtils.getAppVersionName(mContext)));// app版本name
        params.add(new BasicNameValuePair("phone_model", APPUtils.getPhoneModel(mContext)));// 设备型号
        params.add(new BasicNameValuePair("phone_edition", Build.VERSION.RELEASE));// 操作系统版本
        params.add(new BasicNameValuePair("ip", APPUtils.getLocalIpAddress()));// 登陆Ip
        params.add(new BasicNameValuePair("device_id", (mDbConfig.getDeviceId())));
        doPost("/v_4_app/index/signup", UserResponse.class, params);

    }

    /**
     * 修改密码(防止未登陆)
     *
     * @param mobile
     * @param password
     * @param code
     */
    public void changePassword(String mobile, String password, String code) {
        // Identifies the account by mobile plus SMS code; compare changePassword(String), which
        // sends only the new password to a modifiyPassword path.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("code", code));
        doPost("/v_4_app/Index/modifiyPassword", Boolean.class, params);
    }

    /**
     * 登出
     *
     * @param mobile
     */
    public void logout(String mobile) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("device_id", (mDbConfig.getDeviceId())));
        params.add(new BasicNameValuePair("source_type", String.valueOf(1)));// 来源（1代表手机）
        // No response type is passed, and the token is cleared on the next line as soon as doPost
        // returns, without checking any server answer.
        doPost("/v_4_app/Index/logout", null, params);
        // 最好判断
        clearToken();
    }

    /**
     * 发短息
     *
     * @param mobile
     * @param type
     */
    public void sendAuthCode(String mobile, int type) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        // type is an int code chosen by the caller and sent as its decimal text, so for example 2
        // becomes "2".
        params.add(new BasicNameValuePair("type", String.valueOf(type)));

        doPost("/v_4_app/Index/sendMessage", Boolean.class, params);

    }

    /**
     * Only delegates to BizBase; the override changes no behaviour.
     */
    @Override
    public void setToken(String token) {
        super.setToken(token);
    }

    /**
     * 意见反馈
     *
     * @param phone
     * @param contex
     */
    public void sendFeedBack(String phone, String contex) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("text", contex));
        // Feedback uses its own key names: phone_type carries the model and app_version carries
        // the version name, whereas login sends the version code under app_version.
        params.add(new BasicNameValuePair("phone_type", APPUtils.getPhoneModel(mContext)));
        params.add(new BasicNameValuePair("app_version", APPUtils.getAppVersionName(mContext)));
        doPost("/v_4_app/opinion/set", Boolean.class, params);

    }


    /**
     * 百度推送接口
     *
     * @param device_id
     */
    public void addDeviceId(String device_id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The caller supplies the device id here, unlike login and logout, which read it from
        // mDbConfig.
        params.add(new BasicNameValuePair("device_id", device_id));
        params.add(new BasicNameValuePair("source_type", String.valueOf(1)));// 来源（1代表手机）
        doPost("/v_4_app/public/addBaiudPushInfo", Boolean.class, params);
    }

    /**
     * 检查微信是否授权(第三方内对只有判断第三方号码是埋作有注册的功能)
     *
     * @param unicode
     * @param type
     */
    public void checkEmpower(String unicode, String type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // unicode and type are the same pair the third-party register sends, so this check can run
        // before that signup.
        params.add(new BasicNameValuePair("unicode", unicode));
        params.add(new BasicNameValuePair("type", type));
        doPost("/v_4_app/index/checkEmpower", UserResponse.class, params);
    }

    /**
     * 个人中心修改登陆密码
     *
     * @param password
     */
    public void changePassword(String password) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The list holds only the new password; nothing in it names the account.
        params.add(new BasicNameValuePair("password", password));
        doPost("/v_4_app/index/modifiyPassword", Boolean.class, params);

    }

    /**
     * 修改绑定手机号码
     *
     * @param mobile
     * @param new_mobile
     * @param code
     */
    public void changeBindingMobile(String mobile, String new_mobile, String code) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Both the old and new numbers go with the code, and the reply is parsed as UserResponse.
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("new_mobile", new_mobile));
        params.add(new BasicNameValuePair("code", code));

        doPost("/v_4_app/index/modifiyMobile", UserResponse.class, params);
    }

    /**
     * 头像上传, 单独写;
     *
     * @param head_path
     */
    public void uploadHead(String head_path) throws UnsupportedEncodingException {

        // Content Type Multipart布局（文件、参数）
        MultipartEntity postInfo = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The part is labelled image/jpeg whatever the file's real format, and the File is built
        // from the path as given, with no existence check here.
        FileBody img_file = new FileBody(new File(head_path), "image/jpeg");

        // Multipart bodies bypass doPost, so the token is added by hand as a UTF-8 text part; the
        // UnsupportedEncodingException in the signature comes from this StringBody constructor.
        StringBody user_Token = new StringBody(getToken(), Charset.forName("UTF-8"));

        postInfo.addPart("avatar", img_file);
        postInfo.addPart("token", user_Token);
        // The full URL is Constants.getServerUrl() plus the path, and the reply is read as a
        // String.
        getHttpManager().executeUpload(Constants.getServerUrl() + "/v_4_app/index/changeAvatar", postInfo, String.class);

    }

    /**
     * 修改个人资料昵称
     *
     * @param nickname
     */
    public void modifiyNickname(String nickname) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Profile edits send one field each and expect a Boolean reply.
        params.add(new BasicNameValuePair("nickname", nickname));
        doPost("/v_4_app/index/modifiyNickname", Boolean.class, params);
    }

    /**
     * 修改个人资料性别
     *
     * @param sex
     */
    public void modifiySex(String sex) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sex", sex));
        doPost("/v_4_app/index/modifiySex", Boolean.class, params);
    }

    /**
     * 验证手机验证码
     *
     * @param mobile
     * @param code
     */
    public void checkMessage(String mobile, String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Verifies a code without changing anything, posting the same mobile and code pair that
        // other calls send.
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("code", code));
        doPost("/v_4_app/index/checkMessage", Boolean.class, params);
    }

}
