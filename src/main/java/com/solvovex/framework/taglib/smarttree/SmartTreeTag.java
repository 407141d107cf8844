/*
 * Renders the tree widget on a JSP page. doStartTag creates a fresh DOM id, a fresh session key
 * and a SmartTreeTagImpl, then resolves the margins. The body is then evaluated, so nested tags
 * can attach children to that impl through addChild. doEndTag copies the attributes into the impl,
 * stores a new SmartTree in the session under the key, hands the impl to the enclosing STagI
 * parent, and finally resets every field with release. The controller later uses the same key to
 * find that SmartTree.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SmartTreeTag extends BodyTagSupport implements STagI
{

    private static final long serialVersionUID = 1L;
    private String treeName = "smartTree";
    private String leafSheetContainer = "";
    private String domID = null;
    private String className = "";// 用于动态生成树后台实现类的路径 + 类名（全路径，如：com.readtree.ReadTreeImpl）
    private String initMethod = "";// 用于动态生成树，后台初始化调用方法名
    private boolean showIcon = true;
    private boolean haveCheckBox = false;
    private boolean singlePath = true;
    private boolean isExpandRoot = true;
    private String treeSessionId = null;
    /**
     * Exists only between doStartTag and release. addChild and getChildren dereference it, so
     * nested tags must call them while the body is being evaluated.
     */
    private SmartTreeTagImpl impl = null;
    private boolean hidden = false;
   
    // 外边距，-1表示未设置
    private int margin = STagConstants.NOT_SETTED;
    private int marginTop = STagConstants.NOT_SETTED;
    private int marginRight = STagConstants.NOT_SETTED;
    private int marginBottom = STagConstants.NOT_SETTED;
    private int marginLeft = STagConstants.NOT_SETTED;

    @Override
    public int doStartTag() throws JspException
    {
        // The DOM id and the session key are two separate UUIDs, so each rendering of the tag gets
        // a new session entry.
        this.domID = "smarttree_" + StringUtil.getUUID();
        this.treeSessionId = StringUtil.getUUID();
        this.impl = new SmartTreeTagImpl();
        
        // For each side, a side-specific value wins, otherwise the margin shorthand is used,
        // otherwise 0. For example, margin=4 with marginLeft=10 gives top 4, right 4, bottom 4 and
        // left 10.
        if(this.marginTop == STagConstants.NOT_SETTED)
        {
            if(this.margin == STagConstants.NOT_SETTED)
            {
                this.marginTop = 0;
            }
            else
            {
                this.marginTop = this.margin;
            }
        }
        
        if(this.marginRight == STagConstants.NOT_SETTED)
        {
            if(this.margin == STagConstants.NOT_SETTED)
            {
                this.marginRight = 0;
            }
            else
            {
                this.marginRight = this.margin;
            }
        }

        if(this.marginBottom == STagConstants.NOT_SETTED)
        {
            if(this.margin == STagConstants.NOT_SETTED)
            {
                this.marginBottom = 0;
            }
            else
            {
                this.marginBottom = this.margin;
            }
        }

        if(this.marginLeft == STagConstants.NOT_SETTED)
        {
            if(this.margin == STagConstants.NOT_SETTED)
            {
                this.marginLeft = 0;
            }
            else
            {
                this.marginLeft = this.margin;
            }
        }
        
        // Runs after resolution, so only values explicitly set below zero reach this check.
        if (marginLeft<0||marginTop<0||marginRight<0||marginBottom<0){
          throw new JspException("对名为【"+treeName+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
        }
        // Including the body lets nested tags run before doEndTag and attach their children to
        // impl.
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        this.impl.setClassName(className);
        this.impl.setLeafSheetContainer(leafSheetContainer);
        this.impl.setDomID(this.domID);
        this.impl.setHaveCheckBox(haveCheckBox);
        this.impl.setInitMethod(initMethod);
        this.impl.setShowIcon(showIcon);
        this.impl.setSinglePath(singlePath);
        this.impl.setTreeName(treeName);
        this.impl.setIsExpandRoot(isExpandRoot);
        this.impl.setTreeSessionId(treeSessionId);
        this.impl.setHidden(this.hidden);
        this.impl.setMarginBottom(this.marginBottom);
        this.impl.setMarginLeft(this.marginLeft);
        this.impl.setMarginRight(this.marginRight);
        this.impl.setMarginTop(marginTop);
        // Padding is fixed at 5 on every side; no tag attribute changes it.
        this.impl.setPaddingBottom(5);
        this.impl.setPaddingLeft(5);
        this.impl.setPaddingRight(5);
        this.impl.setPaddingTop(5);
        
        // A hidden tree gets zero height and width modes and zero fixed content sizes. A visible
        // tree gets mode 2 for both dimensions, and its fixed sizes are left unset.
        if(this.hidden)
        {
        		this.impl.setHeightMode(0);
        		this.impl.setFixContentHeight(0);
        		this.impl.setWidthMode(0);
        		this.impl.setFixContentWidth(0);
        }
        else
        {
        		this.impl.setHeightMode(2);
        		this.impl.setWidthMode(2);
        }
        
        this.impl.setTagType(1);
        
        try
        {
            // The session entry is created before the parent lookup, so it exists even if the
            // parent check below throws.
            this.initTreeCache();
            // If the parent is not an STagI, the cast throws ClassCastException. That exception,
            // like the missing-parent exception, is caught below.
            STagI parent = (STagI) this.getParent();
            if (null == parent)
            {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            parent.addChild(this.impl);
        }
        catch (Exception e)
        {
            // The handler receives the page context first, and then the error is rethrown wrapped
            // in a JspException. On this path release() is not reached.
            JspExceptionHandler.HandleJspException(this.pageContext, e);
            throw new JspException("解析标签<dw:tree>时出现异常", e);
        }
        // Resetting here lets the container reuse this tag instance with the declared defaults.
        this.release();

        return EVAL_PAGE;
    }

    /**
     * Stamps a new SmartTree with the key and stores it under that same key. An AppException is
     * rethrown unchecked, and doEndTag's catch then handles it like any other error.
     */
    private void initTreeCache() throws InstantiationException, IllegalAccessException, BusinessException
    {
        SmartTree sTree = new SmartTree();
        sTree.setTreeSessionId(treeSessionId);
        
        try
        {
        		SessionUtil.putObjectAlone((HttpServletRequest)this.pageContext.getRequest(), this.treeSessionId, sTree);
        } 
        catch (AppException e)
        {
        		throw new RuntimeException(e);
        }
    }

    /**
     * Restores every field to its declared initial value, including clearing impl and the
     * generated ids.
     */
    @Override
    public void release()
    {
        super.release();
        this.treeName = "smartTree";
        this.leafSheetContainer = "";
        this.domID = null;
        this.className = "";
        this.initMethod = "";
        this.showIcon = true;
        this.haveCheckBox = false;
        this.singlePath = true;
        this.isExpandRoot = true;
        this.treeSessionId = null;
        this.impl = null;
        this.hidden = false;
        this.margin = STagConstants.NOT_SETTED;
    		this.marginTop = STagConstants.NOT_SETTED;
    		this.marginRight = STagConstants.NOT_SETTED;
    		this.marginBottom = STagConstants.NOT_SETTED;
    		this.marginLeft = STagConstants.NOT_SETTED;
    }

    public void setTreeName(String treeName)
    {
        this.treeName = treeName;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void setInitMethod(String initMethod)
    {
        this.initMethod = initMethod;
    }

    public void setShowIcon(boolean showIcon)
    {
        this.showIcon = showIcon;
    }

    public void setHaveCheckBox(boolean haveCheckBox)
    {
        this.haveCheckBox = haveCheckBox;
    }

    public void setSinglePath(boolean singlePath)
    {
        this.singlePath = singlePath;
    }

    public void setIsExpandRoot(boolean isExpandRoot)
    {
        this.isExpandRoot = isExpandRoot;
    }

    public String getLeafSheetContainer()
    {
        return leafSheetContainer;
    }

    public void setLeafSheetContainer(String leafSheetContainer)
    {
        this.leafSheetContainer = leafSheetContainer;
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

		/**
		 * Delegates to impl. Outside the doStartTag–release window, impl is null and this call
		 * throws NullPointerException.
		 */
		public void addChild(SImpl impl) throws JspException
		{
			this.impl.addChild(impl);
		}

		public List<SImpl> getChildren() throws JspException
		{
			return impl.getChildren();
		}
		
		public void setHidden(boolean hidden)
		{
			this.hidden=hidden;
		}
}
