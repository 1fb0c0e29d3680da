/*
 * Vertical container holding a top LoadingLayout, the list inside a FrameLayout wrapper that takes
 * the remaining height, and a bottom LoadingLayout; both loading layouts start at height 0. A
 * mostly vertical move past the touch slop is intercepted when the list is at the matching edge
 * and the mode allows that direction. The chosen layout then grows by half the finger distance.
 * State moves from reset through pull and release to refreshing, and a release past the threshold
 * calls the refresh listener; onRefreshComplete collapses both layouts. Scroll callbacks also
 * report when the list stops with its last items visible.
 */
package com.landatia.library.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.landatia.library.R;

/**
 * 下拉刷新/上拉加载的列表容器：头部提示布局、列表、底部提示布局竖直排列，
 * 拉动时提示布局随手指变高，超过其内容高度松开即开始刷新
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout
        implements AbsListView.OnScrollListener {

    /** 手指移动距离与提示布局高度之比 */
    private static final float FRICTION = 2.0f;

    /**
     * PULL_TO_REFRESH applies below the content height and RELEASE_TO_REFRESH at or past it.
     * REFRESHING holds the layout open until onRefreshComplete.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Layout attribute values map to these by int value; BOTH is the bit union of the two pull
     * directions.
     */
    public enum Mode {
        /** 不能刷新 */
        DISABLED(0x0),
        /** 下拉刷新 */
        PULL_FROM_START(0x1),
        /** 上拉加载 */
        PULL_FROM_END(0x2),
        /** 都可以 */
        BOTH(0x3),
        /** 只能调用setRefreshing()刷新 */
        MANUAL_REFRESH_ONLY(0x4);

        private final int mIntValue;

        Mode(int value) {
            mIntValue = value;
        }

        /**
         * An unknown value falls back to PULL_FROM_START, which is also the attribute default of
         * 0x1.
         */
        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.mIntValue == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        /**
         * Dragging is off for DISABLED and MANUAL_REFRESH_ONLY; setRefreshing still works in those
         * modes.
         */
        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        /**
         * setRefreshing uses the footer for any mode without a header, MANUAL_REFRESH_ONLY
         * included.
         */
        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * Minimum vertical travel in pixels before a move counts as a drag.
     */
    private final int mTouchSlop;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private boolean mIsBeingDragged;

    private int mState = STATE_RESET;
    private Mode mMode;
    /**
     * Direction of the current or last drag or refresh; it picks which layout setState updates and
     * which OnRefreshListener2 method runs.
     */
    private Mode mCurrentMode;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private View mEmptyView;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    /**
     * Updated on each scroll callback and read when scrolling goes idle.
     */
    private boolean mLastItemVisible;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0x1));
        a.recycle();
        // Only PULL_FROM_END starts on the footer; every other mode, BOTH included, starts on the
        // header.
        mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;

        mRefreshableView = createRefreshableView(context, attrs);
        // This fills the list's single scroll listener slot. A listener set directly on the list
        // replaces it and ends last-item reports.
        mRefreshableView.setOnScrollListener(this);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
        mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);

        // Loading layouts start at height 0. The wrapper's weight of 1 gives the list all
        // remaining height, so growing a layout shrinks the list.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 创建被包裹的列表，attrs为布局中本控件的属性
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
    }

    /**
     * 正在刷新的方向
     */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /**
     * Setting either listener type clears the other, so only one is ever called.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * 列表为空时显示的View
     */
    public final void setEmptyView(View emptyView) {
        // The old empty view is removed first. The new one is taken from any previous parent,
        // since a view can have only one, then stacked over the list in the wrapper.
        if (mEmptyView != null) {
            mRefreshableViewWrapper.removeView(mEmptyView);
        }
        if (emptyView != null) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            mRefreshableViewWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
        mEmptyView = emptyView;
    }

    /**
     * 刷新完成，收起提示布局
     */
    public final void onRefreshComplete() {
        // Has no effect unless refreshing, so an extra call or a call before any refresh is
        // harmless.
        if (isRefreshing()) {
            setState(STATE_RESET);
        }
    }

    /**
     * 显示刷新中的提示并调用刷新监听
     */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            // Picks the header when the mode shows one, else the footer; BOTH opens the top,
            // PULL_FROM_END the bottom.
            mCurrentMode = mMode.showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            setState(STATE_REFRESHING);
            // The listener runs synchronously, after the layout already shows the refreshing
            // state.
            callRefreshListener();
        }
    }

    /**
     * 同时设置头部和底部提示布局
     */
    public final ILoadingLayout getLoadingLayoutProxy() {
        // A new proxy each call; it forwards every setter to both layouts and holds no state of
        // its own.
        return new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable imageDrawable) {
                mHeaderLayout.setLoadingDrawable(imageDrawable);
                mFooterLayout.setLoadingDrawable(imageDrawable);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                mHeaderLayout.setReleaseLabel(releaseLabel);
                mFooterLayout.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                mHeaderLayout.setPullLabel(pullLabel);
                mFooterLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                mHeaderLayout.setRefreshingLabel(refreshingLabel);
                mFooterLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
                mHeaderLayout.setLastUpdatedLabel(lastUpdatedLabel);
                mFooterLayout.setLastUpdatedLabel(lastUpdatedLabel);
            }

            @Override
            public void setTextTypeface(Typeface typeface) {
                mHeaderLayout.setTextTypeface(typeface);
                mFooterLayout.setTextTypeface(typeface);
            }
        };
    }

    /**
     * Watches moves without taking them until checkStartDrag starts a drag. Returning true then
     * takes the gesture from the list, so onTouchEvent receives the rest.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = event.getX();
                mInitialMotionY = event.getY();
                // Each new gesture starts undecided.
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * Gets gestures the list didn't consume, or the rest of an intercepted one. DOWN is claimed so
     * the later moves arrive here.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = event.getX();
                mInitialMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(event);
                }
                if (mIsBeingDragged) {
                    pullEvent(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only a release past the content height starts a refresh; a shorter pull
                    // collapses.
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        setState(STATE_REFRESHING);
                        callRefreshListener();
                    } else {
                        setState(STATE_RESET);
                    }
                }
                return true;
        }
        return false;
    }

    private void checkStartDrag(MotionEvent event) {
        if (isRefreshing()) {
            return;
        }
        float dy = event.getY() - mInitialMotionY;
        float dx = event.getX() - mInitialMotionX;
        // A move counts only when its vertical part passes the slop and exceeds the horizontal
        // part. With slop 8, dy 20 and dx 5 start a drag; dy 20 and dx 25 don't.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        // Downward moves open the header only at the list's top; upward moves open the footer only
        // at its bottom.
        if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mIsBeingDragged = true;
        } else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mIsBeingDragged = true;
        }
    }

    /**
     * 按手指位置改变提示布局的高度
     */
    private void pullEvent(float y) {
        // Distance from the touch-down point, divided by FRICTION and rounded; a 150 px pull gives
        // height 75.
        int distance = Math.round((y - mInitialMotionY) / FRICTION);
        LoadingLayout layout = mHeaderLayout;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // A footer pull moves upward, so the negative distance is flipped. Moving back past
            // the start clamps to 0.
            distance = -distance;
            layout = mFooterLayout;
        }
        distance = Math.max(0, distance);
        setLoadingHeight(layout, distance);
        // The threshold is the content's natural height, measured again on each move. The state
        // changes only on a crossing, so labels aren't reset on every move.
        if (distance >= layout.getContentSize()) {
            if (mState != STATE_RELEASE_TO_REFRESH) {
                setState(STATE_RELEASE_TO_REFRESH);
            }
        } else if (mState != STATE_PULL_TO_REFRESH) {
            setState(STATE_PULL_TO_REFRESH);
        }
    }

    private void setState(int state) {
        mState = state;
        // Chosen before the switch; RESET ignores it and resets both layouts.
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        switch (state) {
            case STATE_RESET:
                mHeaderLayout.reset();
                mFooterLayout.reset();
                setLoadingHeight(mHeaderLayout, 0);
                setLoadingHeight(mFooterLayout, 0);
                break;
            case STATE_PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case STATE_RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case STATE_REFRESHING:
                layout.refreshing();
                // While refreshing, the layout is held at exactly its content height, however far
                // it was pulled.
                setLoadingHeight(layout, layout.getContentSize());
                break;
        }
    }

    private void setLoadingHeight(LoadingLayout layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Skips the relayout when the height is unchanged, as on moves that round to the same
        // distance.
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    private void callRefreshListener() {
        // OnRefreshListener wins when set; OnRefreshListener2 takes its direction from
        // mCurrentMode.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * 列表是否已在顶部
     */
    private boolean isReadyForPullStart() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        // A list with no adapter or no items counts as being at both edges.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        // At the top when the first child's top is not above the top padding; a list with no
        // laid-out children also counts as ready.
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }

    /**
     * 列表是否已在底部
     */
    private boolean isReadyForPullEnd() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = mRefreshableView.getLastVisiblePosition();
        if (lastVisible < adapter.getCount() - 1) {
            return false;
        }
        // getChildAt counts only visible children, so the index is taken relative to the first
        // visible position.
        View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
        return last == null
                || last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the visible range reaches within one of the end: 20 items, first 10, 9 visible
        // gives 19 >= 19.
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest, so one fling gives at most one call.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible
                && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }
}
