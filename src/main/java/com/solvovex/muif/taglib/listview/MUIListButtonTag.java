/*
 * JSP body tag for a list button that gathers its attributes and, at the end tag, passes a new
 * MUIListButtonTagImpl to the enclosing MUISTagI. doStartTag makes a unique domID, uses it as the
 * name when none was given, and creates the impl. doEndTag copies the attributes, fixes tag type
 * 1, width mode 1 and height mode 0, and registers the impl with the parent. It then calls
 * release, so a reused handler starts again from the defaults. The button has no children.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

@SuppressWarnings({"Convert2Diamond"})
public class MUIListButtonTag extends BodyTagSupport implements MUISTagI{
	private static final long serialVersionUID = 1L;
	private MUIListButtonTagImpl impl;
	/**
	 * listbutton的名字
	 */
	private String name=null;
	
	/**
	 * listbutton的domID
	 */
	private String domID=null;
	
	/**
	 * listbutton是否隐藏
	 */
	private boolean hidden=false;
	
	private String onclick=null;
	
	private String iconId=null;
		
	private String value=null;
	
	private String iconAlign="left";
	
	@Override
	public int doStartTag() throws JspException {
		// A new domID is made on every start, such as "mui_listbutton_" followed by a UUID, so any
		// value passed in through setDomID is overwritten here.
		domID="mui_listbutton_"+StringUtil.getUUID();
		if(name==null ||"".equals(name)){
			name=domID;
		}
		impl=new MUIListButtonTagImpl();
		return EVAL_BODY_BUFFERED;
	
	}

	@Override
	public int doEndTag() throws JspException {

		impl.setDomID(domID);
		
		impl.setName(name);
		impl.setHidden(hidden);
		impl.setOnclick(onclick);
		impl.setIconId(iconId);
		impl.setValue(value);
		impl.setIconAlign(iconAlign);
		
		impl.setTagType(1);
 		impl.setWidthMode(1);
 		impl.setHeightMode(0);
		
		// The parent must implement MUISTagI, or the cast fails with ClassCastException; a null
		// parent raises the JspException below.
		MUISTagI parent=(MUISTagI) this.getParent();
		if(parent!=null){
			parent.addChild(impl);
		}else{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		// Clearing the fields stops attributes from one use carrying over when the container
		// reuses this handler.
		release();
		return EVAL_PAGE;
	}
	public void release(){
		super.release();
		name=null;
		domID=null;
		hidden=false;
		onclick=null;
		iconId=null;
		value=null;
		iconAlign="left";
	}

	public void addChild(MUISImpl impl) throws JspException {
		//ListButton组件没有子组件，所以不需要实现此方法。
		
	}

	// Returns null, not an empty list, so callers must not iterate over the result.
	public List<MUISImpl> getChildren() throws JspException {
		//ListButton组件没有子组件，所以不需要实现此方法。
		
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setIconAlign(String iconAlign) {
		this.iconAlign = iconAlign;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
}
