/*
 * Rewrites a SELECT with Druid's parser so that tables found in its FROM clauses that have
 * configured data rules get extra #{column,bean} conditions, and separately lists the tables a
 * query reads. ParseSQLByDataRule groups the rules by table name and hands the top query to
 * parseSelectSqlByDateRule or parseUnionSelectSqlByDateRule; these, with parseJoinSqlAllQuery,
 * recurse through unions, subqueries and joins, each returning rewritten SQL text. The rewriting
 * is done on strings: a child node's printed, tab-free text is searched for in the parent's
 * printed text and swapped for the child's rewritten text. A temporary 1=1 condition is added to
 * the AST to obtain the printed WHERE and is removed again afterwards.
 */
package com.renmefen.report.web.util;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLJoinTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectQuery;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLSubqueryTableSource;
import com.alibaba.druid.sql.ast.statement.SQLTableSource;
import com.alibaba.druid.sql.ast.statement.SQLUnionQuery;
import com.alibaba.druid.sql.dialect.db2.parser.DB2StatementParser;
import com.alibaba.druid.sql.dialect.db2.visitor.DB2ASTVisitorAdapter;
import com.alibaba.druid.sql.dialect.db2.visitor.DB2SchemaStatVisitor;
import com.alibaba.druid.sql.dialect.oracle.ast.stmt.OracleSelectTableReference;
import com.alibaba.druid.sql.dialect.oracle.parser.OracleStatementParser;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleASTVisitorAdapter;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleSchemaStatVisitor;
import com.alibaba.druid.sql.parser.SQLStatementParser;
import com.alibaba.druid.stat.TableStat;
import com.renmefen.report.web.dsmanager.model.DataRuleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlParserUtil {
	
	protected static Logger logger = LoggerFactory.getLogger(SqlParserUtil.class);
	
	
	
	
	/**
	 * Parses with the given Druid db type and keeps only the first statement; an empty parse
	 * result throws IndexOutOfBoundsException and a non-SELECT statement throws ClassCastException
	 * at the cast.
	 */
	public static SQLSelectStatement getSqlSelectStatement(String sql, String dbtype) {
		List<SQLStatement> statements = SQLUtils.parseStatements(sql, dbtype);
		SQLStatement statement = statements.get(0);//只分析第一个SQLStatement解析结果
		return (SQLSelectStatement) statement;
	}
	
	/**
	 * 在sql语句中加入数据权限条件，需要解析子查询中的表
	 * @param tableDataRuleMap 需要过滤的表
	 */
	private static String parseSelectSqlByDateRule(SQLSelectQueryBlock sqlSelectQuery, String dbType,Map<String, List<DataRuleEntity>> tableDataRuleMap,String defaultScheam){
		
		// Stays empty when the FROM is none of the three handled source kinds, so such a block
		// yields "".
		String parseSql = "";
		SQLTableSource tableSource = sqlSelectQuery.getFrom();
		// Tabs are stripped so that this text matches the tab-free child texts used as search keys
		// in the replacements below.
		String tempSql = sqlSelectQuery.toString().replace("\t", "");
		//解析简单查询
		if(tableSource instanceof SQLExprTableSource){
			SQLExprTableSource table = (SQLExprTableSource)tableSource;
			
			String tableName = table.getExpr().toString();
			// An unqualified name gets the default schema prefixed, because getDataRuleByTableName
			// needs a schema.table form.
			if(tableName.split("\\.").length==1){
				tableName = (defaultScheam+"."+tableName).trim();
			}
			String ailas = tableSource.getAlias()==null?"":tableSource.getAlias();
			//获取当前数据表需要加载的权限条件，没有返回null
			String condition = getDataRuleByTableName(tableName,ailas,tableDataRuleMap);
			
			if(condition==null){
				return sqlSelectQuery.toString();
			}
			// 把最后一个and去掉
			condition=condition.substring(0, condition.lastIndexOf("and"));
			
			if(condition==null){
				return sqlSelectQuery.toString();
			}
			SQLExpr where =sqlSelectQuery.getWhere();
			if(where==null){ //没有where条件加入where
				// The added 1=1 makes the printer emit a WHERE clause; the replace below expects
				// it printed exactly as "WHERE 1 = 1".
				sqlSelectQuery.addCondition("1=1");
				
				String hasWhereSql = sqlSelectQuery.toString();
				parseSql = hasWhereSql.replace("WHERE 1 = 1", "WHERE "+condition);
				// Removing the temporary condition restores the AST, which the caller still holds
				// and prints in its own replacements.
				sqlSelectQuery.removeCondition("1=1");
			}else{//有where条件 where (1=2 or 1=2) and 1=#{1=1,w} and 2=#{WHERE_CITY,S} and 1=#{1=1,w}
				String tempWhere="";
				if(where instanceof SQLBinaryOpExpr){
					tempWhere = where.toString();
					// Example: WHERE a.x = 3 with condition "#{a.org_id,orgRule} " becomes WHERE
					// (a.x = 3) and #{a.org_id,orgRule}, keeping the original condition's
					// precedence intact.
					parseSql = tempSql.replace("WHERE "+tempWhere.replace("\t", ""),"WHERE ("+tempWhere+") and "+condition);
				}else{
					
					//临时追加1=1以取得格式化后的where条件，再替换为加入权限条件后的where
					sqlSelectQuery.addCondition("1=1");
					// After 1=1 is added, the WHERE is printed as "<original> AND 1 = 1";
					// stripping that suffix recovers the original text, and the whole printed
					// expression is the search key for the replacement.
					SQLExpr tempWhereExpr = sqlSelectQuery.getWhere();
					tempWhere = tempWhereExpr.toString().replace("AND 1 = 1", "");
					parseSql =sqlSelectQuery.toString().replace(tempWhereExpr.toString(), "("+tempWhere+") and "+condition);
					sqlSelectQuery.removeCondition("1=1");	
				}
			}

		} else if (tableSource instanceof SQLSubqueryTableSource) {
			// 解析子查询
			SQLSubqueryTableSource table = (SQLSubqueryTableSource)tableSource;
			SQLSelectQuery query = table.getSelect().getQuery();
			String hasDataRuleSql = "";
			if(query instanceof SQLSelectQueryBlock){
				SQLSelectQueryBlock selectQuery = (SQLSelectQueryBlock)query;
				// The inner query is rewritten first and its result substituted into this block's
				// text, so rules apply inside the subquery, not in the outer WHERE.
				hasDataRuleSql = parseSelectSqlByDateRule(selectQuery, dbType, tableDataRuleMap, defaultScheam);
			}else if(query instanceof SQLUnionQuery){
				SQLUnionQuery selectQuery = (SQLUnionQuery)query;
				hasDataRuleSql = parseUnionSelectSqlByDateRule(selectQuery, dbType, tableDataRuleMap, defaultScheam);
			}
			// The subquery's text in this block is replaced by the rewritten inner SQL, wrapped in
			// new parentheses and followed by its alias.
			parseSql = tempSql.replace(table.toString().replace("\t", ""), "( \n "+hasDataRuleSql+" \n ) "+(table.getAlias()==null?"":table.getAlias()));
		}  else if (tableSource instanceof SQLJoinTableSource) {
			// Maps alias (or the table name when there is no alias) to schema.table for the plain
			// tables of the join; a repeated alias keeps only the last table.
			Map<String, String> allJoinTable = new HashMap<String, String>();
			getJoinSqlAllTable((SQLJoinTableSource) tableSource, allJoinTable,defaultScheam);
			// 通过表名查找配置的数据规则
			StringBuffer allConditionBuf = new StringBuffer();
			Set<Entry<String, String>> allTableEntry = allJoinTable.entrySet();

			for (Iterator<Entry<String, String>> iterator = allTableEntry.iterator(); iterator.hasNext();) {
				Entry<String, String> ailasAndTable = iterator.next();
				String ailas = ailasAndTable.getKey();
				String tableName =ailasAndTable.getValue();
				
				// When the alias contains "@" and also contains the table name, the conditions are
				// written without an alias prefix.
				if (ailas.indexOf("@")!=-1) {//别名含@且包含表名时不使用别名
					if(ailas.indexOf(tableName)!=-1){
						ailas="";
					}
				}
				String condition = getDataRuleByTableName(tableName,ailas,tableDataRuleMap);
				
				if(condition!=null){
					// Conditions from every joined table are concatenated, each ending in "and ";
					// the HashMap's iteration order decides their order.
					allConditionBuf.append(condition);
				}
				
			}
			if (allConditionBuf.toString() != null && !allConditionBuf.toString().equals("")) {
				String allCondition = allConditionBuf.toString().substring(0, allConditionBuf.toString().lastIndexOf("and"));
				SQLExpr where = sqlSelectQuery.getWhere();
				
				if(where==null){
					sqlSelectQuery.addCondition("1=1");
					
					String hasWhereSql = sqlSelectQuery.toString();
					parseSql = hasWhereSql.replace("WHERE 1 = 1", "WHERE "+allCondition);
					sqlSelectQuery.removeCondition("1=1");
				}else{
					String tempWhere="";
					if(where instanceof SQLBinaryOpExpr){
						tempWhere = where.toString();
						parseSql = tempSql.replace("WHERE "+tempWhere.replace("\t", ""),"WHERE ("+tempWhere+") and "+allCondition);
					}else{
						sqlSelectQuery.addCondition("1=1");
						SQLExpr tempWhereExpr = sqlSelectQuery.getWhere();
						tempWhere = tempWhereExpr.toString().replace("AND 1 = 1", "");
						parseSql =sqlSelectQuery.toString().replace(tempWhereExpr.toString(), "("+tempWhere+") and "+allCondition);
						sqlSelectQuery.removeCondition("1=1");	
					}
				}
				
			}else{
				parseSql=tempSql;
			}
			// After the WHERE is rewritten, the join's own text is replaced by
			// parseJoinSqlAllQuery's output so subqueries inside the join also receive their
			// conditions.
			parseSql=parseSql.replace("\t", "").replace(tableSource.toString().replace("\t", ""), parseJoinSqlAllQuery((SQLJoinTableSource)tableSource, dbType, tableDataRuleMap, defaultScheam));
		}
		
		return parseSql;
	}
	
	/**
	 * 通过表名查找配置的规则
	 * @param tableName 表名
	 * @param ailas		别名
	 * @return 当前数据表中存在需要过滤的数据规则，则转#{A.column,ruleBean}格式,否则返回null
	 */
	private static String getDataRuleByTableName(String tableName,String ailas,Map<String,List<DataRuleEntity>> tableDataRuleMap){
		// Returns the conditions for one table. Expects schema.table; the schema is upper-cased
		// and the table lower-cased to form the lookup key, so rules match only when their table
		// names are stored that way. Example: "r1.re1", alias "a", one rule org_id/orgRule gives
		// "#{a.org_id,orgRule} and ".
		StringBuffer conditionBuf = new StringBuffer();
		String schema=tableName.split("\\.")[0];
		String table=tableName.split("\\.")[1];
		List<DataRuleEntity> tableDataRule=tableDataRuleMap.get(schema.toUpperCase()+"."+table.toLowerCase());
		if (tableDataRule != null && tableDataRule.size() != 0) {
			for (DataRuleEntity dataRuleEntity: tableDataRule) {
				String column = dataRuleEntity.getColumnName();
				String beanName = dataRuleEntity.getRuleBeanName();
				// Each rule adds one "and"-terminated placeholder; callers strip the last "and".
				conditionBuf.append("#{" + (ailas.equals("") ? "" : (ailas + "."))+ column + "," + beanName + "} and ");
			}
			return conditionBuf.toString();
		}
		return null;
	}
	
	/**
	 * Collects the plain tables of a join tree: the right side is taken only if it is a plain
	 * table, while the left side recurses through nested joins.
	 */
	private static void getJoinSqlAllTable(SQLJoinTableSource joinTableSource,Map<String, String> allJoinTable,String defaultScheam){
		SQLTableSource right = joinTableSource.getRight();
		SQLTableSource left = joinTableSource.getLeft();
		if(right instanceof SQLExprTableSource){
			SQLExprTableSource rightJoinTable = (SQLExprTableSource) right;
			String tableName = rightJoinTable.getExpr().toString();
			if(tableName.split("\\.").length==1){
				tableName = (defaultScheam+"."+tableName).trim();
			}
			// Without an alias, the qualified table name itself serves as the map key.
			String alias = rightJoinTable.getAlias()==null?tableName:rightJoinTable.getAlias();
			allJoinTable.put(alias, tableName);
		}
		if(left instanceof SQLExprTableSource){
			SQLExprTableSource leftJoinTable = (SQLExprTableSource) left;
			String tableName = leftJoinTable.getExpr().toString();
			if(tableName.split("\\.").length==1){
				tableName = (defaultScheam+"."+tableName).trim();
			}
			String alias = leftJoinTable.getAlias()==null?tableName:leftJoinTable.getAlias();
			allJoinTable.put(alias, tableName);
		}else if(left instanceof SQLJoinTableSource){
			getJoinSqlAllTable((SQLJoinTableSource) left, allJoinTable,defaultScheam);
		}

	}
	
	
	
	/**
	 * Join SQL 解析，生成添加过数据权限的SQL
	 */
	private static String parseJoinSqlAllQuery(SQLJoinTableSource table, String dbType,Map<String, List<DataRuleEntity>> tableDataRuleMap,String defaultScheam){
		// Works on the join's printed text; each subquery side is replaced by its rewritten SQL in
		// new parentheses followed by its alias, and a nested left join is rewritten recursively.
		String tempSql=table.toString().replace("\t", "");
		SQLTableSource left = table.getLeft();
		SQLTableSource right= table.getRight();
		if(left instanceof SQLSubqueryTableSource){//左子查询
			SQLSubqueryTableSource leftTable = (SQLSubqueryTableSource) left;
			SQLSelectQuery leftQuery = leftTable.getSelect().getQuery();
			String hasDataRuleLeftSql="";
			if(leftQuery instanceof SQLUnionQuery){
				hasDataRuleLeftSql=parseUnionSelectSqlByDateRule((SQLUnionQuery)leftQuery, dbType, tableDataRuleMap, defaultScheam);
				String leftSql="( \n"+hasDataRuleLeftSql+" \n ) "+(left.getAlias()==null?"":left.getAlias());
				// String.replace changes every occurrence of the subquery text in the join, not
				// just this side.
				tempSql=tempSql.replace(leftTable.toString().replace("\t", ""), leftSql);
			}
			if(leftQuery instanceof SQLSelectQueryBlock){
				hasDataRuleLeftSql=parseSelectSqlByDateRule((SQLSelectQueryBlock)leftQuery, dbType, tableDataRuleMap, defaultScheam);
				String leftSql="( \n"+hasDataRuleLeftSql+" \n ) "+(left.getAlias()==null?"":left.getAlias());
				tempSql=tempSql.replace(leftTable.toString().replace("\t", ""), leftSql);
			}
		}else if(left instanceof SQLJoinTableSource){
			String hasDataRuleJoinQuerySql=parseJoinSqlAllQuery((SQLJoinTableSource)left, dbType, tableDataRuleMap, defaultScheam);
			tempSql=tempSql.replace(left.toString().replace("\t", ""), hasDataRuleJoinQuerySql);
		}
		
		// The right side is rewritten only when it is a subquery; a plain right table gets its
		// conditions through the outer WHERE.
		if(right instanceof SQLSubqueryTableSource){//右子查询
			SQLSubqueryTableSource rightTable = (SQLSubqueryTableSource) right;
			SQLSelect rightSelect=rightTable.getSelect();
			SQLSelectQuery rightQuery =rightSelect.getQuery();
			
			String hasDataRuleRightSql="";
			if(rightQuery instanceof SQLUnionQuery){
				hasDataRuleRightSql=parseUnionSelectSqlByDateRule((SQLUnionQuery)rightQuery, dbType, tableDataRuleMap, defaultScheam);
				String rightSql="( \n"+hasDataRuleRightSql+" \n ) "+(right.getAlias()==null?"":right.getAlias());
				tempSql=tempSql.replace(rightTable.toString().replace("\t", ""), rightSql);
			}
			if(rightQuery instanceof SQLSelectQueryBlock){
				hasDataRuleRightSql=parseSelectSqlByDateRule((SQLSelectQueryBlock)rightQuery, dbType, tableDataRuleMap, defaultScheam);
				String rightSql="( \n"+hasDataRuleRightSql+" \n ) "+(right.getAlias()==null?"":right.getAlias());
				tempSql=tempSql.replace(right.toString().replace("\t", ""), rightSql);
			}
			
			
		}
		return tempSql;
	}
	
	
	/**
	 * 解析Union SQL 生成添加过数据权限的SQL
	 */
	private static String parseUnionSelectSqlByDateRule(SQLUnionQuery unionSqlSelectQuery,String dbType,Map<String, List<DataRuleEntity>> tableDataRuleMap,String defaultScheam){
		StringBuffer hasDataRuleUnionSql = new StringBuffer();
		
		// The left operand is a query block or a further UNION, which is rewritten recursively and
		// kept in parentheses.
		SQLSelectQuery left = unionSqlSelectQuery.getLeft();
		// The left result is followed by the set operator (such as UNION or UNION ALL) and then
		// the right result, each separated by newlines.
		String leftHasDataRuleSql = left instanceof SQLUnionQuery
				? "( \n"+parseUnionSelectSqlByDateRule((SQLUnionQuery)left, dbType, tableDataRuleMap, defaultScheam)+" \n )"
				: parseSelectSqlByDateRule((SQLSelectQueryBlock)left, dbType, tableDataRuleMap, defaultScheam);
		hasDataRuleUnionSql.append(leftHasDataRuleSql+" \n"+unionSqlSelectQuery.getOperator()+" \n");
		
		SQLSelectQuery right = unionSqlSelectQuery.getRight();
		String rightHasDataRuleSql="";
		// A right side that is neither a query block nor a union contributes nothing after the
		// operator.
		if(right instanceof SQLSelectQueryBlock){
			// 为一般数据查询
			rightHasDataRuleSql = parseSelectSqlByDateRule((SQLSelectQueryBlock)right, dbType, tableDataRuleMap, defaultScheam);
			hasDataRuleUnionSql.append(rightHasDataRuleSql);
		}else if(right instanceof SQLUnionQuery){
			// 为多个union数据查询
			rightHasDataRuleSql = parseUnionSelectSqlByDateRule((SQLUnionQuery)right, dbType, tableDataRuleMap, defaultScheam);
			hasDataRuleUnionSql.append(rightHasDataRuleSql);
		}
		return hasDataRuleUnionSql.toString();
	}
	

	/**
	 * Returns the distinct tables the statement touches as a comma-separated list. Example: tables
	 * re1 and S.RE3 with default schema r1 give "R1.re1,S.re3". Only "oracle" and "db2" are
	 * parsed; any other type returns "".
	 */
	public static String QueryTablesName(String sql, String dbType, String deafultSchema) {
		StringBuffer buf = new StringBuffer();
		if ("oracle".equals(dbType)) {
			SQLStatementParser parser = new OracleStatementParser(sql);
			SQLStatement statement = parser.parseStatement();
			OracleSchemaStatVisitor visitor = new OracleSchemaStatVisitor();
			statement.accept(visitor);
			// Table names come from the schema-stat visitor's table map, so each table appears
			// once.
			for (Iterator<TableStat.Name> iterator = visitor.getTables().keySet().iterator(); iterator.hasNext();) {
				String tableName = iterator.next().toString();
				if(tableName.split("\\.").length==1){
					tableName = (deafultSchema.toUpperCase()+"."+tableName.toLowerCase());
				}else{
					tableName = (tableName.split("\\.")[0].toUpperCase()+"."+tableName.split("\\.")[1].toLowerCase());
				}
		
				buf.append(tableName).append(",");	
			}
		} else if ("db2".equals(dbType)) {
			SQLStatementParser parser = new DB2StatementParser(sql);
			SQLStatement statement = parser.parseStatement();
			DB2SchemaStatVisitor visitor = new DB2SchemaStatVisitor();
			statement.accept(visitor);
			for (Iterator<TableStat.Name> iterator = visitor.getTables().keySet().iterator(); iterator.hasNext();) {
				String tableName = iterator.next().toString();
				if(tableName.split("\\.").length==1){
					tableName = (deafultSchema.toUpperCase()+"."+tableName.toLowerCase());
				}else{
					tableName = (tableName.split("\\.")[0].toUpperCase()+"."+tableName.split("\\.")[1].toLowerCase());
				}
				buf.append(tableName).append(",");
			}
		}
		String result = "";
		if(!buf.toString().equals("")){
			// Removes the trailing comma; with no tables the result stays "".
			result = buf.toString().substring(0,buf.toString().length()-1);
		}
		logger.info("解析出的表名"+result);
		return result;
	}

	/**
	 * Maps each alias, or the table name when a table has no alias, to its table name; returns
	 * null for db types other than oracle and db2.
	 */
	private static Map<String, String> aliasMap(String sql, String dbType) {
		if ("oracle".equals(dbType)) {
			SQLStatementParser parser = new OracleStatementParser(sql);
			SQLStatement statement = parser.parseStatement();
			OracleExportTableAliasVisitor visitor = new OracleExportTableAliasVisitor();
			statement.accept(visitor);
			return visitor.getAliasMap();
		} else if ("db2".equals(dbType)) {
			SQLStatementParser parser = new DB2StatementParser(sql);
			SQLStatement statement = parser.parseStatement();
			Db2ExportTableAliasVisitor visitor = new Db2ExportTableAliasVisitor();
			statement.accept(visitor);
			return visitor.getAliasMap();
		}
		return null;
	}

	/**
	 * Follows the FROM of nested subqueries and concatenates the printed FROM of each inner level,
	 * starting one level below the given source. Example: FROM (SELECT … FROM t) b as input yields
	 * "t"; a source that is not a subquery yields "".
	 */
	public static String ParseSQLSubqueryTableSource(SQLTableSource table) {
		StringBuffer buf = new StringBuffer();
		if (table instanceof SQLSubqueryTableSource) {
			SQLSelectQueryBlock queryBlock = ((SQLSubqueryTableSource) table).getSelect().getQueryBlock();
			table = queryBlock.getFrom();
			String str = ParseSQLSubqueryTableSource(table);
			buf.append(table.toString() + str);
		}
		return buf.toString();
	}

	/**
	 * Entry point for rule rewriting: the rules are grouped by their table name into lists in
	 * input order, then the parsed SELECT is rewritten according to whether it is a single block
	 * or a union; any other query type yields "".
	 */
	public static String ParseSQLByDataRule(List<DataRuleEntity> list, String sql, String dbType,String defaultScheam) {
		SQLSelectStatement sqlSelectStatement = SqlParserUtil.getSqlSelectStatement(sql, dbType);
		SQLSelectQuery sqlSelectQuery = sqlSelectStatement.getSelect().getQuery();
		String parseSelectSql = "";
		Map<String, List<DataRuleEntity>> tableDataRuleMap = new HashMap<String, List<DataRuleEntity>>();
		
		for(int i=0;i<list.size();i++){
			DataRuleEntity dataRuleEntity = list.get(i);
			String tableName = dataRuleEntity.getTableName();

			if(tableDataRuleMap.get(tableName)==null){
				tableDataRuleMap.put(tableName, new ArrayList<DataRuleEntity>());
			}
			tableDataRuleMap.get(tableName).add(list.get(i));
		}
		if(sqlSelectQuery instanceof SQLSelectQueryBlock){
			// 为一般数据查询
			parseSelectSql = parseSelectSqlByDateRule((SQLSelectQueryBlock)sqlSelectQuery, dbType, tableDataRuleMap, defaultScheam);
		}else if(sqlSelectQuery instanceof SQLUnionQuery){
			// 为多个union数据查询
			parseSelectSql = parseUnionSelectSqlByDateRule((SQLUnionQuery)sqlSelectQuery, dbType, tableDataRuleMap, defaultScheam);
		}
		return parseSelectSql;
	}
	public static void main(String[] args) { 
		String sql="select first_name from r1.re1 left join s.re3 on r1.r=s.r where r1.name=3";
	}
	private static class OracleExportTableAliasVisitor extends OracleASTVisitorAdapter {
		private Map<String, String> aliasMap = new HashMap<String, String>();
		
		/**
		 * Returning true keeps the visitor descending, so nested subqueries are also scanned; an
		 * empty alias counts as no alias.
		 */
		public boolean visit(OracleSelectTableReference x) {
			String alias = x.getAlias();
			String tableName = ((SQLIdentifierExpr) x.getExpr()).getName();
			aliasMap.put(alias != null && !alias.equals("") ? alias : tableName, tableName);
			return true;
		}
		public Map<String, String> getAliasMap() {
			return aliasMap;
		}
	}

	private static class Db2ExportTableAliasVisitor extends DB2ASTVisitorAdapter {
		private Map<String, String> aliasMap = new HashMap<String, String>();

		/**
		 * Same mapping as the Oracle visitor, applied to every expression table source the DB2
		 * visitor reaches.
		 */
		public boolean visit(SQLExprTableSource x) {
			String alias = x.getAlias();
			String tableName = ((SQLIdentifierExpr) x.getExpr()).getName();
			aliasMap.put(alias != null && !alias.equals("") ? alias : tableName, tableName);
			return true;
		}
		
		public Map<String, String> getAliasMap() {
			return aliasMap;
		}
	}

}
