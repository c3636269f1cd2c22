/*
 * Backs the report designer: it reads and saves report definitions through the mapper, packs
 * reports and their related data sets, dimensions, metrics, models, storage rules and formulas
 * into zip downloads, and checks or loads such archives on upload. It also evaluates single
 * formulas, finds drill-down rules and runs their detail SQL, builds a linked node graph from a
 * report to its storage tables, and renders report bodies for preview, Excel and PDF. Imported
 * spreadsheet values become maps of persist formula to {old, new} values, are grouped per index
 * set by reportDataPick, and are then saved through ReportDataServiceImpl. The only state is the
 * injected services, so every call works on its own locals.
 */
package com.renmefen.report.web.design.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportChange;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.json.ReportQuery;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.service.ReportDataDAOFactory;
import com.ec.report.core.service.Targetable;
import com.ec.report.core.service.impl.ReportDataServiceImpl;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.itextpdf.text.DocumentException;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.ZipUtil;
import com.renmefen.common.utils.db.ConnectionUtil;
import com.renmefen.common.utils.db.JdbcUtil;
import com.renmefen.common.utils.db.read.impl.ReadTableForDb2Impl;
import com.renmefen.common.utils.db.read.impl.ReadTableForMysqlImpl;
import com.renmefen.common.utils.db.read.impl.ReadTableForOracleImpl;
import com.renmefen.common.utils.db.read.impl.ReadTableForXcloudImpl;
import com.renmefen.report.web.design.mapper.ReportFormatMapper;
import com.renmefen.report.web.design.mapper.ReportMapper;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.model.ReportFormat;
import com.renmefen.report.web.dsmanager.model.DataModelEntity;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.model.DimensionEntity;
import com.renmefen.report.web.dsmanager.model.FormulaEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.dsmanager.model.ReportDataMapBuilder;
import com.renmefen.report.web.dsmanager.model.RuleJsonEntity;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;
import com.renmefen.report.web.dsmanager.model.TableFieldEntity;
import com.renmefen.report.web.dsmanager.model.TargetRuleEntity;
import com.renmefen.report.web.dsmanager.service.DataModelService;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.dsmanager.service.DimensionService;
import com.renmefen.report.web.dsmanager.service.FormulaService;
import com.renmefen.report.web.dsmanager.service.MetricService;
import com.renmefen.report.web.dsmanager.service.StorageMappingService;
import com.renmefen.report.web.dsmanager.service.StorageParametersService;
import com.renmefen.report.web.dsmanager.service.StorageService;
import com.renmefen.report.web.dsmanager.service.TargetRuleService;
import com.renmefen.report.web.dsmanager.service.targetRule.TargetRuleServiceInterface;
import com.renmefen.report.web.report.model.itext.PdfBuilder;
import com.renmefen.report.web.report.model.json.Cell;
import com.renmefen.report.web.report.model.json.DataGroupArea;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;
import com.renmefen.report.web.report.model.poi.ExcelBuilderPoi;
import com.renmefen.report.web.util.ReportEntrySystemParamsHelper;
import com.renmefen.report.web.validate.service.ValidateFormulaService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import tk.mybatis.mapper.entity.Example;

/**
 * Registered under a slash-qualified bean name. Because it extends ServiceMybatis<Report>,
 * selectByPrimaryKey is available and is called here with a report code to tell whether a report
 * already exists.
 */
@Service("report/reportService")
public class ReportService extends ServiceMybatis<Report> {

    @Resource
    private ReportMapper reportMapper;

    @Resource
    private ReportFormatService reportFormatService;

    /**
     * Supplies the recalculation hook for testFun and the filled report body used by query, the
     * exports and getDataMeta.
     */
    @Resource
    private ReportDataService reportDataService;

    @Resource
    private DataSetService dataSetService;

    @Resource
    private DataModelService dataModelService;

    @Resource
    private StorageService storageService;

    @Resource
    private StorageMappingService storageMappingService;

    @Resource
    private StorageParametersService storageParametersService;

    @Resource
    private FormulaService formulaService;

    @Resource
    private TargetRuleService targetRuleService;

    @Resource
    private MetricService metricService;

    @Resource
    private DataSourceService dataSourceService;

    @Resource
    private DimensionService dimensionService;

    @Resource
    private ReadTableForOracleImpl readTableForOracleImpl;

    @Resource
    private ReadTableForMysqlImpl readTableForMysqlImpl;

    @Resource
    private ReadTableForDb2Impl readTableForDB2Impl;

    @Resource
    private ReadTableForXcloudImpl readTableForXcloudImpl;

    /**
     * Provides the Targetable used both to read an index set's primary-key fields and as the
     * target for every data save in the import paths.
     */
    @Resource
    private TargetTableService targetTableService;

    /**
     * 验证公式服务接口类
     */
    @Resource
    private ValidateFormulaService validateFormulaService;

    /**
     * sqlsession
     */
    @Autowired(required = false)
    @Qualifier("reportSqlSessionTemplate")
    private SqlSessionTemplate sqlSessionTemplate;

    /**
     * Evaluates one formula for an organ and date and returns its value as "result", or the error
     * text as "__errorMsg". It expects a "params" map holding organId, date, fun and sysParams.
     */
    public void testFun(Dto in, DtoImpl out) throws Exception {
        Map<Object, Object> params = (Map<Object, Object>) in.getMap("params");
        String organId = String.valueOf(params.get("organId"));
        String date = String.valueOf(params.get("date"));
        String fun = String.valueOf(params.get("fun"));
        // sysParams must hold JSON object text; if it is missing, toString throws before the try
        // block, so that error propagates instead of being reported in __errorMsg.
        Map<String, Object> props = JSON.parseObject(params.get("sysParams").toString(), new TypeReference<Map<String, Object>>() {

        });
        // The hook is bound to this organ, date and parsed system properties, so the formula text
        // alone is enough for process.
        Hook<ReportValue, String> hk = reportDataService.makeRecalculateHook(organId, date, props);

        ReportValue rv = null;
        try {
            rv = hk.process(fun);
            String result = rv.toString();
            // An empty evaluation is reported as "0", so callers always get numeric-looking text
            // on success.
            if (result.equals("")) {
                result = "0";
            }
            out.put("result", result);
        } catch (Exception e) {
            String exMsg = e.getMessage();
            // Reflection wraps the real error and often leaves its own message null; in that case
            // the message of the wrapped target exception is used.
            if (e instanceof InvocationTargetException) {
                if (exMsg == null) {
                    exMsg = ((InvocationTargetException) e).getTargetException().getMessage();
                }
            }
            out.put("__errorMsg", exMsg);
        }
    }

    /**
     * 查询报表列表
     *
     * @param in
     * @param out
     * @throws Exception
     */
    public void queryReportList(Dto in, DtoImpl out) throws Exception {
        // The "params" map goes to the mapper unchanged, so its keys must match the mapper's query
        // parameters.
        Map<Object, Object> params = in.getMap("params");
        out.put("reportList", reportMapper.getReportList(params));
    }

    /**
     * 分页动态查询报表设计器列表
     *
     * @param params
     * @return
     */
    public PageInfo<CommonEntity> queryPageInfo(Map<String, Object> params) {
        // Pages by default: PageHelper pages only the next mapper query, so startPage must
        // directly precede getUserAllReports. If an "isPage" key is present with any value, even
        // false, the query runs without paging.
        List<CommonEntity> list = null;
        try {
            if (params.get("isPage") == null) {
                PageHelper.startPage(params);
            }
            list = reportMapper.getUserAllReports(params);
        } catch (Exception e) {
            // On failure the query is retried without the "dynamicSQL" filter, and this retry is
            // always paged even when isPage was given.
            params.remove("dynamicSQL");
            PageHelper.startPage(params);
            list = reportMapper.getUserAllReports(params);
        }
        return new PageInfo<>(list);
    }

    /**
     * 根据pkid删除报表设计器
     *
     * @param report
     */
    public void deleteReport(Report report) {
        logger.info("根据报表Id删除报表");
        reportMapper.deleteReportByUnionKey(report);
    }

    /**
     * 根据pkid查询报表
     *
     * @param pkid
     * @return
     */
    public Report selectReportByCode(String pkid) {
        logger.info("根据报表Id查询报表");
        return reportMapper.selectReportByCode(pkid);
    }

