/*
 * Rendering model for one tab page, filled in by the tag handler and then asked for output.
 * genHTML emits a scrolling div sized from the inherited content height and width, holding an
 * empty iframe followed by each child's HTML. genJS emits a self-invoking function that builds a
 * client-side TabPage from toJSON() plus each child's script. toJSON extends the inherited JSON
 * with this page's attributes and a parsed keyboard shortcut. The page's own size is fixed, and
 * after-init scripts are forwarded to the parent.
 */
package com.solvovex.framework.taglib.tab;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabPageTagImpl extends SImpl
{
    protected String name;
    protected String labelValue;
    protected String defaultDisplay;
    protected String labelColor;
    protected String onclick;
    private ArrayList<String> gridList;

    private String domID ;

    private String height;

    protected String monTags;
    private int tabHeadTextMinWidth;

    private String assistKey;
    
    /**
     * Returned by calculateHeight as the page's own height, whatever its children are.
     */
    private final int MIN_HEIGHT = 40;

    public TabPageTagImpl()
    {
    }

    @Override
    public void init() throws JspException
    {
    }

    @Override
    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<div class=\"dw-stab-bodys-tabPage\" id=\"" + domID + "\" name=\"" + name + "\" ");
        // getContentHeight and getContentWidth come from SImpl; both are written as pixel sizes.
        sb.append(" \tstyle=\"height:" + getContentHeight() + "px;width:" + getContentWidth() + "px; overflow:auto;\">");
        sb.append("\t\t<iframe scrolling='no' frameborder='0' class=\"dw-stab-bodys-tabPageIframe\" ></iframe>");

        // The cast requires getChildren to return an ArrayList; children render in list order, and
        // null or empty output is skipped.
        ArrayList<SImpl> children = (ArrayList<SImpl>)getChildren();

        for (int i = 0; i < children.size(); i++)
        {
            String html = children.get(i).genHTML();

            if (html != null && !"".equals(html))
                sb.append(html);
        }

        sb.append("</div>");

        return sb.toString();
    }

    @Override
    public String genJS() throws JspException {
    	 StringBuffer sb = new StringBuffer();
    	 sb.append("(function(){");
    	 // The result has the form (function(){ return new TabPage({...}, childJS1, childJS2 );
    	 // }()), so child scripts become extra constructor arguments after the config object.
    	 sb.append("\t\treturn new TabPage(");
    	 sb.append(this.toJSON());
         for (int i = 0; i < getChildren().size(); i++)
         {
        	 String tagJS = getChildren().get(i).genJS();
             if (tagJS != null && !"".equals(tagJS))
            	 sb.append(","+tagJS);
         }
         sb.append("\t\t);");
         sb.append("}())");    	 
         return sb.toString();
    }

    @Override
    public String toJSON() throws JspException
    {
        try
        {
            // Starting from the inherited JSON keeps the base fields; the keys put below replace
            // any base key with the same name.
            JSONObject jsonObj = new JSONObject(super.toJSON()); 

            // With org.json, putting a null value removes the key, so an unset labelColor,
            // monTags, assistKey or shortcut is left out rather than written as null.
            jsonObj.put("name", this.name);
            jsonObj.put("defaultDisplay", this.defaultDisplay);
            jsonObj.put("labelValue", this.labelValue);
            jsonObj.put("labelColor", this.labelColor);
            jsonObj.put("onclick", this.onclick);
            jsonObj.put("hidden", this.isHidden());
            jsonObj.put("domID", this.domID);
            jsonObj.put("gridName", this.gridList);
            jsonObj.put("tabHeadTextMinWidth", this.tabHeadTextMinWidth);
            jsonObj.put("monTags", this.monTags);
            jsonObj.put("assistKey", assistKey);             
            // The shortcut is stored as a JSON string, not a nested object, because the helper
            // returns toString(); a bad shortcut arrives as the AppException caught below.
            jsonObj.put("assistKeyObject",getAssistKeyObjectByAssistKeyStr(assistKey));

            return jsonObj.toString();
        }
        catch (JSONException e)
        {
            throw new JspException("解析TabPage标签【" + name + "】的属性时出错，请检查！", e);
        }
        catch (AppException e)
        {
            throw new JspException("解析TabPage标签【" + name + "】的属性时出错，请检查！", e);
        }
    }

    @Override
    public int calculateHeight() throws JspException
    {
        return MIN_HEIGHT;
    }

    @Override
    public int calculateWidth() throws JspException
    {
        // Fixed width of 10, independent of the label and children.
        return 10;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setmonTags(String monTags)
    {
        this.monTags = monTags;
    }

    public String getmonTags()
    {
        return monTags;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public String getHeight()
    {
        return height;
    }

    public String getLabelValue()
    {
        return labelValue;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }
    public String getDefaultDisplay() {
		return defaultDisplay;
	}

	public void setDefaultDisplay(String defaultDisplay) {
		this.defaultDisplay = defaultDisplay;
	}
	
    public String getLabelColor()
    {
        return labelColor;
    }

    public void setLabelColor(String labelColor)
    {
        this.labelColor = labelColor;
    }

    public String getOnclick()
    {
        return onclick;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public ArrayList<String> getGridList()
    {
        return gridList;
    }

    public void setGridList(ArrayList<String> gridList)
    {
        this.gridList = gridList;
    }

    public String getName()
    {
        return name;
    }

    public String getDomID()
    {
        return domID;
    }

    public int getMIN_HEIGHT()
    {
        return MIN_HEIGHT;
    }

    public int getTabHeadTextMinWidth()
    {
        return tabHeadTextMinWidth;
    }

    public void setTabHeadTextMinWidth(int tabHeadTextMinWidth)
    {
        this.tabHeadTextMinWidth = tabHeadTextMinWidth;
    }

     public void setAssistKey(String assistKey) {
    	this.assistKey=assistKey;
     }
     
     @Override
     public void addAfterInitJS(String afterInitJS) throws JspException
     {
         // Scripts are not kept here but passed up to the parent; a page without a parent fails.
         SImpl parent = this.getParent();
         if (parent == null)
             throw new JspException("解析【TabPageTagImpl】时，找不到父元素。");

         parent.addAfterInitJS(afterInitJS);
     }
     
     // Parses a shortcut such as "ctrl+alt+F1" into modifier flags and key codes
     private String getAssistKeyObjectByAssistKeyStr(String assistKey) throws JSONException, AppException 
     {
    	 // Null or empty input returns null, which toJSON then leaves out of its output.
    	 if(assistKey!=null&&!assistKey.equals(""))
    	 {
    		 // Splitting on a literal plus drops trailing empty parts, so "ctrl+" keeps only ctrl
    		 // and fails the keyCodes check, while "a++b" yields an empty middle token that
    		 // reaches the unknown-key branch and throws.
    		 String[] keys =assistKey.split("\\+");
    		 
    		 JSONObject assistKeyObject=new JSONObject();
    		 
    		 JSONArray keyCodes=new JSONArray(); 
    		 
    		 // Both flags start false, so the client always receives both of them even when
    		 // neither modifier is named.
    		 assistKeyObject.put("ctrlKey",false);
    		 assistKeyObject.put("altKey",false);
    		 
    		 for(int i=0;i<keys.length;i++)
    		 {
    			
    			// Trimming and lowercasing make " Ctrl + F5" and "ctrl+f5" equivalent.
    			String key=keys[i].trim().toLowerCase();
    		 
	    		if(key.equals("ctrl"))
	    		{
	    			assistKeyObject.put("ctrlKey",true);
	    			continue;
	    		}
	    		
	    		if(key.equals("alt"))
	    		{
	    			assistKeyObject.put("altKey",true);
	    			continue;
	    		}
	    		
	    		// A single character must be a letter or a digit; any other character throws.
	    		if(key.length()==1)
	    		{
	    			
	    			char keyChar=key.toUpperCase().charAt(0);
	    			// The exclusive bounds 64 and 91 select 'A' to 'Z', so "q" becomes Q with code
	    			// 81.
	    			if(keyChar<91&&keyChar>64)
	    			{
	    				keyCodes.put((int)keyChar);
	    			}
	    			else
	    			{
		    			// For '7' (55) this adds 55 and 55 - 48 + 96 = 103.
		    			if(keyChar<=57&&keyChar>=48)
		    			{
		    				// digit key code plus its numeric keypad code
		    				keyCodes.put((int)keyChar);
		    				keyCodes.put(keyChar-48+96);
		    			}
		    			else
		    			{
		    				throw new AppException("TabPage属性[assistKey : + "+assistKey+"]配置错误");
		    			}
	    			}
	    		}
	    		else
	    		{
	    			// F1 to F12 map to consecutive codes 112 to 123; any other multi-character
	    			// token, such as "shift", throws.
	    			if(key.equals("f1"))
	    			{
	    				keyCodes.put(112);
	    				continue;
	    			}
	    			if(key.equals("f2"))
	    			{
	    				keyCodes.put(113);
	    				continue;
	    			}
	    			if(key.equals("f3"))
	    			{
	    				keyCodes.put(114);
	    				continue;
	    			}
	    			if(key.equals("f4"))
	    			{
	    				keyCodes.put(115);
	    				continue;
	    			}
	    			if(key.equals("f5"))
	    			{
	    				keyCodes.put(116);
	    				continue;
	    			}
	    			if(key.equals("f6"))
	    			{
	    				keyCodes.put(117);
	    				continue;
	    			}
	    			if(key.equals("f7"))
	    			{
	    				keyCodes.put(118);
	    				continue;
	    			}
	    			if(key.equals("f8"))
	    			{
	    				keyCodes.put(119);
	    				continue;
	    			}
	    			if(key.equals("f9"))
	    			{
	    				keyCodes.put(120);
	    				continue;
	    			}
	    			if(key.equals("f10"))
	    			{
	    				keyCodes.put(121);
	    				continue;
	    			}
	    			if(key.equals("f11"))
	    			{
	    				keyCodes.put(122);
	    				continue;
	    			}
	    			if(key.equals("f12"))
	    			{
	    				keyCodes.put(123);
	    				continue;
	    			}
	    			throw new AppException("TabPage属性[assistKey : + "+assistKey+"]配置错误");
	    		}
    		 }
    		 // A shortcut made only of modifiers, such as "ctrl+alt", has no key code and is
    		 // rejected.
    		 if(keyCodes.length()<1)
    		 {
    			 throw new AppException("TabPage属性[assistKey : + "+assistKey+"]配置错误");
    		 }
    			 
    		 // For "ctrl+5" the result is ctrlKey true, altKey false, keyCodes [53,101]; repeated
    		 // keys are kept, so "a+a" gives [65,65].
    		 assistKeyObject.put("keyCodes", keyCodes);
    		 
    		 return assistKeyObject.toString();
    	 }
		return null;
     }
    
}
