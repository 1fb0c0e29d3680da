/*
 * Binds order food items to rows whose layout depends on the item's status: status 1 shows a title
 * section, status 3 shows a footer carrying the item's message, and any other status shows the
 * content section with name, quantity, price and remark. A marker image and a remark prompt are
 * toggled per item, and a position click listener can be stored and read back through the
 * accessors.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.model.ToShopOrderFood;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

public class ToShopOrderDetailAdapter extends BaseAbsAdapter<ToShopOrderFood> {

    OnPositionClickListener clickListener;

	public ToShopOrderDetailAdapter(Context context) {
		super(context);
	}

    public OnPositionClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnPositionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches every child view the first time a row is inflated; recycled rows fetch
		// them back from the tag rather than searching again.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.to_shop_order_detail_item, null);
			holder.mOrderDetailNameTv=(TextView)convertView.findViewById(R.id.orderDetailName_tv);
			holder.mNumberTv=(TextView)convertView.findViewById(R.id.number_tv);
			holder.totalPriceTv=(TextView)convertView.findViewById(R.id.totalPrice_tv);
			holder.mRemarkTv=(TextView)convertView.findViewById(R.id.remark_tv);
            holder.mMarkTv = (ImageView) convertView.findViewById(R.id.mark_iv);
            holder.titleView = (View) convertView.findViewById(R.id.title_ll);
            holder.mFooterRemarkTv = (TextView) convertView.findViewById(R.id.title_remark_tv);
            holder.mContentView = (View) convertView.findViewById(R.id.content_ll);
            holder.mRemarkPormptTv = (TextView) convertView.findViewById(R.id.remark_prompt_tv);
            holder.mFooterView = (View) convertView.findViewById(R.id.bottom_ll);
            holder.mTitleTv=(TextView)convertView.findViewById(R.id.title_tv);

            holder.un_get_food = (TextView)convertView.findViewById(R.id.un_get_food);
            holder.get_food = (TextView)convertView.findViewById(R.id.get_food);
            holder.have_get_food = (TextView)convertView.findViewById(R.id.have_get_food);

            convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		ToShopOrderFood response=mDataSource.get(position);
		// The quantity is converted to a string before formatting, so format_number receives a
		// string argument.
		holder.mNumberTv.setText(String.format(mContext.getString(R.string.format_number), String.valueOf(response.getItem_number())));
		holder.mOrderDetailNameTv.setText(response.getFood_name());
		holder.totalPriceTv.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(response.getPrice()))));
        holder.mRemarkTv.setText(response.getMessage());
        // Exactly one of the three sections is visible for each status: 1 shows only the title, 3
        // shows only the footer, and any other value, e.g. 2, shows only the content block. Every
        // visibility is set on each bind so recycled rows don't keep an earlier item's layout.
        holder.titleView.setVisibility(response.getStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.mTitleTv.setText(R.string.plus_single);
        holder.mContentView.setVisibility(response.getStatus() != 1 && response.getStatus() != 3 ? View.VISIBLE : View.GONE);
        holder.mFooterView.setVisibility(response.getStatus() == 3 ? View.VISIBLE : View.GONE);
        // The footer remark is written only for status 3; for other statuses the footer is hidden,
        // so any text left from a recycled row stays out of sight.
        if (response.getStatus() == 3) {
            holder.mFooterRemarkTv.setText(response.getMessage());
        }
        // The marker shows when isState is false and is hidden when it is true.
        holder.mMarkTv.setVisibility(response.isState() ? View.GONE : View.VISIBLE);
        // An empty or missing message makes the prompt INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        holder.mRemarkPormptTv.setVisibility(TextUtils.isEmpty(response.getMessage()) ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/**
	 * 优化处理
	 */
	private class ViewHolder {
		private TextView mNumberTv;
		private TextView mOrderDetailNameTv;
		private TextView totalPriceTv;
		private TextView mRemarkTv;
		private TextView mRemarkPormptTv;
        private ImageView mMarkTv;
        private TextView mTitleTv;
		private TextView mFooterRemarkTv;
        private View titleView;
        private View mFooterView;
        private View mContentView;

        private TextView un_get_food;
        private TextView get_food;
        private TextView have_get_food;
	}

}
