/*
 * Answers browser requests for a tree widget whose state object, a SmartTree, is kept in the HTTP
 * session under a key sent in the treeSessionId parameter. Most handlers follow one sequence:
 * register the request with RequestLocalUtil, look up the tree, call one SmartTree operation,
 * store the tree back under the same key, and write a plain-text or JSON-text result straight to
 * the response. They return null, so Spring renders no view. enterTreeVAP is the exception: it
 * returns a JSP view. clear and release drop the session entry instead of reading it.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.sessionmonitor.RequestLocalUtil;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every public handler takes the request, the response and the parsed parameters (para). All of
 * them except enterTreeVAP return null after writing any output directly to the response.
 */
public class SmartTreeController extends BizDispatchControler
{
    /**
     * Name of the para entry that holds the session key. SmartTreeTag generates that key as a UUID
     * and stores a new SmartTree under it while rendering the page.
     */
    public static final String SmartTree_SESSIONID_KEY_IN_PARA = "treeSessionId";

    /**
     * Fails in three distinct ways, each with its own AppException: para lacks the key, the key's
     * value is null or "", or the session holds nothing under that value. For example,
     * treeSessionId=abc with no session entry "abc" gives the third error. The cast assumes that
     * whatever is stored under the key is a SmartTree.
     */
    private SmartTree getSmartTreeFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
    {
        if (false == para.containsKey(SmartTree_SESSIONID_KEY_IN_PARA))
        {
            throw new AppException("请求的URL中不包含关键字【treeSessionId】，无法在Session中获取SmartTree实例!");

        }
        String treeSessionId = para.getString(SmartTree_SESSIONID_KEY_IN_PARA);
        if (null == treeSessionId || "".equals(treeSessionId))
        {
            throw new AppException("请求的URL中关键字【treeSessionId】的值为空，无法在Session中获取SmartTree实例!");

        }
        // The id itself is the session key, the same key that SmartTreeTag.initTreeCache uses when
        // it stores the tree.
        SmartTree smartTree = (SmartTree) SessionUtil.getObjectAlone(request, treeSessionId);
        if (null == smartTree)
        {
            throw new AppException("SESSION中不存在以【" + treeSessionId + "】为Key的smartTree实例!");
        }

        return smartTree;

    }

    /**
     * Runs the same key validation as the lookup, but does not check that a tree existed before
     * removing it, so removing twice raises no error here.
     */
    private void removeSmartTreeFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws AppException
    {
        if (false == para.containsKey(SmartTree_SESSIONID_KEY_IN_PARA))
        {
            throw new AppException("请求的URL中不包含关键字【treeSessionId】，无法在Session中获取SmartTree实例!");

        }
        String treeSessionId = para.getString(SmartTree_SESSIONID_KEY_IN_PARA);
        if (null == treeSessionId || "".equals(treeSessionId))
        {
            throw new AppException("请求的URL中关键字【treeSessionId】的值为空，无法在Session中获取SmartTree实例!");

        }
        SessionUtil.removeObjectAlone(request, treeSessionId);
    }

    /**
     * Handlers call this after the SmartTree operation has returned, so if that operation throws,
     * the entry is not re-stored. It must receive the same para that was used for the lookup so
     * the tree lands under the same key.
     */
    private void putSmartTreeIntoSession(HttpServletRequest request, HttpServletResponse response, DataObject para,
            SmartTree smartTree) throws AppException
    {
        if (false == para.containsKey(SmartTree_SESSIONID_KEY_IN_PARA))
        {
            throw new AppException("请求的URL中不包含关键字【treeSessionId】，无法在Session中获取SmartTree实例!");

        }
        String treeSessionId = para.getString(SmartTree_SESSIONID_KEY_IN_PARA);
        if (null == treeSessionId || "".equals(treeSessionId))
        {
            throw new AppException("请求的URL中关键字【treeSessionId】的值为空，无法在Session中获取SmartTree实例!");
        }
        SessionUtil.putObjectAlone(request, treeSessionId, smartTree);
    }

