<%@ include file="/jsp/common/head.jspf" %>
<%-- mcomman.do?method=showExceptionInMobile: the error that the mobile page hands over, as its parameters --%>
<m:body>
	<m:form name="errorInfo" colCount="2">
<% for (java.util.Map.Entry<String, String[]> p : request.getParameterMap().entrySet()) if (!p.getKey().startsWith("_") && !"method".equals(p.getKey())) { %>
		<m:textInput dataType="string" name="<%= p.getKey() %>" labelValue="<%= p.getKey() %>" value="<%= p.getValue()[0] %>" readonly="true"/>
<% } %>
	</m:form>
</m:body>
