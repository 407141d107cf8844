/*
 * Holds one dock bar item's settings and renders them as a JavaScript expression that constructs
 * an SDockBarItem from a JSON config. The item tag fills it through setters and
 * attachBizSceneTagInfo. SDockBarTagImpl.genJS then calls genJS on each stored item while building
 * the bar. attachBizSceneTagInfo gathers the tag's annotated field values, its class name and a
 * data refresh type into the bizScene fields. toJSON writes these out only when
 * BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE is true.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.sform.widgets.ButtonTag;
import com.solvovex.framework.taglib.sform.widgets.CheckboxListTag;
import com.solvovex.framework.taglib.sform.widgets.CheckboxTag;
import com.solvovex.framework.taglib.sform.widgets.CollapsibleBlockTag;
import com.solvovex.framework.taglib.sform.widgets.DropdownTag;
import com.solvovex.framework.taglib.sform.widgets.FileSelectorTag;
import com.solvovex.framework.taglib.sform.widgets.LovInputTag;
import com.solvovex.framework.taglib.sform.widgets.MultiLineTextTag;
import com.solvovex.framework.taglib.sform.widgets.MultiSelectTag;
import com.solvovex.framework.taglib.sform.widgets.PasswordTag;
import com.solvovex.framework.taglib.sform.widgets.PicButtonTag;
import com.solvovex.framework.taglib.sform.widgets.PopMenuTag;
import com.solvovex.framework.taglib.sform.widgets.RadioTag;
import com.solvovex.framework.taglib.sform.widgets.SmallerButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TextInputTag;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**<pre>
 * 该类是SDockBarItemTag类的子功能实现类
 * 封装JS类的生成
 * </pre>
 */

public class SDockBarItemTagImpl {
	
	private String name;
	private String title;
	private String url;
	private String domID;
	
	private String onSelect;
	private String onUnSelect;
	private boolean closeable;
	
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	private JSONObject bizSceneTagAttrs = new JSONObject();

	/**
	 * Items produce no markup of their own, and SDockBarTagImpl.genHTML writes none for them
	 * either, so items reach the page only through genJS.
	 */
	public String genHTML() {
		return null;
	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Wrapping the constructor in an immediately invoked function makes the result a single
		// expression, which the bar's genJS appends as an extra SDockBar constructor argument.
		sb.append("(function(){");
		sb.append("\t\treturn new SDockBarItem(" + toJSON() + "); ");
		sb.append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject();
			
			// With org.json, putting a null value removes the key, so unset attributes such as url
			// or onSelect are left out of the JSON instead of appearing as null.
			jsonObject.put("name", name);
			jsonObject.put("title", title);
			jsonObject.put("url", url);
			jsonObject.put("domID", domID);
			jsonObject.put("onSelect", onSelect);
			jsonObject.put("onUnSelect", onUnSelect);
			jsonObject.put("closeable", closeable);
			
			if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE){
				jsonObject.put("bizSceneTagName", bizSceneTagName);
				jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
				jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
			}
			

			return jsonObject.toString();

		} catch (Exception e) {
			throw new JspException("解析DockBar标签【"+name+"】的属性时出错，请检查！", e);
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public void setOnUnSelect(String onUnSelect) {
		this.onUnSelect = onUnSelect;
	}

	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}
	
	public void attachBizSceneTagInfo(BodyTagSupport tag) {
		Class<?> clazz = tag.getClass();
		// Walks from the tag's runtime class up through its superclasses, stopping before Object,
		// so annotated fields inherited from a parent tag class are recorded too. If two classes
		// declare a field with the same name, the superclass value, processed later, replaces the
		// first.
		while (clazz != Object.class) {
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);
				Annotation[] annotations = field.getDeclaredAnnotations();
				for (int j = 0; j < annotations.length; j++) {
					Annotation annotation = annotations[j];
					if (annotation instanceof BizSceneTagAttr){
						String attrName = field.getName();
						try {
							// A field that cannot be read is printed and skipped, and the
							// remaining fields are still collected.
							Object attrValue = field.get(tag);
							bizSceneTagAttrs.put(attrName, attrValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
		bizSceneTagName = genBizSceneTagNameByTagInstance(tag);
		bizSceneDataRefreshType = genBizSceneTagDataRefreshTypeByTagInstance(tag);
		try {
			// Runs last so that its values replace any collected attributes of the same name.
			bizSceneTagEventsDisable(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first matching instanceof branch applies, so the order of the checks decides the
	 * result for a tag that extends more than one listed class. Matched attributes are overwritten
	 * with empty strings for event handlers or href, or readonly is set to true. A tag of no
	 * listed class, such as SDockBarItemTag, is left unchanged.
	 */
	private void bizSceneTagEventsDisable(BodyTagSupport tag) throws JSONException{
		if (tag instanceof CollapsibleBlockTag){
			bizSceneTagAttrs.put("onExpand", "");
			bizSceneTagAttrs.put("onCollapse", "");
		}else if (tag instanceof CheckboxTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof FileSelectorTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof MultiLineTextTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof PasswordTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof RadioTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof CheckboxListTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof DropdownTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof MultiSelectTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof TextInputTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof LovInputTag){
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof ButtonTag){
			bizSceneTagAttrs.put("onclick", "");
		}else if (tag instanceof PicButtonTag){
			bizSceneTagAttrs.put("onclick", "");
		}else if (tag instanceof PopMenuTag){
			bizSceneTagAttrs.put("href", "");
		}else if (tag instanceof SmallerButtonTag){
			bizSceneTagAttrs.put("onclick", "");
		}
			
	}
	
	private String genBizSceneTagDataRefreshTypeByTagInstance(BodyTagSupport tag){
		Class<?> clazz = tag.getClass();
		while (clazz != Object.class) {
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);
				String attrName = field.getName().trim();
				// Any field named dataSource in the class chain, at any access level, selects the
				// dataSource refresh type, and the search stops at the first one found.
				if (attrName.equals("dataSource")) return "dataSource"; 
			}
			clazz = clazz.getSuperclass();
		}
		return "setBizSceneData";
	}
	
	private String genBizSceneTagNameByTagInstance(BodyTagSupport tag){
		return tag.getClass().getName();
	}
	
}
