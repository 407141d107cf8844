<%@ include file="/jsp/common/head.jspf" %>
<%-- The ad-hoc workflows the user watches (queryWatchedOti), by year (dsyear) and month; count of those being laid out. --%>
<dw:body>
	<dw:panel name="otiquery">
		<dw:form name="query" colCount="6">
			<dw:dropdown name="querytype" labelValue="querytype" arrayCode="1:1,2:2,3:3" value="1"/>
			<dw:textInput dataType="string" name="oti_pdlabel" labelValue="事项名称"/>
			<dw:lovInput name="userid" labelValue="userid" lovUrl="oti.do?method=openOTIUserLovByWatcher&username=" fillMapping="userid:userid"/>
			<dw:dropdown name="querytimeyear" labelValue="querytimeyear" dsCode="dsyear" value="${currentyear}"/>
			<dw:textInput dataType="string" name="querytimemonth" labelValue="querytimemonth" value="${currentmonth}"/>
			<dw:buttons>
				<dw:button name="query" value="查询" onclick="queryWatchedOti()"/>
				<dw:button name="summary" value="详情" onclick="sef.go('oti.do?method=fwdOTISummary', {piid: current().oti_piid})"/>
				<dw:button name="planing" value="策划中(${count})" onclick="sef.go('oti.do?method=getPlaningOTI')"/>
			</dw:buttons>
		</dw:form>
		<grid:grid name="watchedotids" dataSource="watchedotids" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="oti_pdlabel" head="事项名称"/>
				<grid:gridTextInput name="oti_pd_createuser" head="oti_pd_createuser"/>
				<grid:gridTextInput name="oti_pd_create_sj" head="oti_pd_create_sj"/>
				<grid:gridTextInput name="oti_pi_create_sj" head="oti_pi_create_sj"/>
				<grid:gridTextInput name="oti_pi_end_sj" head="oti_pi_end_sj"/>
				<grid:gridTextInput name="zt" head="zt"/>
				<grid:gridTextInput name="oti_piid" head="oti_piid"/>
			</grid:gridColumns>
		</grid:grid>
	</dw:panel>
</dw:body>
<script>
	function current() {
		var grid = getObject("watchedotids");
		return grid.getRowData(grid.getCurrentRow());
	}
	function queryWatchedOti() {
		var form = getObject("query");
		getObject("watchedotids").fill("oti.do?method=queryWatchedOti", {querytype: form.getValue("querytype"),
			oti_pdlabel: form.getValue("oti_pdlabel"), userid: form.getValue("userid"),
			querytimeyear: form.getValue("querytimeyear"), querytimemonth: form.getValue("querytimemonth")});
	}
</script>
