/*
 * Turns a multi-select dropdown tag into a MultiSelectTagImpl and hands it to the enclosing STagI
 * parent. doStartTag creates a fresh impl and DOM id. It then loads the option map from the first
 * configured source: an application code, a DataStore found in the page scopes, or an inline array
 * string. It also builds the cascade map from a request attribute and settles colspan. doEndTag
 * copies every attribute onto the impl, derives its width scale from a parent FormTag, adds it to
 * the parent and then calls release, so each use of the tag starts from the field defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormConstants;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *
 * 多选下拉框标签。<br/>
 * 数据来源可以为如下3种：<br/>
 * 1、由code指定Application里面的一个映射。<br/>
 * 2、由dsCode指定一个ds对象，如dsCode="XXOBJECT",则从页面上下文中取key为XXOBJECT的ds，该ds需要包含
 * content和value两列，分别代表显示内容和返回值内容。<br/>
 * 3、由arrayCode指定一个数组，多个元素使用逗号分割，一个元素使用冒号分割，例如：
 * arrayCode="1:卫生厅,2:财政厅,3:机关"，其中1,2,3为value,卫生厅,财政厅,机关为content<br/>
 * 优先级：1优于2优于3<br/>
 */
public class MultiSelectTag extends BodyTagSupport implements STagI {

    private static final long serialVersionUID = 1L;

    /**
     * 校验错误后提示的错误信息
     */
    @BizSceneTagAttr
    private String           invalideMessage;

    /**
     * 指定是否有边框，默认为true
     */
    @BizSceneTagAttr
    private boolean          border         = true;

    /**
     * Created in doStartTag and filled in doEndTag; doStartTag must run first, because doEndTag
     * uses it without a null check.
     */
    private MultiSelectTagImpl impl = null;
    /**
     * 控件的dom唯一标识，每次doStartTag的时候都重新生成uuid
     */
    private String domID = null;

    /**
     * 级联所依赖的标签名
     */
    @BizSceneTagAttr
    private String cascadeDependOnTagName = null;

    /**
     * 用于指定request中哪个数据用作级联选项----级联数据源
     */
    @BizSceneTagAttr
    private String cascadeDataSource = null;

    /**
     * 级联选项，由cascadeDataSource指定的数据生成
     */
    private LinkedHashMap cascadeCodeMap = null;

    /**
     * 取值为applicationMap中的key值，以固定的key列表为显示
     */
    @BizSceneTagAttr
    private String           code           = null;

    /**
     * 以页面上下文中的某个ds为选项数据来源，dsCode的列集合需要包括content列和value列
     */
    @BizSceneTagAttr
    private String           dsCode         = null;

    /**
     * Comma-separated key prefixes; only getDataSourceByCode reads it, keeping just the
     * application-code entries whose key starts with one of them.
     */
    @BizSceneTagAttr
    private String           prefix         = null;

    /**
     * 选项数据来源数组，arrayCode的格式是value:content的列表，用逗号隔开
     */
    @BizSceneTagAttr
    private String           arrayCode      = null;

    @BizSceneTagAttr
    private String           onclick        = null;

    @BizSceneTagAttr
    private String           onkeydown      = null;

    /**
     * 下拉框选择发生变化时执行的js函数
     */
    @BizSceneTagAttr
    private String           onchange       = null;

    @BizSceneTagAttr
    private String           onblur         = null;

    @BizSceneTagAttr
    private String           onfocus        = null;

    @BizSceneTagAttr
    private String           ondblclick     = null;

    /**
     * Handed to the impl unchanged; this class does not match it against the option map.
     */
    @BizSceneTagAttr
    private String           value          = null;

    /**
     * 标签控件左侧的值
     */
    @BizSceneTagAttr
    private String           labelValue     = null;

    @BizSceneTagAttr
    private String           align          = null;

    /**
     * 前景色
     */
    @BizSceneTagAttr
    private String           fontColor      = null;

