/*
 * Immutable token of a lexed expression: a kind code and the exact source text. toString also
 * returns that text, so joining the tokens rebuilds the expression.
 */
package com.ec.report.core.engine;

/**
 * 表达式分析后的一个单词。按顺序连接各单词的 desc 即得到原表达式(空白也是单词)。
 */
public class Formula {

	/** 数值常量，如 1.5 */
	public static final byte NUMBER = 1;
	/** 指标引用 [{报表}.]指标集.条目[.币种].栏目 */
	public static final byte REFERENCE = 2;
	/** 运算符 + - * / = == != <> < <= > >= & && | || */
	public static final byte OPERATOR = 3;
	/** 左括号 ( 或 [ */
	public static final byte LEFT_BRACKET = 4;
	/** 右括号 ) 或 ] */
	public static final byte RIGHT_BRACKET = 5;
	/** 参数分隔的逗号 */
	public static final byte COMMA = 6;
	/** 函数名(其后为左括号) */
	public static final byte FUNCTION = 7;
	/** 字符串常量 '...' 或 "..." */
	public static final byte STRING = 8;
	/** 空白 */
	public static final byte SPACE = 9;

	/**
	 * The constructor stores any byte as given; the lexer only ever passes the constants above.
	 */
	private final byte type;

	private final String desc;

	public Formula(byte type, String desc) {
		this.type = type;
		this.desc = desc;
	}

	public byte getType() {
		return type;
	}

	/** 单词的原文 */
	public String getDesc() {
		return desc;
	}

	@Override
	public String toString() {
		return desc;
	}
}
