/*
 * JSP tag for a grid column of buttons. doStartTag creates a GridButtonsTagImpl, and nested tags
 * add picture buttons and pop menus to it through addPicButton and addPopMenu while the body runs.
 * doEndTag copies the attributes into the impl, requires a GridColumnsTag parent, registers the
 * impl there and resets the tag.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridButtonsTag extends GridColumnElement {
	
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	protected String bodyAlign;
	@BizSceneTagAttr
	protected String width;
	@BizSceneTagAttr
	protected boolean widthFixed;
	@BizSceneTagAttr
	private boolean hidden;
	private GridButtonsTagImpl impl=null;
	
	public GridButtonsTag() {
		super();
		bodyAlign = "left";
		width = "160";
		widthFixed = false;
		hidden = false;
	}
	
	public int doStartTag() throws JspException
	{
		impl = new GridButtonsTagImpl();
		if(head==null)
		{
			head="";
		}
		// An unset footer alignment follows the body alignment, which is left by default.
		if(tailAlign==null)
		{
			tailAlign = bodyAlign;
		}
		head = LabelValueUtil.getLabelValue(head);
		return EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag() throws JspException
	{
		
		impl.setHead(head);
		impl.setName(name);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setAlign(bodyAlign);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setHidden(hidden);
		// The parent is checked only after the impl is filled, so a misplaced tag fails here with
		// the column name in the message.
		if(!(getParent() instanceof GridColumnsTag))
		{
			throw new JspException("名称为【"+name+"】的【gridButtons】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		
		GridColumnsTag gt = (GridColumnsTag)getParent();
		gt.addColumn(impl);
		
		// Runs before release() so that the attribute values are captured before they go back to
		// their defaults.
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}
	
	public void addPicButton(GridPicButtonTagImpl picButtonImpl)
	{
		// impl exists only between doStartTag and release, so this works only when called from
		// tags nested in the body.
		impl.addPicButton(picButtonImpl);
	}
	
	/**
	 * 添加右键菜单.
	 * @param popMenu 右键菜单.
	 */
	public void addPopMenu(GridPopMenuI popMenu)
	{
		impl.addPopMenu(popMenu);
	}
	
	public void release()
	{
		super.release();
		bodyAlign = "left";
		width = "160";
		widthFixed = false;
		impl = null;
		hidden = false;
	}
	
	public void setAlign(String align)
	{
		bodyAlign = align;
	}

	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign = bodyAlign;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}
}
