/*
 * JSP tag that groups form elements into one row. doStartTag creates a fresh MCellTagImpl and
 * picks up the data source of the enclosing MFormTag. Nested child tags add their impls to it
 * through addChild. doEndTag then copies the attributes across, passes the looked-up DataStore and
 * hands the impl to the parent tag. Because release runs inside doEndTag, the impl, name and domID
 * fields hold values only between the two calls.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mform.MFormTag;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *MCell标签，MCell标签主要用于多个元素放到同一行中显示。在一行中排列标签个数有mformTag标签的columnCount控制
 */
public class MCellTag extends BodyTagSupport implements MTagI {

	private static final long serialVersionUID = 1L;

	private String name = null; 							//标签定义名，区别每个标签实例，同一个form中唯一
	private String domID = null;							//DOM元素ID，用于JS控制，唯一
	private int colspan = 0;								//标签的列数，多列显示时，标签所占的列数，默认为0。Cell标签如果colspan为n，则代表Cell所有子元素占n个colspan，不够则换行显示
	private boolean nextTagFollowed = false;				//多列显示时，后面是否可接着其他标签，默认为false

	private MCellTagImpl impl = null;
	
	private String dataSource=null;							//接收标签指定的dataSource，用于给标签赋值
	
	public MCellTag() {
		super();
		colspan = 0;
		nextTagFollowed = false;
	}

	/**
	 * 标签结束，构建标签的输出代码，并且赋值给MTagImpl，并且将自己加入父标签的子元素列表中
	 */
	public int doEndTag() throws JspException {
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		//取值并且传值
		if(dataSource!=null&&!"".equals(dataSource)){
			DataStore vds=null;
			// findAttribute searches page, request, session and application scope. If the
			// attribute is missing or is not a DataStore, null is passed, and MCellTagImpl then
			// fills no values.
			Object o=pageContext.findAttribute(dataSource);
			if(o instanceof DataStore) 
				vds=(DataStore)o;
			impl.setData(vds);
		}
		// A null parent means the tag stands outside any enclosing tag, and the page is rejected.
		MTagI parent = (MTagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		this.release();

		return super.doEndTag();
	}

	/**
	 * 标签开始，生成domID
	 */
	public int doStartTag() throws JspException {
		// A domID given as a page attribute is overwritten here with a generated one.
		domID = "__dw_mform_mcell_" + StringUtil.getUUID();
		impl = new MCellTagImpl();
		// Attribute setters run before doStartTag, so the default of 2 applies only when no colspan
		// was given on the page.
		if (colspan == 0) colspan = 2;//Cell标签的colspan默认为2
		//从所在的form标签取数据源
		MFormTag formTag = null;
		// The form is looked for only as the direct parent or the grandparent. Deeper nesting
		// leaves dataSource null, so no values are filled in.
		if (this.getParent() instanceof MFormTag) {
			formTag = (MFormTag) (this.getParent());
		} else if (this.getParent() != null && this.getParent().getParent() instanceof MFormTag) {
			formTag = (MFormTag) (this.getParent().getParent());
		}
		if (formTag != null) {
			dataSource =formTag.getDataSource();
		}
		
		return EVAL_BODY_INCLUDE;
	}

	public void release() {
		super.release();
		name = null;
		domID = null;
		impl = null;
		dataSource = null;
	}

	// 以下标签属性的set方法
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

	/**
	 * 给当前标签增加子元素
	 */
	public void addChild(MImpl tagImpl) throws JspException {
		// Child tags end before this tag's doEndTag, so impl still exists when they call in.
		impl.addChild(tagImpl);
	}

	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
