/*
 * Turns an alarm broadcast that carries remind_content into an AlarmActivity launch with the same
 * text; broadcasts without that extra are ignored.
 */
package com.prinodor.remind.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinodor.remind.activity.AlarmActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String remind_content = intent.getStringExtra("remind_content");

		if (remind_content != null) {
			Intent it = new Intent(context, AlarmActivity.class);// 目标类，这里以跳转Activity为例
			// Needed because the receiver's context is not an activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("remind_content", intent.getStringExtra("remind_content"));
			context.startActivity(it);
		}

	}
}
