/*
 * Holds one row of form elements and how many of the form's columns it still has free. Each added
 * element lowers that count by its colspan, while a FullColspanElement sets it to zero.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.taglib.sform.widgets.FullColspanElement;

import java.util.ArrayList;

public class FormLine {
	/**
	 * 每行元素
	 */
	private ArrayList<FormElementImplI> itemList = new ArrayList<FormElementImplI>();

	/**
	 * 当前行剩余列数
	 */
	private int remainingColCount;

	/**
	 * 构造函数
	 * 
	 * @param remainingColCount
	 *            初始剩余列数
	 */
	public FormLine(int remainingColCount) {
		this.remainingColCount = remainingColCount;
	}

	/**
	 * 添加一个表单元素标签
	 * 
	 * @param tag
	 */
	public void addItem(FormElementImplI tag) {
		// Null tags are ignored and leave the count unchanged.
		if (tag == null) {
			return;
		}
		itemList.add(tag);
		if (tag instanceof FullColspanElement) {
			remainingColCount = 0;
		} else {
			// Example: 6 free columns minus a colspan of 4 leaves 2. A colspan larger than what is
			// left drives the count below zero, since nothing clamps it.
			remainingColCount -= tag.getItemColspan();
		}
	}

	/**
	 * 获取当前行剩余列数
	 * 
	 * @return
	 */
	public int getRemainingColCount() {
		return remainingColCount;
	}

	
	/**
	 * 获取当前行所有元素
	 * 
	 * @return
	 */
	public ArrayList<FormElementImplI> getItemList() {
		return itemList;
	}
}
