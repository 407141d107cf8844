/*
 * Renders a stored print template either through JasperReports into GBK-encoded HTML or through a
 * text-template pipeline into one positioned string. That string is then turned into Lodop print
 * commands with an HTML preview, PDF bytes (optionally sealed), or plain text. Callers first load
 * shared state: scalar values through putPara, the detail dataset through putDataStore, and the
 * background flag; the methods that build from a template read that state, and clear() resets it
 * between documents. Template name, type, content and pictures come from
 * PrintFormatGetterFactory's getter, looked up from pBiz and the print format name. Many outputs
 * end with a "<!--dw-mbmc:...-->" tag naming the template, which the resolve methods strip before
 * parsing the string again.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.apps.process.component.material.sig.SigUtil;
import com.solvovex.apps.process.component.material.sig.SigUtilFactory;
import com.solvovex.framework.dwPrint.PrintUtil;
import com.solvovex.framework.dwPrint.TxtPrintFactory;
import com.solvovex.framework.dwPrint.absoultePrint.AbsolutePositionPrint;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;

import org.apache.commons.io.IOUtils;

/**
 *
 * <p/>
 * Description: 打印中心Sprinter类， DataStore对象属性为printDS, HashMap对象属性为para,
 * boolean对象属性为printBackground。DataStore用于填报设计器模板的明细数据，
 * HashMap用于填报设计器模板的非明细数据，printBackground表明打印时是否带上模板的背景数据
 *
 *
 */
public class SPrinter {
    /**
     * Values are matched to template fields by key; printWithJasperModel also adds background
     * pictures here for one call and removes them before returning.
     */
    HashMap<String, Object> para = new HashMap<String, Object>();  // 普通参数
    boolean printBackground = false;                               // 是否打印模板中的背景图片
    /**
     * The text pipelines call printDw only when this set has rows, and the Jasper path switches to
     * an empty data source when it has none.
     */
    DataStore printDS = new DataStore();                           // 填报设计器模板中的明细数据集


    public SPrinter() {
    }

    /**
     * 增加参数，DataStore类型的值作为明细数据集设置
     *
     * @param key
     * @param value
     */
    public void putPara(String key, Object value) {
        // A DataStore value replaces the detail dataset and its key is dropped, so such values
        // never land in para; the text pipelines reject any DataStore they find there.
        if (value instanceof DataStore) {
            putDataStore((DataStore) value);
        } else {
            para.put(key, value);
        }
    }

    /**
     * 设置填报设计器模板中的明细数据集
     *
     * @param pds 明细数据集
     */
    public void putDataStore(DataStore pds) {
        // The reference is kept as given, and pds must not be null, since the print methods call
        // printDS.rowCount() on it directly.
        this.printDS = pds;
    }

    /**
     * 清空para中的参数，并重置明细数据集
     */
    public void clear() {
        if (this.para != null) {
            para.clear();
        }
        // printDS is replaced by a fresh DataStore rather than cleared in place, so a dataset the
        // caller passed in is left untouched.
        if (this.printDS != null) {
            this.printDS = new DataStore();
        }
    }

    /**
     * 打印设置，要打印模板中的背景数据时，调用该方法设置为true
     *
     * @param printBackground 是否打印模板背景数据
     */
    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    /*
     * 生成pdf信息
     */
    public byte[] printAsPdf(String pBiz, String pgsmc) throws Exception {
        // Header and footer are repeated on every page by default.
        return printAsPdf(pBiz, pgsmc, true, true);
    }

    /**
     * Always goes through the text pipeline, whatever type the template is configured as; the
     * template name is looked up again here because genTxtPrintMiddleResult does not return it.
     */
    public byte[] printAsPdf(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws Exception {
        if (pBiz == null || pBiz.isEmpty()) {
            throw new AppException("传入的pBiz为空，请检查！");
        }

        if (pgsmc == null || "".equals(pgsmc)) {
            throw new AppException("传入的打印格式名称为空，请检查！");
        }

        // This string carries no template-name tag, so nothing has to be stripped before building
        // the PDF.
        String txtStr = genTxtPrintMiddleResult(pBiz, pgsmc, printHeaderForEachPage, printFooterForEachPage);
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtStr);
        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
        return absolutePositionPrint.genPdfByteArray(mbmc);
    }

