<%@ include file="/jsp/common/head.jspf" %>
<%-- process.do?method=forwardDoTaskWithoutFrameEntrance (and, with a frame, forwardDoTaskWithFrameEntrance): the entrance
     to task tid; where the user may do it (getTaskAllInfo), its workflow panel opens (currenturl), in this window or in
     the frame, else the answer's alert shows --%>
<dw:body>
	<dw:form name="entrance">
		<dw:textInput name="tid" dataType="string" labelValue="tid" value="${param.tid}" readonly="true"/>
		<dw:buttons>
			<dw:button name="enterWorkflowPanel" value="enterWorkflowPanel" onclick="var info = sef.json('process.do?method=getTaskAllInfo', {tid: '${param.tid}'}); if (String(info.enable) !== 'true') sef.show(info.alert); else if (getObject('utp')) getObject('utp').open(info.currenturl); else sef.go(info.currenturl)"/>
		</dw:buttons>
	</dw:form>
<% if (pageContext.getAttribute("withFrame") != null) { %>
	<dw:sheetContainer name="utp"/>
<% } %>
</dw:body>
