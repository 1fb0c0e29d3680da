/*
 * Same position callback shape with the method named onPosition4, so one class can implement it
 * next to the others.
 */
package com.landatia.hbd.listener;

public interface OnPositionClickListener4 {
	public void onPosition4(int position);
}
