<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=enterGetWidthConfig: the grid's column widths and visibility (widthConfig), as the gridColumns
     tag's widthConfig takes them --%>
<dw:body>
	<dw:form name="gridWidthConfig" colCount="1">
		<dw:multiLineText name="widthConfig" labelValue="widthConfig" value="${widthConfig}" readonly="true" colspan="2"/>
	</dw:form>
</dw:body>
