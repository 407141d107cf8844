/*
 * Base for grid select columns. It holds the attributes shared by select-style columns and
 * resolves the option map from one of three sources: a code table, a scoped DataStore, or an
 * inline "value:text" list. It also gathers cascade option maps from a request attribute and
 * serializes everything to JSON. MGridDropdownTag calls the resolvers from doStartTag, and
 * MGridDropdownTagImpl receives the resulting maps through setCodeMap and setCascadeCodeMap before
 * toJSON runs. release restores the defaults declared on the fields, so a reused tag instance
 * starts from the same values.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择框元素
 */
public class MGridSelectElement extends MGridColumnElement {
    private static final long serialVersionUID = 1L;
    /**
     * The defaults here must match the values restored in release; for example, width goes back to
     * "90" and bodyAlign to "left".
     */
    protected String          bodyAlign        = "left";

    protected boolean         required         = false;
    protected boolean         hidden           = false;
    protected boolean         readonly         = false;
    /**
     * Width is kept as text; the dropdown column parses it with Integer.parseInt when it needs an
     * int.
     */
    protected String          width            = "90";
    protected boolean         widthFixed       = false;
    protected String          onclick          = null;
    protected String          ondblclick       = null;

    protected String          onkeydown        = null;
    protected String          onchange         = null;
    protected String          actionAfterBatchSet = null;
    protected String          onblur           = null;
    protected String          onfocus          = null;
    protected String          code             = null;
    protected String          dsCode           = null;
    protected String          prefix           = null;
    protected String          arrayCode        = null;
    protected String          cascadeDependOnTagName = null;
    protected String          cascadeDataSource = null;
    protected String          bodyFontColor    = null;
    protected boolean         bodyBold         = false;
    protected boolean         bodyOblique      = false;
    protected boolean         batchSet         = false;
    /**
     * Resolved option map from value to display text, in source order.
     */
    protected LinkedHashMap<?, ?>  codeMap;     
    /**
     * Cascade option maps keyed by cascade key, each holding its own value-to-text map;
     * getCascadeCodeMap fills it.
     */
    protected LinkedHashMap<?, ?>  cascadeCodeMap;        
                               

    public MGridSelectElement() {
        super();
    }

 

    /**
     * Only the attribute fields are reset here; codeMap and cascadeCodeMap are left as they are.
     */
    public void release() {

        bodyAlign = "left";
        required = false;
        hidden = false;
        readonly = false;
        width = "90";
        widthFixed = false;
        onclick = null;
        ondblclick = null;
        onkeydown = null;
        onchange = null;
        actionAfterBatchSet = null;
        onblur = null;
        onfocus = null;
        code = null;
        dsCode = null;
        prefix = null;
        arrayCode = null;
        cascadeDependOnTagName = null;
        cascadeDataSource = null;
        bodyFontColor = null;
        bodyBold = false;
        bodyOblique = false;
        batchSet = false;
        super.release();

    }

