/*
 * Renders one printer control for the page. genHTML writes a fixed-size container holding a hidden
 * preview iframe, a toolbar of button divs and a zero-size plugin object, with ids derived from
 * domID. genJS wraps toJSON in a function that builds a client-side SPrinter from it. toJSON
 * extends the parent JSON with the ids, the data source name and the converted print data, all set
 * by SPrinterTag before rendering. After-init script is forwarded to the parent impl.
 */
package com.solvovex.framework.taglib.sprinter;

import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.smartPrinter.SPrinterUtil;
import com.solvovex.framework.systemmonitor.SysMonitorHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.json.JSONObject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SPrinterTagImpl extends SImpl {
	private String dataSource;//数据源
	private String dataSourceHTML;//数据源对应的HTML内容
	private String domID, name;
	private final int MINHEIGHT=40;//控件的最小高度
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();	
		// Each inner id is domID plus a suffix: domID "abc" gives "abc_container",
		// "abc_htmlPreview", "abc_btngroup", "abc_objectId" and "abc_embedId". toJSON sends the
		// last two to the client as objectId and embedId, so the suffixes in both methods must
		// stay the same.
		sb.append("<div  id='"+domID+"_container' style=\"width:"+getContentWidth()+"px; height:"+getContentHeight()+"px;overflow:hidden;\">");
		sb.append("<div id='"+domID+"' name='"+name+"'>");
		sb.append("<iframe style= \"display:none;\" id='"+domID+"_htmlPreview' width='"+getContentWidth()+"' height='"+getContentHeight()+"' frameborder=0 class=\"dw-sprinter-iframe\"></iframe>");
		sb.append("<div id=\""+domID+"_btngroup\" class=\"dw-sprinter-btngroup\">");
		sb.append("<div name=\"fitheight\" class=\"dw-sprinter-fitheight\"></div>" +
				"<div name=\"normal\" class=\"dw-sprinter-normal\"></div>" +
				"<div name=\"fitwidth\" class=\"dw-sprinter-fitwidth\"></div>" +
				"<div name=\"spliter\" class=\"dw-sprinter-spliter\"></div><div name=\"zoomin\" class=\"dw-sprinter-zoomin\"></div><div name=\"zoomout\" class=\"dw-sprinter-zoomout\"></div><div name=\"spliter\" class=\"dw-sprinter-spliter\"></div>" +
				"<div name=\"goFirstPage\" class=\"dw-sprinter-goFirstPage\"></div>" +
				"<div name=\"goPrevPage\"  class=\"dw-sprinter-goPrevPage\"></div><div name=\"goNextPage\"  class=\"dw-sprinter-goNextPage\"></div>" +
				"<div name=\"goLastPage\"  class=\"dw-sprinter-goLastPage\"></div>" +
				"<div name=\"spliter\" class=\"dw-sprinter-spliter\"></div>"+
				"<div name=\"description\" class=\"dw-sprinter-description\"></div>");
		sb.append("</div>");
		sb.append("<object TYPE=\"application/x-qt-plugin\" id='"+domID+"_objectId' classid=\"clsid:2105C259-1E0C-4534-8141-A753534CB4CA\" width=0 height=0 style=\"overflow:hidden\">");
		sb.append("<param name=\"Caption\" value=\"\">");
		sb.append("<param name=\"Color\" value=\"white\">");
		sb.append("<embed id='"+domID+"_embedId' TYPE=\"application/x-qt-plugin\" width=0 height=0></embed> ");
		sb.append("</object>");
		sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}
	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();		
		// The result is an immediately invoked function expression, so the generated script
		// evaluates to the new SPrinter instance.
		sb.append("(function(){");
		sb.append("\t\treturn new SPrinter(");
		sb.append(toJSON());
		sb.append("\t\t");
		sb.append(");");
		sb.append("}())");	
		return sb.toString();
	}
	@Override
	public String toJSON() throws JspException
	{
		try{
			JSONObject jsonObject = new JSONObject(super.toJSON());			
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);				
			jsonObject.put("objectId", domID+"_objectId");				
			jsonObject.put("embedId", domID+"_embedId");			
			jsonObject.put("hidden", isHidden());
			jsonObject.put("dataSource", dataSource);	
			// dataSourceHTML stays null when the tag had no data source or found no attribute for
			// it, and that null is what is passed to the converter.
			jsonObject.put("dataToBePrinted", SPrinterUtil.convert_DataToBePrinted_To_DataToBeTransferredToBrowser(dataSourceHTML));
			
			// Any exception in this block sets both flags to false, for example when no request is
			// bound to the current thread or the session has no user. If only amILicensor throws,
			// the debugMode value already put is overwritten with false as well.
			try{
				HttpServletRequest request=((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
				CurrentUser user=SessionUtil.getUser(request);			
				jsonObject.put("debugMode", DebugModeConfig.getDebugMode());	
				jsonObject.put("amILicensor", SysMonitorHandler.amILicensor(user.getUserid()));
			}catch (Exception e) {
				jsonObject.put("debugMode", false);
				jsonObject.put("amILicensor", false);
			}						
			return jsonObject.toString();
		}catch (Exception ex) {
			throw new JspException(ex);
		}
	}
	@Override
	public void init() throws JspException {			
	}
	// set方法
	public void setName(String name) {
		this.name = name;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setDataSourceHTML(String dataSourceHTML) {
		this.dataSourceHTML = dataSourceHTML;
	}
	public int calculateHeight() throws JspException {
		// calculateHeight always returns MINHEIGHT, 40, and calculateWidth always returns 400,
		// whatever the content.
		return MINHEIGHT;
	}
	public int calculateWidth() throws JspException {
		return 400;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent=this.getParent();
		if(parent==null) throw new JspException("解析【SprinterTagImpl】时，找不到父元素。");
		parent.addAfterInitJS(afterInitJS);
	}
}
