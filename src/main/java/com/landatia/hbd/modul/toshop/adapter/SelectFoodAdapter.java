/*
 * Shows the chosen dishes for an order as rows, each with a formatted price, a name and either the
 * bought quantity or a stock-out label. While rendering, each commodity is stamped with the
 * adapter's current operate type. Calling setType before the list draws therefore changes the type
 * on the items. getDataSource exposes the same list the adapter renders, so callers see those
 * stamped items.
 */
package com.landatia.hbd.modul.toshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class SelectFoodAdapter extends BaseAbsAdapter<CommodityResponse> {
 
	private OnGenerateOrderListener listener;

	/**
	 * Obtained once from ProductSelectCommon.getInstance using the adapter's context.
	 */
	private ProductSelectCommon mProductCommon;
	/**
	 * Written into every commodity as it is drawn. The default is 2 until setType changes it.
	 */
	private int type = 2;

	public SelectFoodAdapter(Context context) {
		super(context);
		mProductCommon = ProductSelectCommon.getInstance(context);
	}

	public void setListener(OnGenerateOrderListener l) {
		this.listener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.toshop_select_food_item,
					null);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.mBuyNumberBtn = (TextView) convertView.findViewById(R.id.btnBuyNumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommodityResponse commodity = mDataSource.get(position);
		// This mutates the data item itself. Only rows that have been drawn carry the type, and
		// they carry whatever type was set at their last draw.
		commodity.setOperate_type(type);
		commodity.getId();
		// The price is turned into a string, passed through MoneyUtil.convertDecimal and inserted
		// into the format_money resource pattern.
		holder.tvPrice.setText(String.format(mContext
				.getString(R.string.format_money),
				MoneyUtil.convertDecimal(String.valueOf(commodity.getPrice()))));
		holder.tvName.setText(commodity.getFood_name());
		// Items that are not in stock show a fixed label in place of the "x" + quantity text, for
		// example "x3" when three are bought.
		if (commodity.isHase()) {
			holder.mBuyNumberBtn.setText("x" +commodity.getBuyNumber());
		} else {// 已经售完,显示库存不足
			holder.mBuyNumberBtn.setText("库存不足");
		}
		return convertView;
	}
 
	public List<CommodityResponse> getDataSource() {
		return mDataSource;
	}

	/**
	 * Affects only rows drawn after this call. To apply it to rows already on screen, the list has
	 * to be redrawn.
	 */
	public void setType(int type) {
		this.type = type;
	}

	private class ViewHolder {
		private TextView tvPrice;	     //商品价格
		private TextView tvName;	     //商品名称
		private TextView mBuyNumberBtn;	      //购买数量或库存不足
	}
}
