/*
 * A JSP tag for one grid column of type string, number or date. doStartTag checks and normalizes
 * dataType, fills in alignment and mask defaults for that type, checks name and
 * actionAfterBatchSet, and resolves head through LabelValueUtil. doEndTag copies every attribute
 * into a GridTextInputTagImpl created at start, adds it to the enclosing GridColumnsTag and then
 * releases this tag. Because impl exists only between doStartTag and release, addPopMenu works
 * only while the tag body is being evaluated.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

/**
 * <p>Title:表格文本输入类</p>
 * 
 * <p>Description: SGrid表格的文本输入类，继承自GridTextElement类<br>
 * 本类实现三种输入框：文本输入框、数字输入框以及日期输入框<br>
 * 不存在继承关系,请通过dataType属性传值,区分不同类型对应的不同内容<br>
 * </p>
 * 
 */
public class GridTextInputTag extends GridTextElement {
	private static final long serialVersionUID = 1L;

	/**
	 * 数据类型，可选值：string\number\date
	 */
	@BizSceneTagAttr
	private String dataType = "string";

	/**
	 * 是否把0显示为0,默认true
	 */
	@BizSceneTagAttr
	private boolean zeroDisplayAs0 = true;

	/**
	 * 表格记录传入的数值或日期的格式
	 */
	@BizSceneTagAttr
	private String sourceMask = null;

	/**
	 * 表格传入数据列的类型,即sourceMask声明的是什么数据的格式
	 */@BizSceneTagAttr
	private String sourceType = null;

     /**
      * 在表格中数值或日期的显示模式
      */
	@BizSceneTagAttr
	private String mask = null;
	
	/*
	 *  内部对象，用此对象完成实际业务操作
	 */
	private GridTextInputTagImpl impl = null;

	@BizSceneTagAttr
	private String tabFn = null;// 输入框的tabFn函数，传入js函数名称即可

	@BizSceneTagAttr
	private String onmouseover = null;// 文本框的鼠标移过来事件。

	@BizSceneTagAttr
	private String onmouseout = null;// 文本框的鼠标移走事件。

	public GridTextInputTag() {
		super();
	}

	// 标签开始，基本的先在这里处理一下，剩下的交给实现类来做
	public int doStartTag() throws JspException {
		// A new impl for each tag use, so columns never share state; addPopMenu depends on it
		// being set here.
		impl = new GridTextInputTagImpl();
		// Matching ignores case, and the lowercase form is stored, so "DATE" becomes "date" before
		// it is copied to impl.
		if ("date".equalsIgnoreCase(dataType)) {
			dataType = "date";
			// Only null counts as unset for alignment, so an empty string given by the page is
			// kept; for mask, empty also counts as unset.
			bodyAlign = bodyAlign == null ? "center" : bodyAlign;
			tailAlign = tailAlign == null ? "center" : tailAlign;
			if (mask == null || "".equals(mask)) {
				mask = "yyyy-MM-dd";
			}
		} else if ("number".equalsIgnoreCase(dataType)) {
			dataType = "number";
			bodyAlign = bodyAlign == null ? "right" : bodyAlign;
			tailAlign = tailAlign == null ? "right" : tailAlign;
			if (mask == null || "".equals(mask)) {
				// Default display mask for number columns when the page gives none.
				mask = "###,###.00";
			}
		} else if ("string".equalsIgnoreCase(dataType)) {
			dataType = "string";
			bodyAlign = bodyAlign == null ? "left" : bodyAlign;
			tailAlign = tailAlign == null ? "left" : tailAlign;
		} else {
			// Any other value is rejected, including null, since null matches none of the three
			// types.
			throw new JspException("textInput标签【" + this.name + "】的dataType属性值【"
					+ dataType + "】非法,可选值为【string、number、date】!");
		}
		if (head == null) {
			head = "";
		}

		// This check runs after the type check, so a bad dataType on a nameless tag reports a null
		// name.
		if (this.name == null || "".equals(name)) {
			throw new JspException("GridTextInput标签的name属性不能为空，请检查!");
		}
		// Example: "afterSet" is accepted, while "afterSet()" is rejected.
		if (actionAfterBatchSet!=null && actionAfterBatchSet.indexOf("(")!=-1){
			throw new JspException("GridTextInput标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
		}

		head = LabelValueUtil.getLabelValue(head);
		// The body is included so nested tags run while impl is set.
		return EVAL_BODY_INCLUDE;
	}

	// 标签结束，剩下的交给实现类来做
	public int doEndTag() throws JspException {
		// All values are copied before release below clears this tag's fields; impl keeps its own
		// copies.
		impl.setBodyAlign(this.bodyAlign);
		impl.setDataType(this.dataType);
		impl.setZeroDisplayAs0(this.zeroDisplayAs0);
		impl.setHead(this.head);
		impl.setHidden(this.hidden);
		impl.setMask(this.mask);
		impl.setName(this.name);
		impl.setOnblur(this.onblur);
		impl.setOnchange(this.onchange);
		impl.setOnclick(this.onclick);
		impl.setOndblclick(this.ondblclick);
		impl.setOnfocus(this.onfocus);
		impl.setOnkeydown(this.onkeydown);
		impl.setOnmouseout(this.onmouseout);
		impl.setOnmouseover(this.onmouseover);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setSourceMask(this.sourceMask);
		impl.setSourceType(this.sourceType);
		impl.setTail(this.tail);
		impl.setTailAlign(this.tailAlign);
		impl.setWidth(this.width);
		impl.setWidthFixed(this.widthFixed);
		impl.setBodyBold(this.bodyBold);
		impl.setBodyFontColor(this.bodyFontColor);
		impl.setBodyOblique(this.bodyOblique);
		impl.setHeadBold(this.headBold);
		impl.setHeadFontColor(this.headFontColor);
		impl.setHeadOblique(this.headOblique);
		impl.setTailBold(this.tailBold);
		impl.setTailFontColor(this.tailFontColor);
		impl.setTailOblique(this.tailOblique);
		impl.setBatchSet(batchSet);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		impl.setMaxLength(maxLength);
		impl.setTabFn(tabFn);

		// The direct parent must be a GridColumnsTag, or the tag fails after impl has been filled
		// but before it is added.
		if (!(getParent() instanceof GridColumnsTag)) {
			throw new JspException("名称为【" + name + "】的【gridTextInput】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		GridColumnsTag gt = (GridColumnsTag) getParent();
		gt.addColumn(impl);
		// Tag details are attached after the column has been added; release then runs before the
		// parent's doEndTag.
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}

	public void release() {
		// Text-element fields are reset first, then this class's own fields and the impl
		// reference.
		super.release();
		this.dataType = "string";
		this.zeroDisplayAs0 = true;
		this.sourceMask = null;
		this.sourceType = null;
		this.mask = null;
		this.impl = null;
		this.tabFn = null;
		this.onmouseover = null;
		this.onmouseout = null;
	}

	public void addPopMenu(GridPopMenuI popMenu) {
		impl.addPopMenu(popMenu);
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setImpl(GridTextInputTagImpl impl) {
		this.impl = impl;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}

	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}
}
