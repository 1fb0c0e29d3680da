/*
 * Lets the user choose a personal or company invoice and edit its title text, then returns both to
 * the caller with RESULT_OK. The caller passes EXTRAS_MESSAGE and EXTRAS_SELECTED, and the same
 * keys carry the result back. initialize reuses onClick to apply the incoming selection.
 */
package com.landatia.hbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.landatia.library.activity.BaseActivity;

/**
 * 生成发票Activity
 *
 */
public class GenerateInvoicesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The values 2 and 1 travel in EXTRAS_SELECTED both into this screen and back out.
	 */
	public static final int SLIDE_TO_PERSONAL = 2;
	public static final int SLIDE_TO_COMPANY = 1;
	public static final String EXTRAS_SELECTED =  "extras_selected";
	public static final String EXTRAS_MESSAGE = "extras_message";
	private EditText mInvoicesEt;
	private ImageView mCompanyIv;
	private ImageView mPersonalIv;
	/**
	 * Defaults to personal until initialize applies the caller's selection.
	 */
	private int mInvoicesType = SLIDE_TO_PERSONAL;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		// 让EditText不获得焦点
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.generate_invoices);
	}

	@Override
	protected void findView() {
		mInvoicesEt = (EditText) findViewById(R.id.etInvoices);
		mPersonalIv = (ImageView) findViewById(R.id.Personal_isSelected_iv);
		mCompanyIv = (ImageView) findViewById(R.id.company_isSelected_iv);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.company_rl).setOnClickListener(this);
		findViewById(R.id.personal_rl).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		// Requires extras; a missing EXTRAS_SELECTED gives 0, which falls to the default branch
		// and selects company.
		Bundle bundle  =  getIntent().getExtras();
		String message = bundle.getString(EXTRAS_MESSAGE);
		// The message is set before the selection is applied, so choosing personal afterwards
		// overwrites it with R.string.personal. Example: select 2 with message "X" shows the
		// personal string, not "X".
		if (!TextUtils.isEmpty(message)) {
			mInvoicesEt.setText(message);
		}
		int select = bundle.getInt(EXTRAS_SELECTED);
		switch(select){
		case SLIDE_TO_COMPANY:
			onClick(findViewById(R.id.company_rl));
			break;
		case SLIDE_TO_PERSONAL:
			onClick(findViewById(R.id.personal_rl));
			break;
		default:
			onClick(findViewById(R.id.company_rl));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				// The trimmed text is returned even if it is empty.
				String message = mInvoicesEt.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra(EXTRAS_MESSAGE, message);
				intent.putExtra(EXTRAS_SELECTED, mInvoicesType);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.personal_rl://个人
				mPersonalIv.setSelected(true);
				mCompanyIv.setSelected(false);
				mInvoicesType = SLIDE_TO_PERSONAL;
				// Choosing personal replaces the text, while choosing company keeps whatever is
				// typed.
				mInvoicesEt.setText(R.string.personal);
				break;
			case R.id.company_rl://公司
				mPersonalIv.setSelected(false);
				mCompanyIv.setSelected(true);
				mInvoicesType = SLIDE_TO_COMPANY;
				break;
		}
	}

}
