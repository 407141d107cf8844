/*
 * Server-side model of a list tabula container that produces no HTML and emits one JavaScript
 * expression creating a MUIListTabula. init sets display type 0 on every child and expects all
 * children to have been added already, which the tag's end handler ensures. genJS passes the
 * container's JSON first and then each child's script as a further constructor argument. toJSON
 * adds domID, the raw height and width text, and name to the superclass JSON. Both size methods
 * report zero.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class MUIListTabulaTagImpl extends MUIListViewSImpl {
    private String name;
    private String height;
    private String width;
    private String domID;

    public void init() throws JspException {
        // Changes each child currently attached. A child added after this call keeps its own
        // display type.
        for(int i=0;i<this.getChildren().size();i++){
            this.getChildren().get(i).setDisplayType(0);
        }
    }

    public String genHTML() throws JspException {
        return "";
    }


    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();

        sb.append("(function(){")
                .append("\t\treturn new MUIListTabula(")
                .append(this.toJSON());
        // Child scripts that are null or empty are left out, so the argument list holds only real
        // components. Example: children emitting A and B give "new MUIListTabula(json,A,B)".
        for(int i=0;i<this.getChildren().size();i++){
            String tagJS=this.getChildren().get(i).genJS();
            if(tagJS!=null && !"".equals(tagJS)){
                sb.append(","+tagJS);
            }
        }

        sb.append("\t\t);")
                .append("}())");
        return sb.toString();
    }

    public void addAfterInitJS(String afterInitJS) throws JspException {
        // Forwards the script up the tree and fails when this container has no parent.
        MUISImpl parent=this.getParent();
        if(parent==null){
            throw new JspException("解析【MUIListTabulaTagImpl】时，找不到父元素。");
        }
        parent.addAfterInitJS(afterInitJS);
    }

    public String toJSON() throws JspException {

        try{
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", this.domID);
            jsonObject.put("height", this.height);
            jsonObject.put("width", this.width);
            jsonObject.put("name", this.name);
            return jsonObject.toString();
        }catch (JSONException ex) {
            throw new JspException(ex);
        }


    }

    /**
     * Zero for both height and width.
     */
    public int calculateHeight() throws JspException {
        return 0;
    }

    public int calculateWidth() throws JspException {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * gets listTabula name.
     *
     * @return name of listTabula
     */
    public String getName() {
        return name;
    }
    public void setWidth(String width) {
        this.width = width;
    }
    public String getWidth() {
        return width;
    }
    public void setHeight(String height) {
        this.height = height;
    }
    public String getHeight() {
        return height;
    }
    public void setDomID(String domID) {
        this.domID = domID;
    }
    public String getDomID() {
        return domID;
    }

}
