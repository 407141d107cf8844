/*
 * Builds an image button and registers its rendering object with the enclosing MTagI tag.
 * doStartTag generates a domID and, when no name was given, uses that domID as the name. doEndTag
 * may check the session user's permission for functionId; on success it fills MPicButtonTagImpl
 * and adds it to the parent. clearGenerated then undoes only the generated state. Author-set
 * attributes stay until the container calls release.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 按钮控件
 */
public class MPicButtonTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;
	private boolean disabled;
	private String functionId; //通过后台判定是否可以访问该功能，如果不能则不显示
	private String onclick;
	private String title;
	private int width;
	private String name = null; //元素的名称，作为name属性标准HTML属性、id属性和提交的属性
	private String domID = null; //标签在HTML中对应的ID唯一编码，自动生成，一般在tag中使用
	private MPicButtonTagImpl impl = null; //标签逻辑实现对象
	private String iconId = null;

	public MPicButtonTag() {
		super();
	}

	public int doStartTag() throws JspException {
		this.domID = "dw_mpicButton_" + StringUtil.getUUID();
		this.impl = new MPicButtonTagImpl(); //实例化实现类对象
		// A null or empty name is replaced by the generated domID, so the rendered element always
		// has a non-empty name.
		if (name == null || "".equals(name)) {
			name = domID;
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {

			// When the current user lacks functionId, the button is dropped entirely. Its
			// generated state is cleared and nothing is added to the parent.
			if (this.functionId != null && !"".equals(this.functionId)) {
				// The permission check runs only when functionId is non-empty; otherwise every
				// user gets the button.
				HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(request);
				if (!user.hasFunction(this.functionId)) {
					clearGenerated();
					return EVAL_PAGE;
				}
			}
			impl.setDisabled(disabled);
			impl.setDomID(domID);
			impl.setName(name);
			impl.setOnclick(onclick);
			impl.setTitle(title);
			impl.setWidth(width);
			impl.setIconId(iconId);
			//将实现类对象放到树中
			MTagI parent = (MTagI) this.getParent();
			if (parent == null) {
				throw new javax.servlet.jsp.JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);
			// Clears the generated state so a reused tag instance does not carry it into its next
			// use.
			clearGenerated();
			return super.doEndTag();
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	/**
	 * Clears the impl and domID in both the permission-denied path and the success path.
	 */
	private void clearGenerated() {
		// The name is cleared only when it is the generated one, so an author-supplied name
		// survives. For example, an unset name becomes "dw_mpicButton_<uuid>", equals domID here,
		// and is cleared.
		if (name != null && name.equals(domID)) {
			name = null;
		}
		this.impl = null;
		domID = null;
	}

	/**
	 * Resets every attribute, including those that clearGenerated leaves in place between uses.
	 */
	public void release() {
		super.release();
		this.impl = null;
		disabled = false;
		onclick = null;
		title = null;
		functionId = null;
		width = 0;
		name = null; //元素的名称，作为name属性标准HTML属性、id属性和提交的属性
		domID = null; //标签在HTML中对应的ID唯一编码，自动生成，一般在tag中使用
		iconId = null;
	}

	public void addChild(MImpl impl) throws JspException {

	}

	public List<MImpl> getChildren() throws JspException {
		return null;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

}
