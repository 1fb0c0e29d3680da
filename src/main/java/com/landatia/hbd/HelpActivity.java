/*
 * Shows fixed usage help on the shared text page layout. The layout is set in onCreate, and the
 * title and body are set in findView.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.widget.TextView;

import com.landatia.library.activity.BaseActivity;

/**
 * 使用帮助
 */
public class HelpActivity extends BaseActivity {

	/**
	 * Five numbered sections separated by blank lines, then a closing note on where to ask further
	 * questions.
	 */
	private static final String HELP = "1. 到店点餐：在店内扫描桌上的二维码，或连接商家WiFi后选择桌号即可点餐。\n\n"
			+ "2. 外卖：选择商家和菜品，填写收货地址后下单，可在线支付或货到付款。\n\n"
			+ "3. 预订：选择商家、日期、时间和人数提交预订，商家确认后按时到店。\n\n"
			+ "4. 买单：在店消费后选择商家，输入金额即可在线支付，可使用优惠券。\n\n"
			+ "5. 订单：在“我的”中查看各类订单的进度，订单有变化时会收到通知。\n\n"
			+ "如有其他问题，请拨打客服电话或在“意见反馈”中留言。";

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.text_page);
	}

	@Override
	protected void findView() {
		((TextView) findViewById(R.id.title_tv)).setText("使用帮助");
		((TextView) findViewById(R.id.content_tv)).setText(HELP);
	}

	@Override
	protected void initialize() {
	}
}
