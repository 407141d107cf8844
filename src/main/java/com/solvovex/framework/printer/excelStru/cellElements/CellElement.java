/*
 * Base of the parsed parts of a template cell expression: each subclass turns its value into text
 * through getResult with the print data, and parentCell links each part back to its owning
 * ExcelCell.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.parse.ParseException;

/**
 * Cell元素基类.模板单元格表达式解析后的每个元素均继承本类。
 * value是元素的内容(文本或内层元素),nextElement是用加号(+)串联的下一个元素。
 */
public abstract class CellElement {

    protected String operator = null;

    protected Object value = null;

    private CellElement nextElement = null;

    private ExcelCell parentCell = null;

    public abstract String getResult(PrintInfo pi);

    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The throws clause lets an overriding subclass reject a value while the expression is being
     * parsed.
     */
    public void setValue(Object value) throws ParseException {
        this.value = value;
    }

    public CellElement getNextElement() {
        return nextElement;
    }

    public void setNextElement(CellElement nextElement) {
        this.nextElement = nextElement;
    }

    public ExcelCell getParentCell() {
        return parentCell;
    }

    public void setParentCell(ExcelCell parentCell) {
        this.parentCell = parentCell;
    }
}
