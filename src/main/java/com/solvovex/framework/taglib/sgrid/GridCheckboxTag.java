/*
 * JSP tag for a checkbox column in a grid. doStartTag creates a GridCheckboxTagImpl, checks name
 * and actionAfterBatchSet, and resolves the head label. Nested pop-menu tags can attach menus to
 * the impl while the body runs. doEndTag copies every attribute into the impl, requires a
 * GridColumnsTag parent, registers the impl there and resets the tag through release.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

/**
 * <div id="navInfo">位置:gridCheckbox组件说明</div> <div id="contString"> <br>
 * grid中的checkbox列。<br>
 * .
 */
public class GridCheckboxTag extends GridColumnElement
{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	protected boolean required;
	@BizSceneTagAttr
	protected boolean hidden;
	@BizSceneTagAttr
	protected boolean readonly;

	@BizSceneTagAttr
	protected String width;
	@BizSceneTagAttr
	protected boolean widthFixed;

	@BizSceneTagAttr
	protected String onclick;
	@BizSceneTagAttr
	protected String ondblclick;
	@BizSceneTagAttr
	protected String onkeydown;
	@BizSceneTagAttr
	protected String onchange;
	@BizSceneTagAttr
	protected String onblur;
	@BizSceneTagAttr
	protected String onfocus;
	
	@BizSceneTagAttr
	protected String actionAfterBatchSet;//批量设置回调

	@BizSceneTagAttr
	protected boolean batchSet;


	private GridCheckboxTagImpl impl = null;

	/**
	 * The defaults here match those in release, so an instance the container reuses starts every
	 * use in the same state.
	 */
	public GridCheckboxTag()
	{
		super();
		required = false;
		hidden = false;
		readonly = false;
		width = "160";
		widthFixed = false;
		onclick = null;
		ondblclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		actionAfterBatchSet = null;
		batchSet=false;
		impl = null;
		
	}

	public int doStartTag() throws JspException
	{
		impl = new GridCheckboxTagImpl();

		if (head == null)
		{
			head = "";
		}

		// name is mandatory. A null or empty name stops page rendering with a JspException.
		if (name == null || "".equals(name))
		{
			throw new JspException("GridCheckbox标签的name属性不能为空，请检查!");
		}
		
		// An unset footer alignment defaults to left, whatever the column's other settings are.
		if(tailAlign==null)
		{
			tailAlign = "left";
		}
		
		// The value must be a function name, not a call. afterSet passes, but afterSet() or
		// afterSet(row) is rejected because it contains an opening parenthesis.
		if(actionAfterBatchSet!=null && actionAfterBatchSet.indexOf("(")!=-1){
			throw new JspException("gridCheckbox标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
		}
				
		// head was set to empty above, so the label lookup is never given null.
		head = LabelValueUtil.getLabelValue(head);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setHead(head);
		impl.setHidden(hidden);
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
		
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		
		impl.setBatchSet(batchSet);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		

		// This check runs after the copying. A misplaced tag throws here, and the message names
		// the column.
		if (!(getParent() instanceof GridColumnsTag))
		{
			throw new JspException("名称为【"+name+"】的【gridCheckbox】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		GridColumnsTag gt = (GridColumnsTag) getParent();
		gt.addColumn(impl);
		// Captures the annotated attribute values before release() below resets them.
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		required = false;
		hidden = false;
		readonly = false;
		width = "160";
		widthFixed = false;
		onclick = null;
		ondblclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		actionAfterBatchSet = null;
		batchSet = false;
		impl = null;
	}

    @Override
	public void addPopMenu(GridPopMenuI popMenu)
	{
		// Valid only between doStartTag and doEndTag, because impl is null outside that window.
		impl.addPopMenu(popMenu);
	}

	/**
	 * 设置是否是必填项
	 */
	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * 设置是否隐藏
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * 设置是否只读
	 */
	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	/**
	 * 设置列宽度
	 */
	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * 设置固定列宽度
	 */
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	/**
	 * 设置单击事件的动作
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	/**
	 * 设置双击事件的动作
	 */
	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	/**
	 * 设置键盘按下事件的动作
	 */
	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	/**
	 * 设置值变化的事件动作
	 */
	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	/**
	 * 设置失去焦点事件的动作
	 */
	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}

	/**
	 * 设置获得焦点事件的动作
	 */
	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}

	/**
	 * doStartTag replaces any impl set here with a new one.
	 */
	public void setImpl(GridCheckboxTagImpl impl)
	{
		this.impl = impl;
	}

	public void setActionAfterBatchSet(String actionAfterBatchSet) {
		this.actionAfterBatchSet = actionAfterBatchSet;
	}

	public void setBatchSet(boolean batchSet) {
		this.batchSet = batchSet;
	}
	

}
