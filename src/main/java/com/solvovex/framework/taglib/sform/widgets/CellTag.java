/*
 * Builds a layout cell while the JSP page is processed. doStartTag creates a CellTagImpl with a
 * fresh DOM ID, defaults colspan to 1 and takes the data source name from an enclosing form, which
 * may be the parent or the grandparent. Child tags add their impls through addChild. doEndTag
 * copies the attributes onto the impl, looks up the data source in the page scopes, attaches the
 * impl to the parent tag and releases the handler.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CellTag extends BodyTagSupport implements STagI{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	private String domID = null;	//本单元格唯一的页面DOM ID
	@BizSceneTagAttr
	private int colspan = 0;		//本单元格占用的format列数，默认填1	
	@BizSceneTagAttr
	private boolean nextTagFollowed = false;		//仅对于form的子元素有效，是否与后面的标签同行显示
	private CellTagImpl impl = null;
	@BizSceneTagAttr
	private String dataSource = null;//数据源
	
	public CellTag(){
		super();
		colspan = 0;
		nextTagFollowed = false;
	}

	public int doEndTag() throws JspException {
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);

		if(dataSource != null && !"".equals(dataSource)){
			DataStore vds = null;
			// findAttribute searches the page, request, session and application scopes in that
			// order. A missing attribute, or one that is not a DataStore, gives the impl null
			// data.
			Object o = pageContext.findAttribute(dataSource);
			if(o instanceof DataStore)
				 vds = (DataStore)o;
			impl.setData(vds);
		}
		
		//获取CellTag的parent，然后将自己加入parent的children
		STagI parent = (STagI) this.getParent();
		if(parent != null){	
			parent.addChild(impl);
			impl.attachBizSceneTagInfo(this);
		}else{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}		
		release();
		return super.doEndTag();
	}

	public int doStartTag() throws JspException {
		this.domID = "__dw_sform_cell_"+StringUtil.getUUID();
		this.impl = new CellTagImpl();
		
		// An unset colspan of 0 becomes 1, whereas ButtonsTag takes the form's column count.
		if(colspan == 0){
			colspan = 1;
		}

		FormTag formTag = null;
		if(getParent() instanceof FormTag){
			formTag = (FormTag) getParent();
		}
		else if(getParent() != null && getParent().getParent() instanceof FormTag){
			formTag = (FormTag) getParent().getParent();
		}
		
		// An enclosing form's data source always replaces any dataSource attribute on the cell,
		// even when the form's value is null. Without an enclosing form, the attribute is kept.
		if(formTag != null){
			dataSource = formTag.getDataSource();
		}
		
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Also clears impl, so addChild and getChildren must not be called again until the next
	 * doStartTag.
	 */
	public void release() {
		super.release();
		name = null;
		domID = null;
		impl = null;
		dataSource = null;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addChild(SImpl tagImpl) throws JspException {
		this.impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}
}
