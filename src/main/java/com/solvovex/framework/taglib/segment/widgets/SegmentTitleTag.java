/*
 * Tag handler for a segment title. doStartTag generates the DOM id, defaults the name, resolves
 * the value label and requires the parent to be a SegmentTag. doEndTag hands a configured
 * SegmentTitleTagImpl with a fixed content height to the parent and then clears this handler.
 * Errors at start are reported through JspExceptionHandler before being rethrown.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentTag;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SegmentTitleTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	/** 标题文字 */
	@BizSceneTagAttr
	private String value = null;
	
	/**
	 * 名称
	 */
	@BizSceneTagAttr
	private String name = null;
	
	/** 渲染HTML对应的dom元素id， 用于给js控制  格式：dw_segment_[UUID]*/
	private String domID = null;
	
	/** 此segmentTitle行的具体实现类 */
	private SegmentTitleTagImpl impl = null;

	/** 标签开始处理 */
	@Override
	public int doStartTag() throws JspException
	{
		try
		{
			domID = "dw_segment_" + StringUtil.getUUID();
			impl = new SegmentTitleTagImpl();
			
			// 名字
			if(name == null || "".equals(name))
				name = domID;
			
			// The value goes to LabelValueUtil without the blank-to-space default that the message
			// tag applies.
			value = LabelValueUtil.getLabelValue(value);
	
			STagI parent = (STagI) getParent();
			// A null parent also fails this check, so a title outside any tag gets this message.
			if (parent instanceof SegmentTag == false){
				throw new JspException("【SegmentTitle】标签必须放在【Segment】标签下，请检查！");
			}
	
			return EVAL_BODY_INCLUDE;
		}
		catch(Exception e)
		{
			// Every exception in the start phase, including the parent check and a failed cast, is
			// first passed to JspExceptionHandler with the page context and then rethrown wrapped
			// in a new JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<seg:segmentTitle>时出现异常", e);
		}
	}


	/** 标签结束处理 */
	@Override
	public int doEndTag() throws JspException 
	{
		// 设置模板实现类属性
		impl.setDomID(domID);
		impl.setValue(value);
		impl.setName(name);
		impl.setHeightMode(0);	
		// The title's height is fixed at SEGMENT_TITLE_HEIGHT, and calculateElementHeight returns
		// the same constant.
		impl.setFixContentHeight(SegmentElement.SEGMENT_TITLE_HEIGHT); //高度40px
		impl.setWidthMode(2);
		impl.setTagType(1);

		// 放置钩子程序
		STagI parent = (STagI) getParent();
		if(parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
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

		value = null;
		name = null;
		domID = null;
		impl = null;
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
}
