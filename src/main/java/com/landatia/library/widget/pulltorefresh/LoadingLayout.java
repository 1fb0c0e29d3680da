/*
 * Pull-to-refresh indicator with an arrow image, a spinner, a main label and an optional sub
 * label, built for either the top or the bottom end. PullToRefreshBase calls pullToRefresh,
 * releaseToRefresh, refreshing and reset as its drag state changes, and uses getContentSize as the
 * pull threshold. Each state sets the label and either the arrow's rotation or a swap from arrow
 * to spinner. The label setters store the new text and show it at once only when it belongs to the
 * current refreshing state.
 */
package com.landatia.library.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landatia.library.R;

/**
 * 下拉（头部）或上拉（底部）时显示的提示布局
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final FrameLayout mInnerLayout;
    private final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;
    /** 底部布局的箭头朝上 */
    private final float mImageRotation;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    /**
     * True from refreshing until reset; decides which label setter updates the visible text.
     */
    private boolean mRefreshing;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        mHeaderImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) mInnerLayout.findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_text);
        mSubHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_sub_text);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
        // Only PULL_FROM_END picks the bottom style; any other mode, BOTH included, builds a top
        // layout.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            // The bottom layout pins its content to its top and the top layout to its bottom. As
            // the parent grows the height from 0, the content appears from the edge next to the
            // list.
            lp.gravity = Gravity.TOP;
            mImageRotation = 180f;
            mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
        } else {
            lp.gravity = Gravity.BOTTOM;
            mImageRotation = 0f;
            mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        }
        // Sets the initial pull text, arrow angle and visibility.
        reset();
    }

    /**
     * 提示内容的完整高度：拉过这个高度松开即刷新
     */
    public int getContentSize() {
        // Measures with unspecified specs to get the content's natural height, whatever the
        // current height is, including 0 while collapsed.
        mInnerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mInnerLayout.getMeasuredHeight();
    }

    public void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
        mHeaderImage.setRotation(mImageRotation);
    }

    public void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
        // Example: the top arrow turns from 0 to 180 and the bottom arrow from 180 to 360,
        // reversing its direction.
        mHeaderImage.setRotation(mImageRotation + 180f);
    }

    public void refreshing() {
        mRefreshing = true;
        mHeaderText.setText(mRefreshingLabel);
        // INVISIBLE keeps the arrow's space, so the text doesn't shift when the spinner appears.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    public void reset() {
        mRefreshing = false;
        mHeaderText.setText(mPullLabel);
        mHeaderImage.setRotation(mImageRotation);
        mHeaderImage.setVisibility(View.VISIBLE);
        // GONE takes the spinner out of the layout while idle.
        mHeaderProgress.setVisibility(View.GONE);
    }

    public CharSequence getText() {
        return mHeaderText.getText();
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        mHeaderImage.setImageDrawable(imageDrawable);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        // Stored only; it appears on the next releaseToRefresh.
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // While refreshing, the refreshing text stays; the new pull text shows after the next
        // reset.
        if (!mRefreshing) {
            mHeaderText.setText(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        if (mRefreshing) {
            mHeaderText.setText(refreshingLabel);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
        mSubHeaderText.setText(lastUpdatedLabel);
        // A null or empty label hides the sub text so it takes no space.
        mSubHeaderText.setVisibility(TextUtils.isEmpty(lastUpdatedLabel) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTextTypeface(Typeface typeface) {
        mHeaderText.setTypeface(typeface);
        mSubHeaderText.setTypeface(typeface);
    }
}
