<%@ include file="/jsp/common/head.jspf" %>
<%-- process.do?method=viewTaskComment: the comment of the last task done before this one in process piid --%>
<dw:body>
	<dw:form name="comment">
		<dw:textInput name="tname" dataType="string" labelValue="tname" value="${tname}" readonly="true"/>
		<dw:textInput name="assigneename" dataType="string" labelValue="assigneename" value="${assigneename}" readonly="true"/>
		<dw:textInput name="tetime" dataType="string" labelValue="tetime" value="${tetime}" readonly="true"/>
		<dw:multiLineText name="comment" labelValue="comment" value="${comment}" readonly="true"/>
	</dw:form>
</dw:body>
