/*
 * Turns a JSP lov-input tag into a LovInputTagImpl and adds it to the enclosing tag. doStartTag
 * creates the impl and a unique DOM id, settles colspan from labelValue and hidden, and normalises
 * labelValue through LabelValueUtil under the ext and default themes. Nested tags are evaluated
 * next, and under ext picture-button impls are forwarded into the impl. doEndTag copies the
 * attributes onto the impl, derives a label:content width ratio from an enclosing form when a
 * label is shown, and hands the impl to the parent. release then restores the field defaults so
 * the handler can be reused.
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

public class LovInputTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    private String            invalideMessage;
    @BizSceneTagAttr
    private String            fillMapping            = null;
    // 单个Input的最大长度
    @BizSceneTagAttr
    private int               maxLength              = 0;
    // 选择框url
    @BizSceneTagAttr
    private String            lovUrl                 = null;
    // 选择框Js配置
    @BizSceneTagAttr
    private String            lovJS                  = null;
    // 回填后执行的JS脚本
    @BizSceneTagAttr
    private String            jsAfterFill            = null;
    // 当前lovInput值改变时需清空的页面域
    @BizSceneTagAttr
    private String            fieldsClearOnChange    = null;
    private String            domID                  = null;
    private LovInputTagImpl   impl                   = null;

    @BizSceneTagAttr
    private String            align                  = null;
    @BizSceneTagAttr
    private String            fontColor              = null;
    @BizSceneTagAttr
    private boolean           bold                   = false;
    @BizSceneTagAttr
    private String            backgroundColor        = null;
    @BizSceneTagAttr
    private boolean           underline              = false;
    @BizSceneTagAttr
    private boolean           oblique                = false;

    /**
     * Defaults to true and is put back to true in release, unlike the other boolean attributes.
     */
    @BizSceneTagAttr
    private boolean           border                 = true;

    @BizSceneTagAttr
    private String            value                  = null;

    @BizSceneTagAttr
    private String            onclick                = null;
    @BizSceneTagAttr
    private String            onkeydown              = null;
    @BizSceneTagAttr
    private String            onchange               = null;
    @BizSceneTagAttr
    private String            onblur                 = null;
    @BizSceneTagAttr
    private String            onfocus                = null;
    @BizSceneTagAttr
    private String            ondblclick             = null;
    @BizSceneTagAttr
    private String            labelValue             = null;
    @BizSceneTagAttr
    private boolean           hidden                 = false;
    @BizSceneTagAttr
    private boolean           required               = false;
    @BizSceneTagAttr
    private boolean           readonly               = false;
    @BizSceneTagAttr
    private int               colspan                = 0;
    @BizSceneTagAttr
    private boolean           nextTagFollowed        = false;
    @BizSceneTagAttr
    private boolean           widthFixed             = false;
    @BizSceneTagAttr
    private int               width                  = 0;
    @BizSceneTagAttr
    private String            title                  = null;
    @BizSceneTagAttr
    private String            name                   = null;
    /**
     * Also defaults to true and is reset to true in release.
     */
    @BizSceneTagAttr
    private boolean           enterable              = true;

    @Override
    public int doStartTag() throws JspException
    {
        // A new id for each start tag keeps DOM ids distinct when the handler is reused.
        domID = "__dw_sform_lovInput_" + StringUtil.getUUID();
        impl = new LovInputTagImpl();
        // 兼容ext主体
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
        }
        // An unset colspan becomes 1 without a label and 2 with one, leaving a column for the
        // label; an explicit colspan of 1 with a label is rejected with a message naming the tag
        // and its colspan.
        if (colspan <= 0)
        {
            if (labelValue == null)
            {
                colspan = 1;
            }
            else
            {
                colspan = 2;
            }
        }
        else if (labelValue != null && colspan <= 1)
        {
            throw new JspException("标签【" + name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + colspan + "】,请检查!");
        }
        // A hidden input takes no columns whatever colspan was chosen above; this runs after the
        // label check, so a hidden input with a label and colspan 1 still fails.
        if (hidden)
        {
            colspan = 0;
        }
        // Under ext the label text was normalised before the colspan checks, while under default
        // it is normalised after them, so there the checks see the raw value; under any other
        // theme it is left as given.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
        }
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Copies the attributes onto the impl, including the colspan and labelValue settled in
        // doStartTag.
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
        impl.setFillMapping(fillMapping);
        impl.setMaxLength(maxLength);
        impl.setLovUrl(lovUrl);
        impl.setLovJS(lovJS);
        impl.setJsAfterFill(jsAfterFill);
        impl.setFieldsClearOnChange(fieldsClearOnChange);
        impl.setEnterable(enterable);
        impl.setInvalideMessage(invalideMessage);

        // The parent must implement STagI; with no enclosing tag this fails with the same body-tag
        // message as the label tag.
        STagI parent = (STagI) getParent();
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        // Only inside a FormTag with a label is the width ratio derived from the form's own ratio.
        if (parent instanceof FormTag && labelValue != null)
        {
            if (!hidden)
            {
                // Expects the form's widthScale as two integers around a colon, label part first.
                // Both parts are doubled so the label keeps the form's share while the content
                // takes the rest of the colspan, and odd colspans stay whole: with 1:2 and colspan
                // 2, contentScale is 3*2/2.0-1 = 2, giving 2:4; with colspan 3 it is 3.5, giving
                // 2:7.
                String parentWidthScale = ((FormTag) parent).getWidthScale();
                int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
                int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
                double contentScale = (parentLabelScale + parentContentScale) * colspan / 2.0 - parentLabelScale;
                impl.setWidthScale((parentLabelScale * 2) + ":" + (int) (contentScale * 2.0));
            }
            else
            {
                // A hidden input keeps the form's ratio unchanged.
                impl.setWidthScale(((FormTag) parent).getWidthScale());
            }
            // The form's own ratio is stored alongside the derived one.
            impl.setFormWidthScale(((FormTag) parent).getWidthScale());
        }
        else
        {
            // Outside a FormTag, or without a label, the impl gets the fixed ratio 1:2 and no form
            // ratio.
            impl.setWidthScale("1:2");
        }

        parent.addChild(impl);

        impl.attachBizSceneTagInfo(this);

        // Clears state before returning; the impl already belongs to the parent.
        release();
        return super.doEndTag();
    }

    /**
     * Restores each field to its declared default, including true for border and enterable, and
     * drops the impl and DOM id.
     */
    public void release()
    {
        super.release();

        fillMapping = null;
        maxLength = 0;
        lovUrl = null;
        lovJS = null;
        jsAfterFill = null;
        fieldsClearOnChange = null;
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
        enterable = true;
        invalideMessage = null;

    }

    /**
     * this.impl is created in doStartTag, so nested tags evaluated in the body find it set. Under
     * ext, picture-button impls go into the lov input's impl; every other child, and every child
     * under other themes, is dropped.
     */
    public void addChild(SImpl impl) throws JspException
    {
        // ext主体下，图片按钮子标签交由lovInput实现处理
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            if (impl instanceof PicButtonTagImpl)
            {
                this.impl.addChild(impl);
            }
        }
        return;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    public List<SImpl> getChildren() throws JspException
    {
        return null;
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

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setEnterable(boolean enterable)
    {
        this.enterable = enterable;
    }

    public void setInvalideMessage(String invalideMessage)
    {
        this.invalideMessage = invalideMessage;
    }
}
