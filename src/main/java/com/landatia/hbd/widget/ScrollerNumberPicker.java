/*
 * Vertical wheel that draws a list of strings around a fixed centre row and changes the selected
 * index as the user drags. Dragging accumulates a pixel offset. Whenever the offset passes half a
 * row, the selection moves one step and the offset shifts back by a row height, so the text
 * follows the finger. selecting fires on each change during the drag, and endSelect fires on
 * release after the offset snaps to zero. setData resets to index 0.
 */
package com.landatia.hbd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 上下滚动的文字选择器（选桌号用）
 */
public class ScrollerNumberPicker extends View {
    private static final int ITEM_NUMBER = 5; // 显示的行数
    private static final int NORMAL_COLOR = 0xff999999;
    private static final int SELECTED_COLOR = 0xff333333;
    private static final int LINE_COLOR = 0xffdddddd;

    private ArrayList<String> mDataList = new ArrayList<String>();
    private int mSelected; // 当前选中的下标
    private float mOffset; // 手指拖动的偏移
    private float mLastY;
    /**
     * Row height is 2.2 times the 18 sp text size; for example, 18 sp at density 2 is 36 px, which
     * gives 79.2 px rows.
     */
    private final float mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = textSize * 2.2f;
    }

    public void setData(ArrayList<String> data) {
        // The list is stored by reference, not copied.
        mDataList = data;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        // Out-of-range indices, including any index on an empty list, are ignored, and the current
        // selection stays.
        if (index < 0 || index >= mDataList.size()) {
            return;
        }
        mSelected = index;
        mOffset = 0;
        invalidate();
    }

    private String getSelectedText() {
        // Returning empty text for an empty list keeps the listener calls from doing an
        // out-of-range get on index 0.
        return mDataList.isEmpty() ? "" : mDataList.get(mSelected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for five rows (5 × 79.2 = 396 px in the example above), which
        // resolveSize limits by the parent's spec; the width takes what the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * ITEM_NUMBER), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float half = mItemHeight / 2;
        mPaint.setColor(LINE_COLOR);
        // The two lines mark the selected band, half a row above and half a row below the centre.
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mPaint);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // This offset centres text vertically on y. Because ascent is negative, an ascent of -30
        // and a descent of 8 put the baseline 11 px below y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mDataList.size(); i++) {
            // Row i sits (i - mSelected) rows from the centre, shifted by the drag offset; for
            // example, with mSelected 2, row 4 is drawn two rows below the centre.
            float y = centerY + (i - mSelected) * mItemHeight + mOffset;
            // Rows lying more than half a row outside the view are skipped.
            if (y < -half || y > getHeight() + half) {
                continue;
            }
            // setAlpha must come after setColor, because setColor also sets the alpha. Opacity
            // falls with distance from the centre relative to the full view height and never drops
            // below 20%; for example, a row 198 px off-centre in a 396 px view gets 255 × 0.5 =
            // 127.
            mPaint.setColor(i == mSelected ? SELECTED_COLOR : NORMAL_COLOR);
            // 离中间越远越淡
            mPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - Math.abs(y - centerY) / getHeight())));
            canvas.drawText(mDataList.get(i), getWidth() / 2f, y + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The offset grows by the finger's movement since the last event, so a downward drag
            // makes it positive.
            mOffset += event.getY() - mLastY;
            mLastY = event.getY();
            int old = mSelected;
            // Dragging down past half a row selects the previous item and pulls the offset back by
            // one row; for example, an offset of 50 with 79.2 px rows moves back one item and
            // leaves -29.2. The loop covers fast moves that span several rows.
            while (mOffset > mItemHeight / 2 && mSelected > 0) {
                mSelected--;
                mOffset -= mItemHeight;
            }
            // Mirror case for dragging up, stopping at the last item.
            while (mOffset < -mItemHeight / 2 && mSelected < mDataList.size() - 1) {
                mSelected++;
                mOffset += mItemHeight;
            }
            // At either end the offset is clamped to zero, so the list cannot be pulled past its
            // first or last row.
            if ((mSelected == 0 && mOffset > 0) || (mSelected == mDataList.size() - 1 && mOffset < 0)) {
                mOffset = 0;
            }
            // selecting fires only when the index changed, and at most once per move event even if
            // several rows passed.
            if (old != mSelected && onSelectListener != null) {
                onSelectListener.selecting(mSelected, getSelectedText());
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // On release the partial offset is dropped, which snaps the wheel to the current row
            // before endSelect reports it.
            mOffset = 0;
            invalidate();
            if (onSelectListener != null) {
                onSelectListener.endSelect(mSelected, getSelectedText());
            }
            break;
        }
        // Returning true claims the whole gesture, so move and up events keep arriving after the
        // down.
        return true;
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
