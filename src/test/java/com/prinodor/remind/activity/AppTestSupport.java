package com.prinodor.remind.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.remind.R;
import com.prinodor.remind.SharedPref;
import com.prinodor.remind.db.DataBaseHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** Opens the home screen as a user would, with the due date the given number of days away. */
	static HomeActivity openHome(int dueInDays) {
		SharedPref.setEdc(RuntimeEnvironment.getApplication(), daysFromToday(dueInDays));
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		idle(0);
		return home;
	}

	/** Runs what the main looper has due within the given time, frames and animations included. */
	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The view of the pager's page at the given index, as its fragment made it. */
	static ViewGroup page(FragmentActivity home, int index) {
		return (ViewGroup) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pagerTask + ":" + index).getView();
	}

	static ListView taskList(FragmentActivity home, int index) {
		return (ListView) page(home, index).getChildAt(0);
	}

	/** The rows that a query gives, read from the app's database file, each as its columns joined by |. */
	static List<String> rows(Context context, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("gestation.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}
}
