/*
 * Lists the coupons applied to a bill, each row a single TextView showing the coupon price after a
 * minus and yuan sign, e.g. price 5 shows -￥5.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.DigitalCouponResponse;
import com.landatia.library.adapter.BaseAbsAdapter;

/**
 * 买单详情：使用的电子券列表
 */
public class DigitalCouponAdapter extends BaseAbsAdapter<DigitalCouponResponse> {

	public DigitalCouponAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView priceTv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.digital_coupon_item, null);
			priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			// The TextView itself is kept as the row tag, so a recycled row skips findViewById.
			convertView.setTag(priceTv);
		} else {
			priceTv = (TextView) convertView.getTag();
		}
		priceTv.setText("-￥" + getItem(position).getPrice());
		return convertView;
	}
}
