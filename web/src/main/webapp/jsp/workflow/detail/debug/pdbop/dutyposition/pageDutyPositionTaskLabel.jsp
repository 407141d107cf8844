<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdvap.do?method=fwDutyPosLabel: duty position dptdid (vds1), its roles (vds2) and role types (vds3) --%>
<dw:body>
	<grid:grid name="vds1" dataSource="vds1" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="dptdid" head="dptdid"/>
			<grid:gridTextInput name="dptdlabel" head="dptdlabel"/>
		</grid:gridColumns>
	</grid:grid>
	<grid:grid name="vds2" dataSource="vds2" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="roleid" head="roleid"/>
			<grid:gridTextInput name="name" head="name"/>
		</grid:gridColumns>
	</grid:grid>
	<grid:grid name="vds3" dataSource="vds3" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="roletypeid" head="roletypeid"/>
			<grid:gridTextInput name="roletypelabel" head="roletypelabel"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
