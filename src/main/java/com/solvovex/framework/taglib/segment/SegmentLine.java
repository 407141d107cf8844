/*
 * Tracks one row of a segment: the items placed in it, in order, and how many of the segment's
 * columns are still free.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.taglib.segment.widgets.SegmentMessageTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentTitleTagImpl;

import java.util.ArrayList;

/**
 * 描述 : 分段区中的一行。
 */
public class SegmentLine {
	private ArrayList<SegmentElementImplI> itemList = new ArrayList<SegmentElementImplI>();

	/**
	 * Not clamped: in a 4-column line, adding items of colspan 3 and then 2 leaves -1.
	 */
	private int remainingColCount;

	/**
	 * 方法描述 : 创建一个新行的实例，并初始化剩余可用列数为整个分段区所指定的列数。
	 */
	public SegmentLine(int segmentColCount) {
		this.remainingColCount = segmentColCount;
	}

	/*******************************************************************************************
	 * 
	 * 方法描述 : 将指定的标签添加到当前的行中，并根据标签的可配置数据更新当前行的可用列数。
	 * 
	 * @参数 : @SegmentElementImplI i
	 * 
	 * @返回值 : 无
	 * 
	 ******************************************************************************************/
	public void addItem(SegmentElementImplI i) {

		if (i != null) // 非 NULL 时才进行相关更新操作
		{
			this.itemList.add(i);
			// A title or message sets the count to 0 whatever its colspan, so the line reads as
			// full even if other items came before it.
			if (i instanceof SegmentTitleTagImpl || i instanceof SegmentMessageTagImpl) // 块标题、消息独占一行
			{
				this.remainingColCount = 0;
			} else // 其它项 保留指定的列数。
			{

				this.remainingColCount -= i.getItemColspan();
			}
		}
	}

	/**
	 * 方法描述 : 返回当前行中包含的标签列表。
	 * 
	 * @参数 : @return
	 * 
	 * @返回值 : ArrayList
	 */
	public ArrayList<SegmentElementImplI> getItemList() {
		// The live list is returned, so changes made through it affect this line.
		return itemList;
	}

	/**
	 * 方法描述 : 返回当前行中剩下的可用列数。
	 * 
	 * @参数 : @return
	 * 
	 * @返回值 : int
	 */
	public int getRemainingColCount() {
		return remainingColCount;
	}

	public void setRemainingColCount(int remainingColCount) {
		this.remainingColCount = remainingColCount;
	}
}
