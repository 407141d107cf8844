/*
 * Builds a search-and-pick input widget for a mobile form page. The attribute setters fill the
 * fields. doStartTag creates a fresh MSearchLovInputTagImpl and sets the id, the column span and
 * the label. doEndTag copies every field into that impl and passes it to the enclosing MTagI tag.
 * Most fields start null, false or 0, but border starts true and selectionMode starts as "multi".
 * release restores these defaults, so a reused handler instance starts each use from the same
 * state.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MSearchLovInputTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;
	private String fillMapping = null;
	private int maxLength = 0;
	private String lovUrl = null;
	private String lovJS = null;
	private String jsAfterFill = null;
	private String fieldsClearOnChange = null;
	/**
	 * Replaced by a UUID-suffixed id in each doStartTag, so a value given through setDomID does
	 * not reach the impl.
	 */
	private String domID = null;
	private MSearchLovInputTagImpl impl = null;
	private String align = null;
	private String fontColor = null;
	private boolean bold = false;
	private String backgroundColor = null;
	private boolean underline = false;
	private boolean oblique = false;
	/**
	 * The only boolean here that defaults to true; release sets it back to true.
	 */
	private boolean border = true;
	private String value = null;
	private String onclick = null;
	private String onkeydown = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private String ondblclick = null;
	private String labelValue = null;
	private String invalidMessage = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	/**
	 * Recomputed in doStartTag as 2 when shown and 0 when hidden, so setColspan has no lasting
	 * effect.
	 */
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	private boolean widthFixed = false;
	private int width = 0;
	private String title = null;
	private String name = null;

	private String searchKeys = null;
	private String leftSourceKey = null;
	private String rightTopSourceKey = null;
	private String rightBottomSourceKey = null;
	
	/**
	 * Passed to the impl unchanged. release resets it to "multi", so a page that omits the
	 * attribute does not inherit the value from an earlier use.
	 */
	private String selectionMode = "multi";

	public int doStartTag() throws JspException {
		domID = "__dw_mform_msearchlovInput_" + StringUtil.getUUID();
		// A new impl for each use, so a widget already handed to a parent is not changed when this
		// handler is reused.
		impl = new MSearchLovInputTagImpl();
		
		colspan = 2;
		if (hidden == true) {
			colspan = 0;
		}
		
		// The label is resolved here, so doEndTag passes the resolved text to the impl.
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Needs doStartTag to have run in the same use, because impl is created there and set to null
	 * by release.
	 */
	public int doEndTag() throws JspException {
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setBorder(border);
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setHidden(hidden);
		impl.setLabelValue(labelValue);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setOblique(oblique);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTitle(title);
		impl.setUnderline(underline);
		impl.setValue(value);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setFillMapping(fillMapping);
		impl.setMaxLength(maxLength);
		impl.setLovUrl(lovUrl);
		impl.setLovJS(lovJS);
		impl.setJsAfterFill(jsAfterFill);
		impl.setFieldsClearOnChange(fieldsClearOnChange);
		impl.setSearchKeys(searchKeys);
		impl.setSelectionMode(selectionMode);
		impl.setLeftSourceKey(leftSourceKey);
		impl.setRightBottomSourceKey(rightBottomSourceKey);
		impl.setRightTopSourceKey(rightTopSourceKey);
		impl.setInvalidMessage(invalidMessage);
		
		// The enclosing tag must implement MTagI. A null parent fails with a JspException, and a
		// parent of another type fails the cast with a ClassCastException.
		MTagI parent = (MTagI) getParent();
		if (null == parent) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		} else {
			((MTagI) getParent()).addChild(impl);
		}
		// The reset runs only after addChild, because the impl must first receive every field
		// value.
		this.release();
		
		return super.doEndTag();
	}

	/**
	 * Resets every field to its declared default, including border and selectionMode. It runs at
	 * the end of each doEndTag as well as when the container releases the handler.
	 */
	public void release() {
		super.release();
		fillMapping = null;
		maxLength = 0;
		lovJS = null;
		lovUrl = null;
		jsAfterFill = null;
		fieldsClearOnChange = null;
		domID = null;
		impl = null;
		align = null;
		fontColor = null;
		bold = false;
		backgroundColor = null;
		underline = false;
		oblique = false;
		border = true;
		value = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		labelValue = null;
		hidden = false;
		required = false;
		readonly = false;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name = null;
		searchKeys = null;
		leftSourceKey = null;
		rightTopSourceKey = null;
		rightBottomSourceKey = null;		
		selectionMode = "multi";
		invalidMessage = null;
	}
	
	public void setFillMapping(String fillMapping) {
		this.fillMapping = fillMapping;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setJsAfterFill(String jsAfterFill) {
		this.jsAfterFill = jsAfterFill;
	}
	
	public void setFieldsClearOnChange(String fieldsClearOnChange) {
		this.fieldsClearOnChange = fieldsClearOnChange;
	}
	
	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}
	
	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLovJS(String lovJS) {
		this.lovJS = lovJS;
	}

	public void setLovUrl(String lovUrl) {
		this.lovUrl = lovUrl;
	}
	
	public void setSearchKeys(String searchKeys) {
		this.searchKeys = searchKeys;
	}

	public void setLeftSourceKey(String leftSourceKey) {
		this.leftSourceKey = leftSourceKey;
	}

	public void setRightBottomSourceKey(String rightBottomSourceKey) {
		this.rightBottomSourceKey = rightBottomSourceKey;
	}

	public void setRightTopSourceKey(String rightTopSourceKey) {
		this.rightTopSourceKey = rightTopSourceKey;
	}

	public void setSelectionMode(String selectionMode) {
		this.selectionMode = selectionMode;
	}
		
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
	
	/**
	 * This input holds no child widgets: added children are discarded and getChildren returns
	 * null.
	 */
	public void addChild(MImpl child) throws JspException {}
	
	public List<MImpl> getChildren() throws JspException {
		return null;
	}
}
