/*
 * Shows the app's version name on the about screen. findView looks up the version view by id, so
 * the about layout must already be set by onCreate, or findViewById returns null.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.widget.TextView;

import com.landatia.library.activity.BaseActivity;
import com.landatia.library.utils.APPUtils;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

	private TextView mAppVersionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.about);
	}

	@Override
	protected void findView() {
		mAppVersionTv = (TextView) findViewById(R.id.about_version_tv);

		String versionName = APPUtils.getAppVersionName(this);

		mAppVersionTv.setText(versionName);
	}

	@Override
	protected void initialize() {
	}

}
