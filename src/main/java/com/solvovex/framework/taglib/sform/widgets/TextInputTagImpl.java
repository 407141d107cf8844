/*
 * Renders a one-line text input widget for a form as HTML markup and as a JavaScript constructor
 * call, and picks one of two layouts by the global theme type, "default" or "ext". genHTML builds
 * an inner content block (the input, an optional date-picker icon, an optional percent cell, a
 * read-only mask label and a required marker). It then wraps that block in a table that holds
 * either the block alone or a label cell beside it. genJS wraps the output of toJSON, which merges
 * the superclass JSON with this widget's attributes, in `new STextInput(...)`.
 * calculateElementHeight estimates the rendered pixel height for a given width, using the same
 * theme split and the height of the label text.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 文本输入框实现类
 *
 */
public class TextInputTagImpl extends TextElement implements FormElementImplI {

    /**
     * Compared case-insensitively with "date" to decide whether a date-picker icon span is
     * emitted, and also sent to the client in the JSON.
     */
    private String       dataType;
    /**
     * Any mask containing '%' adds a narrow cell that shows a percent sign after the input; the
     * mask itself only reaches the client through the JSON.
     */
    private String       mask;
    private boolean      zeroDisplayAs0;

    /**
     * Defaults to 0 when never set and is only passed through in the JSON; this class enforces no
     * length itself.
     */
    private int          maxLength;
    private String       sourceType;
    private String       sourceMask;
    private String       tabFn;
    private String       onmouseover;
    private String       onmouseout;

    /**
     * A "label:content" ratio such as "1:3". With the ext theme and a label, it is split on ':'
     * and both parts are parsed as ints, so there it must be non-null, contain ':' and hold two
     * integers, or rendering and height calculation throw.
     */
    private String       widthScale;
    private String       formWidthScale;
    private String       invalideMessage;

    /**
     * Has an effect only together with a dataType of "date"; on its own it adds nothing.
     */
    private boolean      showDatePicBtn;
    private String       onkeyup;

    /**
     * Nothing to prepare: all state comes from setters and inherited fields before genHTML, genJS
     * or calculateElementHeight run.
     */
    @Override
    public void init() throws JspException {
    }

