/*
 * Rebuilds a page from a JSON description of a tag tree, stored in the request attribute
 * "bizScene", and renders it inside a BodyTag. Each JSON node names a tag class and carries
 * attribute values and child nodes. initBizScene creates the tag through genTagInstanceByTagName
 * and copies attributes by reflection onto fields marked with BizSceneTagAttr. It then drives the
 * JSP lifecycle by hand: start tag, children depth-first, after-body, end tag. Any failure along
 * the way is rethrown as a JspException.
 */
package com.solvovex.framework.bizscene.tags;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.sform.widgets.PicButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TitleButtonsTag;
import com.solvovex.framework.taglib.sprinter.SPrinterTag;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本标签用于业务场景还原
 */

@SuppressWarnings({ "rawtypes", "restriction" })
public class BizSceneRestoreTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private String bizSceneJson;
	
	@Override
	public int doStartTag() throws JspException {
		ServletRequest request = pageContext.getRequest();
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		bizSceneJson = (String) httpServletRequest.getAttribute("bizScene");
		try{
				BodyTag bodyTag = new BodyTag();
				bodyTag.setPageContext(pageContext);
				bodyTag.doStartTag();
				initBizScene(bodyTag,new JSONObject(bizSceneJson));
				bodyTag.doEndTag();
				// The restored scene is written first, and the tag's own body is then evaluated as
				// well.
				return EVAL_BODY_INCLUDE;
		}catch(Exception e){
			throw new JspException(e);
		}
	}

	/**
	 * 初始化业务场景数据，并进行标签的渲染
	 * @param parent 父标签
	 * @param jsonObject 业务场景json
	 */
	@SuppressWarnings("unchecked")
	private void initBizScene(TagSupport parent, JSONObject jsonObject)
			throws AppException, JSONException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException, JspException {
		// 若没有标签名，则跳过
		if (jsonObject.isNull("bizSceneTagName")) {
			// Both an absent key and a JSON null count as missing, so this node and its whole
			// subtree produce no output.
			return;
		}
		String bizSceneTagName = jsonObject.getString("bizSceneTagName");
		TagSupport bizSceneTag = genTagInstanceByTagName(bizSceneTagName);
		// A "sheet" node yields null here, which drops the node together with all its children.
		if(bizSceneTag == null){
			return;
		}
		JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs");
		Class<?> cls = bizSceneTag.getClass();
		// Walks from the concrete tag class up to Object, so annotated fields declared in
		// superclasses are filled too. The JSON value is set as it is, so its runtime type must be
		// assignable to the field or Field.set throws IllegalArgumentException.
		while (cls != Object.class) {
			// 获取该类的所有属性字段： 只获取当前类中的字段
			Field[] fds = cls.getDeclaredFields();
			// 遍历该类的所有属性字段
			for (int i = 0; i < fds.length; i++) {
				Field field = fds[i];
				field.setAccessible(true); // 设置属性是可以访问的(对于private的属性)
				Annotation[] annotations = field.getDeclaredAnnotations();
				for(int j = 0 ; j < annotations.length ; j++){
					Annotation annotation = annotations[j];
					if(annotation instanceof BizSceneTagAttr){
						//获取BizSceneTagAttr
						if(bizSceneTagAttrs.isNull(field.getName())){
							continue ;
						}
						field.set(bizSceneTag, bizSceneTagAttrs.get(field.getName()));
					}
				}
			}
			cls = cls.getSuperclass();
		}
		if(!jsonObject.isNull("bizSceneDataRefreshType")){
			String bizSceneDataRefreshType = jsonObject.getString("bizSceneDataRefreshType");
			if(bizSceneDataRefreshType.equals("dataSource")){
				String dataSource = bizSceneTagAttrs.getString("name");
				// getDeclaredField looks only at the concrete class, so that class itself must
				// declare dataSource; the value stored is the lower-cased "name" attribute.
				Field f = bizSceneTag.getClass().getDeclaredField("dataSource");
				f.setAccessible(true);
				f.set(bizSceneTag, dataSource.toLowerCase());
			}
		}
		bizSceneTag.setPageContext(pageContext);
		bizSceneTag.setParent(parent);
		// 执行标签的doStartTag()
		bizSceneTag.doStartTag();
		// 获取其子节点
		JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
		// An empty child array marks a leaf, which is closed at once.
		if(children==null || children.length()<1){
			bizSceneTag.doAfterBody();
			bizSceneTag.doEndTag();
			// After a printer tag, a title-button bar holding one print button is rendered, with
			// the printer name published in page scope as "sprinterName".
			if(bizSceneTag instanceof SPrinterTag){
				// 使sprinter还原时有打印按钮
				String sprinterName = bizSceneTagAttrs.getString("name");
				pageContext.setAttribute("sprinterName", sprinterName);
				TitleButtonsTag titleButtonsTag = new TitleButtonsTag();
				titleButtonsTag.setPageContext(pageContext);
				titleButtonsTag.setParent(parent);
				titleButtonsTag.doStartTag();
				
				PicButtonTag picButtonTag = new PicButtonTag();
				picButtonTag.setPageContext(pageContext);
				picButtonTag.setParent(titleButtonsTag);
				//设置picbutton属性
				picButtonTag.setIconId("wf_dy");
				picButtonTag.setTitle("打印");
				picButtonTag.setOnclick("bizSceneRestorePrint()");
				picButtonTag.doStartTag();
				picButtonTag.doEndTag();
				
				
				titleButtonsTag.doEndTag();
			}
		}else{
			// 遍历json对象的所有子节点
			for(int i = 0 ; i < children.length() ; i++){
				JSONObject child = children.getJSONObject(i);
				// Children receive this tag as their parent, so nested tags can find their
				// enclosing tag while they render.
				initBizScene(bizSceneTag,child);
			}
			bizSceneTag.doAfterBody();
			bizSceneTag.doEndTag();
		}
		
	}
	
	
	/**
	 * 
	 * 根据标签名称生成 新的标签实例
	 * 
	 * @param tagName 标签类的全限定名，为"sheet"时不生成实例
	 * @return 标签实例
	 * @throws AppException 
	 */
	private TagSupport genTagInstanceByTagName(String tagName) throws AppException{
		TagSupport bizSceneTag = null;
		
		if(tagName.equals("sheet")){
			bizSceneTag = null ;
			return bizSceneTag;
		}
		
		Class<?> tagClass;
		try {
			// The class is loaded with this class's loader and without running its static
			// initialisers. newInstance then needs an accessible no-argument constructor, and each
			// failure is wrapped in AppException.
			tagClass = Class.forName(tagName, false, BizSceneRestoreTag.class.getClassLoader());
		} catch (Exception e) {
			throw new AppException(e);
		}
		if (!TagSupport.class.isAssignableFrom(tagClass)) {
			throw new AppException("业务场景标签类【" + tagName + "】不是TagSupport的子类。");
		}
		try {
			bizSceneTag = (TagSupport) tagClass.newInstance();
		} catch (Exception e) {
			throw new AppException(e);
		}
		return bizSceneTag;
	}
	

}
