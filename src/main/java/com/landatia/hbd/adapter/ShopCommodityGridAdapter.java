/*
 * Shows a shop's dishes in a grid, where each cell has name, price, sold count, image and
 * plus/minus buttons for the quantity in the cart. Quantities are held in the shared
 * ProductSelectCommon store, keyed by item id. The adapter reads them on each bind and writes them
 * back on each tap. After a change it notifies the optional OnProductSelectListener and redraws
 * the grid. A separate OnPositionClickListener gets the position when a dish image is tapped.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.util.List;

public class ShopCommodityGridAdapter extends BaseAbsAdapter<CommodityResponse> {

	/**
	 * Field initializers run after the superclass constructor returns, so mContext is read only
	 * after super(context) has executed.
	 */
	private ProductSelectCommon mProductCommon = ProductSelectCommon
			.getInstance(mContext);
	private OnProductSelectListener listener;
	private OnPositionClickListener mPositionClickListener;
	private String shop_url;
	/**
	 * Stamped onto every bound item as its operate type; set once by the constructor.
	 */
	private int shopType;

	public ShopCommodityGridAdapter(Context context, int shopType) {
		super(context);
		this.shopType = shopType;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.shop_detail_item, null);

			holder.logo = (ImageView) view.findViewById(R.id.imageView);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.tvHaveSoldNum = (TextView) view.findViewById(R.id.tv_sold_num);

			holder.mBuyNumberEt = (Button) view
					.findViewById(R.id.btn_buy_number);

			holder.ibAdd = (ImageButton) view.findViewById(R.id.ibAdd);
			holder.ibReduce = (ImageButton) view.findViewById(R.id.ibReduce);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final CommodityResponse bean = mDataSource.get(position);
		if (bean != null) {
			final String id = bean.getId();
			// The operate type is set on the item before it is passed to the store lookups below.
			bean.setOperate_type(shopType);

			// With no stored record for this id, the count shown is 0.
			int cur_num = 0;
			if (mProductCommon.getBuyNum(bean).containsKey(id)) {
				CommodityResponse temp = mProductCommon.getBuyNum(bean).get(id);
				cur_num = temp.getBuyNumber();
			}
			holder.tvHaveSoldNum.setText(String.format(
					mContext.getString(R.string.format_number),
					String.valueOf(bean.getSell_number())));
			holder.mBuyNumberEt.setText(String.valueOf(cur_num));
			holder.tvName.setText(bean.getFood_name());
			holder.tvPrice.setText(String.format(
					mContext.getString(R.string.format_money),
					MoneyUtil.convertDecimal(String.valueOf(bean.getPrice()))));
			String base_url ;
			// A null or empty shop_url falls back to the default host; the image path is appended
			// with no separator.
			if(TextUtils.isEmpty(shop_url)){
				base_url="http://www.shop.example";
			}else{
				base_url=shop_url;
			}
			ImageLoader.getInstance()
					.displayImage(
							base_url
									+ bean.getFood_img(),
							holder.logo);
			// The minus button takes a different background when the count is 0.
			if (cur_num == 0) {
				holder.ibReduce.setBackgroundResource(R.drawable.least_ic);
			} else {
				holder.ibReduce
						.setBackgroundResource(R.drawable.reduce_commodity_bg);
			}
			// A final local copy, so that the anonymous listener can update this row's count text.
			final Button mTempBuyNumEt = holder.mBuyNumberEt;
			View.OnClickListener onClickItem = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int num = 0;
					switch (v.getId()) {
					// Reads the stored count again at tap time (0 if absent) and stores one more,
					// e.g. 2 becomes 3. The store is updated before sendTotal, so the listener
					// sees the new count.
					case R.id.ibAdd:
						num = 0;
						if (mProductCommon.getBuyNum(bean).containsKey(id)) {
							CommodityResponse temp = mProductCommon
									.getBuyNum(bean).get(id);
							num = temp.getBuyNumber();
						}
						bean.setBuyNumber(num + 1);
						mProductCommon.updateBuyNum(bean);
						sendTotal();
						mTempBuyNumEt.setText(String.valueOf(num + 1));
						notifyDataSetChanged();
						break;
					// Decrements only when a record exists and its count is nonzero, e.g. 1
					// becomes 0, so this path never stores a negative count.
					case R.id.ibReduce:
						// 有购买记录并且购买数量大于0
						if (mProductCommon.getBuyNum(bean).containsKey(id)
								&& mProductCommon.getBuyNum(bean).get(id)
										.getBuyNumber() != 0) {
							num = 0;
							if (mProductCommon.getBuyNum(bean).containsKey(id)) {
								CommodityResponse temp = mProductCommon
										.getBuyNum(bean).get(id);
								num = temp.getBuyNumber();
							}
							bean.setBuyNumber(num - 1);
							mProductCommon.updateBuyNum(bean);
							sendTotal();
							mTempBuyNumEt.setText(String.valueOf(num - 1));
							notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				}
			};

			// Image taps only forward the position; they do nothing while no position listener is
			// set.
			holder.logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPositionClickListener != null) {
						mPositionClickListener.onPosition(position);
					}
				}
			});
			// Both buttons share one listener that branches on the view id. It is rebound on every
			// call so that a recycled cell acts on its current item.
			holder.ibAdd.setOnClickListener(onClickItem);
			holder.ibReduce.setOnClickListener(onClickItem);
		}

		return view;
	}

	/**
	 * Signals a quantity change with no arguments; it is a no-op while no listener is set.
	 */
	private void sendTotal() {
		if (listener != null) {
			listener.onProductSelected();
		}
	}

	public void setOnProductSelectListener(OnProductSelectListener l) {
		listener = l;
	}

	public void setPositionListener(OnPositionClickListener l) {
		mPositionClickListener = l;
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes to it change what the grid shows.
	 */
	public List<CommodityResponse> getDataSource() {
		return mDataSource;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	private class ViewHolder {
		private ImageView logo;
		private TextView tvName, tvPrice, tvHaveSoldNum;
		private Button mBuyNumberEt;
		private ImageButton ibAdd, ibReduce;
	}
}
