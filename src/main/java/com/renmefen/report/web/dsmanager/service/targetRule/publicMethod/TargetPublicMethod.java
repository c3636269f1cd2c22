/*
 * Builds pieces of a SQL statement from a target rule's JSON definition. getGroupRowAndColumn
 * turns the row and column group fields into pipe-joined concatenation expressions. getCondition
 * reuses those expressions with the public dimension fields to form a group-by clause and a comma
 * list of public fields. getJoinInfo chains the rule's query definitions into subqueries joined on
 * their relationship fields and ends with the rule's filter condition. No state is kept; each
 * method reads only the rule passed in.
 */
package com.renmefen.report.web.dsmanager.service.targetRule.publicMethod;

import com.renmefen.report.web.dsmanager.model.GroupDeftsDetailEntity;
import com.renmefen.report.web.dsmanager.model.GroupDeftsEntity;
import com.renmefen.report.web.dsmanager.model.QueryDefsEntity;
import com.renmefen.report.web.dsmanager.model.RelationshipFieldsEntity;
import com.renmefen.report.web.dsmanager.model.TargetRuleEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetPublicMethod {

	/**
	 * <p>
	 * Description:拼接行、列的分组
	 * </p>
	 * <p>
	 * return Map<String,StringBuffer>
	 * </p>
	 * 
	 * @param targetRule
	 * @return
	 */
	public static Map<String, StringBuffer> getGroupRowAndColumn(
			TargetRuleEntity targetRule) {
		// Holds two entries, "rows" and "columns"; an empty field list leaves that buffer empty,
		// which getCondition checks for columns.
		Map<String, StringBuffer> result = new HashMap<String, StringBuffer>();
		// 处理 标准定义中的 列
		StringBuffer columns = new StringBuffer();
		for (int i = 0; i < targetRule.getRuleJson().getGroupDefts().getColumns()
				.size(); i++) {
			GroupDeftsDetailEntity column = (GroupDeftsDetailEntity) targetRule
					.getRuleJson().getGroupDefts().getColumns().get(i);
			// Fields are joined with the SQL ||'|'|| operator, and the separator is skipped after
			// the last field, so columns t.a and t.b become t.a||'|'||t.b: one string per group
			// combination with a pipe between parts.
			columns.append(column.getTableName() + "." + column.getFieldName());
			if (i != targetRule.getRuleJson().getGroupDefts().getColumns()
					.size() - 1)
				columns.append("||'|'||");
		}
		// 处理 标准定义中的 行
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < targetRule.getRuleJson().getGroupDefts().getRows()
				.size(); i++) {
			GroupDeftsDetailEntity row = (GroupDeftsDetailEntity) targetRule
					.getRuleJson().getGroupDefts().getRows().get(i);
			rows.append(row.getTableName() + "." + row.getFieldName());
			if (i != targetRule.getRuleJson().getGroupDefts().getRows().size() - 1)
				rows.append("||'|'||");
		}

		result.put("rows", rows);
		result.put("columns", columns);
		return result;
	}

	/**
	 * <p>
	 * Description:拼接表关联，连接成join方式
	 * </p>
	 * <p>
	 * return String
	 * </p>
	 * 
	 * @param targetRule
	 * @param isHasParam
	 * @return
	 */
	public static String getJoinInfo(TargetRuleEntity targetRule,
			Boolean isHasParam) {
		StringBuffer sql = new StringBuffer();
		for (QueryDefsEntity query : targetRule.getRuleJson().getQueryDefs()) {
			// If the query has parameters and isHasParam is false, the SQL is cut just before its
			// first lowercase "where", which drops the parameterised filter; a query without
			// parameters is always used whole.
			String paramSql = "";
			// 有参数且不带参数时，截掉where之后的条件
			if (query.getParams() == null || query.getParams().size() == 0) {
				paramSql = query.getSql();
			} else {
				if (isHasParam) {
					paramSql = query.getSql();
				} else {
					paramSql = query.getSql();
					if (query.getSql().indexOf("where") != -1) {
						paramSql = query.getSql().substring(0,
								query.getSql().indexOf("where"));
					}
				}
			}

			// 处理没有父定义的情况
			if (query.getParentQueryDef() == null) {
				// A definition with no parent becomes a plain FROM item; definitions are written
				// in list order, so a parent must come before the definitions whose on conditions
				// name its alias.
				sql.append(" ( " + paramSql + " ) " + query.getDisplayName());
				continue;
			}
			sql.append(" " + query.getRelationship() + " join ( " + paramSql
					+ " ) " + query.getDisplayName() + " on ");
			// [for] 拼接on条件
			for (int i = 0; i < query.getRelationshipFields().size(); i++) {
				RelationshipFieldsEntity RelationshipField = (RelationshipFieldsEntity) query
						.getRelationshipFields().get(i);
				// Each relationship field pairs the parent's left column with this definition's
				// right column, so parent A and definition B with fields (x,y),(p,q) give on A.x =
				// B.y  and A.p = B.q.
				sql.append(query.getParentQueryDef().getDisplayName() + "."
						+ RelationshipField.getLeftField() + " = ");
				sql.append(query.getDisplayName() + "."
						+ RelationshipField.getRightField() + " ");
				if (i != query.getRelationshipFields().size() - 1)
					sql.append(" and ");
			}
		}
		// The fixed 1=1 lets the optional rule condition always be appended with and, giving for
		// example " where 1=1  and t.flag = 1 ".
		sql.append(" where 1=1 ");
		if (targetRule.getRuleJson().getConditionDefts().getSql() != null
				&& !targetRule.getRuleJson().getConditionDefts().getSql()
						.equals("")) {
			sql.append(" and "
					+ targetRule.getRuleJson().getConditionDefts().getSql()
					+ " ");
		}
		return sql.toString();
	}

	/**
	 * 拼接分组、条件信息
	 * 
	 * @param targetRule
	 * @return 返回分组条件和公共字段
	 */
	public static Map<String, String> getCondition(TargetRuleEntity targetRule) {
		String columnz = "";
		String rowz = "";
		String communal = "";// 拼接公共字段 使用逗号分隔
		String term = "";// 拼接分组字段 使用逗号分隔
		// 返回对象
		HashMap<String, String> hashMap = new HashMap<String, String>();

		// 拼接行、列的分组条件
		Map<String, StringBuffer> map = getGroupRowAndColumn(targetRule);
		columnz = map.get("columns").toString();
		rowz = map.get("rows").toString();

		// 拼接公共字段
		GroupDeftsEntity groupDefts = targetRule.getRuleJson().getGroupDefts();
		List<GroupDeftsDetailEntity> publicdimensions = groupDefts
				.getPublicdimension();
		for (GroupDeftsDetailEntity publicdimension : publicdimensions) {
			// 拼接公共字段 使用逗号分隔
			communal = communal + "," + publicdimension.getTableName() + "."
					+ publicdimension.getFieldName();
		}
		// Strips the leading comma left by the loop. At least one public dimension is needed,
		// because an empty list leaves an empty string and substring(1) then throws
		// StringIndexOutOfBoundsException.
		communal = communal.substring(1);
		// 拼接group by 字段
		term = "group by " + communal + "," + rowz;
		// 判断列是否有值，有则拼接
		if (!columnz.equals(""))
			term = term + "," + columnz;

		// 保存分组条件
		hashMap.put("term", term);
		// 保存公共字段
		hashMap.put("communal", communal);
		// With public field t.org, rows t.y and columns t.m||'|'||t.d, term is group by
		// t.org,t.y,t.m||'|'||t.d and communal is t.org.
		return hashMap;
	}
}
