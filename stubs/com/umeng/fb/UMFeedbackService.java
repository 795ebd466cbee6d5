/*
 * Stand-in for the Umeng feedback SDK, which no package registry serves.
 * It does nothing and touches no network: no replies are fetched or shown.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

}
