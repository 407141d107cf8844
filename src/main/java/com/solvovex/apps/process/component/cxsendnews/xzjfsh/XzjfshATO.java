/*
 * Automatic workflow node that sends the message with news type "8" for a task instance, the same
 * type CXSendNewsBPO.reSendNews derives for tdid xzjfsh. Every path reports PRBean.ALLDONE, so
 * only the report text tells apart success, switched-off sending and failure.
 */
package com.solvovex.apps.process.component.cxsendnews.xzjfsh;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.ATO;

public class XzjfshATO extends ATO {
	//自动节点服务
    @Override
    protected PRBean autoExcuteMethod(String tid, CurrentUser cuser)
            throws AppException, BusinessException {
    	PRBean bean;
    	try{
    		if(!ProcessConstants.CX_SEND_NEWS){
        		bean = this.setReport(PRBean.ALLDONE,"发送行政给付（审核）消息失败：当前系统配置为不发送消息。");
        		return bean;
        	}else{
        		CXSendNewsTool ctool = new CXSendNewsTool();

        		ctool.reSendNews(tid, "8");
        		ctool.sendNews(tid, "8", cuser);
        		bean = this.setReport(PRBean.ALLDONE,"发送行政给付（审核）消息成功。");
        		return bean;
        	}
    	}catch(Exception e){
    		// Any exception from the tool is printed and falls through to the failure report
    		// instead of propagating.
    		e.printStackTrace();
    	}

    	bean = this.setReport(PRBean.ALLDONE,"发送行政给付（审核）消息失败。");
        return bean;
    }
}
