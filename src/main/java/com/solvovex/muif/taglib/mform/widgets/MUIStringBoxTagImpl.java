/*
 * Renders a single-line text input form widget as HTML markup and as a JavaScript constructor
 * call. genHTML builds a value area (a text input plus a read-only overlay label) and a suffix
 * area that holds the HTML of every child element. It wraps them in a table that gains a label
 * column only when labelValue is non-null. genJS emits "new MUIStringBox(" followed by toJSON's
 * output and each child's non-empty script. toJSON adds mask and maxLength to the JSON inherited
 * from MUITextElement, and calculateElementHeight reports the shared text-input height unless the
 * widget is hidden.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIStringBoxTagImpl extends MUITextElement implements MUIFormElementImplI
{

    // 配置属性
    private String mask;

    /**
     * Holds 0 when never set, and is passed to the client unchanged through toJSON.
     */
    private int    maxLength;

    /**
     * Does nothing, so rendering needs no preparation step for this widget.
     */
    @Override
    public void init() throws JspException
    {
    }

    @Override
    public String genHTML() throws JspException
    {

        // 生成标签
        StringBuffer sbLabel = new StringBuffer();
        {
            // The label text is inserted exactly as given; when labelValue is null this buffer is
            // built but never appended below.
            sbLabel.append("<div class=\"dw-mui-mform-stringbox-label\">" + labelValue + "</div>");
        }

        // 生成内容
        StringBuffer sbContent = new StringBuffer();
        {
            // A hidden widget keeps its markup but gets display:none on the whole content
            // container, so children in the suffix area are hidden with it.
            sbContent.append("<div class=\"dw-mui-mform-stringbox-widgets\"" + (isHidden() ? " style=\"display:none;\"" : "") + ">");

            // value widgets
            sbContent.append("<div class=\"dw-mui-mform-stringbox-widgets-value\">");
            {
                sbContent.append("<table style=\"width:100%;\">");
                {
                    sbContent.append("<tbody>");
                    {
                        sbContent.append("<tr>");
                        {
                            sbContent.append("<td>");
                            {
                                // The input carries the widget name for form submission, and
                                // tabIndex -1 takes it out of keyboard tab order.
                                sbContent.append("<" + "input name=\"" + name + "\" type=\"text\" tabIndex=-1 " + "" + "class=\"dw-mui-mform-stringbox-widgets-value-input\"" + "style=\"" + (isHidden() ? "display:none;" : "") + "\"" + "/" + ">");
                            }
                            sbContent.append("</td>");
                        }
                        sbContent.append("</tr>");
                    }
                    sbContent.append("</tbody>");
                }
                sbContent.append("</table>");
                // The overlay label is visible only when readonly is true, otherwise it is emitted
                // with display:none.
                sbContent.append("<label class=\"dw-mui-mform-widget-readonlyMask\"" + "style=\"" + (readonly ? "" : "display:none;") + "\"" + "></label>");
            }
            sbContent.append("</div>");

            // suffix widgets
            sbContent.append("<div class=\"dw-mui-mform-stringbox-widgets-suffix\">");
            {
                // Every child must implement both MUIFormElementImplI and MUISImpl, otherwise one
                // of the casts throws ClassCastException and rendering stops.
                for (int i = 0; i < this.getChildren().size(); i++)
                {
                    MUIFormElementImplI childTag = (MUIFormElementImplI) getChildren().get(i);
                    sbContent.append(((MUISImpl) childTag).genHTML());
                }
            }
            sbContent.append("</div>");

            sbContent.append("</div>");
        }

        // 整体控件
        StringBuffer sb = new StringBuffer();
        {
            // A null label gives a one-cell table holding only the content, while a non-null label
            // adds two empty header cells and a label cell before the content cell.
            if (labelValue == null)
            {
                sb.append("<div class=\"dw-mui-mform-stringbox\"" + " id=\"" + domID + "\">");
                {
                    // The asterisk span is always emitted and is shown only when required is true,
                    // so it can be toggled without rebuilding markup.
                    sb.append("<span class=\"dw-mui-mform-widget-required\"" + "style=\"" + (required ? "" : "display:none;") + "\"" + ">*</span>");
                    sb.append("<table class=\"dw-mui-mform-stringbox-table\"" + " >");
                    {
                        sb.append("<tbody>");
                        {
                            sb.append("<tr>");
                            {
                                sb.append("<td>");
                                {
                                    sb.append(sbContent.toString());
                                }
                                sb.append("</td>");
                            }
                            sb.append("</tr>");
                        }
                        sb.append("</tbody>");
                    }
                    sb.append("</table>");
                }
                sb.append("</div>");

            }
            else
            {
                sb.append("<div class=\"dw-mui-mform-stringbox\"" + " id=\"" + domID + "\">");
                {
                    sb.append("<span class=\"dw-mui-mform-widget-required\"" + "style=\"" + (required ? "" : "display:none;") + "\"" + ">*</span>");
                    sb.append("<table class=\"dw-mui-mform-stringbox-table\"" + ">");
                    {
                        sb.append("<thead>");
                        {
                            sb.append("<tr>");
                            {
                                sb.append("<th class=\"dw-mui-mform-widgets-lable-th\"></th>");
                                sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
                            }
                            sb.append("</tr>");
                        }
                        sb.append("</thead>");

                        sb.append("<tbody>");
                        {
                            sb.append("<tr>");
                            {
                                sb.append("<td>");
                                {
                                    sb.append(sbLabel.toString());
                                }
                                sb.append("</td>");
                                sb.append("<td>");
                                {
                                    sb.append(sbContent.toString());
                                }
                                sb.append("</td>");
                            }
                            sb.append("</tr>");
                        }
                        sb.append("</tbody>");
                    }
                    sb.append("</table>");
                }
                sb.append("</div>");
            }
        }
        return sb.toString();
    }

    /**
     * Output looks like "new MUIStringBox({...},a,b)" when two children return scripts "a" and
     * "b", and children returning null or "" are skipped so no empty argument appears. Any
     * failure, including one from a child, is rethrown as a JspException naming this widget.
     */
    @Override
    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();

            sb.append("new MUIStringBox(");
            sb.append(this.toJSON());

            for (int i = 0; i < this.getChildren().size(); i++)
            {
                MUISImpl tag = getChildren().get(i);

                String tagJS = tag.genJS();
                if (tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tag.genJS());
                }
            }
            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new JspException("生成标签【MUIStringBox:" + name + "】属性JSON数据时出错！", e);
        }
    }

    /**
     * The parent's JSON string is parsed and extended; a null mask leaves no mask key, because
     * org.json's put removes a key given null, while maxLength is always written.
     */
    @Override
    public String toJSON() throws JspException
    {
        try
        {
            JSONObject jsonObject = new JSONObject(super.toJSON());

            // 第一步: 按控件名称映射
            jsonObject.put("mask", mask);
            jsonObject.put("maxLength", maxLength);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Width scales are ignored by this widget: the setter discards its argument.
     */
    @Override
    public void setLabelWidthScale(String width)
    {
    }

    /**
     * Always null, as no width scale is kept.
     */
    @Override
    public String getLabelWidthScale()
    {
        return null;
    }

    @Override
    public void setValueWidthScale(String width)
    {
    }

    @Override
    public String getValueWidthScale()
    {
        return null;
    }

    /**
     * A non-positive width or a hidden widget takes no space (0); otherwise the height is the
     * fixed MUIFORM_TEXTINPUT_HEIGHT whatever the width.
     */
    @Override
    public int calculateElementHeight(int width) throws JspException
    {
        if (width <= 0 || isHidden()) return 0;
        return MUIFormElement.MUIFORM_TEXTINPUT_HEIGHT;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }
}
