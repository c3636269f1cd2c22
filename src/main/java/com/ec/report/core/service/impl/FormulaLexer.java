/*
 * Splits a formula string into tokens in one left-to-right pass. tokenize runs the pass; the
 * caller then reads tokens() and, at the same index, reference(i). The tokens rebuild the input
 * exactly, whitespace included, because each branch of run() records the substring it consumed.
 * Dot-joined word chains are classified at the end as a number, a reference or a function name.
 * Anything else stops with the exception from FormulaParser.error, which carries the position.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.Formula;

import java.util.ArrayList;
import java.util.List;

/**
 * 把表达式切分为单词(Formula)，单词依次连接即为原文。
 * 由 . 相连的一串词：1~2 段纯数字为数值，指标引用的形式为引用，单独一个词且后跟 ( 为函数名，其余报错。
 */
final class FormulaLexer {

	/**
	 * Two-character operators come first, so the first match is the longest: "<=" becomes one
	 * token, not "<" then "=".
	 */
	private static final String[] OPERATORS = { "==", "!=", "<>", "<=", ">=", "&&", "||", "+", "-", "*", "/", "=", "<", ">", "&", "|" };

	private final String expr;

	private int pos;

	private final List<Formula> tokens = new ArrayList<>();

	/** 各单词的引用(非引用为 null)，与 tokens 一一对应 */
	private final List<Reference> references = new ArrayList<>();

	private FormulaLexer(String expr) {
		this.expr = expr;
	}

	static FormulaLexer tokenize(String expr) {
		// A null expression is lexed as empty and yields no tokens.
		FormulaLexer lexer = new FormulaLexer(expr == null ? "" : expr);
		lexer.run();
		return lexer;
	}

	List<Formula> tokens() {
		return tokens;
	}

	/** 第 i 个单词的指标引用，不是引用时为 null */
	Reference reference(int i) {
		return references.get(i);
	}

	private void run() {
		while (pos < expr.length()) {
			char c = expr.charAt(pos);
			int start = pos;
			if (Character.isWhitespace(c)) {
				while (pos < expr.length() && Character.isWhitespace(expr.charAt(pos))) {
					pos++;
				}
				add(Formula.SPACE, start);
			} else if (isWord(c) || c == '{') {
				// Words start with a letter, digit or underscore, or with a braced segment.
				chain();
			} else if (c == '.' && pos + 1 < expr.length() && Character.isDigit(expr.charAt(pos + 1))) {
				// A leading dot starts a number only when a digit follows, as in ".5"; a lone dot
				// reaches the operator loop and fails there.
				pos++;
				while (pos < expr.length() && Character.isDigit(expr.charAt(pos))) {
					pos++;
				}
				add(Formula.NUMBER, start);
			} else if (c == '\'' || c == '"') {
				// A string ends at the next matching quote, with no escape handling, and both
				// quotes stay in the token text.
				int end = expr.indexOf(c, pos + 1);
				if (end < 0) {
					throw FormulaParser.error(expr, "字符串缺少结束引号", pos);
				}
				pos = end + 1;
				add(Formula.STRING, start);
			} else if (c == '(' || c == '[') {
				pos++;
				add(Formula.LEFT_BRACKET, start);
			} else if (c == ')' || c == ']') {
				pos++;
				add(Formula.RIGHT_BRACKET, start);
			} else if (c == ',') {
				pos++;
				add(Formula.COMMA, start);
			} else {
				for (String op : OPERATORS) {
					if (expr.startsWith(op, pos)) {
						pos += op.length();
						add(Formula.OPERATOR, start);
						break;
					}
				}
				// No operator matched, so pos never moved.
				if (pos == start) {
					throw FormulaParser.error(expr, "无法识别的字符 '" + c + "'", pos);
				}
			}
		}
	}

	/** 由 . 相连的一串词或 {..} */
	private void chain() {
		int start = pos;
		List<String> segments = new ArrayList<>();
		while (true) {
			int segStart = pos;
			if (expr.charAt(pos) == '{') {
				// A braced segment is taken whole, up to the first '}', whatever it contains.
				int end = expr.indexOf('}', pos);
				if (end < 0) {
					throw FormulaParser.error(expr, "缺少 '}'", pos);
				}
				pos = end + 1;
			} else {
				while (pos < expr.length() && isWord(expr.charAt(pos))) {
					pos++;
				}
			}
			segments.add(expr.substring(segStart, pos));
			// A dot continues the chain only before a word character or '{', so a trailing dot is
			// left for run().
			if (pos + 1 < expr.length() && expr.charAt(pos) == '.' && (isWord(expr.charAt(pos + 1)) || expr.charAt(pos + 1) == '{')) {
				pos++;
			} else {
				break;
			}
		}
		String text = expr.substring(start, pos);
		// "1.5" is two digit segments and becomes a number; "1.2.3" has three and goes on to the
		// reference check.
		if (segments.size() <= 2 && text.matches("\\d+(\\.\\d+)?")) {
			add(Formula.NUMBER, start);
			return;
		}
		Reference ref = Reference.of(text, segments);
		// The reference is stored at the same index as its token, which keeps the two lists
		// aligned.
		if (ref != null) {
			tokens.add(new Formula(Formula.REFERENCE, text));
			references.add(ref);
		} else if (segments.size() == 1 && !text.startsWith("{") && nextIsLeftBracket()) {
			// A function name is a single plain segment followed, after optional whitespace, by
			// '(': "sum (" qualifies, "a.sum(" does not.
			add(Formula.FUNCTION, start);
		} else {
			throw FormulaParser.error(expr, (segments.size() == 1 ? "无法识别的标识 " : "无法识别的指标引用 ") + text, start);
		}
	}

	private boolean nextIsLeftBracket() {
		// Looks ahead without moving pos, so the whitespace is still emitted later as its own
		// token.
		int i = pos;
		while (i < expr.length() && Character.isWhitespace(expr.charAt(i))) {
			i++;
		}
		return i < expr.length() && expr.charAt(i) == '(';
	}

	private void add(byte type, int start) {
		// Every non-reference token gets a null reference, so reference(i) lines up with tokens().
		tokens.add(new Formula(type, expr.substring(start, pos)));
		references.add(null);
	}

	private static boolean isWord(char c) {
		// Character.isLetterOrDigit accepts any Unicode letter, so identifiers in Chinese
		// characters count as words.
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
