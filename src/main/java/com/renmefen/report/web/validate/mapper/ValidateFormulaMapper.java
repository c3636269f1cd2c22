/*
 * Builds on the tk.mybatis generic Mapper, which supplies single-table CRUD for ValidateFormula,
 * and adds map-parameter queries and updates for validation formulas, check rules and cell rules,
 * with int results as affected-row counts.
 */
package com.renmefen.report.web.validate.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.report.model.ValidateFormula;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface ValidateFormulaMapper extends Mapper<ValidateFormula> {
	

	List<CommonEntity> queryValidateFormulat(Map<String, Object> params);

	int addValidateFormulat(Map<Object, Object> param);

	int updateValidateFormulat(ValidateFormula validateFormula);

	int updateCheckrule(Map<Object, Object> param);

	CommonEntity getCheckRuleDetails(Map<Object, Object> param);

	int delCellRule(Map<Object, Object> param);

	List<CommonEntity> getCellRule(Map<Object, Object> param);

	List<CommonEntity> getValidateFormulaList(Map<Object, Object> param);
}
