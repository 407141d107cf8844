/*
 * JSP tag for an alarm-light list. Attributes arrive through the setters, doStartTag resolves the
 * four margins, and nested item tags register themselves through addColumn into a
 * BusinessListTagImpl render object. doEndTag copies every attribute onto that object, works out
 * the height mode, hands the object to the enclosing STagI parent and then releases. After that,
 * the next use of this instance gets a fresh render object. Other layout children reach the same
 * render object through addChild.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 报警灯列表 */
public class BusinessListTag extends BodyTagSupport implements STagI 
{
	private static final long serialVersionUID = 1L;
	/** 列表中文名称 */
    private String name = "";
	/** 显示列数 */
    private String columnCount = "1";
	/** 高度，fit或未设置时自适应，否则为固定高度(可带px) */
	private String height;
	/** 是否显示刷新按钮 */
	private String refreshIconVisible="true";
	/** 自动刷新列表的时间间隔(秒) */
    private String refreshInterval = "10";
	/** 刷新后会触发该回调函数 */
    private String refreshCallBackFn =null;
	private String domID = StringUtil.getUUID();
	/** 设置该Tag的实现类 */
    private BusinessListTagImpl impl = new BusinessListTagImpl();
     
    /** 外边距，-1表示未设置 */
    private int margin = STagConstants.NOT_SETTED;
    private int marginTop = STagConstants.NOT_SETTED;
    private int marginRight = STagConstants.NOT_SETTED;
    private int marginBottom = STagConstants.NOT_SETTED;
    private int marginLeft = STagConstants.NOT_SETTED;
	
    
    /**
     * Each side takes its own attribute when set, otherwise the shared margin, otherwise 0. For
     * example, margin=5 with marginTop=10 gives top 10 and right, bottom and left 5. A side
     * explicitly set to the NOT_SETTED value counts as unset. So any side still negative after
     * this step came from another negative value and is rejected.
     */
    public int doStartTag() throws JspException 
	{
    	if(marginTop == STagConstants.NOT_SETTED)
		{
			if(margin == STagConstants.NOT_SETTED)
			{
				marginTop = 0;
			}else
			{
				marginTop = margin;
			}
		}
    	if(marginRight == STagConstants.NOT_SETTED)
		{
			if(margin == STagConstants.NOT_SETTED)
			{
				marginRight = 0;
			}else
			{
				marginRight = margin;
			}
		}
    	if(marginBottom == STagConstants.NOT_SETTED)
		{
			if(margin == STagConstants.NOT_SETTED)
			{
				marginBottom = 0;
			}else
			{
				marginBottom = margin;
			}
		}
    	if(marginLeft == STagConstants.NOT_SETTED)
		{
			if(margin == STagConstants.NOT_SETTED)
			{
				marginLeft = 0;
			}else
			{
				marginLeft = margin;
			}
		}
		
		if(marginLeft < 0 || marginTop<0 || marginRight<0 || marginBottom<0)
		{
			throw new JspException("对名为【" +name+ "】的标签【"+ this.getClass().getName() +"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		
		
		// The body is evaluated so that nested item tags can call addColumn before doEndTag runs.
		return EVAL_BODY_INCLUDE;
		
    }

    public int doAfterBody() throws JspException
    {
        // Stops the body from being evaluated again.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException 
    {
		// impl receives the height string as written, before the px stripping below, so its JSON
		// keeps a value such as "120px".
		impl.setName(name);
    	impl.setColumnCount(columnCount);
		impl.setHeight(height);
		impl.setRefreshInterval(refreshInterval);
		impl.setRefreshIconVisible(refreshIconVisible);
		impl.setRefreshCallBackFn(refreshCallBackFn);
		impl.setDomID(domID);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		// 高度模式：2自适应，0固定
		if("fit".equals(height))
		{
			impl.setHeightMode(2);
		}else if(height == null || "".equals(height))
		{
			impl.setHeightMode(2);
		}else
		{
			if(height.indexOf("px")>-1)
			{
				height = height.substring(0,height.length()-2);
			}
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}
		impl.setTagType(1);
		impl.setWidthMode(2);
		
		// The cast throws ClassCastException if the enclosing tag is not an STagI; a missing
		// parent is reported as a missing body tag.
		STagI parent = (STagI)getParent();
		if(parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}else
		{
			parent.addChild(impl);
		}  
		
		// Resetting here means a reused instance builds a new impl and never changes the one
		// already handed to the parent.
		release(); 
        return EVAL_PAGE;
    }

    public void release() 
    {
    	super.release();
    	name = "";
        columnCount = "1";
    	refreshIconVisible="true";
        refreshInterval = "10";
    	domID = StringUtil.getUUID();
        impl = new BusinessListTagImpl();
		
		margin = STagConstants.NOT_SETTED;
		marginTop = STagConstants.NOT_SETTED;
		marginRight = STagConstants.NOT_SETTED;
		marginBottom = STagConstants.NOT_SETTED;
		marginLeft = STagConstants.NOT_SETTED;
    }

    
	/** 添加报警灯标签 */
    public void addColumn(AlarmTypeI tag)
    {
    	// Alarm items go into impl's own item list, kept apart from the SImpl children managed by
    	// addChild.
    	impl.addColumn(tag);
    }

    public void setName(String name) 
    {
        this.name = name;
    }
    public void setHeight(String height) 
    {
        this.height = height;
    }
    public void setColumnCount(String name) 
    {
        this.columnCount = name;
    }
    
    
    public void setRefreshIconVisible(String refreshIconVisible) 
    {
        this.refreshIconVisible = refreshIconVisible;
    }
    
    public void setRefreshInterval(String refreshInterval) 
    {
        this.refreshInterval = refreshInterval;
    }
    
    public void setRefreshCallBackFn(String refreshCallBackFn) 
    {
        this.refreshCallBackFn = refreshCallBackFn;
    }
    
	public void setMarginTop(int marginTop) 
	{
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight) 
	{
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) 
	{
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) 
	{
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin) 
	{
		this.margin = margin;
	}

	public void addChild(SImpl tagImpl) throws JspException 
	{
		// Layout children are passed on to impl, so they reach the parent together with it in
		// doEndTag.
		impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
