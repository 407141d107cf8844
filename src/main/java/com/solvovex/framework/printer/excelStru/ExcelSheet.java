/*
 * Loads one worksheet of a print template workbook, read through JExcelApi, into an in-memory
 * model and answers layout questions about it. genExcelSheet fixes the load order. Cell A1 is
 * parsed as a $CONF{key=value;...} string that sets overprint, forced paging, loop lines per page,
 * column breaks, grouping and loop row ranges. Every later row becomes an ExcelRow of ExcelCell
 * objects built by a CellParser that is given this sheet. Then settings and merged ranges are
 * copied and the configured loop rows are matched to body rows by row id. Configuration problems
 * go to the parse error list instead of being thrown, and page counts come from the first
 * registered data set.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.CellParser;
import com.solvovex.framework.printer.parse.ParseException;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.write.WritableCellFormat;

/**
 * 由jexcelapi读取出来的模板文件内容。
 */
public class ExcelSheet {
    /**
     * Only set and read through its accessors; the load methods never fill it in.
     */
    private String fileName;
    /**
     * Single-entry map from data set name to column, built from the grouping key; null until that
     * key is parsed, and each parse replaces the whole map.
     */
    private HashMap<String, String> groupColumns;
    /**
     * This and the next three lists are kept duplicate-free in first-seen order by their add
     * methods.
     */
    private ArrayList<String> variableSet = new ArrayList<String>();
    private ArrayList<String> functionSet = new ArrayList<String>();
    private ArrayList<String> parseErrorSet = new ArrayList<String>();
    private ArrayList<String> asmErrorSet = new ArrayList<String>();
    //分页设置
    private boolean isOverPrint;
    /**
     * When false, getTotalPages returns 1 whatever the data size; stays false if the configuration
     * cell is missing or bad.
     */
    private boolean isPageBreak;
    //循环体相关属性
    private int linesPerPage;
    /**
     * One inner list per configured {start,end} range; each placeholder row holds only a 0-based
     * row id and a loop flag until setLoopBodyToSheet hands it the cells of the matching body row.
     */
    private ArrayList<ArrayList<ExcelRow>> loopBodys = new ArrayList<ArrayList<ExcelRow>>();
    /**
     * Merged ranges exactly as jxl reports them for the sheet.
     */
    private Range[] mergedCells;

    /**
     * One row per sheet row after the first, so the sheet row with index i sits at list position i
     * - 1.
     */
    private ArrayList<ExcelRow> excelBody = new ArrayList<ExcelRow>();

    //数据对象
    private ArrayList<DataSetElement> dataSet = new ArrayList<DataSetElement>();

    /**
     * Replaced during loading: genRowColumnFromSheet stores a copy, then genExcelSheet stores the
     * sheet's own settings object.
     */
    private SheetSettings settings = new SheetSettings();
    /**
     * setBreakColumnList(String) appends to this list, and page counting reads only its first
     * entry.
     */
    private ArrayList<BreakColumn> breakColumnList = new ArrayList<BreakColumn>();
    
    public Range[] getMergedCells() {
        return mergedCells;
    }

    public void setMergedCells(Range[] mergedCells) {
        this.mergedCells = mergedCells;
    }

