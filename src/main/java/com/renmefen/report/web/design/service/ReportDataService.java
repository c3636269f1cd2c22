/*
 * Bridges the web report designer to the report engine's ReportDataServiceImpl: most methods build
 * a fresh engine instance, give it an anonymous ReportDataDAOFactory with an empty body, and hand
 * it the Targetable from targetTableService. Rendering turns a JSON format into a ReportEntry and
 * fills in query values, validation rules and paging. It then builds engine props, checks
 * organization access, and lets the engine fill the data meta. Saving splits edited cells by index
 * set and batch-logs each change the engine reports. Generation, summing up an organization tree
 * and line validation use the same hand-off, with results collected through ReportChange
 * callbacks.
 */
package com.renmefen.report.web.design.service;

import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportChange;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.json.ReportQuery;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.engine.validate.ReportValidateable;
import com.ec.report.core.engine.validate.Ruleable;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.ReportDataDAOFactory;
import com.ec.report.core.service.impl.ReportDataServiceImpl;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.ReportDateUtil;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.mapper.ReportDataMapper;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.model.ReportData;
import com.renmefen.report.web.design.model.ReportDataLog;
import com.renmefen.report.web.dsmanager.model.DimensionEntity;
import com.renmefen.report.web.dsmanager.model.FormulaWrapper;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.dsmanager.service.DimensionService;
import com.renmefen.report.web.dsmanager.service.FormulaService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.report.model.Node;
import com.renmefen.report.web.report.model.ValidateFormula;
import com.renmefen.report.web.report.model.json.Cell;
import com.renmefen.report.web.report.model.json.CellValidate;
import com.renmefen.report.web.report.model.json.DataGroupArea;
import com.renmefen.report.web.report.model.json.QueryConverter;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;
import com.renmefen.report.web.validate.model.ValidateFormulaBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * Spring bean registered under the name report/reportDataService and typed on ReportData through
 * ServiceMybatis. Its fields hold only injected collaborators, so each call's working data lives
 * in locals and in the engine instances it creates.
 */
@Service("report/reportDataService")
public class ReportDataService extends ServiceMybatis<ReportData> {

    /**
     * Built from the runtime class, so a subclass would log under its own name; used for debug,
     * info and error messages in the save, generate and validate paths.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Source of the SQL-backed lookups: formulas by index set and date, query parameter metadata,
     * and organization-mapping counts.
     */
    @Resource
    private ReportDataMapper reportDataMapper;
    /**
     * Supplies the sum formulas for sumReportData and the readable formula explanations attached
     * to generated results.
     */
    @Resource
    FormulaService formulaService;
    /**
     * Looked up by code inside the data source adapter built in the map-based getReportBody.
     */
    @Resource
    DataSourceService dataSourceService;

    /**
     * Receives the batch of change logs collected during saveReportData.
     */
    @Resource
    private ReportDataLogService reportDataLogService;

    /**
     * Provides the Targetable passed to every engine call, and the TargetSupport used by summing
     * and validation.
     */
    @Resource
    private TargetTableService targetTableService;
    /**
     * Only used to turn an organization code into its name for generateReportData results.
     */
    @Resource
    private TreeCacheService treeCacheService;

    /**
     * Read in saveReportData for the report's frequency, which decides how the report date is
     * formatted.
     */
    @Resource
    private ReportService reportService;
    @Resource
    private DataSetService dataSetService;
    /**
     * Queried by index set code and frequency to find the item codes that limit which formulas run
     * in generation and summing.
     */
    @Resource
    private DimensionService dimensionService;

