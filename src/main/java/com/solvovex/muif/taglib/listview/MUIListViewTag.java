/*
 * JSP tag that defines a list view: it builds a MUIListViewTagImpl, collects the items of nested
 * tags into it, looks up the data named by dataSource and stores it in the session. doStartTag
 * must run first because it creates the impl, the random dom id and the session key that addChild
 * and doEndTag rely on. doEndTag validates onclick, copies attributes and layout settings onto the
 * impl, attaches it to the enclosing tag, stores the data under the session key and resets the tag
 * with release. Any failure is reported through JspExceptionHandler and rethrown as JspException.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.listview.dataSource.MUIListViewDataSource;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * ListView标签
 */
public class MUIListViewTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	/**
	 * 标签名称
	 */
	private String name = null;

	/**
	 * 高度
	 */
	private String height = null;

	/**
	 * 是否隐藏
	 */
	private boolean hidden = false;

	/**
	 * 数据源
	 */
	private String dataSource = null;

	/**
	 * 点击事件的处理方法
	 */
	private String onclick = null;

	/**
	 * domID
	 */
	private String domID = null;

	/**
	 * ListView 在Session中的Key值
	 */
	private String listViewSessionId = null;

	/**
	 * 标签实现类
	 */
	private MUIListViewTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		domID = "mui_listview_" + StringUtil.getUUID();

		if (name == null || "".equals(name))
		{
			// 如果标签属性中未配置name，则采用domID作为name的值，目的是每个标签必须有唯一编号
			name = domID;
		}

		// A separate random key per list view: it is passed to the impl, which emits it in its
		// JSON, and doEndTag uses it as the session key for the wrapped data source.
		listViewSessionId = "mui_listview_sessionId_" + StringUtil.getUUID();

		impl = new MUIListViewTagImpl();

		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// onclick must be a bare handler name, so any value containing "(" is rejected; like
			// every exception in this block, it is then caught below and wrapped in another
			// JspException.
			if (onclick != null && onclick.indexOf("(") > -1)
			{
				throw new JspException("ListView标签属性onclick配置的值不能带括号！请检查！");
			}

			DataStore orignDS = genDataSource();

			// 设置标签属性
			impl.setName(name);

			impl.setHeight(height);

			impl.setHidden(hidden);

			impl.setDataSource(dataSource);

			impl.setOnclick(onclick);

			impl.setDataSourceDS(orignDS);

			impl.setListViewSessionId(listViewSessionId);

			impl.setDomID(domID);

			impl.setMarginTop(5);

			impl.setMarginBottom(5);

			impl.setBorderBottom(1);

			impl.setTagType(1);

			// A height such as "120px" becomes fixed content height 120 with height mode 0, while
			// an empty or missing height gives height mode 2. A value that is not a whole number
			// after stripping makes parseInt throw NumberFormatException, which the catch blocks
			// below handle.
			if (height != null && !"".equals(height))
			{
				// 如果标签属性中配置了高度，则处理为固定高度，并去掉"px"后缀
				if (height.indexOf("px") > -1)
				{
					height = height.substring(0, height.length() - 2);
				}

				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			} else
			{
				// 如果标签属性中未配置高度，则高度自适应
				impl.setHeightMode(2);
			}

			impl.setWidthMode(2);

			// 将本标签加入父标签
			MUISTagI parent = (MUISTagI) getParent();
			if (parent == null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);

			// The data is wrapped and stored only after the impl has been attached, so a missing
			// parent stops the tag before anything is put in the session.
			MUIListViewDataSource listViewDataSource = new MUIListViewDataSource(orignDS);
			listViewDataSource.setName(name);

			SessionUtil.putObjectAlone((HttpServletRequest) pageContext.getRequest(), listViewSessionId, listViewDataSource);

			// release also nulls impl, so addChild on this instance fails until the next
			// doStartTag.
			release();

			return EVAL_PAGE;
		} catch (AppException e)
		{
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		} catch (Exception e)
		{
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	/**
	 * findAttribute searches page, request, session and application scope in that order. A missing
	 * attribute, an attribute of another type or an empty dataSource all yield a new empty
	 * DataStore, so callers never receive null.
	 */
	protected DataStore genDataSource()
	{
		DataStore ds = null;
		if (dataSource != null && !"".equals(dataSource))
		{
			Object o = pageContext.findAttribute(dataSource);
			if (o instanceof DataStore)
			{
				ds = (DataStore) o;
			} else
			{
				ds = new DataStore();
			}
		} else
		{
			ds = new DataStore();
		}

		return ds;
	}

	public void release()
	{
		super.release();

		// 恢复所有属性默认值
		name = null;

		height = null;

		hidden = false;

		dataSource = null;

		onclick = null;

		domID = null;

		impl = null;

		listViewSessionId = null;
	}

	public void addChild(MUISImpl tagImpl) throws JspException
	{
		// Called by nested tags while the body runs, and forwards to the impl created in
		// doStartTag.
		impl.addChild(tagImpl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setListViewSessionId(String listViewSessionId)
	{
		this.listViewSessionId = listViewSessionId;
	}
}
