/*
 * Handles a JSP radio-group tag. doStartTag creates a fresh RadioTagImpl and a unique DOM id,
 * loads the option map from the first configured source (a code table, a DataStore found among the
 * page attributes, or an inline list), and settles colspan and the label text. doEndTag copies
 * every attribute into the impl and, when a label is shown inside a FormTag, derives a
 * label:content width ratio from that form. It then hands the impl to the parent tag and resets
 * this handler. doStartTag must run before doEndTag, because doEndTag writes into the impl that
 * doStartTag created; the tag itself accepts no child widgets.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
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
 * 描述radio类型表单项的tag类
 * <br />
 **********************************/
public class RadioTag extends BodyTagSupport  implements STagI
{
    private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
    private String    invalideMessage;
    /**
     * The default of 3 is also what release() puts back, unlike the other numeric attributes,
     * which return to 0.
     */
    @BizSceneTagAttr
    private int countPerRow=3;  //每行几个 单选按钮
    /**
     * Rebuilt from a random UUID in every doStartTag, so several radio groups on one page get
     * distinct ids.
     */
    private String domID=null;//radiogroup的id
    
    /**
     * Created in doStartTag and filled in doEndTag; release() sets it back to null.
     */
    private RadioTagImpl impl=null;
    @BizSceneTagAttr
    private String  code=null;
    @BizSceneTagAttr
    private String  dsCode=null;
    @BizSceneTagAttr
    private String  prefix=null;
    @BizSceneTagAttr
    private String  arrayCode=null;
    @BizSceneTagAttr
    private String  onclick=null;
    @BizSceneTagAttr
    private String  onkeydown=null;
    @BizSceneTagAttr
    private String  onchange=null;
    @BizSceneTagAttr
    private String  onblur=null;
    @BizSceneTagAttr
    private String  onfocus=null;
    @BizSceneTagAttr
    private String  ondblclick=null;

    @BizSceneTagAttr
    private String  value=null;
    @BizSceneTagAttr
    private String  labelValue=null;
    @BizSceneTagAttr
    private String  fontColor=null;
    @BizSceneTagAttr
    private String  backgroundColor=null;

    @BizSceneTagAttr
    private boolean hidden=false;
    @BizSceneTagAttr
    private boolean required=false;
    @BizSceneTagAttr
    private boolean readonly=false;
    @BizSceneTagAttr
    private boolean bold=false;
    @BizSceneTagAttr
    private boolean underline=false;
    @BizSceneTagAttr
    private boolean oblique=false;

    /**
     * Map from option value to display text in display order, built in doStartTag and passed to
     * the impl in doEndTag.
     */
    private LinkedHashMap codeMap=null;
    
    @BizSceneTagAttr
    private boolean widthFixed=false;
    @BizSceneTagAttr
    private int     width=0;
    @BizSceneTagAttr
    private String  title=null;
    /**
     * After doStartTag it is 1 without a label, 2 with one, or 0 for a hidden tag, unless a
     * positive value was given.
     */
    @BizSceneTagAttr
    private int colspan=0;// 默认自动选择占一列还是两列，可以手动指定占用的列数  
    @BizSceneTagAttr
    private boolean nextTagFollowed=false;//下一个标签是否跟这个标签一行 
    
    @BizSceneTagAttr
    private String name=null;
    /**
     * The data sources are tried in the order code, dsCode, arrayCode, and only the first non-null
     * one is used. Any failure while loading goes to JspExceptionHandler and is then rethrown as a
     * JspException that carries the original message.
     */
    @Override
    public int doStartTag() throws JspException 
    {
        domID="__dw_sform_radio_"+StringUtil.getUUID();
        impl = new RadioTagImpl();
        try
        {
            //1.获取后台或者常量数据源
            if(this.code!=null)
            {
                this.codeMap = getDataSourceByCode();
            }
            else if(this.dsCode!=null)
            {
                this.codeMap = getDataSourceByDsCode();
            }
            else if(this.arrayCode!=null)
            {
                this.codeMap = getDataSourceByArrayCode();
            }
        }
        catch (Exception ex)
        {
            JspExceptionHandler.HandleJspException(pageContext, ex);
            throw new JspException("解析标签时出现异常"+ex.getMessage());
        }
        
        // With the ext theme the label text is converted before colspan is decided, so the null
        // checks below see the converted value; the default theme converts it only after those
        // checks.
        if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            labelValue=LabelValueUtil.getLabelValue(labelValue);
        }
        
