/*
 * Lays out a txt print's intermediate text on a fixed character grid and renders the same layout
 * three ways. The constructor does all parsing: it splits lines and pages and turns each printable
 * character into a PrintChar. It also feeds box-drawing characters to Hline and Vline and records
 * barcode, QR and picture marks, growing one shared page size when content overflows A4.
 * genLodopCommand, genPreviewHTML and genPdfByteArray only read the pages, so they can be called
 * in any order and repeatedly.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

import com.solvovex.framework.dwPrint.absoultePrint.point.AbstractPoint;
import com.solvovex.framework.dwPrint.absoultePrint.point.YZM2DPoint;
import com.solvovex.framework.dwPrint.absoultePrint.point.YZMPoint;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.barCode.ZXingUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.util.HtmlUtils;

/**
 * 绝对定位打印：把txt打印的中间结果（各行以~n连接，~chpg为换页）按字符逐个定位，
 * 生成LODOP打印命令、预览HTML和PDF。
 * <ul>
 * <li>表格线字符（┌┬┐├┼┤└┴┘─│）不作为文字打印，而是合并成横线（Hline）和竖线（Vline）；</li>
 * <li>#BackGroundPic{base64}：背景图片，只能在中间结果的最前面，单独一行；</li>
 * <li>#BarCode{json}、#QRCode{json}：条形码、二维码，json为{"value":内容,"width":宽,"height":高}；</li>
 * <li>#PIC{json}：图片，json为{"img":base64,"width":宽,"height":高}。</li>
 * </ul>
 * 标记打印在其所在位置，本身不占宽度。json中不能再含有"}"。坐标单位均为磅(pt)，
 * 汉字（见AbsolutePrintUtil.isChinese）和表格线字符占两个字符宽度。
 */
public class AbsolutePositionPrint
{
	private static final int FONT_SIZE = 10;// 字号
	private static final String FONT_TYPE = "宋体";// 字体
	/**
	 * Applied on every side, and added to content extents whenever the page grows.
	 */
	private static final double MARGIN = 20;// 页边距
	private static final String BOX_TABS = "┌┬┐├┼┤└┴┘─│";
	/**
	 * A4 in points; the page size starts here and never shrinks below it.
	 */
	private static final double A4_WIDTH = 595;
	private static final double A4_HEIGHT = 842;

	private String backGroundPic = null;// 背景图片base64
	private ArrayList<Page> pages = new ArrayList<Page>();
	/**
	 * One size for all pages: the largest extent reached on any page plus the margin.
	 */
	private double pageWidth = A4_WIDTH;
	private double pageHeight = A4_HEIGHT;

	/** 一页的内容 */
	private static class Page
	{
		ArrayList<PrintChar> chars = new ArrayList<PrintChar>();
		ArrayList<PrintLine> lines = new ArrayList<PrintLine>();
		/**
		 * Marks keep their own positions and are drawn after lines and text.
		 */
		ArrayList<Mark> marks = new ArrayList<Mark>();
	}

	/** 条形码、二维码或图片 */
	private static class Mark
	{
		String type;// BarCode、QRCode、PIC
		String value;// 条码内容或图片base64
		double left;
		double top;
		double width;
		double height;
		/**
		 * Null for pictures; set only for barcodes and QR codes, whose positions go into the PDF
		 * keywords.
		 */
		AbstractPoint point;// 条码、二维码的位置
	}

