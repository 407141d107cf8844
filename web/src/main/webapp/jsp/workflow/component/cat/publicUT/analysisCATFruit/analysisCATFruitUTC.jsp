<%@ include file="/jsp/common/head.jspf" %>
<%-- analysiscatfruit.do?method=fwAnalysisCATFruitUTC --%>
<% pageContext.setAttribute("fruitAction", "analysiscatfruit.do"); pageContext.setAttribute("fruitRedo", "reAnalysisCATFruit"); %>
<%@ include file="/jsp/workflow/component/fruitUTC.jspf" %>
