<%@ include file="/jsp/common/head.jspf" %>
<%-- worklist.do?method=fwWorklistForAggfree: the free page (afcurl) of aggregation _config_adid, for object poid --%>
<dw:body>
	<dw:tab name="aggFreeTab">
		<dw:tabPage name="afc" labelValue="afcurl" onclick="this.open('${afcurl}', {_config_adid: '${param._config_adid}', _process_objectid: '${poid}'})"/>
	</dw:tab>
</dw:body>
