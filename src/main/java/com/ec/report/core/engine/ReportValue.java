/*
 * Immutable report value holding a type flag, a raw object and an optional format. Its two readers
 * convert the raw object leniently instead of failing.
 */
package com.ec.report.core.engine;

import java.math.BigDecimal;

/**
 * 指标值：类型 0 字符，1 数值；format 为参数的格式(如日期格式)
 */
public class ReportValue {

	public static final byte STRING = 0;
	public static final byte NUMBER = 1;

	private final byte type;

	private final Object value;

	private final String format;

	public ReportValue(byte type, Object value) {
		this(type, value, null);
	}

	public ReportValue(byte type, Object value, String format) {
		this.type = type;
		this.value = value;
		this.format = format;
	}

	public byte getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getFormat() {
		return format;
	}

	/** 数值，没有值或不是数值时为 0 */
	public double getDoubleValue() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			// Non-numbers go through BigDecimal on the trimmed text, so " 12.5 " gives 12.5. Null,
			// or text BigDecimal rejects such as "abc", gives 0.
			return value == null ? 0 : new BigDecimal(value.toString().trim()).doubleValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 值的文本，没有值时为 ""；数值不带分组 */
	@Override
	public String toString() {
		if (value == null) {
			return "";
		}
		if (value instanceof Number) {
			try {
				// A BigDecimal 1.50 gives "1.5" and a Double 1000.0 gives "1000" rather than
				// "1E+3". Values whose text BigDecimal rejects, such as NaN, fall back to their
				// own toString.
				return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
			} catch (NumberFormatException e) {
				return value.toString();
			}
		}
		return value.toString();
	}
}
