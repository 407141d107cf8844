/*
 * Sends SMS messages built from templates stored in sep.sms_model. A template is found by loading
 * every row whose mbbh starts with the requested number, then trying the number followed by the
 * caller's jgtz and dropping one dot level at a time until a row matches. The text is built by
 * replacing ${name} placeholders with values from a DataObject. The sendSMS overloads publish the
 * message through PLHClient and send only when tfbz is "0". The Dwlesb methods call SDPService
 * through LocalServiceClient. All methods are static and share no state, and each template lookup
 * runs its own query.
 */
package com.solvovex.framework.sms;

import com.solvovex.apps.dwpublish.publisher.PLHClient;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.BlobUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.sql.Blob;
import javax.sql.rowset.serial.SerialBlob;

/**
 * 短信发送公共工具类
 *
 */
public class SmsUtil
{
    /**
     * Every member is static and keeps no state between calls, so an instance carries nothing.
     */
    public SmsUtil()
    {
    }

    /**
     * 短信发送公共程序
     *
     * @param biz 调用方所属机构
     * @param mbbh 短信模板编号，该编号对应sep.sms_model表中的mbbh
     * @param sqlpara 取值sql参数
     * @throws Exception
     */
    public static void sendSMS(String biz, String mbbh, DataObject sqlpara) throws Exception
    {
        // Looks up the template for biz and runs the template's own fetch SQL with sqlpara. The
        // first row of that result supplies the phone number, the tssfzhm value and every
        // placeholder value; the text is then filled and published. Nothing is sent when the
        // template's tfbz is not "0".
        String[] columnNames;
        int i;
        StringBuffer sqlBF = new StringBuffer();
        Sql sql1 = null;
        String name;
        String value;
        String s;
        DataStore ds = new DataStore();
        DataStore smsds = null;
        // vdo collects every column of the fetch result's first row by name, so the template may
        // refer to any selected column, sjhm and tssfzhm included.
        DataObject vdo = new DataObject();
        DataObject pdo = new DataObject();

        /** 验证传入参数是否正确，是否非空 */
        {
            if (biz == null || biz.isEmpty())
            {
                throw new AppException(
                    "传入的biz为空，请检查！");
            }

            if (mbbh == null || "".equals(mbbh))
            {
                throw new AppException(
                    "传入的模板编号为空，请检查！");
            }

            if (sqlpara == null)
            {
                throw new AppException(
                    "传入的取值sql参数为空，请检查！");
            }

            // Only a trailing ".dw" is refused here, so "A.dw.1" passes, whereas
            // sendSMSParaByDwlesbService and the two getters reject ".dw" anywhere in the number.
            if (mbbh.endsWith(".dw"))
            {
                throw new AppException(
                    "获取短信模板时，传入的模板编号不应该包含.dw");
            }
        }

        /** 获取模板配置信息 */
        {
            sql1 = new Sql();
            sqlBF.setLength(0);
            sqlBF.append(" select mbbh, sql, mbnr, tfbz,mbmc            ");
            sqlBF.append("   from sep.sms_model ");
            sqlBF.append("  where mbbh like  ?        ");
            sql1.setSql(sqlBF.toString());
            // One query loads every row whose mbbh starts with the given number, and the level
            // climb below filters these rows in memory. A matching row must therefore start with
            // mbbh, so the climb can only succeed at levels no shorter than mbbh.
            sql1.setString(1, mbbh + "%");
            ds = sql1.executeQuery();
            SmsJGTZGetterInterface smsgetter = SmsJGTZGetterFactory.getInstance();
            String jgtz = smsgetter.getJGTZ(biz);
            // The search starts at the most specific number, mbbh followed by the jgtz the factory
            // returns for biz. Example: mbbh "A01" with jgtz "p.q" tries "A01.p.q", then "A01.p",
            // then "A01"; the next step yields "", which ends the loop.
            s = mbbh + "." + jgtz;

            do
            {
                // Keeps the loaded rows that the filter expression mbbh == s selects; the first
                // level that yields a row wins and s stays at that level.
                smsds = ds.findAll(" mbbh == " + s);

                if (smsds.rowCount() > 0)
                {
                    break;
                }

                s = getParentMbbh(s);
            }
            while (!"".equals(s));

            // When every level fails, smsds holds the empty result of the last level tried, so
            // this check is what reports the missing template.
            if (smsds.rowCount() == 0)
            {
                throw new AppException(
                    "未查询到短信模板！");
            }
        }

        /** 拼装短信内容，若为停发状态，不进行任何操作 */
        {
            //获取对应的参数值
            String mbmc = smsds.getString(0, "mbmc");
            String mbnr = smsds.getString(0, "mbnr");
            String tfbz = smsds.getString(0, "tfbz");
            // The fetch SQL is kept in a Blob column, which the database layer hands back as bytes. A zero-length Blob leaves qzsql null, which
            // is rejected below.
            Blob blobSql = new SerialBlob(smsds.getBlobAsByteArray(0, "sql"));
            String qzsql = null;
            
            if (blobSql.length() != 0)
            {
                byte[] sqlByte = BlobUtil.getBytes(blobSql);
                if (sqlByte.length > 0)
                {
                    // new String(byte[]) decodes the stored SQL with the platform default charset.
                    qzsql = new String(sqlByte);
                }
            }

            if (mbnr == null || "".equals(mbnr))
            {
                throw new AppException(
                    "发送短信时短信模板为空，请检查！");
            }

            if (qzsql == null || "".equals(qzsql))
            {
                throw new AppException(
                    "发送短信时取值sql为空，请检查！");
            }

            // Only tfbz "0" sends. Any other value, null included, skips this block, and the
            // method returns without sending and without an error.
            if ("0".equals(tfbz))
            {
                SmsSqlUtil sqlUtil = new SmsSqlUtil(qzsql);

                //执行查询sql语句，返回数据集
                try
                {
                    // ds is reused here: the template rows are dropped, and from this point ds
                    // holds the fetch query's result. A failure is rethrown with the SQL text
                    // appended, so the message shows which statement failed.
                    ds = sqlUtil.executeQuery(sqlpara);
                }
                catch (Exception e)
                {
                    throw new AppException(e.getMessage() +
                        " 【对应的取值SQL】：{" + qzsql +
                        "}");
                }

                String sjhm = "";
                String sfzhm = "";
                columnNames = ds.getColumnName();

                // Only row 0 is read, and further rows of the fetch result are ignored. Column
                // names are compared with equals, which is case-sensitive, so a column named SJHM
                // does not set the phone number.
                for (i = 0; i < columnNames.length; i++)
                {
                    name = columnNames[i];
                    value = ds.getString(0, name);
                    vdo.put(name, value);

                    if (name.equals("sjhm"))
                    {
                        sjhm = value;
                    }

                    if (name.equals("tssfzhm"))
                    {
                        sfzhm = value;
                    }
                }

                // The phone number must come from the fetch SQL, since this overload has no phone
                // parameter. An empty tssfzhm, by contrast, is allowed and is sent as "".
                if (sjhm == null || "".equals(sjhm))
                {
                    throw new AppException(
                        "传入的手机号码为空，请检查！");
                }

                String dxnr = "";

                try
                {
                    // Any failure while filling, including an unknown placeholder name, is
                    // rethrown as AppException carrying only the message.
                    dxnr = replaceVarnameInConfig(mbnr, vdo);
                }
                catch (Exception ex)
                {
                    throw new AppException(ex.getMessage());
                }

                if ("".equals(dxnr) || dxnr == null)
                {
                    throw new AppException(
                        "短信内容为空，请检查！");
                }

                //调用短信平台进行发送
                {
                    // The record is passed to PLHClient.publishNews under BusinessNames.APPID with
                    // the names hsuSMS and sendSMS. fwbh is s, the level that actually matched,
                    // not the caller's mbbh: in the example above, a hit at "A01.p" sends "A01.p".
                    // cssj is the time returned by DateUtil.getDBTime.
                    pdo.clear();
                    pdo.put("sjhm", sjhm);
                    pdo.put("content", dxnr);
                    pdo.put("fwmc", mbmc);
                    pdo.put("fwbh", s);
                    pdo.put("jbjgbh", biz);
                    pdo.put("sfzhm", sfzhm);
                    pdo.put("cssj", DateUtil.getDBTime());
                    PLHClient.publishNews(BusinessNames.APPID,
                        "hsuSMS", "sendSMS", pdo);
                }
            }

            // Reached both after publishing and when tfbz stops the send.
            return;
        }
    }

