<%@ include file="/jsp/common/head.jspf" %>
<%-- preparebtseed.do?method=fwPrepareBTSeedUTC --%>
<% pageContext.setAttribute("fruitAction", "preparebtseed.do"); pageContext.setAttribute("fruitRedo", "rePrepareBTSeed"); %>
<%@ include file="/jsp/workflow/component/fruitUTC.jspf" %>
