/*
 * Binds ShopResponse items to shop cards showing name, distance, address, logo, service badges,
 * discount, open state, wifi, star rating, push badge, district and tag type. Because list rows
 * are recycled, every optional view is first reset and then shown only when its condition holds.
 * The service badges depend on two fields together: the shop type chooses which drawable set
 * applies, and the service type string decides which badges appear.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.NumberFormatUtil;
import com.vendor.library.utils.imageloader.core.ImageLoader;

public class ShopListAdapter extends BaseAbsAdapter<ShopResponse> {
	
	public ShopListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemView item = null;
		if (view == null) {
			item = new ItemView();
			view = mInflater.inflate(R.layout.shop_list_item, null);
			item.nameTx = (TextView) view.findViewById(R.id.home_recomm_name_tx);
			item.addressTx = (TextView) view.findViewById(R.id.home_recomm_address_tx);
			item.logoImg = (ImageView) view.findViewById(R.id.home_recomm_logo_img);
			item.distanceTx = (TextView) view.findViewById(R.id.home_recomm_distance_tx);
			item.juanImg = (ImageView) view.findViewById(R.id.shop_list_item_juan_img);
			item.maiImg = (ImageView) view.findViewById(R.id.shop_list_item_mai_img);
			item.waiImg = (ImageView) view.findViewById(R.id.shop_list_item_wai_img);
			item.dianImg = (ImageView) view.findViewById(R.id.shop_list_item_dian_img);
			item.dingImg = (ImageView) view.findViewById(R.id.shop_list_item_ding_img);
			item.isOpenImg = (ImageView) view.findViewById(R.id.shop_list_item_isopen_img);
			item.isWifi = (ImageView) view.findViewById(R.id.shop_list_item_wifi_img);
			item.shop_list_item_isDefault_iv=(ImageView)view.findViewById(R.id.shop_list_item_isDefault_iv);
			item.bar=(RatingBar)view.findViewById(R.id.comment_list_item_ratingbar);
			item.discountTx = (TextView) view.findViewById(R.id.home_recomm_discount_tx);
			item.districtNameTx = (TextView) view.findViewById(R.id.home_recomm_district_name_tx);
			item.tagtypeTx = (TextView) view.findViewById(R.id.home_recomm_tag_type_tx);
			view.setTag(item);
		} else {
			item = (ItemView)view.getTag();
		}
		// Goes through the base adapter's getItem rather than indexing the list directly.
		ShopResponse bean = getItem(position);

		
		item.nameTx.setText(bean.getName());
		// The raw distance is turned into display text by NumberFormatUtil.convertToM.
		item.distanceTx.setText(NumberFormatUtil.convertToM(bean.getDistance()));
		item.addressTx.setText(bean.getAddress());
		// The logo path from the shop is appended to a fixed host prefix.
		ImageLoader.getInstance().displayImage("http://www.food-portal.example" + bean.getLogo(), item.logoImg);
		// All five badges are hidden before the switch so a recycled row never keeps another
		// shop's badges. juanImg is never shown again below.
		item.juanImg.setVisibility(View.GONE);
		item.maiImg.setVisibility(View.GONE);
		item.waiImg.setVisibility(View.GONE);
		item.dianImg.setVisibility(View.GONE);
		item.dingImg.setVisibility(View.GONE);
		
		// Shop types 1, 2, and 3 or 5 each map the same four service codes to their own drawables.
		// Any other type leaves all badges hidden.
		switch (bean.getShop_type()) {
		case 1:
			if(bean.getService_type()!=null){
				// The codes are tested with contains on the string, so a service type of "1,3"
				// shows both waiImg and dianImg.
				if(bean.getService_type().contains("1")){
					item.waiImg.setVisibility(View.VISIBLE);
					item.waiImg.setImageResource(R.drawable.list_order_server_waimai);
				} 
				if(bean.getService_type().contains("2")){
					item.dingImg.setVisibility(View.VISIBLE);
					item.dingImg.setImageResource(R.drawable.list_order_server_yuding);
				}
				if(bean.getService_type().contains("3")){
					item.dianImg.setVisibility(View.VISIBLE);
					item.dianImg.setImageResource(R.drawable.list_order_server_dingcan);
				}
				if(bean.getService_type().contains("4")){
					item.maiImg.setVisibility(View.VISIBLE);
					item.maiImg.setImageResource(R.drawable.list_order_server_zhifu);
				}
			}
			break;
		case 2:
			if(bean.getService_type()!=null){
				if(bean.getService_type().contains("1")){
					item.waiImg.setVisibility(View.VISIBLE);
					item.waiImg.setImageResource(R.drawable.list_order_server_waimai);
				} 
				if(bean.getService_type().contains("2")){
					item.dingImg.setVisibility(View.VISIBLE);
					// For shop type 2, codes 2 and 3 use different drawables than for type 1.
					item.dingImg.setImageResource(R.drawable.list_order_server_yuyue);
				}
				if(bean.getService_type().contains("3")){
					item.dianImg.setVisibility(View.VISIBLE);
					item.dianImg.setImageResource(R.drawable.list_order_server_xuan);
				}
				if(bean.getService_type().contains("4")){
					item.maiImg.setVisibility(View.VISIBLE);
					item.maiImg.setImageResource(R.drawable.list_order_server_zhifu);
				}
			}
			break;
		// Type 5 falls through to type 3 and gets identical badges.
		case 5:
		case 3:
			if(bean.getService_type()!=null){
				if(bean.getService_type().contains("1")){
					item.waiImg.setVisibility(View.VISIBLE);
					// For types 3 and 5, code 1 uses list_order_server_shangmen instead of the
					// waimai drawable.
					item.waiImg.setImageResource(R.drawable.list_order_server_shangmen);
				} 
				if(bean.getService_type().contains("2")){
					item.dingImg.setVisibility(View.VISIBLE);
					item.dingImg.setImageResource(R.drawable.list_order_server_yuyue);
				}
				if(bean.getService_type().contains("3")){
					item.dianImg.setVisibility(View.VISIBLE);
					item.dianImg.setImageResource(R.drawable.list_order_server_xuan);
				}
				if(bean.getService_type().contains("4")){
					item.maiImg.setVisibility(View.VISIBLE);
					item.maiImg.setImageResource(R.drawable.list_order_server_zhifu);
				}
			}
			break;
		}
		// The discount is hidden by default and shown only when is_activity is 1 and the discount
		// text is non-empty. Every other is_activity value keeps it hidden.
		item.discountTx.setVisibility(View.GONE);
		
		switch (bean.getIs_activity()) {
		case 0:
			break;
		case 1:
			if(bean.getDiscount()!=null&&bean.getDiscount().length()>0){
				item.discountTx.setVisibility(View.VISIBLE);
				item.discountTx.setText(bean.getDiscount()+"");
			}
			break;
		}
		
		
		// The isOpen overlay appears only for shops that are not open.
		if (bean.isOpen()) {
			item.isOpenImg.setVisibility(View.GONE);
		} else {
			item.isOpenImg.setVisibility(View.VISIBLE);
		}
		
		if (bean.getIs_wifi() == 1) {
			item.isWifi.setVisibility(View.VISIBLE);
		} else {
			item.isWifi.setVisibility(View.GONE);
		}
		
		// Float.valueOf converts the star value into the float that RatingBar.setRating needs.
		item.bar.setRating(Float.valueOf(bean.getStar()));
		// A shop_push value of exactly 1 shows the push badge, and any other value hides it.
		item.shop_list_item_isDefault_iv.setVisibility(bean.getShop_push()==1?View.VISIBLE:View.GONE);
		// Appending "" turns the value into text before it goes to setText.
		item.districtNameTx.setText(bean.getDistrict_name()+"");
		item.tagtypeTx.setText(bean.getTag_type()+"");
		return view;
	}
	
	/**
	 * Caches the row's child views in the view tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ItemView {
		private RatingBar bar;
		private ImageView logoImg;
		private TextView districtNameTx;
		private TextView tagtypeTx;
		private TextView nameTx;
		private ImageView juanImg;
		private ImageView maiImg, waiImg, dianImg, dingImg, isOpenImg, isWifi;
		private TextView discountTx;
		private ImageView shop_list_item_isDefault_iv;
		private TextView distanceTx;
		private TextView addressTx;
	}
}
