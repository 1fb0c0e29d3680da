/*
 * Shows a list of tables to choose from, writing each DeskResponse's name and desk value into a
 * two-text row. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.library.adapter.BaseAbsAdapter;

public class SelectTableAdapter extends BaseAbsAdapter<DeskResponse> {

	public SelectTableAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.select_table_item, null);
			holder.nameTx = (TextView) view.findViewById(R.id.select_table_item_name);
			holder.deskTx = (TextView) view.findViewById(R.id.select_table_item_desk);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The item is fetched after the holder is resolved, and its two fields are rewritten on
		// every call, so a recycled row never keeps old text.
		final DeskResponse desk = mDataSource.get(position);
		
		holder.nameTx.setText(desk.getName());
		holder.deskTx.setText(desk.getDesk());
		return view;
	}

	private class ViewHolder {
		private TextView nameTx,deskTx;
	}
}
