/*
 * Base for grid pop-up menu items, serving both as the JSP tag and as the object the grid renders.
 * It holds the biz-scene information filled by attachBizSceneTagInfo. toJSON emits that
 * information only when biz-scene logging is enabled and otherwise returns "{}". Subclasses
 * override genJS and extend toJSON.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.exception.AppException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

/**
 * 表格弹出式菜单项
 */
public class GridPopMenuI extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	private JSONObject bizSceneTagAttrs = new JSONObject();

	public GridPopMenuI() {
	}

	public String genJS() throws JspException {
		// Returns null here; GridPopMenuTagImpl supplies real JavaScript.
		return null;
	}

	public String toJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE) {
			jsonObject.put("bizSceneTagName", bizSceneTagName);
			jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
			jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
		}
		return jsonObject.toString();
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
