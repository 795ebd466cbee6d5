/*
 * Shows the reminder text from the "remind_content" extra in a dialog titled "提醒", and ends the
 * activity as soon as the dialog goes away.
 */
package com.prinodor.remind.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 提醒时间到时由AlarmReceiver启动,用对话框显示提醒内容,关闭对话框后退出
 * 
 */
public class AlarmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提醒");
		ab.setMessage(getIntent().getStringExtra("remind_content"));
		ab.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal runs this, whether it comes from the button or from the back key,
				// so the activity never stays open without its dialog.
				finish();
			}
		});
		ab.show();
	}

}
