/*
 * Saves, checks and replays snapshots of a rendered page, stored as a JSON tree of tag nodes keyed
 * by tid in a MongoDB collection. log replaces each grid node's session reference with its full
 * row data, then overwrites the stored document for that tid; isLogExist reports whether one
 * exists. restore and fillSheet load the tree (fillSheet only the subtree of one sheet) and
 * collect data sources and code lists from it for the forwarded model. They then pass the tree
 * through recursive rewriters that blank event handlers and make inputs read-only before the
 * restore JSP renders it. Every tree walker reads the bizSceneTagName, bizSceneTagAttrs,
 * bizSceneData and bizSceneChildren keys of each node.
 */
package com.solvovex.framework.bizscene.controller;

import com.solvovex.apps.process.query.wlEngine.Worklist;
import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneMongoDBUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.bar.SDockBarTag;
import com.solvovex.framework.taglib.multiFileUpload.MultiFileUploadTag;
import com.solvovex.framework.taglib.segment.widgets.LinkButtonTag;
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
import com.solvovex.framework.taglib.sgrid.GridHyperlinkTag;
import com.solvovex.framework.taglib.sgrid.GridIconTag;
import com.solvovex.framework.taglib.sgrid.GridPicButtonTag;
import com.solvovex.framework.taglib.sgrid.GridTag;
import com.solvovex.framework.taglib.sgrid.GridTextInputTag;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.taglib.sheetContainer.SheetContainerTag;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Public handlers read their inputs from the DataObject para. log and isLogExist always return
 * null, and restore and fillSheet return null when no stored scene or matching sheet is found.
 */
public class BizSceneLoggerController extends BizDispatchControler {

	/**
	 * Base collection name; every query, delete and insert prefixes it with BusinessNames.DBID and
	 * an underscore, so each database id has its own collection.
	 */
	private static final String MONGO_COLLECTION_NAME = BizSceneLoggerConstant.MOGODB_COLLECTIONNAME;

	/**
	 * 
	 * @paramName tid:string 环节编码
	 * @paramName biz_scene:string 日志内容
	 * 
	 * @desc 存日志
	 */
	public ModelAndView log(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		String tid = para.getString("tid");
		String bizSceneJson = para.getString("biz_scene");
		// Grid nodes arrive holding only a session key; convertGridDataFromSession swaps in the
		// grid's full rows, so the stored JSON carries the data itself rather than the key.
		bizSceneJson = convertGridDataFromSession(request, new JSONObject(bizSceneJson)).toString();
		// Any earlier scene stored under the same tid is replaced, not appended to.
		saveBizSceneToMongoDB(tid, bizSceneJson);
		return null;
	}

	/**
	 * @paramName tid:string 环节编码
	 * 
	 * @desc 恢复业务场景
	 */
	public ModelAndView restore(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		ModelAndView view = null;
		String tid = para.getString("tid");
		String bizSceneJson = getBizSceneFromMongo(tid);
		// A null or empty result means nothing was logged for this tid, and the method returns a
		// null view.
		if (!(bizSceneJson == null || bizSceneJson.equals(""))) {
			// Data sources and code lists are built from the stored tree; the rewriters below only
			// change attributes, so they do not affect these maps. ret merges both maps, so a
			// code-list name equal to a lowercased data-source name replaces that data source.
			DataObject dataSource = genBizSceneDataSource(new JSONObject(bizSceneJson));
			DataObject dsCodes = genBizSceneDsCode(new JSONObject(bizSceneJson));
			DataObject ret = new DataObject();
			ret.putAll(dataSource);
			ret.putAll(dsCodes);

			// Each rewriter returns a reparsed copy, so its result is turned back into text and
			// parsed again for the next step. Dock-bar URLs are added only in fillSheet, not here.
			bizSceneJson = disableBizSceneTagEvents(new JSONObject(bizSceneJson)).toString();
			bizSceneJson = configGridDateSourceMask(new JSONObject(bizSceneJson)).toString();

			request.setAttribute("bizScene", bizSceneJson);
			request.setAttribute("tid", tid);
			view = forward(null, "jsp/bizscene/bizSceneRestorePage.jsp", ret);
		}
		return view;
	}

	/**
	 * @paramName tid:string 环节编码
	 * @return tag:boolean 是否存在
	 * @desc 判断业务场景日志是否存在
	 */
	public ModelAndView isLogExist(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		// Writes the literal text true or false to the response.
		String tid = para.getString("tid");
		String bizScene = getBizSceneFromMongo(tid);
		boolean is = true;
		if (bizScene == null || bizScene.equals("")) {
			is = false;
		}
		ActionUtil.writeMessageToResponse(response, is + "");
		return null;
	}

