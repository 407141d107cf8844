/*
 * Plain holder for a task's result: the count of objects done and a flag, set through
 * PWO.setReport or directly.
 */
package com.solvovex.framework.pwe.core;

/**
 * 任务完成情况类
 */
public class PlanedWorkReport {
	private int objectDoneNumber;
	private boolean existsObjectToDual;

	public int getObjectDoneNumber() {
		return objectDoneNumber;
	}

	public void setObjectDoneNumber(int objectDoneNumber) {
		this.objectDoneNumber = objectDoneNumber;
	}

	public boolean getExistsObjectToDual() {
		return existsObjectToDual;
	}

	public void setExistsObjectToDual(boolean existsObjectToDual) {
		this.existsObjectToDual = existsObjectToDual;
	}
}
