/*
 * Contract a form uses to lay out its elements. Each element splits its width between label and
 * value by scales kept as strings, and reports the height it needs for a given width.
 */
package com.solvovex.muif.taglib.mform;

import javax.servlet.jsp.JspException;

public interface MUIFormElementImplI
{
	public String getName();

	public void setLabelWidthScale(String labelWidthScale);

	public void setValueWidthScale(String valueWidthScale);

	public String getLabelWidthScale();

	public String getValueWidthScale();

	public void setValue(String value);

	/**
	 * Height depends on the width given, because text wraps onto more lines as the width shrinks.
	 */
	public int calculateElementHeight(int contentWidth) throws JspException;

	public boolean isHidden();
}
