/*
 * Renders a group of child form elements side by side as one HTML table, with one `td` per child,
 * and also as a nested client-side `SCell(...)` constructor call. When a data store has been set,
 * `genHTML` first copies its single record into every child whose name matches a key. Only after
 * that does it build the markup. The binding happens only inside `genHTML`, not in `genJS`.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;

public class CellTagImpl extends AdjustableColspanContainerElement implements
		FormElementImplI {

	/**
	 * 在标签具备数据源的时候，解析后的数据源信息
	 */
	private DataStore data = new DataStore();

	public void init() throws JspException {
		;
	}

	public String genHTML() throws JspException {
		// The binding loop below casts each child to `FormElementImplI`. Any child that is not one
		// makes the cast fail, and that failure surfaces as the wrapped `JspException` at the
		// catch.
		ArrayList<SImpl> childTagList = (ArrayList) getChildren();

		if (data != null) {
			try {
				// A cell binds exactly one record, so a store with two or more rows is rejected.
				// This exception is thrown inside the try, so the `catch (Exception)` below
				// rewraps it under the generic parse-error message.
				if (data.rowCount() > 1) {
					throw new JspException("Cell标签【" + name + "】的数据源格式错误！");
				}
				if (data.rowCount() > 0) {
					DataObject dataObj = data.getRow(0);

					for (int i = 0; i < childTagList.size(); i++) {
						FormElementImplI tag = (FormElementImplI) childTagList
								.get(i);

						String tagName = tag.getName();
						if (tagName != null
								&& !"".equals(tagName)
								&& dataObj.containsKey(tag.getName())) {
							Object valueObj = dataObj.getObject(tag.getName());
							String value = null;
							// Null and empty-string values reach `setValue` as null, clearing the
							// child. A `Date` becomes a 14-digit string in the pattern
							// `yyyyMMddHHmmss`, and an `Integer` is concatenated into its decimal
							// text.
							if (valueObj != null && !"".equals(valueObj)) {
								if (valueObj instanceof Date) {
									value = DataFormat.formatValue(valueObj,
											"yyyyMMddHHmmss");
								} else if (valueObj instanceof Integer) {
									value = "" + valueObj;
								} else {
									value = valueObj.toString();
								}
							}
							tag.setValue(value);
						}
					}
				}
			} catch (Exception e) {
				throw new JspException("解析Cell标签【" + name + "】的数据源出错！", e);
			}
		}

		StringBuffer sb = new StringBuffer();

		sb.append("<table id=\"" + domID + "\" name=\"" + name
				+ "\" class=\"dw-sform-cell\" >");
		for (int i = 0; i < childTagList.size(); i++) {
			SImpl o = childTagList.get(i);
			// Hidden children are still rendered inside a `td` with `display:none`, so their
			// fields stay in the page while taking no visible space.
			if (o.isHidden() == true) {
				sb.append("<td class=\"dw-sform-cell-item\" style=\"vertical-align:middle;display:none;\">");
				String html = o.genHTML();
				if (html != null && !"".equals(html)) {
					sb.append(html);
				}
				sb.append("</td>");
			} else {
				sb.append("<td class=\"dw-sform-cell-item\" style=\"vertical-align:middle;\">");
				String html = o.genHTML();
				if (html != null && !"".equals(html)) {
					sb.append(html);
				}
				sb.append("</td>");
			}
		}
		sb.append("</table>");

		return sb.toString();
	}

	public String genJS() throws JspException {
		try {
			ArrayList<SImpl> childTagList = (ArrayList) getChildren();
			StringBuffer sb = new StringBuffer();

			// Produces `new SCell(json,childJS1,childJS2)`. A child whose `genJS` returns null or
			// an empty string is left out, so no empty argument or stray comma appears.
			sb.append("new SCell(" + toJSON());

			for (int i = 0; i < childTagList.size(); i++) {
				SImpl tag = childTagList.get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append(("," + tag.genJS()));
				}
			}

			sb.append(")");

			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【cell:" + name + "】属性JSON数据时出错！", e);
		}
	}

	public int getItemColspan() {
		return this.colspan;
	}

	public boolean getNextFollowed() {
		return this.nextTagFollowed;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * The cell holds no value of its own; values reach its children only through `setData` and the
	 * binding in `genHTML`.
	 */
	public void setValue(String value) {
		;
	}

	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setData(DataStore data) {
		this.data = data;
	}

	/**
	 * The height is a fixed row height whatever width is offered.
	 */
	public int calculateElementHeight(int width) throws JspException {
		return FormElement.FORM_CELL_ROW_HEIGHT;
	}

}