    /**
     * 短信发送公共程序
     *
     * @param biz 调用方所属机构
     * @param mbbh 短信模板编号，该编号对应sep.sms_model表中的mbbh
     * @param mbpara 模板参数
     * @param sjhm 手机号码
     * @param tssfzhm 特殊身份证号码
     * @throws Exception
     */
    public static void sendSMS(String biz, String mbbh, DataObject mbpara,
        String sjhm, String tssfzhm) throws Exception
    {
        // Uses the same lookup and stop-flag rule as the other sendSMS, but the placeholder
        // values, phone number and tssfzhm come from the caller instead of a fetch query. The sql
        // column is selected but never read. Unlike the other overload, an empty tssfzhm is
        // refused.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql1 = null;
        String s;
        DataStore ds = new DataStore();
        DataStore smsds = null;
        DataObject pdo = new DataObject();

        /** 验证传入参数是否正确，是否非空 */
        {
            if (biz == null || biz.isEmpty())
            {
                throw new AppException(
                    "传入的biz为空，请检查！");
            }

            if (mbbh == null || "".equals(mbbh))
            {
                throw new AppException(
                    "传入的模板编号为空，请检查！");
            }

            if (mbpara == null)
            {
                throw new AppException(
                    "传入的模板参数为空，请检查！");
            }

            if (sjhm == null || "".equals(sjhm))
            {
                throw new AppException(
                    "传入的手机号码为空，请检查！");
            }

            if (tssfzhm == null || "".equals(tssfzhm))
            {
                throw new AppException(
                    "传入的tssfzhm为空，请填写合法的有效证件号码！");
            }

            if (mbbh.endsWith(".dw"))
            {
                throw new AppException(
                    "获取短信模板时，传入的模板编号不应该包含.dw");
            }
        }

        /** 获取模板配置信息 */
        {
            sql1 = new Sql();
            sqlBF.setLength(0);
            sqlBF.append(" select mbbh, sql, mbnr,tfbz ,mbmc           ");
            sqlBF.append("   from sep.sms_model ");
            sqlBF.append("  where mbbh like  ?        ");
            sql1.setSql(sqlBF.toString());
            sql1.setString(1, mbbh + "%");
            ds = sql1.executeQuery();
            SmsJGTZGetterInterface smsgetter = SmsJGTZGetterFactory.getInstance();
            String jgtz = smsgetter.getJGTZ(biz);
            // Same level climb as in the first overload; s ends as the matched number and is sent
            // as fwbh.
            s = mbbh + "." + jgtz;

            do
            {
                smsds = ds.findAll(" mbbh == " + s);

                if (smsds.rowCount() > 0)
                {
                    break;
                }

                s = getParentMbbh(s);
            }
            while (!"".equals(s));

            if (smsds.rowCount() == 0)
            {
                throw new AppException(
                    "未查询到短信模板！");
            }
        }

        /** 拼装短信内容，若为停发状态，不进行任何操作 */
        {
            //获取对应的参数值
            String mbmc = smsds.getString(0, "mbmc");
            String mbnr = smsds.getString(0, "mbnr");
            String tfbz = smsds.getString(0, "tfbz");

            if (mbnr == null || "".equals(mbnr))
            {
                throw new AppException(
                    "发送短信时短信模板内容为空，请检查！");
            }

            // As in the first overload, any tfbz other than "0" makes the method return without
            // sending.
            if ("0".equals(tfbz))
            {
                String dxnr = "";

                try
                {
                    dxnr = replaceVarnameInConfig(mbnr, mbpara);
                }
                catch (Exception ex)
                {
                    throw new AppException(ex.getMessage());
                }

                if ("".equals(dxnr) || dxnr == null)
                {
                    throw new AppException(
                        "短信内容为空，请检查！");
                }

                //调用短信平台进行发送
                {
                    pdo.clear();
                    pdo.put("sjhm", sjhm);
                    pdo.put("content", dxnr);
                    pdo.put("fwmc", mbmc);
                    pdo.put("fwbh", s);
                    pdo.put("jbjgbh", biz);
                    pdo.put("sfzhm", tssfzhm);
                    pdo.put("cssj", DateUtil.getDBTime());
                    PLHClient.publishNews(BusinessNames.APPID,
                        "hsuSMS", "sendSMS", pdo);
                }
            }

            return;
        }
    }

