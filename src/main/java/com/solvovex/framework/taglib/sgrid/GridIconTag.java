/*
 * JSP tag handler for an icon column nested in a gridColumns tag. doStartTag creates a fresh
 * GridIconTagImpl and fills in defaults. doEndTag copies this tag's attributes and the inherited
 * head and tail styling onto it, hands it to the enclosing GridColumnsTag, then resets the handler
 * through release(). The impl exists only between those two calls.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GridIconTag extends GridColumnElement{

	private static final long serialVersionUID =1L;
	/**
	 * Created for each tag use in doStartTag and dropped in release(); the parent GridColumnsTag
	 * keeps the reference after doEndTag.
	 */
	private GridIconTagImpl impl;
	
	@BizSceneTagAttr
	private String bodyAlign=null;		//列标签 表格体内容水平对齐方式 可用left, center, right, justify

	@BizSceneTagAttr
	private boolean 	hidden=false;			//列标签 是否隐藏列
	
	@BizSceneTagAttr
	private String 	width="50";				//列标签 列宽度 px
	
	@BizSceneTagAttr
	private boolean 	widthFixed=false;			//列标签 true列宽度不能调整										default:false

	@BizSceneTagAttr
	private String onclick=null;					//点击事件函数

	@Override
	public int doStartTag() throws JspException {
		impl=new GridIconTagImpl();
        
        // Defaults apply only to attributes left unset: a missing head or name becomes empty, a
        // missing bodyAlign becomes center and a missing tailAlign becomes left.
        if (head==null) head="";
        if (tailAlign==null) tailAlign="left";
        if (bodyAlign==null) bodyAlign="center";
        if (name==null) name="";
        
        // head is defaulted first, so this call never receives null.
        head=LabelValueUtil.getLabelValue(head);
		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setBodyAlign(bodyAlign);
		impl.setHidden(hidden);
		impl.setOnclick(onclick);
	
        impl.setHead(head);
        impl.setHeadBold(headBold);
        impl.setHeadFontColor(headFontColor);
        impl.setHeadOblique(headOblique);

        impl.setTail(tail);
        impl.setTailAlign(tailAlign);
        impl.setTailBold(tailBold);
        impl.setTailFontColor(tailFontColor);
        impl.setTailOblique(tailOblique);

        // The nesting check runs after the impl is filled, so a misplaced tag fails with the
        // column name in the message and nothing is added to any parent.
        if (!(this.getParent() instanceof GridColumnsTag))
			throw new JspException("名称为【"+name+"】的【gridIcon】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
  
		GridColumnsTag gt = (GridColumnsTag)this.getParent();
		gt.addColumn(impl);
		
		// Runs before release() clears this handler's fields.
		impl.attachBizSceneTagInfo(this);
		
		// Resetting here restores the declared defaults, so a reused handler does not carry
		// attributes such as a width of "80" into its next use.
		release();
        return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		bodyAlign=null;		
		hidden=false;			
		// These values must match the field initializers above, since release() is what restores
		// defaults between uses.
		width="50";				
		widthFixed=false;			
		onclick=null;					
		impl=null;
	}

    public void setBodyAlign(String bodyAlign) {
        this.bodyAlign = bodyAlign;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }
}
