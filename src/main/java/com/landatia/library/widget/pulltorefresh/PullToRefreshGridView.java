/*
 * Puts a GridView inside the pull-to-refresh container. createRefreshableView builds the inner
 * grid and gives it the R.id.gridview id. The inner grid sends setEmptyView calls on to the outer
 * container. setEmptyViewInternal still reaches GridView's own handling.
 */
package com.landatia.library.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.landatia.library.R;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gv = new InternalGridView(context, attrs);
        gv.setId(R.id.gridview);
        return gv;
    }

    class InternalGridView extends GridView implements EmptyViewMethodAccessor {

        public InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Hands the empty view to the container rather than the grid, so setting it on the
            // inner grid takes the same path as setting it on the container.
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // The super call runs GridView's own setEmptyView and skips the redirecting override
            // above.
            super.setEmptyView(emptyView);
        }
    }
}
