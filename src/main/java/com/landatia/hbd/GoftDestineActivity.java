/*
 * Books a golf tee time for one court of a shop. initialize needs the shop in the "data" extra and
 * reads the court from "court", then requests the shop's booking settings. The settings response
 * sets the first bookable day, computes the last one and fills both the horizontal day strip and a
 * map from date to time slots. The user picks a day in the strip or in CalendarActivity, then a
 * time in DestineShopPopActivity, then enters a name and phone number. submit sends the order, and
 * a successful response opens the order detail screen. mSelectedDate is the shared key tying the
 * strip, the slot map and the order time together.
 */
package com.landatia.hbd;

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
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.AdditionDestineResponse;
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

public class GoftDestineActivity extends BaseActivity implements
		View.OnClickListener, OnCalendarListener, OnHttpListener {

	private HorizontalScrollGridView mSrollGridView;
	private TextView mTimeTv;

	/**
	 * Time slots keyed by the same date strings that mSelectedDate holds; replaced wholesale by
	 * each settings response.
	 */
	private Map<String, ArrayList<DestineSetTime>> mTimeCache = new HashMap<String, ArrayList<DestineSetTime>>();
	private List<CalendarChoose> mDataSource;
	private DestineBiz mDestineBiz;
	private EntertainmentBiz mEntertainmentBiz;
	private DestineSetInfo mResponse;
	private DestineShopInfo mShopResponse;
	private Court mCourtResponse;
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private EditText mUserNameEt;
	private EditText mPhoneEt;
	private Button mSaveBtn;
	private SPreferenceConfig mDbConfig;
	/**
	 * Index 0 matches the first strip day, which mSelectedDate also starts at after the settings
	 * response, so tapping day 0 again is a no-op.
	 */
	private int mSelectedIndex = 0;

	private static final int REQUEST_CODE_CHOOSE = 1;
	private static final int REQUEST_CODE_DATE = 2;
	private String mSelectedDate;
	private String mStartDate;
	private String mEndDate;
	private String mSelectedTime;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.goft_destine);
	}

	@Override
	protected void findView() {
		mTimeTv = (TextView) findViewById(R.id.timeTv);
		mUserNameEt = (EditText) findViewById(R.id.userName_et);
		mPhoneEt = (EditText) findViewById(R.id.phone_et);
		mSaveBtn = (Button) findViewById(R.id.btnDestine);

		findViewById(R.id.calendar_rllayout).setOnClickListener(this);
		findViewById(R.id.time_rl).setOnClickListener(this);
		findViewById(R.id.btnDestine).setOnClickListener(this);
		mSrollGridView = (HorizontalScrollGridView) findViewById(R.id.mSrollGridView);
		mSrollGridView.setOnItemListener(this);
		mDbConfig = new SPreferenceConfig(this);
		// Splits the stored screen width minus a 60dp margin into thirds, so three days show at
		// once; for example, a width of 1080 with the margin resolving to 180 px gives items 300
		// px wide.
		int displayWidth = (mDbConfig.getWidth() - (int) getResources()
				.getDimension(R.dimen.dp_60)) / 3;
		mSrollGridView.setDisplayItemWidth(displayWidth);
	}

	@Override
	protected void initialize() {
		mDestineBiz = new DestineBiz(this);
		mDestineBiz.setHttpListener(this);
		mEntertainmentBiz = new EntertainmentBiz(this);
		mEntertainmentBiz.setHttpListener(this);

		Bundle mBundle = getIntent().getExtras();
		// Only "data" is checked; the "court" extra is read unconditionally and its count info is
		// later sent with the order.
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
		case R.id.calendar_rllayout:
			// The calendar opens only after the settings response has set all three dates, so taps
			// before then do nothing.
			if (!TextUtils.isEmpty(mStartDate)
					&& !TextUtils.isEmpty(mSelectedDate)
					&& !TextUtils.isEmpty(mEndDate)) {
				Bundle mBundle = new Bundle();
				mBundle.putString("mCurrentDate", mStartDate);
				mBundle.putString("mSelectedDate", mSelectedDate);
				mBundle.putString("mEndDate", mEndDate);

				Intent mIntent = new Intent(this, CalendarActivity.class);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, REQUEST_CODE_DATE);
			}
			break;
		case R.id.time_rl:
			// The time picker opens only when the selected day has slots; it receives that day's
			// slot list and the current pick.
			if (Utils.isCollectionEmpty(mTimeCache.get(mSelectedDate))) {
				ToastUtil.show(this, R.string.shop_no_time);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("mSelectedTime", mSelectedTime);
				bundle.putSerializable("data", mTimeCache.get(mSelectedDate));
				bundle.putInt("type", 6);
				Intent intent = new Intent(this, DestineShopPopActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_CHOOSE);
			}
			break;
		}
	}

	private void submit() {
		// Checks run in a fixed order and stop at the first failure: time chosen, name present,
		// name not all digits, name at least 2 characters, phone present, phone matching
		// Utils.isTel.
		if (TextUtils.isEmpty(mSelectedTime)) {
			ToastUtil.show(this, R.string.faild_golf_time_empty);
		} else {
			String userName = mUserNameEt.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				ToastUtil.show(this, R.string.faild_userName_empty);
			} else if (Utils.isNumeric(userName)) {
				ToastUtil.show(this, R.string.faild_userName_number);
			} else if (userName.length() < 2) {
				ToastUtil.show(this, R.string.faild_userName_length);
			} else {
				String phone = mPhoneEt.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show(this, R.string.faild_register_empty_phone);
				} else if (!Utils.isTel(phone)) {
					ToastUtil.show(this, R.string.faild_register_pattern_phone);
				} else {
					// Disabled so a second tap cannot send a duplicate order; onResponse and
					// onFailure enable it again.
					mSaveBtn.setEnabled(false);
					// The order time is the selected date, a space, then the selected time.
					mEntertainmentBiz.submitGolfOrder(
							mShopResponse.getId(),
							new StringBuilder(String.valueOf(mSelectedDate))
									.append(" ").append(mSelectedTime)
									.toString(), phone, userName,
							mCourtResponse.getCount_info());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers return nothing usable, so any result other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOOSE:
				mSelectedTime = data.getStringExtra("data");
				mTimeTv.setText(mSelectedTime);
				break;
			case REQUEST_CODE_DATE:
				// The chosen date is mapped back to its index in the strip and routed through
				// onItemClick, so calendar and strip selection share one path; a date not in the
				// strip changes nothing.
				String date = data.getStringExtra("data");
				if (!TextUtils.isEmpty(date)
						&& !mSelectedDate.equals(date)) {
					for (int i = 0; i < mDataSource.size(); i++) {
						CalendarChoose bean = mDataSource.get(i);
						if (bean.getCurrentDate().equals(date)) {
							onItemClick(i);
							break;
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(int index) {
		// Re-tapping the current day keeps the chosen time. Switching days clears it, because
		// slots belong to a single date.
		if (mSelectedIndex != index) {
			mSelectedIndex = index;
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
	}

	/**
	 * Last bookable day is now_day plus book_days minus one; with book_days 7 it lands six days
	 * later, seven days inclusive. Needs mResponse to be set first.
	 */
	private void calculateEndDate() {
		Calendar mCalendar = Calendar.getInstance();
		Date nowDate = TimeUtil.getFormattingString(DATE_FORMAT,
				mResponse.getNow_day());
		mCalendar.setTime(nowDate);
		mCalendar.add(Calendar.DAY_OF_YEAR, mResponse.getBook_days() - 1);
		mEndDate = TimeUtil
				.convertTimeToString(DATE_FORMAT, mCalendar.getTimeInMillis());
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Any response re-enables the book button, including the settings response that arrives
		// before any submit.
		mSaveBtn.setEnabled(true);
		if (response instanceof DestineSetInfo) {
			mResponse = (DestineSetInfo) response;
			mStartDate = mResponse.getNow_day();
			// Selection starts on the first bookable day, matching mSelectedIndex 0.
			mSelectedDate = mStartDate;
			calculateEndDate();
			Calendar mCurCalendar = Calendar.getInstance();
			mCurCalendar.setTime(TimeUtil.getFormattingString(DATE_FORMAT,
					mStartDate));
			mDataSource = DestineCommon.getCalendarChoose(this, mCurCalendar,
					mResponse.getBook_days());
			mSrollGridView.updates(mDataSource, mResponse.getBook_days());
			mTimeCache = DestineCommon.convertToMap(mResponse
					.getBook_days_array());
		} else if (response instanceof AdditionDestineResponse) {
			// Order placed: opens its detail screen with the shop id and order id, then finishes
			// so Back does not return to the filled form.
			AdditionDestineResponse bean = (AdditionDestineResponse) response;
			Bundle mBundle = new Bundle();
			mBundle.putString("shop_id", bean.getShop_id());
			mBundle.putString("data", bean.getOrder_id());
			startIntent(GolfOrderDetailActivity.class, mBundle);
			ToastUtil.show(this, R.string.scheduled_success);
			finish();

		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Re-enables booking so the user can retry, and shows the server's message.
		mSaveBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}
}
