/*
 * Lays out a segment as an ordered list of lines. newLine appends a line with every column free
 * and makes it current, and lines can be read back by 1-based position.
 */
package com.solvovex.framework.taglib.segment;

import java.util.ArrayList;

/**
 * 描述 : 分段区 矩阵实例。
 */
public class SegmentMatrix {
	/**
	 * Null until newLine is first called.
	 */
	private SegmentLine currentLine; // 当前所在行信息。

	private ArrayList<SegmentLine> segmentLineList = new ArrayList<SegmentLine>(); // 行信息列表。

	private int segmentColCount; // 分段区的总列数。

	// 创建矩阵时保存矩阵的总列数。
	public SegmentMatrix(int colCount) {
		this.segmentColCount = colCount;
	}

	/*******************************************************************************************
	 * 
	 * 方法描述 : 增加一个新行到矩阵末尾，并将其设为当前行，返回这个新行。
	 * 
	 * @参数 : @return
	 * 
	 * @返回值 : SegmentLine
	 * 
	 ******************************************************************************************/
	public SegmentLine newLine() {
		SegmentLine line = new SegmentLine(this.segmentColCount);
		this.segmentLineList.add(line);
		this.currentLine = line;
		return line;
	}

	public SegmentLine getCurrentLine() {
		return currentLine;
	}

	public void setCurrentLine(SegmentLine currentLine) {
		this.currentLine = currentLine;
	}

	/**
	 * 方法描述 : 获取指定行（从1开始计数）的行信息数据。
	 * 
	 * @参数 : @param lineID
	 * @参数 : @return
	 * 
	 * @返回值 : SegmentLine
	 */
	public SegmentLine getSegmentLine(int lineID) {
		// With 3 lines, lineID 3 gives index 2 and lineID 4 gives null; a lineID of 0 or less
		// reaches get with a negative index and throws.
		return segmentLineList.size() >= lineID ? segmentLineList.get(lineID - 1) : null;
	}

	/*
	 * 返回分段区的行信息列表。
	 */
	public ArrayList<SegmentLine> getSegmentLineList() {
		return segmentLineList;
	}

	/**
	 * 分段内是否包含linkbutton
	 */
	public boolean hasLinkButton = false;
}
