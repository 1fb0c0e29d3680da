/*
 * Shows the fixed user agreement on the shared text page layout: onCreate sets the layout,
 * findView fills the title and body views from the constant below, and initialize has nothing to
 * do.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.widget.TextView;

import com.landatia.library.activity.BaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

	/**
	 * Clauses are separated by doubled newlines, which show as blank lines in the body view.
	 */
	private static final String AGREEMENT = "欢迎使用HBD。使用本应用即表示您同意以下条款：\n\n"
			+ "一、用户注册时应提供真实、有效的手机号码，并妥善保管账号和密码，因保管不善造成的损失由用户自行承担。\n\n"
			+ "二、用户通过本应用向商家下单、预订和支付，商品和服务由商家提供，商家对其质量负责。\n\n"
			+ "三、本应用会保护用户的个人信息，除法律法规规定外，不会向第三方泄露。\n\n"
			+ "四、用户不得利用本应用从事违法活动或损害他人权益。\n\n"
			+ "五、本协议的解释权及修改权归本应用运营方所有，修改后的协议在应用内公布后生效。";

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.text_page);
	}

	@Override
	protected void findView() {
		((TextView) findViewById(R.id.title_tv)).setText("用户协议");
		((TextView) findViewById(R.id.content_tv)).setText(AGREEMENT);
	}

	@Override
	protected void initialize() {
	}
}
