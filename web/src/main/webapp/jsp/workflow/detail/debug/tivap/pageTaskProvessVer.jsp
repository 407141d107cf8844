<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=getTaskProvessVar: the local variables of task tiid (varibale) --%>
<dw:body>
	<grid:grid name="varibale" dataSource="varibale" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="varname" head="varname"/>
			<grid:gridTextInput name="value" head="value"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
