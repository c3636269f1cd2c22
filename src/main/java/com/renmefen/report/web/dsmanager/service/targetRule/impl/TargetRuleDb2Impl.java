/*
 * Builds DB2 SQL for a target rule that pivots source data into report items and stores the
 * totals, and records which storage column each item value lands in. getColumsAndRows queries the
 * rule's data source for distinct row and column values. initDataSql turns these into CASE
 * expressions that label each source row with an Item_id and spread metric values into aliased
 * columns. foucusSql sums that per public dimension and Item_id, and fullSql wraps the sum in a
 * MERGE into the storage table; ruleMachFormulas and dataDrilling reuse the same lists to name
 * each cell and to fetch the rows behind one cell. Each call that needs the lists reruns
 * getColumsAndRows, so one fullSql call queries the source for them three times.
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
import org.springframework.stereotype.Component;

@Component("db2TargetRule")
public class TargetRuleDb2Impl implements TargetRuleServiceInterface {
    @Resource
    private StorageService storageService;

    @Resource
    private DataSourceService dataSourceService;

    @Resource
    private RuleProcessingDetailService ruleProcessingDetailService;

    @Resource
    private StorageMappingService storageMappingService;

    /**
     * Optional bean; only the add/update path of foucusSql opens a session from it, so when no
     * such bean exists the field stays null and that path fails.
     */
    @Autowired(required = false)
    @Qualifier("reportSqlSessionTemplate")
    private SqlSessionTemplate sqlSessionTemplate;

    /**
     * 全量入库sql
     * db2
     *
     * @param targetRule
     * @return
     */
    @Override
    public String fullSql(TargetRuleEntity targetRule) {
        // The MERGE matches on the public dimensions, Item_id and the report id, updates every
        // value column on a match, and otherwise inserts dimensions, item, report id and values.
        StringBuffer sql = new StringBuffer();
        // The storage entity supplies the target table (storeContent) and the rule id under which
        // its column mappings are stored.
        StorageEntity storageEntity = storageService.selectByPrimaryKey(targetRule.getRuleJson().getStorageRuleId());

        // The target table is aliased m and the summed focus query f; the focus query is built
        // with isAddOrUpdate true, so building this SQL also rewrites the rule's processing
        // details.
        sql.append("MERGE INTO " + storageEntity.getStoreContent() + " m USING ( ");
        sql.append(foucusSql(targetRule, true));
        sql.append(" ) f");
        sql.append(" on ");
        sql.append("(");
        List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();
        //业务规则表字段名和入库表列名的对应表
        List<StorageMappingEntity> mappings = storageMappingService.getStorageMappingsByRuleId(Integer.valueOf(storageEntity.getRuleId()));
        Map<String, String> mappingMap = new HashMap<>();
        for (StorageMappingEntity storageMappingEntity : mappings) {
            // Keys are upper-cased mapping columns and values the matching srcCol, used as the
            // m-side column names; a later mapping with the same upper-cased key overwrites an
            // earlier one.
            mappingMap.put(storageMappingEntity.getMappingCol().toUpperCase(), storageMappingEntity.getSrcCol());
        }
        //汇总条件
        for (int i = 0; i < publics.size(); i++) {
            // Each public dimension is paired by its fieldType alias on f with the mapped column
            // on m, e.g. fieldType organ_id with mapping ORGAN_ID to ORG_CD gives f.organ_id =
            // m.ORG_CD. The item and report conditions are appended after the last dimension only,
            // so with no public dimensions the ON clause stays empty parentheses.
            String srcCol = mappingMap.get(publics.get(i).getFieldType().toUpperCase());
            sql.append("f." + publics.get(i).getFieldType() + " = m." + srcCol);
            if (i != publics.size() - 1) {
                sql.append(" and ");
            } else {
                sql.append(" and f.Item_id = m." + mappingMap.get("ITEM_ID"));
                // Restricts matching to rows of this report, so rows with the same dimensions and
                // item under another report id are never updated.
                sql.append(" and m." + mappingMap.get("REPORT_ID") + " = '" + escapeSql(targetRule.getRuleJson().getReportId()) + "'");
            }
        }
        sql.append(")");

        //更新列
        sql.append(" WHEN MATCHED THEN ");
        sql.append(" update set ");
        //只需要 列数据来
        List<String> columns = getColumsAndRows(targetRule).get("column");
        Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();

        for (int i = 0; i < columns.size(); i++) {
            String columnName = columnMap.get(columns.get(i));
            sql.append("m." + columnName + " = f." + columnName);
            if (i != columns.size() - 1) {
                sql.append(",");
            }
        }

        //新增列
        sql.append(" WHEN NOT MATCHED THEN ");
        List<String> allInsertColumn = new ArrayList<>();
        for (GroupDeftsDetailEntity groupDeftsDetailEntity : publics) {
            // Entries carry a %s placeholder later filled with m.; the order here, dimensions then
            // item, report id and value columns, must match the Values list built below.
            allInsertColumn.add("%s" + mappingMap.get(groupDeftsDetailEntity.getFieldType().toUpperCase()));
        }
        allInsertColumn.add("%s" + mappingMap.get("ITEM_ID"));
        allInsertColumn.add("%s" + mappingMap.get("REPORT_ID"));
        for (int i = 0; i < columns.size(); i++) {
            String columnName = columnMap.get(columns.get(i));
            allInsertColumn.add("%s" + columnName);
        }
        sql.append(" Insert( ");
        for (int i = 0; i < allInsertColumn.size(); i++) {
            // For example %sORG_CD becomes m.ORG_CD.
            sql.append(String.format(allInsertColumn.get(i), "m."));
            if (i != allInsertColumn.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(" )");
        sql.append(" Values(");
        //公共维度字段名
        for (int i = 0; i < publics.size(); i++) {
            // Each dimension value is followed by a comma without a check, since the item value
            // always comes next.
            sql.append("f." + publics.get(i).getFieldType().toUpperCase() + ",");
        }
        // 指标代码字段
        sql.append(" f.Item_id ,");
        // The report id goes in as a literal rather than from f, lining up with the report-id
        // column in the insert list.
        sql.append(" '" + escapeSql(targetRule.getRuleJson().getReportId()) + "',");
        //值字段
        for (int i = 0; i < columns.size(); i++) {
            String columnName = columnMap.get(columns.get(i));
            sql.append("f." + columnName);
            if (i != columns.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(" )");

        return sql.toString();
    }

    /**
     * 聚焦sql
     * db2
     *
     * @param targetRule
     * @return
     */
    @Override
    public String foucusSql(TargetRuleEntity targetRule, Boolean isAddOrUpdate) {
        // Selects each public dimension's fieldName aliased as its fieldType, then Item_id, then
        // SUM of each column alias under that alias, over initDataSql as a subquery, grouped by
        // the dimension fieldNames and Item_id. For example one dimension ORG typed organ_id and
        // one alias V1 give select ORG organ_id,Item_id,SUM(V1) V1 from ( ... ) group by
        // ORG,Item_id.
        StringBuffer sql = new StringBuffer("select ");
        // 公共维度和Item_id
        StringBuffer publicAndItemId = new StringBuffer();
        List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();
        // 业务规则列名和入库列明的对应表
        Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
        //取出公共维度
        for (GroupDeftsDetailEntity groupDeftsDetailEntity : publics) {
            publicAndItemId.append(groupDeftsDetailEntity.getFieldName() + " " + groupDeftsDetailEntity.getFieldType() + ",");
        }
        // Item_id is the alias initDataSql gives its row CASE expression.
        publicAndItemId.append("Item_id");

        //查出列
        sql.append(publicAndItemId);

        sql.append(",");
        // sum 掉查出的列数据 为值
        List<String> columns = getColumsAndRows(targetRule).get("column");
        for (int i = 0; i < columns.size(); i++) {
            String columnName = columns.get(i);
            sql.append("SUM(" + columnMap.get(columnName) + ") " + columnMap.get(columnName));
            if (i != columns.size() - 1) {
                sql.append(",");
            }
        }
        //sql片段
        sql.append(" from ( ");
        sql.append(initDataSql(targetRule, isAddOrUpdate));
        sql.append(" )");
        sql.append(" group by ");
        //加上公共维度比较
        for (GroupDeftsDetailEntity groupDeftsDetailEntity : publics) {
            sql.append(groupDeftsDetailEntity.getFieldName() + ",");
        }
        sql.append("Item_id");

        // Preview mode (isAddOrUpdate false) caps the result at 1000 rows; the flag is unboxed
        // here, so it must not be null.
        if (!isAddOrUpdate) {
            sql.append("  FETCH FIRST 1000 ROWS ONLY ");
        }

        if (isAddOrUpdate) {
            // On the add/update path the focus query is also run and one processing-detail row is
            // queued per metric value; the BATCH executor with autocommit off holds the inserts
            // until session.commit.
            SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
            try {
                RuleProcessingDetailMapper ruleProcessingDetailMapper = session.getMapper(RuleProcessingDetailMapper.class);
                // Existing details for this rule code are deleted first, so a rerun replaces them
                // rather than adding to them.
                ruleProcessingDetailService.delRuleProcessingDetailByRuleId(targetRule.getRuleCode());
                //执行聚焦sql，生成处理明细
                DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
                // JdbcUtil.selectList takes no connection argument, so the rule's data source is
                // initialised right before the query.
                ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
                List<Map<String, Object>> ProcessingDetail = JdbcUtil.selectList(sql.toString());
                if (ProcessingDetail != null) {
                    List<StorageMappingEntity> mappings = storageMappingService.getStorageMappingsByRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
                    Map<String, String> mappingMap = new HashMap<>();
                    for (StorageMappingEntity storageMappingEntity : mappings) {
                        // Maps each upper-cased srcCol, the column alias, to its mapping column
                        // number, which becomes the detail's target code.
                        mappingMap.put(storageMappingEntity.getSrcCol().toUpperCase(), storageMappingEntity.getMappingColNum());
                    }
                    for (Map<String, Object> map : ProcessingDetail) {
                        // One entity is reused for every insert from this result row; only
                        // targetCode changes between calls.
                        RuleProcessingDetailEntity ruleProcessingDetailEntity = new RuleProcessingDetailEntity();
                        ruleProcessingDetailEntity.setRuleCode(targetRule.getRuleCode());
                        ruleProcessingDetailEntity.setStorageRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
                        ruleProcessingDetailEntity.setIndexCode(targetRule.getRuleJson().getReportId());
                        ruleProcessingDetailEntity.setItemCode(map.get("item_id").toString());
                        for (String key : map.keySet()) {
                            //处理metric
                            if (!key.equalsIgnoreCase("Item_id") && !key.equalsIgnoreCase("ORGAN_ID") && !key.equalsIgnoreCase("REPORT_DATE") && !key.equalsIgnoreCase("CURRENCY")) {
                                ruleProcessingDetailEntity.setTargetCode(mappingMap.get(key.toUpperCase()));
                                ruleProcessingDetailMapper.insertSelective(ruleProcessingDetailEntity);
                            }
                        }
                    }
                }

                // Commit flushes the batched inserts; if anything above throws, the session is
                // closed without commit and the queued inserts are not committed.
                session.commit();
            } finally {
                session.close();
            }
        }

        return sql.toString();
    }

    /**
     * 获取列和行
     *
     * @param targetRule
     * @return
     */
    @Override
    public Map<String, List<String>> getColumsAndRows(TargetRuleEntity targetRule) {
        // Returns two lists under the keys column and row, each read from the source by a
        // distinct-value query cut from one template.
        Map<String, List<String>> result = new HashMap<>();
        List<String> columnList = new ArrayList<>();
        List<String> rowList = new ArrayList<>();

        Map<String, StringBuffer> rowsAndColumns = TargetPublicMethod.getGroupRowAndColumn(targetRule);
        // The template reads select  from  <join> group by ; the gap at index 6, right after
        // select, is the slot each query's select list replaces.
        StringBuffer sql = new StringBuffer("select  ");
        sql.append("from  ");
        sql.append(TargetPublicMethod.getJoinInfo(targetRule, false));
        sql.append(" group by ");
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
        ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
        List<Map<String, Object>> allcolumn = null;
        if (rowsAndColumns.get("columns") != null && !rowsAndColumns.get("columns").toString().equals("")) {
            // StringBuffer.replace edits sql in place, but both ranges are located afresh each
            // time, so the row query gets the same shape whether or not this ran. A column
            // expression t.ccy gives select t.ccy as col from  <join> group by t.ccy .
            String columnSql = sql.replace(6, sql.indexOf("from"), " " + rowsAndColumns.get("columns").toString() + " as col ").replace(sql.indexOf("group"), sql.length(), "group by " + rowsAndColumns.get("columns").toString() + " ").toString();
            //列筛选
            if (targetRule.getRuleJson().getGroupDefts().getColumnscreen() != null && targetRule.getRuleJson().getGroupDefts().getColumnscreen().size() > 0) {
                String screen = " where 1=1 and ";
                for (String Columnscreen : targetRule.getRuleJson().getGroupDefts().getColumnscreen()) {
                    screen = screen + Columnscreen + " and ";
                }
                // Each occurrence of where becomes where 1=1 and s1 and s2 and, so the screens
                // prefix the join's own condition; join text without where gets no screening.
                columnSql = columnSql.replaceAll("where", screen);
            }

            allcolumn = JdbcUtil.selectList(columnSql);
        }

        // Unlike columns, the rows entry is used without a null check, so a row grouping is
        // required.
        String rowSql = sql.replace(6, sql.indexOf("from"), " " + rowsAndColumns.get("rows").toString() + " as ro ").replace(sql.indexOf("group"), sql.length(), "group by " + rowsAndColumns.get("rows").toString() + " ").toString();
        //行筛选
        if (targetRule.getRuleJson().getGroupDefts().getRowscreen() != null && targetRule.getRuleJson().getGroupDefts().getRowscreen().size() > 0) {
            String screen = " where 1=1 and ";
            for (String Rowscreen : targetRule.getRuleJson().getGroupDefts().getRowscreen()) {
                screen = screen + Rowscreen + " and ";
            }
            rowSql = rowSql.replaceAll("where", screen);
        }

        ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
        List<Map<String, Object>> allrow = JdbcUtil.selectList(rowSql);
        List<GroupDeftsDetailEntity> metrics = targetRule.getRuleJson().getGroupDefts().getMetric();
        //列为空时 属性和聚合函数结合
        if (allcolumn == null || allcolumn.size() == 0) {
            for (GroupDeftsDetailEntity metric : targetRule.getRuleJson().getGroupDefts().getMetric()) {
                columnList.add(metric.getFunctionName().replaceAll("%s", metric.getTableName() + "." + metric.getFieldName()));
            }
        } else {
            for (Map<String, Object> map : allcolumn) {
                for (GroupDeftsDetailEntity metric : metrics) {
                    String column = map.get("col").toString() + "|" + metric.getFunctionName().replaceAll("%s", metric.getTableName() + "." + metric.getFieldName());
                    columnList.add(column);
                }
            }
        }
        for (Map<String, Object> map : allrow) {
            // Row values are kept as strings; initDataSql matches them against the row expression
            // as quoted literals.
            rowList.add(map.get("ro").toString());
        }

        result.put("column", columnList);
        result.put("row", rowList);

        return result;
    }

    /**
     * 初始化基础数据的sql
     * db2
     *
     * @param targetRule
     * @return
     */
    @Override
    public String initDataSql(TargetRuleEntity targetRule, Boolean isAddOrUpdate) {
        // Builds the detail select: communal fields, a CASE turning each row value into its rowMap
        // name as Item_id, and one expression per column entry aliased by columnMap, from the
        // join, then the screens and term.
        StringBuffer sql = new StringBuffer("select ");
        //sql片段
        String term = "";
        String communal = "";
        Map<String, String> condition = TargetPublicMethod.getCondition(targetRule);
        term = condition.get("term");
        communal = condition.get("communal");
        sql.append(communal + ",");

        //行数据路径
        Map<String, List<String>> map = getColumsAndRows(targetRule);

        Map<String, StringBuffer> groupRowAndColumn = TargetPublicMethod.getGroupRowAndColumn(targetRule);
        //行部分sql语句
        StringBuffer rows = new StringBuffer("case ");
        //行和列的中文名称map
        Map<String, String> rowMap = targetRule.getRuleJson().getRowMap();
        Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();

        for (String row : map.get("row")) {
            // Row expression t.code, row value 101 and name A1 give when t.code = '101' then 'A1'
            // ; a source row matching no listed value gets a null Item_id.
            rows.append("when " + groupRowAndColumn.get("rows") + " = '" + escapeSql(row) + "' then '" + escapeSql(rowMap.get(row)) + "' ");
        }

        //变成Item_id
        rows.append(" end Item_id");

        //列部分sql语句
        StringBuffer columns = new StringBuffer();

        for (String column : map.get("column")) {
            //如果列为空
            if (groupRowAndColumn.get("columns").toString().equals("")) {
                columns.append(" " + column + " " + columnMap.get(column) + " ,");
                continue;
            }
            // The entry is split at its last |, so CNY|SUM(t.amt) becomes case when t.ccy ='CNY'
            // then SUM(t.amt) end followed by its alias.
            columns.append("case when " + groupRowAndColumn.get("columns") + " ='" + escapeSql(column.substring(0, column.lastIndexOf("|"))) + "' then " + column.substring(column.lastIndexOf("|") + 1, column.length()) + " end " + columnMap.get(column) + " ,");
        }

        sql.append(rows);
        // Drops the trailing comma; at least one column entry is required, since with none
        // lastIndexOf returns -1 and substring throws.
        sql.append("," + columns.substring(0, columns.lastIndexOf(",")));


        sql.append(" from  ");
        // isAddOrUpdate is passed on to getJoinInfo, so the join text can differ between storage
        // and preview.
        sql.append(TargetPublicMethod.getJoinInfo(targetRule, isAddOrUpdate));

        List<String> rowScreen = targetRule.getRuleJson().getGroupDefts().getRowscreen();
        // Screens are appended with a leading and, so they extend the condition the join text ends
        // with rather than opening a where clause.
        if (rowScreen != null && rowScreen.size() != 0) {
            for (int r = 0; r < rowScreen.size(); r++) {
                sql.append(" and " + rowScreen.get(r));
            }
        }
        List<String> colScreen = targetRule.getRuleJson().getGroupDefts().getColumnscreen();
        if (colScreen != null && colScreen.size() != 0) {
            for (int c = 0; c < colScreen.size(); c++) {
                sql.append(" and " + colScreen.get(c));
            }
        }


        sql.append(" ");
        // The term from getCondition comes last, after all screens.
        sql.append(term);

        return sql.toString();
    }

    @Override
    public String ruleMachFormulas(TargetRuleEntity targetRule) {
        // Produces one formula per row-column cell as reportId.rowName.mappingColNum, comma-joined
        // row by row; report R1, row name A1 and mapping number 3 give R1.A1.3.
        Map<String, List<String>> rowAndColumn = getColumsAndRows(targetRule);
        List<String> rows = rowAndColumn.get("row");
        Map<String, String> rowMap = targetRule.getRuleJson().getRowMap();

        List<String> columns = rowAndColumn.get("column");
        Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
        List<String> machFormulas = new ArrayList<>();
        String indexCode = targetRule.getRuleJson().getReportId();
        for (String row : rows) {
            for (String column : columns) {
                StorageMappingEntity mapping = new StorageMappingEntity();
                mapping.setSrcCol(columnMap.get(column));
                mapping.setRuleId(Integer.valueOf(targetRule.getRuleJson().getStorageRuleId()));
                // One mapping lookup per cell by column alias and storage rule id; each alias
                // needs a mapping, since a null result fails at getMappingColNum.
                mapping = storageMappingService.selectOne(mapping);
                machFormulas.add(indexCode + "." + rowMap.get(row) + "." + mapping.getMappingColNum());
            }
        }
        return StringUtils.join(machFormulas.toArray(), ",");
    }

    @Override
    public String dataDrilling(TargetRuleEntity targetRule, String organCode, String date, String formula) {
        // Index 1 of the dotted formula is the item row name, and a four-part formula carries the
        // currency second to last, e.g. R1.A1.CNY.3; at least two parts are needed.
        String[] formulaArray = formula.split("\\.");
        StringBuffer sql = new StringBuffer("select ");
        List<GroupDeftsDetailEntity> publics = targetRule.getRuleJson().getGroupDefts().getPublicdimension();
        Map<String, List<String>> map = getColumsAndRows(targetRule);
        //行和列的中文名称map
        Map<String, String> rowMap = targetRule.getRuleJson().getRowMap();
        Map<String, String> columnMap = targetRule.getRuleJson().getColumnMap();
        Map<String, String> publicsType = new HashMap<>();
        //处理第一行sql，以及key和value结合的map
        for (GroupDeftsDetailEntity groupDeftsDetailEntity : publics) {
            String columnName = groupDeftsDetailEntity.getFieldName();
            String fileType = groupDeftsDetailEntity.getFieldType();
            // Maps fieldType to fieldName for the filters below; a repeated fieldType keeps the
            // last fieldName.
            publicsType.put(fileType, columnName);
            // The outer select exposes each dimension under its fieldType, then Item_id and the
            // column aliases, without summing.
            sql.append(columnName + " as " + fileType + ",");
        }
        sql.append("Item_id");

        for (String column : map.get("column")) {
            sql.append("," + columnMap.get(column));
        }
        sql.append(" from (");

        StringBuffer dataSql = new StringBuffer("select ");
        String communal = "";

        Map<String, String> condition = TargetPublicMethod.getCondition(targetRule);
        communal = condition.get("communal");
        // The inner query repeats initDataSql's row and column expressions but uses the
        // non-storage join and the rule's condition SQL instead of screens and term.
        dataSql.append(communal + ",");
        //分组字段map
        Map<String, StringBuffer> groupRowAndColumn = TargetPublicMethod.getGroupRowAndColumn(targetRule);
        //行部分sql语句
        StringBuffer rows = new StringBuffer("case ");
        for (String row : map.get("row")) {
            rows.append("when " + groupRowAndColumn.get("rows") + " = '" + escapeSql(row) + "' then '" + escapeSql(rowMap.get(row)) + "' ");
        }
        //变成Item_id
        rows.append(" end Item_id");
        //列部分sql语句
        StringBuffer columns = new StringBuffer();
        for (String column : map.get("column")) {
            //如果列为空
            if (groupRowAndColumn.get("columns").toString().equals("")) {
                columns.append(" " + column + " " + columnMap.get(column) + " ,");
                continue;
            }
            columns.append("case when " + groupRowAndColumn.get("columns") + " ='" + escapeSql(column.substring(0, column.lastIndexOf("|"))) + "' then " + column.substring(column.lastIndexOf("|") + 1, column.length()) + " end " + columnMap.get(column) + " ,");
        }
        dataSql.append(rows);
        dataSql.append("," + columns.substring(0, columns.lastIndexOf(",")));
        dataSql.append(" from  ");
        //连接表
        dataSql.append(TargetPublicMethod.getJoinInfo(targetRule, false));
        //筛条件
        if (targetRule.getRuleJson().getConditionDefts().getSql() != null && !targetRule.getRuleJson().getConditionDefts().getSql().equals("")) {
            dataSql.append(" where " + targetRule.getRuleJson().getConditionDefts().getSql() + " ");
        }

        String dataSqlString = dataSql.toString();
        for (GroupDeftsDetailEntity metric : targetRule.getRuleJson().getGroupDefts().getMetric()) {
            String hasFunction = metric.getFunctionName().replaceAll("%s", metric.getTableName() + "." + metric.getFieldName());

            // Each aggregate metric expression is replaced textually by its bare table.field, e.g.
            // SUM(t.amt) becomes t.amt, so the query returns the detail rows behind one cell
            // rather than totals.
            dataSqlString = dataSqlString.replace(hasFunction, metric.getTableName() + "." + metric.getFieldName());
        }

        sql.append(dataSqlString + " )");

        sql.append(" where 1=1 ");
        // Only organ_id, report_date and, for four-part formulas, currency dimensions are
        // filtered, matched without regard to case and compared on the inner fieldName column.
        for (String type : publicsType.keySet()) {
            if(type.equalsIgnoreCase("organ_id")) {
                sql.append(" and " + publicsType.get(type) + "='" + escapeSql(organCode)+"'");
            }
            if(type.equalsIgnoreCase("report_date")) {
                sql.append(" and " + publicsType.get(type) + "='" + escapeSql(date)+"'");
            }
            if(type.equalsIgnoreCase("currency") && formulaArray.length==4) {
                sql.append(" and " + publicsType.get(type) + "='" + escapeSql(formulaArray[formulaArray.length-2])+"'");
            }
        }
        // The item filter uses the row name, which the inner CASE emits as Item_id.
        sql.append(" and Item_id = '" + escapeSql(formulaArray[1]) + "'");

        return sql.toString();
    }

    // 转义字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside one quoted literal, e.g. a'b becomes
        // a''b; null is returned as null and concatenates as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
