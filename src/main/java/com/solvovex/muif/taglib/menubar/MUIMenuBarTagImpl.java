/*
 * Renderable model of the menu bar. genHTML emits an empty div sized by getContentHeight and
 * getContentWidth. genJS returns a script that constructs a client-side MUIMenuBar from toJSON,
 * and queues a doActionAfterInit call on the object registered under name. Queued after-init
 * script is forwarded to the parent impl, so a parent must be attached before genJS is called.
 */
package com.solvovex.muif.taglib.menubar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: 移动菜单栏标签实现类
 * </p>
 */
public class MUIMenuBarTagImpl extends MUISImpl
{
	/**
	 * 标签ID
	 */
	private String domID;

	/**
	 * 组件名称
	 */
	private String name;

	/**
	 * 本组件所在的容器
	 */
	private String container;

	/**
	 * Nothing to prepare; all configuration arrives through setters before rendering.
	 */
	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// Example: content height 54 and width 320 give style height:54px;width:320px; and
		// display:none; is appended only when the component is hidden.
		sb.append(
				"<div id=\"" + domID + "\" name=\"" + name + "\" class=\"mui-menubar\" style=\"height:"
						+ this.getContentHeight() + "px;" + "width:" + this.getContentWidth() + "px;"
						+ (this.isHidden() ? "display:none;" : "") + "\">");

		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		// Queued in the parent rather than returned here, so the call runs only where the parent
		// emits its collected after-init script.
		addAfterInitJS("getObject(\"" + name + "\").doActionAfterInit(); ");

		StringBuffer sb = new StringBuffer();
		sb.append("new MUIMenuBar(" + toJSON() + ")");

		return sb.toString();
	}

	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 200;
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the base class's JSON string and adds this component's keys; put
			// replaces an existing key of the same name and removes the key when the value is
			// null, so a null container leaves no container entry.
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("domID", domID);
			jsonObject.put("name", name);

			jsonObject.put("container", container);

			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());

			return jsonObject.toString();
		} catch (JSONException ex)
		{
			// Both failure types are wrapped as JspException, the only checked exception this
			// method declares.
			throw new JspException(ex);
		} catch (AppException ex)
		{
			throw new JspException(ex);
		}
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// With no parent the script would have nowhere to go, so this throws instead of dropping
		// it.
		MUISImpl parent = getParent();

		if (parent == null)
			throw new JspException("解析【MenuBarTagImpl】时，找不到父元素。");

		parent.addAfterInitJS(afterInitJS);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getContainer()
	{
		return container;
	}

	public void setContainer(String container)
	{
		this.container = container;
	}
}
