/*
 * Same position callback shape with the method named onPosition5, so one class can implement it
 * next to the others.
 */
package com.landatia.hbd.listener;

public interface OnPositionClickListener5 {
	public void onPosition5(int position);
}
