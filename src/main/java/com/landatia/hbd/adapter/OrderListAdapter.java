/*
 * Binds orders to order_list_item rows with the shop name, a mark when knownstate is 1, a status
 * label, a count, an amount, the creation time and a shop logo loaded by ImageLoader. The
 * adapter-wide shopType decides whether the amount view shows. Taps on the comment area, which
 * shows for state-4 orders not yet commented, are reported by position to the listener set through
 * setClickListener.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.OrderResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class OrderListAdapter extends BaseAbsAdapter<OrderResponse> {

	/**
	 * This field is read when a click happens, so a listener set after rows are drawn still gets
	 * clicks. While it is null, taps are ignored.
	 */
	OnPositionClickListener clickListener;
	/**
	 * The default of 0 falls to the default branch below, which shows the amount view.
	 */
	private int shopType;

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	public OrderListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_list_item, null);
			viewHolder.mShopNameTv = (TextView) convertView
					.findViewById(R.id.shopName_tv);
			viewHolder.mNumberTv = (TextView) convertView
					.findViewById(R.id.number_tv);
			viewHolder.mTypeTv = (TextView) convertView
					.findViewById(R.id.type_tv);
			viewHolder.mTrasnferTv = (TextView) convertView
					.findViewById(R.id.trasfer_tv);
			viewHolder.mDateTv = (TextView) convertView
					.findViewById(R.id.date_tv);
			viewHolder.mOrderMarkIv = (ImageView) convertView
					.findViewById(R.id.order_take_ic);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolder.commentLy = (LinearLayout) convertView.findViewById(R.id.order_list_item_comment_ly);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrderResponse orderResp = mDataSource.get(position);
		viewHolder.mShopNameTv.setText(orderResp.getShop_name());
		viewHolder.mOrderMarkIv
				.setVisibility(orderResp.getKnownstate() == 1 ? View.VISIBLE : View.GONE);
		// Hiding the comment area first stops a recycled row from keeping it from an earlier
		// order. Only the state-4 branch turns it back on.
		viewHolder.commentLy.setVisibility(View.GONE);
		// States 2, 3 and any unlisted value share the order_type3 label.
		switch (orderResp.getState()) {
		case 2:
			viewHolder.mTypeTv.setText(R.string.order_type3);
			break;
		case 3:
			viewHolder.mTypeTv.setText(R.string.order_type3);
			break;
		case 4:
			viewHolder.mTypeTv.setText(R.string.order_type4);
			if(orderResp.getIs_comment() == 1){
				viewHolder.commentLy.setVisibility(View.GONE);
			}else{
				viewHolder.commentLy.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			viewHolder.mTypeTv.setText(R.string.order_type5);
			break;
		default:
			viewHolder.mTypeTv.setText(R.string.order_type3);
		}
		
		// For example, with shopType 4 an order whose shop_type is 8 hides the amount view. With
		// shopType 5 or 6 the amount view is hidden for every order.
		switch (shopType) {
		case 4:
			if(orderResp.getShop_type() == 8){
				viewHolder.mNumberTv.setVisibility(View.GONE);
			}else{
				viewHolder.mNumberTv.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
		case 6:
			viewHolder.mNumberTv.setVisibility(View.GONE);
			break;

		default:
			viewHolder.mNumberTv.setVisibility(View.VISIBLE);
			break;
		}
		
		// A new listener is attached on each bind so the captured position matches the order now
		// in this recycled row.
		viewHolder.commentLy.setOnClickListener(new SlowOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.onPosition(position);
				}
				
			}
		}, 700));
		// INVISIBLE keeps the view's space when the count is 0, and its text is still set below.
		viewHolder.mTrasnferTv
				.setVisibility(orderResp.getStoreNum() == 0 ? View.INVISIBLE
						: View.VISIBLE);
		viewHolder.mTrasnferTv.setText(String.format(mContext.getString(R.string.format_number), String.valueOf(orderResp.getStoreNum())));

		// mNumberTv holds the amount formatted with format_money, while mTrasnferTv shows the
		// count.
		viewHolder.mNumberTv.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(orderResp.getItem_amount()))));
		viewHolder.mDateTv.setText(orderResp.getCreate_time());
		ImageLoader.getInstance().displayImage("http://www.shopfront.example" + orderResp.getShop_logo(), viewHolder.mImageView);
		return convertView;
	}

	public OnPositionClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnPositionClickListener clickListener) {
		this.clickListener = clickListener;
	}
	

	private class ViewHolder {
		private TextView mShopNameTv;
		private TextView mNumberTv;
		private TextView mTypeTv;
		private TextView mTrasnferTv;
		private TextView mDateTv;
		private ImageView mOrderMarkIv , mImageView;
		private LinearLayout commentLy;
	}
}
