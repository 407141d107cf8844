<%@ include file="/jsp/common/head.jspf" %>
<%-- process.do?method=fwViewTPWatchdogExceptionInfoRES: the watchdog's errors on task tid (errords), opened as a RES --%>
<dw:body>
	<grid:grid name="errords" dataSource="errords" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="error_time" head="error_time"/>
			<grid:gridTextInput name="error_txt_str" head="error_txt_str"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
