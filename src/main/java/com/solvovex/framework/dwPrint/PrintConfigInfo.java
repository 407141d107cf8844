/*
 * Holds the settings for one print job as a serializable bean: the format file by name, path and
 * raw bytes, the dialog and printer choice, the page layout with fixed top and bottom row ranges,
 * summing and grouping switches, the print data and title, and column codes and names. Nearly
 * every value is a string, including switches such as "true" and "false" and row numbers such as
 * "0". Nothing here parses or checks them.
 */
package com.solvovex.framework.dwPrint;

import java.io.Serializable;

public class PrintConfigInfo implements Serializable {
	/**
	 * The fixed value keeps serialized instances readable after the class changes, as long as the
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 7091562912294591423L;
	private String fileName;
    private String filePath;
    private String filePathPrefix;//类型为Picture时，打印格式文件内图片地址的前缀
    /**
     * Starts as "true" from the constructor, not from a field initializer.
     */
    private String displayDlg;
    /**
     * Raw format-file content. The setter and getter pass the same array reference, so later
     * changes to the array show through.
     */
    private byte[] fileContent;
    private String printStyle;
    private String printDirectH;//是否指定本地打印机打印，缺省为false：即不指定，由用户自定义选择。
    /**
     * Has no default and stays null until set, as do fileName, filePath, filePathPrefix,
     * printStyle and paggingPrint.
     */
    private String rowsPerPage;
    /**
     * All four fixed-row bounds default to "0".
     */
    private String fixedTopBeginRow = "0";
    private String fixedTopEndRow = "0";
    private String fixedBottomBeginRow = "0";
    private String fixedBottomEndRow = "0";
    private String tblInvoice = "false";
    /**
     * These switches default to the empty string, so reading one before it is set gives "" rather
     * than null; paggingPrint is the exception and stays null.
     */
    private String pageSum = "";
    private String sum = "";
    private String groupSum = "";
    private String paggingPrint;
    private String groupPrint = "";
    private String subfieldPrint = "";
    private String havePageNo = "";
    private String printData = "";
    private String printTitle = "";
    /**
     * colCode and colName start as null and colNum starts at 0. colNum is stored on its own and is
     * not derived from the length of either array.
     */
    private String[] colCode = null;
    private String[] colName = null;
    private int colNum = 0;

    /**
     * Only displayDlg and printDirectH get values here; every other field keeps its initializer or
     * null.
     */
    public PrintConfigInfo() {
        displayDlg = "true";
        printDirectH = "false";
    }

    public String getDisplayDlg() {
        return displayDlg;
    }

    public void setDisplayDlg(String displayDlg) {
        this.displayDlg = displayDlg;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    public String getPrintStyle() {
        return printStyle;
    }

    public void setPrintStyle(String printStyle) {
        this.printStyle = printStyle;
    }

    public String getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(String rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    public String getFixedTopBeginRow() {
        return fixedTopBeginRow;
    }

    public void setFixedTopBeginRow(String fixedTopBeginRow) {
        this.fixedTopBeginRow = fixedTopBeginRow;
    }

    public String getFixedTopEndRow() {
        return fixedTopEndRow;
    }

    public void setFixedTopEndRow(String fixedTopEndRow) {
        this.fixedTopEndRow = fixedTopEndRow;
    }

    public String getFixedBottomBeginRow() {
        return fixedBottomBeginRow;
    }

    public void setFixedBottomBeginRow(String fixedBottomBeginRow) {
        this.fixedBottomBeginRow = fixedBottomBeginRow;
    }

    public String getFixedBottomEndRow() {
        return fixedBottomEndRow;
    }

    public void setFixedBottomEndRow(String fixedBottomEndRow) {
        this.fixedBottomEndRow = fixedBottomEndRow;
    }

    public String getTblInvoice() {
        return tblInvoice;
    }

    public void setTblInvoice(String tblInvoice) {
        this.tblInvoice = tblInvoice;
    }

    public String getPageSum() {
        return pageSum;
    }

    public void setPageSum(String pageSum) {
        this.pageSum = pageSum;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getGroupSum() {
        return groupSum;
    }

    public void setGroupSum(String groupSum) {
        this.groupSum = groupSum;
    }

    public String getPaggingPrint() {
        return paggingPrint;
    }

    public void setPaggingPrint(String paggingPrint) {
        this.paggingPrint = paggingPrint;
    }

    public String getGroupPrint() {
        return groupPrint;
    }

    public void setGroupPrint(String groupPrint) {
        this.groupPrint = groupPrint;
    }

    public String getSubfieldPrint() {
        return subfieldPrint;
    }

    public void setSubfieldPrint(String subfieldPrint) {
        this.subfieldPrint = subfieldPrint;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public String getHavePageNo() {
        return havePageNo;
    }

    public void setHavePageNo(String havePageNo) {
        this.havePageNo = havePageNo;
    }

    public String getPrintTitle() {
        return printTitle;
    }

    public void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

    public String[] getColCode() {
        return colCode;
    }

    public void setColCode(String[] colCode) {
        // Stores the caller's array itself, not a copy.
        this.colCode = colCode;
    }

    public String[] getColName() {
        return colName;
    }

    public void setColName(String[] colName) {
        this.colName = colName;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public String getFilePathPrefix() {
        return filePathPrefix;
    }

    public void setFilePathPrefix(String filePathPrefix) {
        this.filePathPrefix = filePathPrefix;
    }


    /**
     * 功能描述：设置是否指定本地打印机打印（true - 指定，false - 不指定由用户选择）
     *
     * @param printDirectH 是否指定本地打印机打印
     */
    public void setPrintDirectH(String printDirectH) {
        this.printDirectH = printDirectH;
    }

    public String getPrintDirectH() {
        return printDirectH;
    }
}
