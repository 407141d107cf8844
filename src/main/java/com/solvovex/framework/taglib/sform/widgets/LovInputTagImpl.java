/*
 * Renders a text field paired with a LOV button as an HTML table fragment and a matching
 * JavaScript constructor call, with the markup picked by the global ThemeNames.THEME_TYPE
 * ("default" or "ext"; any other value yields empty strings). genHTML first builds the widget
 * cells, either an editable input or a read-only input with a reset span. It then wraps them in an
 * outer table, with a label cell when labelValue is set. genJS emits "new SLovInput(...)" around
 * the JSON from toJSON, which adds this tag's settings to the parent's JSON; in the ext theme,
 * child tags' HTML and script are added too. The setters must run before genHTML, genJS and
 * calculateElementHeight, which only read the fields.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入框带lov组件，既可以手动输入也可以添加一个lov按钮获取值<br>
 */
public class LovInputTagImpl extends TextElement implements FormElementImplI
{
    /**
     * Never read in this class except by toJSON, which sends the string through unchanged.
     */
    private String fillMapping;          //选中lov数据后的回填映射
    /**
     * Stays 0 when setMaxLength is never called, and toJSON then sends that 0.
     */
    private int maxLength;          //输入长度限制
    private String lovUrl;               //lov的url
    private String lovJS;               //点击lov按钮后自定义触发的js代码
    private String jsAfterFill;               //点击lov按钮后，设置完字段后自定义执行的js代码
    private String fieldsClearOnChange;         //值改变后需要清空的域
    /**
     * Defaults to false, so unless setEnterable(true) is called, genHTML renders the read-only
     * input with the reset span instead of the editable one.
     */
    private boolean enterable;                  //lov是否可以手工输入值

    /**
     * Only set through its setter and sent by toJSON under a key with the same spelling.
     */
    private String invalideMessage;        //无效信息

    /**
     * Expected as two integers separated by a colon, label part first, for example "1:3". It is
     * parsed only in the ext theme when a label is present. A null value, a missing colon or a
     * non-number makes genHTML and calculateElementHeight throw.
     */
    private String widthScale; //单元格的宽度比例
    /**
     * Only passed through toJSON; no layout code here parses it.
     */
    private String formWidthScale; //form的宽度比例

    /**
     * Does nothing; all state arrives through setters and inherited fields before generation.
     */
    public void init() throws JspException
    {

    }

