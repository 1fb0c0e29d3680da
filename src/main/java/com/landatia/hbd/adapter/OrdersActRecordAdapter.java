/*
 * Binds each OrderResponse in the list to an order-history row, reusing inflated rows through a
 * ViewHolder kept as the row's tag. getView fills in the shop name, times and amount, and hides
 * every action area. It then turns parts back on in two passes: a switch on the order state, with
 * delivery-order and refund overrides after it, and a second switch that applies only to shop
 * types 6 and 1. Clicks on the comment, pay, cancel, delete and waiter views go, with the row
 * position, to whichever of six listener fields is set when the click happens. Both passes read
 * shopType, so rows bound before setShopType is called use the default 0.
 */
package com.landatia.hbd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.listener.OnPositionClickListener;
import com.landatia.hbd.listener.OnPositionClickListener2;
import com.landatia.hbd.listener.OnPositionClickListener3;
import com.landatia.hbd.listener.OnPositionClickListener4;
import com.landatia.hbd.listener.OnPositionClickListener5;
import com.landatia.hbd.listener.OnPositionClickListener6;
import com.landatia.hbd.listener.SlowOnClickListener;
import com.landatia.hbd.model.OrderResponse;
import com.landatia.library.adapter.BaseAbsAdapter;
import com.landatia.library.utils.MoneyUtil;

public class OrdersActRecordAdapter  extends BaseAbsAdapter<OrderResponse> {
	 /**
	  * Used on every bind to format the time text and to look up colors; the same context is also
	  * handed to the base adapter.
	  */
	 private Context context;
	/**
	 * One listener per row action, each given the row position: clickListener for the comment
	 * entry, 2 for quick pay, 3 for cancel, 4 for delete, 5 for the waiter button and 6 for the
	 * waiter container. A null listener makes that click do nothing.
	 */
	OnPositionClickListener clickListener;
	OnPositionClickListener2 clickListener2;
	OnPositionClickListener3 clickListener3;
	OnPositionClickListener4 clickListener4;
	OnPositionClickListener5 clickListener5;
	OnPositionClickListener6 clickListener6;
	/**
	 * Read by getView. 3 allows the waiter button when calling_state is 1. 6 applies the hotel
	 * rules and then the type-1 rules. 1 applies the type-1 rules alone. Any other value,
	 * including the default 0, uses only the state switch.
	 */
	private int shopType;
	
    public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	public OrdersActRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Recycled rows keep the text, color and visibility of the order they showed before. Each bind
     * therefore first resets the status and action views, then turns on only what the current
     * order needs. Later blocks overwrite earlier ones, so the order of these blocks decides how
     * the row finally looks.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      OrderResponse response = getItem(position);
      ViewHolder holder;
      // Views are looked up only when a new row is inflated; a reused row takes the cached holder
      // from its tag.
      if (convertView == null){
          holder = new ViewHolder();
          convertView = mInflater.inflate(R.layout.orders_act_item,null);
          holder.mShopNameTv = (TextView)convertView.findViewById(R.id.tv_shopName);
          holder.mTime = (TextView)convertView.findViewById(R.id.tv_consume_time);
          holder.mPayAmount = (TextView) convertView.findViewById(R.id.tv_pay_amount);
          holder.mTradeStatus = (TextView) convertView.findViewById(R.id.tv_trade_status);
          holder.paybill_item_go_pay = (TextView) convertView.findViewById(R.id.paybill_item_go_pay);
          
          holder.tv_money = (TextView)convertView.findViewById(R.id.tv_money);
          // tv_pay_amount points at the same view as mPayAmount, so hiding it for shop type 6 also
          // hides the amount set below.
          holder.tv_pay_amount = (TextView)convertView.findViewById(R.id.tv_pay_amount);
          holder.tv_consume_time2 = (TextView)convertView.findViewById(R.id.tv_consume_time2);
		  holder.paybill_item_cancle = (TextView) convertView.findViewById(R.id.paybill_item_cancle);
		  holder.paybill_item_waiter = (TextView) convertView.findViewById(R.id.paybill_item_waiter);
          holder.mOrderMarkIv = (ImageView) convertView.findViewById(R.id.tv_order_take_ic);
          holder.commentLy = (LinearLayout)convertView.findViewById(R.id.paybill_item_comment_ly);
          holder.paybill_item_paybill_ly = (LinearLayout)convertView.findViewById(R.id.paybill_item_paybill_ly);
          holder.paybill_item_detele_ll = (LinearLayout)convertView.findViewById(R.id.paybill_item_detele_ll);
          holder.paybill_item_waiter_ly = (LinearLayout)convertView.findViewById(R.id.paybill_item_waiter_ly);
          holder.orders_items_ll = (LinearLayout)convertView.findViewById(R.id.orders_items_ll);
          holder.rl_pay = (RelativeLayout)convertView.findViewById(R.id.rl_pay);
          convertView.setTag(holder);
      }else{
    	  holder = (ViewHolder)convertView.getTag();
      }