    /**
     * 背景色
     */
    @BizSceneTagAttr
    private String           backgroundColor= null;

    /**
     * When true, doStartTag still validates labelValue and colspan and then forces colspan to 0,
     * and doEndTag copies the parent form's width scale unchanged.
     */
    @BizSceneTagAttr
    private boolean          hidden         = false;

    @BizSceneTagAttr
    private boolean          required       = false;

    @BizSceneTagAttr
    private boolean          readonly       = false;

    /**
     * 前景色字体是否加粗
     */
    @BizSceneTagAttr
    private boolean          bold           = false;

    /**
     * 前景色字体是否添加下划线
     */
    @BizSceneTagAttr
    private boolean          underline      = false;

    /**
     * 前景色字体是否添加斜体样式
     */
    @BizSceneTagAttr
    private boolean          oblique        = false;

    /**
     * 选项数据
     */
    private LinkedHashMap                codeMap        = null;

    /**
     * false:不指定下拉框的宽度，随着内容的宽度而变化的<br>
     * true:指定下拉框的宽度，由width属性决定<br>
     */
    @BizSceneTagAttr
    private boolean          widthFixed     = false;

    /**
     * 宽度
     */
    @BizSceneTagAttr
    private int              width          = 0;

    /**
     * 标签显示的内容
     */
    @BizSceneTagAttr
    private String           title          = null;

    /**
     * 跨列的列数，未指定时无labelValue为1，有labelValue为2
     */
    @BizSceneTagAttr
    private int              colspan        = 0;

    //此标签的兄弟标签有紧跟的标签，true表示紧跟，false表示不紧跟。
    @BizSceneTagAttr
    private boolean          nextTagFollowed= false;

    /**
     * 标签控件的name
     */
    @BizSceneTagAttr
    private String           name           = null;

    @Override
    public int doStartTag() throws JspException {
        // Any exception inside, including the JspExceptions thrown below, is wrapped once more as
        // a JspException with the message doStartTag.
        try {
            impl= new MultiSelectTagImpl();
            // A new id on each start keeps two uses of the same handler instance from sharing a
            // DOM id; it overwrites any value given through setDomID.
            domID = "__dw_sform_multiselect_"+StringUtil.getUUID();

            try{
                // The else-if chain makes code win over dsCode and dsCode win over arrayCode; with
                // none set, codeMap keeps what setCodeMap gave it, which is null after release.
                if(code != null) {
                    codeMap = getDataSourceByCode();
                }else if(dsCode != null){
                    codeMap = getDataSourceByDsCode();
                }else if(arrayCode !=null){
                    codeMap = getDataSourceByArrayCode();
                }
            }catch(Exception e){
                // The failure is first reported through JspExceptionHandler with the page context,
                // then rethrown with the cause's message appended.
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("解析标签时出现异常"+e.getMessage());
            }

            // The result is never null; it is empty unless both cascade attributes are set and the
            // request holds the named data source.
            cascadeCodeMap=this.getCascadeCodeMap();
            //Ext主题模式下需要解析labelValue
            if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
                // The parsed label decides the colspan default below, so this must run before it.
                labelValue=LabelValueUtil.getLabelValue(labelValue);
            }

            //colspan用来描述labelValue和标签控件两个单元格
            if(colspan<=0){
                // Worked values: no labelValue gives colspan 1, a single cell for the control; a
                // labelValue gives 2, a label cell plus a control cell. An explicit positive
                // colspan is kept as given.
                if(labelValue==null){
                    colspan=1;
                }else{
                    colspan=2;
                }
            }

            // A label needs at least two cells, so an explicit colspan of 1 together with
            // labelValue fails here; a defaulted colspan never trips this check.
            if(labelValue!=null && colspan<=1){
                throw new JspException("标签【"+this.name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!");
            }

            if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
                labelValue=LabelValueUtil.getLabelValue(labelValue);
            }

            // Zeroed only after the check, so a hidden tag occupies no cells but must still be
            // configured consistently.
            if(hidden==true){
                colspan=0;
            }
        } catch (Exception ex) {
            throw new JspException("doStartTag", ex);
        }
        // EVAL_BODY_INCLUDE writes the tag body straight to the page output without buffering it.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Maps each cascade key to its option map. The source is a DataObject read from request scope
     * only. Each key must be a String and each value a LinkedHashMap or null, otherwise the cast
     * throws ClassCastException. Null sub-maps are stored as null.
     */
    private LinkedHashMap getCascadeCodeMap() throws AppException{
        LinkedHashMap cascadeCodeMap = new LinkedHashMap();

        if(this.cascadeDependOnTagName != null && !this.cascadeDependOnTagName.equals("") && this.cascadeDataSource != null && !this.cascadeDataSource.equals("")) {
            DataObject cascadeDO = (DataObject) this.pageContext.getRequest().getAttribute(this.cascadeDataSource);
            if (cascadeDO == null) {
                return cascadeCodeMap;
            }
            Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
            while(cascadeKeys.hasNext()) {
                String curCascadeKey = (String) cascadeKeys.next();
                LinkedHashMap subCodeMap = (LinkedHashMap) cascadeDO.get(curCascadeKey);
                // A sub-map larger than FormConstants.DROPDOWN_ITEM_MAX_NUMS aborts the whole tag
                // with an AppException, which doStartTag wraps in a JspException.
                if(subCodeMap != null && subCodeMap.size()>FormConstants.DROPDOWN_ITEM_MAX_NUMS ){
                    throw new AppException("级联下拉框【"+this.name+"】选项个数超过100条，请检查！");
                }
                cascadeCodeMap.put(curCascadeKey, subCodeMap);
            }
        }
        return cascadeCodeMap;
    }