    /**
     * 调用短信平台服务进行发送
     *
     * @param biz 调用方所属机构
     * @param messageModel 短信模板编号，该编号对应sep.sms_model表中的mbbh
     * @param messageModelPara 短信模板参数
     * @param phoneNumber 手机号码
     * @param userid 用户ID
     * @param username 姓名
     * @throws Exception
     */
    public static void sendSMSParaByDwlesbService(String biz,
        String messageModel, DataObject messageModelPara,
        String phoneNumber, String userid, String username) throws Exception
    {
        // Finds the template through getModelInfo, fills it with replaceVarnameInConfig, then
        // delivers it synchronously through sendSMSContentByDwlesbService, so a delivery failure
        // reaches the caller as an exception. getModelInfo selects no tfbz column, so this path
        // sends without consulting the stop flag.
        DataStore mbds = new DataStore();

        String messageContent; //短信内容
        String messageModelName; //短信模板名称
        String appid; //应用ID

        /** 验证传入参数是否正确，是否非空 */
        {
            if (biz == null || "".equals(biz))
            {
                throw new AppException(
                    "传入的biz不能为空！");
            }

            if (messageModel == null || "".equals(messageModel))
            {
                throw new AppException(
                    "传入的模板编不能为空！");
            }

            // Rejects ".dw" anywhere in the number, a wider rule than the trailing check in
            // sendSMS.
            if (messageModel.indexOf(".dw") != -1)
            {
                throw new AppException(
                    "传入的模板编号不应该包含机构特征！");
            }

            if (messageModelPara == null)
            {
                throw new AppException(
                    "传入的模板参数不能为空！");
            }

            if (phoneNumber == null || "".equals(phoneNumber))
            {
                throw new AppException(
                    "传入的手机号不能为空！");
            }
        }

        /** 获取模板配置信息 */
        {
            mbds = getModelInfo(biz, messageModel);
        }

        /** 拼装短信内容 */
        {
            //获取对应的参数值
            String mbnr = mbds.getString(0, "mbnr");
            messageModelName = mbds.getString(0, "mbmc");
            // appid comes from the matched template row and is forwarded as the message source
            // without an empty check.
            appid = mbds.getString(0, "appid");

            if (mbnr == null || "".equals(mbnr))
            {
                throw new AppException(
                    "短信模板内容不能为空！，请到sep系统中进行配置。模板编号：["+messageModel+"]");
            }

            try
            {
                messageContent = replaceVarnameInConfig(mbnr, messageModelPara);
            }
            catch (Exception ex)
            {
                throw new AppException(ex.getMessage());
            }

            if ("".equals(messageContent) || messageContent == null)
            {
                throw new AppException(
                    "短信内容不能为空！");
            }
        }

        /**调用后台进行发送*/
        {
            // userid and username are passed through unchecked and may be null.
            sendSMSContentByDwlesbService(biz, messageModel, messageModelName,
                messageContent, phoneNumber, appid, userid, username);
        }
    }

