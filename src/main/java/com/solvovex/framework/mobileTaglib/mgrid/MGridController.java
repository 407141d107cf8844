/*
 * Request handlers for a client grid whose row data lives in an MGridDataSource kept in the HTTP
 * session. Every handler first finds that instance through the session key given in the
 * gridSessionid parameter, then reads it or changes it. Handlers that change the grid store the
 * instance back under the same key before replying. Results go straight to the response as plain
 * text or JSON, and each handler then returns null.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MGridController extends BizDispatchControler {

    /**
     * Name of the request parameter whose value is the session key of the grid instance.
     */
    public static final String MGRID_SESSIONID_KEY_IN_PARA = "gridSessionid";

    /**
     * 根据URL参数获得session中的Grid实例
     */
    private MGridDataSource getGridFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException {
        // Three failures are reported separately: the parameter is absent, its value is null or
        // empty, or the session holds nothing under that key.
        if (!para.containsKey(MGRID_SESSIONID_KEY_IN_PARA)) {
            throw new AppException("请求的URL中不包含关键字【" + MGRID_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取MGrid实例!");
        }
        String mgridSessionID = para.getString(MGRID_SESSIONID_KEY_IN_PARA);
        if (mgridSessionID == null || "".equals(mgridSessionID)) {
            throw new AppException("请求的URL中键字【" + MGRID_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取MGrid实例!");
        }
        // Whatever is stored under the key must be an MGridDataSource, or this cast fails.
        MGridDataSource gridSource = (MGridDataSource) SessionUtil.getObjectAlone(request, mgridSessionID);
        if (gridSource == null) {
            throw new AppException("SESSION中不存在以【" + mgridSessionID + "】为Key的MGrid实例!");
        }
        return gridSource;
    }

    /**
     * 将Grid实例放入到session中
     */
    private void putGridIntoSession(HttpServletRequest request, HttpServletResponse response, DataObject para, MGridDataSource gridSource)
            throws AppException {
        // Repeats the lookup's parameter checks, so storing fails with an AppException rather than
        // using an absent or empty key.
        if (!para.containsKey(MGRID_SESSIONID_KEY_IN_PARA)) {
            throw new AppException("请求的URL中不包含关键字【" + MGRID_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取Grid实例!");
        }
        String gridSessionID = para.getString(MGRID_SESSIONID_KEY_IN_PARA);
        if (gridSessionID == null || "".equals(gridSessionID)) {
            throw new AppException("请求的URL中键字【" + MGRID_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取Grid实例!");
        }
        // Stores the instance back under the same key it was looked up by.
        SessionUtil.putObjectAlone(request, gridSessionID, gridSource);
    }

    /**
     * 获取MGrid实例中存储的所有行数据，用于在客户端生成MGrid的数据行
     */
    public ModelAndView getAllData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // The data source builds the text for every row, and it is written out unchanged.
        String gridAllData = gridSource.getAllRowData();
        ActionUtil.writeMessageToResponse(response, gridAllData);
        return null;
    }

    /**
     * 获取MGrid实例中存储的行数据的条数
     */
    public ModelAndView getRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        int gridCount = gridSource.getRowCount();
        // The count is sent as decimal text, so 12 rows gives "12".
        ActionUtil.writeMessageToResponse(response, gridCount + "");
        return null;
    }

    /**
     * 根据Biz中的DataStore填充MGrid实例中行数据
     */
    public ModelAndView fillMGridData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        try {

            // tagdsname names a DataStore inside a query result, tagsessionid is that result's
            // session key, and columnname is a comma-separated list of the grid's column names.
            String tagDsName = para.getString("tagdsname");
            String tagSessionId = para.getString("tagsessionid");
            String columnName = para.getString("columnname");
            // The query result must already be in the session under tagsessionid, or the request
            // fails.
            DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);

            if (null == vdo) {
                throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
            }
            DataStore data = vdo.getDataStore(tagDsName);
            // A missing DataStore is replaced by an empty one, so the fill runs with no data
            // instead of failing.
            if (null == data) {
                data = new DataStore();
            }

            MGridDataSource grid = getGridFromSession(request, response, para);
            String[] colNames = columnName.split(",");

            // Without a type list, every listed column is declared a string column: columnname
            // "a,b,c" yields "a:s,b:s,c:s".
            if (data.getTypeList() == null || "".equals(data.getTypeList())) {
                String typelist = "";
                String colType = "s";
                for (int h = 0; h < colNames.length; h++) {
                    String colName = colNames[h];
                    typelist += colName + ":" + colType;
                    // The comma goes only between entries, so no comma follows the last column.
                    if (h < colNames.length - 1) {
                        typelist += ",";
                    }
                }
                data.setTypeList(typelist);
            }

            grid.fillData(data);
            // Written back so that later requests read the filled instance.
            putGridIntoSession(request, response, para, grid);

            // The reply is the row count of the DataStore used for the fill.
            ActionUtil.writeMessageToResponse(response, String.valueOf(data.size()));
            return null;
        } catch (Throwable t) {
            // Every failure, runtime errors included, is rethrown as an AppException.
            throw new AppException(t);
        }
    }

    /**
     * 设置Grid实例中某一行的某列值
     */
    public ModelAndView setCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String colName = para.getString("colName");
        int rowNum = para.getInt("rowNum");
        String value = para.getString("value");
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // rowNum is passed on exactly as the client sent it.
        gridSource.setCellValue(rowNum, colName, value);
        // The session is updated before "success" is written, so a failed store never reports
        // success.
        putGridIntoSession(request, response, para, gridSource);
        ActionUtil.writeMessageToResponse(response, "success");
        return null;
    }

    /**
     * 获取Grid实例中某一行的数据
     */
    public ModelAndView getRowData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        int rowNum = para.getInt("rowNum");
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // The client's rowNum is 1-based, so row 1 reads index 0.
        String gridRowData = gridSource.getRow(rowNum - 1);
        ActionUtil.writeMessageToResponse(response, gridRowData);
        return null;
    }

    /**
     * 清空Grid实例的行数据
     */
    public ModelAndView clear(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // The data source clears its rows, and the same instance is then stored back under its
        // key.
        gridSource.clear();
        putGridIntoSession(request, response, para, gridSource);
        ActionUtil.writeMessageToResponse(response, "success");
        return null;
    }

    /**
     * 获取Grid实例某一行某列的值
     */
    public ModelAndView getCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        int rowNum = para.getInt("rowNum");
        String colName = para.getString("colName");
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // Same 1-based conversion: a rowNum of 3 reads index 2 of column colName.
        String data = gridSource.getCellValue(rowNum - 1, colName);
        ActionUtil.writeMessageToResponse(response, data);
        return null;
    }

    /**
     * 在Grid实例中追加一行
     */
    public ModelAndView appendRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // Takes no row number, unlike insertRow and deleteRow.
        gridSource.appendRow();
        putGridIntoSession(request, response, para, gridSource);
        ActionUtil.writeMessageToResponse(response, "success");
        return null;
    }

    /**
     * 在Grid实例中插入一行
     */
    public ModelAndView insertRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        int rowNum = para.getInt("rowNum");
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // rowNum is 1-based, so a client rowNum of 5 reaches the data source as index 4.
        gridSource.insertRow(rowNum - 1);
        putGridIntoSession(request, response, para, gridSource);
        ActionUtil.writeMessageToResponse(response, "success");
        return null;
    }

    /**
     * 在Grid实例中删除一行
     */
    public ModelAndView deleteRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        int rowNum = para.getInt("rowNum");
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // A client rowNum of 1 is passed on as index 0.
        gridSource.deleteRow(rowNum - 1);
        putGridIntoSession(request, response, para, gridSource);
        ActionUtil.writeMessageToResponse(response, "success");
        return null;
    }

    /**
     * 同步合计行和grid的行数
     */
    public ModelAndView synchTail(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        DataObject vdo = new DataObject();
        // The sums and the row count come from the same instance in one request, so the client
        // gets both values in a single reply.
        DataObject sumResult = gridSource.calculateAllSum();
        int rowCount = gridSource.getRowCount();
        // The reply is a JSON object holding sumresult, the JSON text of the sums, and rowcount.
        vdo.put("sumresult", sumResult.toJSON());
        vdo.put("rowcount", rowCount);
        ActionUtil.writeMessageToResponse(response, vdo.toJSON());
        return null;
    }

    /**
     * 校验必填项
     */
    public ModelAndView checkRequired(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // The whole parameter object is passed on to the check.
        boolean isRequired = gridSource.checkRequired(para);
        // The boolean is sent as the text "true" or "false".
        ActionUtil.writeMessageToResponse(response, isRequired + "");
        return null;
    }

    /**
     * 校验指定列是否有重复数据
     */
    public ModelAndView checkRepeatedKeys(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String colList = para.getString("colList");
        int startRowNum = para.getInt("startRowNum");
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // colList names the columns to check; startRowNum is 1-based and becomes a 0-based index,
        // and the data source's message is sent back unchanged.
        String msg = gridSource.checkRepeatedKeys(colList, startRowNum - 1);
        ActionUtil.writeMessageToResponse(response, msg);
        return null;
    }

    /**
     * 校验指定列是否有重复数据，校验的时候须忽略空行
     */
    public ModelAndView checkRepeatedKeysIgnoreEmptyRows(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        String colList = para.getString("colList");
        int startRowNum = para.getInt("startRowNum");
        MGridDataSource gridSource = getGridFromSession(request, response, para);
        // Same as checkRepeatedKeys, but a different data source method is called and empty rows
        // are skipped; startRowNum is shifted to 0-based the same way.
        String msg = gridSource.checkRepeatedKeysIgnoreEmptyRows(colList,
                startRowNum - 1);
        ActionUtil.writeMessageToResponse(response, msg);
        return null;
    }
}
