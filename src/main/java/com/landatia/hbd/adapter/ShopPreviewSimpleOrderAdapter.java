/*
 * Renders the editable order preview: each row shows price, name and quantity, with add, reduce
 * and delete buttons. Quantities are read from and written to the shared ProductSelectCommon store
 * by item id, after the adapter's type is stamped onto the row. Every click updates the store,
 * writes the row back into the list, and reports the index and stored entry to the
 * OnGenerateOrderListener through sendTotal. No click calls notifyDataSetChanged, so the shown
 * number refreshes only when something else triggers a rebind.
 */
package com.landatia.hbd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class ShopPreviewSimpleOrderAdapter extends BaseAbsAdapter<CommodityResponse> {
	private ProductSelectCommon mProductCommon;
	/**
	 * Stamped as the operate type on each row at bind time. It defaults to 4, and setType affects
	 * only rows bound later.
	 */
	private int type = 4;
	public ShopPreviewSimpleOrderAdapter(Context context) {
		super(context);
		mProductCommon = ProductSelectCommon.getInstance(context);
	}
	
	private OnGenerateOrderListener listener;
	public void setListener(OnGenerateOrderListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_preview_simple_order_item, null);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			holder.mBuyNumberBtn = (Button) convertView.findViewById(R.id.btnBuyNumber);
			holder.ibAdd = (ImageButton) convertView.findViewById(R.id.ibAdd);
			holder.ibReduce = (ImageButton) convertView.findViewById(R.id.ibReduce);
			holder.mDeleteBtn = (ImageButton) convertView.findViewById(R.id.delete_ib);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CommodityResponse resp = mDataSource.get(position);
		resp.setOperate_type(type);
		final String id = resp.getId();
		
		holder.tvPrice.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(resp.getPrice()))));
		holder.tvName.setText(resp.getFood_name());
		// A row with no stored entry displays 1, while the add handler starts from 0 in that case,
		// so its first add stores 1.
		holder.mBuyNumberBtn.setText(String.valueOf(mProductCommon.getBuyNum(resp).containsKey(id) ? mProductCommon.getBuyNum(resp).get(id).getBuyNumber() : 1));
		
		View.OnClickListener onClickItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int buyNumber = 0;
				switch (v.getId()) {
				case R.id.ibAdd:				
					
					if (mProductCommon.getBuyNum(resp).containsKey(id)) {
						buyNumber = mProductCommon.getBuyNum(resp).get(id).getBuyNumber();
					}
					// No upper limit is applied to the count here.
					resp.setBuyNumber(++buyNumber);
					mProductCommon.updateBuyNum(resp);
					// resp is the same object taken from this slot, so the set call keeps the slot
					// pointing at the updated row.
					mDataSource.set(position, resp);
					sendTotal(position);
					break;
				case R.id.ibReduce:					
					// Acts only on a stored, non-zero count. Going from 1 to 0 is stored through
					// updateBuyNum, and the row stays in the list.
					if (mProductCommon.getBuyNum(resp).containsKey(id) && mProductCommon.getBuyNum(resp).get(id).getBuyNumber() != 0) {
						if (mProductCommon.getBuyNum(resp).containsKey(id)) {
							buyNumber = mProductCommon.getBuyNum(resp).get(id).getBuyNumber();
						}
						resp.setBuyNumber(--buyNumber);
						mProductCommon.updateBuyNum(resp);
						mDataSource.set(position, resp);
						sendTotal(position);
					}
					break;
				case R.id.delete_ib:
					// Delete zeroes the count and calls clearBuyNum instead of updateBuyNum. The
					// row itself is not removed from the list.
					resp.setBuyNumber(0);
					mProductCommon.clearBuyNum(resp);
					mDataSource.set(position, resp);
					sendTotal(position);
					break;
				}
			}
		};
		
		holder.ibAdd.setOnClickListener(onClickItem);
		holder.ibReduce.setOnClickListener(onClickItem);
		holder.mDeleteBtn.setOnClickListener(onClickItem);
		return convertView;
	}
	
	/**
	 * Returns the adapter's own list field, including rows whose count has dropped to 0.
	 */
	public List<CommodityResponse> getDataSource() {
		return mDataSource;
	}
	
	/**
	 * Does nothing without a listener. Otherwise it sends the store's entry for the row's id,
	 * falling back to the row itself when the store has none.
	 */
	private void sendTotal(int index) {
		if (listener != null) {
			CommodityResponse menuBean = mDataSource.get(index);
			CommodityResponse resp = mProductCommon.getBuyNum(menuBean).containsKey(menuBean.getId()) ? mProductCommon.getBuyNum(menuBean).get(menuBean.getId()) : menuBean;
			listener.process(index, resp);
		}
		
	}
	
	private class ViewHolder {
		private TextView tvPrice;
		private TextView tvName;
		private Button mBuyNumberBtn;
		private ImageButton mDeleteBtn;
		private ImageButton ibAdd;
		private ImageButton ibReduce;
	}

	public void setType(int type) {
		this.type = type;
	}

}
