/*
 * Collects the attributes of a number-box JSP tag and packages them into a MUINumberBoxTagImpl
 * that is added to the enclosing tag. doStartTag creates the impl and a fresh DOM id before the
 * body runs, so nested tags can attach children to the impl through addChild. doEndTag copies
 * every attribute onto the impl, registers it with the parent and then resets the handler. The
 * handler writes no page output itself.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 数字框输入
 */
public class MUINumberBoxTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
 
	private String name = null; // 框输入的名字
	private String domID = null;// 输入框从表现HTML标签唯一标识
	private String labelValue = null;
	private String value = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	private String invalidMessage = null;// 验证规则不通过时，弹出的提示信息
	private String backgroundColor = null;// 字体背景色
	private String placeholder = null;// 框输入标签默认的预览默认显示文本信息
	private String mask = "##.##";// 格式化数字
	private int maxLength = 0;// 输入框最大输入字符值
	private String onclick = null;// click事件
	private String onchange = null;// change事件
	private String onblur = null;// blur事件
	private String onfocus = null;// focus事件
	/**
	 * Copied to the impl and emitted in its JSON; release restores the default of true.
	 */
	private boolean zeroDisplayAs0 = true;// 当值为0时候，是否显示，默认显示
	/**
	 * Set only between doStartTag and release; addChild and getChildren read it directly, so they
	 * need doStartTag to have run first.
	 */
	private MUINumberBoxTagImpl impl = null;

	public int doStartTag() throws JspException {
		// Replaces any value given through setDomID, because the container sets attributes before
		// doStartTag; StringUtil.getUUID supplies a new suffix on each start.
		domID = "__dw_mui_mform_mstringbox_" + StringUtil.getUUID();
		impl = new MUINumberBoxTagImpl();

		// The label is resolved here, before the body runs, and this result is what the impl later
		// receives.
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		// The body is evaluated straight into the page, so nested tags run now; tags like these
		// call parent.addChild at their end and land in this impl.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setValue(value);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOnfocus(onfocus);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setMask(mask);
		impl.setMaxLength(maxLength);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);
		impl.setZeroDisplayAs0(zeroDisplayAs0);

		// The cast expects the enclosing tag to implement MUISTagI; any other tag type fails here
		// with ClassCastException, and no enclosing tag gives null and the JspException below.
		MUISTagI parent = (MUISTagI) this.getParent();

		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		else {
			parent.addChild(impl);
		}
		// Reset happens after the impl is registered, so the impl keeps the copied values while
		// this handler returns to its defaults for reuse.
		this.release();

		return super.doEndTag();
	}

	public void release() {
		super.release();
		name = null;
		domID = null;
		labelValue = null;
		value = null;
		hidden = false;
		required = false;
		readonly = false;
		invalidMessage = null;
		backgroundColor = null;
		placeholder = null;
		// These defaults must match the field initializers, because a reused handler is reset by
		// release rather than rebuilt.
		mask = "##.##";
		maxLength = 0;
		onclick = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		zeroDisplayAs0 = true;
		impl = null;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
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

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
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

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	/**
	 * Delegates to impl, so children of this tag go into the number box's own child list, which
	 * genHTML renders in the suffix area.
	 */
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
