/*
 * Binds message-center records to rows inflated from message_center_item, caching each row's four
 * views in a holder kept as the row's tag. Each bind fills the title, the content and the send
 * time converted by TimeUtil, and shows the fourth view only when knownstate parses to 1.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.model.MessageCenterResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.TimeUtil;

public class MessageCenterAdapter extends BaseAbsAdapter<MessageCenterResponse> {

    public MessageCenterAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row, the layout is inflated and its views looked up once; reused rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.message_center_item, null);
            viewHolder.message_center_title = (TextView) convertView.findViewById(R.id.message_center_title);
            viewHolder.message_center_content = (TextView) convertView.findViewById(R.id.message_center_content);
            viewHolder.message_center_time = (TextView) convertView.findViewById(R.id.message_center_time);
            viewHolder.message_center_iv = (TextView) convertView.findViewById(R.id.message_center_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageCenterResponse messageCenterResponse = mDataSource.get(position);
        viewHolder.message_center_title.setText(messageCenterResponse.getTitle());
        viewHolder.message_center_content.setText(messageCenterResponse.getContent());
        viewHolder.message_center_time.setText(TimeUtil.convertTime(messageCenterResponse.getSend_time()));
        // knownstate is a string: "1" gives VISIBLE and any other integer GONE. A null or
        // non-numeric value makes parseInt throw NumberFormatException.
        viewHolder.message_center_iv.setVisibility(Integer.parseInt(messageCenterResponse.getKnownstate()) == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        private TextView message_center_title;
        private TextView message_center_content;
        private TextView message_center_time;
        private TextView message_center_iv;
    }

}
