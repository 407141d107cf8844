/*
 * Renders a smaller text button as a JSP tag that builds a SmallerButtonTagImpl and hands it to
 * the enclosing tag. doStartTag gives each use a new DOM id and a new impl, and fills in a default
 * name. The body is then evaluated, so nested tags can add children to that impl through addChild.
 * doEndTag checks the optional function permission, copies every attribute into the impl and adds
 * the impl to the parent STagI. It then resets the tag through release, so addChild and
 * getChildren only work between the start and end of one use.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 更小的按钮。                                                                           
 */
public class SmallerButtonTag extends BodyTagSupport implements STagI{

	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private boolean widthFixed=false;//是否指定宽度
	@BizSceneTagAttr
	private String value=null;//元素值
	@BizSceneTagAttr
	private String assistIcon=null;//帮助图标
	@BizSceneTagAttr
	private String assistTip=null;//帮助提示
	@BizSceneTagAttr
	private String assistJSAction=null;//帮助点击后的动作
	@BizSceneTagAttr
	private String metrialForPDID=null;//根据PDID,在数据字典材料对照中查找对照的帮助
	/**
	 * Always reassigned in doStartTag, so a value passed to setDomID is replaced before doEndTag
	 * copies it to impl.
	 */
	private String domID=null;
	/**
	 * Created in doStartTag and set to null by release; addChild and getChildren delegate to it
	 * and need it non-null.
	 */
	private SmallerButtonTagImpl impl=null;
	@BizSceneTagAttr
	private boolean disabled=false;//控件是否被禁用
	@BizSceneTagAttr
	private String onclick=null;//点击事件的JAVASCRIPT处理函数
	@BizSceneTagAttr
	private String title=null;//鼠标放置于此控件的浮动提示文本
	@BizSceneTagAttr
	private String functionId=null;//按钮权限的ID
	@BizSceneTagAttr
	private int width=0;//此按扭控件的宽度
	@BizSceneTagAttr
	private String name=null;//名称

	public int doStartTag() throws JspException {
		domID="dw_smallerbutton_"+StringUtil.getUUID();
		impl=new SmallerButtonTagImpl();
		//元素默认名称
		if(name==null||"".equals(name)){
			this.name=domID;
		}
		// The body is included so that nested tags run and can attach children to impl before
		// doEndTag.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try{
			// When a functionId is given and the current user lacks it, the button is never added
			// to the parent, the tag is reset, and EVAL_PAGE lets the rest of the page render.
			if(functionId!=null&& !"".equals(functionId)){
				HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
				CurrentUser user=SessionUtil.getUser(request);
				if(!user.hasFunction(functionId)){
					this.release();
					return EVAL_PAGE;
				}
			}
			impl.setDisabled(disabled);
			impl.setDomID(domID);
			impl.setName(name);
			impl.setOnclick(onclick);
			impl.setTitle(title);
			// A null label lookup becomes "", so the impl's value, and the title that falls back
			// to it, is never null from here.
			value=LabelValueUtil.getLabelValue(value)==null?"":LabelValueUtil.getLabelValue(value);
			impl.setValue(value);
			impl.setWidth(width);
			impl.setWidthFixed(widthFixed);
			impl.setAssistJSAction(assistJSAction);
			impl.setAssistIcon(assistIcon);
			impl.setAssistTip(assistTip);
			impl.setMetrialForPDID(metrialForPDID);
			// The parent must implement STagI; a null parent, meaning no body tag, is turned into
			// the JspException below.
			STagI parent=(STagI)this.getParent();
			if(parent==null){
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}else{
				parent.addChild(impl);
			}
			//为了完成快速配置目的-批量的为这个开始标签赋值其属性值。
			impl.attachBizSceneTagInfo(this);
			
			// Resetting comes before super.doEndTag so a reused tag instance starts its next use
			// with the field defaults.
			this.release();
			return super.doEndTag();
		}catch(Exception e){
			// Any failure, including the missing-parent JspException, is passed to the handler
			// first and then rethrown wrapped.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}
	
	/**
	 * Restores every field to its declared initial value; doEndTag calls it on both the
	 * permission-denied path and the normal path.
	 */
	public void release(){
		super.release();
		widthFixed=false;
		value=null;
		assistIcon=null;
		assistTip=null;
		assistJSAction=null;
		metrialForPDID=null;
		domID=null;
		impl=null;
		disabled=false;
		onclick=null;
		title=null;
		functionId=null;
		width=0;
		name=null;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAssistJSAction(String assistJSAction) {
		this.assistJSAction = assistJSAction;
	}

	public void setAssistIcon(String assistIcon) {
		this.assistIcon = assistIcon;
	}

	public void setAssistTip(String assistTip) {
		this.assistTip = assistTip;
	}

	public void setMetrialForPDID(String metrialForPDID) {
		this.metrialForPDID = metrialForPDID;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Called by nested child tags during body evaluation, which falls between doStartTag and
	 * doEndTag.
	 */
	public void addChild(SImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
