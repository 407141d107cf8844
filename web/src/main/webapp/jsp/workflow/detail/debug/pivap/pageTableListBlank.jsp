<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=fwPageTableBlankJsp: the work-sheet tables of an instance whose version has none --%>
<dw:body>
</dw:body>