    private void setExcelBody(ArrayList<ExcelRow> excelBody) {
        this.excelBody = excelBody;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private void setOverPrint(boolean isOverPrint) {
        this.isOverPrint = isOverPrint;
    }

    private void setPageBreak(boolean isPageBreak) {
        this.isPageBreak = isPageBreak;
    }

    private void setLinesPerPage(int linesPerPage) {
        this.linesPerPage = linesPerPage;
    }

    private void setLoopBodys(ArrayList<ArrayList<ExcelRow>> loopBodys) {
        this.loopBodys = loopBodys;
    }

    /**
     * 将变量放入变量集合
     * @param vName : 变量名称
     */
    public void addVariableIntoSet(String vName) {
        // A linear contains check keeps each name once, in the order first added; a null name is
        // stored once like any other value.
        ArrayList<String> list = getVariableSet();
        boolean exists = list.contains(vName);
        if (!exists) {
            variableSet.add(vName);
        }
    }

    public ArrayList<String> getVariableSet() {
        return variableSet;
    }

    /**
     * Appends without a duplicate check; the string overload does the name lookup before calling
     * this.
     */
    public void addDataSetName(DataSetElement dse) {
        dataSet.add(dse);
    }

    public void addDataSetName(String dsname, String columnName, int columnId,
        int rowid) {
        // Blank names or a negative row or column id make the whole call a no-op.
        if ((dsname != null) && !"".equals(dsname) &&
                (columnName != null) && !"".equals(columnName) &&
                ((columnId >= 0) && (rowid >= 0))) {
            ArrayList<DataSetElement> list = getDataSet();

            DsNameColumn dnc = new DsNameColumn();
            dnc.setDsname(dsname);
            dnc.setDscolumn(columnName);
            dnc.setMColumnId(columnId);
            dnc.setMRowId(rowid);

            // Three cases follow: an unknown data set gets a new element holding this column; a
            // known set with a new column gets the column appended; a known set and column is
            // ignored, so the first occurrence wins.
            boolean exists = existsInDataSet(dsname);

            //存在于数据集中
            if (exists) {

                //存在于DataSetElement的columnlist列表中。
                boolean flag = existsInDseOfDataset(dsname, columnName);

                //没有这个对象
                if (!flag) {
                    // Cannot be -1 here, since existsInDataSet just found the same name with the
                    // same scan.
                    int index = findInDataset(dsname);

                    if (index >= 0) {
                        DataSetElement dse = list.get(index);

                        //把新创建的DsNameColumn对象放入至columnlist列表中
                        dse.setColumnlist(dnc);
                    }
                }
            } else {
                //创建一个dsnamecolumn集合arraylist,并把创建的DsNameColumn放入其中，
                //用于放入新创建的DataSetElement类的columnlist属性
                ArrayList<DsNameColumn> column = new ArrayList<DsNameColumn>();
                column.add(dnc);

                //将此DataSetElement放入数据集列表中。
                DataSetElement dse = new DataSetElement(dsname, rowid, column);
                // The new element's row id is the row of the first column reference seen for this
                // data set; getPagesByPageBreak uses it to find the loop body size.
                addDataSetName(dse);
            }
        }
    }

    /**
     * 判断数据集列表中是否存在
     * @param dsname：数据集名称
     */
    private boolean existsInDataSet(String dsname) {
        // Linear scan by name; a blank name gives false.
        boolean exists = false;

        if ((dsname != null) && !"".equals(dsname)) {
            ArrayList<DataSetElement> list = getDataSet();

            for (int i = 0; i < list.size(); i++) {
                DataSetElement dse = list.get(i);
                String name = dse.getDsName();

                //如果存在
                if (dsname.equals(name)) {
                    exists = true;

                    break;
                }
            }
        }

        return exists;
    }

    /**
     * 判断DataSetElement对象的columnlist列表中是否存在dnc对象
     * @param dsname：数据集名称
     * @param columnName：数据集中列名
     */
    private boolean existsInDseOfDataset(String dsname, String columnName) {
        // Finds the element through findInDataset, then scans its columns by name; false for blank
        // arguments or an unknown data set.
        boolean exists = false;

        if ((dsname != null) && !"".equals(dsname) && (columnName != null) &&
                !"".equals(columnName)) {
            int index = findInDataset(dsname);

            ArrayList<DataSetElement> list = getDataSet();

            if (index >= 0) {
                DataSetElement dse = list.get(index);
                ArrayList<DsNameColumn> array = dse.getColumnlist();

                for (int i = 0; i < array.size(); i++) {
                    DsNameColumn dnc = array.get(i);
                    String cname = dnc.getDscolumn();

                    if (columnName.equals(cname)) {
                        exists = true;

                        break;
                    }
                }
            }
        }

        return exists;
    }

    /**
     * 查询数据集名在数据集List中的位置。
     */
    private int findInDataset(String dsname) {
        // Position of the first element with an equal name, or -1 when absent or blank; positions
        // stay stable because elements are only ever appended.
        int index = -1;

        if ((dsname != null) && !"".equals(dsname)) {
            ArrayList<DataSetElement> list = getDataSet();

            for (int i = 0; i < list.size(); i++) {
                DataSetElement dselmnt = list.get(i);
                String name = dselmnt.getDsName();

                if (dsname.equals(name)) {
                    index = i;
                    break;
                }
            }

            return index;
        } else {
            return index;
        }
    }

    public void addFuncIntoSet(String fName) {
        ArrayList<String> list = getFunctionSet();
        boolean exists = list.contains(fName);
        if (!exists) {
            functionSet.add(fName);
        }
    }

    public ArrayList<String> getFunctionSet() {
        return functionSet;
    }

    public void addParseErrIntoSet(String errName) {
        ArrayList<String> list = getParseErrSet();
        boolean exists = list.contains(errName);
        if (!exists) {
            parseErrorSet.add(errName);
        }
    }

    public ArrayList<String> getParseErrSet() {
        return parseErrorSet;
    }

    public void addAsmErrIntoSet(String errName) {
        ArrayList<String> list = getAsmErrSet();
        boolean exists = list.contains(errName);
        if (!exists) {
            asmErrorSet.add(errName);
        }
    }

    public ArrayList<String> getAsmErrSet() {
        return asmErrorSet;
    }

    /**
     * 解析打印模板的第一个单元格。
     */
    private void getParas(String configurations) {
        // A valid cell has "$" at position 0, then a keyword, then "{", as in
        // "$CONF{套打=true;循环体行数=10}": conf is "CONF", and the text up to the matching closing brace
        // goes to putParas. Any other shape records an error and leaves every setting at its
        // default: false flags, 0 lines, no loop bodies, no column breaks.
        StringBuffer sb = new StringBuffer(configurations);
        int dollarPos = sb.indexOf("$");
        int blBracePos = sb.indexOf("{");

        if ((dollarPos == 0) && (blBracePos > 0)) {
            String conf = sb.substring(dollarPos + 1, blBracePos);

            if ("CONF".equals(conf)) {
                int brBracePos = ParseTool.getMatchedBracePos(sb.toString(),
                        "{", "}");

                // A negative position from ParseTool is taken to mean no matching closing brace.
                if (brBracePos < 0) {
                    addParseErrIntoSet("读取模板文件中配置时出错：配置文件内容为" +
                        "\"" + sb.toString() + "\" ! ");
                } else {
                    String confContent = sb.substring(blBracePos + 1,
                            brBracePos);
                    try {
                        putParas(confContent);
                    } catch (ParseException e) {
                        addParseErrIntoSet("读取模板文件中配置时出错：" +
                            e.getMessage());
                    }
                }
            } else {
                addParseErrIntoSet("读取模板文件中配置时出错：关键字不是CONF,而是[" +
                    conf + "]! ");
            }
        } else {
            String content = sb.toString();
            if ((content == null) || "".equals(content)) {
                // An empty cell is reported with a placeholder word so the message is not blank.
                content = "空";
            }

            addParseErrIntoSet("模板中第一个单元格没有配置参数或配置出错，其内容为：\"" +
                content + "\",将实行默认设置！");
        }
    }

    /**
     * 将打印模板第一个单元格中参数解析放入相关需要参数中
     *
     */
    private void putParas(String configs) throws ParseException {
        // Items are split on ";", so no value may contain ";". Each item must be key=value with a
        // non-empty key before the first "=", keys are compared ignoring case against the fixed
        // set below, and an item that matches none throws.
        if ((configs != null) && !"".equals(configs)) {
            String[] array = configs.split(";");

            for (int i = 0; i < array.length; i++) {
                String item = array[i];
                boolean flag = true; //判断是否有该关键字，默认没有

                int sym = item.indexOf("=");

                // -1 means no "=" and 0 means an empty key; both are rejected.
                if (sym <= 0) {
                    throw new ParseException(
                        "解析配置时，取=出错，\"=\"可能为大写！");
                }

                String conf = item.substring(0, sym);

                if (conf.equalsIgnoreCase("套打")) {
                    flag = false;

                    String bln = item.substring(sym + 1);

                    if ("true".equalsIgnoreCase(bln)) {
                        setOverPrint(true);
                    } else if ("false".equalsIgnoreCase(bln)) {
                        setOverPrint(false);
                    } else {
                        // An unrecognised value still sets false before throwing, so the flag ends
                        // false.
                        setOverPrint(false);
                        throw new ParseException("解析套打错误，其内容为：\"" +
                            item + "\",将默认处理为FALSE！ ");
                    }
                }
                if (conf.equalsIgnoreCase("分栏")) {
                    flag = false;

                    String content = item.substring(sym + 1);
                    try {
                        // The value is passed whole, outer braces included.
                        setBreakColumnList(content);
                    } catch (Exception e) {
                        throw new ParseException("解析分栏错误，其内容为：\"" +
                            item + "\" ！ ");
                    }
                }
                if (conf.equalsIgnoreCase("分组")) {
                    flag = false;
                    // Grouping uses the first "{" and first "}" in the item and splits on the
                    // first ".", so "分组={ds.col}" maps "ds" to "col"; a missing closing brace or
                    // dot makes substring throw, reported as ParseException.
                    int start = item.indexOf("{");
                    int end = item.indexOf("}");

                    try {
                        StringBuffer s = new StringBuffer(item.substring(start +
                                    1, end));
                        int dotPos = s.indexOf(".");
                        String dsName = s.substring(0, dotPos);
                        String dsColumn = s.substring(dotPos + 1);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(dsName, dsColumn);
                        setGroupColumns(map);
                    } catch (Exception e) {
                        throw new ParseException("解析分组错误，其内容为：\"" +
                            item + "\" ！ ");
                    }
                }
                if (conf.equalsIgnoreCase("强制分页")) {
                    flag = false;

                    String bln = item.substring(sym + 1);

                    if ("true".equalsIgnoreCase(bln)) {
                        setPageBreak(true);
                    } else if ("false".equalsIgnoreCase(bln)) {
                        setPageBreak(false);
                    } else {
                        setPageBreak(false);
                        throw new ParseException("解析强制分页错误，其内容为：\"" +
                            item + "\",将默认处理为FALSE");
                    }
                }
                if (conf.equalsIgnoreCase("循环体行数")) {
                    flag = false;
                    int valueStart = sym + 1;

                    try {
                        // A non-numeric value throws and becomes a ParseException; a value of 0 or
                        // less leaves page counting at 1.
                        int linesPerPage = Integer.valueOf(item.substring(valueStart)).intValue();
                        setLinesPerPage(linesPerPage);
                    } catch (Exception e) {
                        throw new ParseException("解析循环体行数错误，其内容为：\"" +
                            item + "\" ！ ");
                    }
                }
                if (conf.equalsIgnoreCase("循环体")) {
                    flag = false;

                    try {
                        // The whole item, key included, is passed; setLoopBody locates the braces
                        // itself.
                        setLoopBody(item);
                    } catch (Exception e) {
                        throw new ParseException("解析循环体行数错误，其内容为：\"" +
                            item + "\" ！ ");
                    }
                }

                //没有该关键字
                if (flag) {
                    throw new ParseException(
                        "解析配置参数错误，关键字不存在，内容为：\"" + item + "\" ！ ");
                }
            }
        }
    }

    /**
     * Parses "循环体={{3,5},{8,9}}": the outer braces bound "{3,5},{8,9}", and each inner pair gives
     * inclusive 1-based row numbers. {3,5} becomes placeholder rows with ids 2, 3 and 4, the
     * 0-based sheet indices genRowColumnFromSheet gives body rows. A start above its end yields an
     * empty group, the result replaces any earlier list, and blank input changes nothing.
     */
    public void setLoopBody(String loopBody) {
        if ((loopBody != null) && !"".equals(loopBody)) {
            int lBracePos = loopBody.indexOf("{");
            int rBracePos = ParseTool.getMatchedBracePos(loopBody, "{", "}");
            StringBuffer braceContent = new StringBuffer(loopBody.substring(lBracePos +
                        1, rBracePos));

            ArrayList<ArrayList<ExcelRow>> loopBodyList = new ArrayList<ArrayList<ExcelRow>>();

            int braceStartPos = braceContent.indexOf("{");

            while (braceStartPos >= 0) {
                // The first "}" after a group's "{" ends it, so groups cannot nest.
                int braceEndPos = braceContent.indexOf("}", braceStartPos);
                String s = braceContent.substring(braceStartPos + 1,
                        braceEndPos);
                StringBuffer lstItem = new StringBuffer(s);
                int commaPos = lstItem.indexOf(",");

                ArrayList<ExcelRow> listGroup = new ArrayList<ExcelRow>();

                //得到开始位置
                int start = Integer.valueOf(lstItem.substring(0, commaPos))
                                  .intValue();

                //得到结束位置
                int end = Integer.valueOf(lstItem.substring(commaPos + 1,
                            lstItem.length())).intValue();

                for (int k = start; k <= end; k++) {
                    //创建一个表格行
                    ExcelRow row = new ExcelRow();
                    row.setMRowId(k - 1);
                    row.setLoop(true);
                    listGroup.add(row);
                }

                //listBodygroup放入总的循环体中
                loopBodyList.add(listGroup);
                // The search resumes after this group's "}" to find the next group.
                braceStartPos = braceContent.indexOf("{", braceEndPos);
            }

            setLoopBodys(loopBodyList);
        }
    }

    /**
     * 解析表格sheet并将其放入集合之中
     */
    private static ExcelSheet genExcelSheet(Sheet sheet) {
        // getParas must run before setLoopBodyToSheet so the loop ranges exist, and
        // genRowColumnFromSheet must also run before it so there are body rows to match.
        ExcelSheet excelSheet = new ExcelSheet();
        // jxl takes (column, row), so this is cell A1.
        String configurations = sheet.getCell(0, 0).getContents();
        excelSheet.getParas(configurations);

        //根据读取到的sheet解析得到config,body,datasets等配置。
        excelSheet.genRowColumnFromSheet(sheet);

        //得到工作表属性。
        excelSheet.setSettings(sheet.getSettings());

        excelSheet.setMergedCells(sheet.getMergedCells());

        // Last step: marks body rows as loop rows and gives the placeholders their cells.
        excelSheet.setLoopBodyToSheet();

        return excelSheet;
    }

    /**
     * 从第二行起逐个读取单元格，生成表格行集合（第一行为配置）
     */
    private void genRowColumnFromSheet(Sheet sheet) {
        //创建表格行集合
        ArrayList<ExcelRow> excelBody = new ArrayList<ExcelRow>();

        //创建工作表设置对象
        SheetSettings ss = new SheetSettings(sheet.getSettings());

        setSettings(ss);

        // Starts at 1 to skip the configuration row; each row's id is its 0-based sheet index.
        for (int i = 1; i < sheet.getRows(); i++) {
            ExcelRow row = new ExcelRow();
            ArrayList<ExcelCell> list = new ArrayList<ExcelCell>();

            for (int j = 0; j < sheet.getColumns(); j++) {
                // A fresh CellParser per cell, each given this sheet.
                CellParser cellPazer = new CellParser(this);

                Cell c = sheet.getCell(j, i);
                CellType type = c.getType();
                String content;
                
                if (CellType.DATE == type) {
                    DateCell dt = (DateCell) c;
                    // English day and month names in the layout of Date.toString, whatever the
                    // default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.US);
                    // The cell's date is GMT-based. Its GMT fields are taken as local time, the
                    // zone in which the print writes dates, so the template's date and time stay.
                    Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    gmt.setTime(dt.getDate());
                    Calendar local = Calendar.getInstance();
                    local.set(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DATE),
                        gmt.get(Calendar.HOUR_OF_DAY), gmt.get(Calendar.MINUTE), gmt.get(Calendar.SECOND));
                    content = sdf.format(local.getTime());
                } else if (type == CellType.NUMBER) {
                    // The raw double is used, so a cell showing 5 yields "5.0" rather than its
                    // displayed text.
                    content = String.valueOf(((NumberCell) c).getValue());
                } else {
                    // All other cell types use the text jxl displays.
                    content = c.getContents();
                }
                
                CellFormat  cllFormats = c.getCellFormat();
                // The cell is built even for empty content but kept only when the content is
                // non-empty.
                ExcelCell cell = cellPazer.genExcelCell(content, j, i);

                // Empty cells add null so each row list stays aligned with column indexes; readers
                // of the cells must handle nulls.
                if ((c != null) && (content != null) && !"".equals(content)) {
                    // A writable copy of the template cell's format, for use when writing output.
                    WritableCellFormat wcf = new WritableCellFormat(cllFormats);

                    cell.setFormat(wcf);
                    cell.setMColumnId(j);
                    cell.setMRowId(i);
                    cell.setType(type);
                    // Row and column views are stored on each cell so its height and width can be
                    // reproduced.
                    cell.setRowCellViews(sheet.getRowView(i));
                    cell.setColumnCellView(sheet.getColumnView(j));

                    list.add(cell);
                } else {
                    list.add(null);
                }
            }

            row.setMRowId(i);
            row.setCells(list);
            row.setParentSheet(this);
            excelBody.add(row);
        }

        setExcelBody(excelBody);
    }

