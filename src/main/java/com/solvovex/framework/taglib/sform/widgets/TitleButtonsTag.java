/*
 * A JSP body tag that collects nested button tags into a TitleButtonsTagImpl and hands that impl
 * to its enclosing tag. doStartTag creates the impl and a generated domID. While the body is
 * evaluated, nested tags add themselves through addChild, which forwards to the impl. doEndTag
 * configures the impl, attaches it to the parent, copies annotated attributes, and then clears the
 * tag's state.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 简易表单标题栏中的按钮容器标签
 */
public class TitleButtonsTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
    private String            name       = null;
    private String            domID       = null;
    private TitleButtonsTagImpl titleButtonsTagImpl   = null;

    @Override
    public int doStartTag() throws JspException {

        // Each use of the tag gets a fresh domID, which also serves as the name when none is
        // given.
        domID = "dw_titlebuttons_"+StringUtil.getUUID();
        titleButtonsTagImpl = new TitleButtonsTagImpl();
    
        if(name == null || "".equalsIgnoreCase(name)){
            name = domID;
        }
        // The body has to be evaluated after the impl exists, because nested tags call addChild on
        // it.
        return EVAL_BODY_INCLUDE;
       
    }

    @Override
    public int doEndTag() throws JspException {
        titleButtonsTagImpl.setDomID(domID);
        titleButtonsTagImpl.setName(name);
        titleButtonsTagImpl.setHeightMode(0);
        titleButtonsTagImpl.setFixContentHeight(0);
        titleButtonsTagImpl.setTagType(1);
        titleButtonsTagImpl.setWidthMode(0);
        titleButtonsTagImpl.setFixContentWidth(0);
        // The enclosing tag must implement STagI, or this cast fails.
        STagI parent = (STagI) getParent();
        if (parent == null)
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");

        parent.addChild(titleButtonsTagImpl);
    
        /**
         * 属性注入
         */
        titleButtonsTagImpl.attachBizSceneTagInfo(this);
        // Runs after attribute injection, because release nulls the name and the impl that the
        // injection reads.
        release();
        return EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        name = null;
        domID = null;
        titleButtonsTagImpl = null;
    }

    /*
     * Attributes
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * STagI接口
    */
    @Override
    public void addChild(SImpl tagImpl) throws JspException {
    	// Works only between doStartTag and doEndTag, since the impl is null outside that span.
    	titleButtonsTagImpl.addChild(tagImpl);
    }

	@Override
	public List<SImpl> getChildren() throws JspException {
		return titleButtonsTagImpl.getChildren();
	}

}
