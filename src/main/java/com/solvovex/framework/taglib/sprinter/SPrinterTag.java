/*
 * JSP tag that turns its attributes into an SPrinterTagImpl and hands it to the enclosing tag.
 * doStartTag makes a fresh id and impl, and marks the printer hidden when an ancestor PanelTag is
 * hidden. doEndTag copies the fields onto the impl, optionally loads the print content from a
 * page-context attribute, sets size modes and attaches the impl to its parent. It then clears the
 * tag's state with release. Tags nested in the body reach the same impl through addChild and
 * getChildren.
 */
package com.solvovex.framework.taglib.sprinter;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.smartPrinter.SPrinter;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class SPrinterTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = "";
	@BizSceneTagAttr
	private boolean hidden = false;
	private String domID = null;
	private SPrinterTagImpl impl = null;
	private String dataSource = null;
	public int doStartTag() throws JspException {
		domID = StringUtil.getUUID();
		impl = new SPrinterTagImpl();
		// The loop stops at the first hidden panel. A visible panel does not end the search, so a
		// hidden panel further up still hides the printer.
		for (Tag pTag = getParent(); pTag != null; pTag = pTag.getParent()) {// 遍历父面板，判断是否被隐藏
			if (pTag instanceof PanelTag) {
				if(((PanelTag) pTag).isHidden()){
					hidden = true;
					break;
				}
			}
		}
		return Tag.EVAL_BODY_INCLUDE;
	}
	public int doEndTag() throws JspException {
		try {
			impl.setDomID(domID);
			impl.setHidden(hidden);
			impl.setName(name);
			impl.setDataSource(dataSource);//设置要打印的内容对应的变量名称
			//如果有指定DataSource，则立即查询出对应内容
			if(dataSource!=null && !"".equals(dataSource)){
				// The attribute is looked up by the lower-cased name across the page-context
				// scopes, so a dataSource of "Report" finds an attribute stored as "report". An
				// absent attribute leaves the impl without HTML.
				Object o=pageContext.findAttribute(dataSource.toLowerCase());
				if(o!=null){
					if(!(o instanceof String)) {
						throw new JspException("Sprinter的数据源【"+dataSource+"】不是【String】类型，请检查!");
					}
					String htmlStr=o.toString();
					SPrinter sPrinter=new SPrinter();
					// Content holding the "~n" marker is treated as text and turned into HTML
					// first. Other strings are passed on unchanged.
					if(htmlStr.indexOf("~n")!=-1){//说明是文本内容							
						htmlStr=sPrinter.resolveTxtStrToHTML(htmlStr);
					}
					impl.setDataSourceHTML(htmlStr);//设置要打印的HTML内容
				}
			}
			
			if (hidden) {
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			} else {
				impl.setHeightMode(2);
				impl.setWidthMode(2);
			}
			impl.setTagType(1);
			STagI parent = (STagI) getParent();
			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			parent.addChild(impl);
			impl.attachBizSceneTagInfo(this);// 将标签中的bizscene属性存储到impl中
			// release runs only after the impl is attached to the parent, so the next use of this
			// tag instance starts from default fields.
			this.release();
			return EVAL_PAGE;
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}
	public void release() {
		super.release();
		name = "";
		hidden = false;
		domID = null;
		impl = null;
		dataSource = null;
	}
	// set方法
	public void setName(String name) {
		this.name = name;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public void addChild(SImpl tagImpl) throws JspException {
		this.impl.addChild(tagImpl);
	}
	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}
}
