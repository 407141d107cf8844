package com.solvovex.muif.taglib.listview.dataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * ListView数据容器 
 * </pre>
 * 
 */
public class MUIListViewDataSource implements Serializable
{
    /**
     * MUIListViewController keeps instances in the HTTP session and stores them again after every
     * change.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    private DataStore dataSource;

    /**
     * 
     * 接收一个DataStore变量为参数，把这个DataStore和本实例关联起来。
     * 
     * @param dataSource 本实例对应的DataStore
     */
    public MUIListViewDataSource(DataStore dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * 设置本实例对应的DataStore
     * 
     * @param dataSource 本实例对应的DataStore
     */
    public void setDataSource(DataStore dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * 
     * 返回本实例对应的DataStore对象
     * 
     * @return 本实例对应的DataStore对象
     */
    public DataStore getDataSource()
    {
        return dataSource;
    }

    /**
     * 设置本实例的name
     * 
     * @param name 实例名称
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * 返回本实例的名称
     * 
     * @return 实例名称
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * 把指定的DataStore装入本实例中
     * 
     * @param data 要装入的DataStore
     * @return 填充数据的条数
     */
    public int fillData(DataStore data)
    {
        // 复制一份数据，不直接引用传入的DataStore
        dataSource = data.clone();
        // Returns the size of the copy now held, which matches the size of data.
        return dataSource.size();
    }

    /**
     * 获取指定区间内的行数据(DataStore格式)
     * 
     * @param startRowNumber 开始行
     * @param endRowNumber 结束行
     * @return 从StartRowNumber到EndRowNumber的所有行数据
     * @throws AppException
     */
    public DataStore getRowsDS(int startRowNumber, int endRowNumber) throws AppException
    {
        // Both bounds are 0-based and inclusive. An end past the last row is cut to the last row:
        // with 3 rows, (1,10) gives rows 1 and 2. The capacity is only an initial size.
        DataStore vds = new DataStore(endRowNumber - startRowNumber);
        if (endRowNumber >= dataSource.size())
        {
            endRowNumber = dataSource.size() - 1;
        }
        // If start is greater than end after the cut, the loop does not run and an empty DataStore
        // is returned.
        for (int i = startRowNumber; i <= endRowNumber; i++)
        {
            vds.addRow(dataSource.getRow(i));
        }
        return vds;
    }

    /**
     * <pre>
     * 用于表格分页展示时
     * 由于包含数据总共条数，故单独封装函数
     * 
     * 格式形如：
     * '{
     *   "total" : 10,
     *   "rows" : 
     *      [
     *          { "KEY1" : "VALUE1" , "KEY2" : "VALUE2" },
     *          { "KEY1" : "VALUE3" , "KEY2" : "VALUE4" },
     *          ...
     *      ]
     * }'
     * 构造json出错时返回null
     * </pre>
     * 
     * @param startRowNumber
     * @param endRowNumber
     * @return
     * @throws AppException
     */
    public String getPagedRows(int startRowNumber, int endRowNumber) throws AppException
    {
        DataStore resultDS = this.getRowsDS(startRowNumber, endRowNumber);
        JSONObject json = new JSONObject();
        String s;
        try
        {
            // "total" counts all rows of the data set, not only the rows of this page.
            json.put("total", dataSource.rowCount());
            json.put("rows", new JSONArray(resultDS.toJSON()));
            s = json.toString();
        }
        catch (JSONException e)
        {
            new AppException("构造json信息出错，错误信息为：" + e.getMessage());
            s = null;
        }
        return s;
    }

    /**
     * 获取指定区间内的行数据,如 0,5 表示第一到第六行所有数据
     * 
     * @param startRowNumber 开始行
     * @param endRowNumber 结束行
     * @return startRowNumber到endRowNumber的所有行数据
     * @throws AppException
     */
    public String getRows(int startRowNumber, int endRowNumber) throws AppException
    {
        return getRowsDS(startRowNumber, endRowNumber).toJSON();
    }

    /**
     * 用于给表格控件按行提取数据提供后台支持
     * 
     * @param rowNumber
     * @return
     * @throws AppException
     */
    public String getRow(int rowNumber) throws AppException
    {
        return getRows(rowNumber, rowNumber);
    }

    /**
     * 获取表格行字段的值
     * 
     * @param rowNumber 行号
     * @param colName 字段名
     * @return 指定行和字段的值
     * @throws AppException
     */
    public String getCellValue(int rowNumber, String colName) throws AppException
    {
        // Names are lowercased here and in setCellValue, so callers may pass any case as long as
        // the stored keys are lowercase.
        colName = colName.toLowerCase();
        // A missing column yields the default "", and a stored null is also turned into "", so the
        // result is never null.
        Object cellValue = dataSource.getRow(rowNumber).getObject(colName, "");
        if (cellValue == null)
        {
            cellValue = "";
        }
        return cellValue.toString();
    }

    /**
     * 获取本实例所有数据(DataStore格式)
     * 
     * @return DataStore格式的本实例所有数据
     * @throws AppException
     */
    public DataStore getAllDS() throws AppException
    {
        DataStore selectedRows = new DataStore();
        for (DataObject row : dataSource)
        {
            // Rows are cloned so that changes to the result do not alter the stored data.
            selectedRows.addRow(row.clone());
        }
        return selectedRows;
    }

    /**
     * <pre>
     * 获取表格所有数据,用json串表示
     * 可用于直接为客户端表格填充数据
     * </pre>
     * 
     * @return
     * @throws AppException
     */
    public String getAllRowData() throws AppException
    {
        return dataSource.toJSON();
    }

    /**
     * 获取表格行数
     * 
     * @return 表格所有数据的行数
     */
    public int getRowCount()
    {
        return dataSource.rowCount();
    }

    /**
     * 更改内存中记录的表格中某一行的某一列的值(并未更改表格自身的值)
     * 
     * @param rowIndex 改变值所在的行索引，不能小于0
     * @param colName 要改变值所在的列名
     * @param value 值
     * @throws AppException
     */
    public void setCellValue(int rowIndex, String colName, String value) throws AppException
    {
        if (rowIndex < 0)
        {
            throw new AppException("GridDataSource.setCellValue入参【rowIndex】不能小于0，请检查!");
        }
        if (colName == null || "".equals(colName))
        {
            throw new AppException("GridDataSource.setCellValue入参【colName】不能为空，请检查!");
        }
        try
        {
            colName = colName.toLowerCase();
            dataSource.put(rowIndex, colName, value);
        }
        catch (AppException ex)
        {
            // The message shows the row 1-based, so rowIndex 0 is reported as row 1.
            throw new AppException("处理第【" + (rowIndex + 1) + "】行，【" + colName + "】列，【" + value + "】数据时发生异常!", ex);
        }
    }

    /**
     * 清空内存中保存的数据
     * 
     * @throws AppException
     */
    public void clear() throws AppException
    {
        dataSource = new DataStore();
    }
}
