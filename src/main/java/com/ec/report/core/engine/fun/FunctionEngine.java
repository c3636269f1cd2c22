/*
 * Keeps one process-wide Nashorn engine in which user JavaScript functions are compiled and later
 * called by name. put evaluates a body in the shared global scope and records in NAMES each global
 * function it added or replaced. invoke accepts only recorded names. Both are synchronized on the
 * class, so compiling and calling never overlap on the engine, and names are never removed once
 * recorded.
 */
package com.ec.report.core.engine.fun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.openjdk.nashorn.api.scripting.ClassFilter;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * 自定义函数：函数体为 JavaScript 函数文本(表 code_rep_function)，如
 * function ratio(a, b) { return b == 0 ? 0 : a / b; }
 * 由 Nashorn 编译，按函数名登记，公式中可按名调用。各函数在同一全局作用域中，可互相调用；脚本不能访问 Java 类。
 */
public final class FunctionEngine {

	/**
	 * The class filter answers false for every class name, so no script can load a Java class.
	 */
	private static final ScriptEngine ENGINE = new NashornScriptEngineFactory()
			.getScriptEngine((ClassFilter) className -> false);

	static {
		// 全局的 engine、context 由 __noSuchProperty__ 给出，经 engine.factory 可取得不受类过滤的引擎
		try {
			ENGINE.eval("delete this.__noSuchProperty__;");
		} catch (ScriptException e) {
			// If this fails, class initialization fails and no method of the class can be used.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * A concurrent set, so has() can read it without taking the class lock.
	 */
	private static final Set<String> NAMES = ConcurrentHashMap.newKeySet();

	private FunctionEngine() {
	}

	/** 编译函数体并登记其定义的每个函数(同名覆盖)；编译出错或没有定义函数时抛出 IllegalArgumentException */
	public static synchronized void put(String funcBody) {
		if (StringUtils.isBlank(funcBody)) {
			throw new IllegalArgumentException("函数体为空");
		}
		Bindings global = ENGINE.getBindings(ScriptContext.ENGINE_SCOPE);
		// Snapshot of the globals before evaluation. Afterwards, a global function whose value
		// differs from this snapshot counts as newly defined or redefined.
		Map<String, Object> before = new HashMap<>(global);
		try {
			ENGINE.eval(funcBody);
		} catch (ScriptException e) {
			throw new IllegalArgumentException("函数编译错误：" + e.getMessage(), e);
		}
		// 新定义或重新定义的函数
		List<String> defined = new ArrayList<>();
		for (Map.Entry<String, Object> entry : global.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof ScriptObjectMirror && ((ScriptObjectMirror) value).isFunction()
					&& !value.equals(before.get(entry.getKey()))) {
				defined.add(entry.getKey());
			}
		}
		if (defined.isEmpty()) {
			throw new IllegalArgumentException("函数体没有定义函数：" + StringUtils.abbreviate(funcBody, 60));
		}
		// Names are recorded only after an evaluation that succeeded and defined at least one
		// function.
		NAMES.addAll(defined);
	}

	public static boolean has(String name) {
		return NAMES.contains(name);
	}

	/** 调用函数；返回脚本的结果(数值多为 Double)，undefined 为 null */
	public static synchronized Object invoke(String name, Object... args) {
		if (!has(name)) {
			throw new IllegalArgumentException("未知函数：" + name);
		}
		try {
			Object result = ((Invocable) ENGINE).invokeFunction(name, args);
			// JavaScript undefined becomes null; other results pass through as returned.
			return ScriptObjectMirror.isUndefined(result) ? null : result;
		} catch (ScriptException | NoSuchMethodException | RuntimeException e) {
			// Unknown names fail with IllegalArgumentException before any call. Anything thrown
			// during the call is wrapped in IllegalStateException naming the function.
			throw new IllegalStateException("函数 " + name + " 执行错误：" + e.getMessage(), e);
		}
	}
}
