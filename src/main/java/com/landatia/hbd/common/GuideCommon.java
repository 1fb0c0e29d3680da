/*
 * Holds ids for the guide pages and opens GuideHelpActivity with the chosen id under the
 * "extra:help" key.
 */
package com.landatia.hbd.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landatia.hbd.GuideHelpActivity;

public class GuideCommon {
	public static final String MODULE_OPERATE_GUIDE = "moduleGuide";

	public static final int HOME_GUIDE = 1;
	/** 选择免费wifi引导页面 */
	public static final int WIFI_SEL_GUIDE = 2;
	/** 选择电商引导页面 */
	public static final int SHOP_SEL_GUIDE = 3;
	/** 点菜引导 */
	public static final int FOOD_MENU_GUIDE = 4;

	public static void goToModuleAct(Activity content, int module) {
		Bundle options = new Bundle();
		// GuideHelpActivity reads the module id back from this key, so the key text must match on
		// both sides.
		options.putInt("extra:help", module);
		Intent intent = new Intent(content, GuideHelpActivity.class);
		intent.putExtras(options);
		content.startActivity(intent);
	}
}