    /**
     * 调用短信平台服务进行发送
     *
     * @param biz 调用方所属机构
     * @param messageModel 短信模板编号
     * @param messageModelName 短信模板名称
     * @param messageContent 短信内容
     * @param phoneNumber 手机号码
     * @param appid 发送方系统标识
     * @param userid 用户ID
     * @param username 姓名
     * @throws Exception
     */
    public static void sendSMSContentByDwlesbService(String biz,
        String messageModel, String messageModelName,
        String messageContent, String phoneNumber, String appid, String userid, String username)
        throws Exception
    {
        // Sends content that is already built, with no template lookup. biz, messageModel, the
        // content and the phone number must be non-empty; messageModelName, appid, userid and
        // username are forwarded as given.
        DataObject pdo = new DataObject();

        /** 验证传入参数是否正确，是否非空 */
        {
            if (biz == null || "".equals(biz))
            {
                throw new AppException(
                    "传入的biz不能为空！");
            }

            if (messageModel == null || "".equals(messageModel))
            {
                throw new AppException(
                    "传入的业务类别代码不能为空！");
            }

            if (messageContent == null || "".equals(messageContent))
            {
                throw new AppException(
                    "传入的短信内容不能为空！");
            }

            if (phoneNumber == null || "".equals(phoneNumber))
            {
                throw new AppException(
                    "传入的手机号不能为空！");
            }
        }

        /**调用后台进行发送*/
        {
            {
                pdo.put("jbjgbh", biz);
                pdo.put("fwbh", messageModel);
                pdo.put("fwmc", messageModelName);
                pdo.put("content", messageContent);
                // The phone number goes under the key "phone" here, whereas the PLHClient records
                // built in sendSMS use "sjhm".
                pdo.put("phone", phoneNumber);
                pdo.put("source", appid);
                pdo.put("jbrid", userid);
                pdo.put("jbrxm", username);

                try
                {
                    // Calls SDPService sendSMS synchronously through LocalServiceClient and reads
                    // errflag and errtext from the reply; an errflag of "1" marks a failed send.
                    DataObject result = LocalServiceClient.invokeService("SDPService",
                            "sendSMS", pdo);
                    String errflag = result.getString("errflag");
                    String errtext = result.getString("errtext");

                    if ("1".equals(errflag))
                    {
                        // This throw sits inside the try, so the catch below wraps it again: the
                        // caller sees "调用服务[SDPService]时出错，请检查！错误原因：发送失败：" followed by errtext.
                        // Any errflag other than "1", null included, counts as success.
                        throw new AppException("发送失败：" + errtext);
                    }
                }
                catch (Exception e)
                {
                    throw new AppException("调用服务[SDPService]时出错，请检查！错误原因：" +
                        e.getMessage());
                }
            }

        }
    }

