/*
 * JSP tag handler for a multi-edit-type grid column. doStartTag creates the impl and resolves the
 * head label, and nested menu tags add their menus to that impl through addPopMenu. doEndTag
 * copies width, visibility, readonly, required and the inherited head and tail styling onto the
 * impl. It then registers the impl with the enclosing GridColumnsTag and resets the handler.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GridMultiEditTypeTag extends GridColumnElement{

    private static final long serialVersionUID =1L;
    
    @BizSceneTagAttr
	private String  width="160";							//列宽度
    @BizSceneTagAttr
	private boolean 	widthFixed=false;					//true列宽度不能调整										default:false
    @BizSceneTagAttr
	private boolean 	hidden=false;						//是否隐藏列 													default: false
    @BizSceneTagAttr
	private boolean readonly = false;						//是否只读 								default: false
    @BizSceneTagAttr
    private boolean required=false;					//是否非空

    /**
     * Package-private, and non-null only between doStartTag and release().
     */
    GridMultiEditTypeTagImpl impl=null;
    
    @Override
    public int doStartTag() throws JspException {
    	// created here so nested pop-up menu tags can attach to it
    	impl=new GridMultiEditTypeTagImpl();
    	// A missing head becomes empty before the label lookup, so LabelValueUtil never receives
    	// null.
    	if (head==null) head="";
    	head=LabelValueUtil.getLabelValue(head);
        return Tag.EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException {
    	// Unlike the icon and selection-help tags, no defaults are set for name or tailAlign, so
    	// they are passed on as they are.
    	impl.setHead(head);
    	impl.setHidden(hidden);
    	impl.setReadonly(readonly);
    	impl.setRequired(required);
    	impl.setName(name);
    	impl.setTail(tail);
    	impl.setTailAlign(tailAlign);
    	impl.setWidth(width);
    	impl.setWidthFixed(widthFixed);
    	
    	impl.setHeadBold(headBold);
    	impl.setHeadFontColor(headFontColor);
    	impl.setHeadOblique(headOblique);
    	impl.setTailBold(tailBold);
    	impl.setTailFontColor(tailFontColor);
    	impl.setTailOblique(tailOblique);
    	
    	// Checked only after the impl is filled; on failure nothing is added to a parent.
    	if( !( this.getParent() instanceof GridColumnsTag) )
    		throw new JspException("名称为【"+name+"】的【gridHyperlink】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
    	
    	GridColumnsTag gt = (GridColumnsTag)this.getParent();
    	gt.addColumn(impl);
    	// Runs before release() clears this handler's fields.
    	impl.attachBizSceneTagInfo(this);
    	
    	release();
        return super.doEndTag();
    }

    @Override
    public void release() {
    	super.release();
    	
    	// These values must match the field initializers, since release() restores them for reuse.
    	width="160";			
		widthFixed=false;	
        hidden=false;
        readonly = false;					
        required=false;
        
        impl=null;				
    }

	/**
	 * Only valid while impl exists; a call before doStartTag or after release() finds it null.
	 */
	@Override
	public void addPopMenu(GridPopMenuI popMenu) {
		impl.addPopMenu(popMenu);		
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

}
