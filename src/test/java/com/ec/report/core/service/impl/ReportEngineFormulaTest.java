/*
 * Tests formula parsing and evaluation that need no stored data. analyze splits a formula into
 * Formula tokens whose texts put back together give the input, and explainExpression lists its
 * references in left-formula form. Malformed formulas throw IllegalArgumentException with a fixed
 * message prefix, and a hook made with null targets evaluates arithmetic, comparison, logic and
 * functions.
 */
package com.ec.report.core.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.report.core.engine.Formula;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 公式的分析与不取数的求值 */
public class ReportEngineFormulaTest {

	private final ReportDataServiceImpl engine = new ReportDataServiceImpl();

	@Test
	public void analyzeSplitsIntoTokensThatRebuildTheText() {
		// Covers a function call, a reference with a report prefix, a currency part and braces,
		// square brackets, a number written as .5, a >= comparison and an underscore in a
		// reference part.
		String expr = "pm({R1}.a.001.RMB.{6}, -1) + 1.5*[b.002.3 - .5] >= max(2,c.x_1.7)";
		List<Formula> tokens = engine.analyze(expr);
		StringBuilder text = new StringBuilder();
		StringBuilder references = new StringBuilder();
		for (Formula f : tokens) {
			text.append(f.getDesc());
			if (f.getType() == Formula.REFERENCE) {
				references.append(f.getDesc()).append(';');
			}
		}
		// Tokens keep spaces and punctuation, so joining their texts gives back the exact input.
		assertEquals(expr, text.toString());
		assertEquals("{R1}.a.001.RMB.{6};b.002.3;c.x_1.7;", references.toString());
		// The first token is the whole pm call, typed as a function.
		assertEquals(Formula.FUNCTION, tokens.get(0).getType());
		assertEquals(Formula.NUMBER, find(tokens, "1.5").getType());
		// 左公式写法：无报表前缀，栏目无花括号
		assertEquals("[a.001.RMB.6, b.002.3, c.x_1.7]", engine.explainExpression(expr).toString());
	}

	@Test
	public void unparsableExpressionsRaiseWithAMessage() {
		// In order: an unclosed paren, an extra paren, mismatched brackets, a dangling operator,
		// an unknown function, too many arguments to pm, a reference with too few parts, and an
		// unknown operator.
		for (String bad : Arrays.asList("(a.001.1 + 2", "a.001.1 + 2)", "[1 + 2)", "1 +", "nofun(1)", "pm(a.001.1, 1, 2)", "a.001 + 1", "1 # 2")) {
			try {
				engine.analyze(bad);
				fail("应报错：" + bad);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("公式错误："));
			}
		}
	}

	@Test
	public void evaluatesOperatorsWithoutData() {
		// With null targets any reference has nothing to read, so only constant formulas are
		// meaningful here.
		Hook<ReportValue, String> hook = engine.makeReportValueHook("001", "20240131", null, null);
		assertEquals("7", hook.process("1 + 2 * 3").toString());
		assertEquals("-9", hook.process("-(1 + 2) * 3").toString());
		// Division is not integer division: 10 / 4 gives 2.5.
		assertEquals("2.5", hook.process("10 / 4").toString());
		// 除数为 0 得空值，空值在运算中按 0
		assertEquals("", hook.process("1 / 0").toString());
		// The empty quotient counts as 0, so 0 + 3 = 3.
		assertEquals("3", hook.process("1 / 0 + 3").toString());
		// & and | are logical and/or over comparisons: true & (true | false) gives 1.
		assertEquals("1", hook.process("2 > 1 & (1 = 1 | 1 <> 1)").toString());
		// != and || are accepted as well. 'a' != 'a' is false and 3 <= 2 is false, which gives 0.
		assertEquals("0", hook.process("'a' != 'a' || 3 <= 2").toString());
		assertEquals("5", hook.process("max(1, 5, 3)").toString());
		assertEquals("", hook.process("").toString());
	}

	private static Formula find(List<Formula> tokens, String desc) {
		// get() throws if no token has that text, so the test fails loudly when the expected token
		// is missing.
		return tokens.stream().filter(f -> f.getDesc().equals(desc)).findFirst().get();
	}
}
