/*
 * Holds a picture button's settings and writes them out as a "new GridPicButton(...)" JavaScript
 * call, wrapping the JSON that toJSON builds. attachBizSceneTagInfo, called by the tag after the
 * setters, fills the biz-scene fields. toJSON adds those fields only when
 * BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE is true.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.exception.AppException;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class GridPicButtonTagImpl {
	protected String onclick;
	protected boolean disabled;
	private String iconCls;
	private String iconPath;
	private String iconId;
	private String title;
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	/**
	 * Starts empty, so toJSON has an object to write if attachBizSceneTagInfo is never called or
	 * fails.
	 */
	private JSONObject bizSceneTagAttrs = new JSONObject();

	public String genJS() throws JSONException {
		StringBuffer sb = new StringBuffer();
		sb.append("\t\tnew GridPicButton(" + toJSON() + ")");
		return sb.toString();
	}

	public String toJSON() throws JSONException {
		// org.json drops any key whose value is null, so unset string attributes are left out,
		// while disabled is always written.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("onclick", this.onclick);
		jsonObject.put("iconCls", this.iconCls);
		jsonObject.put("disabled", this.disabled);
		jsonObject.put("iconPath", this.iconPath);
		jsonObject.put("iconId", this.iconId);
		jsonObject.put("title", this.title);
		if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE) {
			jsonObject.put("bizSceneTagName", bizSceneTagName);
			jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
			jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
		}
		return jsonObject.toString();
	}

	public void addTitleButton() {
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void attachBizSceneTagInfo(TagSupport tag) {
		try {
			this.bizSceneTagAttrs = BizSceneUtil
					.genBizsceneTagAttrsByTagInstance(tag);
			this.bizSceneTagName = BizSceneUtil
					.genBizSceneTagNameByTagInstance(tag);
			this.bizSceneDataRefreshType = BizSceneUtil
					.genBizSceneTagDataRefreshTypeByTagInstance(tag);
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
