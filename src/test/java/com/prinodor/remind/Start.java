/*
 * The app's start: runs the launcher activity that the manifest names, with Robolectric as the
 * host, and prints what the screen shows. It is no test, so the test suite leaves it out; the
 * README's start command runs it alone.
 */
package com.prinodor.remind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.remind.bean.TaskBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + text(activity.getWindow().getDecorView(), R.id.tvTitle) + " ==");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerTask);
		View page = ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pagerTask + ":" + pager.getCurrentItem()).getView();
		System.out.println("第" + text(page, R.id.tvWeek) + "周  " + text(page, R.id.tvFruit) + "  "
				+ text(page, R.id.tvBornDays));
		// the support library wraps each page's own view in a frame
		ListAdapter tasks = ((ListView) ((ViewGroup) page).getChildAt(0)).getAdapter();
		for (int i = 1; i < tasks.getCount(); i++) {
			TaskBean tb = (TaskBean) tasks.getItem(i);
			System.out.println((tb.getHusband() == 1 ? "[准爸爸] " : "[准妈妈] ") + tb.getTitle() + ": "
					+ tb.getContent() + (tb.getIsCompleted() == 1 ? " (已完成)" : ""));
		}
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

}
