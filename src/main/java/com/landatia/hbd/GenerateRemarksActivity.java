/*
 * Lets the user write a free-text remark and pick preset remark options for one shop, then hands
 * both back to the caller as the activity result. The launching intent supplies the shop id, any
 * earlier text and any earlier selected set. initialize restores those and asks ShopBiz for the
 * shop's remark list, which onResponse loads into the adapter. initialize relies on mClaimEt and
 * mAdapter, which are only assigned in findView, so findView must run first.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.landatia.hbd.adapter.ChooseClaimAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.FoodRemark;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

public class GenerateRemarksActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, OnHttpListener {

	private ListView mListView;
	private ChooseClaimAdapter mAdapter;
	private EditText mClaimEt;
	private ShopBiz mShopBiz;
	/**
	 * Single list instance reused for every response: it is cleared and refilled, never replaced.
	 */
	private ArrayList<String> mDataSource = new ArrayList<String>();

	public static final String EXTRAS_MESSAGE = "extras_message";
	public static final String EXTRAS_SELECT = "extras_select";

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.generate_remarks);
	}

	@Override
	protected void findView() {
		mClaimEt = (EditText) findViewById(R.id.claim_et);
		findViewById(R.id.btnSave).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		mAdapter = new ChooseClaimAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		String message = bundle.getString(EXTRAS_MESSAGE);
		String shop_id = bundle.getString("shop_id");
		// Without a shop id nothing is restored or fetched, so the list stays empty and Save
		// returns only what the user types.
		if (!TextUtils.isEmpty(shop_id)) {
			if (!TextUtils.isEmpty(message)) {
				mClaimEt.setText(message);
				// Places the cursor after the restored text so typing continues at its end.
				mClaimEt.setSelection(message.length());
			}
			// Earlier selections reach the adapter before the remark list is requested, so they
			// are already set when the list arrives.
			if (bundle.getSerializable(EXTRAS_SELECT) != null) {
				@SuppressWarnings("unchecked")
				HashSet<String> mSelectSet = (HashSet<String>) bundle
						.getSerializable(EXTRAS_SELECT);
				mAdapter.setSelect(mSelectSet);
			}
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);
			mShopBiz.getFoodRemark(shop_id);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows hold plain remark strings, and the tapped string itself is handed to the adapter's
		// selection.
		String item = (String) parent.getItemAtPosition(position);
		mAdapter.updateSelect(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			String message = mClaimEt.getText().toString().trim();
			HashSet<String> select = mAdapter.getSelect();
			Intent intent = new Intent();
			// The HashSet is Serializable, so it travels in the intent and can be read back
			// through EXTRAS_SELECT when the screen is opened again.
			intent.putExtra(EXTRAS_SELECT, select);
			intent.putExtra(EXTRAS_MESSAGE, message);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// A non-FoodRemark response and a FoodRemark with an empty list both clear the list, so
		// stale options never remain after a new response.
		if (response instanceof FoodRemark) {
			FoodRemark foodRemark = (FoodRemark) response;
			if (Utils.isCollectionEmpty(foodRemark.getList())) {
				mDataSource.clear();
				mAdapter.update(mDataSource);
			} else {
				mDataSource.clear();
				mDataSource.addAll(foodRemark.getList());
				mAdapter.update(mDataSource);
			}
		} else {
			mDataSource.clear();
			mAdapter.update(mDataSource);
		}
	}

	/**
	 * A failed request leaves the current list and selection as they are.
	 */
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
	}
}
