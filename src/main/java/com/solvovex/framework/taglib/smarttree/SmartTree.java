/*
 * Holds a lazily built tree of nodes, keyed by node id, and serves it to a web client as JSON
 * arrays of node objects. Nodes come from STreeBuilderSupport implementations created by
 * reflection from a class name: the class given to getRoot builds the top level, and each node
 * names the class and method that build its own children. A node's children are built at most
 * once, tracked by its childrenCreated flag "1", and after each build the tree puts itself back
 * into the session under treeSessionId. Top-level nodes carry parent id "0", and parent–child
 * links are found by scanning nodeMap for matching parent ids. Search, path, delete and cut/paste
 * calls all work on the same nodeMap, which every builder is handed through setNodeMap and which
 * is read again after each build.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.sessionmonitor.RequestLocalUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartTree implements Serializable
{
	private static final long		serialVersionUID	= 1L;

	/**
	 * Every loaded node, keyed by node id; LinkedHashMap keeps insertion order, so JSON arrays,
	 * searches and child lists come out in the order nodes were added.
	 */
	protected LinkedHashMap<String, TreeItemImpl>	nodeMap				= new LinkedHashMap<String, TreeItemImpl>();

	/**
	 * Builder class last used: getRoot sets it, buildChildNode overwrites it with each branch's
	 * class, and the cut/paste methods pass it on to their builders.
	 */
	private String					currentClassName;

	/**
	 * Session key under which the tree stores itself after every build, delete or clear; set it
	 * through setTreeSessionId before those calls.
	 */
	private String					treeSessionId;

	/**
	 * Named DataStore objects kept with the tree; in this class only setEmpty and setAttachMap
	 * change it.
	 */
	private HashMap<String, DataStore> attachMap = new HashMap<String, DataStore>();

	/**
	 * Returns the JSON array of top-level nodes, also building each one's children so the client
	 * knows which can expand.
	 */
	public String getRoot(HttpServletRequest request, String initClassName, String initMethod, DataObject userPara) throws Exception
	{
		currentClassName = initClassName == null ? "" : initClassName;

		// Only an empty tree builds a root, so on later calls the cached nodes are reused and
		// initMethod and userPara have no effect; setEmpty clears the map to force a rebuild.
		if (nodeMap.size() <= 0)
			buildRoot(request, initMethod, userPara);// 构造根节点

		LinkedHashMap<String, TreeItemImpl> rootMap = new LinkedHashMap<String, TreeItemImpl>();

		Iterator<String> iter = nodeMap.keySet().iterator();
		while (iter.hasNext())
		{
			String nodeId = iter.next();
			TreeItemImpl node = nodeMap.get(nodeId);
			// Parent id "0" marks a top-level node, the same id buildRoot gives the builder as
			// current node.
			if ("0".equals(node.getParentNodeId()))// 根节点parentNodeId 为0
			{
				rootMap.put(nodeId, node);
			}
		}

		//判断一级节点，是否有下级节点
		Iterator<String> rootIter = rootMap.keySet().iterator();
		while (rootIter.hasNext())
		{
			String nodeId = rootIter.next();
			TreeItemImpl node = nodeMap.get(nodeId);
			// Children are built one level ahead of what is returned, so the isParent scan below
			// has real data to find.
			if (!"1".equals(node.getChildrenCreated()))
			{
				buildChildNode(request, nodeId);// 构造子节点
				node.setChildrenCreated("1");
			}
		}
		// A top-level node is marked as parent when any node in nodeMap names it as parent; e.g.
		// root "A" gets isParent true once a child with parent id "A" was built.
		rootIter = rootMap.keySet().iterator();
		while (rootIter.hasNext())
		{
			String nodeId = rootIter.next();
			TreeItemImpl node = rootMap.get(nodeId);
			Iterator<String> alliter = nodeMap.keySet().iterator();
			while (alliter.hasNext())
			{
				String key = alliter.next();
				TreeItemImpl  value = nodeMap.get(key);
				String parentNodeId = value.getParentNodeId();
				if(null!=parentNodeId && !"".equals(parentNodeId)&&parentNodeId.equals(nodeId))
				{
					node.setIsParent(true);
					break;
				}
			}
		}
		return buildJSONNode(rootMap);
	}

	/**
	 * Returns the builder's generateRoot result, or 0 with nothing built and nothing saved when no
	 * class name was given; getRoot ignores the number.
	 */
	private int buildRoot(HttpServletRequest request, String initMethod, DataObject userPara) throws Exception
	{
		int generateRoot = 0;
		if (currentClassName != null && !"".equals(currentClassName))
		{
			STreeBuilderSupport sTreeBuilderSupport;
			try
			{
				// A missing class becomes a BusinessException; other reflective failures, such as
				// a class that is not an STreeBuilderSupport, are thrown as they are.
				sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(currentClassName).newInstance();
			}
			catch (ClassNotFoundException e)
			{
				throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
			}
			sTreeBuilderSupport.setSmartTree(this);
			sTreeBuilderSupport.setNodeMap(nodeMap);
			sTreeBuilderSupport.setCurrentClassName(currentClassName);
			sTreeBuilderSupport.setCurrentPara(userPara);
			// Current node "0" tells the builder it is producing the top level, matching the
			// parent id getRoot looks for.
			sTreeBuilderSupport.setCurrentNodeId("0");
			sTreeBuilderSupport.setUser(SessionUtil.getUser(request));
			generateRoot = sTreeBuilderSupport.generateRoot(initMethod);

			// Saved after the build so the session copy holds the new nodes.
			SessionUtil.putObjectAlone(request, treeSessionId, this);
		}
		return generateRoot;
	}

	/**
	 * Returns the JSON array of the direct children of nodeId, building them and their own
	 * children on demand; nodeId must be in nodeMap, or the next line throws NullPointerException.
	 */
	public String getChildNode(HttpServletRequest request, String nodeId) throws Exception
	{
		TreeItemImpl parentNode = nodeMap.get(nodeId);
		if (!"1".equals(parentNode.getChildrenCreated()))// 加上服务器端重复点击的判断
		{
			buildChildNode(request, nodeId);// 构造节点
			parentNode.setChildrenCreated("1");
		}
		LinkedHashMap<String, TreeItemImpl> ChildMap = new LinkedHashMap<String, TreeItemImpl>();
		Iterator<String> iter = nodeMap.keySet().iterator();
		while (iter.hasNext())
		{
			String currentNodeId = iter.next();
			TreeItemImpl node = nodeMap.get(currentNodeId);
			// 以nodeId为parentNodeId的节点放入ChildMap中
			if (nodeId.equals(node.getParentNodeId()))
			{
				ChildMap.put(currentNodeId, node);
			}
		}
		// Each returned child has its children built too, one level ahead, as getRoot does for the
		// top level.
		iter = ChildMap.keySet().iterator();
		while (iter.hasNext())
		{
			String currentNodeId = iter.next();
			TreeItemImpl node = nodeMap.get(currentNodeId);
			if (!"1".equals(node.getChildrenCreated()))// 加上服务器端重复点击的判断
			{
				buildChildNode(request, currentNodeId);// 构造节点
				node.setChildrenCreated("1");
			}
		}

		// Same isParent scan as in getRoot: a child is a parent once some node names it as parent
		// id.
		iter = ChildMap.keySet().iterator();
		while (iter.hasNext())
		{
			String currentNodeId = iter.next();
			TreeItemImpl node = ChildMap.get(currentNodeId);
			Iterator<String> alliter = nodeMap.keySet().iterator();
			while (alliter.hasNext())
			{
				String cNodeId = alliter.next();
				TreeItemImpl  cNode = nodeMap.get(cNodeId);
				String parentNodeId = cNode.getParentNodeId();
				if(null!=parentNodeId && !"".equals(parentNodeId)&&parentNodeId.equals(currentNodeId))
				{
					node.setIsParent(true);
					break;
				}
			}
		}

		return buildJSONNode(ChildMap);
	}

	/**
	 * Builds the children of one node with the class, method, parameters and institution stored on
	 * that node, and returns the builder's count; returns 0 when the node is absent or has no
	 * create-children method. It does not set childrenCreated, so each caller marks the node after
	 * this returns.
	 */
	public int buildChildNode(HttpServletRequest request, String nodeId) throws Exception
	{
		TreeItemImpl nodeBean = nodeMap.get(nodeId);
		int nodeNum = 0;
		if (nodeBean != null && !"".equals(nodeBean))// 节点存在时,生成子节点
		{
			String itemTypeDefineClass = nodeBean.getItemTypeDefineClass();
			String createChildMethod = nodeBean.getCreateChildrenMethod();
			String bizInstitution = nodeBean.getBizInstitution();
			DataObject createChildPara = nodeBean.getNodePara();
			if (createChildMethod != null && !"".equals(createChildMethod))
			{
				// Overwrites the shared field, so later cut/paste calls pass on the class of the
				// branch built last.
				currentClassName = itemTypeDefineClass;// 更新为分支节点的实现类
				STreeBuilderSupport sTreeBuilderSupport;
				try
				{
					sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(currentClassName).newInstance();
				}
				catch (ClassNotFoundException e)
				{
					throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
				}
				sTreeBuilderSupport.setSmartTree(this);		
				sTreeBuilderSupport.setBizInstitution(bizInstitution);
				sTreeBuilderSupport.setNodeMap(nodeMap);
				sTreeBuilderSupport.setCurrentClassName(itemTypeDefineClass);
				sTreeBuilderSupport.setCurrentMethod(createChildMethod);
				sTreeBuilderSupport.setCurrentPara(createChildPara);
				sTreeBuilderSupport.setCurrentNodeId(nodeId);
				sTreeBuilderSupport.setUser(SessionUtil.getUser(request));
				nodeNum = sTreeBuilderSupport.generateChildNode();
				SessionUtil.putObjectAlone(request, treeSessionId, this);
			}
		}
		return nodeNum;
	}

	// ***********************************************
	//
	// 下面的方法为内部工具方法
	//
	// ***********************************************

	// 构造JSON数组
	private String buildJSONNode(LinkedHashMap<String, TreeItemImpl> childMap) throws JSONException
	{
		// Array order follows the map's order.
		JSONArray jArray = new JSONArray();
		Iterator<String> iter = childMap.keySet().iterator();

		while (iter.hasNext())
		{
			String key = iter.next();
			TreeItemImpl node = childMap.get(key);
			jArray.put(genNodeInfo(key,node));
		}

		return jArray.toString();
	}

	/**
	 * Maps one node to the client object. Checkbox value "1" gives checked "true" with halfCheck
	 * "false", "2" gives both "true", and any other value leaves both keys out; these are strings,
	 * while isParent is a boolean. Icon id "x" gives iconSkin "dw_icon_x_normal " with a trailing
	 * space.
	 */
	private static JSONObject genNodeInfo(String key, TreeItemImpl node) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("nodeId", key);
		jsonObject.put("name", node.getNodeLabel());
		jsonObject.put("parent", node.getParentNodeId());
		jsonObject.put("onFocusUrl", node.getOnFocusUrl());
		jsonObject.put("focusAction", node.getOnFocusJsaction());
		jsonObject.put("onclickAction", node.getOnClickJsaction());
		if ("1".equalsIgnoreCase(node.getCheckBoxValue()))
		{
			jsonObject.put("checked", "true");
			jsonObject.put("halfCheck", "false");
		}
		else if ("2".equalsIgnoreCase(node.getCheckBoxValue()))
		{
			jsonObject.put("checked", "true");
			jsonObject.put("halfCheck", "true");
		}
		jsonObject.put("contextMenuString", node.getOnContextMenuJsaction());
		if (node.getIconId() != null && !"".equals(node.getIconId()))
		{
			jsonObject.put("iconSkin", "dw_icon_" + node.getIconId() + "_normal ");
		}
		if (node.getIsParent())
		{
			jsonObject.put("isParent", true);
		}
		else
		{
			jsonObject.put("isParent", false);
		}
		jsonObject.put("nodeKey", node.getNodeKey());
		return jsonObject;
	}

	// 根据NodeKey 在现在已经加载的节点中搜索，如果找到则返回NodeId,若没有找到，则逐级加载子节点（最多5级）直到找到,如果还是没有找到则返回null
	public String SearchItemByKey(HttpServletRequest request, String nodeKey) throws Exception
	{
		// Each pass scans the loaded nodes for the key; on a miss it builds the children of every
		// node not yet expanded that has a create-children method, and scans again. The loop ends
		// after the fifth load, so nodes created by that load are not checked before null is
		// returned.
		for (int searchDepth = 1; searchDepth <= 5; searchDepth++) // 逐级加载子节点的次数
		{
			LinkedHashMap<String, TreeItemImpl> haveChildItem = new LinkedHashMap<String, TreeItemImpl>();
			Iterator<String> iter = nodeMap.keySet().iterator();
			while (iter.hasNext())
			{
				String s = iter.next();
				TreeItemImpl node = nodeMap.get(s);
				if (nodeKey.equals(node.getNodeKey()))
					return s;// 找到，返回NodeId
				else if (!"1".equals(node.getChildrenCreated()) && node.getCreateChildrenMethod() != null
						&& !"".equals(node.getCreateChildrenMethod()))
				{
					haveChildItem.put(s, node);
				}
			}
			// 找不到，搜索所有的子节点，加载
			if (haveChildItem.size() == 0)
				return null;
			Iterator<String> haveChildIter = haveChildItem.keySet().iterator();
			while (haveChildIter.hasNext())
			{
				String nodeId = haveChildIter.next();
				buildChildNode(request, nodeId);
				// The flag is set only after the build returns, so a failing build leaves the node
				// unmarked.
				haveChildItem.get(nodeId).setChildrenCreated("1");
			}
		}
		return null;
	}

	// 根据NodePath 在现在已经加载的节点中搜索，如果找到则返回NodeId,若没有找到，则逐级加载子节点直到找到,如果还是没有找到则返回null
	public String SearchItemByPath(HttpServletRequest request, String nodePath) throws Exception
	{
		// Splits on literal dots: the first key may be anywhere and is found by SearchItemByKey,
		// and each later key must belong to a direct child of the node matched before it. For
		// "a.b": find the node with key a, build its children if needed, then return the id of the
		// node with key b whose parent id is a's node id.
		String[] path = nodePath.split("\\.");
		if (path.length == 0)
			return null;

		String searchedNodeId = SearchItemByKey(request, path[0]);
		// A missing first key leaves both values null; a one-segment path then returns null, and a
		// longer one returns null at the check inside the loop.
		TreeItemImpl searchedNodeBean = getItem(searchedNodeId);
		for (int i = 1; i < path.length; i++)
		{
			if (searchedNodeBean == null)
				return null;
			boolean isFoundByKey = false;
			if (!"1".equals(searchedNodeBean.getChildrenCreated()))
			{
				String createChildrenMethod = searchedNodeBean.getCreateChildrenMethod();
				if ("".equals(createChildrenMethod) || createChildrenMethod == null)
				{
					// A node that cannot have children ends the search early with the id reached
					// so far, not null.
					return searchedNodeId;
				}
				buildChildNode(request, searchedNodeId);// 构造当前节点的子干节点
				searchedNodeBean.setChildrenCreated("1");
			}

			Iterator<String> iter = nodeMap.keySet().iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				TreeItemImpl treeItem = nodeMap.get(key);
				// A null parent id is compared as "".
				if (path[i].equals(treeItem.getNodeKey()) && searchedNodeBean.getNodeId().equals(treeItem.getParentNodeId() == null?"":treeItem.getParentNodeId()))
				{
					searchedNodeId = key;
					searchedNodeBean = treeItem;
					isFoundByKey = true;
					break;
				}
			}
			if (!isFoundByKey)
				return null;
		}
		return searchedNodeId;
	}

	// **********************************************************************
	//
	// 取树状态方法
	//
	// **********************************************************************

	// 根据NodeId 返回其所有的孩子节点的NodeId的JSONArray，
	// 如果节点是叶子节点，返回 JSONArray.length() = 0
	// 如果nodeId是无效节点，返回JSONArray = null
	public JSONArray getChildNodeIdList(HttpServletRequest request,String nodeId) throws Exception
	{
		// Returns child ids in map order, building the children first when needed; an empty array
		// means a leaf, null means nodeId is unknown.
		JSONArray jsonArray = new JSONArray();
		if (nodeMap.containsKey(nodeId))
		{
			TreeItemImpl parentNode = nodeMap.get(nodeId);
			if (!"1".equals(parentNode.getChildrenCreated()))
			{
				buildChildNode(request,nodeId);
				parentNode.setChildrenCreated("1");
			}
			int index = 0;
			Iterator<String> iter = nodeMap.keySet().iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				TreeItemImpl treeItem = nodeMap.get(key);
				if (nodeId.equals(treeItem.getParentNodeId()))
				{
					jsonArray.put(index, key);
					index++;
				}
			}
		}
		else
			jsonArray = null;
		return jsonArray;
	}

	// 返回相应节点的节点对象
	public TreeItemImpl getItem(String nodeId)
	{
		// Returns null for an id not in nodeMap.
		return (nodeMap.containsKey(nodeId)) ? nodeMap.get(nodeId) : null;
	}

	// 删除相应节点的节点对象
	public void deleteItem(HttpServletRequest request, String nodeId) throws AppException
	{
		// Removes nodeId, then collects every node whose parent id matches an id being removed
		// into newDeleteNodeIdList, which becomes the next list to process; the loop stops when
		// that list is empty, and the tree is then saved to the session.
		ArrayList<String> deleteNodeIdList = new ArrayList<String>();
		ArrayList<String> newDeleteNodeIdList = new ArrayList<String>();
		deleteNodeIdList.add(nodeId);
		while (true)
		{
			for (int i = 0; i < deleteNodeIdList.size(); i++)
			{
				nodeMap.remove(deleteNodeIdList.get(i));
				Iterator<String> iter = nodeMap.keySet().iterator();
				while (iter.hasNext())
				{
					String currentNodeId = iter.next();
					TreeItemImpl node = nodeMap.get(currentNodeId);
					if (deleteNodeIdList.get(i).equals(node.getParentNodeId()))
					{
						newDeleteNodeIdList.add(currentNodeId);
					}
				}
				deleteNodeIdList.remove(i);
			}
			if (newDeleteNodeIdList.size() <= 0)
				break;
			else
				deleteNodeIdList = newDeleteNodeIdList;
		}
		SessionUtil.putObjectAlone(request, treeSessionId, this);
	}

	// 清空整棵树 ****************************************************************
	public void setEmpty(HttpServletRequest request) throws AppException
	{
		// An empty nodeMap makes the next getRoot build the root again.
		nodeMap.clear();
		attachMap.clear();
		SessionUtil.putObjectAlone(request, treeSessionId, this);
	}

	// 返回当前nodeId下的path，比如 a.b.c ***************************************************
	public String getNodePath(String nodeId) throws AppException
	{
		// Walks up from nodeId to the top level, prepending each key with a dot. For c under b
		// under a: "c." then "b.c." then "a.b.c.", and the final substring drops the trailing dot
		// to give "a.b.c". An id missing from nodeMap throws AppException.
		String path = "";
		String parentNodeId;
		String curNodeId = nodeId;
		while (true)
		{
			if (!nodeMap.containsKey(curNodeId))
				throw new AppException("Map里面不存在节点【" + nodeId + "】，搜索Path值时出错");
			String curNodeKey = nodeMap.get(curNodeId).getNodeKey();
			parentNodeId = nodeMap.get(curNodeId).getParentNodeId();
			path = curNodeKey + "." + path;
			if ("0".equals(parentNodeId))
				break;
			curNodeId = nodeMap.get(parentNodeId).getNodeId();
		}
		return path.substring(0, path.length() - 1);
	}

	// 返回当前nodeId下的Idpath，比如 a.b.c **********************************************************
	public String getNodeIdPath(String nodeId) throws AppException
	{
		// Builds the ancestor ids from the top down, then appends nodeId itself. For c under b
		// under a: "b." then "a.b.", and at the top "c" is appended, giving "a.b.c"; a top-level
		// node gives just its own id.
		String path = "";
		String parentNodeId;
		String curNodeId = nodeId;
		while (true)
		{
			if (!nodeMap.containsKey(curNodeId))
				throw new AppException("Map里面不存在节点【" + nodeId + "】，搜索Path值时出错");
			parentNodeId = nodeMap.get(curNodeId).getParentNodeId();
			if ("0".equals(parentNodeId))
			{
				path += nodeId;
				break;
			}
			path = parentNodeId + "." + path;
			curNodeId = nodeMap.get(parentNodeId).getNodeId();
		}
		return path;
	}

	// **********************************************************************
	//
	// 下面是处理剪切粘贴的接口
	//
	// **********************************************************************

	public boolean canCut(String nodeId) throws Exception
	{
		// Asks the builder named by the node's own init class whether the node can be cut; the
		// user comes from the request held by RequestLocalUtil, as there is no request parameter.
		// An unknown id throws AppException.
		boolean canCutValue;
		if (!nodeMap.containsKey(nodeId))
			throw new AppException("Map里面不存在要判断能否剪切的节点。");

		TreeItemView node = nodeMap.get(nodeId);

		// 实例化包容此节点的对应的那个类
		// 采用类加载器实现 Class
		String initClass = node.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;
		try
		{
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil.getRequest()));

		canCutValue = sTreeBuilderSupport.canCut(node);

		return canCutValue;
	}

	// 判断源节点能否粘贴到目标节点 ***************************************************************
	public JSONObject canPaste(String sourceNodeId, String targetNodeId) throws Exception
	{
		// Returns canPasteAsChild, canPasteToFront and canPasteToBehind. Pasting a node onto
		// itself or onto any of its descendants gives all three false without asking a builder:
		// for target C under B under A with source A, the walk up from C meets A. Otherwise the
		// builder from the target's init class decides each flag.
		JSONObject canPasteRet = new JSONObject();
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);
		// 如果目标节点是源节点的子节点，则返回false
		if (sourceNode != targetNode)
		{
			TreeItemView node = targetNode;
			while (true)
			{
				TreeItemView parentNode = node.getParentNode();
				if (parentNode == null)
					break;
				else if (parentNode == sourceNode)
				{
					canPasteRet.put("canPasteAsChild", false);
					canPasteRet.put("canPasteToFront", false);
					canPasteRet.put("canPasteToBehind", false);
					return canPasteRet;
				}
				node = parentNode;
			}

		}
		else
		{
			canPasteRet.put("canPasteAsChild", false);
			canPasteRet.put("canPasteToFront", false);
			canPasteRet.put("canPasteToBehind", false);
			return canPasteRet;
		}

		// 实例化包容此节点的对应的那个类
		// 采用类加载器实现 Class
		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;
		try
		{
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil.getRequest()));

		canPasteRet.put("canPasteAsChild", sTreeBuilderSupport.canPasteAsChild(sourceNode, targetNode));
		canPasteRet.put("canPasteToFront", sTreeBuilderSupport.canPasteToFront(sourceNode, targetNode));
		canPasteRet.put("canPasteToBehind", sTreeBuilderSupport.canPasteToBehind(sourceNode, targetNode));
		return canPasteRet;
	}

	// 粘贴为目标节点的下级节点 ***************************************************************
	public boolean pasteAsChild(String sourceNodeId, String targetNodeId) throws Exception
	{
		// The builder from the target's init class performs the paste under the target and its
		// result is returned as is.
		boolean pasteValue = false;
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);

		// 实例化包容此节点的对应的那个类
		// 采用类加载器实现 Class
		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;
		try
		{
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil.getRequest()));

		pasteValue = sTreeBuilderSupport.pasteAsChild(sourceNode, targetNode);
		return pasteValue;
	}

	// 粘贴到目标节点之前 ***************************************************************
	public boolean pasteToFront(String sourceNodeId, String targetNodeId) throws Exception
	{
		// Same as pasteAsChild, but the builder places the source before the target.
		boolean pasteValue = false;
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);

		// 实例化包容此节点的对应的那个类
		// 采用类加载器实现 Class
		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;
		try
		{
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil.getRequest()));

		pasteValue = sTreeBuilderSupport.pasteToFront(sourceNode, targetNode);

		return pasteValue;
	}

	// 粘贴到目标节点之后 ***************************************************************
	public boolean pasteToBehind(String sourceNodeId, String targetNodeId) throws Exception
	{
		// Same as pasteAsChild, but the builder places the source after the target.
		boolean pasteValue = false;
		TreeItemView sourceNode = nodeMap.get(sourceNodeId);
		TreeItemView targetNode = nodeMap.get(targetNodeId);

		// 实例化包容此节点的对应的那个类
		// 采用类加载器实现 Class
		String initClass = targetNode.getInitClass();
		STreeBuilderSupport sTreeBuilderSupport;
		try
		{
			sTreeBuilderSupport = (STreeBuilderSupport) Class.forName(initClass).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new BusinessException("找不到类文件【" + currentClassName + "】！", e);
		}
		sTreeBuilderSupport.setSmartTree(this);
		sTreeBuilderSupport.setNodeMap(nodeMap);
		sTreeBuilderSupport.setCurrentClassName(currentClassName);
		sTreeBuilderSupport.setCurrentNodeId("0");
		sTreeBuilderSupport.setUser(SessionUtil.getUser(RequestLocalUtil.getRequest()));

		pasteValue = sTreeBuilderSupport.pasteToBehind(sourceNode, targetNode);
		return pasteValue;
	}

	public void setTreeSessionId(String treeSessionId)
	{
		this.treeSessionId = treeSessionId;
	}

	/**
	 * Replaces the whole map; builders created afterwards receive the new map.
	 */
	public void setNodeMap(LinkedHashMap<String, TreeItemImpl> nodeMap)
	{
		this.nodeMap = nodeMap;
	}

	public LinkedHashMap<String, TreeItemImpl> getNodeMap()
	{
		return nodeMap;
	}

	public HashMap<String, DataStore> getAttachMap() {
		return attachMap;
	}

	public void setAttachMap(HashMap<String, DataStore> attachMap) {
		this.attachMap = attachMap;
	}

}
