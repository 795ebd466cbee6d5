/*
 * Checks the home screen's week pager under Robolectric. Without a due date the pager opens on
 * week 40. The tests then cover a week page's fruit, days-left line and task order, the titles
 * shown while swiping, the timeline's row colours and scroll position, a task row's expand and
 * collapse, and the done button. Most tests open home 116 days before the due date, which is week
 * 24 at page index 23. After each test the shared database is closed.
 */
package com.prinodor.remind.activity;

import static com.prinodor.remind.activity.AppTestSupport.idle;
import static com.prinodor.remind.activity.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinodor.remind.R;
import com.prinodor.remind.bean.TaskBean;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void closeDatabase() throws Exception {
		AppTestSupport.closeDatabase();
	}

	@Test
	public void homeScreenOpensAtWeek40WithNoDueDate() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertEquals("本周提醒", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
		ImageView left = (ImageView) home.findViewById(R.id.ivTitleLeft);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(R.drawable.ic_setting, shadowOf(left.getDrawable()).getCreatedFromResId());
		ImageView right = (ImageView) home.findViewById(R.id.ivTitleRight);
		assertEquals(R.drawable.ic_add, shadowOf(right.getDrawable()).getCreatedFromResId());
		ViewPager pager = (ViewPager) home.findViewById(R.id.pagerTask);
		// Index 39 is week 40. 41 pages means weeks 1 to 40 plus the timeline page.
		assertEquals(39, pager.getCurrentItem());
		assertEquals(41, pager.getAdapter().getCount());
	}

	/** Due date 116 days away: 115 whole days are left, which is week 24 of 40. */
	private static HomeActivity openAtWeek24() {
		return AppTestSupport.openHome(116);
	}

	@Test
	public void weekPageShowsFruitWeightDaysLeftAndTasksHusbandFirst() {
		HomeActivity home = openAtWeek24();
		// Index 23 is week 24, because pages count from 0.
		assertEquals(23, ((ViewPager) home.findViewById(R.id.pagerTask)).getCurrentItem());
		ViewGroup page = AppTestSupport.page(home, 23);
		assertEquals("24", text(page, R.id.tvWeek));
		assertEquals(R.drawable.icon_24, shadowOf(((ImageView) page.findViewById(R.id.ivFruit)).getDrawable())
				.getCreatedFromResId());
		assertEquals("约30厘米,约600克(像玉米)", text(page, R.id.tvFruit));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tvBornDays).getVisibility());
		// 116 days away leaves 115 whole days, which is the count shown.
		assertEquals("还有115天就要出生啦!", text(page, R.id.tvBornDays));

		ListView list = AppTestSupport.taskList(home, 23);
		// Three list items: the item at position 0 plus two tasks. The husband's task comes first,
		// at position 1.
		assertEquals(3, list.getCount());
		TaskBean husbands = (TaskBean) list.getItemAtPosition(1);
		assertEquals("帮她按摩", husbands.getTitle());
		assertEquals(1, husbands.getHusband());
		assertEquals("糖耐量检查", ((TaskBean) list.getItemAtPosition(2)).getTitle());
		View row = list.getChildAt(1);
		assertEquals("帮她按摩", text(row, R.id.tvTitle));
		assertEquals(R.drawable.task_hasband,
				shadowOf(((ImageView) row.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_undone,
				shadowOf(((ImageView) row.findViewById(R.id.ivDone)).getDrawable()).getCreatedFromResId());
		// An undone task still offers its remind button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.llRemind).getVisibility());
	}

	@Test
	public void otherWeeksShowDefaultFruitAndNoDaysLeft() {
		HomeActivity home = openAtWeek24();
		ViewGroup page = AppTestSupport.page(home, 24);
		assertEquals("25", text(page, R.id.tvWeek));
		// no icon_25 in R: the layout's default picture stays
		assertEquals(R.drawable.icon_default,
				shadowOf(((ImageView) page.findViewById(R.id.ivFruit)).getDrawable()).getCreatedFromResId());
		// INVISIBLE rather than GONE, so the line keeps its space in the layout.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tvBornDays).getVisibility());
	}

	@Test
	public void swipingNamesTheWeekAndTheTimeline() {
		HomeActivity home = openAtWeek24();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pagerTask);
		// At week 24 the pager holds weeks 1 to 26 plus the timeline: 26 + 1 = 27 pages.
		assertEquals(27, pager.getAdapter().getCount());
		String[] titles = { "上周提醒", "本周提醒", "下周提醒", "第26周提醒", "孕期时间轴" };
		for (int i = 0; i < titles.length; i++) {
			// Indices 22 to 26 are last week, this week, next week, week 26 by number, and then
			// the timeline.
			pager.setCurrentItem(22 + i);
			idle(0);
			assertEquals(titles[i], text(home.getWindow().getDecorView(), R.id.tvTitle));
		}
		// A week far from the current one is named by its number: index 10 is week 11.
		pager.setCurrentItem(10);
		idle(0);
		assertEquals("第11周提醒", text(home.getWindow().getDecorView(), R.id.tvTitle));
	}

	@Test
	public void timelineMarksWeeksBeforeAndAfterAndScrollsToTheCurrentOne() {
		HomeActivity home = openAtWeek24();
		((ViewPager) home.findViewById(R.id.pagerTask)).setCurrentItem(26);
		// 200 ms lets the timeline page build its rows and run its posted scroll.
		idle(200);
		ScrollView timeline = (ScrollView) AppTestSupport.page(home, 26).getChildAt(0);
		LinearLayout rows = (LinearLayout) timeline.findViewById(R.id.llTimeBase);
		// One row per week. Weeks before the current one are blue and weeks after are gray. The
		// current row uses a layout with no ivPonit view.
		assertEquals(40, rows.getChildCount());
		assertTimelineRow(rows.getChildAt(0), "1周", R.drawable.time_base_point_blue, R.drawable.time_base_line_blue);
		assertTimelineRow(rows.getChildAt(22), "23周", R.drawable.time_base_point_blue, R.drawable.time_base_line_blue);
		View current = rows.getChildAt(23);
		assertEquals("24周", text(current, R.id.tvWeek));
		assertEquals(null, current.findViewById(R.id.ivPonit));
		assertTimelineRow(rows.getChildAt(24), "25周", R.drawable.time_base_point_gray, R.drawable.time_base_line_gray);
		assertTimelineRow(rows.getChildAt(39), "40周", R.drawable.time_base_point_gray, R.drawable.time_base_line_gray);
		float density = home.getResources().getDisplayMetrics().density;
		assertTrue(current.getTop() > 0);
		// The current row ends up 100 dp below the top of the view. At density 2 with the row's
		// top at 2300, scrollY is 2300 - 200 = 2100.
		assertEquals(current.getTop() - (int) (100 * density), timeline.getScrollY());
	}

	private static void assertTimelineRow(View row, String week, int point, int line) {
		assertEquals(week, text(row, R.id.tvWeek));
		// ivPonit is the id exactly as it is spelled in R.
		assertEquals(point, shadowOf(((ImageView) row.findViewById(R.id.ivPonit)).getDrawable()).getCreatedFromResId());
		assertEquals(line, shadowOf(((ImageView) row.findViewById(R.id.ivLine)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingATaskOpensItsContentAndTappingAgainClosesIt() {
		HomeActivity home = openAtWeek24();
		ListView list = AppTestSupport.taskList(home, 23);
		View row = list.getChildAt(2);
		View hide = row.findViewById(R.id.llHide);
		// The panel starts closed, which is what makes the first tap an opening.
		assertEquals(View.GONE, hide.getVisibility());
		assertEquals("24到28周做糖耐量检查,筛查妊娠期糖尿病。", text(row, R.id.tvContent));
		list.performItemClick(row, 2, 2);
		idle(600);
		assertEquals(View.VISIBLE, hide.getVisibility());
		// Opening slides the bottom margin to 0, and closing slides it back to minus the panel's
		// height.
		assertEquals(0, ((LinearLayout.LayoutParams) hide.getLayoutParams()).bottomMargin);
		list.performItemClick(row, 2, 2);
		idle(600);
		assertEquals(View.GONE, hide.getVisibility());
		assertEquals(-hide.getLayoutParams().height, ((LinearLayout.LayoutParams) hide.getLayoutParams()).bottomMargin);
	}

	@Test
	public void doneButtonMarksTheTaskDone() {
		HomeActivity home = openAtWeek24();
		ListView list = AppTestSupport.taskList(home, 23);
		TaskBean task = (TaskBean) list.getItemAtPosition(2);
		ViewGroup page = AppTestSupport.page(home, 23);
		View complete = page.findViewById(R.id.ivComplete);
		list.getChildAt(2).findViewById(R.id.llDone).performClick();
		// the complete icon flashes
		assertTrue(complete.getAnimation() instanceof AlphaAnimation);
		idle(1600);
		// After the flash the icon keeps the ic_complete_bg background.
		assertEquals(R.drawable.ic_complete_bg, shadowOf(complete.getBackground()).getCreatedFromResId());

		View row = list.getChildAt(2);
		assertEquals(R.drawable.ic_done,
				shadowOf(((ImageView) row.findViewById(R.id.ivDone)).getDrawable()).getCreatedFromResId());
		// A done task no longer offers a reminder.
		assertEquals(View.GONE, row.findViewById(R.id.llRemind).getVisibility());
		// Reads the database file itself, so the done flag is shown to be stored and not only
		// drawn.
		assertEquals(Arrays.asList("1"),
				AppTestSupport.rows(home, "select is_completed from t_task where _id=?", task.getId() + ""));
	}

}