    public String toJSON() throws Exception {
        String jsonStr = super.toJSON();
        JSONObject jCascadeCode = null;
        // A null or empty cascade map leaves jCascadeCode null, so org.json leaves the
        // cascadeCodeMap key out of the output.
        if (cascadeCodeMap != null && !cascadeCodeMap.isEmpty()) {// 处理级连项
            jCascadeCode = new JSONObject();
            Iterator<?> cascadeKeys = cascadeCodeMap.keySet().iterator();
            while (cascadeKeys.hasNext()) {
                // Keys and inner values are cast to String, so a cascade source holding other
                // types fails here with ClassCastException.
                String curCascadeKey = (String) cascadeKeys.next();
                LinkedHashMap<?, ?> curCascadeCode = (LinkedHashMap) cascadeCodeMap.get(curCascadeKey);
                JSONArray jSubCodeArray = new JSONArray();
                // A null inner map still yields its key with an empty array:
                // {"A":{"1":"x","2":"y"},"B":null} becomes {"A":[{"1":"x"},{"2":"y"}],"B":[]}.
                if (curCascadeCode != null) {
                    Iterator<?> varKeys = curCascadeCode.keySet().iterator();
                    while (varKeys.hasNext()) {
                        JSONObject jObj = new JSONObject();
                        String varKey = (String) varKeys.next();
                        String varValue = (String) curCascadeCode.get(varKey);
                        jObj.put(varKey, varValue);
                        jSubCodeArray.put(jObj);
                    }
                }
                jCascadeCode.put(curCascadeKey, jSubCodeArray);
            }
        }

        // The parent's JSON is parsed and extended, so if the parent writes any of the keys below,
        // the values here replace it.
        JSONObject jsonObject = new JSONObject(jsonStr);
        jsonObject.put("bodyAlign", bodyAlign);
        jsonObject.put("required", required);
        jsonObject.put("hidden", hidden);
        jsonObject.put("readonly", readonly);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        jsonObject.put("onclick", onclick);
        jsonObject.put("ondblclick", ondblclick);
        jsonObject.put("onkeydown", onkeydown);
        jsonObject.put("onchange", onchange);
        jsonObject.put("actionAfterBatchSet", actionAfterBatchSet);
        jsonObject.put("onblur", onblur);
        jsonObject.put("onfocus", onfocus);
        jsonObject.put("code", code);
        jsonObject.put("dsCode", dsCode);
        jsonObject.put("prefix", prefix);
        jsonObject.put("arrayCode", arrayCode);
        jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);
        jsonObject.put("cascadeDataSource", cascadeDataSource);
        jsonObject.put("cascadeCodeMap", jCascadeCode);
        jsonObject.put("bodyFontColor", bodyFontColor);
        jsonObject.put("bodyBold", bodyBold);
        jsonObject.put("bodyOblique", bodyOblique);
        jsonObject.put("batchSet", batchSet);

