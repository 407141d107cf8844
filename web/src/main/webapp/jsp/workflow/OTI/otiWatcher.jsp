<%@ include file="/jsp/common/head.jspf" %>
<%-- The watchers (watcherlist) of ad-hoc workflow oti_piid. --%>
<dw:body>
	<dw:panel name="watcher">
		<grid:grid name="watcherlist" dataSource="watcherlist" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="watcherid" head="watcherid"/>
				<grid:gridTextInput name="watchername" head="watchername"/>
			</grid:gridColumns>
		</grid:grid>
		<dw:form name="buttons">
			<dw:buttons>
				<dw:button name="add" value="添加" onclick="addOTIWatcher()"/>
				<dw:button name="delete" value="删除" onclick="deleteOTIWatcher()"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	var oti_piid = "${oti_piid}";
	function refresh() {
		sef.go("oti.do?method=fwdPzsxgzr", {oti_piid: oti_piid});
	}
	function addOTIWatcher() {
		sef.res("oti.do?method=openOTIWatcherLov", {username: ""}, function (user) {
			if (!user) return;
			sef.run("oti.do?method=addOTIWatcher", {piid: oti_piid, userid: user.get("userid")});
			refresh();
		});
	}
	function deleteOTIWatcher() {
		var grid = getObject("watcherlist");
		sef.run("oti.do?method=deleteOTIWatcher", {piid: oti_piid, userid: grid.getRowData(grid.getCurrentRow()).watcherid});
		refresh();
	}
</script>
