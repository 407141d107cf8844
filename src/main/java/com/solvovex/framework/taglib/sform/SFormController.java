/*
 * Handles the data requests of the sform tags. fillSFormData looks up a query result kept in the
 * session under a key taken from the request and picks the named DataStore. refreshSForm then
 * writes the first row of that store to the response as a flat JSON object of field values.
 * showSelectInForm instead parses a code list string into a DataStore and renders it through a
 * dropdown JSP.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.math.BigDecimal;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * 处理标签层交互的业务请求
 */
public class SFormController extends BizDispatchControler {    
    /**
     * 刷新Sform组件页面数据
     * 
     * @param response
     * @param vds
     *            页面取值数据
     * @param dataToStringTagNames
     *            数值需转为字符串的标签名
     * @return ModelAndView
     */
    private ModelAndView refreshSForm(HttpServletResponse response,
            DataStore vds,JSONObject dataToStringTagNames) throws AppException {
        try {
            JSONObject jo = new JSONObject();
            DataObject para = new DataObject();
            // A null or empty store yields an empty JSON object. Only row 0 is used; any further
            // rows are ignored.
            if (vds == null || vds.size() == 0) {
                para = new DataObject();
            } else {
                para = vds.getRow(0);
            }

            Iterator varKeys = para.keySet().iterator();
            while (varKeys.hasNext()) {
                String key = (String) varKeys.next();

                Object srcValue = para.get(key);
                // A number whose key appears in dataToStringTagNames is turned into a string
                // first, so it takes the String branch below and reaches the client as text. Only
                // the presence of the key matters, not its value.
                if(srcValue instanceof Integer || srcValue instanceof Double || srcValue instanceof Long || srcValue instanceof BigDecimal){
                	boolean dataToString = dataToStringTagNames.has(key);
                	if(dataToString){
                		srcValue = srcValue.toString();
                	}
                    
                }
                // Dates use the same yyyyMMddHHmmss layout as
                // FormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT. Null becomes an empty string,
                // and a BigDecimal is sent as a double. Other types, such as Float or Short, end
                // in an AppException.
                if (srcValue instanceof java.util.Date) {
                    jo.put(key, DateUtil.FormatDate((java.util.Date) srcValue,
                            "yyyyMMddHHmmss"));
                } else if (srcValue instanceof Integer) {
                    jo.put(key, ((Integer) srcValue).intValue());
                } else if (srcValue instanceof Double) {
                    jo.put(key, ((Double) srcValue).doubleValue());
                } else if (srcValue instanceof Boolean) {
                    jo.put(key, ((Boolean) srcValue).booleanValue());
                } else if (srcValue instanceof String) {
                    jo.put(key, (String) srcValue);
                } else if(srcValue instanceof Long){
                	jo.put(key, ((Long) srcValue).longValue());
                } else if(srcValue == null){
                	jo.put(key, "");
                } else if(srcValue instanceof BigDecimal){
                	jo.put(key, ((BigDecimal) srcValue).doubleValue());
                } else {
                    throw new AppException("当前值【" + srcValue
                            + "】数据类型为【" + srcValue.getClass().getName()
                            + "】，合法类型为int、number、string、boolean");
                }
            }
            // The JSON is written straight to the response, and null is returned so that Spring
            // renders no view.
            ActionUtil.writeMessageToResponse(response, jo.toString());
            return null;
        } catch (Exception e) {
            // Any failure, including the type error above, is rethrown as an AppException with an
            // empty message and the original cause attached.
            throw new AppException("", e);
        }
    }

    /**
     * sform组件初始化 （向组件填充数据）
     * 
     * @param tagDsName
     *            标签数据集名称 (String)
     * @param tagSessionId
     *            业务查询中间结果的session key (String)
     */
    public ModelAndView fillSFormData(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // 获取标签数据集名称
        String tagDsName = para.getString("tagdsname");
        // 获取业务查询中间结果的session key
        String tagSessionId = para.getString("tagsessionid");
        // The parameter must be JSON object text; its keys name the fields to send as strings.
        JSONObject dataToStringTagNames = new JSONObject(para.getString("dataToStringTagNames"));
        // 通过键值取出session中保存的数据
        DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request,
                tagSessionId);

        // A missing session entry is treated as an error rather than producing an empty form.
        if (vdo == null) {
            throw new AppException("SESSION中不存在KEY为【" + tagSessionId
                    + "】的业务查询中间结果!");
        }

        // 根据数据集的名称取出指定的数据结果集
        DataStore ds = vdo.getDataStore(tagDsName);
        return refreshSForm(response, ds,dataToStringTagNames);
    }
    
    
    
    
    
    
    public ModelAndView showSelectInForm(HttpServletRequest request,
            HttpServletResponse response,DataObject para) throws Exception{
    	String key = para.getString("tagName");
    	DataStore vds = new DataStore();
    	// codeString holds code:content entries separated by semicolons. For example, tagName
    	// fruit with "A:Apple;B:Banana" gives rows {fruit: A, content: Apple} and {fruit: B,
    	// content: Banana}. Empty entries are skipped. An entry without a colon throws
    	// ArrayIndexOutOfBoundsException, and any text after a second colon is lost.
    	String[] keyArray = para.getString("codeString").split(";");
    	for(int i = 0;i< keyArray.length;i++){
    		if(!"".equals(keyArray[i])){
    			vds.put(i, key, keyArray[i].split(":")[0]);
    			vds.put(i,"content", keyArray[i].split(":")[1]);
    		}
    		
    	}
    	// The JSP receives the column name through the request attribute key and the rows through
    	// the model entry vds.
    	request.setAttribute("key", key);
        return new ModelAndView("/jsp/sform/dropDownLovInForm.jsp","vds",vds);
    }
    
}
