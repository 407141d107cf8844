/*
 * JSP tag handler for the page body. At the top level it reads the container size from the _width
 * and _height request parameters and lays out its impl. It then writes the impl's HTML, a deferred
 * script with the construction JavaScript, and a second deferred script with the after-init code.
 * Nested inside another MUISTagI, it only adds its impl to that parent. Tags inside the body
 * register through addChild while the body runs, so impl must exist from doStartTag until doEndTag
 * prints it or hands it off.
 */
package com.solvovex.muif.taglib.body;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/*
 * 移动应用页面的body标签，作为顶级标签时根据请求中的_width、_height参数进行布局
 */
public class MUIBodyTag
        extends javax.servlet.jsp.tagext.BodyTagSupport
        implements MUISTagI {
    private static final long      serialVersionUID = 1L;

    //标签属性
    private String                 backgroundImage  = null;
    private String                 backgroundColor  = null;
    private String                 backgroundSize   = null;

    private MUIBodyTagImpl         impl             = null;                 //标签对应的Impl对象，用来负责该标签html,js,css等代码的生成
    /**
     * Stays -1 unless this is the top-level tag, because only then is the size read from the
     * request.
     */
    private int                    containerWidth   = -1;                   //标签对应的容器宽度
    private int                    containerHeight  = -1;                   //标签对应的容器高度

    private String                 domID            = null;                 //标签在生成的html中对应的domID，同一页面中任意两个标签domID不会相同，可以根据该domID查找到标签对应的dom

    public int doStartTag() throws JspException {
        try {
            impl = new MUIBodyTagImpl();
            //1、生成domID
            domID = "mui_body_" + StringUtil.getUUID();
            //2、初始化变量
            if (getParent() == null) {
                String containerWidthInReq = pageContext.getRequest().getParameter("_width");
                String containerHeightInReq = pageContext.getRequest().getParameter("_height");
                // Both parameters must be present and non-empty; one missing value is enough to
                // fail.
                if (containerWidthInReq == null || "".equals(containerWidthInReq) || containerHeightInReq == null || "".equals(containerHeightInReq)) {
                    throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
                }
                // For _width=320 and _height=480 this gives 320 and 480. A non-numeric value such
                // as abc throws NumberFormatException, which the catch below handles like a
                // missing parameter.
                containerWidth = Integer.parseInt(containerWidthInReq);
                containerHeight = Integer.parseInt(containerHeightInReq);
            }
        } catch (Exception e) {
            try {
                // On any failure it first writes an HTML comment with the servlet path. It then
                // passes the error to the page-level handler and rethrows it wrapped, which stops
                // the page. A failure while writing that comment is only printed, so the original
                // error is still reported.
                pageContext.getOut().print("<!--% " + ((HttpServletRequest)(pageContext.getRequest())).getServletPath() + "%-->");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
        // EVAL_BODY_INCLUDE runs the body directly, so nested tags execute now and add their impls
        // through addChild before doEndTag.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        try {
            HttpServletRequest request=(HttpServletRequest)(pageContext.getRequest());
            //1、设置body tag的impl
            impl.setBackgroundImage(backgroundImage);
            impl.setBackgroundColor(backgroundColor);
            impl.setBackgroundSize(backgroundSize);
            impl.setDomID(domID);
            impl.setTagType(0);
            impl.setHeightMode(2);
            impl.setWidthMode(2);
            // When the request has no trace attribute, an empty string is stored so the hidden
            // callStack div is empty rather than showing null.
            if (request.getAttribute("__requestTraceStr__") != null) {
                impl.setCallStackJson((String)(request.getAttribute("__requestTraceStr__")));
            } else {
                impl.setCallStackJson("");
            }
            impl.setJspPath(request.getServletPath());
            //2、判断当前标签是否有Parent标签
            if (getParent() == null) {
                //2.1、如果没有Parent标签，根据容器尺寸进行布局计算
                impl.handleWidth(containerWidth);
                impl.handleHeight(containerHeight);
                //2.2、输出标签对应的html,js
                pageContext.getOut().print("<!--% " + request.getServletPath() + "%-->");
                pageContext.getOut().print(impl.genHTML());

                // The construction script is marked with the _taglib_js_fragment attribute. The
                // after-init script follows it in a separate deferred block, so it runs after the
                // panel and its children are built.
                pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
                pageContext.getOut().print(impl.genJS());
                pageContext.getOut().print("</script>");

                pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
                pageContext.getOut().print(impl.genAfterInitJS());
                pageContext.getOut().print("</script>");
            } else {
                MUISTagI parent = (MUISTagI)getParent();
                // A nested body writes nothing itself; its impl goes into the enclosing tag's
                // tree.
                parent.addChild(impl);
            }
            // Runs on both paths, resetting attributes, the impl and the sizes to -1 for a reused
            // handler.
            release();
        } catch (IOException e) {
            JspExceptionHandler.HandleJspException(pageContext,e);
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }

    public void release() {
        super.release();
        //1、清空属性值
        backgroundImage  = null;
        backgroundColor  = null;
        backgroundSize   = null;
        //2、销毁该标签对应的impl
        impl             = null;
        //3、宽度变量属性
        containerWidth   = -1;
        containerHeight  = -1;
        //其他
        domID            = null;
    }

    public void addChild(MUISImpl impl) throws JspException {
        this.impl.addChild(impl);
    }

    public List<MUISImpl> getChildren() throws JspException {
        return impl.getChildren();
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage=backgroundImage;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor=backgroundColor;
    }

    public void setBackgroundSize(String backgroundSize) {
        this.backgroundSize = backgroundSize;
    }
}
