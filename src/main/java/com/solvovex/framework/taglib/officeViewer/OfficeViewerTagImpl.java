/*
 * Renders an office document viewer component. genHTML emits a div sized from the base class's
 * content width and height, holding a plugin OBJECT that fills it. genJS emits an expression that
 * constructs a client-side OfficeViewer from toJSON, which merges this component's fields into the
 * base class's JSON.
 */
package com.solvovex.framework.taglib.officeViewer;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class OfficeViewerTagImpl extends SImpl{
	private String name;
	private String dataSource;
	private String onDestroy;

	private String domID;
	private String data;

	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div  id='"+domID+"' name = \""+this.name+"\" style=\"width:"+this.getContentWidth()+"px; height:"+this.getContentHeight()+"px;overflow:hidden;\">");
		// The OBJECT id is the div id plus "_officeviewer", so both elements can be found from
		// domID alone.
		sb.append("<OBJECT  id='"+domID+"_officeviewer'  style=\"width:100%;height:100%;\" CLASSID=\"clsid:00460182-9E5E-11d5-B7C8-B8269041DD57\" TYPE=\"application/x-qt-plugin\"></OBJECT>");
		sb.append("</div>");
		return sb.toString();
	}
	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb = new StringBuffer();
			// Wrapping the call in an immediately invoked function makes the output one expression
			// whose value is the new OfficeViewer.
			sb.append("(function(){");
			sb.append("\t\treturn new OfficeViewer(");
			sb.append(toJSON());
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}catch (Exception e) {
			throw new JspException("生成标签【OfficeViewer:"+this.name+"】属性JSON数据时出错！",e);
		}
	}
	
	public String toJSON() throws JspException{
		try {
			// Keys put below replace same-named keys from the base JSON. With org.json, putting a
			// null value removes the key, so unset fields are absent rather than null.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);

			jsonObject.put("name", this.name);
			jsonObject.put("domID", domID);
			jsonObject.put("onDestroy", this.onDestroy);
			jsonObject.put("data", this.data);
			return jsonObject.toString();
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	/**
	 * After-init scripts given to this component are dropped rather than passed to a parent.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}
	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public String getOnDestroy() {
		return onDestroy;
	}
	public void setOnDestroy(String onDestroy) {
		this.onDestroy = onDestroy;
	}
	public String getDomID() {
		return domID;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
