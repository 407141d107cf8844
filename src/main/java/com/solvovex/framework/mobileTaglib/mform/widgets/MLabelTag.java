/*
 * Tag handler for a form label. The container calls the setters with the page's attributes, then
 * doStartTag gives the tag a fresh DOM id and a new MLabelTagImpl and lets the body be written
 * out. doEndTag copies the attributes into that impl together with fixed layout settings, adds the
 * impl to the enclosing MTagI tag and then calls release, so a reused handler starts its next use
 * with default values. The label takes no children of its own.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MLabelTag extends BodyTagSupport implements MTagI{
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the impl as its top margin, which MLabelTagImpl.calculateElementHeight adds to the
	 * label's height.
	 */
	private final int CSS_MARGIN_TOP = 6;

	private String align=null; //对齐方式
	private String fontColor=null; //字体颜色
	private boolean bold=false; //是否加粗
	private String backgroundColor=null; //背景色
	private boolean underline=false; //是否加下划线
	private String value=null; //值
	private boolean oblique=false; //是否斜体


	private boolean nextTagFollowed=true; //后面的标签是否紧跟着该标签
	private String domID = null; //对应dom元素id
	private MLabelTagImpl impl=null;

	private int colspan=0 ; //该项（label）所占的列宽
	private boolean widthFixed=false; //宽度是否需要固定，默认为false
	private int width=0; //项的宽度，当固定宽度为true时有效
	private String title=null; //项显示的描述文字
	private String name=null;


	/**
	 * 构造函数
	 */
	public MLabelTag() {
		super();
		nextTagFollowed=false;
		widthFixed=false;
		width=0;
		title=null;
		name=null;
		domID=null;
	}

	public int doStartTag() throws JspException {

		// A new id for each use of the tag, made of a fixed prefix and a UUID, so two labels on
		// one page do not share a DOM id.
		domID="__dw_mform_label_"+StringUtil.getUUID();
		impl=new MLabelTagImpl();
		// A missing value becomes a single space before it reaches LabelValueUtil in doEndTag.
		if(value==null){
			value=" ";
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Colspan is forced to 2 here, so a value given through setColspan has no effect.
		colspan=2;
		impl.setColspan(colspan);
        impl.setAlign(align);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setFontColor(fontColor);
        impl.setName(name);
        impl.setNextTagFollowed(nextTagFollowed);
        impl.setOblique(oblique);
        impl.setTitle(title);
        impl.setUnderline(underline);
        impl.setValue(LabelValueUtil.getLabelValue(value));
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setDomID(domID);
        impl.setHeightMode(2);
        impl.setWidthMode(2);
        impl.setTagType(1);
        impl.setMarginTop(CSS_MARGIN_TOP);

		// The enclosing tag must implement MTagI; null means the label has no enclosing tag at
		// all.
		MTagI parent = (MTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Resetting happens only after the impl has been handed to the parent, which keeps its own
		// reference to it.
		MLabelTag.this.release();
		return super.doEndTag();
	}
	
	public void release()
	{
		super.release();
		align=null; //对齐方式
		fontColor=null; //字体颜色
		bold=false; //是否加粗
		backgroundColor=null; //背景色
		underline=false; //是否加下划线
		value=null; //值
		oblique=false; //是否斜体


		// This default is overwritten a few lines below, so after release nextTagFollowed is
		// false, as it is after the constructor.
		nextTagFollowed=true; //后面的标签是否紧跟着该标签
		impl=null;

		colspan=0 ; //该项（label）所占的列宽
		nextTagFollowed=false;
		widthFixed=false; //宽度是否需要固定，默认为false
		width=0; //项的宽度，当固定宽度为true时有效
		title=null; //项显示的描述文字
		name=null;
		domID=null;
	}

	public void addChild(MImpl impl) throws JspException {
	}
	
	/**
	 * A label has no child list, so callers get null here and must handle it.
	 */
	public List<MImpl> getChildren() throws JspException {
		return null;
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
	public void setValue(String value) {
		this.value = value;
	}
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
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

}