    @Override
    public int doEndTag() throws JspException {
        // Every attribute, plus the derived domID, codeMap and cascadeCodeMap, is copied here
        // because release() at the end of this method wipes these fields.
        impl.setAlign(align);
        impl.setArrayCode(arrayCode);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setCode(code);
        impl.setColspan(colspan);
        impl.setDsCode(dsCode);
        impl.setFontColor(fontColor);
        impl.setBorder(border);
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
        impl.setPrefix(prefix);
        impl.setReadonly(readonly);
        impl.setRequired(required);
        impl.setTitle(title);
        impl.setUnderline(underline);
        impl.setValue(value);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setDomID(domID);
        impl.setCascadeDataSource(cascadeDataSource);
        impl.setCascadeDependOnTagName(cascadeDependOnTagName);
        impl.setCodeMap(codeMap);
        impl.setCascadeCodeMap(cascadeCodeMap);
        impl.setInvalideMessage(invalideMessage);
        
        // The null check comes after the cast because casting null succeeds; a parent that is not
        // an STagI fails the cast with a ClassCastException instead.
        STagI parent = (STagI) getParent();
        if(parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        // Only a FormTag parent combined with a label gets a derived scale; every other case gets
        // the fixed scale 1:2 and no formWidthScale.
        if(parent instanceof FormTag && labelValue!=null){
            //按父表单的宽度比例和colspan计算本标签的宽度比例
            if(hidden==false){
                // The parent scale must be label:content with an integer on each side, otherwise
                // the split or parseInt throws.
                String parentWidthScale=((FormTag)parent).getWidthScale();
                int parentLabelScale=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
                int parentContentScale=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
                // Spreads the form's label-plus-content width over colspan/2 pairs and subtracts
                // one label. For 1:2 and colspan 3: (3*3)/2.0-1 = 3.5, doubled to 7, giving 2:7.
                // Colspan 2 gives 2 and so 2:4. Doubling both sides keeps the half values of an
                // odd colspan integral.
                double contentScale=((parentLabelScale+parentContentScale)*colspan)/2.0-parentLabelScale;
                impl.setWidthScale(parentLabelScale*2+":"+((Double)(contentScale*2.0)).intValue());
            }else{
                impl.setWidthScale(((FormTag)parent).getWidthScale());
            }
            impl.setFormWidthScale(((FormTag)parent).getWidthScale());
        }else{
            impl.setWidthScale("1:2");
        }
        parent.addChild(impl);
        // Runs after the impl has been handed to the parent and before release(), while this tag's
        // attributes still hold their values.
        impl.attachBizSceneTagInfo(this);
        // Resets every attribute to its declared default, so a container that reuses this handler
        // starts the next use from those defaults; release therefore runs at every successful end
        // tag, not only when the handler is disposed of.
        release();
        return super.doEndTag();
    }

    /**
     * The defaults set here must mirror the field initializers, such as border returning to true,
     * or a reused handler would carry over the previous use's values.
     */
    @Override
    public void release() {
        super.release();
        impl = null;

        domID = null;

        cascadeDependOnTagName = null;

        cascadeDataSource = null;

        cascadeCodeMap = null;

        code               = null;

        dsCode             = null;

        prefix             = null;

        arrayCode          = null;

        onclick            = null;

        onkeydown          = null;

        onchange           = null;

        onblur             = null;

        onfocus            = null;

        ondblclick         = null;

        value              = null;

        labelValue = null;

        align          = null;

        fontColor          = null;

        backgroundColor    = null;

        hidden             = false;

        required           = false;

        readonly           = false;

        bold               = false;

        underline          = false;

        oblique            = false;

        codeMap            = null;

        widthFixed         = false;

        width              = 0;

        title              = null;

        colspan            = 0;

        nextTagFollowed    = false;

        name               = null;

        border             = true;

        invalideMessage    = null;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
        this.cascadeDependOnTagName = cascadeDependOnTagName;
    }

    public void setCascadeDataSource(String cascadeDataSource) {
        this.cascadeDataSource = cascadeDataSource;
    }

    /**
     * Has no lasting effect on rendering, because doStartTag replaces cascadeCodeMap with the
     * result of getCascadeCodeMap.
     */
    public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
        this.cascadeCodeMap = cascadeCodeMap;
    }

