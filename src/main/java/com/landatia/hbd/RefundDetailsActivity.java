/*
 * Shows the status of a refund. It reads a "refund_state" string from the launching intent's
 * extras and sets a status icon, a status line and a prompt to match it. It also offers a button
 * that opens the phone dialer. initialize writes to the views that findView looks up, so findView
 * must run before it.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatia.library.activity.BaseActivity;

/**
 * 退款详情页面
 * 
 */
public class RefundDetailsActivity extends BaseActivity {

	private TextView refundPromptTx;
	private ImageView stateImg;
	private TextView stateTx;
	private Button phoneBtn;

	@Override
	protected void onCreate(Bundle paramBundle, String paramTag) {
		setContentView(R.layout.refund_details);
	}

	@Override
	protected void findView() {
		refundPromptTx = (TextView) findViewById(R.id.refund_prompt_tx);
		stateImg = (ImageView) findViewById(R.id.refund_state_img);
		stateTx = (TextView) findViewById(R.id.refund_state_tx);
		phoneBtn = (Button) findViewById(R.id.phone_btn);
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		phoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拨打电话
				Intent phoneIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:4000-00-0000"));
				startActivity(phoneIntent);
			}
		});
	}

	@Override
	protected void initialize() {
		// With no extras there is no state to show, so the screen closes at once instead of
		// staying empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		String state = bundle.getString("refund_state");
		// A missing state clears the icon and both texts, which is the same result as an unknown
		// value in the final else branch.
		if (state == null) {
			stateImg.setBackground(null);
			stateTx.setText("");
			refundPromptTx.setText("");
			return;
		}
		// States are compared as exact strings, so only "1", "2" and "3" pick an icon; any other
		// value, such as "01", falls through to the cleared layout.
		if (state.equals("1")) {
			// 处理中
			stateImg.setBackgroundResource(R.drawable.refund_ing);
			stateTx.setText("退款申请处理中");
			refundPromptTx.setText("请致电核对退款信息");
		} else if (state.equals("2")) {
			// 受理成功
			stateImg.setBackgroundResource(R.drawable.refund_success);
			stateTx.setText("退款已受理成功");
			// The number of working days is fixed at 1 in this message.
			refundPromptTx.setText("请在" + 1 + "个工作日后查询到账情况\n"
					+ "如果有问题请致电蓝椅子客服");
		} else if (state.equals("3")) {
			// 处理失败
			stateTx.setText("退款失败");
			refundPromptTx.setText("如果有问题请致电蓝椅子客服");
			stateImg.setBackgroundResource(R.drawable.refund_fail);
		} else {
			stateImg.setBackground(null);
			stateTx.setText("");
			refundPromptTx.setText("");
		}
	}

}
