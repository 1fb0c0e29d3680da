/*
 * Shows and edits the signed-in user's profile: avatar, nickname and sex, plus links to the
 * password and phone-binding screens. initialize closes the activity unless a stored user id and
 * token are both non-empty; otherwise initInfor fills the views from SPreferenceConfig. Each edit
 * tags a UserBiz request with a code and sends it, and onResponse writes the new value into the
 * preferences only on success, then redraws through initInfor. The isOpen flag lets only one popup
 * or dialog open at a time, and each dismiss listener clears it. An avatar change runs camera or
 * gallery, then a crop activity, then an upload of the cropped file held in dropFile.
 */
package com.landatia.hbd;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landatia.hbd.app.MainApplication;
import com.landatia.hbd.biz.UserBiz;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.modul.user.view.EditUserNameDialog;
import com.landatia.hbd.utils.FileUtil1;
import com.landatia.hbd.widget.CircularImage;
import com.landatia.hbd.widget.ShadowDismissPopupWindow;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.vendor.library.utils.imageloader.core.DisplayImageOptions;
import com.vendor.library.utils.imageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MyInformationActivity extends BaseActivity implements View.OnClickListener,OnHttpListener{

	private static final int REQUEST_CODE_LOGIN = 1;
	private DisplayImageOptions imageOptiions;

	private TextView mUserNameTv;

	private CircularImage mPhotoIv;

	private SPreferenceConfig mDbConfig;

	private UserBiz mUserBiz;

	/**
	 * Codes 1–3 tag onActivityResult calls; codes 4–6 tag UserBiz requests so onResponse and
	 * onFailure can tell the edits apart.
	 */
	private final int PICK_FROM_CAMERA = 1;
	private final int PICK_FROM_FILE = 2;
	private final int CROP_FROM_CAMERA_Big = 3;
	private final int HEAD_REQUEST_CODE = 4;
	private final int HEAD_REQUEST_CODE_NAME = 5;
	private final int HEAD_REQUEST_CODE_SEX = 6;

	/**
	 * First the camera output file, then replaced in cropImageUri by the crop output file; the
	 * crop result uploads whatever it points to at that time.
	 */
	private File dropFile;
	/**
	 * Source image handed to the crop activity, set either from the camera file or from the
	 * gallery pick.
	 */
	private Uri mImageCaptureUri;
	private String imgPath;

	private TextView my_nickname_set;

	private TextView my_gender_set;
	
	private EditUserNameDialog nameDialog;
	
	/**
	 * Set before opening the avatar popup, name dialog or sex popup, and reset by their dismiss
	 * listeners, so repeated taps open nothing extra.
	 */
	private boolean isOpen = false;
	
	/**
	 * userNme and sex hold the value being sent until the server confirms it, then onResponse
	 * stores it.
	 */
	private String userNme;
	
	private String sex;
	
	PopupWindow sexPopWin = null;

	PopupWindow headPopWin = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState, String title) {
		setContentView(R.layout.my_information_act);

	}

	@Override
	protected void findView() {

		findViewById(R.id.my_icon_rllayout).setOnClickListener(this);
		findViewById(R.id.my_nickname_rllayout).setOnClickListener(this);
		findViewById(R.id.my_gender_rllayout).setOnClickListener(this);
		findViewById(R.id.me_password_rllayout).setOnClickListener(this);
		findViewById(R.id.me_phone_number_rllayout).setOnClickListener(this);


		mPhotoIv = (CircularImage) findViewById(R.id.photo_iv);
		my_nickname_set=(TextView) findViewById(R.id.my_nickname_set);
		my_gender_set=(TextView) findViewById(R.id.my_gender_set);
	}

	@Override
	protected void initialize() {
		imageOptiions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.my_default_avatar).
		showImageOnFail(R.drawable.my_default_avatar).
		showImageOnLoading(R.drawable.my_default_avatar).build();;
		mDbConfig = new SPreferenceConfig(this);
		
		mUserBiz=new UserBiz(this);
		mUserBiz.setHttpListener(this);
		
		if(!TextUtils.isEmpty(mDbConfig.getUserId()) && !TextUtils.isEmpty(mDbConfig.getToken())){
			initInfor();
		}else{
			finish();
		}

	}
	void initInfor(){
		// An empty stored avatar passes an empty string, so the loader shows the default avatar
		// set by showImageForEmptyUri; otherwise the stored path is appended to a fixed host.
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(mDbConfig.getUserAvatar())?"":("http://www.avatar-host.example/"+mDbConfig.getUserAvatar()), mPhotoIv, imageOptiions);
		my_nickname_set.setText(mDbConfig.getUser()+"");
		// Cleared first so that a sex code other than "1" or "2" leaves the field blank.
		my_gender_set.setText("");
		if(mDbConfig.getUserSex()!=null){
			if(mDbConfig.getUserSex().equals("1")){
				my_gender_set.setText("男");
			}else if(mDbConfig.getUserSex().equals("2")){
				my_gender_set.setText("女");
			}
		}
	}
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.my_icon_rllayout:
			if (!isOpen) {
				isOpen = true;
				showShopTwoPopupWindow();
			}
			break;
		case R.id.my_nickname_rllayout:
			if (!isOpen) {
				isOpen = true;
				// The dialog and its listeners are created only once; later opens reuse it and
				// only refill the text.
				if (nameDialog == null) {
					nameDialog = new EditUserNameDialog(this, R.style.dialog);
					nameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isOpen = false;
						}
					});
					nameDialog.getConfirmBtn().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Trimmed input is checked: empty gives one prompt, and fewer than 4
							// characters gives a length message, so "abc" is rejected and "abcd"
							// is sent.
							if (nameDialog.getCouponEt().getText().toString().trim().equals("")) {
								ToastUtil.show(MyInformationActivity.this, "请输入昵称");
							} else if (nameDialog.getCouponEt().getText().toString().trim().length()<4) {
								ToastUtil.show(MyInformationActivity.this, "昵称长度在4-10位");
							} else {
								// Kept so onResponse can store the name once the request succeeds.
								userNme = nameDialog.getCouponEt().getText().toString().trim();
								mUserBiz.addRequestCode(HEAD_REQUEST_CODE_NAME);
								mUserBiz.modifiyNickname(nameDialog.getCouponEt().getText().toString().trim());
								// The field is cleared before dismiss; each reopen refills it from
								// the stored name.
								nameDialog.getCouponEt().setText("");
								nameDialog.dismiss();
							}
						}
					});
					nameDialog.getCouponEt().setText(mDbConfig.getUser()+"");
					// Puts the cursor after the prefilled name.
					nameDialog.getCouponEt().setSelection(nameDialog.getCouponEt().getText().toString().length());
					nameDialog.show();
				} else {
					if (!nameDialog.isShowing()) {
						nameDialog.getCouponEt().setText(mDbConfig.getUser()+"");
						nameDialog.getCouponEt().setSelection(nameDialog.getCouponEt().getText().toString().length());
						nameDialog.show();
					}
				}
			}
			break;
		case R.id.my_gender_rllayout:
			if (!isOpen) {
				isOpen = true;
				showSxePopupWindow();
			}
			break;
		case R.id.me_password_rllayout :
			
			// The password and phone screens both receive the stored mobile under the key
			// "mobile".
			bundle=new Bundle();
			bundle.putString("mobile", mDbConfig.getUserMobile());
			startIntent(ChangePasswordActivity.class,bundle);
			break;
		case R.id.me_phone_number_rllayout :
			bundle=new Bundle();
			bundle.putString("mobile", mDbConfig.getUserMobile());
			startIntent(MobileBindingActivity.class, bundle);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResponse(Object response, int requestCode) {
		if (HEAD_REQUEST_CODE == requestCode) {
			// The avatar response is expected to be the new avatar path as a String; a null
			// response changes nothing.
			String head = (String) response;
			if (head != null) {
				mDbConfig.setUserAvatar(head);
				initInfor();
			}
		}else if(HEAD_REQUEST_CODE_NAME == requestCode){
			// Name and sex are stored only when the response is Boolean true.
			if(response instanceof Boolean && (Boolean)response){
				mDbConfig.setUser(userNme);
				initInfor();
			}
		}else if(HEAD_REQUEST_CODE_SEX == requestCode){
			if(response instanceof Boolean && (Boolean)response){
				mDbConfig.setUserSex(sex);
				initInfor();
			}
		}
	}
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Each of the three edit requests shows the server message; other request codes are
		// ignored.
		switch (requestCode) {
		case HEAD_REQUEST_CODE:
			ToastUtil.show(this, msg);
			break;
		case HEAD_REQUEST_CODE_NAME:
			ToastUtil.show(this, msg);
			break;
		case HEAD_REQUEST_CODE_SEX:
			ToastUtil.show(this, msg);
			break;
		}
	}
	
	/**
	 * The sex popup is inflated anew on each call and shown at the bottom, anchored on the icon
	 * row.
	 */
	private void showSxePopupWindow() {
		View layout = LayoutInflater.from(this).inflate(R.layout.user_myinformation_sex_pow, null);
		Button head1Btn = (Button) layout.findViewById(R.id.user_myinformation_head1_btn);
		head1Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice records the pending value, sends it, and dismisses, which clears
				// isOpen.
				sex = "1";
				mUserBiz.addRequestCode(HEAD_REQUEST_CODE_SEX);
				mUserBiz.modifiySex("1");
				sexPopWin.dismiss();
			}
		});
		Button head2Btn = (Button) layout.findViewById(R.id.user_myinformation_head2_btn);
		head2Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "2";
				mUserBiz.addRequestCode(HEAD_REQUEST_CODE_SEX);
				mUserBiz.modifiySex("2");
				sexPopWin.dismiss();
			}
		});
		Button cancelBtn = (Button) layout.findViewById(R.id.user_myinformation_head_cancel_btn);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexPopWin.dismiss();
			}
		});
		sexPopWin = new ShadowDismissPopupWindow(this, layout);
		sexPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpen = false;
			}
		});
		sexPopWin.showAtLocation((View) findViewById(R.id.my_icon_rllayout), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; isOpen was already cleared when the popup was
		// dismissed.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				// The camera wrote into dropFile, which mImageCaptureUri already points to, so the
				// crop can start directly at 720×720.
				cropImageUri(720, 720, CROP_FROM_CAMERA_Big);
				break;
			case PICK_FROM_FILE:
				// The gallery's Uri is resolved to a real file path and wrapped as a file Uri; any
				// exception is swallowed, so the crop is simply skipped.
				mImageCaptureUri = data.getData();
				try {
				    File imageFile = new File(FileUtil1.getRealPath(this, mImageCaptureUri));
					mImageCaptureUri = Uri.fromFile(imageFile);
					cropImageUri(720, 720, CROP_FROM_CAMERA_Big);
				} catch (Exception e) {
				}
				break;
			case CROP_FROM_CAMERA_Big:
				// dropFile is the crop output file at this point, and its absolute path is
				// uploaded under HEAD_REQUEST_CODE.
				if (dropFile != null) {
					imgPath = dropFile.getAbsolutePath();
					try {
						mUserBiz.addRequestCode(HEAD_REQUEST_CODE);
						mUserBiz.uploadHead(imgPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void showShopTwoPopupWindow() {
		View layout = LayoutInflater.from(this).inflate(R.layout.user_myinformation_head_pow, null);
		Button head1Btn = (Button) layout.findViewById(R.id.user_myinformation_head1_btn);
		head1Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromCamera();
				headPopWin.dismiss();
			}
		});
		Button head2Btn = (Button) layout.findViewById(R.id.user_myinformation_head2_btn);
		head2Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromFile();
				headPopWin.dismiss();
			}
		});
		Button cancelBtn = (Button) layout.findViewById(R.id.user_myinformation_head_cancel_btn);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headPopWin.dismiss();
			}
		});
		headPopWin = new ShadowDismissPopupWindow(this, layout);
		headPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpen = false;
			}
		});
		headPopWin.showAtLocation((View) findViewById(R.id.my_icon_rllayout), Gravity.BOTTOM, 0, 0);
	}

	private void pickFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamped name keeps each capture in its own file; parent folders are created
		// first.
		dropFile = new File(MainApplication.IMGCACHE, "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		dropFile.getParentFile().mkdirs(); 
		// A file already at that path is deleted and recreated empty.
		if (dropFile.exists()) {
			dropFile.delete();
			try {
				dropFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Passed as EXTRA_OUTPUT so the full-size image lands in dropFile, and the same Uri is
		// later the crop source.
		mImageCaptureUri = Uri.fromFile(dropFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void pickFromFile() {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// A chooser lets the user pick any app that returns an image; the result arrives as
		// PICK_FROM_FILE.
		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);

	}

	private void cropImageUri(int outputX, int outputY, int requestCode) {
		// The cache folder is created if it is missing, so the crop app can write its output
		// there.
		File file=new File(MainApplication.IMGCACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Replaces the camera file reference; the crop app writes here through the "output" extra.
		dropFile = new File(MainApplication.IMGCACHE, "tmp_avatar2_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		Uri dropUri = Uri.fromFile(dropFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageCaptureUri, "image/*");
		intent.putExtra("crop", "true");
		// Checks whether any installed activity handles the crop action; if none does, only a
		// toast is shown and no result will arrive.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		int size = list.size();
		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
		} else {
			// Square 1:1 crop scaled to the requested size; with return-data false the image comes
			// back through the output file instead of inside the result Intent.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("output", dropUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, requestCode);

		}
	}

}
