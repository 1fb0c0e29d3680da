/*
 * Shows a horizontally scrolling single-row grid of date items, with optional centring on a
 * selected item. updates replaces the data, sizes the columns from the screen width, and stretches
 * the grid to the item count times the column width so the scroll view can scroll it. The adapter
 * greys out items from the book_days index onward, and only earlier items report clicks to the
 * listener. setSelect scrolls so the chosen item sits in the middle.
 */
package com.landatia.hbd.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnCalendarListener;
import com.landatia.hbd.model.CalendarChoose;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平滑动的GridView，可以自定适配
 */
public class HorizontalScrollGridView extends LinearLayout {
    /**
     * List handed to the adapter; updates refills it in place rather than replacing it.
     */
    private List<CalendarChoose> dataSource = new ArrayList<CalendarChoose>();
    private Activity mContext;
    private MyAdapter adapter;
    private HorizontalScrollView mHorizontalScrollview;
    private GridView mGridView;
    private int screenWidth;
    private int displayItemWidth;
    private LayoutInflater mLayoutInflater;
    private View convertView;
    private static final int DEFAULT_DISPLAY_NUM_COLUMNS = 5;
    /**
     * Used as the column count when there are fewer than five items; replaced by the item count
     * when there are five or more.
     */
    private int displayNumColumns = DEFAULT_DISPLAY_NUM_COLUMNS;
    private Runnable mTabSelector;
    private int columnW;
    private OnCalendarListener listener;
    /**
     * Index of the first greyed-out item; read by the adapter on each getView.
     */
    private int book_days;

    public HorizontalScrollGridView(Context context) {
        super(context);

        initView(context);
    }

    public HorizontalScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public void updates(List<CalendarChoose> mList, int book_days) {
        dataSource.removeAll(dataSource);
        dataSource.addAll(mList);
        // Sizes the grid before book_days and the adapter change so the redraw uses the new widths
        // and day limit.
        initGridViewParams();
        this.book_days = book_days;
        adapter.update(dataSource);
    }

    /**
     * 初始化界面以及界面参数
     *
     * @param context
     */
    private void initView(Context context) {
        // The context must be an Activity, because its window manager supplies the screen width.
        mContext = (Activity) context;
        DisplayMetrics metric = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;

        mLayoutInflater = LayoutInflater.from(context);
        adapter = new MyAdapter(mContext);
        adapter.update(dataSource);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_horizontal_grid, null);
        mHorizontalScrollview = (HorizontalScrollView) convertView.findViewById(R.id.mHorizontalScrollview);
        mGridView = (GridView) convertView.findViewById(R.id.gridView);
        mGridView.setAdapter(adapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        initGridViewParams();

        addView(convertView, lp);
    }

    private void initGridViewParams() {
        if (!Utils.isCollectionEmpty(dataSource)) {
            // Fits up to five columns across the screen. With a 1080 px screen and 7 items,
            // columns is 5, columnW 216, the column count 7 and the grid 1512 px wide. With 3
            // items, columnW is 360.
            int columns = dataSource.size() < DEFAULT_DISPLAY_NUM_COLUMNS ? dataSource.size() : DEFAULT_DISPLAY_NUM_COLUMNS;
            columnW = screenWidth / columns;
            // A width set through setDisplayItemWidth overrides the screen-based width; it takes
            // effect on the next updates call.
            if (displayItemWidth != 0) {
                columnW = displayItemWidth;
            }

            displayNumColumns = dataSource.size() >= DEFAULT_DISPLAY_NUM_COLUMNS ? dataSource.size() : displayNumColumns;
            mGridView.setNumColumns(displayNumColumns);
            mGridView.setColumnWidth(columnW);
            ViewGroup.LayoutParams linearParams = mGridView.getLayoutParams();
            // A grid wider than the screen is what lets the HorizontalScrollView scroll it.
            linearParams.width = dataSource.size() * columnW;

            mGridView.setLayoutParams(linearParams);
            mGridView.setStretchMode(GridView.NO_STRETCH);
        }
    }

    public int getDisplayNumColumns() {
        return displayNumColumns;
    }

    public void setDisplayNumColumns(int displayNumColumns) {
        this.displayNumColumns = displayNumColumns;
    }

    /**
     * 定义每一Item的显示宽度值
     *
     * @param displayWidth
     */
    public void setDisplayItemWidth(int displayWidth) {
        displayItemWidth = displayWidth;
    }

    public void setOnItemListener(OnCalendarListener listener) {
        this.listener = listener;
    }

    public void setSelect(int position) {
        // The child is looked up now, but the offset is read in a posted runnable, after pending
        // layout, so the positions are current.
        final View view = mGridView.getChildAt(position);
        mTabSelector = new Runnable() {
            public void run() {
                // Centres the item: with left 648, container 1080 and item 216, it scrolls to 648
                // - 432 = 216.
                final int scrollPos = view.getLeft() - (getWidth() - view.getWidth()) / 2;   // 滑动位置，使该项居中
                mHorizontalScrollview.smoothScrollTo(scrollPos, 0);   // 平滑滚动到该位置
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }

    /**
     * Scrolls to the first item whose current date equals the given text; does nothing if none
     * matches.
     */
    public void setSelect(String select) {
        for (int i = 0; i < dataSource.size(); i++) {
            CalendarChoose bean = dataSource.get(i);
            if (bean.getCurrentDate().equals(select)) {
                setSelect(i);
                break;
            }
        }
    }

    private class MyAdapter extends BaseAbsAdapter<CalendarChoose> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses views through the tag holder so the three lookups happen once per inflated
            // item.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = HorizontalScrollGridView.this.mLayoutInflater.inflate(R.layout.custom_horizontal_grid_item, null);

                holder.tvTop = (TextView) convertView.findViewById(R.id.tvTop);
                holder.tvBottom = (TextView) convertView.findViewById(R.id.tvBottom);
                holder.mItemView = convertView.findViewById(R.id.item_ll);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            CalendarChoose type = mDataSource.get(position);

            // Items at or beyond book_days are shown unselected with a fixed text colour and get
            // no click listener here.
            if (position >= book_days) {
                holder.tvTop.setText(type.getBottomName());
                holder.tvTop.setTextColor(Color.parseColor("#B8B8C7"));
                holder.mItemView.setSelected(false);

                holder.tvBottom.setText(type.getTopName());
                holder.tvBottom.setTextColor(Color.parseColor("#B8B8C7"));
            }
            else {
                holder.tvTop.setText(type.getBottomName());
                // Selected items get white text and a selected background state; unselected ones
                // get the normal colours.
                holder.tvTop.setTextColor(type.isSelected() ? Color.WHITE : Color.parseColor("#999999"));
                holder.mItemView.setSelected(type.isSelected());

                holder.tvBottom.setText(type.getTopName());
                holder.tvBottom.setTextColor(type.isSelected() ? Color.WHITE : Color.parseColor("#484860"));

                holder.mItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the adapter position, not a view, to the calendar listener.
                            listener.onItemClick(position);
                        }
                    }
                });
            }

            return convertView;
        }
    }

    private class ViewHolder {
        TextView tvTop;
        TextView tvBottom;
        View mItemView;
    }
}
