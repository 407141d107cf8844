/*
 * JSP tag handler that gathers the button attributes, builds a new MUTPButtonTagImpl for each use
 * and hands it to the enclosing MTagI tag. doStartTag must run first: it generates domID, creates
 * impl and gives name a default. Nested tags reach impl through addChild only between the start
 * and end calls. doEndTag optionally checks functionId against the session user, copies the
 * attributes onto impl, resolves value through LabelValueUtil and registers impl with the parent.
 * release then resets every field, so the next use of the handler starts from the defaults.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 
 * @explain 标签类，对应MUTPButtonTagImpl实现类
 * 
 */
public class MUTPButtonTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	private boolean widthFixed = false;
	private String value = null;
	private String assistIcon = null;
	private String assistTip = null;
	private String assistJSAction = null;
	private String metrialForPDID = null;
	private String domID = null;
	/**
	 * Created in doStartTag and nulled in release, so it exists only for the span of one tag
	 * invocation.
	 */
	private MUTPButtonTagImpl impl = null;
	private boolean disabled = false;
	private String onclick = null;
	private String title = null;
	private String functionId = null;
	private int width = 0;
	private String name = null;
	private String backgroundColor = null;
	private String fontColor = null;

	public int doStartTag() throws JspException
	{
		// A new UUID-based id is generated on every start, replacing any domID given through
		// setDomID.
		domID = "dw_mutpbutton_" + StringUtil.getUUID();
		impl = new MUTPButtonTagImpl();
		// A missing or empty name falls back to the generated id, for example dw_mutpbutton_
		// followed by the UUID.
		if (name == null || "".equals(name))
			name = domID;
		// The body is evaluated so nested tags can call addChild while impl exists.
		return EVAL_BODY_INCLUDE;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		try
		{
			// 检查权限。
			if (functionId != null && !"".equals(functionId))
			{
				HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
				CurrentUser user = SessionUtil.getUser(request);

				if (!user.hasFunction(functionId))
				{
					this.release();
					return EVAL_PAGE;
				}
			}

			impl.setDisabled(disabled);
			impl.setDomID(domID);
			impl.setName(name);
			impl.setOnclick(onclick);
			impl.setTitle(title);
			// A null lookup result becomes an empty string, so the rendered text and the fallback
			// title never read null.
			value = LabelValueUtil.getLabelValue(value) == null ? "" : LabelValueUtil
			        .getLabelValue(value);
			impl.setValue(value);
			impl.setWidth(width);
			impl.setWidthFixed(widthFixed);
			impl.setAssistJSAction(assistJSAction);
			impl.setAssistIcon(assistIcon);
			impl.setAssistTip(assistTip);
			impl.setMetrialForPDID(metrialForPDID);
			impl.setBackgroundColor(backgroundColor);
			impl.setFontColor(fontColor);
			// The enclosing tag must implement MTagI; a missing parent raises a JspException
			// inside the try, so it also goes through the handler below.
			MTagI parent = (MTagI) this.getParent();
			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			parent.addChild(impl);
		}
		catch (Exception e)
		{
			// Every failure is first passed to JspExceptionHandler together with the page context,
			// then rethrown wrapped in a JspException.
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException(e);
		}
		// After this reset impl is reachable only through the parent it was added to.
		this.release();
		return super.doEndTag();

	}

	/**
	 * Restores each field to its declared default; doEndTag calls it on both the success path and
	 * the permission-denied path.
	 */
	public void release()
	{
		super.release();
		this.widthFixed = false;
		this.value = null;
		this.assistIcon = null;
		this.assistTip = null;
		this.assistJSAction = null;
		this.metrialForPDID = null;
		this.domID = null;
		this.impl = null;
		this.disabled = false;
		this.onclick = null;
		this.title = null;
		this.functionId = null;
		this.width = 0;
		this.name = null;
		this.backgroundColor = null;
		this.fontColor = null;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}

	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}

	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}

	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}

	/**
	 * 设置是否可用。
	 */
	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	/**
	 * 设置click事件js函数。
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	/**
	 * 为MTagI接口添加的方法。将子标签添加到标签实现类中。
	 */
	public void addChild(MImpl impl) throws JspException
	{
		// Delegates to impl, so it works only between doStartTag and doEndTag; the children added
		// here become the contextmenu HTML in MUTPButtonTagImpl.toJSON.
		this.impl.addChild(impl);

	}

	/**
	 * 为MTagI接口添加的方法。返回标签实现类的子标签。
	 */
	public List<MImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}
}
