/*
 * Shows a swipeable month calendar whose launch extras give the earliest selectable date
 * (mCurrentDate), the latest (mEndDate) and an initial selection. initialize parses the selection,
 * records the month in view, and fills a ViewFlipper with three CalendarGridView pages for the
 * previous, current and next month around mCalStartDate. Arrow clicks and horizontal flings
 * animate the flipper one page and move the tracked month; when the animation ends, createGirdView
 * rebuilds all three pages around the new month. A tap on a day inside the allowed range returns
 * it and finishes. findView must run before initialize, which writes to views found there.
 */
package com.landatia.hbd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.landatia.hbd.widget.calendar.CalendarGridView;
import com.landatia.hbd.widget.calendar.CalendarGridViewAdapter;
import com.landatia.hbd.widget.calendar.NumberHelper;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar picker; returns the tapped date (yyyy-MM-dd) in the result
 * extra "data".
 */
public class CalendarActivity extends BaseActivity implements View.OnTouchListener {
	private ImageView mPreMonthImg; // button: one month ago
	private ImageView mNextMonthImg;// button: next one month
	private TextView mDayMessage; // Headline showing year and month
	private RelativeLayout mCalendarMainLayout;
	private CalendarGridViewAdapter mFirstGridAdapter, mLastGridAdapter, mCurrentGridAdapter;
	private GridView mFirstGridView, mLastGridView, mCurrentGridView;
	private ViewFlipper mViewFlipper;
	private Animation mSlideLeftIn;
	private Animation mSlideLeftOut;
	private Animation mSlideRightIn;
	private Animation mSlideRightOut;
	/**
	 * Shared view id given to the flipper and to each of the three month grids.
	 */
	private static final int CAL_LAYOUT_ID = 55;
	/**
	 * Fling limits used in onFling: horizontal travel must exceed 120 px, vertical drift must stay
	 * within 250 px, and horizontal speed must exceed 200 px per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * mCurrentDate and mEndDate are yyyy-MM-dd bounds passed to every grid adapter and checked on
	 * tap; mSelectedDate holds the chosen day in the same format.
	 */
	private String mSelectedDate, mCurrentDate, mEndDate;
	GestureDetector mGesture = null;
	/**
	 * Reference date for the middle page; the other two pages are built one month either side of
	 * it.
	 */
	private Calendar mCalStartDate = Calendar.getInstance();
	private Calendar mCalSelected = Calendar.getInstance();
	private Calendar mCalToday = Calendar.getInstance();
	/**
	 * Zero-based month and year of the page in view, written back into mCalStartDate by
	 * setPrevViewItem and setNextViewItem.
	 */
	private int mMonthViewCurrentMonth = 0;
	private int mMonthViewCurrentYear = 0;
	/**
	 * Only ever MONDAY in this class, so the Sunday branch of updateStartDateForMonth does not
	 * run.
	 */
	private int mFirstDayOfWeek = Calendar.MONDAY;