    // 根据树控件的层级关系，得到子节点，输出到页面
    public ModelAndView getChildNodesByNodeId(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        // Each handler sets this first, so the request is registered before any SessionUtil or
        // SmartTree call runs.
        RequestLocalUtil.setRequest(request);
        String nodeId;
        // The node id is read from the raw request parameter rather than from para. A missing
        // parameter becomes "", which selects the root-loading branch below.
        if (request.getParameter("nodeId") == null)
        {
            nodeId = "";
        }
        else
        {
            nodeId = request.getParameter("nodeId");
        }
        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        // An empty node id means the tree is being loaded for the first time, so the root is
        // built. Any other id expands that node's children.
        if (null == nodeId || "".equals(nodeId))
        {
            // 用户根据配置用自定义的类准备树的根节点
            String className = request.getParameter("className");
            String userParameter = request.getParameter("userParameter");
            String initMethod = request.getParameter("initMethod");
            DataObject userPara = new DataObject();
            // Checks className and userParameter together. If there is no className but there is a
            // userParameter, it is a usage error. If both are present, userParameter is
            // URL-decoded as UTF-8 and then parsed as JSON; for example, %7B%22a%22%3A1%7D becomes
            // {"a":1}. In every other case userPara stays an empty DataObject.
            if (null == className || "".equals(className))
            {
                // 该树没有配置后台java类
                if (null == userParameter || "".equals(userParameter))
                {
                    // 什么都不做
                }
                else
                {
                    throw new AppException("当前树没有配置后台对应java类，但传入初始化参数，使用方式不正确！");
                }
            }
            else
            {
                // 配置了自定义java类
                if (null == userParameter || "".equals(userParameter))
                {
                    // 什么都不做
                }
                else
                {
                    userPara = DataObject.parseJSON(URLDecoder.decode(userParameter, "UTF-8"));
                }
            }
            // className and initMethod are passed on even when they are null or "". getRoot
            // receives them exactly as the request sent them.
            ActionUtil.writeMessageToResponse(response, smartTree.getRoot(request, className, initMethod, userPara));
        }
        else
        {
            ActionUtil.writeMessageToResponse(response, smartTree.getChildNode(request, nodeId));
        }
        // Only reached after the response has been written, so a failure in getRoot or
        // getChildNode skips the re-store.
        putSmartTreeIntoSession(request, response, para, smartTree);
        return null;
    }

    // 根据节点的Key获得节点Id
    public ModelAndView searchItemByKey(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        {
            RequestLocalUtil.setRequest(request);
            // The para key here is all lowercase ("nodekey"), unlike the "nodeId" key used by the
            // other handlers.
            String nodeKey = para.getString("nodekey");
            SmartTree smartTree = getSmartTreeFromSession(request, response, para);
            String nodeId = smartTree.SearchItemByKey(request, nodeKey);
            putSmartTreeIntoSession(request, response, para, smartTree);

            // A null id (node not found) is sent as an empty body, so the client tests for ""
            // rather than for a null value.
            if (null == nodeId)
                ActionUtil.writeMessageToResponse(response, "");
            else
            {
                ActionUtil.writeMessageToResponse(response, nodeId);
            }

            return null;
        }
    }

    // 根据节点的路径获得节点Id
    public ModelAndView searchItemByPath(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        {
            RequestLocalUtil.setRequest(request);
            // Same flow as searchItemByKey, but the lookup uses the "nodepath" para entry and
            // SearchItemByPath.
            String nodePath = para.getString("nodepath");
            SmartTree smartTree = getSmartTreeFromSession(request, response, para);
            String nodeId = smartTree.SearchItemByPath(request, nodePath);
            putSmartTreeIntoSession(request, response, para, smartTree);

            if (null == nodeId)
                ActionUtil.writeMessageToResponse(response, "");
            else
            {
                ActionUtil.writeMessageToResponse(response, nodeId);
            }

            return null;
        }
    }

    // 根据节点的Id获得子节点的Id的列表，以Json Array的格式返回
    public ModelAndView getChildNodeIdList(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        {
            RequestLocalUtil.setRequest(request);
            String nodeId = para.getString("nodeId");
            // This initial empty array is always replaced by the tree's result on the next call. A
            // null result is sent as "".
            JSONArray jsonArray = new JSONArray();

            SmartTree smartTree = getSmartTreeFromSession(request, response, para);
            jsonArray = smartTree.getChildNodeIdList(request, nodeId);
            putSmartTreeIntoSession(request, response, para, smartTree);

            if (null == jsonArray)
                ActionUtil.writeMessageToResponse(response, "");
            else
            {
                ActionUtil.writeMessageToResponse(response, jsonArray.toString());
            }
            return null;
        }
    }

    // 根据节点的Id删除树节点
    public ModelAndView deleteItem(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        {
            RequestLocalUtil.setRequest(request);
            String nodeId = para.getString("nodeId");
            SmartTree smartTree = getSmartTreeFromSession(request, response, para);
            // Writes nothing to the response; the client gets an empty body whether or not a node
            // was removed.
            smartTree.deleteItem(request, nodeId);
            putSmartTreeIntoSession(request, response, para, smartTree);
            return null;
        }
    }

    // 根据查询节点的Id，获取树节点的对象信息
    public ModelAndView getItem(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        {
            RequestLocalUtil.setRequest(request);
            String nodeId = para.getString("nodeId");
            SmartTree smartTree = getSmartTreeFromSession(request, response, para);
            // The response is "" in either case: the item is missing, or the item has no JSON
            // object. Otherwise it is the JSON text of the item.
            TreeItemImpl treeItem = smartTree.getItem(nodeId);
            putSmartTreeIntoSession(request, response, para, smartTree);
            if (null == treeItem)
                ActionUtil.writeMessageToResponse(response, "");
            else
            {
                JSONObject jsonObj = treeItem.getJsonObj();
                if (null == jsonObj)
                {
                    ActionUtil.writeMessageToResponse(response, "");
                }
                else
                {
                    ActionUtil.writeMessageToResponse(response, jsonObj.toString());
                }
            }
            return null;
        }
    }

