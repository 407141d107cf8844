/*
 * JSP tag handler for the layout root. It builds a MBodyTagImpl and lets nested MTagI tags attach
 * their impls to it through addChild while the body runs. In doEndTag it either renders the whole
 * tree or, when nested, attaches its own impl to the enclosing tag. As the top-level tag it needs
 * the container size from the _width and _height request parameters. It then writes, in order, an
 * HTML comment with the servlet path, the generated HTML, a deferred script with the layout JS and
 * a deferred script with the after-init JS. Errors in either phase go to JspExceptionHandler and
 * are rethrown wrapped in JspException.
 */
package com.solvovex.framework.mobileTaglib.mbody;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagConstants;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MBodyTag extends BodyTagSupport implements MTagI
{
    private static final long serialVersionUID = 1L;

    /**
     * 属性部分
     */
    private String backgroundImage = null;
    private String backgroundColor = null;
    private MBodyTagImpl impl = null;
    /**
     * These stay NOT_SETTED unless this is the top-level tag, and nested bodies never read them.
     */
    private int containerWidth = MTagConstants.NOT_SETTED;
    private int containerHeight = MTagConstants.NOT_SETTED;
    private String domID = null;// 视图DIV的ID。

    public int doStartTag() throws JspException
    {
        try
        {
            // The impl must exist before the body is evaluated, because child tags call addChild,
            // which delegates to it.
            impl = new MBodyTagImpl();
            /**
             * 得到容器宽度和高度，只有当Body标签是顶级标签的时候，这个容器宽度和容器高度才有意义 <br>
             * 取值规则:如果当前Body标签无父标签，则从本次请求的参数中取得_width和_height作为容器宽度和容器高度 <br>
             * 其他情况下，containerWidth和containerHeight无意义，可以被忽略。
             */
            domID = "dw_mbody_" + StringUtil.getUUID();
            // Only the top-level tag reads the size: _width=320 and _height=480 become
            // containerWidth 320 and containerHeight 480. Missing or empty parameters throw,
            // non-numeric ones throw NumberFormatException, and the catch below handles both.
            if (this.getParent() == null)
            {
                String containerWidthInReq = pageContext.getRequest().getParameter("_width");
                String containerHeightInReq = pageContext.getRequest().getParameter("_height");
                if (containerWidthInReq == null
                        || "".equals(containerWidthInReq)
                        || containerHeightInReq == null
                        || "".equals(containerHeightInReq))
                {
                    throw new JspException(
                            "本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
                }
                containerWidth = Integer.parseInt(containerWidthInReq);
                containerHeight = Integer.parseInt(containerHeightInReq);
            }
            // The body is written straight to the output; only the child impls it registers are
            // collected.
            return EVAL_BODY_INCLUDE;
        }
        catch (Exception e)
        {

            try
            {
                // Marks the failing page's servlet path in the output before the exception is
                // handled and rethrown.
                pageContext
                        .getOut()
                        .print(
                                "<!--% "
                                        + ((HttpServletRequest) pageContext
                                                .getRequest()).getServletPath()
                                        + "%-->");
            }
            catch (IOException e1)
            {

                e1.printStackTrace();
            }
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
    }

    public int doEndTag() throws JspException
    {
        try
        {
            HttpServletRequest request = (HttpServletRequest) pageContext
                    .getRequest();
            impl.setBackgroundImage(backgroundImage);
            impl.setBackgroundColor(backgroundColor);
            impl.setDomID(domID);
            impl.setTagType(0);
            impl.setHeightMode(2);
            impl.setWidthMode(2);
            if (request.getAttribute("__requestTraceStr__") != null)
            {

                impl.setCallStackJson((String) request
                        .getAttribute("__requestTraceStr__"));
                impl.setCallStackJson("");
            }
            else
            {
                impl.setCallStackJson("");
            }
            // 页面路径写入impl，会渲染在HTML中
            impl.setJspPath(request.getServletPath());
            if (this.getParent() == null)
            {
                // The container size is passed to the impl before any rendering call on it.
                impl.handleWidth(containerWidth);
                impl.handleHeight(containerHeight);
                // 把jsp的路径打印到页面里
                pageContext.getOut().print(
                        ("<!--% " + request.getServletPath() + "%-->"));

                pageContext.getOut().print(impl.genHTML());

                pageContext.getOut()
                        .print(
                                "<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
                pageContext.getOut().print(impl.genJS());
                pageContext.getOut().print("</script>");

                // The after-init script is written after the layout script, so its code runs after
                // the LayoutPanel construction.
                pageContext.getOut().print(
                        "<script type=\"text/javascript\" defer=\"defer\">");
                pageContext.getOut().print(impl.genAfterInitJS());
                pageContext.getOut().print("</script>");
            }

            else
            {
                // When nested, the enclosing tag must implement MTagI. Nothing is printed here,
                // and rendering is left to the enclosing tree.
                MTagI parent = (MTagI) this.getParent();

                parent.addChild(impl);
            }
            // This drops the impl, so addChild must not be called on this handler after doEndTag.
            this.release();
            return EVAL_PAGE;
        }
        catch (Exception e)
        {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
    }

    /**
     * 标签中所有的属性都需要释放掉，因为容器采取的是标签缓存机制。 Prepare for reuse of the handler
     * instance.
     */
    public void release()
    {
        super.release();
        backgroundImage = null;
        backgroundColor = null;
        domID = null;
        impl = null;
        // The container size goes back to NOT_SETTED so a reused handler does not keep the
        // previous request's size.
        containerWidth = MTagConstants.NOT_SETTED;
        containerHeight = MTagConstants.NOT_SETTED;

    }

    /**
     * Delegates to the impl created in doStartTag, so it is valid only between doStartTag and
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

    public void setBackgroundImage(String backgroundImage)
    {
        this.backgroundImage = backgroundImage;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

}
