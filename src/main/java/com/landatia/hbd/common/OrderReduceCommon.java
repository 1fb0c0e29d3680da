/*
 * Shows a dialog with a message and a list of order items with name, price and quantity, plus a
 * save button. The dialog is created lazily by showDialog or isShowing, which also call init to
 * bind the views and the adapter. update fills them from a Reduce and can only run after that.
 * Save only notifies the listener, so the caller closes the dialog with dismiss.
 */
package com.landatia.hbd.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.Reduce;
import com.landatia.hbd.model.ReduceList;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.DialogUtils;

public class OrderReduceCommon implements View.OnClickListener, DialogInterface.OnDismissListener {
	private Context mContext;
	private TextView mMessageTv;

	private Dialog dialog;
	private LayoutInflater mLayoutInflater;
	private View convertView;

	private MyAdapter adapter;
	private ListView listView;

	private OnReduceConfirmListener listener;

	/**
	 * Only inflates the layout and sets its width; views are bound later in init.
	 */
	public OrderReduceCommon(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		convertView = mLayoutInflater.inflate(
				R.layout.to_shop_order_confirm_dialog, null);
		fillWidth(convertView);

	}

	/**
	 * The first call creates the dialog and runs init once.
	 */
	public void showDialog() {
		if (dialog == null) {
			dialog = DialogUtils.showCustomDialog(mContext, convertView);
			init();
		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Also creates and initialises the dialog when none exists yet.
	 */
	public boolean isShowing() {
		if (dialog == null) {
			dialog = DialogUtils.showCustomDialog(mContext, convertView);
			init();
		}

		return dialog.isShowing();
	}

	public void fillWidth(View view) {
		SPreferenceConfig mConfig = new SPreferenceConfig(mContext);
		// 70% of the stored width, truncated: 720 gives 504.
		int width = (int) (mConfig.getWidth() * 0.7);
		view.setMinimumWidth(width);
	}

	public void init() {
		mMessageTv = (TextView) convertView.findViewById(R.id.message_tv);
		listView = (ListView) convertView.findViewById(R.id.listView);
		convertView.findViewById(R.id.btnSave).setOnClickListener(this);

		adapter = new MyAdapter(mContext);
		listView.setAdapter(adapter);
	}

	/**
	 * Uses mMessageTv and adapter set in init, so showDialog or isShowing must be called first.
	 */
	public void update(Reduce mReduce) {
		if (mReduce != null) {
			mMessageTv.setText(mReduce.getMessage());
			adapter.update(mReduce.getList());

			// More than five items fixes the list height at dp_200 so it scrolls; nothing here
			// restores the height for later, shorter updates.
			if (mReduce.getList().size() > 5) {
				int height = (int) mContext.getResources().getDimension(R.dimen.dp_200);
				ViewGroup.LayoutParams lp = listView.getLayoutParams();
				lp.height =  height;
				listView.setLayoutParams(lp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Save does not dismiss the dialog; the listener side decides when to call dismiss.
			if (listener != null) {
				listener.onReduceConfirm();
			}
			break;
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	private class MyAdapter extends BaseAbsAdapter<ReduceList> {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its text views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.to_shop_order_confirm_dialog_item, null);
				holder = new ViewHolder();
				holder.mFoodNameTv = (TextView) convertView
						.findViewById(R.id.food_name_tv);
				holder.mFoodPriceTv = (TextView) convertView
						.findViewById(R.id.food_price_tv);
				holder.mNumTv = (TextView) convertView
						.findViewById(R.id.food_num_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ReduceList mResponse = (ReduceList) mDataSource.get(position);
			holder.mFoodNameTv.setText(mResponse.getFood_name());
			// Price and item number are shown through the format_money and format_number string
			// resources.
			holder.mFoodPriceTv.setText(String.format(
					mContext.getString(R.string.format_money),
					mResponse.getPrice()));
			holder.mNumTv.setText(String.format(
					mContext.getString(R.string.format_number),
					mResponse.getItem_number()));
			return convertView;
		}
	}

	private class ViewHolder {
		TextView mFoodNameTv;
		TextView mFoodPriceTv;
		TextView mNumTv;
	}

	public void setListener(OnReduceConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnReduceConfirmListener {
		public void onReduceConfirm();
	}
}