	/**
	 * @paramName tid:string 环节编码
	 * @paramName sheet:string 标签页
	 * @desc 分页恢复
	 */
	public ModelAndView fillSheet(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		ModelAndView view = null;
		String tid = para.getString("tid");
		DataObject queryDo = new DataObject();
		queryDo.put("tid", tid);
		String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;
		// Queries the collection directly rather than through getBizSceneFromMongo, and reads
		// biz_scene with getString where that method uses getBlob.
		DataStore result = BizSceneMongoDBUtil.getMongoDBUtil().query(collectionName, queryDo);
		if (!(result == null || result.isEmpty())) {
			String bizSceneJson = result.getString(0, "biz_scene");
			// sheet_container must match the name attribute of a SheetContainerTag node and sheet
			// must match the sheetKey of one of its sheet children.
			String sheetContainer = para.getString("sheet_container");
			String sheet = para.getString("sheet");
			JSONObject sheetContent = getSheetContent(new JSONObject(bizSceneJson), sheetContainer, sheet);
			// null means no matching container or sheet was found, or the matching sheet had no
			// children array; the view stays null.
			if (sheetContent == null) {
				return view;
			}
			String ret = sheetContent.toString();
			DataObject dataSource = genBizSceneDataSource(new JSONObject(ret));
			DataObject dsCodes = genBizSceneDsCode(new JSONObject(ret));
			DataObject retDo = new DataObject();
			retDo.putAll(dataSource);
			retDo.putAll(dsCodes);

			ret = disableBizSceneTagEvents(new JSONObject(ret)).toString();
			// Gives each dock-bar item a URL back to fillSheet, so selecting an item loads that
			// sheet's subtree.
			ret = addUrlToDockBarItem(tid, new JSONObject(ret)).toString();
			ret = configGridDateSourceMask(new JSONObject(ret)).toString();

			request.setAttribute("bizScene", ret);
			request.setAttribute("tid", tid);
			view = forward(null, "jsp/bizscene/bizSceneRestorePage.jsp", retDo);
		}
		return view;
	}

	/*
	 * 将网格日期输入框的sourceMask统一设为精确到秒的格式 yyyyMMddhhmmss
	 */
	private JSONObject configGridDateSourceMask(JSONObject object) throws JSONException {
		JSONObject jsonObject = new JSONObject(object.toString());
		if (!(jsonObject.isNull("bizSceneTagName") || jsonObject.isNull("bizSceneTagAttrs"))) {
			String bizSceneTagName = jsonObject.getString("bizSceneTagName");
			JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs");
			if (bizSceneTagName.equals(GridTextInputTag.class.getName())) {
				bizSceneTagAttrs.put("sourceMask", "yyyyMMddhhmmss");
			}
		}
		if (!jsonObject.isNull("bizSceneChildren")) {
			JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
			for (int i = 0; i < children.length(); i++) {
				children.put(i, disableBizSceneTagEvents(children.getJSONObject(i)));
			}
		}
		return jsonObject;
	}