    /**
     * 生成HTML
     */
    @Override
    public String genHTML() throws JspException {

        // Stays empty for any theme other than "default" or "ext", so such a theme renders an
        // empty string.
        StringBuffer sb = new StringBuffer();
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {

            StringBuffer sbLabel = new StringBuffer();
            sbLabel.append("<div class=\"dw-sform-textinput-label\">");
            sbLabel.append(labelValue);
            sbLabel.append("</div>");

            StringBuffer sbContent = new StringBuffer();
            sbContent.append("<div style=\"position:relative; width:100%;\">    \t\t\t");
            sbContent.append("<table style=\"width:100%;\">");
            sbContent.append("\t\t<tbody>");
            sbContent.append("\t\t\t\t<tr>");

            sbContent.append("\t\t\t\t\t\t<td>");
            // tabIndex=-1 takes the input out of the keyboard tab order. The inline style copies
            // the font flags, the background (empty when null), align and fontColor. A hidden
            // widget is still emitted, only with display:none.
            sbContent.append("\t\t\t\t\t\t\t<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-textinput-widget\""
                             + "style=\"font-weight:"
                             + ((bold) ? "bold" : "normal")
                             + ";text-decoration:"
                             + ((underline) ? "underline" : "none")
                             + ";font-style:"
                             + ((oblique) ? "oblique" : "normal")
                             + ";background-color:"
                             + ((backgroundColor != null) ? backgroundColor : "")
                             + ";text-align:"
                             + align
                             + ";color:"
                             + fontColor
                             + ";" + ((!isHidden()) ? "" : "display:none;") + "\""
                             + "/>");

            // The icon id is domID plus "_laydate_icon", so it can be located from the widget's
            // own domID.
            if (dataType != null && "date".equalsIgnoreCase(dataType) && showDatePicBtn) {

                sbContent.append("<span class=\"dw-sform-textinput-datePicBtn\" id=\""+domID+"_laydate_icon"+"\"></span>");
            }
            sbContent.append("\t\t\t\t\t\t</td>");

            //如果输入框是百分比大小的，增加一个百分号标记
            if (mask != null && mask.indexOf("%")>-1){
                // A fixed 15px cell keeps the percent sign beside the input without taking width
                // from it.
                sbContent.append("\t\t\t\t\t\t<td style=\"width:15px;\">");
                sbContent.append("\t\t\t\t\t\t\t\t<div class=\"dw-sform-textinput-percentage\">%</div>");
                sbContent.append("\t\t\t\t\t\t</td>");
            }

            sbContent.append("\t\t\t\t</tr>");
            sbContent.append("\t\t</tbody>");
            sbContent.append("</table>");

            // The read-only mask label repeats the input's font styling and is visible only when
            // readonly is set; otherwise it gets display:none.
            sbContent.append("<label class=\"dw-sform-widget-readonlyMask\"" + "style=\"font-weight:" + ((bold) ? "bold" : "normal")
                             + ";text-decoration:" + ((underline) ? "underline" : "none") + ";font-style:"
                             + ((oblique) ? "oblique" : "normal") + ";background-color:"
                             + ((backgroundColor != null) ? backgroundColor : "") + ";text-align:" + align + ";color:"
                             + fontColor + ";" + ((readonly) ? "" : "display:none;") + "\"></label>");

            // In the default theme the required star sits in the content block and is hidden
            // unless required is set.
            sbContent.append("<span class=\"dw-sform-widget-required\"" + "style=\"" + ((required) ? "" : "display:none;")
                             + "\">*</span>");
            sbContent.append("</div>\t\t\t\t\t\t\t\t");

            // Without a label the content fills a single cell, and colspan has no effect on the
            // markup.
            if (labelValue == null) {

                sb.append("\t\t<table class=\"dw-sform-textinput\" id=\"" + domID + "\">\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");

            } else {

                sb.append("\t\t<table class=\"dw-sform-textinput\" id=\"" + domID + "\"> \t");
                sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t");

                // A header row of colspan empty th cells fixes the column grid. The label then
                // takes 1 column and the content takes colspan-1. Example: colspan 4 gives 4 th
                // cells, a label td of colspan 1 and a content td of colspan 3.
                for (int i = 1; i <= colspan; i++) {
                    sb.append("\t\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t");
                }
                sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td colspan=\"1\">\t\t\t\t\t\t\t\t");
                sb.append(sbLabel.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");

                sb.append("\t\t\t\t\t<td colspan=\"" + (colspan - 1) + "\">\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");

            }

        } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {

            // The label text span is emitted empty, because labelValue is not written into the
            // HTML in this theme, only into the JSON. The required star sits inside the label
            // block here.
            StringBuffer sbLabel = new StringBuffer();
            sbLabel.append("<div class=\"dw-sform-textinput-label-ext\">");
            sbLabel.append("<span class=\"dw-sform-textinput-label-text-ext\"></span>");
            sbLabel.append("<span class=\"dw-sform-widget-required-ext\"" + "style=\"" + ((required) ? "" : "display:none;")
                           + "\">*</span>");
            sbLabel.append("</div>");

            StringBuffer sbContent = new StringBuffer();
            sbContent.append("<div style=\"position:relative; width:100%;\">    \t\t\t");
            // This star shows only when the field is required and has no label. Combined with the
            // star in the label block, a required field shows exactly one star either way.
            sbContent.append("<span class=\"dw-sform-widget-requiredWithoutLabel-ext\"" + "style=\""
                             + ((required && labelValue == null) ? "" : "display:none;") + " left:-6px;top:-2px; \">*</span>");
            sbContent.append("<table style=\"width:100%;\">");
            sbContent.append("\t\t<tbody>");
            sbContent.append("\t\t\t\t<tr>");

            sbContent.append("\t\t\t\t\t\t<td>");
            sbContent.append("\t\t\t\t\t\t\t<input name=\"" + name
                             + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-textinput-widget-ext\"" + "style=\"font-weight:"
                             + ((bold) ? "bold" : "normal")
                             + ";text-decoration:"
                             + ((underline) ? "underline" : "none")
                             + ";font-style:"
                             + ((oblique) ? "oblique" : "normal")
                             + ";background-color:"
                             + ((backgroundColor != null) ? backgroundColor : "")
                             + ";text-align:"
                             + align
                             + ";color:"
                             + fontColor
                             + ";"
                             + ((!isHidden()) ? "" : "display:none;")
                             + "\""
                             + "/>");

            if (dataType != null && "date".equalsIgnoreCase(dataType) && showDatePicBtn) {

                sbContent.append("<span class=\"dw-sform-textinput-datePicBtn-ext\" id=\""+domID+"_laydate_icon"+"\"></span>");
            }

            sbContent.append("\t\t\t\t\t\t</td>");
            //如果输入框是百分比大小的，增加一个百分号标记
            if (mask != null && mask.indexOf("%")>-1){
                sbContent.append("\t\t\t\t\t\t<td style=\"width:15px;\">");
                sbContent.append("\t\t\t\t\t\t\t\t<div class=\"dw-sform-textinput-percentage-ext\">%</div>");
                sbContent.append("\t\t\t\t\t\t</td>");
            }
            sbContent.append("\t\t\t\t</tr>");
            sbContent.append("\t\t</tbody>");
            sbContent.append("</table>");

            sbContent.append("<label class=\"dw-sform-widget-readonlyMask-ext\"" + "style=\"font-weight:"
                             + ((bold) ? "bold" : "normal") + ";text-decoration:" + ((underline) ? "underline" : "none")
                             + ";font-style:" + ((oblique) ? "oblique" : "normal") + ";background-color:"
                             + ((backgroundColor != null) ? backgroundColor : "") + ";text-align:" + align + ";color:"
                             + fontColor + ";" + ((readonly) ? "" : "display:none;") + "\"></label>");

            // Unlike the default theme, the content block has no required span here; the two stars
            // above cover both cases.
            sbContent.append("</div>\t\t\t\t\t\t\t\t");

            if (labelValue == null) {

                sb.append("\t\t<table class=\"dw-sform-textinput-ext\" id=\"" + domID + "\">\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");

            } else {
                // Example: widthScale "1:3" gives labelColspan 1 and valueColspan 3. That produces
                // 4 header cells, a label td of colspan 1 and a content td of colspan 3.
                // Whitespace around each part is trimmed before parsing.
                int labelColspan = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
                int valueColspan = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));

                sb.append("\t\t<table class=\"dw-sform-textinput-ext\" id=\"" + domID + "\"> \t");
                sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t");

                for (int i = 1; i <= labelColspan + valueColspan; i++) {
                    sb.append("\t\t\t\t<th></th>\t\t\t\t\t\t\t\t\t\t");
                }
                sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t\t<td colspan=\"" + labelColspan + "\">\t\t\t\t\t\t\t\t");
                sb.append(sbLabel.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");

                sb.append("\t\t\t\t\t<td colspan=\"" + valueColspan + "\">\t\t\t\t");
                sb.append(sbContent.toString());
                sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t");
                sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t");

            }
        }
      
      
        return sb.toString();
    }

    /**
     * 生成JS
     */
    @Override
    public String genJS() throws JspException {

        // Any failure while building the JSON is rethrown as a JspException whose message names
        // this tag.
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("new STextInput(");
            sb.append(toJSON());
            sb.append(")");

            return sb.toString();
        } catch (Exception e) {
            throw new JspException("生成标签【textinput:" + name + "】属性JSON数据时出错！", e);
        }
    }

    /**
     * 生成JSON
     */
    @Override
    public String toJSON() throws JspException {
        try {
            // Starts from the superclass JSON so base attributes are kept, and the keys put below
            // overwrite same-named ones. In org.json, putting a null value removes the key, so
            // unset string attributes are absent rather than null.
            JSONObject jsonObject = new JSONObject(super.toJSON());

            jsonObject.put("dataType", dataType);
            jsonObject.put("mask", mask);
            jsonObject.put("zeroDisplayAs0", zeroDisplayAs0);
            jsonObject.put("sourceType", sourceType);
            jsonObject.put("maxLength", maxLength);
            jsonObject.put("sourceMask", sourceMask);
            jsonObject.put("mask", mask);
            jsonObject.put("tabFn", tabFn);
            jsonObject.put("onmouseover", onmouseover);
            jsonObject.put("onmouseout", onmouseout);
            jsonObject.put("invalideMessage", invalideMessage);
            jsonObject.put("widthScale", widthScale);
            jsonObject.put("formWidthScale", formWidthScale);
            jsonObject.put("labelValue", labelValue);
            jsonObject.put("colspan", colspan);
            jsonObject.put("onkeyup", onkeyup);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }

    }

    /**
     * Returns the same colspan that the default theme uses as the table's column count.
     */
    @Override
    public int getItemColspan() {
        return colspan;
    }

    @Override
    public boolean getNextFollowed() {
        return nextTagFollowed;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
        this.zeroDisplayAs0 = zeroDisplayAs0;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setSourceMask(String sourceMask) {
        this.sourceMask = sourceMask;
    }

    public void setShowDatePicBtn(boolean showDatePicBtn) {
        this.showDatePicBtn = showDatePicBtn;
    }

    public String getOnmouseover() {
        return onmouseover;
    }

    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    public String getOnmouseout() {
        return onmouseout;
    }

    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }

    public String getWidthScale() {
        return widthScale;
    }

    public void setWidthScale(String widthScale) {
        this.widthScale = widthScale;
    }

    /**
     * Writes the inherited colspan that genHTML and calculateElementHeight read.
     */
    @Override
    public void setItemColspan(int colspan) {
        this.colspan = colspan;
    }

    public String getFormWidthScale() {
        return formWidthScale;
    }

    public void setFormWidthScale(String formWidthScale) {
        this.formWidthScale = formWidthScale;
    }

    @Override
    public int calculateElementHeight(int width) throws JspException {
        // A width of zero or less yields a height of 0 without consulting the theme.
        if (width <= 0)
            return 0;
        int realHeightPX = 0;
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {

            /** 控件的实际高度  */
            int widgetHeight = FormElement.FORM_TEXTINPUT_HEIGHT;
            /** 左右padding均为6px */
            int labelContentWidth = (width / colspan) - 6 - 6;
            // The label width is this element's share of the width, minus 6px of padding on each
            // side. Example: width 400 and colspan 4 give 100 - 12 = 88px for the label text.
            int labelHeight = FormUtil.calcTextContentHeight(labelValue, labelContentWidth);
            /** 元素的总高度是控件高度和标签高度的最大值 */
            int jspContentHeight = (widgetHeight >= labelHeight) ? widgetHeight : labelHeight;
            /** 控件本身上下均有1px的border,上下padding均为9px */
            int divHeight = 9 + jspContentHeight + 9 + 1 + 1;
            // Adds 9px of padding above and below plus a 1px border on each side. Example: if the
            // larger of the widget and label heights is 30, the total is 9+30+9+1+1 = 50.
            realHeightPX = divHeight;
        } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {

            /** 控件的实际高度  */
            int widgetHeight = 38;
            // Without a label this stays 0, so the height is simply the 38px widget height.
            int labelHeight = 0;
            if (labelValue != null) {
                int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
                int contentScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
                // The label's share of the width follows widthScale, minus 10px of padding per
                // side. Example: width 400 and "1:3" give 400*1/4 = 100, minus 20 = 80px. The
                // integer multiply happens before the divide, so less precision is lost.
                int labelContentWidth = ((width * labelScale) / (labelScale + contentScale)) - 10 - 10;

                String labelvalue = labelValue;
                if (required) {
                    // The star is counted in the measured text because the ext label block renders
                    // it alongside the label text.
                    labelvalue = "*" + labelvalue;
                }

                // Adds 5px above and 5px below the wrapped text height.
                labelHeight = FormUtil.calcTextContentHeight(labelvalue, labelContentWidth) + 5 + 5;
            }

            /** 元素的总高度是控件高度和标签高度的最大值 */
            int jspContentHeight = (widgetHeight > labelHeight) ? widgetHeight : labelHeight;
            // In the ext theme no extra padding or border is added beyond the larger of the two
            // heights.
            realHeightPX = jspContentHeight;
        }

        return realHeightPX;
    }

    public void setTabFn(String tabFn) {
        this.tabFn = tabFn;
    }

    public void setInvalideMessage(String invalideMessage) {
        this.invalideMessage = invalideMessage;
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }
}