    public String genHTML() throws JspException
    {
        //labelValue为Null,直接生成输入框本身,否则生成新的html模板，加入label

        StringBuffer sb = new StringBuffer();

        // The content fragment is built first and is then placed in either a one-cell table or a
        // label-plus-content table. If THEME_TYPE matches neither branch, the method returns an
        // empty string.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            StringBuffer sbLabel = new StringBuffer();
            // Concatenates labelValue raw, but this fragment is only used in the branch where
            // labelValue is non-null.
            sbLabel.append("<div class=\"dw-sform-lovinput-label\" >" + labelValue + "</div>");
            StringBuffer sbContent = new StringBuffer();
            // The content is a two-column table (input cell, then a 22px button cell), followed by
            // the read-only mask label and the required marker.
            sbContent.append("<div style=\"position:relative;width:100%;\">");
            sbContent.append("<table style=\"width:100%;\">");
            sbContent.append("\t\t<thead>");
            sbContent.append("\t\t\t\t<tr>");
            sbContent.append("\t\t\t\t\t\t<th></th>");
            sbContent.append("\t\t\t\t\t\t<th></th>");
            sbContent.append("\t\t\t\t</tr>");
            sbContent.append("\t\t</thead>");
            sbContent.append("\t\t<tbody>");
            sbContent.append("\t\t\t\t<tr>");
            //输入框
            if (this.enterable)
            {
                sbContent.append("<td>");
                // A null backgroundColor becomes an empty "background-color:;" declaration. align
                // and fontColor are concatenated directly, so a null value would print as the text
                // "null".
                sbContent.append("\t\t\t\t\t<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-lovinput-widget\" " +
                        ((title != null && !"".equals(title)) ? ("title=\"" + title + "\"") : "") +
                        "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";" +
                        "background-color:" + (backgroundColor != null ? backgroundColor : "") + ";" +
                        "text-align:" + align + ";" +
                        "color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "/>");
                sbContent.append("\t\t\t\t\t\t</td>");
                sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
                sbContent.append("\t\t\t\t\t\t\t<div class=\"dw-sform-lovinput-lovbtn\"></div>");
                sbContent.append("\t\t\t\t\t\t</td>");
            }
            else
            {
                sbContent.append("<td>");
                sbContent.append("<div class=\"dw-sform-lovinput-disableEdit\">");
                sbContent.append("<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-lovinput-disableEdit-label\" readonly=\"readonly\" " +
                        " style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";" +
                        "background-color:" + (backgroundColor != null ? backgroundColor : "") + ";" +
                        "text-align:" + align + ";" +
                        "color:" + fontColor + ";" + "\"></input>");
                sbContent.append("<span class=\"dw-sform-lovinput-disableEdit-lovResetBtn\"></span>");
                sbContent.append("</div>");
                sbContent.append("</td>");
                //lov按钮
                sbContent.append("<td style=\"width:22px;\">");
                sbContent.append("<div class=\"dw-sform-lovinput-disableEdit-lovbtn\"></div>");
                sbContent.append("</td>");
            }

            sbContent.append("\t\t\t\t</tr>");
            sbContent.append("\t\t</tbody>");
            sbContent.append("</table>");
            // The mask label repeats the input's font styling and is visible only when readonly is
            // true; otherwise it is emitted with display:none.
            sbContent.append("<label class=\"dw-sform-widget-readonlyMask\" style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";" +
                    "background-color:" + (backgroundColor != null ? backgroundColor : "") + ";" +
                    "text-align:" + align + ";" +
                    "color:" + fontColor + ";" + (readonly ? "" : "display:none;") + "\"></label>");
            // The star stays in the markup either way; required only toggles its display.
            sbContent.append("<span class=\"dw-sform-widget-required\"style=\"" + (required ? "" : "display:none;") + "\">*</span>");
            sbContent.append("</div>\t\t\t");

            //拼装
            if (labelValue == null)//无label, colspan为1
            {
                sb.append("\t\t<table class=\"dw-sform-lovinput\" id=\"" + domID + "\">\t\t\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
            }
            else//有label，colspan可变
            {
                sb.append("\t\t<table class=\"dw-sform-lovinput\" id=\"" + domID + "\"> \t\t\t");
                sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                // The header row has colspan empty th cells to fix the column count. The label
                // then takes one column and the content takes the rest. For example, colspan 3
                // gives 3 th cells, a label cell with colspan 1 and a content cell with colspan 2.
                for (int i = 1; i <= colspan; i++)
                {
                    sb.append("\t\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t\t\t");
                }
                sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td colspan=\"1\">\t\t\t\t\t\t\t\t\t\t");
                sb.append(sbLabel.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td colspan=\"" + (colspan - 1) + "\">\t\t\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
            }
        }
        else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            // In the ext theme the label text span is emitted empty, so labelValue reaches the
            // page only through toJSON. The required star sits in this label block.
            StringBuffer sbLabel = new StringBuffer();
            sbLabel.append("<div class=\"dw-sform-lovinput-label-ext\">");
            sbLabel.append("<span class=\"dw-sform-lovinput-label-text-ext\"></span>");
            sbLabel.append("<span class=\"dw-sform-widget-required-ext\"" + "style=\"" + (required ? "" : "display:none;") + "\">*</span>");
            sbLabel.append("</div>");
            StringBuffer sbContent = new StringBuffer();
            sbContent.append("<div style=\"position:relative;width:100%;\">");
            // This second star is shown only when the field is required and has no label, so
            // exactly one star is visible for a required field.
            sbContent.append("<span class=\"dw-sform-widget-requiredWithoutLabel-ext\"" + "style=\"" + (required && labelValue == null ? "" : "display:none;") + "\">*</span>");
            sbContent.append("<table style=\"width:100%;\">");
            sbContent.append("\t\t<tbody>");
            sbContent.append("\t\t\t\t<tr>");
            //输入框
            if (this.enterable)
            {
                sbContent.append("\t\t\t\t\t\t<td>");
                sbContent.append("\t\t\t\t\t\t\t\t<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-lovinput-widget-ext\" " +
                        ((title != null && !"".equals(title)) ? ("title=\"" + title + "\"") : "") +
                        "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";" +
                        "background-color:" + (backgroundColor != null ? backgroundColor : "") + ";" +
                        "text-align:" + align + ";" +
                        "color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "/>");
                sbContent.append("\t\t\t\t\t\t</td>");
                sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
                sbContent.append("\t\t\t\t\t\t\t\t<div class=\"dw-sform-lovinput-lovbtn-ext\" ></div>");
                sbContent.append("\t\t\t\t\t\t</td>");
                //生成图片按钮
                for (int i = 0; i < getChildren().size(); i++)
                {
                    String html = getChildren().get(i).genHTML();
                    if (html != null && !("".equals(html)))
                    {
                        sbContent.append("\t\t\t\t\t\t<td style=\"width:32px;display:none;\" class=\"dw-lovinput-picbutton\">");
                        sbContent.append(html);
                        sbContent.append("\t\t\t\t\t\t</td>");
                    }
                }
            }
            else
            {
                sbContent.append("<td>");
                sbContent.append("<div class=\"dw-sform-lovinput-disableEdit-ext\">");
                sbContent.append("<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-lovinput-disableEdit-label-ext\" readonly=\"readonly\" " +
                        " style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";" +
                        "background-color:" + (backgroundColor != null ? backgroundColor : "") + ";" +
                        "text-align:" + align + ";" +
                        "color:" + fontColor + ";" + "\"></input>");
                sbContent.append("<span class=\"dw-sform-lovinput-disableEdit-lovResetBtn-ext\"></span>");
                sbContent.append("</div>");
                sbContent.append("</td>");
                //lov按钮
                sbContent.append("<td style=\"width:22px;\">");
                sbContent.append("<div class=\"dw-sform-lovinput-disableEdit-lovbtn-ext\"></div>");
                sbContent.append("</td>");
                //生成图片按钮
                for (int i = 0; i < getChildren().size(); i++)
                {
                    String html = getChildren().get(i).genHTML();
                    if (html != null && !("".equals(html)))
                    {
                        sbContent.append("\t\t\t\t\t\t<td style=\"width:32px;display:none;\" class=\"dw-lovinput-picbutton\">");
                        sbContent.append(html);
                        sbContent.append("\t\t\t\t\t\t</td>");
                    }
                }
            }

            sbContent.append("\t\t\t\t</tr>");
            sbContent.append("\t\t</tbody>");
            sbContent.append("</table>");
            sbContent.append("<label class=\"dw-sform-widget-readonlyMask-ext\" style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";" +
                    "background-color:" + (backgroundColor != null ? backgroundColor : "") + ";" +
                    "text-align:" + align + ";" +
                    "color:" + fontColor + ";" + (readonly ? "" : "display:none;") + "\"></label>");
            sbContent.append("</div>\t\t\t");

            //拼装
            if (labelValue == null)//无label, colspan为1
            {
                sb.append("\t\t<table class=\"dw-sform-lovinput-ext\" id=\"" + domID + "\">\t\t\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
            }
            else//有label，colspan可变
            {
                //根据widthScale解析每个跨了多少个tdcell组成
                int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
                int valueScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));

                sb.append("\t\t<table class=\"dw-sform-lovinput-ext\" id=\"" + domID + "\"> \t\t\t");
                sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                // The header cell count is labelScale + valueScale so that the two colspans below
                // fill the row exactly.
                for (int i = 1; i <= labelScale + valueScale; i++)
                {
                    sb.append("\t\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t\t\t");
                }
                sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td colspan=\"" + labelScale + "\">\t\t\t\t\t\t\t\t\t\t");
                sb.append(sbLabel.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td colspan=\"" + valueScale + "\">\t\t\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
            }
        }

        return sb.toString();
    }

