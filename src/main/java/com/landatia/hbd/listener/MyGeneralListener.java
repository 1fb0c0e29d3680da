/*
 * Receives network and permission status codes from the Baidu map SDK and turns them into toasts,
 * recording whether the permission check passed in the application singleton's m_bKeyRight flag so
 * other code can read it.
 */
package com.landatia.hbd.listener;

import com.baidu.mapapi.MKGeneralListener;
import com.landatia.hbd.R;
import com.landatia.hbd.app.MainApplication;
import com.landatia.library.utils.ToastUtil;

public class MyGeneralListener implements MKGeneralListener {
	@Override
	public void onGetNetworkState(int iError) {
		// Only codes 2 and 3 produce a message; any other network code is ignored silently.
		if (iError == 2) {
			ToastUtil.show(MainApplication.getInstance()
					.getApplicationContext(), R.string.faild_network);
		} else if (iError == 3) {
			ToastUtil.show(MainApplication.getInstance()
					.getApplicationContext(), "输入正确的检索条件！");
		}
	}

	@Override
	public void onGetPermissionState(int iError) {
		if (iError != 0) {
			ToastUtil.show(MainApplication.getInstance()
					.getApplicationContext(), R.string.faild_map_api_key);
			MainApplication.getInstance().m_bKeyRight = false;
		} else {
			MainApplication.getInstance().m_bKeyRight = true;
		}
	}
}
