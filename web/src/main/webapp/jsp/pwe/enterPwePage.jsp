<%@ include file="/jsp/common/head.jspf" %>
<%-- The planned-work monitor (pwe.do?method=openPweMonitor): the tree of PweTree (the enabled and the disabled work
     definitions and their instances); a node's page opens beside it. --%>
<html><head><title>PWE</title></head>
<body>
<dw:body>
  <dw:hLayout>
    <dw:panel width="250">
      <dw:tree treeName="pweTree" className="com.solvovex.framework.pwe.monitor.PweTree" initMethod="init" leafSheetContainer="pweSheet"/>
    </dw:panel>
    <dw:sheetContainer name="pweSheet"/>
  </dw:hLayout>
</dw:body>
</body></html>
