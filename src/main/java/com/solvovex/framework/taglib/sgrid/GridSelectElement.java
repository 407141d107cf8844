/*
 * Collects the attributes of a grid select column and turns them into JSON for the client, adding
 * its own keys to the JSON that the parent column produces. The dropdown options can come from
 * four helpers: a cached code table, optionally filtered by key prefixes; a DataStore found by
 * name with value and content columns; a comma-and-colon string; or a request attribute that holds
 * one option map per cascade key. Each helper returns an ordered LinkedHashMap of value to
 * content. codeMap and cascadeCodeMap are filled only through their setters, and toJSON reads
 * cascadeCodeMap. release resets each annotated attribute to its default but leaves both maps as
 * they are.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Title:表格选择列元素实现</p>
 *
 * <p>Description: 表格选择列的公共实现，下拉数据可来自缓存代码、DataStore、字符串或级联数据源。<br></p>
 *
 */
public class GridSelectElement extends GridColumnElement
{

    private static final long serialVersionUID = 1L;

    @BizSceneTagAttr
    protected String bodyAlign = "left";//表格选择列记录的对齐方式：居左、居中、居右

    @BizSceneTagAttr
    protected boolean required = false;//表格选择列是否要求输入数据

    @BizSceneTagAttr
    protected boolean hidden = false;//表格选择列是否隐藏

    @BizSceneTagAttr
    protected boolean readonly = false;//表格选择列是否只读

    @BizSceneTagAttr
    protected String width = "160";//表格选择列宽度

    @BizSceneTagAttr
    protected boolean widthFixed = false;//表格选择列宽度是否固定

    @BizSceneTagAttr
    protected String onclick = null;//表格选择列单击事件

    @BizSceneTagAttr
    protected String ondblclick = null;//表格选择列双击事件

    @BizSceneTagAttr
    protected String onkeydown = null;//表格选择列键盘事件

    @BizSceneTagAttr
    protected String onchange = null;//表格选择列值变化事件

    @BizSceneTagAttr
    protected String actionAfterBatchSet = null;// 列的「批量设置」后事件
    
    @BizSceneTagAttr
    protected String onblur = null;//表格选择列焦点丢失事件

    @BizSceneTagAttr
    protected String onfocus = null;//表格选择列焦点获取事件

    /**
     * Key handed to ApplicationUtil.getCode in getDataSourceByCode.
     */
    @BizSceneTagAttr
    protected String code = null;//表格选择列从相应的缓存页面代码中获取选择框的下拉数据

    /**
     * Attribute name looked up with pageContext.findAttribute, so the DataStore may sit in any JSP
     * scope.
     */
    @BizSceneTagAttr
    protected String dsCode = null;//表格选择列从dataStore中获取数据，可以根据需要灵活地添加下拉项
    //dsCode的dataStore中有两列：value和content

    @BizSceneTagAttr
    protected String prefix = null;//表格选择列对从缓存页面代码中获取选择框数据的代码进行过滤，只取以这些前缀（逗号分隔）开头的数据


    /**
     * Example: "1:Yes,0:No" gives the options 1=Yes and 0=No, in that order.
     */
    @BizSceneTagAttr
    protected String arrayCode = null;//表格选择列从字符串中以','分隔各项，value与content以':'分离，从字符串中获得下拉选择框数据

    /**
     * Value-to-content options assigned through setCodeMap; release does not clear this map.
     */
    protected LinkedHashMap<?, ?> codeMap;//表格选择列存放表格选择列的相关数据（value与content的值）

    @BizSceneTagAttr
    protected String cascadeDependOnTagName = null;//表格选择列所依赖的TagName

    /**
     * Name of a request attribute only, read through getRequest().getAttribute, unlike dsCode,
     * which searches every scope.
     */
    @BizSceneTagAttr
    protected String cascadeDataSource = null;//表格选择列中级联框数据来源
    //cascadeDataSource来源为request中的一个DataObject，DataObject的key存的是一个子TagName，DataObject的value存的是这个子TagName对应的codeMap。

    protected LinkedHashMap<?, ?> cascadeCodeMap;//表格选择列的级联列表容器

    @BizSceneTagAttr
    protected String bodyFontColor = null;//表格选择列记录的字体颜色

    @BizSceneTagAttr
    protected boolean bodyBold = false;//表格选择列记录内容是否加粗

    @BizSceneTagAttr
    protected boolean bodyOblique = false;//表格选择列是否斜体显示

    /**
     *
     *标记是否开启批量设置功能
     */
    @BizSceneTagAttr
    protected boolean batchSet = false;

    public GridSelectElement()
    {
        super();
    }

