<%@ include file="/jsp/common/head.jspf" %>
<%-- mcomman.do?method=showMUIException: the error that the MUI page hands over, as its parameters --%>
<mui:body>
	<mui:panel name="errorInfo">
<% for (java.util.Map.Entry<String, String[]> p : request.getParameterMap().entrySet()) if (!p.getKey().startsWith("_") && !"method".equals(p.getKey())) { %>
		<mui:label name="<%= p.getKey() %>" value='<%= p.getKey() + "=" + p.getValue()[0] %>'/>
<% } %>
	</mui:panel>
</mui:body>
