/*
 * JSP tag that renders a collapsible field set and places it in the enclosing container tag.
 * doStartTag creates a fresh FieldSetTagImpl, assigns a UUID-based domID, falls back to it for the
 * name, and sets borders and minimum height. The body is then evaluated so that nested tags
 * register their impls through addChild. doEndTag copies the attributes into the impl, picks size
 * modes from hidden, and derives the nesting level from the nearest FieldSet, Panel or Body
 * ancestor (or a Tab). It rejects a parent already at level 2, hands the impl to the parent tag,
 * and resets all fields. addChild and getChildren only work between doStartTag and release,
 * because impl is null outside that window.
 */
package com.solvovex.framework.taglib.FieldSet;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.tab.TabTag;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class FieldSetTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	private FieldSetTagImpl impl=null;
	
	/**
	 * 标签名称。当name为空时，将值置为标签的domID值。
	 */
	private String name=null;
	/**
	 * 默认为10，值为0时，标签在页面中的上方无空白
	 */
	private int marginTop=10;
	/**
	 * 默认为10，值为0时，标签在页面中的右方无空白
	 */
	private int marginRight=10;
	/**
	 * 默认为10，值为0时，标签在页面中的下方无空白
	 */
	private int marginBottom=10;
	/**
	 * 默认为10，值为0时，标签在页面中的左方无空白
	 */
	private int marginLeft=10;
	/**
	 * 一般不用设，系统自动生成
	 * @see {@link #name}
	 */
	private String domID=null;
	
	/**
	 * 默认是false,指定标签是否在页面显示.
	 */
	private boolean hidden=false;
	/**
	 * 标签上显示的值。 
	 */
	private String labelValue="";
	/**
	 * 该组件是否可伸缩，即点击标签展开或收缩。 
	 */
	private boolean expandable=true;
	/**
	 * 标签的层次，为外围FieldSet、Panel或Body标签的层次加1，最多为2.
	 */
	private int level=1;

	/**
	 * 最小高度
	 */
	private int minHeight=50;
	
	/**
	 * 生成fieldset标签
	 */
	public int doStartTag() throws JspException
	{
        try
        {
            //创建标签
            impl = new FieldSetTagImpl();
            
            // A new domID is generated on every start, and the tag has no setter for it, so it can
            // never come from a JSP attribute.
            domID="dw_fieldSet_"+StringUtil.getUUID();

        	// A null or empty name falls back to the generated domID, so the rendered name
        	// attribute is never empty.
        	if(this.name==null || "".equals(this.name))
        	{
        		this.name=this.domID;
        	}
        	
            //初始化边框样式  
        	impl.setBorderLeft(1);
        	impl.setBorderRight(1);
        	impl.setBorderTop(1);
        	impl.setBorderBottom(1);
        	impl.setMinHeight(this.minHeight);
        	
            // The body is written straight to the page, and nested tags run now, while impl exists
            // to receive their addChild calls.
            return EVAL_BODY_INCLUDE;
        }
        catch (Exception e)
        {
            // The page-level error handler runs first, then the failure is rethrown so the JSP
            // engine still aborts the tag.
            JspExceptionHandler.HandleJspException(this.pageContext, e);
            throw new JspException(e);
        }
	}



	@Override
    public int doAfterBody() throws JspException
    {
        // Returning SKIP_BODY ensures the body is processed only once.
        return SKIP_BODY;
    }

	
	public int doEndTag() throws JspException
	{
		impl.setName(name);
		
		impl.setDomID(domID);
		
    	impl.setMarginBottom(marginBottom);
    	
    	impl.setMarginLeft(marginLeft);
    	
    	impl.setMarginRight(marginRight);
    	
    	impl.setMarginTop(marginTop);
    	impl.setHidden(hidden);
    	impl.setExpandable(expandable);
		impl.setLabelValue(labelValue);
		
		impl.setHasTag(true);
        
		// A hidden field set gets mode 0 and zero fixed width and height; a visible one uses
		// height mode 1 and width mode 2. FieldSetTagImpl's height sum reads need-box height for
		// modes 0 and 1 and minimum height for mode 2.
		if(hidden==true){
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}else{
			impl.setHeightMode(1);
			impl.setWidthMode(2);
		}
			
		impl.setTagType(6);
    	
		//获取父标签
		STagI parent=(STagI) getParent();
		if(parent==null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		int parentLevel=0;
		//从最近的FieldSet、Panel或Body标签取上级层次
		Tag pTag=getParent();
		// Walks up the ancestors and takes the level of the first FieldSet, Panel or Body found.
		// For example, directly inside a level-1 FieldSet, parentLevel becomes 1 and this tag's
		// level becomes 2.
		while(pTag!=null){
			if(pTag instanceof FieldSetTag){
				parentLevel=((FieldSetTag)pTag).getLevel();
				break;
			}
			else if(pTag instanceof PanelTag){
				parentLevel=((PanelTag)pTag).getLevel();
				break;
			}
			else if(pTag instanceof BodyTag){
				parentLevel=((BodyTag)pTag).getLevel();
				break;
			}else{
				pTag=pTag.getParent();
			}
		}
		// pTag is reset to the direct parent. Only when no container level was found does a second
		// walk look for a TabTag ancestor, which counts as level 1.
		pTag=getParent();
		if(parentLevel==0){
			while(pTag!=null){
				if(pTag instanceof TabTag){
					parentLevel=1;
					break;
				}else{
					pTag=pTag.getParent();
				}
			}
		}
		
		// A parent at level 2 is rejected; with no container or Tab found, parentLevel stays 0 and
		// the level becomes 1.
		if(parentLevel==2){
			throw new JspException("FieldSet标签最多只能嵌套两层");
		}
		this.level=parentLevel+1;
		
		impl.setLevel(this.level);
		// If the first walk found a level, pTag is still the direct parent here; otherwise it is
		// the Tab ancestor found, or null. Margins are zeroed in the Tab case, overriding the
		// values copied above.
		if(pTag instanceof TabTag){
			impl.setMarginLeft(0);
			impl.setMarginRight(0);
		}
		
		// The impl is registered with the parent only after all its settings are final.
		parent.addChild(impl);
        
        // Resets attributes to their defaults so a pooled tag instance starts clean; the parent
        // keeps the impl, only this tag's reference is dropped.
        this.release();
        return EVAL_PAGE;
    }



    @Override
    public void release()
    {
        super.release();
        this.impl=null;
    	this.name=null;
    	this.marginTop=10;
    	this.marginRight=10;
    	this.marginBottom=10;
    	this.marginLeft=10;
        this.domID=null;
        this.hidden=false;
        this.labelValue="";
        this.expandable=true;
        this.minHeight=50;
        this.level=1;
    }
    
	/**
	 * Delegates to impl, so it works only while a start/end cycle is in progress.
	 */
	public void addChild(SImpl tagImpl) throws JspException
	{
		this.impl.addChild(tagImpl);
	}


	@Override
	public List<SImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}
    
	//// Getters and setters start ////
    public void setName(String name)
	{
		this.name = name;
	}
    public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
    public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}
    public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}
    public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}
    public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}
    public boolean isHidden() {
		return hidden;
	}
	/**
     * @param labelValue the labelValue to set
     */
    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }



    /**
     * @return the expandable
     */
    public boolean isExpandable()
    {
        return expandable;
    }



    /**
     * @param expandable the expandable to set
     */
    public void setExpandable(boolean expandable)
    {
        this.expandable = expandable;
    }



	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}



	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}



	/**
	 * @return the minHeight
	 */
	public int getMinHeight() {
		return minHeight;
	}



	/**
	 * @param minHeight the minHeight to set
	 */
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
}