    /**
     * Renders a report for one organization and date. Query controls whose label contains 机构
     * (organization) get organCode, and those containing 日期 (date) get reportDate. A label holding
     * both ends up with reportDate, because that assignment runs second. Unlike the map-based
     * overload, no data source service or permission check is applied here.
     */
    public ReportEntry getReportBody(String organCode, String reportDate, String reportFormat) {
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        // Anonymous ReportDataDAOFactory with an empty body, so the engine runs with the factory's
        // inherited behavior only; the same pattern recurs in the engine-backed methods below.
        tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

        });
        // Passed to the engine empty; nothing here reads it back afterwards.
        Map<String, Object> props = new HashMap();

        // The entry is built fresh from the JSON text, so the query values set below affect only
        // this call.
        ReportEntry rfe = ReportEntryBuilder.deserializer(reportFormat);
        if (rfe.getQuery() != null) {
            for (ReportQuery req : rfe.getQuery()) {
                if (req.getLable().contains("机构")) {
                    req.setValue(organCode);
                }
                if (req.getLable().contains("日期")) {
                    req.setValue(reportDate);
                }
            }
        }
        // The engine's result is cast to ReportFormateEntityable and only its data meta is copied
        // back, so every other part of rfe stays as deserialized and adjusted here.
        ReportFormateEntityable s = (ReportFormateEntityable) (tds.getReportBody(targetTableService.getTargetable(),
                rfe, props));
        rfe.setDataMeta(s.getDataMeta());
        return rfe;
    }

    /**
     * Renders a report from a JSON format and a request parameter map. It returns the filled
     * ReportEntry under _report_body and the engine's query SQL under _query_sql. Steps run in a
     * fixed order: export paging, validation formulas, data area paging, query values from params,
     * engine props, permission check, engine call. Each later step reads what earlier ones wrote
     * into rfe or params.
     */
    public Map<String, Object> getReportBody(String reportFormat, Map<String, Object> params) {
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

        });
        // Adapts the engine's data source lookup to this application's DataSourceService,
        // resolving a DataSourceConfig by its code each time the engine asks.
        tds.setDataSourceService(new com.ec.report.core.service.DataSourceService() {
            public DataSourceConfig DataSourceConfig(String dscode) {
                return dataSourceService.getDataSource(dscode);
            };
        });
        // Filled by setProps with query and portal values, then handed to the engine, which may
        // add _query_sql; that key is read back at the end.
        Map<String, Object> props = new HashMap();

        ReportEntry rfe = ReportEntryBuilder.deserializer(reportFormat);
        //设置导出全部数据
        List<DataAreaable> areas = rfe.getDataArea();
        // isExport must hold a Boolean when present, since it is cast and unboxed. The rewritten
        // list holds the same area objects it was given, changed in place. The flag is removed
        // before params go on to query conversion.
        if (params.get("isExport") != null && (Boolean) params.get("isExport") == true
                && areas != null && areas.size() > 0) {
            areas = addFullExportParam(areas);
            params.remove("isExport");
        }
        //拼装校验公式
        List vfList = (List) params.get("validateFormulas");
        // Each element must be a ValidateFormula, because it is cast without a check; a missing
        // key skips validation setup entirely.
        if (null != vfList) {
            for (int i = 0; i < vfList.size(); i++) {
                ValidateFormula validateFormula = (ValidateFormula) vfList.get(i);
                int row = validateFormula.getRowNum(); //行
                int col = validateFormula.getColNum(); //列
                List<String[]> validateList = new ArrayList<String[]>();
                String validateFormat = validateFormula.getValidateFormat(); //校验公式
                // The formula text refers to its own cell by its generated formula; replacing that
                // reference with CELLDATA() makes the rule read the cell's current value. For
                // example, a validate format "X.1.{A}>0" with generated formula "X.1.{A}" becomes
                // "CELLDATA()>0".
                validateFormat = validateFormat.replace(validateFormula.getGenerateFormula(), "CELLDATA()"); //替换单元格
                // Each rule travels as a two-element pair: the formula's pkid, then the JavaScript
                // text produced by parsing the rewritten formula.
                String[] validateStr = {validateFormula.getPkid(), ValidateFormulaBuilder.deserializer(validateFormat).parseJS()}; //公式ID-公式
                validateList.add(validateStr);
                //向ReportEntry赋值
                CellValidate validate = new CellValidate();
                validate.setRow(row);
                validate.setCol(col);
                validate.setCellValidate(validateList);
                // rfe.getValidate() must already be a list here. The same rule list is also stored
                // on the cell below, so the report-level entry and the cell carry identical rules.
                rfe.getValidate().add(validate);
                //设置单元格校验
                Cell cdm = (Cell) rfe.getDataMeta().getRowColumn(row, col);
                // The data meta cell at the formula's row and column must exist and be a Cell,
                // otherwise the cast or the call fails.
                cdm.setCellValidate(validateList);
            }
        }

        //分页属性添充
        String dataAreaParamStr = (String) params.get("dataArea");
        // Page requested for the area named by the dataArea parameter; it is parsed only when an
        // area matches.
        String dataAreaPage = (String) params.get("dataAreaPage");
        //非空验证
        if (areas != null && dataAreaParamStr != null) {
            for (DataAreaable da : areas) {
                // dataArea must have exactly four comma-separated parts, and only the first two
                // are compared with the area's first two coordinates. For example, "3,0,12,8"
                // matches an area whose getArea() starts with 3 and 0, whatever its other values.
                String[] dataAreaParams = dataAreaParamStr.split(",");
                int[] area = da.getArea();
                // Both sides are compared as int, since area holds primitives and Integer.valueOf
                // is unboxed. Non-numeric parts throw NumberFormatException.
                if (dataAreaParams.length == 4 && area[0] == Integer.valueOf(dataAreaParams[0])
                        && area[1] == Integer.valueOf(dataAreaParams[1])) {
                    //数据组和纯字符集需要进行分页设置
                    if (da.getAreaType() == 1 || da.getAreaType() == 2 || da.getAreaType() == 3) {
                        // Only area types 1, 2 and 3 are paged, each cast to DataGroupArea.
                        // dataAreaPage must be numeric text here. A page of 0 or -2 is raised to
                        // 1, while 4 stays 4.
                        int dataAreaPageNum = Integer.valueOf(dataAreaPage);
                        dataAreaPageNum = dataAreaPageNum <= 0 ? 1 : dataAreaPageNum;
                        ((DataGroupArea) da).setPagenumber(dataAreaPageNum);
                    }
                }
            }
        }
        //查询属性添充
        QueryConverter.deserialize(rfe, params);
        //指标的查询条件
        String indexSetCodes = "'" + StringUtils.join(rfe.getIndexSets(), "','") + "'";
        //设置查询属性值
        setProps(rfe, props, indexSetCodes, params);
        //判断机构是否有权限
        if (isPass(rfe, params, indexSetCodes)) {
            // The engine only runs when isPass approves; otherwise the returned body keeps the
            // data meta as adjusted above, with no queried data. The index set codes given to
            // setProps and isPass are rfe's index sets joined as a quoted list such as 'A','B'.
            ReportFormateEntityable s = (ReportFormateEntityable) (tds.getReportBody(targetTableService.getTargetable(),
                    rfe, props));
            rfe.setDataMeta(s.getDataMeta());
        }
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("_report_body", rfe);
        // When isPass rejects, the engine never runs, so this is null unless setProps stored a
        // value under that key.
        resultMap.put("_query_sql", props.get("_query_sql"));
        return resultMap;
    }

    /**
     * 导出时对不按页导出的数据区设置不分页
     *
     * @param areas
     * @return
     */
    private List<DataAreaable> addFullExportParam(List<DataAreaable> areas) {
        // Cast per element: every area passed in must be a DataGroupArea.
        List list = new ArrayList();
        if (null != areas) {
            for (int index = 0; index < areas.size(); index++) {
                DataGroupArea dga = (DataGroupArea) areas.get(index);
                // Areas flagged to export by page keep their paging. All others get ispage 2 and a
                // page size of Integer.MAX_VALUE, so one page holds every row.
                if (!dga.isExportbypage()) {
                    dga.setIspage((byte) 2);
                    dga.setPagerowsize(Integer.MAX_VALUE);
                }
                // Every area is kept in the result, changed or not, in its original order; a null
                // input returns an empty list.
                list.add(dga);
            }
        }
        return list;
    }

    /**
     * Turns query controls into engine props keyed by bare field name. Parameter metadata comes
     * keyed like "IDX.${FIELD}" with format, type and field, and each paramset entry in that same
     * form is stripped to "FIELD". If the key is in the query's nameset, the value comes from
     * params under the query's hidename. Otherwise the control's own value is used, parsed as
     * Double when the type is 1. Keys without metadata are skipped.
     */
    private void setProps(ReportEntry rfe, Map<String, Object> props, String indexSetCodes, Map<String, Object> params) {
        //获取对应指标集类型字段map(1代表数值类型，0代表String类型)
        Map<String, String[]> paramMap = getParamtersByIndexSetCodes(indexSetCodes);

        if (null != rfe.getQuery() && 0 != rfe.getQuery().size()) {
            for (ReportQuery query : rfe.getQuery()) {
                List<String> nameSet = query.getNameset();
                if (null != query.getParamset()) {
                    for (String paramKey : query.getParamset()) {
                        ReportValue repVal = null;
                        // Text after the first dot, with ${ and } removed: "IDX.${ORGAN_ID}" gives
                        // "ORGAN_ID". A key with no dot keeps its whole text, since indexOf
                        // returns -1 and the substring starts at 0.
                        String paramField = paramKey.substring(paramKey.indexOf(".") + 1, paramKey.length()).replace("${", "").replace("}", "");
                        if (null != paramMap.get(paramKey)) {
                            String[] array = paramMap.get(paramKey);
                            String format = array[0];
                            // The type must be numeric text; an empty type from the metadata makes
                            // Byte.valueOf throw NumberFormatException.
                            String type = array[1];
                            String field = array[2];
                            //只针对同一个指标集中的不同字段作处理
                            if (field.equals(paramField) && null != nameSet && nameSet.contains(paramKey)) {
                                // Named parameters take their raw value from params, uncast, and
                                // the format falls back to an empty string.
                                repVal = new ReportValue(Byte.valueOf(type), params.get(query.getHidename()), StringUtils.isEmpty(format) ? "" : format);
                            } else if (field.equals(paramField)) {
                                if (StringUtils.isEmpty(format)) {
                                    // With type 1, the control's value must parse as a double,
                                    // e.g. "12.5" becomes 12.5, and a blank value throws.
                                    repVal = new ReportValue(Byte.valueOf(type), 1 == Byte.valueOf(type) ? Double.valueOf(query.getValue()) : query.getValue());
                                } else {
                                    repVal = new ReportValue(Byte.valueOf(type), 1 == Byte.valueOf(type) ? Double.valueOf(query.getValue()) : query.getValue(), StringUtils.isEmpty(format) ? "" : format);
                                }
                            }
                            // Stored even when the field check failed, in which case the value is
                            // null. Because keys are bare fields, a later query or index set with
                            // the same field overwrites an earlier one.
                            props.put(paramField, repVal);
                        }
                    }
                }
                //处理范围控件第二个值的筛选
                if (null != query.getParamset1()) {
                    // Same mapping as above, but for the second value of range controls. It writes
                    // the same bare field key, so when a field appears in both paramset and
                    // paramset1 of a query, this second value replaces the first.
                    for (String paramKey : query.getParamset1()) {
                        ReportValue repVal = null;
                        String paramField = paramKey.substring(paramKey.indexOf(".") + 1, paramKey.length()).replace("${", "").replace("}", "");
                        if (null != paramMap.get(paramKey)) {
                            String[] array = paramMap.get(paramKey);
                            String format = array[0];
                            String type = array[1];
                            String field = array[2];
                            //只针对同一个指标集中的不同字段作处理
                            if (field.equals(paramField) && null != nameSet && nameSet.contains(paramKey)) {
                                repVal = new ReportValue(Byte.valueOf(type), params.get(query.getHidename()), StringUtils.isEmpty(format) ? "" : format);
                            } else if (field.equals(paramField)) {
                                if (StringUtils.isEmpty(format)) {
                                    // Reads value1, the range control's second input, instead of
                                    // the single value.
                                    repVal = new ReportValue(Byte.valueOf(type), 1 == Byte.valueOf(type) ? Double.valueOf(query.getValue1()) : query.getValue1());
                                } else {
                                    repVal = new ReportValue(Byte.valueOf(type), 1 == Byte.valueOf(type) ? Double.valueOf(query.getValue1()) : query.getValue1(), StringUtils.isEmpty(format) ? "" : format);
                                }
                            }
                            props.put(paramField, repVal);
                        }
                    }
                }
            }
        }

        //门户属性(如用户信息)统一按字符串类型处理
        for (Map.Entry<String, String> entry : ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getProps().entrySet()) {
            // Portal properties are added last and typed 0 (string), so they overwrite any query
            // value stored under the same key.
            ReportValue repVal = new ReportValue(Byte.valueOf("0"), entry.getValue());
            props.put(entry.getKey(), repVal);
        }
    }

    /**
     * Grants access only if every organization-related index set is covered. The mapper returns a
     * count per index set; any set with a count above 0 needs a query entry "CODE.{ORGAN_ID}" for
     * that set. If that query is an input control, its value must equal the user's organ. Example:
     * list 'A','B' with counts A=1 and B=0 skips B; for A, an input query with value 100 while the
     * user's organ is 200 returns false. An empty count map grants access.
     */
    private boolean isPass(ReportEntry rfe, Map<String, Object> params, String indexSetCodes) {
        //设置机构属性(指标集是否与机构有关，且只针对同一个指标集中的处理)
        Map<String, String> organMappingCounts = getOrganMappingCountByIndexSetCodes(indexSetCodes);
        if (null != organMappingCounts && 0 < organMappingCounts.size()) {
            Integer result = 0;
            //循环判断每一个指标集与机构的关系
            for (String indexSetCode : indexSetCodes.replaceAll("'", "").split(",")) {
                // Each code must appear in the count map; a missing code gives a null string, and
                // Integer.valueOf throws.
                Integer count = Integer.valueOf(organMappingCounts.get(indexSetCode));
                //必须与机构相关判断状态
                if (count > 0) {
                    boolean flag = false;
                    if (null != rfe.getQuery() && 0 != rfe.getQuery().size()) {
                        for (ReportQuery query : rfe.getQuery()) {
                            if (null != query.getIndexset()) {
                                for (String code : query.getIndexset()) {
                                    // The index set is the text before the first dot; an entry
                                    // without a dot makes substring throw.
                                    String qIndexSetCode = code.substring(0, code.indexOf("."));
                                    if (indexSetCode.equals(qIndexSetCode)) {
                                        // Column after the first dot with every brace removed:
                                        // "A.{ORGAN_ID}" yields "ORGAN_ID".
                                        String mappingCol = code.substring(code.indexOf(".") + 1).replaceAll("\\{", "").replaceAll("\\}", "");
                                        if ("ORGAN_ID".equals(mappingCol)) {
                                            flag = true;
                                            // Only input controls are checked against the user's
                                            // organ; other control types with the ORGAN_ID mapping
                                            // pass once flag is set.
                                            if ("input".equals(query.getType())) {
                                                String userOrgan = ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userOrgan");
                                                //机构不相等
                                                if (!userOrgan.equals(query.getValue())) {
                                                    result++;
                                                    // Any mismatch ends the whole check at once with
                                                    // false.
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    //针对没有配置指标动态从报表向下映射的进行权限处理
                    if (!flag) {
                        // An organization-related index set with no ORGAN_ID query mapping is
                        // denied.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Saves edited cells for one report, organization and date, grouped by index set, and logs
     * each change the engine reports. The keys of updatemap are formulas whose index set is the
     * text before their first dot, e.g. "IDX.001.{COL}" belongs to IDX; keys without a dot add no
     * index set. Returns true when every save finished; any exception is printed and rethrown.
     */
    public boolean saveReportData(final String repCode, final String organCode, final String reportDate,
                                  Map updatemap, final String mode) throws Exception {
        try {
            ReportDataServiceImpl tds = new ReportDataServiceImpl();
            Map<String, Object> props = new HashMap();
            tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

            });
            // The lazy group captures up to the first dot only, so "A.B.C" yields "A".
            Pattern pattern = Pattern.compile("(.+?)\\.");
            Iterator<String> formulas = updatemap.keySet().iterator();
            // A set removes duplicates, so each index set is saved once however many of its cells
            // changed.
            Set<String> indexSets = new HashSet<String>();
            while (formulas.hasNext()) {
                String formula = formulas.next();
                Matcher match = pattern.matcher(formula);
                if (match.find()) {
                    indexSets.add(match.group(1));
                }
            }
            // Shared by the callbacks across every index set, then written in one batch once all
            // saves finish.
            final List<ReportDataLog> reportLogs = new ArrayList<ReportDataLog>();
            Iterator<String> iter = indexSets.iterator();
            while (iter.hasNext()) {
                String indexSet = iter.next();
                logger.debug("开始保存指标集数据 ：" + indexSet);
                // The whole updatemap is passed for each index set. The report is loaded by
                // repCode on each iteration, and its frequency converts reportDate into the
                // engine's date format for that frequency.
                tds.saveReportData(targetTableService.getTargetable(), indexSet, organCode, ReportDateUtil
                                .getFreqDateFormat(((Report) reportService.selectByPrimaryKey(repCode)).getFrequency(),
                                        reportDate), props, updatemap,
                        new ReportChange() {

                            // Called by the engine for each changed cell. The entry records the
                            // portal user, the current time, the report, formula, old and new
                            // values, the organization, the unconverted reportDate and the save
                            // mode.
                            public void change(String formula,
                                               String oldvalue,
                                               String newvalue) {
                                logger.info("formula:" + formula
                                        + ",old:" + oldvalue.toString()
                                        + ",newvalue" + newvalue);
                                String userName = ((PortalService) SpringContextHolder.getBean("portalServiceImpl"))
                                        .getPortalInfo("userName");
                                String organId = organCode;
                                ReportDataLog reportLog = new ReportDataLog(userName,
                                        DateUtils.getDate("yyyy-MM-dd HH:mm:ss"), repCode, formula, oldvalue.toString(),
                                        newvalue, organId, reportDate, mode);
                                reportLogs.add(reportLog);
                            }
                        });
            }
            // Nothing is inserted when no change was reported.
            if (reportLogs == null || reportLogs.size() == 0) {
            } else {
                keepDataLog(reportLogs);
            }
            return true;
        } catch (Exception e) {
            // Prints the trace and rethrows the same exception, so a failure before the batch
            // insert leaves no log entries for this call.
            e.printStackTrace();
            throw e;
        }
    }

    public List<CommonEntity> generateReportData(String topOrganId, String[] indexsetCodes, String reportdate,
                                                 String[] organs, String frequency) {
        final List<CommonEntity> makeResult = new ArrayList<CommonEntity>();
        //如果是年度或者季节，根据年或者季节去查询他的下限
        List<Map<String, String>> formulaList = reportDataMapper.getFormulaByCodesAndDate(
                StringUtils.join(indexsetCodes, "','"), ReportDateUtil.getFirstDateByFreqDate(reportdate));
        // No formula rows for the first date of the period means nothing is generated, and an
        // empty list comes back.
        if (formulaList == null || formulaList.size() == 0) {
            logger.info("指标集在当前日期中没有对应公式。不进行生成操作   " + StringUtils.join(indexsetCodes, ",") + "  " + reportdate);
            return makeResult;
        }
        // Index set, then organization code, then distinct "left#@_@#right" pairs; the separator
        // lets a pair live in one string and be split back later.
        Map<String, Map<String, List<String>>> formulaMap = new HashMap<String, Map<String, List<String>>>();
        for (int i = 0; i < formulaList.size(); i++) {
            Map<String, String> formulaItem = formulaList.get(i);
            String indexSet = formulaItem.get("reportid");
            String organcode = formulaItem.get("organcode");
            String leftformula = formulaItem.get("leftformula");
            String rightformula = formulaItem.get("rightformula");
            Map<String, List<String>> indexSetFormulaMap = formulaMap.get(indexSet);
            if (indexSetFormulaMap == null) {
                indexSetFormulaMap = new HashMap<String, List<String>>();
                formulaMap.put(indexSet, indexSetFormulaMap);
            }
            if (indexSetFormulaMap.get(organcode) == null) {
                indexSetFormulaMap.put(organcode, new ArrayList<String>());
            }
            List<String> list = indexSetFormulaMap.get(organcode);
            // Exact duplicate pairs from the query are stored once.
            if (!list.contains(leftformula + "#@_@#" +
                    rightformula)) {
                list.add(leftformula + "#@_@#" +
                        rightformula);
            }
        }

        for (int i = 0; i < indexsetCodes.length; i++) {
            // Index sets with no formula rows are skipped.
            Map<String, List<String>> map = formulaMap.get(indexsetCodes[i]);
            if (map == null) {
                continue;
            }
            for (String organ : organs) {
                //查看当前机构是否签报表，如果没有，应当向上查找公式。直到结尾
                List<String> list = map.get(organ);
                // An organization with no list of its own uses the top organization's list; if
                // that is missing too, the organization is skipped.
                if (list == null || list.size() == 0) {
                    //获取最顶层的公式
                    list = map.get(topOrganId);
                    if (list == null) {
                        continue;
                    }
                } else if (map.get(topOrganId) != null) {
                    //当前机构含有公式，则应该将上级机构的公式加入到当前机构的公式中。   用于下级机构没有但是上级机构生成的情况
                    for (String topFormula : map.get(topOrganId)) {
                        // Merges by left side: a top-level formula is added only when the
                        // organization has none with the same left formula, so the organization's
                        // own formula wins. Example: top has left sides X.01 and X.02, and the
                        // organization has X.01; the organization keeps its X.01 and gains X.02.
                        // The add changes the list stored in formulaMap.
                        String top = topFormula.split("#@_@#")[0];
                        Boolean flag = false;
                        for (String organFormula : list) {
                            String ogranFormulaInfo = organFormula.split("#@_@#")[0];
                            if (top.equals(ogranFormulaInfo) && top.equals(ogranFormulaInfo)) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            list.add(topFormula);
                        }
                    }
                }
                //根据指标集ID和频度查找当前报表含有的条目数
                Example itemExample = new Example(DimensionEntity.class);
                // Item codes for the index set at this frequency; with none, this organization is
                // skipped.
                itemExample.createCriteria().andEqualTo("indexset_code",
                        indexsetCodes[i]).andEqualTo("frequency",
                        frequency);
                List<DimensionEntity> itemEntry = dimensionService.selectByExample(itemExample);
                if (itemEntry.size() == 0) {
                    continue;
                }
                // Projects each DimensionEntity to its code, giving the allowed item codes.
                final List<String> itemCodes = (List<String>) CollectionUtils.collect(itemEntry, new Transformer() {
                    public Object transform(Object o) {
                        DimensionEntity item = (DimensionEntity) o;
                        return item.getCode();
                    }
                });

                // One-element final arrays let the anonymous callback read this iteration's index
                // set and organization.
                final String[] finalIndexSetCode = new String[]{indexsetCodes[i]};
                final String[] finalOrgan = new String[]{organ};
                //最终公式 条目 : 左公式 或 右公式
                Map<String, List<String[]>> itemFormula = new HashMap<String, List<String[]>>();
                for (String formula : list
                        ) {
                    String leftFormula = formula.split("#@_@#")[0];
                    // The item code is the second dot segment of the left formula, e.g.
                    // "IDX.001.{COL}" gives "001". A left side without a dot throws
                    // ArrayIndexOutOfBoundsException.
                    String itemId = leftFormula.split("\\.")[1];
                    if (!itemCodes.contains(itemId)) {
                        continue;
                    }
                    if (itemFormula.get(itemId) == null) {
                        itemFormula.put(itemId, new ArrayList<String[]>());
                    }
                    // Grouped per item as split [left, right] pairs.
                    itemFormula.get(itemId).add(formula.split("#@_@#"));
                }

                // A fresh engine and empty props are used for each organization.
                ReportDataServiceImpl tds = new ReportDataServiceImpl();
                Map<String, Object> props = new HashMap();
                tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

                });
                for (String item : itemFormula.keySet()) {
                    // Each item's pairs become a String[n][2] array, passed to the engine in one
                    // call per item.
                    String[][] itemFormlas = new String[itemFormula.get(item).size()][2];
                    itemFormlas = itemFormula.get(item).toArray(itemFormlas);
                    tds.generateReportData(
                            targetTableService.getTargetable(), finalIndexSetCode[0],
                            finalOrgan[0], itemFormlas, reportdate,
                            new ReportChange() {
                                public void change(String formula,
                                                   String oldvalue,
                                                   String newvalue) {
                                    // Called per changed value. The organization name is looked up
                                    // with getChildrens("", organ, 1) and read back by the same
                                    // code.
                                    CommonEntity result = new CommonEntity();
                                    result.put("organCode", finalOrgan[0]);
                                    result.put("organName", treeCacheService.getChildrens("", finalOrgan[0], 1)
                                            .get(finalOrgan[0]));
                                    result.put("formula", formula);
                                    result.put("formulaExplain", formulaService.formulaExplain(formula));
                                    result.put("value", newvalue);
                                    // Entries accumulate across all index sets, organizations and
                                    // items into the list that is returned.
                                    makeResult.add(result);
                                    System.out.println("formula:" + formula
                                            + ",old:" + oldvalue
                                            + ",newvalue" + newvalue);
                                }
                            });
                }
            }
        }
        return makeResult;
    }

    /**
     * Sums sub-organization values into a parent for each index set. Sum formulas are grouped per
     * index set as field name to item ids. Entries whose field name is not among the index set's
     * item codes at this frequency are dropped. The engine then sums subOrganIds, a comma-joined
     * code list, into pOrganId.
     */
    public void sumReportData(String[] indexsetCodes, String reportdate, String pOrganId, String subOrganIds,
                              String frequency) {
        // Index set codes are joined with plain commas here, unlike the quoted join used in
        // generateReportData.
        List<CommonEntity> sumFormulas = formulaService.getSumFormula(StringUtils.join(indexsetCodes, ","),
                ReportDateUtil.getFirstDateByFreqDate(reportdate));
        Map<String, Map<String, String>> formulasMap = new HashMap<String, Map<String, String>>();
        for (CommonEntity en : sumFormulas) {
            String repId = en.getString("reportid");
            final String fieldName = en.getString("fieldname");
            final String itemIds = en.getString("itemids");
            if (null == formulasMap.get(repId)) {
                // An anonymous HashMap subclass is seeded with the first field, and later rows for
                // the same index set add to it. A repeated field name keeps the last item ids.
                formulasMap.put(repId, new HashMap<String, String>() {
                    private static final long serialVersionUID = 7567227933922904296L;

                    {
                        put(fieldName, itemIds);
                    }
                });
            } else {
                formulasMap.get(repId).put(fieldName, itemIds);
            }
        }

        for (int i = 0; i < indexsetCodes.length; i++) {
            String reportId = indexsetCodes[i];
            // Loaded before the colMap check, so it is fetched even for index sets that are then
            // skipped.
            TargetSupport ts = (TargetSupport) targetTableService
                    .getTargetSupport(reportId, reportdate);
            Map<String, String> colMap = formulasMap.get(reportId);
            // Index sets without sum formulas, or without item codes at this frequency, are
            // skipped.
            if (colMap == null) {
                continue;
            }
            //根据指标集ID和频度查找当前报表含有的条目数
            Example itemExample = new Example(DimensionEntity.class);
            itemExample.createCriteria().andEqualTo("indexset_code",
                    reportId).andEqualTo("frequency", frequency);
            List<DimensionEntity> itemEntry = dimensionService.selectByExample(itemExample);
            if (itemEntry.size() == 0) {
                continue;
            }
            final List<String> itemCodes = (List<String>) CollectionUtils.collect(itemEntry, new Transformer() {
                public Object transform(Object o) {
                    DimensionEntity item = (DimensionEntity) o;
                    return item.getCode();
                }
            });
            // Removing through the iterator avoids ConcurrentModificationException while filtering
            // colMap in place; colMap is the map held in formulasMap.
            Iterator<Entry<String, String>> it = colMap.entrySet().iterator();
            while (it.hasNext()) {
                if (!itemCodes.contains(it.next().getKey())) {
                    it.remove();
                }
            }
            ReportDataServiceImpl tds = new ReportDataServiceImpl();
            tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

            });
            // The filtered colMap may be empty when no field matched an item code; the engine is
            // still called.
            tds.sumReportData(reportId, reportdate, pOrganId, subOrganIds, ts, colMap);
        }
    }

    /**
     * Walks an organization tree post-order: a child that has children is summed from its own
     * children first, then this node is summed from its direct children's keys. Example: R with
     * children A (children A1, A2) and B (children null) sums A from "A1,A2", then R from "A,B".
     * The given node's children must be non-null. A child with an empty, non-null list is still
     * summed, with an empty sub-organization string.
     */
    public void execute(String[] indexsetCodes, String reportdate, Node node, String frequency) {
        List<String> subOrgIds = new ArrayList<String>();
        for (Node n : node.getChildren()) {
            if (null != n.getChildren()) {
                execute(indexsetCodes, reportdate, n, frequency);
            }
            subOrgIds.add(n.getKey());
        }
        String subOrganIds = StringUtils.join(subOrgIds.toArray(), ",");
        sumReportData(indexsetCodes, reportdate, String.valueOf(node.getKey()), subOrganIds, frequency);
    }

    /**
     * Builds the parameter metadata used by setProps: key "CODE.${field}" maps to {format,
     * paramtype, field}, with null columns turned into empty strings. Example: a row with code
     * IDX, field ORGAN_ID and paramtype 0 gives key "IDX.${ORGAN_ID}" and value {"", "0",
     * "ORGAN_ID"}. Duplicate keys keep the last row, and a null indexsetcode throws on toString.
     */
    public Map<String, String[]> getParamtersByIndexSetCodes(String indexSetCodes) {
        Map<String, String[]> result = new HashMap<String, String[]>();
        List<Map<String, String>> list = reportDataMapper.getParamtersByIndexSetCodes(indexSetCodes);
        for (Map<String, String> map : list) {
            String key = map.get("indexsetcode").toString() + ".${" + map.get("field") + "}";
            String format = null == map.get("format") ? "" : String.valueOf(map.get("format"));
            String paramtype = null == map.get("paramtype") ? "" : String.valueOf(map.get("paramtype"));
            String field = null == map.get("field") ? "" : String.valueOf(map.get("field"));
            String[] value = {format, paramtype, field};
            result.put(key, value);
        }
        return result;
    }

    /**
     * Maps each index set code to its organization-mapping count as text, which isPass reads.
     * String.valueOf turns a numeric count into digits such as "2".
     */
    private Map<String, String> getOrganMappingCountByIndexSetCodes(String indexSetCodes) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map<String, String> map : reportDataMapper.getOrganMappingCountByIndexSetCodes(indexSetCodes)) {
            result.put(map.get("indexsetcode"), String.valueOf(map.get("count")));
        }
        return result;
    }

    /**
     * Orders six formula pairs by their dependencies and prints the left formulas in that order.
     * Each pair gets its array index as id, plus the set of formulas referenced on its right side.
     * Every wrapper then calls proDependent with every wrapper, itself included, before a TreeSet
     * sorts them by FormulaWrapper's own ordering. The pairs include the cycle a -> b -> e -> a.
     */
    public static void main(String[] args) {
        // Rows are filled out of index order, so ids 0 to 5 follow array position, not the order
        // written below.
        String[][] formulaArrays = new String[6][2];
        formulaArrays[2][0] = "d.001.1";
        formulaArrays[2][1] = "a.001.1+b.001.1";

        formulaArrays[0][0] = "a.001.1";
        formulaArrays[0][1] = "b.001.1+c.001.1";

        formulaArrays[4][0] = "s.001.1";
        formulaArrays[4][1] = "b.001.1+t.001.1";

        formulaArrays[1][0] = "c.001.1";
        formulaArrays[1][1] = "b.001.1";

        formulaArrays[3][0] = "b.001.1";
        formulaArrays[3][1] = "e.001.1+f.001.1";

        formulaArrays[5][0] = "e.001.1";
        formulaArrays[5][1] = "a.001.1";
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        List<FormulaWrapper> fws = new ArrayList<FormulaWrapper>();
        for (int j = 0; j < formulaArrays.length; j++) {
            String[] formulas = formulaArrays[j];
            Set<String> rightFormulaSet = tds.explainExpression(formulas[1]);
            FormulaWrapper fw = new FormulaWrapper(j + "", formulas[0],
                    formulas[1], rightFormulaSet);
            fws.add(fw);
        }
        for (FormulaWrapper f1 : fws) {
            for (FormulaWrapper f2 : fws) {
                f1.proDependent(f2);
            }
        }
        // A TreeSet keeps only one of any wrappers that compare as equal, so formulaArray is sized
        // from the set, not from fws.
        SortedSet<FormulaWrapper> sortedFw = new TreeSet<FormulaWrapper>();
        sortedFw.addAll(fws);

        String[][] formulaArray = new String[sortedFw.size()][2];
        Iterator<FormulaWrapper> sf = sortedFw.iterator();

        int idx = 0;
        while (sf.hasNext()) {
            FormulaWrapper fw = (FormulaWrapper) sf.next();
            formulaArray[idx][0] = fw.getLeftFormula();
            formulaArray[idx][1] = fw.getRightFormula();
            System.out.println(formulaArray[idx][0]);
            idx++;
        }
        System.out.println(111);
    }

    /**
     * Inserts all collected logs in one batch call; an IOException reaches saveReportData's caller
     * through its catch.
     */
    private void keepDataLog(List<ReportDataLog> reportLogs) throws IOException {
        reportDataLogService.insertBatchLog(reportLogs);
    }

    /**
     * Returns the engine's value hook for one organization and date. It is built with empty props,
     * unlike makeRecalculateHook, which takes the caller's.
     */
    public Hook<ReportValue, String> getIndexValues(String organId, String reportDate) {
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        Map<String, Object> props = new HashMap();
        tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

        });
        return tds.makeReportValueHook(organId, reportDate, targetTableService.getTargetable(), props);
    }

    /**
     * 计算抓钩
     *
     * @param organId
     * @param reportDate
     * @param props
     * @return
     */
    public Hook<ReportValue, String> makeRecalculateHook(String organId, String reportDate, Map<String, Object> props) {
        // Same engine setup, but the caller's props go to the engine as given.
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

        });
        return tds.makeRecalculateHook(organId, reportDate, targetTableService.getTargetable(), props);
    }

    /**
     * Writes values back grouped by index set, reusing one engine instance. Unlike saveReportData,
     * reportDate is passed unconverted, changes are only printed, and no data log is written.
     */
    public void reFillReportData(String organId, String reportDate, Map<String, Object> data) {
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        Map<String, Object> props = new HashMap();
        Map<String, Map<String, Object>> datas = reportDataPick(data);
        Iterator<Entry<String, Map<String, Object>>> iter = datas.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Map<String, Object>> entry = iter.next();
            String reportId = entry.getKey();
            Map<String, Object> updateData = entry.getValue();
            // The factory is reset for each index set on the shared engine instance.
            tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

            });
            // props stays empty for every save here.
            tds.saveReportData(targetTableService.getTargetable(), reportId, organId, reportDate, props, updateData,
                    new ReportChange() {

                        public void change(String formula, String oldvalue, String newvalue) {
                            System.out.println("change log ==> formula: " + formula + ", old : " + oldvalue
                                    + ", newvalue : " + newvalue);
                        }
                    });
        }

    }

    /**
     * Groups flat formula keys by index set, the text before the first dot. Example: {"A.1.{X}":
     * v1, "A.2.{X}": v2, "B.1.{Y}": v3} becomes {A: the first two entries, B: {"B.1.{Y}": v3}}. A
     * key without a dot makes substring throw StringIndexOutOfBoundsException.
     */
    private Map<String, Map<String, Object>> reportDataPick(Map<String, Object> data) {
        Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
        Iterator<Map.Entry<String, Object>> iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Object> entry = iter.next();
            String persistFormula = entry.getKey();
            //截取指标集名称
            String indexSet = persistFormula.substring(0, persistFormula.indexOf("."));
            Map<String, Object> updateData = result.get(indexSet);
            if (updateData == null) {
                updateData = new HashMap<String, Object>();
                result.put(indexSet, updateData);
            }
            updateData.put(persistFormula, entry.getValue());
        }
        return result;
    }

    /**
     * Delegates to the engine's formula explanation for one organization and date, with empty
     * props.
     */
    public String getFormulaExplain(String organId, String reportDate, String formula) {
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        Map<String, Object> props = new HashMap();
        tds.setReportDataDAOFactory(new ReportDataDAOFactory() {

        });
        return tds.getFormulaExplain(targetTableService.getTargetable(), organId, reportDate, props, formula);
    }

    /**
     * Validates line groups of one index set, stores each group's results in its VALIDATE_STATE
     * column, then returns all results together. Each formulaParams key is a list of line keys,
     * and each value maps a formula to its validator. A null organId becomes an empty string. With
     * a non-empty reportDate, the target support is loaded for that organization and date;
     * otherwise the first support for the index set is used.
     */
    public List<Map<String, Integer>> validateLines(String reportDate, String organId, String indexSetCode,
                                                    Map<List<String>, Map<String, ReportValidateable>> formulaParams) {
        List<Map<String, Integer>> result = new ArrayList<Map<String, Integer>>();
        organId = organId == null ? "" : organId;
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        TargetSupport ts = ((TargetSupport[]) targetTableService
                .getTargetable().getTargetSupport(indexSetCode, null))[0];
        // isNoneEmpty with one argument is true only for a non-null, non-empty reportDate.
        if (StringUtils.isNoneEmpty(reportDate)) {
            ts = targetTableService.getTargetable()
                    .getTargetSupport(indexSetCode, organId, reportDate);
        } else {
            ts = ((TargetSupport[]) targetTableService
                    .getTargetable().getTargetSupport(indexSetCode, null))[0];
        }
        // Field mapping used by saveValidateResult to find the VALIDATE_STATE column.
        Map<String, RepportTarget> fieldMap = ts.getFiledMap();
        Iterator<Map.Entry<List<String>, Map<String, ReportValidateable>>> iter = formulaParams.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<List<String>, Map<String, ReportValidateable>> entry = iter.next();
            List<String> lines = entry.getKey();
            Map<String, ReportValidateable> map = entry.getValue();
            //执行验证接口返回错误的行号
            List<Map<String, Integer>> validateResult = tds.reportValidateLine(
                    targetTableService.getTargetable(), indexSetCode, map, lines);
            //保存校验结果
            saveValidateResult(tds, reportDate, organId, indexSetCode, fieldMap, validateResult);
            // Results from every group are concatenated in the map's iteration order.
            result.addAll(validateResult);
        }
        return result;
    }

    /**
     * Writes each validated row's per-formula results into its VALIDATE_STATE cell. Example: row
     * {KEYS: K1, "${6}": 1, "${8}": 0} for index set IDX gives key "IDX.K1.{VALIDATE_STATE}" with
     * state text "6:1,8:0"; the pair order follows the row map's iteration. Without a
     * VALIDATE_STATE mapping, it logs an error and writes nothing.
     */
    private void saveValidateResult(ReportDataServiceImpl tds, String reportDate, String organId, String indexSetCode,
                                    Map<String, RepportTarget> fieldMap, List<Map<String, Integer>> validateResult) {

        RepportTarget validateStateTarget = (RepportTarget) fieldMap.get("VALIDATE_STATE");
        if (validateStateTarget == null) {
            logger.error("指标集没有映射校验结果列：" + indexSetCode);
            return;
        }
        Map<String, Object> updateMap = new HashMap<String, Object>();
        for (int i = 0; i < validateResult.size(); i++) {
            Map<String, Integer> row = (Map<String, Integer>) validateResult.get(i);
            // KEYS holds the line key, read as text through String.valueOf.
            String keys = String.valueOf(row.get("KEYS"));
            Iterator<Entry<String, Integer>> iter = row.entrySet().iterator();
            StringBuilder validateStateData = new StringBuilder();
            while (iter.hasNext()) {
                Entry<String, Integer> entry = iter.next();
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                if ("KEYS".equals(key)) {
                    continue;
                }
                // The character class removes every $, { and } from the formula key.
                validateStateData.append(key.replaceAll("[${}]", ""));
                validateStateData.append(":");
                validateStateData.append(value);
                validateStateData.append(",");
            }
            String pkid = new StringBuilder(indexSetCode).append(".").append(keys).append(".")
                    .append("{").append("VALIDATE_STATE").append("}").toString();
            String stateData = validateStateData.toString();
            // Drops the trailing comma; a row holding only KEYS ends up with an empty state.
            stateData = StringUtils.substringBeforeLast(stateData, ",");
            // The value is a two-element array: an empty first slot, then the state text.
            updateMap.put(pkid, new String[]{"", stateData});
        }
        tds.setReportDataDAOFactory(new ReportDataDAOFactory() {
        });
        // Saves with fresh empty props. It is called even when validateResult is empty, in which
        // case updateMap is empty too. Changes are only printed.
        tds.saveReportData(targetTableService.getTargetable(), indexSetCode, organId, reportDate, new HashMap(),
                updateMap, new ReportChange() {

                    public void change(String formula, String oldvalue, String newvalue) {
                        System.out.println("change log ==> formula: " + formula + ", old : " + oldvalue
                                + ", newvalue : " + newvalue);
                    }
                });
    }

    /**
     * Runs a fixed validation over three lines of one index set, then prints both the validation
     * results and the view of stored results. The target support fetched first is not kept.
     */
    public void testReportValidate() {
        String reportid = "bluecheck";
        String organid = "";
        String reportdate = "201901";
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        targetTableService.getTargetable()
                .getTargetSupport(reportid, organid, reportdate);
        //构造一个待校验的行

        ReportValidateable rv6 = new ReportValidateable() {

            @Override
            public List<Ruleable> getRuleables() {
                List<Ruleable> rules = new ArrayList<Ruleable>();
                Ruleable rule1 = new Ruleable() {

                    @Override
                    public String getFormula() {
                        return "${6}";
                    }

                    public String getSQL(int dbType) {
                        if (dbType == 1) {
                            return "${6} is not null";
                        }
                        return null;
                    }

                    public int getType() {
                        return 1;
                    }
                };
                rules.add(rule1);
                return rules;
            }

        };
        ReportValidateable rv8 = new ReportValidateable() {

            @Override
            public List<Ruleable> getRuleables() {
                List<Ruleable> rules = new ArrayList<Ruleable>();
                Ruleable rule1 = new Ruleable() {

                    @Override
                    public String getFormula() {
                        return "${8}";
                    }

                    public String getSQL(int dbType) {
                        if (dbType == 1) {
                            return "${8} is not null";
                        }
                        return null;
                    }

                    public int getType() {
                        return 1;
                    }
                };
                rules.add(rule1);
                return rules;
            }

        };
        List<String> list = new ArrayList<String>();
        list.add("861000000^10004");
        list.add("861000000^10005");
        list.add("861000000^10008");
        Map<String, ReportValidateable> map = new HashMap<String, ReportValidateable>();
        // Validators are keyed by the same formula text their rule returns.
        map.put("${6}", rv6);
        map.put("${8}", rv8);
        // Both calls use the same engine instance, validators and line keys, so their printed
        // outputs cover the same lines.
        List<Map<String, Integer>> ll = tds.reportValidateLine(
                targetTableService.getTargetable(), reportid, map, list);
        System.out.println(ll);
        List<Map<String, Integer>> ll2 = tds.viewReportValidateResult(
                targetTableService.getTargetable(), reportid, map, list);
        System.out.println(ll2);
    }
}