    /**
     * Accepts a stored intermediate string, for example one ending in a template-name tag, and
     * renders it to PDF without any template lookup.
     */
    public byte[] resolveTxtStrToPdf(String txtPrintMiddleResult) throws AppException {
        if (txtPrintMiddleResult == null || "".equals(txtPrintMiddleResult)) {
            throw new AppException("入参【txtPrintMiddleResult】为空，请检查!");
        }
        // The lazy pattern removes each tag only up to its own closing "-->", so
        // "ABC<!--dw-mbmc:T1-->" becomes "ABC" and the text around the tags survives.
        String s = txtPrintMiddleResult.replaceAll("<!--dw-mbmc:.*?-->", "");
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(s);
        // No template name is available here, so an empty one is passed.
        return absolutePositionPrint.genPdfByteArray("");
    }

    /**
     * 返回pdf：生成pdf后加入电子签章
     */
    public byte[] printAsPdfAndSig(String pBiz, String dygsmc, String zbs) throws Exception {
        // Uses the same defaults as printAsPdf: header and footer on every page.
        return printAsPdfAndSig(pBiz, dygsmc, zbs, true, true);
    }

    /**
     * Builds the PDF first and then applies exactly one seal. A template with a non-blank zlbbh in
     * sep.printingtemplate gets the template-specific signer; otherwise the general signer is used
     * with zbs.
     */
    public byte[] printAsPdfAndSig(String pBiz, String dygsmc, String zbs, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws Exception {
        if (pBiz == null || pBiz.isEmpty()) {
            throw new AppException("传入的经办机构编号pBiz为空，请检查！");
        }

        if (dygsmc == null || "".equals(dygsmc)) {
            throw new AppException("传入的打印格式名称dygsmc为空，请检查！");
        }

        if (zbs == null || zbs.isEmpty()) {
            throw new AppException("传入的章标识zbs为空，请检查！");
        }

        // The seal is applied to these bytes, so the header and footer flags also shape the sealed
        // document.
        byte[] pdfBlob = this.printAsPdf(pBiz, dygsmc, printHeaderForEachPage, printFooterForEachPage);

        // Starting empty means that a template with no row in the table falls through to the
        // general seal.
        String zlbbh = "";

// 上面生成pdf后，这里根据实际情况，判断该打印模板是否需要电子签章
        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, dygsmc);

        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        // The buffer is freshly created, so resetting its length has no effect here; the template
        // name is bound as a parameter rather than concatenated.
        sqlBF.setLength(0);
        sqlBF.append(" select a.yzmx, a.yzmy, a.zlbbh, a.zx, a.zy ");
        sqlBF.append("   from sep.printingtemplate a ");
        sqlBF.append("  where a.mbmc = ? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, mbmc);
        DataStore dsPdf = sql.executeQuery();

        // Only the first returned row is consulted if several rows share the template name.
        if (dsPdf.rowCount() > 0) {
            zlbbh = dsPdf.getString(0, "zlbbh");
            if (zlbbh != null && !"".equals(zlbbh)) {
                // zbs is not passed on this branch; the signer works from pBiz and the format
                // name.
                pdfBlob = SigUtilFactory.getInstance().SigPdf(pBiz, pdfBlob, dygsmc);
            }
        }

        // zlbbh为空，则通用电子签章
        if (zlbbh == null || "".equals(zlbbh)) {
            // Example: a row whose zlbbh is "" skips the block above and is sealed here; a row
            // with a non-blank zlbbh is sealed only above, never twice.
            pdfBlob = SigUtil.sigPdf(pBiz, pdfBlob, zbs);
        }

        return pdfBlob;
    }

    /**
     * Default flags, as in the other overloads.
     */
    public String print(String pBiz, String pgsmc) throws AppException {
        return print(pBiz, pgsmc, true, true);
    }

    /**
     * 执行打印操作，并将打印结果返回给调用者，支持jasper模板和txt模板
     *
     * @param pBiz                    经办机构编号
     * @param pgsmc                   打印格式名称
     * @param printHeaderForEachPage  是否打印分页头（txt模板）
     * @param printFooterForEachPage  是否打印分页尾（txt模板）
     * @return 打印结果，以字符串的形式返回给调用者
     * @throws com.solvovex.framework.exception.AppException
     */
    public String print(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        String result;
        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
        // The type is read from the template name, not from pgsmc, so two format names mapped to
        // one template always render the same way.
        String mblx = PrintFormatGetterFactory.getPrintFormatGetter().getFormatType(mbmc);   // 判断打印格式类型为jasper或者text类型

        if ("01".equals(mblx)) {    // jasper类型
            // The Jasper path ignores both page header and footer flags.
            result = printWithJasperModel(pBiz, pgsmc);
        } else if ("02".equals(mblx)) {   // 文本类型
            result = printWithTxtModel(pBiz, pgsmc, printHeaderForEachPage, printFooterForEachPage);
        } else {
            // Any other value, including null, ends here, and the message shows the value that was
            // read.
            throw new AppException("模板[" + pgsmc + "]配置的模板类型[" + mblx + "]不正确，请检查（01:jasper模板; 02:txt模板）。");
        }
        return result;
    }

    private String printWithJasperModel(String pBiz, String pgsmc) throws AppException {
        try {
            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
            // The map is used for cleanup even when printBackground is false, so getPicture must
            // return a non-null map.
            HashMap<String, Object> bgPicMap = PrintFormatGetterFactory.getPrintFormatGetter().getPicture(mbmc);
            InputStream printFomat = PrintFormatGetterFactory.getPrintFormatGetter().getFormat(mbmc);
            if (printFomat == null) {
                throw new AppException("打印格式名称为【" + pgsmc + "】，机构编号为【" + pBiz + "】的单据时，未找到相应的打印格式，请联系运维人员解决此问题");
            }
            // Wraps the detail dataset as the report's data source.
            DataStoreLoader dataStoreLoader = new DataStoreLoader(printDS);
            ByteArrayOutputStream ouputStream = new ByteArrayOutputStream();
            // Each picture is copied into para under its own name so the report can use it as a
            // parameter; a para entry with the same name is overwritten and is later removed as
            // well.
            if (printBackground) {
                Iterator<String> iter = bgPicMap.keySet().iterator();
                while (iter.hasNext()) {
                    String tpmc = iter.next();
                    Object tpnr = bgPicMap.get(tpmc);
                    para.put(tpmc, tpnr);
                }
            }

            JasperReport jasperReport;
            try {
                // The template is compiled on every call, and the finally block closes the stream
                // whether compilation succeeds or throws.
                jasperReport = JasperCompileManager.compileReport(printFomat);
            } finally {
                printFomat.close();
            }

            JasperPrint jasperPrint;
            // With no rows, JREmptyDataSource supplies a single empty record, so the report still
            // fills once from para alone.
            if (dataStoreLoader.rowCount() == 0)
                jasperPrint = JasperFillManager.fillReport(jasperReport, para, new JREmptyDataSource());
            else
                jasperPrint = JasperFillManager.fillReport(jasperReport, para, dataStoreLoader);
            HtmlExporter htmlExporter = new HtmlExporter();           //将打印页面存放到ouputStream对象中
            htmlExporter.setExporterInput(new SimpleExporterInput(jasperPrint));
            // GBK is used here and again when the bytes are decoded at the end, so the two
            // charsets must match.
            htmlExporter.setExporterOutput(new SimpleHtmlExporterOutput(ouputStream, "GBK"));
            htmlExporter.exportReport();

            /*---------------------------------------------------------- 用户定义的打印模板名称 ------------------------------------------------------------------------*/
            String formatName = "<!--dw-mbmc:" + mbmc + "-->";
            try {
                // The tag is written after the exported HTML, so it is always the tail of the
                // result.
                ouputStream.write(formatName.getBytes("GBK"));
            } catch (IOException e) {
                throw new AppException("打印模板追加模板名称出错");
            }
            /*---------------------------------------------------------- 用户定义的打印模板名称 ------------------------------------------------------------------------*/

            Iterator<String> iter = bgPicMap.keySet().iterator();
            // Picture keys are removed so that a later print on the same object does not carry
            // them, even with printBackground off.
            while (iter.hasNext()) {
                String tpmc = iter.next();
                para.remove(tpmc);
            }
            return new String(ouputStream.toByteArray(), "GBK");
        } catch (Exception ex) {
            // Every failure, including the missing-format AppException above, is rewrapped in a
            // new AppException.
            throw new AppException(ex);
        }
    }

    /**
     * The result is the Lodop command, then the preview wrapped in begin and end markers, then the
     * template tag; resolveTxtStrToHTML produces the same layout.
     */
    private String printWithTxtModel(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {

        // This intermediate string includes the background marker when printBackground is set.
        String txtMiddleResult = genTxtPrintMiddleResult(pBiz, pgsmc, printHeaderForEachPage, printFooterForEachPage);
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtMiddleResult);
        String lodopCommandStr = absolutePositionPrint.genLodopCommand();
        String htmlPreviewStr = "<!--dw-htmlpreviewstr-begin-->" + absolutePositionPrint.genPreviewHTML() + "<!--dw-htmlpreviewstr-end-->";

        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
        String mbmcTail = "<!--dw-mbmc:" + mbmc + "-->";

        return lodopCommandStr + htmlPreviewStr + mbmcTail;
    }

    /**
     * Converts raw template text into a serialized DataStore that has one row per line, with
     * fields for section, empty jgtz, number within section, and text. Example: lines "A", "#eoh",
     * "B", "#eob", "#eot", "", "C" give rows (h,1,A), (b,1,B) and (c,1,C), and the blank line
     * after #eot is dropped.
     */
    private String genMBNRByTxtModel(String mbStr) throws AppException, BusinessException {
        // Handles both CRLF and LF endings; as with String.split, trailing empty lines are
        // discarded.
        String[] printFormat = mbStr.split("(\r\n)|(\n)");
        DataStore reportDs = new DataStore();
        reportDs.clear();
        reportDs.setTypeList("wz:s,jgtz:s,xh:n,gs:s");    //建立DataStore保存模板的每行数据，用于之后的打印格式解析
        int count = printFormat.length;
        // current holds the only keyword accepted next, so the keywords must appear in order #eoh,
        // #eob, #eot, and a repeated or early keyword throws.
        String current = "#eoh";       //期望的下一个关键字为#eoh，到#eoh之前的行属于打印头部，序号按照打印头部的行号计算
        String wz = "h";
        int xh = 1;
        // Because out-of-order and repeated keywords throw, a count of three means all three
        // keywords appeared exactly once, in order.
        int reportKeyCount = 0;     //模板中出现的关键字个数，#eoh、#eob、#eot必须都出现
        for (int vi = 0; vi < count; vi++) {
            String gs = printFormat[vi];
            if (gs == null)
                gs = "";
            // The keyword must fill the whole line; a line such as "#eoh " is kept as ordinary
            // text.
            if ("#eoh".equals(gs)) {
                if (!gs.equals(current)) {
                    String msg = "打印格式的内容编辑错误，关键字顺序错误，请正确编辑后再保存!";
                    throw new BusinessException(msg);
                }
                current = "#eob";    //到#eob就切换，承接序号按照打印体的行号计算
                wz = "b";
                xh = 1;
                reportKeyCount++;
            } else if ("#eob".equals(gs)) {
                if (!gs.equals(current)) {
                    String msg = "打印格式的内容编辑错误，关键字顺序错误，请正确编辑后再保存!";
                    throw new BusinessException(msg);
                }
                current = "#eot";    //到#eot就切换，承接序号按照打印尾部的行号计算
                wz = "t";
                xh = 1;
                reportKeyCount++;
            } else if ("#eot".equals(gs)) {
                if (!gs.equals(current)) {
                    String msg = "打印格式的内容编辑错误，关键字顺序错误，请正确编辑后再保存!";
                    throw new BusinessException(msg);
                }
                current = "###";     //到###就切换，承接序号按照###后面的行号计算
                wz = "c";
                xh = 1;
                reportKeyCount++;
            } else {              //此处处理非关键字的行
                // A reference comparison works here because current is only ever assigned string
                // literals, which are interned.
                if (current == "###") {    //#eot之后的行，空行不予记录
                    if (!gs.equals("")) {
                        reportDs.addRow();
                        reportDs.put(reportDs.rowCount()-1, "wz", wz);
                        reportDs.put(reportDs.rowCount()-1, "jgtz","");
                        reportDs.put(reportDs.rowCount()-1, "xh", xh);
                        reportDs.put(reportDs.rowCount()-1, "gs", gs);
                        xh++;
                    }
                } else {
                    // Before #eot, blank lines are recorded too, so they keep their numbered place
                    // in the header, body and tail sections.
                    reportDs.addRow();
                    reportDs.put(reportDs.rowCount()-1, "wz", wz);
                    reportDs.put(reportDs.rowCount()-1, "jgtz","");
                    reportDs.put(reportDs.rowCount()-1, "xh", xh);
                    reportDs.put(reportDs.rowCount()-1, "gs", gs);
                    xh++;
                }
            }
        }
        // This catches templates that end before all three keywords appear, for example with no
        // #eot line.
        if (reportKeyCount < 3) {
            String msg = "打印格式的内容编辑错误，表示打印头部、循环体、尾部的关键字不符合打印格式规范，请正确编辑后再保存!";
            throw new BusinessException(msg);
        }
        // The serialized DataStore is what TxtPrintFactory receives as the template in the public
        // printWithTxtModel.
        return reportDs.expToString();
    }

    /**
     * 使用传入的txt模板内容进行打印
     *
     * @param txt                     模板内容
     * @param printHeaderForEachPage  是否打印分页头
     * @param printFooterForEachPage  是否打印分页尾
     * @return 打印命令及预览HTML
     * @throws AppException
     */
    public String printWithTxtModel(String txt, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        // The template comes from the caller, so no lookup happens, no background picture is added
        // and no template tag is appended.
        String txtMiddleResult;

        try {
            // Unlike genTxtPrintMiddleResult, which passes the stored file content unchanged, this
            // path first converts the raw text with genMBNRByTxtModel.
            TxtPrintFactory tpf = new TxtPrintFactory(genMBNRByTxtModel(txt), printHeaderForEachPage, printFooterForEachPage);     //将格式化后的模板内容传入（第一步）
            for (String paraName : para.keySet()) {
                Object paraValue = para.get(paraName);
                if (paraValue instanceof DataStore) {
                    throw new AppException("不能使用Sprinter对象的putPara接口设置DataStore类型参数，应使用putDataStore接口，请检查!");
                }
                // Null and empty-string values are skipped rather than passed to putValue as text.
                if (paraValue == null || "".equals(paraValue)) {
                    continue;
                }
                tpf.putValue(paraName, paraValue.toString());                   //轮流将非明细表格传入后进行解析  (第二步)
            }
            // 若明细数据集不为空，则填充明细表格
            if (printDS.rowCount() != 0) {
                // The whole dataset is passed, from row 0 for rowCount rows.
                tpf.printDw(printDS, 0, printDS.rowCount());             //将明细表格传入后进行解析                          （第三步）
            }
            String txtToPrint = PrintUtil.stringArrayToString(tpf.getResult());         //获取经过之前三步解析的打印文字部分                                      （第四步）
            // This prefix always stays empty here, so the result is just the filled text with line
            // breaks removed.
            String txtPrintBackGroudStr = "";
            txtMiddleResult = (txtPrintBackGroudStr + txtToPrint).replaceAll("(\\r\\n)|(\\n)", "");       //将换行符去除                                                       （第五步）
        } catch (Exception ex) {
            throw new AppException(ex);
        }
        // Template errors surface as AppException above, before any rendering starts.
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtMiddleResult);  //（第六步）
        String lodopCommandStr = absolutePositionPrint.genLodopCommand();
        String htmlPreviewStr = "<!--dw-htmlpreviewstr-begin-->" + absolutePositionPrint.genPreviewHTML() + "<!--dw-htmlpreviewstr-end-->";
        return lodopCommandStr + htmlPreviewStr;
    }

