package com.solvovex.framework.taglib.sprompt;

/*
 * 进度条接口
 */
public interface SPrompt {
	/*
	 * 设置进度条的总步骤
	 */
	public void setTotalSteps(int steps);
	
	/*
	 * 获取进度条的总步骤
	 */
	public int getTotalSteps();
	
	/*
	 * 获取进度条的当前步
	 */
	public int getCurrentSteps();
	
	/*
	 * 进度条前进n步
	 */
	public void moveForword(int steps);
	
	/**
	 * 移动进度条到第n步
	 * @param steps
	 */
	public void moveTo(int steps);
	
	/**
	 * 输出提示信息
	 * @param msg
	 */
	public void prompt(String msg);
	
	/**
	 * 完成进度条
	 */
	public void complete();
	
	/**
	 * 完成进度条并给予提示信息
	 * @param msg
	 */
	public void complete(String msg);
	
	/**
	 * 终止进度条显示
	 */
	public void terminate();
	
	/*
	 * 终止进度条显示并给予提示信息
	 */
	public void terminate(String msg);

	/*
	 * 判断当前进度条是否处于正在终止状态
	 */
	public boolean isTerminating();
	
	/**
	 * 关闭进度条显示面板
	 */
	public void close();
}
