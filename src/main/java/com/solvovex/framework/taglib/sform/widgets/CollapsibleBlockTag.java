/*
 * Builds a collapsible block container inside a form. doStartTag creates the
 * CollapsibleBlockTagImpl and copies the form's column count and data source name. While the body
 * runs, nested tags register through addChild into that impl. doEndTag fills in the attributes,
 * attaches the data store and registers the block with its parent. It then checks that any title
 * child comes first and resets the fields.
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

public class CollapsibleBlockTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	
	@BizSceneTagAttr
	private String name = null;
	private String domID = null;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private boolean collapsed = true;
	@BizSceneTagAttr
	private String fontColor = null;
	@BizSceneTagAttr
	private int colCount = 0;
	@BizSceneTagAttr
	private String dataSource = null;
	@BizSceneTagAttr
	private String onExpand = null;
	@BizSceneTagAttr
	private String onCollapse = null;
	
	private CollapsibleBlockTagImpl impl = null;
	
	public int doStartTag() throws JspException {
		domID = "__dw_sform_collapsiableblock_"+ StringUtil.getUUID();
		impl = new CollapsibleBlockTagImpl();
		// The direct parent must be a FormTag. A colCount attribute set on this tag is replaced
		// here by the form's value.
		FormTag formTag = (FormTag) this.getParent();
		colCount = formTag.getColCount();
		dataSource = formTag.getDataSource();
		impl.setColCount(colCount);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setCollapsed(collapsed);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setValue(value);
		impl.setOnCollapse(onCollapse);
		impl.setOnExpand(onExpand);
		if(dataSource!=null&&!"".equals(dataSource))
		{
			DataStore vds = null;
			// findAttribute searches page, request, session and application scopes in turn; a
			// missing entry, or one that is not a DataStore, leaves the impl's data null.
			Object o = pageContext.findAttribute(dataSource);
			if( o instanceof DataStore)
			{
				vds = (DataStore) o;
			}
			
			impl.setData(vds);
		}
		
		impl.attachBizSceneTagInfo(this);
		STagI parent = (STagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);//设置本tag到父对象的child列表
		
		// Children were collected in body order through addChild. A title impl found at any index
		// other than 0 aborts the page; for example, children [field, title] fail at i=1.
		List<SImpl> children = getChildren();
		for(int i=0;i<children.size();i++)
		{
			SImpl impl=children.get(i);
			if(children.get(i) instanceof CollapsibleBlockTitleTagImpl&&i!=0)
			{
				throw new JspException("JSP页面中标签【CollapsibleBlockTitle】必须作为标签【CollapsibleBlock】的第一个子标签，请检查。");
			}
		}
		this.release();
		return super.doEndTag();
	}
	
	public void release() {
		super.release();
		name = null;
		domID = null;
		value = null;
		collapsed = true;
		fontColor = null;
		colCount = 0;
		dataSource = null;
		onExpand = null;
		onCollapse = null;
		impl = null;
	}
	
	/**
	 * Delegates to the impl created in doStartTag, so children can be added only after doStartTag
	 * has run and before release clears the impl.
	 */
	public void addChild(SImpl impl) throws JspException {
		this.impl.addChild(impl);	
	}

	/**
	 * 获取本容器的孩子集合
	 * @return List<SImpl> 获取本容器的孩子集合
	 */
	public List<SImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
	
	
	////set get方法
	
	public void setValue(String value) {
		this.value = value;
	}
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public void setColCount(int colCount) {
		this.colCount = colCount;
	}
	
	public int getColCount() {
		return colCount;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOnExpand(String onExpand) {
		this.onExpand = onExpand;
	}
	public void setOnCollapse(String onCollapse) {
		this.onCollapse = onCollapse;
	}

}
