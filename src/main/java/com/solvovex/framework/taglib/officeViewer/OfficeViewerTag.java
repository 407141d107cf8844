/*
 * JSP tag that builds an OfficeViewerTagImpl and registers it with its enclosing component tag.
 * doStartTag creates a fresh DOM id and impl and lets the body run. doEndTag copies the attributes
 * into the impl, looks up the viewer's data by data-source name, fixes its sizing modes, hands it
 * to the parent through STagI.addChild and then clears all fields.
 */
package com.solvovex.framework.taglib.officeViewer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class OfficeViewerTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String dataSource = null;
	private String onDestroy = null;
	private String domID = null;
	private OfficeViewerTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		domID = StringUtil.getUUID();
		impl = new OfficeViewerTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setName(name);
			impl.setDomID(domID);
			impl.setOnDestroy(onDestroy);

			impl.setDataSource(dataSource);
			if (dataSource != null && !"".equals(dataSource)) {
				String vds = null;
				// findAttribute searches page, request, session and application scope in turn,
				// under the lower-cased data-source name; a value that is not a String leaves the
				// data null.
				Object o = pageContext.findAttribute(dataSource.toLowerCase());
				if (o instanceof String) {
					vds = (String) o;
				}
				impl.setData(vds);
			}

			impl.setHeightMode(2);
			impl.setWidthMode(2);
			impl.setTagType(1);

			// A parent that is not an STagI fails the cast, and the catch below reports and wraps
			// that error like any other.
			STagI parent = (STagI) getParent();
			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			parent.addChild(impl);

			// Clearing the fields here lets a pooled handler start its next use clean.
			this.release();
			return super.doEndTag();
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	@Override
	public void release() {
		name = null;
		dataSource = null;
		onDestroy = null;

		domID = null;
		impl = null;
	}

	public void addChild(SImpl impl) throws JspException {
	}

	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getOnDestroy() {
		return onDestroy;
	}

	public void setOnDestroy(String onDestroy) {
		this.onDestroy = onDestroy;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
}
