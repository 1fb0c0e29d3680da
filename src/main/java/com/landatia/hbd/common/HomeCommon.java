/*
 * Builds a fixed two-item home list to show without data, both with the no-network background:
 * shop type 2 first, then shop type 1.
 */
package com.landatia.hbd.common;

import android.content.Context;

import com.landatia.hbd.R;
import com.landatia.hbd.model.HomeResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeCommon {

	public static List<HomeResponse> getTestHome(Context context) {
		List<HomeResponse> list = new ArrayList<HomeResponse>();
		HomeResponse bean1 = new HomeResponse();
		bean1.setDefaultImage(R.drawable.home_not_network_bg);
		bean1.setShop_type(2);
		HomeResponse bean2 = new HomeResponse();
		bean2.setDefaultImage(R.drawable.home_not_network_bg);
		bean2.setShop_type(1);
		list.add(bean1);
		list.add(bean2);
		return list;
	}
}
