<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardTabWorkSheetPrintContent: the printed work sheet of instance piid (phtml, which
     getPublishedWorkSheet answers and sprinter.do?method=fillPrinterData hands the browser as {html, mbmc}) --%>
<dw:body>
	<dw:html name="phtml"/>
</dw:body>
<script>window.addEventListener("load", function () { getObject("phtml").getElement().innerHTML = sef.json("sprinter.do?method=fillPrinterData", {tagdsname: "phtml", tagsessionid: sef.run("processdetail.do?method=getPublishedWorkSheet", {piid: "${param.piid}"}).trim()}).html; });</script>
