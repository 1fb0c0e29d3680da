/*
 * Same position callback shape with the method named onPosition3, so one class can implement it
 * next to the others.
 */
package com.landatia.hbd.listener;

public interface OnPositionClickListener3 {
	public void onPosition3(int position);
}
