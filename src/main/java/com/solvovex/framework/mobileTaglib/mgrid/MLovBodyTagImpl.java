/*
 * Renders the body of a lookup (LOV) popup: HTML for a container div plus its children, and
 * JavaScript that builds a LayoutPanel and defines the row-return callback. When the result holds
 * exactly one row that matches the request parameters, it renders no body. Instead it queues
 * script that closes the popup with that row at once. genHTML and genJS each evaluate the same
 * single-row check, so lovDS, queryParamsDO and autoFillCondition must be set before either is
 * called. Queued snippets are emitted later by genAfterInitJS.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摘    要：lov标签 
 */
public class MLovBodyTagImpl extends MImpl
{
	private String dataWindowName;
	private String returnAction; //回填动作的函数名
    private String domID;
    private ArrayList<String> afterInitFun = new ArrayList<String>(); //初始化之后执行的js逻辑
	/**
	 * When false, MLovTableTag binds the grid's row click to returnAction, so a single click
	 * returns the row.
	 */
	private boolean haveLovButtons;
	/**
	 * Comma-separated "paramKey:columnName" pairs that isSingleBack compares between the request
	 * parameters and row 0 of lovDS.
	 */
	private String autoFillCondition;
    private DataObject queryParamsDO; //请求参数集合对象
    private DataStore lovDS; //lov弹出窗口中展示的数据实体，DS
    /**
     * Set by MLovTableTag at its end tag.
     */
    private MGridTagImpl lovImpl;
    private String jspPath;
    private String callStackJson;
    
	public MLovBodyTagImpl()
	{
	}

	public void init() throws JspException
	{
	}
	
