/*
 * Single-method callback that hands an int position to its implementer.
 */
package com.landatia.hbd.listener;

/**
 * 位置点击事件监听
 */
public interface OnPositionClickListener {
	public void onPosition(int position);
}
