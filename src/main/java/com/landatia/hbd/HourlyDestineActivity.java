/*
 * Runs the hourly booking form for one shop and one court handed in through the intent. The shop's
 * booking settings are fetched first, and their response fixes the start, selected and end dates,
 * builds the scrolling date strip and caches the free times per date. Until that response arrives,
 * the date, time and calendar controls cannot do their job. Date, time and address are picked in
 * other activities that report back through onActivityResult, and both the date strip and the
 * calendar pass through onItemClick. Submitting validates the form and sends the order; on success
 * it opens the order detail and closes this screen.
 */
package com.landatia.hbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landatia.hbd.biz.DestineBiz;
import com.landatia.hbd.biz.EntertainmentBiz;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.AdditionDestineResponse;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.hbd.model.CalendarChoose;
import com.landatia.hbd.model.Court;
import com.landatia.hbd.model.DestineSetInfo;
import com.landatia.hbd.model.DestineSetTime;
import com.landatia.hbd.model.DestineShopInfo;
import com.landatia.hbd.widget.HorizontalScrollGridView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.TimeUtil;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyDestineActivity extends BaseActivity implements View.OnClickListener, OnCalendarListener, OnHttpListener {

	/**
	 * Request codes that onActivityResult uses to tell which picker returned; each must stay
	 * distinct.
	 */
	private static final int REQUEST_CODE_CHOOSE_TIME = 1;// 选择时间
	private static final int REQUEST_CODE_DATE = 2;// 选择日期
	private static final int REQUEST_CODE_CHOOSE_ADDRESS = 3;// 选择地址
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private HorizontalScrollGridView mSrollGridView;
	private List<CalendarChoose> mDataSource;
	private String mStartDate;
	private String mSelectedDate;
	private String mEndDate;
	private String mSelectedTime;
	private SPreferenceConfig mDbConfig;
	private DestineSetInfo mResponse;
	/**
	 * Free booking times keyed by date string, replaced wholesale by the settings response; a date
	 * with no entry or an empty list makes the time row show a toast instead of opening the
	 * picker.
	 */
	private Map<String, ArrayList<DestineSetTime>> mTimeCache = new HashMap<String, ArrayList<DestineSetTime>>();
	private EditText mUserNameEt, mPhoneEt;
	private TextView mTimeTv, mAddressTv;
	private EditText mPeopleEt;
	private DestineBiz mDestineBiz;
	private EntertainmentBiz mEntertainmentBiz;
	private DestineShopInfo mShopResponse;
	private AddressResponse mAddressResponse;
	private Court mCourtResponse;
	/**
	 * Index of the highlighted day in the date strip; it starts at 0, so onItemClick ignores a tap
	 * on index 0 until another day has been chosen.
	 */
	private int mSelectedIndex = 0;
	private Button mSaveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.hourly_destine);
	}

	@Override
	protected void findView() {
		mPeopleEt = (EditText) findViewById(R.id.people_number_et);
		mAddressTv = (TextView) findViewById(R.id.address_tv);
		mTimeTv = (TextView) findViewById(R.id.timeTv);
		mUserNameEt = (EditText) findViewById(R.id.userName_et);
		mPhoneEt = (EditText) findViewById(R.id.phone_et);
		mSaveBtn = (Button) findViewById(R.id.btnDestine);
		findViewById(R.id.calendar_rllayout).setOnClickListener(this);
		findViewById(R.id.time_rl).setOnClickListener(this);
		findViewById(R.id.btnDestine).setOnClickListener(this);
		findViewById(R.id.address_rl).setOnClickListener(this);
		mSrollGridView = (HorizontalScrollGridView) findViewById(R.id.mSrollGridView);
		mSrollGridView.setOnItemListener(this);
		mDbConfig = new SPreferenceConfig(this);
		// 获取指定的子窗体宽度
		int displayWidth = (mDbConfig.getWidth() - (int) getResources().getDimension(R.dimen.dp_60)) / 3;
		mSrollGridView.setDisplayItemWidth(displayWidth);
	}

	@Override
	protected void initialize() {
		mDestineBiz = new DestineBiz(this);
		mDestineBiz.setHttpListener(this);
		mEntertainmentBiz = new EntertainmentBiz(this);
		mEntertainmentBiz.setHttpListener(this);
		// Only the "data" key is tested before reading; the court stored under "court" is later
		// used by submit for its count info.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null && mBundle.containsKey("data")) {
			mCourtResponse = (Court) mBundle.getSerializable("court");
			mShopResponse = (DestineShopInfo) mBundle.getSerializable("data");
			mDestineBiz.getDestineSetInfo(mShopResponse.getId());
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDestine:
			submit();
			break;
		case R.id.address_rl:
			Intent data = new Intent(HourlyDestineActivity.this, ChooseAddressActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("data", mAddressResponse);
			data.putExtras(mBundle);
			startActivityForResult(data, REQUEST_CODE_CHOOSE_ADDRESS);
			break;
		case R.id.calendar_rllayout:
			// The three dates exist only after the settings response, so the calendar cannot open
			// before it.
			if (TextUtils.isEmpty(mStartDate) || TextUtils.isEmpty(mSelectedDate) || TextUtils.isEmpty(mEndDate)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("mCurrentDate", mStartDate);
			bundle.putString("mSelectedDate", mSelectedDate);
			bundle.putString("mEndDate", mEndDate);
			Intent mIntent = new Intent(HourlyDestineActivity.this, CalendarActivity.class);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, REQUEST_CODE_DATE);
			break;
		case R.id.time_rl:
			// Times are looked up for the currently selected date, so the picker only offers that
			// day's slots.
			if (Utils.isCollectionEmpty(mTimeCache.get(mSelectedDate))) {
				ToastUtil.show(this, R.string.shop_no_time);
				return;
			}
			Bundle b1 = new Bundle();
			b1.putString("mSelectedTime", mSelectedTime);
			b1.putSerializable("data", mTimeCache.get(mSelectedDate));
			b1.putInt("type", 8);
			Intent intent = new Intent(this, DestineShopPopActivity.class);
			intent.putExtras(b1);
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_TIME);
			break;
		}

	}

	/**
	 * Checks run in order: time, address, user name, then people count, and the first failure
	 * shows its own message and stops. The save button is then disabled until onResponse or
	 * onFailure re-enables it, so a second tap cannot send a duplicate order.
	 */
	private void submit() {
		if (TextUtils.isEmpty(mSelectedTime)) {
			ToastUtil.show(this, R.string.please_scheduled_time);
			return;
		}
		if (mAddressResponse == null) {
			ToastUtil.show(this, R.string.faild_empty_address);
			return;
		}
		String userName = mUserNameEt.getText().toString().trim();
		if (!VerifyCommon.isCorrectUserName(this, userName)) {
			return;
		}

		String people = mPeopleEt.getText().toString().trim();
		if (TextUtils.isEmpty(people)) {
			ToastUtil.show(this, R.string.please_input_server_people_number);
			return;
		}
		// The count must be numeric and above zero, so "0" or "abc" gets a different message from
		// the empty case.
		if (!(Utils.isNumeric(people) && Integer.parseInt(people) > 0)) {
			ToastUtil.show(this, R.string.faild_please_input_server_people_number);
			return;
		}
		mSaveBtn.setEnabled(false);
		// Date and time are joined with one space into a single booking time string sent with the
		// shop id, people count, name, court count info and address id.
		mEntertainmentBiz.submitHourlyOrder(mShopResponse.getId(), mSelectedDate + " " + mSelectedTime, people, userName, mCourtResponse.getCount_info(),
				mAddressResponse.getId());

	}

	/**
	 * Fills name, phone and address from the chosen address, and shows the block holding them only
	 * while an address is set.
	 */
	private void initAddress() {
		if (mAddressResponse != null) {
			mUserNameEt.setText(mAddressResponse.getDelivery_name());
			mPhoneEt.setText(mAddressResponse.getPhone());
			mAddressTv.setText(mAddressResponse.getAddress());
		}
		findViewById(R.id.gone_ll).setVisibility(mAddressResponse == null ? View.GONE : View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOOSE_TIME:
				mSelectedTime = data.getStringExtra("data");
				mTimeTv.setText(mSelectedTime);
				break;
			case REQUEST_CODE_DATE:
				String date = data.getStringExtra("data");
				// A date equal to the current one is skipped; otherwise the strip is searched for
				// it and onItemClick does the switch, and a date not in the strip changes nothing.
				if (!TextUtils.isEmpty(date) && !mSelectedDate.equals(date)) {
					for (int i = 0; i < mDataSource.size(); i++) {
						CalendarChoose bean = mDataSource.get(i);
						if (bean.getCurrentDate().equals(date)) {
							onItemClick(i);
							break;
						}
					}
				}
				break;
			case REQUEST_CODE_CHOOSE_ADDRESS:
				mAddressResponse = (AddressResponse) data.getSerializableExtra("data");
				initAddress();
				break;
			}
		}
	}

	/**
	 * Switches the selected day by clearing every item's flag, marking the new one and telling the
	 * strip. The chosen time is cleared because cached slots differ per date, so an old time is
	 * never submitted with a new date.
	 */
	@Override
	public void onItemClick(int index) {
		if (mSelectedIndex == index) {
			return;
		} else {
			mSelectedIndex = index;
		}
		for (CalendarChoose choose : mDataSource) {
			choose.setSelected(false);
		}
		mSelectedTime = "";
		mTimeTv.setText(R.string.please_choose);
		CalendarChoose bean = mDataSource.get(index);
		mSelectedDate = bean.getCurrentDate();
		mDataSource.get(index).setSelected(true);
		mSrollGridView.setSelect(index);
	}

	/**
	 * The last bookable day is now_day plus book_days minus one, since now_day itself counts; with
	 * book_days 7 the end date is six days after now_day.
	 */
	private void calculateEndDate() {
		Calendar mCalendar = Calendar.getInstance();
		Date nowDate = TimeUtil.getFormattingString(DATE_FORMAT, mResponse.getNow_day());
		mCalendar.setTime(nowDate);
		mCalendar.add(Calendar.DAY_OF_YEAR, mResponse.getBook_days() - 1);
		mEndDate = TimeUtil.convertTimeToString(DATE_FORMAT, mCalendar.getTimeInMillis());
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Every response re-enables the save button, including the settings response that arrives
		// before any submit.
		mSaveBtn.setEnabled(true);
		// The server's now_day becomes both the start and the selected date, and the strip and
		// time cache are built from book_days days counted from it.
		if (response instanceof DestineSetInfo) {
			mResponse = (DestineSetInfo) response;
			mStartDate = mResponse.getNow_day();
			mSelectedDate = mStartDate;
			calculateEndDate();
			Calendar mCurCalendar = Calendar.getInstance();
			mCurCalendar.setTime(TimeUtil.getFormattingString(DATE_FORMAT, mStartDate));
			mDataSource = DestineCommon.getCalendarChoose(this, mCurCalendar, mResponse.getBook_days());
			mSrollGridView.updates(mDataSource, mResponse.getBook_days());
			mTimeCache = DestineCommon.convertToMap(mResponse.getBook_days_array());
		} else if (response instanceof AdditionDestineResponse) {
			AdditionDestineResponse bean = (AdditionDestineResponse) response;
			Bundle mBundle = new Bundle();
			mBundle.putString("shop_id", bean.getShop_id());
			mBundle.putString("data", bean.getOrder_id());
			startIntent(HourlyOrderDetailActivity.class, mBundle);
			ToastUtil.show(this, R.string.scheduled_success);
			finish();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// A failure of either request re-enables save and shows the server message.
		mSaveBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}

}