    /**
     * 从SEP系统获取短信内容
     *
     * @param biz 调用方所属机构
     * @param messageModel 短信模板编号，该编号对应sep.sms_model表中的mbbh
     * @param messageModelPara 短信模板参数
     * @throws Exception
     * @return String
     */
    public static String getMessageContentBySep(String biz,
        String messageModel, DataObject messageModelPara) throws Exception
    {
        // Runs the same validation, lookup and filling as sendSMSParaByDwlesbService, but returns
        // the filled text instead of sending it.
        String messageContent; //短信内容

        DataStore mbds = new DataStore();

        /** 验证传入参数是否正确，是否非空 */
        {
            if (biz == null || "".equals(biz))
            {
                throw new AppException(
                    "传入的biz不能为空！");
            }

            if (messageModel == null || "".equals(messageModel))
            {
                throw new AppException(
                    "传入的模板编号不能为空！");
            }

            if (messageModel.indexOf(".dw") != -1)
            {
                throw new AppException(
                    "传入的模板编号不应该包含机构特征！");
            }

            if (messageModelPara == null)
            {
                throw new AppException(
                    "传入的模板参数不能为空！");
            }
        }

        /** 获取模板配置信息 */
        {
            mbds = getModelInfo(biz, messageModel);
        }

        /** 拼装短信内容 */
        {
            //获取对应的参数值
            String mbnr = mbds.getString(0, "mbnr");

            if (mbnr == null || "".equals(mbnr))
            {
                throw new AppException(
                    "短信模板内容不能为空！，请到sep系统中进行配置。模板编号：["+messageModel+"]");
            }

            try
            {
                messageContent = replaceVarnameInConfig(mbnr, messageModelPara);
            }
            catch (Exception ex)
            {
                throw new AppException(ex.getMessage());
            }

            if ("".equals(messageContent) || messageContent == null)
            {
                throw new AppException(
                    "短信内容不能为空！");
            }
        }

        return messageContent;
    }

