/*
 * Shared state and JSON output for the alarm-item tags and their render objects. A JSP tag
 * subclass receives style attributes through the setters and copies them onto a separate render
 * instance of this same base, which serializes them with toJSON. That render instance is then
 * given the tag through attachBizSceneTagInfo, which reflectively records every BizSceneTagAttr
 * field of the tag, its class name and a refresh type. These recorded values appear in the JSON
 * only while BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE is true. The recording has to happen
 * before the tag's release resets its fields.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.json.JSONObject;

public class AlarmTypeElement extends BodyTagSupport 
{
	private static final long serialVersionUID = 1L;
	private String bizSceneDataRefreshType;
    private String bizSceneTagName;
    /**
     * Map from field name to field value, filled by attachBizSceneTagInfo from the annotated
     * fields of the tag passed to it.
     */
    private JSONObject bizSceneTagAttrs = new JSONObject();
	//图标id
	@BizSceneTagAttr
	protected String iconId = null;
	//字体颜色：默认：#3a3a3a
	@BizSceneTagAttr
	protected String fontColor = "#3a3a3a";
	//字体粗体：默认：false不显示
	@BizSceneTagAttr
	protected boolean bold=false;
	//字体下划线：默认：false不显示
	@BizSceneTagAttr
	protected boolean underline=false;
	//字体斜线：默认：false不显示
	@BizSceneTagAttr
	protected boolean oblique=false;
	
	/**
	 * Each instance gets a fresh UUID, and so does each release; the subclass tags replace it with
	 * a prefixed one in doStartTag.
	 */
	protected String domID = StringUtil.getUUID();
	
	/**
	 * Restores every style attribute to its declared default so that a reused tag instance starts
	 * clean; domID gets a new UUID rather than keeping the old one.
	 */
	public void release()
	{
		iconId = null;
		fontColor = "#3a3a3a";
		bold=false;
		underline=false;
		oblique=false;
		domID = StringUtil.getUUID();
		super.release();
	}
	
	public String toJSON() throws Exception
	{
		JSONObject jsonObject = new JSONObject();
		
		// org.json drops a key whose value is null, so an unset iconId is missing from the output
		// rather than written as null.
		jsonObject.put("iconId", iconId);
		jsonObject.put("fontColor", fontColor);
		jsonObject.put("bold", bold);
		jsonObject.put("underline", underline);
		jsonObject.put("oblique", oblique);
		jsonObject.put("domID", domID);
		// With logging off, the JSON carries only the five style keys and domID.
		if(BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE) {
	    	jsonObject.put("bizSceneTagName", bizSceneTagName);
	    	jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
	    	jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
	    }
		
		return jsonObject.toString();
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
	
	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}
	
	public void attachBizSceneTagInfo(BodyTagSupport tag) {
        // Walks from the tag's runtime class up to, but not including, Object. This finds the
        // annotated fields inherited from this base as well as the subclass's own. A subclass
        // field is visited before a superclass field of the same name, so the later put leaves the
        // superclass value in the map.
        Class<?> clazz = tag.getClass();
        while (clazz != Object.class) {
            //获取该类申明的成员
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // Required because some annotated fields are private in the subclass, such as
                // those in ListTitleTag, and could not be read from here otherwise.
                field.setAccessible(true);
                
                //获取申明的注解
                Annotation[] annotations = field.getDeclaredAnnotations();
                if(annotations==null||annotations.length==0) {
                    continue;
                }
                for(int j = 0; j < annotations.length; j++) {
                    Annotation annotation = annotations[j];
                    if(annotation instanceof BizSceneTagAttr) {
                        String attrName = field.getName();
                        try {
                            Object attrValue = field.get(tag);
                            // A failed read is printed and only that field is skipped; collection
                            // goes on with the remaining fields.
                            bizSceneTagAttrs.put(attrName, attrValue);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        
        this.bizSceneTagName = genBizSceneTagNameByTagInstance(tag);
        this.bizSceneDataRefreshType = this.genBizSceneTagDataRefreshTypeByTagInstance(tag);
    }
    
    /**
     * Returns "dataSource" when any class in the tag's hierarchy below Object declares a field
     * with that name, otherwise "setBizSceneData". None of the fields declared in the alarm tags
     * shown here is named dataSource.
     */
    private String genBizSceneTagDataRefreshTypeByTagInstance(BodyTagSupport tag) {
        Class<?> clazz = tag.getClass();
        while (clazz != Object.class) {
            //获取该类申明的成员
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                
                //获取申明的成员名
                String filedName = field.getName();
                if(filedName.trim().equals("dataSource")) {
                    return "dataSource";
                }
            }
            clazz = clazz.getSuperclass();
        }
        
        return "setBizSceneData";
    }
    
    private String genBizSceneTagNameByTagInstance(BodyTagSupport tag) {
        // The fully qualified class name of the tag, including its package.
        return tag.getClass().getName();
    }
}
