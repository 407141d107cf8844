/*
 * JSP tag handler for a tab container: it resolves margins and height and hands a TabTagImpl to
 * the enclosing STagI parent. The constructor and release() set theme-dependent defaults.
 * doStartTag creates the impl, assigns a generated DOM id, resolves each side's margin from the
 * side value, the shorthand margin or 0, and rejects negatives before the body runs. Nested tags
 * add their impls through addChild during the body. doEndTag copies the resolved values onto the
 * impl, picks fixed or filling height, attaches the impl to the parent and resets the handler.
 */
package com.solvovex.framework.taglib.tab;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TabTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name = null;

	private String domID = null;

	private TabTagImpl impl = null;

	@BizSceneTagAttr
	private String height = null;

	/**
	 * Shorthand applied in doStartTag to each side that still equals NOT_SETTED.
	 */
	@BizSceneTagAttr
	private int margin = STagConstants.NOT_SETTED;

	@BizSceneTagAttr
	private int marginTop = STagConstants.NOT_SETTED;

	@BizSceneTagAttr
	private int marginRight;

	@BizSceneTagAttr
	private int marginBottom;

	@BizSceneTagAttr
	private int marginLeft;

	@BizSceneTagAttr
	private int minHeight;

	/**
	 * Right, bottom and left start at NOT_SETTED under "default" and at 10 under "ext"; under any
	 * other theme they keep Java's initial 0. Top always starts at NOT_SETTED.
	 */
	public TabTag() {
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			marginRight = STagConstants.NOT_SETTED;
			marginBottom = STagConstants.NOT_SETTED;
			marginLeft = STagConstants.NOT_SETTED;
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			marginRight = 10;
			marginBottom = 10;
			marginLeft = 10;
		}

		minHeight = 60;
	}

	@Override
	public int doStartTag() throws JspException {
		// Created before the body runs, because nested tags call addChild, which delegates to it.
		impl = new TabTagImpl();

		domID = "dw_tab_" + StringUtil.getUUID();

		if (name == null || "".equals(name)) {
			name = domID;
		}

		// A side takes the shorthand only while it still equals NOT_SETTED, so under the "default"
		// theme margin=5 with nothing else set gives 5 on all four sides.
		if (marginTop == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginTop = 0;
			} else {
				marginTop = margin;
			}
		}

		if (marginRight == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginRight = 0;
			} else {
				marginRight = margin;
			}
		}

		if (marginBottom == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginBottom = 0;
			} else {
				marginBottom = margin;
			}
		}

		if (marginLeft == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginLeft = 0;
			} else {
				marginLeft = margin;
			}
		}

		// Checked after resolution, so a negative shorthand is caught through the sides that
		// inherited it.
		if (marginLeft < 0 || marginTop < 0 || marginRight < 0
				|| marginBottom < 0) {
			throw new JspException("对名为【" + name + "】的标签【"
					+ this.getClass().getName()
					+ "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setDomID(domID);
		impl.setHeight(height);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		impl.setMinHeight(minHeight);
		impl.setTagType(3);

		if (height == null || "".equals(height)) {
			// 固定为body的高度撑满
			impl.setHeightMode(2);
		} else {
			// "300px" loses its last two characters and becomes a fixed content height of 300 in
			// height mode 0; a plain "300" is used as is, and a non-numeric value makes
			// Integer.parseInt throw NumberFormatException.
			if (height.indexOf("px") > -1) {
				height = height.substring(0, height.length() - 2);
			}

			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}

		// 默认按父容器的宽度撑满
		impl.setWidthMode(2);

		// The cast throws ClassCastException if the parent tag is not an STagI; a null parent is
		// reported as a missing body tag.
		STagI parent = (STagI) this.getParent();

		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");

		parent.addChild(impl);
		this.impl.attachBizSceneTagInfo(this);
		// Resetting after attaching keeps a reused handler from carrying this tag's attributes;
		// the impl already holds the copied values.
		release();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		name = null;
		domID = null;
		impl = null;
		height = null;
		margin = STagConstants.NOT_SETTED;
		marginTop = STagConstants.NOT_SETTED;

		// Mirrors the constructor so a reused handler gets the same theme defaults; under any
		// other theme the three side margins keep their last values.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			marginRight = STagConstants.NOT_SETTED;
			marginBottom = STagConstants.NOT_SETTED;
			marginLeft = STagConstants.NOT_SETTED;
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			marginRight = 10;
			marginBottom = 10;
			marginLeft = 10;
		}

		minHeight = 60;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

}
