/*
 * Contract listing the validation rules attached to one column.
 */
package com.ec.report.core.engine.validate;

import java.util.List;

/**
 * 一列的校验规则
 */
public interface ReportValidateable {

	List<Ruleable> getRuleables();
}
