/*
 * Runs as an automatic workflow step that sends the administrative payment (execution) message for
 * task tid with business type "10". A configuration flag is checked first; when it is on,
 * reSendNews runs before sendNews on a fresh CXSendNewsTool. Every path, including a failure,
 * returns a PRBean.ALLDONE report, and only its message text differs.
 */
package com.solvovex.apps.process.component.cxsendnews.xzjfzx;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.ATO;

/**
 * 行政给付执行-发送消息ATO
 */
public class XzjfzxATO extends ATO{

    @Override
    protected PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException, BusinessException {
        PRBean bean=null;
        try{
            // When the flag is off, nothing is sent, but the step still reports ALLDONE with a
            // failure message.
            if(!ProcessConstants.CX_SEND_NEWS){
                bean = setReport(PRBean.ALLDONE,"发送行政给付（执行）消息失败：当前系统配置为不发送消息。");
            }else{
                CXSendNewsTool ctool = new CXSendNewsTool();
                //业务类型 10：行政给付（执行）
                ctool.reSendNews(tid,"10");
                ctool.sendNews(tid,"10",cuser);
                bean = setReport(PRBean.ALLDONE,"发送行政给付（执行）消息成功。");
            }
        }catch (Exception e){
            // Any exception from either send call ends up here, so no send error reaches the
            // caller; only the message carries it.
            e.printStackTrace();
            bean = setReport(PRBean.ALLDONE,"发送行政给付（执行）消息失败：" + e.getMessage());
        }
        return bean;
    }
}
