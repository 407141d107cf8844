<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fillVapInfoPanelData: VAP vapsn of version pdaid (vapinfo) --%>
<dw:body>
	<dw:form name="vapinfo" dataSource="vapinfo" colCount="2">
		<dw:textInput name="vapid" dataType="string" labelValue="vapid" readonly="true"/>
		<dw:textInput name="vaplabel" dataType="string" labelValue="vaplabel" readonly="true"/>
		<dw:textInput name="vaptype" dataType="string" labelValue="vaptype" readonly="true"/>
		<dw:textInput name="vapwintitle" dataType="string" labelValue="vapwintitle" readonly="true"/>
		<dw:textInput name="vapurl" dataType="string" labelValue="vapurl" readonly="true"/>
		<dw:textInput name="vaptreeclassname" dataType="string" labelValue="vaptreeclassname" readonly="true"/>
		<dw:textInput name="vaptreeinitmethod" dataType="string" labelValue="vaptreeinitmethod" readonly="true"/>
		<dw:textInput name="vaptreepara" dataType="string" labelValue="vaptreepara" readonly="true"/>
		<dw:textInput name="vaptreekey" dataType="string" labelValue="vaptreekey" readonly="true"/>
		<dw:textInput name="iconname" dataType="string" labelValue="iconname" readonly="true"/>
	</dw:form>
</dw:body>
