<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPagePDAHsuProcess: how version pdaid starts in HSU and the modes of its definition --%>
<dw:body>
<%@ include file="/jsp/workflow/detail/debug/pdavap/hsuProcess.jspf" %>
</dw:body>
