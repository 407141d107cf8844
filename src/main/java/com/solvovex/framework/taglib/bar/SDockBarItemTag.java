/*
 * Handles a dockBar item tag. doStartTag derives a unique domID and turns a null title into an
 * empty string. doEndTag copies the attributes into a new SDockBarItemTagImpl, records the
 * annotated attributes on it and hands it to the enclosing SDockBarTag through addBarItem. The
 * item must be nested directly in a dockBar tag. Any failure is passed to JspExceptionHandler and
 * rethrown wrapped in a JspException, and fields are reset by release() only after a successful
 * end tag.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SDockBarItemTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String title = null;
	@BizSceneTagAttr
	private String url = null;
	@BizSceneTagAttr
	private String onSelect = null;
	@BizSceneTagAttr
	private String onUnSelect = null;
	/**
	 * Not annotated, so it is not among the attributes recorded by attachBizSceneTagInfo.
	 */
	private String domID = null;
	@BizSceneTagAttr
	private boolean closeable = false;


	@Override
	public int doStartTag() throws JspException {
		try {
			// The UUID suffix keeps element ids unique when several items share the same name.
			domID = name + StringUtil.getUUID();
			if (title==null || "".equals(title)) {
				title = "";
			}
			return BodyTagSupport.EVAL_BODY_INCLUDE;

		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBarItem>时出现异常", e);
		}
	}
	
	@Override
	public int doEndTag() throws JspException {
		try {
			//1.构造SDockBarItemTag标签解析器
			SDockBarItemTagImpl impl = new SDockBarItemTagImpl();
			impl.setDomID(domID);
			impl.setName(name);
			impl.setTitle(title);
			impl.setUrl(url);
			impl.setOnSelect(onSelect);
			impl.setOnUnSelect(onUnSelect);
			impl.setCloseable(closeable);
			
			// Reads the annotated fields reflectively, so it must run before release() clears
			// them.
			impl.attachBizSceneTagInfo(this);
			
			//2.解析
			//必须嵌套在dockBar标签下
			if(!(getParent() instanceof SDockBarTag)) {
				throw new JspException("名称为【"+name+"】的【dockBarItem】标签 没有嵌套在【dockBar】标签下，请检查JSP代码!");
			}
			SDockBarTag bars = (SDockBarTag) getParent();
			bars.addBarItem(impl);
			
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBarItem>时出现异常", e);
		}
		release();
		return BodyTagSupport.EVAL_PAGE;
	}

	@Override
	public void release() {
		name = null;
		title = null;
		url = null;
		onSelect = null;
		onUnSelect = null;
		domID = null;
		closeable = false;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public void setOnUnSelect(String onUnSelect) {
		this.onUnSelect = onUnSelect;
	}
	
	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}


}
