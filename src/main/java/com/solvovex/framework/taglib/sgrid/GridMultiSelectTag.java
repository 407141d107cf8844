/*
 * Implements the JSP tag for a multi-select grid column. doStartTag checks and defaults the
 * attributes and resolves the option map, the body is then evaluated so nested tags can add pop-up
 * menus, and doEndTag copies the attributes into a fresh GridMultiSelectTagImpl and hands it to
 * the enclosing GridColumnsTag. The impl field is the state these calls share: it exists from
 * doStartTag until release() clears it, so addPopMenu only works while the body is being
 * processed.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

/**
 * grid中的多选按钮元素
 */
public class GridMultiSelectTag extends GridSelectElement {
	private static final long serialVersionUID = 1L;

	private GridMultiSelectTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		try {

			impl = new GridMultiSelectTagImpl();

			// A null head becomes empty before it goes through label lookup at the end of
			// doStartTag.
			if (null == this.head) {
				this.head = "";
			}

			// This exception is thrown inside the outer try, so it reaches the caller wrapped in a
			// JspException with the message "doStartTag".
			if ((null == this.name) || ("".equals(this.name))) {
				throw new JspException("GridMultiSelect标签的name属性不能为空，请检查!");
			}

			if (this.tailAlign == null) {
				this.tailAlign = this.bodyAlign;
			}

			// Options come from the first non-empty attribute among code, dsCode and arrayCode,
			// checked in that order. If all three are empty, codeMap keeps what it already held.
			// Errors here go first to JspExceptionHandler with the page context, are then
			// rethrown, and the outer catch wraps them once more.
			try {

				if (this.code != null && !"".equals(this.code)) {
					this.codeMap = getDataSourceByCode();
				} else if (this.dsCode != null && !"".equals(this.dsCode)) {
					this.codeMap = getDataSourceByDsCode();
				} else if (this.arrayCode != null && !"".equals(this.arrayCode)) {
					this.codeMap = getDataSourceByArrayCode();
				}

				if (this.actionAfterBatchSet != null) {
					// Only a bare function name is accepted: "afterSet" passes, but "afterSet()"
					// is rejected.
					if (this.actionAfterBatchSet.indexOf("(") != -1) {
						throw new JspException(
								"GridMultiSelect标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
					}
				}

			} catch (Exception e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}

			this.cascadeCodeMap = getCascadeCodeMap();
			this.head = LabelValueUtil.getLabelValue(this.head);
		} catch (Exception ex) {
			throw new JspException("doStartTag", ex);
		}
		// EVAL_BODY_INCLUDE lets nested gridPopMenu tags run while impl is set.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		impl.setAlign(bodyAlign);
		impl.setArrayCode(arrayCode);
		impl.setCascadeDataSource(cascadeDataSource);
		impl.setCascadeDependOnTagName(cascadeDependOnTagName);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setName(name);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setPrefix(prefix);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setCodeMap(codeMap);
		impl.setCascadeCodeMap(cascadeCodeMap);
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

		// The parent check comes after impl has been filled, and a wrong parent fails the page
		// instead of adding the column.
		if (!(this.getParent() instanceof GridColumnsTag)) {
			throw new JspException("名称为【" + this.name
					+ "】的【gridMultiSelect】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}

		GridColumnsTag gt = (GridColumnsTag) this.getParent();
		gt.addColumn(impl);
		impl.attachBizSceneTagInfo(this);
		// After release() impl is null, so the column now held by the parent can no longer be
		// reached through this tag.
		release();
		return super.doEndTag();
	}

	@Override
	public void addPopMenu(GridPopMenuI popMenu) {
		this.impl.addPopMenu(popMenu);
	}

	@Override
	public void release() {
		super.release();
		impl = null;
	}
}
