/*
 * JSP tag for a form. doStartTag generates a DOM id, fills in defaults, resolves the margins and
 * creates a FormTagImpl, so that nested tags can add their SImpl objects through addChild while
 * the body runs. doEndTag copies the resolved attributes, and any DataStore found under
 * dataSource, onto that impl and hands it to the enclosing STagI parent. Under the ext theme a
 * leading FormTitleTagImpl child can instead become the label of a FieldSetTagImpl that wraps the
 * form. The impl and the resolved values belong to one start/end cycle and are reset by release at
 * the end of doEndTag.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.sform.widgets.FormTitleTagImpl;
import com.solvovex.framework.taglib.sform.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/********************************************************************************
 * 描述 表单标签
 * 
 ******************************************************************************** 
 */
public class FormTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name = null;

	@BizSceneTagAttr
	private String dataSource = null;

	@BizSceneTagAttr
	private String action = null;

	@BizSceneTagAttr
	private int colCount = 6;

	/**
	 * ID 不可人为修改
	 */
	private String domID = null;

	/**
	 * 执行过程缓存
	 */
	private FormTagImpl impl = null;

	@BizSceneTagAttr
	private boolean hidden = false;

	@BizSceneTagAttr
	private int margin = 0;

	@BizSceneTagAttr
	private int marginTop = STagConstants.NOT_SETTED;

	@BizSceneTagAttr
	private int marginRight = 10;

	@BizSceneTagAttr
	private int marginBottom = STagConstants.NOT_SETTED;

	@BizSceneTagAttr
	private int marginLeft = 10;

	@BizSceneTagAttr
	private int minWidth = STagConstants.NOT_SETTED;
	
	/**
	 * Used only for the wrapping fieldset built under the ext theme.
	 */
	private boolean expandable = true;
	
	private String widthScale = "1:2";

	public int doStartTag() throws JspException {
		// A fresh UUID-based id on every start gives forms on a page distinct ids, and an unnamed
		// form takes that id as its name.
		domID = FormConstants.DOMID_PREFIX + "form_" + StringUtil.getUUID();
		if (name == null || "".equals(name)) {
			name = domID;
		}
		if("".equals(widthScale) || widthScale == null){
			widthScale = "1:2";
		}

		this.impl = new FormTagImpl();

		// Each side uses its own value if set, else margin, else 0. Because margin defaults to 0,
		// an unset top and bottom become 0, while left and right keep 10 since their defaults
		// count as set. For example, setting only margin=5 gives top 5, bottom 5, left 10 and
		// right 10.
		if (marginTop == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginTop = 0;
			} else {
				marginTop = margin;
			}
		}
		
		if (marginRight == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginRight = 0;
			} else {
				marginRight = margin;
			}
		}
		
		if (marginBottom == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginBottom = 0;
			} else {
				marginBottom = margin;
			}
		}
		
		if (marginLeft == STagConstants.NOT_SETTED) {
			if (margin == STagConstants.NOT_SETTED) {
				marginLeft = 0;
			} else {
				marginLeft = margin;
			}
		}
		
		// The check runs after resolution, so a negative margin also fails for every side that
		// inherited it.
		if (marginLeft < 0 || marginTop < 0 || marginRight < 0
				|| marginBottom < 0) {
			throw new JspException("对名为【" + name + "】的标签【"
					+ this.getClass().getName()
					+ "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}

		if(minWidth == STagConstants.NOT_SETTED){
			minWidth = 150;
		}
		
		// EVAL_BODY_INCLUDE runs the nested tags while impl exists, which addChild relies on.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {

			// The copy is made at the end tag, after the children have been added, using the
			// values resolved in doStartTag.
			impl.setAction(action);
			impl.setColCount(colCount);
			impl.setDataSource(dataSource);
			impl.setDomID(domID);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setName(name);
			impl.setMinWidth(minWidth);
			

			if (dataSource != null && !"".equals(dataSource)) {
				DataStore vds = null;
				// findAttribute searches the page, request, session and application scopes in that
				// order. If nothing is found, or the object is not a DataStore, null is passed on.
				Object o = this.pageContext.findAttribute(dataSource);
				if (o instanceof DataStore) {
					vds = (DataStore) o;
				}
				impl.setData(vds);
			}
			
			
			impl.setHidden(hidden);
			// The wrapping fieldset below gets the same mode values, so the form and fieldset are
			// laid out alike.
			if (hidden) {
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);

				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			} else {
				impl.setHeightMode(1);
				impl.setWidthMode(2);
			}
			impl.setTagType(1);
			
			// 添加bizSceneTag信息到impl中
			impl.attachBizSceneTagInfo(this);
			

			// The enclosing tag must implement STagI. Any other kind of tag fails this cast, and
			// the catch below wraps the exception.
			STagI parent = (STagI) this.getParent();

			if (parent == null) {
				throw new JspException(
						"JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			
			
			// Under a theme other than default or ext, the impl is never attached to a parent.
			if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {

				parent.addChild(impl);
			} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {

				//得到第一个非隐藏子元素，若为FormTitleTagImpl则将其移除
				SImpl firstChild = null;
				// Skips hidden children to reach the first visible one. That child is removed only
				// if it is a title, and it stays in firstChild so its label can still be read.
				int i=0;
				while(i<impl.getChildren().size()){
					if(impl.getChildren().get(i).isHidden()){
						i++;
						continue;
					}
					
					firstChild = impl.getChildren().get(i);
					
					if(firstChild instanceof FormTitleTagImpl){
						impl.getChildren().remove(i);
					}
					
					break;
				}
				
				
				//得到父容器的Level
				int parentLevel = 0;
				
				Tag pTag = this.getParent();
				
				// The nearest FieldSetTag, PanelTag or BodyTag ancestor supplies the level. This
				// search runs only when the first visible child was a title; otherwise parentLevel
				// stays 0.
				while(pTag != null && firstChild != null && firstChild instanceof FormTitleTagImpl){
					if(pTag instanceof FieldSetTag){
						parentLevel = ((FieldSetTag)pTag).getLevel();
						break;
					}else if(pTag instanceof PanelTag){
						parentLevel = ((PanelTag)pTag).getLevel();
						break;
					}else if(pTag instanceof BodyTag){
						parentLevel = ((BodyTag)pTag).getLevel();
						break;
					}
					
					pTag = pTag.getParent();
				}
				
	     		//判断是否有 tab父级
	     		pTag = this.getParent();
				// When no ancestor supplied a level, any TabPageTag ancestor counts as level 1.
				if(parentLevel == 0){
					while(pTag != null && firstChild != null && firstChild instanceof FormTitleTagImpl){
						if(pTag instanceof TabPageTag){
							parentLevel = 1;
							break;
						}
						
						pTag = pTag.getParent();
					}
				}
				
                // This branch covers a form with no leading title, or a title under a level-2
                // container. In that case the form is attached directly and the text of the
                // removed title is dropped. In both branches, any remaining titles are replaced by
                // NextLineTagImpl instances.
                if(!(firstChild instanceof FormTitleTagImpl) || parentLevel==2){
               	
               	 for (i = 0; i < impl.getChildren().size(); i++) {
               	 	 if(impl.getChildren().get(i) instanceof FormTitleTagImpl){
                             impl.getChildren().set(i, new NextLineTagImpl());
               	 	 }
               	 }
                    
               	 parent.addChild(impl);
               	 
                }else{

					String labelValue = ((FormTitleTagImpl) firstChild).getValue();
               	
                    for (i = 0; i < impl.getChildren()
                            .size(); i++) {
                        if (impl.getChildren().get(i) instanceof FormTitleTagImpl) {
                        	impl.getChildren().set(i, new NextLineTagImpl());
                        }
                    }
                    
                    
                    // Wraps the form in a bordered fieldset labelled with the title. The
                    // fieldset's level is one deeper than its container's; for example, a form
                    // with only a tab page above it gets level 1 + 1 = 2.
                    FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl();

					String fieldSetImplDomID = "dw_fieldSet_"+StringUtil.getUUID();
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

					fieldSetImpl.setHidden(hidden);
					fieldSetImpl.setExpandable(expandable);
					fieldSetImpl.setLevel(parentLevel + 1);
					
					fieldSetImpl.setLabelValue(labelValue);

					fieldSetImpl.setMinHeight(40);
					fieldSetImpl.setHasTag(false);
					
					if (hidden) {
						fieldSetImpl.setHeightMode(0);
						fieldSetImpl.setFixContentHeight(0);
	
						fieldSetImpl.setWidthMode(0);
						fieldSetImpl.setFixContentWidth(0);
					} else {
						fieldSetImpl.setHeightMode(1);
						fieldSetImpl.setWidthMode(2);
					}
					// Only a direct TabPageTag parent removes the side margins; tab pages higher
					// up leave them at 10.
					if(this.getParent() instanceof TabPageTag){
						fieldSetImpl.setMarginLeft(0);
						fieldSetImpl.setMarginRight(0);
					}
					
					fieldSetImpl.setTagType(6);
					
					// The form goes inside the fieldset, and only the fieldset is added to the
					// parent.
					fieldSetImpl.addChild(impl);
					parent.addChild(fieldSetImpl);
					
                }
                
			}

			// The fields are reset before returning, so if the container reuses this instance it
			// starts from the defaults.
			release();
			return super.doEndTag();
		} catch (Exception e) {
			// The handler runs first, and then every error is rethrown wrapped in a JspException,
			// including the missing-parent one.
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException(e);
		}

	}

	@Override
	public void release() {
		// Restores the declared defaults and drops impl, so addChild and getChildren cannot be
		// used again until the next doStartTag.
		name = null;
		dataSource = null;
		action = null;
		colCount = 6;
		marginLeft = 10;
		marginRight = 15;
		domID = null;
		impl = null;
		hidden = false;
		margin = 0;
		marginTop = STagConstants.NOT_SETTED;
		marginRight = 10;
		marginBottom = STagConstants.NOT_SETTED;
		marginLeft = 10;
		minWidth = STagConstants.NOT_SETTED;
		expandable = true;
		widthScale = "1:2";
	}

	/**
	 * Delegates to the impl created in doStartTag, so it only works between doStartTag and the
	 * release at the end of doEndTag.
	 */
	public void addChild(SImpl impl) throws JspException {

		this.impl.addChild(impl);
	}

	public List<SImpl> getChildren() throws JspException {

		return impl.getChildren();
	}

	public void setName(String name) {

		this.name = name;
	}

	public void setDataSource(String dataSource) {

		this.dataSource = dataSource;
	}

	public void setAction(String action) {

		this.action = action;
	}

	public void setColCount(int colCount) {

		this.colCount = colCount;
	}

	public int getColCount() {

		return colCount;
	}

	public String getDataSource() {

		return dataSource;
	}

	public void setHidden(boolean hidden) {

		this.hidden = hidden;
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

	public int getMinWidth() {

		return minWidth;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public String getWidthScale() {
		return widthScale;
	}

	public void setWidthScale(String widthScale) {
		this.widthScale = widthScale;
	}

}
