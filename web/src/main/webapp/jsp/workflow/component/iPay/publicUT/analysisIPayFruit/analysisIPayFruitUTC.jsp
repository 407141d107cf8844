<%@ include file="/jsp/common/head.jspf" %>
<%-- analysisipayfruit.do?method=fwAnalysisIPayFruitUTC --%>
<% pageContext.setAttribute("fruitAction", "analysisipayfruit.do"); pageContext.setAttribute("fruitRedo", "reAnalysisIPayFruit"); %>
<%@ include file="/jsp/workflow/component/fruitUTC.jspf" %>
