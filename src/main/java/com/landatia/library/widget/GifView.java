/*
 * View that decodes a GIF resource into a Movie once, at construction, and plays it by redrawing
 * itself every animation frame. onDraw takes the frame time from the uptime elapsed since the
 * first unpaused draw and centers the movie in the view. It schedules the next frame only while
 * unpaused and visible, and becoming visible again restarts the loop. Without a gif resource the
 * view draws nothing and measures like a plain View.
 */
package com.landatia.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.landatia.library.R;

/**
 * 播放gif的View：app:gif指定gif资源，app:paused为true时停在当前帧
 */
public class GifView extends View {

    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie mMovie;

    /**
     * Zero means playback hasn't started; the first unpaused draw sets it.
     */
    private long mMovieStart;

    /**
     * Time of the last frame drawn; it is kept while paused, so the view stays on that frame.
     */
    private int mCurrentTime;

    private boolean mPaused;

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.gifMoviewViewStyle);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Movie只能用软件绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // defStyle supplies theme defaults; a gif id of 0 means no resource.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle, 0);
        int gifId = array.getResourceId(R.styleable.GifMoviewView_gif, 0);
        mPaused = array.getBoolean(R.styleable.GifMoviewView_paused, false);
        array.recycle();
        if (gifId != 0) {
            mMovie = Movie.decodeStream(getResources().openRawResource(gifId));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize uses the movie size unless the parent's spec limits it; a 100 px wide gif
        // under AT_MOST 80 measures 80.
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        if (!mPaused) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            // A GIF may report zero duration; the 1000 ms fallback avoids modulo by zero. Example:
            // 2500 ms after start with a 1000 ms movie, the frame time is 500.
            int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_MOVIE_DURATION;
            mCurrentTime = (int) ((now - mMovieStart) % duration);
        }
        mMovie.setTime(mCurrentTime);
        canvas.save();
        // Centers the movie; when the view is smaller, the offsets go negative and the edges are
        // clipped.
        canvas.translate((getWidth() - mMovie.width()) / 2f, (getHeight() - mMovie.height()) / 2f);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // When paused or not visible the redraw chain stops here; onVisibilityChanged restarts it.
        if (!mPaused && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            invalidate();
        }
    }
}
