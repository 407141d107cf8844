/*
 * Keeps the rows of one grid in a DSView, tracks a Boolean selection flag on each row, and serves
 * the rows to the page as JSON. fillData or clear must run first, because dataSource stays null
 * until one of them assigns it. fillData, appendRow and insertRow stamp the flag and rewrite each
 * typed cell to a fixed form through normalizeRowDataByColumnDataType. Editing, moving, selecting,
 * checking and aggregating methods then read and change that one shared view. The maps and lists
 * given to the constructor decide which columns are exported (columNames), how cells are typed
 * (columType), which columns are required, and which columns the calculateAll* batches visit.
 */
package com.solvovex.framework.taglib.sgrid.gridDataSource;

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
 * Instances are Serializable, so every instance field is written with the object, including the
 * DSView and the maps and lists handed to the constructor.
 */
public class GridDataSource implements Serializable {
    /**
     * These are the values expected in columType. Normalization and isRowEmpty match them ignoring
     * case. setCellValue matches checkbox and date ignoring case, but number and string exactly.
     * checkRequired compares columType with the literal "number" exactly, and the sum methods
     * compare columConfig values with it.
     */
    public static final String COLUMN_TYPE_STRING = "string";
    public static final String COLUMN_TYPE_NUMBER = "number";
    public static final String COLUMN_TYPE_DATE = "date";
    public static final String COLUMN_TYPE_CHECKBOX = "checkbox";

    private static final long serialVersionUID = 6600998722170775302L;
    /**
     * Row key for each row's Boolean selection flag. fillData, appendRow and insertRow write it,
     * the select methods change it, and doToJson emits it on every exported row, defaulting to
     * false.
     */
    private final static String SELECTED_STATE_COLUMN_KEY = "_row_selected";

    /**
     * A final String field set from a literal refers to the one interned string, so fillData locks
     * on a single object shared by every GridDataSource instance rather than one lock per grid.
     */
    private final String signal = "__signal";

    /**
     * Stores the caller's maps and lists by reference without copying them, so later changes on
     * either side are shared; addRequiredColumn and removeRequiredColumn edit the caller's
     * requriedColumn list. The row view is not created here.
     */
    public GridDataSource(HashMap<String, String> columConfig, HashMap<String, String> columNames,
                          ArrayList<String> requriedColumn, ArrayList<String> sumColumn, ArrayList<String> maxColumn,
                          ArrayList<String> minColumn, ArrayList<String> averageColumn, HashMap<String, String> columType, HashMap<String, String> dateColumnSourceMask) {
        this.columConfig = columConfig;
        this.requriedColumn = requriedColumn;
        this.sumColumn = sumColumn;
        this.maxColumn = maxColumn;
        this.minColumn = minColumn;
        this.averageColumn = averageColumn;
        this.columNames = columNames;
        this.columType = columType;
        this.dateColumnSourceMask = dateColumnSourceMask;
    }

    /***
     * 用户数据源，每个DataObject是一条数据
     */
    private DSView dataSource;

    /**
     * Only read and written through getName and setName.
     */
    private String name = null;

    /**
     * When non-empty, checkRequired reports it wrapped in 【】 as the title of the failing grid.
     */
    private String title = null;

    /**
     * Column name to type, consulted only by calculateSum and calculateSelectedSum. Those methods
     * require the column to be present here and mapped to exactly "number"; every other method
     * uses columType instead.
     */
    private HashMap<String, String> columConfig = null;

    /**
     * Keys are the columns that doToJson exports, isRowEmpty inspects and addRequiredColumn
     * accepts; values are the headings that checkRequired returns as colhead.
     */
    private HashMap<String, String> columNames = null;

    /**
     * Column names that checkRequired walks in list order; the first failing row and column is the
     * one reported.
     */
    private ArrayList<String> requriedColumn = null;
    /**
     * These four lists only name the columns the calculateAll* batch methods visit; the
     * single-column methods accept any name.
     */
    private ArrayList<String> sumColumn = null;
    private ArrayList<String> maxColumn = null;
    private ArrayList<String> minColumn = null;
    private ArrayList<String> averageColumn = null;
    /**
     * Column name to one of the COLUMN_TYPE_* values. Normalization visits every key here, so each
     * typed column is written into every normalized row even when it was absent. setCellValue
     * lowercases the name before the lookup, so only lower-case keys can be reached from edits.
     */
    private HashMap<String, String> columType = null;
    /**
     * Column name to the date pattern used when a date cell arrives as a String or a Number; such
     * a cell with no pattern here makes normalization throw.
     */
    private HashMap<String, String> dateColumnSourceMask = null;
    /**
     * Only stored and returned by setCurrentRowNumber and getCurrentRowNumber; no other method
     * reads it.
     */
    private int currentRowPoint;

    /***
     * 依据 Grid 中配置的columnType，将行数据转换为固定的格式
     *
     * @param rowData
     * @throws AppException
     */
    private void normalizeRowDataByColumnDataType(DataObject rowData)
            throws AppException {
        if (rowData == null) {
            throw new AppException("normalizeRowDataByColumnDataType传入的参数【rowData】为null，请检查!");
        }

        // Each typed column is read with a null default and written back in normalized form, so a
        // row missing a column gains it: "" for string, Integer 0 for number, "0" for checkbox. An
        // exception in one column stops the loop, and the columns before it stay rewritten.
        if (columType.size() > 0) {
            Iterator<String> it = columType.keySet().iterator();
            while (it.hasNext()) {
                String colName = it.next();
                String colType = columType.get(colName);
                rowData.put(
                        colName,
                        normalizeCellDataByDataType(colName, rowData.getObject(
                                colName, null), colType));
            }
        }
    }

    /***
     * 按列标签属性所声明的类型检查并转换单元格数据
     *
     * @param colEName
     * @param cellValue
     * @param colDataType
     * @return
     * @throws AppException
     */
    private Object normalizeCellDataByDataType(String colEName,
                                               Object cellValue, String colDataType) throws AppException {
        // 处理checkbox
        if (GridDataSource.COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colDataType)) {
            // Checkbox cells end up as the String "0" or "1". Null becomes "0", and any
            // non-String, such as Boolean true or Integer 1, throws. Every other string becomes
            // "0" unless it is exactly "1", so "true" and " 1" both become "0".
            if (cellValue == null) {
                cellValue = "0";
            } else {
                if ((cellValue instanceof String) == false) {
                    throw new AppException(
                            "Grid中的<ng:gridCheckbox>列【"
                                    + colEName
                                    + "】能接收的数据只能选自于【\"\"、null、\"0\"、\"1\"】，当前值为【"
                                    + cellValue + "】，请检查!");
                }

                String tempValue = (String) cellValue;
                if ("1".equals(tempValue) == true) {
                    cellValue = "1";
                } else {
                    cellValue = "0";
                }
            }
        }

        // 处理String类型
        else if (GridDataSource.COLUMN_TYPE_STRING
                .equalsIgnoreCase(colDataType)) {
            // Null becomes "". Integer, Double and BigDecimal are turned into text: Double 5
            // becomes "5.0", and a BigDecimal with a negative scale uses exponent form such as
            // "1E+3". Other non-String values, such as Long or Date, pass through unchanged.
            if (cellValue == null) {
                cellValue = "";
            } else if ((cellValue instanceof String) == false) {
                if (cellValue instanceof Integer) {
                    cellValue = Integer.toString(((Integer) cellValue)
                            .intValue());
                } else if (cellValue instanceof Double) {
                    cellValue = Double.toString(((Double) cellValue)
                            .doubleValue());
                } else if (cellValue instanceof BigDecimal) {
                    cellValue = ((BigDecimal) cellValue).toString();
                }
            }
        }

