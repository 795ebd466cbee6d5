/*
 * Shows the reminders stored through DataBaseHelper in a list and lets the user delete one after a
 * confirmation, or give it a new date and time. onCreate creates the helper first, because
 * findView queries it to fill the list and bind the adapter. The adapter and helper live in static
 * fields so the static RemindAdapter and its listeners can reach them; onDestroy sets them back to
 * null. A delete removes the database row, the list entry and the alarm, while a reschedule stores
 * the new time, resets the alarm and updates the bean in place.
 */
package com.prinodor.remind.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.prinodor.remind.R;
import com.prinodor.remind.Utils;
import com.prinodor.remind.bean.RemindBean;
import com.prinodor.remind.db.DataBaseHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class RemindListActivity extends Activity implements OnClickListener {

	private ListView lvRemind;
	private ImageView ivTitleLeft;
	private TextView tvTitle;
	private TextView tvNoContentHint;
	/**
	 * Holds the rows from queryRemind; the adapter keeps a reference to this same list object, so
	 * removals and time changes made through the adapter also show up here.
	 */
	private static List<RemindBean> rbList;
	/**
	 * Static so the delete confirmation listener in the static adapter class can call
	 * notifyDataSetChanged on it; cleared in onDestroy.
	 */
	static RemindAdapter remindAdapter;
	static DataBaseHelper dataBaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_list);
		// Must run before findView, which calls queryRemind on this helper.
		dataBaseHelper = new DataBaseHelper(this);
		findView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		remindAdapter = null;
		dataBaseHelper = null;
	}

	private void findView() {
		ivTitleLeft = (ImageView) findViewById(R.id.ivTitleLeft);
		ivTitleLeft.setImageResource(R.drawable.ic_back);
		ivTitleLeft.setVisibility(View.VISIBLE);
		ivTitleLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("提醒列表");
		lvRemind = (ListView) findViewById(R.id.lvRemind);
		rbList = dataBaseHelper.queryRemind();
		remindAdapter = new RemindAdapter(this, rbList);
		lvRemind.setAdapter(remindAdapter);
		tvNoContentHint = (TextView) findViewById(R.id.tvNoContentHint);
		// The list shows this hint by itself whenever the adapter reports zero rows, for example
		// after the last reminder is deleted.
		lvRemind.setEmptyView(tvNoContentHint);
		if (rbList == null || rbList.size() == 0) {
			tvNoContentHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleLeft:
			finish();
			break;
		}
	}

	/**
	 * 提醒列表适配器
	 */
	static class RemindAdapter extends BaseAdapter {
		Context mContext;
		/**
		 * mYear, mMonth and mDay start as today in showDialog and are overwritten by the date
		 * picker; the time fields are read from the TimePicker when the user confirms. mMonth is
		 * zero-based, as Calendar uses.
		 */
		int mYear;
		int mMonth;
		int mDay;
		int mHour;
		int mMinute;
		long remindTime;
		List<RemindBean> rbList;

		public RemindAdapter(Context context, List<RemindBean> rbList) {
			this.mContext = context;
			this.rbList = rbList;
		}

		@Override
		public int getCount() {
			return rbList.size();
		}

		@Override
		public Object getItem(int position) {
			return rbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change whenever a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final RemindBean rb = rbList.get(position);
			// Child views are looked up and listeners attached only once per inflated row; the
			// bean each row acts on comes from tags that are reset on every call, so recycled rows
			// use the current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.remind_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvRemindTime = (TextView) convertView
						.findViewById(R.id.tvRemindTime);
				viewHolder.ivDelete = (ImageView) convertView
						.findViewById(R.id.ivDelete);
				viewHolder.ivDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Takes the bean from the tag rather than the outer rb, because a recycled
						// row can show a different position than the one it was created for.
						final RemindBean rb = (RemindBean) v.getTag();
						AlertDialog.Builder ab = new AlertDialog.Builder(
								mContext);
						ab.setTitle("提示");
						ab.setMessage("确定删除该提醒吗?");
						ab.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Deletes the database row, drops the bean from the shared
										// list, refreshes the view and then cancels the alarm
										// stored under the same id.
										dataBaseHelper.deleteRemind(rb.getId());
										rbList.remove(rb);
										remindAdapter.notifyDataSetChanged();
										Utils.cancelAlarm(mContext, rb.getId());
									}
								});
						ab.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						ab.show();
					}
				});
				viewHolder.tvRemindTitle = (TextView) convertView
						.findViewById(R.id.tvRemindTitle);
				viewHolder.tvRemindContent = (TextView) convertView
						.findViewById(R.id.tvRemindContent);
				viewHolder.llRemind = (LinearLayout) convertView
						.findViewById(R.id.llRemind);
				viewHolder.llRemind.setOnClickListener(onClickListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both clickable views are re-tagged with this position's bean on every bind.
			viewHolder.ivDelete.setTag(rb);
			viewHolder.llRemind.setTag(rb);
			viewHolder.tvRemindTime
					.setText(Utils.dateLongToString(rb.getTime()));
			// A blank title hides the title view; the other branch sets it back to VISIBLE because
			// a recycled row may still be hidden from an earlier item.
			if (Utils.isBlank(rb.getTitle())) {
				viewHolder.tvRemindTitle.setVisibility(View.GONE);
			} else {
				viewHolder.tvRemindTitle.setText(rb.getTitle());
				viewHolder.tvRemindTitle.setVisibility(View.VISIBLE);
			}
			viewHolder.tvRemindContent.setText(rb.getContent());
			return convertView;
		}

		static class ViewHolder {
			TextView tvRemindTime;
			TextView tvRemindContent;
			TextView tvRemindTitle;
			ImageView ivDelete;
			LinearLayout llRemind;
		}

		private OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				final RemindBean tb = (RemindBean) v.getTag();
				switch (v.getId()) {
				case R.id.llRemind:
					showDialog(tb);
					break;
				}
			}
		};

		final void showDialog(final RemindBean tb) {
			// The dialog starts on today's date; until the user picks another day, confirming uses
			// today with the chosen hour and minute.
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setTitle("设置时间提醒我");
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.time_picker, null);
			final Button btnDate = (Button) view.findViewById(R.id.btnDate);
			String dateText = DateFormat
					.getDateInstance(DateFormat.FULL)
					.format(c.getTime());
			btnDate.setText(dateText);
			btnDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new DatePickerDialog(mContext,
							new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// This Calendar only formats the button label; the picked
									// values go into mYear, mMonth and mDay.
									Calendar c = Calendar.getInstance();
									c.set(year, monthOfYear, dayOfMonth);
									mYear = year;
									mMonth = monthOfYear;
									mDay = dayOfMonth;
									btnDate.setText(DateFormat.getDateInstance(
											DateFormat.FULL).format(
											c.getTime()));
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
									.get(Calendar.DAY_OF_MONTH)).show();
				}
			});

			final TimePicker tp = (TimePicker) view
					.findViewById(R.id.tpTime);
			// The picker follows Utils.Is24HourView, so it shows the same clock style that this
			// helper reports.
			if (Utils.Is24HourView(mContext)) {
				tp.setIs24HourView(true);
			} else {
				tp.setIs24HourView(false);
			}
			ab.setView(view);
			ab.setPositiveButton("设定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mHour = tp.getCurrentHour();
					mMinute = tp.getCurrentMinute();
					Calendar c = Calendar.getInstance();
					// Seconds are set to 0 so the new time falls on a whole minute.
					c.set(mYear, mMonth, mDay, mHour, mMinute, 0);
					// 提醒时间应大于当前时间
					Calendar currentC = Calendar.getInstance();
					// The current time is also set to zero seconds, so both values are compared at
					// minute precision; for example, a date before today gives a negative
					// compareTo and only the toast is shown.
					currentC.set(currentC.get(Calendar.YEAR), currentC
							.get(Calendar.MONTH), currentC
							.get(Calendar.DAY_OF_MONTH), currentC
							.get(Calendar.HOUR_OF_DAY), currentC
							.get(Calendar.MINUTE), 0);
					if (c.compareTo(currentC) <= 0) {							
						Toast.makeText(mContext, "提醒时间应大于当前时间",
								Toast.LENGTH_LONG).show();
					} else {						
						// The new time is written to the database before the alarm is set, and the
						// alarm uses the reminder id as its key.
						remindTime = c.getTimeInMillis();
						dataBaseHelper.updateRemind(tb.getId(),
								remindTime);
						// With no title, the content becomes the alarm text; with a title, any
						// alarm already set under that id is cancelled before the new one is set.
						if (Utils.isBlank(tb.getTitle())) {
							Utils.setAlarm(mContext, remindTime,
									tb.getId(), tb.getContent());
						} else {
							Utils.cancelAlarm(mContext, tb.getId());
							Utils.setAlarm(mContext, remindTime,tb.getId(), tb.getTitle());
						}		
						// Changing the bean in place updates the shared list, so the refresh shows
						// the new time without querying the database again.
						tb.setTime(remindTime);
						notifyDataSetChanged();
					}
				}
			});
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ab.show();
		}
	}
}