      // The mark icon shows only when knownstate is exactly 1.
      holder.mOrderMarkIv.setVisibility(response.getKnownstate() == 1 ? View.VISIBLE : View.GONE);
      holder.mShopNameTv.setText(response.getShop_name());
      // Both time views get the same text; the shop-type switch later decides which of them is
      // visible.
      holder.mTime.setText(String.format(context.getString(R.string.custom_time_format), String.valueOf(response.getCreate_time())));
      holder.tv_consume_time2.setText(String.format(context.getString(R.string.custom_time_format), String.valueOf(response.getCreate_time())));
      // The amount is item_amount turned into a string and passed through
      // MoneyUtil.convertTwoDecimal for display.
      holder.mPayAmount.setText(MoneyUtil.convertTwoDecimal(String.valueOf(response.getItem_amount())));
      // Reset to the default color and to visible, since an earlier bind may have made the status
      // red or, for shop type 6, invisible.
      holder.mTradeStatus.setTextColor(context.getResources().getColor(R.color.destine_shop_pop_title_color));
      holder.mTradeStatus.setVisibility(View.VISIBLE);

      // Every action area starts hidden, so a recycled row cannot keep buttons from its previous
      // order.
      holder.commentLy.setVisibility(View.GONE);
      holder.paybill_item_paybill_ly.setVisibility(View.GONE);
      holder.paybill_item_detele_ll.setVisibility(View.GONE);
      holder.paybill_item_go_pay.setVisibility(View.GONE);
      holder.paybill_item_waiter.setVisibility(View.GONE);
      holder.paybill_item_cancle.setVisibility(View.GONE);
      