        // 处理日期类型
        else if (GridDataSource.COLUMN_TYPE_DATE.equalsIgnoreCase(colDataType)) {
            // Date cells end as a Date or null. Null and blank strings give null, and an existing
            // Date is returned as it is.
            if (cellValue == null) {
                return null;
            } else if (cellValue instanceof String) {
                String tempStr = (String) cellValue;
                if ("".equals(tempStr.trim()) == true) {
                    return null;
                } else {
                    // The pattern is looked up by the column name passed in, which is the
                    // columType key; a missing or empty pattern throws before any parsing.
                    String sourceMask = dateColumnSourceMask.get(colEName);
                    if (sourceMask == null || "".equals(sourceMask) == true) {
                        throw new AppException(
                                "Grid中的<ng:gridTextInput>日期类型列【"
                                        + colEName
                                        + "】的日期数据来源为String类型，但未在标签上配置【sourceMask】属性，请检查!");
                    }

                    try {
                        cellValue = DateUtil.stringToDate(tempStr, sourceMask);
                    } catch (AppException e) {

                        throw new AppException(
                                "Grid中的<ng:gridTextInput>日期类型列【"
                                        + colEName
                                        + "】，将数据【"
                                        + tempStr
                                        + "】按照sourceMask【"
                                        + sourceMask
                                        + "】进行转换时出错，请检查数据源格式是否与标签上配置的sourceMask属性相匹配!");
                    }
                }
            } else if (cellValue instanceof Date) {
                return cellValue;
            } else if (cellValue instanceof Number) {
                // A Number is parsed from its toString text with the same pattern, so the pattern
                // must match that text. A Long prints its digits plainly, while a Double prints
                // forms like "2.0E7". Values of other types, such as Boolean, leave the date
                // branch unchanged.
                String tempStr = cellValue.toString();
                if ("".equals(tempStr.trim()) == true) {
                    return null;
                } else {
                    String sourceMask = dateColumnSourceMask.get(colEName);
                    if (sourceMask == null || "".equals(sourceMask) == true) {
                        throw new AppException(
                                "Grid中的<ng:gridTextInput>日期类型列【"
                                        + colEName
                                        + "】的日期数据来源为Number类型，但未在标签上配置【sourceMask】属性，请检查!");
                    }

                    try {
                        cellValue = DateUtil.stringToDate(tempStr, sourceMask);
                    } catch (AppException e) {

                        throw new AppException(
                                "Grid中的<ng:gridTextInput>日期类型列【"
                                        + colEName
                                        + "】，将数据【"
                                        + tempStr
                                        + "】按照sourceMask【"
                                        + sourceMask
                                        + "】进行转换时出错，请检查数据源格式是否与标签上配置的sourceMask属性相匹配!");
                    }
                }
            }
        }

        // 处理数字类型
        else if (GridDataSource.COLUMN_TYPE_NUMBER.equalsIgnoreCase(colDataType)) {
            // Null and blank strings become Integer 0, which getCellValue renders as "0". For this
            // reason isRowEmpty and checkRequired accept "0" as zero as well as the "0.0" of a
            // Double.
            if (cellValue == null) {
                cellValue = 0;
            } else if (cellValue instanceof String) {
                String tempStr = (String) cellValue;
                if ("".equals(tempStr.trim()) == true) {
                    cellValue = 0;
                } else {
                    // 只校验能否转为数字，值仍保留为字符串
                    try {
                        // A numeric string is only validated and stays text, so "12.5" remains a
                        // String. calculateSum parses such strings later. Non-String values of any
                        // type are left as they are.
                        StringUtil.stringToDouble(tempStr);
                    } catch (AppException e) {
                        throw new AppException(
                                "Grid中的<ng:gridTextInput>数字类型列【"
                                        + colEName
                                        + "】，数据【"
                                        + tempStr
                                        + "】不能转为Number类型，请检查!", e);
                    }
                }
            }
        }

