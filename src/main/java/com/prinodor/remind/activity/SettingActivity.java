/*
 * Shows the stored due date and lets the user pick a new one in a date dialog. A picked date is
 * saved through SharedPref as a yyyy-MM-dd string and shown at once, and the result is set to OK
 * so the caller knows to recompute the current week. The back icon only finishes, so a result that
 * was set earlier is still returned.
 */
package com.prinodor.remind.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prinodor.remind.R;
import com.prinodor.remind.SharedPref;
import com.prinodor.remind.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 设置预产期
 * 设置后返回RESULT_OK,HomeActivity据此重新计算当前周
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView ivTitleLeft;
	private TextView tvTitle;
	private RelativeLayout rlEdc;
	private TextView tvEDC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		findView();
	}

	private void findView() {
		ivTitleLeft = (ImageView) findViewById(R.id.ivTitleLeft);
		ivTitleLeft.setImageResource(R.drawable.ic_back);
		ivTitleLeft.setVisibility(View.VISIBLE);
		ivTitleLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("设置");

		rlEdc = (RelativeLayout) findViewById(R.id.rlEdc);
		rlEdc.setOnClickListener(this);
		tvEDC = (TextView) findViewById(R.id.tvEDC);
		// Shows the stored string exactly as it is, so with no stored date the text is empty.
		tvEDC.setText(SharedPref.getEdc(this));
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
		switch (v.getId()) {
		case R.id.ivTitleLeft:
			this.finish();
			break;
		case R.id.rlEdc:
			showDatePicker();
			break;
		}
	}

	private void showDatePicker() {
		// 未设置预产期时从今天开始选
		Calendar c = Calendar.getInstance();
		String edc = SharedPref.getEdc(this);
		if (!Utils.isBlank(edc)) {
			// A stored date opens the dialog on that day, so the user starts from the current due
			// date.
			c.setTime(Utils.stringToDate(edc));
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				// The picker's month is zero-based, as Calendar.set expects. The hour and minute
				// keep the current time, which the yyyy-MM-dd format then drops.
				c.set(year, monthOfYear, dayOfMonth);
				String edc = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				SharedPref.setEdc(SettingActivity.this, edc);
				tvEDC.setText(edc);
				// The result is set without finishing, so it is returned only when the screen is
				// left. Picking a second time just sets OK again.
				setResult(RESULT_OK);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

}
