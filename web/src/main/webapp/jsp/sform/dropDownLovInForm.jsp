<%@ include file="/jsp/common/head.jspf" %>
<%-- sform.do?method=showSelectInForm (and sgrid.do?method=showSelectInGrid): the codes of codeString as a LOV (vds,
     its columns key and content); a double-clicked row goes back to the opener --%>
<grid:lovBody>
	<grid:lovTable name="vds" dataSource="vds">
		<grid:gridColumns>
			<grid:gridTextInput name="${key}" head="${key}"/>
			<grid:gridTextInput name="content" head="content"/>
		</grid:gridColumns>
	</grid:lovTable>
</grid:lovBody>
