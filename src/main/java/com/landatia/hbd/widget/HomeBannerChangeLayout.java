/*
 * Draws a row of small dot indicators for a banner, with one dot highlighted for the current page.
 * setMaxNum rebuilds the dots, each a sized ImageView with side margins, and highlights the stored
 * selection. changeSelect repaints the existing dots for a new position. Until setMaxNum is called
 * with a positive count, there are no dots, because the count starts at 0.
 */
package com.landatia.hbd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landatia.hbd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告页的指示小圆点
 */
@SuppressLint("NewApi")
public class HomeBannerChangeLayout extends LinearLayout {
    private Context mContext;
    private List<ImageView> mListImage;
    /**
     * Persists across rebuilds, so setMaxNum after changeSelect keeps the same dot highlighted.
     */
    private int select;//默认是选中第一个
    private int maxNum;

    public HomeBannerChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private HomeBannerChangeLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HomeBannerChangeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * 显示默认情况下的小圆点
     */
    private void init() {
        if (mListImage == null) {
            mListImage = new ArrayList<>();
        }
        // Empties the list and the view's children so repeated calls replace the dots instead of
        // adding to them.
        mListImage.removeAll(mListImage);
        removeAllViews();

        int paddingSize = (int) getResources().getDimension(R.dimen.dp_3);
        int width = (int) getResources().getDimension(R.dimen.dp_8);
        int height = (int) getResources().getDimension(R.dimen.dp_8);
        for (int i = 0; i < maxNum; i++) {
            ImageView imageView = new ImageView(mContext);
            LayoutParams params = new LayoutParams(width, height);
            params.setMargins(paddingSize, 0, paddingSize, 0);
            imageView.setLayoutParams(params);
            mListImage.add(imageView);
            // The initial highlight uses red_round, while changeSelect uses red_round1.
            if (i == select) {
                mListImage.get(i).setBackgroundResource(R.drawable.red_round);
            }
            else {
                mListImage.get(i).setBackgroundResource(R.drawable.while_round);
            }
            addView(imageView);
        }
    }

    public void setMaxNum(int num) {
        maxNum = num;
        init();
    }

    /**
     * 改变选中状态
     *
     * @param position 广告页的下标
     */
    public void changeSelect(int position) {
        select = position;
        int sieze = mListImage.size();
        // Only repaints existing dots: the matching index gets red_round1 and every other one
        // while_round.
        if (position <= sieze) {
            for (int i = 0; i < sieze; i++) {
                if (i == position) {
                    mListImage.get(i).setBackgroundResource(R.drawable.red_round1);
                }
                else {
                    mListImage.get(i).setBackgroundResource(R.drawable.while_round);
                }
            }
            invalidate();
        }
    }
}
