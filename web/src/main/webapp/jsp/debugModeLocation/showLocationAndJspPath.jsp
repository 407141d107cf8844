<%@ include file="/jsp/common/head.jspf" %>
<%-- debugModeLocaion.do?method=showLocation without callstack: where a page came from, the JSP path that its body
     carries (jspPath) --%>
<dw:body>
	<dw:form name="location" colCount="1">
		<dw:textInput dataType="string" name="jspPath" labelValue="jspPath" value="${param.jspPath}" readonly="true"/>
	</dw:form>
</dw:body>
