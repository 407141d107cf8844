<%@ include file="/jsp/common/head.jspf" %>
<%-- dobt.do?method=fwTestApplyUTC (and fwTestViewResultUTC through testViewResultUTC.jsp): the test task of a
     background task's master process; the task's parameters --%>
<dw:body>
	<dw:form name="test">
		<dw:textInput name="piid" dataType="string" labelValue="piid" value="${param.piid}" readonly="true"/>
		<dw:textInput name="tid" dataType="string" labelValue="tid" value="${param.tid}" readonly="true"/>
		<dw:textInput name="eid" dataType="string" labelValue="eid" value="${param.eid}" readonly="true"/>
	</dw:form>
</dw:body>
