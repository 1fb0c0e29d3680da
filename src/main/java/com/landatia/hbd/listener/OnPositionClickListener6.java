/*
 * Same position callback shape with the method named onPosition6, so one class can implement it
 * next to the others.
 */
package com.landatia.hbd.listener;

public interface OnPositionClickListener6 {
	public void onPosition6(int position);
}
