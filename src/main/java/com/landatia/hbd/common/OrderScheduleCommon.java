/*
 * Shows a dialog listing an order's status steps, each row with a step label and its time. The
 * dialog is created lazily by showDialog or isShowing, which call init to attach the adapter, so
 * update must come after one of them. Each row's label depends on the step's state and on the shop
 * type given to setShopType.
 */
package com.landatia.hbd.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.OrderMetaResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.DialogUtils;

import java.util.List;

public class OrderScheduleCommon implements View.OnClickListener,
		AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
	private Context mContext;

	private Dialog dialog;
	private LayoutInflater mLayoutInflater;
	private View convertView;

	private MyAdapter adapter;
	private ListView listView;

	/**
	 * Starts at 0, which falls into the default branches of the label switch.
	 */
	private int shop_type;

	public OrderScheduleCommon(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		convertView = mLayoutInflater.inflate(R.layout.order_schedule, null);
		fillWidth(convertView);
	}

	public void showDialog() {
		if (dialog == null) {
			dialog = DialogUtils.showCustomDialog(mContext, convertView);
			init();
		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		if (dialog == null) {
			dialog = DialogUtils.showCustomDialog(mContext, convertView);
			init();
		}

		return dialog.isShowing();
	}

	public void fillWidth(View view) {
		SPreferenceConfig mConfig = new SPreferenceConfig(mContext);
		int width = (int) (mConfig.getWidth() * 0.7);
		view.setMinimumWidth(width);
	}

	/**
	 * Runs once, when the dialog is first created; update relies on the adapter set here.
	 */
	public void init() {
		listView = (ListView) convertView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		adapter = new MyAdapter(mContext);
		listView.setAdapter(adapter);
	}

	public void update(List<OrderMetaResponse> list) {
		adapter.update(list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private class MyAdapter extends BaseAbsAdapter<OrderMetaResponse> {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.order_schedule_item, null);
				holder = new ViewHolder();
				holder.mStepNameTv = (TextView) convertView
						.findViewById(R.id.stepName_tv);
				holder.mTimeTv = (TextView) convertView
						.findViewById(R.id.time_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderMetaResponse resp = (OrderMetaResponse) mDataSource
					.get(position);
			// State 1 gives order_status_start1 for shop types 5 to 8 and order_status_start
			// otherwise; state 3 gives shop_confirmed for types 3 and 5 to 8 and order_status_ship
			// otherwise, so state 3 with type 2 reads order_status_ship. States 4 and 6 read
			// complete and 5 reads invalid.
			switch (resp.getState()) {
			case 1:
				switch (shop_type) {
				case 5:
				case 6:
				case 7:
				case 8:
					holder.mStepNameTv.setText(R.string.order_status_start1);
					holder.mTimeTv.setText(resp.getCreate_time());
					return convertView;
				default:
					holder.mStepNameTv.setText(R.string.order_status_start);
					holder.mTimeTv.setText(resp.getCreate_time());
					return convertView;
				}
			case 3:
				switch (shop_type) {
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
					holder.mStepNameTv.setText(R.string.shop_confirmed);
					holder.mTimeTv.setText(resp.getCreate_time());
					return convertView;
				default:
					holder.mStepNameTv.setText(R.string.order_status_ship);
					holder.mTimeTv.setText(resp.getCreate_time());
					return convertView;
				}
			case 4:
				holder.mStepNameTv.setText(R.string.order_status_comlete);
				break;
			case 5:
				holder.mStepNameTv.setText(R.string.order_status_invalid);
				break;
			case 6:
				holder.mStepNameTv.setText(R.string.order_status_comlete);
				break;
			// Other states leave the label unset, so a recycled row keeps its previous text.
			default:
				break;
			}
			// Every state that breaks out of the switch still shows its time here.
			holder.mTimeTv.setText(resp.getCreate_time());
			return convertView;
		}
	}

	private class ViewHolder {
		TextView mStepNameTv;
		TextView mTimeTv;
	}

	/**
	 * Nothing is refreshed here, so the type only affects rows bound after it is set.
	 */
	public void setShopType(int status) {
		shop_type = status;
	}
}
