/*
 * Shows a fixed invite text on the shared text page with a visible share button, and hands the
 * text to the system share chooser. The static share method is also called by the ad web page.
 */
package com.landatia.hbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landatia.library.activity.BaseActivity;

/**
 * 分享应用给好友（交给系统的分享面板：微信、微博、短信等）
 */
public class ShareAppsActivity extends BaseActivity implements View.OnClickListener {

	private static final String SHARE_TEXT = "我在用HBD：扫码点餐、外卖、预订、买单一个应用全搞定，快来试试吧！";

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.text_page);
	}

	@Override
	protected void findView() {
		((TextView) findViewById(R.id.title_tv)).setText("分享给好友");
		((TextView) findViewById(R.id.content_tv)).setText(SHARE_TEXT);
		View share = findViewById(R.id.share_btn);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
	}

	@Override
	public void onClick(View v) {
		share(this, SHARE_TEXT);
	}

	/** 打开系统分享面板 */
	public static void share(Activity activity, String text) {
		// The text is sent as plain-text EXTRA_TEXT through createChooser, so the user picks the
		// target app each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
