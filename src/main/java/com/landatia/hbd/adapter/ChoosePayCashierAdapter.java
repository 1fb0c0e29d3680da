/*
 * Lists PayBean payment options under two group labels: cash for type id 4 and online for types 2,
 * 5, 6 and 7. The label is shown only where the cash/online grouping changes. The selection mark
 * follows the type id given to updateSeType, so every row of that type shows as selected. Rows
 * share the choose_paymethod_item layout and are recycled through a ViewHolder.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.PayBean;
import com.landatia.library.adapter.BaseAbsAdapter;

import java.util.List;

public class ChoosePayCashierAdapter extends BaseAbsAdapter<PayBean> {

	private int mSelectedPosition = -1;
	/**
	 * Type id of the selected payment, compared with each row's type id. Its initial value of -111
	 * matches none of the ids handled in the switch below.
	 */
	private int mSelectedType = -111;

	public ChoosePayCashierAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.choose_paymethod_item, null);

			holder.mIvSplit = (ImageView) convertView.findViewById(R.id.iv_choose_pay_split);

			holder.mTvPayWay = (TextView) convertView.findViewById(R.id.tv_payway_name);

			holder.mIsSelectedIv = (ImageView) convertView.findViewById(R.id.iv_isSelected);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// The first row has no divider above it.
		if (position == 0) {
			holder.mIvSplit.setVisibility(View.GONE);
		}

		PayBean mPayBeanOne = mDataSource.get(position);

		// Sets the group label from the type id: 4 gives cash, while 2, 5, 6 and 7 give online.
		// Ids 0, 1, 3 and any others leave the text as it already is.
		switch (mDataSource.get(position).getType_id()) {
			case 0:
				break;
			case 1:
				break;
			case 2://银联
				holder.mTvPayWay.setText("在线支付");
				break;
			case 3:
				break;
			case 4://现金
				holder.mTvPayWay.setText("现金支付");
				break;
			case 5://支付宝
				holder.mTvPayWay.setText("在线支付");
				break;
			case 6://微信
				holder.mTvPayWay.setText("在线支付");
				break;
			case 7://百度钱包
				holder.mTvPayWay.setText("在线支付");
				break;
		}

		// The first row always gets a label. Any type other than 4 is labelled online; for
		// example, type 5 gives online.
		if (position == 0) {
			if (mDataSource.get(position).getType_id() != 4) {
				holder.mTvPayWay.setText("在线支付");
			} else {
				holder.mTvPayWay.setText("现金支付");
			}
		} else if (position > 0) {
			PayBean mPayBeanTwo = mDataSource.get(position - 1);
			if (mPayBeanOne.getType_id() == 4 || mPayBeanTwo.getType_id() == 4) {
				holder.mTvPayWay.setVisibility(View.VISIBLE);
			} else {
				holder.mTvPayWay.setVisibility(View.GONE);
			}
		}

		// The selection is by type id, so with duplicate type ids more than one row is marked.
		if (mSelectedType == mDataSource.get(position).getType_id()) {
			holder.mIsSelectedIv.setImageResource(R.drawable.choose_address_selected_ic_new);
		} else {
			holder.mIsSelectedIv.setImageResource(R.drawable.choose_address_default_ic_new);
		}
		return convertView;
	}

	@Override
	public void update(List<PayBean> dataList) {
		super.update(dataList);
	}

	public void updateSelected(int selectedPosition) {
		this.mSelectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}

	/**
	 * Sets the selected type and redraws all rows.
	 */
	public void updateSeType(int mSelectedType) {
		this.mSelectedType = mSelectedType;
		this.notifyDataSetChanged();
	}

	private class ViewHolder {

		private ImageView mIvSplit, mIvPayWaySign, mIsSelectedIv;
		private TextView mTvPayWay;

	}

}