    /**
     * @return
     */
    public List<Report> getAllReports() {
        return reportMapper.getAllReports();
    }

    /**
     * 根据pkid数组批量删除报表设计器
     *
     * @param report
     */
    public void batchdeleteReport(List<Report> report) {
        logger.info("批量删除报表");
        reportMapper.batchdeleteReport(report);
    }

    /**
     * 保存报表信息
     *
     * @param report
     */
    public void saveReport(Report report) {
        reportMapper.saveReport(report);
    }

    /**
     * 根据报表信息查询报表
     *
     * @param organCode
     * @param code
     * @param beginDate
     * @param endDate
     * @return
     */
    public Report getReport(String organCode, String code, String beginDate, String endDate) {
        return reportMapper.getReport(organCode, code, beginDate, endDate);
    }

    /**
     * 根据code和beginDate，endDate获取唯一的一张表
     *
     * @param code
     * @param beginDate
     * @param endDate
     * @return
     */
    public Report getReportByCodeAndDate(String code, String beginDate, String endDate) {
        return reportMapper.getReportByCodeAndDate(code, beginDate, endDate);
    }

    /**
     * @param report
     */
    public void updateReport(Report report) {
        // Updates the report row first and then moves the dates on its stored formats, so both
        // stay on the same date range.
        reportMapper.updateReport(report);
        reportMapper.updateReportFormatDate(report);
    }


    /**
     * 导出报表格式
     *
     * @param jsonString
     * @throws IOException
     */
    public void exportReport(String jsonString, HttpServletResponse response) throws IOException {
        // Streams a zip with one folder per report, named code_beginDate_endDate/, holding JSON
        // entries whose suffix gives the kind: .report, .format, .index, .item, .target, .model,
        // .rule and .formula. beforeImportCheck reads these suffixes back.
        response.setContentType("APPLICATION/OCTET-STREAM");
        response.setHeader("Content-Disposition", "attachment; filename=" + "report.zip");
        ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
        // The incoming JSON is HTML-entity encoded (for example &quot;), so it is decoded before
        // fastjson parses the report list.
        List<Report> reports = JSONArray.parseArray(StringEscapeUtils.unescapeHtml4(jsonString), Report.class);
        for (Report report : reports) {
            try {
                String reportDirectory = report.getCode() + "_" + report.getBeginDate() + "_" + report.getEndDate() + "/";
                // An entry named with a trailing slash and no content acts as the folder entry for
                // this report.
                writeToZip(zos, reportDirectory, "");
                String reportInfo = JSONObject.toJSONString(report);
                writeToZip(zos, reportDirectory + report.getCode() + ".report", reportInfo);
                ReportFormat format = reportFormatService.findReportFormat(report.getCode(), report.getBeginDate(), report.getEndDate());
                String formatInfo = JSONObject.toJSONString(format);
                writeToZip(zos, reportDirectory + report.getCode() + ".format", formatInfo);
                // The format's JSON is deserialized only to learn which index sets the report
                // uses, and those codes drive every later lookup.
                ReportEntry rfe = ReportEntryBuilder.deserializer(format.getReportFormat());
                String[] indexCodes = rfe.getIndexSets();
                // A report with no index sets gets just its .report and .format entries.
                if (indexCodes.length == 0) {
                    continue;
                }
                Example indexExample = new Example(DataSetEntity.class);
                indexExample.createCriteria().andIn("indexsetCode", Arrays.asList(indexCodes));
                List<DataSetEntity> indexSets = dataSetService.selectByExample(indexExample);
                String indexInfo = JSONArray.toJSONString(indexSets);
                writeToZip(zos, reportDirectory + report.getCode() + ".index", indexInfo);

                Example itemExample = new Example(DimensionEntity.class);
                itemExample.createCriteria().andIn("indexset_code", Arrays.asList(indexCodes));
                List<DimensionEntity> items = dimensionService.selectByExample(itemExample);
                String itemInfo = JSONArray.toJSONString(items);
                writeToZip(zos, reportDirectory + report.getCode() + ".item", itemInfo);

                Example metricExample = new Example(MetricEntity.class);
                metricExample.createCriteria().andIn("indexset_code", Arrays.asList(indexCodes));
                List<MetricEntity> targets = metricService.selectByExample(metricExample);
                String targetInfo = JSONArray.toJSONString(targets);
                writeToZip(zos, reportDirectory + report.getCode() + ".target", targetInfo);

                // Each data set names one model; these codes may repeat, which does not matter for
                // the IN query.
                List<String> modelCodes = (List<String>) CollectionUtils.collect(indexSets, new Transformer() {
                    @Override
                    public Object transform(Object o) {
                        DataSetEntity dataset = (DataSetEntity) o;
                        return dataset.getModelCode();
                    }
                });
                // Without model codes there are no models or storage rules to export, so the
                // .model, .rule and .formula entries are left out.
                if (modelCodes.size() == 0) {
                    continue;
                }
                Example modelExample = new Example(DataModelEntity.class);
                modelExample.createCriteria().andIn("modelCode", modelCodes);
                List<DataModelEntity> models = dataModelService.selectByExample(modelExample);
                String modelInfo = JSONArray.toJSONString(models);
                writeToZip(zos, reportDirectory + report.getCode() + ".model", modelInfo);

                Example ruleExample = new Example(StorageEntity.class);
                ruleExample.createCriteria().andIn("modelCode", modelCodes);
                List<StorageEntity> storages = storageService.selectByExample(ruleExample);
                // Each storage rule is filled with its column mappings and parameters before
                // serialization, so the .rule entry carries a complete rule.
                for (StorageEntity storage : storages) {
                    List<StorageMappingEntity> mapping = storageMappingService
                            .getByCodeAndRule(storage.getModelCode(), storage.getRuleId());
                    List<StorageParameterEntity> params = storageParametersService.getRuleIdAndCode(storage.getModelCode(), storage.getRuleId());
                    storage.setMappingEntity(mapping);
                    storage.setParamEntities(params);
                }
                String storageInfo = JSONArray.toJSONString(storages);
                writeToZip(zos, reportDirectory + report.getCode() + ".rule", storageInfo);

                Example formulaExample = new Example(FormulaEntity.class);
                // Only formulas owned by a data set ("dataset") whose report_id is one of the
                // report's index set codes are exported.
                formulaExample.createCriteria().andIn("report_id", Arrays.asList(indexCodes)).andEqualTo("formulaBelong", "dataset");
                List<FormulaEntity> formulas = formulaService.selectByExample(formulaExample);
                String formulaInfo = JSONArray.toJSONString(formulas);
                writeToZip(zos, reportDirectory + report.getCode() + ".formula", formulaInfo);
            } catch (Exception e) {
            }
        }
        zos.close();
    }

    /**
     * Simpler export: one flat entry per report named code.report, holding the report JSON with
     * its matching format embedded in formats. importReportAndFormat reads back archives of this
     * form.
     */
    public void exportReportInfoAndFormat(String jsonString, HttpServletResponse response) throws IOException {
        jsonString = StringEscapeUtils.unescapeHtml4(jsonString);
        List<Report> reports = JSONArray.parseArray(jsonString, Report.class);
        response.setContentType("APPLICATION/OCTET-STREAM");
        response.setHeader("Content-Disposition", "attachment; filename=" + "report.zip");
        ZipUtil zu = new ZipUtil(response.getOutputStream());
        for (Report report : reports) {
            ReportFormat format = reportFormatService.findReportFormat(report.getCode(), report.getBeginDate(), report.getEndDate());
            // When no format matches, formats is left as it came in the request JSON.
            if (format != null) {
                List<ReportFormat> formats = new ArrayList<>();
                formats.add(format);
                report.setFormats(formats);
            }
            zu.writeToZip(report.getCode() + ".report", JSONObject.toJSONString(report));
        }
        zu.close();
    }

    /**
     * Adds one entry; a null or empty context produces an entry with no bytes. getBytes uses the
     * platform default charset for both the data and its length.
     */
    public void writeToZip(ZipOutputStream zos, String fileName, String context) throws IOException {
        zos.putNextEntry(new ZipEntry(fileName));
        if (context != null && !context.equals("")) {
            zos.write(context.getBytes(), 0, context.getBytes().length);
        }
        zos.closeEntry();
    }

