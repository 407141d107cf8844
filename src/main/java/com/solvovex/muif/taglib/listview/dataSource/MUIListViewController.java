/*
 * Serves list-view requests against a MUIListViewDataSource kept in the HTTP session under the key
 * given by the muiflistviewSessionId parameter. Every action first resolves that instance through
 * getListViewFromSession, which throws an AppException when the key is absent or empty, or when
 * nothing is stored under it. Reading actions write a text or JSON reply straight to the response.
 * Changing actions (fillListviewData, setCellValue, clear) alter the instance and then store it
 * back with putListViewIntoSession.
 */
package com.solvovex.muif.taglib.listview.dataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * <pre>
 * ListView控制器，主要实现在Session中管理ListView实例
 * 本类中的action，均需要在URL中的参数中添加muiflistviewSessionId参数的值，用以区分ListView实例，防止混淆
 * </pre>
 * 
 */
public class MUIListViewController extends BizDispatchControler
{

    /**
     * <pre>
     * 存放于从SESSION中获取当前ListView实例的key在URL参数中的key值
     * 请求URL中的参数【muiflistviewSessionId】的值即为存放于SESSION中的PanlDataSource实例的key值，
     * 系统会用这个值作为键，从SESSION中取得该PanlDataSource实例
     * 在使用示意如下：
     * http://localhost:8080/MUIListViewController.getRows.bx?muiflistviewSessionId=xxxxxxxxxxxx
     * var para = {muiflistviewSessionId:yyyyyyyyyyyy};
     * $.post(ctx+"/MUIListViewController.getRowCount.bx",para,function(data){alert(data);});
     * </pre>
     */
    public static final String LISTVIEW_SESSIONID_KEY_IN_PARA = "muiflistviewSessionId";