    /**
     * 从SEP系统获取短信模板名称
     *
     * @param biz 调用方所属机构
     * @param messageModel 短信模板编号，该编号对应sep.sms_model表中的mbbh
     * @throws Exception
     * @return String
     */
    public static String getMessageNameBySep(String biz, String messageModel)
        throws Exception
    {
        // Returns the template name of the matched row. No content is filled, so no template
        // parameters are needed, and the name itself is not checked for empty.
        String messageModelName; //短信模板名称

        DataStore mbds = new DataStore();

        /** 验证传入参数是否正确，是否非空 */
        {
            if (biz == null || "".equals(biz))
            {
                throw new AppException(
                    "传入的biz不能为空！");
            }

            if (messageModel == null || "".equals(messageModel))
            {
                throw new AppException(
                    "传入的模板编号不能为空！");
            }

            if (messageModel.indexOf(".dw") != -1)
            {
                throw new AppException(
                    "传入的模板编号不应该包含机构特征！");
            }
        }

        /** 获取模板配置信息 */
        {
            mbds = getModelInfo(biz, messageModel);
        }

        /** 拼装短信模板名称 */
        {
            // Only row 0 of the matched rows is read.
            messageModelName = mbds.getString(0, "mbmc");
        }

        return messageModelName;
    }

    /**
     * 获取短信模板信息
     *
     * @param biz 调用方所属机构
     * @param messageModel 短信模板编号，该编号对应sep.sms_model表中的mbbh
     * @throws Exception
     * @return DataStore
     */
    public static DataStore getModelInfo(String biz, String messageModel)
        throws Exception
    {
        // Shared lookup for the Dwlesb path and both getters. It loads rows by prefix, then climbs
        // from messageModel plus jgtz to shorter dot levels until one matches, and returns the
        // matching rows; callers read only row 0. It selects appid but neither sql nor tfbz,
        // unlike the sendSMS queries.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql1 = new Sql();
        DataStore ds = new DataStore();
        DataStore mbds = new DataStore();
        String s = "";

        /** 获取模板配置信息 */
        {
            sqlBF.setLength(0);
            sqlBF.append(" select mbbh, mbnr, mbmc, appid");
            sqlBF.append("   from sep.sms_model ");
            sqlBF.append("  where mbbh like  ?        ");
            sql1.setSql(sqlBF.toString());
            sql1.setString(1, messageModel + "%");
            ds = sql1.executeQuery();
            SmsJGTZGetterInterface smsgetter = SmsJGTZGetterFactory.getInstance();
            String jgtz = smsgetter.getJGTZ(biz);
            s = messageModel + "." + jgtz;

            do
            {
                mbds = ds.findAll(" mbbh == " + s);

                if (mbds.rowCount() > 0)
                {
                    break;
                }

                s = getParentMbbh(s);
            }
            while (!"".equals(s));

            // When no level matched, the message names the requested messageModel rather than the
            // last level tried.
            if (mbds.rowCount() == 0)
            {
                throw new AppException(
                    "未查询到短信模板！，请到sep系统中进行配置。模板编号：["+messageModel+"]");
            }
        }

        return mbds;
    }

