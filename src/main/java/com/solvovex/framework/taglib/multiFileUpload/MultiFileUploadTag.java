/*
 * JSP tag that gathers upload settings as attributes and creates a MultiFileUploadTagImpl in
 * doStartTag. In doEndTag it copies every attribute and the current session id into the impl,
 * derives the height mode, and attaches the impl to the enclosing tag. release restores each field
 * to the same default it is declared with, so a reused tag instance behaves like a new one.
 */
package com.solvovex.framework.taglib.multiFileUpload;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MultiFileUploadTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;

	private String domID = null;

	private MultiFileUploadTagImpl impl = null;

	@BizSceneTagAttr
	private String name = null;

	@BizSceneTagAttr
	private String labelValue = null;

	@BizSceneTagAttr
	private String action = null;

	@BizSceneTagAttr
	private boolean autoUpload = false;

	/**
	 * The declared defaults are repeated in release. Changing one without the other makes a reused
	 * instance differ from a fresh one.
	 */
	@BizSceneTagAttr
	private String fileTypes = "*.*";

	@BizSceneTagAttr
	private String height = "fit";

	@BizSceneTagAttr
	private String fileSizeLimit = "10MB";

	@BizSceneTagAttr
	private boolean showUploadButton = true;

	@BizSceneTagAttr
	private boolean showSuspendButton = true;

	@BizSceneTagAttr
	private boolean showCancelButton = true;

	@BizSceneTagAttr
	private String onCanceled = null;

	@BizSceneTagAttr
	private String onAllFileUploadSuccess = null;

	@BizSceneTagAttr
	private String onEachFileUploadSuccess = null;

	@BizSceneTagAttr
	private String onEachFileSelected = null;

	@Override
	public int doAfterBody() throws JspException {
		return (SKIP_BODY);
	}

	@Override
	public int doEndTag() throws JspException {
		// pageContext.getSession() is used for the id, so rendering this tag involves the page's
		// HTTP session.
		impl.setJsessionid(pageContext.getSession().getId());
		impl.setDomID(domID);
		impl.setName(name);
		impl.setLabelValue(labelValue);
		impl.setAction(action);
		impl.setAutoUpload(autoUpload);
		impl.setFileTypes(fileTypes);
		impl.setHeight(height);
		impl.setFileSizeLimit(fileSizeLimit);
		impl.setShowCancelButton(showCancelButton);
		impl.setShowSuspendButton(showSuspendButton);
		impl.setShowUploadButton(showUploadButton);
		impl.setOnAllFileUploadSuccess(onAllFileUploadSuccess);
		impl.setOnCanceled(onCanceled);
		impl.setOnEachFileSelected(onEachFileSelected);
		impl.setOnEachFileUploadSuccess(onEachFileUploadSuccess);

		// "fit", null or empty gives height mode 2 with no fixed height. Otherwise any "px" causes
		// the last two characters to be dropped before parsing: "120px" becomes 120 with mode 0.
		// "120" parses directly. A value such as "50%" makes Integer.parseInt throw
		// NumberFormatException.
		if ("fit".equals(height)) {
			impl.setHeightMode(2);
		} else if (height == null || "".equals(height)) {
			impl.setHeightMode(2);
		} else {
			if (height.indexOf("px") > -1) {
				height = height.substring(0, height.length() - 2);
			}
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}
		impl.setTagType(1);
		impl.setWidthMode(2);

		// Unlike the menu bar, this tag has no standalone rendering. Without an enclosing tag it
		// throws a JspException that reports a missing body tag.
		STagI parent = (STagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		release();
		return (EVAL_PAGE);
	}
	@Override
	public int doStartTag() throws JspException {
		domID = "dw_multiFileUpload_" + StringUtil.getUUID();
		if (name == null || "".equals(name)) {
			name = domID;
		}
		{
			// The label attribute is resolved through LabelValueUtil at start. A null result
			// becomes an empty string, so the impl never receives a null label.
			String t = LabelValueUtil.getLabelValue(labelValue);
			if (t == null)
				t = "";
			labelValue = t;
		}
		impl = new MultiFileUploadTagImpl();
		// EVAL_BODY_INCLUDE writes the body straight to the output. doAfterBody returns SKIP_BODY,
		// so the body is evaluated only once.
		return (EVAL_BODY_INCLUDE);
	}

	@Override
	public void release() {
		super.release();
		domID = null;
		name = null;
		labelValue = null;
		action = null;
		autoUpload = false;
		fileTypes = "*.*";
		height = "fit";
		fileSizeLimit = "10MB";
		showUploadButton = true;
		showSuspendButton = true;
		showCancelButton = true;
		onCanceled = null;
		onAllFileUploadSuccess = null;
		onEachFileUploadSuccess = null;
		onEachFileSelected = null;
		impl = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {
	}
	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setAction(String action) {
		this.action = action;
	}
	public void setAutoUpload(boolean autoUpload) {
		this.autoUpload = autoUpload;
	}
	public void setFileTypes(String fileTypes) {
		this.fileTypes = fileTypes;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setShowUploadButton(boolean showUploadButton) {
		this.showUploadButton = showUploadButton;
	}
	public void setShowSuspendButton(boolean showSuspendButton) {
		this.showSuspendButton = showSuspendButton;
	}
	public void setShowCancelButton(boolean showCancelButton) {
		this.showCancelButton = showCancelButton;
	}
	public void setOnCanceled(String onCanceled) {
		this.onCanceled = onCanceled;
	}
	
	public void setOnAllFileUploadSuccess(String onAllFileUploadSuccess) {
		this.onAllFileUploadSuccess = onAllFileUploadSuccess;
	}
	public void setOnEachFileUploadSuccess(String onEachFileUploadSuccess) {
		this.onEachFileUploadSuccess = onEachFileUploadSuccess;
	}
	public void setOnEachFileSelected(String onEachFileSelected) {
		this.onEachFileSelected = onEachFileSelected;
	}
	public void setFileSizeLimit(String fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
	}

}
