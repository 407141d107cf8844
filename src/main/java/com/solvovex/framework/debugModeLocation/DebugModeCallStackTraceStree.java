/*
 * Builds a tree-view model of a call-stack trace that arrives as JSON in the "callStackTraceJson"
 * parameter. init parses the JSON into rows and attaches them under "traceDS". It then takes the
 * row with an empty parentNodeId as the root and hands it to recursiveCreateTreeItem. That method
 * adds one tree item per row and finds each row's children by matching their parentNodeId against
 * its nodeId. When the parameter is empty, no tree is built.
 */
package com.solvovex.framework.debugModeLocation;

import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;

public class DebugModeCallStackTraceStree extends STreeBuilderSupport
{
    private static final long serialVersionUID = 1L;

    public void init(DataObject para) throws Exception
    {
        // The store is attached before any recursion starts, because getChildNode reads the rows
        // back through getAttachedDS("traceDS").
        DataStore traceDs = parseTraceToDataStore(para);
        if (traceDs != null)
        {
            attachDS("traceDS", traceDs);
            DataObject rootNode = getRootNode(para);
            DataStore childNodeDS = new DataStore();
            // recursiveCreateTreeItem reads each level from "childNodeDS", so the single root is
            // wrapped in a one-row store and added with a null parent.
            childNodeDS.addRow(rootNode);
            DataObject TreePara = new DataObject();
            TreePara.put("childNodeDS", childNodeDS);
            this.recursiveCreateTreeItem(null, TreePara);
        }
    }

    private DataStore parseTraceToDataStore(DataObject para) throws Exception
    {
        String traceJson = para.getString("callStackTraceJson", "");
        return !"".equals(traceJson) ? DataStoreUtil.parseJSON(traceJson) : null;
    }

    private DataObject getRootNode(DataObject para) throws Exception
    {
        // Parses the JSON again instead of reading the attached store. Returns the first row whose
        // parentNodeId is empty, an empty DataObject if no row has one, or null if the parameter
        // is empty.
        DataStore traceDS = parseTraceToDataStore(para);
        if (traceDS != null)
        {
            DataObject object = new DataObject();
            for (int i = 0; i < traceDS.size(); i++)
            {
                DataObject nodeObj = traceDS.get(i);
                if (nodeObj.getString("parentNodeId").equals(""))
                {
                    return nodeObj;
                }
            }

            return object;
        }
        return null;
    }

    private DataStore getChildNode(String parentNodeId) throws Exception
    {
        DataStore traceDS = this.getAttachedDS("traceDS");
        DataStore childDS = new DataStore();
        for (int i = 0; i < traceDS.size(); i++)
        {
            DataObject nodeObj = traceDS.get(i);
            // Matching ignores letter case, so a parentNodeId of "n1" selects the children of node
            // "N1". Children keep the order in which their rows appear in the trace.
            if (nodeObj.getString("parentNodeId").equalsIgnoreCase(parentNodeId))
            {
                childDS.addRow(nodeObj);
            }
        }

        return childDS;
    }

    public void recursiveCreateTreeItem(String pBiz, DataObject para) throws Exception
    {
        DataStore childDS = para.getDataStore("childNodeDS");
        for (int i = 0; i < childDS.size(); i++)
        {
            DataObject nodeObj = childDS.get(i);
            String nodeId = nodeObj.getString("nodeId");
            String className = nodeObj.getString("className");
            String methodName = nodeObj.getString("methodName");
            // The cost is truncated to whole milliseconds, so 12.7 becomes 12.
            long cost = (long) nodeObj.getDouble("cost");
            DataObject childPara = new DataObject();
            DataStore childNodeDS = getChildNode(nodeId);
            childPara.put("childNodeDS", childNodeDS);
            String nodeLable;
            // A row whose class and method names are equal shows only the method name. Otherwise
            // class "Svc" and method "run" give the label "Svc --> run".
            if (className.equals(methodName))
            {
                nodeLable = methodName;
            }
            else
            {
                nodeLable = className + " --> "
                            + methodName;
            }
            // Each item gets a link to showTraceNodeInfo carrying the class, method and a cost
            // such as "12ms". It also carries this method's own name and the child rows that
            // describe the next level.
            addChildItem(pBiz, nodeId, nodeLable,
                         "debugModeLocaion.do?method=showTraceNodeInfo&className="
                         + className + "&methodName=" + methodName + "&cost="
                         + cost + "ms", "recursiveCreateTreeItem", childPara);

        }

    }
}
