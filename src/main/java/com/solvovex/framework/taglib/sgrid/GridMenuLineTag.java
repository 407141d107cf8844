/*
 * JSP tag handler for a menu line. doStartTag creates a GridMenuLineTagImpl, and doEndTag hands it
 * to the enclosing GridTag or grid column element before resetting the handler.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GridMenuLineTag extends GridPopMenuI {

	private static final long serialVersionUID = 1L;
	
	private GridMenuLineTagImpl impl=null;

	@Override
	public int doStartTag() throws JspException {
		impl=new GridMenuLineTagImpl();
		
		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		// GridTag is tested first; a parent that is neither a GridTag nor a GridColumnElement
		// makes the tag fail with a JspException.
		if(this.getParent() instanceof GridTag){
			GridTag gt = (GridTag)this.getParent();
			gt.addPopMenu(impl);
		}else if(this.getParent() instanceof GridColumnElement){
			GridColumnElement gt = (GridColumnElement)this.getParent();
			gt.addPopMenu(impl);
		}else{
			throw new JspException("【gridMenuLine】标签 没有嵌套在【grid】和【gridTitle】以及各个实体列标签下，请检查JSP代码!");	
		}
		
		impl.attachBizSceneTagInfo(this);
		
		release();
		
        return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		
        impl=null;
	}

}
