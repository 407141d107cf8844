/*
 * Evaluates sum over a template rectangle given as start column, start row, end column and end
 * row, plus break-column and whole-dataset flags. getFunctionResult parses and checks the
 * arguments, then passes the zero-based range to one of two helpers. handleLoopRow reads numbers
 * from the data store bound to a looping row and picks the data rows from paging and break-column
 * settings. handleNoLoopRow adds the rendered results of ordinary template cells. Both return NaN
 * when nothing was added, which becomes an empty string, and parse or lookup failures are logged
 * to the sheet and also yield an empty string.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.parse.ParseException;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

/**
 * 对以逗点号（','）隔开的六个参数指定的区域求和（支持循环行求和）
 * 终点坐标一定要大于或等于起点坐标
 * 第 1个参数是求和的起点坐标--列
 * 第 2个参数是求和的起点坐标--行
 * 第 3个参数是求和的终点坐标--列
 * 第 4个参数是求和的终点坐标--行
 * 第 5个参数标识是否按照断列求和
 * 第 6个参数标识是否对数据集的全部数据求和
 */
public class SumCellElement extends FunctionCellElement {
    public SumCellElement() {
        this.operator = "sum";
    }

    @Override
    public String getFunctionResult(PrintInfo pInfo) {
        String result = null;
        StringBuffer s = new StringBuffer();
        if (functionPara == null) {
            result = null;
        } else {
            String content = functionPara.trim();
            ExcelCell ec = this.getParentCell();
            ExcelSheet es = ec.getParentSheet();
            String op = this.getOperator();
            CellElement vl = (CellElement) this.getValue();
            int clmn = ec.getMColumnId();
            int row = ec.getMRowId();
            // Context text for every error message below. It uses the cell's row and column ids as
            // stored and includes the evaluated inner value element.
            s.append("在模板文件中，行：[").append(row).append("],列：[")
                    .append(clmn).append("]")
                    .append(op).append("(").append(vl.getResult(pInfo)).append(")");
            String[] str = null;
            double sum;
            int length;
            try {
                str = ParseTool.getStr(content);
                length = str.length;
                // The count check only logs an error; evaluation still continues and reads six
                // entries.
                if (length < 0 || 6 < length) {
                    es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
                }
                // Arguments are one-based; subtracting 1 gives the values passed to the helpers,
                // so an argument of 3 becomes 2.
                int firstClmn = Integer.valueOf(str[0]).intValue() - 1;
                int firstRow = Integer.valueOf(str[1]).intValue() - 1;
                int secondClmn = Integer.valueOf(str[2]).intValue() - 1;
                int secondRow = Integer.valueOf(str[3]).intValue() - 1;
                // Boolean.valueOf yields true only for the text true in any letter case; anything
                // else, such as yes or 1, is false.
                boolean isBreakColumn = Boolean.valueOf(str[4]).booleanValue();
                boolean isTotalPage = Boolean.valueOf(str[5]).booleanValue();
                // A reversed range is rejected and returns null, unlike the later failures, which
                // return an empty string.
                if (firstClmn > secondClmn || firstRow > secondRow) {
                    es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
                    return result;
                }
                // The loop flag comes from the body row at index firstRow - 1, the same offset
                // handleNoLoopRow applies to its rows.
                ExcelRow er = es.getExcelBody().get(firstRow - 1);
                boolean isLoopRow = er.isLoop();
                try {
                    if (isLoopRow) { //处理循环行的求和
                        sum = handleLoopRow(firstClmn, firstRow,
                                secondClmn, secondRow,
                                isBreakColumn, isTotalPage, pInfo);
                    }
                    else {
                        sum = handleNoLoopRow(firstClmn, firstRow,
                                secondClmn, secondRow,pInfo);
                    }
                }
                catch (PrinterAssembleException e) {
                    es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
                    return "";
                }catch (AppException e) {
                    es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString() + "在从数据集中取数据时出错！");
                    return "";
                }
            } catch (ParseException | NumberFormatException e) {
                es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
                return "";
            }
            // NaN means no value was added, for example when every data value was null, so the
            // cell shows nothing. Otherwise String.valueOf gives text such as 12.5 or 3.0.
            if (Double.isNaN(sum)) {
                result = "";
            }
            else {
                result = String.valueOf(sum);
            }
        }
        return result;
    }
    /**
     * Sums dataset values for a looping row. It finds the data set element bound to startRow and
     * works out the half-open data row range from startRowNum to endRowNum. It then adds, for each
     * row in that range, the values of every template column from startColumn to endColumn, mapped
     * to dataset column names.
     */
    private double handleLoopRow(int startColumn, int startRow,
                                 int endColumn, int endRow,
                                 boolean isBreakColumn, boolean isTotalPage,PrintInfo pInfo)
                                 throws PrinterAssembleException, AppException {
        PrintInfo pi = pInfo;
        double sum = Double.NaN;
        ExcelCell ec = getParentCell();
        ExcelSheet es = ec.getParentSheet();
        //获取断列信息
        int breakColumnNum = 1;
        // The data set and its store are resolved from the start row only, so the whole range is
        // read from this one store.
        DataSetElement dse = ec.getParentPage().getPageSettings().
                getDataSetElementByRowid(startRow);
        String dsname = dse.getDsName();
        DataStore vds = dse.getDataStore(dsname,pi);
        int startRowNum;
        int endRowNum;
        // A single cell sums that column over the current page or the whole dataset. Several
        // columns on one row sum only this cell's data row. Several rows reuse the page-range
        // logic below.
        if (startRow == endRow) {
        	if (startColumn==endColumn) {
        		//获取循环集合信息
                int rowid = dse.getRowId();
                int loopsize = es.getLoopSizeFromRowid(rowid);
                // An empty loop returns NaN, so the caller shows an empty string.
                if (loopsize <= 0) {
                    return sum;
                }
                BreakColumn bc = ec.getParentPage().getPageSettings().
                        getBreakColumn(rowid);
                if (bc == null) {
                    breakColumnNum = 1;
                }
                else {
                    breakColumnNum = bc.getBreakColumns();
                }
                boolean isPageBreak = es.isPageBreak();
                int linesPerPage = es.getLinesPerPage();
                int currentPageNum = ec.getParentPage().getCurrentPage();
                // Data rows already consumed by earlier pages: page 3 with 20 lines per page and 2
                // break columns gives 2*20*2 = 80.
                int preDslines = (currentPageNum - 1) * linesPerPage *
                                 breakColumnNum;
                int dsTotalLines = vds.rowCount();
                if (isTotalPage) {
                    startRowNum = 0;
                    endRowNum = dsTotalLines;
                }
                else {
                    // In break-column mode the start moves past preDslines by an offset.
                    // ParseTool.getDivTop computes that offset from how far this cell lies beyond
                    // the break column's end column and from the break column length.
                    if (isBreakColumn && bc != null) {
                        int diff = getParentCell().getColumnId() -
                                   bc.getEndColumn();
                        int bclen = bc.getBreakColumnLen();
                        int currentBcnum;
                        if (diff <= 0) {
                            currentBcnum = 0;
                        }
                        else {
                            currentBcnum = ParseTool.getDivTop(diff,
                                    bclen);
                        }
                        startRowNum = preDslines + currentBcnum;
                        // With page breaks the span is one page, linesPerPage * breakColumnNum
                        // rows. Without them the span is getDivTop(dsTotalLines, breakColumnNum) *
                        // breakColumnNum.
                        if (isPageBreak) {
                            endRowNum = startRowNum +
                                        linesPerPage * breakColumnNum;
                        }
                        else {
                            int lpp = ParseTool.getDivTop(dsTotalLines,
                                             breakColumnNum);
                            endRowNum = startRowNum + lpp * breakColumnNum;
                        }
                    }
                    else {
                        startRowNum = preDslines;
                        endRowNum = dsTotalLines;
                        // Page breaks cap the end at one page's worth. With 80 earlier rows, 20
                        // lines and 2 break columns the cap is 120, so a 100-row dataset ends at
                        // 100 and a 200-row one at 120.
                        if (isPageBreak) {
                            int maxPagelines = startRowNum +
                                    linesPerPage * breakColumnNum;
                            if (maxPagelines < dsTotalLines) {
                                endRowNum = maxPagelines;
                            }
                        }
                    }
                }
        	} else {
        		// Several columns on one row: only the data row bound to this cell is summed.
        		startRowNum = ec.getDsRowId();
                endRowNum = startRowNum+1;
        	}
        }
        else {
            //获取循环集合信息
            int rowid = dse.getRowId();
            // Several rows: the same loop size, break column and range rules as the single-cell
            // case above.
            int loopsize = es.getLoopSizeFromRowid(rowid);
            if (loopsize <= 0) {
                return sum;
            }
            BreakColumn bc = ec.getParentPage().getPageSettings().getBreakColumn(rowid);
            if (bc == null) {
                breakColumnNum = 1;
            } else {
                breakColumnNum = bc.getBreakColumns();
            }
			boolean isPageBreak = es.isPageBreak();
			int linesPerPage = es.getLinesPerPage();
			int currentPageNum = ec.getParentPage().getCurrentPage();
			int preDslines = (currentPageNum - 1) * linesPerPage * breakColumnNum;
			int dsTotalLines = vds.rowCount();
			if (isTotalPage) {
				startRowNum = 0;
				endRowNum = dsTotalLines;
			} else {
				if (isBreakColumn && bc != null) {
					int diff = getParentCell().getColumnId() - bc.getEndColumn();
					int bclen = bc.getBreakColumnLen();
					int currentBcnum;
					if (diff <=0) {
						currentBcnum = 0;
					} else {
						currentBcnum = ParseTool.getDivTop(diff, bclen);
					}
					startRowNum = preDslines + currentBcnum;
					if (isPageBreak) {
						endRowNum = startRowNum + linesPerPage * breakColumnNum;
					} else {
						int lpp = ParseTool.getDivTop(dsTotalLines, breakColumnNum);
						endRowNum = startRowNum + lpp*breakColumnNum;
					}
				} else {
					startRowNum = preDslines;
					endRowNum = dsTotalLines;
					if (isPageBreak) {
						int maxPagelines = startRowNum +linesPerPage * breakColumnNum;
						if (maxPagelines < dsTotalLines) {
							endRowNum = maxPagelines;
						}
					}
				}
			}

        }
        double tmpsum = 0.0;
        for (int i = startRowNum;i<endRowNum;i++) {
        	// Rows past the end of the data store stop the loop, so an end computed beyond the
        	// data does no harm.
        	if (i>= vds.rowCount()) {
        		break;
        	}
            for (int j = startColumn; j <= endColumn; j++) {
            	// Each template column is mapped to its dataset column name through the start
            	// row's binding.
            	String cname = dse.getColumnName(j, startRow, dsname);
            	try {
					Object obj = vds.getObject(i,cname);
					// Null values are skipped. A non-numeric value throws NumberFormatException,
					// which is reported below as a missing row or column.
					if (obj != null) {
						tmpsum += Double.parseDouble(obj.toString());
						sum = tmpsum;
					}
                } catch (AppException e) {
					// The lookup error is replaced by a new AppException without its detail, and
					// the caller reports it as a data set read error.
					throw new AppException();
				} catch (Exception e) {
					throw new PrinterAssembleException("数据集["+
							dsname+"]中不存在第["+ i +"]行的["+cname+"]列!");
				}
            }
            // With the break-column flag, only every breakColumnNum-th data row is read: starting
            // at 1 with 3 break columns visits 1, 4 and 7. With no break column, breakColumnNum is
            // 1 and every row is read.
            if (isBreakColumn) {
            	i = i + breakColumnNum-1;
            }
        }

        return sum;
    }
    /**
     * Sums an ordinary block by rendering each template cell with getResultString and parsing the
     * text as a double. Rows are read at body index i - 1 and columns at cell index j. Empty cell
     * slots are skipped, any cell that fails or does not parse aborts with
     * PrinterAssembleException, and NaN is returned if no cell was added.
     */
    private double handleNoLoopRow(int startColumn, int startRow,
                                   int endColumn, int endRow,
                                   PrintInfo pi) throws PrinterAssembleException{
        double sum = Double.NaN;
        double tmp = 0.0;
        ArrayList<?> excelBody = getParentCell().getParentSheet().getExcelBody();
        for (int i = startRow; i <= endRow; i++) {
            ExcelRow excelRow = (ExcelRow) excelBody.get(i - 1);
            ArrayList<?> cells = excelRow.getCells();
            for (int j = startColumn; j <= endColumn; j++) {
                ExcelCell cell = (ExcelCell)cells.get(j);
                if (cell == null) {
                    continue;
                }
                /**
                 * 对每个列值进行累加求和
                 */
                String value = null;
                try {
                    value = cell.getResultString(pi);
                    tmp += Double.parseDouble(value);
                    sum = tmp;
                }
                catch (Exception e) {
                	throw new PrinterAssembleException("处理普通行求和时出错！");
                }
            }
        }
        return sum;
    }

}
