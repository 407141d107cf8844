<%@ include file="/jsp/common/head.jspf" %>
<dw:body>
	<dw:panel name="otiagg">
		<grid:grid name="otiaggds" dataSource="otiaggds" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="oti_pdlabel" head="事项名称"/>
				<grid:gridTextInput name="oti_pd_create_sj" head="oti_pd_create_sj"/>
				<grid:gridTextInput name="end_time_" head="end_time_"/>
				<grid:gridTextInput name="piid" head="piid"/>
				<grid:gridTextInput name="tid" head="tid"/>
			</grid:gridColumns>
		</grid:grid>
		<dw:form name="buttons">
			<dw:buttons>
				<dw:button name="refresh" value="刷新" onclick="getObject('otiaggds').fill('oti.do?method=refreshOtiAgg')"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
