/*
 * JSP body tag for a list tabula container. It creates a MUIListTabulaTagImpl at the start tag, so
 * nested tags can add their components to it while the body runs. At the end tag it converts
 * height and width into layout modes and fixed content sizes the same way the panel tag does, sets
 * tag type 2, runs the impl's init and registers the impl with the parent. It then calls release,
 * which clears every attribute. Unlike the panel tag, it restores no raw values, so a reused
 * handler starts empty.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

@SuppressWarnings({"Convert2Diamond", "Duplicates"})
public class MUIListTabulaTag extends BodyTagSupport implements MUISTagI{
    private static final long serialVersionUID = 1L;
    private String name=null;
    private String height=null;
    private String width=null;
    private String domID=null;
    private MUIListTabulaTagImpl impl=null;

    @Override
    public int doStartTag() throws JspException {
        // Example value: "mui_listview_" followed by a UUID. The name defaults to it when no name
        // was given.
        domID="mui_listview_"+StringUtil.getUUID();
        if(name==null||"".equals(name)){
            name=domID;
        }
        impl=new MUIListTabulaTagImpl();
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {
        impl.setDomID(domID);
        impl.setName(name);
        impl.setHeight(height);
        impl.setWidth(width);
        impl.setTagType(2);
        // "fit" gives mode 1, a non-empty value gives mode 0 with a fixed size, and null or empty
        // gives mode 2. Example: "80px" becomes 80, and "auto" makes Integer.parseInt throw
        // NumberFormatException.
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

        // Width follows the same three-way rule, and "px" is removed from the field itself.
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

        // The body has been evaluated by now, so every nested child is already attached and init
        // can reach all of them before the impl goes to the parent.
        impl.init();

        MUISTagI parent=(MUISTagI) this.getParent();
        if(parent!=null){
            parent.addChild(impl);
        }else{
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }

        // Clears every field, including the "px"-stripped sizes and impl, so nothing carries over
        // to the next use.
        release();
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

    // Works only between start and end, while impl is set; after release it is null.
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
