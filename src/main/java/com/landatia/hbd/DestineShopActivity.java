/*
 * Lets a user book a table at a shop by choosing a date, an arrival time, a party size and hall or
 * private room, then sending the order. The shop comes in as a serialized "data" extra. When its
 * pos_state is set, DestineBiz fetches a DestineSetInfo. onResponse uses that reply to set the
 * people count, the date range, the date strip and a date-to-times cache. Date and time picks come
 * back through onActivityResult from CalendarActivity and DestineShopPopActivity, and a new date
 * clears the chosen time.
 */
package com.landatia.hbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatia.hbd.biz.DestineBiz;
import com.landatia.hbd.common.DestineCommon;
import com.landatia.hbd.common.VerifyCommon;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.AdditionDestineResponse;
import com.landatia.hbd.model.CalendarChoose;
import com.landatia.hbd.model.DestineSetInfo;
import com.landatia.hbd.model.DestineSetTime;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.widget.HorizontalScrollGridView;
import com.landatia.hbd.widget.ShadowDismissPopupWindow;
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

/**
 * 餐厅预约
 */
public class DestineShopActivity extends BaseActivity implements View.OnClickListener,
		OnCalendarListener, OnHttpListener {

	/**
	 * Request codes that onActivityResult uses to tell which screen returned; REQUEST_CODE_LOGIN
	 * has no case there, so a login result changes nothing on this screen.
	 */
	private static final int REQUEST_CODE_CHOOSE = 1;
	private static final int REQUEST_CODE_DATE = 2;
	private static final int REQUEST_CODE_LOGIN = 3;
	/**
	 * Pattern used to parse the server's now_day and to format mEndDate.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private ShopResponse mShopResponse;
	/**
	 * Booking settings from the server; null until the DestineSetInfo reply, and the people, room
	 * and date handlers check it or rely on it.
	 */
	private DestineSetInfo mResponse;
	/**
	 * Bookable times keyed by date, replaced whole from book_days_array; it starts empty rather
	 * than null, so lookups made before settings arrive never dereference null.
	 */
	private Map<String, ArrayList<DestineSetTime>> mTimeCache = new HashMap<>();
	private EditText mPhoneEt, mNumber_et, mUserNameEt;
	private Button mSaveBtn;
	private TextView mDestineType, mPeopleTv, mTitleTv, mTimeTv;
	private PopupWindow mPopupWindow;
	private HorizontalScrollGridView mSrollGridView;
	private List<CalendarChoose> mDataSource;
	private SPreferenceConfig mDbConfig;
	private View mPopView;
	private String mSelectedTime, mStartDate, mEndDate, mSelectedDate;
	private DestineBiz mDestineBiz;
	/**
	 * mSelectedType is 0 for hall and 1 for private room and is sent as the seating type;
	 * mPeopleNum is 4 only until settings replace it with the minimum.
	 */
	private int mSelectedType = 0, mSelectedIndex = 0, mPeopleNum = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.destine_shop);
	}

	@Override
	protected void findView() {

		mPeopleTv = (TextView) findViewById(R.id.people_number_tv);
		mTimeTv = (TextView) findViewById(R.id.timeTv);
		mDestineType = (TextView) findViewById(R.id.destineType_tv);
		mTitleTv = (TextView) findViewById(R.id.tvTitle);
		mUserNameEt = (EditText) findViewById(R.id.userName_et);
		mPhoneEt = (EditText) findViewById(R.id.phone_et);
		mNumber_et = (EditText) findViewById(R.id.userNumber_et);
		mSaveBtn = (Button) findViewById(R.id.btnDestine);
		findViewById(R.id.ib_shop_to_profile).setOnClickListener(this);
		findViewById(R.id.calendar_rllayout).setOnClickListener(this);
		findViewById(R.id.people_add_ib).setOnClickListener(this);
		findViewById(R.id.people_minus_ib).setOnClickListener(this);
		findViewById(R.id.want_to_array_rl).setOnClickListener(this);
		findViewById(R.id.time_rl).setOnClickListener(this);
		findViewById(R.id.btnDestine).setOnClickListener(this);
		mSrollGridView = (HorizontalScrollGridView) findViewById(R.id.mSrollGridView);
		mSrollGridView.setOnItemListener(this);
		mDbConfig= new SPreferenceConfig(this);
		// Each strip item gets a fifth of the stored width, e.g. 1080 gives 216 per item.
		int displayWidth = mDbConfig.getWidth() / 5;
		mSrollGridView.setDisplayItemWidth(displayWidth);
	}

	@Override
	protected void initialize() {

		mDestineBiz = new DestineBiz(this);
		mDestineBiz.setHttpListener(this);
		Bundle mBundle = getIntent().getExtras();
		// Without the shop extra there is nothing to book, so the screen closes.
		if (mBundle != null && mBundle.containsKey("data")) {
			mShopResponse = (ShopResponse) mBundle.getSerializable("data");
			mTitleTv.setText(mShopResponse.getName());
			// Settings are only requested when pos_state is true; otherwise mResponse stays null,
			// the people and room controls only toast and the calendar row does nothing.
			if (mShopResponse.isPos_state()) {
				mDestineBiz.setShopUrl(mShopResponse.getShop_url());
				mDestineBiz.getDestineSetInfo(String.valueOf(mShopResponse.getId()));
			}
		} else {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_shop_to_profile:
				if (mShopResponse != null) {
					Bundle bundlePro = new Bundle();
					bundlePro.putSerializable("data", mShopResponse);
					startIntent(ShopProfileActivity.class, bundlePro);
					finish();
				}
				break;
			case R.id.btnDestine:
				SPreferenceConfig mDbCofnig = new SPreferenceConfig(this);
				// An order needs a stored user id and token; without either the user is sent to
				// login and must tap again after returning.
				if (TextUtils.isEmpty(mDbCofnig.getUserId()) || TextUtils.isEmpty(mDbCofnig.getToken())) {
					ToastUtil.show(this, R.string.please_login);
					startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
				} else {
					submit();
				}
				break;
			case R.id.calendar_rllayout:
				// These dates are only set by the settings reply, so before it the calendar cannot
				// open.
				if (TextUtils.isEmpty(mStartDate) || TextUtils.isEmpty(mSelectedDate) || TextUtils.isEmpty(mEndDate)) {
					return;
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("mCurrentDate", mStartDate);
				mBundle.putString("mSelectedDate", mSelectedDate);
				mBundle.putString("mEndDate", mEndDate);
				Intent mIntent = new Intent(this, CalendarActivity.class);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, REQUEST_CODE_DATE);
				break;
			case R.id.people_minus_ib:

				// The count stays within the server's min and max, e.g. with min 2, pressing minus
				// at 2 toasts instead of going to 1; before settings load both buttons only toast.
				if (mResponse != null && mPeopleNum > mResponse.getBook_people_min_number()) {
					mPeopleNum -= 1;
					mPeopleTv.setText(String.format(getString(R.string.people), mPeopleNum));
				} else {
					ToastUtil.show(this, String.format(getString(R.string.faild_min_people), mPeopleNum));
				}
				break;
			case R.id.people_add_ib:
				if (mResponse != null && mPeopleNum < mResponse.getBook_people_max_number()) {
					mPeopleNum += 1;
					mPeopleTv.setText(String.format(getString(R.string.people), mPeopleNum));
				} else {
					ToastUtil.show(this, String.format(getString(R.string.faild_max_people), mPeopleNum));
				}
				break;
			case R.id.time_rl:
				// Times come from the cache for the selected date; type 3 makes the picker show
				// the arrival-time title.
				if (Utils.isCollectionEmpty(mTimeCache.get(mSelectedDate))) {
					ToastUtil.show(this, R.string.shop_no_time);
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("mSelectedTime", mSelectedTime);
				bundle.putSerializable("data", mTimeCache.get(mSelectedDate));
				bundle.putInt("type", 3);
				Intent intent = new Intent(this, DestineShopPopActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_CHOOSE);
				break;
			case R.id.want_to_array_rl:
				// A book_room of 0 means the shop offers no room choice, so the popup is not
				// shown.
				if (mResponse == null || mResponse.getBook_room() == 0) {
					ToastUtil.show(this, R.string.shop_no_room);
					return;
				}
				// The popup is inflated once and reused; mPopView must exist before initTypeWindow
				// highlights the current type.
				if (mPopupWindow == null||mPopView==null) {
					mPopView = LayoutInflater.from(this).inflate(R.layout.destine_shop_type_pop, null);
					initTypeWindow();
					mPopView.findViewById(R.id.hall_tv).setOnClickListener(this);
					mPopView.findViewById(R.id.box_tv).setOnClickListener(this);
					mPopupWindow = new ShadowDismissPopupWindow(this, mPopView);
				}
				mPopupWindow.showAtLocation((View) findViewById(R.id.mSrollGridView), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.shadows_tv:
				clearPopupWindow();
				break;
			case R.id.hall_tv:
				// Tapping the type already chosen does nothing and leaves the popup open; a new
				// type closes it, updates the label and moves the highlight.
				if (mSelectedType != 0) {
					clearPopupWindow();
					mDestineType.setText(R.string.hall);
					mSelectedType = 0;
					initTypeWindow();
				}
				break;
			case R.id.box_tv:
				if (mSelectedType != 1) {
					clearPopupWindow();
					mDestineType.setText(R.string.box);
					mSelectedType = 1;
					initTypeWindow();
				}
				break;
		}
	}

	/**
	 * Checks in order a chosen time, the user name through VerifyCommon (which reports its own
	 * error), an optional typed diner count and a non-empty valid phone, stopping at the first
	 * failure.
	 */
	private void submit() {
		if (TextUtils.isEmpty(mSelectedTime)) {
			ToastUtil.show(this, R.string.faild_time_empty);
		} else {
			String userName = mUserNameEt.getText().toString().trim();
			if (!VerifyCommon.isCorrectUserName(this, userName)) {
				return;
			}
			String mNumber = mNumber_et.getText().toString().trim();
			// The typed count must be numeric and from 1 to 199, e.g. "200" fails and "199"
			// passes; an empty count passes and is sent as an empty string, and mPeopleNum is not
			// what is sent.
			if (!TextUtils.isEmpty(mNumber) && ((!Utils.isNumeric(mNumber)) || Integer.parseInt(mNumber) <= 0 || Integer.parseInt(mNumber) >= 200)) {
				ToastUtil.show(this, "用餐人数应在1人至200人之间");
			} else {
				String phone = mPhoneEt.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show(this, R.string.faild_register_empty_phone);
				} else if (!Utils.isTel(phone)) {
					ToastUtil.show(this, R.string.faild_register_pattern_phone);
				} else {
					// Disabled so the order can't be sent twice until onResponse or onFailure
					// re-enables it; the slot is sent as the selected date, a space, then the
					// time.
					mSaveBtn.setEnabled(false);
					mDestineBiz.submitShopBookOrder(String.valueOf(mShopResponse.getId()), new StringBuilder(String.valueOf(mSelectedDate)).append(" ").append(mSelectedTime).toString(), String.valueOf(mNumber), String.valueOf(mSelectedType), phone, userName);
				}
			}
		}
	}

	private void clearPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	/**
	 * Gives the current type's row the highlight colour and the other row the normal item
	 * background.
	 */
	private void initTypeWindow(){

		switch (mSelectedType) {
			case 0:
				mPopView.findViewById(R.id.hall_tv).setBackgroundResource(R.color.destine_shop_pop_tv_color);
				mPopView.findViewById(R.id.box_tv).setBackgroundResource(R.drawable.me_item_bg);
				break;
			case 1:
				mPopView.findViewById(R.id.hall_tv).setBackgroundResource(R.drawable.me_item_bg);
				mPopView.findViewById(R.id.box_tv).setBackgroundResource(R.color.destine_shop_pop_tv_color);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, such as the time picker closed by its shade, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CHOOSE:
					mSelectedTime = data.getStringExtra("data");
					mTimeTv.setText(mSelectedTime);
					break;
				case REQUEST_CODE_DATE:
					String date = data.getStringExtra("data");
					// A new date is found in the strip and applied through onItemClick, so it
					// resets the chosen time just like a tap; a date not in mDataSource is
					// ignored.
					if (!TextUtils.isEmpty(date) && !mSelectedDate.equals(date)) {
						for (int i = 0; i <mDataSource.size(); i++) {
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
		// Reselecting the current index is a no-op, so the chosen time survives.
		if (mSelectedIndex != index) {
			mSelectedIndex = index;
			for(CalendarChoose choose:mDataSource){
				choose.setSelected(false);
			}
			// Times differ per date, so the previous choice is cleared and must be picked again.
			mSelectedTime = "";
			mTimeTv.setText(R.string.please_choose);
			CalendarChoose bean = mDataSource.get(index);
			mSelectedDate = bean.getCurrentDate();
			mDataSource.get(index).setSelected(true);
			mSrollGridView.updates(mDataSource, mResponse.getBook_days());
			mSrollGridView.setSelect(index);
		}
	}

	/**
	 * The last bookable day is now_day plus book_days minus one, so today counts: book_days 7 ends
	 * six days after today, and 1 ends today.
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
		// Re-enabled on every reply, including the settings fetch, where it was never disabled.
		mSaveBtn.setEnabled(true);
		if (response instanceof DestineSetInfo) {
			// Settings reply: sets the party size to the minimum, selects today, builds a strip of
			// book_days dates from today and indexes bookable times by date.
			mResponse = (DestineSetInfo) response;
			//初始化页面
			mPeopleNum = mResponse.getBook_people_min_number();
			mPeopleTv.setText(String.format(getString(R.string.people), mPeopleNum));
			mStartDate = mResponse.getNow_day();
			mSelectedDate = mStartDate;
			calculateEndDate();
			Calendar mCurCalendar = Calendar.getInstance();
			mCurCalendar.setTime(TimeUtil.getFormattingString(DATE_FORMAT, mStartDate));
			mDataSource = DestineCommon.getCalendarChoose(this, mCurCalendar,mResponse.getBook_days());
			mSrollGridView.updates(mDataSource, mResponse.getBook_days());
			mTimeCache = DestineCommon.convertToMap(mResponse.getBook_days_array());
		} else if (response instanceof AdditionDestineResponse) {
			// Order placed: opens its detail screen with the shop id, order id and shop, then
			// closes this one.
			AdditionDestineResponse bean = (AdditionDestineResponse) response;
			Bundle mBundle = new Bundle();
			mBundle.putString("shop_id", bean.getShop_id());
			mBundle.putString("data", bean.getOrder_id());
			mBundle.putSerializable("shop", mShopResponse);
			startIntent(DestineOrderDetailActivity.class, mBundle);
			ToastUtil.show(this, R.string.scheduled_success);
			finish();
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Shows the server's message as is and makes the button usable again for a retry.
		mSaveBtn.setEnabled(true);
		ToastUtil.show(this, msg);
	}
}
