// Part of the H2 stand-in for Oracle (H2 1.4.197 in MODE=Oracle): the application's `dataSource`
// (spring/dataSource.xml). A DriverManagerDataSource whose connections rewrite the SQL text given to
// prepareStatement/prepareCall and to a created Statement's execute*/addBatch when, and only when,
// it holds one of the Oracle constructs H2 can't run as Oracle does, into H2 SQL of the same meaning:
//  - outer joins "from T1 a, T2 b where a.x = b.y(+)" -> "from T1 a left join T2 b on a.x = b.y where 1=1";
//  - LISTAGG(e, 'sep') WITHIN GROUP (ORDER BY o) -> GROUP_CONCAT(e ORDER BY o SEPARATOR 'sep');
//  - a date minus a date used as a number, "(sysdate - t)" (H2: whole calendar days) -> fractional days,
//    DATEDIFF('MS', t, sysdate)/86400000.0; EXTRACT(DAY|HOUR FROM (sysdate - t)) -> the days / hours of it.
// Every other statement reaches H2 unchanged.
package standin.oracle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class OracleStandInDataSource extends DriverManagerDataSource {

	// a.x = b.y(+) : groups 1 a.x, 2 b, 3 y
	private static final Pattern OUTER = Pattern.compile("([\\w.]+)\\s*=\\s*(\\w+)\\.(\\w+)\\s*\\(\\+\\)");
	private static final Pattern FROM_WHERE = Pattern.compile("(?is)\\bfrom\\s(.*?)\\swhere\\s(.*)");
	private static final Pattern LISTAGG = Pattern.compile(
			"(?is)listagg\\((.*?),\\s*('[^']*')\\s*\\)\\s*within\\s+group\\s*\\(\\s*order\\s+by\\s+([^)]*)\\)");
	// (date - date): the left side is sysdate or to_date(to_char(..)), maybe in cast(.. as date); the right a column
	private static final String DATE = "(?:sysdate|to_date\\(to_char\\([^()]*\\)\\s*,\\s*'[^']*'\\))";
	private static final String DIFF = "\\(\\s*(" + DATE + "|cast\\(\\s*" + DATE + "\\s+as\\s+date\\s*\\))\\s*-\\s*"
			+ "([a-z_][\\w.]*|cast\\(\\s*[a-z_][\\w.]*\\s+as\\s+date\\s*\\))\\s*\\)";
	private static final Pattern EXTRACT = Pattern.compile("(?is)extract\\(\\s*(day|hour)\\s+from\\s*" + DIFF + "\\s*\\)");
	private static final Pattern DATE_DIFF = Pattern.compile("(?is)" + DIFF);

	@Override
	protected Connection getConnectionFromDriver(Properties props) throws SQLException {
		return (Connection) rewriting(super.getConnectionFromDriver(props), Connection.class);
	}

	private static Object rewriting(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
			String name = m.getName();
			if (name.equals("equals"))
				return proxy == args[0];
			if (args != null && args[0] instanceof String
					&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")))
				args[0] = toH2((String) args[0]);
			try {
				Object result = m.invoke(target, args);
				return name.equals("createStatement") ? rewriting(result, Statement.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	/** The statement as H2 runs it with Oracle's meaning; the same text when it holds none of the constructs. */
	private static String toH2(String sql) {
		String s = outerJoins(sql);
		s = LISTAGG.matcher(s).replaceAll("group_concat($1 order by $3 separator $2)");
		Matcher m = EXTRACT.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1).equalsIgnoreCase("day")
					? "(" + millis(m.group(3), m.group(2)) + "/86400000)"
					: "mod(" + millis(m.group(3), m.group(2)) + "/3600000, 24)"));
		s = m.appendTail(sb).toString();
		m = DATE_DIFF.matcher(s);
		sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement("(" + millis(m.group(2), m.group(1)) + "/86400000.0)"));
		return m.appendTail(sb).toString();
	}

	// Milliseconds from `from` to `to`.
	private static String millis(String from, String to) {
		return "datediff('MS', " + from + ", " + to + ")";
	}

	// Each table outer-joined by "x = alias.col(+)" leaves the comma FROM list for a LEFT JOIN ON at its end.
	private static String outerJoins(String sql) {
		Matcher fw = FROM_WHERE.matcher(sql);
		if (!OUTER.matcher(sql).find() || !fw.find())
			return sql;
		Map<String, String> on = new LinkedHashMap<>();
		Matcher m = OUTER.matcher(fw.group(2));
		StringBuffer where = new StringBuffer();
		while (m.find()) {
			on.merge(m.group(2).toLowerCase(), m.group(1) + " = " + m.group(2) + "." + m.group(3), (a, b) -> a + " and " + b);
			m.appendReplacement(where, "1=1");
		}
		m.appendTail(where);
		List<String> inner = new ArrayList<>();
		StringBuilder joins = new StringBuilder();
		for (String item : fw.group(1).trim().split("\\s*,\\s*")) {
			String[] words = item.split("\\s+");
			String alias = words[words.length - 1].toLowerCase();
			if (on.containsKey(alias))
				joins.append(" left join ").append(item).append(" on ").append(on.get(alias));
			else
				inner.add(item);
		}
		return sql.substring(0, fw.start(1)) + String.join(" cross join ", inner) + joins + " where " + where;
	}
}
