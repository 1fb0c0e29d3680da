/*
 * Past search strings shown as plain one-line rows, with selection highlighting off.
 */
package com.landatia.hbd.adapter;

import android.content.Context;

/**
 * 搜索：历史记录列表
 */
public class KeywordsSearchHistoryAdapter extends CollectChooseAdapter {

	public KeywordsSearchHistoryAdapter(Context context) {
		super(context);
	}
}
