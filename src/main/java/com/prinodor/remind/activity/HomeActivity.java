package com.prinodor.remind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.prinodor.remind.R;
import com.prinodor.remind.SharedPref;
import com.prinodor.remind.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = "HomeActivity";
	
	/**
	 * One-based week number. It sets the page count, the start page (index currentWeek - 1) and
	 * which pages are titled this, previous or next week.
	 */
	private int currentWeek;
	
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;
	private ViewPager mViewPager;
	private TextView tvTitle;
	private ImageView ivTitleLeft;
	private ImageView ivTitleRight;
	private static final int SETTING_REQUESTCODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		ivTitleLeft = (ImageView)findViewById(R.id.ivTitleLeft);
		ivTitleLeft.setImageResource(R.drawable.ic_setting);
		ivTitleLeft.setVisibility(View.VISIBLE);
		ivTitleLeft.setOnClickListener(this);
		
		ivTitleRight = (ImageView)findViewById(R.id.ivTitleRight);
		ivTitleRight.setImageResource(R.drawable.ic_add);
		ivTitleRight.setVisibility(View.VISIBLE);
		ivTitleRight.setOnClickListener(this);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("本周提醒");
		
		fillData();
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		UMFeedbackService.enableNewReplyNotification(HomeActivity.this, NotificationType.AlertDialog);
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
	
	private void fillData() {
		currentWeek = Utils.getWeek(Utils.daysBetween(new Date(), Utils.stringToDate(SharedPref.getEdc(this))));
		mViewPager = (ViewPager) findViewById(R.id.pagerTask);
		mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mMyFragmentPagerAdapter);
		mViewPager.setCurrentItem(currentWeek - 1);// 初始位置
		// 设置监听回调
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Page index i shows week i + 1. With currentWeek 10 and 13 pages: index 9 is this
				// week, 8 is the previous week, 10 is the next week, 12 is the last page and gets
				// the timeline title, and 11 reads as week 12. The currentWeek == 40 guard makes
				// page 41 take the timeline title instead of next week.
				if(index + 1 == currentWeek) {
					tvTitle.setText("本周提醒");
				}
				else {
					if(currentWeek == 1 || index + 1 != currentWeek - 1) {
						if(currentWeek == 40 || index + 1 != currentWeek + 1) {
							if(index + 1 == mMyFragmentPagerAdapter.getCount()) {
								tvTitle.setText("孕期时间轴");
							}
							else {
								tvTitle.setText("第" + (index + 1) + "周提醒");
							}
						}
						else {
							tvTitle.setText("下周提醒");
						}
					}
					else {
						tvTitle.setText("上周提醒");
					}
				}
			}
			
			 @Override
	         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
			 }
	
			 @Override
	         public void onPageScrollStateChanged(int state) {
		
			 }
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleLeft:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, SETTING_REQUESTCODE);
			break;
		case R.id.ivTitleRight:
			startActivity(new Intent(this, AddRemindActivity.class));
			break;
		}
	}
	
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int index) {
			// FragmentPagerAdapter calls this only when no fragment is cached under the position's
			// tag, so these arguments are fixed when each page is first created.
			return PageFragment.newInstance(index + 1, getCount(), currentWeek);
		}
		
		@Override
		public int getCount() {
			// Up to week 38, three pages follow the current week's page. Weeks 39 and 40 both give
			// 41 pages; week 10 gives 13.
			return currentWeek <= 38 ? currentWeek + 3
					: (currentWeek == 39 ? currentWeek + 2 : currentWeek + 1);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SETTING_REQUESTCODE && resultCode == RESULT_OK) {
			// 页面按位置的标签复用, 先移除旧页面, 否则仍显示旧的当前周
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// This loop runs before fillData, so getCount still uses the old currentWeek and
			// covers every page the old adapter could have created.
			for (int i = 0; i < mMyFragmentPagerAdapter.getCount(); i++) {
				Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.pagerTask + ":" + i);
				if (f != null) {
					ft.remove(f);
				}
			}
			ft.commitAllowingStateLoss();
			// Runs the removals now, so the adapter that fillData sets finds no stale fragment
			// under any tag.
			fm.executePendingTransactions();
			fillData();
		}
	}
	
	private void createDataSQL() {
		StringBuffer buf = new StringBuffer();
		// A NullPointerException or IOException anywhere in the read or parse ends the method with
		// no output; a JSONException prints its stack trace.
		try {
			try {
				InputStream inputStream = getResources().openRawResource(
						R.raw.todo);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					// Lines are joined with CRLF, and the whole text is then parsed as one JSON
					// array.
					buf.append(line).append("\r\n");
				}
				inputStream.close();
				JSONArray arr = new JSONArray(buf.toString());
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.getJSONObject(i);
					int week = json.getInt("week");
					String weight = json.getString("weight");
					String fruit = json.getString("fruit");
					JSONArray ja = json.getJSONArray("todo");
					for (int j = 0; j < ja.length(); j++) {
						JSONObject jo = ja.getJSONObject(j);
						String title = jo.getString("title");
						String content = jo.getString("content");
						// priority and husband arrive as strings and are parsed to ints; the text
						// fields are placed inside single quotes exactly as read.
						String priority = jo.getString("priority");
						String husband = jo.getString("husband");
						String sql = "insert into t_task (week,title,content,priority,husband,weight,fruit) values( "
								+ week
								+ ",'"
								+ title
								+ "','"
								+ content
								+ "',"
								+ Integer.parseInt(priority)
								+ ","
								+ Integer.parseInt(husband)
								+ ",'"
								+ weight
								+ "','"
								+ fruit + "');";
						// The statement is only written to the log at error level and is not run
						// here.
						Log.e(TAG, sql);
					}
				}
			} catch (NullPointerException e) {
			} catch (IOException e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
