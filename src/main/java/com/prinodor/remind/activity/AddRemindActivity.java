/*
 * Lets the user write a reminder, pick a future date and time, then store it and schedule an alarm
 * for it. onCreate binds the title bar, the text field and the time row. Tapping the time row runs
 * showDialog, whose date button and time picker fill the shared mYear to mMinute fields. The
 * dialog's confirm handler checks that the chosen moment is after the current minute, then sets
 * remindTime and the displayed time together. Saving needs both the text and that displayed time;
 * it inserts a RemindBean through DataBaseHelper and passes the new row id to Utils.setAlarm
 * before closing.
 */
package com.prinodor.remind.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.prinodor.remind.R;
import com.prinodor.remind.Utils;
import com.prinodor.remind.bean.RemindBean;
import com.prinodor.remind.db.DataBaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddRemindActivity extends Activity implements View.OnClickListener {
	
	private ImageView ivTitleLeft;
	private ImageView ivTitleRight;
	private TextView tvTitle;
	private EditText etRemind;
	private LinearLayout llRemindTime;
	private TextView tvRemindTime;
	
	/**
	 * The chosen date in Calendar fields, so mMonth is zero-based (0 is January). showDialog
	 * resets all three to today each time it opens, so a date picked in an earlier dialog is lost
	 * unless picked again.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Read from the TimePicker only when the dialog's confirm button is pressed.
	 */
	private int mHour;
    private int mMinute;
    /**
     * Epoch milliseconds of the accepted reminder moment. It stays 0 until a time passes the
     * future check, and it is written only together with tvRemindTime's text.
     */
    private long remindTime;
    private DataBaseHelper dataBaseHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_remind);
		dataBaseHelper = new DataBaseHelper(this);
		findView();
	}
	
	private void findView() {
		ivTitleLeft = (ImageView)findViewById(R.id.ivTitleLeft);
		ivTitleLeft.setImageResource(R.drawable.ic_back);
		ivTitleLeft.setVisibility(View.VISIBLE);
		ivTitleLeft.setOnClickListener(this);
		
		ivTitleRight = (ImageView)findViewById(R.id.ivTitleRight);
		ivTitleRight.setImageResource(R.drawable.btn_title_complete);
		ivTitleRight.setVisibility(View.VISIBLE);
		ivTitleRight.setOnClickListener(this);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("添加提醒");
		etRemind = (EditText)findViewById(R.id.etRemind);
		
		llRemindTime = (LinearLayout)findViewById(R.id.llRemindTime);
		llRemindTime.setOnClickListener(this);
		tvRemindTime = (TextView)findViewById(R.id.tvRemindTime);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.llRemindTime:
			showDialog();
			break;
		case R.id.ivTitleLeft:
			this.finish();
			break;
		case R.id.ivTitleRight:
			// 保存
			String content = etRemind.getText().toString().trim();
			if(Utils.isBlank(content)) {
				Toast.makeText(this, "请输入提醒内容", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Blank text means no time was ever accepted, because the confirm handler writes this
			// text and remindTime together. If a later attempt was rejected, the earlier accepted
			// time and text are still in place.
			String time = tvRemindTime.getText().toString();
			if(Utils.isBlank(time)) {
				Toast.makeText(this, "请设置提醒时间", Toast.LENGTH_LONG).show();
				return;
			}
			
			// The insert's long row id is narrowed to int and reused as the alarm's id, so each
			// alarm matches its stored reminder.
			long rowId = dataBaseHelper.addRemind(new RemindBean(content, remindTime));
			Utils.setAlarm(this, remindTime, (int)rowId, content);
			this.finish();
			break;
		}
	}
	
	private void showDialog() {
		// Captured once per dialog, so the date picker below always opens at this day, even after
		// the user has already picked a different one.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
	    ab.setTitle("设置时间提醒我");
	    View view = LayoutInflater.from(this).inflate(
	    		R.layout.time_picker, null);
	    final Button btnDate = (Button) view.findViewById(R.id.btnDate);
	    String dateText = DateFormat.getDateInstance(DateFormat.FULL)
	            .format(c.getTime());
	    btnDate.setText(dateText);
	    btnDate.setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            new DatePickerDialog(AddRemindActivity.this,
	                    new DatePickerDialog.OnDateSetListener() {
	                        @Override
	                        public void onDateSet(DatePicker view, int year,
	                                int monthOfYear, int dayOfMonth) {
	                            // A separate Calendar used only to build the button label; it
	                            // shadows the outer c, which stays unchanged.
	                            Calendar c = Calendar.getInstance();
	                            c.set(year, monthOfYear, dayOfMonth);
	                            mYear = year;
	                            mMonth = monthOfYear;
	                            mDay = dayOfMonth;
	                            String dateText = DateFormat.getDateInstance(
	                                    DateFormat.FULL).format(
	                                    c.getTime());
	                            btnDate.setText(dateText);
	                        }
	                    }, c
	                    .get(Calendar.YEAR), c
	                    .get(Calendar.MONTH), c
	                    .get(Calendar.DAY_OF_MONTH))
	                    .show();
	        }
	    });
	    
	    final TimePicker tp = (TimePicker) view.findViewById(R.id.tpTime);
	    if(Utils.Is24HourView(this)) {
	    	tp.setIs24HourView(true);
	    }
	    else {
	    	tp.setIs24HourView(false);
	    }

	    ab.setView(view);
	    ab.setPositiveButton("设定",
	            new DialogInterface.OnClickListener() {
	
	                @Override
	                public void onClick(DialogInterface dialog,
	                        int which) {
	                    dialog.dismiss();
	                    // getCurrentHour gives 0 to 23 in both the 12-hour and 24-hour display,
	                    // which is what the hour argument of Calendar.set below expects.
	                    mHour = tp.getCurrentHour();
	                    mMinute = tp.getCurrentMinute();
	                    
	                    // Both calendars have their seconds set to zero, so the check works at
	                    // minute resolution. At 14:30:45, choosing 14:30 today compares equal or
	                    // earlier and is rejected, while 14:31 is accepted. A rejection leaves
	                    // remindTime and the shown text unchanged.
	                    Calendar c = Calendar.getInstance();
	                    c.set(mYear, mMonth, mDay, mHour, mMinute, 0);
	                    Calendar currentC = Calendar.getInstance();
	                    currentC.set(currentC.get(Calendar.YEAR), currentC.get(Calendar.MONTH),currentC.get(Calendar.DAY_OF_MONTH), currentC.get(Calendar.HOUR_OF_DAY), currentC.get(Calendar.MINUTE), 0);
	                    if(c.compareTo(currentC) <= 0) {
	                    	Toast.makeText(AddRemindActivity.this, "提醒时间应大于当前时间", Toast.LENGTH_LONG).show();
	                    }
	                    else {
	                    	remindTime = c.getTimeInMillis();
	                    	// Shows the accepted moment as 24-hour yyyy-MM-dd HH:mm; the save
	                    	// branch checks this text.
	                    	tvRemindTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
	                    }
	                    
	                }
	                
	            });
	    ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	        
	    });
	    ab.show();
	}
	
}
