<%@ include file="/jsp/common/head.jspf" %>
<%-- sessionMonitor.do?method=entreSessionMonitorLeaf: one session attribute (sessionattrid) and its value --%>
<% Object attr = session.getAttribute((String) request.getAttribute("sessionattrid")); %>
<dw:body>
	<dw:form name="sessionattr" colCount="1">
		<dw:textInput dataType="string" name="sessionattrid" labelValue="sessionattrid" value="${sessionattrid}" readonly="true"/>
		<dw:textInput dataType="string" name="class" labelValue="class" value="<%= attr == null ? null : attr.getClass().getName() %>" readonly="true"/>
		<dw:multiLineText name="value" labelValue="value" value="<%= String.valueOf(attr) %>" readonly="true" colspan="2"/>
	</dw:form>
</dw:body>
