/*
 * Callback that receives a formula together with its old and new value.
 */
package com.ec.report.core.engine;

/**
 * 指标值变化的通知：公式、原值(没有时为"")、新值
 */
public interface ReportChange {

	void change(String formula, String oldvalue, String newvalue);
}
