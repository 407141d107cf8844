/*
 * JSP tag handler that builds a suffix container during page rendering and hands it to the
 * enclosing tag. doStartTag creates a fresh MUISuffixTagImpl and a unique DOM id. Nested tags
 * register their impls through addChild while the body is evaluated. doEndTag then configures the
 * impl and attaches it to the parent, which must implement MUISTagI.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISuffixTag  extends BodyTagSupport implements MUISTagI{
	private static final long serialVersionUID = 1L;
	private MUISuffixTagImpl impl;
	private String domID=null;
	
	@Override
	public int doStartTag() throws JspException {
		impl=new MUISuffixTagImpl();
		// The UUID suffix keeps the id distinct when several suffix tags appear on one page.
		domID="mui_suffix_"+StringUtil.getUUID();
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException {
		try{
			impl.setDomID(domID);
			//设置宽、高的模式
			impl.setHeightMode(2);
			impl.setWidthMode(2);
			impl.setTagType(1);
			// If the parent is not a MUISTagI, this cast fails, and the catch block below reports
			// and wraps that like any other error.
			MUISTagI parent=(MUISTagI)getParent();
			if(parent==null){
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);
			release();
			return super.doEndTag();
		}catch(Exception ex){
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}
	
	@Override
	public void release() {
		domID=null;
	}
	
	@Override
	public void addChild(MUISImpl impl) throws JspException {
		// This delegates to the impl created in doStartTag, so nested tags can add children only
		// after this tag has started.
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
