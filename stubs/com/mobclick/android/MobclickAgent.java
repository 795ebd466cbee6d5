/*
 * Stand-in for the Umeng analytics and update SDK, which no package registry serves.
 * It does nothing and touches no network: no statistics are sent, no update is looked for.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

}
