/*
 * Turns a formula string into a tree of Node lambdas that a Scope evaluates later. Parsing is
 * recursive descent over the lexer's tokens with whitespace removed. Each precedence level (or,
 * and, comparison, additive, multiplicative, unary, primary) calls the next tighter level and
 * loops while isOperator consumes one of its operators, so binary operators at one level associate
 * to the left. The cursor i is the only mutable parse state and is shared by every level, while
 * refs and positions run parallel to tokens by index. Period functions evaluate their argument in
 * a Scope moved to another date, so references inside them read the shifted date.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.Formula;
import com.ec.report.core.engine.ReportPeriod;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.fun.FunctionEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

/**
 * 表达式的语法分析，得到可求值的树。优先级由低到高：
 * | ||，& &&，比较 = == != <> < <= > >=，+ -，* /，一元 + -，常量/引用/函数/括号。
 * 函数：pd pt pm ps ph py(表达式[, n]) 取 n 期前(n 取绝对值，缺省 1)，pc(表达式) 上年同期，pb(表达式) 年初(上年末)，
 * max(a, ...) 忽略空值的最大值，以及 FunctionEngine 中的自定义函数(内置函数优先)。
 */
final class FormulaParser {

	/** 表达式树的节点 */
	interface Node {
		/**
		 * Works only from the scope's date and lookup; nodes capture nothing mutable, so one
		 * parsed tree can be evaluated with many scopes.
		 */
		ReportValue eval(Scope scope);
	}

	/** 求值环境：报表日期与按(引用, 日期)取值 */
	static final class Scope {

		final String date;

		/**
		 * Lookup from a reference and a date to its value; every Scope derived through at shares
		 * this same function.
		 */
		private final BiFunction<Reference, String, ReportValue> values;

		Scope(String date, BiFunction<Reference, String, ReportValue> values) {
			this.date = date;
			this.values = values;
		}

		ReportValue value(Reference ref) {
			return values.apply(ref, date);
		}

		/** 同样取值方式，换一个日期 */
		Scope at(String otherDate) {
			// Period functions call this so that nested references read the shifted date while
			// still going through the same lookup.
			return new Scope(otherDate, values);
		}
	}

	/** 期间函数，下标为频度 */
	private static final List<String> PERIOD_FUNCTIONS = Arrays.asList("pd", "pt", "pm", "ps", "ph", "py");

	private final String expr;

	/** 去掉空白的单词、引用与位置 */
	private final List<Formula> tokens = new ArrayList<>();
	/**
	 * refs holds the lexer's reference for each kept token at the same index as tokens, and
	 * positions holds that token's character offset in expr, used in error messages.
	 */
	private final List<Reference> refs = new ArrayList<>();
	private final List<Integer> positions = new ArrayList<>();

	/**
	 * Index of the next unread token; every parse level advances this one shared cursor.
	 */
	private int i;

	private FormulaParser(String expr, FormulaLexer lexer) {
		this.expr = expr;
		int pos = 0;
		for (int k = 0; k < lexer.tokens().size(); k++) {
			Formula t = lexer.tokens().get(k);
			if (t.getType() != Formula.SPACE) {
				tokens.add(t);
				refs.add(lexer.reference(k));
				positions.add(pos);
			}
			// Spaces also advance the offset, so positions match characters of the original text;
			// for "a + 1" the kept tokens sit at offsets 0, 2 and 4.
			pos += t.getDesc().length();
		}
	}

	/** 分析表达式；语法错误(括号不匹配、未知函数等)时抛出 IllegalArgumentException。空表达式的值为空值 */
	static Node parse(String expr) {
		FormulaParser parser = new FormulaParser(expr, FormulaLexer.tokenize(expr));
		// An empty or all-space expression gives a node that returns the empty value for any
		// scope.
		if (parser.tokens.isEmpty()) {
			return scope -> Values.EMPTY;
		}
		Node node = parser.or();
		// or() stops at the first token it cannot use, so any leftover token, such as an extra
		// ')', becomes an error instead of being silently ignored.
		if (parser.i < parser.tokens.size()) {
			Formula t = parser.tokens.get(parser.i);
			throw parser.error((t.getType() == Formula.RIGHT_BRACKET ? "多余的右括号 '" : "多余的 '") + t.getDesc() + "'", parser.i);
		}
		return node;
	}

