/*
 * Serves form-fill requests. fillMUIFormData looks up a DataObject stored in the session under
 * tagsessionid and takes the DataStore named by tagdsname from it. refreshMForm turns that store's
 * first row into a JSON object written straight to the response. Each column name becomes a key,
 * and values are converted by type: dates become yyyyMMddHHmmss strings, and numbers and booleans
 * become JSON primitives.
 */
package com.solvovex.muif.taglib.mform;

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

/**
 * <p>
 * Title: 移动表单信息填充功能
 * </p>
 * <p>
 * Description: 根据查询结果集，将该结果集第一行的内容填充至表单中。 其中，结果集的列名即为表单中字段的ID。
 * </p>
 * 
 */

public class MUIFormController extends BizDispatchControler
{

	/**
	 * 刷新Form表单的值
	 */
	private ModelAndView refreshMForm(HttpServletResponse response, DataStore vds) throws AppException
	{
		try
		{
			// With a null or empty DataStore, para stays empty and the response is just {}.
			JSONObject jo = new JSONObject();
			DataObject para = new DataObject();

			if (vds != null && vds.size() != 0)
				para = vds.getRow(0);

			// Only row 0 is read; any later rows are ignored.
			Iterator<?> keyIterator = para.keySet().iterator();
			while (keyIterator.hasNext())
			{
				String key = (String) keyIterator.next();
				Object srcValue = para.get(key);

				// Dates are sent as 14-digit yyyyMMddHHmmss strings rather than a JSON date form.
				if (srcValue instanceof Date)
				{
					jo.put(key, DateUtil.FormatDate((Date) srcValue, MUIFormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT));
				} else if (srcValue instanceof Integer)
				{
					jo.put(key, ((Integer) srcValue).intValue());
				} else if (srcValue instanceof Double)
				{
					jo.put(key, ((Double) srcValue).doubleValue());
				} else if (srcValue instanceof Boolean)
				{
					jo.put(key, ((Boolean) srcValue).booleanValue());
				} else if (srcValue instanceof String)
				{
					jo.put(key, (String) srcValue);
				} else if (srcValue instanceof Long)
				{
					jo.put(key, ((Long) srcValue).longValue());
				} else if (srcValue == null)
				{
					// Null fails every instanceof test above, so it is caught here and becomes an
					// empty string; this keeps the key, which put would remove for a null value.
					jo.put(key, "");
				} else if (srcValue instanceof BigDecimal)
				{
					// Narrowed to double, so digits beyond double precision are lost.
					jo.put(key, ((BigDecimal) srcValue).doubleValue());
				} else
					throw new AppException("当前值【" + srcValue + "】数据类型为【" + srcValue.getClass().getName()
							+ "】，合法类型为int、number、string、boolean");

			}

			ActionUtil.writeMessageToResponse(response, jo.toString());
			return null;
		} catch (Exception e)
		{
			// Every failure, including the unsupported-type error above, leaves as an AppException
			// with an empty message and the original as cause.
			throw new AppException("", e);
		}
	}

	/**
	 * 填充Form表单的数据
	 */
	public ModelAndView fillMUIFormData(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
		// DataStore所对应的自定义标签TAGNAME
		String tagDsName = para.getString("tagdsname");

		// SESSION中DataObject的KEY值
		String tagSessionId = para.getString("tagsessionid");

		// 获取此次解析对应的上下文变量值
		DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);

		// Stops with an error naming the key when the session holds nothing under it.
		if (vdo == null)
			throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");

		// 获取填充数据集
		DataStore ds = vdo.getDataStore(tagDsName);

		// If ds comes back null, refreshMForm writes {}.
		return refreshMForm(response, ds);
	}
}
