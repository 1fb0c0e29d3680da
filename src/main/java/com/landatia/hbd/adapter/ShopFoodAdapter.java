/*
 * Renders the selectable food list: each row shows name, price, image, sales and praise counts, a
 * tag header and a quantity counter with add and reduce buttons. Quantities live in the shared
 * ProductSelectCommon store, looked up by item id after the adapter's type is stamped onto the row
 * as its operate type. Add and reduce read the current stored count, write the new count back,
 * tell the OnProductSelectListener through sendTotal, then call notifyDataSetChanged so every row
 * rebinds from the store. Set the shop URL before rows are shown, because image paths are joined
 * to it.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnProductSelectListener;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class ShopFoodAdapter extends BaseAbsAdapter<CommodityResponse> {
	/**
	 * Obtained once per adapter through getInstance; every bind and click reads and writes
	 * quantities through it.
	 */
	private ProductSelectCommon mProductCommon;
	/**
	 * Written into every bound row as its operate type before the store is queried, so setType
	 * only affects rows bound after the call.
	 */
	private int type = 2;
	private OnProductSelectListener listener;
	private OnPositionClickListener mPositionClickListener;
	public ShopFoodAdapter(Context context) {
		super(context);
		mProductCommon = ProductSelectCommon.getInstance(mContext);
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.to_shop_detail_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tv_food_tag = (TextView) convertView.findViewById(R.id.to_shop_title);
			holder.priase_sellNumberTv=(TextView)convertView.findViewById(R.id.priase_sellNumberTv);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.logo = (ImageView) convertView.findViewById(R.id.imageView);
			holder.mBuyNumberEt = (TextView) convertView.findViewById(R.id.etBuyNumber);
			holder.ibAdd = (ImageButton) convertView.findViewById(R.id.ibAdd);
			holder.ibReduce = (ImageButton) convertView.findViewById(R.id.ibReduce);
			holder.mSellNumberTv=(TextView)convertView.findViewById(R.id.sellNumberTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CommodityResponse bean = mDataSource.get(position);
		
		// A null row is returned without binding any field.
		if (bean == null) {
			return convertView;
		}
		
		final String id = bean.getId();
		// This must run before the getBuyNum calls below, which receive this bean.
		bean.setOperate_type(type);
		
		// Stays 0 when the store has no entry for this id.
		int buyNumber = 0; 
		if (mProductCommon.getBuyNum(bean).containsKey(id)) {
			CommodityResponse resp = mProductCommon.getBuyNum(bean).get(id);
			buyNumber = resp.getBuyNumber();
		}
		
		// A count of 0 hides the counter, and a count of 3 shows "x 3".
		if (buyNumber == 0) {
			holder.mBuyNumberEt.setVisibility(View.GONE);
		} else {
			holder.mBuyNumberEt.setVisibility(View.VISIBLE);
			holder.mBuyNumberEt.setText("x " + String.valueOf(buyNumber));
		}

		holder.tvName.setText(bean.getFood_name());
		// The price goes through MoneyUtil.convertDecimal and is then placed into the format_money
		// string resource.
		holder.tvPrice.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(bean.getPrice()))));
		
		/* shop_url 为空时使用默认地址 */
		String base_url = TextUtils.isEmpty(shop_url)?"http://www.food-portal.example":shop_url;
		// The relative image path from the row is appended to the base chosen above.
		ImageLoader.getInstance().displayImage(base_url + bean.getFood_img(), holder.logo);

		int mTempBuyNum = buyNumber;
		// At zero the reduce button gets the least_ic background instead of reduce_commodity_bg.
		holder.ibReduce.setBackgroundResource(mTempBuyNum == 0 ? R.drawable.least_ic : R.drawable.reduce_commodity_bg);
		holder.mSellNumberTv.setText(String.valueOf(bean.getSell_number()));
		holder.priase_sellNumberTv.setText(String.valueOf(bean.getPraise_number()));
		
		// Rows are assumed to be grouped by tag: a header shows on the first row and wherever the
		// tag differs from the row before. For example, tags A, A, B put headers on rows 0 and 2.
		if(position == 0){
			holder.tv_food_tag.setVisibility(View.VISIBLE);
			holder.tv_food_tag.setText(bean.getTag_name());
		}else if(position > 0 ){
			CommodityResponse respPre = mDataSource.get(position - 1);
			if(bean.getTag_name().equals(respPre.getTag_name())){
				holder.tv_food_tag.setVisibility(View.GONE);
			}else{
				holder.tv_food_tag.setVisibility(View.VISIBLE);
				holder.tv_food_tag.setText(bean.getTag_name());
			}
		}
		
		// The text view is copied into a final local so the click handler below can reach it.
		final TextView mTempBuyNumEt = holder.mBuyNumberEt;
		// A new handler is built on every bind, capturing this row's bean, id and position.
		View.OnClickListener onClickItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ibAdd:
					// The count is read again from the store at click time, not taken from the
					// bind-time value, so several clicks before a rebind still build on each
					// other.
					int buyNumber = 0; 
					if (mProductCommon.getBuyNum(bean).containsKey(id)) {
						CommodityResponse resp = mProductCommon.getBuyNum(bean).get(id);
						buyNumber = resp.getBuyNumber();
					}
					
					// The count is capped at 99: at 99 the increment gives 100, the test fails and
					// nothing changes.
					if (++buyNumber <= 99) {
						bean.setBuyNumber(buyNumber);
						mProductCommon.updateBuyNum(bean);
						sendTotal();
						// This sets a bare number, but notifyDataSetChanged then rebinds the row
						// with the "x n" form.
						mTempBuyNumEt.setText(String.valueOf(buyNumber));
						notifyDataSetChanged();
					}
					break;
				case R.id.ibReduce:
					int buyNum = 0;
					// Reduce only acts when a stored, non-zero count exists, so the count never
					// drops below 0. Going from 1 to 0 hides the counter on rebind.
					if (mProductCommon.getBuyNum(bean).containsKey(id) && mProductCommon.getBuyNum(bean).get(id).getBuyNumber() != 0) {
						if (mProductCommon.getBuyNum(bean).containsKey(id)) {
							CommodityResponse resp = mProductCommon.getBuyNum(bean).get(id);
							buyNum = resp.getBuyNumber();
						}
						
						bean.setBuyNumber(--buyNum);
						mProductCommon.updateBuyNum(bean);
						sendTotal();
						mTempBuyNumEt.setText(String.valueOf(buyNum));
						notifyDataSetChanged();
					}
					break;
				}
			}
		};
		// A logo tap forwards only the row position, and only if a position listener is set.
		holder.logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPositionClickListener!=null){
					mPositionClickListener.onPosition(position);
				}
			}
		});
		holder.ibAdd.setOnClickListener(onClickItem);
		holder.ibReduce.setOnClickListener(onClickItem);
		return convertView;
	}
	
	/**
	 * Runs after the store update, so the listener sees the new quantities. It carries no
	 * arguments.
	 */
	private void sendTotal() {
		if (listener != null) {
			listener.onProductSelected();
		}
	}
	
	public void setListener(OnProductSelectListener listener) {
		this.listener = listener;
	}
	
	public void setPositionListener(OnPositionClickListener mPositionClickListener){
		this.mPositionClickListener=mPositionClickListener;
	}
	
	private class ViewHolder {
		private TextView tvName;
		private TextView tv_food_tag;
		private TextView priase_sellNumberTv;
		private TextView tvPrice;
		private ImageView logo;
		private TextView mBuyNumberEt;
		private TextView mSellNumberTv;
		private ImageButton ibAdd;
		private ImageButton ibReduce;
	}
	

	public String getShop_url() {
		return shop_url;
	}

	/**
	 * Changing this does not refresh rows already shown, and a null or empty value makes getView
	 * use its default host.
	 */
	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	private String shop_url;
	public void setSelect(int position) {
		select = position;
		notifyDataSetChanged();
	}
	
	private int select;

}
