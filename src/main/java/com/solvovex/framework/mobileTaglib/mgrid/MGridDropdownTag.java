/*
 * Builds a dropdown column for a mobile grid from JSP tag attributes. doStartTag checks that name
 * is set and fills defaults for head and tailAlign. It then resolves the option map from one of
 * three sources, rejects an actionAfterBatchSet that contains "(", and loads the cascade data.
 * doEndTag copies every attribute and both maps into the MGridDropdownTagImpl created in
 * doStartTag and hands it to the enclosing MGridColumnsTag, so the two methods must run in that
 * order on the same instance. release then clears the attributes and drops the impl reference.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.JspExceptionHandler;

import javax.servlet.jsp.JspException;

/**
 * MGridDropdownTag 选择框列
 */
public class MGridDropdownTag extends MGridSelectElement {

    private static final long serialVersionUID = 1L;

    /**
     * Column object created in doStartTag and filled in doEndTag; after hand-over it belongs to
     * the parent columns tag, because release sets this field back to null.
     */
    private MGridDropdownTagImpl impl        = null;

    public MGridDropdownTag() {
        super();
    }
    public int doStartTag() throws JspException {
        try {
            // A new impl on every start, so each column added to the parent is a separate object
            // even when the tag instance is reused.
            impl = new MGridDropdownTagImpl();
            // 所有必须属性不能为空
            if (name == null || "".equals(name))
                throw new JspException("GridDropdown标签的name属性不能为空，请检查!");
            // 初始化页面头部
            if (head == null) {
                // A missing head becomes an empty string before it is copied into the impl.
                head = "";
            }
            // Without an explicit tailAlign the tail follows the body alignment; with the default
            // bodyAlign "left", tailAlign becomes "left".
            if (this.tailAlign == null)
                this.tailAlign = this.bodyAlign;

            /********************************************************************************************************/
            // 处理数据字典 优先级如果都有的话为code->dsCode->arrayCode
            try {
                // Only the first non-empty source is used: with both code and arrayCode set,
                // arrayCode is ignored. When none is set, codeMap is not assigned here.
                if (code != null && !"".equals(code))// 从数据字典取值
                    codeMap = getDataSourceByCode();
                else if (dsCode != null && !"".equals(dsCode))// 没有代码，从dscodemap取值
                    codeMap = getDataSourceByDsCode();
                else if (arrayCode != null && !"".equals(arrayCode))// 从数组中取值
                    codeMap = getDataSourceByArrayCode();
                // actionAfterBatchSet must be a bare function name, so a value such as "doSet()"
                // is rejected. The check sits inside the inner try, so this error passes through
                // the same handler as data-source failures.
                if (actionAfterBatchSet != null && actionAfterBatchSet.indexOf("(") != -1)
                    throw new JspException("gridDropdown标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
            } catch (Exception e) {
                // The handler receives the original exception first. A new JspException carrying
                // only its message is then thrown, and the outer catch wraps it again.
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("解析标签时出现异常" + e.getMessage());
            }
            // 对级连项赋值
            cascadeCodeMap = getCascadeCodeMap();
            // The tag body is written out as is; the column itself is built only in doEndTag.
            return EVAL_BODY_INCLUDE;

        } catch (Exception ex) {
            // Every failure, including the JspExceptions thrown above, is wrapped once more with
            // the message "doStartTag".
            throw new JspException("doStartTag", ex);
        }
    }
    public int doEndTag() throws JspException {
        // Attributes are copied one by one, so a new attribute on the select element must also be
        // set here or the impl keeps its field default.
        impl.setAlign(bodyAlign);
        impl.setArrayCode(arrayCode);
        impl.setCascadeDataSource(cascadeDataSource);
        impl.setCascadeDependOnTagName(cascadeDependOnTagName);
        impl.setCode(code);
        impl.setDsCode(dsCode);
        impl.setHead(head);
        impl.setHidden(hidden);
        impl.setName(name);
        impl.setOnblur(onblur);
        impl.setOnchange(onchange);
        impl.setActionAfterBatchSet(actionAfterBatchSet);
        impl.setOnclick(onclick);
        impl.setOndblclick(ondblclick);
        impl.setOnfocus(onfocus);
        impl.setOnkeydown(onkeydown);
        impl.setPrefix(prefix);
        impl.setReadonly(readonly);
        impl.setRequired(required);
        impl.setTail(tail);
        impl.setTailAlign(this.tailAlign);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setCodeMap(codeMap);
        impl.setCascadeCodeMap(cascadeCodeMap);
        impl.setBodyBold(bodyBold);
        impl.setBodyFontColor(bodyFontColor);
        impl.setBodyOblique(bodyOblique);
        impl.setHeadBold(headBold);
        impl.setHeadFontColor(headFontColor);
        impl.setHeadOblique(headOblique);
        impl.setTailBold(tailBold);
        impl.setTailFontColor(tailFontColor);
        impl.setTailOblique(tailOblique);
        impl.setBatchSet(batchSet);
        
        // getParent returns only the immediately enclosing tag, so the dropdown must sit directly
        // inside a columns tag; any tag in between triggers this error.
        if (!(getParent() instanceof MGridColumnsTag))
            throw new JspException("名称为【" + name + "】的【gridDropdown】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
        else {
            MGridColumnsTag gt = (MGridColumnsTag) getParent();
            gt.addColumn(impl);
        }
        // The attributes are reset only after the impl has been handed over, so the parent keeps
        // the filled column while this instance returns to its defaults.
        release();
        return super.doEndTag();
    }
    public void release() {
        super.release();
        impl = null;
    }

}