    /**
     * 1.得到短信模板中的短信内容替换短信内容中的变量
     *
     * @param reStr 短信模板中的内容
     * @param para 短信模板参数
     * @return String
     */
    private static String replaceVarnameInConfig(String reStr,
        DataObject para) throws Exception
    {
        // Fills ${name} placeholders from para, one placeholder per call, and recurses until no
        // placeholder remains. Example: "您好${xm}，${xm}" with xm=张三 gives "您好张三，张三".
        int locate1;
        // Once any of $, { or } appears, the check below needs all three to be present. "金额$5" has
        // a $ but no braces and throws the format error, while text with none of them is returned
        // unchanged, which ends the recursion.
        int locate2;
        int locate3;
        locate1 = reStr.lastIndexOf("$"); //最后一个$的位置
        locate2 = reStr.lastIndexOf("{"); //最后一个{的位置
        locate3 = reStr.lastIndexOf("}"); //最后一个}的位置

        if ((locate1 >= 0) || (locate2 >= 0) || (locate3 >= 0))
        {
            if ((locate1 < 0) || (locate2 < 0) || (locate3 < 0))
            {
                throw new AppException("格式有错误，值应该为${XXX}。");
            }
        }
        else
        {
            return reStr;
        }

        int locate_begin;
        int locate_end;
        locate_begin = reStr.indexOf("$"); //第一个$的位置
        // A placeholder runs from the first $ to the first }. Example: "a${x}b" gives locate_begin
        // 1 and locate_end 4, so varname is substring(3, 4) = "x". The character right after $ is
        // skipped without checking that it is {.
        locate_end = reStr.indexOf("}"); //第一个}的位置

        String replacedStr = reStr.substring(locate_begin, locate_end + 1); //包括${}
        String varname = reStr.substring(locate_begin + 2, locate_end); //不包括${}，即列名
        String varvalue;

        try
        {
            // A null value fills as "", while an exception from the lookup is reported as a
            // missing column name.
            varvalue = para.getString(varname); //通过列名得到列的值

            if (varvalue == null) //如果列的值不存在，则为空
            {
                varvalue = "";
            }
        }
        catch (Exception e)
        {
            throw new AppException("短信模板参数中不存在列名" +
                varname +
                ",请检查！");
        }

        // Only this placeholder is substituted here; later occurrences are filled by the
        // recursion on the remaining text.
        String rest = reStr.substring(locate_end + 1);
        locate1 = rest.lastIndexOf("$"); //最后一个$的位置
        locate2 = rest.lastIndexOf("{"); //最后一个{的位置
        locate3 = rest.lastIndexOf("}"); //最后一个}的位置

        // The check runs only on the template text after this placeholder, so a substituted value
        // is never parsed as a placeholder.
        if ((locate1 >= 0) && (locate2 >= 0) && (locate3 >= 0))
        {
            // The recursion runs only when the remaining text has all three marks. A leftover
            // holding just some of them, such as "元}", is kept verbatim without the format error.
            rest = replaceVarnameInConfig(rest, para);
        }

        // Text before the first $ is kept as is, so "a${x}b" with x=1 becomes "a" + "1" + "b" =
        // "a1b".
        return reStr.substring(0, locate_begin) + varvalue + rest; //将列名用列的值替换
    }

    /**
     * 获取短信模板的父节点的短信模板编码
     *
     * @param mbbh 短信模板编码
     * @return String
     */
    private static String getParentMbbh(String mbbh)
    {
        // Drops the last dot and everything after it. Example: in "A01.p.q" the loop steps i to
        // the dots at 3 and then 5, finds no further dot, and returns "A01.p". A number with no
        // dot after position 0, such as "A01", gives "", which ends the lookup loops. The search
        // starts at i + 1, so a dot at index 0 never counts, and null also gives "".
        if (mbbh != null)
        {
            int i = 0;
            int j;

            while (true)
            {
                j = mbbh.indexOf(".", i + 1);

                if (j < 0)
                {
                    return (i == 0) ? "" : mbbh.substring(0, i);
                }

                i = j;
            }
        }
        return "";
    }
}