	/**
	 * Switches the calendar back to the current month
	 */
	private View.OnClickListener onTodayClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			mCalStartDate = Calendar.getInstance();
			updateStartDateForMonth();
			generateContetView(mCalendarMainLayout);
		}
	};

	private View.OnClickListener onPreMonthClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// showPrevious wraps from the current page at index 0 to the previous-month page at
			// index 2; the pages are rebuilt when the animation ends.
			mViewFlipper.setInAnimation(mSlideRightIn);
			mViewFlipper.setOutAnimation(mSlideRightOut);
			mViewFlipper.showPrevious();
			setPrevViewItem();
		}
	};

	private View.OnClickListener onNextMonthClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// showNext moves from index 0 to the next-month page at index 1.
			mViewFlipper.setInAnimation(mSlideLeftIn);
			mViewFlipper.setOutAnimation(mSlideLeftOut);
			mViewFlipper.showNext();
			setNextViewItem();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState, String activityName) {
		setContentView(R.layout.calendar);
	}

	@Override
	protected void findView() {
		mDayMessage = (TextView) findViewById(R.id.day_message);
		mCalendarMainLayout = (RelativeLayout) findViewById(R.id.calendar_main);
		mPreMonthImg = (ImageView) findViewById(R.id.left_img);
		mNextMonthImg = (ImageView) findViewById(R.id.right_img);

		mPreMonthImg.setOnClickListener(onPreMonthClickListener);
		mNextMonthImg.setOnClickListener(onNextMonthClickListener);

		mSlideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		mSlideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		mSlideRightIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		mSlideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		// All four animations share one listener, so onAnimationEnd fires for both the outgoing
		// and incoming page of each move.
		mSlideLeftIn.setAnimationListener(animationListener);
		mSlideLeftOut.setAnimationListener(animationListener);
		mSlideRightIn.setAnimationListener(animationListener);
		mSlideRightOut.setAnimationListener(animationListener);

		// Each grid forwards its touches here through onTouch, so flings and taps on any page
		// reach GestureListener.
		mGesture = new GestureDetector(this, new GestureListener());
	}

	@Override
	protected void initialize() {
		Bundle b = getIntent().getExtras();
		Date selectedTime = null;
		
		// Without extras all three date strings stay null and mCalSelected stays at the current
		// time.
		if (b != null) {
			mCurrentDate = b.getString("mCurrentDate");
			mSelectedDate = b.getString("mSelectedDate");
			mEndDate = b.getString("mEndDate");

			// With no selection passed, selectedTime stays null and no initial highlight is forced
			// below.
			if (!TextUtils.isEmpty(mSelectedDate)) {
				selectedTime = TimeUtil.getFormattingString(
						"yyyy-MM-dd", mSelectedDate);
				mCalSelected.setTime(selectedTime);
			}
		}

		mCalStartDate.setTime(mCalSelected.getTime());
		updateStartDateForMonth();
		generateContetView(mCalendarMainLayout);
		// Rewrites mSelectedDate from mCalSelected, so it holds a yyyy-MM-dd string even when none
		// was passed.
		mSelectedDate = TimeUtil.getFormattingDate("yyyy-MM-dd",
				mCalSelected.getTime());
		if (selectedTime != null) {
			mCurrentGridAdapter.setSelectedDate(mCalSelected);
		}
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// Rebuilding calls removeAllViews, which returns the flipper to child 0, now the month
		// held in mCalStartDate.
		public void onAnimationEnd(Animation animation) {
			createGirdView();
		}
	};

	/**
	 * Generate content area in the main interface
	 * 
	 * @param rLayout layout the month flipper is added to
	 */
	private void generateContetView(RelativeLayout rLayout) {
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setId(CAL_LAYOUT_ID);
		// mCalStartDate is reset to the selected date, or the current time, so the grids are built
		// around that date's month.
		mCalStartDate = getCalendarStartDate();
		createGirdView();

		RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLayout.addView(mViewFlipper, params_cal);
	}

	private void createGirdView() {
		Calendar firstMonth = Calendar.getInstance();
		Calendar currentMonth = Calendar.getInstance();
		Calendar lastMonth = Calendar.getInstance();
		firstMonth.setTime(mCalStartDate.getTime());
		currentMonth.setTime(mCalStartDate.getTime());
		lastMonth.setTime(mCalStartDate.getTime());

		mFirstGridView = new CalendarGridView(this);
		// Calendar.add rolls the year as needed, e.g. 2024-01 becomes 2023-12.
		firstMonth.add(Calendar.MONTH, -1);
		mFirstGridAdapter = new CalendarGridViewAdapter(this, firstMonth);
		mFirstGridAdapter.setStartDate(mCurrentDate);
		mFirstGridAdapter.setEndDate(mEndDate);
		mFirstGridView.setAdapter(mFirstGridAdapter);
		mFirstGridView.setId(CAL_LAYOUT_ID);
		mFirstGridView.setVerticalScrollBarEnabled(false);

		mCurrentGridView = new CalendarGridView(this);
		mCurrentGridAdapter = new CalendarGridViewAdapter(this, currentMonth);
		mCurrentGridAdapter.setStartDate(mCurrentDate);
		mCurrentGridAdapter.setEndDate(mEndDate);
		mCurrentGridView.setAdapter(mCurrentGridAdapter);
		mCurrentGridView.setId(CAL_LAYOUT_ID);
		mCurrentGridView.setVerticalScrollBarEnabled(false);

		mLastGridView = new CalendarGridView(this);
		lastMonth.add(Calendar.MONTH, 1);
		mLastGridAdapter = new CalendarGridViewAdapter(this, lastMonth);
		mLastGridAdapter.setStartDate(mCurrentDate);
		mLastGridAdapter.setEndDate(mEndDate);
		mLastGridView.setAdapter(mLastGridAdapter);
		mLastGridView.setId(CAL_LAYOUT_ID);
		mLastGridView.setVerticalScrollBarEnabled(false);

		mCurrentGridView.setOnTouchListener(this);
		mFirstGridView.setOnTouchListener(this);
		mLastGridView.setOnTouchListener(this);

		// Clearing first keeps the flipper at exactly three pages after each rebuild.
		if (mViewFlipper.getChildCount() != 0) {
			mViewFlipper.removeAllViews();
		}

		// Order matters: index 0 is the month in view, showNext reaches index 1 and showPrevious
		// wraps to index 2.
		mViewFlipper.addView(mCurrentGridView);
		mViewFlipper.addView(mLastGridView);
		mViewFlipper.addView(mFirstGridView);

		// Header text of year, year label, month and month label replaces the text set in
		// updateStartDateForMonth; MONTH is zero-based, hence the +1.
		String date_message = new StringBuilder()
				.append(mCalStartDate.get(Calendar.YEAR))
				.append(getString(R.string.year))
				.append(NumberHelper
						.LeftPad_Tow_Zero(mCalStartDate.get(Calendar.MONTH) + 1))
				.append(getString(R.string.month)).toString();

		mDayMessage.setText(date_message);

		// Pushes mCalSelected into the three new adapters so the highlight survives each rebuild.
		changeSelectedDate();
	}

	private void setPrevViewItem() {
		// January (0) wraps to December (11) of the year before.
		mMonthViewCurrentMonth--; // Track the month show of the view
		if (mMonthViewCurrentMonth == -1) {
			mMonthViewCurrentMonth = 11;
			mMonthViewCurrentYear--;
		}
		// Day is forced to 1 so that, say, the 31st does not overflow into the following month
		// once the shorter month is applied.
		mCalStartDate.set(Calendar.DAY_OF_MONTH, 1);
		mCalStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		mCalStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	/**
	 * Update the next screen
	 */
	private void setNextViewItem() {
		mMonthViewCurrentMonth++;
		// December (11) wraps to January (0) of the next year.
		if (mMonthViewCurrentMonth == 12) {
			mMonthViewCurrentMonth = 0;
			mMonthViewCurrentYear++;
		}
		mCalStartDate.set(Calendar.DAY_OF_MONTH, 1);
		mCalStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		mCalStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	/**
	 * Moves the start date back to the first day of the week that contains
	 * the first of the current month
	 */
	private void updateStartDateForMonth() {
		mCalStartDate.set(Calendar.DATE, 1); // Start at 1
		mMonthViewCurrentMonth = mCalStartDate.get(Calendar.MONTH); // Get the
																	// current
																	// month
		mMonthViewCurrentYear = mCalStartDate.get(Calendar.YEAR); // Get the
																	// current
																	// year

		String date_message = new StringBuilder()
				.append(mCalStartDate.get(Calendar.YEAR))
				.append("-")
				.append(NumberHelper
						.LeftPad_Tow_Zero(mCalStartDate.get(Calendar.MONTH) + 1))
				.toString();
		mDayMessage.setText(date_message); // Set display year and month

		// Counts days back from the 1st to the week's first day: DAY_OF_WEEK runs Sunday=1 to
		// Saturday=7, so a Wednesday 1st gives 4-2=2 and a Sunday 1st gives -1, corrected to 6.
		int newStart = 0;
		int startDay = mFirstDayOfWeek;
		if (startDay == Calendar.MONDAY) {
			newStart = mCalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (newStart < 0) {
				newStart = 6;
			}
		}

		if (startDay == Calendar.SUNDAY) {
			newStart = mCalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (newStart < 0) {
				newStart = 6;
			}
		}
		// Steps back across the month boundary when needed, e.g. from Wednesday the 1st to the
		// Monday two days earlier.
		mCalStartDate.add(Calendar.DAY_OF_WEEK, -newStart);
	}

	/**
	 * Sets the start date to the selected date, or to now if none is set
	 * 
	 * @return the updated start date
	 */
	private Calendar getCalendarStartDate() {
		mCalToday.setTimeInMillis(System.currentTimeMillis());
		mCalToday.setFirstDayOfWeek(mFirstDayOfWeek);

		// Falls back to the current time only when the selected time is exactly the epoch, 0 ms.
		if (mCalSelected.getTimeInMillis() == 0) {
			mCalStartDate.setTimeInMillis(System.currentTimeMillis());
			mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
		} else {
			mCalStartDate.setTimeInMillis(mCalSelected.getTimeInMillis());
			mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
		}

		return mCalStartDate;
	}

	private void changeSelectedDate() {
		mFirstGridAdapter.setSelectedDate(mCalSelected);
		mFirstGridAdapter.notifyDataSetChanged();

		mLastGridAdapter.setSelectedDate(mCalSelected);
		mLastGridAdapter.notifyDataSetChanged();

		mCurrentGridAdapter.setSelectedDate(mCalSelected);
		mCurrentGridAdapter.notifyDataSetChanged();
	}

	@SuppressLint("SimpleDateFormat")
	private int compareDate(Date date1, Date date2) {
		// Compares by month only: both dates become yyyyMM integers, e.g. 202403 - 202312 = 91
		// gives 1, and two days of one month give 0.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
		String dateStr1 = df.format(date1);
		String dateStr2 = df.format(date2);
		int date1_i = Integer.parseInt(dateStr1);
		int date2_i = Integer.parseInt(dateStr2);
		int result = date1_i - date2_i;
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned, so a handled fling consumes the touch.
		return mGesture.onTouchEvent(event);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				// Movement drifting more than 250 px vertically is not treated as a month swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// Finger moved left far and fast enough: show the next month, as the right arrow
				// does.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mViewFlipper.setInAnimation(mSlideLeftIn);
					mViewFlipper.setOutAnimation(mSlideLeftOut);
					mViewFlipper.showNext();
					setNextViewItem();
					return true;
				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mViewFlipper.setInAnimation(mSlideRightIn);
					mViewFlipper.setOutAnimation(mSlideRightOut);
					mViewFlipper.showPrevious();
					setPrevViewItem();
					return true;
				}
			} catch (Exception e) {

			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			// Only the middle page's grid is hit-tested.
			int idx = mCurrentGridView.pointToPosition((int) ev.getX(),
					(int) ev.getY());

			// day cell views carry ids offset by 5000 from their grid position
			LinearLayout layDay = (LinearLayout) mCurrentGridView
					.findViewById(idx + 5000);
			// Only cells tagged with a Date are days; misses and other cells are ignored.
			if (layDay != null && layDay.getTag() != null) {
				Date date = (Date) layDay.getTag();

				// String comparison works because yyyy-MM-dd is fixed width, so days before
				// mCurrentDate or after mEndDate are rejected without selecting.
				if (mCurrentDate.compareTo(TimeUtil.getFormattingDate(
						"yyyy-MM-dd", date)) > 0
						|| mEndDate.compareTo(TimeUtil.getFormattingDate(
								"yyyy-MM-dd", date)) < 0) {
					return false;
				}

				mCalSelected.setTime(date);
				mSelectedDate = TimeUtil.getFormattingDate(
						"yyyy-MM-dd", date);

				// The caller receives the chosen date under the extra "data" with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("data", mSelectedDate);
				setResult(RESULT_OK, intent);
				finish();

				// finish() returns, so this method continues: a later month flips forward, an
				// earlier one back, and the same month only refreshes the highlight.
				int valuetodo = compareDate(date, mCalStartDate.getTime());
				if (valuetodo == 1) // Selected date lies in a later month
				{
					mViewFlipper.setInAnimation(mSlideLeftIn);
					mViewFlipper.setOutAnimation(mSlideLeftOut);
					mViewFlipper.showNext();
					setNextViewItem();
				} else if (valuetodo == -1) // Selected date lies in an earlier
											// month
				{
					mViewFlipper.setInAnimation(mSlideRightIn);
					mViewFlipper.setOutAnimation(mSlideRightOut);
					mViewFlipper.showPrevious();
					setPrevViewItem();
				} else {
					changeSelectedDate();
				}
			}
			// Returning false leaves the tap unconsumed.
			return false;
		}
	}
}
