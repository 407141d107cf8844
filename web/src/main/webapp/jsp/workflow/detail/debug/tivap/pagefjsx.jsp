<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=getfjsx: the extra attributes of task point tpid, the page of seftdvap.do getTaskFjsx --%>
<dw:body>
	<dw:html name="fjsx"><iframe name="fjsx" src="<%= request.getContextPath() %>/seftdvap.do?method=getTaskFjsx&_width=960&_height=540&tpid=${param.tpid}&__usersession_uuid=<%= __usersession_uuid %>"></iframe></dw:html>
</dw:body>
