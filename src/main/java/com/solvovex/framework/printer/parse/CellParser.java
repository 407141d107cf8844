/*
 * Turns the text of one template cell into either a plain text cell or an expression cell holding
 * a tree of CellElement objects. Along the way it records on the owning sheet the dataset columns,
 * variables, functions and parse errors it meets. genExcelCell is the entry point: it stores the
 * cell in parentCell, then toParse splits the outer "$X{...}" into a keyword element and its inner
 * content. toParseContent cuts that content into "+"-joined pieces with getFirstCecontent, and
 * genCellElement turns each piece into a keyword, function or text element, recursing into braces
 * and parentheses. Because parentCell is one field shared by all these methods, each cell is fully
 * parsed before the next call to genExcelCell replaces it.
 */
package com.solvovex.framework.printer.parse;

import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelExpressionCell;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.excelStru.ExcelTextCell;
import com.solvovex.framework.printer.excelStru.cellElements.AbsCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.AvgCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.BreakcolumnCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.CellElement;
import com.solvovex.framework.printer.excelStru.cellElements.ConcatCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.CountCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.CurrentPageCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.DatasetCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.IntCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.LenCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.LowerCaseCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.MaxCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.MinCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.PageCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.RangeCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.RoundCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.StringCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.SubstringCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.SumCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.TextCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.TotalPageCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.UpperCaseCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.VariableCellElement;

public class CellParser {
	public CellParser(ExcelSheet parent) {
		parentSheet=parent;
	}
	
	/**
	 * Returns null for null or empty content or a negative row or column. Content whose trimmed
	 * form starts with "$" is parsed as an expression. If parsing fails, the error, with 1-based
	 * row and column, is added to the sheet, and a text cell holding the raw content is returned
	 * instead, so one bad expression does not stop the rest of the template.
	 */
	public ExcelCell genExcelCell(String content, int column, int row) {
		ExcelCell ec = null;
		if ((content != null) && (!"".equals(content)) && (column >= 0)
				&& (row >= 0)) {
			if (ParseTool.isExpression(content)) {
				ExcelExpressionCell excelExpressionCell = new ExcelExpressionCell();
				excelExpressionCell.setOriginalContent(content);
				excelExpressionCell.setMRowId(row);
				excelExpressionCell.setMColumnId(column);
				// Must be set before toParse: every element created below takes this cell as its
				// parent, and dataset registration reads its row and column.
				parentCell=excelExpressionCell;
				try {
					this.toParse(excelExpressionCell);
				} catch (ParseException e) {
					parentSheet.addParseErrIntoSet(
							"模板文件中，第["+(row+1)+"]行，第["+(column+1)+"]列，"+
							             "解析失败的表达式:"+content);
					ExcelTextCell excelTextCell = new ExcelTextCell();
					excelTextCell.setOriginalContent(content);
					excelTextCell.setMRowId(row);
					excelTextCell.setMColumnId(column);
					// This early return skips the setParentSheet call at the end of the method.
					return excelTextCell;
				}

				ec = excelExpressionCell;
			} else {
				ExcelTextCell excelTextCell = new ExcelTextCell();
				excelTextCell.setOriginalContent(content);
				excelTextCell.setMRowId(row);
				excelTextCell.setMColumnId(column);
				ec = excelTextCell;
			}
			ec.setParentSheet(parentSheet);
		}
		return ec;
	}

	/**
	 * Parses the cell's original text and, for an expression cell, stores the resulting element in
	 * it. Any exception from the string parser, including index errors from a missing "{" or ".",
	 * is rethrown as ParseException, which is what lets genExcelCell fall back to a text cell.
	 */
	private CellElement toParse(ExcelCell ec) throws ParseException {
		if (ec == null) {
			return null;
		}
		String eStr = ec.getOriginalContent();

		CellElement ce = null;
		if (eStr != null) { //parse the expression and set the cell.
			try{
			ce = toParse(eStr);
			}catch(Exception e){
				throw new ParseException("解析时出现异常！");
			}
			if (ec instanceof ExcelExpressionCell) {
				((ExcelExpressionCell) ec).setElement(ce);
				ce.setParentCell(parentCell);
			}
		}
		return ce;
	}

