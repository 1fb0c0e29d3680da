/*
 * Shows in-progress, done and history counts for seven order categories and opens the matching
 * order screen when a category row is tapped. Counts are requested through OrderBiz.getOrderCount
 * with this fragment as listener. A successful Order reply goes to initOrder for this page and to
 * MainActivity.refreshOrderMark. On failure, both get placeholder Orders built by initResponse
 * instead. initialize draws the placeholder first and then asks for real counts, and broadcast
 * action 704 asks again. initOrder writes to the views that findView looked up, so it must not run
 * before findView.
 */
package com.landatia.hbd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.hbd.MainActivity;
import com.landatia.hbd.OrderListActivity;
import com.landatia.hbd.PayBillRecordsActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.biz.OrderBiz;
import com.landatia.hbd.model.Order;
import com.landatia.hbd.model.OrderCount;
import com.landatia.library.activity.BaseFragment;
import com.landatia.library.http.OnHttpListener;

public class OrderFragment extends BaseFragment implements OnHttpListener, View.OnClickListener{

	//外卖
	private ImageView mTakeMarkIc;
	/**
	 * Take-out row: its three counts and mark are filled from the Order's restaurant slot, not a
	 * slot of the same name.
	 */
	private TextView mTakeOutIngTv;
	private TextView mTakeOutDoneTv;
	private TextView mTakeOutHistoryTv;
	
	//外卖上菁
	private ImageView mDeliveryMarkIv;
	/**
	 * Delivery row: filled from the Order's store slot.
	 */
	private TextView mDeliveryIngTv;
	private TextView mDeliveryDoneTv;
	private TextView mDeliveryHistoryTv;
	
	//扫码点餐
	private ImageView mScanMarkIc;
	/**
	 * Scan row: filled from the Order's shop slot.
	 */
	private TextView mScanIngTv;
	private TextView mScanDoneTv;
	private TextView mScanHistoryTv;
	
	//生活
	private ImageView mLifeMarkIv;
	/**
	 * Life row: filled from the Order's life slot.
	 */
	private TextView mLifeIngTv;
	private TextView mLifeDoneTv;
	private TextView mLifeHistoryTv;
	
	//预定
	private ImageView mDestineIv;
	/**
	 * Destine row: filled from the Order's book slot.
	 */
	private TextView mDestineIngTv;
	private TextView mDestineDoneTv;
	private TextView mDestineHistoryTv;
	
	//娱乐
	private ImageView mEntertainmentIv;
	/**
	 * Entertainment row: filled from the Order's arder slot.
	 */
	private TextView mEntertainmentIngTv;
	private TextView mEntertainmentDoneTv;
	private TextView mEntertainmentHistoryTv;
	
	//缴费
	private ImageView mPaybillMarkIc;
	/**
	 * Paybill row: filled from the Order's check slot.
	 */
	private TextView mPaybillIngTv;
	private TextView mPaybillDoneTv;
	private TextView mPaybillHistoryTv;
	
