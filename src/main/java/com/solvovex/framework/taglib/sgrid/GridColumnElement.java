/*
 * Base class for grid column tags and their impl objects. It holds the attributes every column
 * shares: head and tail text and styling, name, a generated domID and business-scene logging data.
 * toJSON turns these into the JSON that the column scripts start from. Tag subclasses copy the
 * fields into their impl and call attachBizSceneTagInfo before release, because release restores
 * the constructor defaults.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

/**
 * <div id="contString"><br>
 * 1.对<b>grid</b>列的公共属性封装类<br>
 * 2.包含列名、列头、尾是否粗体，斜体和颜色<br>
 * 
 */

public class GridColumnElement extends BodyTagSupport
{
	private static final long serialVersionUID = 1L;

	private String bizSceneDataRefreshType = null;

	private String bizSceneTagName = null;

	/**
	 * Starts empty so that toJSON has an object to write even if attachBizSceneTagInfo was never
	 * called.
	 */
	private JSONObject bizSceneTagAttrs = new JSONObject();
	@BizSceneTagAttr
	protected String head;
	@BizSceneTagAttr
	protected String name;
	@BizSceneTagAttr
	protected boolean headOblique;
	@BizSceneTagAttr
	protected String headFontColor;
	@BizSceneTagAttr
	protected boolean headBold;
	@BizSceneTagAttr
	protected String tail;
	@BizSceneTagAttr
	protected String tailAlign;
	@BizSceneTagAttr
	protected boolean tailBold;
	@BizSceneTagAttr
	protected boolean tailOblique;
	@BizSceneTagAttr
	protected String tailFontColor;
	protected String domID;

	public GridColumnElement()
	{
		head = null;
		name = null;
		headOblique = false;
		// Head styling depends on the theme. For any theme other than default or ext neither field
		// is set, so they stay null and false.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			headFontColor="#5e86b8";
			headBold = true;
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			headFontColor = "#FFFFFF";
			headBold = false;
		}

		/*
		 * 尾的几个参数是默认不显示的
		 */
		tail = null;
		tailAlign = null;
		tailBold = false;
		tailOblique = false;
		tailFontColor = null;
		// A new id is taken from StringUtil.getUUID at construction and again at each release
		// below, so a reused tag does not keep an earlier column's id.
		domID = StringUtil.getUUID();
	}

	public void release()
	{
		head = null;
		name = null;
		headOblique = false;
		// For an unknown theme this branch sets nothing, so headFontColor and headBold keep the
		// values from the previous use.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			headFontColor="#5e86b8";
			headBold = true;
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			headFontColor = "#FFFFFF";
			headBold = false;
		}

		/*
		 * 尾的几个参数是默认不显示的
		 */
		tail = null;
		tailAlign = null;
		tailBold = false;
		tailOblique = false;
		tailFontColor = null;

		domID = StringUtil.getUUID();
		super.release();

	}

	public String toJSON() throws Exception
	{
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("head", LabelValueUtil.getLabelValue(head));
		// A null name throws NullPointerException here. Names that differ only in case give the
		// same key.
		jsonObject.put("name", name.toLowerCase());
		jsonObject.put("headBold", headBold);
		jsonObject.put("headOblique", headOblique);
		jsonObject.put("headFontColor", headFontColor);

		jsonObject.put("tailBold", tailBold);
		jsonObject.put("tailOblique", tailOblique);
		jsonObject.put("tailFontColor", tailFontColor);
		// With org.json, putting a null value removes the key, so an unset tail or tailAlign is
		// left out of the JSON instead of being written as null.
		jsonObject.put("tail", tail);
		jsonObject.put("tailAlign", tailAlign);
		jsonObject.put("domID", domID);

		// The business-scene fields are written only when business-scene logging is switched on.
		if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE)
		{
			jsonObject.put("bizSceneTagName", bizSceneTagName);
			jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
			jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
		}
		return jsonObject.toString();
	}

	/**
	 * 添加右键菜单.
	 * 
	 * @param popMenu 右键菜单.
	 */
	public void addPopMenu(GridPopMenuI popMenu)
	{

	}

	/**
	 * 设置表头
	 */
	public void setHead(String head)
	{
		this.head = head;
	}

	/**
	 * 设置栏位名
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 设置尾部的显示
	 */
	public void setTail(String tail)
	{
		this.tail = tail;

	}

	/**
	 * 设置尾部显示的位置
	 */
	public void setTailAlign(String tailAlign)
	{
		this.tailAlign = tailAlign;
	}

	/**
	 * 获得尾部显示的内容
	 * 
	 * @return 显示内容
	 */
	public String getTail()
	{
		return tail;
	}

	/**
	 * 设置头部是否Bold字体
	 */
	public void setHeadBold(boolean headBold)
	{
		this.headBold = headBold;
	}

	/**
	 * 设置头部是否斜体
	 */
	public void setHeadOblique(boolean headOblique)
	{
		this.headOblique = headOblique;
	}

	/**
	 * 设置头部颜色
	 */
	public void setHeadFontColor(String headFontColor)
	{
		this.headFontColor = headFontColor;

	}

	/**
	 * 设置尾部是否Bold字体
	 */
	public void setTailBold(boolean tailBold)
	{
		this.tailBold = tailBold;

	}

	/**
	 * 设置尾部是否斜体
	 */
	public void setTailOblique(boolean tailOblique)
	{
		this.tailOblique = tailOblique;

	}

	/**
	 * 设置尾部字体颜色
	 */
	public void setTailFontColor(String tailFontColor)
	{
		this.tailFontColor = tailFontColor;

	}

	public void attachBizSceneTagInfo(TagSupport tag)
	{

		try
		{
			// Reads the attributes from the tag instance, so it must run before that tag's
			// release(). If it throws, the error is printed and the fields keep their previous
			// values.
			bizSceneTagAttrs = BizSceneUtil.genBizsceneTagAttrsByTagInstance(tag);
			bizSceneTagName = BizSceneUtil.genBizSceneTagNameByTagInstance(tag);
			bizSceneDataRefreshType = BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(tag);
		} catch (AppException e)
		{
			e.printStackTrace();
		}

	}
}
