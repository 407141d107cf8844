/*
 * Holds the rows of one mobile grid and carries out the grid's row, selection, validation, summing
 * and JSON operations on them. fillData must run first; it tags each row with a hidden selection
 * flag, normalizes each typed cell by the type map, and wraps the rows in the MDSView that every
 * other method reads or changes. The column maps given to the constructor decide normalization,
 * which cells setCellValue converts, which columns doToJson writes out, and which columns may be
 * summed. Row positions passed in are 0-based, but messages and JSON results report them 1-based.
 * The grid's own page and move logic calls these methods by position.
 */
package com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so that the grid state can be stored between requests. All of it lives in the
 * fields below, with the row data in dataSource.
 */
public class MGridDataSource implements Serializable {
    public static final String COLUMN_TYPE_DATE = "date";
    public static final String COLUMN_TYPE_STRING = "string";
    public static final String COLUMN_TYPE_NUMBER = "number";
    public static final String COLUMN_TYPE_CHECKBOX = "checkbox";
    /**
     * Hidden per-row key that holds the selection state as a Boolean. fillData, appendRow and
     * insertRow set it on every row they add, and doToJson always writes it out, as false when a
     * row lacks it.
     */
    private static final String SELECTED_STATE_COLUMN_KEY = "_row_selected";
    private static final long serialVersionUID = 6600998722170775302L;
    /**
     * A string literal is interned, so every instance of this class that locks on this field in
     * fillData shares one lock object.
     */
    private final String signal = "__signal";
    /**
     * Only stored and returned by the current-row accessors; no other method here reads it.
     */
    private int currentRowPoint;
    /**
     * Null until fillData or clear runs, so one of those two must be called before any method that
     * reads rows. It is used as a List, through Collections.swap and position lookups, and as a
     * DataStore.
     */
    private MDSView dataSource;
    private String name = null;
    private String title = null;
    /**
     * Column name to type, read only by the sum methods to check that a column exists and is of
     * type "number".
     */
    private HashMap<String, String> columConfig = null;
    private HashMap<String, String> columNames = null;
    private ArrayList<String> requriedColumn = null;
    private ArrayList<String> sumColumn = null;
    /**
     * Column name to one of the COLUMN_TYPE_* values. It drives normalization, setCellValue and
     * the checkbox and number rules in checkRequired.
     */
    private HashMap<String, String> columType = null;
    /**
     * Column name to the date pattern used to parse String cells of date columns during
     * normalization.
     */
    private HashMap<String, String> dateColumnSourceMask;


    /**
     * @param columConfig         数据列名及其类型 键值对
     * @param columNames          数据列名及其显示描述 键值对
     * @param requriedColumn      必填校验列名
     * @param sumColumn           求和列名
     * @param columType           列名及其类型信息 键值对
     * @param dateColumnSourceMask 日期列名及其数据来源格式 键值对
     */
    public MGridDataSource(HashMap<String, String> columConfig, HashMap<String, String> columNames, ArrayList<String> requriedColumn, ArrayList<String> sumColumn, HashMap<String, String> columType, HashMap<String, String> dateColumnSourceMask) {
        // The arguments are kept as given, not copied, so addRequiredColumn and
        // removeRequiredColumn change the caller's requriedColumn list.
        this.columConfig = columConfig;
        this.requriedColumn = requriedColumn;
        this.sumColumn = sumColumn;
        this.columNames = columNames;
        this.columType = columType;
        this.dateColumnSourceMask = dateColumnSourceMask;
    }

    /**
     * 按列声明的数据类型规范行中各单元格的数据
     *
     * @param rowData
     */
    @SuppressWarnings("unchecked")
    private void normalizeRowDataByColumnDataType(DataObject rowData) throws AppException {
        if (rowData == null) {
            throw new AppException("normalizeRowDataByColumnDataType传入的参数【rowData】为null，请检查!");
        }

        // Every column named in columType is written back into the row, even one the row lacked. A
        // missing cell then gets its type's default, for example "0" for checkbox, "" for string,
        // 0 for number and null for date.
        if (columType.size() > 0) {
            Iterator<String> iterator = this.columType.keySet().iterator();
            while (iterator.hasNext()) {
                String colName = iterator.next();
                String colType = columType.get(colName);
                // Cells are read with a null default, so an absent key and an explicit null get
                // the same treatment.
                rowData.put(colName, normalizeCellDataByDataType(colName, rowData.getObject(colName, null), colType));
            }
        }
    }

