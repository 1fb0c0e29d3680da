/*
 * Turns each order line in the adapter's data list into a row showing product name, quantity,
 * formatted price and remark, reusing recycled rows through a view holder stored as the row's tag.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.OrderDetailListResp;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

public class TakeoutOrderDetailAdapter extends BaseAbsAdapter<OrderDetailListResp> {

	public TakeoutOrderDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four text views are looked up once; later calls with a
		// recycled row fetch them back from the tag instead of searching the view tree again.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.takeout_order_detail_item, null);
			holder.mOrderDetailNameTv=(TextView)convertView.findViewById(R.id.orderDetailName_tv);
			holder.mNumberTv=(TextView)convertView.findViewById(R.id.number_tv);
			holder.totalPriceTv=(TextView)convertView.findViewById(R.id.totalPrice_tv);
			holder.mRemarkTv=(TextView)convertView.findViewById(R.id.remark_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		OrderDetailListResp response=mDataSource.get(position);
			holder.mNumberTv.setText(String.format(mContext.getResources().getString(R.string.format_number), response.getItem_number()));
			holder.mOrderDetailNameTv.setText(response.getProduct_name());
			// The price is turned into a string before MoneyUtil.convertDecimal is called, and
			// that result fills the format_money pattern.
			holder.totalPriceTv.setText(String.format(mContext.getResources().getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(response.getPrice()))));
			holder.mRemarkTv.setText(response.getMessage());
		return convertView;
	}

	/**
	 * 优化处理
	 */
	private class ViewHolder {
		private TextView mNumberTv;
		private TextView mOrderDetailNameTv;
		private TextView totalPriceTv;
		private TextView mRemarkTv;
	}

}
