/*
 * Callback that reports the position of a clicked calendar item.
 */
package com.landatia.hbd.listener;

public interface OnCalendarListener {
	public void onItemClick(int position);
}
