<%@ include file="/jsp/common/head.jspf" %>
<%-- An office file (fileno, wjhz), shown as the PDF that viewAttachPDF makes of it. --%>
<dw:body>
	<dw:panel name="office">
		<dw:form name="file" colCount="2">
			<dw:label name="wjhz" value="${wjhz}"/>
			<dw:buttons>
				<dw:button name="pdf" value="PDF" onclick="sef.show(sef.run('oti.do?method=viewAttachPDF', {fileno: '${fileno}'}))"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