	/**
	 * 令所有的事件失效
	 */
	private JSONObject disableBizSceneTagEvents(JSONObject object) throws JSONException {
		// Reparsing the text means the caller's object is never changed. Nodes lacking a tag name
		// or an attrs object are left as they are, but their children are still visited.
		JSONObject jsonObject = new JSONObject(object.toString());
		if (!(jsonObject.isNull("bizSceneTagName") || jsonObject.isNull("bizSceneTagAttrs"))) {
			String bizSceneTagName = jsonObject.getString("bizSceneTagName");
			// The branches form one if-else chain keyed on the fully qualified tag class name, so
			// each node gets at most one set of changes, and unknown tag names are left alone.
			JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs");

			// CollapsibleBlock
			if (bizSceneTagName.equals(CollapsibleBlockTag.class.getName())) {
				// Handlers are overwritten with empty strings rather than removed from the attrs
				// object.
				bizSceneTagAttrs.put("onExpand", "");
				bizSceneTagAttrs.put("onCollapse", "");
			}

			// Checkbox
			else if (bizSceneTagName.equals(CheckboxTag.class.getName())) {
				// Input-like widgets are only made read-only; their logged values stay in place.
				bizSceneTagAttrs.put("readonly", true);
			}

			// FileSelector
			else if (bizSceneTagName.equals(FileSelectorTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// MultiLineText
			else if (bizSceneTagName.equals(MultiLineTextTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// Password
			else if (bizSceneTagName.equals(PasswordTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// Radio
			else if (bizSceneTagName.equals(RadioTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// CheckboxList
			else if (bizSceneTagName.equals(CheckboxListTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// Dropdown
			else if (bizSceneTagName.equals(DropdownTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// MultiSelect
			else if (bizSceneTagName.equals(MultiSelectTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// TextInput
			else if (bizSceneTagName.equals(TextInputTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// LovInput
			else if (bizSceneTagName.equals(LovInputTag.class.getName())) {
				bizSceneTagAttrs.put("readonly", true);
			}

			// Button
			else if (bizSceneTagName.equals(ButtonTag.class.getName())) {
				// Button and SmallerButton lose their click handler and are also disabled;
				// PicButton and LinkButton only lose the handler.
				bizSceneTagAttrs.put("onclick", "");
				bizSceneTagAttrs.put("disabled", true);
			}

			// PicButton
			else if (bizSceneTagName.equals(PicButtonTag.class.getName())) {
				bizSceneTagAttrs.put("onclick", "");
			}

			// PopMenu
			else if (bizSceneTagName.equals(PopMenuTag.class.getName())) {
				bizSceneTagAttrs.put("href", "");
			}

			// SmallerButton
			else if (bizSceneTagName.equals(SmallerButtonTag.class.getName())) {
				bizSceneTagAttrs.put("onclick", "");
				bizSceneTagAttrs.put("disabled", true);
			}

			// Grid
			else if (bizSceneTagName.equals(GridTag.class.getName())) {
				// Grids become read-only and every row, check, insert, delete and move callback is
				// blanked.
				bizSceneTagAttrs.put("readonly", true);
				bizSceneTagAttrs.put("onClickRow", "");
				bizSceneTagAttrs.put("onDblClickRow", "");
				bizSceneTagAttrs.put("onCheck", "");
				bizSceneTagAttrs.put("onUncheck", "");
				bizSceneTagAttrs.put("onCheckAll", "");
				bizSceneTagAttrs.put("onUncheckAll", "");
				bizSceneTagAttrs.put("onCurrentRowChanged", "");
				bizSceneTagAttrs.put("actionAfterMultiBatchSet", "");
				bizSceneTagAttrs.put("onInsertRow", "");
				bizSceneTagAttrs.put("onAppendRow", "");
				bizSceneTagAttrs.put("onDeleteRow", "");
				bizSceneTagAttrs.put("onRowMove", "");
			}

			// LinkButtonTag
			else if (bizSceneTagName.equals(LinkButtonTag.class.getName())) {
				bizSceneTagAttrs.put("onclick", "");
			}
			// MultiFileUpload
			else if (bizSceneTagName.equals(MultiFileUploadTag.class.getName())) {
				// The upload action is emptied along with the upload callbacks.
				bizSceneTagAttrs.put("action", "");
				bizSceneTagAttrs.put("onCanceled", "");
				bizSceneTagAttrs.put("onAllFileUploadSuccess", "");
				bizSceneTagAttrs.put("onEachFileUploadSuccess", "");
				bizSceneTagAttrs.put("onEachFileSelected", "");
			} else if (bizSceneTagName.equals(GridTextInputTag.class.getName())) {
				// 日期统一按精确到秒的格式显示
				bizSceneTagAttrs.put("sourceMask", "yyyyMMddhhmmss");
			} else if (bizSceneTagName.equals(GridHyperlinkTag.class.getName())) {
				bizSceneTagAttrs.put("href", "");
				bizSceneTagAttrs.put("onclick", "");
				bizSceneTagAttrs.put("ondblclick", "");
				bizSceneTagAttrs.put("onkeydown", "");
				bizSceneTagAttrs.put("onchange", "");
				bizSceneTagAttrs.put("onblur", "");
				bizSceneTagAttrs.put("onfocus", "");
			} else if (bizSceneTagName.equals(GridPicButtonTag.class.getName())) {
				bizSceneTagAttrs.put("onclick", "");
			} else if (bizSceneTagName.equals(GridIconTag.class.getName())) {
				bizSceneTagAttrs.put("onclick", "");
			}

			// Worklist
			// refreshIconVisible, 刷新图标是否显示
			else if (bizSceneTagName.equals(Worklist.class.getName())) {
				// Set as the string false, unlike readonly and disabled above, which are booleans.
				bizSceneTagAttrs.put("refreshIconVisible", "false");
			}
		}

		// Recursion replaces each child in place with its rewritten copy, so the whole subtree is
		// processed.
		if (!jsonObject.isNull("bizSceneChildren")) {
			JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
			for (int i = 0; i < children.length(); i++) {
				children.put(i, disableBizSceneTagEvents(children.getJSONObject(i)));
			}
		}
		return jsonObject;
	}

	/**
	 * dockbar-item添加url功能
	 */
	private JSONObject addUrlToDockBarItem(String tid, JSONObject object) throws JSONException {
		JSONObject jsonObject = new JSONObject(object.toString());
		if (!jsonObject.isNull("bizSceneTagName")) {
			String bizSceneTagName = jsonObject.getString("bizSceneTagName");
			// Only dock bars with a container attribute are changed; each child must carry attrs
			// with a name, otherwise getString throws JSONException.
			if (bizSceneTagName.equals(SDockBarTag.class.getName())) {
				if (!jsonObject.isNull("bizSceneTagAttrs")) {
					JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs");
					if (!bizSceneTagAttrs.isNull("container")) {
						String container = bizSceneTagAttrs.getString("container");
						if (!jsonObject.isNull("bizSceneChildren")) {
							JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
							for (int i = 0; i < children.length(); i++) {
								JSONObject item = children.getJSONObject(i);
								String itemName = item.getJSONObject("bizSceneTagAttrs").getString("name");
								// Example: tid A1, container main, item Sheet 1 gives
								// bizscenelogger.do?method=fillSheet&tid=A1&sheet_container=main&sheet=Sheet+1,
								// because URLEncoder turns the space into a plus sign.
								item.getJSONObject("bizSceneTagAttrs").put("url",
										"bizscenelogger.do?method=fillSheet&tid=" + encodeParam(tid) + "&sheet_container="
												+ encodeParam(container) + "&sheet=" + encodeParam(itemName));
							}
						}
					}
				}
			}
		}
		// This walk also visits the dock-bar children that just got URLs, so dock bars nested
		// anywhere below are handled too.
		if (!jsonObject.isNull("bizSceneChildren")) {
			JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
			for (int i = 0; i < children.length(); i++) {
				children.put(i, addUrlToDockBarItem(tid, children.getJSONObject(i)));
			}
		}
		return jsonObject;
	}

	/**
	 * Returns null for null input. The catch is not expected to run, since every Java platform
	 * must support UTF-8.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 获取标签页的内容
	 */
	private JSONObject getSheetContent(JSONObject jsonObject, String sheetContainer, String sheet)
			throws AppException, JSONException {
		// Depth-first search that returns the first sheet content found.
		if (!jsonObject.isNull("bizSceneTagName")) {
			String tagName = jsonObject.getString("bizSceneTagName");
			if (tagName.equals(SheetContainerTag.class.getName())) {
				String name = jsonObject.getJSONObject("bizSceneTagAttrs").getString("name");
				// A container with a different name ends the search of this whole branch,
				// including any containers nested inside it.
				if (!name.equals(sheetContainer)) {
					return null;
				}
				if (jsonObject.isNull("bizSceneChildren")) {
					return null;
				}
				JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
				for (int i = 0; i < children.length(); i++) {
					JSONObject sheetChildren = children.getJSONObject(i);
					// Every child of the matching container must have a bizSceneTagName, otherwise
					// getString throws JSONException, which fillSheet passes on.
					if (sheetChildren.getString("bizSceneTagName").equals("sheet")) {
						if (sheetChildren.getJSONObject("bizSceneTagAttrs").getString("sheetKey").equals(sheet)) {
							// A matching sheet without a children array is skipped here and falls
							// through to the general child search below.
							if (!sheetChildren.isNull("bizSceneChildren")) {
								// An empty children array yields an empty object, which fillSheet
								// treats as found and renders.
								if (sheetChildren.getJSONArray("bizSceneChildren").length() < 1) {
									return new JSONObject();
								}
								// Only the sheet's first child is returned; the sheet node itself
								// and any later children are dropped.
								return sheetChildren.getJSONArray("bizSceneChildren").getJSONObject(0);
							}
						}
					}
				}
			}
		}
		if (!jsonObject.isNull("bizSceneChildren")) {
			JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
			for (int i = 0; i < children.length(); i++) {
				JSONObject content = getSheetContent(children.getJSONObject(i), sheetContainer, sheet);
				if (content != null) {
					return content;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Unlike the display rewriters, this method changes the passed object in place and returns it.
	 */
	private JSONObject convertGridDataFromSession(HttpServletRequest request, JSONObject bizSceneTagObject)
			throws JSONException, AppException {
		// handle GridTag
		if (!bizSceneTagObject.isNull("bizSceneTagName")) {
			String bizSceneTagName = bizSceneTagObject.getString("bizSceneTagName");
			// Matched against a literal class name rather than GridTag.class.getName().
			if (bizSceneTagName != null && bizSceneTagName.equals("com.solvovex.framework.taglib.sgrid.GridTag")) {
				if (!bizSceneTagObject.isNull("bizSceneData")) {
					JSONObject paraJson = bizSceneTagObject.getJSONObject("bizSceneData");
					DataObject para = new DataObject();
					// The JSON key gridSessionID is copied to the para key gridSessionid, which
					// getGridFromSession checks; dataScope is copied but not read there.
					para.put("gridSessionid", paraJson.getString("gridSessionID"));
					para.put("dataScope", paraJson.getString("dataScope"));
					GridDataSource gridSource = getGridFromSession(request, para);
					String gridData = gridSource.getAllRowData();
					// getAllRowData returns JSON array text, which replaces the bizSceneData
					// object with an array of rows.
					bizSceneTagObject.put("bizSceneData", new JSONArray(gridData));
					// Returns at once, so the children of a converted grid are not visited.
					return bizSceneTagObject;
				}
			}
		}
		// go into sub tag
		if (!bizSceneTagObject.isNull("bizSceneChildren")) {
			JSONArray children = bizSceneTagObject.getJSONArray("bizSceneChildren");
			for (int i = 0; i < children.length(); i++) {
				children.put(i, convertGridDataFromSession(request, children.getJSONObject(i)));
			}
		}
		return bizSceneTagObject;
	}

	/**
	 * Fails with AppException in three cases: the key is absent, the key is null or empty, or the
	 * session holds nothing under it.
	 */
	private GridDataSource getGridFromSession(HttpServletRequest request, DataObject para) throws AppException {
		/**
		 * 获取网格组件的唯一关键字
		 */
		if (!para.containsKey("gridSessionid")) {
			throw new AppException("请求的URL中不包含关键字【gridSessionid】，无法在Session中获取Grid实例!");
		}
		String gridSessionID = para.getString("gridSessionid");
		if (gridSessionID == null || "".equals(gridSessionID)) {
			throw new AppException("请求的URL中键字【gridSessionid】的值为空，无法在Session中获取Grid实例!");
		}

		/**
		 * 获取网格实例
		 */
		GridDataSource gridSource = (GridDataSource) SessionUtil.getObjectAlone(request, gridSessionID);
		if (gridSource == null) {
			throw new AppException("SESSION中不存在以【" + gridSessionID + "】为Key的Grid实例!");
		}
		return gridSource;
	}

	/**
	 * Collects code lists from the whole subtree into one map; a child's putAll replaces any
	 * earlier entry with the same name.
	 */
	private DataObject genBizSceneDsCode(JSONObject jsonObject) throws AppException {
		DataObject dsCodes = new DataObject();
		try {
			if (!jsonObject.isNull("bizSceneDsCode")) {
				DataStore dsCodeValue = new DataStore();
				JSONArray keyArray = jsonObject.getJSONObject("bizSceneDsCode").getJSONArray("keyArray");
				JSONObject values = jsonObject.getJSONObject("bizSceneDsCode").getJSONObject("values");
				// Example: keyArray [01, 02] with values {01: A, 02: B} gives row 0 value 01
				// content A and row 1 value 02 content B, keeping the order of keyArray.
				for (int i = 0; i < keyArray.length(); i++) {
					String keyName = keyArray.getString(i);
					String value = values.getString(keyName);
					dsCodeValue.put(i, "value", keyName);
					dsCodeValue.put(i, "content", value);
				}
				// A node with bizSceneDsCode must also have bizSceneTagAttrs with a dsCode entry,
				// which names the resulting store.
				String dsCodeName = jsonObject.getJSONObject("bizSceneTagAttrs").getString("dsCode");
				dsCodes.put(dsCodeName, dsCodeValue);
			}
			/*
			 * <dataseller:dsCode id="city" valueField="city_id"
			 * showType="value_text" url="examples/cascadeCode.jsp"
			 * dataSource="cityDs" masterDataSource="provinceDs"
			 * masterValueField="province_id" masterTextField="province_name"
			 * masterDataType="customize" masterReadonly="false"
			 * slaveValueField="city_id" slaveTextField="city_name"
			 * slaveDataType="normal" />
			 */
			// cascadeCodeMap
			if (!jsonObject.isNull("bizSceneCascadeCodeMap")) {
				JSONObject cascadeCodeMap = jsonObject.getJSONObject("bizSceneCascadeCodeMap");
				Iterator<String> keys = cascadeCodeMap.keys();
				DataObject section = new DataObject();
				while (keys.hasNext()) {
					String key = keys.next();
					// Each entry of the array is a single-key object; the loop builds an ordered
					// map from those keys to their values.
					JSONArray array = cascadeCodeMap.getJSONArray(key);// masterkey
					LinkedHashMap<String, Object> link = new LinkedHashMap<String, Object>();// masterkey
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						// Only the first key of each entry object is read; any further keys are
						// ignored.
						String cascadeName = (String) object.keys().next();
						Object cascadeValue = object.get(cascadeName);
						link.put(cascadeName, cascadeValue);
					}
					section.put(key, link);
				}
				// The cascade map is stored under the node's cascadeDataSource attribute.
				String cascadeDataSource = jsonObject.getJSONObject("bizSceneTagAttrs").getString("cascadeDataSource");
				dsCodes.put(cascadeDataSource, section);
			}
			if (!jsonObject.isNull("bizSceneChildren")) {
				JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
				for (int i = 0; i < children.length(); i++) {
					dsCodes.putAll(genBizSceneDsCode(children.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// JSON errors anywhere in the subtree are wrapped in AppException.
			throw new AppException(e);
		}
		return dsCodes;
	}

	private DataObject genBizSceneDataSource(JSONObject jsonObject) throws AppException {
		DataObject dataSource = new DataObject();
		try {
			String bizSceneDataRefreshType;
			// With no refresh type given, setBizSceneData is assumed, and that type adds nothing
			// to the map.
			if (jsonObject.isNull("bizSceneDataRefreshType")) {
				bizSceneDataRefreshType = "setBizSceneData";
			} else {
				bizSceneDataRefreshType = jsonObject.getString("bizSceneDataRefreshType");
			}
			// 有两种方式添加data数据，第一种是setBizSceneData方式，第二种是dataSource方式
			if (bizSceneDataRefreshType.equals("dataSource")) {
				if (!jsonObject.isNull("bizSceneData")) {
					String bizSceneData = jsonObject.getString("bizSceneData");
					if (!jsonObject.isNull("bizSceneTagAttrs")) {
						JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs");
						if (!bizSceneTagAttrs.isNull("name")) {
							String name = bizSceneTagAttrs.getString("name");
							DataStore bizSceneDataDs = DataStoreUtil.parseJSON(bizSceneData);
							// Keys are lowercased, so a grid named OrderDs is stored as orderds.
							dataSource.put(name.toLowerCase(), bizSceneDataDs);
						}
					}
				}
			}
			if (!jsonObject.isNull("bizSceneChildren")) {
				JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
				for (int i = 0; i < children.length(); i++) {
					// Child results are merged into this node's map, with later children replacing
					// earlier ones of the same name.
					dataSource.putAll(genBizSceneDataSource(children.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new AppException(e);
		}
		return dataSource;
	}

	private void saveBizSceneToMongoDB(String tid, String bizSceneJson) throws AppException {
		String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;
		DataObject deleteDo = new DataObject();
		deleteDo.put("tid", tid);
		// Deleting by tid before inserting keeps one document per tid, so a query by tid finds
		// only the latest scene.
		BizSceneMongoDBUtil.getMongoDBUtil().delete(collectionName, deleteDo);
		DataObject insertDo = new DataObject();
		insertDo.put("tid", tid);
		insertDo.put("biz_scene", bizSceneJson);
		BizSceneMongoDBUtil.getMongoDBUtil().insert(collectionName, insertDo);
	}

	private String getBizSceneFromMongo(String tid) throws AppException {
		String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;
		DataObject queryDo = new DataObject();
		queryDo.put("tid", tid);
		DataStore result = BizSceneMongoDBUtil.getMongoDBUtil().query(collectionName, queryDo);
		if (result == null || result.isEmpty()) {
			return null;
		} else {
			// Only the first matching document is read; biz_scene is fetched with getBlob.
			return result.getBlob(0, "biz_scene");
		}
	}

}
