/*
 * Exercises reminders from start to finish. The tests ask for a task reminder from a week page,
 * add an own reminder from the title bar, move and delete reminders in the list, and let an alarm
 * open AlarmActivity. Each check compares the t_remind rows read from the database file with the
 * alarms held by the shadow AlarmManager, keyed by request code, so storage and scheduling have to
 * agree. Home is opened at week 1, page index 0.
 */
package com.prinodor.remind.activity;

import static com.prinodor.remind.activity.AppTestSupport.idle;
import static com.prinodor.remind.activity.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.prinodor.remind.R;
import com.prinodor.remind.Utils;
import com.prinodor.remind.bean.RemindBean;
import com.prinodor.remind.db.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeDatabase() throws Exception {
		AppTestSupport.closeDatabase();
	}

	/** Home at week 1, whose page lists task 2 (the husband's) and then task 1. */
	private static HomeActivity openAtWeek1() {
		// 281 days away leaves 280, the full 40 weeks, so home opens at the first week.
		return AppTestSupport.openHome(281);
	}

	/**
	 * Seconds and milliseconds stay at the current time, but format drops them, so comparisons
	 * hold to the minute.
	 */
	private static Calendar at(int daysFromToday, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	private static String format(Calendar c) {
		return format(c.getTimeInMillis());
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis);
	}

	/** Picks a day and a time in the time dialog that is showing, as a user would, and confirms. */
	private static void setTime(Calendar when) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置时间提醒我", shadowOf(dialog).getTitle());
		// The day comes from a separate date dialog. The hour and minute come from the TimePicker
		// inside the time dialog.
		dialog.findViewById(R.id.btnDate).performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		TimePicker tp = (TimePicker) dialog.findViewById(R.id.tpTime);
		tp.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(when.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// runs the button's click alone, before any frame runs an animation it starts
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** Each alarm set, as its request code and its time. */
	private List<String> alarms() {
		List<String> alarms = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// Each entry reads as "code@time". Sorting makes the order independent of the order in
			// which the alarms were set.
			alarms.add(shadowOf(a.operation).getRequestCode() + "@" + format(a.triggerAtTime));
		}
		Collections.sort(alarms);
		return alarms;
	}

	private List<String> reminders() {
		List<String> rows = new ArrayList<String>();
		for (String row : AppTestSupport.rows(app, "select _id, title, task_id, remind_time from t_remind order by _id")) {
			String[] f = row.split("\\|");
			// An own reminder's null title comes back as the text "null", because StringBuilder
			// appends a null string that way.
			rows.add(f[0] + "|" + f[1] + "|" + f[2] + "|" + format(Long.parseLong(f[3])));
		}
		return rows;
	}

	@Test
	public void remindMeOfATaskAddsItsReminderThenMovesItsOwnAlarm() {
		HomeActivity home = openAtWeek1();
		// an own reminder whose id 1 is also task 1's id
		Calendar own = at(2, 7, 0);
		// The reminder is stored and its alarm set directly, without the UI, so that request code
		// 1 is already taken.
		new DataBaseHelper(home).addRemind(new RemindBean("吃早饭", own.getTimeInMillis()));
		Utils.setAlarm(home, own.getTimeInMillis(), 1, "吃早饭");

		ListView list = AppTestSupport.taskList(home, 0);
		// Child 2 is task 1, "开始补充叶酸".
		View remind = list.getChildAt(2).findViewById(R.id.llRemind);
		remind.performClick();
		// Midnight today has already passed, so the toast appears and no row is added.
		setTime(at(0, 0, 0));
		assertEquals("提醒时间应大于当前时间", ShadowToast.getTextOfLatestToast());
		assertEquals(1, reminders().size());

		remind.performClick();
		Calendar first = at(1, 8, 30);
		setTime(first);
		// the page's remind icon flashes
		assertTrue(AppTestSupport.page(home, 0).findViewById(R.id.ivRemind).getAnimation() instanceof AlphaAnimation);
		idle(0);
		// The task's reminder becomes row 2 with task id 1. Its alarm uses request code 2, the row
		// id, and the own alarm 1 stays as it was.
		assertEquals(Arrays.asList("1|null|0|" + format(own), "2|开始补充叶酸|1|" + format(first)), reminders());
		assertEquals(Arrays.asList("1@" + format(own), "2@" + format(first)), alarms());

		remind.performClick();
		Calendar second = at(1, 9, 45);
		setTime(second);
		// A second time updates row 2 instead of adding a row, and moves alarm 2 without touching
		// alarm 1.
		assertEquals(Arrays.asList("1|null|0|" + format(own), "2|开始补充叶酸|1|" + format(second)), reminders());
		assertEquals(Arrays.asList("1@" + format(own), "2@" + format(second)), alarms());
	}

	private <T extends Activity> T startNext(Class<T> expected, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Builds the started screen from the recorded intent, so it receives the same extras a
		// real start would pass.
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		idle(0);
		return activity;
	}

	@Test
	public void addAnOwnReminderRefusesWhatIsMissingThenSavesItAndSetsItsAlarm() {
		HomeActivity home = openAtWeek1();
		home.findViewById(R.id.ivTitleRight).performClick();
		AddRemindActivity add = startNext(AddRemindActivity.class, home);
		add.findViewById(R.id.ivTitleRight).performClick();
		// An empty text is refused first. The missing time is checked only after text has been
		// entered.
		assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.etRemind)).setText("去医院产检");
		add.findViewById(R.id.ivTitleRight).performClick();
		assertEquals("请设置提醒时间", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.llRemindTime).performClick();
		Calendar when = at(1, 10, 0);
		setTime(when);
		idle(0);
		// The chosen time is shown in the same yyyy-MM-dd HH:mm form.
		assertEquals(format(when), text(add.getWindow().getDecorView(), R.id.tvRemindTime));
		add.findViewById(R.id.ivTitleRight).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("1|null|0|" + format(when)), reminders());
		assertEquals(Arrays.asList("1@" + format(when)), alarms());
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		// The alarm's intent carries the text under "remind_content", which is the extra
		// AlarmActivity shows.
		assertEquals("去医院产检", alarm.getStringExtra("remind_content"));

		// back closes without saving
		home.findViewById(R.id.ivTitleRight).performClick();
		AddRemindActivity again = startNext(AddRemindActivity.class, home);
		((EditText) again.findViewById(R.id.etRemind)).setText("不保存");
		again.findViewById(R.id.ivTitleLeft).performClick();
		assertTrue(again.isFinishing());
		// Still one row, so leaving through the back icon stored nothing.
		assertEquals(1, reminders().size());
	}

	@Test
	public void reminderListShowsNewestFirstReschedulesAndDeletes() {
		HomeActivity home = openAtWeek1();
		View ivRemind = AppTestSupport.page(home, 0).findViewById(R.id.ivRemind);
		ivRemind.performClick();
		RemindListActivity empty = startNext(RemindListActivity.class, home);
		// With no reminders stored, the list shows its empty hint.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoContentHint).getVisibility());

		Calendar own = at(2, 7, 0);
		Calendar task = at(3, 20, 15);
		DataBaseHelper db = new DataBaseHelper(home);
		db.addRemind(new RemindBean("吃早饭", own.getTimeInMillis()));
		Utils.setAlarm(home, own.getTimeInMillis(), 1, "吃早饭");
		db.addRemind(new RemindBean("开始补充叶酸", "每天补充叶酸", 1, task.getTimeInMillis()));
		// Alarm request codes 1 and 2 match the two rows' ids, the same way the UI sets them.
		Utils.setAlarm(home, task.getTimeInMillis(), 2, "开始补充叶酸");
		ivRemind.performClick();
		RemindListActivity list = startNext(RemindListActivity.class, home);
		assertEquals(View.GONE, list.findViewById(R.id.tvNoContentHint).getVisibility());
		ListView lv = (ListView) list.findViewById(R.id.lvRemind);
		assertEquals(2, lv.getCount());
		View newest = lv.getChildAt(0);
		// The task reminder, added later and timed later, is listed first.
		assertEquals(format(task), text(newest, R.id.tvRemindTime));
		assertEquals("开始补充叶酸", text(newest, R.id.tvRemindTitle));
		assertEquals("每天补充叶酸", text(newest, R.id.tvRemindContent));
		// An own reminder has no title, so its title line is hidden.
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tvRemindTitle).getVisibility());
		assertEquals("吃早饭", text(lv.getChildAt(1), R.id.tvRemindContent));

		// tapping a reminder sets a new time
		newest.findViewById(R.id.llRemind).performClick();
		Calendar moved = at(4, 6, 5);
		setTime(moved);
		idle(0);
		assertEquals(format(moved), text(lv.getChildAt(0), R.id.tvRemindTime));
		// Index 1 is row 2, because reminders() sorts by _id.
		assertEquals("2|开始补充叶酸|1|" + format(moved), reminders().get(1));
		assertEquals(Arrays.asList("1@" + format(own), "2@" + format(moved)), alarms());

		// deleting asks first
		lv.getChildAt(1).findViewById(R.id.ivDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该提醒吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Confirming removes the own reminder's row and its alarm together.
		assertEquals(1, lv.getCount());
		assertEquals(Arrays.asList("2|开始补充叶酸|1|" + format(moved)), reminders());
		assertEquals(Arrays.asList("2@" + format(moved)), alarms());
	}

	@Test
	public void theAlarmOpensAlarmActivityWithTheReminderTextUntilDismissed() {
		// Request code 3 has no matching row. Firing it runs its pending intent, which the test
		// expects to start AlarmActivity.
		Utils.setAlarm(app, at(1, 8, 0).getTimeInMillis(), 3, "吃叶酸");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle(0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("吃叶酸", shadowOf(dialog).getMessage().toString());
		// The screen stays open while its dialog is showing, and finishes only once the dialog is
		// dismissed.
		assertTrue(!alarm.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(alarm.isFinishing());
	}

}
