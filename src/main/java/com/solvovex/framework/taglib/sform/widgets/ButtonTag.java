/*
 * JSP tag for a form button. Setters collect the tag attributes, doStartTag creates a fresh
 * ButtonTagImpl and assigns a DOM id, and nested child tags add themselves to that impl. doEndTag
 * copies every attribute into the impl and hands it to the enclosing STagI parent. If a function
 * id is set and the session user lacks that function, nothing is handed over. Each pass ends with
 * release, which resets all fields.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 * Description: 按钮标签类
 * </p>
 *
 */

public class ButtonTag extends BodyTagSupport implements STagI
{

	private static final long serialVersionUID = 1L;
	// 适用按钮宽度自适应模式：width不生效,默认为宽度自适应
	@BizSceneTagAttr
	private boolean widthFixed = false;

	@BizSceneTagAttr
	private String value = null;

	// 按钮协助icon
	@BizSceneTagAttr
	private String assistIcon = null;

	// 按钮协助按钮提示信息
	@BizSceneTagAttr
	private String assistTip = null;

	// 协助触发脚本
	@BizSceneTagAttr
	private String assistJSAction = null;

	@BizSceneTagAttr
	private String metrialForPDID = null;

	// dom元素id
	private String domID = null;

	/**
	 * Created fresh in doStartTag and dropped in release, so it is non-null only while the tag is
	 * open, which addChild and getChildren rely on.
	 */
	private ButtonTagImpl impl = null;

	@BizSceneTagAttr
	// 按钮是否禁用
	private boolean disabled = false;

	@BizSceneTagAttr
	// 标题是否加粗显示
	private boolean bold = false;

	@BizSceneTagAttr
	// 触发点击事件的脚本
	private String onclick = null;

	@BizSceneTagAttr
	// 标题
	private String title = null;

	@BizSceneTagAttr
	// 功能id
	private String functionId = null;

	@BizSceneTagAttr
	// 按钮宽度
	private int width = 0;

	@BizSceneTagAttr
	// 按钮名称
	private String name = null;

	private boolean reset = false;

	@BizSceneTagAttr
	private String fontColor = null;

	private String assistKey = null;

	public int doStartTag() throws JspException
	{
		// A UUID suffix gives each button instance a distinct DOM id; when no name was set, the
		// same id doubles as the name.
		domID = "dw_button_" + StringUtil.getUUID();
		impl = new ButtonTagImpl();
		if (this.name == null || "".equals(this.name))
		{
			this.name = domID;
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// The permission check runs only when a function id is given; buttons without one are
			// not checked.
			if (functionId != null && !"".equals(functionId))
			{
				HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

				CurrentUser user = SessionUtil.getUser(request);

				// 当前用户无此功能权限时不输出按钮
				if (!user.hasFunction(functionId))
				{
					// Resetting here and returning EVAL_PAGE without calling the parent's doEndTag
					// leaves the impl unattached, so the button is simply absent while the rest of
					// the page continues.
					this.release();
					return EVAL_PAGE;
				}
			}

			impl.setAssistKey(this.assistKey);
			impl.setFontColor(this.fontColor);
			impl.setBold(this.bold);
			impl.setDisabled(this.disabled);
			impl.setDomID(this.domID);
			impl.setName(this.name);
			impl.setOnclick(this.onclick);
			impl.setTitle(this.title);
			// Resolves the label through LabelValueUtil and falls back to an empty string when it
			// yields null, so the impl never receives a null value.
			this.value = LabelValueUtil.getLabelValue(this.value) == null ? "" : LabelValueUtil.getLabelValue(this.value);
			impl.setValue(this.value);
			impl.setWidth(this.width);
			impl.setWidthFixed(this.widthFixed);
			impl.setAssistJSAction(this.assistJSAction);
			impl.setAssistIcon(this.assistIcon);
			impl.setAssistTip(this.assistTip);
			impl.setMetrialForPDID(this.metrialForPDID);

			// Buttons inside a ButtonsTag take that container's level, which the ext theme uses to
			// choose a CSS class; standalone buttons use level 3.
			if (this.getParent() instanceof ButtonsTag)
			{
				impl.setLevel(((ButtonsTag) this.getParent()).getLevel());
			}
			else
			{
				impl.setLevel(3);
			}

			impl.setReset(this.reset);
			STagI parent = (STagI) this.getParent();
			// The body tag must enclose every button; without a parent the page is rejected.
			if (parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);

			impl.attachBizSceneTagInfo(this);

			// Clears all attributes and drops impl once the parent holds it, so the next use of
			// this instance starts from defaults.
			release();

			return super.doEndTag();
		}
		catch (Exception e)
		{
			// Every failure, including the missing-parent JspException, goes to the page's
			// exception handler first and is then rethrown wrapped in a new JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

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
		this.reset = false;
		this.bold = false;
		this.fontColor = null;
		this.assistKey = null;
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

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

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

	public boolean isReset()
	{
		return reset;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setAssistKey(String assistKey)
	{
		this.assistKey = assistKey;
	}

	public void setReset(boolean reset)
	{
		this.reset = reset;
	}

	@Override
	public void addChild(SImpl child) throws JspException
	{
		// Child tags nested in the button add themselves to impl, and ButtonTagImpl later renders
		// them as context-menu HTML and as extra SButton arguments.
		impl.addChild(child);
	}

	@Override
	public List<SImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
