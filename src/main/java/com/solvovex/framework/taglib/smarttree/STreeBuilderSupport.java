/*
 * Base class for tree builders: subclasses add public methods that create nodes, and this class
 * calls them by reflection on itself. The caller first sets the class name, method, node id,
 * parameters, user and tree. generateRoot or generateChildNode then invokes the builder method,
 * which calls addChildItem or addChildFromOtherClass to add nodes to the shared nodeMap. Both
 * generate methods afterwards count the nodes in that map that sit under the level being built.
 * Node ids are fresh UUIDs, and an equal node already in the map is reused instead of being added
 * again.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.CustomizationCache;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.workFlow.ACO;
import com.solvovex.framework.workFlow.BPO;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class STreeBuilderSupport implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Provides the attach map used by attachDS, getAttachedDS and removeAttachedDS. Those methods
     * throw an AppException while this is null.
     */
    protected SmartTree smartTree;
    /**
     * Passed as the first argument to child-generation methods and used as the customization key.
     * generateRoot does not use it.
     */
    private String bizInstitution; //分行号,树的创建入口传入的,构建树节点时进行组装定制的输入参数
    protected String currentNodeId; //当前点击展开的树节点ID
    protected String currentClassName; //当前点击展开的树节点要执行生成子节点的方法所在的类名
    protected String currentMethod; //当前点击展开的树节点要执行生成子节点的方法名
    protected DataObject currentPara; //入口方法传进来的参数

    /**
     * Read only by the functionId overload of addChildItem.
     */
    private CurrentUser user;//当前用户，构建树节点时判断功能权限，确定树节点是否生成

    //树的节点，以节点ID为键
    protected LinkedHashMap<String, TreeItemImpl> nodeMap = new LinkedHashMap<String, TreeItemImpl>();

    /**
    * 执行指定的初始化方法创建根节点
    * @param initMethod 创建根节点的方法名
    * @return int 返回树的根节点数量
    * @throws AppException 异常对象
    */
    public int generateRoot(String initMethod) throws AppException
    {
        int nodeNum = 0;
        // The single-element array matches the lookup of initMethod with exactly one DataObject
        // parameter.
        Object[] para = new Object[] { currentPara };

        try
        {
            // getMethod finds only public methods, including inherited ones. Because invoke
            // targets this object, the loaded class must be this object's class or one of its
            // supertypes, or invoke throws IllegalArgumentException.
            Method method = Class.forName(currentClassName).getMethod(initMethod,
                    DataObject.class);
            method.invoke(this, para);
        }
        catch (Exception e)
        {
            // Every failure becomes an AppException, including an unknown class or method and an
            // exception thrown inside the builder method. The builder's own exception arrives
            // wrapped in an InvocationTargetException.
            throw new AppException("执行方法【" + currentClassName + "." + initMethod
                    + "】方法创建根节点时出错,请检查详细报错信息！", e);
        }

        // Counts every entry in nodeMap whose parent id is "0", including nodes added by earlier
        // calls. For example, a map holding three nodes with parent "0" and one node with another
        // parent id returns 3.
        Iterator<String> iter = nodeMap.keySet().iterator();

        while (iter.hasNext())
        {
            String nodeId = iter.next();
            TreeItemImpl node = nodeMap.get(nodeId);

            String parentNodeId = node.getParentNodeId();

            if ("0".equals(parentNodeId))
            {
                nodeNum++;
            }
        }

        return nodeNum;
    }

    /**
     * 展开tree节点时应用，生成当前节点的子节点，返回子节点数量
     *
    * @return int 返回子节点数量
    * @throws AppException 异常对象
    */
    public int generateChildNode() throws AppException
    {
        int nodeNum = 0;
        // The argument order matches the (String, DataObject) lookup below. A customized method
        // name must therefore have the same signature.
        Object[] para = new Object[] { bizInstitution, currentPara };

        try
        {
            // The customization lookup can replace the method name, but the method is still looked
            // up on currentClassName.
            String customMethod = getCustomMethod(bizInstitution, currentClassName, currentMethod);
            Method method = Class.forName(currentClassName).getMethod(customMethod,
                    new Class[] { String.class, DataObject.class });
            method.invoke(this, para);
        }
        catch (Exception e)
        {
            // The message names currentMethod, not the customized name that was actually invoked.
            throw new AppException("执行方法【" + currentClassName + "." + currentMethod +
                "】创建节点时出错,请检查详细报错信息！", e);
        }
        
        // This loop runs outside the try, so a null currentNodeId throws a NullPointerException
        // here instead of an AppException. As in generateRoot, the count covers the whole map, not
        // just nodes added by this call.
        Iterator<String> iter = nodeMap.keySet().iterator();
        
        while(iter.hasNext()){
        	String nodeId = iter.next();
        	
        	TreeItemImpl node = nodeMap.get(nodeId);
        	
        	String parentNodeId = node.getParentNodeId();
        	
        	if(currentNodeId.equals(parentNodeId)){
        		nodeNum++;
        	}
        }

        return nodeNum;
    }

    /**
    * 使用客户化方法,用客户方法名替代函数名
    *
    */
    private String getCustomMethod(String biz, String className, String methodName)
    {
        // The trimmed name is the default, but the cache key uses the untrimmed name. For example,
        // class "x.TreeB" and method "loadDept" look up "x.TreeB.loadDept", and a cached entry
        // replaces "loadDept". A null method name throws here, and the caller wraps that in an
        // AppException.
        String zjm = methodName.trim();
        String khhm = CustomizationCache.getCustomization(biz, className + "." + methodName);
        if (khhm != null)
        {
            zjm = khhm;
        }

        return zjm;
    }

    /**
    * 创建树的子节点 该TreeItem用于生成树的节点用,可以根据TreeItem的属性设置,返回TreeItem进一步设置节点的类型等信息
    *
    * @param pBizInstitution 分行号
    * @param childNodeSearchName 子树类型查询字符串
    * @param childNodeLabel 子节点显示内容
    * @param onFocusUrl 节点获得焦点时的URL
    * @param addChildMethod 生成子节点的方法名
    * @param childNodePara 子节点参数
    */
    public TreeItem addChildItem(String pBizInstitution, String childNodeSearchName,
        String childNodeLabel, String onFocusUrl, String addChildMethod, DataObject childNodePara)
    {
        // Copies the entries into a new DataObject, so later changes to the caller's map do not
        // reach the node. The values themselves are shared references.
        DataObject nodePara = new DataObject();
        if (childNodePara != null)
        {
            Iterator<?> iter = childNodePara.keySet().iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                Object value = childNodePara.get(key);
                nodePara.put(key, value);
            }
        }
        // The new node records currentNodeId as its parent id and currentClassName as its class.
        // That makes it a child of whichever node id was set before the builder method ran, while
        // "" and "0" mean top level.
        TreeItemImpl treeItem = new TreeItemImpl(pBizInstitution, childNodeSearchName,
        		childNodeLabel, onFocusUrl, addChildMethod, nodePara, currentNodeId,currentClassName);

        //设置子节点的父节点
        if (currentNodeId != null && (!"".equals(currentNodeId)) && (!"0".equals(currentNodeId)))
        {
            // For any other id the node must already be in nodeMap. Otherwise the parent is set to
            // null here and the children update at the end throws a NullPointerException.
            TreeItemImpl currentNode = nodeMap.get(currentNodeId);
            treeItem.setParentNode(currentNode);
        }

        try
        {
        	//已存在相同节点时复用该节点,不重复生成
        	LinkedHashMap<String,TreeItemImpl> currentMap = this.nodeMap;

            // A linear scan that relies on TreeItemImpl.equals. On a match the existing node keeps
            // its id, gets its context-menu action set to null, and is returned before the
            // children update, so the parent gains no duplicate. The newly built item is
            // discarded.
            if(currentMap.size() > 0){
            	for(Iterator<String> iter = currentMap.keySet().iterator(); iter.hasNext();){
                	String key = iter.next();
                	
                	TreeItemImpl node = currentMap.get(key);
                	
                	if(node.equals(treeItem)){
                		node.setOnContextMenuJsaction(null);
                		
                		treeItem = node;
                		
                		return treeItem;
                	}
                }
            }

            //新节点生成节点ID
            String nodeId = StringUtil.getUUID();
            // A new UUID is the map key, and LinkedHashMap keeps nodes in creation order for the
            // counting loops.
            treeItem.setNodeId(nodeId);
            
            this.nodeMap.put(nodeId, treeItem);
        }
        catch (Exception e)
        {
            // The failure is printed and logged but not rethrown, so the method still runs the
            // children update and returns the item.
            e.printStackTrace();
            LogHandler.saveException(e);
        }

        //更新子节点到父节点的children列表中
        if (currentNodeId != null && (!"".equals(currentNodeId)) && (!"0".equals(currentNodeId)))
        {
            // This step is reached only for newly created nodes, because reused nodes return
            // earlier.
            nodeMap.get(currentNodeId).getChildren().add(treeItem);
        }

        return treeItem;
    }

    /**
    * 创建树的子节点 该TreeItem用于生成树的节点用,可以根据TreeItem的属性设置,返回TreeItem进一步设置节点的类型等信息 新增判断是否具有权限
    *
    * 说明:只有具有权限了,树节点才进行组装
    *
    * @param pBizInstitution 分行号
    * @param childNodeSearchName 子树类型查询字符串
    * @param childNodeLabel 子节点显示内容
    * @param onFocusUrl 节点获得焦点时的URL
    * @param addChildMethod 生成子节点的方法名
    * @param childNodePara 子节点参数
    * @param functionId 功能号
    */
    public TreeItem addChildItem(String pBizInstitution, String childNodeSearchName,
        String childNodeLabel, String onFocusUrl, String addChildMethod, DataObject childNodePara,String functionId)
    {
		// Stays null when the user lacks functionId or when any exception occurs, including a null
		// user, which is logged. Callers must check for null before setting further properties on
		// the result.
		TreeItem item = null;
		
		try
		{
			if(this.user.hasFunction(functionId)){
				item = addChildItem(pBizInstitution,childNodeSearchName,childNodeLabel,onFocusUrl,addChildMethod,childNodePara);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
			LogHandler.saveException(e);
		}
		
		return item;
    }

    /**
     * 从一个类上为树再添加节点。这个方法可以把业务类派生出的树和一般类派生出来的树结合到一起。
     * 上面的那个addChildItem方法不能设置添加子节点的方法所在的类，所以不能把业务类派生出的树和一般类派生出来的树结合到一起。
     */
    public TreeItem addChildFromOtherClass(String pBizInstitution, String childNodeSearchName,
        String childNodeLabel, String onFocusUrl, String addChildClass, String addChildMethod,
        DataObject childNodePara)
    {
        // Behaves like addChildItem, except that the node records addChildClass instead of
        // currentClassName as its class. This lets a node built by one class carry another class's
        // generating method.
        DataObject nodePara = new DataObject();
        if (childNodePara != null)
        {
            Iterator<?> iter = childNodePara.keySet().iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                Object value = childNodePara.get(key);
                nodePara.put(key, value);
            }
        }

        TreeItemImpl treeItem = new TreeItemImpl(pBizInstitution, childNodeSearchName,
        		childNodeLabel, onFocusUrl, addChildMethod, nodePara, currentNodeId,addChildClass);

        //设置子节点的父节点
        if (currentNodeId != null && (!"".equals(currentNodeId)) && (!"0".equals(currentNodeId)))
        {
            TreeItemImpl currentNode = nodeMap.get(currentNodeId);
            treeItem.setParentNode(currentNode);
        }

        try
        {
        	//已存在相同节点时复用该节点,不重复生成
        	LinkedHashMap<String,TreeItemImpl> currentMap = this.nodeMap;

            if(currentMap.size() > 0){
            	for(Iterator<String> iter = currentMap.keySet().iterator(); iter.hasNext();){
                	String key = iter.next();
                	
                	TreeItemImpl node = currentMap.get(key);
                	
                	if(node.equals(treeItem)){
                		node.setOnContextMenuJsaction(null);
                		
                		treeItem = node;
                		
                		return treeItem;
                	}
                }
            }

            //新节点生成节点ID
            String nodeId = StringUtil.getUUID();
            treeItem.setNodeId(nodeId);
            
            this.nodeMap.put(nodeId, treeItem);
        }
        catch (Exception e)
        {
            // Unlike addChildItem, the failure is only printed, not saved through LogHandler.
            e.printStackTrace();
        }

        //更新子节点到父节点的children列表中
        if (currentNodeId != null && (!"".equals(currentNodeId)) && (!"0".equals(currentNodeId)))
        {
            nodeMap.get(currentNodeId).getChildren().add(treeItem);
        }

        return treeItem;

    }

    /**
     * 创建新的ACO对象
     *
     * @param aclass Class<T> 需要创建的类
     * @return T 返回被创建的类
     */
    protected <T extends ACO> T newACO(Class<T> aclass)
    {
        // Needs an accessible no-argument constructor. If instantiation fails, the stack trace is
        // printed and null is returned, so callers must check the result.
        T clazzObj = null;

        try
        {
            clazzObj = aclass.newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return clazzObj;
    }

    /**
    * 主要用于树节点从其他类上生成
    *
    * @param aclass 所指定类定义
    * @return 业务逻辑类对象
    */
    protected <T extends BPO> T newBPO(Class<T> aclass)
    {
        // Same reflective creation as newACO: it returns null on failure, which callers must
        // check.
        T clazzObj = null;

        try
        {
            clazzObj = aclass.newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return clazzObj;

    }

    /**
     * 将一个DataStore和一个dsName对应起来,以便后续访问DataStore
     *
     * @param dsName DataStore名字
     * @param ds DataStore对象
     * @throws AppException 异常对象
     */
    protected void attachDS(String dsName, DataStore ds) throws AppException
    {
        // A null or empty name is ignored silently. Attaching under an existing name overwrites
        // the earlier DataStore.
        if ((dsName == null) || ("".equals(dsName)))
        {
            return;
        }

        if (this.smartTree == null)
        {
            throw new AppException("从其他类上增加节点时，不能访问对应Session中的DataStore数据！");
        }

        smartTree.getAttachMap().put(dsName, ds);
    }

    /**
     * 获得和dsName对应的DataStore
     *
     * @param dsName DataStore名字
     * @throws AppException 异常对象
     * @return 若存在dsName所指定的ds,则返回DataStore对象,否则返回null
     */
    protected DataStore getAttachedDS(String dsName) throws AppException
    {
        // Returns null for an empty name or an unknown name. It throws only when a name is given
        // and smartTree is unset.
        DataStore store = null;

        if ((dsName == null) || ("".equals(dsName)))
        {
        }
        else
        {
            if (this.smartTree == null)
            {
                throw new AppException("从其他类上增加节点时，不能访问对应Session中的DataStore数据！");
            }

            if (smartTree.getAttachMap().containsKey(dsName))
            {
                store = smartTree.getAttachMap().get(dsName);
            }
        }

        return store;
    }

    /**
     * 将一个DataStore和一个dsName对应关系删除
     * @param dsName String
     * @throws AppException 异常对象
     */
    protected void removeAttachedDS(String dsName) throws AppException
    {
        // Removing an empty or unknown name does nothing, apart from the smartTree check for a
        // non-empty name.
        if ((dsName == null) || ("".equals(dsName)))
        {
        }
        else
        {
            if (this.smartTree == null)
            {
                throw new AppException("从其他类上增加节点时，不能访问对应Session中的DataStore数据！");
            }

            if (smartTree.getAttachMap().containsKey(dsName))
            {
                smartTree.getAttachMap().remove(dsName);
            }
        }
    }

    /**
     * 该方法由子类进行复写，用来判断指定的树节点能否被剪切
     *
     * @param sourceNode TreeItemView 剪切的源树节点
     * @return boolean 能剪切该树节点返回true，否则返回false
     */
    protected boolean canCut(TreeItemView sourceNode) throws Exception
    {
        // All four can* checks return false here, so cut and paste are refused unless a subclass
        // overrides them.
        return false;
    }

    /**
     * 该方法由子类进行复写，用来判断指定的树节点能否被粘贴为目标树节点的子节点
     *
     * @param sourceNode TreeItemView 被剪切的树节点
     * @param targetNode TreeItemView 目标树节点
     * @return boolean 能则返回true，否则返回false
     */
    protected boolean canPasteAsChild(TreeItemView sourceNode, TreeItemView targetNode)
        throws Exception
    {
        return false;
    }

    /**
     * 该方法由子类进行复写，用来判断指定的树节点能否被粘贴到目标树节点前
     *
     * @param sourceNode TreeItemView 被剪切的树节点
     * @param targetNode TreeItemView 目标树节点
     * @return boolean 能则返回true，否则返回false
     */
    protected boolean canPasteToFront(TreeItemView sourceNode, TreeItemView targetNode)
        throws Exception
    {
        return false;
    }

    /**
     * 该方法由子类进行复写，用来判断指定的树节点能否被粘贴到目标树节点后面
     *
     * @param sourceNode TreeItemView 被剪切的树节点
     * @param targetNode TreeItemView 目标树节点
     * @return boolean 能则返回true，否则返回false
     */
    protected boolean canPasteToBehind(TreeItemView sourceNode, TreeItemView targetNode)
        throws Exception
    {
        return false;
    }

    protected boolean pasteToFront(TreeItemView sourceNode, TreeItemView targetNode)
        throws Exception
    {
        // The paste hooks return true without changing nodeMap. Subclasses override them to
        // perform the move.
        return true;
    }

    protected boolean pasteToBehind(TreeItemView sourceNode, TreeItemView targetNode)
        throws Exception
    {
        return true;
    }

    protected boolean pasteAsChild(TreeItemView sourceNode, TreeItemView targetNode)
        throws Exception
    {
        return true;
    }

    /**
     * @param nodeMap the nodeMap to set
     */
    public void setNodeMap(LinkedHashMap<String, TreeItemImpl> nodeMap)
    {
        // Replaces the whole map, so later adds, reuse checks and counts see only the new map's
        // nodes.
        this.nodeMap = nodeMap;
    }

    /**
     * @return the nodeMap
     */
    public LinkedHashMap<String, TreeItemImpl> getNodeMap()
    {
        // Returns the live map, not a copy, so changes made by the caller affect this builder.
        return nodeMap;
    }

    /**
     * @return the currentNodeId
     */
    public String getCurrentNodeId()
    {
        return currentNodeId;
    }

    /**
     * @param parentNodeId the currentNodeId to set
     */
    public void setCurrentNodeId(String parentNodeId)
    {
        // The id set here becomes the parent id of every node added until it is changed again.
        this.currentNodeId = parentNodeId;
    }

    /**
     * @return the currentClassName
     */
    public String getCurrentClassName()
    {
        return currentClassName;
    }

    /**
     * @param className the currentClassName to set
     */
    public void setCurrentClassName(String className)
    {
        this.currentClassName = className;
    }

    /**
     * @return the currentMethod
     */
    public String getCurrentMethod()
    {
        return currentMethod;
    }

    /**
     * @param currentMethod the currentMethod to set
     */
    public void setCurrentMethod(String currentMethod)
    {
        this.currentMethod = currentMethod;
    }

    /**
     * @return the currentPara
     */
    public DataObject getCurrentPara()
    {
        return currentPara;
    }

    /**
     * @param currentPara the currentPara to set
     */
    public void setCurrentPara(DataObject currentPara)
    {
        this.currentPara = currentPara;
    }

    /**
     * @return the bizInstitution
     */
    public String getBizInstitution()
    {
        return bizInstitution;
    }

    /**
     * @param bizInstitution the bizInstitution to set
     */
    public void setBizInstitution(String bizInstitution)
    {
        this.bizInstitution = bizInstitution;
    }

    /**
     * @return the user
     */
    public CurrentUser getUser()
    {
      return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(CurrentUser user)
    {
      this.user = user;
    }

    /**
     * @param smartTree the smartTree to set
     */
    public void setSmartTree(SmartTree smartTree)
    {
      // Must be set before any attachDS, getAttachedDS or removeAttachedDS call with a non-empty
      // name.
      this.smartTree = smartTree;
    }
}
