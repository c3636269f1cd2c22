/*
 * Builds and runs SQL for a target rule: the rule's row and column values are read from its data
 * source, turned into CASE expressions, aggregated by public dimension and row code, and
 * optionally written to a storage table. getColumsAndRows runs two queries and is called again by
 * fullSql, foucusSql, initDataSql, ruleMachFormulas and dataDrilling, so each of them runs those
 * queries. The nesting is fullSql wraps foucusSql, which wraps initDataSql. With its flag set,
 * foucusSql also rewrites the rule's processing-detail records. ruleMachFormulas emits
 * "report.row.column" codes, and dataDrilling parses one of them back into a detail query.
 */
package com.renmefen.report.web.dsmanager.service.targetRule.impl;

import com.renmefen.common.utils.db.ConnectionUtil;
import com.renmefen.common.utils.db.JdbcUtil;
import com.renmefen.report.web.dsmanager.mapper.RuleProcessingDetailMapper;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.model.GroupDeftsDetailEntity;
import com.renmefen.report.web.dsmanager.model.RuleProcessingDetailEntity;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;
import com.renmefen.report.web.dsmanager.model.TargetRuleEntity;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.dsmanager.service.RuleProcessingDetailService;
import com.renmefen.report.web.dsmanager.service.StorageMappingService;
import com.renmefen.report.web.dsmanager.service.StorageService;
import com.renmefen.report.web.dsmanager.service.targetRule.TargetRuleServiceInterface;
import com.renmefen.report.web.dsmanager.service.targetRule.publicMethod.TargetPublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Xcloud Service Impl
 */
@Service("xcloudTargetRule")
public class TargetRuleXcloudImpl implements TargetRuleServiceInterface{
	@Resource
	private StorageService storageService;
	@Resource
	private DataSourceService dataSourceService;
	@Resource
	private RuleProcessingDetailService ruleProcessingDetailService;
	@Resource 
	private StorageMappingService storageMappingService;
	/**
	 * Optional bean, so it can be null. Only the write branch of foucusSql uses it, to open a
	 * batch session.
	 */
	@Autowired(required=false)
	@Qualifier("reportSqlSessionTemplate")
    private  SqlSessionTemplate sqlSessionTemplate;
	
	/**
	 * Produces "insert into <storeContent> (cols) select ..." where the target columns follow the
	 * select order of foucusSql: public dimensions, then Item_id, then the report id, then one
	 * column per factor. Passing true to foucusSql also runs the aggregate query and replaces the
	 * stored processing details, so calling this has that side effect.
	 */
	@Override
	public String fullSql(TargetRuleEntity targetRule) {
		//获取必要信息  tableName 、外键因子、pk、因子、行列
		//拿必要信息
		StorageEntity storageEntity =storageService.selectByPrimaryKey(targetRule.getRuleJson().getStorageRuleId());//存储规则
		List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();//所属的公共维度
		//存储表映射
		List<StorageMappingEntity> mappings=storageMappingService.getStorageMappingsByRuleId(Integer.valueOf(storageEntity.getRuleId()) );		
		// Keyed by the upper-cased mapping column, so the lookups below can use fixed keys such as
		// "ITEM_ID" and upper-cased field types; each lookup returns the physical source column
		// name.
		Map<String,String> mappingMap=new HashMap<String,String>();
		for(StorageMappingEntity storageMappingEntity:mappings){
			mappingMap.put(storageMappingEntity.getMappingCol().toUpperCase(), storageMappingEntity.getSrcCol());
		}
		//行列
		List<String> columns =getColumsAndRows(targetRule).get("column");		
		//行列映射
		Map<String,String> columnMap=targetRule.getRuleJson().getColumnMap();//key 列 value 因子
		//组装sql
		StringBuffer sql=new StringBuffer("insert into ");
		// storeContent is used directly as the target table name.
		sql.append( " "+ storageEntity.getStoreContent()+" (");
		for(GroupDeftsDetailEntity groupDeftsDetailEntity: publics){
			sql.append(" "+ mappingMap.get(groupDeftsDetailEntity.getFieldType().toUpperCase()) +",");
		}
		// The ITEM_ID and REPORT_ID targets line up with Item_id and the quoted report id that
		// foucusSql selects when its flag is true.
		sql.append( mappingMap.get("ITEM_ID")+",");
		sql.append(mappingMap.get("REPORT_ID")+",");
		for(int i=0;i<columns.size();i++){
			String columnName =columnMap.get(columns.get(i));
			sql.append(columnName);
			if(i!=columns.size()-1){
				sql.append(",");
			}
		}
		sql.append(")");
		// Passing true makes the select list include the report id, which keeps the column count
		// equal to the insert list.
		sql.append(" "+foucusSql(targetRule,true));
		return sql.toString();
	}

