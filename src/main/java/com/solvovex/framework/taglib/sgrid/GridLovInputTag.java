/*
 * JSP tag handler for a grid column whose input is filled from a selection help (lovUrl or lovJS,
 * with fillMapping and jsAfterFill). doStartTag creates the GridLovInputTagImpl and validates name
 * and actionAfterBatchSet. While the body runs, nested menu tags attach to that impl through
 * addPopMenu. doEndTag copies every attribute, including those inherited from GridTextElement,
 * onto the impl, registers it with the enclosing GridColumnsTag and resets the handler.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GridLovInputTag extends GridTextElement{

	private static final long serialVersionUID =1L;
	
	@BizSceneTagAttr
	private String fillMapping=null;				//GridLovInput，用户打开选择帮助之后返回 GridMap配置

	@BizSceneTagAttr
	private String lovUrl=null;						//远程的选择帮助Url

	@BizSceneTagAttr
	private String lovJS=null;						//打开选择帮助的执行函数

	@BizSceneTagAttr
	private String jsAfterFill=null;				//填充完值执行函数

	@BizSceneTagAttr
	private String fieldsClearOnchange=null;
	
	/**
	 * Non-null only between doStartTag and release(); addPopMenu depends on this.
	 */
	private GridLovInputTagImpl impl=null;

	@BizSceneTagAttr
	private boolean enterable=true;					//输入框是否可以输入

	@Override
	public int doStartTag() throws JspException {
		impl=new GridLovInputTagImpl();
        
        if(head==null) head="";
        
        // Both null and empty names are rejected; the column is not built without one.
        if (name == null || "".equals(name)){
            throw new JspException("GridLovInput标签的name属性不能为空，请检查!");
        }
        // tailAlign falls back to whatever bodyAlign holds at this point.
        if (tailAlign == null) tailAlign = bodyAlign;
        // actionAfterBatchSet must be a bare function name: "afterSet" passes, while "afterSet()"
        // contains "(" and is rejected.
        if ((actionAfterBatchSet != null) && (actionAfterBatchSet.indexOf("(") != -1)){
               throw new JspException("GridLovInput标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
        }
        head=LabelValueUtil.getLabelValue(head);
		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		// release() later reassigns this handler's fields, so the impl keeps the values copied
		// here.
		impl.setBodyAlign(bodyAlign);
		impl.setFieldsClearOnchange(fieldsClearOnchange);
		impl.setFillMapping(fillMapping);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setJsAfterFill(jsAfterFill);
		impl.setLovJS(lovJS);
		impl.setLovUrl(lovUrl);
		impl.setMaxLength(maxLength);
		impl.setName(name);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);

        impl.setBodyBold(bodyBold);
        impl.setBodyFontColor(bodyFontColor);
        impl.setBodyOblique(bodyOblique);
        impl.setHeadBold(headBold);
        impl.setHeadFontColor(headFontColor);
        impl.setHeadOblique(headOblique);
        impl.setTailBold(tailBold);
        impl.setTailFontColor(tailFontColor);
        impl.setTailOblique(tailOblique);
        
        impl.setBatchSet(batchSet);
        impl.setActionAfterBatchSet(actionAfterBatchSet);
        
        impl.setEnterable(enterable);
        
        // Checked after copying; on failure the impl is never added to a parent.
        if( !( this.getParent() instanceof GridColumnsTag) )
			throw new JspException("名称为【"+name+"】的【gridTextInput】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
  
		GridColumnsTag gt = (GridColumnsTag)this.getParent();
		gt.addColumn(impl);
		
		// Runs before release() clears this handler's fields.
		impl.attachBizSceneTagInfo(this);
		
		// Restores defaults, so a reused handler starts its next use with null lookup settings and
		// enterable set to true.
		release();
		
        return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		
        fillMapping=null;				
        lovUrl=null;						
        lovJS=null;						
        jsAfterFill=null;				
        fieldsClearOnchange=null;
        
        impl=null;
        
        enterable=true;
	}

	/**
	 * Called by nested menu tags and forwarded to the impl, so it works only after doStartTag and
	 * before release() sets impl to null.
	 */
	@Override
	public void addPopMenu(GridPopMenuI popMenu) {
		impl.addPopMenu(popMenu);
	}
	
    public void setFillMapping(String fillMapping) {
        this.fillMapping = fillMapping;
    }

    public void setLovUrl(String lovUrl) {
        this.lovUrl = lovUrl;
    }

    public void setLovJS(String lovJS) {
        this.lovJS = lovJS;
    }

    public void setJsAfterFill(String jsAfterFill) {
        this.jsAfterFill = jsAfterFill;
    }

    public void setFieldsClearOnchange(String fieldsClearOnchange) {
        this.fieldsClearOnchange = fieldsClearOnchange;
    }

	/**
	 * Replaces the impl that doEndTag will fill; the next doStartTag overwrites it with a new one.
	 */
	public void setImpl(GridLovInputTagImpl impl) {
		this.impl = impl;
	}

	public boolean isEnterable() {
		return enterable;
	}

	public void setEnterable(boolean enterable) {
		this.enterable = enterable;
	}

}
