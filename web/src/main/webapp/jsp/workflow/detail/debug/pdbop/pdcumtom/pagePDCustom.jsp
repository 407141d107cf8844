<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdvap.do?method=fwPagePDCustom: the standard definition of customised definition pdid (spdds) and the
     organisations it is customised for (pcds) --%>
<dw:body>
	<dw:form name="spdds" dataSource="spdds">
		<dw:textInput name="standard_pdid" dataType="string" labelValue="standard_pdid" readonly="true"/>
	</dw:form>
	<grid:grid name="pcds" dataSource="pcds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="orgno" head="orgno"/>
			<grid:gridTextInput name="orgname" head="orgname"/>
			<grid:gridTextInput name="customed_pdid" head="customed_pdid"/>
			<grid:gridTextInput name="dbid" head="dbid"/>
			<grid:gridTextInput name="ywjbjg" head="ywjbjg"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
