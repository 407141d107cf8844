/*
 * JSP tag for a list's title row. Besides the inherited style attributes, it carries refresh-icon
 * visibility, PI participation, background colour and the title value, all marked for the
 * biz-scene record. doStartTag creates a fresh ListTitleTagImpl. doEndTag copies the attributes
 * and this tag's domID onto it, registers it with the enclosing list tag and records the tag's
 * fields before releasing. iconId is not copied to the render object.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

/** 列表标题标签 */
public class ListTitleTag extends AlarmTypeElement
{
	private static final long serialVersionUID = 1L;
	private ListTitleTagImpl impl;
	@BizSceneTagAttr
	private boolean refreshIconVisible = true;
	@BizSceneTagAttr
	private boolean participatePI = false;
	@BizSceneTagAttr
	private String backgroundColor = null;
	@BizSceneTagAttr
	private String value = null;
	public ListTitleTag()
	{
		// doStartTag replaces this with a ListTitle_ prefixed UUID before doEndTag uses it.
		domID = StringUtil.getUUID();
	}
    public int doStartTag()
        throws JspException
    {
        domID = "ListTitle_"+StringUtil.getUUID();
        impl = new ListTitleTagImpl();
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag()
        throws JspException
    {
        impl.setRefreshIconVisible(refreshIconVisible);
        impl.setBackgroundColor(backgroundColor);
        impl.setFontColor(fontColor);
		impl.setBold(bold);
		impl.setOblique(oblique);
		impl.setUnderline(underline);
		
		impl.setParticipatePI(participatePI);
		impl.setValue(value);
		// Unlike the alarm item tags, the title passes its prefixed domID on to the render object.
		impl.setDomID(domID);
		
		// BusinessListTagImpl.genHTML renders only the first title it receives; a second title is
		// still registered.
		if(getParent() instanceof BusinessListTag)
		{
			BusinessListTag gt = (BusinessListTag)getParent();
			gt.addColumn(impl);
		}else if(getParent() instanceof BTListTag)
		{
			BTListTag gt = (BTListTag)getParent();
			gt.addColumn(impl);
		}
		else 
			if(getParent() instanceof WorklistTag)
		{
			WorklistTag gt = (WorklistTag)getParent();
			gt.addColumn(impl); 
		}else
		{
			throw new JspException("【ListTitle】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}
		// Has to run before release, because release resets the annotated fields this reads,
		// including the four declared here.
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
    }

    public void release()
    {
		// The title's own attributes are reset after the inherited ones, so a reused instance
		// starts from every declared default.
		super.release();
		this.refreshIconVisible = true;
		this.participatePI = false;
		this.backgroundColor = null;
		this.value = null;
    }

	/** 是否显示刷新按钮，默认显示 */
    public void setRefreshIconVisible(boolean refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	/** 背景颜色 */
    public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
    
    public void setValue(String value) {
		this.value = value;
	}

	/** 是否参与PI，默认不参与 */
    public void setParticipatePI(boolean participatePI) {
		this.participatePI = participatePI;
	}
}
