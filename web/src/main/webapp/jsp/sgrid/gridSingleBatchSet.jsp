<%-- sgrid.do?method=enterSingleBatchSet: the batch setting of columns, for a grid of single selection --%>
<%@ include file="/jsp/sgrid/gridMultiBatchSetColumns.jsp" %>
