/*
 * Shows user comments with text, a masked phone number, a date-only creation time and a star
 * rating. The creation time is parsed with df1 and reformatted with df0. replace hides the middle
 * of the phone number before it is displayed. Row views are recycled through the ItemView holder
 * kept in the tag.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.Comment;
import com.landatia.library.adapter.BaseAbsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentListAdapter extends BaseAbsAdapter<Comment>{
	/**
	 * Output format: date only, so the time of day is dropped.
	 */
	private SimpleDateFormat df0 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Input format: the creation time must match this full date-and-time pattern to parse.
	 */
	private SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public CommentListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemView item = null;
		if (view == null) {
			item = new ItemView();
			view = mInflater.inflate(R.layout.comment_list_item, null);
			item.contentTx = (TextView) view.findViewById(R.id.comment_list_item_content_tx);
			item.phone = (TextView)view.findViewById(R.id.comment_list_item_phone_tx);
			item.time = (TextView)view.findViewById(R.id.comment_list_item_time_tx);
			item.bar = (RatingBar)view.findViewById(R.id.comment_list_item_ratingbar);
			view.setTag(item);
		} else {
			item = (ItemView) view.getTag();
		}
		Comment comment = getItem(position);
		// Concatenating with an empty string turns a null content into the text "null".
		item.contentTx.setText(comment.getContent()+"");
		// A null phone becomes "null", which has only four characters, so replace returns an empty
		// string for it.
		item.phone.setText(replace(comment.getPhone()+""));
		try {
			// A string that does not fit df1's pattern throws ParseException, and the catch shows
			// only the fixed label.
			Date date = df1.parse(comment.getCreate_time());
			item.time.setText(""+df0.format(date));
		} catch (ParseException e) {
			e.getMessage();
			item.time.setText("创建时间:");
		}
		// The rating bar receives the star number as a float value.
		item.bar.setRating(Float.valueOf(comment.getStar_number()));
		return view;
	}
	
	/**
	 * 电话号替换****
	 * */
	String replace(String phone){
		// Result when the number is too short to mask.
		String re = "";
		// Numbers of 11 or more characters keep the first 3 and last 4 characters. For example,
		// 13812345678 becomes 138****5678; with 13 characters, the middle six are replaced by four
		// stars.
		if(phone!=null && phone.length()>=11){
			String st1 = phone.substring(0, 3);
			String st2 = phone.substring(phone.length()-4, phone.length());
			re = st1+"****"+st2;
		}
		return re;
	}

	class ItemView {
		private TextView contentTx,time,phone;
		private RatingBar bar;
	}

}
