/*
 * Turns a password-field JSP tag into a PasswordTagImpl and hands it to the enclosing STagI tag.
 * doStartTag makes a fresh impl and a random DOM id, fills in a default colspan from whether a
 * label is set, checks that colspan against the label, and resolves labelValue through
 * LabelValueUtil at a point that depends on the theme. doEndTag copies every attribute onto the
 * impl, works out its width scale from a FormTag parent, registers it with the parent and then
 * clears the fields. The impl field is created in doStartTag and read in doEndTag, so the two
 * calls must run in that order for each use of the tag.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PasswordTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    private String invalideMessage;//验证失败时的提示信息
    @BizSceneTagAttr
    private int maxLength = 0;
    private String domID = null;
    private PasswordTagImpl impl = null;
    @BizSceneTagAttr
    private String align = null;
    @BizSceneTagAttr
    private String fontColor = null;
    @BizSceneTagAttr
    private boolean bold = false;
    @BizSceneTagAttr
    private String backgroundColor = null;
    @BizSceneTagAttr
    private boolean underline = false;
    @BizSceneTagAttr
    private boolean oblique = false;
    @BizSceneTagAttr
    private boolean border = true;
    @BizSceneTagAttr
    private String value = null;
    @BizSceneTagAttr
    private String onclick = null;
    @BizSceneTagAttr
    private String onkeydown = null;
    @BizSceneTagAttr
    private String onchange = null;
    @BizSceneTagAttr
    private String onblur = null;
    @BizSceneTagAttr
    private String onfocus = null;
    @BizSceneTagAttr
    private String ondblclick = null;
    @BizSceneTagAttr
    private String labelValue = null;
    @BizSceneTagAttr
    private boolean hidden = false;
    @BizSceneTagAttr
    private boolean required = false;
    @BizSceneTagAttr
    private boolean readonly = false;
    @BizSceneTagAttr
    private int colspan = 0;
    @BizSceneTagAttr
    private boolean nextTagFollowed = false;
    @BizSceneTagAttr
    private boolean widthFixed = false;
    @BizSceneTagAttr
    private int width = 0;
    @BizSceneTagAttr
    private String title = null;
    @BizSceneTagAttr
    private String name = null;

    public int doStartTag() throws JspException
    {
        // The UUID suffix gives each rendered field its own id, even when the same name is used
        // twice on a page.
        domID = "__dw_sform_password_" + StringUtil.getUUID();
        impl = new PasswordTagImpl();

        // Under the "ext" theme the label is resolved before the colspan default and check, so
        // both see the resolved value; under "default" they see the raw attribute and resolution
        // happens afterwards.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }

        // 设置默认的colspan
        if (colspan <= 0)
            if (labelValue == null)
                colspan = 1;
            else
                colspan = 2;

        // 配置了labelValue，但是colspan小于2
        if (labelValue != null && colspan <= 1)
            throw new JspException("标签【" + name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + colspan + "】,请检查!");

        // Example: with no colspan and labelValue set, colspan becomes 2; with colspan="1" and a
        // label, the check above throws. Hidden fields are zeroed only after that check, so an
        // explicit colspan of 1 with a label still fails even when hidden.
        if (hidden)
            colspan = 0;

        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }

        // EVAL_BODY_INCLUDE lets nested content be evaluated and written straight through.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        // All values go onto the impl only here, after the container has called every setter; impl
        // must already exist from doStartTag.
        impl.setAlign(align);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setBorder(border);
        impl.setColspan(colspan);
        impl.setDomID(domID);
        impl.setFontColor(fontColor);
        impl.setHidden(hidden);
        impl.setLabelValue(labelValue);
        impl.setName(name);
        impl.setNextTagFollowed(nextTagFollowed);
        impl.setOblique(oblique);
        impl.setOnblur(onblur);
        impl.setOnchange(onchange);
        impl.setOnclick(onclick);
        impl.setOndblclick(ondblclick);
        impl.setOnfocus(onfocus);
        impl.setOnkeydown(onkeydown);
        impl.setReadonly(readonly);
        impl.setRequired(required);
        impl.setTitle(title);
        impl.setUnderline(underline);
        impl.setValue(value);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setMaxLength(maxLength);
        impl.setInvalideMessage(invalideMessage);

        // A parent that is not an STagI fails this cast with a ClassCastException, before the null
        // check below.
        STagI parent = (STagI) getParent();
        if (parent == null)
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        else if (parent instanceof FormTag && labelValue != null)
        {
            // 父标签是form标签
            if (!hidden)
            {
                // The parent scale must be an "a:b" pair of integers, or parseInt throws
                // NumberFormatException.
                String parentWidthScale = ((FormTag) parent).getWidthScale();
                int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
                int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));

                // The field spans colspan cells out of label+content pairs, minus one label width.
                // Example with parent "1:2": colspan 2 gives 3*2/2-1 = 2, so the scale is "2:4";
                // colspan 3 gives 4.5-1 = 3.5, and doubling both sides makes it the whole number
                // "2:7".
                double contentScale = (parentLabelScale + parentContentScale) * colspan / 2.0 - parentLabelScale;
                impl.setWidthScale((parentLabelScale * 2) + ":" + (int) (contentScale * 2));
            }
            else
            {
                // A hidden field keeps the form's own ratio because it takes up no cells.
                impl.setWidthScale(((FormTag) parent).getWidthScale());
            }
            // The form's unmodified ratio is always passed on as well, next to the field's derived
            // one.
            impl.setFormWidthScale(((FormTag) parent).getWidthScale());
        }
        else
        {
            // Without a FormTag parent or without a label, a fixed 1:2 ratio is used.
            impl.setWidthScale("1:2");
        }

        parent.addChild(impl);
        // This runs before release(), so the tag's fields still hold this use's values when the
        // tag is handed over.
        impl.attachBizSceneTagInfo(this);
        // Clearing here means a reused handler instance starts from the initial values instead of
        // those left by its previous use.
        release();
        return super.doEndTag();
    }

    /**
     * Resets each attribute to its field initializer.
     */
    public void release()
    {
        // The superclass state is reset first, then this tag's own attributes.
        super.release();
        maxLength = 0;
        domID = null;
        impl = null;
        align = null;
        fontColor = null;
        bold = false;
        backgroundColor = null;
        underline = false;
        oblique = false;
        border = true;
        value = null;
        onclick = null;
        onkeydown = null;
        onchange = null;
        onblur = null;
        onfocus = null;
        ondblclick = null;
        labelValue = null;
        hidden = false;
        required = false;
        readonly = false;
        colspan = 0;
        nextTagFollowed = false;
        widthFixed = false;
        width = 0;
        title = null;
        name = null;
        invalideMessage = null;
    }

    /**
     * Nested tags cannot add children; anything passed here is dropped.
     */
    public void addChild(SImpl impl) throws JspException
    {
    }

    /**
     * Returns null, not an empty list, so callers must check for null.
     */
    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void setAlign(String align)
    {
        this.align = align;
    }

    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public void setOblique(boolean oblique)
    {
        this.oblique = oblique;
    }

    public void setBorder(boolean border)
    {
        this.border = border;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setOndblclick(String ondblclick)
    {
        this.ondblclick = ondblclick;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed)
    {
        this.nextTagFollowed = nextTagFollowed;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * doStartTag always overwrites domID, so a value set through this attribute never reaches the
     * impl.
     */
    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setInvalideMessage(String invalideMessage)
    {
        this.invalideMessage = invalideMessage;
    }

}
