/*
 * Shop profile page. It first fills the views from the ShopResponse passed in, then asks ShopBiz
 * for the full profile and redraws with it, keeping the coordinates passed in. MyCollectBiz
 * toggles the favorite, and a true Boolean reply flips the local flag and redraws. show is where
 * mShopResp is mapped to the views, so every update goes through it. Each click packs the current
 * shop into a bundle and opens the matching page.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.biz.MyCollectBiz;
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

	private ImageView mLogoIv, mFavIb;
	private TextView mNameTv, mAddressTv, mPhoneTv, mTimeTv, mNoticeTv, mIntroduceTv, mCommentsTv;
	/**
	 * Current shop data. It is replaced by the server reply, but its coordinates are carried over
	 * each time from the shop first passed in.
	 */
	private ShopResponse mShopResp;
	private MyCollectBiz mCollectBiz;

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
		mCommentsTv = (TextView) findViewById(R.id.shopComments_tv);
		mFavIb = (ImageView) findViewById(R.id.ib_collect);
		mPhoneTv.setOnClickListener(this);
		mCommentsTv.setOnClickListener(this);
		mFavIb.setOnClickListener(this);
		findViewById(R.id.shopPictures_tv).setOnClickListener(this);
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
		mCollectBiz = new MyCollectBiz(this);
		mCollectBiz.setHttpListener(this);
		// Draws the passed data at once so the page is not blank while the full profile loads.
		show();
		// This activity is the listener here too, so the profile reply arrives in the same
		// onResponse as the favorite replies.
		ShopBiz.getNewBiz(this, this).getShopProfileInfo(mShopResp.getId(),
				mShopResp.getLongitude(), mShopResp.getLatitude());
	}

	private void show() {
		mNameTv.setText(mShopResp.getName());
		mAddressTv.setText(mShopResp.getAddress());
		mPhoneTv.setText(mShopResp.getPhone());
		// The hours line appears only when a start time exists, for example 营业时间：09:00~21:00; the
		// stop time is not checked.
		mTimeTv.setText(TextUtils.isEmpty(mShopResp.getStart_time()) ? ""
				: "营业时间：" + mShopResp.getStart_time() + "~" + mShopResp.getStop_time());
		mNoticeTv.setText(mShopResp.getNotice());
		mIntroduceTv.setText(mShopResp.getIntroduce());
		mCommentsTv.setText("评价(" + mShopResp.getCommentTotal() + ")");
		mFavIb.setImageResource(mShopResp.isFav() ? R.drawable.collect_ic_selected : R.drawable.collect_ic);
		if (!TextUtils.isEmpty(mShopResp.getLogo())) {
			ImageLoader.getInstance().displayImage("http://www.shop-images.example" + mShopResp.getLogo(), mLogoIv);
		}
		// 服务类型：1外卖 2预订 3到店
		String type = mShopResp.getService_type() == null ? "" : mShopResp.getService_type();
		// contains looks for each digit anywhere in the string, so "1,3" shows takeout and to-shop
		// but hides booking. A missing type is treated as empty, which hides all three buttons.
		findViewById(R.id.takeout_btn).setVisibility(type.contains("1") ? View.VISIBLE : View.GONE);
		findViewById(R.id.destine_btn).setVisibility(type.contains("2") ? View.VISIBLE : View.GONE);
		findViewById(R.id.toshop_btn).setVisibility(type.contains("3") ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof ShopResponse) {
			ShopResponse bean = (ShopResponse) response;
			// The reply's coordinates are overwritten with the earlier ones before it replaces
			// mShopResp.
			bean.setLongitude(mShopResp.getLongitude());
			bean.setLatitude(mShopResp.getLatitude());
			mShopResp = bean;
			show();
		} else if (response instanceof Boolean && (Boolean) response) {
			ToastUtil.show(this, R.string.successful_operation);
			mShopResp.setFav(!mShopResp.isFav());
			sendBroadcast(710);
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
		// Discount text is added only when is_activity is 1. Every target gets this same bundle.
		if (mShopResp.getIs_activity() == 1) {
			bundle.putString("activity_info", mShopResp.getDiscount());
		}
		switch (v.getId()) {
		case R.id.ib_collect:
			// Chooses unfav or fav from the local flag, which onResponse flips after a success.
			if (mShopResp.isFav()) {
				mCollectBiz.unfavShop(String.valueOf(mShopResp.getId()), mShopResp.getCollect_type());
			} else {
				mCollectBiz.favShop(String.valueOf(mShopResp.getId()), mShopResp.getCollect_type());
			}
			break;
		case R.id.shopPictures_tv:
			startIntent(LargeGridActivity.class, bundle);
			break;
		case R.id.shopComments_tv:
			startIntent(CommentListActivity.class, bundle);
			break;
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
			// 同各自列表：订场（类型 7）、时租房（类型 8）有自己的详情页
			if (mShopResp.getShop_type() == 7) {
				startIntent(GolfDetailActivity.class, bundle);
			} else if (mShopResp.getShop_type() == 8) {
				startIntent(HourlyDetailActivity.class, bundle);
			} else {
				startIntent(DestineShopActivity.class, bundle);
			}
			break;
		case R.id.toshop_btn:
			startIntent(ToShopDetailActivity.class, bundle);
			break;
		}
	}
}
