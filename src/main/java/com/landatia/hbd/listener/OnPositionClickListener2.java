/*
 * Same position callback shape with the method named onPosition2, so one class can implement
 * several of these interfaces at once.
 */
package com.landatia.hbd.listener;

public interface OnPositionClickListener2 {
	public void onPosition2(int position);
}
