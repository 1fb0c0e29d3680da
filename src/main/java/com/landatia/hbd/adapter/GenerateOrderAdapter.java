/*
 * Shows the chosen dishes with plus and minus buttons. The count shown and changed comes from the
 * shared ProductSelectCommon store when it holds the dish's id, otherwise from the dish itself.
 * Each tap that changes the count writes it back to the row item and the store, then reports the
 * row to the OnGenerateOrderListener. setType should be called before rows bind, since each bound
 * item is stamped with that order type.
 */
package com.landatia.hbd.adapter;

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

/**
 * 生成订单：已选菜品列表，可增减份数
 */
public class GenerateOrderAdapter extends BaseAbsAdapter<CommodityResponse> {

	private ProductSelectCommon mProductCommon;

	private OnGenerateOrderListener listener;

	/** 点餐类型，1外卖，2到店 */
	private int type;

	public GenerateOrderAdapter(Context context) {
		super(context);
		// The store holding buy counts by dish id; every count read and write in this adapter goes
		// through it.
		mProductCommon = ProductSelectCommon.getInstance(context);
	}

	public void setListener(OnGenerateOrderListener listener) {
		this.listener = listener;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.generate_order_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvBuyNumber = (TextView) convertView.findViewById(R.id.tvBuyNumber);
			holder.ibAdd = (TextView) convertView.findViewById(R.id.ibAdd);
			holder.ibReduce = (TextView) convertView.findViewById(R.id.ibReduce);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommodityResponse resp = mDataSource.get(position);
		// Stamped before any store lookup, so each getBuyNum and updateBuyNum call on this item
		// sees the current order type.
		resp.setOperate_type(type);
		final String id = resp.getId();
		holder.tvName.setText(resp.getFood_name());
		holder.tvPrice.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(resp.getPrice()))));
		// Shows the store's count when it has this id, else the count carried on the item.
		holder.tvBuyNumber.setText(String.valueOf(mProductCommon.getBuyNum(resp).containsKey(id) ? mProductCommon.getBuyNum(resp).get(id).getBuyNumber() : resp.getBuyNumber()));

		View.OnClickListener onClickItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count starts from the store's entry only; a dish with no entry counts as 0,
				// so the first plus gives 1.
				int buyNumber = 0;
				if (mProductCommon.getBuyNum(resp).containsKey(id)) {
					buyNumber = mProductCommon.getBuyNum(resp).get(id).getBuyNumber();
				}
				switch (v.getId()) {
				case R.id.ibAdd:
					// Caps the count at 99: a plus tap at 99 returns before anything is saved or
					// reported.
					if (buyNumber >= 99) {
						return;
					}
					buyNumber++;
					break;
				case R.id.ibReduce:
					// A minus tap at 0 returns early, so counts never go below 0.
					if (buyNumber == 0) {
						return;
					}
					buyNumber--;
					break;
				}
				resp.setBuyNumber(buyNumber);
				// The store is updated before sendTotal, which reads the store's copy back to
				// report it.
				mProductCommon.updateBuyNum(resp);
				mDataSource.set(position, resp);
				sendTotal(position);
			}
		};
		holder.ibAdd.setOnClickListener(onClickItem);
		holder.ibReduce.setOnClickListener(onClickItem);
		return convertView;
	}

	/**
	 * Returns the adapter's own list, so changes made here show up in the next bind.
	 */
	public List<CommodityResponse> getDataSource() {
		return mDataSource;
	}

	private void sendTotal(int index) {
		if (listener != null) {
			CommodityResponse bean = mDataSource.get(index);
			// Reports the store's copy when it has the id, else the list item.
			listener.process(index, mProductCommon.getBuyNum(bean).containsKey(bean.getId()) ? mProductCommon.getBuyNum(bean).get(bean.getId()) : bean);
		}
	}

	private class ViewHolder {
		private TextView tvName;
		private TextView tvPrice;
		private TextView tvBuyNumber;
		private TextView ibAdd;
		private TextView ibReduce;
	}
}
