/*
 * Emits a line-break marker: at start it adds a fresh NextLineTagImpl to the enclosing STagI
 * parent, so the form elements before and after it land on separate rows.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 换行标签，以此标签为分割，前后的标签分别显示在不同的行。
 */
public class NextLineTag extends BodyTagSupport implements STagI {

    private static final long serialVersionUID = 1L;

    private NextLineTagImpl impl = null;

    @Override
    public int doStartTag() throws JspException {
        // All the work happens in doStartTag; SKIP_BODY discards any body, and release nulls impl
        // right after the hand-off.
        impl = new NextLineTagImpl();
        STagI parent = (STagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        } else {
            parent.addChild(impl);
        }
        impl.attachBizSceneTagInfo(this);

        release();
        return SKIP_BODY;
    }

    @Override
    public void release() {
        super.release();
        impl = null;
    }

    @Override
    public void addChild(SImpl impl) throws JspException {

    }

    /**
     * Takes no children and reports null for them.
     */
    @Override
    public List<SImpl> getChildren() throws JspException {
        return null;
    }

}
