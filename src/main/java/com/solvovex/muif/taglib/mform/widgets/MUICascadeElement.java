/*
 * Adds cascade data to a select element: the name of the tag it depends on, its data source, and a
 * two-level code table. toJSON flattens the code table into JSON and merges it into the superclass
 * JSON.
 */
package com.solvovex.muif.taglib.mform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MUICascadeElement extends MUISelectElement
{
	protected String cascadeDependOnTagName = null;    // 级联关系标签name值
    protected String cascadeDataSource = null;         // 本级联下拉框对应级联数据源DataSource
    /**
     * Raw map from a String key to an inner LinkedHashMap of String code to String text; the casts
     * in toJSON require these types.
     */
    protected LinkedHashMap cascadeCodeMap = null;     // 级联代码表

	public void release()
	{
		// Sets the three cascade fields back to null.
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jCascadeCode = new JSONObject();
			if (cascadeCodeMap != null)
			{
				for (Iterator<?> cascadeKeys = cascadeCodeMap.keySet().iterator(); cascadeKeys.hasNext();)
				{
					String curCascadeKey = (String) cascadeKeys.next();
					LinkedHashMap curCascadeCode = (LinkedHashMap) cascadeCodeMap.get(curCascadeKey);
					// Each inner map becomes an array of one-entry objects so codes keep their
					// insertion order, e.g. {A:{01:x,02:y}} becomes {A:[{01:x},{02:y}]}. A null
					// inner map gives an empty array, and a null outer map leaves cascadeCodeMap
					// as {}.
					JSONArray jSubCodeArray = new JSONArray();
					if (curCascadeCode != null)
					{
						for (Iterator<?> varKeys = curCascadeCode.keySet().iterator(); varKeys.hasNext();)
						{
							JSONObject jObj = new JSONObject();
							String varKey = (String) varKeys.next();
							String varValue = (String) curCascadeCode.get(varKey);
							jObj.put(varKey, varValue);
							jSubCodeArray.put(jObj);
						}
					}
					jCascadeCode.put(curCascadeKey, jSubCodeArray);
				}
			}

			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);
			jsonObject.put("cascadeDataSource", cascadeDataSource);
			jsonObject.put("cascadeCodeMap", jCascadeCode);
			
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setCascadeDependOnTagName(String cascadeDependOnTagName)
	{
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource)
	{
		this.cascadeDataSource = cascadeDataSource;
	}

	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap)
	{
		this.cascadeCodeMap = cascadeCodeMap;
	}
}