    /**
     * Looks up the application code map. Without a prefix the map is returned as is, which is null
     * for an unknown code. With a prefix, an unknown code yields an empty map.
     */
    private LinkedHashMap getDataSourceByCode(){
        LinkedHashMap list = new LinkedHashMap();
        list = (LinkedHashMap) ApplicationUtil.getCode(code);
        LinkedHashMap listRe = list;
        if(prefix!=null && !"".equalsIgnoreCase(prefix)){
            // Example: prefix 11,12 over the keys 1101, 1201 and 2101 keeps 1101 and 1201 in their
            // original order. A leading comma, as in ,11, yields an empty prefix that matches
            // every key.
            String[] prefixs=prefix.split(",");
            LinkedHashMap listKeys=new LinkedHashMap();
            if(null!=list){
                listKeys = new LinkedHashMap();
                Iterator<String> itKey = list.keySet().iterator();
                // The key and value iterators advance in lockstep; both follow the LinkedHashMap's
                // insertion order, so each key stays paired with its own value.
                Iterator<String> itValue = list.values().iterator();
                String key;
                Object obj;
                while (itKey.hasNext()) {
                    key = itKey.next();
                    obj = itValue.next();
                    for (int i = 0;i<prefixs.length;i++ ) {
                        // A key matching several prefixes is put repeatedly with the same value,
                        // which leaves a single entry at its first position.
                        if (key.startsWith(prefixs[i])==true){
                                listKeys.put(key,obj);
                        }
                    }
                }
                listRe = listKeys;
            }
            else {
                listRe = new LinkedHashMap();
            }
        }
        else {
            listRe = list;
        }
        return listRe;
    }


