/*
 * Arithmetic, comparison and conversion helpers over ReportValue. of maps raw Java values to
 * number or string values, with null, NaN and infinities as EMPTY. decimal is the common path to
 * BigDecimal, giving 0 for empty and null for non-numeric text. The operators build on arithmetic,
 * which turns that null into 0, while compare, truth and toScript tell non-numeric text apart
 * through decimal's null.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.ReportValue;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * 求值用的 ReportValue 运算。空值(没有数据)在运算中按 0 计；字符值是数字文本时按数值计，否则在算术中按 0 计。
 */
final class Values {

	/** 空值，toString 为 "" */
	static final ReportValue EMPTY = new ReportValue(ReportValue.NUMBER, null);

	private Values() {
	}

	static ReportValue number(BigDecimal d) {
		return new ReportValue(ReportValue.NUMBER, d);
	}

	static ReportValue bool(boolean b) {
		return number(b ? BigDecimal.ONE : BigDecimal.ZERO);
	}

	/** 数据库、props 或脚本的值转为 ReportValue；null、NaN、无穷为空值 */
	static ReportValue of(Object o) {
		if (o == null) {
			return EMPTY;
		}
		if (o instanceof ReportValue) {
			return (ReportValue) o;
		}
		if (o instanceof BigDecimal) {
			return number((BigDecimal) o);
		}
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			// NaN and infinities are checked first because new BigDecimal would throw on their
			// text; a Double 0.1 becomes BigDecimal 0.1 through toString.
			return Double.isNaN(d) || Double.isInfinite(d) ? EMPTY : number(new BigDecimal(o.toString()));
		}
		if (o instanceof Boolean) {
			return bool((Boolean) o);
		}
		return new ReportValue(ReportValue.STRING, o.toString());
	}

	static boolean isEmpty(ReportValue v) {
		// Blank text counts as empty, so "  " acts as 0 in arithmetic and comparisons.
		return v == null || v.getValue() == null || v.toString().trim().isEmpty();
	}

	/** 数值；空值为 0，不是数字的文本为 null */
	static BigDecimal decimal(ReportValue v) {
		if (isEmpty(v)) {
			return BigDecimal.ZERO;
		}
		Object value = v.getValue();
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 算术用的数值，不是数字的文本按 0 */
	static BigDecimal arithmetic(ReportValue v) {
		BigDecimal d = decimal(v);
		return d == null ? BigDecimal.ZERO : d;
	}

	static ReportValue add(ReportValue a, ReportValue b) {
		return number(arithmetic(a).add(arithmetic(b)));
	}

	static ReportValue subtract(ReportValue a, ReportValue b) {
		return number(arithmetic(a).subtract(arithmetic(b)));
	}

	static ReportValue multiply(ReportValue a, ReportValue b) {
		return number(arithmetic(a).multiply(arithmetic(b)));
	}

	/** 除数为 0(或空)时结果为空值 */
	static ReportValue divide(ReportValue a, ReportValue b) {
		BigDecimal divisor = arithmetic(b);
		// The quotient is rounded to 16 significant digits, so 1 / 3 gives 0.3333333333333333; a
		// zero or empty divisor gives EMPTY rather than an ArithmeticException.
		return divisor.signum() == 0 ? EMPTY : number(arithmetic(a).divide(divisor, MathContext.DECIMAL64));
	}

	/** 两边都是数值(或空)时按数值比较，否则按文本比较 */
	static int compare(ReportValue a, ReportValue b) {
		BigDecimal x = decimal(a);
		BigDecimal y = decimal(b);
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		// Mixed cases fall back to text order, so 2 against "abc" compares "2" with "abc" as
		// strings.
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/** 逻辑值：非 0 的数值、不是数字的非空文本为真 */
	static boolean truth(ReportValue v) {
		BigDecimal d = decimal(v);
		// Empty values give 0 and are therefore false.
		return d == null || d.signum() != 0;
	}

	/** 传给脚本函数的参数：数值(空值为 0)为 Double，其余为字符串 */
	static Object toScript(ReportValue v) {
		BigDecimal d = decimal(v);
		return d == null ? v.toString() : d.doubleValue();
	}
}
