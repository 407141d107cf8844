<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdvap.do?method=fwPageDBIDJsp: whether definition pdid serves every DBID (flagds) and the DBIDs it serves (dbds) --%>
<dw:body>
	<dw:form name="flagds" dataSource="flagds">
		<dw:textInput name="alldbidflag" dataType="string" labelValue="alldbidflag" readonly="true"/>
	</dw:form>
	<grid:grid name="dbds" dataSource="dbds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdid" head="pdid"/>
			<grid:gridTextInput name="dbid" head="dbid"/>
			<grid:gridTextInput name="dbidmc" head="dbidmc"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
