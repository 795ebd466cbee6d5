/*
 * Holds one week's task. Everything is fixed when it is built except the completed flag, which can
 * be changed after the user marks the task done.
 */
package com.prinodor.remind.bean;

/**
 * 任务,对应t_task表的一行
 * 
 */
public class TaskBean {

	private int id;
	private int week;
	private String title;
	private String content;
	private int priority;
	/**
	 * A value of 1 marks a task for the husband. Start prints such tasks with the "[准爸爸]" tag.
	 */
	private int husband;
	/**
	 * A value of 1 means the task is done, the same value the is_completed column holds.
	 */
	private int isCompleted;
	private String weight;
	private String fruit;

	public TaskBean(int id, int week, String title, String content, int priority, int husband, int isCompleted,
			String weight, String fruit) {
		this.id = id;
		this.week = week;
		this.title = title;
		this.content = content;
		this.priority = priority;
		this.husband = husband;
		this.isCompleted = isCompleted;
		this.weight = weight;
		this.fruit = fruit;
	}

	public int getId() {
		return id;
	}

	public int getWeek() {
		return week;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getHusband() {
		return husband;
	}

	public int getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(int isCompleted) {
		this.isCompleted = isCompleted;
	}

}
