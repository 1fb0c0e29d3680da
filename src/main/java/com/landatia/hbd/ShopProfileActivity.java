package com.landatia.hbd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.SystemIntentUtil;
import com.landatia.library.utils.ToastUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

/**
 * 商家简介：extra "data" 为 ShopResponse（至少有 id，列表页还带用户的经纬度）
 */
public class ShopProfileActivity extends BaseActivity implements OnHttpListener,
		View.OnClickListener {

	private ImageView mLogoIv;
	private TextView mNameTv, mAddressTv, mPhoneTv, mTimeTv, mNoticeTv, mIntroduceTv;
	private ShopResponse mShopResp;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.shop_profile);
	}

	@Override
	protected void findView() {
		mLogoIv = (ImageView) findViewById(R.id.shopLogo_iv);
		mNameTv = (TextView) findViewById(R.id.shopName_tv);
		mAddressTv = (TextView) findViewById(R.id.shopAddress_tv);
		mPhoneTv = (TextView) findViewById(R.id.shopPhone_tv);
		mTimeTv = (TextView) findViewById(R.id.shopTime_tv);
		mNoticeTv = (TextView) findViewById(R.id.shopNotice_tv);
		mIntroduceTv = (TextView) findViewById(R.id.shopIntroduce_tv);
		mPhoneTv.setOnClickListener(this);
		findViewById(R.id.takeout_btn).setOnClickListener(this);
		findViewById(R.id.destine_btn).setOnClickListener(this);
		findViewById(R.id.toshop_btn).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey("data")) {
			finish();
			return;
		}
		mShopResp = (ShopResponse) bundle.getSerializable("data");
		show();
		ShopBiz.getNewBiz(this, this).getShopProfileInfo(mShopResp.getId(),
				mShopResp.getLongitude(), mShopResp.getLatitude());
	}

	private void show() {
		mNameTv.setText(mShopResp.getName());
		mAddressTv.setText(mShopResp.getAddress());
		mPhoneTv.setText(mShopResp.getPhone());
		mTimeTv.setText(TextUtils.isEmpty(mShopResp.getStart_time()) ? ""
				: "营业时间：" + mShopResp.getStart_time() + "~" + mShopResp.getStop_time());
		mNoticeTv.setText(mShopResp.getNotice());
		mIntroduceTv.setText(mShopResp.getIntroduce());
		if (!TextUtils.isEmpty(mShopResp.getLogo())) {
			ImageLoader.getInstance().displayImage("http://www.shop-images.example" + mShopResp.getLogo(), mLogoIv);
		}
		// 服务类型：1外卖 2预订 3到店
		String type = mShopResp.getService_type() == null ? "" : mShopResp.getService_type();
		findViewById(R.id.takeout_btn).setVisibility(type.contains("1") ? View.VISIBLE : View.GONE);
		findViewById(R.id.destine_btn).setVisibility(type.contains("2") ? View.VISIBLE : View.GONE);
		findViewById(R.id.toshop_btn).setVisibility(type.contains("3") ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof ShopResponse) {
			ShopResponse bean = (ShopResponse) response;
			bean.setLongitude(mShopResp.getLongitude());
			bean.setLatitude(mShopResp.getLatitude());
			mShopResp = bean;
			show();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mShopResp);
		switch (v.getId()) {
		case R.id.shopPhone_tv:
			if (TextUtils.isEmpty(mShopResp.getPhone())) {
				ToastUtil.show(this, "商家暂无电话");
			} else {
				SystemIntentUtil.gotoDailUI(this, mShopResp.getPhone());
			}
			break;
		case R.id.takeout_btn:
			startIntent(RestaurantDetailActivity.class, bundle);
			break;
		case R.id.destine_btn:
			startIntent(DestineShopActivity.class, bundle);
			break;
		case R.id.toshop_btn:
			startIntent(ToShopDetailActivity.class, bundle);
			break;
		}
	}
}
