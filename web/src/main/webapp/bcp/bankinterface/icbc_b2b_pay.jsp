<%@ include file="/jsp/common/head.jspf" %>
<%@ include file="/bcp/bankinterface/pay.jspf" %>