	public AbsolutePositionPrint(String middleResult) throws AppException
	{
		// The -1 limit keeps trailing empty strings, so blank lines at the end still advance rows
		// and grow the page height.
		String[] lines = (middleResult == null ? "" : middleResult).split("~n", -1);
		double charWidth = AbsolutePrintUtil.getFontWidth(FONT_SIZE);
		double lineHeight = AbsolutePrintUtil.getFontHeight(FONT_SIZE);
		Page page = new Page();
		// One Hline and one Vline collect the segments of a page and are replaced at each page
		// break.
		Hline hline = new Hline(0);
		Vline vline = new Vline();
		int row = 0;
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (line.startsWith("#BackGroundPic{"))
			{
				// The Base64 runs up to the first "}" in the line, and the line takes no row; a
				// later background line replaces an earlier one, and one image serves every page.
				backGroundPic = line.substring("#BackGroundPic{".length(), line.indexOf("}"));
				continue;
			}
			// A page break line must be exactly ~chpg; it closes the page and restarts rows at the
			// top.
			if ("~chpg".equals(line))
			{
				endPage(page, hline, vline);
				page = new Page();
				hline = new Hline(0);
				vline = new Vline();
				row = 0;
				continue;
			}
			// Rows have a fixed pitch: with the 20-point margin, row 3 starts at 20 + 3 ×
			// lineHeight.
			double top = MARGIN + row * lineHeight;
			double middleY = top + lineHeight / 2;
			double left = MARGIN;
			// The horizontal segments of this row sit on its vertical middle.
			hline.setY(middleY);
			for (int j = 0; j < line.length(); j++)
			{
				char c = line.charAt(j);
				if (c == '#' && (line.startsWith("#BarCode{", j) || line.startsWith("#QRCode{", j) || line.startsWith("#PIC{", j)))
				{
					int end = line.indexOf("}", j);
					// The type is the text between # and {, the JSON keeps both braces, and the
					// page number counts this page, which is not yet in pages, so numbering starts
					// at 1.
					page.marks.add(genMark(line.substring(j + 1, line.indexOf("{", j)), line.substring(line.indexOf("{", j), end + 1), left, top, pages.size() + 1));
					// Jumping to the closing brace lets the loop increment step past it; left is
					// unchanged, so a mark takes no width.
					j = end;
					continue;
				}
				// With a charWidth of 5, "A" spans 5 points while a Chinese character or a box
				// character spans 10.
				double width = (AbsolutePrintUtil.isChinese(c) || BOX_TABS.indexOf(c) != -1) ? charWidth * 2 : charWidth;
				double right = left + width;
				if (BOX_TABS.indexOf(c) != -1)
				{
					double middleX = left + width / 2;
					// A full cell for ─ and the middle tees, the right half for left-edge corners,
					// the left half for right-edge corners; │ adds no horizontal part.
					if ("─┬┼┴".indexOf(c) != -1)
						hline.add(left, right);
					else if ("┌├└".indexOf(c) != -1)
						hline.add(middleX, right);
					else if ("┐┤┘".indexOf(c) != -1)
						hline.add(left, middleX);
					// Every box character, ─ and │ included, is passed to Vline with its cell
					// middle.
					vline.add(middleX, middleY, c);
				}
				else if (c != ' ')
				{
					// Spaces are not stored but still advance left, which later splits text runs.
					page.chars.add(new PrintChar(FONT_SIZE, FONT_TYPE, width, lineHeight, top, left, c));
				}
				// Widening is checked per character, so one long row widens every page.
				pageWidth = Math.max(pageWidth, right + MARGIN);
				left = right;
			}
			hline.addExistHline();
			hline.resetX();
			row++;
			// Height tracks the deepest row on any page, blank rows included.
			pageHeight = Math.max(pageHeight, top + lineHeight + MARGIN);
		}
		// 最后一页以~chpg结尾时不再多出空白页
		if (pages.isEmpty() || !page.chars.isEmpty() || !page.marks.isEmpty() || !vline.getvPrintLineList().isEmpty() || !hline.gethPrintLineList().isEmpty())
		{
			// Empty input still yields one blank page, and trailing content without a final ~chpg
			// is closed here.
			endPage(page, hline, vline);
		}
	}

	private void endPage(Page page, Hline hline, Vline vline)
	{
		// Horizontal lines come before vertical ones; pages stay in input order.
		page.lines.addAll(hline.gethPrintLineList());
		page.lines.addAll(vline.getvPrintLineList());
		pages.add(page);
	}

	private Mark genMark(String type, String json, double left, double top, int pageNum) throws AppException
	{
		try
		{
			JSONObject o = new JSONObject(json);
			Mark mark = new Mark();
			mark.type = type;
			mark.left = left;
			mark.top = top;
			if ("PIC".equals(type))
			{
				mark.value = o.getString("img");
				// Pictures default to 60 by 60 points.
				mark.width = o.optDouble("width", 60);
				mark.height = o.optDouble("height", 60);
			}
			else
			{
				mark.value = o.getString("value");
				boolean qr = "QRCode".equals(type);
				// QR codes default to 60 by 60 points, barcodes to 120 by 30.
				mark.width = o.optDouble("width", qr ? 60 : 120);
				mark.height = o.optDouble("height", qr ? 60 : 30);
				mark.point = qr ? new YZM2DPoint() : new YZMPoint();
				mark.point.setPageNum(pageNum);
				mark.point.setZx(left);
				mark.point.setZy(top);
				mark.point.setZw(mark.width);
				mark.point.setZh(mark.height);
			}
			// Marks can grow the shared page size too.
			pageWidth = Math.max(pageWidth, left + mark.width + MARGIN);
			pageHeight = Math.max(pageHeight, top + mark.height + MARGIN);
			return mark;
		}
		catch (Exception e)
		{
			// Bad JSON or a missing img or value key fails the whole layout, with the mark's text
			// in the message.
			throw new AppException("打印标记#" + type + json + "的格式不正确：" + e.getMessage());
		}
	}

	/**
	 * 把同一行中紧挨着的字符合并成一段文字，返回每段的第一个字符和文字
	 */
	private static ArrayList<Object[]> genTextRuns(Page page)
	{
		ArrayList<Object[]> runs = new ArrayList<Object[]>();
		PrintChar first = null;
		PrintChar last = null;
		StringBuffer text = new StringBuffer();
		for (PrintChar pc : page.chars)
		{
			// A run breaks on a new row or on any gap; exact equality holds because left offsets
			// are built by adding the same widths. Chars at 20, 25 and 35 with width 5 give runs
			// of 10 and 5 points, split by a space at 30.
			if (last != null && (last.getTopOffset() != pc.getTopOffset() || last.getLeftOffset() + last.getWidth() != pc.getLeftOffset()))
			{
				// Each run is {first char, text, width from the first char's left edge to the last
				// char's right edge}.
				runs.add(new Object[] { first, text.toString(), last.getLeftOffset() + last.getWidth() - first.getLeftOffset() });
				first = null;
				text.setLength(0);
			}
			if (first == null)
				first = pc;
			text.append(pc.getWord());
			last = pc;
		}
		// A page with no text gives no runs.
		if (first != null)
			runs.add(new Object[] { first, text.toString(), last.getLeftOffset() + last.getWidth() - first.getLeftOffset() });
		return runs;
	}

	// 磅转毫米，LODOP使用毫米
	private static String mm(double pt)
	{
		// Points to millimetres, rounded to two places and quoted: 595 points give "209.9mm".
		return "\"" + Math.round(pt * 25.4 / 72 * 100) / 100.0 + "mm\"";
	}

	private static String pt(double pt)
	{
		// Unquoted, for CSS: 100 points give "100.0pt".
		return Math.round(pt * 100) / 100.0 + "pt";
	}

	/**
	 * 生成LODOP打印命令（JavaScript语句，以this.LODOP调用）
	 */
	public String genLodopCommand() throws AppException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("this.LODOP.PRINT_INITA(0,0,").append(mm(pageWidth)).append(",").append(mm(pageHeight)).append(",\"\");");
		// Page size in tenths of a millimetre: 595 points give 2099 and 842 give 2970.
		sb.append("this.LODOP.SET_PRINT_PAGESIZE(1,").append(Math.round(pageWidth * 254 / 72)).append(",").append(Math.round(pageHeight * 254 / 72)).append(",\"\");");
		sb.append("this.LODOP.SET_PRINT_STYLE(\"FontName\",").append(JSONObject.quote(FONT_TYPE)).append(");");
		sb.append("this.LODOP.SET_PRINT_STYLE(\"FontSize\",").append(FONT_SIZE).append(");");
		if (backGroundPic != null)
		{
			// One background image is set up for the whole print job.
			sb.append("this.LODOP.ADD_PRINT_SETUP_BKIMG(").append(JSONObject.quote("<img src='data:image;base64," + backGroundPic + "'>")).append(");");
			sb.append("this.LODOP.SET_SHOW_MODE(\"BKIMG_PRINT\",1);");
		}
		for (int i = 0; i < pages.size(); i++)
		{
			Page page = pages.get(i);
			// Each page after the first starts with NEWPAGE, so printed page order matches pages.
			if (i > 0)
				sb.append("this.LODOP.NEWPAGE();");
			for (PrintLine line : page.lines)
			{
				sb.append("this.LODOP.ADD_PRINT_LINE(").append(mm(line.getY1())).append(",").append(mm(line.getX1())).append(",").append(mm(line.getY2())).append(",").append(mm(line.getX2())).append(",0,1);");
			}
			for (Object[] run : genTextRuns(page))
			{
				// The run's first character supplies its position and height.
				PrintChar pc = (PrintChar) run[0];
				// 宽度多留一个字符，避免LODOP按实际字体折行
				sb.append("this.LODOP.ADD_PRINT_TEXT(").append(mm(pc.getTopOffset())).append(",").append(mm(pc.getLeftOffset())).append(",").append(mm((Double) run[2] + pc.getWidth())).append(",").append(mm(pc.getHeight())).append(",").append(JSONObject.quote((String) run[1])).append(");");
			}
			for (Mark mark : page.marks)
			{
				// LODOP takes top, left, width and height in that order.
				String position = mm(mark.top) + "," + mm(mark.left) + "," + mm(mark.width) + "," + mm(mark.height) + ",";
				if ("PIC".equals(mark.type))
					sb.append("this.LODOP.ADD_PRINT_IMAGE(").append(position).append(JSONObject.quote("<img src='data:image;base64," + mark.value + "'>")).append(");");
				else
					sb.append("this.LODOP.ADD_PRINT_BARCODE(").append(position).append("QRCode".equals(mark.type) ? "\"QRCode\"," : "\"128Auto\",").append(JSONObject.quote(mark.value)).append(");");
			}
		}
		return sb.toString();
	}

	/**
	 * 生成预览HTML，每页一个相对定位的div
	 */
	public String genPreviewHTML() throws AppException
	{
		StringBuffer sb = new StringBuffer();
		for (Page page : pages)
		{
			// Every page div uses the shared size, so all preview pages are the same size.
			sb.append("<div style=\"position:relative;overflow:hidden;margin:0 auto 10px auto;border:1px solid #ccc;background-color:#fff;width:").append(pt(pageWidth)).append(";height:").append(pt(pageHeight)).append(";");
			if (backGroundPic != null)
				sb.append("background-image:url(data:image;base64,").append(HtmlUtils.htmlEscape(backGroundPic, "UTF-8")).append(");background-size:100% 100%;");
			sb.append("\">");
			for (PrintLine line : page.lines)
			{
				// Lines whose y ends differ are drawn as vertical ones.
				boolean horizontal = line.getY1() == line.getY2();
				sb.append("<div style=\"position:absolute;top:").append(pt(line.getY1())).append(";left:").append(pt(line.getX1()));
				if (horizontal)
					sb.append(";width:").append(pt(line.getX2() - line.getX1())).append(";height:0;border-top:1px solid #000;\"></div>");
				else
					sb.append(";width:0;height:").append(pt(line.getY2() - line.getY1())).append(";border-left:1px solid #000;\"></div>");
			}
			for (Object[] run : genTextRuns(page))
			{
				PrintChar pc = (PrintChar) run[0];
				// white-space:pre keeps the run's characters as laid out; the run text is
				// HTML-escaped.
				sb.append("<span style=\"position:absolute;white-space:pre;top:").append(pt(pc.getTopOffset())).append(";left:").append(pt(pc.getLeftOffset())).append(";font-family:").append(pc.getFontType()).append(";font-size:").append(pc.getFontSize()).append("pt;line-height:").append(pt(pc.getHeight())).append(";\">").append(HtmlUtils.htmlEscape((String) run[1], "UTF-8")).append("</span>");
			}
			for (Mark mark : page.marks)
			{
				// Pictures reuse their Base64, while barcodes and QR codes are rendered to PNG on
				// each call.
				String src = HtmlUtils.htmlEscape("PIC".equals(mark.type) ? mark.value : SecUtil.base64Encode(genCodePng(mark)), "UTF-8");
				sb.append("<img style=\"position:absolute;top:").append(pt(mark.top)).append(";left:").append(pt(mark.left)).append(";width:").append(pt(mark.width)).append(";height:").append(pt(mark.height)).append(";\" src=\"data:image;base64,").append(src).append("\"/>");
			}
			sb.append("</div>");
		}
		return sb.toString();
	}

	private static BitMatrix genCodeMatrix(Mark mark) throws AppException
	{
		try
		{
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// No quiet zone, so the code fills the mark's box.
			hints.put(EncodeHintType.MARGIN, 0);
			boolean qr = "QRCode".equals(mark.type);
			// Sizes are rounded up to whole units: a 120.5-point width asks for 121.
			return new MultiFormatWriter().encode(mark.value, qr ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128, (int) Math.ceil(mark.width), (int) Math.ceil(mark.height), hints);
		}
		catch (Exception e)
		{
			throw new AppException("生成" + mark.type + "[" + mark.value + "]出错：" + e.getMessage());
		}
	}

	private static byte[] genCodePng(Mark mark) throws AppException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(ZXingUtil.toBufferedImage(genCodeMatrix(mark)), "png", out);
			return out.toByteArray();
		}
		catch (AppException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AppException("生成" + mark.type + "图片出错：" + e.getMessage());
		}
	}

	private static BaseFont getBaseFont() throws Exception
	{
		// A CJK font from the iText Asian font resources, referenced but not embedded.
		return BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
	}

	/**
	 * 生成PDF。标题为模板名称，关键字为各条形码、二维码位置（YZMPOINT、YZM2DPOINT）的JSON数组。
	 *
	 * @param mbmc 模板名称
	 */
	public byte[] genPdfByteArray(String mbmc) throws AppException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Zero margins, since every item is placed absolutely.
			Document document = new Document(new Rectangle((float) pageWidth, (float) pageHeight), 0, 0, 0, 0);
			PdfWriter writer = PdfWriter.getInstance(document, out);
			JSONArray points = new JSONArray();
			for (Page page : pages)
				for (Mark mark : page.marks)
					if (mark.point != null)
						points.put(new JSONObject(mark.point.toJSON()));
			// Title and keywords are set before open, as iText needs document metadata in place
			// before opening.
			document.addTitle(mbmc == null ? "" : mbmc);
			document.addKeywords(points.toString());
			document.open();
			BaseFont bf = getBaseFont();
			// PDF y runs up from the bottom, so each top offset is flipped as h minus y.
			float h = (float) pageHeight;
			for (int i = 0; i < pages.size(); i++)
			{
				Page page = pages.get(i);
				if (i > 0)
					document.newPage();
				// Marks the page non-empty so newPage never drops a page, even one without
				// content.
				writer.setPageEmpty(false);
				PdfContentByte cb = writer.getDirectContent();
				if (backGroundPic != null)
				{
					Image bg = Image.getInstance(SecUtil.base64Decode(backGroundPic));
					bg.scaleAbsolute((float) pageWidth, (float) pageHeight);
					bg.setAbsolutePosition(0, 0);
					// Drawn on the under layer, so lines, text and marks appear above it.
					writer.getDirectContentUnder().addImage(bg);
				}
				cb.setLineWidth(0.5f);
				for (PrintLine line : page.lines)
				{
					cb.moveTo((float) line.getX1(), h - (float) line.getY1());
					cb.lineTo((float) line.getX2(), h - (float) line.getY2());
					cb.stroke();
				}
				cb.beginText();
				for (PrintChar pc : page.chars)
				{
					cb.setFontAndSize(bf, pc.getFontSize());
					// The baseline sits 80% of the line height below the top: top 20 and height 12
					// give h - 29.6.
					cb.setTextMatrix((float) pc.getLeftOffset(), h - (float) (pc.getTopOffset() + pc.getHeight() * 0.8));
					cb.showText(String.valueOf(pc.getWord()));
				}
				cb.endText();
				for (Mark mark : page.marks)
				{
					if ("PIC".equals(mark.type))
					{
						Image img = Image.getInstance(SecUtil.base64Decode(mark.value));
						img.scaleAbsolute((float) mark.width, (float) mark.height);
						img.setAbsolutePosition((float) mark.left, h - (float) (mark.top + mark.height));
						cb.addImage(img);
						continue;
					}
					// 条码按模块逐个画黑色矩形
					BitMatrix matrix = genCodeMatrix(mark);
					// The module size scales the matrix to the mark box, even when ZXing returns
					// more modules than the size asked for.
					double mw = mark.width / matrix.getWidth();
					double mh = mark.height / matrix.getHeight();
					for (int y = 0; y < matrix.getHeight(); y++)
						for (int x = 0; x < matrix.getWidth(); x++)
							if (matrix.get(x, y))
								cb.rectangle((float) (mark.left + x * mw), h - (float) (mark.top + (y + 1) * mh), (float) mw, (float) mh);
					// One fill paints all modules of this mark.
					cb.fill();
				}
			}
			document.close();
			return out.toByteArray();
		}
		catch (AppException e)
		{
			// Errors that already carry a message pass through unchanged.
			throw e;
		}
		catch (Exception e)
		{
			throw new AppException("生成PDF出错：" + e.getMessage());
		}
	}
}
