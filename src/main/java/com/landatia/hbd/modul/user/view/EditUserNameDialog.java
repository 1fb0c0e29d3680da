/*
 * Dialog built from user_edit_user_name_dialog. The theme constructor sets a full-width window,
 * finds two buttons and a text field, and makes cancel dismiss the dialog. The confirm button is
 * left for callers to wire up through getConfirmBtn.
 */
package com.landatia.hbd.modul.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.landatia.hbd.R;

public class EditUserNameDialog extends Dialog {
	private Button cancelBtn, confirmBtn;
	private View view;
	private Window window = null;
	private EditText couponEt;

	/**
	 * Without a theme nothing is inflated or looked up, so the getters return null and touching
	 * outside does not cancel.
	 */
	public EditUserNameDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(false);
	}

	public EditUserNameDialog(Context context, int theme) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.user_edit_user_name_dialog, null);
		setContentView(view);
		window = this.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		init();
	}

	void init() {
		cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
		// The field is found by the user_coupon_add_dialog_et id, so user_edit_user_name_dialog
		// must declare a view with that id or getCouponEt returns null.
		couponEt = (EditText) view
				.findViewById(R.id.user_coupon_add_dialog_et);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				EditUserNameDialog.this.dismiss();
			}
		});
	}

	public Button getConfirmBtn() {
		return confirmBtn;
	}

	public void setConfirmBtn(Button confirmBtn) {
		this.confirmBtn = confirmBtn;
	}

	public EditText getCouponEt() {
		return couponEt;
	}

	public void setCouponEt(EditText couponEt) {
		this.couponEt = couponEt;
	}

}