      // Cases group states by the status they show: 1 and 2 show awaiting confirmation or
      // to-be-paid, 3 splits on pay_state, 4 shows complete, and 5 and 6 show closed.
      switch(response.getState())
      {
      case 1:
      case 2:
      	//如果订单未确认，则订单总金额显示在等待买单中，显示待确认字样
                  if(response.getConfirm_order()!=null && response.getConfirm_order().equals("1"))
                  {
                  	// Reached when confirm_order is "1"; a null value counts as not awaiting.
                  	// Cancel and the waiting area show, but quick pay stays hidden.
                  	holder.paybill_item_cancle.setVisibility(View.VISIBLE);
                  	//有呼叫状态的才显示呼叫信息
                  	if(shopType == 3 && response.getCalling_state() == 1) {
                  		// The waiter button needs shopType 3 as well as calling_state 1, so other
                  		// shop types never show it in this switch.
                  		holder.paybill_item_waiter.setVisibility(View.VISIBLE);
                  	}
                  	
                  	holder.mTradeStatus.setText("待确认");
                          holder.mTradeStatus.setTextColor(context.getResources().getColor(
                          	  R.color.font_d63235));
                    //显示等待买单
                    holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                    
                    //隐藏迅捷支付
                    holder.paybill_item_go_pay.setVisibility(View.GONE);
                  }
                  else{
              	
                 	 // Not awaiting confirmation: pay, cancel and the waiting area all show,
                 	 // unless pay_method is 4, which hides quick pay again.
                 	 holder.mTradeStatus.setText(R.string.to_be_payed);
                    holder.mTradeStatus.setTextColor(context.getResources().getColor(
                    	  R.color.font_d63235));
                    //显示等待买单
                    holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                    
                	holder.paybill_item_go_pay.setVisibility(View.VISIBLE);
                    holder.paybill_item_cancle.setVisibility(View.VISIBLE);
                	if (shopType == 3 && response.getCalling_state() == 1) {
                		holder.paybill_item_waiter.setVisibility(View.VISIBLE);
                    }
                	  //支持线下支付（付给现金  刷银行卡），不能迅捷付款
                    if(response.getPay_method()==4) {
                  	  holder.paybill_item_go_pay.setVisibility(View.GONE);
                    }
                  }
                  //配送订单
                  if(response.getIs_hhg_order()!=null && response.getIs_hhg_order().equals("1")){
                	  // Delivery orders (is_hhg_order "1") override the branches above. Status
                	  // becomes to-be-paid, and quick pay is shown again even when pay_method is 4
                	  // or confirmation is pending. Example: state 2, confirm_order "1",
                	  // is_hhg_order "1" ends with pay and cancel both visible.
                	  holder.mTradeStatus.setText(R.string.to_be_payed);
                      holder.mTradeStatus.setTextColor(context.getResources().getColor(
                    	  R.color.font_d63235));
                      //可进行迅捷支付
                      holder.paybill_item_go_pay.setVisibility(View.VISIBLE);
                      
                      //显示等待买单
                    holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                    holder.paybill_item_cancle.setVisibility(View.VISIBLE);
                  }
                  break;
      // With pay_state 1, state 3 shows the paid text in the default color and nothing else.
      // Otherwise confirm_order and then confirm_add_order choose between awaiting confirmation
      // and to-be-paid.
      case 3:
      	//订单付款完成状态下  如果用户加菜，订单需要确认，显示待确认
                if(response.getPay_state()==1){
                	holder.mTradeStatus.setText("已支付");
                          holder.mTradeStatus.setTextColor(context.getResources().getColor(
                                  R.color.destine_shop_pop_title_color));
                      // This break and the one that closes the unpaid branch are the only exits,
                      // so state 3 never falls into case 4.
                      break;
                }else{
                //判断是否需要确认
                  if(response.getConfirm_order()!=null && response.getConfirm_order().equals("1"))
                  {
                      // Awaiting confirmation needs both confirm_order and confirm_add_order to be
                      // "1". A confirmed order whose confirm_add_order is null or anything else
                      // gets the to-be-paid layout.
                      if(response.getConfirm_add_order()!=null && response.getConfirm_add_order().equals("1"))
                      {
                    	  holder.paybill_item_cancle.setVisibility(View.VISIBLE);
                    	  //待确认
                          holder.mTradeStatus.setText("待确认");
                          holder.mTradeStatus.setTextColor(context.getResources().getColor(
                                  R.color.font_d63235));
                            //显示等待买单
                          holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                          //有呼叫状态的才显示呼叫信息
                          if(shopType == 3 && response.getCalling_state() == 1) {
                      		holder.paybill_item_waiter.setVisibility(View.VISIBLE);
                      	}
                          
                          //隐藏迅捷支付
                            holder.paybill_item_go_pay.setVisibility(View.GONE);
                      }
                      else
                      {
                          holder.mTradeStatus.setText(R.string.to_be_payed);
                          holder.mTradeStatus.setTextColor(context.getResources().getColor(
                                  R.color.font_d63235));
                          //显示等待买单
                          holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                          //有呼叫状态的才显示呼叫信息
                          if(shopType == 3 && response.getCalling_state() == 1) {
                              holder.paybill_item_waiter.setVisibility(View.VISIBLE);
                          }
                          holder.paybill_item_go_pay.setVisibility(View.VISIBLE);
                          holder.paybill_item_cancle.setVisibility(View.VISIBLE);
                          //支持线下支付（付给现金  刷银行卡），不能迅捷付款
                          if(response.getPay_method()==4)
                          {
                              holder.paybill_item_go_pay.setVisibility(View.GONE);
                          }
                      }
                  }
                  else
                  {
                   holder.mTradeStatus.setText(R.string.to_be_payed);
                   holder.mTradeStatus.setTextColor(context.getResources().getColor(
                           R.color.font_d63235));
                   //显示等待买单
                   holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                    holder.paybill_item_cancle.setVisibility(View.VISIBLE);
                    holder.paybill_item_go_pay.setVisibility(View.VISIBLE);
                    //有呼叫状态的才显示呼叫信息
                      if(shopType == 3 && response.getCalling_state() == 1) {
                  		holder.paybill_item_waiter.setVisibility(View.VISIBLE);
                  	}
                //支持线下支付（付给现金  刷银行卡），不能迅捷付款
                  if(response.getPay_method()==4)
                  {
                      holder.paybill_item_go_pay.setVisibility(View.GONE);
                  }
                  }
                  //配送订单
                  if(response.getIs_hhg_order()!=null && response.getIs_hhg_order().equals("1"))
                  {
                      // Unlike states 1 and 2, the delivery override here never turns quick pay
                      // on. It keeps what the branch above chose, and pay_method 4 still hides it.
                      // Example: unpaid state 3 with confirm_order, confirm_add_order and
                      // is_hhg_order all "1" ends with quick pay hidden and cancel shown.
                      holder.mTradeStatus.setText(R.string.to_be_payed);
                      holder.mTradeStatus.setTextColor(context.getResources().getColor(
                              R.color.font_d63235));
                      //显示等待买单
                      holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                      holder.paybill_item_cancle.setVisibility(View.VISIBLE);
                    //支持线下支付（付给现金  刷银行卡），不能迅捷付款
                      if(response.getPay_method()==4)
                      {
                          holder.paybill_item_go_pay.setVisibility(View.GONE);
                      }
                      
                  }
                  break;
                }
                  //订单完结，即可评论
              case  4:
                  // Only the text changes; the color stays the default from the reset.
                  holder.mTradeStatus.setText(R.string.order_status_comlete);
                  
                  //有呼叫状态的才显示呼叫信息
                  if(shopType == 3 && response.getCalling_state() == 1) {
              		// For a pending call on a type-3 shop, the waiting area is opened again just
              		// to hold the waiter button, with pay and cancel kept hidden.
              		holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
              		holder.paybill_item_waiter.setVisibility(View.VISIBLE);
              		holder.paybill_item_go_pay.setVisibility(View.GONE);
              		holder.paybill_item_cancle.setVisibility(View.GONE);
              	}
                  
                  
                  // The comment entry needs receive_all "1" and is_comment other than 1. Shop
                  // types 1 and 6 later work it out again from is_comment alone.
                  if(response.getReceive_all()!=null && response.getReceive_all().equals("1")){
                      //判断是否已经评论，显示评论入口状态
                      if(response.getIs_comment()==1){
                          holder.commentLy.setVisibility(View.GONE);
                      }else{
                    	  //显示评论入口
                    	  holder.commentLy.setVisibility(View.VISIBLE);
                      }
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
      //配送订单有退款状态时，显示退款状态字样
      if(response.getIs_hhg_order()!=null && response.getIs_hhg_order().equals("1")){
      	// This runs after the state switch, so a non-empty refund_state on a delivery order
      	// replaces whatever status text was chosen, and shows it in the default color.
      	if(!TextUtils.isEmpty(response.getRefund_state())){

      		holder.mTradeStatus.setText(response.getRefund_state()+"");
      		holder.mTradeStatus.setTextColor(context.getResources().getColor(
      				R.color.destine_shop_pop_title_color));
      		// While the refund is in progress, the delete entry is hidden even for closed states 5
      		// and 6.
      		if(response.getRefund_state().equals("退款中")){
      			holder.paybill_item_detele_ll.setVisibility(View.GONE);
      		}
      		
      	}
      	
      }

      

      
      // This runs last, so for shop types 6 and 1 it overwrites the status text for states 1 to 6,
      // including any refund text set just above.
      switch(shopType){
          case 6://酒店的订单显示
        	  	// Hotel rows hide the money label and the amount and show the second time view.
        	  	// mTime is made INVISIBLE rather than GONE, so it still takes up its space.
        	  	holder.tv_money.setVisibility(View.GONE);
        	  	holder.tv_pay_amount.setVisibility(View.GONE);
        	  	holder.mTime.setVisibility(View.INVISIBLE);
        	  	holder.tv_consume_time2.setVisibility(View.VISIBLE);
        	  	
                switch(response.getState()){
                    case 1:
                    case 2:
                    case 3:
                    	// Among states 1 to 3, only paid state 3 hides cancel. All three hide the
                    	// status and the pay options.
                    	if(response.getState()==3){//是已付款不能取消订单
                    		holder.paybill_item_cancle.setVisibility(View.GONE);
                    	}
				    // Nothing below resets this visibility, so the status stays invisible even
				    // after the type-1 rules change its text.
				    holder.mTradeStatus.setVisibility(View.INVISIBLE);
                        holder.paybill_item_paybill_ly.setVisibility(View.GONE);
                            
                            
                            holder.paybill_item_go_pay.setVisibility(View.GONE);
                            break;
                    case 4:
						holder.mTradeStatus.setText(R.string.order_status_comlete);
                    if(response.getIs_comment()==1){
                        holder.commentLy.setVisibility(View.GONE);
                            }else{
                        holder.commentLy.setVisibility(View.VISIBLE);
                            }
                            break;
                    case 5:
                    case 6:
                        holder.paybill_item_detele_ll.setVisibility(View.VISIBLE);
                        holder.mTradeStatus.setText(R.string.trade_close);
                    }
        	  //酒店订单继续按通用状态显示
          case 1:
              // Shop type 6 arrives here by falling through from the hotel case, so its rows get
              // these rules too. Example: type 6, state 1, pay_state 0: the hotel case hides the
              // waiting area and the status, then this block shows the waiting area again while
              // the status text stays invisible.
              switch(response.getState()){
                  case 1:
                  case 2:
                  case 3:
                   holder.mTradeStatus.setText(R.string.to_be_payed);
                      holder.mTradeStatus.setTextColor(context.getResources().getColor(
                              R.color.font_d63235));
                     //显示等待买单

                        if (response.getPay_state() == 1) {

                            // Paid orders show the ongoing text with no waiting area; room orders
                            // (is_room "1") also lose cancel.
                            holder.paybill_item_paybill_ly.setVisibility(View.GONE);
                            holder.mTradeStatus.setText(R.string.ongoing);

                            //房间订单付款完成后隐藏取消按钮
                                if (response.getIs_room() != null && response.getIs_room().equals("1")) {

                                    holder.paybill_item_cancle.setVisibility(View.GONE);
                                }
                            // This break leaves only the inner switch; the outer break further
                            // down still ends the shop-type switch.
                            break;
                        } else {

                            // Unpaid: the waiting area shows. pay_method 4 hides quick pay and
                            // also switches the text to ongoing.
                            holder.paybill_item_paybill_ly.setVisibility(View.VISIBLE);
                            holder.mTradeStatus.setText(R.string.to_be_payed);
                            //支持线下支付（付给现金  刷银行卡），不能迅捷付款
                            if (response.getPay_method() == 4) {
                                holder.paybill_item_go_pay.setVisibility(View.GONE);
                                holder.mTradeStatus.setText(R.string.ongoing);
                            }
                        }
                  break;
                  //订单完结，即可评论
              case  4:
                  holder.mTradeStatus.setText(R.string.order_status_comlete);
                  // Here the comment entry depends only on is_comment, which overwrites the
                  // receive_all check made in the state switch.
                  if(response.getIs_comment()==1){
                      holder.commentLy.setVisibility(View.GONE);
                  }else{
                      holder.commentLy.setVisibility(View.VISIBLE);
                  }
                  break;
              case 5:
              case 6:
                  holder.paybill_item_detele_ll.setVisibility(View.VISIBLE);
                  holder.mTradeStatus.setText(R.string.trade_close);
              default:
                  break;
          }
          // Ends both shop type 6 and shop type 1; any other type skips the whole block.
          break;
          default:
              break;
      }
      //评论按钮
    
	  holder.commentLy.setOnClickListener(new SlowOnClickListener((new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener != null) {
                  clickListener.onPosition(position);
              }
          }
      }),700));
	  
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
	  //删除记录按钮
	  holder.paybill_item_detele_ll.setOnClickListener(new SlowOnClickListener((new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener4 != null) {
                  clickListener4.onPosition4(position);
              }
          }
          
          
      }),700));
	  //呼叫服务员入口设置
	  holder.paybill_item_waiter.setOnClickListener(new SlowOnClickListener((new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener5 != null) {
                  clickListener5.onPosition5(position);
              }
          }
      }),700));
	  // The waiter container reports to clickListener6, separately from the waiter button's
	  // clickListener5.
	  holder.paybill_item_waiter_ly.setOnClickListener(new SlowOnClickListener((new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (clickListener6 != null) {
                  clickListener6.onPosition6(position);
              }
          }
      }),700));
	  

      return convertView;
    }


	/**
	 * Plain accessors for the listener fields; setting one replaces the listener for every row,
	 * including rows already on screen.
	 */
	public OnPositionClickListener6 getClickListener6() {
		return clickListener6;
	}

	public void setClickListener6(OnPositionClickListener6 clickListener6) {
		this.clickListener6 = clickListener6;
	}

	public OnPositionClickListener5 getClickListener5() {
		return clickListener5;
	}

	public void setClickListener5(OnPositionClickListener5 clickListener5) {
		this.clickListener5 = clickListener5;
	}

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
	 * Caches the row's views so lookups happen only on inflation. The holder is stored as the
	 * row's tag, and its ids must exist in the orders_act_item layout.
	 */
	private class ViewHolder{
        private TextView mShopNameTv;
        private TextView mTime;
        private TextView mPayAmount;
        private TextView mTradeStatus;
        private TextView paybill_item_go_pay;
        private TextView tv_money;
        private TextView tv_pay_amount;
        private TextView tv_consume_time2;
        private TextView paybill_item_cancle;
        private TextView paybill_item_waiter;
        private ImageView mOrderMarkIv;
        private LinearLayout commentLy;
        private LinearLayout paybill_item_paybill_ly;
        private LinearLayout paybill_item_detele_ll;
        private LinearLayout paybill_item_waiter_ly;
        private LinearLayout orders_items_ll;
        private RelativeLayout rl_pay;

    }
}