	static IllegalArgumentException error(String expr, String message, int pos) {
		return new IllegalArgumentException("公式错误：" + message + "(第 " + (pos + 1) + " 个字符)：" + expr);
	}

	private IllegalArgumentException error(String message, int tokenIndex) {
		// A token index past the end means the input ended early, and the position after the last
		// character is reported.
		return error(expr, message, tokenIndex < positions.size() ? positions.get(tokenIndex) : expr.length());
	}

	private Node or() {
		Node left = and();
		while (isOperator("|", "||")) {
			// Copied into locals because the lambda cannot capture left, which the loop reassigns.
			Node l = left, r = and();
			// Java's || short-circuits, so r is not evaluated when l is already true.
			left = s -> Values.bool(Values.truth(l.eval(s)) || Values.truth(r.eval(s)));
		}
		return left;
	}

	private Node and() {
		Node left = comparison();
		while (isOperator("&", "&&")) {
			Node l = left, r = comparison();
			left = s -> Values.bool(Values.truth(l.eval(s)) && Values.truth(r.eval(s)));
		}
		return left;
	}

	private Node comparison() {
		Node left = additive();
		while (isOperator("=", "==", "!=", "<>", "<", "<=", ">", ">=")) {
			// isOperator has already advanced i, so the operator just consumed sits at i - 1.
			String op = tokens.get(i - 1).getDesc();
			Node l = left, r = additive();
			left = s -> {
				// All six operators share one compare result; '=' and '==' reach the default
				// branch.
				int c = Values.compare(l.eval(s), r.eval(s));
				switch (op) {
				case "<":
					return Values.bool(c < 0);
				case "<=":
					return Values.bool(c <= 0);
				case ">":
					return Values.bool(c > 0);
				case ">=":
					return Values.bool(c >= 0);
				case "!=":
				case "<>":
					return Values.bool(c != 0);
				default:
					return Values.bool(c == 0);
				}
			};
		}
		return left;
	}

	private Node additive() {
		Node left = multiplicative();
		while (isOperator("+", "-")) {
			boolean plus = "+".equals(tokens.get(i - 1).getDesc());
			Node l = left, r = multiplicative();
			// Each pass wraps the tree built so far, so a - b - c evaluates as (a - b) - c.
			left = s -> plus ? Values.add(l.eval(s), r.eval(s)) : Values.subtract(l.eval(s), r.eval(s));
		}
		return left;
	}

	private Node multiplicative() {
		Node left = unary();
		while (isOperator("*", "/")) {
			boolean times = "*".equals(tokens.get(i - 1).getDesc());
			Node l = left, r = unary();
			left = s -> times ? Values.multiply(l.eval(s), r.eval(s)) : Values.divide(l.eval(s), r.eval(s));
		}
		return left;
	}

	private Node unary() {
		if (isOperator("-")) {
			Node n = unary();
			// The recursion lets signs stack: '--x' negates twice, and a leading '+' adds no node.
			return s -> Values.number(Values.arithmetic(n.eval(s)).negate());
		}
		if (isOperator("+")) {
			return unary();
		}
		return primary();
	}

	private Node primary() {
		// Reached when the input ends where an operand is expected, as in '1 +'.
		if (i >= tokens.size()) {
			throw error("公式不完整", i);
		}
		// at keeps this token's index so that refs and error positions still line up after i moves
		// on.
		int at = i++;
		Formula t = tokens.get(at);
		switch (t.getType()) {
		case Formula.NUMBER:
			// The number is parsed once at parse time, and the node returns that same value on
			// every evaluation.
			ReportValue number = Values.number(new BigDecimal(t.getDesc()));
			return s -> number;
		case Formula.STRING:
			// Drops the first and last characters, which the lexer's string token carries as
			// quotes.
			ReportValue text = new ReportValue(ReportValue.STRING, t.getDesc().substring(1, t.getDesc().length() - 1));
			return s -> text;
		case Formula.REFERENCE:
			Reference ref = refs.get(at);
			return s -> s.value(ref);
		case Formula.LEFT_BRACKET:
			// A bracket restarts at the lowest precedence level; close then checks for the
			// matching closing kind.
			Node inner = or();
			close(at);
			return inner;
		case Formula.FUNCTION:
			// function treats the token now at i as the opening bracket that follows the name.
			return function(at);
		default:
			throw error("不应出现 '" + t.getDesc() + "'", at);
		}
	}

