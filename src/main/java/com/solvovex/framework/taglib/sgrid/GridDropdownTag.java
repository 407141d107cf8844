/*
 * JSP tag for a grid column edited through a drop-down list. doStartTag creates a
 * GridDropdownTagImpl, validates name, resolves the option map from one of three sources plus the
 * cascade map, and localises the header. doEndTag copies everything onto the impl, registers it
 * with the enclosing GridColumnsTag, attaches biz-scene info and releases the tag.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridDropdownTag extends GridSelectElement {

	private static final long serialVersionUID = 1L;
	private GridDropdownTagImpl impl = null;
	
	public int doStartTag() throws JspException {
		try {
			impl = new GridDropdownTagImpl();
			if (name == null || "".equals(name)) {
				throw new JspException("GridDropdown标签的name属性不能为空，请检查!");
			}
			if (head == null) {
				head = "";
			}
			if (tailAlign == null) {
				tailAlign = bodyAlign;
			}
			try {
				// The option source is chosen by precedence: a non-empty code wins, then a
				// non-empty dsCode, then a non-empty arrayCode. For example, with code empty,
				// dsCode "d1" and arrayCode "a1", only getDataSourceByDsCode runs. With all three
				// empty, codeMap is left untouched.
				if (this.code == null || "".equals(this.code)) {		
					if (this.dsCode == null || "".equals(this.dsCode)) {
						if (this.arrayCode != null && !"".equals(this.arrayCode)) {
							codeMap = getDataSourceByArrayCode();
						}
					} else {
						codeMap = getDataSourceByDsCode();
					}
				} else {
					codeMap = getDataSourceByCode();
				}

				// actionAfterBatchSet must be a bare function name. A value such as "onSet()" is
				// rejected because it contains an opening parenthesis, while "onSet" passes.
				if(this.actionAfterBatchSet!=null && this.actionAfterBatchSet.indexOf("(")!=-1){
					throw new JspException("gridDropdown标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
				}
			} catch (Exception e) {
				// The failure is first reported to the page through JspExceptionHandler and then
				// rethrown. The outer catch wraps it once more with the message doStartTag.
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}
			
			// The cascade map is resolved after the option map and outside the inner try, so its
			// failures skip the page-level handler and go straight to the outer wrapping.
			this.cascadeCodeMap=getCascadeCodeMap();
			
			head = LabelValueUtil.getLabelValue(head);

			return (EVAL_BODY_INCLUDE);
		} catch (Exception ex) {
			throw new JspException("doStartTag", ex);
		}
	}
	
	public int doEndTag() throws JspException {
		impl.setAlign(bodyAlign);
		impl.setArrayCode(arrayCode);
		impl.setCascadeDataSource(cascadeDataSource);
		impl.setCascadeDependOnTagName(cascadeDependOnTagName);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setName(name);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setPrefix(prefix);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setCodeMap(codeMap);
		impl.setCascadeCodeMap(cascadeCodeMap);
		impl.setBodyBold(bodyBold);
		impl.setBodyFontColor(bodyFontColor);
		impl.setBodyOblique(bodyOblique);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setBatchSet(batchSet);
		if (!(getParent() instanceof GridColumnsTag)) {
			throw new JspException("名称为【" + name + "】的【gridDropdown】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		GridColumnsTag gt = (GridColumnsTag) getParent();
		gt.addColumn(impl);
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}
	
	public void addPopMenu(GridPopMenuI popMenu) {
		impl.addPopMenu(popMenu);
	}

	public void release() {
		super.release();
		impl = null;
	}
}