    /**
     * 导入前检查
     *
     * @param in
     * @param out
     * @throws IOException
     */
    public void beforeImportCheck(Dto in, DtoImpl out) throws IOException {
        // Scans an uploaded export archive and reports, without writing anything, which of its
        // items already exist. The result under "data" maps each entry suffix to a list of
        // "code------label" strings.
        MultipartFile file = (MultipartFile) in.get("file");
        File f = File.createTempFile("tmp", null);
        file.transferTo(f);
        // ZipInputStream only walks the entry list; the content of each entry is read through the
        // ZipFile opened on the same temp file.
        ZipFile zf = new ZipFile(f);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(f));
        Map<String, List<String>> checkResult = new HashMap<>();
        ZipEntry entry = null;
        try {
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the first line is read; the export writes each entry as JSON on one line,
                // so this gets the whole payload.
                String context = new BufferedReader(new InputStreamReader(zf.getInputStream(entry))).readLine();
                // The kind comes from the text after the last dot, e.g. "R01_b_e/R01.index" gives
                // "index"; any other suffix is ignored.
                String suffix = entry.getName().substring(entry.getName().lastIndexOf(".") + 1);
                switch (suffix) {
                    case "report":
                        // A .report entry holds a single object, wrapped as a list so it loops
                        // like the other kinds.
                        List<Report> reports = Arrays.asList(JSONObject.parseObject(context, Report.class));
                        for (Report report : reports) {
                            if (selectByPrimaryKey(report.getCode()) != null) {
                                clashHandleMethod(suffix, report.getCode(), checkResult, "报表");
                            }
                        }
                        break;
                    case "format":
                        List<ReportFormat> formats = Arrays.asList(JSONObject.parseObject(context, ReportFormat.class));
                        for (ReportFormat format : formats) {
                            if (reportFormatService.findReportFormat(format.getReportCode(), format.getBeginDate(), format.getEndDate()) != null) {
                                clashHandleMethod(suffix, format.getReportCode() + "(" + format.getBeginDate() + "~" + format.getEndDate() + ")", checkResult, "报表报文");
                            }
                        }
                        break;
                    case "index":
                        for (DataSetEntity index : JSONArray.parseArray(context, DataSetEntity.class)) {
                            // checkIndexSetCode returning false is taken to mean the code is
                            // already in use, so it counts as a clash.
                            if (!dataSetService.checkIndexSetCode(index.getIndexsetCode())) {
                                clashHandleMethod(suffix, index.getIndexsetCode(), checkResult, "指标集");
                            }
                        }
                        break;
                    case "item":
                        for (DimensionEntity item : JSONArray.parseArray(context, DimensionEntity.class)) {
                            if (dimensionService.getDimensionByCodeAndIndexsetCode(item.getIndexset_code(), item.getCode()) != null) {
                                clashHandleMethod(suffix, item.getIndexset_code() + "-" + item.getCode(), checkResult, "指标代码");
                            }
                        }
                        break;
                    case "target":
                        for (MetricEntity target : JSONArray.parseArray(context, MetricEntity.class)) {
                            if (metricService.getMetricByCodeAndIndexsetCode(target.getIndexset_code(), target.getTarget_code()) != null) {
                                clashHandleMethod(suffix, target.getIndexset_code() + "-" + target.getTarget_code(), checkResult, "指标属性");
                            }
                        }
                        break;
                    case "model":
                        for (DataModelEntity model : JSONArray.parseArray(context, DataModelEntity.class)) {
                            if (dataModelService.selectByPrimaryKey(model.getModelCode()) != null) {
                                clashHandleMethod(suffix, model.getModelCode(), checkResult, "数据模型");
                            }
                        }
                        break;
                    case "rule":
                        for (StorageEntity storage : JSONArray.parseArray(context, StorageEntity.class)) {
                            // storageExist and, below, formulaExist are called in "add" mode, and
                            // a false result is recorded as a clash.
                            if (!storageService.storageExist(storage, "add")) {
                                String info = storage.getModelCode() + "-" + storage.getRuleId() + "(" + storage.getBeginDate() + "~" + storage.getEndDate() + ")";
                                clashHandleMethod(suffix, info, checkResult, "公式");
                            }
                        }
                        break;
                    case "formula":
                        for (FormulaEntity formula : JSONArray.parseArray(context, FormulaEntity.class)) {
                            if (!formulaService.formulaExist(formula, "add")) {
                                clashHandleMethod(suffix, formula.getLeftFormula() + "(" + formula.getBegin_date() + "~" + formula.getEnd_date() + ")", checkResult, "公式");
                            }
                        }
                        break;
                }
            }
            out.put("data", checkResult);
        } catch (Exception e) {

            // The exception is passed on unchanged; the finally block still closes both readers
            // and deletes the temp file.
            throw e;
        } finally {
            zip.close();
            zf.close();
            f.delete();
        }


    }


    /**
     * Collects clash descriptions per entry kind, creating the list for a kind on its first clash.
     * For type "index", code "IS1" and a label, it adds "IS1------" followed by the label.
     */
    public void clashHandleMethod(String type, String code, Map<String, List<String>> checkResult, String remarks) {
        List<String> typeCheck = checkResult.get(type);
        if (typeCheck == null) {
            typeCheck = new ArrayList<>();
            checkResult.put(type, typeCheck);
        }
        if (!typeCheck.contains(code)) {
            typeCheck.add(code + "------" + remarks);
        }
    }

    public void importReport(MultipartFile file) throws Exception {
        File f = File.createTempFile("tmp", null);
        file.transferTo(f);
        ZipFile zf = new ZipFile(f);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(f));
        ZipEntry entry = null;
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            String suffix = entry.getName().substring(entry.getName().lastIndexOf(".") + 1);
            switch (suffix) {
                case "report":
                    break;
            }
        }
        zip.close();
        zf.close();
        f.delete();
    }

    /**
     * Loads reports and their formats from a single .report JSON file or a zip of them, inserting
     * new reports and updating existing ones. All writes go through one BATCH session with
     * auto-commit off, so they take effect together at the final commit.
     */
    public void importReportAndFormat(MultipartFile file) throws Exception {
        SqlSession session = this.sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
        // These mappers are taken from the batch session on purpose; the injected reportMapper
        // field would write outside this transaction.
        ReportMapper reportMapper = session.getMapper(ReportMapper.class);
        ReportFormatMapper reportFormatMapper = session.getMapper(ReportFormatMapper.class);
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        // The current user is needed both for the ownership check and as the creator of newly
        // saved formats.
        String userName = (String) ps.getPortalInfo("userName");
        List<Report> reports = new ArrayList<>();
        // The suffix is everything after the first dot, so "a.report" takes the JSON path while
        // "a.v2.report" gives "v2.report" and is read as a zip.
        String fileSuffix = file.getOriginalFilename().substring(file.getOriginalFilename().indexOf(".") + 1);
        File f = File.createTempFile("tmp", null);
        file.transferTo(f);
        if (fileSuffix.equals("report")) {
            StringBuffer context = new StringBuffer();
            // The lines are joined with no separators, which keeps the JSON valid because line
            // breaks outside strings are insignificant.
            InputStreamReader isr = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
            BufferedReader read = new BufferedReader(isr);
            String temp = null;
            while ((temp = read.readLine()) != null) {
                context.append(temp);
            }
            read.close();
            reports.add(JSONObject.parseObject(context.toString(), Report.class));
        } else {
            ZipUtil zu = new ZipUtil(f);
            List<String> zipContext = zu.readToZip("report");
            for (String context : zipContext) {
                Report report = JSONObject.parseObject(context, Report.class);
                reports.add(report);
            }
            zu.close();
        }
        try {
            for (Report report : reports) {
                // An existing report may be overwritten only by the user who created it; anyone
                // else's report rolls back the batch and aborts the whole import.
                Report data = selectByPrimaryKey(report.getCode());
                if (data != null) {
                    if (!data.getCreateid().equals(userName)) {
                        session.rollback();
                        throw new RuntimeException("导入的报表中，部分非导入者创建，无法导入！！");
                    }
                    // Selective update and insert write only the non-null fields of the imported
                    // report.
                    reportMapper.updateByPrimaryKeySelective(report);
                } else {
                    reportMapper.insertSelective(report);
                }
                if (report.getFormats() != null) {
                    for (ReportFormat formatData : report.getFormats()) {
                        // For each embedded format the date range decides between update and
                        // insert; the organ code comes from the report, not the format.
                        ReportFormat format = reportFormatService.findReportFormat(report.getCode(), formatData.getBeginDate(), formatData.getEndDate());
                        if (format != null) {
                            reportFormatMapper.updateReportFormat(report.getCode(), report.getOrganCode(), formatData.getBeginDate(), formatData.getEndDate(), formatData.getReportFormat());
                        } else {
                            reportFormatMapper.saveReportFormat(report.getCode(), report.getOrganCode(), formatData.getBeginDate(), formatData.getEndDate(), userName, formatData.getReportFormat());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the ownership error above, deletes the temp file, rolls back
            // and closes the session, then rethrows a RuntimeException carrying only the message.
            f.delete();
            session.rollback();
            session.close();
            throw new RuntimeException(e.getMessage());
        }
        f.delete();
        // The commit only runs after every report and format has been queued without error.
        session.commit();
        session.close();
    }

    public void importData(String data, String type) {
        switch (type) {
            case "report":
                break;
            case "format":
                break;
            case "index":
                break;
            case "model":
                break;
            case "rule":
                break;
            case "formula":
                break;
        }
    }

    /**
     * 根据code列表获取所有报表列表
     *
     * @param params
     * @return
     */
    public List<Report> getReportsByCodes(Map<String, Object> params) {
        return reportMapper.getReportsByCodes(params);
    }

    /**
     * 获取报表树
     *
     * @param reportCodes
     * @return
     */
    public List<CommonEntity> getReportTreeByCodes(List<String> reportCodes, String frequency) {
        return reportMapper.getReportTreeByCodes(reportCodes, frequency);
    }

    /**
     * 根据指标代码获取可以钻取到明细的存储公式
     *
     * @param in
     * @param out
     */
    public void hasDrillingStorage(Dto in, DtoImpl out) {
        // Tells whether any target rule can drill into details for a formula. The formula is split
        // on dots and the LIKE pattern uses its first, second and last parts: "IS1.A01.X.COL"
        // searches "%IS1.A01.COL%" among rules whose indexCode is IS1. A formula needs at least
        // two parts.
        String formula = in.getString("formula");
        String[] formulaArray = formula.split("\\.");
        String indexCode = formulaArray[0];
        Example example = new Example(TargetRuleEntity.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("indexCode", indexCode);
        criteria.andLike("machFormulas", "%" + formulaArray[0] + "." + formulaArray[1] + "." + formulaArray[formulaArray.length - 1] + "%");
        List<TargetRuleEntity> list = targetRuleService.selectByExample(example);
        if (list.size() == 0) {
            out.put("result", false);
        } else {
            out.put("result", true);
        }
    }

    /**
     * 加载数据明细
     *
     * @param in  formula 公式 organ 机构code date 日期
     * @param out 表头，数据
     */
    public void dataDrilling(Dto in, DtoImpl out) {
        // Runs the detail SQL of the first matching target rule and returns rows plus column
        // definitions, with the column that feeds the clicked cell marked "red". It uses the same
        // match as hasDrillingStorage but needs at least one rule, since get(0) throws on an empty
        // result.
        String formula = in.getString("formula");
        String organ = in.getString("organ");
        String date = in.getString("date");
        String[] formulaArray = formula.split("\\.");
        String indexCode = formulaArray[0];
        Example example = new Example(TargetRuleEntity.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("indexCode", indexCode);
        criteria.andLike("machFormulas", "%" + formulaArray[0] + "." + formulaArray[1] + "." + formulaArray[formulaArray.length - 1] + "%");
        TargetRuleEntity rule = targetRuleService.selectByExample(example).get(0);
        String ruleJson = rule.getRuleJsonString();
        // The stored rule JSON is parsed into its entity form, which supplies the data source,
        // storage rule, column map and field definitions used below.
        rule.setRuleJson(JSONObject.parseObject(ruleJson, RuleJsonEntity.class));
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(rule.getRuleJson().getDataSourceId());
        TargetRuleServiceInterface targetRuleInterface = null;
        // The data source type picks the SQL dialect bean: 1, 2 or 4; any other value leaves
        // targetRuleInterface null.
        if (dataSourceEntity.getDstype().equals(1)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("oracleTargetRule");
        }
        if (dataSourceEntity.getDstype().equals(2)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("db2TargetRule");
        }
        if (dataSourceEntity.getDstype().equals(4)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("xcloudTargetRule");
        }
        String sql = targetRuleInterface.dataDrilling(rule, organ, date, formula);
        // ConnectionUtil must be pointed at the rule's data source before JdbcUtil runs the query.
        ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
        List<Map<String, Object>> data = JdbcUtil.selectList(sql, new Object[]{});
        List<Map<String, String>> columns = new ArrayList<>();
        StorageEntity storage = storageService.selectByPrimaryKey(rule.getRuleJson().getStorageRuleId());
        // The storage mapping for the formula's last part gives the source column, which is then
        // matched case-insensitively to a key of the rule's column map; if several keys match, the
        // last one wins.
        StorageMappingEntity mapping = storageMappingService.getPhyColumn(storage.getModelCode(), storage.getRuleId(), formulaArray[formulaArray.length - 1]);
        String colDbName = "";
        for (String colName : rule.getRuleJson().getColumnMap().keySet()) {
            if (rule.getRuleJson().getColumnMap().get(colName).toLowerCase().equals(mapping.getSrcCol().toLowerCase())) {
                colDbName = colName;
            }
        }
        for (TableFieldEntity field : rule.getRuleJson().getFieldDefs()) {
            Map<String, String> column = new HashMap<>();
            column.put("field", field.getDbName().toLowerCase());
            column.put("title", field.getRemarks());
            // A field is highlighted when the chosen key contains TABLE.FIELD in upper case, e.g.
            // key "t.amt" matches table "T" and field "AMT".
            if (colDbName.toUpperCase().indexOf((field.getTableName() + "." + field.getDbName()).toUpperCase()) != -1) {
                column.put("class", "red");
            }
            columns.add(column);
        }

        // WriteMapNullValue keeps null-valued keys, so every row serializes with the same set of
        // columns.
        out.put("data", JSONArray.toJSONString(data, SerializerFeature.WriteMapNullValue));
        out.put("column", JSONArray.toJSONString(columns, SerializerFeature.WriteMapNullValue));
    }

    /**
     * 生成报表数据地图
     *
     * @param in
     * @param out
     */
    public void dataMap(Dto in, DtoImpl out) {
        // One builder gathers nodes and links for all requested reports, so the result is a single
        // combined graph.
        ReportDataMapBuilder builder = new ReportDataMapBuilder();
        String[] reportCodes = (String[]) in.get("reportCodes");
        for (String code : reportCodes) {
            reportDataMap(code, builder);
        }
        out.put("data", builder.build());
    }

    /**
     * Adds one report's lineage to the builder: report, then items from its cell persist formulas,
     * then index sets, then models, then storage rules, each node id suffixed by kind ("_report",
     * "_Item", "_dataset", "_datemodel", "_storage"), with links from each level to the one above.
     */
    public ReportDataMapBuilder reportDataMap(String reportCode, ReportDataMapBuilder builder) {
        Report report = selectByPrimaryKey(reportCode);
        builder.getReports().add(new ReportDataMapBuilder.Node(report.getCode() + "_report", report.getName()));
//         指标节点
        ReportFormat format = reportFormatService.findReportFormat(reportCode, report.getBeginDate(), report.getEndDate());
        ReportEntry rfe = ReportEntryBuilder.deserializer(format.getReportFormat());
        List<List<CellDataMetaable>> dataRow = rfe.getDataMeta().getCellDataMetas();
        for (int i = 0; i < dataRow.size(); i++) {
            List<CellDataMetaable> cells = dataRow.get(i);
            for (int j = 0; j < cells.size(); j++) {
                String forumla = cells.get(j).getPersistFormat();
                if (forumla == null || forumla.equals("")) {
                    continue;
                }
                // An item is identified by the first two dot parts of its formula: "IS1.A01.X"
                // gives node id "IS1.A01_Item" with the full formula as its name, linked to the
                // report.
                String item = forumla.split("\\.")[0] + "." + forumla.split("\\.")[1];
                builder.addNodes(new ReportDataMapBuilder.Node(item + "_Item", forumla), "Item");
                builder.addLink(new ReportDataMapBuilder.Link(item + "_Item", reportCode + "_report"));
            }
        }
//        指标集节点
        List<String> indexSetCodes = new ArrayList<>();
        // getItem returns every item the builder holds, including those added by earlier calls on
        // the same builder. The index set link targets item.getName(), the formula text.
        for (ReportDataMapBuilder.Node item : builder.getItem()) {
            String indexSetCode = item.getName().split("\\.")[0];
            indexSetCodes.add(indexSetCode);
            builder.addLink(new ReportDataMapBuilder.Link(indexSetCode + "_dataset", item.getName()));
        }
        // Passing the codes through a HashSet drops repeats and loses their order before the IN
        // query.
        indexSetCodes = new ArrayList<>(new HashSet<>(indexSetCodes));
        Example indexExample = new Example(DataSetEntity.class);
        indexExample.createCriteria().andIn("indexsetCode", indexSetCodes);
        List<DataSetEntity> indexSets = dataSetService.selectByExample(indexExample);
        for (DataSetEntity dataSetEntity : indexSets) {
            builder.addNodes(new ReportDataMapBuilder.Node(dataSetEntity.getIndexsetCode() + "_dataset", dataSetEntity.getIndexsetName()), "indexSet");
        }
//        模型节点
        for (DataSetEntity dataSetEntity : indexSets) {
            // Model links use the same "_datemodel" suffix as the model nodes added below, so the
            // ids line up.
            builder.addLink(new ReportDataMapBuilder.Link(dataSetEntity.getModelCode() + "_datemodel", dataSetEntity.getIndexsetCode() + "_dataset"));
        }
        List<String> modelCodes = (List<String>) CollectionUtils.collect(indexSets, new Transformer() {
            @Override
            public Object transform(Object o) {
                DataSetEntity dataset = (DataSetEntity) o;
                return dataset.getModelCode();
            }
        });
        Example modelExample = new Example(DataModelEntity.class);
        modelExample.createCriteria().andIn("modelCode", modelCodes);
        List<DataModelEntity> datamodels = dataModelService.selectByExample(modelExample);
        for (DataModelEntity dataModelEntity : datamodels) {
            builder.addNodes(new ReportDataMapBuilder.Node(dataModelEntity.getModelCode() + "_datemodel", dataModelEntity.getModelName()), "models");
        }
//        核心表节点
        Example storageExample = new Example(StorageEntity.class);
        storageExample.createCriteria().andIn("modelCode", modelCodes);
        List<StorageEntity> storages = storageService.selectByExample(storageExample);
        for (StorageEntity storageEntity : storages) {
            // Storage nodes are keyed by rule id and labelled with the stored content, each linked
            // to its model.
            builder.addNodes(new ReportDataMapBuilder.Node(storageEntity.getRuleId() + "_storage", storageEntity.getStoreContent()), "srcTables");
            builder.addLink(new ReportDataMapBuilder.Link(storageEntity.getRuleId() + "_storage", storageEntity.getModelCode() + "_datemodel"));
        }
        return builder;
    }

    /**
     * 导入EXCEL文件
     *
     * @param in
     * @param out
     * @throws ParseException
     */
    public void importExcelData(Dto in, DtoImpl out) throws ParseException {
        // Writes a spreadsheet grid into storage for the given organ and date. The cells of
        // fileData must line up with the template's cell grid, and the template is chosen by code
        // and date range.
        String repCode = in.getString("repCode");
        String organCode = in.getString("organCode");
        String beginDate = in.getString("beginDate");
        String endDate = in.getString("endDate");
        String reportDate = in.getString("reportDate");
        String reportOrgan = in.getString("reportOrgan");
        List<List<String>> fileData = (List<List<String>>) in.get("fileData");
        ReportFormat format = reportFormatService.findReportFormat(repCode, beginDate, endDate);
        if (null == format) {
            throw new RuntimeException("该维度[repCode:" + repCode + ",beginDate:" + beginDate + ",endDate" + endDate + "]的指标集对应的模板不存在!");
        }
        ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
        // A template without a data area has only fixed cells; otherwise the detail area may grow
        // to match the extra rows in the file.
        if (entity.getDataArea() == null) {
            saveFixData(entity, fileData, reportOrgan, reportDate);
        } else {
            saveDetailData(entity, fileData, reportOrgan, reportDate);
        }
    }


    /**
     * 导入非明细栏位
     *
     * @param entity
     * @param fileData
     * @param reportOrgan
     * @param reportDate
     */
    private void saveFixData(ReportEntry entity, List<List<String>> fileData, String reportOrgan, String reportDate) {
        // Maps each cell that has a persist formula to {"", value}, taking the value from the same
        // row and column of fileData, so the file must cover every such cell. Each index set group
        // is then saved once through saveReportDataForGenerate.
        List<List<CellDataMetaable>> dataRow = entity.getDataMeta().getCellDataMetas();
        Map<String, Object> updateMap = new HashMap<>();
        for (int i = 0; i < dataRow.size(); i++) {
            List<CellDataMetaable> rows = dataRow.get(i);
            for (int j = 0; j < rows.size(); j++) {
                logger.info("存数公司-----" + dataRow.get(i).get(j).getPersistFormat());
                if (StringUtils.isNotEmpty(dataRow.get(i).get(j).getPersistFormat())) {
                    updateMap.put(dataRow.get(i).get(j).getPersistFormat(), new String[]{"", fileData.get(i).get(j)});
                }
            }
        }

        Map<String, Map<String, Object>> buildRowsData = reportDataPick(updateMap);
        Iterator<Map.Entry<String, Map<String, Object>>> iter = buildRowsData.entrySet().iterator();
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        Map<String, Object> props = new HashMap<String, Object>();
        while (iter.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = iter.next();
            String reportId = entry.getKey();
            Map<String, Object> updateData = entry.getValue();
            // A fresh anonymous factory with no overrides is set before each save, and the
            // ReportChange callback only logs changes.
            tds.setReportDataDAOFactory(new ReportDataDAOFactory() {
            });
            tds.saveReportDataForGenerate(targetTableService.getTargetable(), reportId, reportOrgan, reportDate, props, updateData, new ReportChange() {
                @Override
                public void change(String formula, String oldvalue, String newvalue) {
                    logger.info("新增formula----->" + formula + "oldvalue---->" + oldvalue + "newvalue---->" + newvalue);
                }
            });
        }
    }

    /**
     * 导入明细栏位
     *
     * @param entity
     * @param fileData
     * @param reportOrgan
     * @param reportDate
     */
    private void saveDetailData(ReportEntry entity, List<List<String>> fileData, String reportOrgan, String reportDate) {
        // area[0] is the first detail row and area[3] the last detail column index, hence the +1
        // to get a column count: area [5,0,5,3] gives row 5 and 4 columns.
        int detailStartRow = entity.getDataArea().get(0).getArea()[0];
        int detailEndCol = entity.getDataArea().get(0).getArea()[3] + 1;
        List<String[]> list = new ArrayList<>();
        List<List<CellDataMetaable>> dataRow = entity.getDataMeta().getCellDataMetas();

        // Cells above the detail area are saved one at a time, and only when they carry both a
        // generate and a persist formula.
        for (int i = 0; i < detailStartRow; i++) {
            List<CellDataMetaable> listtop = dataRow.get(i);
            for (int j = 0; j < listtop.size(); j++) {
                Cell cell = (Cell) listtop.get(j);
                String persistFormat = cell.getPersistFormat();
                String generateFormat = cell.getGenerateFormat();
                if (StringUtils.isNotEmpty(generateFormat) && StringUtils.isNotEmpty(persistFormat)) {
                    String data = fileData.get(i).get(j);
                    logger.info("上部指标" + data);
                    saveFixPersistFormat(data, persistFormat, reportOrgan, reportDate);
                }
            }
        }
        // The template row at detailStartRow gives, for each detail column, the {generateFormat,
        // persistFormat} pair that every imported detail row reuses.
        for (int j = 0; j < detailEndCol; j++) {
            String[] pair = new String[2];
            String generateFormat = dataRow.get(detailStartRow).get(j).getGenerateFormat();
            String persistFormat = dataRow.get(detailStartRow).get(j).getPersistFormat();
            pair[0] = generateFormat;
            pair[1] = persistFormat;
            list.add(pair);
        }
        // The template holds a single detail row, so the file's extra rows are all detail rows: a
        // 10-row template and a 14-row file give 5 detail rows, starting at detailStartRow.
        int copyRow = fileData.size() - dataRow.size() + 1;
        JSONArray datas = new JSONArray();
        for (int rowNum = detailStartRow; rowNum < detailStartRow + copyRow; rowNum++) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < detailEndCol; i++) {
                // Each cell is built in the layout the later helpers read: value at index 3,
                // generate formula at 5 and persist formula at 8.
                JSONArray array = new JSONArray(9);
                String string = fileData.get(rowNum).get(i);
                array.set(3, string);
                array.set(5, list.get(i)[0]);
                array.set(8, list.get(i)[1]);
                rows.add(array);
            }
            datas.add(rows);
        }
        //设置下部非明细指标
        for (int i = detailStartRow + 1; i < dataRow.size(); i++) {
            List<CellDataMetaable> listBottom = dataRow.get(i);
            for (int j = 0; j < listBottom.size(); j++) {
                Cell cell = (Cell) listBottom.get(j);
                String persistFormat = cell.getPersistFormat();
                String generateFormat = cell.getGenerateFormat();
                if (StringUtils.isNotEmpty(generateFormat) && StringUtils.isNotEmpty(persistFormat)) {
                    // Below the detail area the file is shifted by the added rows: with 5 detail
                    // rows, template row 6 is read from file row 10.
                    String data = fileData.get(i + datas.size() - 1).get(j);
                    logger.info("下部指标" + data);
                    saveFixPersistFormat(data, persistFormat, reportOrgan, reportDate);
                }
            }
        }
        JSONArray convertRowData = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            // For each detail row, the index set's key fields are looked up, each persist formula
            // is rewritten to this row's key prefix, and the cells become [formula, old, new]
            // triples along with system fields.
            JSONArray primaryKeys = getDetailAreaPrimaryKeys(i + detailStartRow, entity);
            JSONArray addRowData = datas.getJSONArray(i);
            addRowData = disposeRowDataPersistFormula(primaryKeys, addRowData, entity);
            JSONArray rowData = convertRowData(primaryKeys, i + detailStartRow, addRowData, "新增", entity);
            convertRowData.addAll(rowData);
        }
        // convertRowData returns JSON text for each triple, so each element is parsed back before
        // the map is filled; a formula that repeats keeps its last value.
        JSONArray array = JSON.parseArray(JSON.toJSONString(convertRowData, true));
        Map<String, Object> updateMap = new HashMap<>();
        for (int i = 0; i < array.size(); i++) {
            JSONArray formulaAndData = JSON.parseArray(array.getString(i));
            String formula = formulaAndData.getString(0);
            String formulaOldData = formulaAndData.getString(1);
            String formulaNewData = formulaAndData.getString(2);
            updateMap.put(formula, new String[]{formulaOldData, formulaNewData});
        }
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        Map<String, Map<String, Object>> buildRowsData = reportDataPick(updateMap);
        Iterator<Map.Entry<String, Map<String, Object>>> iter = buildRowsData.entrySet().iterator();
        Map<String, Object> props = new HashMap<String, Object>();
        while (iter.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = iter.next();
            String reportId = entry.getKey();
            Map<String, Object> updateData = entry.getValue();
            tds.setReportDataDAOFactory(new ReportDataDAOFactory() {
            });
            // Detail data is saved with saveReportData, whereas saveFixData uses
            // saveReportDataForGenerate.
            tds.saveReportData(targetTableService.getTargetable(), reportId, reportOrgan, reportDate, props, updateData, new ReportChange() {
                @Override
                public void change(String formula, String oldvalue, String newvalue) {
                    logger.info("新增formula----->" + formula + "oldvalue---->" + oldvalue + "newvalue---->" + newvalue);
                }
            });
        }
    }

    /**
     * Saves one fixed cell for an organ and date. The index set is the text before the first dot
     * of persistFormat, so the formula must contain a dot.
     */
    private void saveFixPersistFormat(String data, String persistFormat, String organCode, String date) {
        ReportDataServiceImpl tds = new ReportDataServiceImpl();
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String currentLoginUser = (String) ps.getPortalInfo("userName");
        JSONArray rowData = new JSONArray();
        JSONArray cellData = new JSONArray();
        cellData.add(persistFormat);
        cellData.add("");
        cellData.add(data);
        rowData.add(cellData);
        //对增加行的新单元格数据固定栏位赋值
        String indexsetCode = persistFormat.substring(0, persistFormat.indexOf("."));
        List<String> targetFields = getTargetFields(indexsetCode);
        // DATA_STATE, EDIT_DATE and OPERATOR are filled only when they are among the index set's
        // key fields: the state is the literal for "added", the date is today as yyyy-MM-dd, and
        // the operator is the logged-in user.
        if (targetFields.contains("DATA_STATE")) {
            JSONArray data0 = new JSONArray();
            data0.add(persistFormat + ".{DATA_STATE}");
            data0.add("");
            data0.add("新增");
            rowData.add(data0);
        }
        if (targetFields.contains("EDIT_DATE")) {
            JSONArray data1 = new JSONArray();
            data1.add(persistFormat + ".{EDIT_DATE}");
            data1.add("");
            data1.add(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
            rowData.add(data1);
        }
        if (targetFields.contains("OPERATOR")) {
            JSONArray data2 = new JSONArray();
            data2.add(persistFormat + ".{OPERATOR}");
            data2.add("");
            data2.add(currentLoginUser);
            rowData.add(data2);
        }
        Map<String, Object> updateMap = new HashMap<>();
        for (int i = 0; i < rowData.size(); i++) {
            JSONArray jsonArray = rowData.getJSONArray(i);
            String formula = jsonArray.getString(0);
            String formulaOldData = jsonArray.getString(1);
            String formulaNewData = jsonArray.getString(2);
            updateMap.put(formula, new String[]{formulaOldData, formulaNewData});
        }
        Map<String, Map<String, Object>> buildRowsData = reportDataPick(updateMap);
        Iterator<Map.Entry<String, Map<String, Object>>> iter = buildRowsData.entrySet().iterator();
        Map<String, Object> props = new HashMap<String, Object>();
        while (iter.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = iter.next();
            String reportId = entry.getKey();
            Map<String, Object> updateData = entry.getValue();
            tds.setReportDataDAOFactory(new ReportDataDAOFactory() {
            });
            tds.saveReportData(targetTableService.getTargetable(), reportId, organCode, date, props, updateData, new ReportChange() {
                @Override
                public void change(String formula, String oldvalue, String newvalue) {
                    logger.info("formula------" + formula + "oldvalue----" + oldvalue + "newvalue----" + newvalue);
                }
            });
        }
    }

    /**
     * 明细数据查询
     *
     * @param in
     * @param out
     */
    public void query(Dto in, DtoImpl out) {
        // Renders a report preview. Validation formulas for this template are added to params
        // before the body is built, so getReportBody receives them with the query parameters.
        Map<String, Object> params = (Map<String, Object>) in.get("params");
        String repCode = in.getString("repCode");
        String beginDate = in.getString("beginDate");
        String endDate = in.getString("endDate");
        Gson gson = new GsonBuilder().create();
        ReportFormat format = reportFormatService.findReportFormat(repCode, beginDate, endDate);
        if (null == format) {
            throw new RuntimeException("该维度[repCode:" + repCode + ",beginDate:" + beginDate + ",endDate" + endDate + "]的指标集对应的模板不存在!");
        }
        Map<String, Object> vfParams = new HashMap<>();
        vfParams.put("repCode", repCode);
        vfParams.put("beginDate", beginDate);
        vfParams.put("endDate", endDate);
        List validateFormulas = validateFormulaService.query(vfParams);
        params.put("validateFormulas", validateFormulas);
        Map<String, Object> resultMap = reportDataService.getReportBody(format.getReportFormat(), params);
        ReportEntry entity = (ReportEntry) resultMap.get("_report_body");

        // Standard system parameters are set first, then reportFormatId as
        // "code/beginDate/endDate", e.g. "R01/b/e".
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity, "reportFormatId", repCode + "/" + beginDate + "/" + endDate);
        // The result is built by hand with unquoted keys reportBody and reportSql, so any consumer
        // must accept that relaxed JSON form.
        String result = "{reportBody:" + ReportEntryBuilder.serialize(entity) + ",reportSql:" + gson.toJson(resultMap.get("_query_sql")) + "}";
        out.put("result", result);
    }

    /**
     * 获取报表数据格式
     *
     * @param in
     * @param out
     */
    public void getReportFormat(Dto in, DtoImpl out) {
        // Unlike the other loaders, this one selects the format by organ code as well as code and
        // date range.
        String organCode = in.getString("organCode");
        String repCode = in.getString("repCode");
        String beginDate = in.getString("beginDate");
        String endDate = in.getString("endDate");
        ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
        ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity, "reportFormatId", repCode + "/" + beginDate + "/" + endDate);
        out.put("result", ReportEntryBuilder.serialize(entity));
    }

    /**
     * 导出到excel
     */
    @SuppressWarnings("unchecked")
    public void exportToExcel(Dto in, DtoImpl out) throws IOException {
        // "isExport" is put into params before the body is built, so getReportBody gets the export
        // flag.
        Map<String, Object> params = (Map<String, Object>) in.get("params");
        String repCode = in.getString("repCode");
        String beginDate = in.getString("beginDate");
        String endDate = in.getString("endDate");
        params.put("isExport", true);
        ReportFormat format = reportFormatService.findReportFormat(repCode, beginDate, endDate);
        if (null == format) {
            throw new RuntimeException("该维度[repCode:" + repCode + ",beginDate:" + beginDate + ",endDate" + endDate + "]的指标集对应的模板不存在!");
        }
        Report report = getReportByCodeAndDate(repCode, beginDate, endDate);
        Map<String, Object> resultMap = reportDataService.getReportBody(format.getReportFormat(), params);
        ReportEntry entity = (ReportEntry) resultMap.get("_report_body");
        // Properties are refreshed on the filled body before the workbook is built from it.
        entity.refreshProperties();

        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity, "reportFormatId", repCode + "/" + beginDate + "/" + endDate);
        ExcelBuilderPoi build = new ExcelBuilderPoi();
        build.build(entity);
        // Only the builder and file name are returned; writing the workbook to the response is up
        // to the caller.
        out.put("excelBuilder", build);
        out.put("fileName", report.getName());
    }

    /**
     * 导出pdf
     *
     * @param in
     * @param out
     * @throws NumberFormatException
     * @throws DocumentException
     * @throws IOException
     */
    public void exportToPdf(Dto in, DtoImpl out) throws Exception {
        // Renders the filled report as PDF straight into the response, reading request, response
        // and paper size from the Dto.
        Map<String, Object> params = (Map<String, Object>) in.get("params");
        String repCode = in.getString("repCode");
        String beginDate = in.getString("beginDate");
        String endDate = in.getString("endDate");
        HttpServletResponse response = (HttpServletResponse) in.get("response");
        HttpServletRequest request = (HttpServletRequest) in.get("request");
        String[] printPapersize = (String[]) in.get("printPapersize");
        params.put("isExport", true);
        ReportFormat format = reportFormatService.findReportFormat(repCode, beginDate, endDate);
        if (null == format) {
            throw new RuntimeException("该维度[repCode:" + repCode + ",beginDate:" + beginDate + ",endDate" + endDate + "]的指标集对应的模板不存在!");
        }
        Report report = getReportByCodeAndDate(repCode, beginDate, endDate);
        Map<String, Object> resultMap = reportDataService.getReportBody(format.getReportFormat(), params);
        ReportEntry entity = (ReportEntry) resultMap.get("_report_body");
        entity.refreshProperties();

        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity, "reportFormatId", repCode + "/" + beginDate + "/" + endDate);
        ExcelBuilderPoi build = new ExcelBuilderPoi();
        build.build(entity);
        String fileName = report.getName();
        // Firefox gets the UTF-8 bytes re-read as ISO8859-1 text for the header; other browsers
        // get a URL-encoded name.
        if (request.getHeader("User-Agent").toLowerCase().indexOf("firefox") > 0) {
            fileName = fileName.trim();
            fileName = new String(fileName.getBytes(StandardCharsets.UTF_8), "ISO8859-1");//firefox浏览器
        } else {
            fileName = URLEncoder.encode(fileName, "UTF-8");//其他浏览器
        }
        response.setHeader("Content-Type", "video/x-msvideo");
        response.setHeader("Content-disposition", "attachment; filename=" + fileName + ".pdf");
        PdfBuilder.build(entity, response.getOutputStream());
    }

    public List<CommonEntity> getShareReportsTree() {
        Map<String, Object> params = new HashMap<>();
        // ShareService adds the caller's share permissions to params, and the mapper filters the
        // tree by them.
        ShareService.joinSharePowerToParams(params);
        return reportMapper.getReportTreeByShareAuth(params);
    }

    /**
     * 设置机构及取数日期框的初始值
     *
     * @param list
     * @param params
     */
    public void organAndDateArea(List<ReportQuery> list, Map<String, String> params) {
        // Pre-fills query inputs: a label containing 机构 gets ORGAN_ID and a label containing 日期
        // gets REPORT_DATE. A label containing both words ends with REPORT_DATE, since that check
        // runs second.
        Iterator<ReportQuery> iterator = list.iterator();
        while (iterator.hasNext()) {
            ReportQuery reportQuery = iterator.next();
            String lable = reportQuery.getLable();
            if (lable.contains("机构")) {
                reportQuery.setValue(params.get("ORGAN_ID"));
            }
            if (lable.contains("日期")) {
                reportQuery.setValue(params.get("REPORT_DATE"));
            }
        }
    }

    /**
     * Returns the target field names of the primary keys of the first TargetSupport for an index
     * set; the import paths check these for DATA_STATE, EDIT_DATE and OPERATOR.
     */
    public List<String> getTargetFields(String indexsetCode) {
        Targetable targetable = targetTableService.getTargetable();
        TargetSupport[] targetSupports = targetable.getTargetSupport(indexsetCode, null);
        List<RepportTarget> targetSupport = targetSupports[0].getPrimaryKeys();
        List<String> targetFields = new ArrayList<>();

        for (int i = 0; i < targetSupport.size(); i++) {
            String targetField = targetSupport.get(i).getTargetField();
            targetFields.add(targetField);
        }
        return targetFields;
    }

    /**
     * 将有效数据按指标集分类。
     *
     * @param data
     * @return
     */
    private Map<String, Map<String, Object>> reportDataPick(Map<String, Object> data) {
        // Groups formula entries by the text before their first dot: "IS1.A.B" and "IS1.C.D" both
        // go under "IS1", so each group can be saved against one index set. Every key must contain
        // a dot.
        Map<String, Map<String, Object>> result = new HashMap<>();
        Iterator<Map.Entry<String, Object>> iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String persistFormula = entry.getKey();
            String indexSet = persistFormula.substring(0, persistFormula.indexOf("."));
            Map<String, Object> updateData = result.get(indexSet);
            if (updateData == null) {
                updateData = new HashMap<>();
                result.put(indexSet, updateData);
            }
            logger.info("存数公式--->" + persistFormula + "值--->" + entry.getValue());
            updateData.put(persistFormula, entry.getValue());
        }
        return result;
    }

    /**
     * Returns the key description for the first data area whose start row is at or before rowNum,
     * or null when no area qualifies.
     */
    public JSONArray getDetailAreaPrimaryKeys(int rowNum, ReportEntry entity) {
        List<DataAreaable> list = entity.getDataArea();
        for (int i = 0; i < list.size(); i++) {
            DataGroupArea dataAreaable = (DataGroupArea) list.get(i);
            int area[] = dataAreaable.getArea();
            for (int areaIndex = 0; areaIndex < area.length; areaIndex++) {
                if (area[0] <= rowNum) {
                    return getIndexsetCodePrimaryKeys(dataAreaable.getReportid());
                } else {
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * Returns [indexsetCode, [keyField, ...]], e.g. ["IS1", ["ID","DT"]]; both getPrimaryKeyPrefix
     * and convertRowData read it in this form.
     */
    public JSONArray getIndexsetCodePrimaryKeys(String indexsetCode) {
        JSONArray res = new JSONArray();
        Targetable targetable = targetTableService.getTargetable();
        TargetSupport[] targetSupports = targetable.getTargetSupport(indexsetCode, null);
        List<RepportTarget> primaryKeys = targetSupports[0].getPrimaryKeys();
        JSONArray buf = new JSONArray();
        for (int index = 0; index < primaryKeys.size(); index++) {
            String targetField = primaryKeys.get(index).getTargetField();
            buf.add(targetField);
        }
        res.add(indexsetCode);
        res.add(buf);
        return res;
    }

    /**
     * Rewrites each non-empty persist formula to this row's key prefix plus its last dot part:
     * with prefix "IS1.7^x", "IS1.a.{AMT}" becomes "IS1.7^x.{AMT}". add(8, ...) inserts, moving
     * the earlier formula to index 9, so later reads of index 8 get the new one.
     */
    public JSONArray disposeRowDataPersistFormula(JSONArray primaryKeys, JSONArray addRowData, ReportEntry entity) {
        String primaryKeyPrefix = getPrimaryKeyPrefix(primaryKeys, addRowData, entity);
        for (int c = 0; c < addRowData.size(); c++) {
            String oriPersistFormula = addRowData.getJSONArray(c).getString(8);
            if (oriPersistFormula == null || oriPersistFormula.equals("")) {
                continue;
            }
            String primaryKeyColNum = oriPersistFormula.substring(oriPersistFormula.lastIndexOf(".") + 1);
            addRowData.getJSONArray(c).add(8, primaryKeyPrefix + "." + primaryKeyColNum);
        }
        return addRowData;
    }

    /**
     * Builds "indexSet.v1^v2" from the values of the cells whose persist formula ends, once braces
     * are removed, with a key field, in key order: keys [ID, DT] with cell values 7 and x give
     * "IS1.7^x". At least one key cell must match, or the final substring fails.
     */
    public String getPrimaryKeyPrefix(JSONArray primaryKeys, JSONArray addRowData, ReportEntry entity) {
        String result = "";
        String indexSetCode_ = primaryKeys.getString(0);
        JSONArray primaryKeyColNums = primaryKeys.getJSONArray(1);
        for (int k = 0; k < primaryKeyColNums.size(); k++) {
            String primaryKeyColNum = primaryKeyColNums.getString(k);
            for (int c = 0; c < addRowData.size(); c++) {
                String oriPersistFormula = addRowData.getJSONArray(c).getString(8);
                String tmpFormula = oriPersistFormula == null ? "" : oriPersistFormula.replace("{", "").replace("}", "");
                String oriPersistColNum = tmpFormula.substring(tmpFormula.lastIndexOf(".") + 1);
                if (primaryKeyColNum.equals(oriPersistColNum)) {
                    result += addRowData.getJSONArray(c).getString(3) + "^";
                }
            }
        }
        String primaryKeyPrefix = indexSetCode_ + "." + result.substring(0, result.lastIndexOf("^"));
        logger.info("主键前缀primaryKeyPrefix------->" + primaryKeyPrefix);
        return primaryKeyPrefix;
    }

    /**
     * Replaces the list's contents with its distinct entries in HashSet order and returns the text
     * before the first dot of each; "IS1.A" and "IS1.B" still give "IS1" twice.
     */
    public List<String> removeDuplicatedIndexSet(List<String> indexSets) {
        Set<String> indexSet = new HashSet<>(indexSets);
        indexSets.clear();
        indexSets.addAll(indexSet);
        List<String> newIndexSet = new ArrayList<>();
        Iterator<String> iterator = indexSet.iterator();
        while (iterator.hasNext()) {
            String string = iterator.next();
            newIndexSet.add(string.substring(0, string.indexOf(".")));
        }
        return newIndexSet;
    }

    /**
     * Turns one row into [formula, "", newValue] JSON strings. Key columns are skipped because
     * their values already sit in the formula prefix. When any cell remains, the system fields
     * DATA_STATE (set to state), EDIT_DATE and OPERATOR are added if they are key fields of the
     * index set.
     */
    public JSONArray convertRowData(JSONArray primaryKeys, int rowNum, JSONArray addRowData, String state, ReportEntry entity) {
        JSONArray result = new JSONArray();
        for (int r = 0; r < addRowData.size(); r++) {
            JSONArray cellData = addRowData.getJSONArray(r);
            String newValue = cellData.getString(3);
            String persistFormula = cellData.getString(8);
            if (persistFormula == null || persistFormula.equals("")) {
                continue;
            }
            String tmpFormula = persistFormula.replace("{", "").replace("}", "");
            String formulaColNum = tmpFormula.substring(tmpFormula.lastIndexOf(".") + 1);
            if (persistFormula != null) {
                if (!primaryKeys.getJSONArray(1).contains(formulaColNum)) {
                    JSONArray data = new JSONArray();
                    data.add(persistFormula);
                    data.add("");
                    data.add(newValue);
                    result.add(data.toJSONString());
                }
            }
        }
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String currentLoginUser = (String) ps.getPortalInfo("userName");

        if (result.size() > 0) {
            //对增加行的新单元格数据固定栏位赋值
            String primaryKeyPrefix = getPrimaryKeyPrefix(primaryKeys, addRowData, entity);
            List<String> targetFields = getTargetFields(primaryKeyPrefix.substring(0, primaryKeyPrefix.indexOf(".")));

            if (targetFields.contains("DATA_STATE")) {
                JSONArray data0 = new JSONArray();
                data0.add(primaryKeyPrefix + ".{DATA_STATE}");
                data0.add("");
                data0.add(state);
                result.add(data0.toJSONString());
            }
            if (targetFields.contains("EDIT_DATE")) {
                JSONArray data1 = new JSONArray();
                data1.add(primaryKeyPrefix + ".{EDIT_DATE}");
                data1.add("");
                data1.add(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
                result.add(data1.toJSONString());
            }
            if (targetFields.contains("OPERATOR")) {
                JSONArray data2 = new JSONArray();
                data2.add(primaryKeyPrefix + ".{OPERATOR}");
                data2.add("");
                data2.add(currentLoginUser);
                result.add(data2.toJSONString());
            }
        }


        return result;
    }

    /**
     * 获取query查询字段
     *
     * @param in
     * @param out
     */
    public void getQuerys(Dto in, DtoImpl out) {
        // Returns a map from each query field name to its label; a range query's second name maps
        // to the label plus "_end", e.g. name1 "d2" with label L gives "L_end".
        String repCode = in.getString("repCode");
        String beginDate = in.getString("beginDate");
        String endDate = in.getString("endDate");
        ReportFormat format = reportFormatService.findReportFormat(repCode, beginDate, endDate);
        if (null == format) {
            throw new RuntimeException("该维度[repCode:" + repCode + ",beginDate:" + beginDate + ",endDate" + endDate + "]的指标集对应的模板不存在!");
        }
        Map<String, String> queryMap = new HashMap<>();
        ReportEntry rfe = ReportEntryBuilder.deserializer(format.getReportFormat());
        if (null != rfe.getQuery() && 0 != rfe.getQuery().size()) { // 设置查询参数
            for (ReportQuery query : rfe.getQuery()) {
                queryMap.put(query.getName(), query.getLable());
                if (StringUtils.isNotEmpty(query.getName1())) {
                    queryMap.put(query.getName1(), query.getLable().concat("_end"));
                }
            }
        }
        out.put("result", queryMap);
    }

    /**
     * 按预览时的查询参数取报表数据：填充后的单元格(dataMeta)与分组区域的分页结果(dataArea)，不含格式
     *
     * @param in  repCode, beginDate, endDate, params 查询参数
     * @param out result {dataMeta, dataArea}
     */
    public void getDataMeta(Dto in, DtoImpl out) {
        // The body is serialized and parsed back so only its dataMeta and dataArea keys are
        // copied; the ordered JSONObject keeps dataMeta before dataArea.
        Map<String, Object> params = (Map<String, Object>) in.get("params");
        String repCode = in.getString("repCode");
        String beginDate = in.getString("beginDate");
        String endDate = in.getString("endDate");
        ReportFormat format = reportFormatService.findReportFormat(repCode, beginDate, endDate);
        if (null == format) {
            throw new RuntimeException("该维度[repCode:" + repCode + ",beginDate:" + beginDate + ",endDate" + endDate + "]的指标集对应的模板不存在!");
        }
        Map<String, Object> resultMap = reportDataService.getReportBody(format.getReportFormat(), params);
        JSONObject body = JSONObject.parseObject(ReportEntryBuilder.serialize(resultMap.get("_report_body")));
        JSONObject result = new JSONObject(true);
        result.put("dataMeta", body.get("dataMeta"));
        result.put("dataArea", body.get("dataArea"));
        out.put("result", result);
    }
}
