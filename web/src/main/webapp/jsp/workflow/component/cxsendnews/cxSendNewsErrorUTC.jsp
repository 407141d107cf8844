<%@ include file="/jsp/common/head.jspf" %>
<%-- cxsendnews.do?method=fwCXSendNewsErrorUTC: the report messages of task tid (the task's parameter) that were not
     sent (newsds); reSendNews sends them again --%>
<dw:body>
	<grid:grid name="newsds" dataSource="newsds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="piid" head="piid"/>
			<grid:gridTextInput name="news_type" head="news_type"/>
			<grid:gridTextInput name="news_sj" head="news_sj"/>
			<grid:gridTextInput name="newsbody" head="newsbody"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="news">
		<dw:buttons>
			<dw:button name="reSendNews" value="reSendNews" onclick="sef.show(sef.run('cxsendnews.do?method=reSendNews', {tid: '${param.tid}'}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
