/*
 * Stateless static helpers. They format and parse dates, count days and pregnancy weeks, and
 * schedule and cancel alarms delivered to AlarmReceiver. They also look up resource ids by
 * reflection, convert between full-width and half-width characters, and read the system 12/24-hour
 * setting. setAlarm and cancelAlarm must get the same rowId for a cancel to find its alarm. Most
 * failures are swallowed and replaced with fallback values instead of being thrown.
 */
package com.prinodor.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.prinodor.remind.receive.AlarmReceiver;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

	/**
	 * 将Date类型转成String类型
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToString(Date date) {
		String datestr = "";
		try {
			// 按所需要的格式将日期date转为日期字符串
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Any failure, such as a null date, is printed, and the empty string is returned.
			datestr = df.format(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return datestr;
	}

	/**
	 * 将String类型转成Date类型
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date stringToDate(String dateStr) {
		Date date = null;
		try {
			// 按所需要的格式将日期字符串转为Date类型
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			date = df.parse(dateStr);
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any parse failure, including a null string, the current date and time are
			// returned, so callers never get null.
			date = new Date();
		}
		return date;
	}
	
	/**
	 * 将Long类型转成String类型,格式化日期字符串
	 * @param dateLong
	 * @return
	 */
	public static String dateLongToString(long dateLong) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateLong);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/**
	 * 计算两个时间差，返回的是的天数
	 * 
	 * @param dateBegin
	 *            开始日期
	 * @param dateEnd
	 *            结束日期
	 * @return
	 */

	public static int daysBetween(Date dateBegin, Date dateEnd) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateBegin);
		long timeBegin = cal.getTimeInMillis();
		cal.setTime(dateEnd);
		long timeEnd = cal.getTimeInMillis();
		// Divides the millisecond difference by one day and truncates toward zero. Partial days
		// are dropped, and the result is negative when dateEnd is earlier; e.g. 36 hours apart
		// gives 1.
		long between_days = (timeEnd - timeBegin) / (1000 * 3600 * 24);
		return (int) between_days;
	}
	
	/**
	 * 根据相差的天数获取第几周
	 * @param days
	 * @return
	 */
	public static int getWeek(int days) {
		// Treats days as the count left before a 280-day term: days=71 gives 209/7 = 29.86,
		// rounded up to week 30. The result is clamped to 1..40, so 280 or more days gives 1 and
		// any negative count gives 40.
		double week = (280 - days) / 7.0;
		return week <= 0 ? 1 : (week > 40 ? 40 : (int)Math.ceil(week));
	}
	
	
	/**
	 * 字符串为空判断
	 * @param str 
	 * @return 当字符串为null或者空字符串时返回true,否则返回false
	 */
	public static boolean isBlank(String str) {
		return (str == null || "".equals(str));
	}
	
	/**
	 * 设置提醒
	 * @param context
	 * @param remindTime
	 * @param rowId
	 * @param remindContent
	 */
	public static void setAlarm(Context context, long remindTime, int rowId, String remindContent){
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("remind_content", remindContent);
		// rowId is the request code, so each row gets its own PendingIntent. RTC_WAKEUP fires at
		// wall-clock time remindTime even if the device is asleep.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, rowId, intent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, remindTime, pendingIntent);
	}
	
	/**
	 * 取消提醒
	 * @param context
	 * @param rowId
	 */
	public static void cancelAlarm(Context context, int rowId){
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Rebuilt with the same target class and request code as in setAlarm. Extras are not part
		// of Intent matching, so leaving out remind_content still matches the scheduled alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, rowId, intent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * 通过反射根据R.java的生成规则 动态获取int类型R.java文件的值
	 * 
	 * @param c
	 *            上下文
	 * @param className
	 *            Class Name
	 * @param fieldName
	 *            Field Name
	 * @return R.java's value
	 */
	public static int getIdByReflection(Context c, String className, String fieldName) {
		int i = 0;
		try {
			// Builds the nested class name; e.g. className drawable resolves to the package's
			// R$drawable. Any failure, such as an unknown class or field, leaves the result at 0.
			Class<?> clazz = Class.forName(c.getPackageName() + ".R$"
					+ className);
			Field id = clazz.getField(fieldName);
			// The field is static, so getInt ignores its object argument.
			i = id.getInt(fieldName);
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * 半角转全角
	 * 
	 * @param input
	 *            String.
	 * @return 全角字符串.
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				// 12288 is the full-width ideographic space. Other characters below 127 shift up
				// by the fixed offset 65248; e.g. 'A' (65) becomes 65313.
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Reverses ToSBC: only the full-width range 65281..65374 shifts back down by 65248,
			// and all other characters pass through unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	/**
	 * 系统时间是否为24小时制,无法读取设置时返回true
	 */
	public static boolean Is24HourView(Context context) {  
	    boolean mIs24HourView = true;  
	    try {  
	        // If the setting is absent, getString returns null and equals throws. The catch then
	        // leaves the default true.
	        if(!Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24).equals("24"))  
	            mIs24HourView = false;  
	    } catch (Exception e) {  
	    }  
	    return mIs24HourView;  
	}  

}
