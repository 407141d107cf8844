/*
 * JSP body tag that groups grid column tags. doStartTag builds a fresh GridColumnsTagImpl seeded
 * with frozenToColumn and widthConfig, and nested column tags add their column objects to it
 * through addColumn while the body runs. doEndTag then passes the finished impl to the enclosing
 * GridTag, attaches biz-scene info and resets the tag.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GridColumnsTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	
	@BizSceneTagAttr
	private String frozenToColumn = null;       //冻结列名称
	@BizSceneTagAttr
	private String widthConfig = null;          //表头宽度配置
	private GridColumnsTagImpl impl=null;
	
	public int doStartTag() throws JspException {
		impl=new GridColumnsTagImpl();
		impl.setFrozenToColumn(frozenToColumn);
		impl.setWidthConfig(widthConfig);
		return BodyTagSupport.EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag() throws JspException {
		GridTag gt=(GridTag)this.getParent();
		gt.addGridColumns(impl);
		impl.attachBizSceneTagInfo(this);
		// release runs only after the impl is handed over, so the handler can be reused with null
		// attributes.
		release();
		return super.doEndTag();
	}
	
	public void addColumn(GridColumnI tag) {
		impl.addColumn(tag);
	}
	
	public void  release(){
		super.release();
		frozenToColumn = null;       //冻结列名称
		widthConfig = null;          //表头宽度配置
		impl=null;
	}

	public void setFrozenToColumn(String frozenToColumn) {
		this.frozenToColumn = frozenToColumn;
	}
	
	public void setWidthConfig(String widthConfig) {
		this.widthConfig = widthConfig;
	}
}