	/**
	 * Created lazily by refreshOrderCount and then reused, so the HTTP listener is attached only
	 * once.
	 */
	private OrderBiz mOrderBiz;
	
	
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag) {
		// attachToRoot is false, so the caller decides where the inflated view is attached.
		return inflater.inflate(R.layout.order, container, false);
	}

	@Override
	protected void findView() {
		mDeliveryMarkIv = (ImageView) findViewById(R.id.oreder_delivery_mark_iv);
		mScanMarkIc = (ImageView) findViewById(R.id.order_scan_iv);
		mTakeMarkIc = (ImageView) findViewById(R.id.order_take_ic);
		mLifeMarkIv = (ImageView) findViewById(R.id.life_iv);
		mDestineIv = (ImageView) findViewById(R.id.order_destine_ic);
		mEntertainmentIv = (ImageView) findViewById(R.id.entertainment_ic);
		mPaybillMarkIc = (ImageView) findViewById(R.id.order_paybill_mark_ic);
		
		
		mTakeOutIngTv = (TextView) findViewById(R.id.take_out_ing_tv);
		mTakeOutDoneTv = (TextView) findViewById(R.id.take_out_done_tv);
		mTakeOutHistoryTv = (TextView) findViewById(R.id.take_out_history_tv);
		
		mDeliveryIngTv = (TextView) findViewById(R.id.delivery_ing_tv);
		mDeliveryDoneTv = (TextView) findViewById(R.id.delivery_done_tv);
		mDeliveryHistoryTv = (TextView) findViewById(R.id.delivery_history_tv);
		
		mLifeIngTv = (TextView) findViewById(R.id.life_ing_tv);
		mLifeDoneTv = (TextView) findViewById(R.id.life_done_tv);
		mLifeHistoryTv = (TextView) findViewById(R.id.life_history_tv);
	
		mScanIngTv = (TextView) findViewById(R.id.scan_ing_tv);
		mScanDoneTv = (TextView) findViewById(R.id.scan_done_tv);
		mScanHistoryTv = (TextView) findViewById(R.id.scan_history_tv);
		
		mDestineIngTv = (TextView) findViewById(R.id.destine_ing_tv);
		mDestineDoneTv = (TextView) findViewById(R.id.destine_done_tv);
		mDestineHistoryTv = (TextView) findViewById(R.id.destine_history_tv);	
		
		mEntertainmentIngTv = (TextView) findViewById(R.id.entertainment_ing_tv);
		mEntertainmentDoneTv = (TextView) findViewById(R.id.entertainment_done_tv);
		mEntertainmentHistoryTv = (TextView) findViewById(R.id.entertainment_history_tv);	
		
		mPaybillIngTv = (TextView) findViewById(R.id.paybill_ing_tv);
		mPaybillDoneTv = (TextView) findViewById(R.id.paybill_done_tv);
		mPaybillHistoryTv = (TextView) findViewById(R.id.paybill_history_tv);	
		
		// Each category row sends its clicks to onClick, which picks the target screen by the
		// row's id.
		findViewById(R.id.take_out_ll).setOnClickListener(this);
		findViewById(R.id.delivery_ll).setOnClickListener(this);
		findViewById(R.id.scan_ll).setOnClickListener(this);
		findViewById(R.id.life_ll).setOnClickListener(this);
		findViewById(R.id.destine_ll).setOnClickListener(this);
		findViewById(R.id.entertainment_ll).setOnClickListener(this);
		findViewById(R.id.paybill_ll).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		// Drawing the placeholder first means the labels show formatted counts before the network
		// reply arrives.
		initOrder(null);
		refreshOrderCount();
	}
	
	public void refreshOrderCount(){
		// The first call creates the biz and sets this fragment as its listener; later calls skip
		// straight to the request.
		if(null == mOrderBiz){
			mOrderBiz = new OrderBiz(getActivity());
			mOrderBiz.setHttpListener(this);
		}
		mOrderBiz.getOrderCount();
	}
	
	@Override
	protected void onReceiveBroadcast(int action) {
		// The base handling runs first; only action 704 triggers a new count request, and any
		// other action is ignored.
		super.onReceiveBroadcast(action);
		switch (action) {
		case 704:
			refreshOrderCount();
			break;

		default:
			break;
		}
	}
	

	/**
	 * Fills all seven category slots with new OrderCount objects, so initOrder can read every slot
	 * without null checks when no reply is available.
	 */
	private Order initResponse(){
		Order order = new Order();
		order.setStore(new OrderCount());
		order.setShop(new OrderCount());
		order.setRestaurant(new OrderCount());
		order.setLife(new OrderCount());
		order.setBook(new OrderCount());
		order.setArder(new OrderCount());
		order.setCheck(new OrderCount());
		return order;
	}
	
	private void initOrder(final Order order){
		// getString and the views need an attached fragment; replies that arrive after detaching
		// are dropped here.
		if(isAdded()){
			Order Od = order;
			// A null argument means no server data, so the placeholder Order is shown instead.
			if(null == Od){
				Od = initResponse();
			}
			
			// Each format string is applied to a single count value per text view.
			String formatDoing = getString(R.string.format_order_ing);
			String formatDone = getString(R.string.format_order_done);
			String formatHistory = getString(R.string.format_order_history);
			//餐厅外卖
			mTakeMarkIc.setVisibility(Od.getRestaurant().getKnownstate() == 1?View.VISIBLE:View.GONE);
			mTakeOutIngTv.setText(String.format(formatDoing, Od.getRestaurant().getDoing()));
			mTakeOutDoneTv.setText(String.format(formatDone, Od.getRestaurant().getDone()));
			mTakeOutHistoryTv.setText(String.format(formatHistory, Od.getRestaurant().getHistory()));
			
			//外卖上菁
			mDeliveryMarkIv.setVisibility(Od.getStore().getKnownstate() == 1?View.VISIBLE:View.GONE);
			mDeliveryIngTv.setText(String.format(formatDoing, Od.getStore().getDoing()));
			mDeliveryDoneTv.setText(String.format(formatDone, Od.getStore().getDone()));
			mDeliveryHistoryTv.setText(String.format(formatHistory, Od.getStore().getHistory()));
			
			//扫码点餐
			mScanMarkIc.setVisibility(Od.getShop().getKnownstate() == 1?View.VISIBLE:View.GONE);
			mScanIngTv.setText(String.format(formatDoing, Od.getShop().getDoing()));
			mScanDoneTv.setText(String.format(formatDone, Od.getShop().getDone()));
			mScanHistoryTv.setText(String.format(formatHistory, Od.getShop().getHistory()));
			
			//生活
			mLifeMarkIv.setVisibility(Od.getLife().getKnownstate() == 1?View.VISIBLE:View.GONE);
			mLifeIngTv.setText(String.format(formatDoing, Od.getLife().getDoing()));
			mLifeDoneTv.setText(String.format(formatDone, Od.getLife().getDone()));
			mLifeHistoryTv.setText(String.format(formatHistory, Od.getLife().getHistory()));
			
			//预定
			mDestineIv.setVisibility(Od.getBook().getKnownstate() == 1?View.VISIBLE:View.GONE);
			mDestineIngTv.setText(String.format(formatDoing, Od.getBook().getDoing()));
			mDestineDoneTv.setText(String.format(formatDone, Od.getBook().getDone()));
			mDestineHistoryTv.setText(String.format(formatHistory, Od.getBook().getHistory()));
			
			//娱乐
			mEntertainmentIv.setVisibility(Od.getArder().getKnownstate() == 1?View.VISIBLE:View.GONE);
			mEntertainmentIngTv.setText(String.format(formatDoing, Od.getArder().getDoing()));
			mEntertainmentDoneTv.setText(String.format(formatDone, Od.getArder().getDone()));
			mEntertainmentHistoryTv.setText(String.format(formatHistory, Od.getArder().getHistory()));
			
			//缴费
			mPaybillMarkIc.setVisibility(Od.getCheck().getKnownstate() == 1?View.VISIBLE:View.GONE);
			mPaybillIngTv.setText(String.format(formatDoing, Od.getCheck().getDoing()));
			mPaybillDoneTv.setText(String.format(formatDone, Od.getCheck().getDone()));
			mPaybillHistoryTv.setText(String.format(formatHistory, Od.getCheck().getHistory()));
		}
	}

	@Override
	public void onClick(View v) {
		// Built for every click but left empty for the paybill row, which starts its screen
		// without extras.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.take_out_ll:
			// shop_type values sent per row: take-out 1, delivery 2, scan 3, life 4, entertainment
			// 5, destine 6.
			bundle.putInt("shop_type", 1);
			startIntent(OrderListActivity.class,bundle);
			break;
		case R.id.delivery_ll:
			bundle.putInt("shop_type", 2);
			startIntent(OrderListActivity.class,bundle);
			break;
		case R.id.scan_ll:
			bundle.putInt("shop_type", 3);
			startIntent(OrderListActivity.class,bundle);
			break;	
		case R.id.life_ll:
			bundle.putInt("shop_type", 4);
			startIntent(OrderListActivity.class,bundle);
			break;
		case R.id.destine_ll:
			bundle.putInt("shop_type", 6);
			startIntent(OrderListActivity.class,bundle);
			break;
			
		case R.id.paybill_ll:
			// The paybill row opens the payment records screen instead of OrderListActivity.
			startIntent(PayBillRecordsActivity.class);
			break;
		case R.id.entertainment_ll:
			bundle.putInt("shop_type", 5);
			startIntent(OrderListActivity.class,bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if(isAdded()){
			// Responses that are not an Order are ignored, leaving the current counts on screen.
			if(response instanceof Order){
				// The same Order drives this page and MainActivity's marks. The cast requires the
				// host activity to be MainActivity, otherwise it throws ClassCastException.
				initOrder((Order)response);
				((MainActivity)getActivity()).refreshOrderMark((Order)response);
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		if(isAdded()){
			// A failed request resets this page to the placeholder counts rather than keeping the
			// last reply's numbers.
			initOrder(null);
			// A separate placeholder instance is passed to MainActivity.
			Order order = initResponse();
			((MainActivity)getActivity()).refreshOrderMark(order);
		}
	}


}
