/*
 * Builds one page of a week-by-week pager. When the page's week equals count, the page is a
 * scrollable 40-week timeline that highlights the current week. Otherwise it is a list of that
 * week's tasks from DataBaseHelper, under a header with an image, the week number, optional weight
 * text and a countdown to the due date. Tapping a row expands its hidden toolbar. The toolbar
 * either marks the task done or opens a dialog that stores a dated reminder and schedules its
 * alarm through Utils. onCreate fills the static database helper, density and width, and the
 * static nested adapter reads them, so onCreate must run before any row is bound or clicked.
 */
package com.prinodor.remind.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.prinodor.remind.ExpandAnimation;
import com.prinodor.remind.R;
import com.prinodor.remind.SharedPref;
import com.prinodor.remind.Utils;
import com.prinodor.remind.bean.RemindBean;
import com.prinodor.remind.bean.TaskBean;
import com.prinodor.remind.db.DataBaseHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PageFragment extends Fragment implements OnClickListener,
		OnItemClickListener {

	private static final String TAG = "PageFragment";
	private ImageView ivFruit;
	private TextView tvFruit;
	private TextView tvWeek;
	private TextView tvBornDays;
	/**
	 * These are static, so each list page's onCreateView replaces them and they hold the most
	 * recently created page's adapter and tasks.
	 */
	private static TaskAdapter taskAdapter;
	private static List<TaskBean> tbList;
	private ImageView ivComplete;
	private ImageView ivRemind;
	/**
	 * Package-visible and static so the static TaskAdapter can reach it. It is replaced on every
	 * onCreate.
	 */
	static DataBaseHelper dataBaseHelper;
	/**
	 * Screen width in pixels and density, set in onCreate and used by TaskAdapter to estimate how
	 * many lines a task's content fills.
	 */
	private static int widthPixels;
	private static float density;

	/**
	 * Values go into the arguments Bundle rather than fields, because the framework keeps a
	 * fragment's arguments when it re-creates the fragment.
	 */
	public static PageFragment newInstance(int week, int count, int currentWeek) {
		PageFragment f = new PageFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("week", week);
		args.putInt("count", count);
		args.putInt("currentWeek", currentWeek);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataBaseHelper = new DataBaseHelper(getActivity());
		DisplayMetrics dm = getActivity().getApplicationContext().getResources()
				.getDisplayMetrics();
		density = dm.density;
		widthPixels = dm.widthPixels; // 屏幕宽度（像素）
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		View view;
		int week = getArguments().getInt("week");
		int count = getArguments().getInt("count");
		int currentWeek = getArguments().getInt("currentWeek");

		// Example: with count 40, the page whose week is 40 becomes the timeline and every other
		// page becomes a task list.
		if (week == count) {
			view = loadTimeBase(inflater, currentWeek);
		} else {
			ListView listView = (ListView) inflater.inflate(R.layout.pager_item,
					container, false);
			view = listView;
			// The header is added through addHeaderView, so it takes list position 0, which
			// onItemClick skips.
			View header = inflater.inflate(R.layout.header_view, null);
			ivFruit = (ImageView) header.findViewById(R.id.ivFruit);
			// Looks up a drawable named "icon_" + week, so week 12 looks for icon_12. A result of
			// 0 means no match, and the layout's default image stays.
			int resID = Utils.getIdByReflection(getActivity(), "drawable", "icon_" + week);
			if (resID != 0) {
				ivFruit.setImageResource(resID);
			}
			tvWeek = (TextView) header.findViewById(R.id.tvWeek);
			tvFruit = (TextView) header.findViewById(R.id.tvFruit);
			// Weight text is shown only from week 10 on.
			if (week >= 10) {
				tvFruit.setVisibility(View.VISIBLE);
				tvFruit.setText(dataBaseHelper.getWeightText(week));
			}
			tvBornDays = (TextView) header.findViewById(R.id.tvBornDays);
			ivComplete = (ImageView) header.findViewById(R.id.ivComplete);
			ivComplete.setOnClickListener(this);
			ivRemind = (ImageView) header.findViewById(R.id.ivRemind);
			ivRemind.setOnClickListener(this);
			listView.addHeaderView(header);
			tvWeek.setText(week + "");
			// The countdown appears only on the current week's page, and only when the stored due
			// date is still ahead, for example 30 days out.
			if (week == currentWeek) {
				int days = Utils.daysBetween(new Date(),
						Utils.stringToDate(SharedPref.getEdc(getActivity())));
				if (days > 0) {
					tvBornDays.setText("还有" + days + "天就要出生啦!");
					tvBornDays.setVisibility(View.VISIBLE);
				} else {
					tvBornDays.setVisibility(View.INVISIBLE);
				}
			} else {
				tvBornDays.setVisibility(View.INVISIBLE);
			}
			tbList = dataBaseHelper.queryTask(week);

			// The header icons are passed in so the adapter's done and remind actions can animate
			// them.
			taskAdapter = new TaskAdapter(getActivity(), tbList, ivComplete, ivRemind);
			listView.setAdapter(taskAdapter);
			listView.setOnItemClickListener(this);
		}

		return view;
	}

	/**
	 * Set by loadTimeBase to the current week's row and read later by the delayed scroll.
	 */
	LinearLayout llTimeBaseItemCurrent;

	private View loadTimeBase(LayoutInflater inflater, int currentWeek) {
		final View view = inflater.inflate(R.layout.time_base, null);
		LinearLayout llTimeBase = (LinearLayout) view
				.findViewById(R.id.llTimeBase);
		LinearLayout llTimeBaseItem;
		// Rows i = 0..39 are labelled weeks 1..40. With currentWeek 5, weeks 1–4 use blue point
		// and line drawables, week 5 uses the current-week layout, and weeks 6–40 are gray.
		for (int i = 0; i < 40; i++) {
			if (i < (currentWeek - 1)) {
				llTimeBaseItem = (LinearLayout) inflater.inflate(
						R.layout.time_base_item1, null);
				ImageView ivPoint = (ImageView) llTimeBaseItem
						.findViewById(R.id.ivPonit);
				TextView tvWeek = (TextView) llTimeBaseItem
						.findViewById(R.id.tvWeek);
				ImageView ivLine = (ImageView) llTimeBaseItem
						.findViewById(R.id.ivLine);
				ivPoint.setImageResource(R.drawable.time_base_point_blue);
				tvWeek.setText((i + 1) + "周");
				ivLine.setImageResource(R.drawable.time_base_line_blue);
				llTimeBase.addView(llTimeBaseItem);
			} else if (i == (currentWeek - 1)) {
				llTimeBaseItem = (LinearLayout) inflater.inflate(
						R.layout.time_base_item_current, null);
				TextView tvWeek = (TextView) llTimeBaseItem
						.findViewById(R.id.tvWeek);
				tvWeek.setText((i + 1) + "周");
				llTimeBase.addView(llTimeBaseItem);
				llTimeBaseItemCurrent = llTimeBaseItem;
			} else { 
				llTimeBaseItem = (LinearLayout) inflater.inflate(
						R.layout.time_base_item2, null);
				ImageView ivPoint =(ImageView) llTimeBaseItem
						.findViewById(R.id.ivPonit);
				TextView tvWeek = (TextView) llTimeBaseItem
						.findViewById(R.id.tvWeek);
				ImageView ivLine = (ImageView) llTimeBaseItem
						.findViewById(R.id.ivLine);
				ivPoint.setImageResource(R.drawable.time_base_point_gray);
				tvWeek.setText((i + 1) + "周");
				ivLine.setImageResource(R.drawable.time_base_line_gray);
				llTimeBase.addView(llTimeBaseItem);
			}
		}
		// The scroll is posted 100 ms later because getTop reads 0 before layout has run.
		// Subtracting 100 dp leaves some rows visible above the current one, which is 200 px at
		// density 2.
		new Handler().postDelayed(new Runnable() {
            public void run() {
                /* 执行定时任务 */
        		view.scrollTo(0,
        				llTimeBaseItemCurrent.getTop()
        				- ((int) (100 * density)));
            }
        },100);

		return view;
	}

	@Override
	public void onClick(View v) {
		// The two header icons open the reminder list and the done list.
		switch (v.getId()) {
		case R.id.ivRemind:
			startActivity(new Intent(getActivity(), RemindListActivity.class));
			break;
		case R.id.ivComplete:
			startActivity(new Intent(getActivity(), DoneListActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the header view
		if (position != 0) {
			// Any row other than the header animates its llHide toolbar with an ExpandAnimation
			// built with 500.
			View toolbar = view.findViewById(R.id.llHide);
			ExpandAnimation anim = new ExpandAnimation(toolbar, 500);
			toolbar.startAnimation(anim);
		}

	}

	/**
	 * Static nested class, so it uses the outer class's static helper, width and density instead
	 * of a fragment instance.
	 */
	static class TaskAdapter extends BaseAdapter {

		private List<TaskBean> tbList;
		Context mContext;
		/**
		 * Reminder date and time fields. showDialog resets the date to today, the date picker
		 * overwrites it, and the positive button adds hour and minute.
		 */
		int mYear;
		int mMonth;
		int mDay;
		int mHour;
		int mMinute;
		long remindTime;
		ImageView ivComplete, ivRemind;

		public TaskAdapter(Context mContext, List<TaskBean> tbList,
				ImageView ivComplete, ImageView ivRemind) {
			this.mContext = mContext;
			this.tbList = tbList;
			this.ivComplete = ivComplete;
			this.ivRemind = ivRemind;
		}

		@Override
		public int getCount() {
			return tbList.size();
		}

		@Override
		public Object getItem(int position) {
			return tbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder = null;
			final TaskBean tb = tbList.get(position);
			// Click listeners are attached only when a row is first inflated. Recycled rows keep
			// them and get a fresh task tag below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item, null);
				mHolder = new ViewHolder();

				mHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				mHolder.ivType = (ImageView) convertView
						.findViewById(R.id.ivType);
				mHolder.llHide = (LinearLayout) convertView
						.findViewById(R.id.llHide);
				mHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				mHolder.llDone = (LinearLayout) convertView
						.findViewById(R.id.llDone);
				mHolder.llDone.setOnClickListener(onClickListener);
				mHolder.llRemind = (LinearLayout) convertView
						.findViewById(R.id.llRemind);
				mHolder.llRemind.setOnClickListener(onClickListener);
				mHolder.ivDone = (ImageView) convertView
						.findViewById(R.id.ivDone);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// The tags are reset on every bind so that a recycled row's buttons act on the task it
			// now shows.
			mHolder.llDone.setTag(tb);
			mHolder.llRemind.setTag(tb);

			mHolder.tvTitle.setText(tb.getTitle());
			mHolder.tvContent.setText(Utils.ToDBC(tb.getContent()));
			if (tb.getHusband() == 1) {
				mHolder.ivType.setImageResource(R.drawable.task_hasband);
			} else {
				mHolder.ivType.setImageResource(R.drawable.task_me);
			}
			// Completed tasks show the done icon and hide the remind button.
			if (tb.getIsCompleted() == 1) {
				mHolder.ivDone.setImageResource(R.drawable.ic_done);
				mHolder.llRemind.setVisibility(View.GONE);
			} else {
				mHolder.ivDone.setImageResource(R.drawable.ic_undone);
				mHolder.llRemind.setVisibility(View.VISIBLE);
			}

			// Estimates the expanded toolbar height. Example at density 2 and width 1080: 2100 px
			// of text / (1080 − 60) ≈ 2.06, rounded up to 3 lines; at a 40 px line height that is
			// 120 px, so the height is 120 + 120 = 240 px.
			TextPaint paint = mHolder.tvContent.getPaint();
			// 得到使用该paint写上text的时候,像素为多少
			float textLength = paint.measureText(tb.getContent());
			float tempLength = textLength
					/ (widthPixels - 30 * density); // 屏幕宽度（像素）
			int linesnum = (int) Math.ceil(tempLength);
			int linesHeight = linesnum * mHolder.tvContent.getLineHeight();
			mHolder.llHide.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) (60 * density) + linesHeight));
			((LinearLayout.LayoutParams) mHolder.llHide.getLayoutParams()).bottomMargin = -((int) (60 * density) + linesHeight);
			// Every bind starts collapsed, so a recycled row that was expanded is shown closed
			// again.
			mHolder.llHide.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * One listener shared by every row. It finds the task through the tag set in getView.
		 */
		private OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskBean tb = (TaskBean) v.getTag();
				switch (v.getId()) {
				case R.id.llDone:
					// Updates the bean in memory and in the database, then rebinding shows the
					// done icon and hides the remind button.
					tb.setIsCompleted(1);
					dataBaseHelper.doneTask(tb.getId());
					notifyDataSetChanged();

					// The header done icon fades from 0.1 to full alpha over 1500 ms, with an
					// animating background that is swapped back when the fade ends.
					AlphaAnimation aaComplete = new AlphaAnimation(0.1f, 1.0f);
					aaComplete.setDuration(1500);
					aaComplete
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) { // 动画结束
									ivComplete
											.setBackgroundResource(R.drawable.ic_complete_bg);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationStart(Animation animation) { // 动画开始
									ivComplete
											.setBackgroundResource(R.drawable.ic_complete_anim);
								}
							});
					ivComplete.startAnimation(aaComplete);
					break;
				case R.id.llRemind:
					showDialog(tb);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * The dialog's date defaults to today. Confirming merges the chosen date with the picker's
		 * hour and minute, seconds set to 0, and accepts only a time after the current minute.
		 */
		final void showDialog(final TaskBean tb) {
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setTitle("设置时间提醒我");
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.time_picker, null);
			final Button btnDate = (Button) view.findViewById(R.id.btnDate);
			String currTime = DateFormat.getDateInstance(DateFormat.FULL)
					.format(c.getTime());
			btnDate.setText(currTime);
			btnDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The date picker opens at today's date each time, not at the last date
					// chosen, but the chosen date still updates the fields and the button text.
					new DatePickerDialog(mContext,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									Calendar c = Calendar.getInstance();
									c.set(year, monthOfYear, dayOfMonth);
									mYear = year;
									mMonth = monthOfYear;
									mDay = dayOfMonth;
									btnDate.setText(DateFormat.getDateInstance(
											DateFormat.FULL).format(
											c.getTime()));
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH)).show();
				}
			});
			final TimePicker tp = (TimePicker) view.findViewById(R.id.tpTime);
			// Matches the picker's 24-hour mode to Utils.Is24HourView.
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
					c.set(mYear, mMonth, mDay, mHour, mMinute, 0);
					Calendar currentC = Calendar.getInstance();
					currentC.set(currentC.get(Calendar.YEAR),
							currentC.get(Calendar.MONTH),
							currentC.get(Calendar.DATE),
							currentC.get(Calendar.HOUR_OF_DAY),
							currentC.get(Calendar.MINUTE), 0);
					// Example: at 14:30:45 a choice of 14:30 compares as not later and is rejected
					// with a toast, while 14:31 is accepted.
					if (c.compareTo(currentC) <= 0) {
						Toast.makeText(mContext, "提醒时间应大于当前时间",
								Toast.LENGTH_LONG).show();
						return;
					}
					remindTime = c.getTimeInMillis();
					// A task keeps at most one reminder row. A new row's id becomes the alarm id,
					// and an existing row is updated, its alarm cancelled and then set again under
					// the same id.
					RemindBean rb = dataBaseHelper.queryRemindByTaskId(tb
							.getId());
					if (rb == null) {
						long rowId = dataBaseHelper.addRemind(new RemindBean(
								tb.getTitle(), tb.getContent(), tb.getId(),
								remindTime));
						Utils.setAlarm(mContext, remindTime, (int) rowId,
								tb.getTitle());
					} else {
						dataBaseHelper.updateRemind(rb.getId(), remindTime);
						Utils.cancelAlarm(mContext, rb.getId());
						Utils.setAlarm(mContext, remindTime, rb.getId(),
								tb.getTitle());
					}

					// The header remind icon gets the same 1500 ms fade and background swap as the
					// done icon.
					AlphaAnimation aaRemind = new AlphaAnimation(0.1f, 1.0f);
					aaRemind.setDuration(1500);
					aaRemind.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationEnd(Animation animation) {
									ivRemind
											.setBackgroundResource(R.drawable.ic_remind_bg);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationStart(Animation animation) {
									ivRemind.setBackgroundResource(R.drawable.ic_remind_anim);
								}
							});
					ivRemind.startAnimation(aaRemind);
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

		/**
		 * Caches each row's views in its tag so that rebinding skips findViewById.
		 */
		static class ViewHolder {
			TextView tvTitle;
			ImageView ivDone;
			ImageView ivType;
			LinearLayout llHide;
			TextView tvContent;
			LinearLayout llDone;
			LinearLayout llRemind;
		}
	}

}
