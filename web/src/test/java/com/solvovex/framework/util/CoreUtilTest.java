/*
 * Checks static helpers of the util package: DateUtil formatting, parsing and arithmetic,
 * StringUtil measures on mixed Chinese and Latin text, SecUtil base64, and DataFormat number
 * formatting. Bad input is checked with try, fail and catch, expecting AppException or
 * UnsupportedOperationException.
 */
package com.solvovex.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvovex.framework.exception.AppException;

import org.junit.Test;

/** DateUtil masks and parsing, StringUtil measures, SecUtil base64, DataFormat amounts. */
public class CoreUtilTest {

	@Test
	public void dateFormatsJavaAndOracleMasks() throws AppException {
		// One timestamp, 2024-03-05 14:30:07, is reused so that every mask below must yield fields
		// of the same instant.
		java.util.Date d = DateUtil.stringToDate("20240305143007");
		assertEquals("20240305143007", DateUtil.FormatDate(d, "yyyyMMddHHmmss"));
		assertEquals("20240305143007", DateUtil.dateTimeToString(d));
		assertEquals("2024-03-05", DateUtil.dateToString(d));
		// Oracle spellings as UpdateLogBPO, CXSendNewsTool, OTIBPO and IPayWSO write them
		assertEquals("20240305", DateUtil.dateToString(d, "yyyymmdd"));
		assertEquals("2024-03-05 14:30:07", DateUtil.FormatDate(d, "yyyy-mm-dd hh24:mi:ss"));
		// With this mask, mm after hh24: reads as minutes, giving 30, while MM before it reads as
		// the month.
		assertEquals("2024-03-05 14:30:07", DateUtil.dateToString(d, "yyyy-MM-dd hh24:mm:ss"));
		assertEquals("30", DateUtil.dateToString(d, "min"));
		// hh yields 14 here rather than 02, so this mask gives the 24-hour clock.
		assertEquals("14:30:07", DateUtil.FormatDate(d, "hh:mm:ss"));
		assertEquals(d, DateUtil.stringToDate("2024/03/05 14:30:07"));
		// The compact and dashed date-only forms parse to the same instant.
		assertEquals(DateUtil.stringToDate("20240305"), DateUtil.stringToDate("2024-03-05"));
		assertEquals(null, DateUtil.FormatDate(null, "yyyy"));
		try {
			// Month 13 and day 45 must be refused rather than rolled over into a later date.
			DateUtil.stringToDate("2024-13-45", "yyyy-MM-dd");
			fail("an impossible date must throw");
		} catch (AppException e) {
			// expected
		}
		try {
			DateUtil.stringToDate("abc");
			fail("text that is no date must throw");
		} catch (AppException e) {
			// expected
		}
	}

	@Test
	public void dateArithmetic() throws AppException {
		java.util.Date cq = DateUtil.stringToDate("2024-03-01", "yyyy-MM-dd");
		// Going back 3 days from 2024-03-01 crosses leap February (29, 28, 27), which gives
		// 2024-02-27.
		java.util.Date gj = DateUtil.addDay(cq, -3);
		assertEquals("2024-02-27", DateUtil.FormatDate(gj, "yyyy-MM-dd"));
		// The difference runs from gj to cq and comes out positive: 3.
		assertEquals(3, DateUtil.getDayDifferenceBetweenTwoDate(gj, cq));
		assertEquals("29", DateUtil.getLastDayOfMonth("202402"));
		// 2024-03-02 is a Saturday, and getWeek gives 7 for it.
		assertEquals(7, DateUtil.getWeek(DateUtil.stringToDate("20240302")));
	}

	@Test
	public void stringMeasures() throws AppException {
		// The text has two Chinese characters and eight Latin ones.
		assertEquals(2, StringUtil.getChnNumber("张三abcdefgh"));
		assertEquals(8, StringUtil.getchrNumber("张三abcdefgh"));
		// chnStrLen counts each Chinese character as 2: 2×2 + 2 = 6.
		assertEquals(6, StringUtil.chnStrLen("张三ab"));
		// a Chinese character cut by the bound is left out
		assertEquals("a张", StringUtil.chnSubstring("a张三", 0, 4));
		assertEquals("ab", StringUtil.rTrim("ab \t"));
		// 32 is the count of hex digits in a UUID without hyphens.
		assertEquals(32, StringUtil.getUUID().length());
		// A leading space is accepted before parsing.
		assertEquals(1.5, StringUtil.stringToDouble(" 1.5"), 0);
		try {
			StringUtil.stringToDouble("1,5x");
			fail("bad number text must throw");
		} catch (AppException e) {
			// expected
		}
	}

	@Test
	public void base64RoundTripAndNoDecryption() throws Exception {
		// The payload mixes Chinese, ASCII and a newline, encoded as UTF-8.
		byte[] data = "二维码 payload\n".getBytes("UTF-8");
		String b64 = SecUtil.base64Encode(data);
		assertArrayEquals(data, SecUtil.base64Decode(b64));
		// MIME line breaks, as DdaUtil receives them, are ignored
		assertArrayEquals(data, SecUtil.base64Decode(b64.substring(0, 8) + "\r\n" + b64.substring(8)));
		try {
			SecUtil.decryptMode("x");
			fail("decryptMode must refuse");
		} catch (UnsupportedOperationException e) {
			// expected
		}
	}

	@Test
	public void chineseAmounts() throws AppException {
		// 1203.5 gives thousands, hundreds, 零 for the empty tens, the units, then 5 jiao; it ends
		// in 整 because there are no fen.
		assertEquals("壹仟贰佰零叁元伍角整", DataFormat.numberToChinese(1203.5));
		assertEquals("壹亿元整", DataFormat.numberToChinese(100000000));
		// 100005.06 gets 零 both for the run of empty places before the units and for the empty
		// jiao before 6 fen.
		assertEquals("壹拾万零伍元零陆分", DataFormat.numberToChinese(100005.06));
		assertEquals("1,234.50", DataFormat.formatDouble(1234.5, "#,##0.00"));
		// The trailing zero is dropped: 2.50 formats as 2.5.
		assertEquals("2.5", DataFormat.formatDouble(2.50, 8));
	}
}
