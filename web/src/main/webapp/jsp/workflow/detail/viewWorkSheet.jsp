<%@ include file="/jsp/common/head.jspf" %>
<%-- The published work sheet of instance piid (whtml), given by sefpivap.do?method=fwPagePublishedWorkSheet;
     processdetail.do?method=forwardTabWorkSheetPublicedContent passes piid only, so that page shows the former --%>
<dw:body>
	<% if (request.getAttribute("whtml") != null) { %>
	<dw:html name="whtml">${whtml}</dw:html>
	<% } else { %>
	<dw:html name="whtml"><iframe name="whtml" src="<%= request.getContextPath() %>/sefpivap.do?method=fwPagePublishedWorkSheet&_width=960&_height=540&piid=${param.piid}&__usersession_uuid=<%= __usersession_uuid %>"></iframe></dw:html>
	<% } %>
</dw:body>
