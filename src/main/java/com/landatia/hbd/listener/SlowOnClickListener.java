/*
 * Wraps another click listener and drops any click that arrives within slowTime milliseconds (300
 * by default) of the last accepted click.
 */
package com.landatia.hbd.listener;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 减慢点击速度
 */
public class SlowOnClickListener implements OnClickListener {

	private OnClickListener listener;
	private int slowTime = 300;
	private long firstTime = 0;

	public SlowOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public SlowOnClickListener(OnClickListener listener, int slowTime) {
		this.listener = listener;
		this.slowTime = slowTime;
	}

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// With slowTime 300 and clicks at 1000, 1200 and 1301 ms, the first passes, the second is
		// dropped and the third passes, because only accepted clicks move firstTime; abs also lets
		// a click through after a backward clock jump.
		if (Math.abs(currentTime - firstTime) > slowTime) {
			firstTime = currentTime;
			if (listener != null)
				listener.onClick(v);
		}
	}
}
