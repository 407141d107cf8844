package com.solvovex.framework.printer.excelStru;

/**
 * One break-column block from the template setting 分栏={{A1:C3=n}}: the template area from
 * (startColumn,startRow) to (endColumn,endRow) is printed breakColumns times side by side.
 */
public class BreakColumn {
	private int startColumn;
	private int endColumn;
	private int startRow;
	private int endRow;
	private int breakColumns;

	public BreakColumn(int startColumn, int endColumn, int startRow, int endRow, int breakColumns) {
		this.startColumn = startColumn;
		this.endColumn = endColumn;
		this.startRow = startRow;
		this.endRow = endRow;
		this.breakColumns = breakColumns;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getBreakColumns() {
		return breakColumns;
	}

	// 一栏的列数
	public int getBreakColumnLen() {
		return endColumn - startColumn + 1;
	}
}
