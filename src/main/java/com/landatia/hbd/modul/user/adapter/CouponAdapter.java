/*
 * Binds Coupon items to rows of the user_coupon_list_item layout. getView inflates a row once and
 * caches its child views in an ItemView stored as the row's tag. On every call it writes the
 * coupon's price, full price, effective time and shop limit as text. It then picks the background,
 * state label, text colours and the three xing images from the coupon's state code.
 */
package com.landatia.hbd.modul.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.Coupon;
import com.landatia.library.adapter.BaseAbsAdapter;

import java.text.SimpleDateFormat;

/**
 * 红包列表适配器
 */
public class CouponAdapter extends BaseAbsAdapter<Coupon> {
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * The context goes to BaseAbsAdapter, which supplies the mInflater and mContext used in
	 * getView.
	 */
	public CouponAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item = null;
		// A null convertView means there is no recycled row, so a fresh one is inflated and its
		// views are looked up once. Recycled rows skip findViewById by reading the cached ItemView
		// back from the tag.
		if (convertView == null) {
			item = new ItemView();
			convertView = mInflater.inflate(R.layout.user_coupon_list_item,
					null);
			item.stateLy = (LinearLayout) convertView
					.findViewById(R.id.user_coupon_item_state_ly);
			item.stateTx = (TextView) convertView
					.findViewById(R.id.user_coupon_item_state_tx);
			item.priceTx = (TextView) convertView
					.findViewById(R.id.user_coupon_item_price_tx);
			item.fullPriceTx = (TextView) convertView
					.findViewById(R.id.user_coupon_item_full_price_tx);
			item.limitShopTx = (TextView) convertView
					.findViewById(R.id.user_coupon_item_limit_shop_tx);
			item.effectiveTime = (TextView) convertView
					.findViewById(R.id.user_coupon_item_effective_time_tx);
			item.xing1Img = (ImageView) convertView
					.findViewById(R.id.user_coupon_item_full_xing1_img);
			item.xing2Img = (ImageView) convertView
					.findViewById(R.id.user_coupon_item_full_xing2_img);
			item.xing3Img = (ImageView) convertView
					.findViewById(R.id.user_coupon_item_full_xing3_img);
			// Storing the holder is what lets the else branch recover it. A row without this tag
			// would give a null item and fail at the first setText below.
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		Coupon coupon = getItem(position);
		// Appending an empty string turns each value into text. If a getter returned an int,
		// setText would otherwise take it as a string resource id.
		item.priceTx.setText(coupon.getPrice() + "");
		item.fullPriceTx.setText(coupon.getFull_price() + "");
		item.effectiveTime.setText(coupon.getEffective_time() + "");
		item.limitShopTx.setText(coupon.getLimit_shop() + "");

		// Each case sets every styled view, not only the ones that differ, because a recycled row
		// still carries the colours and images of the coupon it showed before.
		switch (coupon.getState()) {
		// State 1 is the only one that colours the price with login_btn_selected and uses the
		// user_coupon_item_xing image, with the other text in font_black.
		case 1:
			item.stateLy.setBackgroundResource(R.drawable.user_coupon_item_left1);
			item.stateTx.setText(mContext.getResources().getString(
					R.string.coupon_state1));
			item.stateTx.setTextColor(mContext.getResources().getColor(
					R.color.login_btn_selected));
			item.priceTx.setTextColor(mContext.getResources().getColor(
					R.color.login_btn_selected));
			item.fullPriceTx.setTextColor(mContext.getResources().getColor(R.color.font_black));
			item.effectiveTime.setTextColor(mContext.getResources().getColor(R.color.font_black));
			item.limitShopTx.setTextColor(mContext.getResources().getColor(R.color.font_black));
			item.xing1Img.setImageResource(R.drawable.user_coupon_item_xing);
			item.xing2Img.setImageResource(R.drawable.user_coupon_item_xing);
			item.xing3Img.setImageResource(R.drawable.user_coupon_item_xing);
			break;
		// Like state 1, state 2 uses the left1 background and the login_btn_selected label, but it
		// shows the price in font_black2, the rest in font_gray, and the xing2 image.
		case 2:
			item.stateLy.setBackgroundResource(R.drawable.user_coupon_item_left1);
			item.stateTx.setText(mContext.getResources().getString(
					R.string.coupon_state2));
			item.stateTx.setTextColor(mContext.getResources().getColor(
					R.color.login_btn_selected));
			item.priceTx.setTextColor(mContext.getResources().getColor(R.color.font_black2));
			item.fullPriceTx.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			item.effectiveTime.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			item.limitShopTx.setTextColor(mContext.getResources().getColor(R.color.font_gray));

			item.xing1Img.setImageResource(R.drawable.user_coupon_item_xing2);
			item.xing2Img.setImageResource(R.drawable.user_coupon_item_xing2);
			item.xing3Img.setImageResource(R.drawable.user_coupon_item_xing2);
			break;
		// State 3 is the only one using the left2 background, and it greys the label too, with the
		// price in font_gray2.
		case 3:
			item.stateLy.setBackgroundResource(R.drawable.user_coupon_item_left2);
			item.stateTx.setText(mContext.getResources().getString(
					R.string.coupon_state3));
			item.stateTx.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			item.priceTx.setTextColor(mContext.getResources().getColor(R.color.font_gray2));
			item.fullPriceTx.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			item.effectiveTime.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			item.limitShopTx.setTextColor(mContext.getResources().getColor(R.color.font_gray));

			item.xing1Img.setImageResource(R.drawable.user_coupon_item_xing2);
			item.xing2Img.setImageResource(R.drawable.user_coupon_item_xing2);
			item.xing3Img.setImageResource(R.drawable.user_coupon_item_xing2);
			break;
		// State 6 is styled like state 2 except for its label, which is a literal string rather
		// than a string resource.
		case 6:
			item.stateLy.setBackgroundResource(R.drawable.user_coupon_item_left1);
			item.stateTx.setText("不可用");
			item.stateTx.setTextColor(mContext.getResources().getColor(R.color.login_btn_selected));
			item.priceTx.setTextColor(mContext.getResources().getColor(R.color.font_black2));
			item.fullPriceTx.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			item.effectiveTime.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			item.limitShopTx.setTextColor(mContext.getResources().getColor(R.color.font_gray));

			item.xing1Img.setImageResource(R.drawable.user_coupon_item_xing2);
			item.xing2Img.setImageResource(R.drawable.user_coupon_item_xing2);
			item.xing3Img.setImageResource(R.drawable.user_coupon_item_xing2);
			break;
		}
		return convertView;
	}
	 /**
	  * Holds one row's child views; it is filled when the row is inflated and reused each time the
	  * row is recycled.
	  */
	 class ItemView{
		private LinearLayout stateLy;
		private TextView stateTx;
		private TextView priceTx;
		private TextView fullPriceTx;
		private TextView limitShopTx;
		private TextView effectiveTime;
		private ImageView xing1Img;
		private ImageView xing2Img;
		private ImageView xing3Img;
	}

}