	/**
	 * Wraps initDataSql as a subquery, sums each factor and groups by the public dimension fields
	 * plus Item_id. When isAddOrUpdate is false the SQL is only returned, with a Limit clause
	 * appended. When it is true the SQL is executed and its rows are stored as processing details
	 * before the SQL is returned.
	 */
	@Override
	public String foucusSql(TargetRuleEntity targetRule,Boolean isAddOrUpdate) {
	//通用部分 select 公共维度+ ReportId 因子
		StringBuffer sql=new StringBuffer("select ");
		StringBuffer publicAndItemId=new StringBuffer();
		List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();//所属的公共维度
		Map<String,String> columnMap=targetRule.getRuleJson().getColumnMap();//key 列 value 因子
		for(GroupDeftsDetailEntity groupDeftsDetailEntity: publics){
			 publicAndItemId.append(groupDeftsDetailEntity.getFieldName()+" "+groupDeftsDetailEntity.getFieldType()+",");
		}
		// Item_id is the alias of the row CASE expression produced by initDataSql.
		publicAndItemId.append("Item_id");
		sql.append(publicAndItemId);
		//插入
		sql.append(",");
		// The report id is emitted as a quoted constant, so every result row carries it.
		if(isAddOrUpdate){
			sql.append("'"+targetRule.getRuleJson().getReportId()+"',");
		}
		// For each entry of the "column" list, the factor name from columnMap is used both inside
		// SUM and as the alias. This assumes initDataSql aliased each column expression with that
		// same name.
		List<String> columns =getColumsAndRows(targetRule).get("column");		
		for(int i=0;i<columns.size();i++){
			String columnName =columns.get(i);//因子
			sql.append("SUM("+columnMap.get(columnName)+")"+" "+columnMap.get(columnName));
			if(i!=columns.size()-1){
				sql.append(",");
			}
		}
	//子查询 (initDataSql)
		sql.append( " from ( ");
		// The subquery is appended without an alias after its closing parenthesis.
		sql.append(initDataSql(targetRule,isAddOrUpdate));
		sql.append(" )");
		//分组 
		sql.append(" group by ");
		for(GroupDeftsDetailEntity groupDeftsDetailEntity: publics){
			sql.append(groupDeftsDetailEntity.getFieldName()+",");
		}
		sql.append("Item_id ");
		// Preview mode only. The paging clause is appended after the group by as literal text.
		if(!isAddOrUpdate){
			sql.append(" Limit(0,1000)");
		}
		if(isAddOrUpdate){
			// The batch executor with autocommit off queues the inserts below until commit.
			SqlSession session=sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH,false);
			try{
				RuleProcessingDetailMapper ruleProcessingDetailMapper = session.getMapper(RuleProcessingDetailMapper.class);
				// Existing details for the rule code are deleted through the service before the
				// new query runs. This delete is outside the batch session, so it is not undone if
				// a later step fails.
				ruleProcessingDetailService.delRuleProcessingDetailByRuleId(targetRule.getRuleCode());
				DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
				ConnectionUtil.init(dataSourceEntity.getDsdriver(),dataSourceEntity.getDsurl(),
						dataSourceEntity.getUsername(),dataSourceEntity.getUserpwd());
				// ConnectionUtil.init is called with the rule's data source settings right before
				// each JdbcUtil.selectList call in this class.
				List<Map<String, Object>> ProcessingDetail = JdbcUtil.selectList(sql.toString());
				if(ProcessingDetail!=null){
					//获取存储表mapping map
					List<StorageMappingEntity> mappings=storageMappingService.getStorageMappingsByRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
					Map<String,String> mappingMap=new HashMap<String,String>();//前台纯数字的列名  表mappting中mapping_col_number
					for(StorageMappingEntity storageMappingEntity:mappings){
						// This map is keyed the opposite way from fullSql's: the upper-cased
						// source column maps to the numeric mapping column, which becomes the
						// target code.
						mappingMap.put(storageMappingEntity.getSrcCol().toUpperCase(), storageMappingEntity.getMappingColNum());
					}
					// A single entity object is reused per result row. Only targetCode changes
					// between inserts, so one detail record is written for each mapped factor
					// column. For example, a row with three mapped factor columns produces three
					// inserts with the same rule, storage, index and item codes.
					for(Map<String, Object> map:ProcessingDetail){
						RuleProcessingDetailEntity ruleProcessingDetailEntity=new RuleProcessingDetailEntity();
						//添加固定字段
						ruleProcessingDetailEntity.setRuleCode(targetRule.getRuleCode());
						ruleProcessingDetailEntity.setStorageRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
						ruleProcessingDetailEntity.setIndexCode(targetRule.getRuleJson().getReportId());//指标编码就是结果集id
						ruleProcessingDetailEntity.setItemCode(map.get("item_id").toString());
						//其余字段 根据字段名循环 并加入表
						for(String key:map.keySet()){
							// Keys are compared without regard to case. Item_id and the fixed
							// public dimension names are skipped, and so is any column with no
							// storage mapping.
							if(!key.equalsIgnoreCase("Item_id")&&!key.equalsIgnoreCase("ORGAN_ID")&&!key.equalsIgnoreCase("REPORT_DATE")&&!key.equalsIgnoreCase("CURRENCY")&&mappingMap.get(key.toUpperCase())!=null){
								ruleProcessingDetailEntity.setTargetCode(mappingMap.get(key.toUpperCase()));//因子 纯数字
								ruleProcessingDetailMapper.insertSelective(ruleProcessingDetailEntity);
							}
						}
					}
					
				}
				// Nothing is written until commit. The finally block closes the session whether or
				// not commit was reached.
				session.commit();
			}finally{
				session.close();
			}
		}
		return sql.toString();
	}

	/**
	 * Returns "column" and "row" lists. Row values come straight from a distinct-values query on
	 * the row expression. Column entries are either bare metric expressions or
	 * "colValue|metricExpr" pairs.
	 */
	@Override
	public Map<String, List<String>> getColumsAndRows(TargetRuleEntity targetRule) {
		Map<String, List<String>> result=new HashMap<String, List<String>>();//封装结果
		List<String> columnList = new ArrayList<String>();	//存因子编码列 值 dim3 | sum(ACCOUNT.RPB_AMOUNT_EUR)
		List<String> rowList = new ArrayList<String>();		//存行列其余因子相同集合
		Map<String, StringBuffer> rowsAndColumns=TargetPublicMethod.getGroupRowAndColumn(targetRule);
		// Skeleton "select  from  <join> group by ". The later replace calls splice text in after
		// index 6, which is the length of "select", and at the positions of "from" and "group".
		StringBuffer sql=new StringBuffer("select  ");
				  sql.append("from  ");
				  sql.append(TargetPublicMethod.getJoinInfo(targetRule,false));
				  sql.append(" group by ");
		//数据源连接                
		DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
		ConnectionUtil.init(dataSourceEntity.getDsdriver(),dataSourceEntity.getDsurl(),
				dataSourceEntity.getUsername(),dataSourceEntity.getUserpwd());
		List<Map<String, Object>> allcolumn=null;
		//判断是不是 按比例
		 if(rowsAndColumns.get("columns")!=null && !"".equals(rowsAndColumns.get("columns").toString())){
			// StringBuffer.replace edits sql in place, so after this line the shared buffer
			// already holds the column query. The row query at 195 then works on that edited text,
			// and it still finds "from" and "group" because the splices leave them intact.
			String columnSql=sql.replace(6, sql.indexOf("from")," "+rowsAndColumns.get("columns").toString()+" as col ").replace(sql.indexOf("group"), sql.length(), "group by "+rowsAndColumns.get("columns").toString()+" ").toString();
		//判断 列屏蔽
			if(targetRule.getRuleJson().getGroupDefts().getColumnscreen()!=null&&targetRule.getRuleJson().getGroupDefts().getColumnscreen().size()>0){
					// Each screen becomes an extra and-term after "where 1=1".
					String screen=" where 1=1 and ";
					for(String Columnscreen:targetRule.getRuleJson().getGroupDefts().getColumnscreen()){
						screen=screen+Columnscreen+" and ";
					}
					// replaceAll rewrites every occurrence of "where" in the statement, including
					// any that come from the join text.
					columnSql=columnSql.replaceAll("where", screen);
				}
			// The column query runs only when the rule defines a column expression. Otherwise
			// allcolumn stays null and the metric-only branch below is taken.
			allcolumn = JdbcUtil.selectList(columnSql);//列
		}
		String rowSql=sql.replace(6, sql.indexOf("from")," "+rowsAndColumns.get("rows").toString()+" as ro ").replace(sql.indexOf("group"), sql.length(), "group by "+rowsAndColumns.get("rows").toString()+" ").toString();//sql
		//判断 行屏蔽
		if(targetRule.getRuleJson().getGroupDefts().getRowscreen()!=null&&targetRule.getRuleJson().getGroupDefts().getRowscreen().size()>0){
			String screen=" where 1=1 and ";
			for(String Rowscreen:targetRule.getRuleJson().getGroupDefts().getRowscreen()){
				screen=screen+Rowscreen+" and ";
			}
			rowSql=rowSql.replaceAll("where", screen);
		}

		// Re-initialised with the same settings before the row query.
		ConnectionUtil.init(dataSourceEntity.getDsdriver(),dataSourceEntity.getDsurl(),
				dataSourceEntity.getUsername(),dataSourceEntity.getUserpwd());
		List<Map<String, Object>> allrow = JdbcUtil.selectList(rowSql);//行
		//开始组和列 需要维度+度量+函数 按照规则生成 List<String>
		List<GroupDeftsDetailEntity> metrics=targetRule.getRuleJson().getGroupDefts().getMetric();//度量信息
		// Null or empty means there is no column split. Each metric's function template has every
		// "%s" replaced by table.field. For example, "sum(%s)" with ACCOUNT and AMT gives
		// "sum(ACCOUNT.AMT)".
		if(allcolumn==null||allcolumn.size()==0)
		{ 
			for(GroupDeftsDetailEntity metric:targetRule.getRuleJson().getGroupDefts().getMetric()){
				columnList.add(metric.getFunctionName().replaceAll("%s",metric.getTableName() + "." +metric.getFieldName()));		
			}
		
		}else {
			// For each column value, every metric is added, grouped by column value. For example,
			// 2 column values and 3 metrics give 6 entries such as "A|sum(ACCOUNT.AMT)".
			for (Map<String, Object> map : allcolumn) {
					for(GroupDeftsDetailEntity metric:metrics){
						//列开始组合 ：拿列上因子+function+方程式
						String column=map.get("col").toString()+"|"+metric.getFunctionName().replaceAll("%s",metric.getTableName() + "." +metric.getFieldName());			
						columnList.add(column);
					}
			  }
		}
		// Row values are kept in query order and used as keys into rowMap later.
		for (Map<String, Object> map : allrow) {
			//行开始组合 :直接拿
			rowList.add( map.get("ro").toString());
		}
		result.put("column", columnList);
		result.put("row", rowList);

		return result;
	}

	
	/**
	 * 初始化数据
	 */
	@Override
	public String initDataSql(TargetRuleEntity targetRule,Boolean isAddOrUpdate) {
		// Builds the detail-level select: the communal fields, a CASE that turns each row value
		// into its row code as Item_id, one expression per column entry, the join text, the row
		// and column screens as and-terms, then the condition term.
		StringBuffer sql=new StringBuffer("select ");
		String term="";
		String communal ="";//因子前缀.因子 ,
		// getCondition supplies "communal", the leading select fields, and "term", which is
		// appended last.
		Map<String,String> condition= TargetPublicMethod.getCondition(targetRule);
		term=	condition.get("term");
		communal=condition.get("communal");
		sql.append(communal+"," );
		//行列由行列的结果集以及结果集的附加信息组成
		Map<String, List<String>> map= this.getColumsAndRows(targetRule);
		Map<String, StringBuffer> groupRowAndColumn= TargetPublicMethod.getGroupRowAndColumn(targetRule);
		
		//行体拼装  <因子,真实行编码>
		StringBuffer rows=new StringBuffer("case ");
		// rowMap maps a raw row value to the row code emitted in Item_id. A row value missing from
		// it produces the text null in the THEN branch.
		Map<String, String> rowMap=targetRule.getRuleJson().getRowMap();
		Map<String, String> columnMap=targetRule.getRuleJson().getColumnMap();
		for(String row:map.get("row")){
		rows.append("when "+groupRowAndColumn.get("rows")+" = '"+escapeLiteral(row)+"' then '"+rowMap.get(row)+"' ");
		}
		rows.append(" end Item_id");
		//列体拼装
		StringBuffer columns=new StringBuffer();
		for(String column:map.get("column")){
			// With no column expression, each entry is a plain metric expression aliased by its
			// factor name.
			if(groupRowAndColumn.get("columns").toString().equals("")){
				columns.append(" "+column+" "+ columnMap.get(column)+" ,");//属性 因子
			}else{
				// Splits at the last "|": the left side is compared to the column expression and
				// the right side is the metric. For example, "A|sum(X.Y)" gives "case when
				// <colExpr> ='A' then sum(X.Y) end <factor>".
				columns.append("case when "+groupRowAndColumn.get("columns")+" ='"+escapeLiteral(column.substring(0, column.lastIndexOf("|")))+"' then "+column.substring(column.lastIndexOf("|")+1,column.length())+" end "+columnMap.get(column)+" ,");//属性 因子
			}
			
		}
		//左join 
		sql.append(rows);//item_id 
		// Drops the trailing comma. If the column list were empty, lastIndexOf would return -1 and
		// substring would throw.
		sql.append(","+columns.substring(0, columns.lastIndexOf(",")));
		sql.append( " from  ");
		sql.append(TargetPublicMethod.getJoinInfo(targetRule,isAddOrUpdate));
		//拼接 行列的各自内部维度内/列条件
		//AVNC.CURRENCY_CODE in ( 'NAD2','CAD' ) AND ACCOUNT_CODE LIKE '13A%' and BIAN.ORGAN_ID in ( 'A', 'B' )
		List<String> rowScreen = targetRule.getRuleJson().getGroupDefts().getRowscreen();
		// Screens are appended with a leading " and " right after the join text.
		if(rowScreen!=null && rowScreen.size()!=0){
			for(int r =0 ; r <rowScreen.size(); r++){
				sql.append(" and "+rowScreen.get(r));
			}
		}
		List<String> colScreen = targetRule.getRuleJson().getGroupDefts().getColumnscreen();
		if(colScreen!=null && colScreen.size()!=0){
			for(int c =0 ; c <colScreen.size(); c++){
				sql.append(" and "+colScreen.get(c));
			}
		}
		
		sql.append(" "+ term);//条件
		return sql.toString();
	}
	
	
	@Override
	public String ruleMachFormulas(TargetRuleEntity targetRule) {
		// Produces one code "reportId.rowCode.mappingColNum" for each row and column pair, rows in
		// the outer loop. For example, report R1, row code 010 and column number 3 give
		// "R1.010.3".
		Map<String, List<String>> rowAndColumn = this.getColumsAndRows(targetRule);
		List<String> rows = rowAndColumn.get("row");
		Map<String, String> rowMap = targetRule.getRuleJson().getRowMap();
		List<String> columns = rowAndColumn.get("column");
		//获取列因子与表mapping之间的映射
		Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
		List<String> machFormulas = new ArrayList<String>();
		String indexCode = targetRule.getRuleJson().getReportId();
		for(String row : rows){
			for(String column : columns){
				StorageMappingEntity mapping = new StorageMappingEntity();
				mapping.setSrcCol(columnMap.get(column));
				mapping.setRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
				// One storage-mapping lookup per pair, matched by source column and storage rule
				// id. If no mapping is found, the next line dereferences null.
				mapping = storageMappingService.selectOne(mapping);
				machFormulas.add(indexCode + "." + rowMap.get(row) + "." + mapping.getMappingColNum());
			}
		}
		// The codes are joined with commas and no spaces.
		return StringUtils.join(machFormulas.toArray(),",");
	}


	/**
	 * sql的动态拼接
	 * 		根据点击的因子返回一个动态的sql
	 */
	@Override
	public String dataDrilling(TargetRuleEntity targetRule,String organCode,String date,String formula) {
		//机构/日期/各种各样的因子
		String[] formulaArray = formula.split("\\.");
		// The formula is split on dots. Index 1 is the row code, matching the ruleMachFormulas
		// layout. With exactly four parts, the second-to-last part is also used as a currency
		// filter. For example, "R1.010.USD.3" filters Item_id '010' and currency 'USD'.
		StringBuffer sql = new StringBuffer("select ");
		//获取公共维度
		List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();
		//获取列因子和行因子
		Map<String, List<String>> map = this.getColumsAndRows(targetRule);
		Map<String, String> rowMap = targetRule.getRuleJson().getRowMap();
		Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
		// Maps a public dimension's field type to its field name. If two dimensions share a type,
		// the later field name wins.
		Map<String,String> publicsType = new HashMap<String,String>();//公共维度的类型和键
		//拼接公共维度
		for(GroupDeftsDetailEntity groupDeftsDetailEntity: publics){
			String columnName = groupDeftsDetailEntity.getFieldName();
			String fileType = groupDeftsDetailEntity.getFieldType();
			publicsType.put(fileType, columnName);
			sql.append(columnName + " as " + fileType + "," );
		}
		sql.append("Item_id");
		//拿指标
		for(String column : map.get("column")){
			sql.append( "," + columnMap.get(column));
		}
		//拼装子查询段
		sql.append(" from (");
		// The same CASE layout as initDataSql, except that the condition SQL becomes a where
		// clause and the join is built with false.
		StringBuffer dataSql = new StringBuffer("select ");
		String communal = "";
		Map<String,String> condition = TargetPublicMethod.getCondition(targetRule);
		communal = condition.get("communal");
		dataSql.append(communal + ",");
		//行列由行列的结果集以及结果集的附加信息组成
		Map<String, StringBuffer> groupRowAndColumn= TargetPublicMethod.getGroupRowAndColumn(targetRule);
		//行体拼装  <因子,真实行编码>
		StringBuffer rows=new StringBuffer("case ");
		for(String row : map.get("row")){
		rows.append("when "+groupRowAndColumn.get("rows")+" = '"+escapeLiteral(row)+"' then '"+rowMap.get(row)+"' ");
		}
		rows.append(" end Item_id");
		//列体拼装
		StringBuffer columns=new StringBuffer();
		for(String column:map.get("column")){
			if(groupRowAndColumn.get("columns").toString().equals("")){
				columns.append(" "+column+" "+ columnMap.get(column)+" ,");//属性 因子
			}else{
				columns.append("case when "+groupRowAndColumn.get("columns")+" ='"+escapeLiteral(column.substring(0, column.lastIndexOf("|")))+"' then "+column.substring(column.lastIndexOf("|")+1,column.length())+" end "+columnMap.get(column)+" ,");//属性 因子
			}
		}
		//左join 
		dataSql.append(rows);//item_id 
		dataSql.append(","+columns.substring(0, columns.lastIndexOf(",")));
		dataSql.append( " from  ");
		dataSql.append(TargetPublicMethod.getJoinInfo(targetRule,false));
		//过滤条件
		if(targetRule.getRuleJson().getConditionDefts().getSql()!=null&&!targetRule.getRuleJson().getConditionDefts().getSql().equals("")){
			dataSql.append(" where "+targetRule.getRuleJson().getConditionDefts().getSql()+ " ");
		}
		String dataSqlString = dataSql.toString();
		// Each aggregate template such as "sum(ACCOUNT.AMT)" is replaced by its bare
		// "ACCOUNT.AMT", so the subquery returns individual records instead of totals.
		for(GroupDeftsDetailEntity metric:targetRule.getRuleJson().getGroupDefts().getMetric()){
			String hasFunction = metric.getFunctionName().replaceAll("%s",metric.getTableName() + "." +metric.getFieldName());
			dataSqlString = dataSqlString.replace(hasFunction, metric.getTableName() + "." +metric.getFieldName());
		}
		sql.append(dataSqlString + " )");
		//缝合条件
		sql.append(" where 1=1 ");
		// Organ, date and currency filters are added only for public dimensions whose type matches
		// those names, case-insensitively. Each value is quoted through escapeLiteral.
		for(String type : publicsType.keySet()){
			if(type.equalsIgnoreCase("organ_id")){
				sql.append(" and " + publicsType.get(type) + "='" + escapeLiteral(organCode) + "'");
			}
			if(type.equalsIgnoreCase("report_date")){
				sql.append(" and " + publicsType.get(type) + "='" + escapeLiteral(date) + "'");
			}
			if(type.equalsIgnoreCase("currency")&&formulaArray.length==4){
				sql.append(" and " + publicsType.get(type) + "='" + escapeLiteral(formulaArray[formulaArray.length-2]) + "'");
			}
		}
		//条件是item_id = 行编码
		sql.append(" and Item_id = '" + escapeLiteral(formulaArray[1]) + "'");
		return sql.toString();
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; for example, O'Brien
	 * becomes O''Brien. Null is returned unchanged, so the caller's concatenation gets the text
	 * null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	
}
