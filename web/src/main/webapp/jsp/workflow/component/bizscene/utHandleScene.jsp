<%@ include file="/jsp/common/head.jspf" %>
<%-- bizscene.do?method=fwViewUTHandleScene: the business scene that was logged when task tid was done
     (bizscenelogger.do?method=restore) --%>
<dw:body>
	<dw:tab name="sceneTab">
		<dw:tabPage name="scene" labelValue="${tid}" onclick="this.open('bizscenelogger.do?method=restore', {tid: '${tid}'})"/>
	</dw:tab>
</dw:body>
