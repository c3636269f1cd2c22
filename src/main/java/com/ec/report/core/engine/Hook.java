/*
 * Generic single-method function from a parameter P to a result R.
 */
package com.ec.report.core.engine;

/**
 * 按参数计算结果，如按公式计算指标值；公式无法解析时抛出 RuntimeException
 */
public interface Hook<R, P> {

	R process(P p);
}
