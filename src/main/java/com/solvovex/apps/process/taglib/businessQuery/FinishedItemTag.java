/*
 * JSP tag for the finished alarm item. doStartTag creates a fresh render object, gives the tag a
 * prefixed domID and defaults the icon to wf_finished. doEndTag copies the style attributes onto
 * the render object and registers it with the enclosing BusinessListTag, BTListTag or WorklistTag;
 * any other parent raises JspException.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

/** 已完成报警灯标签 */
public class FinishedItemTag extends AlarmTypeElement
{
	private static final long serialVersionUID = 1L;
	private FinishedItemTagImpl impl;
    
    public int doStartTag()
        throws JspException
    {
        domID = "FinishedItem_"+StringUtil.getUUID();
        impl = new FinishedItemTagImpl();
        if(iconId==null || "".equals(iconId))
        {
            iconId = "wf_finished";
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag()
        throws JspException
    {
        // The render object keeps the domID it generated when it was constructed; this tag's
        // prefixed domID is not copied to it.
        impl.setIconId(iconId);
		impl.setFontColor(fontColor);
		impl.setBold(bold);
		impl.setUnderline(underline);
		impl.setOblique(oblique);
		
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
			throw new JspException("【FinishedItemTag】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}  
		// Has to run before release, because release resets the annotated fields this reads.
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
    }

    public void release()
    {
		super.release();
    }

}