	/**
	 * Handles only the outermost keyword. For "$D{ds.name}" the key is "$D", taken from the
	 * letters and digits just before the first "{", and the text up to the matching "}"
	 * ("ds.name") is parsed as the keyword's value. Anything after that matching "}" is ignored.
	 */
	private CellElement toParse(String content) throws ParseException {
		CellElement ce = null;
		if (content == null) {
			return null;
		}
		String cecontent = content.trim();
		if (!cecontent.startsWith("$")) {
			throw new ParseException("要解析的字符串[" + content + "]不符合要求！");
		}
		//$V,$S,$R,$P,$B,$D
		int bLeftBrace = cecontent.indexOf("{");
		String key = "$"
				+ ParseTool.getWordFromExpression(cecontent.substring(0,
						bLeftBrace));
		String bbcontent = getContentFromExpression(cecontent, "{", "}");
		ce = this.toParseReserveWord(key, bbcontent);
		String parentOp=ce.getOperator();
		// When the element's operator is "$P", "$R", "$D" or "$B", the content must be
		// "dataset.column". It is split at the first "." and registered with the sheet together
		// with this cell's position. Without a ".", substring(0, -1) throws, which surfaces as a
		// ParseException.
		if("$P".equalsIgnoreCase(parentOp)
		  ||"$R".equalsIgnoreCase(parentOp)
		  ||"$D".equalsIgnoreCase(parentOp)
		  ||"$B".equalsIgnoreCase(parentOp)){
			int pos=bbcontent.indexOf(".");
			String dsname=bbcontent.substring(0,pos);
			String columnName= bbcontent.substring(pos+1);	 
			int rowid=parentCell.getMRowId();
			int columnid=parentCell.getMColumnId();
			parentSheet.addDataSetName(dsname, columnName,columnid,rowid);
		}
		if("$V".equalsIgnoreCase(parentOp)){
			 // Variable names are recorded in brackets followed by two spaces.
			 parentSheet.addVariableIntoSet("["+bbcontent+"]  ");
		}
		CellElement cetmp = this.toParseContent(bbcontent);
		ce.setValue(cetmp);
		return ce;
	}

	/**
	 * Builds a linked chain of elements from "+"-joined pieces and returns its head; empty content
	 * gives a single empty text element. Example: for "'a'+$V{x}" the first piece is "'a'" (len
	 * 3), the rest "+$V{x}" yields "$V{x}", and len becomes 3+5+1=9, equal to the length, so the
	 * chain is text then variable.
	 */
	private CellElement toParseContent(String content) throws ParseException {
		CellElement ce = null;
		if ((content == null) || ("".equals(content))) {
			TextCellElement tce = new TextCellElement();
			tce.setValue("");
			return tce;
		}
		String sfcontent = getFirstCecontent(content);
		ce = genCellElement(sfcontent); //CellElement object --> ce
		if (ce == null) {
			return null;
		}

		CellElement cetmp = ce;
		int ceclen = content.length();
		int len = sfcontent.length(); // the length of first expression
		// len is the offset of the unparsed rest, and anything there that does not begin with "+"
		// is an error. A trailing "+" leaves an empty piece, for which genCellElement returns
		// null, and the length step then throws.
		while (len < ceclen) {
			String tmpcontent = content.substring(len);
			if (tmpcontent.startsWith("+")) {
				sfcontent = getFirstCecontent(tmpcontent.substring(1));
				CellElement tmpce = genCellElement(sfcontent);
				ce.setNextElement(tmpce);
				ce = tmpce;
				len += sfcontent.length() + 1;
			} else {
				throw new ParseException("要解析的字符串[" + content + "]不符合要求！");
			}

		}
		return cetmp;
	}

	/**
	 * Returns the leading piece of s, trimmed. If s has no "{", "(" or "'" anywhere, the whole
	 * text is one piece. Otherwise a piece starting with "$" ends at its matching "}", one
	 * starting with a letter ends at its matching ")", and one starting with a quote ends at the
	 * next quote. Any other start, or no match, is an error. Example: "sum($D{ds.x})+'y'" gives
	 * "sum($D{ds.x})", ending at index 12.
	 */
	private String getFirstCecontent(String s) throws ParseException {
		String content ;
		int rightBrace = -1;
		if ((s == null) || ("".equals(s))) {
			return null;
		}

		content = s.trim();
		if ((content.indexOf("{") != -1) || (content.indexOf("(") != -1)
				|| (content.indexOf("'") != -1)) {
			if (content.startsWith("$")) {
				rightBrace = ParseTool.getMatchedBracePos(content, "{", "}");
			} else if (Character.isLetter(content.charAt(0))) {
				rightBrace = ParseTool.getMatchedBracePos(content, "(", ")");
			} else if (content.startsWith("'")) {
				rightBrace = content.substring(1).indexOf("'") + 1;
			}
			if (-1 == rightBrace) {
				throw new ParseException("要解析的字符串[" + content + "]不符合要求！");
			}
			return content.substring(0, rightBrace + 1);
		}
		return content;
	}