    /**
     * Restores the declared defaults of this class's attributes before the parent's release runs,
     * so a pooled tag instance does not carry values into its next use.
     */
    public void release()
    {
        bodyAlign = "left";
        required = false;
        hidden = false;
        readonly = false;
        width = "160";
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

    /**
     * Starts from the parent's JSON and adds this column's keys. With org.json, putting a null
     * value removes the key, so unset string attributes are left out of the output.
     */
    public String toJSON() throws Exception
    {
        String jsonStr = super.toJSON();
        JSONObject jsonObject = null;
        jsonObject = new JSONObject(jsonStr);

        // Stays null when cascadeCodeMap is null or empty; the put of "cascadeCodeMap" below then
        // writes no key at all.
        JSONObject jCascadeCode = null;
        //级联codeMap读数据
        if (cascadeCodeMap != null && !cascadeCodeMap.isEmpty())
        {
            // Each cascade key becomes an array of one-entry objects, which keeps the option
            // order. Example: {A={1=x, 2=y}} becomes {"A":[{"1":"x"},{"2":"y"}]}. Keys and values
            // are cast to String, so any other type throws ClassCastException.
            jCascadeCode = new JSONObject();
            Iterator<?> cascadeKeys = cascadeCodeMap.keySet().iterator();
            while (cascadeKeys.hasNext())
            {
                final String curCascadeKey = (String) cascadeKeys.next();
                LinkedHashMap<?, ?> curCascadeCode = (LinkedHashMap<?, ?>) cascadeCodeMap.get(curCascadeKey);
                //当前级联枚举
                JSONArray jSubCodeArray = new JSONArray();
                // A null inner map still produces the key, with an empty array.
                if (curCascadeCode != null)
                {
                    Iterator<?> varKeys = curCascadeCode.keySet().iterator();
                    while (varKeys.hasNext())
                    {
                        JSONObject jObj = new JSONObject();
                        final String varKey = (String) varKeys.next();
                        final String varValue = (String) curCascadeCode.get(varKey);
                        jObj.put(varKey, varValue);
                        jSubCodeArray.put(jObj);
                    }
                }
                jCascadeCode.put(curCascadeKey, jSubCodeArray);
            }
        }
        jsonObject.put("bodyAlign", bodyAlign);
        jsonObject.put("required", required);
        jsonObject.put("hidden", hidden);
        jsonObject.put("readonly", readonly);
        // width is a String, so it is sent as a JSON string such as "160", not as a number.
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
     * 根据cache页面代码获取下拉框数据
     * @return
     */
    protected LinkedHashMap<?, ?> getDataSourceByCode()
    {
        // Unchecked cast of the cached table. If prefix is null or empty, this map is returned as
        // it is, which may be null.
        LinkedHashMap<String, String> list = (LinkedHashMap<String, String>) ApplicationUtil.getCode(code);
        LinkedHashMap listRe;
        if (prefix == null || "".equalsIgnoreCase(prefix))
        {
            listRe = list;
        } else
        {
            // Prefixes are not trimmed. With "A, B" the second prefix is " B", which only matches
            // keys that start with a space.
            String[] prefixs = prefix.split(",");
            listRe = new LinkedHashMap<String, String>();
            // A missing code table gives an empty map here, not null.
            if (list != null)
            {
                listRe = new LinkedHashMap<String, String>();
                Iterator<String> itKey = list.keySet().iterator();
                // Key and value iterators of a LinkedHashMap run in the same insertion order, so
                // each next() call on itValue pairs with the key just read.
                Iterator<String> itValue = list.values().iterator();
                while (itKey.hasNext())
                {
                    String key = itKey.next();
                    Object obj = itValue.next();
                    // A key that matches several prefixes is put again with the same value, so it
                    // appears once and keeps its first position. Example: prefixes "1,10" and keys
                    // 10, 21, 30 give {10}.
                    for (int i = 0; i < prefixs.length; i++)
                    {
                        if (key.startsWith(prefixs[i]))
                        {
                            listRe.put(key, obj);
                        }
                    }
                }
            } else
            {
                listRe = new LinkedHashMap<String, String>();
            }
        }
        return listRe;
    }

    /**
     * 根据DataStore中的数据获取下拉框数据
     * @return
     */
    protected LinkedHashMap<?, ?> getDataSourceByDsCode() throws JspException
    {
        // A missing DataStore gives null, while getDataSourceByCode gives an empty map for a
        // missing table.
        DataStore ds = (DataStore) pageContext.findAttribute(dsCode);

        LinkedHashMap<String, String> mapReturn;
        if (ds == null)
        {
            mapReturn = null;
        } else
        {
            mapReturn = new LinkedHashMap<String, String>();
            int i = 0;
            try
            {
                for (i = 0; i < ds.size(); i++)
                {
                    DataObject para = ds.get(i);
                    Object srcValue = para.get("value");
                    Object srcContent = para.get("content");
                    // Only Integer, Double, Long, BigDecimal or String values pass; null fails
                    // this check too. The JspException thrown here is caught by the generic catch
                    // below and rethrown with that catch's message followed by this text.
                    if((!(srcValue instanceof Integer)) && (!(srcValue instanceof Double)) && (!(srcValue instanceof Long)) && (!(srcValue instanceof BigDecimal))&&(!(srcValue instanceof String)))
                    {
                        throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
                    }
                    String srcValueText = srcValue.toString();
                    if((!(srcContent instanceof Integer)) && (!(srcContent instanceof Double)) && (!(srcContent instanceof Long)) && (!(srcContent instanceof BigDecimal))&&(!(srcContent instanceof String)))
                    {
                        throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
                    }
                    // Numbers are turned into text with toString. Example: Double 1.0 becomes
                    // "1.0" and BigDecimal 1.50 becomes "1.50", so these two would be different
                    // option keys.
                    String srcContentText = srcContent.toString();
                    // A repeated value replaces the earlier content but keeps the earlier position
                    // in the map.
                    mapReturn.put(srcValueText, srcContentText);
                }
            } catch (AppException e)
            {
                // The exception goes to JspExceptionHandler first, then a JspException carrying
                // the client description is thrown to stop the tag.
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
            } catch (Exception e)
            {
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
            }
        }
        return mapReturn;
    }

    /**
     * 根据字符串数组获取下拉框数据
     * @return
     */
    protected LinkedHashMap<?, ?> getDataSourceByArrayCode() throws JspException
    {
        // arrayCode must be non-null, because split is called on it directly.
        LinkedHashMap<String, String> mapReturn = new LinkedHashMap<String, String>();
        String[] dataSource = arrayCode.split(",");
        if (dataSource == null)
        {
            mapReturn = null;
        } else
        {
            for (int i = 0; i < dataSource.length; i++)
            {
                // The limit of -1 keeps an empty content, so "A:" maps A to "". An item with no
                // colon is skipped, and in "a:b:c" only "b" is kept. Example: "1:Yes,0:No,2" gives
                // {1=Yes, 0=No}.
                String[] data = dataSource[i].split(":", -1);
                if (data.length > 1) {
                    mapReturn.put(data[0], data[1]);
                }
            }
        }
        return mapReturn;
    }

    /**
     * 根据传进来的级联选择对象获取各个级联选择框的数据
     * @return
     */
    protected LinkedHashMap<?, LinkedHashMap<?, ?>> getCascadeCodeMap() throws AppException
    {
        // This local map hides the field of the same name. The result is returned only and is not
        // stored, so a caller must pass it to setCascadeCodeMap for toJSON to see it.
        LinkedHashMap<String, LinkedHashMap<?, ?>> cascadeCodeMap = new LinkedHashMap<String, LinkedHashMap<?, ?>>();
        // Both attributes must be non-empty; otherwise an empty map comes back, which toJSON also
        // leaves out.
        if (cascadeDependOnTagName == null || cascadeDependOnTagName.equals("") || cascadeDataSource == null
                || cascadeDataSource.equals(""))
        {
            return cascadeCodeMap;
        } else
        {
            DataObject cascadeDO = (DataObject) pageContext.getRequest().getAttribute(cascadeDataSource);
            if (cascadeDO == null)
            {
                return cascadeCodeMap;
            }
            Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
            while (cascadeKeys.hasNext())
            {
                final String curCascadeKey = (String) cascadeKeys.next();
                // Each key must be a String and each value a LinkedHashMap or null; anything else
                // throws ClassCastException. The entries are copied in the DataObject's key order.
                LinkedHashMap<?, ?> subCodeMap = (LinkedHashMap<?, ?>) cascadeDO.get(curCascadeKey);
                cascadeCodeMap.put(curCascadeKey, subCodeMap);
            }
        }
        return cascadeCodeMap;
    }

    public void setCodeMap(LinkedHashMap<?, ?> codeMap)
    {
        this.codeMap = codeMap;
    }

    /**
     * toJSON serializes this map, not the result of getCascadeCodeMap.
     */
    public void setCascadeCodeMap(LinkedHashMap<?, ?> cascadeCodeMap)
    {
        this.cascadeCodeMap = cascadeCodeMap;
    }

    /**
     * Alternative attribute name "align"; it writes the same field as setBodyAlign.
     */
    public void setAlign(String align)
    {
        this.bodyAlign = align;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOndblclick(String ondblclick)
    {
        this.ondblclick = ondblclick;
    }

    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setActionAfterBatchSet(String actionAfterBatchSet)
    {
        this.actionAfterBatchSet = actionAfterBatchSet;
    }
    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setDsCode(String dsCode)
    {
        this.dsCode = dsCode;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void setArrayCode(String arrayCode)
    {
        this.arrayCode = arrayCode;
    }

    public void setCascadeDependOnTagName(String cascadeDependOnTagName)
    {
        this.cascadeDependOnTagName = cascadeDependOnTagName;
    }

    public void setCascadeDataSource(String cascadeDataSource)
    {
        this.cascadeDataSource = cascadeDataSource;
    }

    public void setBodyAlign(String bodyAlign)
    {
        this.bodyAlign = bodyAlign;
    }

    public void setBodyFontColor(String bodyFontColor)
    {
        this.bodyFontColor = bodyFontColor;
    }

    public void setBodyBold(boolean bodyBold)
    {
        this.bodyBold = bodyBold;
    }

    public void setBodyOblique(boolean bodyOblique)
    {
        this.bodyOblique = bodyOblique;
    }

    public void setBatchSet(boolean batchSet)
    {
        this.batchSet = batchSet;
    }
}
