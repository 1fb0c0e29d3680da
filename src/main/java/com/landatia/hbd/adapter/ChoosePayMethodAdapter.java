/*
 * Lists PayBean payment options. Each row shows the bean's own type name as text, an icon picked
 * from its type id, and a selection mark. The mark is drawn on the row whose type id equals the
 * value given to updateSeType. It uses the same item layout as the cashier variant, but fills the
 * icon view and labels every row individually instead of grouping. Row views are recycled through
 * a ViewHolder kept in the tag.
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

public class ChoosePayMethodAdapter extends BaseAbsAdapter<PayBean> {

	private int mSelectedPosition = -1;
	/**
	 * Selected type id, compared per row in getView. The initial -111 matches none of the ids
	 * handled in the switch.
	 */
	private int mSelectedType = -111;

	public ChoosePayMethodAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.choose_paymethod_item, null);

			holder.mIvSplit = (ImageView) convertView.findViewById(R.id.iv_choose_pay_split);

			holder.mIvPayWaySign = (ImageView) convertView.findViewById(R.id.iv_paymethod);

			holder.mTvPayWay = (TextView) convertView.findViewById(R.id.tv_payway_name);

			holder.mIsSelectedIv = (ImageView) convertView.findViewById(R.id.iv_isSelected);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// The first row hides its top divider.
		if (position == 0) {
			holder.mIvSplit.setVisibility(View.GONE);
		}

		// The label comes straight from type_name, so the data decides the wording.
		holder.mTvPayWay.setText(mDataSource.get(position).getType_name());
		// Type ids 2, 4, 5, 6 and 7 each set a distinct icon as the view background. Ids 0, 1, 3
		// and unlisted values leave the background unchanged.
		switch (mDataSource.get(position).getType_id()) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				holder.mIvPayWaySign.setBackgroundResource(R.drawable.paymethod_yl_ic_new);
				break;
			case 3:
				break;
			case 4:
				holder.mIvPayWaySign.setBackgroundResource(R.drawable.paymethod_xj_ic_new);
				break;
			case 5:
				holder.mIvPayWaySign.setBackgroundResource(R.drawable.paymethod_zfb_ic_new);
				break;
			case 6:
				holder.mIvPayWaySign.setBackgroundResource(R.drawable.paymethod_wx_ic_new);
				break;
			case 7:
				holder.mIvPayWaySign.setBackgroundResource(R.drawable.paymethod_bd_ic_new);
				break;
		}
		// The mark is chosen by type id, so two rows sharing a type id both appear selected.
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
	 * Stores the type to mark and redraws every row.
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
