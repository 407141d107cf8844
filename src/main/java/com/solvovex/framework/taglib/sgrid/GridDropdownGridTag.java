/*
 * JSP tag for a grid column whose editor is a drop-down grid. doStartTag creates a
 * GridDropdownGridTagImpl, rejects a missing name and localises the header. Nested menu tags add
 * pop menus to that impl through addPopMenu while the body runs. doEndTag copies the inherited
 * column attributes and the drop-down-grid attributes onto the impl, checks that the parent is a
 * GridColumnsTag, registers the impl there and releases the tag's own state.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridDropdownGridTag extends GridTextElement {
	private static final long serialVersionUID = 1L;

	// 内部变量
	private String fillMapping = null;
	private String jsAfterFill = null;
	private String ddgridDataName = null;
	private String visiableColNames = "";
	private String searchableColNames = "";
	private String widthConfig = "";
	private String patentId = "";
	private GridDropdownGridTagImpl impl = null;
	private String tabFn = null;
	
	public int doStartTag() throws JspException {
		try {
			impl = new GridDropdownGridTagImpl();
			// A null or empty name aborts the tag. The JspException thrown here is caught below
			// and wrapped again with the message doStartTag.
			if (name == null || "".equals(name)) {
				throw new JspException("GridDropdown标签的name属性不能为空，请检查!");
			}
			if (head == null)
				head = "";

			// A missing head is mapped to an empty string first, so the label lookup always
			// receives a non-null value.
			head = LabelValueUtil.getLabelValue(head);

			return (EVAL_BODY_INCLUDE);
		} catch (Exception ex) {
			throw new JspException("doStartTag", ex);
		}
	}
	
	public int doEndTag() throws JspException {
		// The impl is filled only after the body has run, so the pop menus added during the body
		// and these attribute values reach the parent together in one object.
		impl.setBodyAlign(bodyAlign);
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
		impl.setBodyBold(bodyBold);
		impl.setBodyFontColor(bodyFontColor);
		impl.setBodyOblique(bodyOblique);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setBatchSet(batchSet);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		impl.setFillMapping(fillMapping);
		impl.setJsAfterFill(jsAfterFill);
		impl.setDdgridDataName(ddgridDataName);
		impl.setVisiableColNames(visiableColNames);
		impl.setSearchableColNames(searchableColNames);
		impl.setWidthConfig(widthConfig);
		impl.setPatentId(patentId);
		impl.setTabFn(tabFn);
		
		// The nesting check runs before the impl is handed to any parent, so a misplaced tag fails
		// without registering a column.
		if (!(getParent() instanceof GridColumnsTag)) {
			throw new JspException("名称为【" + name
					+ "】的【gridTextInput】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		
		GridColumnsTag gt = (GridColumnsTag) getParent();
		gt.addColumn(impl);
		// release resets the drop-down-grid fields to null or empty strings and drops the impl.
		// The impl itself lives on inside the parent's column list.
		release();
		return super.doEndTag();
	}
	
	/**
	 * Valid only between doStartTag and doEndTag, because impl is null before the first and after
	 * release.
	 */
	public void addPopMenu(GridPopMenuI popMenu) {
		impl.addPopMenu(popMenu);
	}

	public void release() {
		super.release();
		this.fillMapping = null;
		this.jsAfterFill = null;
		this.ddgridDataName = null;
		this.visiableColNames = "";
		this.searchableColNames = "";
		this.widthConfig = "";
		this.patentId = "";
		this.impl = null;
		this.tabFn = null;
	}

	// get set方法
	public String getFillMapping() {
		return fillMapping;
	}

	public void setFillMapping(String fillMapping) {
		this.fillMapping = fillMapping;
	}

	public String getJsAfterFill() {
		return jsAfterFill;
	}

	public void setJsAfterFill(String jsAfterFill) {
		this.jsAfterFill = jsAfterFill;
	}

	public String getDdgridDataName() {
		return ddgridDataName;
	}

	public void setDdgridDataName(String ddgridDataName) {
		this.ddgridDataName = ddgridDataName;
	}

	public String getVisiableColNames() {
		return visiableColNames;
	}

	public void setVisiableColNames(String visiableColNames) {
		this.visiableColNames = visiableColNames;
	}

	public String getSearchableColNames() {
		return searchableColNames;
	}

	public void setSearchableColNames(String searchableColNames) {
		this.searchableColNames = searchableColNames;
	}
	
	public String getWidthConfig() {
		return widthConfig;
	}
	
	public void setWidthConfig(String widthConfig) {
		this.widthConfig = widthConfig;
	}
	
	public String getPatentId() {
		return patentId;
	}

	public void setPatentId(String patentId) {
		this.patentId = patentId;
	}
	
	public String getTabFn() {
		return tabFn;
	}
	
	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}
}
