/*
 * JSP tag for a segment region that collects the components nested in its body. doStartTag creates
 * a prefixed DOM id and a new SegmentTagImpl, then resolves defaults for empty text attributes,
 * each margin side, the minimum width and the fixed column span. Children added while the body
 * runs are passed straight to that impl. doEndTag copies the resolved values into the impl, picks
 * sizing modes from hidden, registers the impl with the parent STagI, attaches the annotated
 * attribute info and then restores every field to its initial value.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SegmentTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private int colspan = 4;
	@BizSceneTagAttr
	private int minHeight = 187;
	/**
	 * If left unset, it becomes colspan * 60 in doStartTag, for example 240 for the default 4
	 * columns.
	 */
	@BizSceneTagAttr
	private int minWidth = STagConstants.NOT_SETTED;
	@BizSceneTagAttr
	private String emptyViewMode = "normal";
	@BizSceneTagAttr
	private String emptyMessage = "当前没有您可用的功能";
	private String domID = null;
	private SegmentTagImpl impl = null;
	@BizSceneTagAttr
	private boolean hidden = false;
	
	@BizSceneTagAttr
	private int margin = STagConstants.NOT_SETTED;
	@BizSceneTagAttr
	private int marginTop = STagConstants.NOT_SETTED;
	/**
	 * Right, bottom and left start with concrete defaults rather than NOT_SETTED, so margin alone
	 * only fills the top: margin=10 gives top 10, right 26, bottom 20 and left 26.
	 */
	@BizSceneTagAttr
	private int marginRight = 26;
	@BizSceneTagAttr
	private int marginBottom = 20;
	@BizSceneTagAttr
	private int marginLeft = 26;
	
	@BizSceneTagAttr
	private int fixedColSpan = STagConstants.NOT_SETTED;
	@Override
	public int doStartTag() throws JspException {
		domID = "dw_segment_" + StringUtil.getUUID();
		impl = new SegmentTagImpl();
		
		// Null or empty text attributes fall back to the same defaults as the field initializers.
		if(this.emptyViewMode == null || "".equals(this.emptyViewMode)){
			this.emptyViewMode = "normal";
		}
		if(this.emptyMessage == null || "".equals(this.emptyMessage)){
			this.emptyMessage = "当前没有您可用的功能";
		}
		
		// Each side resolves in order: its own value, then margin, then 0.
		if(this.marginTop == STagConstants.NOT_SETTED){
			if(this.margin == STagConstants.NOT_SETTED){
				this.marginTop = 0;
			}else{
				this.marginTop = this.margin;
			}
		}
		if(this.marginRight == STagConstants.NOT_SETTED){
			if(this.margin == STagConstants.NOT_SETTED){
				this.marginRight = 0;
			}else{
				this.marginRight = this.margin;
			}
		}
		if(this.marginBottom == STagConstants.NOT_SETTED){
			if(this.margin == STagConstants.NOT_SETTED){
				this.marginBottom = 0;
			}else{
				this.marginBottom = this.margin;
			}
		}
		if(this.marginLeft == STagConstants.NOT_SETTED){
			if(this.margin == STagConstants.NOT_SETTED){
				this.marginLeft = 0;
			}else{
				this.marginLeft = this.margin;
			}
		}
		// The check runs after resolution, so a negative margin copied onto a side is caught too.
		if(this.marginLeft < 0 || this.marginTop < 0 || this.marginRight < 0 || this.marginBottom < 0){
			throw new JspException("对名为【"+this.name+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		if (this.minWidth == STagConstants.NOT_SETTED)
			this.minWidth = colspan * 60;
		// An explicit value is clamped to 2..5, so 1 becomes 2 and 7 becomes 5; an unset value is
		// left alone.
		if(this.fixedColSpan != STagConstants.NOT_SETTED){
			if(this.fixedColSpan<2){
				this.fixedColSpan=2;
			}else if(this.fixedColSpan>5){
				this.fixedColSpan=5;
			}
		}
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setDomID(domID);
			impl.setName(name);
			impl.setColspan(colspan);
			impl.setMinHeight(minHeight);
			impl.setMinWidth(minWidth);
			impl.setEmptyMessage(emptyMessage);
			impl.setEmptyViewMode(emptyViewMode);
			
			impl.setMarginBottom(this.marginBottom);
			impl.setMarginLeft(this.marginLeft);
			impl.setMarginRight(this.marginRight);
			impl.setMarginTop(this.marginTop);
			impl.setFixedColSpan(fixedColSpan);
			
			// A hidden segment gets a fixed zero height and width; otherwise it uses height mode 1
			// and width mode 2.
			if (hidden) {
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			} else {
				impl.setHeightMode(1);
				impl.setWidthMode(2);
			}
			impl.setTagType(1);
			impl.setHidden(hidden);

			STagI parent = (STagI) getParent();
			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			parent.addChild(impl);
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:segment>时出现异常", e);
		}
		// This runs before release() so the annotated fields still hold this use's values. It sits
		// outside the try, so its errors bypass the handler above.
		impl.attachBizSceneTagInfo(this);
		this.release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		// Resets each field to its initializer value, including the margin defaults of 26, 20 and
		// 26, so a reused handler behaves like a new one.
		super.release();
		name = null;
		colspan = 4;
		minHeight = 187;
		minWidth = STagConstants.NOT_SETTED;
		emptyViewMode = "normal";
		emptyMessage = "当前没有您可用的功能";
		domID = null;
		impl = null;
		hidden = false;
		
		margin = STagConstants.NOT_SETTED;
		marginTop = STagConstants.NOT_SETTED;
		marginRight = 26;
		marginBottom = 20;
		marginLeft = 26;
		
		fixedColSpan = STagConstants.NOT_SETTED;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {
		// Works only between doStartTag and release, while impl exists; nested tags register here
		// while the body runs.
		this.impl.addChild(impl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	/* property functions */
	public void setName(String name) {
		this.name = name;
	}
	
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
	
	public void setEmptyViewMode(String emptyViewMode) {
		this.emptyViewMode = emptyViewMode;
	}

	public void setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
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

	public void setFixedColSpan(int fixedColSpan) {
		this.fixedColSpan = fixedColSpan;
	}
}