    /**
     * Reads the DataStore through findAttribute, which searches page, request, session and then
     * application scope. A missing DataStore yields null rather than an empty map.
     */
    private LinkedHashMap getDataSourceByDsCode()  throws JspException{
        DataStore ds = (DataStore)pageContext.findAttribute(dsCode);
        LinkedHashMap mapReturn = null;
        if (ds==null){
            mapReturn = null;
        }
        else{
            mapReturn = new LinkedHashMap();
            try {
                Object srcValue;
                Object srcContent;
                String srcValueText;
                String srcContentText;
                for (int i = 0;i<ds.size();i++ ){
                    DataObject para = ds.get(i);
                    srcValue = para.get("value");
                    srcContent = para.get("content");
                    // A null cell also fails these instanceof tests. The JspException thrown here
                    // is caught by the final catch below, reported through JspExceptionHandler and
                    // rethrown with its message appended.
                    if(!(srcValue instanceof Integer || srcValue instanceof Double || srcValue instanceof Long || srcValue instanceof BigDecimal || srcValue instanceof String)){
                        throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
                    }else{
                        srcValueText = srcValue.toString();
                    }
                    if(!(srcContent instanceof Integer || srcContent instanceof Double || srcContent instanceof Long || srcContent instanceof BigDecimal || srcContent instanceof String)){
                        throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
                    }else{
                        srcContentText = srcContent.toString();
                    }
                    // Numbers become text through toString, so a value of 1 as an Integer and "1"
                    // as a String collapse into one key; the later content replaces the earlier
                    // one at the first key's position.
                    mapReturn.put(srcValueText,srcContentText);
                }
            } catch (AppException e){
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("标签在从后台取数据时出现异常"+e.getClientDesc());
            } catch (Exception e) {
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("关闭数据库连接时出现异常"+e.getMessage());
            }
        }
        return mapReturn;
    }

    /**
     * Parses "v1:c1,v2:c2". An element without a colon is skipped. Text after a second colon is
     * dropped. A repeated value
     * keeps the later content at its first position.
     */
    private LinkedHashMap getDataSourceByArrayCode() throws JspException {
        LinkedHashMap mapReturn = new LinkedHashMap();
        // The parts are not trimmed: 1:a, 2:b yields the keys "1" and " 2". An empty arrayCode
        // splits into one empty element and returns an empty map.
        String[] dataSource = arrayCode.split(",");
        String[] data;
        if(dataSource==null){
            mapReturn = null;
        }
        else{
            for (int i=0;i<dataSource.length;i++){
                // The -1 limit keeps empty content, so 3: maps "3" to an empty string instead of
                // being skipped.
                data = dataSource[i].split(":", -1);
                if (data.length > 1) {
                    mapReturn.put(data[0],data[1]);
                }
            }
        }
        return mapReturn;
    }

    /**
     * Nested tags get nothing from this tag: children are ignored, and getChildren returns null
     * rather than an empty list.
     */
    @Override
    public void addChild(SImpl impl) throws JspException {

    }

    @Override
    public List<SImpl> getChildren() throws JspException {
        return null;
    }

    //setter
    public void setCode(String code) {
        this.code = code;
    }

    public void setDsCode(String dsCode) {
        this.dsCode = dsCode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setArrayCode(String arrayCode) {
        this.arrayCode = arrayCode;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setOblique(boolean oblique) {
        this.oblique = oblique;
    }

    /**
     * Survives only when code, dsCode and arrayCode are all unset; otherwise doStartTag replaces
     * it.
     */
    public void setCodeMap(LinkedHashMap codeMap) {
        this.codeMap = codeMap;
    }

    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Zero or a negative value means doStartTag derives colspan from labelValue.
     */
    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed) {
        this.nextTagFollowed = nextTagFollowed;
    }

    /**
     * Has no lasting effect, because doStartTag always generates a new domID.
     */
    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInvalideMessage(String invalideMessage) {
        this.invalideMessage = invalideMessage;
    }
}
