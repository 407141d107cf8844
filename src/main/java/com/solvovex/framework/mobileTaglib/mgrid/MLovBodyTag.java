/*
 * Builds the body container for a list-of-values page. doStartTag creates the impl, a UUID DOM id
 * and a unique return-action name; as a top-level tag it also reads the container size from the
 * _width and _height request parameters. doEndTag copies the settings to the impl and can build a
 * confirm button group by running the button tags' lifecycle by hand. A top-level body then writes
 * the HTML and two deferred script blocks to the page; a nested body adds its impl to the parent.
 * Child tags reach the impl through addChild while the body runs.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagConstants;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mform.widgets.MButtonTag;
import com.solvovex.framework.mobileTaglib.mform.widgets.MButtonsTag;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MLovBodyTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	private MLovBodyTagImpl impl = null;
	private boolean haveLovButtons = true;
	private String returnAction = null;
	private String dataWindowName = null;
	/**
	 * Both sizes stay NOT_SETTED unless this is a top-level tag, because only then does doStartTag
	 * read them from the request.
	 */
	private int containerWidth = MTagConstants.NOT_SETTED;
	private int containerHeight = MTagConstants.NOT_SETTED;
	private String domID = null;
	private String autoFillCondition = null;
	private DataStore dataWindowDataSource = null;
	private MGridTagImpl lovImpl = null;

	public int doStartTag() throws JspException
	{	
		try
		{
			impl = new MLovBodyTagImpl();
			domID = StringUtil.getUUID();
			// This name is used as a JavaScript function name: the generated confirm button's
			// onclick becomes this name followed by "();".
			returnAction = "mlovbody_" + StringUtil.getUUID();

	 		if(getParent() == null)
			{
				String containerWidthInReq = pageContext.getRequest().getParameter("_width");
				String containerHeightInReq = pageContext.getRequest().getParameter("_height");
				// Both parameters must be present and non-empty; a non-numeric value makes
				// parseInt throw NumberFormatException, which the catch below reports and
				// rethrows.
				if (containerWidthInReq == null
						|| "".equals(containerWidthInReq)
						|| containerHeightInReq == null
						|| "".equals(containerHeightInReq))
					throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
				this.containerWidth = Integer.parseInt(containerWidthInReq);
				this.containerHeight = Integer.parseInt(containerHeightInReq);
			}
			return EVAL_BODY_INCLUDE;
		}
		catch (Exception e)
		{
			// Every failure is first passed to JspExceptionHandler together with the page context,
			// then rethrown wrapped in a JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// findAttribute searches the page, request, session and application scopes in turn,
			// and gives null if none holds the attribute.
			impl.setQueryParamsDO((DataObject)pageContext.findAttribute("__jsp_custom_para"));

			impl.setHaveLovButtons(this.haveLovButtons);
			impl.setLovDS(dataWindowDataSource);
			impl.setDataWindowName(this.dataWindowName);
			impl.setReturnAction(returnAction);
			impl.setDomID(domID);
			impl.setAutoFillCondition(autoFillCondition);
			impl.setLovImpl(lovImpl);
			// 由buttons标签构造按钮
			if (haveLovButtons){
				// The button group is named lovButtons and holds a single button labelled 确定 that
				// calls the return action. Its parent is this tag, and it is built while impl
				// still exists, before release runs below.
				MButtonsTag mbtns = new MButtonsTag();
				MButtonTag mbtn = new MButtonTag();
				mbtns.setPageContext(pageContext);
				mbtns.setParent(this);
				mbtns.setName("lovButtons");
				mbtns.setAlign("center");
				mbtns.doStartTag();
				mbtns.doInitBody();
				mbtn.setName("lov_Button");
				mbtn.setTitle("确定");
				mbtn.setValue("确定");
				mbtn.setOnclick(returnAction+"();");
				mbtn.setParent(mbtns);
				mbtn.setPageContext(pageContext);
				mbtn.doInitBody();
				mbtn.doStartTag();
				mbtn.doAfterBody();
				mbtn.doEndTag();
				mbtns.doAfterBody();
				mbtns.doEndTag();
			}
			
			
			//标记此节点为body节点
			impl.setTagType(0);
			//设置高度、宽度都是自适应模式
			impl.setHeightMode(2);
			impl.setWidthMode(2);

			// Only a top-level body lays itself out from the request size and renders directly.
			if(getParent() == null)
			{
				impl.handleWidth(containerWidth);
				impl.handleHeight(containerHeight);
				
				HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				
				// If the request carries a trace string, it is printed into the page as an HTML
				// comment.
				if(request.getAttribute("__requestTraceStr__") != null)
				{
					pageContext.getOut().print("<!--# " +request.getAttribute("__requestTraceStr__") +"#-->");
					impl.setCallStackJson((String)request.getAttribute("__requestTraceStr__"));
					impl.setCallStackJson("");
				}
				
				else
				{
					impl.setCallStackJson("");
				}
				impl.setJspPath(request.getServletPath());
				// The servlet path is also printed as an HTML comment ahead of the markup.
				pageContext.getOut().print("<!--% " +request.getServletPath() +"%-->");
				
				// Output order matters: the HTML comes first, then genJS in a deferred script
				// marked _taglib_js_fragment, then the after-init script in a second deferred
				// block.
				pageContext.getOut().print(impl.genHTML());
				pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
				pageContext.getOut().print(impl.genJS());
				pageContext.getOut().print("</script>");
				pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().print(impl.genAfterInitJS());
				pageContext.getOut().print("</script>");
				
			}
			else
			{
				// A parent that does not implement MTagI causes a ClassCastException here, which
				// the catch below reports.
				MTagI parent = (MTagI) getParent();
				parent.addChild(impl);
			}
			release();
			// SKIP_BODY is 0, so the combined value equals EVAL_PAGE and the rest of the page is
			// still processed.
			return EVAL_PAGE | SKIP_BODY;
		}catch(Exception e){
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}
	
	public void release()
	{
		super.release();
		impl = null;
		haveLovButtons = true;
		returnAction = null;
		dataWindowName = null;
		containerWidth = MTagConstants.NOT_SETTED;
		containerHeight = MTagConstants.NOT_SETTED;
		domID = null;
		autoFillCondition = null;
		dataWindowDataSource = null;
		lovImpl = null;
	}
	/**
	 * Valid only while impl exists, that is between doStartTag and the release at the end of
	 * doEndTag.
	 */
	public void addChild(MImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}
	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
	/**
	 * Returns null outside a start/end cycle because release clears the field.
	 */
	public String getReturnAction()
	{
		return returnAction;
	}

	public void setHaveLovButtons(boolean haveLovButtons)
	{
		this.haveLovButtons = haveLovButtons;
	}
	public boolean isHaveLovButtons()
	{
		return haveLovButtons;
	}
	public void setDataWindowName(String dataWindowName)
	{
		this.dataWindowName = dataWindowName;
	}
	public void setAutoFillCondition(String autoFillCondition)
	{
		this.autoFillCondition = autoFillCondition;
	}

	public void setDataWindowDataSource(DataStore dataWindowDataSource)
	{
		this.dataWindowDataSource = dataWindowDataSource;
	}

	public void setLovImpl(MGridTagImpl lovImpl)
	{
		this.lovImpl = lovImpl;
	}
	
	
}
