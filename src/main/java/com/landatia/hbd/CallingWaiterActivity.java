/*
 * Lets a diner pick service requests from a grid filled by the server, add an optional short typed
 * request, and send them against an order. initialize reads shop_id and order_id from the intent
 * and asks ShopBiz for the request list under code 111, which onResponse puts into the grid. Grid
 * taps toggle entries in mData. Submit joins mData into mStringBuffer and pushes it under code
 * 222, and the push result shows either a confirmation popup or a toast. mData and mStringBuffer
 * are shared across these steps and are cleared after a push or a failure.
 */
package com.landatia.hbd;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatia.hbd.adapter.CallingWaiterAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.CalllingWatier;
import com.landatia.hbd.widget.GridViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: CallingWaiterActivity
 * @Description: 呼叫服务员
 */
public class CallingWaiterActivity extends BaseActivity implements OnHttpListener, OnItemClickListener {
	private GridViewEx calling_waiter_gv;
	/**
	 * Items shown in the grid; each code-111 response replaces them all and hands them to the
	 * adapter.
	 */
	private List<String> mDataSource = new ArrayList<>();
	private CallingWaiterAdapter callingWaiterAdapter;
	private int shop_id;
	private ShopBiz shopBiz;
	private EditText calling_waiter_content_et;
	private Button submitBtn;
	/**
	 * Current selection: grid items toggled in onItemClick plus, on submit, the trimmed typed
	 * text; the comma-joined payload is built from it.
	 */
	private List<String> mData = new ArrayList<>();
	/**
	 * Holds the joined payload from submit until the push response, so onResponse can show the
	 * same text in the popup before clearing it.
	 */
	private StringBuffer mStringBuffer = new StringBuffer();
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.calling_waiter);
	}

	@Override
	protected void findView() {

		calling_waiter_gv = (GridViewEx) findViewById(R.id.calling_waiter_gv);

		// A transparent selector (color 0) removes the default press highlight on grid items.
		calling_waiter_gv.setSelector(new ColorDrawable(0));
		callingWaiterAdapter = new CallingWaiterAdapter(this);
		calling_waiter_gv.setAdapter(callingWaiterAdapter);
		// 条目点击事件
		calling_waiter_gv.setOnItemClickListener(this);

		calling_waiter_content_et = (EditText) findViewById(R.id.calling_waiter_content_et);

		submitBtn = (Button) findViewById(R.id.calling_waiter_submit_btn);

		submitBtn.setOnClickListener(clickListener);

	}

	@Override
	protected void initialize() {

		// Needs extras holding shop_id and order_id; getExtras returns null when the intent
		// carries no extras.
		Bundle bundle = getIntent().getExtras();
		shop_id = bundle.getInt("shop_id");
		order_id = bundle.getString("order_id");

		shopBiz = new ShopBiz(this);
		shopBiz.setHttpListener(this);
		// The request code set before each call is the one onResponse switches on: 111 for the
		// list, 222 for the push.
		shopBiz.addRequestCode(111);
		shopBiz.callingCallinglist(shop_id);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.calling_waiter_submit_btn:

				// 判断输入的是否包含Emoji表情符号
				if (containsEmoji(calling_waiter_content_et.getText().toString())) {

					ToastUtil.show(com.landatia.hbd.CallingWaiterActivity.this, "暂不支持表情");

					return;
				}
				// The trimmed text may be at most 8 characters; longer input stops the submit.
				if (calling_waiter_content_et.getText().toString().trim().length() > 8) {

					ToastUtil.show(com.landatia.hbd.CallingWaiterActivity.this, "输入的内容需小于8个字");

					return;
				}

				// Typed text becomes one more entry beside the grid selections only when the field
				// is not empty.
				if (calling_waiter_content_et.getText().toString().length() != 0) {

					mData.add(calling_waiter_content_et.getText().toString().trim());

				}

				// Joins the entries with commas and no trailing comma, e.g. [water, napkins, tea]
				// becomes "water,napkins,tea".
				for (int i = 0; i < mData.size(); i++) {

					if (i != mData.size() - 1) {

						mStringBuffer.append(mData.get(i) + ",");

					} else {

						mStringBuffer.append(mData.get(i));
					}

				}

				// With nothing selected and nothing typed the payload is empty, so the user is
				// asked for a request and nothing is sent.
				if (mStringBuffer.toString().equals("")) {

					ToastUtil.show(com.landatia.hbd.CallingWaiterActivity.this, "请输入你的需求");
					return;
				}
				
				
				shopBiz.addRequestCode(222);

				shopBiz.callingCallingpush(order_id, mStringBuffer.toString());

				// The button stays disabled until onResponse or onFailure re-enables it, so a
				// second push cannot start while one is pending.
				submitBtn.setEnabled(false);

				break;

			default:

				break;

			}

		}
	};

	/**
	 * 判断输入的是否包含Emoji表情符号
	 * 
	 * @param source
	 * @return
	 */
	public static boolean containsEmoji(String source) {
		// Scans UTF-16 code units one at a time and returns true at the first unit that
		// isEmojiCharacter rejects; an empty string returns false.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是Emoji
	 * 
	 * @param codePoint
	 * @return
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// Accepts 0x0, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. A char never exceeds 0xFFFF, so
		// the last range never matches. A character above U+FFFF, as most emoji are, arrives as
		// two surrogate units in 0xD800–0xDFFF, which no range accepts, so containsEmoji returns
		// true for it.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Any response re-enables submit, including the list reply.
		submitBtn.setEnabled(true);
		switch (requestCode) {
		case 111:
			if (response instanceof CalllingWatier) {

				CalllingWatier calllingWatier = (CalllingWatier) response;
				// An empty list clears the grid; only the non-empty branch also makes the grid
				// visible.
				if (Utils.isCollectionEmpty(calllingWatier.getCalling_list())) {

					mDataSource.clear();

					callingWaiterAdapter.update(mDataSource);

				} else {

					calling_waiter_gv.setVisibility(View.VISIBLE);

					mDataSource.clear();
					mDataSource.addAll(calllingWatier.getCalling_list());
					callingWaiterAdapter.update(mDataSource);
				}

			} else {

				// A reply of another type also empties the grid.
				mDataSource.clear();
				callingWaiterAdapter.update(mDataSource);
			}

			break;

		case 222:

			if (response instanceof Boolean) {

				Boolean mFlag = (Boolean) response;

				if (mFlag == true) {

					calling_waiter_content_et.setText("");
					calling_waiter_content_et.setFocusable(true);

					// Clearing mData and passing the empty list to setSeclection drops the grid
					// selection after a successful push.
					mData.clear();

					callingWaiterAdapter.setSeclection(mData);

					// The popup reads mStringBuffer before the next line clears it, so this order
					// must stay.
					showPopupWin(mStringBuffer.toString());

					mStringBuffer.delete(0, mStringBuffer.length());

				} else {

					// On a false result the field and payload are cleared while mData is left as
					// is.
					calling_waiter_content_et.setText("");

					mStringBuffer.delete(0, mStringBuffer.length());

					ToastUtil.show(com.landatia.hbd.CallingWaiterActivity.this, "提交失败");
				}

			}
			break;

		}

	}

	private View inflate;
	private PopupWindow popupWhindow;
	private TextView confirm_tv;

	/**
	 * Shows a full-screen confirmation popup quoting the sent requests; a popup still showing is
	 * dismissed first, so only one is open.
	 */
	private void showPopupWin(String mDatas) {
		// 关闭已显示的弹窗
		if (popupWhindow != null) {
			popupWhindow.dismiss();
		}
		// 导入布局
		inflate = LayoutInflater.from(this).inflate(R.layout.confirm_order, null);
		// 初始化控件
		confirm_tv = (TextView) inflate.findViewById(R.id.confirm_tv);

		confirm_tv.setText("已通知服务员：" + "您需要" + mDatas + ",请稍等！");

		inflate.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming dismisses the popup and clears the payload again.
				popupWhindow.dismiss();

				mStringBuffer.setLength(0);

			}
		});

		popupWhindow = DialogUtils.getPopupWhindow(this, inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 设置消失事件
		popupWhindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Anchored to the root RelativeLayout with Gravity.FILL and zero offsets, matching the
		// MATCH_PARENT size given above.
		popupWhindow.showAtLocation((RelativeLayout) findViewById(R.id.rrr), Gravity.FILL, 0, 0);
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {

		// A failure of either request restores the button, clears the typed text, selection and
		// payload, then shows the server message.
		submitBtn.setEnabled(true);

		calling_waiter_content_et.setText("");

		mData.clear();

		callingWaiterAdapter.setSeclection(mData);

		mStringBuffer.delete(0, mStringBuffer.length());

		ToastUtil.show(this, msg);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Grid items are strings; a tap toggles one in mData, so a second tap on the same item
		// removes it, and the adapter gets the new selection.
		String itemAtPosition = (String) parent.getItemAtPosition(position);

		if (mData.contains(itemAtPosition)) {

			mData.remove(itemAtPosition);

		} else {

			mData.add(itemAtPosition);

		}

		callingWaiterAdapter.setSeclection(mData);

	}

}
