/*
 * Holds one stored reminder. Its id, title, content and task id are fixed when it is built, and
 * only its time can change later.
 */
package com.prinodor.remind.bean;

/**
 * 提醒,对应t_remind表的一行
 * 
 */
public class RemindBean {

	private int id;
	private String title;
	private String content;
	private int taskId;
	private long time;

	public RemindBean(int id, String title, String content, int taskId, long time) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.taskId = taskId;
		this.time = time;
	}

	/**
	 * 任务的提醒
	 */
	public RemindBean(String title, String content, int taskId, long time) {
		// Builds a reminder tied to a task, with id 0.
		this(0, title, content, taskId, time);
	}

	/**
	 * 自定义提醒,没有任务和标题
	 */
	public RemindBean(String content, long time) {
		// Builds an own reminder with a null title and task id 0. Rows read back in ReminderTest
		// show these two values as "null|0".
		this(0, null, content, 0, time);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getTaskId() {
		return taskId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