        // Automatic colspan: a tag without a label takes one column and a tag with a label takes
        // two.
        if(colspan<=0)
        {
            if(labelValue==null)
            {
                colspan=1;
            }
            else
            {
                colspan=2;
            }
        }
        // A label needs at least two columns, so an explicit colspan of 1 together with a
        // labelValue is rejected here rather than laid out.
        if(labelValue!=null&&colspan<=1)
        {
            throw new JspException("标签【"+name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!");
        }
        // A hidden tag takes no column, whatever colspan was set or derived above.
        if(hidden)
        {
            colspan=0;
        }
        if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            labelValue=LabelValueUtil.getLabelValue(labelValue);
        }
        
        // EVAL_BODY_INCLUDE writes any body content straight to the page output.
        return EVAL_BODY_INCLUDE;
    }
    /**
     * 结束标签时，将各属性设置到impl中，并把impl提交给父标签
     */
    @Override
    public int doEndTag() throws JspException
    {
        impl.setArrayCode       (arrayCode);
        impl.setBackgroundColor (backgroundColor);
        impl.setBold            (bold);
        impl.setCode            (code);
        impl.setColspan         (colspan);
        impl.setDsCode          (dsCode);
        impl.setFontColor       (fontColor);
        impl.setHidden          (hidden);
        impl.setLabelValue      (labelValue);
        impl.setName            (name);
        impl.setNextTagFollowed (nextTagFollowed);
        impl.setOblique         (oblique);
        impl.setOnblur          (onblur);
        impl.setOnchange        (onchange);
        impl.setOnclick         (onclick);
        impl.setOndblclick      (ondblclick);
        impl.setOnfocus         (onfocus);
        impl.setOnkeydown       (onkeydown);
        impl.setPrefix          (prefix);
        impl.setReadonly        (readonly);
        impl.setRequired        (required);
        impl.setTitle           (title);
        impl.setUnderline       (underline);
        impl.setValue           (value);
        impl.setWidth           (width);
        impl.setWidthFixed      (widthFixed);
        impl.setCountPerRow     (countPerRow);
        impl.setDomID           (domID);
        impl.setCodeMap         (codeMap);
        impl.setInvalideMessage(this.invalideMessage);
        
        impl.attachBizSceneTagInfo(this);//使能标签有效性验证

        // The enclosing tag must implement STagI; a null parent means the tag is not nested in any
        // tag.
        STagI parent = (STagI)getParent();  
        if(parent==null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        // The form's widthScale must be two integers around a colon, read as label:content. For a
        // visible tag the label keeps the form's share and the content grows with colspan, and
        // both sides are doubled so the half produced by an odd colspan stays whole. Example: form
        // 1:2 with colspan 3 gives content (1+2)*3/2.0-1 = 3.5, so the ratio is 2:7; colspan 2
        // gives 2:4, the form's own proportion.
        if((parent instanceof FormTag) && labelValue!=null)
        {
        	if (!hidden)
        	{
        		String parentWidthScale = ((FormTag)parent).getWidthScale();
        		int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
        		int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
        		
        		//按colspan调整标签与内容的宽度占比，标签宽度保持不变。
        		double contentScale = (parentLabelScale+parentContentScale)*colspan/2.0 - parentLabelScale;
        		impl.setWidthScale(parentLabelScale*2 + ":" + (int)(2*contentScale));
        	}
        	else
        	{
        		impl.setWidthScale(((FormTag)parent).getWidthScale());
        	}
        	impl.setFormWidthScale(((FormTag)parent).getWidthScale());
        }
        else
        {
        	// Outside a FormTag, or without a label, a fixed 1:2 ratio is used and no form ratio
        	// is recorded.
        	impl.setWidthScale("1:2");
        }
                
        // The impl is handed over before release(), because release() nulls the impl reference and
        // resets every attribute copied above, so the next use of this handler starts from the
        // declared defaults.
        parent.addChild(impl);
        this.release();
        return super.doEndTag();
    }
     
    /**
     * 释放资源
     */
    public void release()
    {
        // Resets every field to the same default its declaration gives, including countPerRow back
        // to 3. It runs at the end of each doEndTag as well as whenever the container calls it.
        super.release();
        
        this.countPerRow =3;
        this.domID=null;
        this.impl =null;
        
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
        this.fontColor             =null;
        this.backgroundColor       =null;
                                   
        this.hidden                =false;
        this.required              =false;
        this.readonly              =false;
        this.bold                  =false;
        this.underline             =false;
        this.oblique               =false;
        this.codeMap               =null;
        this.widthFixed            =false;
        this.width                 =0;
        this.title                 =null;
        this.colspan               =0;
        this.nextTagFollowed=false;   
        this.name=null;
        this.invalideMessage=null;
    }
    
    // setter
    public void setCountPerRow(int countPerRow)
    {
        this.countPerRow = countPerRow;
    }

    //----------------------------------------------private method--------------------------------------------
    /**
     * 根据code从后台数据源取数据
     * @return
     */
    private LinkedHashMap getDataSourceByCode()
    {

        // Without a prefix the code table from ApplicationUtil is returned as is, which may be
        // null. With a prefix a new map is returned, and it is empty when the table is missing.
        LinkedHashMap list = new LinkedHashMap();
        LinkedHashMap listRe = new LinkedHashMap();
        
        list = (LinkedHashMap)ApplicationUtil.getCode(this.code);
        
        // The prefix is a comma list, and an entry is kept when its key starts with any listed
        // prefix, in the table's order. Example: prefix "1,2" over keys 10, 21, 30 keeps 10 and
        // 21.
        if(this.prefix != null&&!"".equalsIgnoreCase(this.prefix) )
        {
            String[] prefixs = prefix.split(",");
          
            LinkedHashMap tem = new LinkedHashMap();
            if( list == null)
            {
              tem = new LinkedHashMap();
            }
            else
            {
              listRe = new LinkedHashMap();
              // The keys and values of a LinkedHashMap iterate in the same insertion order, so
              // stepping both iterators together pairs each key with its own value.
              Iterator<String> itKey = list.keySet().iterator();
              Iterator<String>itValue=list.values().iterator();
              while(itKey.hasNext())
              {
                String key = itKey.next();
                Object obj=itValue.next();
                
                for(int i=0;i<prefixs.length;i++)
                {
                  // A key that matches several prefixes is put again with the same value, which
                  // leaves the map unchanged.
                  if(key.startsWith(prefixs[i]))
                  {
                    listRe.put(key, obj);
                  }
                }
              }
            }
        }
        else
        {
            listRe = list;
        }
         
        return listRe;
    }

    /**
     * 根据dsCode从后台数据源取数据
     * @return
     * @throws JspException 
     */
    private LinkedHashMap getDataSourceByDsCode() throws JspException
    {
        // findAttribute searches the page, request, session and application scopes in turn; if no
        // attribute is found, a null map is returned.
        DataStore ds = (DataStore)this.pageContext.findAttribute(this.dsCode);
        LinkedHashMap mapReturn=null;
        if(ds==null) mapReturn = null;
        else
        {
            mapReturn = new LinkedHashMap();
            try
            {
                for(int i=0;i<ds.size();i++)
                {
                    DataObject para = ds.get(i);//获取第i行数据
                    
                    Object srcValue=para.get("value");
                    Object srcContent=para.get("content");
                    String srcValueText=null;
                    String srcContentText=null;
                    // Only Integer, Double, Long, BigDecimal and String pass. A null cell fails
                    // the instanceof test and is rejected like any other type.
                    if (srcValue instanceof Integer || srcValue instanceof Double 
                            || srcValue instanceof Long || srcValue instanceof BigDecimal || srcValue instanceof String)
                    {
                        srcValueText=srcValue.toString();
                    }
                    else
                    {
                        throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
                    }
                    
                    if (srcContent instanceof Integer || srcContent instanceof Double 
                            || srcContent instanceof Long || srcContent instanceof BigDecimal || srcContent instanceof String)
                    {
                        srcContentText=srcContent.toString();
                    }
                    else
                    {
                        throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
                    }
                    
                    // Rows are added in DataStore order; a repeated value keeps its first position
                    // and takes the later content.
                    mapReturn.put(srcValueText,srcContentText);
                }
            }
            catch (AppException ex)
            {
                JspExceptionHandler.HandleJspException(pageContext, ex);
                throw new JspException("标签在从后台取数据时出现异常"+ex.getClientDesc());
            }
            catch (Exception ex)
            {
                // The type-check JspExceptions thrown above also land in this catch, so they reach
                // JspExceptionHandler and are rethrown as a new JspException with their message
                // appended.
                JspExceptionHandler.HandleJspException(pageContext, ex);
                throw new JspException("关闭数据库连接时出现异常"+ex.getMessage());
            }
            
        }
        return mapReturn;
    }
    /**
     * 从常量中取数据，数据格式例如：A:未婚,B:已婚,C:离异,D:丧偶
     * @return
     * @throws JspException 
     */
    private LinkedHashMap getDataSourceByArrayCode() throws JspException
    {
        // An empty arrayCode yields an empty map, since its single empty entry has no colon.
        LinkedHashMap mapReturn = new LinkedHashMap();

        // An entry without a colon is skipped. Anything after a second colon is dropped, so "A:x:y"
        // gives A to x. A repeated key keeps its first position with the last content.
        String[] dataSource = arrayCode.split(",");
        if(dataSource==null) mapReturn=null;
        else
        {
            for(int i=0;i<dataSource.length;i++)
            {
                // The -1 limit keeps an empty trailing part, so "A:" maps A to an empty string
                // instead of being skipped.
                String []data = dataSource[i].split(":", -1);
                if (data.length > 1) {
                    mapReturn.put(data[0], data[1]);
                }
            }
        }
        return mapReturn;
    }
    /*-----------------------  setter  ------------------------*/
    /**
     * 设置代码表的编码
     * @param code
     */
    public void setCode(String code)
    {
        this.code = code;
    }
    /**
     * 设置数据源DataStore在页面属性中的名称
     * @param dsCode
     */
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
    }
    
    public void setRequired(boolean required)
    {
        this.required = required;
    }
    
    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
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
     * Takes effect only when code, dsCode and arrayCode are all null, since doStartTag otherwise
     * replaces the map.
     */
    public void setCodeMap(LinkedHashMap codeMap)
    {
        this.codeMap = codeMap;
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

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed)
    {
        this.nextTagFollowed = nextTagFollowed;
    }

    /**
     * doStartTag always overwrites domID, so a value set here does not reach the impl.
     */
    public void setDomID(String domID)
    {
        this.domID = domID;
    }
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * 接口方法，空实现
     */
    public void addChild(SImpl impl) throws JspException
    {
    }
    /**
     * 接口方法，没有子标签
     */
    public List<SImpl> getChildren() throws JspException
    {
        // Callers get null here, not an empty list.
        return null;
    }
	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}
}
