/*
 * Views whose empty view can be set publicly or internally.
 */
package com.landatia.library.widget.pulltorefresh;

import android.view.View;

interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
