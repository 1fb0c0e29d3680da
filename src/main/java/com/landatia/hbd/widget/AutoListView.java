/*
 * Extends ListView with pull-down refresh through a header and automatic load-more through a
 * footer. Touch events move a four-step header state (none, pull, release, refreshing): the finger
 * distance, halved, shifts the header's top padding and picks a frame image. Lifting the finger
 * past the threshold starts a looping animation and the refresh callback. When scrolling stops
 * with the footer as the last visible row, the load callback runs. Callers must end each cycle
 * with onRefreshComplete or onLoadComplete, and setResultSize(0) stops further loads.
 */
package com.landatia.hbd.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landatia.hbd.R;

/**
 * 重写下拉刷新ListView，实现了上拉加载
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * 加载模式
     */
    public static final int LOAD = 1;
    /**
     * 刷新模式
     */
    public static final int REFRESH = 0;
    /**
     * Header states are NONE 0, PULL 1, RELEASE 2 and REFRESHING 3, and only onTouchEvent,
     * whenMove and onRefreshComplete change them.
     */
    private final static int RELEASE = 2;
    private final static int REFRESHING = 3;
    /**
     * 下拉刷新状态
     */
    private final static int NONE = 0;
    private final static int PULL = 1;
    /**
     * Extra pixels beyond the header height that the halved pull distance must exceed before
     * release starts a refresh.
     */
    private final static int SPACE = 20;
    /**
     * 纯粹用于标准头部的下拉刷新高度控制作用
     */
    private final static int RESISTANCE = 2;
    private View header;
    private View footer;
    private TextView loadFull, noData, more;
    private ProgressBar loading;
    private LinearLayout linLayout;
    private ImageView imageview;
    private LayoutInflater inflater;

    /**
     * Top padding from the header layout, restored while refreshing so the header shows at its
     * normal position.
     */
    private int headerContentInitialHeight;
    /**
     * Measured header height; a top padding of minus this value hides the header above the list.
     */
    private int headerContentHeight;
    private int startY;
    private int moveY;
    private int firstVisibleItem;
    /**
     * Halved vertical drag since startY, recomputed on each move; it drives both the padding and
     * the frame choice.
     */
    private int difference;
    /**
     * True only while a drag that began with the first row visible is being tracked; only then
     * does moving change the header.
     */
    private boolean isRecorded;
    private int state;
    /**
     * Shared by refresh and load so neither starts a new load while one is running; reset by both
     * completion methods.
     */
    private boolean isLoading;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private OnGetFirstPositionListener onGetFirstPositionListener;
    /**
     * Set by setResultSize(0) to block further loads until a later non-zero size or a refresh
     * completes.
     */
    private boolean isLoadFull;
    private int scrollState;
    private boolean loadEnable = true;

    /**
     * Looping frame animation taken from the image background while refreshing; kept so it can be
     * stopped on the next state change.
     */
    AnimationDrawable animaition;
    private int perImageId;
    /**
     * Last background resource set by downAnimation, compared with the new frame so the same image
     * is not set again.
     */
    private int imageId;

    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置下拉刷新监听器
     *
     * @param onRefreshListener
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 设置加载更多监听器
     *
     * @param onLoadListener
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        // Setting a listener turns load-more back on, even after setLoadEnable(false).
        loadEnable = true;
        this.onLoadListener = onLoadListener;
    }

    /**
     * 设置获取第一个可见item位置的监听器
     *
     * @param onGetFirstPositionListener
     */
    public void setOnGetFirstPositionListener(OnGetFirstPositionListener onGetFirstPositionListener) {
        this.onGetFirstPositionListener = onGetFirstPositionListener;
    }

    /**
     * 是否加载更多的总开关
     *
     * @return
     */
    public boolean isLoadEnable() {
        return loadEnable;
    }

    /**
     * 设置是否加载更多 ,传入false 则表示不加载更多
     *
     * @param loadEnable
     */
    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        // The footer is removed whatever value is passed.
        removeFooterView(footer);
    }

    /**
     * 初始化界面
     *
     * @param context
     */
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        footer = inflater.inflate(R.layout.listview_footer, null);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        more = (TextView) footer.findViewById(R.id.more);
        loading = (ProgressBar) footer.findViewById(R.id.loading);
        linLayout = (LinearLayout) footer.findViewById(R.id.linLayout);
        linLayout.setVisibility(GONE);
        header = inflater.inflate(R.layout.pull_to_refresh_header, null);
        imageview = (ImageView) header.findViewById(R.id.imageview);
        // Read before any padding change, so it keeps the layout's own top padding.
        headerContentInitialHeight = header.getPaddingTop();
        // The header is not laid out yet, so it is measured by hand to learn its height before it
        // is hidden.
        measureView(header);
        headerContentHeight = header.getMeasuredHeight();
        // Starts with the header fully hidden above the first row.
        topPadding(- headerContentHeight);
        // Header and footer are added as not selectable, and the scroll listener is this view
        // itself.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        if (onRefreshListener != null) {
            // isLoading is set only when a listener exists, so scroll-to-end loads are held back
            // during a refresh.
            isLoading = true;
            onRefreshListener.onRefresh();
        }
    }

    /**
     * 加载更多
     */
    public void onLoad() {
        if (onLoadListener != null) {
            // Shows the footer with the spinner and the "more" text, and hides the full and
            // no-data texts before the listener runs.
            linLayout.setVisibility(VISIBLE);
            loadFull.setVisibility(GONE);
            loading.setVisibility(VISIBLE);
            more.setVisibility(VISIBLE);
            noData.setVisibility(GONE);
            onLoadListener.onLoad();
        }
    }

    /**
     * 下拉刷新完成调用
     */
    public void onRefreshComplete() {
        // Going back to NONE makes refreshHeaderViewByState hide the header and stop the
        // animation; isLoadFull is cleared so a fresh list can load more.
        state = NONE;
        isLoading = false;
        isLoadFull = false;
        linLayout.setVisibility(GONE);
        refreshHeaderViewByState();
    }

    /**
     * 加载更多完成调用
     */
    public void onLoadComplete() {
        isLoading = false;
        linLayout.setVisibility(GONE);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.
     * AbsListView , int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which starts a pull only when row 0 is the first visible item.
        this.firstVisibleItem = firstVisibleItem;
        if (onGetFirstPositionListener != null) {
            onGetFirstPositionListener.getFirstPosition(firstVisibleItem);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
     * .widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every state change is checked for load-more, but ifNeedLoad acts only on the idle state.
        this.scrollState = scrollState;
        ifNeedLoad(view, scrollState);
    }

    /**
     * 是否需要加载更多
     *
     * @param view
     * @param scrollState
     */
    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (!loadEnable) {
            return;
        }

        try {
            // Loads only once scrolling has stopped, nothing is loading, the last visible position
            // is the footer's and the list is not full. isLoading is set after onLoad, so a second
            // idle event does not load again.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading
                    && view.getLastVisiblePosition() == view.getPositionForView(footer) && !isLoadFull) {
                onLoad();
                isLoading = true;
            }
        }
        catch (Exception e) {

        }

    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // 正在刷新时直接交给父类处理
        if (state == REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                // A drag counts as a pull only if it starts while the list is at the top.
                if (firstVisibleItem == 0) {
                    isRecorded = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting before the threshold (PULL) hides the header. Lifting past it (RELEASE)
                // shows the header at its layout padding, starts the animation and calls the
                // refresh listener.
                if (state == PULL) {
                    state = NONE;
                    refreshHeaderViewByState();
                }
                else if (state == RELEASE) {
                    state = REFRESHING;
                    refreshHeaderViewByState();
                    onRefresh();
                }
                else {
                    // Lifting in NONE clears any frame image left by downAnimation.
                    imageview.setBackgroundResource(0);
                }
                isRecorded = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();
                difference = (moveY - startY) / RESISTANCE;
                // 刚开始滑动的时候
                if (!isRecorded && firstVisibleItem == 0) {
                    isRecorded = true;
                    startY = moveY;
                }
                whenMove(ev);
                if (isRecorded) {
                    // Maps the pull to a percentage of header height plus SPACE. With a 100 px
                    // header, a 120 px drag gives difference 60, 60 / 120 = 50 %, and frame
                    // loading_00005.
                    float percentage = difference / ((float) headerContentHeight + SPACE);
                    percentage *= 100;
                    int per = (int) percentage;
                    downAnimation(per);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 手指移动的时候
     *
     * @param ev
     */
    private void whenMove(MotionEvent ev) {
        if (!isRecorded) {
            return;
        }
        // Padding that slides the header down with the pull; it reaches 0, fully shown, when
        // difference equals the header height.
        int topPadding = difference - headerContentHeight;
        switch (state) {
            case NONE:
                // The move that leaves NONE only changes state; padding starts following on the
                // next move.
                if (difference > 0) {
                    state = PULL;
                    refreshHeaderViewByState();
                }
                break;
            case PULL:
                topPadding(topPadding);
                // With a 100 px header, difference must exceed 120, so a drag over 240 px, before
                // release starts a refresh.
                if (difference > headerContentHeight + SPACE) {
                    state = RELEASE;
                    refreshHeaderViewByState();
                }
                break;
            case RELEASE:
                topPadding(topPadding);
                // A difference exactly equal to the threshold stays in RELEASE; zero or less
                // collapses the header to NONE.
                if (difference > 0 && difference < headerContentHeight + SPACE) {
                    state = PULL;
                    refreshHeaderViewByState();
                }
                else if (difference <= 0) {
                    state = NONE;
                    refreshHeaderViewByState();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 下拉的时候进行图片的动画
     *
     * @param per
     */
    private void downAnimation(int per) {

        // Picks one of thirteen frames in steps of about nine percent, with anything above 108 on
        // the last frame. A negative percentage matches no branch and keeps the previous frame.
        if (per <= 9 && per >= 0) {
            perImageId = R.drawable.loading_00000;
        }
        else if (per <= 18 && per >= 10) {
            perImageId = R.drawable.loading_00001;
        }
        else if (per <= 27 && per >= 19) {
            perImageId = R.drawable.loading_00002;
        }
        else if (per <= 36 && per >= 28) {
            perImageId = R.drawable.loading_00003;
        }
        else if (per <= 45 && per >= 37) {
            perImageId = R.drawable.loading_00004;
        }
        else if (per <= 54 && per >= 46) {
            perImageId = R.drawable.loading_00005;
        }
        else if (per <= 63 && per >= 55) {
            perImageId = R.drawable.loading_00006;
        }
        else if (per <= 72 && per >= 64) {
            perImageId = R.drawable.loading_00007;
        }
        else if (per <= 81 && per >= 73) {
            perImageId = R.drawable.loading_00008;
        }
        else if (per <= 90 && per >= 82) {
            perImageId = R.drawable.loading_00009;
        }
        else if (per <= 99 && per >= 91) {
            perImageId = R.drawable.loading_00010;
        }
        else if (per <= 108 && per >= 100) {
            perImageId = R.drawable.loading_00011;
        }
        else if (per > 108) {
            perImageId = R.drawable.loading_00012;
        }

        //判断背景图是否相同来执行设置背景图，避免重复设置
        if (perImageId != imageId) {
            imageview.setBackgroundResource(perImageId);
            imageId = perImageId;
        }

    }

    /**
     * 设置header布局 上边距
     *
     * @param topPadding
     */
    private void topPadding(int topPadding) {
        // Only the top padding changes; the other sides are carried over from the header.
        header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
        header.invalidate();
    }

    /**
     * 外部调用改变结果集size
     *
     * @param resultSize
     */
    public void setResultSize(int resultSize) {
        // An empty result marks the list full and shows only the full text in the footer. Any
        // other size hides the footer and allows loading again.
        if (resultSize == 0) {
            isLoadFull = true;
            linLayout.setVisibility(VISIBLE);
            loadFull.setVisibility(VISIBLE);
            loading.setVisibility(GONE);
            more.setVisibility(GONE);
            noData.setVisibility(GONE);
        }
        else {
            isLoadFull = false;
            linLayout.setVisibility(GONE);
        }
    }

    /**
     * 根据当前状态，来判断如何显示header
     */
    private void refreshHeaderViewByState() {

        // PULL and RELEASE do nothing here; in those states the header is moved only by whenMove
        // through topPadding.
        switch (state) {
            case NONE:
                topPadding(- headerContentHeight);
                imageview.setBackgroundResource(0);
                if (animaition != null && true == animaition.isRunning()) {
                    animaition.stop();
                }
                break;
            case REFRESHING:
                // A running animation is stopped before the background is replaced, then the new
                // animation-list background loops until the state leaves REFRESHING.
                topPadding(headerContentInitialHeight);
                if (animaition != null && true == animaition.isRunning()) {
                    animaition.stop();
                }
                imageview.setBackgroundResource(R.anim.animation_list);
                animaition = (AnimationDrawable) imageview.getBackground();
                animaition.setOneShot(false);
                animaition.start();
                break;
            default:
                break;
        }
    }

    /**
     * 计算View宽和高，用于header
     *
     * @param child
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // An inflated view with a null parent may have no layout params, so full width and
        // wrap-content height are assumed.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; wrap or match values are measured unbounded
        // so the content decides the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 刷新回调接口
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * 加载回调接口
     */
    public interface OnLoadListener {
        public void onLoad();
    }

    /**
     * 获得第一行回调接口
     */
    public interface OnGetFirstPositionListener {
        public void getFirstPosition(int firstPosition);
    }
}
