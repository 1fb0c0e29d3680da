/*
 * Loads the promotion details of one shop and shows them in four rows. initialize reads the shop
 * id from the "id" extra and asks ShopBiz for the activity info. onResponse fills in the time
 * range, price, payment method and use count, then shows the four row icons. The close icon
 * finishes the screen.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.FavourableResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;

public class FavourableActivityDetail extends BaseActivity implements View.OnClickListener, OnHttpListener{
	
	private int shop_id;
	private ShopBiz mShopBiz;
	
	private RelativeLayout favourable_time,favourable_hui,favourable_fu,favourable_xian;
	private TextView me_favourable_time_tv,me_favourable_hui_tv,me_favourable_fu_tv,me_favourable_xian_tv;
	private ImageView me_favourable_time_ic,me_favourable_hui_ic,me_favourable_fu_ic,me_favourable_xian_ic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.favourable_activity_detail);
	}

	@Override
	protected void findView() {
		
		favourable_time = (RelativeLayout) findViewById(R.id.favourable_time);
		me_favourable_time_tv = (TextView) findViewById(R.id.me_favourable_time_tv);
		me_favourable_time_ic = (ImageView) findViewById(R.id.me_favourable_time_ic);
		
		me_favourable_hui_ic = (ImageView) findViewById(R.id.me_favourable_hui_ic);
		me_favourable_fu_ic = (ImageView) findViewById(R.id.me_favourable_fu_ic);
		me_favourable_xian_ic = (ImageView) findViewById(R.id.me_favourable_xian_ic);
		
		favourable_hui = (RelativeLayout) findViewById(R.id.favourable_hui);
		me_favourable_hui_tv = (TextView) findViewById(R.id.me_favourable_hui_tv);
		
		favourable_fu = (RelativeLayout) findViewById(R.id.favourable_fu);
		me_favourable_fu_tv = (TextView) findViewById(R.id.me_favourable_fu_tv);
		
		favourable_xian = (RelativeLayout) findViewById(R.id.favourable_xian);
		me_favourable_xian_tv = (TextView) findViewById(R.id.me_favourable_xian_tv);
		
		findViewById(R.id.me_favourable_close_ic).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		
		// The extras must be present; a missing "id" key makes getInt return 0, and that 0 is sent
		// as the shop id.
		shop_id = getIntent().getExtras().getInt("id");
		mShopBiz = new ShopBiz(this);
		// Responses for getShopActivityInfo arrive in onResponse and onFailure below.
		mShopBiz.setHttpListener(FavourableActivityDetail.this);
		mShopBiz.getShopActivityInfo(shop_id);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.me_favourable_close_ic:
			finish();
			break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if(response instanceof FavourableResponse) {
			FavourableResponse favourableResponse = (FavourableResponse) response;
			if(favourableResponse !=null ) {
				// Builds a label of the form "活动时间：<start>至<end>" from the two fields as returned.
				me_favourable_time_tv.setText("活动时间：" + favourableResponse.getStart_time() + "至" + favourableResponse.getEnd_time());
				// Concatenating with an empty string turns the value into a String, so the
				// CharSequence overload of setText is used.
				me_favourable_hui_tv.setText(favourableResponse.getPoor_price()+"");
				me_favourable_fu_tv.setText("参加活动支付方式：" + favourableResponse.getPay_method());
				me_favourable_xian_tv.setText("参加次数：" + favourableResponse.getUse_number());
				
				// The icons are made visible only after the text has been filled in.
				me_favourable_time_ic.setVisibility(View.VISIBLE);
				me_favourable_hui_ic.setVisibility(View.VISIBLE);
				me_favourable_fu_ic.setVisibility(View.VISIBLE);
				me_favourable_xian_ic.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// On failure only the message is shown, and the rows keep their layout content.
		ToastUtil.show(this, msg);
	}

}