	/**
	 * True only when lovDS has exactly one row, parameters are present and autoFillCondition is
	 * non-empty, and at least one pair matches. For example, "code:CODE" with request code "A01"
	 * and row 0 column CODE "A01" returns true on the first pair. Pairs are checked in order, and
	 * the first match wins.
	 */
	private boolean isSingleBack() throws AppException
	{
		if(lovDS!=null && lovDS.rowCount()==1)
		{
			if(queryParamsDO != null)
			{
				if(autoFillCondition!=null && !"".equals(autoFillCondition))
				{
					String[] cdnPairs = autoFillCondition.split(",");
					boolean equals;
					for(int i=0; i<cdnPairs.length; i++)
					{
						String cdnKey = cdnPairs[i].split(":")[0];
						String cdnValue = cdnPairs[i].split(":")[1];
						if(!queryParamsDO.containsKey(cdnKey))
						{
							// A named request key that is absent is treated as a configuration
							// error, not as a mismatch.
							throw new AppException("单行回填出错：openLOV的请求中，不包含关键字为【" + cdnKey + "】的参数，请检查!");
						}
						try
						{
							// Compares the request value with the column of the only row, index 0.
							equals = queryParamsDO.getString(cdnKey).equals(lovDS.getString(0, cdnValue));
						}
						catch (AppException e)
						{
							throw new AppException("单行回填解析出错", e);
						}
						if(equals)
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * When auto-fill applies, the body renders nothing, because genJS closes the window instead.
	 * If the check throws, the exception surfaces as a JspException.
	 */
	public String genHTML() throws JspException
	{
		try {
			if(this.isSingleBack())
			{
				return "";
			}
		} catch (AppException e) {
			throw new JspException(e);
		}
        StringBuffer sb = new StringBuffer();
        // The outer div takes the content size computed by MImpl. domID ties it to the LayoutPanel
        // built in genJS.
        sb.append("<div id=\""+domID+"\" class=\"dw-body\" style=\"width:" + this.getContentWidth() + "px; height:" + this.getContentHeight() + "px;\"_frame_refreshable>");
		/*jspStackPath记录****begin*/
		sb.append("<div id=\"callStackTraceInfo_"+domID+"\" style=\"display:none;\">");
		sb.append("<div id=\"jspPath\">"+getJspPath()+"</div>");
		sb.append("<div id=\"callStack\">"+getCallStackJson()+"</div>");
		sb.append("</div>");
		/*jspStackPath记录****end*/
        for(int i=0; i<this.getChildren().size(); i++)
        {
        	MImpl mi = this.getChildren().get(i);
        	String html = mi.genHTML();
        	// Children that render nothing are skipped.
        	if(html!=null && !"".equals(html))
        	{
        		sb.append(html);
        	}
        }
        sb.append("</div>");
        return sb.toString();
	}

	public String genJS() throws JspException
	{
		try
		{
			// Auto-fill path: no panel is built and the string is empty. The close script is
			// queued to run after initialisation, when getRES() is expected to be available.
			if(this.isSingleBack())
			{
				String vdoString = lovDS.toJSON();
				StringBuffer sbai = new StringBuffer();
				sbai.append("(function(){\t\t");
				sbai.append("\t\tvar rawObj = " + vdoString + ";\t\t\t ");
				sbai.append("\t\tvar map = new HashMap();\t\t\t");
				// Copies each field of the first serialized row into the map passed to closeRES.
				sbai.append("\t\tfor(var key in rawObj[0]){\t\t\t");
				sbai.append("\t\t\tmap.put(key, rawObj[0][key]);\t");
				sbai.append("\t\t}\t\t\t\t\t\t\t\t\t");
				sbai.append("\t\tgetRES().closeRES(map);\t\t\t\t");
				sbai.append("}());");
		        this.addAfterInitJS(sbai.toString());
				return "";
			}
			else
			{
		        StringBuffer sb = new StringBuffer();
		        sb.append("(function(){");
		        sb.append("\t\t;(function(){");
		        // Defines a global function named by returnAction. The grid's row click or a LOV
		        // button calls it.
		        sb.append("\t\t\twindow." + this.returnAction + " = function(){");
		        sb.append("\t\t\t\ttry{");
		        sb.append("\t\t\t\t\tvar lovTableObj = getObject('" + this.dataWindowName + "');");
		        sb.append("\t\t\t\t\tif(!lovTableObj){");
		        sb.append("\t\t\t\t\t\treturn null;");
		        sb.append("\t\t\t\t\t}");
		        sb.append("\t\t\t\t\tvar curRowNum = lovTableObj.getCurrentRow();");
		        // With no current row, the popup closes without a return map.
		        sb.append("\t\t\t\t\tif(!curRowNum){");
		        sb.append("\t\t\t\t\t\tgetRES().closeRES();");
		        sb.append("\t\t\t\t\t\treturn;");
		        sb.append("\t\t\t\t\t}");
		        sb.append("\t\t\t\t\tvar curRowData = lovTableObj.getRowData(curRowNum);");
		        sb.append("\t\t\t\t\tvar key = null;");
		        sb.append("\t\t\t\t\tvar map = new HashMap();");
		        sb.append("\t\t\t\t\tfor(key in curRowData){");
		        sb.append("\t\t\t\t\t\tmap.put(key, curRowData[key]);");
		        sb.append("\t\t\t\t\t}");
		        sb.append("\t\t\t\t\tgetRES().closeRES(map);");
		        sb.append("\t\t\t\t}catch(oE){");
		        sb.append("\t\t\t\t\tException.handler('LovBody处理回填时出错', oE);");
		        sb.append("\t\t\t\t}");
		        sb.append("\t\t\t} ");
		        sb.append("\t\t}());");
		        // Panel arguments are this body's JSON followed by each non-empty child script,
		        // separated by commas.
		        sb.append("\t\treturn new LayoutPanel(");
		        sb.append(this.toJSON());
		        for(int i=0; i<this.getChildren().size(); i++)
		        {
		        	MImpl mi = this.getChildren().get(i);
		        	String tagJS = mi.genJS();
		        	if(tagJS!=null && !"".equals(tagJS))
		        	{
		        		sb.append("," + tagJS);
		        	}
		        }
		        sb.append("\t\t);");
		        sb.append("}())");
		        return sb.toString();
			}
		}
		catch(Exception ex)
		{
			throw new JspException(ex);
		}
	}

	public String toJSON() throws JspException
	{
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", this.domID);
			jsonObject.put("dataWindowName", this.dataWindowName);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public int calculateHeight() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 10;
	}

	/**
	 * Wraps every queued snippet, each prefixed by ";", in one self-invoking function. With
	 * nothing queued it still returns an empty wrapper.
	 */
	public String genAfterInitJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append(";(function(){");
		for(int i=0; i<this.afterInitFun.size(); i++)
		{
			sb.append(";" + this.afterInitFun.get(i));
		}
		sb.append("}());");
		return sb.toString();
	}

	public boolean isHaveLovButtons() {
		return haveLovButtons;
	}

	public void setHaveLovButtons(boolean haveLovButtons) {
		this.haveLovButtons = haveLovButtons;
	}

	public String getReturnAction() {
		return returnAction;
	}

	public void setReturnAction(String returnAction) {
		this.returnAction = returnAction;
	}

	public String getDataWindowName() {
		return dataWindowName;
	}

	public void setDataWindowName(String dataWindowName) {
		this.dataWindowName = dataWindowName;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * Queues locally rather than passing the snippet to a parent, so genAfterInitJS emits it.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
    	afterInitFun.add(afterInitJS);
	}

	public String getAutoFillCondition() {
		return autoFillCondition;
	}

	public void setAutoFillCondition(String autoFillCondition) {
		this.autoFillCondition = autoFillCondition;
	}

	public void setQueryParamsDO(DataObject queryParamsDO) {
		this.queryParamsDO = queryParamsDO;
	}

	public void setLovDS(DataStore lovDS) {
		this.lovDS = lovDS;
	}

	public void setLovImpl(MGridTagImpl lovImpl) {
		this.lovImpl = lovImpl;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}

	public String getJspPath() {
		return jspPath;
	}

	public void setCallStackJson(String callStackJson) {
		this.callStackJson = callStackJson;
	}

	public String getCallStackJson() {
		return callStackJson;
	}
}
