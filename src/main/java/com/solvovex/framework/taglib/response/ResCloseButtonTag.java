/*
 * Registers a close-button function name with the enclosing component tag. All the work is done in
 * doStartTag: it builds a zero-size impl, passes it to the STagI parent, clears its own fields and
 * skips the body, so doEndTag only continues the page.
 */
package com.solvovex.framework.taglib.response;

import com.solvovex.framework.taglib.STagI;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 功能：响应信息功能组件--设置响应信息页面的关闭按钮的自定义功能标签类
 */
public class ResCloseButtonTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private String closeBtnFnName = null;
	private ResCloseButtonTagImpl impl = null;

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	@Override
	public int doStartTag() throws JspException {
		impl = new ResCloseButtonTagImpl();
		impl.setCloseBtnFnName(closeBtnFnName);

		//包裹标签特有的一些属性
		impl.setHeightMode(0);
		// A fixed content height and width of 0 keep this markup-less component from taking layout
		// space.
		impl.setFixContentHeight(0);
		impl.setTagType(1);
		impl.setWidthMode(0);
		impl.setFixContentWidth(0);

		//向父级标签中注册标签子元素
		STagI parent = (STagI) getParent();
 		if (parent == null)
 			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
		
		//释放标签内存
		this.release();
		
		return SKIP_BODY;
	}

	@Override
	public void release() {
		super.release();
		closeBtnFnName = null;
		impl = null;
	}

	public void setCloseBtnFnName(String closeBtnFnName) {
		this.closeBtnFnName = closeBtnFnName;
	}
}
