<%@ include file="/jsp/common/head.jspf" %>
<%-- worklist.do?method=fwWFQueryCondition, and through viewBLQueryCondition.jsp btlist.do?method=fwBTlistCondition and
     businesslist.do?method=fwBLQueryCondition: the query's conditions (vds), each with the expression that sets it --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="varname" head="varname"/>
			<grid:gridTextInput name="varvalue" head="varvalue"/>
			<grid:gridTextInput name="expression" head="expression"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
