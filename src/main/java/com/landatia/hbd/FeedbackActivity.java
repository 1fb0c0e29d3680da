/*
 * Collects feedback text and a contact, checks both, and sends them through UserBiz; a true reply
 * shows a toast and closes the screen. The content field is limited to 200 characters, and a
 * counter below it shows how many remain.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landatia.hbd.biz.UserBiz;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

/**
 *意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, OnHttpListener{
	
	private EditText mContentEt;
	private EditText mContactEt;
	private UserBiz mUserBiz;

	/**
	 * Used as the counter's start value and the limit in afterTextChanged; the LengthFilter uses
	 * its own literal 200, so changing one means changing both.
	 */
	private int num = 200;
	private TextView ideaNumTV;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.feedback);
	}
	
	@Override
	protected void findView() {
		mContactEt = (EditText) findViewById(R.id.contact_et);
		mContentEt = (EditText) findViewById(R.id.etContent);
		ideaNumTV = (TextView) findViewById(R.id.ideaNum);
		ideaNumTV.setText(num+"");
		mContentEt.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(200)
		});
		mContentEt.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: after 150 characters the counter shows 50.
				int number =  num - s.length();
				ideaNumTV.setText(""+number);
				selectionStart = mContentEt.getSelectionStart();
				selectionEnd = mContentEt.getSelectionEnd();
				// If the text is longer than num, the character before the cursor is removed, the
				// text is set again and the cursor is put back at its old end position.
				if (temp.length() > num) {
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionEnd;
					mContentEt.setText(s);
					mContentEt.setSelection(tempSelection);//恢复光标位置
				}
			}
		});
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mUserBiz = new UserBiz(this);
		mUserBiz.setHttpListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.submit_btn:
				// Trimming makes whitespace-only input count as empty.
				String content = mContentEt.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(this, R.string.faild_content_feedback_prompt);
					return;
				}			
				String phone = mContactEt.getText().toString().trim();
				// A contact is required and must pass either Utils.isMail or Utils.isTel;
				// otherwise a prompt is shown and nothing is sent.
				if (!TextUtils.isEmpty(phone) && (Utils.isMail(phone) || Utils.isTel(phone))) {
					mUserBiz.sendFeedBack(phone, content);
				} else {
					ToastUtil.show(this, R.string.faild_feedback_prompt);
				}
				break;
				
		}
	}
	
	@Override
	public void onResponse(Object response, int requestCode) {
		// Only a Boolean true counts as success; false or any other type does nothing.
		if (response instanceof Boolean && (Boolean)response) {
			ToastUtil.show(this, R.string.success_feedback_promot);
			finish();
		}
	}
	
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
		
	}
}