    /**
     * 对单个单元格中的数据进行类型化
     *
     * @param colName
     * @param value
     * @return
     * @throws AppException
     */
    private Object normalizeCellDataByDataType(String colName, Object value, String type) throws AppException {
        // The type string is matched without regard to case. An unrecognised type falls through to
        // the final else and is returned unchanged.
        if (MGridDataSource.COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(type)) {//checkbox类型
            if (value == null) {
                value = "0";
            } else {
                if (value instanceof String) {
                    String t = (String) value;
                    // Only the exact string "1" stays checked. Any other string, such as "true" or
                    // "", becomes "0".
                    if ("1".equals(t)) {

                    } else {
                        value = "0";
                    }
                } else {
                    // Reached for any non-String value, so a Boolean or an Integer 1 in a checkbox
                    // column stops the whole fillData.
                    throw new AppException("Grid中的<ng:gridCheckbox>列【" + colName + "】能接收的数据只能选自于【\"\"、null、\"0\"、\"1\"】，当前值为【" + value + "】，请检查!");
                }
            }
        } else if (MGridDataSource.COLUMN_TYPE_STRING.equalsIgnoreCase(type)) {//通用字符串数据
            if (value == null) {
                value = "";
            } else {
                // Strings, and values of types other than Integer and Double, are kept as they
                // are. An Integer 5 becomes "5" and a Double 2.5 becomes "2.5".
                if (value instanceof String) {
                } else if (value instanceof Integer) {
                    value = Integer.toString(((Integer) value).intValue());
                } else if (value instanceof Double) {
                    value = Double.toString(((Double) value).doubleValue());
                }

            }
        } else if (MGridDataSource.COLUMN_TYPE_DATE.equalsIgnoreCase(type)) {//日期类型
            if (value == null) {//不对null作处理
            } else {
                // A blank or all-space string becomes null. A Date, or a value of any other type,
                // is kept unchanged.
                if (value instanceof String) {
                    String t = (String) value;
                    if ("".equals(t.trim())) {
                        value = null;
                    } else {
                        // A non-blank String needs a sourceMask for this column, or normalization
                        // throws. For example, with mask yyyy-MM-dd the value "2020-01-31" is
                        // parsed into a Date.
                        String sourceMask = this.dateColumnSourceMask.get(colName);
                        if (sourceMask == null || "".equals(sourceMask)) {
                            throw new AppException("Grid中的<ng:gridTextInput>日期类型列【" + colName + "】的日期数据来源为String类型，但未在标签上配置【sourceMask】属性，请检查!");
                        }
                        try {
                            // The parse error is replaced by a message naming the column, the
                            // value and the mask, and the original exception is not attached.
                            value = DateUtil.stringToDate(t, sourceMask);
                        } catch (AppException e) {
                            throw new AppException("Grid中的<ng:gridTextInput>日期类型列【" + colName + "】，将数据【" + t + "】按照sourceMask【" + sourceMask + "】进行转换时出错，请检查数据源格式是否与标签上配置的sourceMask属性相匹配!");
                        }
                    }
                } else if (value instanceof Date) {
                } else {

                }
            }
        } else if (MGridDataSource.COLUMN_TYPE_NUMBER.equalsIgnoreCase(type)) {//数字类型
            // Null and blank strings become the Integer 0. A non-blank string is only checked by
            // stringToDouble and stays a String, so sums later parse it again. Non-String values
            // pass through untouched.
            if (value == null) {
                value = 0;
            } else {
                if (value instanceof String) {
                    String t = (String) value;
                    if ("".equals(t.trim())) {
                        value = 0;
                    } else {
                        // On failure the original AppException is kept as the cause.
                        try {
                            //仅校验能否转为数字，原值保持不变
                            StringUtil.stringToDouble(t);
                        } catch (AppException e) {
                            throw new AppException("Grid中的<ng:gridTextInput>数字类型列【" + colName + "】，数据【" + t + "】不能转为Number类型，请检查!", e);
                        }
                    }
                }
            }
        } else {

        }
        // The result is either the given value or its type's default. The caller writes it back
        // under the same column name.
        return value;
    }


    /**
     * Returns the value just stored, so a caller can set the row and use the result in one step.
     */
    public int setCurrentRowNumber(int currentRowNumber) {
        this.currentRowPoint = currentRowNumber;
        return this.currentRowPoint;
    }

    /**
     * 返回Grid自己维护的当前行号
     *
     * @return
     */
    public int getCurrentRowNumber() {
        return this.currentRowPoint;
    }

    /**
     * 获取Grid数据源「startRowNumber,endRowNumber」中的行；
     * 即DataSource的第startRowNumber行～第endRowNumber行（序号从0开始）
     *
     * @param startRowNumber
     * @param endRowNumber
     * @return
     */
    public DataStore getRowsDS(int startRowNumber, int endRowNumber) throws AppException {
        // Row positions are 0-based and inclusive on both ends.
        DataStore vds = new DataStore(endRowNumber - startRowNumber);
        // Only the upper bound is clamped. For example, with 5 rows a request for (3, 10) becomes
        // (3, 4) and returns two rows. If start is past the clamped end, the result is empty.
        if (endRowNumber >= this.dataSource.size()) {
            endRowNumber = this.dataSource.size() - 1;
        }
        // The rows are added as the same objects found in dataSource, not through clone().
        for (int i = startRowNumber; i <= endRowNumber; i++) {
            vds.addRow(dataSource.getRow(i));
        }
        return vds;
    }

    /**
     * 获取Grid「startRowNumber,endRowNumber」中的行的数据
     * 用于设置Grid 分页显示中每个页面下显示的行数据
     *
     * @param startRowNumber
     * @param endRowNumber
     * @return
     */
    public String getPagedRows(int startRowNumber, int endRowNumber) throws AppException {
        // Produces {"total":N,"rows":[...]} for one page, where the page is the same inclusive
        // range that getRowsDS clamps.
        DataStore resultDS = getRowsDS(startRowNumber, endRowNumber);
        String s = null;
        JSONObject json = new JSONObject();
        try {
            // "total" is the size of the whole source, not only the number of rows on this page.
            json.put("total", dataSource.size());
            // The rows go through DataStore.toJSON, not through doToJson, so the column list in
            // columNames plays no part in this output.
            json.put("rows", new JSONArray(resultDS.toJSON()));
            s = json.toString();
        } catch (JSONException e) {
            throw new AppException("构造json信息出错，错误信息为：" + e.getMessage());
        }
        return s;
    }

    /**
     * 获取Grid数据源[startRowNumber,endRowNumber]中的行的数据
     * 即DataSource的第startRowNumber行～第endRowNumber行（序号从0开始）
     *
     * @param startRowNumber
     * @param endRowNumber
     * @return
     */
    public String getRows(int startRowNumber, int endRowNumber) throws AppException {
        return toJson(getRowsDS(startRowNumber, endRowNumber));
    }

    public String getRow(int rowNumber) throws AppException {
        return getRows(rowNumber, rowNumber);
    }

    public String getCellValue(int rowNumber, String colName) throws AppException {
        // Lowercased first, so cell lookups here ignore case. Callers such as checkRequired and
        // checkRepeatedKeys pass names in any case.
        colName = colName.toLowerCase();
        Object cellValue = dataSource.getRow(rowNumber).getObject(colName, "");
        String strCellValue;
        if (cellValue == null) {
            cellValue = "";
        }
        // Dates use the yyyyMMddHHmmss form, which setCellValue parses back and doToJson also
        // writes, so a value read here can be written back unchanged. Every other value uses
        // toString, so an absent or null cell gives "" and the result is never null.
        if (cellValue instanceof Date) {
            Date dateValue = (Date) cellValue;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            strCellValue = sdf.format(dateValue);
        } else {
            strCellValue = cellValue.toString();
        }
        return strCellValue;
    }

