/*
 * Binds each PayBillOrder to a pay-bill history row, reusing rows through a ViewHolder kept in the
 * view's tag. getView fills in the shop name, time and payable amount, and hides the comment,
 * waiting and delete areas. A single switch on the order state then sets the status text and shows
 * the matching area. Clicks on pay, cancel, comment and delete go, with the row position, to the
 * matching listener field if one is set.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnPositionClickListener2;
import com.landatia.hbd.listener.OnPositionClickListener3;
import com.landatia.hbd.listener.OnPositionClickListener4;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.PayBillOrder;
import com.landatia.library.adapter.BaseAbsAdapter;

public class PaybillRecordAdapter  extends BaseAbsAdapter<PayBillOrder> {
	 /**
	  * Used on each bind to format the time and to look up colors.
	  */
	 private Context context;
	/**
	 * clickListener handles the comment entry, 2 quick pay, 3 cancel and 4 delete. Each gets the
	 * row position, and a null one is skipped.
	 */
	OnPositionClickListener clickListener;
	OnPositionClickListener2 clickListener2;
	OnPositionClickListener3 clickListener3;
	OnPositionClickListener4 clickListener4;
	private int shopType;
    public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	public PaybillRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Recycled rows keep their old color and visibility, so each bind resets the status color and
     * three areas before the state switch. Pay and cancel visibility is never changed here, so
     * those views keep whatever the layout gives them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      PayBillOrder response = getItem(position);
      ViewHolder holder;
      // Views are looked up only on first inflation; a reused row takes the holder from its tag.
      if (convertView == null){
          holder = new ViewHolder();
          convertView = mInflater.inflate(R.layout.paybill_record_item,null);
          holder.mShopNameTv = (TextView)convertView.findViewById(R.id.tv_shopName);
          holder.mTime = (TextView)convertView.findViewById(R.id.tv_consume_time);
          holder.mPayAmount = (TextView) convertView.findViewById(R.id.tv_pay_amount);
          holder.mTradeStatus = (TextView) convertView.findViewById(R.id.tv_trade_status);
          holder.paybill_item_go_pay = (TextView) convertView.findViewById(R.id.paybill_item_go_pay);
          holder.paybill_item_cancle = (TextView) convertView.findViewById(R.id.paybill_item_cancle);
          holder.mOrderMarkIv = (ImageView) convertView.findViewById(R.id.tv_order_take_ic);
          holder.commentLy = (LinearLayout)convertView.findViewById(R.id.paybill_item_comment_ly);
          holder.paybill_item_paybill_ly = (LinearLayout)convertView.findViewById(R.id.paybill_item_paybill_ly);
          holder.paybill_item_detele_ll = (LinearLayout)convertView.findViewById(R.id.paybill_item_detele_ll);
          convertView.setTag(holder);
      }else{
    	  holder = (ViewHolder)convertView.getTag();
      }
      
      // The mark icon shows only when knownstate is exactly 1.
      holder.mOrderMarkIv.setVisibility(response.getKnownstate() == 1 ? View.VISIBLE : View.GONE);
      holder.mShopNameTv.setText(response.getShop_name());
      holder.mTime.setText(String.format(context.getString(R.string.custom_time_format), String.valueOf(response.getCreate_time())));
      // Shows amount_payable exactly as String.valueOf renders it, with no two-decimal formatting.
      holder.mPayAmount.setText(String.valueOf(response.getAmount_payable()));
      holder.mTradeStatus.setTextColor(context.getResources().getColor(R.color.destine_shop_pop_title_color));

      holder.commentLy.setVisibility(View.GONE);
      holder.paybill_item_paybill_ly.setVisibility(View.GONE);
      holder.paybill_item_detele_ll.setVisibility(View.GONE);
      
      // States 1 to 3 all show to-be-paid in red with the waiting area. State 4 shows complete,
      // with the comment entry unless is_comment is 1. States 5 and 6 show closed with the delete
      // entry. Other states keep the default color and the status text the row already had.
      switch(response.getState()){
      
               case 1:
               case 2:
                case 3:
                 holder.mTradeStatus.setText(R.string.to_be_payed);
                    holder.mTradeStatus.setTextColor(context.getResources().getColor(
                            R.color.font_d63235));
                   //显示等待买单
                  holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                break;
                //订单完结，即可评论
            case  4:
                holder.mTradeStatus.setText(R.string.order_status_comlete);
                if(response.getIs_comment()==1){
                    holder.commentLy.setVisibility(View.GONE);
                }else{
                    holder.commentLy.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
            case 6:
                //当订单为关闭或取消时，显示关闭或取消字样
                holder.paybill_item_detele_ll.setVisibility(View.VISIBLE);
                holder.mTradeStatus.setText(R.string.trade_close);
            // Cases 5 and 6 fall through into default, which only breaks.
            default:
                break;
        }
      
      // Handlers are set again on every bind so a recycled row reports its current position, and
      // each reads its listener field when clicked.
      holder.paybill_item_go_pay.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener2 != null) {
                  clickListener2.onPosition2(position);
              }
          }
      });
      
      holder.paybill_item_cancle.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener3 != null) {
                  clickListener3.onPosition3(position);
              }
          }
      });
    
	  holder.commentLy.setOnClickListener(new SlowOnClickListener((new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener != null) {
                  clickListener.onPosition(position);
              }
          }
      }),700));
	  holder.paybill_item_detele_ll.setOnClickListener(new SlowOnClickListener((new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener4 != null) {
                  clickListener4.onPosition4(position);
              }
          }
      }),700));
      return convertView;
    }

    /**
     * Plain accessors; setting a listener replaces it for every row.
     */
    public OnPositionClickListener4 getClickListener4() {
		return clickListener4;
	}

	public void setClickListener4(OnPositionClickListener4 clickListener4) {
		this.clickListener4 = clickListener4;
	}

	public OnPositionClickListener3 getClickListener3() {
		return clickListener3;
	}

	public void setClickListener3(OnPositionClickListener3 clickListener3) {
		this.clickListener3 = clickListener3;
	}

	public OnPositionClickListener2 getClickListener2() {
		return clickListener2;
	}

	public void setClickListener2(OnPositionClickListener2 clickListener2) {
		this.clickListener2 = clickListener2;
	}

	public OnPositionClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnPositionClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Caches the row's views so lookups run only when a row is inflated; its ids must exist in the
	 * paybill_record_item layout.
	 */
	private class ViewHolder{
        private TextView mShopNameTv;
        private TextView mTime;
        private TextView mPayAmount;
        private TextView mTradeStatus;
        private TextView paybill_item_go_pay;
        private TextView paybill_item_cancle;
        private ImageView mOrderMarkIv;
        private LinearLayout commentLy;
        private LinearLayout paybill_item_paybill_ly;
        private LinearLayout paybill_item_detele_ll;


    }
}