        // A type that matches none of the four constants, or a null type, returns the value
        // untouched.
        return cellValue;
    }

    /**
     * Stores any int without a range check and returns it; no other method uses the value.
     */
    public int setCurrentRowNumber(int currentRowNumber) {
        currentRowPoint = currentRowNumber;
        return currentRowPoint;

    }

    public int getCurrentRowNumber() {
        return currentRowPoint;

    }


    /**
     * Both ends are inclusive, and the end is clamped to the last row: with 10 rows, getRowsDS(5,
     * 20) returns rows 5 to 9. The start is not checked, and a start past the clamped end gives an
     * empty store. The grid's own row objects are added, not clones as in getAllDS.
     */
    public DataStore getRowsDS(int startRowNumber, int endRowNumber)
            throws AppException {
        DataStore vds = new DataStore(endRowNumber - startRowNumber);
        if (endRowNumber >= dataSource.size())
        	endRowNumber = dataSource.size() - 1;
        for (int i = startRowNumber; i <= endRowNumber; i++) {
            vds.addRow(dataSource.getRow(i));
        }

        return vds;
    }

    /**
     * "total" is the grid's row count, not only the number of rows on this page. Rows go through
     * DataStore.toJSON, not doToJson, so they are not limited to the columns in columNames.
     */
    public String getPagedRows(int startRowNumber, int endRowNumber) throws AppException {

        DataStore resultDS = this.getRowsDS(startRowNumber, endRowNumber);
        JSONObject json = new JSONObject();
        String s = null;
        try {
            json.put("total", dataSource.size());
            // toJSON yields text, so it is parsed back into a JSONArray; this nests "rows" as an
            // array rather than as a quoted string.
            json.put("rows", new JSONArray(resultDS.toJSON()));
            s = json.toString();
        } catch (JSONException e) {
            throw new AppException("构造json信息出错，错误信息为：" + e.getMessage());
        }
        return s;
    }

    /**
     * Unlike getPagedRows, rows pass through doToJson. Each object therefore carries only the
     * columNames columns plus the selection flag, with dates as yyyyMMddHHmmss text, and no total
     * is included.
     */
    public String getRows(int startRowNumber, int endRowNumber)
            throws AppException {

        return toJson(getRowsDS(startRowNumber, endRowNumber));
    }

    /***
     * 获取指定第N行数据
     *
     * @param rowNumber
     * @return
     * @throws AppException
     */
    public String getRow(int rowNumber) throws AppException {
        // Returns a JSON array holding one object, not a bare object.
        return getRows(rowNumber, rowNumber);
    }

    /**
     * The name is lowercased before the lookup, so values stored under keys with capitals read as
     * "". Missing and null cells give "". A Date is formatted as yyyyMMddHHmmss, the pattern
     * setCellValue parses. Anything else uses toString: Double 0 gives "0.0", Integer 0 gives "0"
     * and Boolean true gives "true".
     */
    public String getCellValue(int rowNumber, String colName)
            throws AppException {
        colName = colName.toLowerCase();
        Object cellValue = dataSource.getRow(rowNumber).getObject(colName, "");
        if (cellValue == null) {
            cellValue = "";
        }
        String strCellValue;
        if (cellValue instanceof Date) {
            Date dateValue = (Date) cellValue;
            // A new SimpleDateFormat on each call means this formatter, which is not thread-safe,
            // is never shared between calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            strCellValue = sdf.format(dateValue);
        } else {
            strCellValue = cellValue.toString();
        }


        return strCellValue;
    }

    /**
     * Each row's clone() is added, so the returned store holds row objects separate from the
     * grid's; edits to them are not written back here.
     */
    public DataStore getAllDS() throws AppException {
        DataStore selectedRows = new DataStore();

        Iterator<DataObject> iter = dataSource.iterator();
        while (iter.hasNext()) {
            DataObject row = iter.next();
            selectedRows.addRow(row.clone());
        }

        return selectedRows;
    }

    /**
     * Picks the rows whose selection flag is true and adds their clones; the selected max, min and
     * row count are built on this.
     */
    public DataStore getSelectedDS() throws AppException {
        DataStore selectedRows = new DataStore();

        Iterator<DataObject> iter = dataSource.iterator();
        while (iter.hasNext()) {
            DataObject row = iter.next();
            if (row.getBoolean(SELECTED_STATE_COLUMN_KEY) == true) {
                selectedRows.addRow(row.clone());
            }
        }

        return selectedRows;
    }

    /**
     * Uses the same selection test as getSelectedDS and returns clones of the selected rows;
     * currentRowPoint is not consulted.
     */
    public DataStore getCurrentRowDS() throws AppException {
        DataStore selectedRows = new DataStore();

        Iterator<DataObject> iter = dataSource.iterator();
        while (iter.hasNext()) {
            DataObject row = iter.next();
            if (row.getBoolean(SELECTED_STATE_COLUMN_KEY) == true) {
                selectedRows.addRow(row.clone());
            }
        }

        return selectedRows;
    }

    /**
     * Positions are 1-based: with rows 0 and 2 selected the result is "[1,3]". selectByArray
     * expects 0-based indexes, so subtract 1 before passing these back.
     */
    public String getSelectedRows() throws AppException {
        JSONArray selectedRowsNum = new JSONArray();

        DataObject row = new DataObject();
        for (int i = 0; i < dataSource.size(); i++) {
            row = dataSource.get(i);
            if (row.getBoolean(SELECTED_STATE_COLUMN_KEY) == true) {
                selectedRowsNum.put(i + 1);
            }
        }

        return selectedRowsNum.toString();
    }

    /**
     * Exports every row of the view through toJson, so only the columNames columns and the flag
     * appear.
     */
    public String getAllRowData() throws AppException {
        return toJson(dataSource);
    }

    public String getSelectedRowData() throws AppException {
        return toJson(getSelectedDS());
    }

    public int getRowCount() {
        return dataSource.rowCount();
    }

    /**
     * Counts by cloning all selected rows, so each call makes a pass over the whole grid.
     */
    public int getSelectedRowCount() throws AppException {
        return getSelectedDS().size();
    }

    /***
     * 将rows填入到grid里，并处理两件事： 1、维护_row_selected状态列值 2、将列值类型归一化
     *
     * @param rows
     * @return
     * @throws AppException
     */

    public int fillData(DataStore rows) throws AppException {
        // The lock covers normalizing the rows and swapping in the new view, and it uses the
        // monitor shared by all instances. The passed DataStore is changed in place and then
        // wrapped, so the caller's store and the grid share row objects. If a cell fails
        // normalization, the earlier rows of that store are already rewritten while dataSource
        // still holds the previous data.
        synchronized (signal) {
            for (DataObject row : rows) {
                // A row without the flag gets false, and an existing flag is written back as the
                // Boolean read here.
                Boolean selected = row.getBoolean(
                        GridDataSource.SELECTED_STATE_COLUMN_KEY, false);

                // 维护_row_selected状态列值
                row.put(GridDataSource.SELECTED_STATE_COLUMN_KEY, selected);

                // 将列值类型归一化
                normalizeRowDataByColumnDataType(row);
            }

            dataSource = new DSView(rows);

        }
        return dataSource.rowCount();
    }

    /**
     * 用于填充dom修改事件返回row,列名和值
     *
     * @param rowIndex 第几行的js索引，即从第0行开始
     * @param colName  列名
     * @param value    值
     * @throws AppException
     */
    public void setCellValue(int rowIndex, String colName, String value)
            throws AppException {
        // Applies one edited cell that comes from the page as text. Negative indexes and empty
        // names are rejected here, but the upper bound of rowIndex is not checked in this method.
        if (rowIndex < 0) {
            throw new AppException("GridDataSource.setCellValue入参【rowIndex】不能小于0，请检查!");
        }
        if (colName == null || "".equals(colName)) {
            throw new AppException("GridDataSource.setCellValue入参【colName】不能为空，请检查!");
        }
        try {
            colName = colName.toLowerCase();
            // The type lookup uses the lowercased name. A column with no type, or with an
            // unmatched type, falls through every branch, so nothing is written and no error is
            // raised.
            String colDataType = columType.get(colName);
            // Checkbox edits accept null, "", "0" or "1" and are stored as the String "0" or "1",
            // the same form that normalization produces.
            if (GridDataSource.COLUMN_TYPE_CHECKBOX
                    .equalsIgnoreCase(colDataType)) {
                if (value == null || "".equals(value)) {
                    value = "0";
                } else if (("0".equalsIgnoreCase(value) == false)
                        && ("1".equalsIgnoreCase(value) == false)) {
                    throw new AppException(
                            "gridCheckbox列【"
                                    + colName
                                    + "】识别不了即将填充的值【"
                                    + value
                                    + "】，请检查! gridCheckbox列能识别的值只能是【\"0\"、\"1\"、null、\"\"】中的一种!");
                }

                dataSource.put(rowIndex, colName, value);
            } else if (GridDataSource.COLUMN_TYPE_DATE
                    .equalsIgnoreCase(colDataType)) {
                // Date edits must be yyyyMMddHHmmss text, the format getCellValue and doToJson
                // emit, so a value read from the grid can be written back unchanged; "" stores
                // null.
                if (value == null || "".equals(value)) {
                    dataSource.put(rowIndex, colName, null);
                } else {
                    Date dateValue = DateUtil.stringToDate(value,
                            "yyyyMMddHHmmss");
                    dataSource.put(rowIndex, colName, dateValue);
                }
            } else if (GridDataSource.COLUMN_TYPE_NUMBER.equals(colDataType)) {
                Double doubleValue = 0.0;
                if (value == null || "".equals(value)) {
                    doubleValue = 0.0;
                } else {
                    doubleValue = StringUtil.stringToDouble(value);
                }
                dataSource.put(rowIndex, colName, doubleValue);
            } else if (GridDataSource.COLUMN_TYPE_STRING.equals(colDataType)) {
                if (value == null || "".equals(value)) {
                    // 设置空字符串，这样在检查时能检查到空值，从而提示必填项值为空
                    value = "";
                }
                dataSource.put(rowIndex, colName, value);
            }

        } catch (AppException ex) {
            // Every AppException from validation or parsing is rethrown with the 1-based row, the
            // column and the raw value, so rowIndex 4 is reported as row 5.
            throw new AppException("处理第【" + (rowIndex + 1) + "】行，【"
                    + colName + "】列，【" + value + "】数据时发生异常!", ex);
        }
    }

    /**
     * 追加一行
     *
     * @throws AppException
     */
    public int appendRow() throws AppException {
        // The new row carries the flag false, and after normalization every typed column holds its
        // empty default, so the row counts as empty under isRowEmpty's rules. Returns the row
        // count after appending.
        DataObject newRow = new DataObject();
        newRow.put(GridDataSource.SELECTED_STATE_COLUMN_KEY, new Boolean(false));

        normalizeRowDataByColumnDataType(newRow);

        dataSource.appendRow(newRow);
        return dataSource.rowCount();
    }

    /**
     * Builds the same default row as appendRow but returns the index passed in rather than the new
     * count; that index is not checked here.
     */
    public int insertRow(int rowNumber) throws AppException {
        DataObject newRow = new DataObject();
        newRow.put(GridDataSource.SELECTED_STATE_COLUMN_KEY, new Boolean(false));
        normalizeRowDataByColumnDataType(newRow);
        dataSource.insertRow(rowNumber, newRow);
        return rowNumber;
    }

    /**
     * Returns the row's new index; row 0 stays where it is. No other bounds are checked.
     */
    public int moveUp(int rowIndex) {
        if (rowIndex != 0) {
            swap(rowIndex, rowIndex - 1);
            rowIndex--;
        }
        return rowIndex;
    }

    /**
     * The last row stays where it is; the returned index is the row's new position.
     */
    public int moveDown(int rowIndex) {
        if (rowIndex != dataSource.rowCount() - 1) {
            swap(rowIndex, rowIndex + 1);
            rowIndex++;
        }
        return rowIndex;
    }

    /**
     * Adjacent swaps keep the other rows in order. For [A,B,C,D], moveTop(2) swaps (2,1) then
     * (1,0) and gives [C,A,B,D], whereas a single swap of rows 2 and 0 would give [C,B,A,D].
     */
    public int moveTop(int rowIndex) {
        if (rowIndex != 0) {
            // 把rowIndex这行一步一步交换到第1行
            for (int i = rowIndex; i > 0; i--) {
                swap(i, i - 1);
            }
            rowIndex = 0;
        }
        return rowIndex;
    }

    /**
     * Moves the row toward the end the same way: for [A,B,C,D], moveBottom(1) gives [A,C,D,B].
     * Returns the last index.
     */
    public int moveBottom(int rowIndex) {
        if (rowIndex != dataSource.rowCount() - 1) {
            // 把rowIndex这行一步一步交换到最后1行
            for (int i = rowIndex; i < (dataSource.rowCount() - 1); i++) {
                swap(i, i + 1);
            }
            rowIndex = dataSource.rowCount() - 1;
        }
        return rowIndex;
    }

    /**
     * Collections.swap works on any List through its set method, so it exchanges two positions of
     * the view.
     */
    private void swap(int i, int j) {
        Collections.swap(dataSource, i, j);
    }

    /**
     * Returns the index passed in, not the new row count.
     */
    public int deleteRow(int rowNumber) throws AppException {
        dataSource.deleteRow(rowNumber);
        return rowNumber;
    }

    /**
     * 删除所有空行
     *
     * @return
     */
    public DataStore deleteEmptyRows() throws AppException {
        // 倒序遍历，删除行时不影响尚未检查的行的索引
        for (int i = dataSource.rowCount() - 1; i >= 0; i--) {
            if (isRowEmpty(i)) {
                deleteRow(i);
            }
        }
        // Returns the view itself rather than a copy, so later changes to the grid show through
        // it.
        return dataSource;
    }

    /***
     * 检查grid中指定的行是否全部为空
     *
     * @param rowIndex
     * @return
     */
    private boolean isRowEmpty(int rowIndex) throws AppException {
        // Only columns named in columNames are checked, and columns with no known type never make
        // a row non-empty. Strings and dates count as empty when their text is "". Numbers count
        // as empty when their text is "", "0.0" or "0", the text of the Integer 0 written by
        // normalization. Checkboxes count as empty unless their text is "1".
        boolean z = false;
        // Only names in columNames are read, and they are read through getCellValue, so they must
        // match the stored keys once lowercased.
        Set<?> keySet = columNames.keySet();
        Iterator<?> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String columnName = (String) iterator.next();
            String cellValue = getCellValue(rowIndex, columnName);
            String colType = columType.get(columnName);
            if (GridDataSource.COLUMN_TYPE_STRING.equalsIgnoreCase(colType)) {
                if (cellValue != null && !"".equals(cellValue)) {
                    return z;
                }
            } else if (GridDataSource.COLUMN_TYPE_DATE.equalsIgnoreCase(colType)) {
                if (cellValue != null && !"".equals(cellValue)) {
                    return z;
                }
            } else if (GridDataSource.COLUMN_TYPE_NUMBER.equalsIgnoreCase(colType)) {
                if (cellValue != null && !"".equals(cellValue)
                        && !"0.0".equals(cellValue) && !"0".equals(cellValue)) {
                    return z;
                }
            } else if (GridDataSource.COLUMN_TYPE_CHECKBOX
                    .equalsIgnoreCase(colType)) {
                if ("1".equalsIgnoreCase(cellValue.toString())) {
                    return z;
                }
            }
        }
        // Reached only when no inspected column showed content. With an empty columNames every row
        // counts as empty, so deleteEmptyRows would remove every row.
        z = true;
        return z;
    }

    /**
     * Replaces the view with one over a new empty DataStore. fillData and this method are the only
     * places dataSource is assigned, so either one can start a grid.
     */
    public void clear() throws AppException {
        dataSource = new DSView(new DataStore());
    }

    /**
     * 选择所有的记录
     *
     * @throws AppException
     */
    public void selectAll() throws AppException {
        // The guard is needed because on an empty grid selectByRange(0, -1) would throw, since
        // from is greater than to.
        if (dataSource.rowCount() > 0) {
            selectByRange(0, dataSource.rowCount() - 1);
        }

    }

    /***
     * 选择指定的范围记录
     *
     * @param from
     * @param to
     * @throws AppException
     */
    public void selectByRange(int from, int to) throws AppException {
        //验证选择范围的条件
        if (from < 0) {
            // Both ends are inclusive: with 5 rows, selectByRange(1, 3) flags rows 1, 2 and 3,
            // while (0, 5) throws because 5 is not a row. All three checks run before any row is
            // changed.
            throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
        }

        if (to >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数["
                    + dataSource.rowCount() + "]。");
        }

        if (from > to) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能小于from[" + from
                    + "]。");
        }

        //执行选择操作
        for (int i = from; i <= to; i++) {
            dataSource.put(i, GridDataSource.SELECTED_STATE_COLUMN_KEY, true);
        }

    }

    /**
     * Guarded in the same way as selectAll, so on an empty grid nothing happens.
     */
    public void unselectAll() throws AppException {
        if (dataSource.rowCount() > 0) {
            unselectByRange(0, dataSource.rowCount() - 1);
        }
    }

    /**
     * Uses the same inclusive range and validation as selectByRange, but writes false.
     */
    public void unselectByRange(int from, int to) throws AppException {
        //验证选择范围的条件
        if (from < 0) {
            throw new AppException("选择范围条件错误，from[" + from + "]不能小于0。");
        }

        if (to >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能大于总行数["
                    + dataSource.rowCount() + "]。");
        }

        if (from > to) {
            throw new AppException("选择范围条件错误，to[" + to + "]不能小于from[" + from
                    + "]。");
        }

        //执行取消选择操作
        for (int i = from; i <= to; i++) {
            dataSource.put(i, GridDataSource.SELECTED_STATE_COLUMN_KEY, false);
        }
    }

    /**
     * Flips each row's flag over the whole view.
     */
    public void invertSelect() throws AppException {
        for (int i = 0; i < dataSource.rowCount(); i++) {
            boolean selected = dataSource.getBoolean(i,
                    GridDataSource.SELECTED_STATE_COLUMN_KEY);
            if (selected == true) {
                dataSource
                        .put(i, GridDataSource.SELECTED_STATE_COLUMN_KEY, false);
            } else {
                dataSource
                        .put(i, GridDataSource.SELECTED_STATE_COLUMN_KEY, true);
            }
        }
    }

    /**
     * Indexes are 0-based and are applied one by one through selectRow, so an invalid entry throws
     * after the earlier entries are already selected.
     */
    public void selectByArray(ArrayList<Integer> rowNumbers)
            throws AppException {
        Iterator<Integer> iter = rowNumbers.iterator();
        while (iter.hasNext()) {
            int rowNumber = iter.next().intValue();
            selectRow(rowNumber);
        }
    }

    /**
     * Works in the same order and with the same partial effect as selectByArray, but clears flags.
     */
    public void unselectByArray(ArrayList<Integer> rowNumbers)
            throws AppException {
        Iterator<Integer> iter = rowNumbers.iterator();
        while (iter.hasNext()) {
            int rowNumber = iter.next().intValue();
            unselectRow(rowNumber);
        }
    }

    /**
     * Valid indexes run from 0 to rowCount minus 1.
     */
    public void selectRow(int rowNumber) throws AppException {
        if (rowNumber < 0 || rowNumber >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，rowNumber[" + rowNumber
                    + "]不能小于0，不能大于总行数[" + dataSource.rowCount() + "]。");
        }
        dataSource.put(rowNumber, GridDataSource.SELECTED_STATE_COLUMN_KEY,
                true);
    }

    public void unselectRow(int rowNumber) throws AppException {
        if (rowNumber < 0 || rowNumber >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，rowNumber[" + rowNumber
                    + "]不能小于0，不能大于总行数[" + dataSource.rowCount() + "]。");
        }
        dataSource.put(rowNumber, GridDataSource.SELECTED_STATE_COLUMN_KEY,
                false);

    }

    /**
     * Checks bounds as selectRow does before reading the flag.
     */
    public boolean isRowSelected(int rowNumber) throws AppException {
        if (rowNumber < 0 || rowNumber >= dataSource.rowCount()) {
            throw new AppException("选择范围条件错误，rowNumber[" + rowNumber
                    + "]不能小于0，不能大于总行数[" + dataSource.rowCount() + "]。");
        }
        return dataSource.getBoolean(rowNumber,
                GridDataSource.SELECTED_STATE_COLUMN_KEY);

    }

    /**
     * 检查必输项
     *
     * @param para 参数{scope:"all | selected",//检查范围，all表示检查所有数据
     *             ,//selected表示检查所有选中的数据
     *             columnZeroDisplayAsEmptyInfo:{列ename:boolean}
     *             ，//需要检查0.0为空的列，true代表0.0是空}
     * @return 完整检查结果信息{
     * checkresult:true/false,//检查结果
     * rownum:1,//如果不通过，不通过所在的行号
     * colname:cust_type,//如果不通过，不通过所在的列名
     * colhead:"客户类型",//如果不通过，不通过所在的字段列头
     * title:"【主表单】"//如果不通过，不通过所在表名
     * }
     * @throws AppException
     * @throws JSONException
     * @throws BusinessException
     */
    public String checkRequired(DataObject para) throws BusinessException,
            AppException, JSONException {
        // <ul:grid title="【主表单】"/>
        String gridTitle = "";
        if (title != null && !"".equals(title)) {
            gridTitle = "【" + title + "】";
        }

        // para must hold "scope" and "columnZeroDisplayAsEmptyInfo", the latter as JSON object
        // text that maps column names to booleans. Every required number column needs an entry,
        // because JSONObject.getBoolean throws JSONException for a missing key.
        String scope = para.getString("scope");// 检查范围，all\selected
        // 整理需要检查0.0为空的列,columnZeroDisplayAsEmptyInfo为列ename和boolean值，true代表0.0是空
        String columnZeroDisplayAsEmptyInfo = para
                .getString("columnZeroDisplayAsEmptyInfo");
        JSONObject o = new JSONObject(columnZeroDisplayAsEmptyInfo);

        JSONObject result = new JSONObject();
        // 把结果填入结果对象
        if ("all".equals(scope) == true) {
            for (int i = 0; i < dataSource.rowCount(); i++) {
                int j = 0;
                for (j = 0; j < requriedColumn.size(); j++) {
                    String requriedColumnName = requriedColumn.get(j);
                    // Cells are read as text through getCellValue. A null date yields "" and
                    // fails, a whitespace-only string passes, and a checkbox also fails on "0".
                    // Rows are scanned before columns, so the first failing row is reported, then
                    // its first failing column in requriedColumn order.
                    String cellValue = getCellValue(i, requriedColumnName);
                    String colType = columType.get(requriedColumnName);
                    // colType如果是number，则处理一下0.0为空的情况，如果columnZeroDisplayAsEmpty配置为true，则这里cellValue值为空字符串
                    if ("number".equals(colType)) {
                        Boolean zeroDisplayAsEmpty = o
                                .getBoolean(requriedColumnName);
                        // When the flag for this column is true, "0" (normalized empty) and "0.0"
                        // (Double zero) count as blank, so a required amount left at 0 fails; when
                        // the flag is false, zero passes.
                        if (("0.0".equals(cellValue) || "0".equals(cellValue)) && zeroDisplayAsEmpty) {
                            cellValue = "";
                        }
                    }
                    if (cellValue == null || "".equals(cellValue) == true
                            || ("checkbox".equalsIgnoreCase(colType) && cellValue.equals("0")))/**
                     * checkbox类型值为0表示没被选择，就需要弹出提示
                     */ {
                        // rownum is 1-based, so row index 2 reports 3. colhead comes from
                        // columNames, and title is the bracketed grid title or "".
                        result.put("rownum", i + 1);
                        result.put("colname", requriedColumnName);
                        result.put("colhead",
                                columNames.get(requriedColumnName));
                        result.put("title", gridTitle);
                        result.put("checkresult", false);
                        return result.toString();// 不满足直接退出循环
                    }
                }
            }
            // Reached only when every row passes every required column; an empty grid or an empty
            // requriedColumn passes at once.
            result.put("checkresult", true);
            return result.toString();
        } else if ("selected".equals(scope) == true) {
            // Applies the same checks only to flagged rows, but rownum still counts all rows: if
            // only row 4 is selected and it fails, rownum is 5.
            for (int i = 0; i < dataSource.rowCount(); i++) {
                if (dataSource.getRow(i).getBoolean(
                        GridDataSource.SELECTED_STATE_COLUMN_KEY) == true) {
                    int j = 0;
                    for (j = 0; j < requriedColumn.size(); j++) {
                        String requriedColumnName = requriedColumn.get(j);
                        String cellValue = getCellValue(i,
                                requriedColumnName);
                        String colType = columType.get(requriedColumnName);
                        // colType如果是number，则处理一下0.0为空的情况，如果columnZeroDisplayAsEmpty配置为true，则这里cellValue值为空字符串
                        if ("number".equals(colType)) {
                            Boolean zeroDisplayAsEmpty = o
                                    .getBoolean(requriedColumnName);
                            if (("0.0".equals(cellValue) || "0".equals(cellValue)) && zeroDisplayAsEmpty) {
                                cellValue = "";
                            }
                        }
                        if (cellValue == null || "".equals(cellValue) == true
                                || ("checkbox".equalsIgnoreCase(colType) && cellValue.equals("0"))) {
                            result.put("rownum", i + 1);
                            result.put("colname", requriedColumnName);
                            result.put("colhead",
                                    columNames.get(requriedColumnName));
                            result.put("title", gridTitle);
                            result.put("checkresult", false);
                            return result.toString();// 不满足直接退出循环
                        }
                    }
                }
            }
            result.put("checkresult", true);
            return result.toString();
        } else {
            throw new AppException("入参仅支持all、selected!");
        }
    }

    /**
     * 该方法不检核空行.
     *
     * @param colList       是请输入逗号分割的列名
     * @param startRowIndex 是从第几行开始进行判断
     * @return
     * @throws AppException
     */
    public String checkRepeatedKeys(String colList, int startRowIndex)
            throws AppException {
        if (colList == null || "".equals(colList)) {
            throw new AppException("Grid.checkRepeatedKeys方法的入参colList不能为空，请检查！");
        }

        // Splitting drops trailing empty parts, so a colList of "," yields no names and the method
        // returns null without checking anything.
        String[] colNameArr = colList.split(",");

        //记录列组合值的重复值
        HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

        //进行重复判断
        String singleValueArr = "", curColName;
        // Rows before startRowIndex are neither checked nor recorded. Each row's key joins
        // length:value for every listed column, so ("ab","c") gives "2:ab1:c" and ("a","bc") gives
        // "1:a2:bc". The length prefix keeps these apart, where plain joining would give "abc" for
        // both.
        for (int i = startRowIndex; i < dataSource.rowCount(); i++) {
            if (colNameArr.length > 0) {
                singleValueArr = "";
                for (int j = 0; j < colNameArr.length; j++) {
                    curColName = StringUtil.trim(colNameArr[j]);
                    // getCellValue returns "" rather than null for missing cells, so blank rows
                    // share one key and are reported as duplicates here.
                    if (getCellValue(i, curColName) != null)
                        singleValueArr = singleValueArr
                                + getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
                }

                // The map keeps the first row seen for each key, because a repeat returns before
                // put is reached. The result gives that earlier row as srcRowNum and the current
                // row as dstRowNum, both 1-based. When no row repeats, the method returns null.
                if (rowFeature.containsKey(singleValueArr)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("srcRowNum",
                                rowFeature.get(singleValueArr) + 1);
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
        return null;
    }

    /**
     * 该方法忽略空行,空行在判断中会被忽略.
     *
     * @param colList       是请输入逗号分割的列名
     * @param startRowIndex 是从第几行开始进行判断
     * @return
     * @throws AppException
     */
    public String checkRepeatedKeysIgnoreEmptyRows(String colList,
                                                   int startRowIndex) throws AppException {
        if (colList == null || "".equals(colList)) {
            throw new AppException(
                    "Grid.checkRepeatedKeysIgnoreEmptyRows方法的入参colList不能为空，请检查！");
        }

        String[] colNameArr = colList.split(",");

        //记录列组合值的重复值
        HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

        //进行重复判断
        String singleValueArr = "", curColName;
        // A row is skipped when every listed cell reads "", and skipped rows are never recorded,
        // so they can neither match nor be matched. A number column normalized to Integer 0 reads
        // "0", which makes the row count as non-empty here.
        for (int i = startRowIndex; i < dataSource.rowCount(); i++) {
            if (colNameArr.length > 0) {
                singleValueArr = "";
                boolean emptyRow = true;
                for (int j = 0; j < colNameArr.length; j++) {
                    curColName = StringUtil.trim(colNameArr[j]);
                    if (getCellValue(i, curColName) != null) {
                        singleValueArr = singleValueArr
                                + getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
                        emptyRow = emptyRow && "".equals(getCellValue(i, curColName));
                    }
                }

                if (!emptyRow) {
                    if (rowFeature.containsKey(singleValueArr)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("srcRowNum",
                                    rowFeature.get(singleValueArr) + 1);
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
        return null;
    }

    /**
     * 过滤表达式
     *
     * @param filter 表达式
     *
     */
    public DSView setFilter(String filter) throws AppException {
        // Hands the expression to DSView and returns that same view rather than a copy.
        dataSource.setFilter(filter);
        return dataSource;
    }

    /**
     * 解除过滤表达式
     *
     */
    public DSView removeFilter() throws AppException {
        // Returns the same view after DSView removes its filter.
        dataSource.removeFilter();
        return dataSource;
    }

    /**
     * 批量计算合计
     */
    public DataObject calculateAllSum() throws AppException {
        // Result keys are the sumColumn names as listed, each mapped to calculateSum's Double.
        DataObject sumRes = new DataObject();

        for (String columnName : sumColumn) {
            sumRes.put(columnName, calculateSum(columnName));
        }
        return sumRes;
    }

    public Double calculateSum(String columnName) throws AppException {
        // The column must be listed in columConfig. The "number" test sits inside the row loop, so
        // on an empty grid a non-number column returns 0.0 instead of throwing. The name is used
        // as given, not lowercased.
        if (!columConfig.containsKey(columnName)) {
            throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
        }
        BigDecimal sum = new BigDecimal(0);
        // BigDecimal计算合计
        for (DataObject row : dataSource) {
            String columnType = columConfig.get(columnName);
            if (!"number".equals(columnType))
                throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
            // Missing cells read as the default "" and add nothing; Integer, Long and BigDecimal
            // add exactly, and values of other types add nothing. For example, Integer 2, Double
            // 0.1 and String "abc" sum to 2.1: the bad string is printed and skipped.
            Object value = row.getObject(columnName, "");
            if (value instanceof Integer) {
                Integer intValue = (Integer) value;
                // A Double enters the BigDecimal in its shortest decimal form, e.g. the double 0.1
                // enters as 0.1, so rounding happens once, at the final doubleValue.
                BigDecimal exactValue = new BigDecimal(intValue.intValue());
                sum = sum.add(exactValue);
            } else if (value instanceof Double) {
                Double doubleValue = (Double) value;
                BigDecimal exactValue = BigDecimal.valueOf(doubleValue
                        .doubleValue());
                sum = sum.add(exactValue);
            } else if (value instanceof Long) {
                Long longValue = (Long) value;
                BigDecimal exactValue = new BigDecimal(longValue.longValue());
                sum = sum.add(exactValue);
            } else if (value instanceof BigDecimal) {
                BigDecimal exactValue = ((BigDecimal) value);
                sum = sum.add(exactValue);
            } else if (value instanceof String) { // 对一种特殊情况的兼容处理
                try {
                    if (value != null && !"".equals(value)) {
                        Double doubleValue = Double.parseDouble((String) value);
                        // This branch builds the BigDecimal from the double itself, so "0.1" adds
                        // its full binary expansion
                        // 0.1000000000000000055511151231257827021181583404541015625 rather than
                        // 0.1.
                        BigDecimal exactValue = new BigDecimal(doubleValue
                                .doubleValue());
                        sum = sum.add(exactValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return sum.doubleValue();
    }

    /**
     * 批量计算所有已选中的合计
     *
     * @throws AppException
     */
    public DataObject calculateAllSelectedSum() throws AppException {
        // Runs the same batch as calculateAllSum, restricted to selected rows.
        DataObject sumResult = new DataObject();

        for (String columnName : sumColumn) {
            sumResult.put(columnName, calculateSelectedSum(columnName));
        }

        return sumResult;
    }

    public Double calculateSelectedSum(String columnName) throws AppException {
        // Unlike calculateSum, this method null-checks and lowercases the name, so both
        // columConfig and the rows are looked up by the lowercase name.
        if (columnName == null || "".equals(columnName)) {
            throw new AppException("calculateSelectedSum方法入参【columnName】不能为空，请检查!");
        }

        columnName = columnName.toLowerCase();

        if (!columConfig.containsKey(columnName)) {
            throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
        }

        BigDecimal sum = new BigDecimal(0);
        for (DataObject row : dataSource) {
            // Unselected rows are skipped before the type test, so with no row selected a
            // non-number column returns 0.0 without an error.
            if (row.getBoolean(SELECTED_STATE_COLUMN_KEY) == true) {
                String columnType = columConfig.get(columnName);
                if (!"number".equals(columnType))
                    throw new AppException("需要计算合计的列[" + columnName
                            + "]类型不是数字型，无法计算。");

                Object value = row.getObject(columnName, "");
                if (value instanceof Integer) {
                    Integer intValue = (Integer) value;
                    BigDecimal exactValue = new BigDecimal(intValue.intValue());
                    sum = sum.add(exactValue);
                } else if (value instanceof Double) {
                    Double doubleValue = (Double) value;
                    BigDecimal exactValue = BigDecimal.valueOf(doubleValue
                            .doubleValue());
                    sum = sum.add(exactValue);
                } else if (value instanceof Long) {
                    Long longValue = (Long) value;
                    BigDecimal exactValue = new BigDecimal(longValue
                            .longValue());
                    sum = sum.add(exactValue);
                } else if (value instanceof BigDecimal) {
                    BigDecimal exactValue = ((BigDecimal) value);
                    sum = sum.add(exactValue);
                } else if (value instanceof String) { // 对一种特殊情况的兼容处理
                    try {
                        if (value != null && !"".equals(value)) {
                            Double doubleValue = Double
                                    .parseDouble((String) value);
                            BigDecimal exactValue = new BigDecimal(doubleValue
                                    .doubleValue());
                            sum = sum.add(exactValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        return sum.doubleValue();
    }

    /**
     * Each row is serialized by doToJson and parsed back into a JSONObject so the result is a
     * single JSON array; JSON errors become AppException.
     */
    public String toJson(DataStore pds) throws AppException {
        try {
            JSONArray jArrData = new JSONArray();

            for (int i = 0; i < pds.size(); i++) {
                DataObject row = pds.getRow(i);
                jArrData.put(new JSONObject(doToJson(row)));
            }

            return jArrData.toString();
        } catch (JSONException ex) {
            throw new AppException(ex);
        }
    }

    private String doToJson(DataObject o) throws AppException {
        try {
            JSONObject jobj = new JSONObject();

            // Only columNames keys are exported, read by their exact names without lowercasing. A
            // missing or null value becomes "", so every listed column appears in each object.
            Set<?> keySet = columNames.keySet();

            Iterator<?> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String varName = (String) iterator.next();
                Object varValue = o.getObject(varName, null);
                if (varValue == null) {
                    jobj.put(varName, "");
                    continue;
                }

                if ((varValue instanceof DataStore) == true) {
                    jobj.put(varName, new JSONArray(((DataStore) varValue)
                            .toJSON()));
                } else if ((varValue instanceof Double) == true) {
                    jobj.put(varName, ((Double) varValue).doubleValue());
                } else if ((varValue instanceof Date) == true) {
                    jobj.put(varName, DateUtil.FormatDate((Date) varValue,
                            "yyyyMMddHHmmss"));
                } else if ((varValue instanceof Number) == true) {
                    jobj.put(varName, (Number) varValue);
                } else if ((varValue instanceof Boolean) == true) {
                    jobj.put(varName, (Boolean) varValue);
                } else {
                    jobj.put(varName, varValue.toString());
                }
            }

            // The flag is added as false even when the row lacks it, so every exported object has
            // the key.
            if (o.containsKey(SELECTED_STATE_COLUMN_KEY)) {
                jobj.put(SELECTED_STATE_COLUMN_KEY, o
                        .getBoolean(SELECTED_STATE_COLUMN_KEY));
            } else {
                jobj.put(SELECTED_STATE_COLUMN_KEY, false);
            }

            return jobj.toString();
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /***
     * 排序
     *
     * @param sortStr
     * @return
     * @throws AppException
     */
    public DataStore sort(String sortStr) throws AppException {
        // Hands sortStr to the view's multiSort and returns the view itself rather than a copy.
        dataSource.multiSort(sortStr);

        return dataSource;
    }

    /**
     * Returns the live map, so changes made by the caller alter what is exported and checked.
     */
    public HashMap<String, String> getColumNames() {
        return columNames;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The name must be a columNames key. It is appended only once, so repeated calls leave a
     * single entry, and the list is the one the constructor received.
     */
    public void addRequiredColumn(String name) throws AppException {
        if (!columNames.containsKey(name)) {
            throw new AppException("grid数据列中不包含name为【" + name
                    + "】的列！");
        } else {
            if (!requriedColumn.contains(name)) {
                requriedColumn.add(name);
            }
        }
    }

    /**
     * remove(Object) drops the first occurrence; a known column that is not required is left as it
     * is, without an error.
     */
    public void removeRequiredColumn(String name) throws AppException {
        if (!columNames.containsKey(name)) {
            throw new AppException("grid数据列中不包含name为【" + name
                    + "】的列！");
        } else {
            if (requriedColumn.contains(name)) {
                requriedColumn.remove(name);
            }
        }
    }

    /**
     * 功能描述：移动指定区间的行
     *
     * @param beginIndex  起始行
     * @param endIndex    结束行
     * @param moveToIndex 目标行
     * @throws AppException
     */
    public void moveBlock(int beginIndex, int endIndex, int moveToIndex)
            throws AppException {
        // Moves rows beginIndex..endIndex. Moving up, the block ends up starting at moveToIndex;
        // moving down, it ends up just before the row that was at moveToIndex. A target inside the
        // block does nothing, and no index is bounds-checked.
        if (moveToIndex < beginIndex || moveToIndex > endIndex) {

            if (moveToIndex < beginIndex) {
                // Each block row, first to last, moves up rowMoveCount steps, which keeps the
                // block in order: for [A,B,C,D,E], moveBlock(2, 3, 0) gives [C,A,B,D,E] and then
                // [C,D,A,B,E].
                int rowMoveCount = beginIndex - moveToIndex;
                for (int i = beginIndex; i <= endIndex; i++) {
                    int tempRow = i;
                    for (int j = 0; j < rowMoveCount; j++) {
                        swap(tempRow, tempRow - 1);
                        tempRow--;
                    }
                }
            } else if (moveToIndex > endIndex) {
                // The minus one places the block before the target row: for [A,B,C,D,E],
                // moveBlock(0, 1, 4) moves B and then A down two steps each, giving [C,D,A,B,E]
                // with E still after the block.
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
     * @param beginIndex
     * @param endIndex
     * @throws AppException
     */
    public void moveDownBlock(int beginIndex, int endIndex) throws AppException {
        // Each pass rotates the window beginIndex..endIndex+1 one step left. As many passes as the
        // block has rows move the block down by one and bring the following row above it: for
        // [A,B,C,D,E], (0, 1) gives [C,A,B,D,E]. A block that ends on the last row is left alone.
        if (endIndex != dataSource.rowCount() - 1) {
            int rowMoveCount = endIndex - beginIndex + 1;
            for (int i = 0; i < rowMoveCount; i++) {
                for (int j = beginIndex; j < endIndex + 1; j++) {
                    swap(j, j + 1);
                }
            }
        }
    }

    public void moveBottomBlock(int beginIndex, int endIndex)
            throws AppException {
        // Each pass rotates the window from beginIndex to the last row one step left, so as many
        // passes as the block has rows carry the block to the bottom in order: for [A,B,C,D,E],
        // (1, 2) gives [A,D,E,B,C].
        if (endIndex != dataSource.rowCount() - 1) {
            int rowMoveCount = endIndex - beginIndex + 1;
            for (int i = 0; i < rowMoveCount; i++) {
                for (int j = beginIndex; j < dataSource.rowCount() - 1; j++) {
                    swap(j, j + 1);
                }
            }
        }
    }

    /**
     * 删除指定区间内的行
     *
     * @param beginIndex
     * @param endIndex
     * @throws AppException
     */
    public void deleteRowBlock(int beginIndex, int endIndex)
            throws AppException {
        dataSource.deleteRowBlock(beginIndex, endIndex);
    }

    /**
     * 计算最大值
     */
    public Double calculateMax(String columnName) throws AppException {
        // Clones every row, sorts the clones descending by the column and takes the first row's
        // double, so each call copies and sorts the whole grid. An empty grid returns 0.0, which
        // cannot be told apart from a real zero maximum.
        DataStore sortedDataStore = getAllDS().sortdesc(columnName);
        Double maxRes = 0.0;
        if (sortedDataStore.size() > 0) {
            maxRes = sortedDataStore.getDouble(0, columnName);
        }
        return maxRes;
    }

    /**
     * 批量计算所有最大值
     *
     * @throws AppException
     */
    public DataObject calculateAllMax() throws AppException {
        // Keys are the maxColumn names, each mapped to calculateMax over all rows.
        DataObject maxRes = new DataObject();
        for (String columnName : maxColumn) {
            maxRes.put(columnName, calculateMax(columnName));
        }
        return maxRes;
    }

    /***
     * 返回选中行指定的列名的最大值
     *
     * @param columnName
     * @return
     * @throws AppException
     */
    public Double calculateSelectedMax(String columnName)
            throws AppException {

        // Works the same way over clones of the selected rows; with no selection it returns 0.0.
        DataStore sortedDataStore = getSelectedDS().sortdesc(columnName);
        Double maxRes = 0.0;
        if (sortedDataStore.size() > 0) {
            maxRes = sortedDataStore.getDouble(0, columnName);
        }
        return maxRes;
    }

    public DataObject calculateAllSelectedMax() throws AppException {
        DataObject maxRes = new DataObject();
        for (String columnName : maxColumn) {
            maxRes.put(columnName, calculateSelectedMax(columnName));
        }
        return maxRes;
    }

    /**
     * 计算最小值
     */
    public Double calculateMin(String columnName) throws AppException {
        // Uses the same descending sort as calculateMax and reads the last row: values 3, 9 and 5
        // sort to 9, 5, 3 and give 3. An empty grid gives 0.0.
        DataStore sortedDataStore = getAllDS().sortdesc(columnName);
        Double minRes = 0.0;
        if (sortedDataStore.size() > 0) {
            minRes = sortedDataStore.getDouble(sortedDataStore.size() - 1,
                    columnName);
        }
        return minRes;
    }

    /**
     * 批量计算所有最小值
     *
     * @throws AppException
     */
    public DataObject calculateAllMin() throws AppException {
        DataObject minRes = new DataObject();
        for (String columnName : minColumn) {
            minRes.put(columnName, calculateMin(columnName));
        }
        return minRes;
    }

    /***
     * 返回选中行指定的列名的最小值
     *
     * @param columnName
     * @return
     * @throws AppException
     */
    public Double calculateSelectedMin(String columnName)
            throws AppException {

        // Takes the last of the selected clones sorted descending; with no selection it returns
        // 0.0.
        DataStore sortedDataStore = getSelectedDS().sortdesc(columnName);
        Double minRes = 0.0;
        if (sortedDataStore.size() > 0) {
            minRes = sortedDataStore.getDouble(sortedDataStore.size() - 1,
                    columnName);
        }
        return minRes;
    }

    public DataObject calculateAllSelectedMin() throws AppException {
        DataObject minRes = new DataObject();
        for (String columnName : minColumn) {
            minRes.put(columnName, calculateSelectedMin(columnName));
        }
        return minRes;
    }

    /**
     * 计算平均值
     */
    public Double calculateAverage(String columnName) throws AppException {
        // Divides calculateSum by every row in the view, including rows whose cell was blank and
        // added nothing, so a sum of 10.0 over 4 rows gives 2.5 even if one row is empty. An empty
        // grid returns 0.0 before calculateSum runs, so the column checks are skipped.
        Double averageRes = 0.0;
        if (getRowCount() > 0) {
            averageRes = calculateSum(columnName) / getRowCount();
        }
        return averageRes;
    }

    /**
     * 批量计算所有平均值
     *
     * @throws AppException
     */
    public DataObject calculateAllAverage() throws AppException {
        DataObject averageRes = new DataObject();
        for (String columnName : averageColumn) {
            averageRes.put(columnName, calculateAverage(columnName));
        }
        return averageRes;
    }

    /**
     * 计算选中行平均值
     */
    public Double calculateSelectedAverage(String columnName)
            throws AppException {
        // Divides the selected sum by the selected count, so 9.0 over 3 selected rows gives 3.0.
        // getSelectedRowCount is evaluated twice, and each call clones the selected rows.
        Double averageRes = 0.0;
        if (getSelectedRowCount() > 0) {
            averageRes = calculateSelectedSum(columnName)
                    / getSelectedRowCount();
        }
        return averageRes;
    }

    /**
     * 批量计算所有选中行平均值
     *
     * @throws AppException
     */
    public DataObject calculateAllSelectedAverage() throws AppException {
        DataObject averageRes = new DataObject();
        for (String columnName : averageColumn) {
            averageRes.put(columnName, calculateSelectedAverage(columnName));
        }
        return averageRes;
    }
}
