/*
 * JSP tag handler for a panel container that builds a PanelTagImpl and attaches it to the
 * enclosing STagI; under the ext theme it may wrap the panel in a FieldSetTagImpl labelled with
 * the panel title. doStartTag creates the impl and its id, turns border flags into 5-pixel borders
 * and resolves the four margins. For a titled panel under ext it also walks up the tag tree to
 * pick a nesting level and decide whether to wrap. doEndTag copies the attributes, sets the sizing
 * modes and adds either the impl or the wrapping fieldset to the parent before release resets the
 * fields. level and transferFlag carry the wrap decision from doStartTag to doEndTag, and nested
 * panels read level through getLevel.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class PanelTag  extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
	private PanelTagImpl impl = null;
	@BizSceneTagAttr
	private String name = null;
	private String title=null;
	@BizSceneTagAttr
	private String height = null;
	@BizSceneTagAttr
	private String width = null;
	@BizSceneTagAttr
	private boolean leftBorder = false;
	@BizSceneTagAttr
	private boolean rightBorder = false;
	@BizSceneTagAttr
	private boolean topBorder = false;
	@BizSceneTagAttr
	private boolean bottomBorder = false;
	@BizSceneTagAttr
	private int margin = STagConstants.NOT_SETTED;
	@BizSceneTagAttr
	private int marginTop = STagConstants.NOT_SETTED;
	@BizSceneTagAttr
	private int marginRight = STagConstants.NOT_SETTED;
	@BizSceneTagAttr
	private int marginBottom = STagConstants.NOT_SETTED;
	@BizSceneTagAttr
	private int marginLeft = STagConstants.NOT_SETTED;
	private String domID = null;
	@BizSceneTagAttr
	private boolean hidden=false;
	@BizSceneTagAttr
	private String backgroundImage = null;
	@BizSceneTagAttr
	private String backgroundColor = null;
	
	@BizSceneTagAttr
	private int minHeight = 0;
	@BizSceneTagAttr
	private int minWidth = 0;
	
	/**
	 * Nesting depth used for fieldset wrapping under ext. It stays 0 unless the title logic in
	 * doStartTag or setLevel changes it, and release puts it back to 0.
	 */
	private int level=0;
	private boolean expandable=true;
	/**
	 * release does not clear this flag. Under ext, doStartTag assigns it in both branches before
	 * doEndTag reads it, and no other theme reads it.
	 */
	private boolean transferFlag;	//目的：进行转换时使用

	@Override
	public int doStartTag() throws JspException {
		try {
			impl = new PanelTagImpl();
			// As in the layout tag, an empty name falls back to the generated "dw_panel_" id.
			domID = "dw_panel_" + StringUtil.getUUID();
			if (this.name == null || "".equals(this.name)) {
				this.name = domID;
			}
			if (this.leftBorder) {
				// Each true border flag gives the impl a 5-pixel border here; doEndTag also copies
				// the flags themselves.
				impl.setBorderLeft(5);
			}
			if (this.rightBorder) {
				impl.setBorderRight(5);
			}
			if (this.topBorder) {
				impl.setBorderTop(5);
			}
			if (this.bottomBorder) {
				impl.setBorderBottom(5);
			}
			
			/* 处理Margin 按如下顺序进行匹配，优先级依次减弱：
			 * marginTop=10	margin=5,		最终取值10px
			 * marginTop不设	margin=5,		最终取值5px
			 * marginTop不设	margin不设，	最终去取值0px
			 * */
			if (this.marginTop == STagConstants.NOT_SETTED) {
				if (this.margin == STagConstants.NOT_SETTED) {
					this.marginTop = 0;
				} else {
					this.marginTop = this.margin;
				}
			}
			if (this.marginRight == STagConstants.NOT_SETTED) {
				if (this.margin == STagConstants.NOT_SETTED) {
					this.marginRight = 0;
				} else {
					this.marginRight = this.margin;
				}
			}
			if (this.marginBottom == STagConstants.NOT_SETTED) {
				if (this.margin == STagConstants.NOT_SETTED) {
					this.marginBottom = 0;
				} else {
					this.marginBottom = this.margin;
				}
			}
			if (this.marginLeft == STagConstants.NOT_SETTED) {
				if (this.margin == STagConstants.NOT_SETTED) {
					this.marginLeft = 0;
				} else {
					this.marginLeft = this.margin;
				}
			}
			// The check runs after resolution, so a negative shorthand margin also fails through
			// the sides that inherited it.
			if (this.marginLeft < 0 || this.marginTop < 0
					|| this.marginRight < 0 || this.marginBottom < 0)
				throw new JspException("对名为【" + this.name + "】的标签【"
						+ this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");

			/* 如果配置的是ext主题，则判断是否需要进行转换 */
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
				/* 仅当配置有标题后，才需要做特殊处理，进行标签转换：panel-->fieldset ，或为其增加fieldset */
				if(title!=null){
					// Level comes from the nearest ancestor that is a FieldSetTag, PanelTag or
					// BodyTag; the walk stops at the first one found, even when its level is 0.
					Tag pTag = getParent();
					while(pTag != null){
						if (pTag instanceof FieldSetTag) {
							level=  ((FieldSetTag) pTag).getLevel();
							break;
						} 
						if (pTag instanceof PanelTag) {
							level = ((PanelTag) pTag).getLevel();
							break;
						}
						if (pTag instanceof BodyTag) {
							level = ((BodyTag) pTag).getLevel();
							break;
						} 
						pTag = pTag.getParent();
					}
					
					/* 判断是否为TabPageTag的子孙标签  */
					pTag = getParent();
					// Only when no ancestor supplied a non-zero level does any TabPageTag ancestor
					// count as level 1.
					if (level == 0) {
						while (pTag != null && title!=null) {
							if (pTag instanceof TabPageTag) {
								level = 1;
								break;
							}
							pTag = pTag.getParent();
						}
					}
					
					// For example, a titled panel in a level-0 body with no tab page becomes level
					// 1 and is wrapped. A titled panel inside it reads 1, becomes 2 and is
					// wrapped. A third titled level reads 2 and stays unwrapped.
					if(level<2){//Level必须小于2 ，才需要进行标签转换
						level++;
						// 需要进行标签转换
						transferFlag = true;
					}else{
						// 已经达到最大level 不进行标签转换
						transferFlag=false;
					}
					
				}else{
					//没有配置标题，不进行标签转换
					transferFlag=false;
				}
			}
		}catch(Exception e){
			// Errors, including the negative-margin exception, go to JspExceptionHandler before
			// being rethrown wrapped.
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException(e);
		}
		return EVAL_BODY_INCLUDE;
	}
	@Override
	public int doAfterBody() throws JspException {
		// Returning 0, the value of SKIP_BODY, evaluates the body only once.
		return 0;
	}
	@Override
	public int doEndTag() throws JspException {
		// This method has no try block, so a non-integer height or width throws
		// NumberFormatException straight out of it without passing through JspExceptionHandler.
		impl.setName(this.name);
		impl.setDomID(this.domID);
		impl.setHeight(this.height);
		impl.setWidth(this.width);
		impl.setLeftBorder(this.leftBorder);
		impl.setRightBorder(this.rightBorder);
		impl.setTopBorder(this.topBorder);
		impl.setBottomBorder(this.bottomBorder);
		impl.setMarginBottom(this.marginBottom);
		impl.setMarginLeft(this.marginLeft);
		impl.setMarginRight(this.marginRight);
		impl.setMarginTop(this.marginTop);
		impl.setHidden(this.hidden);
		impl.setBackgroundImage(this.backgroundImage);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setMinHeight(this.minHeight);
		impl.setMinWidth(this.minWidth);
		
		// A hidden panel gets a fixed height and width of zero, and any height or width attribute
		// is ignored.
		if (hidden){
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}else{
			// For example, "200px" has its last two characters cut and becomes mode 0 with fixed
			// height 200; "auto" gives mode 1; null or empty gives mode 2.
			if("auto".equalsIgnoreCase(this.height)){
				impl.setHeightMode(1);
			}else{
				if(this.height!=null && !"".equals(this.height)){
					if(this.height.indexOf("px")>-1){
						this.height=this.height.substring(0, this.height.length()-2);
					}
					impl.setHeightMode(0);
					impl.setFixContentHeight(Integer.parseInt(this.height));
				}else{
					impl.setHeightMode(2);
				}
				
			}
			
			// Width has no "auto" case: a given value means mode 0 with a fixed width, otherwise
			// mode 2.
			if(this.width!=null && !"".equals(this.width)){
				if(this.width.indexOf("px")>-1){
					this.width=this.width.substring(0, this.width.length()-2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(this.width));
			}else{
				impl.setWidthMode(2);
			}
			
		}
		
		impl.setTagType(0);
		
		// A null parent means the tag has no enclosing tag, which is reported as a missing body
		// tag.
		STagI parent = (STagI) this.getParent();
		
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		/* 默认主题，不需进行标签转换 */
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			parent.addChild(impl);
		}
		/* ext主题，fieldset/panel均有,需进行标签转换 */
		else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			if(!transferFlag){
				parent.addChild(impl);
			}else{
				//进行标签转换
				FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl();
				String fieldSetImplDomID = "dw_fieldSet_" + StringUtil.getUUID();
				fieldSetImpl.setBorderLeft(1);
				fieldSetImpl.setBorderRight(1);
				fieldSetImpl.setBorderTop(1);
				fieldSetImpl.setBorderBottom(1);
				fieldSetImpl.setName(fieldSetImplDomID);
				fieldSetImpl.setDomID(fieldSetImplDomID);
				fieldSetImpl.setMarginBottom(10);
				fieldSetImpl.setMarginLeft(10);
				fieldSetImpl.setMarginRight(10);
				fieldSetImpl.setMarginTop(10);
				fieldSetImpl.setHidden(this.hidden);
				// expandable is true unless setExpandable changed it, and release restores true.
				fieldSetImpl.setExpandable(this.expandable);
				fieldSetImpl.setLevel(this.level);
				fieldSetImpl.setLabelValue(title);
				fieldSetImpl.setMinHeight(40);
				fieldSetImpl.setHasTag(false);
				
				// 处理FieldSet高度和宽度
				if (hidden){
					fieldSetImpl.setHeightMode(0);
					fieldSetImpl.setFixContentHeight(0);
					fieldSetImpl.setWidthMode(0);
					fieldSetImpl.setFixContentWidth(0);
				}else{
					/*
					 * panel的高度为继承模式时，fieldSet高度也继承；其余为auto。
					 * 宽度同理。
					 */ 
					if(impl.getHeightMode()!=2)
						fieldSetImpl.setHeightMode(1);
					else
						fieldSetImpl.setHeightMode(2);
					
					// Width follows the same rule as height: a panel in mode 2 keeps the fieldset
					// in mode 2, while a panel fixed at 300 wide, in mode 0, gives a fieldset in
					// mode 1.
					if(impl.getWidthMode()!=2)
						fieldSetImpl.setWidthMode(1);
					else
						fieldSetImpl.setWidthMode(2);
					
				}

				//如果是tab页的话，重设margin相关的属性
				if(this.getParent() instanceof TabPageTag)
				{
					// Only a direct TabPageTag parent sets the horizontal margins to 0; top and
					// bottom stay at 10.
					fieldSetImpl.setMarginLeft(0);
					fieldSetImpl.setMarginRight(0);
				}
				fieldSetImpl.setTagType(6);
				// The panel impl becomes the fieldset's only child, and the fieldset alone is
				// added to the parent, so the panel sits one level lower in the tree.
				fieldSetImpl.addChild(impl);
				parent.addChild(fieldSetImpl);
			}
		}
		
		/*
		 * 每个Tag类，都必须要在doEnd方法中，attachBizSceneTagInfo(this)调用这个方法；
		 * 将Tag类的属性信息绑定的实现类中做备份。主要是实现BizScene功能。
		 */
		impl.attachBizSceneTagInfo(this);
		// Clears every attribute, including level and expandable, so a reused handler starts from
		// defaults.
		this.release();
		return EVAL_PAGE;
	}
	
	@Override
	public void release() {
		super.release();
		impl = null;
		name = null;
		title=null;
		height = null;
		minHeight = 0;
		width = null;
		minWidth = 0;
		leftBorder = false;
		rightBorder = false;
		topBorder = false;
		bottomBorder = false;
		margin = STagConstants.NOT_SETTED;
		marginTop = STagConstants.NOT_SETTED;
		marginRight = STagConstants.NOT_SETTED;
		marginBottom = STagConstants.NOT_SETTED;
		marginLeft = STagConstants.NOT_SETTED;
		domID = null;
		hidden=false;
		backgroundImage = null;
		backgroundColor = null;
		level=0;
		expandable=true;
	}

	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		// Children always go to the panel impl, even when the panel is later wrapped in a
		// fieldset.
		impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
	public boolean isHidden() {
		return hidden;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Nested PanelTags read this in their doStartTag, while this tag's body is running and level
	 * still holds the value computed for it.
	 */
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean isExpandable() {
		return expandable;
	}
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	
	
}
