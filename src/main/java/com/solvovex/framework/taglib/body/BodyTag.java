/*
 * Renders a page-body layout container as a JSP tag, with BodyTagImpl producing its HTML and
 * JavaScript. doStartTag creates a fresh BodyTagImpl for each use, and nested tags attach their
 * own impls to it through addChild while the body is evaluated. doEndTag then either prints the
 * finished tree, when this tag has no parent, or hands its impl to the enclosing STagI parent.
 * Under the "ext" theme, a titled nested body may instead be wrapped in a generated fieldset.
 * release runs at the end of doEndTag, so attribute setters must be called again before each
 * doStartTag.
 */
package com.solvovex.framework.taglib.body;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class BodyTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
    private String backgroundImage = null;
    @BizSceneTagAttr
    private String backgroundColor = null;
    @BizSceneTagAttr
    private String backgroundPosition = null;
    /**
     * Created in doStartTag and nulled by release, so addChild and getChildren only work between
     * those two calls.
     */
    private BodyTagImpl impl = null;
    /**
     * Set from the request only for a top-level body; nested bodies keep NOT_SETTED.
     */
    private int containerWidth = STagConstants.NOT_SETTED;
    private int containerHeight = STagConstants.NOT_SETTED;
    private String domID = null;
    private String title = null;
    private boolean expandable = true;
    /**
     * Nesting depth of titled sections under the "ext" theme. Child BodyTags read it through
     * getLevel in their own doStartTag, after this tag has already incremented it.
     */
    private int level = 0;
    /**
     * True when doStartTag decided this body must be wrapped in a fieldset in doEndTag.
     */
    private boolean transferFlag = false;

    @Override
    public int doStartTag() throws JspException {
        try {
            impl = new BodyTagImpl();
            // A random suffix keeps the element id unique when several bodies appear on one page.
            domID = "dw_body_" + StringUtil.getUUID();
            //获取宽度
            if (this.getParent() == null) {
                //如果是顶级Body，需要从请求地址中获取"_width"参数，以获取该标签的总宽度，此后计算所有子结点的宽度和高度
                String containerWidthInReq = this.pageContext.getRequest().getParameter("_width");
                // The top-level body takes its pixel size from the request, and all child layout
                // is computed from these two values.
                String containerHeightInReq = this.pageContext.getRequest().getParameter("_height");
                //如果是顶级标签，但是请求中又没有_width或者_height标签。
                if (containerWidthInReq == null || "".equals(containerWidthInReq) ||
                        containerHeightInReq == null || "".equals(containerHeightInReq)) {
                    // This exception is caught by the catch below, like a NumberFormatException
                    // from parseInt, so the caller always receives a wrapped JspException.
                    throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
                }
                containerWidth = Integer.parseInt(containerWidthInReq);
                containerHeight = Integer.parseInt(containerHeightInReq);
            } else {
                // Only titled bodies under the "ext" theme compute a level; any other nested body
                // skips straight to EVAL_BODY_INCLUDE.
                if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") && title != null) {
                    Tag pTag = this.getParent();
                    // Copies the level of the nearest FieldSetTag, BodyTag or PanelTag ancestor
                    // and stops at the first one found, so more distant containers are ignored.
                    while (pTag != null) {
                        if (pTag instanceof FieldSetTag) {
                            level = ((FieldSetTag) pTag).getLevel();
                            break;
                        } else if (pTag instanceof BodyTag) {
                            level = ((BodyTag) pTag).getLevel();
                            break;
                        } else if (pTag instanceof PanelTag) {
                            level = ((PanelTag) pTag).getLevel();
                            break;
                        }
                        pTag = pTag.getParent();
                    }
                    pTag = this.getParent();
                    // When no such container is found, a TabPageTag anywhere above counts as level
                    // 1.
                    if (level == 0) {
                        while (pTag != null && title != null) {
                            if (pTag instanceof TabPageTag) {
                                level = 1;
                                break;
                            }
                            pTag = pTag.getParent();
                        }
                    }
                    // Levels 0 and 1 are incremented and marked for wrapping, while level 2 or
                    // deeper is left unchanged. For example, a parent at level 1 gives this body
                    // level 2 with wrapping, and a parent at level 2 leaves this body at 2 without
                    // wrapping.
                    if (level < 2) {
                        level++;
                        transferFlag = true;
                        return Tag.EVAL_BODY_INCLUDE;
                    } else {
                        transferFlag = false;
                        return Tag.EVAL_BODY_INCLUDE;
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Before the error is handled, the servlet path is written into the page as a
                // comment marker so the failing JSP can be located.
                pageContext.getOut().print("<!--% " + ((HttpServletRequest) this.pageContext.getRequest()).getServletPath() + "%-->");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }

        return Tag.EVAL_BODY_INCLUDE;
    }

    //doEnd标签做以下几件事情：
    //1、将自己的HTML/JS输出。
    //2、进行相关属性的还原。
    public int doEndTag() throws JspException {
        try {
            // Child tags have already called addChild during body evaluation, so impl holds the
            // complete subtree at this point.
            HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
            impl.setBackgroundImage(backgroundImage);
            impl.setBackgroundColor(backgroundColor);
            impl.setDomID(domID);
            impl.setBackgroundPosition(backgroundPosition);
            impl.setTitle(title);
            impl.setTagType(0);
            impl.setHeightMode(2);
            impl.setWidthMode(2);
            // The trace string is an optional request attribute, and an empty string is stored
            // when it is absent so genHTML never prints null.
            if (request.getAttribute("__requestTraceStr__") != null) {
                impl.setCallStackJson((String) request.getAttribute("__requestTraceStr__"));
            } else {
                impl.setCallStackJson("");
            }
            impl.setJspPath(request.getServletPath());
            STagI parent;
            if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
                // Only the top-level body writes output; its genHTML and genJS recurse into every
                // child added below it.
                if (getParent() == null) {
                    //顶级Body标签
                    //计算宽度
                    impl.handleWidth(containerWidth);
                    impl.handleHeight(containerHeight);
                    //输出HTML和JS
                    this.pageContext.getOut().print("<!--% " + request.getServletPath() + "%-->");
                    this.pageContext.getOut().print(impl.genHTML());
                    // The layout JS and the after-init JS go into separate deferred scripts, and
                    // the after-init block collects the fragments that children forwarded via
                    // addAfterInitJS.
                    this.pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
                    this.pageContext.getOut().print(impl.genJS());
                    this.pageContext.getOut().print("</script>");
                    this.pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
                    this.pageContext.getOut().print(impl.genAfterInitJS());
                    this.pageContext.getOut().print("</script>");
                } else {
                    //不是顶级Body标签，需要把自己加到父节点中，不需要输出HTML和JS
                    parent = (STagI) this.getParent();
                    parent.addChild(impl);
                }
            } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
                if (!transferFlag) {
                    if (getParent() == null) {
                        //顶级Body标签
                        //计算宽度
                        impl.handleWidth(containerWidth);
                        impl.handleHeight(containerHeight);
                        //输出HTML和JS
                        this.pageContext.getOut().print("<!--% " + request.getServletPath() + "%-->");
                        this.pageContext.getOut().print(impl.genHTML());
                        this.pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
                        this.pageContext.getOut().print(impl.genJS());
                        this.pageContext.getOut().print("</script>");
                        this.pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
                        this.pageContext.getOut().print(impl.genAfterInitJS());
                        this.pageContext.getOut().print("</script>");
                    } else {
                        //不是顶级Body标签，需要把自己加到父节点中，不需要输出HTML和JS
                        parent = (STagI) this.getParent();
                        parent.addChild(impl);
                    }
                } else {
                    // The wrapping fieldset takes the body's title as its label, along with its
                    // level and expandable flag. It is created with hasTag false, which lets
                    // BodyTagImpl.addAfterInitJS skip past it.
                    parent = (STagI) this.getParent();
                    FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl();
                    String fieldSetImplDomID = "dw_fieldSet_" + StringUtil.getUUID();
                    fieldSetImpl.setBorderLeft(1);
                    fieldSetImpl.setBorderRight(1);
                    fieldSetImpl.setBorderTop(1);
                    fieldSetImpl.setBorderBottom(1);
                    fieldSetImpl.setName(fieldSetImplDomID);
                    fieldSetImpl.setDomID(fieldSetImplDomID);
                    fieldSetImpl.setMarginBottom(10);
                    fieldSetImpl.setMarginLeft(10);
                    fieldSetImpl.setMarginRight(10);
                    fieldSetImpl.setMarginTop(10);
                    fieldSetImpl.setExpandable(expandable);
                    fieldSetImpl.setLabelValue(title);
                    fieldSetImpl.setLevel(level);
                    fieldSetImpl.setMinHeight(40);
                    fieldSetImpl.setHasTag(false);
                    fieldSetImpl.setHeightMode(2);
                    fieldSetImpl.setWidthMode(2);
                    fieldSetImpl.setTagType(6);
                    fieldSetImpl.addChild(impl);

                    // Inside a tab page the fieldset drops its horizontal margins and keeps only
                    // the top and bottom margins of 10.
                    if (getParent() instanceof TabPageTag) {
                        fieldSetImpl.setMarginLeft(0);
                        fieldSetImpl.setMarginRight(0);
                    }
                    //计算宽度
                    fieldSetImpl.handleWidth(containerWidth);
                    fieldSetImpl.handleHeight(containerHeight);
                    if (parent == null) {
                        //输出HTML和JS
                        this.pageContext.getOut().print(fieldSetImpl.genHTML());
                        this.pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
                        this.pageContext.getOut().print(fieldSetImpl.genJS());
                        this.pageContext.getOut().print("</script>");
                        this.pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
                        this.pageContext.getOut().print(impl.genAfterInitJS());
                        this.pageContext.getOut().print("</script>");
                    } else {
                        parent.addChild(fieldSetImpl);
                    }
                }
            }
            // Runs before release, because release nulls impl and the attribute fields.
            impl.attachBizSceneTagInfo(this);
            this.release();
            return Tag.EVAL_PAGE;
        } catch (Exception e) {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
    }

    /**
     * Restores every field to its declared default so a reused tag instance starts clean; it is
     * also called directly at the end of doEndTag.
     */
    public void release() {
        super.release();
        this.backgroundImage = null;
        this.backgroundColor = null;
        this.backgroundPosition = null;
        this.domID = null;
        this.impl = null;
        this.containerWidth = STagConstants.NOT_SETTED;
        this.containerHeight = STagConstants.NOT_SETTED;
        this.title = null;
        this.expandable = true;
        this.level = 0;
        this.transferFlag = false;
    }

    /**
     * Called by nested tags in their doEndTag, which runs while this tag's impl is still alive.
     */
    public void addChild(SImpl pImpl) throws JspException {
        impl.addChild(pImpl);
    }

    public List<SImpl> getChildren() throws JspException {
        return impl.getChildren();
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundPosition(String backgroundPosition) {
        this.backgroundPosition = backgroundPosition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }
}
