<%@ include file="/jsp/common/head.jspf" %>
<%-- The attachments (attachmentds) of ad-hoc workflow oti_piid; readonly pages (request attribute readonly) only read them. --%>
<dw:body>
	<dw:panel name="attachment">
		<grid:grid name="attachmentds" dataSource="attachmentds" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="filename" head="filename"/>
				<grid:gridTextInput name="upload_sj" head="upload_sj"/>
				<grid:gridTextInput name="username" head="username"/>
				<grid:gridTextInput name="fileno" head="fileno"/>
			</grid:gridColumns>
		</grid:grid>
		<dw:form name="buttons">
			<dw:buttons>
				<dw:button name="preview" value="预览" onclick="sef.res('oti.do?method=enterAttachmentView', {fileno: current().fileno, filename: current().filename})"/>
				<dw:button name="download" value="下载" onclick="sef.go('oti.do?method=downloadOTIAttachment', {fileno: current().fileno, oti_piid: oti_piid})"/>
				<% if (request.getAttribute("readonly") == null) { %>
				<dw:button name="add" value="上传" onclick="sef.res('oti.do?method=fwdAddOTIAttachment', {oti_piid: oti_piid, tid: tid})"/>
				<dw:button name="delete" value="删除" onclick="deleteOTIAttachment()"/>
				<% } %>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	var oti_piid = "${oti_piid}", tid = "${tid}";
	function current() {
		var grid = getObject("attachmentds");
		return grid.getRowData(grid.getCurrentRow());
	}
	function deleteOTIAttachment() {
		sef.show(sef.run("oti.do?method=deleteOTIAttachment", {fileno: current().fileno, oti_piid: oti_piid}));
	}
</script>
