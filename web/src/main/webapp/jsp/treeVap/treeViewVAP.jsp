<%@ include file="/jsp/common/head.jspf" %>
<%-- smarttree.do?method=enterTreeVAP: a look into the tree treeSessionId held in the session, node by node --%>
<dw:body>
	<dw:form name="treeVAP" colCount="2">
		<dw:textInput dataType="string" name="treeSessionId" labelValue="treeSessionId" value="${treeSessionId}" readonly="true"/>
		<dw:textInput dataType="string" name="nodeId" labelValue="nodeId" value="${nodeId}"/>
		<dw:textInput dataType="string" name="nodekey" labelValue="nodekey"/>
		<dw:textInput dataType="string" name="nodepath" labelValue="nodepath"/>
		<dw:buttons>
			<dw:button name="getItem" value="getItem" onclick="sef.show(sef.run('smarttree.do?method=getItem', {treeSessionId: '${treeSessionId}', nodeId: getObject('nodeId').getValue()}))"/>
			<dw:button name="getChildNodeIdList" value="getChildNodeIdList" onclick="sef.show(sef.run('smarttree.do?method=getChildNodeIdList', {treeSessionId: '${treeSessionId}', nodeId: getObject('nodeId').getValue()}))"/>
			<dw:button name="getNodePath" value="getNodePath" onclick="sef.show(sef.run('smarttree.do?method=getNodePath', {treeSessionId: '${treeSessionId}', nodeId: getObject('nodeId').getValue()}))"/>
			<dw:button name="getNodeIdPath" value="getNodeIdPath" onclick="sef.show(sef.run('smarttree.do?method=getNodeIdPath', {treeSessionId: '${treeSessionId}', nodeId: getObject('nodeId').getValue()}))"/>
			<dw:button name="searchItemByKey" value="searchItemByKey" onclick="sef.show(sef.run('smarttree.do?method=searchItemByKey', {treeSessionId: '${treeSessionId}', nodekey: getObject('nodekey').getValue()}))"/>
			<dw:button name="searchItemByPath" value="searchItemByPath" onclick="sef.show(sef.run('smarttree.do?method=searchItemByPath', {treeSessionId: '${treeSessionId}', nodepath: getObject('nodepath').getValue()}))"/>
			<dw:button name="refreshNode" value="refreshNode" onclick="sef.show(sef.run('smarttree.do?method=refreshNode', {treeSessionId: '${treeSessionId}', nodeId: getObject('nodeId').getValue()}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
