<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPageLoadWorkSheetTableJsp: the work sheets that version pdaid loads (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="wsdid" head="wsdid"/>
			<grid:gridTextInput name="wsoname" head="wsoname"/>
			<grid:gridTextInput name="wso_appid" head="wso_appid"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
