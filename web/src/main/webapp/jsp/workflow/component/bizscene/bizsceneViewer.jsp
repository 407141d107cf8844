<%@ include file="/jsp/common/head.jspf" %>
<%-- bizscene.do?method=fwBizSceneViewer: process piid (pdaid, pdlabel); how its start, a task or a call activity
     (elementid) was handled --%>
<dw:body>
	<dw:form name="bizscene">
		<dw:textInput name="pdlabel" dataType="string" labelValue="pdlabel" value="${pdlabel}" readonly="true"/>
		<dw:textInput name="piid" dataType="string" labelValue="piid" value="${piid}" readonly="true"/>
		<dw:textInput name="pdaid" dataType="string" labelValue="pdaid" value="${pdaid}" readonly="true"/>
		<dw:textInput name="elementid" dataType="string" labelValue="elementid"/>
		<dw:buttons>
			<dw:button name="getStartEventPIInfo" value="getStartEventPIInfo" onclick="sef.show(sef.run('bizscene.do?method=getStartEventPIInfo', {piid: '${piid}'}))"/>
			<dw:button name="getUTHandleInfo" value="getUTHandleInfo" onclick="sef.show(sef.run('bizscene.do?method=getUTHandleInfo', {piid: '${piid}', pdaid: '${pdaid}', elementid: getObject('bizscene').getValue('elementid')}))"/>
			<dw:button name="getCatInfo" value="getCatInfo" onclick="sef.show(sef.run('bizscene.do?method=getCatInfo', {piid: '${piid}', pdaid: '${pdaid}', act_id: getObject('bizscene').getValue('elementid')}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
