/*
 * Writes a batch of rows into one table through a session the caller passes in. The static write
 * collects every key column and written column name, asks the session for all their SQL types in
 * one call, and then handles each row in turn. For each row it selects the written columns by the
 * key columns and coerces every new value to its column type. It then compares canonical texts to
 * decide which cells go out: an existing row gets an UPDATE, and a missing row gets an INSERT of
 * the keys plus those cells. Each Cell is changed in place (old, written), so callers read the
 * outcome from the returned cells.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.service.ReportDataDAOFactory;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按行写入一张存储表(在调用者的事务中)：
 * 用定位列查出原值，有写入的列时 UPDATE 这些列，没有行时 INSERT 定位列与写入列。
 * 新值按列类型转换：数值列空文本为 null、去掉千分位逗号；日期列按常见格式解析；其它列原样。
 * 原值与新值按规范文本比较(数值去掉末尾 0，日期为 yyyy-MM-dd[ HH:mm:ss]，null 为 "")。
 */
final class ReportSaverTable {

	private static final Logger logger = LoggerFactory.getLogger(ReportSaverTable.class);

	/** 日期列可解析的文本格式，依次尝试 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd" };

	/** 一行：定位列(大写) -> 值，写入列(大写) -> 单元 */
	static final class Row {

		/**
		 * Key column name to value: every entry becomes a WHERE condition and, when the row is
		 * missing, an inserted column.
		 */
		final Map<String, Object> keys;

		/**
		 * The key order of this map is the SELECT column order, and read-back values are matched
		 * to it by position; UPDATE and INSERT use Cell.column instead.
		 */
		final Map<String, Cell> cells = new LinkedHashMap<>();

		Row(Map<String, Object> keys) {
			this.keys = keys;
		}
	}

	/** 一个要写入的值；写入后 old 为原值的文本(没有时为 "")，written 表示是否写入 */
	static final class Cell {

		/**
		 * Only passed to coerce as the label in its error message.
		 */
		final String formula;

		final String column;

		/** 新值：文本或数值等 */
		final Object value;

		/**
		 * Set by write before the comparison; it stays "" when no row matched.
		 */
		String old = "";

		boolean written;

		Cell(String formula, String column, Object value) {
			this.formula = formula;
			this.column = column;
			this.value = value;
		}

		/** 通知用的新值文本 */
		String newText() {
			return text(value);
		}
	}

	private final ReportDataDAOFactory.Session session;

	private final String table;

	/**
	 * Column SQL types from session.columnTypes, looked up by upper-cased name in type(); a column
	 * that is absent is treated as VARCHAR.
	 */
	private final Map<String, Integer> types;

	private ReportSaverTable(ReportDataDAOFactory.Session session, String table, Map<String, Integer> types) {
		this.session = session;
		this.table = table;
		this.types = types;
	}

	/** 在 session 的事务中写入各行；always 为 true 时值没有变化也写入。返回处理过的单元 */
	static List<Cell> write(ReportDataDAOFactory.Session session, String table, Collection<Row> rows, boolean always)
			throws SQLException {
		// A union over all rows, so the column types are fetched with a single columnTypes call.
		Set<String> columns = new LinkedHashSet<>();
		for (Row row : rows) {
			columns.addAll(row.keys.keySet());
			columns.addAll(row.cells.keySet());
		}
		ReportSaverTable writer = new ReportSaverTable(session, table, session.columnTypes(table, columns));
		List<Cell> done = new ArrayList<>();
		for (Row row : rows) {
			writer.write(row, always);
			// Cells of a row with no changes are still returned, with written false.
			done.addAll(row.cells.values());
		}
		return done;
	}

