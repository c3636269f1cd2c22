/*
 * Generates the Oracle SQL for a target rule and, in one path, records which storage columns the
 * rule fills. getColumsAndRows runs grouping queries against the rule's data source to find the
 * row values and the column-plus-metric expressions. initDataSql pivots source data into an
 * Item_id row with one aliased column per metric. foucusSql sums that pivot per public dimension
 * and item, and fullSql wraps the result in a MERGE into the storage table. Because foucusSql with
 * isAddOrUpdate true also rewrites the processing-detail rows, any fullSql call writes to the
 * report database as well as returning text.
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
import com.renmefen.report.web.dsmanager.model.TableFieldEntity;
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
import org.springframework.stereotype.Component;

/**
 * Uses Oracle-only syntax (MERGE INTO, rownum). Every query against the rule's data source comes
 * right after ConnectionUtil.init with that source's driver, URL and credentials.
 */
@Component("oracleTargetRule")
public class TargetRuleOracleImpl implements TargetRuleServiceInterface {
	
	@Resource
	private StorageService storageService;
	
	@Resource
	private DataSourceService dataSourceService;
	
	@Resource
	private RuleProcessingDetailService ruleProcessingDetailService;
	
	@Resource
	private StorageMappingService storageMappingService;
	
	/**
	 * The injection is optional, so this can be null; only the isAddOrUpdate branch of foucusSql
	 * dereferences it.
	 */
	@Autowired(required=false)
	@Qualifier(value = "reportSqlSessionTemplate")
	private SqlSessionTemplate sqlSessionTemplate;

	@Override
	public String fullSql(TargetRuleEntity targetRule) {
		StringBuffer sql = new StringBuffer();
		// The storage entity's content is used as the MERGE target table name.
		StorageEntity storageEntity = (StorageEntity) storageService.selectByPrimaryKey(targetRule.getRuleJson().getStorageRuleId());
		sql.append("MERGE INTO "+storageEntity.getStoreContent()+" m USING ( ");
		//聚焦SQL
		sql.append(foucusSql(targetRule, true));
		sql.append(" ) f");
		sql.append(" on ");
		sql.append("(");
		List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();
		// Mappings are keyed by upper-cased platform column (mappingCol) and give the internal
		// storage column (srcCol), the reverse of the map built in foucusSql.
		List<StorageMappingEntity> mappings = storageMappingService.getStorageMappingsByRuleId(Integer.valueOf(storageEntity.getRuleId()));
		//key 平台code  value 内部code  这里是设置公共字段
		Map<String, String> mappingMap = new HashMap<>();
		for (StorageMappingEntity storageMappingEntity : mappings) {
			mappingMap.put(storageMappingEntity.getMappingCol().toUpperCase(), storageMappingEntity.getSrcCol());
		}
		//这里k值是公共的对应关系  判断是否有 key 的平台code 中
		for (int i = 0; i < publics.size(); i++) {
			// Each public dimension is matched by its field type, which foucusSql uses as the
			// column alias, against its mapped storage column.
			String srcCol = mappingMap.get(publics.get(i).getFieldType().toUpperCase());
			//当公共码大于0的时候 在on结构上会有相同的字段 ，会出现字段判断
			sql.append("f."+publics.get(i).getFieldType()+" = m."+srcCol);
			if(i!=(publics.size()-1)){
				sql.append(" and ");
			}
			else {
				// The item and report conditions are added only inside the last loop pass, so they
				// appear only when there is at least one public dimension.
				sql.append(" and f.Item_id = m."+mappingMap.get("ITEM_ID")); 
				sql.append(" and m."+mappingMap.get("REPORT_ID")+" = '"+StringUtils.replace(targetRule.getRuleJson().getReportId(), "'", "''")+"'"); 
			}
			
		}
		sql.append(")");
		sql.append(" WHEN MATCHED THEN ");
		sql.append(" update set ");
		// Calls getColumsAndRows again, which reruns the discovery queries against the source; the
		// update sets every metric alias from columnMap.
		List<String> columns = getColumsAndRows(targetRule).get("column");
		Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columnMap.get(columns.get(i));
			sql.append("m."+columnName+" = f."+columnName);
			if(i!=(columns.size()-1)){
				sql.append(",");
			}
		}
		sql.append(" WHEN NOT MATCHED THEN ");
		
