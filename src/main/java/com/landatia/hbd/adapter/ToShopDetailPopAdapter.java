/*
 * Lists commodities in a pop-up with price, name, a quantity badge and a free-text note, and lets
 * the user raise or lower each quantity. Quantities are read from and written to the object
 * returned by ProductSelectCommon.getInstance, keyed by commodity id, while the row object in the
 * data list is updated alongside. After each change sendTotal passes the stored entry to the
 * listener so the caller can react; with no listener set, changes are still saved but nobody is
 * told.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.common.ProductSelectCommon;
import com.landatia.hbd.listener.OnGenerateOrderListener;
import com.landatia.hbd.model.CommodityResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

public class ToShopDetailPopAdapter extends BaseAbsAdapter<CommodityResponse> {
	private ProductSelectCommon mProductCommon;
	private OnGenerateOrderListener listener;
	public ToShopDetailPopAdapter(Context context) {
		super(context);
		mProductCommon = ProductSelectCommon.getInstance(mContext);
	}

	public void setListener(OnGenerateOrderListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.to_shop_detail_pop_item,
					null);
			holder.mNumberTv = (TextView) convertView
					.findViewById(R.id.number_tv);
			holder.mMoneyTv = (TextView) convertView
					.findViewById(R.id.money_tv);
			holder.mContentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.mDeleteIb = (ImageButton) convertView
					.findViewById(R.id.delete_iv);
			holder.mAddIb = (ImageButton) convertView.findViewById(R.id.add_iv);
			holder.mClaimEt = (EditText) convertView
					.findViewById(R.id.etInput);
			holder.remarksTx = (TextView) convertView.findViewById(R.id.remarks_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommodityResponse resp = mDataSource.get(position);
		final String id = resp.getId();
		// A fresh click handler is built on every bind so it captures this row's position,
		// commodity and id; a recycled row's buttons get their handler replaced.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int number = 0;
				switch (v.getId()) {
				case R.id.delete_iv:
					// Decrementing happens only when a stored entry exists for this id and its
					// count is not zero, so this button cannot push the count below zero; a stored
					// count of 1 becomes 0.
					if (mProductCommon.getBuyNum(resp).containsKey(
							id)
							&& mProductCommon.getBuyNum(resp)
									.get(id).getBuyNumber() != 0) {
						number = 0;
						if (mProductCommon.getBuyNum(resp).containsKey(
								id)) {
							number = mProductCommon.getBuyNum(resp)
									.get(id).getBuyNumber();
						}
						// 商品数量减一
						number -= 1;
						resp.setBuyNumber(number);
						mProductCommon.updateBuyNum(resp);
						mDataSource.set(position, resp);
						sendTotal(position);
					}
					break;

				case R.id.add_iv:
					number = 0;
					if (mProductCommon.getBuyNum(resp).containsKey(
							id)) {
						number = mProductCommon.getBuyNum(resp).get(id)
								.getBuyNumber();
					}
					// Adding is capped at 99: a stored count of 99 gives 100, which fails the
					// check, so nothing is saved or reported. With no stored entry the count
					// starts from 0 and becomes 1.
					number += 1;
					if (number <= 99) {
						resp.setBuyNumber(number);
						mProductCommon.updateBuyNum(resp);
						mDataSource.set(position, resp);
						sendTotal(position);
					}
					break;

				default:
					break;
				}
			}
		};
		holder.mDeleteIb.setOnClickListener(onClickListener);
		holder.mAddIb.setOnClickListener(onClickListener);
		holder.mMoneyTv.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(resp.getPrice()))));
		holder.mContentTv.setText(resp.getFood_name());
		// A zero count hides the badge; otherwise it shows "x " followed by the count, e.g. "x 3".
		if (resp.getBuyNumber() == 0) {
			holder.mNumberTv.setVisibility(View.GONE);
		} else {
			holder.mNumberTv.setVisibility(View.VISIBLE);
			holder.mNumberTv.setText("x " + String.valueOf(resp.getBuyNumber()));
		}
		holder.mClaimEt.setText(resp.getInputMessage());

		final EditText tempEt = holder.mClaimEt;
		// The note is saved only when the field loses focus, trimmed, into both the row object and
		// the shared store; text typed while focused is not written to the row object before that.
		holder.mClaimEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					resp.setInputMessage(tempEt.getText().toString().trim());
					mDataSource.set(position, resp);
					mProductCommon.updateBuyNum(resp);
				}
			}
		});

		return convertView;
	}

	/**
	 * 优化处理
	 */
	private class ViewHolder {
		private TextView mNumberTv;
		private TextView mMoneyTv;
		private TextView mContentTv;
		private ImageButton mDeleteIb;
		private ImageButton mAddIb;
		private EditText mClaimEt;
		private TextView remarksTx;
	}
	
	/**
	 * Looks up the stored entry for the row's commodity id, falling back to the row object itself,
	 * copies the row's showInput flag onto it, and hands it with the position to the listener.
	 */
	private void sendTotal(int position){
		if(listener!=null){
            CommodityResponse bean = mDataSource.get(position);
			CommodityResponse response;
			if(mProductCommon.getBuyNum(bean).containsKey(bean.getId()))
				response=mProductCommon.getBuyNum(bean).get(bean.getId());
			else
				response=bean;
			response.setShowInput(bean.isShowInput());
			listener.process(position, response);
		}
	}

}
