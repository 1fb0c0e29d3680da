/*
 * Shows a multi-select list of strings, each with a check icon. The mSelect set records which
 * values are chosen: updateSelect toggles a value, setSelect replaces the whole set and getSelect
 * reads it back. Selection is by value, so duplicate strings in the data toggle together.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.library.adapter.BaseAbsAdapter;

import java.util.HashSet;

public class ChooseClaimAdapter extends BaseAbsAdapter<String> {

	/**
	 * Values currently checked. It starts empty, so nothing is checked at first.
	 */
	private HashSet<String> mSelect = new HashSet<String>();
	
	public ChooseClaimAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.choose_claim_item,null);

			holder.mAddressTv = (TextView) convertView.findViewById(R.id.name_tv);

			holder.mIsSelectedIv = (ImageView) convertView.findViewById(R.id.isSelected_iv);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		String resp = mDataSource.get(position);
		
		holder.mAddressTv.setText(resp);

		if (mSelect.contains(resp)) {
			holder.mIsSelectedIv.setImageResource(R.drawable.choose_address_selected_ic_new);
		}else{
			holder.mIsSelectedIv.setImageResource(R.drawable.choose_address_default_ic_new);
		}
		return convertView;

	}

	/**
	 * Toggles membership and redraws. For example, "A" absent is added; a second call with "A"
	 * removes it.
	 */
	public void updateSelect(String name){
		if(mSelect.contains(name)){
			mSelect.remove(name);
		}else{
			mSelect.add(name);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null argument is ignored and the current set is kept. No redraw happens here, so the rows
	 * reflect the new set only on the next notify or update.
	 */
	public void setSelect(HashSet<String> select) {
		if (select != null) {
			mSelect = select;
		}
	}
	
	/**
	 * Returns the live set, not a copy, so the caller's changes affect which rows show as checked.
	 */
	public HashSet<String> getSelect() {
		return mSelect;
	}


	private class ViewHolder {
		
		private TextView mAddressTv;
		private ImageView mIsSelectedIv;
	}

}
