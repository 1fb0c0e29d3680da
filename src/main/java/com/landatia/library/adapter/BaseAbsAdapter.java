/*
 * List adapter base that keeps its items in one list and answers count, item and id from it,
 * leaving row views to subclasses.
 */
package com.landatia.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需实现getView，数据放在mDataSource中
 */
public abstract class BaseAbsAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * Never null: it starts empty, and update swaps in an empty list for null.
     */
    protected List<T> mDataSource = new ArrayList<T>();

    public BaseAbsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 替换数据并刷新
     */
    public void update(List<T> dataSource) {
        // The caller's list is kept by reference, so later changes to it appear on the next
        // refresh.
        mDataSource = dataSource == null ? new ArrayList<T>() : dataSource;
        notifyDataSetChanged();
    }

    public List<T> getmDataSource() {
        return mDataSource;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public T getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids don't stay with an item when the data changes.
        return position;
    }
}
