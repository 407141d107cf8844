<%@ include file="/jsp/common/head.jspf" %>
<%-- updatelog.do?method=showDetailUpdateLog: the update notes of log logid for sub-system subappid (detaillog) --%>
<dw:body>
	<grid:grid name="detaillog" dataSource="detaillog">
		<grid:gridColumns>
			<grid:gridTextInput name="appname" head="appname" readonly="true"/>
			<grid:gridTextInput name="xqms" head="xqms" readonly="true"/>
			<grid:gridTextInput name="gnwz" head="gnwz" readonly="true"/>
			<grid:gridTextInput name="sjsm" head="sjsm" readonly="true"/>
			<grid:gridTextInput name="xqczh" head="xqczh" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
