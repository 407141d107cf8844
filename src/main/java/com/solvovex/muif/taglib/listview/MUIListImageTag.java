/*
 * JSP body tag for a list image that collects its size, shape and click attributes and registers a
 * new MUIListImageTagImpl with the enclosing MUISTagI at the end tag. doStartTag makes a unique
 * domID and uses it as the default name. doEndTag fixes margins of 5 on the left and right, tag
 * type 1 and both size modes 0. Afterwards it clears only the generated values (domID, plus a name
 * that was defaulted from it), so the next use of a reused handler makes fresh ones. release
 * restores every default.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

@SuppressWarnings({"Convert2Diamond", "unused"})
public class MUIListImageTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	private MUIListImageTagImpl impl;
	/**
	 * Image的名字
	 */
	private String name=null;
	
	/**
	 *Image的domID
	 */
	private String domID=null;
	
	private String type = null;
	// Width and height default to the string "40" and reach the impl unparsed.
	private String width = "40";
	private String height = "40";
	private String radius = null;

	private String defaultValue = null;
	private String onclick = null;
	private boolean hidden = false;

	
	@Override
	public int doStartTag() throws JspException {
		// Example value: "mui_listimage_" followed by a UUID. Any domID given before the start is
		// replaced.
		domID="mui_listimage_"+StringUtil.getUUID();
		if(name==null ||"".equals(name)){
			name=domID;
		}
		impl=new MUIListImageTagImpl();
		return EVAL_BODY_BUFFERED;
	
	}

	@Override
	public int doEndTag() throws JspException {
	    // All attributes are copied here; they stay set so a reused handler keeps them.
	    impl.setName(this.name);
	    impl.setWidth(this.width);
	    impl.setHeight(this.height);
	    impl.setRadius(this.radius);
	    impl.setType(this.type);
	    impl.setHidden(this.hidden);
	    impl.setOnclick(this.onclick);
	    impl.setDefaultValue(this.defaultValue);

		impl.setDomID(domID);
		// The fixed layout values come after the attribute copy, so no attribute can override
		// them.
		impl.setMarginLeft(5);
		impl.setMarginRight(5);
		impl.setTagType(1);
		impl.setWidthMode(0);
		impl.setHeightMode(0);
		// A null parent raises JspException; a parent that is not a MUISTagI fails the cast with
		// ClassCastException.
		MUISTagI parent=(MUISTagI) this.getParent();
		if(parent!=null){
			parent.addChild(impl);
		}else{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		// The name is cleared only if it was defaulted from domID. If name was unset, it became
		// "mui_listimage_<uuid>" and is cleared here so the next use makes a new one; an explicit
		// name such as "logo" is kept.
		if(domID.equals(name)){
			name=null;
		}
		domID=null;
		return EVAL_PAGE;
	}
	// Brings back every default, including the "40" width and height, for handlers that the
	// container pools.
	public void release(){
		super.release();
		name=null;
		domID=null;
		type = null;
		width = "40";
		height = "40";
		radius = null;
		defaultValue = null;
		onclick = null;
		hidden = false;
	}

	public void addChild(MUISImpl impl) throws JspException {
		//Image组件没有子组件，所以不需要实现此方法。
		
	}

	// Returns null rather than an empty list.
	public List<MUISImpl> getChildren() throws JspException {
		//Image组件没有子组件，所以不需要实现此方法。
		
		return null;
	}



	public void setName(String name) {
		this.name = name;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setRadius(String radius) {
		this.radius = radius;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	
	
}
