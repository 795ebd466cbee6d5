/*
 * Copies a bundled SQLite file from the app's raw resources into the database directory, then
 * reads and writes tasks and reminders in it. The constructor opens one static connection that
 * every instance then shares. Each query and update method uses that handle directly, so a helper
 * must be constructed before any of them runs; only addRemind reopens the handle itself when it is
 * null.
 */
package com.prinodor.remind.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prinodor.remind.R;
import com.prinodor.remind.SharedPref;
import com.prinodor.remind.Utils;
import com.prinodor.remind.bean.RemindBean;
import com.prinodor.remind.bean.TaskBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper {

	private static final String TAG = "DataBaseHelper";
	private final String DATABASE_PATH;
	private final String DATABASE_FILENAME = "gestation.db";
	/**
	 * Shared by all instances: the first constructor sets it, and later helpers reuse it, even
	 * ones built from another activity.
	 */
	private static SQLiteDatabase database;
	private final Activity activity;

	public static final String TABLE_TASK = "t_task";
	public static final String TABLE_REMIND = "t_remind";

	public static final String ID = "_id";
	public static final String[] TASK_COLUMNS = new String[] { "_id", "week", "title", "content", "priority",
			"husband", "is_completed", "weight", "fruit" };
	public static final String[] REMIND_COLUMNS = new String[] { "_id", "title", "content", "task_id", "remind_time" };

	public DataBaseHelper(Context context) {
		// The context must be an Activity, because it is cast here.
		this.activity = (Activity) context;
		this.DATABASE_PATH = activity.getDatabasePath(DATABASE_FILENAME).getParent();
		if (database == null) {
			database = openDatabase();
		}
	}

	public SQLiteDatabase openDatabase() {
		// local handle; the static field is only assigned by callers
		SQLiteDatabase database = null;
		try {
			String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
			File dir = new File(DATABASE_PATH);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// On the first start, any existing copy is deleted before the existence check below,
			// so the copy step runs and replaces the file with the bundled one. The flag is then
			// set so that later starts keep the stored data.
			if (SharedPref.isFirstStart(activity)) {
				if (new File(databaseFilename).exists()) {
					new File(databaseFilename).delete();
				}
				SharedPref.setStarted(activity);
			}
			if (!(new File(databaseFilename).exists())) {
				InputStream is = activity.getResources().openRawResource(R.raw.gestation);
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				try {
					byte[] buffer = new byte[8192];
					int count = 0;
					// Copies in 8192-byte chunks until read reports no more bytes.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					fos.close();
					is.close();
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		} catch (Exception e) {
			// On any failure the error is logged and null is returned.
			Log.e(TAG, e.getMessage(), e);
		}
		return database;
	}

	public List<TaskBean> queryTask(int week) {
		List<TaskBean> tbList = new ArrayList<TaskBean>();
		// Rows with a higher husband value come first, and ties keep id order, e.g. husband 1 rows
		// before husband 0 rows.
		Cursor c = database.query(TABLE_TASK, TASK_COLUMNS, "week=?", new String[] { week + "" }, null, null,
				"husband DESC," + ID + " ASC");
		while (c.moveToNext()) {
			// The constructor arguments follow the TASK_COLUMNS index order, so the two must
			// change together.
			tbList.add(new TaskBean(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5),
					c.getInt(6), c.getString(7), c.getString(8)));
		}
		c.close();
		return tbList;
	}

	public int doneTask(int taskId) {
		ContentValues values = new ContentValues();
		values.put("is_completed", 1);
		// Returns the number of rows changed, which is 0 when no task has this id.
		return database.update(TABLE_TASK, values, ID + "=?", new String[] { taskId + "" });
	}

	public List<TaskBean> queryDoneTask() {
		List<TaskBean> tbList = new ArrayList<TaskBean>();
		Cursor c = database.query(TABLE_TASK, TASK_COLUMNS, "is_completed=?", new String[] { "1" }, null, null, ID
				+ " ASC,husband DESC");
		while (c.moveToNext()) {
			tbList.add(new TaskBean(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5),
					c.getInt(6), c.getString(7), c.getString(8)));
		}
		c.close();
		return tbList;
	}

	public String getWeightText(int week) {
		StringBuffer sb = new StringBuffer();
		// Each distinct weight and fruit pair for the week is appended with no separator, e.g.
		// weight 10g and fruit grape give 10g(像grape). A blank fruit adds nothing, and no rows
		// give an empty string.
		Cursor c = database.rawQuery("select distinct weight,fruit from t_task where week=?", new String[] { week + "" });
		while (c.moveToNext()) {
			sb.append(c.getString(0));
			if (!Utils.isBlank(c.getString(1))) {
				sb.append("(像" + c.getString(1) + ")");
			}
		}
		c.close();
		return sb.toString();
	}

	/**
	 * 保存提醒
	 * 
	 * @param remindBean
	 */
	public long addRemind(RemindBean remindBean) {
		// Unlike the other methods, this one reopens the shared handle when it is null.
		if (database == null) {
			database = openDatabase();
		}
		ContentValues values = new ContentValues();
		values.put("task_id", remindBean.getTaskId());
		values.put("title", remindBean.getTitle());
		values.put("content", remindBean.getContent());
		values.put("remind_time", remindBean.getTime());
		database.insert(TABLE_REMIND, null, values);
		int remindId = 0;
		// Reads the rowid of the row just inserted on this connection; the result stays 0 if no
		// row comes back.
		Cursor c = database.rawQuery("SELECT last_insert_rowid() from t_remind", null);
		if (c.moveToFirst()) {
			remindId = c.getInt(0);
		}
		c.close();
		return remindId;
	}

	public long updateRemind(int remindId, long remindTime) {
		ContentValues values = new ContentValues();
		values.put("remind_time", remindTime);
		// Returns the count of updated rows, not an id.
		return database.update(TABLE_REMIND, values, ID + "=?", new String[] { remindId + "" });
	}

	public List<RemindBean> queryRemind() {
		List<RemindBean> rbList = new ArrayList<RemindBean>();
		Cursor c = database.query(TABLE_REMIND, REMIND_COLUMNS, null, null, null, null, ID + " DESC");
		while (c.moveToNext()) {
			rbList.add(new RemindBean(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4)));
		}
		c.close();
		return rbList;
	}

	public RemindBean queryRemindByTaskId(int taskId) {
		RemindBean remindBean = null;
		Cursor c = database.query(TABLE_REMIND, REMIND_COLUMNS, "task_id=?", new String[] { taskId + "" }, null, null,
				null);
		// Only the first matching reminder is returned, or null when the task has none.
		if (c.moveToFirst()) {
			remindBean = new RemindBean(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4));
		}
		c.close();
		return remindBean;
	}

	public void deleteRemind(int remindId) {
		database.delete(TABLE_REMIND, ID + "=?", new String[] { remindId + "" });
	}

}