    /**
     * 从SESSION中获取之前存入的ListView实例
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws AppException
     */
    private MUIListViewDataSource getListViewFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
    {
        // 从HTTP请求参数中取到SESSION中PanlDataSource实例的主键值：即当前PanlDataSource实例
        // 在SESSION中存储的主键值
        if (!para.containsKey(LISTVIEW_SESSIONID_KEY_IN_PARA))
        {
            throw new AppException("请求的URL中不包含关键字【" + LISTVIEW_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取ListView实例!");
        }
        String listViewSessionID = para.getString(LISTVIEW_SESSIONID_KEY_IN_PARA);
        // A parameter can be present but still null or empty, which cannot address a session
        // entry, so that case is rejected with its own message.
        if (listViewSessionID == null || "".equals(listViewSessionID))
        {
            throw new AppException("请求的URL中键字【" + LISTVIEW_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取ListView实例!");
        }

        // The stored object is cast, so an entry of another type under the same key ends in a
        // ClassCastException rather than an AppException.
        MUIListViewDataSource listViewDataSource = (MUIListViewDataSource) SessionUtil.getObjectAlone(request, listViewSessionID);
        // A key that was never filled, or whose entry is gone, yields null here and is reported
        // with the key in the message.
        if (listViewDataSource == null)
        {
            throw new AppException("SESSION中不存在以【" + listViewSessionID + "】为Key的ListView实例!");
        }
        return listViewDataSource;
    }

    /**
     * Runs the same two parameter checks as getListViewFromSession and stores under the same key.
     * The changing actions call it last, so the session entry holds the changed instance.
     */
    private void putListViewIntoSession(HttpServletRequest request, HttpServletResponse response, DataObject para, MUIListViewDataSource listViewDataSource) throws AppException
    {
        // 从HTTP请求参数中取到SESSION中PanlDataSource实例的主键值：即当前PanlDataSource实例
        // 在SESSION中存储的主键值
        if (!para.containsKey(LISTVIEW_SESSIONID_KEY_IN_PARA))
        {
            throw new AppException("请求的URL中不包含关键字【" + LISTVIEW_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取ListView实例!");
        }
        String listViewSessionID = para.getString(LISTVIEW_SESSIONID_KEY_IN_PARA);
        if (listViewSessionID == null || "".equals(listViewSessionID))
        {
            throw new AppException("请求的URL中键字【" + LISTVIEW_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取ListView实例!");
        }

        SessionUtil.putObjectAlone(request, listViewSessionID, listViewDataSource);
    }

    /**
     * <pre>
     * 获取ListViewDataSource数据
     * 请求参数中包含：
     *  【muiflistviewSessionId】：ListView实例在SESSION中的key
     * </pre>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getAllData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        MUIListViewDataSource listViewDataSource = getListViewFromSession(request, response, para);
        // The data source serializes its whole data set as JSON, and that string is the full reply
        // body.
        String listViewAllData = listViewDataSource.getAllRowData();
        ActionUtil.writeMessageToResponse(response, listViewAllData);
        // A null ModelAndView means the reply is already written and no view follows; every action
        // here ends this way.
        return null;
    }

    /**
     * <pre>
     * 获取ListViewDataSource数据行数
     * 请求参数中包含：
     *  【muiflistviewSessionId】：ListView实例在SESSION中的key
     *
     * 返回值示例：30
     * </pre>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        MUIListViewDataSource listViewDataSource = getListViewFromSession(request, response, para);
        int listviewRowcount = listViewDataSource.getRowCount();
        // The int is turned into text by concatenation; for example, 30 rows gives the reply "30".
        ActionUtil.writeMessageToResponse(response, listviewRowcount + "");
        return null;
    }

    /**
     * <pre>
     * 调用DataSource实例的方法，从查询缓存中填充ListScrollerDataSource数据
     * 
     * 请求参数中包含：
     *     【muiflistviewSessionId】：ListView实例在SESSION中的key
     *     【tagsessionid】：当前业务查询结果在SESSION中的key
     *     【tagdsname】：当前业务查询结果中的DataStore名称
     * 
     * 返回值示例：5 (表示加载了5条数据到ListView中)
     * 
     * </pre>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fillListviewData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        try
        {
            // 获取真实的业务查询结果数据data
            String tagDsName = para.getString("tagdsname");
            // tagsessionid names a separate session entry that holds the query result, apart from
            // the list-view key.
            String tagSessionId = para.getString("tagsessionid");
            DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
            if (vdo == null)
            {
                throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
            }
            DataStore data = vdo.getDataStore(tagDsName);
            // When getDataStore gives null, an empty DataStore is used instead, so the list ends
            // up empty rather than the request failing.
            if (data == null)
            {
                // 数据源为空时，以空DataStore进行填充
                data = new DataStore();
            }

            // 从表格数据源中获取表格数据，并填充表格数据
            MUIListViewDataSource listViewDataSource = getListViewFromSession(request, response, para);
            // fillData replaces the list's rows with a clone of data rather than keeping the query
            // result object itself.
            listViewDataSource.fillData(data);
            putListViewIntoSession(request, response, para, listViewDataSource);

            // The reply is the row count of data, for example "5" for five rows, or "0" when the
            // result had no such DataStore.
            ActionUtil.writeMessageToResponse(response, String.valueOf(data.size()));
            return null;
        }
        catch (Throwable t)
        {
            // Every Throwable, including the AppExceptions thrown above, is wrapped once more in a
            // new AppException.
            throw new AppException(t);
        }
    }

    /**
     * <pre>
     * 更新ListView某一单元格的值(以一般将客户端已列出的数据传回后台时使用
     * 
     * 请求参数中包含：
     *     【muiflistviewSessionId】：ListView实例在SESSION中的key
     *     【rowNum】：行索引
     *     【colName】：列名
     *     【value】：要更新成的值
     * 
     * </pre>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView setCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        String colName = para.getString("colName");
        // rowNum is handed on unchanged as the zero-based row index of setCellValue, which rejects
        // values below 0. Unlike getRowData and getCellValue, nothing is subtracted.
        int rowNum = para.getInt("rowNum");
        String value = para.getString("value");

        MUIListViewDataSource listViewDataSource = getListViewFromSession(request, response, para);
        // The data source lowercases colName before storing the value, so the column names "Name"
        // and "name" hit the same cell.
        listViewDataSource.setCellValue(rowNum, colName, value);
        // 更新session中的数据
        putListViewIntoSession(request, response, para, listViewDataSource);
        // A fixed "success" text is the reply; failures surface as exceptions instead.
        ActionUtil.writeMessageToResponse(response, "success");
        return null;
    }

    /**
     * <pre>
     * 获取ListViewDataSource行记录数据
     * 请求参数中包含：
     *  【muiflistviewSessionId】：ListView实例在SESSION中的key
     *  【rowNum】：需要获取值的行号，从1开始,如：1，表示获取第一行数据
     * </pre>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getRowData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        int rowNum = para.getInt("rowNum");
        MUIListViewDataSource listViewDataSource = getListViewFromSession(request, response, para);
        // rowNum counts from 1 and the data source from 0, so rowNum 1 reads index 0. getRow
        // returns the JSON of the one-row range from that index to itself.
        String rowData = listViewDataSource.getRow(rowNum - 1);
        ActionUtil.writeMessageToResponse(response, rowData);
        return null;
    }

    /**
     * <pre>
     * 清空ListView实例的数据
     * 
     * 请求参数中包含：
     *     【muiflistviewSessionId】：ListView实例在SESSION中的key
     * 
     * </pre>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView clear(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        MUIListViewDataSource listViewDataSource = getListViewFromSession(request, response, para);
        // clear swaps in a new empty DataStore, so getRowCount replies "0" afterwards.
        listViewDataSource.clear();
        // 更新session中的数据
        putListViewIntoSession(request, response, para, listViewDataSource);
        ActionUtil.writeMessageToResponse(response, "success");
        return null;
    }

    /**
     * <pre>
     * 获取ListView指定行，指定列的值
     * 请求参数中包含：
     *  【muiflistviewSessionId】：LIsTView实例在SESSION中的key
     *  【rowNum】：需要获取值的行号，从1开始,如：1，表示获取第一行数据
     *  【colName】：需要获取值的列名
     *  
     *  返回值示例：取第[rowNum]行的[colName]列对应的值
     * </pre>
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        int rowNum = para.getInt("rowNum");
        String colName = para.getString("colName");
        MUIListViewDataSource listViewDataSource = getListViewFromSession(request, response, para);
        // For example, rowNum 3 reads index 2. The column name is lowercased by the data source,
        // and a null cell comes back as an empty string.
        String data = listViewDataSource.getCellValue(rowNum - 1, colName);
        ActionUtil.writeMessageToResponse(response, data);
        return null;
    }
}