    /**
     * 默认读取表格的第一个sheet
     */
    public static ExcelSheet readDefaultSheetFromFile(String fileName)
        throws PrinterAssembleException {
        // Sheet index 0, the first sheet in the workbook.
        return readSheetFromFile(fileName, 0);
    }

    /**
     * 读取表格的第SheetNo个sheet
     */
    public static ExcelSheet readSheetFromFile(String fileName, int sheetNo)
        throws PrinterAssembleException {
        // Each call opens the workbook again from the file.
        Workbook book = openExcel(fileName);
        Sheet sheet = book.getSheet(sheetNo);

        return genExcelSheet(sheet);
    }

    /**
     * 读取表格中名为sheetName的sheet
     */
    public static ExcelSheet readSheetFromFile(String fileName, String sheetName)
        throws PrinterAssembleException {
        Workbook book = openExcel(fileName);
        Sheet sheet = book.getSheet(sheetName);

        // jxl returns null for an unknown sheet name, which is turned into an exception here.
        if (sheet == null) {
            throw new PrinterAssembleException("打印模板文件[" + fileName +
                "]中不存在名为[" + sheetName + "]的工作表，请检查！");
        }

        return genExcelSheet(sheet);
    }

    /**
     * 生成WORKBOOK对象
     */
    private static Workbook openExcel(String fileName)
        throws PrinterAssembleException {
        try {
            // Any exception from opening or reading the file becomes a PrinterAssembleException
            // that names the file.
            return Workbook.getWorkbook(new File(fileName));
        } catch (Exception e) {
            throw new PrinterAssembleException("打印模板文件[" + fileName +
                "]不存在或者无法打开，请检查！");
        }
    }

