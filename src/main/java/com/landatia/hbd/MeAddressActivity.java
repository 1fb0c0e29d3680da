/*
 * Lists the user's saved addresses from AddressBiz. Tapping one opens the edit page, and the add
 * button opens the add page. Whenever either child returns RESULT_OK, the list is reset and
 * fetched again.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landatia.hbd.adapter.ChooseAddressAdapter;
import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;

import java.util.Arrays;

/**
 * 我的收货地址：列表，点击编辑/删除，新增地址
 */
public class MeAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, OnHttpListener {
	/**
	 * Both codes are used, but onActivityResult checks only the result code, so adding and editing
	 * refresh the list the same way.
	 */
	private static final int REQUEST_CODE_ADD = 1;
	private static final int REQUEST_CODE_EDIT = 2;

	private ListView mListView;
	private ChooseAddressAdapter mAdapter;
	private AddressBiz mAddressBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.me_address);
	}

	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mAdapter = new ChooseAddressAdapter(this);
		mListView.setAdapter(mAdapter);
		mAddressBiz = new AddressBiz(this);
		mAddressBiz.setHttpListener(this);
		mAddressBiz.getAddressList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item opens nothing.
		AddressResponse resp = (AddressResponse) parent.getItemAtPosition(position);
		if (resp != null) {
			Intent intent = new Intent(this, MeAddressEditActivity.class);
			// The whole address is passed as "data", which needs AddressResponse to be
			// Serializable or Parcelable for putExtra.
			intent.putExtra("data", resp);
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		}
	}

	@Override
	public void onClick(View v) {
		// Only one view has this listener, so the view id is not checked.
		startActivityForResult(MeAddressAddActivity.class, REQUEST_CODE_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 新增、修改、删除后重新读取列表
		if (resultCode == RESULT_OK) {
			// The adapter is reset with null before the new fetch, and the reply's array then
			// replaces it.
			mAdapter.update(null);
			mAddressBiz.getAddressList();
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof AddressResponse[]) {
			// Arrays.asList wraps the array as a fixed-size list without copying it.
			mAdapter.update(Arrays.asList((AddressResponse[]) response));
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}
}
