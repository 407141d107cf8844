/*
 * Holds the data-source, event, style and state attributes shared by select-like form widgets,
 * filled in through setters, and serializes them for the client. toJSON takes the JSON produced by
 * AdjustableColspanSimpleElement, adds these attributes on top and appends the option map as an
 * ordered codeArray. release() puts the fields declared here back to their declared defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************
 * 为与select有关的子类提供一些接口
 *****************************************************************************/

public class SelectElement extends AdjustableColspanSimpleElement  
{
    
//----------------------------------接口容器---------------------------------------
    protected String  code=null;
    /**
     * Together with code, these source settings are only copied into the JSON by toJSON. Nothing
     * in this class loads options from them; the options arrive ready-made through setCodeMap.
     */
    protected String  dsCode=null;
    protected String  prefix=null;
    protected String  arrayCode=null;
    
    protected String  onclick=null;
    protected String  onkeydown=null;
    protected String  onchange=null;
    protected String  onblur=null;
    protected String  onfocus=null;
    protected String  ondblclick=null;

    protected String  value=null;
    protected String  labelValue=null;
    protected String  align=null;
    protected String  fontColor=null;
    protected String  backgroundColor=null;

    protected boolean hidden=false;
    protected boolean required=false;
    protected boolean readonly=false;
    protected boolean bold=false;
    protected boolean underline=false;
    protected boolean oblique=false;
    
    /**
     * Map from option value to display text; its iteration order becomes the order of codeArray in
     * toJSON.
     */
    protected LinkedHashMap codeMap=null;
    /**
     * 释放所占资源
     */
    public void release()
    {
        // Resets the fields declared in this class to the defaults given in their declarations.
        this.code                  =null;
        this.dsCode                =null;
        this.prefix                =null;
        this.arrayCode             =null;  
        this.onclick               =null;
        this.onkeydown             =null;
        this.onchange              =null;
        this.onblur                =null;
        this.onfocus               =null;
        this.ondblclick            =null;
                                   
        this.value                 =null;
        this.labelValue            =null;
        this.align                 =null;
        this.fontColor             =null;
        this.backgroundColor       =null;
                                   
        this.hidden                =false;
        this.required              =false;
        this.readonly              =false;
        this.bold                  =false;
        this.underline             =false;
        this.oblique               =false;
        this.codeMap               =null;
    }
    /**
     * 调用父类的toJSON，再将本类的各属性及代码列表codeArray设置进去。
     */
    public String toJSON() throws JspException
    {
        try
        {
        	// Each entry becomes its own one-key object in an array, which keeps the map's order;
        	// for example {A=x, B=y} gives [{"A":"x"},{"B":"y"}]. A null map gives an empty array.
        	JSONArray jCodeArray = new JSONArray();
        	if (this.codeMap != null)
        	{
        		Iterator<String> iterator = this.codeMap.keySet().iterator();
        		while (iterator.hasNext())
        		{
        			String key = iterator.next();
        			// A null content makes org.json's put drop the key, which leaves an empty
        			// object in the array for that entry.
        			Object value = this.codeMap.get(key);
        			
        			JSONObject jObj = new JSONObject();
            		jObj.put(key, value);
            		jCodeArray.put(jObj);
        		}
        	}
        	
        	//此处需将AdjustableColspanSimpleElement的属性设置进去  
            String jsonStr = super.toJSON();
            // The superclass result is parsed again so these keys can be added to the same object;
            // any key of the same name already present there is overwritten.
            JSONObject jsonObject = new JSONObject(jsonStr);
          
            // org.json's put removes the key when the value is null, so unset string attributes
            // are left out of the output rather than written as null.
            jsonObject.put("code", this.code);
            jsonObject.put("dsCode", this.dsCode);
            jsonObject.put("prefix", this.prefix);
            jsonObject.put("arrayCode", this.arrayCode);
            jsonObject.put("onclick", this.onclick);
            jsonObject.put("onkeydown", this.onkeydown);
            jsonObject.put("onchange", this.onchange);
            jsonObject.put("onblur", this.onblur);
            jsonObject.put("onfocus", this.onfocus);
            jsonObject.put("ondblclick", this.ondblclick);
            jsonObject.put("value", this.value);
            jsonObject.put("labelValue", this.labelValue);
            jsonObject.put("align", this.align);
            jsonObject.put("fontColor", this.fontColor);
            jsonObject.put("backgroundColor", this.backgroundColor);
            jsonObject.put("hidden", this.hidden);
            jsonObject.put("required", this.required);
            jsonObject.put("readonly", this.readonly);
            jsonObject.put("bold", this.bold);
            jsonObject.put("underline", this.underline);
            jsonObject.put("oblique", this.oblique);
            jsonObject.put("codeArray", jCodeArray);
            
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            // JSON errors surface as a JspException that wraps the original cause.
            throw new JspException(e);
        }
    }
     
    // setter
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

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
        // The flag is passed to the superclass too, so both copies of hidden agree.
        super.setHidden(hidden);
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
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
    /**
     * The map is stored by reference, not copied, so later changes to it show up in toJSON.
     */
    public void setCodeMap(LinkedHashMap codeMap)
    {
        this.codeMap = codeMap;
    }
    
}
