<%@ include file="/jsp/common/head.jspf" %>
<%-- analysisbtfruit.do?method=fwAnalysisBTFruitUTC --%>
<% pageContext.setAttribute("fruitAction", "analysisbtfruit.do"); pageContext.setAttribute("fruitRedo", "reAnalysisBTFruit"); %>
<%@ include file="/jsp/workflow/component/fruitUTC.jspf" %>
