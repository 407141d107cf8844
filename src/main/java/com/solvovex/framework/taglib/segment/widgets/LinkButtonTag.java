/*
 * Handles a single link-button tag in a JSP page: doStartTag assigns a generated DOM id, defaults
 * the name to it and resolves the value label. doEndTag copies the attributes onto a new
 * LinkButtonTagImpl and hands it to the enclosing tag. When a functionId is set and the session
 * user lacks that function, no implementation object is registered and the button is absent.
 * release() clears every field, so each use of the tag starts from the declared defaults.
 */
package com.solvovex.framework.taglib.segment.widgets;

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

public class LinkButtonTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;
    /**
     * linkButton名称，未设置时使用domID
     */
    @BizSceneTagAttr
    private String name                  = null;
    /**
     * 按钮内容
     */
    @BizSceneTagAttr
    private String value                 = null;
    /**
     * 按钮提示
     */
    @BizSceneTagAttr
    private String tip                   = null;
    /**
     * 按钮事件
     */
    @BizSceneTagAttr
    private String onclick               = null;
    /**
     * 按钮辅助图标
     */
    @BizSceneTagAttr
    private String assistIcon            = null;
    /**
     * 按钮辅助图标提示
     */
    @BizSceneTagAttr
    private String assistTip             = null;
    /**
     * 按钮辅助图标动作JS
     */
    @BizSceneTagAttr
    private String assistJSAction        = null;
    /**
     * 所属物料主键
     */
    @BizSceneTagAttr
    private String metrialForPDID        = null;
      /**
     * 功能编号，当前用户无此功能时不生成按钮
     */
    @BizSceneTagAttr
    private String functionId        = null;
    /**
     * 此按钮的domID
     */
    private String                 domID          = null;
    /**
     * Created fresh in doStartTag, which replaces anything passed to setImpl.
     */
    private LinkButtonTagImpl      impl           = null;
    /**
     * Span passed on to the implementation; 1 unless the page sets it, and reset to 1 by
     * release().
     */
    private int                    colspan        = 1;
   

    public int doStartTag() throws JspException
    {
        // A fresh UUID per use keeps each button's DOM id distinct; a missing or empty name falls
        // back to this id.
        domID = "linkButton_" + 
            StringUtil.getUUID();
        impl = new LinkButtonTagImpl();
        if(this.name == null || "".equals(this.name))
        {
        	this.name = domID;
        }
        
        // Resolved here, so doEndTag hands the implementation the already-resolved label.
        this.value = LabelValueUtil.getLabelValue(this.value);
        
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        try
        {
        	// The permission check runs only for a non-empty functionId; a user without the
        	// function gets no button, and the tag state is cleared before the page continues.
        	if (this.functionId != null  && !"".equals(this.functionId)) {
            	HttpServletRequest request   = (HttpServletRequest) this.pageContext.getRequest();
           		CurrentUser curuser = SessionUtil.getUser(request);
                if(!curuser.hasFunction(functionId))
                {
                	this.release();
                	return EVAL_PAGE;
                }
        	} 
            impl.setAssistIcon(assistIcon);
            impl.setAssistJSAction(assistJSAction);
            impl.setAssistTip(assistTip);
            impl.setDomID(domID);
            impl.setMetrialForPDID(metrialForPDID);
            impl.setName(name);
            impl.setOnclick(onclick);
            impl.setTip(tip);
            impl.setValue(value);
            impl.setColspan(colspan);

            // The enclosing tag must implement STagI; any other parent fails the cast, which the
            // catch below turns into a JspException.
            STagI parent = (STagI) getParent();

            if (parent == null)
            {
                throw new JspException("JSP\u9875\u9762\u4e2d\u7f3a\u5c11body\u6807\u7b7e\uff0cbody\u6807\u7b7e\u5fc5\u987b\u4f5c\u4e3aJSP\u9875\u9762\u4e2d\u7684\u9876\u7ea7\u6807\u7b7e\uff0c\u8bf7\u68c0\u67e5\u3002");
            }
            else
            {
                parent.addChild(impl);
            }
            // Runs before release() while this tag's fields still hold their attribute values.
            impl.attachBizSceneTagInfo(this);
            this.release();
            return super.doEndTag();
        }
        catch (Exception e)
        {
            // The handler is called first, and a JspException wrapping the cause is still thrown
            // afterwards.
            JspExceptionHandler.HandleJspException(this.pageContext, e);
            throw new JspException("\u89e3\u6790\u6807\u7b7e<dw:linkButton>\u65f6\u51fa\u73b0\u5f02\u5e38", e);
        }

    }

    public void release()
    {
        super.release();
        this.name = null;
        this.value = null;
        this.tip = null;
        this.onclick = null;
        this.assistIcon = null;
        this.assistTip = null;
        this.assistJSAction = null;
        this.metrialForPDID = null;
        this.domID = null;
        this.impl = null;
        this.functionId  = null;
        this.colspan = 1;
    }

    /**
     * Nested tags get nothing registered here, and getChildren returns null.
     */
    public void addChild(SImpl impl) throws JspException
    {

    }

    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setTip(String tip)
    {
        this.tip = tip;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setAssistIcon(String assistIcon)
    {
        this.assistIcon = assistIcon;
    }

    public void setAssistTip(String assistTip)
    {
        this.assistTip = assistTip;
    }

    public void setAssistJSAction(String assistJSAction)
    {
        this.assistJSAction = assistJSAction;
    }

    public void setMetrialForPDID(String metrialForPDID)
    {
        this.metrialForPDID = metrialForPDID;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setImpl(LinkButtonTagImpl impl)
    {
        this.impl = impl;
    }

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}
	
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

}
