/*
 * Stores two values in the app's default SharedPreferences: the due date string under the key edc,
 * and a first-run flag. Each setter opens an editor and commits. Each getter reads with a default,
 * so nothing needs to be set up before the first read.
 */
package com.prinodor.remind;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences储存管理
 * 
 */
public class SharedPref {
	public static final String EDC = "edc";
	public static final String FIRST_START = "first_start";
	
	/**
	 * 设置预产期
	 * @param context
	 * @param edc 预产期
	 */
	public static void setEdc(Context context, String edc) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		e.putString(EDC, edc);
		// commit writes to storage before it returns, so a getter called right after sees the new
		// value.
		e.commit();
	}
	
	/**
	 * 获取预产期
	 * @param context
	 * @return
	 */
	public static String getEdc(Context context) {
		// Returns null until setEdc has stored a value.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(EDC, null);
	}
	
	/**
	 * 设置已运行过
	 * @param context
	 */
	public static void setStarted(Context context) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		e.putBoolean(FIRST_START, false);
		e.commit();
	}
	
	/**
	 * 是否第一次运行
	 * @param context
	 * @return 如果第一次运行返回true,否则返回false
	 */
	public static boolean isFirstStart(Context context) {
		// Defaults to true while the key is absent, so it stays true until setStarted stores
		// false.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(FIRST_START, true);
	}
	
}
