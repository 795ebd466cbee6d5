/*
 * Shows completed tasks from DataBaseHelper.queryDoneTask in a list grouped under week headers.
 * Each row has a hidden content panel that a tap opens or closes. onCreate stores the screen
 * density and width in static fields, then findView loads the list once, hands it to TaskAdapter
 * and shows a hint when it is empty. onItemClick marks a panel as open by storing its item in the
 * panel's tag, then animates it. TaskAdapter.getView sizes each panel from its text and collapses
 * any recycled panel whose tag is not its current item.
 */
package com.prinodor.remind.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prinodor.remind.ExpandAnimation;
import com.prinodor.remind.R;
import com.prinodor.remind.Utils;
import com.prinodor.remind.bean.TaskBean;
import com.prinodor.remind.db.DataBaseHelper;

import java.util.List;

public class DoneListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private ImageView ivTitleLeft;
	private TextView tvTitle;
	private ListView lvDoneTask;
	private TextView tvNoContentHint;
	
	private TaskAdapter taskAdapter;
	/**
	 * Static so that the static TaskAdapter can read them. They are set in onCreate before any row
	 * is built and are used to estimate panel heights.
	 */
	private static float density;// 屏幕密度
    private static float widthPixels;// 屏幕宽度
	private DataBaseHelper dataBaseHelper;
	private List<TaskBean> tbList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.done_list);
		
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        density = dm.density;// 屏幕密度
        widthPixels = dm.widthPixels;// 屏幕宽度
        dataBaseHelper = new DataBaseHelper(this);
		findView();
	}
	
	private void findView() {
		ivTitleLeft = (ImageView)findViewById(R.id.ivTitleLeft);
		ivTitleLeft.setImageResource(R.drawable.ic_back);
		ivTitleLeft.setOnClickListener(this);
		ivTitleLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("已完成任务");
		
		lvDoneTask = (ListView)findViewById(R.id.lvDoneTask);
		tbList = dataBaseHelper.queryDoneTask();
		taskAdapter = new TaskAdapter(this, tbList);
		lvDoneTask.setAdapter(taskAdapter);
		lvDoneTask.setOnItemClickListener(this);
		
		tvNoContentHint = (TextView)findViewById(R.id.tvNoContentHint);
		// A null or empty result shows the hint; nothing here hides it again.
		if(tbList == null || tbList.size() == 0) {
			tvNoContentHint.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		View toolbar = view.findViewById(R.id.llHide);
		// 记下展开的是哪一项,视图复用给别的项时按收起显示
        if (toolbar.getTag() == null) {
            // The item object itself is stored, and getView compares it by reference with the bean
            // it binds, so only the row that actually shows this item stays open.
            toolbar.setTag(parent.getItemAtPosition(position));
        } else {
            toolbar.setTag(null);
        }
        // The tag is flipped before the animation starts, so if the row is rebound, getView
        // already sees the new open or closed state.
        ExpandAnimation expandAni = new ExpandAnimation(toolbar, 500);
        toolbar.startAnimation(expandAni);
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
		case R.id.ivTitleLeft:
			this.finish();
			break;
		}
	}
	
	static class TaskAdapter extends BaseAdapter {
    	 
        private Context mContext;
        private List<TaskBean> tbList;
        
        public TaskAdapter(Context mContext, List<TaskBean> tbList) {
            this.mContext = mContext;
            this.tbList = tbList;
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
        	TaskBean tb = tbList.get(position);
            ViewHolder viewHolder;
            // Only a newly inflated row does the view lookups; a recycled row gets them back from
            // the ViewHolder kept in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.done_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvWeek = (TextView)convertView.findViewById(R.id.tvWeek);
                viewHolder.ivDivider = (ImageView)convertView.findViewById(R.id.ivDivider);
                viewHolder.llTitle = (LinearLayout)convertView.findViewById(R.id.llTitle);
                viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
                viewHolder.ivType = (ImageView)convertView.findViewById(R.id.ivType);
                viewHolder.llHide = (LinearLayout)convertView.findViewById(R.id.llHide);
                viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            int week = tb.getWeek();
            // A week header and divider appear on the first row and wherever the week differs from
            // the row above, so neighbouring items of the same week share one header. Every branch
            // sets visibility because a recycled row may carry the other state.
            if(position == 0) {
            	viewHolder.tvWeek.setVisibility(View.VISIBLE);
            	viewHolder.ivDivider.setVisibility(View.VISIBLE);
            	viewHolder.tvWeek.setText("怀孕" + week + "周");
            }
            else {
            	int lastWeek = tbList.get(position - 1).getWeek();
            	if(week == lastWeek) {
            		viewHolder.tvWeek.setVisibility(View.GONE);
                	viewHolder.ivDivider.setVisibility(View.GONE);
            	}
            	else {
            		viewHolder.tvWeek.setVisibility(View.VISIBLE);
                	viewHolder.ivDivider.setVisibility(View.VISIBLE);
            		viewHolder.tvWeek.setText("怀孕" + week + "周");
            	}
            }
            
            
            viewHolder.tvTitle.setText(tb.getTitle());
            viewHolder.tvContent.setText(Utils.ToDBC(tb.getContent()));
            // A husband value of 1 picks the task_hasband icon; any other value picks task_me.
            if(tb.getHusband() == 1) {
            	viewHolder.ivType.setImageResource(R.drawable.task_hasband);
            }
            else {
            	viewHolder.ivType.setImageResource(R.drawable.task_me);
            }
            
            // Estimates how many lines the content wraps to: the measured text width is divided by
            // the screen width minus 30 dp, then rounded up. For example, at density 2 and 720 px
            // width the usable width is 660 px, so 1500 px of text gives 2.27, which is 3 lines.
            // With a 40 px line height the panel becomes 20*2 + 120 = 160 px.
            TextPaint paint = viewHolder.tvContent.getPaint(); 
            float len = paint.measureText(tb.getContent());
            float lines = len / (widthPixels - (57 - 27) * density);
            int lineCount = (int)Math.ceil(lines);
            int linesHeight = lineCount * viewHolder.tvContent.getLineHeight();
            viewHolder.llHide.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(20 * density) + linesHeight));
            // A panel whose tag is not this exact bean is either closed or was opened for another
            // item before recycling. It is reset to collapsed: its tag is cleared, its bottom
            // margin is set to minus its full height (-160 px in the example above), and it is
            // hidden.
            if (viewHolder.llHide.getTag() != tb) {
            	viewHolder.llHide.setTag(null);
            	LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams)viewHolder.llHide.getLayoutParams();
            	params.bottomMargin = -((int)(20 * density) + linesHeight);
            	viewHolder.llHide.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        static class ViewHolder {
            
            public TextView tvWeek;
            public ImageView ivDivider;
            public LinearLayout llTitle;
            public TextView tvTitle;
            public ImageView ivType;
            public LinearLayout llHide;
            public TextView tvContent;

        }
	}
	
}
