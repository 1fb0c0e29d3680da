/*
 * Keyword suggestions shown as plain one-line strings, with selection highlighting off.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

/**
 * 搜索：关键字联想列表
 */
public class KeywordsSearchAdapter extends CollectChooseAdapter {

	public KeywordsSearchAdapter(Context context) {
		super(context);
	}
}
