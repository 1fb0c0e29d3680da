/*
 * Sets a view's height to fit its items, at most six rows.
 */
package com.landatia.hbd.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class PopHeightCommon {

	public static void presidentHeight(Context mContext,View view,int size,int itemHeightId){
		int height;
		// With an item height of 48 px, 4 items give 192 and 10 items are capped at 6 × 48 = 288;
		// the view must already have layout params.
		if(size < 6){
			 height = size * (int) mContext.getResources().getDimension(itemHeightId);
		}else{
			 height = (int) mContext.getResources().getDimension(itemHeightId)*6;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height =  height;
		view.setLayoutParams(lp);
	}
}