    /**
     * 获取由所有行的副本组成的数据行
     *
     * @return
     */
    public DataStore getAllDS() throws AppException {
        // Each row is passed through clone() in the order of dataSource.
        DataStore selectedRows = new DataStore();
        for (DataObject row : dataSource) {
            selectedRows.addRow(row.clone());
        }
        return selectedRows;
    }

    /**
     * 获取由选中的行组成的数据行
     * 结果集中的行的次序为原始行的次序
     *
     * @return
     */
    public DataStore getSelectedDS() throws AppException {
        DataStore selectedRows = new DataStore();
        for (DataObject row : dataSource) {
            // getBoolean on the selection key: rows added by fillData, appendRow and insertRow
            // always carry it.
            if (row.getBoolean(MGridDataSource.SELECTED_STATE_COLUMN_KEY)) {
                selectedRows.addRow(row.clone());
            }
        }
        return selectedRows;
    }

    /**
     * 返回由选中的行的行号（从1开始）组成的JSON数组字符串
     *
     * @return 选中行行号组成的JSON数组字符串
     * @throws AppException
     */
    public String getSelectedRows() throws AppException {
        JSONArray selectedRowsNum = new JSONArray();
        DataObject row = new DataObject();
        // The result is 1-based positions. For example, if rows 0 and 2 are selected, the result
        // is "[1,3]".
        for (int i = 0; i < dataSource.size(); i++) {
            if (dataSource.get(i).getBoolean(MGridDataSource.SELECTED_STATE_COLUMN_KEY)) {
                selectedRowsNum.put(i + 1);
            }
        }
        return selectedRowsNum.toString();
    }

    public String getAllRowData() throws AppException {
        // Writes every row through doToJson, so only the columNames columns and the selection flag
        // appear.
        return toJson(this.dataSource);
    }

    public String getSelectedRowData() throws AppException {
        return toJson(getSelectedDS());
    }

    public int getRowCount() {
        return dataSource.rowCount();
    }

    /**
     * @return 已经选中行的行数
     * @throws AppException
     */
    public int getSelectedRowCount() throws AppException {
        // Counts by building the full cloned selection, so its cost grows with the number of
        // selected rows.
        return getSelectedDS().size();
    }

    public int fillData(DataStore rows) throws AppException {
        // Normalizing and replacing dataSource happen under the shared lock. The count returned
        // afterwards is read outside it.
        synchronized (signal) {
            for (DataObject row : rows) {
                // Rows without the selection key get false, so every later getBoolean on the key
                // finds a value.
                Boolean selected = row.getBoolean(MGridDataSource.SELECTED_STATE_COLUMN_KEY, false);
                row.put(MGridDataSource.SELECTED_STATE_COLUMN_KEY, selected);
                // The passed rows are changed in place and then become the grid's data. The
                // caller's DataStore is the one MDSView is built from.
                this.normalizeRowDataByColumnDataType(row);//根据用户声明的该列的数据类型进行数据输出的规范化
            }
            // Replaces the whole data set, so any filter or order set on the previous view is not
            // carried over.
            dataSource = new MDSView(rows);
        }
        return dataSource.rowCount();
    }

    /**
     * 在指定的行号给的单元格设置数据
     *
     * @param rowIndex 从0开始计数
     * @param colName  数据源的列的名字
     * @param value
     */
    public void setCellValue(int rowIndex, String colName, String value) throws AppException {
        // Values arrive as strings and are converted by the column type in columType. A column
        // with no entry there, or an unrecognised type, matches no branch, so nothing is written.
        if (rowIndex < 0) {
            throw new AppException("GridDataSource.setCellValue入参【rowIndex】不能小于0，请检查!");
        }
        if (colName == null || "".equals(colName)) {
            throw new AppException("GridDataSource.setCellValue入参【colName】不能为空，请检查!");
        }

        try {
            // Lowercased before the type lookup and the put, so columType keys must be lowercase
            // to be found.
            colName = colName.toLowerCase();
            String colDataType = columType.get(colName);
            // Only "0" and "1" are accepted; null or "" becomes "0". Unlike normalization, any
            // other string is an error here rather than being set to "0".
            if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colDataType)) {
                if (value == null || "".equals(value)) {
                    value = "0";
                } else {
                    if ("0".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)) {
                    } else {
                        throw new AppException("gridCheckbox列【" + colName + "】识别不了即将填充的值【" + value + "】，请检查! gridCheckbox列能识别的值只能是【\"0\"、\"1\"、null、\"\"】中的一种!");
                    }
                }

