/*
 * Shows each AddressResponse as a row with address, phone, recipient name and a default-address
 * marker, plus a selected or unselected indicator. One address at a time is marked selected
 * through setSelect. Rows compare against it by id rather than by object identity, so another
 * instance with the same id still shows as selected. Row views are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.library.adapter.BaseAbsAdapter;

public class ChooseAddressAdapter extends BaseAbsAdapter<AddressResponse> {

	public ChooseAddressAdapter(Context context) {
		super(context);
	}

	/**
	 * The chosen address. While it is null every row shows the unselected icon.
	 */
	private AddressResponse mSelectResponse;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.choose_address_item,null);

			holder.mAddressTv = (TextView) convertView.findViewById(R.id.address_tv);

			holder.mPhoneTv = (TextView) convertView.findViewById(R.id.phone_tv);
			
			holder.mDefaultIv = (ImageView) convertView.findViewById(R.id.isDefault_iv);
			
			holder.mIsSelectedIv = (ImageView) convertView.findViewById(R.id.isSelected_iv);

			holder.mUserNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		AddressResponse resp = mDataSource.get(position);
		
		holder.mAddressTv.setText(resp.getAddress());
		
		holder.mPhoneTv.setText(resp.getPhone());
		
		// Only an is_default of exactly 1 shows the marker. For example, 0 or 2 both hide it.
		holder.mDefaultIv.setVisibility(resp.getIs_default()==1?View.VISIBLE:View.GONE);
		
		holder.mUserNameTv.setText(resp.getDelivery_name());
		
		// The null check runs first. The selected address must also have a non-null id, because
		// equals is called on it.
		if(mSelectResponse!=null && mSelectResponse.getId().equals(resp.getId())){
			holder.mIsSelectedIv.setBackgroundResource(R.drawable.choose_address_selected_ic);
		}else{
			holder.mIsSelectedIv.setBackgroundResource(R.drawable.choose_address_default_ic);
		}
		return convertView;
		
	}
	
	/**
	 * Passing null clears the mark from every row. The list redraws immediately.
	 */
	public void setSelect(AddressResponse response){
		
		mSelectResponse = response;
		
		this.notifyDataSetChanged();
		
	}

	private class ViewHolder {
		
		private TextView mAddressTv;
		private TextView mPhoneTv;
		private ImageView mDefaultIv;
		private ImageView mIsSelectedIv;
		private TextView mUserNameTv;
		
	}

}