    /**
     * Resets the tree's contents through SmartTree.setEmpty but keeps the session entry, unlike
     * clear and release, which remove it. Nothing is written to the response.
     */
    public ModelAndView setEmpty(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);
        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        smartTree.setEmpty(request);
        putSmartTreeIntoSession(request, response, para, smartTree);
        return null;
    }

    /**
     * Same body as release: removes the session entry for the given key without fetching the tree
     * first.
     */
    public ModelAndView clear(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);
        removeSmartTreeFromSession(request, response, para);

        return null;
    }

    /**
     * Sends the node's path as returned by SmartTree.getNodePath, or "" when that is null.
     */
    public ModelAndView getNodePath(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        String nodeId = para.getString("nodeId");
        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        String nodePath = smartTree.getNodePath(nodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);

        if (null == nodePath)
        {
            ActionUtil.writeMessageToResponse(response, "");
        }
        else
        {
            ActionUtil.writeMessageToResponse(response, nodePath);
        }

        return null;
    }

    /**
     * Same shape as getNodePath, but sends the result of getNodeIdPath, again with "" for null.
     */
    public ModelAndView getNodeIdPath(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        String nodeId = para.getString("nodeId");
        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        String nodePath = smartTree.getNodeIdPath(nodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);

        if (null == nodePath)
        {
            ActionUtil.writeMessageToResponse(response, "");
        }
        else
        {
            ActionUtil.writeMessageToResponse(response, nodePath);
        }

        return null;
    }

    /**
     * Rebuilds the node's children and sends the int returned by buildChildNode as decimal text;
     * for example, 3 is sent as "3".
     */
    public ModelAndView refreshNode(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        String nodeId = para.getString("nodeId");
        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        int nodeNum = smartTree.buildChildNode(request, nodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);
        ActionUtil.writeMessageToResponse(response, Integer.toString(nodeNum));

        return null;
    }

    /**
     * The only handler that renders a page. para becomes the model of the treeViewVAP.jsp view,
     * and the session is not touched.
     */
    public ModelAndView enterTreeVAP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        return new ModelAndView("/jsp/treeVap/treeViewVAP.jsp", para);
    }

    public ModelAndView release(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);
        removeSmartTreeFromSession(request, response, para);
        return null;
    }

    /**
     * Sends the literal text "true" or "false".
     */
    public ModelAndView canCut(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        String nodeId = para.getString("nodeId");
        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        boolean canCut = smartTree.canCut(nodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);

        ActionUtil.writeMessageToResponse(response, Boolean.toString(canCut));

        return null;
    }

    public ModelAndView canPaste(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        // This handler reads the target from "nodeId" and the source from "cutNodeId". The three
        // paste handlers read "targetNodeId" and "sourceNodeId" instead.
        String targetNodeId = para.getString("nodeId");
        String sourceNodeId = para.getString("cutNodeId");

        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        JSONObject canPaste = smartTree.canPaste(sourceNodeId, targetNodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);

        // The JSON result is written without a null check, unlike the string results of the other
        // handlers.
        ActionUtil.writeMessageToResponse(response, canPaste.toString());

        return null;
    }

    public ModelAndView pasteAsChild(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        String targetNodeId = para.getString("targetNodeId");
        String sourceNodeId = para.getString("sourceNodeId");

        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        // The tree method takes the source first and then the target, the reverse of the order in
        // which the parameters are read above. The boolean result is sent as "true" or "false".
        boolean ret = smartTree.pasteAsChild(sourceNodeId, targetNodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);

        ActionUtil.writeMessageToResponse(response, Boolean.toString(ret));

        return null;
    }

    public ModelAndView pasteToFront(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        String targetNodeId = para.getString("targetNodeId");
        String sourceNodeId = para.getString("sourceNodeId");

        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        // Same flow as pasteAsChild, but places the source before the target instead of under it.
        boolean ret = smartTree.pasteToFront(sourceNodeId, targetNodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);

        ActionUtil.writeMessageToResponse(response, Boolean.toString(ret));

        return null;
    }

    public ModelAndView pasteToBehind(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        RequestLocalUtil.setRequest(request);

        String targetNodeId = para.getString("targetNodeId");
        String sourceNodeId = para.getString("sourceNodeId");

        SmartTree smartTree = getSmartTreeFromSession(request, response, para);
        // Same flow as pasteAsChild, but places the source after the target.
        boolean ret = smartTree.pasteToBehind(sourceNodeId, targetNodeId);
        putSmartTreeIntoSession(request, response, para, smartTree);

        ActionUtil.writeMessageToResponse(response, Boolean.toString(ret));

        return null;
    }

}