                this.dataSource.put(rowIndex, colName, value);
            } else if (COLUMN_TYPE_DATE.equalsIgnoreCase(colDataType)) {
                // A non-empty value must be in yyyyMMddHHmmss form, for example "20240131093000",
                // which is the same form getCellValue and doToJson produce.
                if (value == null || "".equals(value)) {
                    this.dataSource.put(rowIndex, colName, null);
                } else {
                    Date dateValue = DateUtil.stringToDate(value, "yyyyMMddHHmmss");
                    this.dataSource.put(rowIndex, colName, dateValue);
                }
            } else if (COLUMN_TYPE_NUMBER.equals(colDataType)) {
                // Stored as a Double even when the cell held an Integer or String before, so a
                // later sum takes its Double branch. Null or "" gives 0.0.
                Double doubleValue = 0.0;
                if (value == null || "".equals(value)) {
                } else {
                    doubleValue = StringUtil.stringToDouble(value);
                }
                this.dataSource.put(rowIndex, colName, doubleValue);
            } else if (COLUMN_TYPE_STRING.equals(colDataType)) {
                if (value == null || "".equals(value)) {
                    value = "";
                }
                this.dataSource.put(rowIndex, colName, value);
            }


        } catch (AppException ex) {
            // Wraps any conversion error with the 1-based row number, the column and the raw
            // value.
            throw new AppException("处理第【" + (rowIndex + 1) + "】行，【" + colName + "】列，【" + value + "】数据时发生异常!", ex);
        }
    }

    /**
     * 先规范数据结构，再追加行
     *
     * @return
     */
    public int appendRow() throws AppException {
        // The new row goes through the same defaults as filled rows, so each typed column exists
        // with its default value.
        DataObject newRow = new DataObject();
        newRow.put(MGridDataSource.SELECTED_STATE_COLUMN_KEY, new Boolean(false));//追加的行数据默认为不选中
        this.normalizeRowDataByColumnDataType(newRow);//根据用户声明的该列的数据类型进行数据输出的规范化
        // Returns the new row count, which is the 1-based position of the row just appended.
        dataSource.appendRow(newRow);
        return dataSource.rowCount();
    }

    //rowNumber 从0开始计数
    public int insertRow(int rowNumber) throws AppException {
        DataObject newRow = new DataObject();
        newRow.put(MGridDataSource.SELECTED_STATE_COLUMN_KEY, new Boolean(false));//追加的行数据默认为不选中
        this.normalizeRowDataByColumnDataType(newRow);//根据用户声明的该列的数据类型进行数据输出的规范化
        // The new row takes position rowNumber, and the rows from there on shift down one. The
        // position is returned unchanged.
        dataSource.insertRow(rowNumber, newRow);
        return rowNumber;
    }

    /**
     * Returns the row's new 0-based position. Row 0 cannot move up and returns 0.
     */
    public int moveUp(int rowIndex) {
        if (rowIndex != 0) {
            swap(rowIndex, rowIndex - 1);
            rowIndex--;
        }
        return rowIndex;
    }

    /**
     * The last row cannot move down and its position is returned as given.
     */
    public int moveDown(int rowIndex) {
        if (rowIndex != dataSource.rowCount() - 1) {
            swap(rowIndex, rowIndex + 1);
            rowIndex++;
        }
        return rowIndex;
    }

    public int moveTop(int rowIndex) {

        if (rowIndex != 0) {

            // Successive neighbour swaps keep the order of the other rows. For example, moving row
            // 3 swaps (3,2), (2,1) and (1,0), and rows 0 to 2 each shift down one.
            for (int i = rowIndex; i > 0; i--) {
                swap(i, i - 1);
            }
            rowIndex = 0;
        }

        return rowIndex;
    }

    public int moveBottom(int rowIndex) {
        if (rowIndex != dataSource.rowCount() - 1) {
            // The row bubbles one step at a time to the last position. The others keep their order
            // and each move up one.
            for (int i = rowIndex; i < dataSource.rowCount() - 1; i++) {
                swap(i, i + 1);
            }
            rowIndex = dataSource.rowCount() - 1;
        }
        return rowIndex;
    }

    private void swap(int i, int j) {
        // Works on the MDSView as a List, so this and every move method change the order of
        // dataSource in place.
        Collections.swap(dataSource, i, j);
    }

    /**
     * 删除指定的行
     *
     * @param rowNumber 从0开始计数
     * @return 被删除的行号
     */

    public int deleteRow(int rowNumber) throws AppException {
        // Returns the given position, not the row count.
        dataSource.deleteRow(rowNumber);
        return rowNumber;
    }

    /**
     * 清空Grid数据源中的数据结果
     */
    public void clear() throws AppException {
        // Only the rows are dropped. The column maps, name and title stay, so the grid can be
        // filled again.
        dataSource = new MDSView(new DataStore());
    }

    /**
     * 选中所有行，包括filter不过滤的
     */
    public void selectAll() throws AppException {
        // Skipped on an empty grid, since selectByRange would reject the range (0, -1).
        if (dataSource.rowCount() > 0) {
            selectByRange(0, dataSource.rowCount() - 1);
        }
    }

    /**
     * 选中一定范围的行，范围内所有的行，包括filter不过滤的
     * 0为起始行行号
     *
     * @param from 开始行
     * @param to   结束行
     */
    public void selectByRange(int from, int to) throws AppException {
        // The range is 0-based and inclusive. It is checked fully before any row changes, so a bad
        // range leaves the selection as it was.
        if (from < 0) {
            throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
        }
        if (to >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数[" + dataSource.rowCount() + "]。");
        }
        if (from > to) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能小于from[" + from + "]。");
        }

        // Sets the flag on each row, so rows already selected stay selected.
        for (int i = from; i <= to; i++) {
            dataSource.put(i, MGridDataSource.SELECTED_STATE_COLUMN_KEY, true);
        }
    }

    /**
     * 不选择所有行，包括filter不过滤的
     */
    public void unselectAll() throws AppException {
        // Skipped on an empty grid for the same reason as selectAll.
        if (dataSource.rowCount() > 0) {
            unselectByRange(0, dataSource.rowCount() - 1);
        }
    }

    /**
     * 不选择一定范围的行，范围内所有的行，包括filter不过滤的
     * 0为起始行行号
     *
     * @param from 起始行
     * @param to   结束行
     */
    public void unselectByRange(int from, int to) throws AppException {
        if (from < 0) {
            throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
        }
        if (to >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数[" + dataSource.rowCount() + "]。");
        }
        if (from > to) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能小于from[" + from + "]。");
        }

        for (int i = from; i <= to; i++) {
            dataSource.put(i, MGridDataSource.SELECTED_STATE_COLUMN_KEY, false);
        }
    }

    /**
     * 反向选择所有行，包括filter不过滤的
     *
     * @throws AppException
     */
    public void invertSelect() throws AppException {
        // Flips each row's flag in turn. For example, a selection of rows {0,2} in a four-row grid
        // becomes {1,3}.
        for (int i = 0; i < dataSource.rowCount(); i++) {
            boolean selected = dataSource.getBoolean(i, MGridDataSource.SELECTED_STATE_COLUMN_KEY);
            if (selected) {
                dataSource.put(i, MGridDataSource.SELECTED_STATE_COLUMN_KEY, false);
            } else {
                dataSource.put(i, MGridDataSource.SELECTED_STATE_COLUMN_KEY, true);
            }
        }
    }

    /**
     * 选中指定的行，行号从0开始，包括filter不过滤的
     *
     * @param rowNumbers
     */
    public void selectByArray(ArrayList<Integer> rowNumbers) throws AppException {
        // The positions are handled in order. An invalid one throws after the earlier ones are
        // already selected.
        for (Integer rowNumber : rowNumbers) {
            this.selectRow(rowNumber);
        }
    }

    /**
     * 不选中指定的行，行号从0开始，包括filter不过滤的
     *
     * @param rowNumbers
     */
    public void unselectByArray(ArrayList<Integer> rowNumbers) throws AppException {
        for (Integer rowNumber : rowNumbers) {
            this.unselectRow(rowNumber);
        }
    }

    public void selectRow(int rowNumber) throws AppException {
        // The position must be in 0..rowCount-1. This and the same check in unselectRow and
        // isRowSelected share one message.
        if (rowNumber < 0 || rowNumber >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，rowNumber[" + rowNumber + "]不能小于0，不能大于总行数[" + dataSource.rowCount() + "]。");
        }

        dataSource.put(rowNumber, MGridDataSource.SELECTED_STATE_COLUMN_KEY, true);
    }

    /**
     * 取消选中该行号的一行
     *
     * @param rowNumber
     */
    public void unselectRow(int rowNumber) throws AppException {
        if (rowNumber < 0 || rowNumber >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，rowNumber[" + rowNumber + "]不能小于0，不能大于总行数[" + dataSource.rowCount() + "]。");
        }

        dataSource.put(rowNumber, MGridDataSource.SELECTED_STATE_COLUMN_KEY, false);
    }

    /**
     * Applies the same bounds check as selectRow, so an out-of-range position throws instead of
     * returning false.
     */
    public boolean isRowSelected(int rowNumber) throws AppException {
        if (rowNumber < 0 || rowNumber >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，rowNumber[" + rowNumber + "]不能小于0，不能大于总行数[" + dataSource.rowCount() + "]。");
        }
        return dataSource.getBoolean(rowNumber, MGridDataSource.SELECTED_STATE_COLUMN_KEY);
    }

    /**
     * 校验必填列是否为空，必填的checkbox列是否已选中
     *
     * @param para 格式：scope	:	"all"，检查全部行；“selected” ,检查选中行；
     *             columnZeroDisplayAsEmptyInfo : 各数字列0值是否显示为空的JSON配置
     * @return
     * @throws BusinessException
     * @throws AppException
     * @throws JSONException
     */
    public boolean checkRequired(DataObject para) throws BusinessException, AppException, JSONException {
        // The title, if set, is wrapped for the error message; otherwise the message names no
        // grid.
        String gridTitle = "";
        if (title != null && !"".equals(title)) {
            gridTitle = "【" + title + "】";
        } else {
        }
        // Both keys are read from para. columnZeroDisplayAsEmptyInfo must be a JSON object text,
        // or the JSONObject constructor throws JSONException.
        String scope = para.getString("scope");
        String columnZeroDisplayAsEmptyInfo = para.getString("columnZeroDisplayAsEmptyInfo");

        JSONObject zeroDisplayConfig = new JSONObject(columnZeroDisplayAsEmptyInfo);
        if ("all".equals(scope)) {
            for (int i = 0; i < dataSource.rowCount(); i++) {
                for (int j = 0; j < requriedColumn.size(); j++) {
                    String requriedColumnName = requriedColumn.get(j);

                    // Cells are read through getCellValue, so dates appear as yyyyMMddHHmmss,
                    // numbers by toString, and missing cells as "".
                    String cellValue = this.getCellValue(i, requriedColumnName);
                    String colType = columType.get(requriedColumnName);
                    // For a required number column, the config must hold a boolean under that
                    // column's name. org.json getBoolean throws JSONException when the key is
                    // absent.
                    if (MGridDataSource.COLUMN_TYPE_NUMBER.equals(colType)) {
                        Boolean zeroDisplayAsEmpty = zeroDisplayConfig.getBoolean(requriedColumnName);
                        // An Integer 0 reads as "0" and a Double 0.0 as "0.0". Both count as empty
                        // only when the column's flag is true.
                        if (("0.0".equals(cellValue) || "0".equals(cellValue)) && zeroDisplayAsEmpty) {//数字列配置了0显示为空时，0值按空值处理
                            cellValue = "";
                        }
                    }
                    if (cellValue == null || "".equals(cellValue)) {
                        throw new BusinessException("数据窗口" + gridTitle + "中的第" + (i + 1) + "行中【" + columNames.get(requriedColumnName) + "】列为空，请检查！");
                    } else if (MGridDataSource.COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colType) && cellValue.equals("0")) {
                        throw new BusinessException("数据窗口" + gridTitle + "中的第" + (i + 1) + "行中【" + columNames.get(requriedColumnName) + "】列未选中，请检查！");
                    }
                }
            }
        } else if ("selected".equals(scope)) {
            // Same checks as the "all" branch, but rows whose selection flag is false are skipped.
            for (int i = 0; i < dataSource.rowCount(); i++) {
                if (dataSource.getRow(i).getBoolean(MGridDataSource.SELECTED_STATE_COLUMN_KEY)) {
                    for (int j = 0; j < requriedColumn.size(); j++) {
                        String requriedColumnName = requriedColumn.get(j);
                        String cellValue = this.getCellValue(i, requriedColumnName);
                        String colType = columType.get(requriedColumnName);
                        if (MGridDataSource.COLUMN_TYPE_NUMBER.equals(colType)) {
                            Boolean zeroDisplayAsEmpty = zeroDisplayConfig.getBoolean(requriedColumnName);
                            if (("0.0".equals(cellValue) || "0".equals(cellValue)) && zeroDisplayAsEmpty) {//数字列配置了0显示为空时，0值按空值处理
                                cellValue = "";
                            }
                        }
                        if (cellValue == null || "".equals(cellValue)) {
                            throw new BusinessException("数据窗口" + gridTitle + "中的第" + (i + 1) + "行中【" + columNames.get(requriedColumnName) + "】列为空，请检查！");
                        } else if (MGridDataSource.COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colType) && cellValue.equals("0")) {
                            throw new BusinessException("数据窗口" + gridTitle + "中的第" + (i + 1) + "行中【" + columNames.get(requriedColumnName) + "】列未选中，请检查！");
                        }
                    }
                }
            }
        } else {
            // Any other scope, including null, is a programming error rather than a business one.
            throw new AppException("入参仅支持all、selected!");
        }
        // The first failing cell throws BusinessException with a 1-based row number. Reaching here
        // means every checked cell passed.
        return true;
    }

    /**
     * 判断datasource中的指定几个列的组合数据是否存在重复
     * <br/>例：table.checkRepeatedKeys("field1,field2")
     *
     * @param colList       逗号分隔的判重列名列表，不能为空
     * @param startRowIndex 判重开始行
     * @return 若未发现重复行，则返回null；否则返回第一个重复行组成的json，其中包含srcRowNum、dstRowNum、msg 三个属性，示例：{"srcRowNum":3,"dstRowNum":4,"msg":"值相等"}
     * @throws AppException
     */
    public String checkRepeatedKeys(String colList, int startRowIndex) throws AppException {
        if (colList == null || "".equals(colList)) {
            throw new AppException("MGrid.checkRepeatedKeys方法的入参colList不能为空，请检查！");
        }

        // Each cell string is joined with its length as a prefix, so ("ab","c") and ("a","bc")
        // give different keys. Dates join in yyyyMMddHHmmss form, and numbers join as their toString.
        String[] colNameArr = colList.split(",");
        // Maps each row key to the first 0-based row that produced it, so a later duplicate
        // reports that earliest row.
        HashMap<String, Integer> rowFeature = new HashMap<>();
        String message = null;
        String singleValueArr = "";

        // Rows before startRowIndex are neither checked nor recorded, so they are never reported
        // as duplicates.
        for (int i = startRowIndex; i < dataSource.rowCount(); i++) {
            if (colNameArr.length > 0) {
                singleValueArr = "";
                for (int j = 0; j < colNameArr.length; j++) {
                    String curColName = StringUtil.trim(colNameArr[j]);

                    if (getCellValue(i, curColName) != null) {
                        // For example, with the columns "a,b" and cells "x" and "yz", the row key
                        // is "1:x2:yz".
                        singleValueArr += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
                    }
                }
                // The scan stops at the first row whose key was already seen. For example, if rows
                // 2 and 5 match, the result is {"srcRowNum":3,"dstRowNum":6,"msg":"值相等"}.
                if (rowFeature.containsKey(singleValueArr)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("srcRowNum", rowFeature.get(singleValueArr) + 1);
                        json.put("dstRowNum", i + 1);
                        json.put("msg", "值相等");
                        return json.toString();
                    } catch (JSONException e) {
                        new AppException(e);
                    }
                }
                // Records the row after the check, so a row is never compared with itself.
                rowFeature.put(singleValueArr, i);
            }
        }
        // Still null when no duplicate is found.
        return message;
    }

    /**
     * 判断datasource中的指定几个列的组合数据是否存在重复，空行不做判断
     * <br/>例：table.checkRepeatedKeysIgnoreEmptyRows("field1,field2")
     *
     * @param colList       逗号分隔的判重列名列表，不能为空
     * @param startRowIndex 判重开始行
     * @return 若未发现重复行，则返回null；否则返回第一个重复行组成的json，其中包含srcRowNum、dstRowNum、msg 三个属性，示例：{"srcRowNum":3,"dstRowNum":4,"msg":"值相等"}
     * @throws AppException
     */
    public String checkRepeatedKeysIgnoreEmptyRows(String colList, int startRowIndex) throws AppException {
        if (colList == null || "".equals(colList)) {
            throw new AppException("MGrid.checkRepeatedKeysIgnoreEmptyRows方法的入参colList不能为空，请检查！");
        }

        String[] colNameArr = colList.split(",");
        HashMap<String, Integer> rowFeature = new HashMap<>();
        String message = null;
        String singleValueArr;

        for (int i = startRowIndex; i < dataSource.rowCount(); i++) {
            if (colNameArr.length > 0) {
                singleValueArr = "";
                // A row counts as empty only if every listed cell reads as "". Such rows are
                // neither compared nor recorded, so two all-empty rows are not reported.
                boolean emptyRow = true;
                for (int j = 0; j < colNameArr.length; j++) {
                    String curColName = StringUtil.trim(colNameArr[j]);

                    if (getCellValue(i, curColName) != null) {
                        singleValueArr += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
                        // One non-empty cell is enough to make the row take part in the check. A
                        // row with "" in one column and "x" in another is still compared.
                        emptyRow = emptyRow && "".equals(getCellValue(i, curColName));
                    }
                }
                if (emptyRow) {//""值不检重
                } else {
                    if (rowFeature.containsKey(singleValueArr)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("srcRowNum", rowFeature.get(singleValueArr) + 1);
                            json.put("dstRowNum", i + 1);
                            json.put("msg", "值相等");
                            return json.toString();
                        } catch (JSONException e) {
                            new AppException(e);
                        }
                    }
                    rowFeature.put(singleValueArr, i);
                }
            }
        }
        return message;
    }

    /**
     * Delegates to the view and returns it, so a caller can chain on the filtered data.
     */
    public MDSView setFilter(String filter) throws AppException {
        dataSource.setFilter(filter);
        return dataSource;
    }

    public MDSView removeFilter() throws AppException {
        dataSource.removeFilter();
        return dataSource;
    }

    /**
     * 计算标签中定义的求和列的求和值
     *
     * @return 将标签中的各个列名的求和值返回到一个DataObject
     */
    public DataObject calculateAllSum() throws AppException {
        // The result has one entry per column in sumColumn, keyed by that name as given, with the
        // value from calculateSum.
        DataObject sumRes = new DataObject();
        for (String CurSumColumn : sumColumn) {
            sumRes.put(CurSumColumn, calculateSum(CurSumColumn));
        }
        return sumRes;
    }

    /**
     * 计算某一列的合计值
     * 这里采用BigDecimal作为一个中间计算过程，最终结果采用double的原始精度。因为result变量采用double时，对
     * 于相加后结果很接近于小数点有效位数如10的倍数时，会造成很多小数位
     *
     * @param columnName
     * @return 列合计值
     */
    public Double calculateSum(String columnName) throws AppException {
        // The name is used as given, without the lowercasing that calculateSelectedSum applies, so
        // it must match a columConfig key exactly.
        if (!columConfig.containsKey(columnName)) {
            throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
        }
        BigDecimal sum = new BigDecimal(0);
        for (DataObject row : dataSource) {
            // The type is checked inside the loop. With no rows, 0.0 is returned even for a
            // non-number column, and with rows, a non-number column throws on the first row.
            String columnType = columConfig.get(columnName);
            if ("number".equals(columnType)) {
                // Integer, Double, Long, BigDecimal and non-empty String values are added. Cells
                // of any other type, and "" or missing cells, add nothing.
                Object value = row.getObject(columnName, "");
                if (value instanceof Integer) {
                    Integer intValue = (Integer) value;
                    BigDecimal exactValue = new BigDecimal(intValue);
                    sum = sum.add(exactValue);
                } else if (value instanceof Double) {
                    Double doubleValue = (Double) value;
                    // BigDecimal.valueOf(double) takes the shortest decimal form of the double. The
                    // total converts back to double only once, at the end.
                    BigDecimal exactValue = BigDecimal.valueOf(doubleValue);
                    sum = sum.add(exactValue);
                } else if (value instanceof Long) {
                    Long longValue = (Long) value;
                    BigDecimal exactValue = new BigDecimal(longValue);
                    sum = sum.add(exactValue);
                } else if (value instanceof BigDecimal) {
                    BigDecimal exactValue = (BigDecimal) value;
                    sum = sum.add(exactValue);
                } else if (value instanceof String && value != null && !"".equals(value)) {
                    try {
                        // String cells come from numeric strings kept by normalization. new
                        // BigDecimal(double) takes the double's exact binary value, unlike
                        // BigDecimal.valueOf in the Double branch.
                        Double doubleValue = Double.parseDouble((String) value);
                        BigDecimal exactValue = new BigDecimal(doubleValue);
                        sum = sum.add(exactValue);
                    } catch (Exception ex) {
                        // A string that does not parse is printed and skipped, so the sum covers
                        // only the cells that parse.
                        ex.printStackTrace();
                    }
                }

            } else {
                throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
            }

        }
        // For example, Doubles 0.1, 0.2 and 0.3 add through BigDecimal.valueOf to exactly 0.6, and
        // the total returns as the double 0.6.
        return sum.doubleValue();
    }

    /**
     * 计算标签中定义的求和列在选中行上的求和值
     *
     * @return 将标签中的各个列名的求和值返回到一个DataObject
     */
    public DataObject calculateAllSelectedSum() throws AppException {
        DataObject sumResult = new DataObject();
        for (String CurSumColumn : sumColumn) {
            sumResult.put(CurSumColumn, calculateSelectedSum(CurSumColumn));
        }
        return sumResult;
    }

    /**
     * 计算某一列的选定行的合计值
     * 这里采用BigDecimal作为一个中间计算过程，最终结果采用double的原始精度。因为result变量采用double时，对
     * 于相加后结果很接近于小数点有效位数如10的倍数时，会造成很多小数位
     *
     * @param columnName 列名称
     */
    public Double calculateSelectedSum(String columnName) throws AppException {
        // Unlike calculateSum, this checks for an empty name and lowercases it before the
        // columConfig lookup.
        if (null == columnName || "".equals(columnName)) {
            throw new AppException("calculateSelectedSum方法入参【columnName】不能为空，请检查!");
        }
        columnName = columnName.toLowerCase();
        if (!columConfig.containsKey(columnName)) {
            throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
        }
        BigDecimal sum = new BigDecimal(0);

        for (DataObject row : dataSource) {
            // Only selected rows reach the type check, so with no selected rows a non-number
            // column returns 0.0 without error.
            if (row.getBoolean(MGridDataSource.SELECTED_STATE_COLUMN_KEY)) {

                String columnType = columConfig.get(columnName);
                if ("number".equals(columnType)) {
                    Object value = row.getObject(columnName, "");
                    if (value instanceof Integer) {
                        Integer intValue = (Integer) value;
                        BigDecimal exactValue = new BigDecimal(intValue);
                        sum = sum.add(exactValue);
                    } else if (value instanceof Double) {
                        Double doubleValue = (Double) value;
                        BigDecimal exactValue = BigDecimal.valueOf(doubleValue);
                        sum = sum.add(exactValue);
                    } else if (value instanceof Long) {
                        Long longValue = (Long) value;
                        BigDecimal exactValue = new BigDecimal(longValue);
                        sum = sum.add(exactValue);
                    } else if (value instanceof BigDecimal) {
                        BigDecimal exactValue = (BigDecimal) value;
                        sum = sum.add(exactValue);
                    } else if (value instanceof String && value != null && !"".equals(value)) {
                        try {
                            Double doubleValue = Double.parseDouble((String) value);
                            BigDecimal exactValue = new BigDecimal(doubleValue);
                            sum = sum.add(exactValue);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } else {
                    throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
                }

            }
        }
        return sum.doubleValue();
    }

    /**
     * Each row is built as text by doToJson and parsed back into a JSONObject before it goes into
     * the array. An empty store gives "[]".
     */
    public String toJson(DataStore pds) throws AppException {
        JSONArray jArrData;
        JSONObject jobj;
        DataObject row;
        try {
            jArrData = new JSONArray();
            for (int i = 0; i < pds.size(); i++) {
                row = pds.getRow(i);
                jobj = new JSONObject(doToJson(row));
                jArrData.put(jobj);
            }
            return jArrData.toString();
        } catch (JSONException ex) {
            throw new AppException(ex);
        }
    }

    private String doToJson(DataObject row) throws AppException {

        try {
            JSONObject jobj = new JSONObject();
            // Only columns named in columNames are written. A row's other keys, apart from the
            // selection flag, are left out.
            Set<?> keySet = this.columNames.keySet();
            Iterator<?> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String varName = (String) iterator.next();
                // A missing or null cell is written as "", so every listed column appears in each
                // JSON row.
                Object varValue = row.getObject(varName, null);
                if (varValue == null) {
                    jobj.put(varName, "");
                } else if (varValue instanceof DataStore) {
                    jobj.put(varName, new JSONArray(((DataStore) varValue).toJSON()));
                } else if (varValue instanceof Double) {
                    // Double is tested before the general Number branch, and DataStore cells
                    // become nested JSON arrays.
                    jobj.put(varName, ((Double) varValue).doubleValue());
                } else if (varValue instanceof Date) {
                    // Uses the same yyyyMMddHHmmss form that setCellValue parses back.
                    jobj.put(varName, DateUtil.FormatDate((Date) varValue, "yyyyMMddHHmmss"));
                } else if (varValue instanceof Number) {
                    jobj.put(varName, (Number) varValue);
                } else if (varValue instanceof Boolean) {
                    jobj.put(varName, (Boolean) varValue);
                } else {
                    jobj.put(varName, varValue.toString());
                }
            }
            // The flag is always written, as false for a row without the key.
            if (row.containsKey(MGridDataSource.SELECTED_STATE_COLUMN_KEY)) {
                jobj.put(MGridDataSource.SELECTED_STATE_COLUMN_KEY, row.getBoolean(MGridDataSource.SELECTED_STATE_COLUMN_KEY));
            } else {
                jobj.put(MGridDataSource.SELECTED_STATE_COLUMN_KEY, false);
            }
            return jobj.toString();
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * Sorts the view in place by the given sort text and returns it as a DataStore.
     */
    public DataStore sort(String sortStr) throws AppException {
        dataSource.multiSort(sortStr);
        return dataSource;
    }

    public HashMap<String, String> getColumNames() {
        return columNames;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The name must be a key of columNames. Adding a name already in the list changes nothing.
     */
    public void addRequiredColumn(String name) throws AppException {
        if (!columNames.containsKey(name)) {
            throw new AppException("grid数据列中不包含name为【" + name + "】的列！");
        }

        if (!this.requriedColumn.contains(name)) {
            this.requriedColumn.add(name);
        }
    }

    /**
     * Rejects unknown names the same way. Because name is a String, ArrayList.remove(Object) is
     * used, which removes its first match.
     */
    public void removeRequiredColumn(String name) throws AppException {
        if (!columNames.containsKey(name)) {
            throw new AppException("grid数据列中不包含name为【" + name + "】的列！");
        }

        if (this.requriedColumn.contains(name)) {
            this.requriedColumn.remove(name);
        }
    }

    /**
     * Moves rows beginIndex..endIndex, inclusive, as a block. A moveToIndex inside the block does
     * nothing.
     */
    public void moveBlock(int beginIndex, int endIndex, int moveToIndex) throws AppException {
        if (moveToIndex < beginIndex || moveToIndex > endIndex) {
            // Each block row, top first, bubbles up by the same count. For example, in A,B,C,D,E,
            // moving C,D (2..3) to 0 gives C,D,A,B,E.
            if (moveToIndex < beginIndex) {//表象：目标位置在移动块的上部
                int rowMoveCount = beginIndex - moveToIndex;
                for (int i = beginIndex; i <= endIndex; i++) {
                    int tempRow = i;
                    for (int j = 0; j < rowMoveCount; j++) {
                        swap(tempRow, tempRow - 1);
                        tempRow--;
                    }
                }
            } else if (moveToIndex > endIndex) {//表象：目标位置在移动块的底部
                // The block lands just before the original row at moveToIndex. For example, in
                // A,B,C,D,E, moving A,B (0..1) to 4 uses count 2 and gives C,D,A,B,E.
                int rowMoveCount = moveToIndex - endIndex - 1;
                for (int i = endIndex; i >= beginIndex; i--) {
                    int tempIndex = i;
                    for (int j = 0; j < rowMoveCount; j++) {
                        swap(tempIndex, tempIndex + 1);
                        tempIndex++;
                    }
                }

            }
        }
    }

    /**
     * Moves the block one row down. Nothing happens when the block already ends on the last row.
     */
    public void moveDownBlock(int beginIndex, int endIndex) throws AppException {
        if (endIndex != dataSource.rowCount() - 1) {
            // Each pass carries the block's top row to just below the block. For example, in
            // A,B,C,D with block 0..1, two passes give C,A,B,D.
            int rowMoveCount = endIndex - beginIndex + 1;
            for (int i = 0; i < rowMoveCount; i++) {
                for (int j = beginIndex; j < endIndex + 1; j++) {
                    swap(j, j + 1);
                }
            }
        }
    }

    /**
     * Moves the block to the end of the grid, keeping its order. Nothing happens when the block
     * already ends on the last row.
     */
    public void moveBottomBlock(int beginIndex, int endIndex) throws AppException {
        if (endIndex != dataSource.rowCount() - 1) {
            int rowMoveCount = endIndex - beginIndex + 1;
            for (int i = 0; i < rowMoveCount; i++) {
                // Each pass bubbles the row at beginIndex to the last position. For example, in
                // A,B,C,D with block 0..1, pass one gives B,C,D,A and pass two gives C,D,A,B.
                for (int j = beginIndex; j < dataSource.rowCount() - 1; j++) {
                    swap(j, j + 1);
                }
            }
        }
    }

    /**
     * beginIndex and endIndex are passed to the view unchanged and are not checked here.
     */
    public void deleteRowBlock(int beginIndex, int endIndex) throws AppException {
        dataSource.deleteRowBlock(beginIndex, endIndex);
    }

}
