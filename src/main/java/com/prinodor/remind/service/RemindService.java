/*
 * A service that supports no binding: onBind hands every client a null binder.
 */
package com.prinodor.remind.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemindService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