    public ArrayList<ExcelRow> getExcelBody() {
        return excelBody;
    }

    public boolean isOverPrint() {
        return isOverPrint;
    }

    public boolean isPageBreak() {
        return isPageBreak;
    }

    public ArrayList<ArrayList<ExcelRow>> getLoopBodys() {
        return loopBodys;
    }

    public int getLinesPerPage() {
        return linesPerPage;
    }

    public String getFileName() {
        return fileName;
    }

    public ArrayList<DataSetElement> getDataSet() {
        return dataSet;
    }

    /**
     * 将Config获得的循环体设置放入到模板文件中
     */
    private void setLoopBodyToSheet() {
        // For each placeholder row, scans the whole body for rows with the same id, flags them as
        // loop rows and hands their cells to the placeholder. A range reaching past the last sheet
        // row leaves those placeholders without cells, and the cost grows with placeholders times
        // body rows.
        ArrayList<?> loopBody = getLoopBodys();

        if (loopBody != null) {
            for (int i = 0; i < loopBody.size(); i++) {
                ArrayList<?> loopGroup = (ArrayList<?>) loopBody.get(i);

                for (int j = 0; j < loopGroup.size(); j++) {
                    ExcelRow row = (ExcelRow) loopGroup.get(j);
                    int rowId = row.getMRowId();

                    ArrayList<?> body = getExcelBody();

                    for (int k = 0; k < body.size(); k++) {
                        ExcelRow excelRow = (ExcelRow) body.get(k);
                        int excelRowId = excelRow.getMRowId();

                        if (rowId == excelRowId) {
                            excelRow.setLoop(true);
                            row.setCells(excelRow.getCells());
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据循环体首位置信息进行循环体的列表循环，得到整个循环体信息
     */
    public void genLoopBodyList(ExcelRow row, ArrayList<ExcelRow> list) {
        // Adds the given row whether flagged or not, then follows loop-flagged body rows downward
        // by recursion until the first non-loop row or the body's end. Example: start at id 2 with
        // loop rows at ids 3 and 4; obj[2] is id 3 and obj[3] is id 4, then obj[4] is id 5, not a
        // loop row, so it stops. Recursion depth equals the length of the run.
        if (row != null) {
            list.add(row);

            int id = row.getMRowId();

            // The array is rebuilt on each recursive call.
            Object[] obj = getExcelBody().toArray();
            //行号从1开始，故行号即为下一行在表格主体中的下标
            int nextId = id;

            if (nextId < obj.length) {
                ExcelRow excelRow = (ExcelRow) obj[nextId];

                if (excelRow.isLoop()) {
                    genLoopBodyList(excelRow, list);
                }
            }
        }
    }

    public SheetSettings getSettings() {
        return settings;
    }

    public void setSettings(SheetSettings settings) {
        this.settings = settings;
    }

    /**
     * 得到总页数，由打印控制与打印数据集中的总行数共同决定
     */
    public int getTotalPages(PrintInfo pi) {
        // Without forced page break the answer is always 1.
        int pages = 1;
        boolean isPageBreak = isPageBreak();

        //判断是否需要分页
        if (isPageBreak) {
            pages = getPagesByPageBreak(pi);
        }

        return pages;
    }

    /**
     * 分页情况下页数
     */
    private int getPagesByPageBreak(PrintInfo pi) {
        // Stays 1 when lines per page is not positive, no data set is registered, or the loop size
        // is 0; only the first data set and the first column break entry count.
        int pages = 1;

        int linesPerPage = getLinesPerPage();

        //每页的循环体行数
        if (linesPerPage > 0) {
            ArrayList<?> list = getDataSet();

//          循环体对应多个数据集。
            if ((list != null) && (list.size() != 0)) {
                //这里对应的是第一个数据集
                DataSetElement dse = (DataSetElement) list.get(0);

                if (dse != null) {
                    int rowid = dse.getRowId();

                    //获的一行对应的循环体大小
                    int size = getLoopSizeFromRowid(rowid);

                    if (size > 0) {
                        // The row count of the store fetched for this print request drives the
                        // page count.
                        DataStore vds = dse.getDataStore(dse.getDsName(), pi);

                        //获得数据集行总数
                        int dsLines = vds.rowCount();

                        //判断是否分栏
                        ArrayList<BreakColumn> bcl = getBreakColumnList();
                        if ((bcl != null) && (bcl.size() != 0)) {
                            BreakColumn bc = bcl.get(0);
                            int breakClmn = bc.getBreakColumns();
                            if (breakClmn > 1) {
                                int lines = linesPerPage * breakClmn;
                                // Pages are the loop rows needed (data rows times rows per loop
                                // body) divided by rows per page, plus one page when those rows
                                // leave a remainder. Example with 2 columns: 10 lines per page
                                // gives 20 per page; 45 data rows with size 1 give 45/20 = 2,
                                // remainder 5, so 3 pages. An empty data set gives 0 pages, not 1.
                                int tmpPages = ((dsLines * size) / lines);
                                int tmp = (dsLines * size) % lines;

                                if (tmp > 0) {
                                    tmpPages++;
                                }

                                pages = tmpPages;
                            } else {
                                // Single-column case: 10 lines per page, 23 data rows and size 2
                                // give 46 / 10 = 4, remainder 6, so 5 pages.
                                int tmpPages = ((dsLines * size) / linesPerPage);
                                int tmp = (dsLines * size) % linesPerPage;

                                if (tmp > 0) {
                                    tmpPages++;
                                }

                                pages = tmpPages;
                            }
                        }else{
                            // Same formula when no column breaks are defined.
                            int tmpPages = ((dsLines * size) / linesPerPage);
                            int tmp = (dsLines * size) % linesPerPage;

                            if (tmp > 0) {
                                tmpPages++;
                            }

                            pages = tmpPages;
                        }
                    }
                }
            }
        }

        return pages;
    }

    /**
     * 通过与数据集对应的行数获得循环体的个数
     */
    public int getLoopSizeFromRowid(int rowid) {
        // Counts the contiguous run of loop-flagged rows through list positions rowid - 1 and
        // rowid: down from rowid, up from rowid - 1, each stopping at the first non-loop row.
        // Example: loop rows at positions 2, 3 and 4 with rowid 3; down counts 3 and 4, up counts
        // 2, total 3. A negative rowid gives 0.
        int count = 0;

        if (rowid >= 0) {
            //得到excel主体
            ArrayList<?> list = getExcelBody();

            //向下计数
            for (int i = rowid; i < list.size(); i++) {
                ExcelRow row = (ExcelRow) list.get(i);
                boolean isLoop = row.isLoop();

                if (!isLoop) {
                    break;
                }

                count++;
            }

            //向上计数
            for (int i = rowid - 1; i >= 0; i--) {
                ExcelRow row = (ExcelRow) list.get(i);
                boolean isLoop = row.isLoop();

                if (!isLoop) {
                    break;
                }

                count++;
            }
        }

        return count;
    }

    /**
     * 通过数据集名称得到数据集元素
     */
    public DataSetElement getDataSetElementByRowid(String dsname) {
        // Looks up by data set name, not by row id; returns the first match, or null for a blank
        // or unknown name.
        DataSetElement dse = null;

        if ((dsname != null) && !"".equals(dsname)) {
            ArrayList<?> list = getDataSet();

            for (int i = 0; i < list.size(); i++) {
                DataSetElement vdse = (DataSetElement) list.get(i);
                String name = vdse.getDsName();

                if (dsname.equals(name)) {
                    dse = vdse;

                    break;
                }
            }
        }

        return dse;
    }

    /**
     * @return Returns the groupColumns.
     */
    public HashMap<String, String> getGroupColumns() {
        return groupColumns;
    }

    /**
     * @param groupColumns The groupColumns to set.
     */
    public void setGroupColumns(HashMap<String, String> groupColumns) {
        this.groupColumns = groupColumns;
    }

    /**
     * @return Returns the breakColumnList.
     */
    public ArrayList<BreakColumn> getBreakColumnList() {
        return breakColumnList;
    }

    /**
     * @param breakColumnList The breakColumnList to set.
     */
    public void setBreakColumnList(ArrayList<BreakColumn> breakColumnList) {
        this.breakColumnList = breakColumnList;
    }

    /**
     * 把设置的分栏信息放入到breakColumnList集合中
     */
    public void setBreakColumnList(String setting) throws ParseException {
        // Expects "{{a:b=n},...}": the outer braces are stripped and the rest is split on ",".
        // Each piece must be in braces with ":" before "="; the text before ":" and between ":"
        // and "=" each pass through ParseTool.getS, whose result is read as "column,row" integers
        // for the start and end; the text after "=" is the number of columns. Entries are
        // appended, so repeated settings accumulate.
        if ((setting == null) || "".equals(setting)) {
            throw new ParseException("分栏设置没有参数，请检查！");
        }

        if (!(setting.startsWith("{") && setting.endsWith("}"))) {
            throw new ParseException("分栏设置错误，请检查！");
        } else {
            String item = setting;
            String itemtmp = item.substring(1, (item.length() - 1));
            String[] sList = itemtmp.split(",");

            for(int i = 0 ; i<sList.length ; i++) {
                String checkS = sList[i];
                if (!(checkS.startsWith("{") && checkS.endsWith("}"))) {
                    throw new ParseException("分栏设置错误，请检查！");
                }
            
                int coPos = checkS.indexOf(":");
                int eqPos = checkS.indexOf("=");
    
                // Also rejects pieces with neither ":" nor "=", since both indexes are then -1.
                if (coPos >= eqPos) {
                    throw new ParseException("分栏设置错误，请检查！");
                }
                
                String first = checkS.substring(1, coPos);
                String second = checkS.substring(coPos + 1, eqPos);
                String third = checkS.substring(eqPos + 1,
                        checkS.length() - 1);
    
                String pf = ParseTool.getS(first);
                String ps = ParseTool.getS(second);
    
                int dotPosf = pf.indexOf(",");
                // Number or index errors here propagate unchecked; putParas turns them into
                // ParseException.
                int startColumn = Integer.valueOf(pf.substring(0, dotPosf)).intValue();
                int startRow = Integer.valueOf(pf.substring(dotPosf + 1)).intValue();
    
                int dotPoss = ps.indexOf(",");
                int endColumn = Integer.valueOf(ps.substring(0, dotPoss)).intValue();
                int endRow = Integer.valueOf(ps.substring(dotPoss + 1)).intValue();
                int breakColumns = Integer.valueOf(third).intValue();
                // The constructor takes both columns first, then both rows, then the column count.
                BreakColumn bk = new BreakColumn(startColumn,endColumn,startRow,endRow,breakColumns);
                breakColumnList.add(bk);
            }
        }
    
    }

}