        return jsonObject.toString();
    }

    /**
     * desc:通过code的值来到获取映射表
     */
    protected LinkedHashMap<?,?> getDataSourceByCode() {
        // The code table comes from ApplicationUtil. Without a prefix, the same map object is
        // returned unchanged.
        LinkedHashMap<String, String> list = (LinkedHashMap<String, String>) ApplicationUtil.getCode(code);
        LinkedHashMap listRe;
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            listRe = list;
        }
        else {//只选前缀相同的一部分数据
            // prefix is a comma-separated list, and a key is kept when it starts with any entry:
            // "1,3" keeps "10" and "31" but drops "20". Entries are not trimmed, so "1, 3" looks
            // for " 3".
            String prefixs[] = prefix.split(",");
            listRe = new LinkedHashMap();
            if (list != null) {
                listRe = new LinkedHashMap();
                Iterator<String> itKey = list.keySet().iterator();
                // The two iterators stay in step because a LinkedHashMap yields its keys and
                // values in the same insertion order.
                Iterator<String> itValue = list.values().iterator();
                while (itKey.hasNext()) {
                    String key = itKey.next();
                    Object obj = itValue.next();
                    for (int i = 0; i < prefixs.length; i++) {
                        // A key matching several prefixes is put again with the same value, so it
                        // still appears once.
                        if (key.startsWith(prefixs[i]))
                            listRe.put(key, obj);
                    }
                }
            }
        }
        return listRe;
    }

    protected LinkedHashMap<?,?> getDataSourceByDsCode() throws JspException {
        // findAttribute searches page, request, session and application scope in that order and
        // takes the first match.
        DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
        LinkedHashMap mapReturn;
        // A missing DataStore gives null, not an empty map.
        if (ds == null) {//标签从你那个dsCode取不到编码表的数据
            mapReturn = null;
        }
        else {//标签从你那个dsCode获取到编码表的数据
            mapReturn = new LinkedHashMap();
            try {
                for (int i = 0; i < ds.size(); i++) {
                    // Each row's value column becomes the key and its content column the text. A
                    // repeated value keeps the position of its first row but the content of its
                    // last.
                    mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
                }
            }
            catch (AppException e) {

                // Both kinds of failure go to the page's exception handler first and are then
                // rethrown as a JspException; an AppException contributes its client description.
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());

            }
            catch (Exception e) {
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
            }
        }
        return mapReturn;
    }

    protected LinkedHashMap<?,?> getDataSourceByArrayCode() throws JspException {
        LinkedHashMap<String, String> mapReturn = new LinkedHashMap<String, String>();
        // The list is split into entries at commas, and each entry at colons. With
        // "1:Yes,2:No,3:a:b,4,5:", the result is {1=Yes, 2=No, 3=a, 5=""}. Parts after the second
        // colon are dropped, and the -1 limit keeps the empty text after "5:".
        String dataSource[] = arrayCode.split(",");
        if (dataSource == null) {
            mapReturn = null;
        }
        else {//获取编码表的数据
            for (int i = 0; i < dataSource.length; i++) {
                String data[] = dataSource[i].split(":", -1);
                // Entries without a colon, such as "4", are skipped.
                if (data.length > 1) {
                    mapReturn.put(data[0], data[1]);
                }
            }
        }
        return mapReturn;
    }
    
    
    protected LinkedHashMap<?,LinkedHashMap<?,?>> getCascadeCodeMap() throws AppException {
        // 处理级连项
        LinkedHashMap<String,LinkedHashMap<?,?>> cascadeCodeMap = new LinkedHashMap<String,LinkedHashMap<?,?>>();
        // Cascade data is read only when both the depend-on tag name and the data source name are
        // non-empty. Otherwise an empty map is returned, never null.
        if (cascadeDependOnTagName != null && !cascadeDependOnTagName.equals("")
                        && cascadeDataSource != null && !cascadeDataSource.equals("")) {
            // Unlike dsCode, the cascade source is looked up in request scope only.
            DataObject cascadeDO = (DataObject) pageContext.getRequest().getAttribute(cascadeDataSource);
            if (cascadeDO == null) {
                return cascadeCodeMap;
            }
            Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
            while (cascadeKeys.hasNext()) {
                String curCascadeKey = (String) cascadeKeys.next();
                // Each value must be a LinkedHashMap, or the cast throws ClassCastException.
                LinkedHashMap<?,?> subCodeMap = (LinkedHashMap<?,?>) cascadeDO.get(curCascadeKey);
                cascadeCodeMap.put(curCascadeKey, subCodeMap);
            }
        }
        return cascadeCodeMap;
    }
    
    public void setCodeMap(LinkedHashMap<?,?> codeMap) {
        this.codeMap = codeMap;
    }

    public void setCascadeCodeMap(LinkedHashMap<?,?> cascadeCodeMap) {
        this.cascadeCodeMap =cascadeCodeMap;
    }

    /**
     * setAlign and setBodyAlign both write bodyAlign, so whichever runs last wins.
     */
    public void setAlign(String align) {
        this.bodyAlign = align;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }
    public void setActionAfterBatchSet(String actionAfterBatchSet) {
        this.actionAfterBatchSet = actionAfterBatchSet;
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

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

    public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
        this.cascadeDependOnTagName = cascadeDependOnTagName;
    }

    public void setCascadeDataSource(String cascadeDataSource) {
        this.cascadeDataSource = cascadeDataSource;
    }

    public void setBodyAlign(String bodyAlign) {
        this.bodyAlign = bodyAlign;
    }

    public void setBodyFontColor(String bodyFontColor) {
        this.bodyFontColor = bodyFontColor;
    }

    public void setBodyBold(boolean bodyBold) {
        this.bodyBold = bodyBold;
    }

    public void setBodyOblique(boolean bodyOblique) {
        this.bodyOblique = bodyOblique;
    }
    

    public void setBatchSet(boolean batchSet) {
        this.batchSet = batchSet;
    }
}
