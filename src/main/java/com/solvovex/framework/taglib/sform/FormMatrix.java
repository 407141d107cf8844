/*
 * Lays form elements out as an ordered list of FormLine rows for a form of formColCount columns.
 * newLine appends a row that starts with the full column count and makes it the current row, which
 * getCurrentLine returns until the next newLine call.
 */
package com.solvovex.framework.taglib.sform;

import java.util.ArrayList;

public class FormMatrix {

    /**
     * 表单列数
     */
    private int formColCount;

    /**
     * 新建的当前行
     */
    private FormLine currentLine;

    /**
     * 按顺序每行的元素
     */
    private ArrayList<FormLine> formLineList;

    /**
     * 构造器
     * @param formColCount
     */
    public FormMatrix(int formColCount) {
        this.formColCount = formColCount;
        this.formLineList = new ArrayList<FormLine>();
    }

    /**
     * 新建空白行
     * @return
     */
    public FormLine newLine() {
        // The column count is read when the row is created, so setFormColCount only affects rows
        // created afterwards.
        FormLine line = new FormLine(formColCount);
        formLineList.add(line);
        this.currentLine = line;
        return line;
    }

    /**
     * 获取第N行  从1开始计数
     * @param i
     * @return
     */
    public FormLine getFormLine(int i) {

        // Counting starts at 1: with 3 rows, getFormLine(3) returns the last row and
        // getFormLine(4) returns null.
        return formLineList.size() >= i ? formLineList.get(i - 1) : null;
    }

    /**
     * 获取当前行
     * @return
     */
    public FormLine getCurrentLine() {

        return this.currentLine;
    }

    /**
     * 获取行列表
     * @return
     */
    public ArrayList<FormLine> getFormLineList() {

        return this.formLineList;
    }

    /**
     * 设置表单列数
     * @param colCount
     */
    public void setFormColCount(int colCount) {

        this.formColCount = colCount;
    }
}
