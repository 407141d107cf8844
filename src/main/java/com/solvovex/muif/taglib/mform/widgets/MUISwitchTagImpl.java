/*
 * Renders an on/off switch widget as HTML and as a JavaScript constructor call. genHTML builds a
 * label wrapping a checkbox and an empty i element, adds every child's HTML in a suffix area, and
 * wraps both in a table whose label column appears only when labelValue is non-null. genJS emits
 * "new MUISwitch(" with toJSON's output and the children's non-empty scripts. toJSON adds the
 * boolean value to the inherited JSON, and calculateElementHeight reports a fixed height of 40
 * unless the switch is hidden.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关控件的实现类
 * 
 */
public class MUISwitchTagImpl extends MUITextElement implements MUIFormElementImplI
{
    /**
     * Starting on/off state; the checkbox markup has no checked attribute, so the state reaches
     * the page only through the JSON from toJSON.
     */
    private boolean value;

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
            // The label div stays empty whatever labelValue holds; labelValue only decides which
            // table layout is used.
            sbLabel.append("<div class=\"dw-mui-mform-switch-label\"></div>");
        }

        // 生成内容
        StringBuffer sbContent = new StringBuffer();
        {
            sbContent.append("<div class=\"dw-mui-mform-switch-widget-container\">");

            // value widgets
            sbContent.append("<div class=\"dw-mui-mform-switch-widget-container-value\">");
            {
                sbContent.append("<label class=\"dw-mui-mform-switch-widget\" >");
                {
                    sbContent.append("<input type=\"checkbox\" />");
                    sbContent.append("<i></i>");
                }
                sbContent.append("</label>");
            }
            sbContent.append("</div>");

            // suffix widgets
            sbContent.append("<div class=\"dw-mui-mform-switch-widgets-suffix\">");
            {
                // Children are used through MUISImpl directly, so no cast can fail here.
                for (int i = 0; i < this.getChildren().size(); i++)
                {
                    MUISImpl childTag = this.getChildren().get(i);
                    sbContent.append(childTag.genHTML());
                }
            }
            sbContent.append("</div>");

            sbContent.append("</div>");
        }

        // 整体控件
        StringBuffer sb = new StringBuffer();
        {
            if (labelValue == null)
            {
                // Unlike the string box, the outer div also carries the name attribute, and the
                // table id derives from domID, e.g. domID "s1" gives "s1-table".
                sb.append("<div class=\"dw-mui-mform-switch\"" + " id=\"" + domID + "\"" + " name=\"" + name + "\"" + ">");
                {
                    sb.append("<table class=\"dw-mui-mform-switch-table\"" + " id=\"" + domID + "-table\"" + ">");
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
                // Same outer div and table as the unlabelled branch, plus two empty header cells
                // and a separate label cell.
                sb.append("<div class=\"dw-mui-mform-switch\"" + " id=\"" + domID + "\"" + " name=\"" + name + "\"" + ">");
                {
                    sb.append("<table class=\"dw-mui-mform-switch-table\"" + " id=\"" + domID + "-table\"" + ">");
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
     * With one child returning script "c" the result is "new MUISwitch({...},c)"; null or empty
     * child scripts add nothing, and any exception is rethrown as a JspException naming this
     * switch.
     */
    @Override
    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new MUISwitch(");
            sb.append(this.toJSON());

            for (int i = 0; i < this.getChildren().size(); i++)
            {
                MUISImpl tag = this.getChildren().get(i);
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
            throw new JspException("生成标签【MUISwitch:" + name + "】属性JSON数据时出错！", e);
        }
    }

    /**
     * The value is always written as true or false, replacing any value key already present in the
     * parent JSON.
     */
    @Override
    public String toJSON() throws JspException
    {
        try
        {
            JSONObject jsonObject = new JSONObject(super.toJSON());

            // 第一步: 按控件名称映射
            jsonObject.put("value", value);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * A non-positive width or a hidden switch takes 0; otherwise the height is a fixed 40, not the
     * shared text-input constant.
     */
    @Override
    public int calculateElementHeight(int width) throws JspException
    {
        if (width <= 0 || isHidden()) return 0;
        return 40;
    }

    /**
     * Width scales are not kept by this widget; the setters ignore input and the getters return
     * null.
     */
    @Override
    public void setLabelWidthScale(String width)
    {
    }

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

    @Override
    public String getName()
    {
        return name;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }
}
