<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPageYwgfcEjdwJsp (version pdaid) / fwPagePDYwgfcEjdwJsp (the newest version of definition
     pdid): the business scopes and whether the version covers each (vdsywfc, dsotherscope; selected "2") --%>
<dw:body>
	<grid:grid name="vdsywfc" dataSource="vdsywfc" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="ywmc" head="ywmc"/>
			<grid:gridTextInput name="ywlxid1" head="ywlxid1"/>
			<grid:gridTextInput name="selected1" head="selected1"/>
			<grid:gridTextInput name="ywlxid2" head="ywlxid2"/>
			<grid:gridTextInput name="selected2" head="selected2"/>
			<grid:gridTextInput name="ywlxid3" head="ywlxid3"/>
			<grid:gridTextInput name="selected3" head="selected3"/>
		</grid:gridColumns>
	</grid:grid>
	<grid:grid name="dsotherscope" dataSource="dsotherscope" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="ywmc" head="ywmc"/>
			<grid:gridTextInput name="ywlxid" head="ywlxid"/>
			<grid:gridTextInput name="selected" head="selected"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
