/*
 * Drives the settings screen and the done-list screen through Robolectric, the way a user would.
 * The first test sets a due date, then checks the day the picker opens on, the stored string and
 * the pager page that the date leads to. The second test marks tasks done, then checks how the
 * done list groups them under week labels and how its rows open and close. After each test the
 * helper's shared database is closed, so the next test starts from a fresh copy.
 */
package com.prinodor.remind.activity;

import static com.prinodor.remind.activity.AppTestSupport.idle;
import static com.prinodor.remind.activity.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.prinodor.remind.R;
import com.prinodor.remind.SharedPref;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DueDateAndDoneListTest {

	@After
	public void closeDatabase() throws Exception {
		AppTestSupport.closeDatabase();
	}

	@Test
	public void settingTheDueDateReopensHomeAtItsWeek() {
		// No due date is stored yet, so the settings screen shows empty text and the picker opens
		// on today.
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.ivTitleLeft).performClick();
		// Home starts the settings screen for a result. The same intent is later handed back to
		// home through receiveResult.
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		assertEquals("", text(setting.getWindow().getDecorView(), R.id.tvEDC));

		setting.findViewById(R.id.rlEdc).performClick();
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		// Comparing the day of the year checks month and day as a single number.
		assertEquals(today.get(Calendar.DAY_OF_YEAR), dayOfYear(picker));
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 100);
		pick(due);
		// daysFromToday(100) gives the same yyyy-MM-dd string as the Calendar that was picked 100
		// days ahead.
		String edc = AppTestSupport.daysFromToday(100);
		assertEquals(edc, text(setting.getWindow().getDecorView(), R.id.tvEDC));
		assertEquals(edc, SharedPref.getEdc(setting));

		setting.findViewById(R.id.ivTitleLeft).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
		idle(0);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pagerTask);
		// A due date 100 days away leaves 99 days, which falls in week 26. Pages count from 0, so
		// the index is 25.
		assertEquals(25, pager.getCurrentItem());
		assertEquals("26", text(AppTestSupport.page(home, 25), R.id.tvWeek));

		// the stored date is where the picker opens next time; a page made before shows the new week
		home.findViewById(R.id.ivTitleLeft).performClick();
		// The picker should now open on the stored date, not on today.
		started = shadowOf(home).getNextStartedActivityForResult().intent;
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		assertEquals(edc, text(again.getWindow().getDecorView(), R.id.tvEDC));
		again.findViewById(R.id.rlEdc).performClick();
		assertEquals(due.get(Calendar.DAY_OF_YEAR),
				dayOfYear(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker()));
		due.add(Calendar.DAY_OF_MONTH, 10);
		pick(due);
		again.findViewById(R.id.ivTitleLeft).performClick();
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
		idle(0);
		// Moving the date 10 days later leaves 109 days, which is week 25 at index 24. tvBornDays
		// shows only on the current week's page, so seeing it here proves the page was refreshed.
		assertEquals(24, pager.getCurrentItem());
		assertEquals(View.VISIBLE, AppTestSupport.page(home, 24).findViewById(R.id.tvBornDays).getVisibility());
	}

	/** Sets the open date picker to the given day and confirms it. */
	private static void pick(Calendar day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work that the dialog posted run before anything is checked.
		idle(0);
	}

	private static int dayOfYear(DatePicker picker) {
		Calendar c = Calendar.getInstance();
		// Calendar.set takes the picker's zero-based month as it is, so no shift is needed.
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c.get(Calendar.DAY_OF_YEAR);
	}

	@Test
	public void doneListShowsDoneTasksUnderTheirWeeks() {
		// A due date 116 days away puts home at week 24, page index 23. No task is done yet, so
		// the done list shows its empty hint.
		HomeActivity home = AppTestSupport.openHome(116);
		View ivComplete = AppTestSupport.page(home, 23).findViewById(R.id.ivComplete);
		ivComplete.performClick();
		DoneListActivity empty = startDoneList(home);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoContentHint).getVisibility());

		ListView week24 = AppTestSupport.taskList(home, 23);
		// Tasks start at list position 1. Two tasks are marked done in week 24 and one in week 25.
		week24.getChildAt(1).findViewById(R.id.llDone).performClick();
		week24.getChildAt(2).findViewById(R.id.llDone).performClick();
		AppTestSupport.taskList(home, 24).getChildAt(1).findViewById(R.id.llDone).performClick();
		// 1600 ms lets the flashing of the done icon end, as in HomeActivityTest.
		idle(1600);
		ivComplete.performClick();
		DoneListActivity done = startDoneList(home);
		assertEquals(View.GONE, done.findViewById(R.id.tvNoContentHint).getVisibility());
		ListView list = (ListView) done.findViewById(R.id.lvDoneTask);
		// Each week's label appears only on its first done row, so the second week-24 row hides
		// its label.
		assertEquals(3, list.getCount());
		assertRow(list.getChildAt(0), "怀孕24周", "糖耐量检查");
		assertRow(list.getChildAt(1), null, "帮她按摩");
		assertRow(list.getChildAt(2), "怀孕25周", "左侧卧睡");

		View row = list.getChildAt(2);
		View hide = row.findViewById(R.id.llHide);
		assertEquals("睡觉时尽量左侧卧,有利于胎盘供血。", text(row, R.id.tvContent));
		// Tapping the row once opens its hidden panel and tapping again closes it. 600 ms covers
		// the slide each time.
		list.performItemClick(row, 2, 2);
		idle(600);
		assertEquals(View.VISIBLE, hide.getVisibility());
		list.performItemClick(row, 2, 2);
		idle(600);
		assertEquals(View.GONE, hide.getVisibility());
	}

	private static DoneListActivity startDoneList(HomeActivity home) {
		Intent started = shadowOf(home).getNextStartedActivity();
		// The done list must be the next screen started, or the cast later on would fail.
		assertEquals(DoneListActivity.class.getName(), started.getComponent().getClassName());
		DoneListActivity done = Robolectric.buildActivity(DoneListActivity.class, started).setup().get();
		idle(0);
		return done;
	}

	private static void assertRow(View row, String week, String title) {
		// A null week means the label must be GONE. Otherwise the label must be visible and show
		// that exact text.
		assertEquals(week == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.tvWeek).getVisibility());
		if (week != null) {
			assertEquals(week, text(row, R.id.tvWeek));
		}
		assertEquals(title, text(row, R.id.tvTitle));
	}
}
