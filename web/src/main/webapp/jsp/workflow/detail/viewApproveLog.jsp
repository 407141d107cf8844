<%-- processdetail.do?method=forwardTabApproveLog: the approval log of instance piid, through getApproveLog --%>
<%@ include file="/jsp/workflow/detail/debug/pivap/pageApproveLog.jsp" %>
<script>window.addEventListener("load", function () { getObject("approvelogvds").fill("processdetail.do?method=getApproveLog", {piid: "${param.piid}"}); });</script>
