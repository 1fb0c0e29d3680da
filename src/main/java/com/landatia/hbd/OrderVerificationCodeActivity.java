/*
 * Shows an order's verification code from the "bar_code" extra both as text and as a 384 by 120
 * one-dimensional barcode image, and closes itself when no extras are passed.
 */
package com.landatia.hbd;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.utils.BarcodeCreater;
import com.landatia.library.activity.BaseActivity;

public class OrderVerificationCodeActivity extends BaseActivity {

	private TextView verificationCodeTV; // 验证码

	private String verficationCode;
	private ImageView oneDimensionalCodeIV; // 一维码
	private Bitmap oneDimensionalCode; // 一维码图片
	private TextView oneDimenCodeTV; // 一维码数字

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.order_verification_code);
	}

	@Override
	protected void findView() {
		verificationCodeTV = (TextView) this.findViewById(R.id.verificationCode);
		oneDimensionalCodeIV = (ImageView) this.findViewById(R.id.oneDimensionalCode);
		oneDimenCodeTV = (TextView) this.findViewById(R.id.oneDimenCode);
	}

	@Override
	protected void initialize() {
		Bundle one_ver_bundle = this.getIntent().getExtras();
		// With no extras there is no code to draw, so the screen finishes instead of rendering
		// empty views.
		if (one_ver_bundle == null) {
			finish();
		} else {
			this.verificationCodeTV.setText(one_ver_bundle.getString("bar_code"));
			verficationCode = one_ver_bundle.getString("bar_code");
			// The same code string feeds both text views and the bitmap, so the barcode and the
			// digits under it always match.
			oneDimensionalCode = BarcodeCreater.creatBarcode(this, verficationCode, 384, 120, false, 1);
			oneDimensionalCodeIV.setImageBitmap(oneDimensionalCode);
			oneDimenCodeTV.setText(verficationCode);
		}
	}
}