    /**
     * Shared by printAsPdf, the private printWithTxtModel and the printTxtModelAsTxtStr family. It
     * reads the stored template as GBK, fills it with para and printDS, optionally prefixes one
     * background marker, and joins everything into a single line.
     */
    private String genTxtPrintMiddleResult(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        try {
            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
            HashMap<String, Object> bgPicMap = PrintFormatGetterFactory.getPrintFormatGetter().getPicture(mbmc);

            InputStream printFomat = PrintFormatGetterFactory.getPrintFormatGetter().getFormat(mbmc);
            if (printFomat == null) {
                throw new AppException("打印格式名称为【" + pgsmc + "】，机构编号为【" + pBiz + "】的单据时，未找到相应的打印格式，请联系运维人员解决此问题");
            }

            String filecontent;
            try {
                // The finally block closes the template stream whether or not reading it fails.
                filecontent = new String(IOUtils.toByteArray(printFomat), "GBK");
            } finally {
                printFomat.close();
            }
            // An empty template returns "" before any parameter is applied, so callers get an
            // empty intermediate string instead of an error.
            if (filecontent == null || ("").equals(filecontent)) {
                return "";
            }

            // The stored content is handed over as is, without the keyword conversion done by
            // genMBNRByTxtModel.
            TxtPrintFactory tpf = new TxtPrintFactory(filecontent, printHeaderForEachPage, printFooterForEachPage);            //将打印模板内容传入解析                                                  （第一步）

            for (String paraName : para.keySet()) {
                Object paraValue = para.get(paraName);
                if (paraValue instanceof DataStore) {
                    throw new AppException("不能使用Sprinter对象的putPara接口设置DataStore类型参数，应使用putDataStore接口，请检查!");
                }
                // Null and empty-string values are not passed to putValue.
                if (paraValue == null || "".equals(paraValue)) {
                    continue;
                }
                tpf.putValue(paraName, paraValue.toString());                   //轮流将非明细表格传入后进行解析  (第二步)
            }

            // 若明细数据集不为空，则填充明细表格
            if (printDS.rowCount() != 0) {
                tpf.printDw(printDS, 0, printDS.rowCount());             //将明细表格传入后进行解析                          （第三步）
            }
            // The filled lines are joined here; line breaks are removed only at the end, after the
            // background prefix is added.
            String txtToPrint = PrintUtil.stringArrayToString(tpf.getResult());         //获取经过之前三步解析的打印文字部分                                      （第四步）
            String txtPrintBackGroudStr = "";

            // 模板背景图片，只取第一张
            if (printBackground) {
                // Only the first key in the map's iteration order is used, so with several
                // pictures the choice depends on that order.
                Iterator<String> iter = bgPicMap.keySet().iterator();   // 读取所有的图片名称
                if (iter.hasNext()) {
                    String tpmc = iter.next();
                    Object tpnr = bgPicMap.get(tpmc);   // 读取图片数据
                    // A picture value that is not an InputStream adds no marker, and the stream is
                    // closed in the finally block even when encoding fails.
                    if (tpnr instanceof InputStream) {
                        InputStream tpnrStream = (InputStream) tpnr;
                        try {
                            byte[] buffer = IOUtils.toByteArray(tpnrStream);
                            String base64Img = SecUtil.base64Encode(buffer);
                            // The "}~n" terminator is what printTxtModelAsTxtStr searches for when
                            // it cuts this marker back out.
                            txtPrintBackGroudStr += ("#BackGroundPic" + "{" + base64Img + "}~n");  // 特殊标志，用于识别背景图片
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            tpnrStream.close();
                        }
                    }
                }
            }

            // Both CRLF and LF are removed, so the intermediate string is a single line.
            return (txtPrintBackGroudStr + txtToPrint).replaceAll("(\\r\\n)|(\\n)", "");
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * 打印txt模板，并将结果转换为txt格式字符串（去除条码、二维码、图片及背景图片标记）
     *
     * @param pBiz
     * @param pgsmc
     * @return
     * @throws AppException
     */
    public String printTxtModelAsTxtStr(String pBiz, String pgsmc) throws AppException {
        // The inner call already wraps its failures, so a failure here is wrapped twice.
        try {
            return printTxtModelAsTxtStr(pBiz, pgsmc, true, true);
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * 打印txt模板，并将结果转换为txt格式字符串（去除条码、二维码、图片及背景图片标记）
     *
     * @param pBiz
     * @param pgsmc
     * @param printHeaderForEachPage
     * @param printFooterForEachPage
     * @return
     * @throws AppException
     */
    public String printTxtModelAsTxtStr(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        // Removes one marker per pass and rescans from the start, ending when no #BarCode,
        // #QRCode, #PIC or #BackGroundPic marker remains. Example: "X#PIC{a}Y" loses "#PIC{a}" on
        // the first pass, and the second pass finds nothing and returns "XY".
        try {
            String txtToPrint = genTxtPrintMiddleResult(pBiz, pgsmc, printHeaderForEachPage, printFooterForEachPage);
            String oneLine = txtToPrint;
            boolean found = true;
            while (found) {
                found = false;
                if (oneLine.indexOf("#BarCode") != -1) {
                    String jsonPara = "";
                    found = true;
                    // The removed span runs from the marker through the first "}" after it; if no
                    // "}" follows, the substring call throws and the failure surfaces as
                    // AppException.
                    jsonPara = oneLine.substring(oneLine.indexOf("#BarCode") + "#BarCode".length(), oneLine.indexOf("}", oneLine.indexOf("#BarCode")) + 1);
                    if (oneLine.indexOf("#BarCode" + jsonPara) != -1) {
                        oneLine = oneLine.replace("#BarCode" + jsonPara, "");
                    }
                } else if (oneLine.indexOf("#QRCode") != -1) {
                    String jsonPara = "";
                    found = true;
                    jsonPara = oneLine.substring(oneLine.indexOf("#QRCode") + "#QRCode".length(), oneLine.indexOf("}", oneLine.indexOf("#QRCode")) + 1);
                    if (oneLine.indexOf("#QRCode" + jsonPara) != -1) {
                        oneLine = oneLine.replace("#QRCode" + jsonPara, "");
                    }
                } else if (oneLine.indexOf("#PIC") != -1) {
                    found = true;
                    // replace removes every occurrence of this exact marker text in one pass, not
                    // only the first.
                    oneLine = oneLine.replace(oneLine.substring(oneLine.indexOf("#PIC"), oneLine.indexOf("}", oneLine.indexOf("#PIC")) + 1), "");
                } else if (oneLine.indexOf("#BackGroundPic") != -1) {
                    String jsonPara = "";
                    found = true;
                    // Adding 3 includes the whole "}~n" terminator that genTxtPrintMiddleResult
                    // writes after the base64 data.
                    jsonPara = oneLine.substring(oneLine.indexOf("#BackGroundPic") + "#BackGroundPic".length(), oneLine.indexOf("}~n", oneLine.indexOf("#BackGroundPic")) + 3);
                    if (oneLine.indexOf("#BackGroundPic" + jsonPara) != -1) {
                        oneLine = oneLine.replace("#BackGroundPic" + jsonPara, "");
                    }
                } else {
                    // Returns as soon as a pass finds none of the four markers.
                    return oneLine;
                }
            }
            return oneLine;
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Strips barcode, QR code and picture markers first, then appends the template tag, so the tag
     * itself is never scanned for markers.
     */
    public String printTxtModelAsTxtStrWithMbmc(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        try {
            String middleResultWithoutMbmc = printTxtModelAsTxtStr(pBiz, pgsmc, printHeaderForEachPage, printFooterForEachPage);
            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
            String mbmcTail = "<!--dw-mbmc:" + mbmc + "-->";
            return middleResultWithoutMbmc + mbmcTail;
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Default flags; failures from the inner call are wrapped again.
     */
    public String printTxtModelAsTxtStrWithMbmc(String pBiz, String pgsmc) throws AppException {
        try {
            return printTxtModelAsTxtStrWithMbmc(pBiz, pgsmc, true, true);
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Unlike the WithMbmc variant, this keeps every marker in the text and only appends the
     * template tag.
     */
    public String printTxtModelAsTxtStrWithMbmcAndImgs(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        try {
            String txtToPrint = genTxtPrintMiddleResult(pBiz, pgsmc, printHeaderForEachPage, printFooterForEachPage);
            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
            String mbmcTail = "<!--dw-mbmc:" + mbmc + "-->";
            String txtCache = txtToPrint;
            return txtCache + mbmcTail;
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Default flags, wrapped in the same way as the other short overloads.
     */
    public String printTxtModelAsTxtStrWithMbmcAndImgs(String pBiz, String pgsmc) throws AppException {
        try {
            return printTxtModelAsTxtStrWithMbmcAndImgs(pBiz, pgsmc, true, true);
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Turns an intermediate string, such as one from printTxtModelAsTxtStrWithMbmcAndImgs, into
     * Lodop commands and a preview while keeping its template tag.
     */
    public String resolveTxtStrToHTML(String txtPrintMiddleResult) throws Exception {
        if (txtPrintMiddleResult == null || "".equals(txtPrintMiddleResult)) {
            throw new AppException("传入函数resolveTxtStrToHTML的TXT打印中间结果【txtPrintMiddleResult】为空，请检查!");
        }
        String mbmcDefine = "";
        // The kept definition runs from the first name tag to the first "-->" after it. It is
        // appended again after rendering so the result still names its template.
        if (txtPrintMiddleResult.indexOf("<!--dw-mbmc:") != -1) {
            mbmcDefine = txtPrintMiddleResult.substring(txtPrintMiddleResult.indexOf("<!--dw-mbmc:"), txtPrintMiddleResult.indexOf("-->", txtPrintMiddleResult.indexOf("<!--dw-mbmc:")) + 3);
            // Every tag is removed from the text being parsed, so with two tags only the first one
            // reappears in the output.
            txtPrintMiddleResult = txtPrintMiddleResult.replaceAll("<!--dw-mbmc:.*?-->", "");
        }
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtPrintMiddleResult);
        String lodopCommandStr = absolutePositionPrint.genLodopCommand();
        String htmlPreviewStr = "<!--dw-htmlpreviewstr-begin-->" + absolutePositionPrint.genPreviewHTML() + "<!--dw-htmlpreviewstr-end-->";
        // The layout matches the private printWithTxtModel: command, marked preview, then the
        // template tag, which is left empty when the input had none.
        return lodopCommandStr + htmlPreviewStr + mbmcDefine;
    }

}