    /**
     * Returns an empty string for an unknown theme. Any exception, whether from toJSON or from a
     * child's genJS, is rethrown as a JspException that names this tag.
     */
    public String genJS() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            sb.append("new SLovInput(");
            try
            {
                sb.append(this.toJSON());
            }
            catch (Exception e)
            {
                throw new JspException("生成标签【lovInput:" + name + "】属性JSON数据时出错！", e);
            }
            sb.append(")");
        }
        else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            // The cast requires getChildren() to return an ArrayList at runtime; a different list
            // type would fail here with a ClassCastException.
            ArrayList<SImpl> childTagList = (ArrayList<SImpl>) getChildren();
            // The ext output is an immediately invoked function that returns the new SLovInput.
            // The JSON is the first constructor argument, and each child's non-empty script is
            // appended as a further argument in child order.
            sb.append("(function(){");
            sb.append("return new SLovInput(");
            try
            {
                sb.append(this.toJSON());
                //激活子标签
                for (int i = 0; i < childTagList.size(); i++)
                {
                    // Empty or null child scripts are skipped, so no stray comma reaches the
                    // argument list.
                    String tagJS = childTagList.get(i).genJS();
                    if (tagJS != null && !"".equals(tagJS))
                    {
                        sb.append("," + tagJS);
                    }
                }
            }
            catch (Exception e)
            {
                throw new JspException("生成标签【lovInput:" + name + "】属性JSON数据时出错！", e);
            }
            sb.append("\t\t");
            sb.append(");");
            sb.append("}())");
        }
        return sb.toString();
    }

    /**
     * Parses the parent's JSON string, adds or overwrites this tag's keys, and serializes again.
     * Keys such as colspan and labelValue replace any values the parent wrote. With org.json,
     * putting a null value removes the key, so unset string fields are left out of the output. A
     * JSONException from parsing or from put is wrapped in a JspException.
     */
    public String toJSON() throws JspException
    {
        try
        {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);

            jsonObject.put("fillMapping", fillMapping);
            // maxLength and enterable are primitives, so they are always present in the output,
            // even when they hold their defaults of 0 and false.
            jsonObject.put("maxLength", maxLength);
            jsonObject.put("lovUrl", lovUrl);
            jsonObject.put("lovJS", lovJS);
            jsonObject.put("jsAfterFill", jsAfterFill);
            jsonObject.put("fieldsClearOnChange", fieldsClearOnChange);
            jsonObject.put("enterable", enterable);
            jsonObject.put("invalideMessage", invalideMessage);
            jsonObject.put("colspan", colspan);
            jsonObject.put("labelValue", labelValue);
            jsonObject.put("widthScale", widthScale);
            jsonObject.put("formWidthScale", formWidthScale);
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * Exposes the inherited colspan, which the default-theme layout, the height calculation and
     * toJSON all read.
     */
    public int getItemColspan()
    {
        return this.colspan;
    }

    /**
     * Returns the inherited nextTagFollowed flag as it stands; nothing in this class sets it.
     */
    public boolean getNextFollowed()
    {
        return nextTagFollowed;
    }

    public String getName()
    {
        return this.name;
    }

    public void setFillMapping(String fillMapping)
    {
        this.fillMapping = fillMapping;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void setLovUrl(String lovUrl)
    {
        this.lovUrl = lovUrl;
    }

    public void setLovJS(String lovJS)
    {
        this.lovJS = lovJS;
    }

    public void setJsAfterFill(String jsAfterFill)
    {
        this.jsAfterFill = jsAfterFill;
    }

    public void setFieldsClearOnChange(String fieldsClearOnChange)
    {
        this.fieldsClearOnChange = fieldsClearOnChange;
    }

    public String getWidthScale()
    {
        return widthScale;
    }

    public void setWidthScale(String widthScale)
    {
        this.widthScale = widthScale;
    }

    public String getFormWidthScale()
    {
        return formWidthScale;
    }

    public void setFormWidthScale(String formWidthScale)
    {
        this.formWidthScale = formWidthScale;
    }

    /**
     * Writes the inherited colspan field, so it changes the default-theme column split, its label
     * width in calculateElementHeight and the JSON value together.
     */
    public void setItemColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public void setEnterable(boolean enterable)
    {
        this.enterable = enterable;
    }

    /**
     * 计算Element的高度，由于高度对于固定值，所以width没有的话返回0
     *
     * @param width 所属列的宽度
     */
    public int calculateElementHeight(int width) throws JspException
    {
        // Returns 0 before any theme check when width is zero or negative; an unknown theme also
        // returns 0.
        if (width <= 0) return 0;
        int hight = 0;
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            hight = FormElement.FORM_LOVINPUT_HEIGHT;//form中lovInput的固定高度

            // The label gets one column's share minus 6 pixels on each side. For example, width
            // 300 and colspan 3 give 300/3 - 12 = 88 pixels. Integer division truncates, and
            // colspan 0 would throw an ArithmeticException.
            int labelContentWidth = width / colspan - 6 - 6;
            int labelHight = FormUtil.calcTextContentHeight(this.labelValue, labelContentWidth);

            hight = (hight > labelHight ? hight : labelHight);
            // Adds 9 + 9 + 1 + 1 + 1 = 21 to the larger of the fixed height and the label height.
            hight = hight + 9 + 9 + 1 + 1 + 1;//+上下border与Label为1（0.75）的高度
        }
        else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            // Without a label, labelHight stays 0, so the result is exactly 38.
            hight = 38;//form中lovInput的固定高度

            int labelHight = 0;
            if (labelValue != null)
            {
                int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
                int contentScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
                // The label gets the labelScale share of the width minus 10 pixels on each side.
                // For example, width 400 with "1:3" gives 400*1/4 - 20 = 80 pixels. Multiplying
                // before dividing keeps more precision under integer arithmetic.
                int labelContentWidth = width * labelScale / (labelScale + contentScale) - 10 - 10;
                //必须要考虑*的宽度
                String labelvalue = labelValue;
                // A star is prepended when required so that it counts toward the wrapped width,
                // matching the star rendered in the ext label block.
                if (this.required)
                {
                    labelvalue = "*" + labelvalue;
                }
                labelHight = FormUtil.calcTextContentHeight(labelvalue, labelContentWidth);
                // Adds 5 pixels above and below the label text before comparing it with the
                // 38-pixel widget height.
                labelHight = labelHight + 5 + 5;
            }
            hight = (hight > labelHight ? hight : labelHight);
        }
        return hight;
    }

    public void setInvalideMessage(String invalideMessage)
    {
        this.invalideMessage = invalideMessage;
    }
}
