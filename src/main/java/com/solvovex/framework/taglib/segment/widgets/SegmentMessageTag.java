/*
 * Tag handler for a message line in a segment. doStartTag gives the tag a generated DOM id,
 * defaults the name and value, and resolves the value through LabelValueUtil. doEndTag copies
 * these into a new SegmentMessageTagImpl with fixed layout settings, adds it to the enclosing tag
 * and then clears this handler's state. The body is evaluated, but addChild ignores anything it
 * would register.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SegmentMessageTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	/**
	 * Top margin and left padding in px handed to the impl; the left padding is subtracted from
	 * the line width when the impl computes its height.
	 */
	private final int CSS_MARGIN_TOP = 10;
	private final int CSS_PADDING_LEFT = 12;
	
	/** 提示信息*/
	@BizSceneTagAttr
	private String value = null;
	
	/**
	 * 名称
	 */
	@BizSceneTagAttr
	private String name = null;
	
	/** 渲染HTML对应的dom元素id， 用于给js控制  格式：segment_[UUID]*/
	private String domID = null;
	
	/** 此segmentMessage行的具体实现类 */
	private SegmentMessageTagImpl impl = null;
	
	/**字体颜色 */
	@BizSceneTagAttr
	private String fontColor = null;

	/** 标签开始处理 */
	@Override
	public int doStartTag() throws JspException
	{
		// Each start of the tag gets a fresh id, and that id also becomes the name when none is
		// given.
		domID = "segment_" + StringUtil.getUUID();
		impl = new SegmentMessageTagImpl();
		
		// 名字
		if(name == null || "".equals(name))
			name = domID;
		
		// 若没有配置value，则默认的值变为" "
		if(value == null || "".equals(value))
			value = " ";

		// An empty or missing value is first replaced by a single space, so the label lookup
		// always receives a non-empty string.
		value = LabelValueUtil.getLabelValue(value);

		return EVAL_BODY_INCLUDE;
	}
	

	/** 标签结束处理 */
	@Override
	public int doEndTag() throws JspException 
	{
		// 设置模板实现类属性
		impl.setDomID(domID);
		impl.setValue(value);
		impl.setName(name);
		impl.setFontColor(fontColor);
		impl.setMarginTop(CSS_MARGIN_TOP);
		impl.setPaddingLeft(CSS_PADDING_LEFT);
		impl.setTagType(1);
		impl.setWidthMode(2);
		impl.setHeightMode(1);

		// 放置钩子程序
		STagI parent = (STagI) getParent();
		if(parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		// Throws when there is no enclosing tag; otherwise the impl is handed over before release
		// clears this handler's reference.
		parent.addChild(impl);

		// 传递包含标签信息给impl对象
		impl.attachBizSceneTagInfo(this);

		// 回收tag
		this.release();

		return super.doEndTag();
	}

	@Override
	public void release()
	{
		super.release();

		// Because doEndTag calls release, the next use of this handler starts with null attributes
		// unless the setters run again.
		value = null;
		name = null;
		domID = null;
		impl = null;
		fontColor = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException
	{
		// 无孩子标签
	}
	
	@Override
	public List<SImpl> getChildren() throws JspException
	{
		// 无孩子标签
		return null;
	}
	
	//set methods************************************************************
	public void setValue(String value)
	{
		this.value = value;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
}
