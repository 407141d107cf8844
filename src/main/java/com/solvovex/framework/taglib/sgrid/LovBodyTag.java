/*
 * JSP body tag for a list-of-values panel that gathers its children into a LovBodyTagImpl and
 * either renders the whole panel or hands it to an enclosing tag. doStartTag creates the impl, an
 * id and a unique return-action name. When the tag has no parent tag, it also reads the container
 * size from the _width and _height request parameters. doEndTag copies the attributes into the
 * impl and optionally builds a confirm button bound to the return action. It then either sizes the
 * impl and prints its HTML and scripts (top level) or adds the impl to the parent tag (nested).
 * Any failure is passed to JspExceptionHandler before being rethrown as a JspException.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.widgets.PicButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TitleButtonsTag;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LovBodyTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID  = 1L;

    /**
     * Created anew in each doStartTag and cleared by release, so it is non-null only while the tag
     * is being processed.
     */
    private LovBodyTagImpl    impl              = null;

    private boolean           haveLovButtons    = true;
    private String            returnAction      = null;
    private String            dataWindowName    = null;
    private int               containerWidth    = STagConstants.NOT_SETTED;
    private int               containerHeight   = STagConstants.NOT_SETTED;
    private String            domID             = null;
    private String            autoFillCondition = null;
    private DataStore         dataWindowDataSource = null;
    private GridTagImpl       lovImpl              = null;

    @Override
    public int doStartTag() throws JspException
    {
        try
        {
            impl = new LovBodyTagImpl();
            domID = StringUtil.getUUID();
            // A fresh UUID suffix keeps the generated return-action name distinct for every use of
            // the tag on the page.
            returnAction = "lovbody_" + StringUtil.getUUID();

            // Only a top-level tag needs explicit dimensions, and a nested one leaves both sizes
            // at NOT_SETTED.
            if (this.getParent() == null)
            {
                String containerWidthInReq = this.pageContext.getRequest().getParameter("_width");
                String containerHeightInReq = this.pageContext.getRequest().getParameter("_height");

                if (containerWidthInReq == null || "".equals(containerWidthInReq) || containerHeightInReq == null
                        || "".equals(containerHeightInReq))
                {
                    throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
                }
                // For example, _width=800 and _height=600 give an 800 by 600 container, while a
                // non-numeric value throws NumberFormatException, which is caught below.
                this.containerWidth = Integer.parseInt(containerWidthInReq);
                this.containerHeight = Integer.parseInt(containerHeightInReq);
               
            }

            return BodyTagSupport.EVAL_BODY_INCLUDE;
        }
        catch (Exception e)
        {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }

    }

    @Override
    public int doEndTag() throws JspException
    {
        try
        {
            // findAttribute searches the page, request, session and application scopes in that
            // order, and a non-DataObject value there causes ClassCastException.
            impl.setQueryParamsDO((DataObject) pageContext.findAttribute("__jsp_custom_para"));
            impl.setHaveLovButtons(haveLovButtons);
            impl.setLovDS(this.dataWindowDataSource);
            impl.setDataWindowName(dataWindowName);

            impl.setReturnAction(returnAction);
            impl.setDomID(this.domID);
            impl.setAutoFillCondition(autoFillCondition);
            impl.setLovImpl(lovImpl);

            // The buttons are built by calling the tag lifecycle methods directly, with this tag
            // as the ancestor, instead of declaring them in the JSP body.
            if (haveLovButtons)
            {
                TitleButtonsTag titleButtonsTag = new TitleButtonsTag();
                titleButtonsTag.setPageContext(pageContext);
                titleButtonsTag.setParent(this);
                titleButtonsTag.setName("lovButtons");

                titleButtonsTag.doStartTag();
                titleButtonsTag.doInitBody();

                PicButtonTag selectButton = new PicButtonTag();
                selectButton.setName("lov_Button");
                selectButton.setTitle("确定");
                selectButton.setIconId("tag_lov_check");
                // Clicking calls the function named by returnAction, such as "lovbody_<uuid>();",
                // the same name passed to the impl above.
                selectButton.setOnclick(returnAction + "();");
                selectButton.setParent(titleButtonsTag);
                selectButton.setPageContext(pageContext);

                selectButton.doInitBody();
                selectButton.doStartTag();
                selectButton.doAfterBody();
                selectButton.doEndTag();

                titleButtonsTag.doAfterBody();
                titleButtonsTag.doEndTag();
            }

            impl.setTagType(0);

            // 自适应下属所有容器
            impl.setHeightMode(2);
            impl.setWidthMode(2);

            // Sizing and output happen only at the top level, and a nested panel is rendered by
            // whatever tag receives it.
            if (this.getParent() == null)
            {
                impl.handleWidth(containerWidth);
                impl.handleHeight(containerHeight);
               
                HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
                // When a trace string is present it is printed as an HTML comment and also stored
                // in the impl; otherwise the impl gets an empty string.
                if(request.getAttribute("__requestTraceStr__")!=null)
                {
                    pageContext.getOut().print("<!--# "+request.getAttribute("__requestTraceStr__")+"#-->");
                    impl.setCallStackJson((String) request.getAttribute("__requestTraceStr__"));
                }
                else
                {
                    impl.setCallStackJson("");
                }
                
                impl.setJspPath(request.getServletPath());
                pageContext.getOut().print("<!--% "+request.getServletPath()+"%-->");
                pageContext.getOut().print(impl.genHTML());

                pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
                // The main script goes in a block marked with the _taglib_js_fragment attribute,
                // and the after-init script follows in a separate deferred block printed after it.
                pageContext.getOut().print(impl.genJS());
                pageContext.getOut().print("</script>");

                pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
                pageContext.getOut().print(impl.genAfterInitJS());
                pageContext.getOut().print("</script>");
            }
            else
            {
                // The parent must implement STagI, otherwise this cast throws ClassCastException.
                STagI parent = (STagI) this.getParent();
                parent.addChild(impl);
            }

            release();
            return EVAL_PAGE;
        }
        catch (Exception e)
        {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }

    }

    @Override
    public void release()
    {
        super.release();

        impl = null;
        // These values repeat the field initializers so a reused instance behaves like a new one.
        haveLovButtons = true;
        returnAction = null;
        dataWindowName = null;
        containerWidth = STagConstants.NOT_SETTED;
        containerHeight = STagConstants.NOT_SETTED;
        domID = null;
        autoFillCondition = null;
        dataWindowDataSource = null;
        lovImpl = null;
    }

    public void addChild(SImpl impl) throws JspException
    {
        // Throws NullPointerException if called outside the span from doStartTag to doEndTag, when
        // impl is null.
        this.impl.addChild(impl);

    }

    public List<SImpl> getChildren() throws JspException
    {
        return impl.getChildren();
    }

    public String getReturnAction()
    {
        return returnAction;
    }

    public void setHaveLovButtons(boolean haveLovButtons)
    {
        this.haveLovButtons = haveLovButtons;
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

    public void setLovImpl(GridTagImpl lovImpl)
    {
        this.lovImpl = lovImpl;
    }

}