		List<String> allInsertColumn = new ArrayList<>();
		for (GroupDeftsDetailEntity groupDeftsDetailEntity : publics) {
			// The "%s" prefix is a placeholder that is filled in when the insert list is written
			// out.
			allInsertColumn.add("%s"+mappingMap.get(groupDeftsDetailEntity.getFieldType().toUpperCase()));
		}
		allInsertColumn.add("%s"+mappingMap.get("ITEM_ID"));
		allInsertColumn.add("%s"+mappingMap.get("REPORT_ID"));
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columnMap.get(columns.get(i));
			allInsertColumn.add("%s"+columnName);
		}
		sql.append(" Insert( ");
		for (int i = 0; i < allInsertColumn.size(); i++) {
			// For example, "%sORG_COL" formatted with "m." gives "m.ORG_COL".
			sql.append(String.format(allInsertColumn.get(i),"m."));
			if(i!=allInsertColumn.size()-1){
				sql.append(",");
			}
		}
		sql.append(" )");
		
		// The values must follow the insert-list order: public dimensions, Item_id, report id,
		// then the metric aliases.
		sql.append(" Values(");
		//公共维度
		for (int i = 0; i < publics.size(); i++) {
			sql.append("f."+publics.get(i).getFieldType().toUpperCase()+",");
		}
		sql.append(" f.Item_id ,");
		// The report id is inserted as a literal, with single quotes doubled for SQL.
		sql.append(" '"+StringUtils.replace(targetRule.getRuleJson().getReportId(), "'", "''")+"',");
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columnMap.get(columns.get(i));
			sql.append("f."+columnName);
			if(i!=(columns.size()-1)){
				sql.append(",");
			}
		}
		sql.append(" )");
		
		return sql.toString();
	}

	@Override
	public String foucusSql(TargetRuleEntity targetRule,Boolean isAddOrUpdate) {
		StringBuffer sql = new StringBuffer("select ");
		StringBuffer publicAndItemId = new StringBuffer();
		List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();
		Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
		for (GroupDeftsDetailEntity groupDeftsDetailEntity : publics) {
			// Each dimension is selected under its field type as alias (e.g. "ORG_CODE
			// organ_id,"), so fullSql can refer to f.organ_id.
			publicAndItemId.append(groupDeftsDetailEntity.getFieldName() +" "+groupDeftsDetailEntity.getFieldType()+",");
		}
		publicAndItemId.append("Item_id");
		sql.append(publicAndItemId);
		sql.append(",");
		List<String> columns = getColumsAndRows(targetRule).get("column");
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columns.get(i);
			// The pivoted column aliases are summed under the same name, collapsing the
			// one-row-per-source-record CASE output per group.
			sql.append("SUM("+columnMap.get(columnName)+") "+columnMap.get(columnName));
			if(i!=(columns.size()-1)){
				sql.append(",");
			}
		}
		sql.append(" from ( ");
		sql.append(initDataSql(targetRule,isAddOrUpdate));
		sql.append(" )");
		// The flag is unboxed here, so it must not be null. In preview mode rownum keeps the inner
		// rows below 1000, and this happens before grouping.
		if(!isAddOrUpdate){
			sql.append(" where rownum < 1000 ");
		}
		sql.append(" group by ");
		for (GroupDeftsDetailEntity groupDeftsDetailEntity : publics) {
			sql.append(groupDeftsDetailEntity.getFieldName()+",");
		}
		sql.append("Item_id");
		// The write path uses a BATCH executor with autocommit off. Mapper inserts are buffered
		// until commit, while the delete goes through the service outside this session.
		if(isAddOrUpdate){
			//初始化mybatis 批量操作功能   
			SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
			try {
				RuleProcessingDetailMapper ruleProcessingDetailMapper = session.getMapper(RuleProcessingDetailMapper.class);
				//删除RuleProcessingDetailEntity 中原始的数据
				ruleProcessingDetailService.delRuleProcessingDetailByRuleId(targetRule.getRuleCode());
				//获取数据源信息
				DataSourceEntity dataSourceEntity = (DataSourceEntity) dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
				//初始化JDBC工具类 获取connection
				ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
				// Runs the aggregated query itself against the source database; each result map is
				// one group, keyed by column label.
				List<Map<String, Object>> ProcessingDetail = JdbcUtil.selectList(sql.toString());
				if(ProcessingDetail!=null){
					 //key 内部字段     value 平台码
					List<StorageMappingEntity> mappings = storageMappingService.getStorageMappingsByRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
					Map<String, String> mappingMap = new HashMap<>();
					for (StorageMappingEntity storageMappingEntity : mappings) {
						// The map goes from upper-cased internal column (the metric alias) to its
						// mapped column number, and it is used to turn result keys into target
						// codes.
						mappingMap.put(storageMappingEntity.getSrcCol().toUpperCase(), storageMappingEntity.getMappingColNum());
					}
					for (Map<String, Object> map : ProcessingDetail) {
						// One entity per result row is reused for every metric key, with only
						// targetCode changed before each insert.
						RuleProcessingDetailEntity ruleProcessingDetailEntity = new RuleProcessingDetailEntity();
						ruleProcessingDetailEntity.setRuleCode(targetRule.getRuleCode());
						ruleProcessingDetailEntity.setStorageRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
						ruleProcessingDetailEntity.setIndexCode(targetRule.getRuleJson().getReportId());
						ruleProcessingDetailEntity.setItemCode(map.get("item_id").toString());
						for (String key : map.keySet()) {
							// The item and the fixed dimension keys are skipped, so every other
							// column in the row produces one detail record.
							if(!key.equalsIgnoreCase("Item_id")&&!key.equalsIgnoreCase("ORGAN_ID")&&!key.equalsIgnoreCase("REPORT_DATE")&&!key.equalsIgnoreCase("CURRENCY")){
								ruleProcessingDetailEntity.setTargetCode(mappingMap.get(key.toUpperCase()));
								ruleProcessingDetailMapper.insertSelective(ruleProcessingDetailEntity);
							}	
						}
					}
				}
				// Commit flushes the batched inserts. It also runs when the result is null, after
				// the old details have already been deleted.
				session.commit();
			} finally {
				session.close();
			}
		}
		return sql.toString();
	}


	@Override
	public Map<String, List<String>> getColumsAndRows(TargetRuleEntity targetRule) {
		Map<String, List<String>> result = new HashMap<>();
		List<String> columnList = new ArrayList<>();
		List<String> rowList = new ArrayList<>();
		
		Map<String,StringBuffer> rowsAndColumns = TargetPublicMethod.getGroupRowAndColumn(targetRule);
		// Builds the template "select  from <join> group by ", whose select list and group-by tail
		// are filled in later for the column query and the row query.
		StringBuffer sql = new StringBuffer("select  ");
		sql.append("from  ");
		sql.append(TargetPublicMethod.getJoinInfo(targetRule,false));
		sql.append(" group by ");
		
		//获取数据源信息
		DataSourceEntity dataSourceEntity = (DataSourceEntity) dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
		//初始化JDBC工具类 获取connection
		ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
		//根据这两个集合 生成列头信息
		List<Map<String, Object>> allcolumn = null;
		// Column discovery runs only when a column grouping expression exists; otherwise allcolumn
		// stays null and the metric-only fallback below applies.
		if(rowsAndColumns.get("columns")!=null&&!rowsAndColumns.get("columns").toString().equals("")){
			
			// StringBuffer.replace changes sql in place, so the row query later edits the
			// already-rewritten buffer. It still works because it replaces between "select" and
			// the first "from", and from the first "group" to the end.
			String columnSql = sql.replace("select".length(), sql.indexOf("from"), " "
					+ rowsAndColumns.get("columns").toString() + " as "+"col"+" ")
					.replace(sql.indexOf("group"), sql.length(),
							"group " + "by "
									+ rowsAndColumns.get("columns").toString() + " ").toString();
			//列头筛选
			if(targetRule.getRuleJson().getGroupDefts().getColumnscreen()!=null&&targetRule.getRuleJson().getGroupDefts().getColumnscreen().size()>0){
				String screen = " where 1=1";
				screen = screen + " and ";
				for (String Columnscreen : targetRule.getRuleJson().getGroupDefts().getColumnscreen()) {
					screen = screen + Columnscreen + " and ";
				}
				// Every "where" is replaced with " where 1=1 and s1 and ", so the original
				// condition becomes the last conjunct. For example, "where a=b" with screen c=1
				// becomes "where 1=1 and c=1 and  a=b".
				columnSql = columnSql.replaceAll("where",screen);
			}
			
			//根据表达式去执行
			allcolumn = JdbcUtil.selectList(columnSql);
		}
		
		//根据rows 行分组 去拿到行分组信息
		String rowSql = sql.replace("select".length(), sql.indexOf("from"), " "
				+ rowsAndColumns.get("rows").toString() + " as "+"ro"+" ")
				.replace(sql.indexOf("group"), sql.length(),
						"group " + "by "+rowsAndColumns.get("rows").toString()+" ").toString();
		//行头筛选
		if(targetRule.getRuleJson().getGroupDefts().getRowscreen()!=null&&targetRule.getRuleJson().getGroupDefts().getRowscreen().size()>0){
			String screen = " where 1=1";
			screen = screen + " and ";
			for (String Rowscreen : targetRule.getRuleJson().getGroupDefts().getRowscreen()) {
				screen = screen + Rowscreen + " and ";
			}
			rowSql = rowSql.replaceAll("where",screen);
		}
		// ConnectionUtil.init is repeated before the row query. rowsAndColumns must contain
		// "rows", since its toString is taken unconditionally above.
		ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
		List<Map<String, Object>> allrow = JdbcUtil.selectList(rowSql);
		List<GroupDeftsDetailEntity> metrics = targetRule.getRuleJson().getGroupDefts().getMetric();
		if(allcolumn!=null&&allcolumn.size()!=0){
			for (Map<String, Object> map : allcolumn) {
				for (GroupDeftsDetailEntity metric : metrics) {
					// Each distinct column value is crossed with each metric as
					// "value|expression". For example, value USD and function SUM(%s) on T.AMT
					// give "USD|SUM(T.AMT)".
					String column = map.get("col").toString()+"|"+metric.getFunctionName().replaceAll("%s", metric.getTableName()+"."+metric.getFieldName());
					columnList.add(column);
				}
			}
		}else {
			// With no column grouping, the column list is just the metric expressions with no
			// value prefix.
			for (GroupDeftsDetailEntity metric : targetRule.getRuleJson().getGroupDefts().getMetric()) {
				columnList.add(metric.getFunctionName().replaceAll("%s", metric.getTableName()+"."+metric.getFieldName()));
			}
		}
		
		for (Map<String, Object> map : allrow) {
			// Row values are the distinct results of the row grouping expression, in query order.
			rowList.add(map.get("ro").toString());
		}
		result.put("column", columnList);
		result.put("row", rowList);
		return result;
	}

	/**
	 * 根据rule 和orgCode和date 和 公式  来进行钻取操作
	 */
	@Override
	public String dataDrilling(TargetRuleEntity targetRule,String organCode,String date,String formula){
		
		// Filter conditions are appended with " and " directly after the join text from
		// getJoinInfo.
		StringBuilder sql = new StringBuilder("select * from "); 
		
		sql.append(TargetPublicMethod.getJoinInfo(targetRule,false));
		
		// The formula is split on dots. It needs at least two parts, since part [1] is read as the
		// item code.
		String[] formulaArray = formula.split("\\.");
		
		for(TableFieldEntity field:targetRule.getRuleJson().getFieldDefs()){
			//字段类型 为organ_id
			if(field.getColumnType().toUpperCase().equals("organ_id".toUpperCase())){
				sql.append(" and "+field.getTableName() +"."+field.getDbName()+" = '"+StringUtils.replace(organCode, "'", "''")+"' ");
			}
			//字段为date的情况下
			if(field.getColumnType().toUpperCase().equals("report_date".toUpperCase())){
				sql.append(" and "+field.getTableName() +"."+field.getDbName()+" = '"+StringUtils.replace(date, "'", "''")+"' ");
			}	
			//币种信息
			if(field.getColumnType().toUpperCase().equals("currency".toUpperCase())&&formulaArray.length==4){
				// The currency filter applies only to four-part formulas and takes the
				// second-to-last part; for example, "a.b.c.d" filters on c.
				sql.append(" and "+field.getTableName() +"."+field.getDbName()+" = '"+StringUtils.replace(formulaArray[formulaArray.length-2], "'", "''")+"' ");
			}
		}
		
		StringBuffer itemCol = TargetPublicMethod.getGroupRowAndColumn(targetRule).get("rows");
		for(String itemValue:targetRule.getRuleJson().getRowMap().keySet()){
			// This is a reverse lookup: every row value whose mapped item code equals the
			// formula's item part adds an equality filter on the row grouping expression.
			if(targetRule.getRuleJson().getRowMap().get(itemValue).equals(formulaArray[1])){
				String forumlaItemValue = itemValue;
				sql.append(" and "+itemCol +" = '"+StringUtils.replace(forumlaItemValue, "'", "''")+"'");
			}
		}
		
		return sql.toString();
	}
	
	
	@Override
	public  String initDataSql(TargetRuleEntity targetRule,Boolean isAddOrUpdate){
		
		StringBuffer sql = new StringBuffer("select "); //sql
		String term = ""; 	//回传的条件
		String communal = ""; //维度中的公共字段
		
		// getCondition supplies the common dimension select list (communal) and the trailing
		// dimension condition text (term).
		Map<String, String> condition = TargetPublicMethod.getCondition(targetRule);
		term = condition.get("term");
		communal = condition.get("communal");
		
		sql.append(communal+",");
		
		// Running getColumsAndRows here means every initDataSql call queries the source for rows
		// and columns.
		Map<String, List<String>> map = getColumsAndRows(targetRule);
		
		Map<String,StringBuffer> groupRowAndColumn = TargetPublicMethod.getGroupRowAndColumn(targetRule);
		
		StringBuffer rows = new StringBuffer("case ");			//行转换成sql
		
		Map<String, String> rowMap = targetRule.getRuleJson().getRowMap();
		
		Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
		
		for(String row:map.get("row")){
			if(rowMap.get(row)!=null&&!rowMap.get(row).toString().equals("")) {
				// Only rows with a non-empty item code get a branch; for example, row value X
				// mapped to I01 gives "when <rowsExpr> = 'X' then 'I01'".
				rows.append("when "+groupRowAndColumn.get("rows")+" = '"+StringUtils.replace(row, "'", "''")+"' then '"+StringUtils.replace(rowMap.get(row), "'", "''")+"' ");
			}
		}
		
		// Source rows that match no branch get a NULL Item_id, because the CASE has no ELSE.
		rows.append(" end Item_id");
		
		StringBuffer columns = new StringBuffer("");           //列转换成sql
		
		for(String column:map.get("column")){
			// Without a column grouping, each metric expression is selected directly under its
			// alias. Otherwise the "value|expression" entry is split at its last '|' into a CASE
			// on the column grouping value.
			if(groupRowAndColumn.get("columns").toString().equals("")){
				columns.append(" "+column+" "+columnMap.get(column)+" ,");
			}else {
				columns.append("case when "+ groupRowAndColumn.get("columns")+" ='"+StringUtils.replace(column.substring(0, column.lastIndexOf("|")), "'", "''")+"'"+" then "+column.substring(column.lastIndexOf("|")+1, column.length())+" end "+columnMap.get(column)+" ,");
			}
		}
		
		sql.append(rows);
		// Drops the trailing comma. If no metric column was produced, lastIndexOf returns -1 and
		// substring throws.
		sql.append(","+columns.substring(0, columns.lastIndexOf(",")));
		sql.append(" from  ");
		sql.append(TargetPublicMethod.getJoinInfo(targetRule,isAddOrUpdate));	//使用到公共的类中的 框架拼接
		
		List<String> rowScreen = targetRule.getRuleJson().getGroupDefts().getRowscreen();
		// Row and column screens are appended as " and " conditions after the join text, and the
		// dimension term comes last.
		if(rowScreen!=null&&rowScreen.size()!=0){
			for (int r = 0; r < rowScreen.size(); r++) {
				sql.append(" and "+rowScreen.get(r));
			}
		}
		
		List<String> colScreen = targetRule.getRuleJson().getGroupDefts().getColumnscreen();
		if(colScreen!=null&&colScreen.size()!=0){
			for (int c = 0; c < colScreen.size(); c++) {
				sql.append(" and "+colScreen.get(c));
			}
		}
		
		sql.append(" ");  //sql最后加入一个空格
		
		//维度中的条件
		sql.append(term);
		
		return sql.toString();
	}


	@Override
	public String ruleMachFormulas(TargetRuleEntity targetRule) {
		// Builds one formula per row and column pair, so the count is rows × columns, each in the
		// form reportId.itemCode.mappingColNum.
		Map<String,List<String>> rowAndColumn = getColumsAndRows(targetRule);
		List<String> rows = rowAndColumn.get("row"); 
		Map<String,String> rowMap = targetRule.getRuleJson().getRowMap();
		List<String> columns = rowAndColumn.get("column");
		Map<String,String> columnMap = targetRule.getRuleJson().getColumnMap();
		List<String> machFormulas = new ArrayList<>();
		String indexCode = targetRule.getRuleJson().getReportId();
		for(String row:rows){
			for(String column:columns){
				StorageMappingEntity mapping = new StorageMappingEntity();
				mapping.setSrcCol(columnMap.get(column));
				mapping.setRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
				// The storage mapping is looked up by metric alias and storage rule id. Every
				// alias must have a mapping, or mapping is null on the next line.
				mapping = (StorageMappingEntity) storageMappingService.selectOne(mapping);
				// For example, report R1, row item I01 and column number 3 give "R1.I01.3", which
				// is the three-part form that dataDrilling parses.
				machFormulas.add(indexCode+"."+rowMap.get(row)+"."+mapping.getMappingColNum());
			}
		}
		
		// The formulas are joined with commas in row-major order.
		return StringUtils.join(machFormulas.toArray(), ",");
	}
}
