/*
 * Renders a list title bar for a worklist and builds its client-side ListTitle object. genHTML
 * emits a 30px-high div holding the label text and three anchor buttons, and genJS wraps the
 * output of toJSON in a "new ListTitle(...)" call. toJSON starts from the inherited element JSON
 * and adds the title's own fields and the style fields. WorklistTagImpl renders the HTML of only
 * the first such title it holds.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class ListTitleTagImpl extends AlarmTypeElement implements  AlarmTypeI
{

	private static final long serialVersionUID = 1L;


	private boolean refreshIconVisible; 
	private String backgroundColor;
	private String value;
	private boolean participatePI;
	
	
	public void init() throws JspException 
	{
		
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		
		// A null value becomes "" so the label renders empty. Because the field itself is
		// overwritten, a later toJSON also sends "" rather than null.
		if (value ==  null)
			value = "";
		
		sb.append("<div id=\""+domID+"\" style=\"height:30px; width:100%; overflow:hidden;\">");
		sb.append("\t\t<div><label class=\"dw-listtitle-text\">"+value+"</label></div>");
		sb.append("\t\t<a class=\"dw-listtitle-btn-more\" href=\"###\" >More</a>");
		sb.append("\t\t<a class=\"dw-listtitle-btn-refresh\" href=\"###\"></a>");
		sb.append("\t\t<a class=\"dw-listtitle-btn-show\" href=\"###\" ></a>");
		sb.append("</div>");
		
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		
		sb.append("new ListTitle(");
		try {
			// toJSON declares Exception, so any failure is rewrapped as a JspException to fit this
			// method's signature.
			sb.append(toJSON());
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！",e);
		}
		
		sb.append(")");
		
		return sb.toString();
	}
	

	@Override
	public String toJSON() throws Exception{
		// The inherited JSON is parsed first, so its keys are kept and the keys put below override
		// any that share a name.
		JSONObject jsonObject = new JSONObject(super.toJSON());
		
		jsonObject.put("refreshIconVisible", refreshIconVisible);
		jsonObject.put("participatePI", participatePI);
		jsonObject.put("fontColor", fontColor);
		jsonObject.put("backgroundColor", backgroundColor);
		jsonObject.put("bold", bold);
		jsonObject.put("underline", underline);
		jsonObject.put("oblique", oblique);
		jsonObject.put("value", value);
		jsonObject.put("domID", domID);
		
		return jsonObject.toString();
	}
	
	public void setRefreshIconVisible(boolean refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setValue(String value) {
		this.value = value;
	}

    public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setParticipatePI(boolean participatePI) {
		this.participatePI = participatePI;
	}

}