	/** 函数调用：名称在 at，其后为 ( 参数, ... ) */
	private Node function(int at) {
		String name = tokens.get(at).getDesc();
		int open = i++;
		List<Node> args = new ArrayList<>();
		// A right bracket right after the opener means no arguments; otherwise the comma-separated
		// arguments are each parsed from the lowest level.
		if (!(i < tokens.size() && tokens.get(i).getType() == Formula.RIGHT_BRACKET)) {
			args.add(or());
			while (i < tokens.size() && tokens.get(i).getType() == Formula.COMMA) {
				i++;
				args.add(or());
			}
		}
		// The bracket is closed before the name is checked, so bracket errors are reported ahead
		// of unknown-function errors.
		close(open);
		String lower = name.toLowerCase();
		// The list index is the frequency passed to ReportPeriod.shift (pd 0 up to py 5), and
		// names match without regard to case.
		int freq = PERIOD_FUNCTIONS.indexOf(lower);
		if (freq >= 0) {
			checkArgs(name, args, 1, 2, at);
			Node value = args.get(0);
			Node periods = args.size() > 1 ? args.get(1) : s -> Values.number(BigDecimal.ONE);
			return s -> {
				// The count is evaluated per scope, truncated to int, made positive, then negated,
				// so py(x, 2) and py(x, -2) both read two periods back; with no count, one period.
				int back = Math.abs(Values.arithmetic(periods.eval(s)).intValue());
				return value.eval(s.at(ReportPeriod.shift(freq, s.date, -back)));
			};
		}
		switch (lower) {
		case "pc":
			checkArgs(name, args, 1, 1, at);
			return s -> args.get(0).eval(s.at(ReportPeriod.sameDateLastYear(s.date)));
		case "pb":
			checkArgs(name, args, 1, 1, at);
			return s -> args.get(0).eval(s.at(ReportPeriod.lastYearEnd(s.date)));
		case "max":
			// Empty arguments are skipped and the result stays empty when all are empty;
			// max(empty, 3, 5) keeps 3, then replaces it with 5.
			checkArgs(name, args, 1, Integer.MAX_VALUE, at);
			return s -> {
				ReportValue max = Values.EMPTY;
				for (Node arg : args) {
					ReportValue v = arg.eval(s);
					if (!Values.isEmpty(v) && (Values.isEmpty(max) || Values.compare(v, max) > 0)) {
						max = v;
					}
				}
				return max;
			};
		default:
			// Built-in names are handled first, so a custom function named like pc, pb, max or a
			// period function is never reached.
			if (!FunctionEngine.has(name)) {
				throw error("未知函数 " + name, at);
			}
			return s -> {
				Object[] values = new Object[args.size()];
				for (int k = 0; k < values.length; k++) {
					// Arguments are converted to script values before the call, and the result is
					// converted back through Values.of.
					values[k] = Values.toScript(args.get(k).eval(s));
				}
				return Values.of(FunctionEngine.invoke(name, values));
			};
		}
	}

	private void checkArgs(String name, List<Node> args, int min, int max, int at) {
		if (args.size() < min || args.size() > max) {
			throw error("函数 " + name + " 的参数个数不对：" + args.size(), at);
		}
	}

	/** 期待与 open 处左括号配对的右括号 */
	private void close(int open) {
		String left = tokens.get(open).getDesc();
		// A '(' pairs with ')'; any other opening text is expected to pair with ']'.
		String right = "(".equals(left) ? ")" : "]";
		if (i >= tokens.size()) {
			throw error("'" + left + "' 缺少对应的右括号 '" + right + "'", open);
		}
		Formula t = tokens.get(i);
		if (!right.equals(t.getDesc())) {
			throw error(t.getType() == Formula.RIGHT_BRACKET ? "括号不匹配 '" + left + "' 与 '" + t.getDesc() + "'"
					: "应为 '" + right + "' 却是 '" + t.getDesc() + "'", i);
		}
		i++;
	}

	/** 当前单词是其中一个运算符时前进并返回 true */
	private boolean isOperator(String... ops) {
		// Only OPERATOR tokens match, so a token of another type with the same text is never taken
		// as an operator.
		if (i < tokens.size() && tokens.get(i).getType() == Formula.OPERATOR && Arrays.asList(ops).contains(tokens.get(i).getDesc())) {
			i++;
			return true;
		}
		return false;
	}
}
