/*
 * JSP tag for a grid column that holds picture buttons. doStartTag creates an MGridButtonsTagImpl,
 * and nested tags add buttons to it through addPicButton while the body is evaluated. doEndTag
 * copies every attribute onto that impl and hands it to the enclosing MGridColumnsTag. The impl
 * reference exists only between doStartTag and release. release puts every field back to its
 * default, so a reused tag instance starts from defaults.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class MGridButtonsTag extends MGridColumnElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to "left" and also becomes tailAlign when no tailAlign is given; the align and
	 * bodyAlign attributes both write here.
	 */
	protected String bodyAlign = "left";
	/**
	 * Width is kept as text and copied to the impl unchanged, so the default is serialized as the
	 * string "160".
	 */
	protected String width = "160";
	protected boolean widthFixed = false;
	private boolean hidden = false;
	private MGridButtonsTagImpl impl = null;

	public MGridButtonsTag() {
		super();
	}

	public int doStartTag() throws JspException {
		impl = new MGridButtonsTagImpl();
		// An absent head becomes empty, so LabelValueUtil.getLabelValue is always given a non-null
		// string.
		if (head == null) {
			head = "";
		}
		// Attribute setters have already run by now, so an unset tailAlign follows bodyAlign:
		// align="center" gives tailAlign "center", and no align at all gives "left".
		if (tailAlign == null) {
			tailAlign = bodyAlign;
		}
		head = LabelValueUtil.getLabelValue(head);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setHead(head);
		impl.setName(name);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setAlign(bodyAlign);

		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);

		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setHidden(hidden);
		// The parent check runs before anything is handed over; outside gridColumns the tag fails
		// with a JspException that names the column.
		if (!(getParent() instanceof MGridColumnsTag)) {
			throw new JspException("名称为【" + name
					+ "】的【gridButtons】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		MGridColumnsTag gt = (MGridColumnsTag) (this.getParent());
		gt.addColumn(impl);

		// release runs only after the parent has taken the impl, so dropping the reference here
		// loses nothing.
		release();
		return super.doEndTag();
	}

	public void addPicButton(MGridPicButtonTagImpl picButtonImpl) {
		// Works only while the body is being evaluated; before doStartTag or after release, impl
		// is null.
		impl.addPicButton(picButtonImpl);
	}

	public void release() {
		super.release();
		bodyAlign = "left";
		width = "160";
		widthFixed = false;
		impl = null;
		hidden = false;
	}

	public void setAlign(String align) {
		this.bodyAlign = align;
	}

	public void setBodyAlign(String bodyAlign) {
		this.bodyAlign = bodyAlign;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

}
