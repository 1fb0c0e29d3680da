/*
 * Ad page with a share button. When the extras have no URL but carry a banner id, it forwards them
 * unchanged to BannerContentActivity and closes. Otherwise it loads the page as its parent does
 * and shares the title plus the URL.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

/**
 * 首页广告网页，可分享：extras "ad_url"、"title"、"extra:banner_content"（广告id，无网址时看广告详情）
 */
public class HtmlShearAppActivity extends HtmlActivity implements View.OnClickListener {

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && TextUtils.isEmpty(bundle.getString("ad_url"))
				&& bundle.containsKey("extra:banner_content")) {
			startIntent(BannerContentActivity.class, bundle);
			finish();
			return;
		}
		super.initialize();
		View share = findViewById(R.id.share_btn);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With a null title only the URL is shared; otherwise the title and URL are joined with a
		// space.
		ShareAppsActivity.share(this, (mTitle == null ? "" : mTitle + " ") + mUrl);
	}
}
