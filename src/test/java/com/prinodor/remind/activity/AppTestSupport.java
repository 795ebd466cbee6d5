package com.prinodor.remind.activity;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prinodor.remind.R;
import com.prinodor.remind.db.DataBaseHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Shared steps of the app's tests. */
final class AppTestSupport {

	/** DataBaseHelper keeps its database open for the process; each test gets a fresh copy. */
	static void closeDatabase() throws Exception {
		Field f = DataBaseHelper.class.getDeclaredField("database");
		f.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) f.get(null);
		if (db != null) {
			db.close();
		}
		f.set(null, null);
	}

	/** A due date the given number of days from today, as SharedPref stores it. */
	static String daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The view of the pager's page at the given index, as its fragment made it. */
	static ViewGroup page(FragmentActivity home, int index) {
		return (ViewGroup) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pagerTask + ":" + index).getView();
	}

	static ListView taskList(FragmentActivity home, int index) {
		return (ListView) page(home, index).getChildAt(0);
	}
}
