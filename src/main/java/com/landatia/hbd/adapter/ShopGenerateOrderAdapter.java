/*
 * Renders read-only order summary rows from CommodityResponse items, each with the food name, the
 * bought quantity and a line total of price times quantity. The adapter never changes the data.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

import java.util.List;

public class ShopGenerateOrderAdapter extends BaseAbsAdapter<CommodityResponse> {

	public ShopGenerateOrderAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_detail_item, null);
			holder.mOrderDetailNameTv = (TextView) convertView.findViewById(R.id.orderDetailName_tv);
			holder.mNumberTv = (TextView) convertView.findViewById(R.id.number_tv);
			holder.totalPriceTv = (TextView) convertView.findViewById(R.id.totalPrice_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CommodityResponse resp = mDataSource.get(position);
		
		// The quantity is shown through the format_number string resource.
		holder.mNumberTv.setText(String.format(mContext.getString(R.string.format_number), String.valueOf(resp.getBuyNumber())));
		holder.mOrderDetailNameTv.setText(resp.getFood_name());
		// The line total is computed before formatting. For example, price 12 and quantity 3 give
		// 36, which goes through MoneyUtil.convertDecimal and then format_money.
		holder.totalPriceTv.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(resp.getPrice() * resp.getBuyNumber()))));
		
		return convertView;
	}

	/**
	 * Returns the adapter's own list field, so callers read exactly the rows being displayed.
	 */
	public List<CommodityResponse> getDataSource() {
		return mDataSource;
	}
	
	private class ViewHolder {
		private TextView mOrderDetailNameTv;
		private TextView mNumberTv;
		private TextView totalPriceTv;
	}
	
}
