/*
 * Serves a form's data as JSON. fillMFormData reads the tagdsname and tagsessionid parameters,
 * fetches the DataObject stored in the session under that id, takes its named DataStore and passes
 * it to refreshMForm. refreshMForm turns only the first row into a JSON object, converting each
 * value by its type, and writes the text straight to the response. Both methods return null, so no
 * view is rendered after the write.
 */
package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class MFormController extends BizDispatchControler {

    /**
     * Dates become pattern strings, numbers and booleans keep their JSON types, BigDecimal goes
     * through doubleValue and null becomes an empty string, so every key of row 0 appears in the
     * output; rows after the first are ignored.
     */
    private ModelAndView refreshMForm(HttpServletResponse response, DataStore vds) throws AppException
    {
        try
        {
            JSONObject jo = new JSONObject();
            DataObject para = new DataObject();

            // A null or empty store leaves para as the freshly created DataObject, so no row data
            // is read.
            if(vds == null || vds.size() == 0)
            {
            }else
            {
                para = vds.getRow(0);
            }
            Iterator<?> varKeys = para.keySet().iterator();

            while(varKeys.hasNext())
            {
                String key = (String)varKeys.next();
                Object srcValue = para.get(key);

                if(srcValue instanceof Date)
                {
                    // The pattern gives 14 digits with no separators: four-digit year, then month,
                    // day, 24-hour hour, minute and second.
                    jo.put(key,DateUtil.FormatDate((Date)srcValue,MFormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT));
                }else if(srcValue instanceof Integer)
                {
                    jo.put(key,((Integer)srcValue).intValue());
                }else if(srcValue instanceof Double)
                {
                    jo.put(key,((Double) srcValue).doubleValue());
                }else if(srcValue instanceof Boolean)
                {
                    jo.put(key,((Boolean) srcValue).booleanValue());
                }else if(srcValue instanceof String)
                {
                    jo.put(key,(String) srcValue);
                }else if(srcValue instanceof Long)
                {
                    jo.put(key,((Long) srcValue).longValue());
                }else if(srcValue == null)
                {
                    // Null is tested after the instanceof checks, which are all false for null;
                    // mapping it to an empty string keeps the key in the JSON, where putting null
                    // would leave it out.
                    jo.put(key,"");
                }else if(srcValue instanceof BigDecimal)
                {
                    jo.put(key,((BigDecimal)srcValue).doubleValue());
                }else
                {
                    // Any other type, such as Float or Short, aborts the whole response; the catch
                    // below rewraps this exception.
                    throw new AppException("当前值【" + srcValue + "】数据类型为【" + srcValue.getClass().getName() + "】，合法类型为int、"+"number、" +"string、" + "boolean" );
                }
            }
            ActionUtil.writeMessageToResponse(response,jo.toString());
        }catch (Exception e){
            // Every failure, including the type error above, is rewrapped with an empty message
            // and the original as its cause; if it happens before the write, nothing is sent.
            throw new AppException("",e);
        }
        return null;
    }

    public ModelAndView fillMFormData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        String tagDsName = para.getString("tagdsname");
        String tagSessionId = para.getString("tagsessionid");

        DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
        // A missing or expired session entry stops the request with an error that names the key.
        if(vdo == null)
        {
            throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
        }
        DataStore ds = vdo.getDataStore(tagDsName);

        return refreshMForm(response,ds);
    }
}
