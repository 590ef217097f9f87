/*
 * Holds a task id and a raw parameter map, both set once in the constructor.
 */
package com.selnotix.emp.android.logic;

import java.util.Map;

public class Task {

	private int taskID;
	private Map taskParam;

	public Task(int taskID, Map taskParam) {
		this.taskID = taskID;
		this.taskParam = taskParam;
	}

	public int getTaskID() {
		return taskID;
	}

	public Map getTaskParam() {
		return taskParam;
	}
}
