/*
 * Lets the user pick a table of a shop and returns it to the caller as a DeskResponse under
 * DESK_RESPONSE, with RESULT_OK. The shop id and url come from the launch extras, and ShopBiz
 * loads the desk groups, which onResponse flattens into one grid. A grid tap, the takeout bar or a
 * successful QR scan in ZxingActivity each end the screen through back.
 */
package com.landatia.hbd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.landatia.hbd.adapter.SelectTableAdapter;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.DeskListResponse;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 选择桌号
 */

public class SelectTableActivity extends BaseActivity implements
		OnClickListener, OnHttpListener {
	/**
	 * Result extra key under which back returns the chosen desk.
	 */
	public static final String DESK_RESPONSE = "DeskResponse";
	private GridView gridView;
	private SelectTableAdapter adapter;
	private RelativeLayout mRlQcode;
	private static final int GO_QCODE = 11;
	private ShopBiz mShopBiz;
	/**
	 * Name and id (-1) of the entry returned by the takeout bar in place of a desk from the grid.
	 */
	private static final String DABAO_TABLE_STRING = "打包";
	private static final int DABAO_TABLE_ID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState, String savedInstanceTag) {
		setContentView(R.layout.select_table);
	}

	@Override
	protected void findView() {
		mRlQcode = (RelativeLayout) findViewById(R.id.rl_sel_table_qcode);
		mRlQcode.setOnClickListener(this);
		findViewById(R.id.ll_bottom_takeout).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.select_table_gv);
		adapter = new SelectTableAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeskResponse bean = (DeskResponse) parent
						.getItemAtPosition(position);
				back(bean);
			}
		});
	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		// Without a shop id under "data" the screen closes at once and makes no request.
		if (bundle != null && bundle.containsKey("data")) {
			String shop_id = bundle.getString("data");
			String url = bundle.getString("url");
			mShopBiz = new ShopBiz(this);
			mShopBiz.setHttpListener(this);
			// The url extra is set on ShopBiz before the desk request is sent.
			mShopBiz.setShopUrl(url);
			mShopBiz.getShopDesks(shop_id);
		} else {
			finish();
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Builds one entry per desk, each with its group's name plus the desk's own id and desk
		// text. E.g. two groups holding 3 and 2 desks give 5 cells. Responses of any other type
		// are ignored.
		if (response instanceof DeskListResponse[]) {
			DeskListResponse[] desks = (DeskListResponse[]) response;
			List<DeskResponse> list = new ArrayList<DeskResponse>();
			for (int i = 0, size = desks.length; i < size; i++) {
				for (int j = 0, length = desks[i].getList().size(); j < length; j++) {
					DeskResponse deskResponse = new DeskResponse();
					deskResponse.setName(desks[i].getName());
					deskResponse.setId(desks[i].getList().get(j).getId());
					deskResponse.setDesk(desks[i].getList().get(j).getDesk());
					list.add(deskResponse);
				}
			}
			adapter.update(list);
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		ToastUtil.show(this, msg);
	}

	/**
	 * Returns the given desk to the caller and closes; every path that picks a table ends here.
	 */
	private void back(DeskResponse bean) {
		Intent intent = new Intent();
		intent.putExtra(DESK_RESPONSE, bean);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 二维码
		case R.id.rl_sel_table_qcode:
			// Starts the scanner with an empty ShopResponse and to_zxing set to 3, and only when
			// camera permission is already granted; otherwise it shows a toast and starts nothing.
			Bundle bundle = new Bundle();
			ShopResponse shopRes = new ShopResponse();
			bundle.putSerializable("data", shopRes);
			bundle.putInt("to_zxing", 3);
			Intent mIntentZxing = new Intent(this, ZxingActivity.class);
			mIntentZxing.putExtras(bundle);
			int permit = this.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA);
			if (permit == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(mIntentZxing, GO_QCODE);
			} else {
				ToastUtil.show(this, "您还没有获取相机权限");
			}
			break;

		case R.id.ll_bottom_takeout:
			DeskResponse bean = new DeskResponse();
			bean.setId(DABAO_TABLE_ID);
			bean.setDesk(DABAO_TABLE_STRING);
			back(bean);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GO_QCODE:
			if (resultCode == Activity.RESULT_OK) {
				// The scanner's result carries the desk under "data", which is passed back
				// unchanged; a cancelled scan leaves this screen open.
				DeskResponse bean = (DeskResponse) data.getExtras().get("data");
				back(bean);
			}
			break;
		default:
			break;
		}
	}
}
