/*
 * Builds a buttons container while the JSP page is processed. doStartTag creates a fresh
 * ButtonsTagImpl and fills in a default name, colspan and level from the enclosing tag. Child tags
 * in the body then add their impls through addChild, which forwards to that impl. doEndTag copies
 * the attributes onto the impl, attaches it to the parent tag and resets the fields through
 * release, so a reused handler starts again from the defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ButtonsTag extends BodyTagSupport implements STagI{
	private static final long serialVersionUID = 1L;
	/**
	 * A new impl is created in every doStartTag, and addChild and getChildren forward to it, so
	 * they must not be called before the start tag runs.
	 */
	private ButtonsTagImpl impl;
	@BizSceneTagAttr
	private String align = "right";		//对齐位置，可能的值：left、center、right
	@BizSceneTagAttr
	private int colspan = 0;		//本单元格占用的format列数，为0时取所在form的列数
	@BizSceneTagAttr
	private boolean nextTagFollowed = false;		//仅对于form的子元素有效，是否与后面的标签同行显示
	private String domID = null;	//本单元格唯一的页面DOM ID
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private boolean hidden = false;//是否隐藏
	private int level = 0;		//按钮主题级别，为0时根据父标签动态获取
	
	public int doEndTag() throws JspException {
		impl.setAlign(align);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setColspan(colspan);
		impl.setHidden(hidden);
		impl.setLevel(level);
		
		// A hidden container reserves no space, so both size modes and both fixed content sizes
		// are zeroed. A visible one gets height mode 1 and width mode 2.
		if(hidden){
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}
		else{
			impl.setHeightMode(1);
			impl.setWidthMode(2);			
		}	
		impl.setTagType(1);		
		
		//获取ButtonsTag的parent，然后把自己加入它的children
		STagI parent = (STagI) this.getParent();
		if(parent != null){	
			parent.addChild(impl);
			impl.attachBizSceneTagInfo(this);
		}else{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}		
		// Runs before super.doEndTag, once the impl holds its own copies of the attributes; the
		// impl reference itself is kept until the next doStartTag replaces it.
		release();
		return super.doEndTag();
	}
	
	public int doStartTag() throws JspException {
		// Each use gets a new UUID-based ID, and that ID also becomes the name when no name was
		// given.
		this.domID = "dw_buttons_"+StringUtil.getUUID();
		this.impl = new ButtonsTagImpl();
		
		if(name==null || "".equals(name))
			name = domID;
		
		// A hidden container never keeps an explicit colspan, so it falls through to the form's
		// column count below.
		if(hidden)		colspan = 0;
		
		if(colspan == 0){
			if(getParent() instanceof FormTag){
				FormTag formTag = (FormTag) getParent();
				colspan = formTag.getColCount();
			}else if(getParent() instanceof CollapsibleBlockTag){
				// Inside a collapsible block, the column count is read from the block's own
				// parent, which is cast to FormTag.
				FormTag formTag = (FormTag)(getParent().getParent());
				colspan = formTag.getColCount();
			}
		}
		
		// An explicit non-zero level is kept. Otherwise the level is 2 directly under a form or
		// cell and 3 anywhere else.
		if(level==0){
			if(getParent() instanceof FormTag || getParent() instanceof CellTag){
				level = 2;
			}
			else{
				level = 3;
			}
		}
		return EVAL_BODY_INCLUDE;
	}
	
	public void release() {
		super.release();
		align = "right";	
		colspan = 0;
		nextTagFollowed = false;
		domID = null;
		name = null;
		hidden = false;
		level = 0;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addChild(SImpl tagImpl) throws JspException {
		this.impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
