/*
 * JSP tag for a text label inside a form. Attributes collected through setters are validated and
 * converted at doEndTag into a MUILabelTagImpl, which is then added to the enclosing MUISTagI. The
 * fontSize and lineHeight keywords are turned into pixel values here, so the impl receives both
 * the keyword and its resolved number. Nested tags add their impls through addChild while the body
 * runs, which depends on doStartTag having created the impl. release resets every attribute to its
 * default so a reused instance starts clean.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUILabelTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	/**
	 * Pixel values for the fontSize keywords small, medium and large and the lineHeight keywords
	 * normal and tight. doEndTag maps the keywords to these values case-insensitively.
	 */
	private final int SMALL_FONTSIZE = 10;
	private final int MEDIUM_FONTSIZE = 14;
	private final int LARGE_FONTSIZE = 18;
	private final int NORMAL_LIENHEIGHT = 40;
	private final int TIGHT_LINGHEIGHT = 20;
	
	// 属性
	private String name = null;
	private String value = null;
	private String backgroundColor = null;
	private String fontSize = "medium";
	private String lineHeight = "normal";
	// 成员
	private String domID = null;
	// Impl对象
	private MUILabelTagImpl impl = null;
	
	
	/** ******************* 标准的BodyTag方法 ******************* **/
	@Override
	public int doStartTag() throws JspException {

		domID = "__dw_mui_mform_mlabel_" + StringUtil.getUUID();
		impl = new MUILabelTagImpl();

        // A missing value becomes a single space before it is passed through LabelValueUtil in
        // doEndTag.
        if(value == null){
            value = " ";
        }
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		/** 把属性设入impl **/
		if (fontSize.equalsIgnoreCase("small")) {
			impl.setFinalFontSize(SMALL_FONTSIZE);
		}else if (fontSize.equalsIgnoreCase("medium")) {
			impl.setFinalFontSize(MEDIUM_FONTSIZE);
		}else if(fontSize.equalsIgnoreCase("large")){
			impl.setFinalFontSize(LARGE_FONTSIZE);
		}else{
			throw new JspException("label标签的fontSize属性值只能为【small】或【medium】或【large】，请检查。");
		}
		
		if (lineHeight.equalsIgnoreCase("normal")) {
			impl.setFinalLineHeight(NORMAL_LIENHEIGHT);
		}else if (lineHeight.equalsIgnoreCase("tight")) {
			impl.setFinalLineHeight(TIGHT_LINGHEIGHT);
		}else{
			throw new JspException("label标签的lineHeight属性值只能为【normal】或【tight】，请检查。");
		}
		impl.setBackgroundColor(backgroundColor);
		impl.setName(name);
		impl.setValue(LabelValueUtil.getLabelValue(value));
		impl.setDomID(domID);
		impl.setFontSize(fontSize);
		impl.setLineHeight(lineHeight);
		impl.setHeightMode(1);
		impl.setWidthMode(2);
		impl.setTagType(1);

		/** 加入到父Tag **/
		// 取得父Tag
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// 给父Tag增加子标签Impl
		parent.addChild(impl);

		/** 清理资源，避免下一次使用时属性重新设置 ** */
		this.release();

		return super.doEndTag();
	}
	@Override
	public void release() {
		super.release();

		name = null;
		value = null;
		backgroundColor = null;
		fontSize = "medium";
		lineHeight = "normal";
		domID = null;
		impl = null;

	}
	
	
	
	/** ******************* 函数  ********************** **/
	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setLineHeight(String lineHeight) {
		this.lineHeight = lineHeight;
	}

}
