/*
 * Fills order_detail_item rows from order line items, caching the three text views in a holder
 * kept as the row's tag. The quantity goes into the format_number resource. The price is passed as
 * text through MoneyUtil.convertDecimal and then into format_money.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.OrderDetailListResp;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

public class OrderDetailAdapter extends BaseAbsAdapter<OrderDetailListResp> {

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The layout is inflated and its views looked up only when no recycled row is passed in.
        // Otherwise the holder from the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_detail_item, null);
            viewHolder.mOrderDetailNameTv = (TextView) convertView
                    .findViewById(R.id.orderDetailName_tv);
            viewHolder.mNumberTv = (TextView) convertView
                    .findViewById(R.id.number_tv);
            viewHolder.totalPriceTv = (TextView) convertView
                    .findViewById(R.id.totalPrice_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderDetailListResp listData = mDataSource.get(position);
        // String.valueOf turns the quantity into text because the format arguments are passed as
        // strings. The same is done for the price before it reaches convertDecimal.
        viewHolder.mNumberTv.setText(String.format(mContext.getString(R.string.format_number), String.valueOf(listData.getItem_number())));
        viewHolder.mOrderDetailNameTv.setText(listData.getProduct_name());
        viewHolder.totalPriceTv.setText(String.format(mContext.getString(R.string.format_money), MoneyUtil.convertDecimal(String.valueOf(listData.getPrice()))));
        return convertView;
    }

    private class ViewHolder {
        private TextView mOrderDetailNameTv;
        private TextView mNumberTv;
        private TextView totalPriceTv;
    }
}
