/*
 * Handles the dockBar container tag. doStartTag assigns a generated domID, defaults name to it,
 * checks autoCloseMode and creates the SDockBarTagImpl, and the nested item tags then add their
 * impls through addBarItem while the body is evaluated. doEndTag copies the attributes and fixed
 * layout settings into that impl, attaches it to the enclosing STagI parent, records the annotated
 * attributes and calls release(). addBarItem, addChild and getChildren delegate to impl, so they
 * work only while impl is set, between doStartTag and release.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SDockBarTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
	
	private static final String AUTOCLOSEMODE_LAZIEST = "laziest";
	private static final String AUTOCLOSEMODE_UNCLOSED = "unclosed";
	
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String container = null;
	private String domID = null;
	@BizSceneTagAttr
	private String align = null;
	private SDockBarTagImpl impl = null;
	
	@BizSceneTagAttr
	private String autoCloseMode = AUTOCLOSEMODE_LAZIEST;
	
	@BizSceneTagAttr
	private int maxItemCount = 0;


	@Override
	public int doStartTag() throws JspException {
		try {
			// Example: an unnamed bar gets a name and domID both equal to "dw_dockbar_" followed
			// by the UUID, so the after-init script built from name still has a value.
			domID = "dw_dockbar_" + StringUtil.getUUID();
			if (name == null || "".equals(name)) {
				name = domID;
			}
			if ("".equals(maxItemCount)){
				maxItemCount = 0;
			}
			// Only "laziest" (the default) or "unclosed" is accepted, and any other value fails
			// the tag.
			if (!autoCloseMode.equals(AUTOCLOSEMODE_LAZIEST) && !autoCloseMode.equals(AUTOCLOSEMODE_UNCLOSED)){
				throw new JspException("dockBar标签属性autoCloseMode的值必须为'"+AUTOCLOSEMODE_LAZIEST+"'或 '"+AUTOCLOSEMODE_UNCLOSED+"'!");
			}
			impl = new SDockBarTagImpl();
			return BodyTagSupport.EVAL_BODY_INCLUDE;

		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBar>时出现异常", e);
		}
	}

	
	@Override
	public int doEndTag() throws JspException {
		try {
			/*构造Dockbar标签树节点的Impl对象*/
			impl.setDomID(domID);
			impl.setName(name);
			impl.setBarSheetContainer(container);
			impl.setAlign(align);
			impl.setAutoCloseMode(autoCloseMode);
			// Fixed layout settings applied to every dock bar, which no tag attribute changes.
			impl.setHeightMode(0);
			impl.setFixContentHeight(46);
			impl.setTagType(1);
			impl.setWidthMode(2);
			impl.setMaxItemCount(maxItemCount);
			
			/*按照树组织规则，放到父节点的子节点中*/
			STagI parent = (STagI) getParent();
			if (parent == null) {
				throw new JspException("JSP中必须含使用body作为顶级标签，请检查。");
			}
			parent.addChild(impl);
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:dockBar>时出现异常", e);
		}
		
		// Runs after the try block but before release(), which it must precede because it reads
		// the annotated fields.
		impl.attachBizSceneTagInfo(this);
		
		release();
		return BodyTagSupport.EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		name = null;
		align = null;
		container = null;
		domID = null;
		// Only this tag's reference is dropped, and the impl stays attached to the parent it was
		// added to.
		impl = null;
		autoCloseMode =  AUTOCLOSEMODE_LAZIEST;
		maxItemCount = 0;
	}

	public void addBarItem(SDockBarItemTagImpl tag) {
		impl.addBarItem(tag);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContainer(String container) {
		this.container = container;
	}
	
	/********************实现STagI接口*******************************/
	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setAutoCloseMode(String autoCloseMode) {
		this.autoCloseMode = autoCloseMode;
	}

	public int getMaxItemCount() {
		return maxItemCount;
	}

	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}
	
}
