/*
 * Holds a grid picture button's settings and turns them into a "new MGridPicButton({...})" script
 * call. toJSON writes onclick, iconCls, disabled, iconPath, iconId and title, and nothing else.
 * init, genHTML, addAfterInitJS and the two size methods do nothing or return null or 0, so the
 * button produces only script.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PicButtonTag的实现。
 */
public class MGridPicButtonTagImpl extends com.solvovex.framework.mobileTaglib.MImpl
{
    protected boolean disabled;
    private String iconCls;
    private String iconPath;
    protected String onclick;
    private String iconId;
    private String title;

    public MGridPicButtonTagImpl()
    {
    }

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            // The two leading tabs indent the call in the generated script.
            sb.append("\t\tnew MGridPicButton(" + this.toJSON() + ")");
            return sb.toString();
        }
        catch(Exception ex)
        {
            throw new JspException(ex);
        }
    }

    public String toJSON() throws JspException {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // In org.json, putting a null value removes the key, so unset string attributes are
            // left out of the object rather than written as null.
            jsonObject.put("onclick", onclick);
            jsonObject.put("iconCls", iconCls);
            jsonObject.put("disabled", disabled);
            jsonObject.put("iconPath", iconPath);
            jsonObject.put("iconId", iconId);
            jsonObject.put("title", title);
            return jsonObject.toString();
        }
        catch (JSONException e) {
            // JSON errors become a JspException, which genJS wraps once more.
            throw new JspException(e);
        }
        
        
        
    }

    public void addTitleButton(){
        
    }
    
    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setIconCls(String iconCls)
    {
        this.iconCls = iconCls;
    }

    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public void init() throws JspException
    {
    }

    public String genHTML() throws JspException
    {
        // No HTML is produced; callers receive null.
        return null;
    }

    public void addAfterInitJS(String js){
        
    }

    public int calculateHeight(){
        // The button reports a size of zero in both directions.
        return 0;
    }

    public int calculateWidth(){
        return 0;
    }

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
}
