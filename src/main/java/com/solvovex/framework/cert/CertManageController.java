/*
 * Web endpoints for uploading the licence certificate and querying its state; each one passes the
 * work to CertManageBPO through newBPO and doMethod. The static CertNames.isCheckCert switch lets
 * the warning and info endpoints skip the database entirely.
 */
package com.solvovex.framework.cert;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

public class CertManageController extends BizDispatchControler{

    public ModelAndView importDigitalCert(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para) throws Exception {

        // The cast requires a multipart request carrying the upload in a part named file.
        CommonsMultipartFile file  = (CommonsMultipartFile)((MultipartHttpServletRequest) request).getFile("file");
        //文件名称
        String fullName = file.getOriginalFilename();


        // The extension is the text after the last dot, so cert.DAT gives DAT and passes. With no
        // dot, lastIndexOf returns -1 and the whole name is compared.
        String fileType = fullName.substring(fullName.lastIndexOf(".")+ 1);
        if(!fileType.equalsIgnoreCase("dat")){
            throw new BusinessException("上传的数字证书类型必须为【.dat】！");
        }


        byte[] digitalBytes = file.getBytes();
        // The BPO reads the upload from para under this exact key.
        para.put("digitalcertbytes", digitalBytes);

        BPO ibpo = newBPO(CertManageBPO.class);
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "importDigitalCert", para, getUser(request));
        // The parameters attribute is set to true before the upload message view is built.
        request.setAttribute("parameters", "true");

        return showMessageForFileUploadWithAfterAction("上传成功");
    }


    public ModelAndView isShowCertWarn(
            HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {

        // With checking disabled the answer is always false, and the database is not touched.
        if (!CertNames.isCheckCert) {
            ActionUtil.writeMessageToResponse(response, "false");
        } else {
            BPO ibpo = newBPO(CertManageBPO.class);
            DataObject resultObj = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "isShowCertWarn", para, getUser(request));
            boolean showCertWarn = resultObj.getBoolean("showcertwarn");
            if (showCertWarn) {
                ActionUtil.writeMessageToResponse(response, "true");
            } else {
                ActionUtil.writeMessageToResponse(response, "false");
            }
        }
        // The answer is already written to the response, so no view is returned.
        return null;
    }


    public ModelAndView openCertIssueInfoPage(
            HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {

        ModelAndView view;
        if (!CertNames.isCheckCert) {
            // With checking off the page opens without any certificate data.
            view = forward(GlobalNames.DEFAULT_BIZ, "/jsp/cert/certIssueInfo.jsp");
        } else {
            BPO ibpo = newBPO(CertManageBPO.class);
            DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getCertIssueInfo", para, getUser(request));

            view = forward(GlobalNames.DEFAULT_BIZ, "/jsp/cert/certIssueInfo.jsp", result);
        }
        return view;
    }
}
