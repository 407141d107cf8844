<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwAdditionalPO: the additional process objects of version pdaid (apds) --%>
<dw:body>
<%@ include file="/jsp/workflow/detail/debug/pivap/apdsGrid.jspf" %>
</dw:body>