	/**
	 * Whichever of "{" or "(" comes first, at a position above zero, decides between keyword and
	 * function, unless the piece is quoted text. Otherwise the whole piece, quotes included,
	 * becomes a text element. Inner content is parsed recursively.
	 */
	private CellElement genCellElement(String expression) throws ParseException {
		String eStr = expression;
		CellElement ce = null;
		if (eStr != null) {
			CellElement tmpce;
			int bBracePos = eStr.startsWith("'") ? -1 : eStr.indexOf("{");
			int sBracePos = eStr.startsWith("'") ? -1 : eStr.indexOf("(");
			String key;
			String content;
			if (((sBracePos > bBracePos) && (bBracePos > 0))
					|| ((bBracePos > 0) && (sBracePos < 0))) {
				key = "$"
						+ ParseTool.getWordFromExpression(eStr.substring(0,
								bBracePos));
				content = getContentFromExpression(eStr, "{", "}");
				// Nested keywords are built here without the dataset and variable registration
				// that toParse(String) does for the outermost keyword.
				ce = toParseReserveWord(key, content);
				tmpce = this.toParseContent(content);
				ce.setValue(tmpce);
			} else if (((bBracePos > sBracePos) && (sBracePos > 0))
					|| ((sBracePos > 0) && (bBracePos < 0))) {
				key = ParseTool.getWordFromExpression(eStr.substring(0,
						sBracePos));
				content = getContentFromExpression(eStr, "(", ")");
				ce = toParseFunction(key, content);
				tmpce = this.toParseContent(content);
				ce.setValue(tmpce);
			} else {
				ce = new TextCellElement();
				ce.setValue(eStr);
			}
			// Every element, at any depth, points at the cell currently held in parentCell.
			ce.setParentCell(parentCell);
		}
		return ce;
	}

	/**
	 * Maps the key, in any letter case, to a new element of the matching type; any other key is a
	 * ParseException.
	 */
	private CellElement toParseReserveWord(String key, String content)
			throws ParseException {
		CellElement ce = null;
		if ("$V".equalsIgnoreCase(key)) {
			ce = new VariableCellElement();
		} else if ("$S".equalsIgnoreCase(key)) {
			ce = new StringCellElement();
		} else if ("$R".equalsIgnoreCase(key)) {
			ce = new RangeCellElement();
		} else if ("$P".equalsIgnoreCase(key)) {
			ce = new PageCellElement();	
		} else if ("$D".equalsIgnoreCase(key)) {
			ce = new DatasetCellElement();
		}else if("$B".equalsIgnoreCase(key)){
			ce= new BreakcolumnCellElement();
		}else {
			throw new ParseException("解析错误，不存在关键字！");
		}

		return ce;
	}

	/**
	 * Function names match in any letter case. Each match is recorded on the sheet as its operator
	 * in brackets, so the sheet lists every function the template uses; an unknown name is a
	 * ParseException.
	 */
	private CellElement toParseFunction(String key, String content)
			throws ParseException {
		CellElement ce = null;
		if ("sum".equalsIgnoreCase(key)) {
			ce = new SumCellElement();
		} else if ("avg".equalsIgnoreCase(key)) {
			ce = new AvgCellElement();
		} else if ("min".equalsIgnoreCase(key)) {
			ce = new MinCellElement();
		} else if ("max".equalsIgnoreCase(key)) {
			ce = new MaxCellElement();
		} else if ("count".equalsIgnoreCase(key)) {
			ce = new CountCellElement();
		} else if ("abs".equalsIgnoreCase(key)) {
			ce = new AbsCellElement();
		} else if ("int".equalsIgnoreCase(key)) {
			ce = new IntCellElement();
		} else if ("round".equalsIgnoreCase(key)) {
			ce = new RoundCellElement();
		} else if ("substring".equalsIgnoreCase(key)) {
			ce = new SubstringCellElement();
		} else if ("concat".equalsIgnoreCase(key)) {
			ce = new ConcatCellElement();
		} else if ("lowerCase".equalsIgnoreCase(key)) {
			ce = new LowerCaseCellElement();
		} else if ("upperCase".equalsIgnoreCase(key)) {
			ce = new UpperCaseCellElement();
		} else if ("len".equalsIgnoreCase(key)) {
			ce = new LenCellElement();
		} else if("currentPage".equalsIgnoreCase(key)){
			ce = new CurrentPageCellElement();
		}else if("totalPage".equalsIgnoreCase(key)){
			ce = new TotalPageCellElement();
		}else {
			throw new ParseException("解析错误，不存在内置函数名！");
		}
		parentSheet.addFuncIntoSet("["+ce.getOperator()+"]  ");
		return ce;
	}

	/**
	 * Returns the text between the first leftBrace and its matching rightBrace. For example,
	 * "$D{ds.name}" gives positions 3 and 10 and so "ds.name". With no match, lastPos is -1 and
	 * substring throws.
	 */
	private static String getContentFromExpression(String content,
			String leftBrace, String rightBrace) {
		int firstPos = content.indexOf(leftBrace) + 1;
		int lastPos = ParseTool.getMatchedBracePos(content, leftBrace,
				rightBrace);
		return content.substring(firstPos, lastPos);
	}
	
	/**
	 * Cell being parsed, shared by all parse methods and set by genExcelCell.
	 */
	private ExcelCell parentCell;
	/**
	 * Receives parse errors, dataset columns, variables and functions for the whole sheet, and
	 * becomes each parsed cell's parent sheet.
	 */
	private ExcelSheet parentSheet;
}
