<%@ include file="/jsp/common/head.jspf" %>
<%-- bizscenelogger.do?method=restore and fillSheet: the logged scene of task tid (request attribute bizScene, its data
     sources and codes in the model), rebuilt by BizSceneRestoreTag, which no tag library declares --%>
<% com.solvovex.framework.bizscene.tags.BizSceneRestoreTag restore = new com.solvovex.framework.bizscene.tags.BizSceneRestoreTag();
   restore.setPageContext(pageContext);
   restore.doStartTag();
   restore.doEndTag(); %>
