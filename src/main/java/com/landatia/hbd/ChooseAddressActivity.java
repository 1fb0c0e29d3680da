/*
 * Lists the user's saved addresses and returns the one picked to the caller through setResult,
 * under the "data" extra. initialize sends the user to LoginActivity when no user id or token is
 * stored. Otherwise it loads the list through AddressBiz and keeps the address passed in as "data"
 * so it shows as selected. The save button opens MeAddressAddActivity, and the address that screen
 * returns is added to the list and sent back at once as this screen's result.
 */
package com.landatia.hbd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.landatia.hbd.adapter.ChooseAddressAdapter;
import com.landatia.hbd.biz.AddressBiz;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.AddressResponse;
import com.landatia.hbd.widget.ListViewEx;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;
import com.landatia.library.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * @ClassName: ChooseAddressActivity
 * @Description: 所有收货地址列表界面
 */
public class ChooseAddressActivity extends BaseActivity implements OnItemClickListener, OnHttpListener,
		OnClickListener {
	/** meAddressAdd */
	private static final int REQUEST_CODE_ADD = 1;
	private ListViewEx mListView;
	private ChooseAddressAdapter mAdapter;

	/**
	 * Appended to by each address-list response and by an added address; the adapter is given this
	 * same list.
	 */
	private List<AddressResponse> mDataSource = new ArrayList<>();// ArrayList可伸缩数据；
	/**
	 * The address marked as selected: first the one passed in, then the one tapped.
	 */
	private AddressResponse mSelectResponse;
	private AddressBiz mAddressBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.choose_address);
	}

	@Override
	protected void findView() {
		mListView = (ListViewEx) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		// Both a user id and a token must be stored; otherwise the screen is replaced by login.
		SPreferenceConfig mDbConfig = new SPreferenceConfig(this);
		// 不存在用户Id 或者 token ，返回注册登陆界面
		if (!TextUtils.isEmpty(mDbConfig.getUserId()) && !TextUtils.isEmpty(mDbConfig.getToken())) {
			mAdapter = new ChooseAddressAdapter(this);
			mListView.setAdapter(mAdapter);
			mAddressBiz = new AddressBiz(this);
			mAddressBiz.setHttpListener(this);
			Bundle mBundle = getIntent().getExtras();
			if (mBundle != null) {
				if (mBundle.containsKey("data")) {
					mSelectResponse = (AddressResponse) mBundle.getSerializable("data");
				}
			}
			// 请求地址列表
			mAddressBiz.getAddressList();
		} else {
			startIntent(LoginActivity.class);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping an address returns it with RESULT_OK and closes the screen; a null item is
		// ignored.
		AddressResponse resp = (AddressResponse) parent.getItemAtPosition(position);
		if (resp != null) {
			mSelectResponse = resp;
			mAdapter.setSelect(mSelectResponse);
			Intent data = new Intent();
			data.putExtra("data", mSelectResponse);
			this.setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Any response holding an AddressResponse array is appended to the list, not swapped in;
		// an empty array leaves the list unchanged.
		if (response instanceof AddressResponse[]) {
			AddressResponse[] list = (AddressResponse[]) response;
			if (!Utils.isArrayEmpty(list)) {
				mDataSource.addAll(Arrays.asList(list));
				mAdapter.update(mDataSource);
				mAdapter.setSelect(mSelectResponse);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD:
				AddressResponse resp = (AddressResponse) data.getSerializableExtra("data");
				// A new default address sets the default flag to 0 on every loaded address, so
				// only the new one is default.
				if (resp.getIs_default() == 1) {
					for (AddressResponse response : mDataSource) {
						response.setIs_default(0);
					}
				}
				mDataSource.add(resp);
				mAdapter.update(mDataSource);
				mAdapter.setSelect(mSelectResponse);
				// The intent received from the add screen is reused as this screen's result, with
				// the new address under "data".
				data.putExtra("data", resp);
				this.setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			startActivityForResult(MeAddressAddActivity.class, REQUEST_CODE_ADD);
			break;
		}

	}
}
