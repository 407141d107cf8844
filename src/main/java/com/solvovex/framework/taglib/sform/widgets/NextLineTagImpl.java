/*
 * A form element standing for a row break: it renders no HTML, reports zero columns and zero
 * height, has no name and ignores values; its only output is JavaScript built from toJSON.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

public class NextLineTagImpl extends FormElement implements FormElementImplI {

    @Override
    public void init() throws JspException {

    }

    @Override
    public String genHTML() throws JspException {

        return null;
    }

    @Override
    public String genJS() throws JspException {
        try {
            // Builds an immediately invoked function that returns new SNextLine(json), with json
            // taken from the inherited toJSON; any failure is rethrown as a JspException naming
            // nextLine.
            StringBuffer sb = new StringBuffer();
            sb.append("(function(){");

            sb.append("\t\treturn new SNextLine(");

            sb.append(this.toJSON());

            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        } catch (Exception e) {
            throw new JspException("生成标签【nextLine】属性JSON数据时出错！", e);
        }
    }

    @Override
    public String toJSON() throws JspException {
        return super.toJSON();
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public int getItemColspan() {
        return 0;
    }

    @Override
    public void setItemColspan(int colspan) {

    }

    @Override
    public boolean getNextFollowed() {
        return false;
    }

    @Override
    public int calculateElementHeight(int width) throws JspException {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

}
