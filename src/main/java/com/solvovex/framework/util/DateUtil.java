package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Masks are SimpleDateFormat patterns; the Oracle spellings the callers also use are
 * read too: hh24 is the 24-hour hour, mi (and "min") the minute, and in a mask without 'M' that
 * holds a date part, mm is the month ("yyyymmdd", "yyyy-mm-dd hh24:mi:ss"). hh without an am/pm
 * marker 'a' is the 24-hour hour. A null date formats to null and null text parses to null.
 * yyyyMMddHHmmss is the framework's wire format.
 */
public class DateUtil {

	private static final String DEFAULT_DATE = "yyyy-MM-dd";
	private static final String WIRE_FORMAT = "yyyyMMddHHmmss";

	/** The patterns stringToDate(String) tries on text with separators ('/' and '.' read as '-'). */
	private static final String[] TEXT_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM" };

	static String toJavaMask(String fmt) {
		String f = fmt;
		if (f.indexOf('M') < 0 && (f.contains("yy") || f.contains("dd"))) {
			f = f.replace("mm", "MM");
		}
		f = f.replace("hh24", "HH").replace("min", "mm").replace("mi", "mm");
		if (f.indexOf('a') < 0) {
			f = f.replace("hh", "HH");
		}
		return f;
	}

	private static SimpleDateFormat format(String fmt) throws AppException {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(toJavaMask(fmt));
			sdf.setLenient(false);
			return sdf;
		} catch (RuntimeException e) {
			throw new AppException(ExceptionCode.FormatError, "日期格式【" + fmt + "】不正确");
		}
	}

	public static String FormatDate(Date date, String fmt) throws AppException {
		return date == null ? null : format(fmt).format(date);
	}

	/** yyyy-MM-dd. */
	public static String FormatDate(Date date) throws AppException {
		return FormatDate(date, DEFAULT_DATE);
	}

	public static String dateToString(Date date, String fmt) throws AppException {
		return FormatDate(date, fmt);
	}

	/** yyyy-MM-dd. */
	public static String dateToString(Date date) throws AppException {
		return FormatDate(date, DEFAULT_DATE);
	}

	/** yyyyMMddHHmmss, the text stringToDate(String) reads back. */
	public static String dateTimeToString(Date date) throws AppException {
		return FormatDate(date, WIRE_FORMAT);
	}

	public static String getDate(Date date, String fmt) throws AppException {
		return FormatDate(date, fmt);
	}

	/** Parses the whole text with fmt; text that does not fit throws. */
	public static Date stringToDate(String s, String fmt) throws AppException {
		if (s == null) {
			return null;
		}
		Date d = parse(s.trim(), format(fmt));
		if (d == null) {
			throw new AppException(ExceptionCode.FormatError, "日期【" + s + "】不符合格式【" + fmt + "】");
		}
		return d;
	}

	/**
	 * Parses digits-only text as yyyyMMddHHmmss, yyyyMMddHHmm, yyyyMMdd or yyyyMM by its length,
	 * and other text as yyyy-MM-dd[ HH:mm[:ss[.SSS]]] or yyyy-MM, with '/', '.' or '-' between the
	 * date parts.
	 */
	public static Date stringToDate(String s) throws AppException {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		Date d = null;
		if (t.matches("\\d+")) {
			String p = t.length() == 14 ? WIRE_FORMAT : t.length() == 12 ? "yyyyMMddHHmm"
					: t.length() == 8 ? "yyyyMMdd" : t.length() == 6 ? "yyyyMM" : null;
			d = p == null ? null : parse(t, format(p));
		} else {
			String n = t.replace('T', ' ');
			int sp = n.indexOf(' ');
			n = sp < 0 ? n.replace('/', '-').replace('.', '-')
					: n.substring(0, sp).replace('/', '-').replace('.', '-') + n.substring(sp);
			for (int i = 0; i < TEXT_PATTERNS.length && d == null; i++) {
				d = parse(n, format(TEXT_PATTERNS[i]));
			}
		}
		if (d == null) {
			throw new AppException(ExceptionCode.FormatError, "【" + s + "】不是可识别的日期");
		}
		return d;
	}

	private static Date parse(String s, SimpleDateFormat sdf) {
		ParsePosition pos = new ParsePosition(0);
		Date d = sdf.parse(s, pos);
		return (d != null && pos.getIndex() == s.length()) ? d : null;
	}

	/** The application server's clock. */
	public static Date getCurrentDate() throws AppException {
		return new Date();
	}

	public static String getCurrentDateToString(String fmt) throws AppException {
		return FormatDate(new Date(), fmt);
	}

	public static int getCurrentYear() throws AppException {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** The database's clock. */
	public static Date getDBTime() throws AppException {
		Sql sql = new Sql();
		if (DatabaseSessionUtil.getDBType() == 0) {
			sql.setSql("select sysdate dbtime from dual");
		} else if (DatabaseSessionUtil.getDBType() == 1) {
			sql.setSql("select current_timestamp dbtime from dual");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
					+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
		DataStore ds = sql.executeQuery();
		return new Date(ds.getDate(0, "dbtime").getTime());
	}

	/** The database's date, at midnight. */
	public static Date getDBDate() throws AppException {
		Calendar c = Calendar.getInstance();
		c.setTime(getDBTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date addDay(Date date, int days) throws AppException {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addMonth(Date date, int months) throws AppException {
		return add(date, Calendar.MONTH, months);
	}

	private static Date add(Date date, int field, int n) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, n);
		return c.getTime();
	}

	/** The number of calendar days between the two dates, whichever comes first; times are ignored. */
	public static int getDayDifferenceBetweenTwoDate(Date d1, Date d2) throws AppException {
		Calendar a = Calendar.getInstance();
		a.setTime(d1);
		Calendar b = Calendar.getInstance();
		b.setTime(d2);
		// Day numbers in the local time zone, so summer time does not shift the count.
		long da = Math.floorDiv(a.getTimeInMillis() + a.get(Calendar.ZONE_OFFSET) + a.get(Calendar.DST_OFFSET), 86400000L);
		long db = Math.floorDiv(b.getTimeInMillis() + b.get(Calendar.ZONE_OFFSET) + b.get(Calendar.DST_OFFSET), 86400000L);
		return (int) Math.abs(da - db);
	}

	/** Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday. */
	public static int getWeek(Date date) throws AppException {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** The last day of the month yyyyMM, as two digits ("201702" gives "28"). */
	public static String getLastDayOfMonth(String yyyyMM) throws AppException {
		Calendar c = Calendar.getInstance();
		c.setTime(stringToDate(yyyyMM, "yyyyMM"));
		int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		return (last < 10 ? "0" : "") + last;
	}
}
