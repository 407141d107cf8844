/*
 * Holds the nodes of a multi-select tree as one flat list in insertion order and turns them into
 * the JSON array the tree widget reads. The tree's structure lives only in each node's parent key.
 * addItem appends a node and hands it back, so its actions, menu, icon and read-only flag can be
 * set before toJSON runs. genNodeInfo then asks getChildren, which scans the whole list, whether
 * each node has children.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.exception.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectTreeDS implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<MultiSelectTreeItemImpl> nodeList;

	public MultiSelectTreeDS() {
		nodeList = new ArrayList<MultiSelectTreeItemImpl>();
	}

	/**
	 * 添加一个节点项
	 * 
	 * @param nodeId
	 *            节点ID
	 * @param parentNodeId
	 *            父节点ID
	 * @param nodeLabel
	 *            节点名称
	 * @param onFocusUrl
	 *            焦点所在的tab页标签的URL
	 * @param CheckBoxValue
	 *            节点的选中状态
	 * @return 节点项
	 */
	public MultiSelectTreeItem addItem(String nodeId, String parentNodeId,
			String nodeLabel, String onFocusUrl, String CheckBoxValue) {
		MultiSelectTreeItemImpl nodeItem = new MultiSelectTreeItemImpl(nodeId,
				parentNodeId, nodeLabel, onFocusUrl, CheckBoxValue);
		if (nodeItem != null) {
			nodeList.add(nodeItem);
		}
		return nodeItem;
	}

	/**
	 * 根据节点ID获取该节点
	 * 
	 * @param nodeKey
	 * @return
	 */
	public MultiSelectTreeItemImpl getItem(String nodeKey) {
		// This is a linear search by key. With duplicate keys the first node added wins, and a
		// null key matches a node whose key is null.
		for (int i = 0; i < nodeList.size(); i++) {
			if (Objects.equals(nodeKey, nodeList.get(i).getNodeKey())) {
				return nodeList.get(i);
			}
		}
		return null;
	}

	/**
	 * 将树数据转换成JSON对象
	 * 
	 * @return String 返回json字符串
	 * @throws AppException
	 */
	public String toJSON() throws AppException {
		JSONArray jArray;
		try {
			jArray = new JSONArray();
			for (int i = 0; i < nodeList.size(); i++) {
				jArray.put(genNodeInfo(nodeList.get(i)));
			}

		} catch (JSONException e) {
			throw new AppException(e);
		}
		return jArray.toString();
	}

	/**
	 * 拼装节点信息
	 * 
	 * @param nodeItem
	 * @return
	 * @throws JSONException
	 */
	private JSONObject genNodeInfo(MultiSelectTreeItemImpl nodeItem)
			throws JSONException {
		JSONObject jObject = new JSONObject();
		// 主要字段
		jObject.put("nodeId", nodeItem.getNodeKey());
		jObject.put("name", nodeItem.getNodelabel());
		jObject.put("parent", nodeItem.getParentNodeKey());
		// 是否选中
		if ("1".equalsIgnoreCase(nodeItem.getCheckBoxValue())
				|| "2".equalsIgnoreCase(nodeItem.getCheckBoxValue())) {
			jObject.put("checked", "true");
			jObject.put("halfCheck", "false");
		} else {
			jObject.put("checked", "false");
			jObject.put("halfCheck", "false");
		}
		// 焦点所在的页签页URL
		jObject.put("onFocusUrl", nodeItem.getOnFocusUrl());
		// 焦点事件执行的动作
		jObject.put("focusAction", nodeItem.getOnFocusJsaction());
		// 在单击树时执行的动作
		jObject.put("onclickAction", nodeItem.getOnClickJsaction());
		// 右键菜单
		jObject.put("contextMenuString", nodeItem.getOnContextMenuJsaction());
		// 是否只读
		jObject.put("chkDisabled", nodeItem.getReadonly());
		// 是否有下级节点
		if (getChildren(nodeItem.getNodeKey()).size() > 0) {
			jObject.put("isParent", true);
		} else {
			jObject.put("isParent", false);
		}
		// Only a non-empty icon id adds a style; for example, id 7 gives the class string
		// "dw_icon_7_normal ".
		if (nodeItem.getIconId() != null && !"".equals(nodeItem.getIconId())) {
			jObject.put("iconSkin", "dw_icon_" + nodeItem.getIconId() + "_normal ");
 
		}

		return jObject;
	}

	/**
	 * 获取子节点
	 * 
	 * @param nodeKey
	 *            父节点ID
	 * @return
	 */
	private List<MultiSelectTreeItemImpl> getChildren(String nodeKey) {
		List<MultiSelectTreeItemImpl> childList = new ArrayList<MultiSelectTreeItemImpl>();
		for (int i = 0; i < nodeList.size(); i++) {
			// Objects.equals lets a null key match null parents, so asking for the children of
			// null returns every node that has no parent.
			if (Objects.equals(nodeList.get(i).getParentNodeKey(), nodeKey)) {
				childList.add(nodeList.get(i));
			}
		}
		return childList;
	}

}
