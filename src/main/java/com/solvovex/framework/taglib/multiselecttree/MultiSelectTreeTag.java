/*
 * JSP tag handler that declares a multi-select tree on a page. doStartTag builds a fresh
 * MultiSelectTreeTagImpl, gives it a new random DOM id and resolves the margins. It then lets the
 * body run, so nested tags can attach children through addChild, which forwards to that impl.
 * doEndTag copies the attributes onto the impl and hands it to the enclosing STagI tag. It then
 * calls release, so the handler returns to its constructor defaults before any reuse.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class MultiSelectTreeTag extends BodyTagSupport implements STagI{
	private static final long serialVersionUID = 1L;

	/**
	 * 树的名字（即树内部数据的传递的名称）
	 */
	private String treeName;
	/**
	 * 树在页面中的DOM元素ID
	 */
	private String domID;
	/**
	 * 是否显示树的图标
	 */
	private String showIcon;
	/**
	 * 是否单击树的内容调用选择树的相应的URL对应的页签页
	 */
	private boolean singlePath;
	/**
	 * 树在打开时是否展开树的根节点
	 */
	private boolean isExpandRoot;
	/**
	 * 显示树的内容的容器的名称
	 */
	private String leafSheetContainer;
	/**
	 * 树是否只能展示不能修改
	 */
	private boolean readonly;

	/**
	 * Created in doStartTag and cleared in release, so addChild and getChildren work only between
	 * those two calls.
	 */
	private MultiSelectTreeTagImpl impl=null;
	private boolean hidden;
	/**
	 * This is the shorthand margin; in doStartTag each side left unset falls back to it.
	 */
	private int margin;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int marginLeft;
	public MultiSelectTreeTag() {

		this.treeName = "";
		this.domID = null;
		this.showIcon = "true";//默认是显示树的图标
		this.singlePath = true;
		this.isExpandRoot = true;//默认在打开树时展开根节点
		this.leafSheetContainer = "";
		this.readonly = false;//默认树内容是可以修改的
		
		this.hidden=false;
		this.margin=STagConstants.NOT_SETTED;
		this.marginTop=STagConstants.NOT_SETTED;
		this.marginRight=STagConstants.NOT_SETTED;
		this.marginBottom=STagConstants.NOT_SETTED;
		this.marginLeft=STagConstants.NOT_SETTED;
		
	}

	@Override
	public int doStartTag() throws JspException {
		this.impl=new MultiSelectTreeTagImpl();
		// A new UUID for each use gives the tree a distinct DOM id even when the same tag appears
		// more than once on a page.
		this.domID=StringUtil.getUUID();

		 
		// Each side takes its own value if set, else the shorthand margin, else 0. For example,
		// margin=10 with marginTop=3 gives a top of 3 and 10 on the other three sides.
		if(this.marginTop==STagConstants.NOT_SETTED){
			if(this.margin==STagConstants.NOT_SETTED){
				this.marginTop=0;
			}else{
				this.marginTop=this.margin;
			}
		}
		if(this.marginRight==STagConstants.NOT_SETTED){
			if(this.margin==STagConstants.NOT_SETTED){
				this.marginRight=0;
			}else{
				this.marginRight=this.margin;
			}
		}
		if(this.marginBottom==STagConstants.NOT_SETTED){
			if(this.margin==STagConstants.NOT_SETTED){
				this.marginBottom=0;
			}else{
				this.marginBottom=this.margin;
			}
		}
		if(this.marginLeft==STagConstants.NOT_SETTED){
			if(this.margin==STagConstants.NOT_SETTED){
				this.marginLeft=0;
			}else{
				this.marginLeft=this.margin;
			}
		}
		
		
		// The check runs after resolution, so a negative shorthand margin is rejected as well as a
		// negative side.
		if(this.marginLeft<0||this.marginTop<0||this.marginRight<0||this.marginBottom<0){
			throw new JspException("对名为【"+this.treeName+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		
		// EVAL_BODY_INCLUDE runs the body without buffering, so nested tags can add children to
		// impl.
		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
  		this.impl.setDomID(this.domID);
  		this.impl.setShowIcon(this.showIcon);
  		this.impl.setSinglePath(this.singlePath);
  		this.impl.setTreeName(this.treeName);
		this.impl.setIsExpandRoot(this.isExpandRoot);
		this.impl.setLeafSheetContainer(this.leafSheetContainer);
		this.impl.setReadonly(this.readonly);
		this.impl.setHidden(this.hidden);
		this.impl.setMarginBottom(this.marginBottom);
		this.impl.setMarginLeft(this.marginLeft);
		this.impl.setMarginRight(this.marginRight);
		this.impl.setMarginTop(this.marginTop);
		// Padding is fixed at 5 on every side and is not a tag attribute.
		this.impl.setPaddingBottom(5);
		this.impl.setPaddingLeft(5);
		this.impl.setPaddingRight(5);
		this.impl.setPaddingTop(5);
		
		
		// A hidden tree gets mode 0 with zero fixed content size. A visible one gets mode 2 in
		// both directions and no fixed size.
		if(this.hidden){
			this.impl.setHeightMode(0);
			this.impl.setFixContentHeight(0);
			this.impl.setWidthMode(0);
			this.impl.setFixContentWidth(0);
		}else{
			this.impl.setHeightMode(2);
			this.impl.setWidthMode(2);
		}
		
		
		this.impl.setTagType(1);
		// The enclosing tag must implement STagI. A null parent means the tree is not inside the
		// page's body tag.
		STagI parent=(STagI)this.getParent();
		if(parent==null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		parent.addChild(this.impl);
		
		// Resetting here clears impl, so the impl already handed to the parent is not touched by
		// later uses of this handler.
		this.release();
		return Tag.EVAL_PAGE;
	}
	
	@Override
	public void release() {
		super.release();
		this.treeName = "";
		this.domID = null;
		this.showIcon = "true";
		this.singlePath = true;
		this.isExpandRoot = true;
		this.leafSheetContainer = "";
		this.readonly = false;
		this.impl=null;
		this.hidden=false;
		this.margin=STagConstants.NOT_SETTED;
		this.marginTop=STagConstants.NOT_SETTED;
		this.marginRight=STagConstants.NOT_SETTED;
		this.marginBottom=STagConstants.NOT_SETTED;
		this.marginLeft=STagConstants.NOT_SETTED;
	}

	public void setTreeName(String treeName){
		this.treeName = treeName;
	}
	
	public void setShowIcon(String showIcon){
		this.showIcon = showIcon;
	}
	public void setSinglePath(boolean singlePath){
		this.singlePath = singlePath;
	}
	
	public void setIsExpandRoot(boolean isExpandRoot){
		this.isExpandRoot = isExpandRoot;
	}
	
	public void setLeafSheetContainer(String leafSheetContainer){
		this.leafSheetContainer = leafSheetContainer;
	}
	
	
	public void setReadonly(boolean readonly){
		this.readonly = readonly;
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
		this.impl.addChild(tagImpl);
	}
	@Override
	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
