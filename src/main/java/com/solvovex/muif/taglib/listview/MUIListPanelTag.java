/*
 * JSP body tag for a list panel container. It creates a MUIListPanelTagImpl at the start tag, so
 * nested tags can add their components to it while the body runs. At the end tag it converts the
 * height and width attributes into layout modes and fixed content sizes, sets tag type 0 and
 * registers the impl with the enclosing MUISTagI. Afterwards it puts back the raw attributes,
 * clears generated values and drops the impl, so addChild and getChildren work only between start
 * and end.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

@SuppressWarnings({"Convert2Diamond", "Duplicates"})
public class MUIListPanelTag extends BodyTagSupport implements MUISTagI{
	private static final long serialVersionUID = 1L;
	private String name=null;
	private String height=null;
	private String width=null;
	private String domID=null;
	private MUIListPanelTagImpl impl=null;
	
	@Override
	public int doStartTag() throws JspException {
		 // Example value: "mui_listview_" followed by a UUID, used as the default name when none
		 // was given.
		 domID="mui_listview_"+StringUtil.getUUID();
		 if(name==null||"".equals(name)){
			 name=domID;
		 }
		 impl=new MUIListPanelTagImpl();
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setDomID(domID);
		impl.setName(name);
		impl.setHeight(height);
		impl.setWidth(width);
		impl.setTagType(0);
		// The parsing below strips "px" from the fields themselves, so the raw values are saved
		// here and put back after registration for a reused handler.
		String rawHeight=height, rawWidth=width;
		// "fit" gives mode 1, any other non-empty value gives mode 0 with a fixed content height,
		// and null or empty gives mode 2. Example: "120px" becomes "120" and then 120. A value
		// such as "50%" makes Integer.parseInt throw NumberFormatException.
		if("fit".equals(height)) {
		    impl.setHeightMode(1);
        } else if(height!=null && !"".equals(height)){
            if(height.indexOf("px")>-1){
                height = height.substring(0,height.length()-2);
            }
            impl.setHeightMode(0);
            impl.setFixContentHeight(Integer.parseInt(height));
        }else{
            impl.setHeightMode(2);
        }

        // Width follows the same rule as height. For example "300" gives mode 0 with a fixed width
        // of 300, and an absent width gives mode 2.
        if("fit".equals(width)) {
            impl.setWidthMode(1);
        } else if(width!=null && !"".equals(width)){
            if(width.indexOf("px")>-1){
                width = width.substring(0,width.length()-2);
            }
            impl.setWidthMode(0);
            impl.setFixContentWidth(Integer.parseInt(width));
        }else{
            impl.setWidthMode(2);
        }

		MUISTagI parent=(MUISTagI) this.getParent();
		if(parent!=null){
			parent.addChild(impl);
		}else{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		// Restores the attribute text exactly as written, undoing the "px" stripping done above.
		height=rawHeight;
		width=rawWidth;
		// Clears the name only when it was defaulted from domID, so an explicit name survives
		// reuse.
		if(domID.equals(name)){
			name=null;
		}
		domID=null;
		impl=null;
		return EVAL_PAGE;
	}

	public void release(){
    	super.release();
    	name=null;
    	height=null;
    	width=null;
    	domID=null;
    	impl=null;
    }

	// Nested tags call this while the body is evaluated. At that point impl exists; outside the
	// start and end window it is null and this call would throw NullPointerException.
	public void addChild(MUISImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setWidth(String width) {
		this.width = width;
	}

}