	private void write(Row row, boolean always) throws SQLException {
		if (row.cells.isEmpty()) {
			return;
		}
		List<Object> whereParams = new ArrayList<>();
		// where() must run before the query because it fills whereParams, which the UPDATE reuses
		// after the SET values.
		String where = where(row.keys, whereParams);
		List<String> columns = new ArrayList<>(row.cells.keySet());
		List<Map<String, Object>> found = session
				.query("SELECT " + String.join(", ", columns) + " FROM " + table + " WHERE " + where, whereParams);
		// Only the first row's values are compared, but the UPDATE's WHERE matches every found
		// row.
		if (found.size() > 1) {
			logger.warn("{} 中按 {} 找到 {} 行，都将更新", table, row.keys, found.size());
		}
		// olds.get(i) is matched to columns.get(i) by index, which relies on the result map
		// keeping the SELECT column order.
		List<Object> olds = found.isEmpty() ? null : new ArrayList<>(found.get(0).values());
		Map<String, Object> values = new LinkedHashMap<>();
		for (int i = 0; i < columns.size(); i++) {
			Cell cell = row.cells.get(columns.get(i));
			Object value = coerce(cell.value, type(cell.column), cell.formula);
			cell.old = olds == null ? "" : text(olds.get(i));
			// With no matched row old is "", so any cell whose new text is non-empty is written,
			// and an INSERT happens only if at least one cell is written.
			cell.written = always || !cell.old.equals(text(value));
			if (cell.written) {
				values.put(cell.column, value);
			}
		}
		// Nothing changed, so no UPDATE is sent, and for a missing row no INSERT either.
		if (values.isEmpty()) {
			return;
		}
		if (olds != null) {
			List<Object> params = new ArrayList<>(values.values());
			params.addAll(whereParams);
			// SET order follows values, so params holds the SET values before the WHERE
			// parameters; for example, values {A, B} gives "SET A = ?, B = ? WHERE ...".
			session.update("UPDATE " + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE " + where, params);
		} else {
			// 写入列与定位列同名时以写入值为准
			Map<String, Object> insert = new LinkedHashMap<>();
			for (Map.Entry<String, Object> key : row.keys.entrySet()) {
				// Keys are coerced the same way as in where(), with the key name as the error
				// label.
				insert.put(key.getKey(), coerce(key.getValue(), type(key.getKey()), key.getKey()));
			}
			insert.putAll(values);
			StringBuilder marks = new StringBuilder();
			// One placeholder per inserted column, in insert's key order.
			for (int i = 0; i < insert.size(); i++) {
				marks.append(i == 0 ? "?" : ", ?");
			}
			session.update("INSERT INTO " + table + " (" + String.join(", ", insert.keySet()) + ") VALUES (" + marks + ")",
					new ArrayList<>(insert.values()));
		}
	}

	/** 定位条件；空值为 IS NULL */
	private String where(Map<String, Object> keys, List<Object> params) {
		List<String> conditions = new ArrayList<>();
		for (Map.Entry<String, Object> key : keys.entrySet()) {
			// A key that coerces to a null value is matched with IS NULL, since "= ?" with a SQL
			// NULL matches no row.
			Object value = coerce(key.getValue(), type(key.getKey()), key.getKey());
			if (ReportDataDAOFactory.isNull(value)) {
				conditions.add(key.getKey() + " IS NULL");
			} else {
				conditions.add(key.getKey() + " = ?");
				params.add(value);
			}
		}
		// With no key columns the condition is 1=1, which matches every row of the table.
		return conditions.isEmpty() ? "1=1" : String.join(" AND ", conditions);
	}

	private int type(String column) {
		// The ROOT locale keeps the upper-casing independent of the default locale, so names match
		// the keys of the types map.
		Integer type = types.get(column.toUpperCase(Locale.ROOT));
		return type == null ? Types.VARCHAR : type;
	}

	/** 按列类型转换新值；what 用于错误信息 */
	static Object coerce(Object value, int sqlType, String what) {
		if (value instanceof Number && isNumeric(sqlType)) {
			// Going through toString turns a Double 0.1 into BigDecimal 0.1 rather than its binary
			// expansion.
			return new BigDecimal(value.toString());
		}
		if (!(value instanceof String)) {
			// Non-text values pass through unchanged; null becomes the column type's null value.
			return value == null ? ReportDataDAOFactory.nullOf(sqlType) : value;
		}
		String text = ((String) value).trim();
		if (isNumeric(sqlType)) {
			if (text.isEmpty()) {
				return ReportDataDAOFactory.nullOf(sqlType);
			}
			try {
				// Every comma is removed, so " 1,234.50 " becomes 1234.50.
				return new BigDecimal(text.replace(",", ""));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(what + " 的值不是数值：" + value, e);
			}
		}
		if (sqlType == Types.DATE || sqlType == Types.TIMESTAMP || sqlType == Types.TIMESTAMP_WITH_TIMEZONE) {
			if (text.isEmpty()) {
				return ReportDataDAOFactory.nullOf(sqlType);
			}
			// An unparseable date text is returned as the original, untrimmed value.
			Date date = parseDate(text);
			if (date == null) {
				// 交给数据库转换
				return value;
			}
			return sqlType == Types.DATE ? new java.sql.Date(date.getTime()) : new Timestamp(date.getTime());
		}
		return value;
	}

	private static boolean isNumeric(int sqlType) {
		switch (sqlType) {
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return true;
		default:
			return false;
		}
	}

	private static Date parseDate(String text) {
		for (String pattern : DATE_PATTERNS) {
			// The length filter picks candidates: 8 characters tries only yyyyMMdd, and 10
			// characters tries yyyy-MM-dd and then yyyy/MM/dd.
			if (pattern.replace("'", "").length() != text.length()) {
				continue;
			}
			// A new SimpleDateFormat is made per attempt because the class is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			format.setLenient(false);
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// 下一个格式
			}
		}
		return null;
	}

	/** 值的规范文本：null 为 ""，数值去掉末尾 0，日期为 yyyy-MM-dd[ HH:mm:ss] */
	static String text(Object value) {
		if (ReportDataDAOFactory.isNull(value)) {
			return "";
		}
		if (value instanceof Number) {
			return Values.of(value).toString();
		}
		if (value instanceof LocalDate) {
			return value.toString();
		}
		if (value instanceof LocalDateTime) {
			// Converted to Timestamp so it gets the same day and time formatting as the Date
			// branch.
			return text(Timestamp.valueOf((LocalDateTime) value));
		}
		if (value instanceof Date) {
			String day = new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
			String time = new SimpleDateFormat("HH:mm:ss").format((Date) value);
			// A java.sql.Date always yields the day only; other Dates drop the time when it is
			// midnight, so a midnight Timestamp compares equal to the same DATE value. Both use
			// the default time zone.
			return value instanceof java.sql.Date || "00:00:00".equals(time) ? day : day + " " + time;
		}
		return value.toString();
	}
}
