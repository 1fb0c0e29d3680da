/*
 * Dialog that lists delivery times a customer can pick between an opening time and a closing time.
 * The constructor parses both "HH:mm" strings into whole hours plus the closing minute, and init
 * then builds half-hour slot labels from the current hour up to closing. A fixed first entry leads
 * the list. Tapping a row dismisses the dialog and passes the label and its position minus one to
 * the listener.
 */
package com.landatia.hbd.modul.toshop.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateDateTimeDialog extends Dialog {
	private Window window = null;
	private LayoutInflater mInflater;
	private List<String> listTime;
	private View view;
	private ListView listView;
	/**
	 * df1 parses the "HH:mm" inputs, df0 extracts the hour without padding, and df3 extracts the
	 * minute without padding.
	 */
	private SimpleDateFormat df0 = new SimpleDateFormat("H");
	private SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat df3 = new SimpleDateFormat("m");
	/**
	 * startTime is the opening hour, endTime is the closing hour, and endM is the closing minute.
	 * All three are filled only by the four-argument constructor.
	 */
	int startTime, endTime, endM;

	/**
	 * This constructor inflates no layout and does not build the list, so only the four-argument
	 * constructor yields a working time list.
	 */
	public CreateDateTimeDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(false);
	}

	public CreateDateTimeDialog(Context context, int theme, String time1,
			String time2) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		mInflater = LayoutInflater.from(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.yh_date_createdate_time, null);
		this.setContentView(view);
		window = this.getWindow();
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listView = (ListView) findViewById(R.id.date_createdate_time_item_listview);
		// If either time string fails to parse, the dialog is dismissed and init is skipped, so no
		// adapter is set.
		try {
			Date date1 = df1.parse(time1);
			startTime = Integer.valueOf(df0.format(date1));
			Date date2 = df1.parse(time2);
			endTime = Integer.valueOf(df0.format(date2));
			endM = Integer.valueOf(df3.format(date2));

		} catch (ParseException e) {
			e.getMessage();
			this.dismiss();
			return;
		}
		init();

	}

	/**
	 * The slot list depends on the current hour. For example, with opening at 9:00, closing at
	 * 21:00 and the time now 14:10, the list holds the fixed entry, then 15:00, 15:30, and 16:00
	 * through 20:30 in half-hour steps. At or after the closing hour, only the fixed entry is
	 * listed.
	 */
	void init() {
		listTime = new ArrayList<String>();
		listTime.add("立即送出");
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour < endTime) {
			if (startTime < hour) {
				int ii = c.get(Calendar.MINUTE);
				// The next hour's ":00" slot is offered only if the current half hour has not
				// started. At 14:40, the first slot would be 15:30.
				if (ii < 30) {
					listTime.add((hour + 1) + ":00");
				}
				// The ":30" slot of the next hour is kept when that hour is before closing, or
				// when closing falls at half past or later.
				if (hour + 1 < endTime || endM >= 30) {
					listTime.add((hour + 1) + ":30");
				}
				for (int i = hour + 2; i < endTime; i++) {
					listTime.add(i + ":00");
					listTime.add(i + ":30");
				}
				if (hour + 1 == endTime) {

				} else if (endM > 30) {
					listTime.add(endTime + ":00");
				}
			} else {
				int ii = c.get(Calendar.MINUTE);
				if (ii < 30) {
					listTime.add((startTime + 1) + ":00");
				}
				listTime.add((startTime + 1) + ":30");
				for (int i = startTime + 2; i < endTime; i++) {
					listTime.add(i + ":00");
					listTime.add(i + ":30");
				}
				if (endM > 30) {
					listTime.add(endTime + ":00");
				}
			}
		}
		MyAdapter adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Must be set before a row is tapped, because the click handler calls it directly.
	 */
	public onIssueDailogTimeClickListener timeClickListener;

	public onIssueDailogTimeClickListener getTypeClickListener() {
		return timeClickListener;
	}

	public void setTypeClickListener(
			onIssueDailogTimeClickListener typeClickListener) {
		this.timeClickListener = typeClickListener;
	}

	public interface onIssueDailogTimeClickListener {
		public void onDailogType(String time, Integer position);
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listTime.size();
		}

		@Override
		public Object getItem(int position) {
			return listTime.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holdView = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.yh_date_createdate_time_item, null);
				holdView = new HolderView();
				holdView.timeTx = (TextView) convertView
						.findViewById(R.id.createdate_item_time_tx);
				holdView.timeLy = (LinearLayout) convertView
						.findViewById(R.id.createdate_item_time_ly);
				convertView.setTag(holdView);
			} else {
				holdView = (HolderView) convertView.getTag();
			}

			holdView.timeTx.setText(listTime.get(position));
			holdView.timeLy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed before the listener runs. The fixed first entry is
					// therefore reported with position -1, and the first real slot with position
					// 0.
					CreateDateTimeDialog.this.dismiss();
					// position 0 is "send now", so real time slots start at 0
					timeClickListener.onDailogType(listTime.get(position),
							position - 1);

				}
			});
			return convertView;
		}

		public class HolderView {
			public TextView timeTx;
			public LinearLayout timeLy;
		}

	}

}
