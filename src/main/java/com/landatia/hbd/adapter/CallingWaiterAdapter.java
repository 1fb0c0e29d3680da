/*
 * Renders a list of strings as text buttons. A row whose string is empty is hidden, and any string
 * found in the list passed to setSeclection is drawn with the highlighted background. getView
 * reuses row views through a ViewHolder stored in the view tag, and each bind sets both visibility
 * and highlight from the current clickTemp list. Matching is by string value, so equal strings in
 * the data highlight together.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.library.adapter.BaseAbsAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallingWaiterAdapter extends BaseAbsAdapter<String>{

	OnPositionClickListener clickListener;
	/**
	 * Strings currently highlighted. It starts empty, so no row is highlighted until setSeclection
	 * supplies a list.
	 */
	private List<String> clickTemp = new ArrayList<String>();
	
	public CallingWaiterAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.calling_waiter_item, null);
			
			holder.calling_waiter_tv = (TextView) convertView.findViewById(R.id.calling_waiter_tv);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		String calling = mDataSource.get(position);
		
		// Comparing from the literal side means a null item does not throw here and takes the
		// visible branch. An empty string sets GONE, so that row collapses to nothing.
		if (!"".equals(calling)) {
			
			holder.calling_waiter_tv.setText(calling);
			holder.calling_waiter_tv.setVisibility(View.VISIBLE);
			
		} else {
			
			holder.calling_waiter_tv.setVisibility(View.GONE);
		}
		
		// Both branches set background and text colour, because a recycled view may still carry
		// the other state from a previous row.
		if(clickTemp.contains(calling)){	//如果被点击过,则更换按钮背景
				
			holder.calling_waiter_tv.setBackgroundResource(R.drawable.shops_submit_btn);

			holder.calling_waiter_tv.setTextColor(Color.parseColor("#ffffff"));
				
		}else{	//否则按钮背景为默认背景
			
			holder.calling_waiter_tv.setBackgroundResource(R.drawable.calling_waiter_item_bg);
			holder.calling_waiter_tv.setTextColor(Color.parseColor("#333333"));
		}
		
		
		return convertView;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, and redraws at once. It must not be
	 * null, since getView calls contains on it.
	 */
	public void setSeclection(List<String> position) {
		
		clickTemp = position;
		
		this.notifyDataSetChanged();
		
	}
	
	public OnPositionClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnPositionClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private class ViewHolder {

		private TextView calling_waiter_tv;

	}
	
	
}
