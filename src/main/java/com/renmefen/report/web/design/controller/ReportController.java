/*
 * Spring MVC controller for report definitions. It lists, creates, edits and deletes reports
 * together with their stored grid formats, renders the design, preview, fill and refill pages, and
 * saves cell data posted back from the grid. Many endpoints do no work themselves: they fill a
 * DtoImpl with __processType 0, __csname "report/reportService" and an endpoint-specific __mdname
 * plus arguments, call KrmProcessService.doProcess, and wrap the second DtoImpl with
 * Result.dtoResult. Pages that show a format share one sequence: load the ReportFormat,
 * deserialize its JSON into a ReportEntry, add system parameters and a reportFormatId of
 * repCode/beginDate/endDate, and serialize it into the model. The current user name and organ are
 * read from the portalServiceImpl bean on each request and never kept in fields.
 */
package com.renmefen.report.web.design.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.HashUtils;
import com.renmefen.common.utils.ImportExeclUtil;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.StringConvert;
import com.renmefen.common.utils.SystemParamsUtils;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.model.ReportDataLog;
import com.renmefen.report.web.design.model.ReportFormat;
import com.renmefen.report.web.design.service.CollectTypeService;
import com.renmefen.report.web.design.service.ReportCollectService;
import com.renmefen.report.web.design.service.ReportDataLogService;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.design.service.ReportFormatService;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.report.model.json.DataMeta;
import com.renmefen.report.web.report.model.json.MergeCell;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;
import com.renmefen.report.web.report.model.json.RowColSize;
import com.renmefen.report.web.report.model.json.Style;
import com.renmefen.report.web.report.model.poi.ExcelBuilderPoi;
import com.renmefen.report.web.report.model.util.ExcelToJSONConverter;
import com.renmefen.report.web.util.DictionaryUtil;
import com.renmefen.report.web.util.ReportEntrySystemParamsHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(ReportController.BASE_URL)
public class ReportController extends BaseController {

    /**
     * Request prefix for every handler in this controller; BaseController also receives it through
     * getBaseUrl.
     */
    public static final String BASE_URL = "report/design/report";

    /**
     * View-name prefix whose trailing slash lets handlers append a page name directly, e.g.
     * BASE_PATH + "report-list" gives "report/design/report/report-list".
     */
    private static final String BASE_PATH = "report/design/report/";

    /**
     * Report metadata store used for paging, save, update, delete, lookup by key or by organ, code
     * and dates, and import or export of report files.
     */
    @Resource
    private ReportService reportService;

    /**
     * Reads and writes the cell values of filled reports for the refill page and for savedata and
     * saveRefillReportdata.
     */
    @Resource
    private ReportDataService reportDataService;

    // inject collectService
    @Resource
    private ReportCollectService reportCollectService;

    @Resource
    private CollectTypeService collectTypeService;

    /**
     * Stores each report's grid format JSON keyed by report code, organ code and begin and end
     * dates; add, delete and batchdelete change it in step with reportService.
     */
    @Resource
    private ReportFormatService reportFormatService;
    
    /**
     * Supplies dictionary lists by type (agencyType, frequency, reportType) for the add and edit
     * pages.
     */
    @Autowired
    private DictionaryUtil dictionary;  
    
    /**
     * Source of the data-change logs returned by getReportDataLogs and getFormulaLogs.
     */
    @Resource
    private ReportDataLogService reportDataLogService;
    
    /**
     * Organ tree cache used to turn organ ids into names and to list organs for the share-user
     * limit.
     */
    @Resource
    private TreeCacheService treeCacheService;
    
    /**
     * Runs the DtoImpl requests built by the endpoints that delegate to report/reportService;
     * results come back in the second DtoImpl.
     */
    @Resource
    private KrmProcessService krmProcessService;
    
    /**
     * Set from the PORTAL.SYSUSERVIEW.ABLE property; getUsersExceptLoginUser uses it to choose
     * between two user queries and two ways of paging.
     */
    @Value("${PORTAL.SYSUSERVIEW.ABLE}")
    private Boolean isUserView;

    /**
     * Together with getBasePath and getBasePermission, this override gives BaseController the
     * values it needs for this controller.
     */
    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }

    /**
     * Permission prefix for this controller, handed to BaseController.
     */
    @Override
    protected String getBasePermission() {
        return "design:report";
    }
    
    /**
     * Returns the current user's organ code, read from the portal bean at call time, wrapped in a
     * success Result.
     */
    @RequestMapping("/queryUserOrganId")
    @ResponseBody
    public Object queryUserOrganId() {
        // The portal service is looked up by bean name on each call, so the value belongs to the
        // current request's user.
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        return Result.successResult(ps.getPortalInfo("userOrgan"));
    }
    
    @RequestMapping("/testFun")
    @ResponseBody
    public Object testFun(@RequestParam Map<String, Object> params) {
        // Valitation.checkMap returns a message when the map fails its checks, and that message
        // ends the call before any processing.
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        // The whole request map is forwarded under "params" beside the routing keys below.
        in.put("params", params);
        in.put("__processType", Integer.valueOf(0));
        in.put("__csname", "report/reportService");
        in.put("__mdname", "testFun");
        krmProcessService.doProcess(in, out);
        // This endpoint reads __errorMsg from out and turns it into an error Result; the other
        // delegating endpoints return the DTO as it comes.
        if (out.get("__errorMsg") != null) { return Result.errorResult(out.get("__errorMsg").toString(), null); }
        return Result.dtoResult(out);
    }

    /**
     * Renders the fun page with the value of the request parameter named "params" only; no other
     * request parameter reaches the model.
     */
    @RequestMapping("/toFun")
    public ModelAndView toFun( @RequestParam Map<String, Object> params) {
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.addObject("params", params.get("params"));
        modelAndView.setViewName("report/handsontable/fun");
        return modelAndView;
    }
    /**
     * Default handler for BASE_URL with no suffix; the current portal user name goes into the
     * model as userId for the list page.
     */
    @RequestMapping
    public String enter(Model model) {
        logger.info("跳转到建表记录页面(" + getBasePath() + "report-list)");
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String userId = ps.getPortalInfo("userName");
        model.addAttribute("userId", userId);

        return BASE_PATH + "report-list";
    }

    /**
     * Pages report records for the list grid. The incoming map is widened by
     * ShareService.joinSharePowerToParams before the query, so the same share conditions apply
     * here as in checkSharePremession.
     */
    @RequestMapping(value = "list", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params, Model model) {
        logger.info("分页显示建表记录，参数：" + params.toString());
        ShareService.joinSharePowerToParams(params);
        // The sort column is run through StringConvert.camelhumpToUnderline before it reaches
        // queryPageInfo; requests without sortC skip this step.
        if (params.containsKey("sortC")) {
            params.put("sortC", StringConvert.camelhumpToUnderline(params.get("sortC").toString()));
        }
        PageInfo<CommonEntity> page = reportService.queryPageInfo(params);
        return page;
    }

    /**
     * Opens the designer on a blank template. The empty format JSON is deserialized so that system
     * parameters can be set on the ReportEntry, then serialized again for the page.
     */
    @RequestMapping("addReport")
    public String addReport(Model model) {
        String formatJson = ReportEntryBuilder.getEmptyFormatJson();
        ReportEntry entity = ReportEntryBuilder.deserializer(formatJson);
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
         // The organ code comes from the portal session, not from the request, so the designer
         // page is bound to the current user's organ.
         String organId = ps.getPortalInfo("userOrgan");

        // 设置机构代码
        model.addAttribute("formatJson", ReportEntryBuilder.serialize(entity));
        model.addAttribute("organCode", organId);
        model.addAttribute("agencys", this.dictionary.getDictionaryListByType("agencyType"));
        return "/report/design/reportformat";
    }

    /**
     * Creates a report from form fields, then stores an empty format under the same code, organ
     * and dates. Format, preview and fill lookups by those four keys need that format row to
     * exist.
     */
    @RequestMapping(value = "add", method = RequestMethod.POST)
    @ResponseBody
    public Result add(@ModelAttribute("params") Map<String, Object> params) {
        logger.info("开始添加报表");
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String organId = ps.getPortalInfo("userOrgan");
        Report r = new Report();
        r.setCode((String) params.get("code"));
        r.setName((String) params.get("name"));
        // Dates arrive as dashed text and are stored with the dashes removed, so a value shaped
        // YYYY-MM-DD becomes YYYYMMDD. The stripped values are read back from r for the format
        // key.
        r.setBeginDate(((String) params.get("beginDate")).replace("-", ""));
        r.setEndDate(((String) params.get("endDate")).replace("-", ""));
        r.setOrganCode(organId);
        r.setReportType((String) params.get("reportType"));
        r.setDescription((String) params.get("description"));
        // frequency must be present and numeric. showOrder is optional; when sent, it is cast to
        // String before Integer.valueOf, so it must be a numeric string.
        r.setFrequency(Integer.valueOf(params.get("frequency").toString()));
        if(params.get("showOrder")!=null)
        r.setShowOrder(Integer.valueOf((String) params.get("showOrder")));
        // The creator id is the portal user name of the caller.
        String id = ps.getPortalInfo("userName");
        r.setCreateid(id);
        reportService.saveReport(r);
        reportFormatService.saveReportFormat(r.getCode(), r.getOrganCode(), r.getBeginDate(), r.getEndDate(),
                ReportEntryBuilder.getEmptyFormatJson());
        return Result.successResult(r);
    }

    /**
     * Updates a report from form fields. oldBeginDate and oldEndDate are passed as given, without
     * dash stripping, next to the new stripped dates.
     */
    @RequestMapping(value = "update", method = RequestMethod.POST)
    @ResponseBody
    public Result update(@ModelAttribute("params") Map<String, Object> params) {
        logger.info("开始编辑报表");
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String organId = ps.getPortalInfo("userOrgan");
        Report r = new Report();
        r.setCode((String) params.get("code"));
        r.setName((String) params.get("name"));
        r.setOldBeginDate(params.get("oldBeginDate").toString());
        r.setOldEndDate(params.get("oldEndDate").toString());
        r.setBeginDate(((String) params.get("beginDate")).replace("-", ""));
        r.setEndDate(((String) params.get("endDate")).replace("-", ""));
        r.setOrganCode(organId);
        r.setReportType((String) params.get("reportType"));
        r.setDescription((String) params.get("description"));
        r.setFrequency(Integer.valueOf(params.get("frequency").toString()));
        if(params.get("showOrder")!=null)
        r.setShowOrder(Integer.valueOf((String)params.get("showOrder")));
        String id = ps.getPortalInfo("userName");
        r.setCreateid(id);
        reportService.updateReport(r);
        // Builds the collection id as /organ/code/begin/end with dashes removed. For example,
        // organ O1, code R1 and dates shaped YYYY-MM-DD give /O1/R1/YYYYMMDD/YYYYMMDD. The
        // collection entries with that id then receive the new report name.
        String reportId = "/" + organId + "/" + (String) params.get("code") + "/"
                + ((String) params.get("beginDate")).replace("-", "") + "/"
                + ((String) params.get("endDate")).replace("-", "");
        // 同时更新采集
        reportCollectService.updateCollectReportById((String) params.get("name"), reportId);

        return Result.successResult();
    }

    /**
     * Deletes the report bound from the form, then deletes its format by code and dates; the
     * format delete takes no organ code.
     */
    @RequestMapping(value = "delete", method = RequestMethod.POST)
    @ResponseBody
    public Result del(@ModelAttribute Report report) {
        logger.info("开始删除报表");
        reportService.deleteReport(report);
        reportFormatService.deleteReportFormat(report.getCode(), report.getBeginDate(), report.getEndDate());
        return Result.successResult();
    }
    

    // 获取的是是正在编辑中的报表格式
    @RequestMapping(value = "getReportFormat/{organCode}/{repCode}/{beginDate}/{endDate}", 
            method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public Object getReportFormat(Model model,
            @PathVariable(value = "organCode", required = false) String organCode, 
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) throws Exception {
              // Returns the format being edited through the process service. Valitation.valit
              // yields an empty string when repCode, beginDate and endDate are all non-null; any
              // other text is returned as an error Result before processing. organCode is declared
              // optional and forwarded as it arrives.
              String valitResult = Valitation.valit(new Object[][] {
                      {"null" , repCode  , "" , "报表编号不能为null"},
                      {"null" , beginDate, "" , "开始日期不能为null"},
                      {"null" , endDate  , "" , "结束日期不能为null"}});
              if(!valitResult.equals("")){
                  return Result.errorResult(valitResult);
              }
      DtoImpl in = new DtoImpl();
      DtoImpl out = new DtoImpl();
      in.put("__processType", Integer.valueOf(0));
      in.put("__csname", "report/reportService");
      in.put("__mdname", "getReportFormat");
      in.put("organCode", organCode);
      in.put("repCode", repCode);
      in.put("beginDate", beginDate);
      in.put("endDate", endDate);
      krmProcessService.doProcess(in, out);
      return Result.dtoResult(out);
    }

    /**
     * Bulk delete. The request body is a JSON array parsed into Report objects, and the same list
     * drives both the report deletions and the format deletions.
     */
    @RequestMapping(value = "batchdelete", method = RequestMethod.POST)
    @ResponseBody
    public Result batchdel(@RequestBody String reportStr) {
        logger.info("开始删除报表");
        List<Report> reportList = JSONArray.parseArray(reportStr, Report.class);
        reportService.batchdeleteReport(reportList);
        reportFormatService.batchDeleteFormat(reportList);
        return Result.successResult();
    }
    
    // 获取的是原始格式
    @RequestMapping(value = "getOriginFormat/{organCode}/{repCode}/{beginDate}/{endDate}", 
            method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public String queryOriginReportFormat(Model model, 
            @PathVariable(value = "organCode", required = false) String organCode, 
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) {
        // Returns the stored format JSON as plain text, with system parameters and a
        // reportFormatId added. For repCode R1, beginDate B and endDate E, the reportFormatId is
        // "R1/B/E".
        ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
        ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity,"reportFormatId", repCode + "/" + beginDate+"/"+endDate);
        return ReportEntryBuilder.serialize(entity);
    }

   // 模板设计的页面跳转
    @RequestMapping(value = "format/{organCode}/{repCode}/{beginDate}/{endDate}", 
            method = { RequestMethod.POST, RequestMethod.GET })
    public String format(Model model, 
            @PathVariable String organCode, 
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) {
        // Design page. The format gets the same additions as in getOriginFormat, the result is
        // written back into the ReportFormat placed in the model, and the four key values are
        // added beside it.
        ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
        ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity,"reportFormatId", repCode + "/" + beginDate+"/"+endDate);
        format.setReportFormat(ReportEntryBuilder.serialize(entity));
        model.addAttribute("format", format);
        model.addAttribute("organCode", organCode);
        model.addAttribute("repCode", repCode);
        model.addAttribute("beginDate", beginDate);
        model.addAttribute("endDate", endDate);

        return "/report/design/reportformat";
    }

    /**
     * Inserts the format when none is stored for the four keys and updates it otherwise. The
     * service result must be exactly 1 for the success text; 0 or any other count gives the
     * failure text.
     */
    @RequestMapping(value = "saveformat/{organCode}/{repCode}/{beginDate}/{endDate}")
    @ResponseBody
    public String saveformat(Model model, 
            @RequestParam Map<String, Object> params,
            @PathVariable String organCode, 
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) {
        // The grid posts the whole format JSON in the "data" parameter.
        String formatJson = (String) params.get("data");
        ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
        if (format == null) {
            int result = reportFormatService.saveReportFormat(repCode, organCode, beginDate, endDate, formatJson);
            return result == 1 ? "保存成功" : "保存失败";
        } 
            int result = reportFormatService.updateReportFormat(repCode, organCode, beginDate, endDate, formatJson);
            return result == 1 ? "更新成功" : "更新失败";
        
    }

    // 列报表
    @RequestMapping(value = { "preview/{organCode}/{repCode}/{beginDate}/{endDate}", 
            "preview/{repCode}/{beginDate}/{endDate}" }, method = { RequestMethod.POST, RequestMethod.GET })
    public String preview(Model model, 
            @PathVariable(value = "organCode", required = false) String organCode, 
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) throws IOException {
        // Preview first checks that repCode is among the reports the share query returns for this
        // user; if it is not, the notshare view is returned and no format is loaded.
        if(!checkSharePremession(repCode))
            return "/notshare";
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String userName = ps.getPortalInfo("userName");
        model.addAttribute("currentLoginUser", userName);
        // With the three-segment mapping, organCode is null and is passed to the lookup as null.
        ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
        if (null == format) {
            // A missing format stops the request with a RuntimeException that names the report
            // code and dates.
            throw new RuntimeException("该维度[repCode:" + repCode + ",beginDate:" + beginDate + ",endDate" + endDate
                    + "]的报表对应的模板不存在!");
        }
        ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity,"reportFormatId", repCode + "/" + beginDate+"/"+endDate);
        model.addAttribute("reportdata", ReportEntryBuilder.serialize(entity));
        model.addAttribute("organCode", organCode);
        model.addAttribute("repCode", repCode);
        model.addAttribute("beginDate", beginDate);
        model.addAttribute("endDate", endDate);
        return "/report/design/reportview";
    }
    /**
     * 是否拥有预览共享表
     * @param repCode 表code
     * @return
     */
    private boolean checkSharePremession(String repCode) {
        // Builds a query with isPage false and onlyGetCode true, adds the same share conditions as
        // list, collects the "code" of every returned entity and tests repCode for membership. An
        // empty result means no report passes the check.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("isPage", false);
        params.put("onlyGetCode", true);
       PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        ShareService.joinSharePowerToParams(params);
        PageInfo<CommonEntity> page = reportService.queryPageInfo(params);
        List list = new ArrayList();
        Iterator<CommonEntity> iterator = page.getList().iterator();
        while (iterator.hasNext()) {
            CommonEntity ce = iterator.next();
            list.add(ce.get("code"));
        }
        return list.contains(repCode);
    }

    /**
     * Runs the list-report query for the preview page after the same null checks as
     * getReportFormat; all request parameters go to the process under "params".
     */
    @RequestMapping(value = "query/{repCode}/{beginDate}/{endDate}",
            method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public Object query(@RequestParam Map<String, Object> params,  
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) throws Exception {
       String valitResult = Valitation.valit(new Object[][] {
               {"null" , repCode  , "" , "报表编号不能为null"},
               {"null" , beginDate, "" , "开始日期不能为null"},
               {"null" , endDate  , "" , "结束日期不能为null"}});
       if(!valitResult.equals("")){
           return Result.errorResult(valitResult);
       }
       DtoImpl in = new DtoImpl();
       DtoImpl out = new DtoImpl();
       in.put("__processType", Integer.valueOf(0));
       in.put("__csname", "report/reportService");
       in.put("__mdname", "query");
       in.put("repCode", repCode);
       in.put("beginDate", beginDate);
       in.put("endDate", endDate);
       in.put("params", params);
       krmProcessService.doProcess(in, out);
       return Result.dtoResult(out);
    }

    /**
     * Fill page: the stored format gets the same additions as in preview, but no share check is
     * made and only reportdata goes to the model.
     */
    @RequestMapping(value = "fill/{organCode}/{repCode}/{beginDate}/{endDate}", 
            method = { RequestMethod.POST, RequestMethod.GET })
    public String fill(Model model, 
            @PathVariable String organCode, 
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) {
        ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
        ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        ReportEntrySystemParamsHelper.setSystemParams(entity,"reportFormatId", repCode + "/" + beginDate+"/"+endDate);
        model.addAttribute("reportdata", ReportEntryBuilder.serialize(entity));
        return "/report/design/reportfill";
    }

    /**
     * Refill page. The body comes from reportDataService, built from the stored format, the organ
     * and today's date as yyyyMMdd. The path dates are used only to select the format.
     */
    @RequestMapping(value = "refill/{organCode}/{repCode}/{beginDate}/{endDate}", 
            method = { RequestMethod.POST, RequestMethod.GET })
    public String refill(Model model, 
            @PathVariable String organCode, 
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) {
        ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
        ReportEntry entity = reportDataService.getReportBody(organCode,
                new SimpleDateFormat("yyyyMMdd").format(new Date()), format.getReportFormat());
        model.addAttribute("reportdata", ReportEntryBuilder.serialize(entity));
        return "/report/design/reportrefill";
    }

    /**
     * Saves grid values posted as a JSON array of [formula, value] pairs. For example,
     * [["A.B.C","12"],["A.B.D","3"]] becomes a map of A.B.C→12 and A.B.D→3; when a formula
     * repeats, its last value wins.
     */
    @RequestMapping(value = "savedata/{organCode}/{repCode}/{reportDate}", 
            method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public String savedata(Model model, 
            @RequestParam Map<String, Object> params,
            @PathVariable String organCode, 
            @PathVariable String repCode,
            @PathVariable String reportDate) {
        String data = (String) params.get("data");
        JSONArray array = JSON.parseArray(data);
        // A null parse result ends the call with a message before the date check, and an empty
        // reportDate is rejected right after.
        if (array == null) return "无需要保存数据";
        if (StringUtils.isEmpty(reportDate))
            return "保存失败，报表日期为空";

        Map<String, String> updateMap = new HashMap<>();
        for (int i = 0; i < array.size(); i++) {
            JSONArray formulaAndData = array.getJSONArray(i);
            String formula = formulaAndData.getString(0);
            String formulaData = formulaAndData.getString(1);
            updateMap.put(formula, formulaData);
        }
        try {
            // Boolean.valueOf accepts "true" in any letter case, so isImport=TRUE gives mode "1",
            // while a missing value or "yes" gives "0".
            String mode = (params.get("isImport") != null && Boolean.valueOf(params.get("isImport").toString())) ? "1"
                    : "0";
            reportDataService.saveReportData(repCode, organCode, reportDate, updateMap, mode);
        } catch (Exception e) {
            // Any exception from the service is answered with its message as the response text
            // instead of the success text.
            return e.getMessage();
        }
        return "保存成功";
    }

    /**
     * Refill save. Each posted item is a triple [formula, old value, new value], stored per
     * formula as a two-element String array so that the service receives both values.
     */
    @RequestMapping(value = "saveRefillReportdata/{organCode}/{repCode}/{reportDate}",
            method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public Result saveRefillReportdata(Model model, 
            @RequestParam Map<String, Object> params, 
            @PathVariable String organCode,
            @PathVariable String repCode, 
            @PathVariable String reportDate) {
        String data = (String) params.get("data");
        JSONArray array = JSON.parseArray(data);
        Map<String, Object> updateMap = new HashMap<>();
        for (int i = 0; i < array.size(); i++) {
            JSONArray formulaAndData = array.getJSONArray(i);
            String formula = formulaAndData.getString(0);
            String formulaOldData = formulaAndData.getString(1);
            String formulaNewData = formulaAndData.getString(2);
            updateMap.put(formula, new String[] { formulaOldData, formulaNewData });
        }
        // A path segment of the literal text "null" becomes an empty string. For example,
        // /saveRefillReportdata/null/R1/null passes organCode "" and reportDate "".
        organCode = organCode.equals("null") ? "" : organCode;
        reportDate = reportDate.equals("null") ? "" : reportDate;
        try {
            reportDataService.reFillReportData(organCode, reportDate, updateMap);
        } catch (Exception e) {
            // The exception is logged with its stack trace, and the client gets a fixed failure
            // Result without the exception detail.
            logger.error("保存失败!",e);
            return Result.errorResult("保存失败");
        }
        return Result.successResult();
    }

    /**
     * The JSON string and the raw response are handed to reportService, so the service produces
     * the download body; this method writes nothing itself.
     */
    @RequestMapping("exportReport")
    public void exportReport(String jsonString, HttpServletResponse response) throws IOException {
        reportService.exportReport(jsonString, response);
    }

    /**
     * Same hand-off as exportReport, to the service method that exports report info together with
     * formats.
     */
    @RequestMapping("exportReportInfoAndFormat")
    public void exportReportInfoAndFormat(String jsonString, HttpServletResponse response) throws IOException {
        reportService.exportReportInfoAndFormat(jsonString, response);

    }

    /**
     * Imports reports with their formats from an uploaded file. Any exception is printed and
     * returned as an error Result carrying its message.
     */
    @RequestMapping("importReport")
    @ResponseBody
    public Object importReport(MultipartFile file) {
        try {
            reportService.importReportAndFormat(file);
            return Result.successResult();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult(e.getMessage());
        }
    }
    
    
    /**
     * Converts the first sheet of an uploaded Excel file into a ReportEntry for the designer, with
     * cell text, per-cell style classes, row heights, column widths and merged regions. The entry
     * starts with row and column headers, toolbars and the display params set below.
     */
    @RequestMapping("importExcelTemplet")
    @ResponseBody
    public Result importExcelTemplet(MultipartFile file) throws InvalidFormatException, IOException{
        ReportEntry entry = new ReportEntry();
        entry.setColHeaders(true);
        entry.setRowHeaders(true);
        entry.setSheetName("sheet1");
        entry.setToolbars(true);
        
        Map<String, String> params = new HashMap<>();
        params.put("grid", "true"); 
        // The server host is taken from the current request through RequestContextHolder, because
        // this method does not receive the request as a parameter.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String serverHost = ReportEntrySystemParamsHelper.getServerHost(request);
        params.put("serverHost", serverHost);
        params.put("watermark", "true");
        params.put("fixedRowsTop", "0");
        params.put("fixedColumnsLeft", "0");
        params.put("comment", "true");
        params.put("allowExportExcel", "true");
        entry.setParams(params);
        
        DataMeta dataMeta = new DataMeta(entry);
        List<Short> rowHeights = new ArrayList<Short>();
        List<Short> colWidths = new ArrayList<Short>();
        // The workbook is opened by ImportExeclUtil.ImportExecl(file, 0, 1), and only sheet 0 is
        // read from it.
        Workbook wb = ImportExeclUtil.ImportExecl(file, 0, 1);
        Sheet sheet = wb.getSheetAt(0);
        RowColSize rowColSize = new RowColSize();
        Map<String, Style> styleMap = new LinkedHashMap<String,Style>();
        // Walks rows 0 through getLastRowNum inclusive. Null rows are skipped and add no height,
        // so a height's position in the list matches its sheet row only when no earlier row is
        // missing.
        for(int r = 0; r <= sheet.getLastRowNum(); r++){
            Row row =  sheet.getRow(r);
            if(row!=null){
                // Heights are cut to whole points by the short cast, e.g. 15.75 becomes 15.
                short rowHeight = (short) row.getHeightInPoints();
                rowHeights.add(rowHeight);
                rowColSize.setRowHeight(rowHeights);
                // getLastCellNum is one past the last cell index, so c < getLastCellNum reaches
                // every cell. Missing cells keep cellValue "" but are never written into dataMeta.
                for(int c = 0; c < row.getLastCellNum(); c++){
                    Cell cell = row.getCell(c);
                    Object cellValue = "";
                    if(null!=cell){
                        DataFormatter df = new DataFormatter();//序列读取
                        // DataFormatter gives the cell's text as formatted by POI. For cells with
                        // type code 2, that text gets "=" prefixed, so text T reaches the grid as
                        // =T.
                        cellValue = df.formatCellValue(cell);
                        if(cell.getCellType()==2){
                            cellValue = "=" + cellValue;
                        }
                        String buildStyle = "";
                        // XSSF and HSSF styles need different converters; any workbook that is not
                        // an XSSFWorkbook is cast to HSSFWorkbook.
                        if (wb instanceof XSSFWorkbook) {
                            XSSFCellStyle xssfCellStyle = (XSSFCellStyle) cell.getCellStyle();
                            buildStyle = ExcelToJSONConverter.getXSSFStyle(xssfCellStyle);
                        } else {
                            buildStyle = ExcelToJSONConverter.buildStyle((HSSFWorkbook) cell.getSheet().getWorkbook(),
                                    (HSSFCellStyle) cell.getCellStyle());
                        }
                        Style sty = new Style();
                        // The style text is parsed as name:value pairs joined by ';', e.g.
                        // "a:1;b:2" puts a→1 and b→2 into the Style.
                        String[] split = buildStyle.split(";");
                        for(int i=0;i<split.length;i++){
                            String[] split2 = split[i].split(":");
                            sty.put(split2[0], split2[1]);
                        }
                        // The hash of the full style text becomes the class key. Cells whose style
                        // text hashes alike share one styleMap entry, and each cell refers to its
                        // entry through setCssClasses.
                        String hash = HashUtils.toHash(buildStyle);
                        sty.setStyleMapKey(hash);
                        styleMap.put(hash,sty);
                        dataMeta.getRowColumn(r, c).setData(cellValue);
                        dataMeta.getRowColumn(r, c).setCssClasses(hash);
                        // One width is appended per non-null cell, not per column. Each width is
                        // the sheet column width divided by 33 with integer division, e.g. 2048
                        // gives 62, so a 2×3 sheet with all cells present yields six entries.
                        int columnWidth = sheet.getColumnWidth(cell.getColumnIndex());
                        colWidths.add((short) (columnWidth / 33) );
                        rowColSize.setColWidth(colWidths);
                    } 
                }
            }
        }
        try {
            entry.setRowColSize(rowColSize);
            entry.setStyleMap(styleMap);
            entry.setDataMeta(dataMeta);
            // Merged regions become MergeCell records anchored at their top-left cell, with
            // inclusive spans. For example, rows 2–4 by columns 1–3 give row 2, col 1, rowspan 3
            // and colspan 3, and the same spans are set on that top-left grid cell.
            ArrayList<MergeCell> MergeCellList = new ArrayList<MergeCell>();
            List<CellRangeAddress> combineCellList = ImportExeclUtil.getCombineCellList(sheet);
            for (CellRangeAddress cellRangeAddress : combineCellList) {
                MergeCell mergecell = new MergeCell();
                int firstcolumn = cellRangeAddress.getFirstColumn();
                int lastcolumn = cellRangeAddress.getLastColumn();
                int firstRow = cellRangeAddress.getFirstRow();
                int lastRow = cellRangeAddress.getLastRow();
                mergecell.setRow(firstRow);
                mergecell.setCol(firstcolumn);
                mergecell.setRowspan((lastRow - firstRow) + 1);
                mergecell.setColspan((lastcolumn - firstcolumn) + 1);
                // The result of getRowColumn is cast to the json Cell type, which is the type that
                // offers setRowspan and setColspan.
                com.renmefen.report.web.report.model.json.Cell cell = (com.renmefen.report.web.report.model.json.Cell) entry
                        .getDataMeta().getRowColumn(firstRow, firstcolumn);
                cell.setRowspan((lastRow - firstRow) + 1);
                cell.setColspan((lastcolumn - firstcolumn) + 1);
                MergeCellList.add(mergecell);
            }
            entry.setMergeCells(MergeCellList);
            entry.setDataMeta(dataMeta);
            // The serialized entry is wrapped as {reportBody:...} and parsed back with fastjson,
            // which accepts the unquoted key, so the client receives an object rather than a
            // string.
            return Result.successResult(JSONObject.parseObject("{reportBody:"+ReportEntryBuilder.serialize(entry)+"}"));
        } catch (Exception e) {
            // Failures in the merge and serialize steps are logged and answered with an error
            // Result that carries no detail.
            logger.error("导入模板失败",e.getMessage());
            return  Result.errorResult();
        }
        
    }
    
    
    
    
    /**
     * Imports Excel data into a report through the process service. Here organCode is also
     * required, and a validation failure throws a RuntimeException instead of returning an error
     * Result.
     */
    @RequestMapping(value = "importExcelData/{organCode}/{repCode}/{beginDate}/{endDate}",
            method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public Result importExcelData(Model model, 
            MultipartFile file,
            @PathVariable String organCode, 
            @PathVariable String repCode, 
            @PathVariable String beginDate,
            @PathVariable String endDate, 
            @RequestParam Map params) throws Exception {
        String valitResult = Valitation.valit(new Object[][] {
            {"null" , repCode  , "" , "报表编号不能为null"},
            {"null" , organCode, "" , "机构不能为null"},
            {"null" , beginDate, "" , "开始日期不能为null"},
            {"null" , endDate  , "" , "结束日期不能为null"}});
        if(!valitResult.equals("")){
            throw new RuntimeException(valitResult);
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("__processType", Integer.valueOf(0));
        in.put("__csname", "report/reportService");
        in.put("__mdname", "importExcelData"); 
        boolean isExcel2003 = true;
        // 文件名是否是excel2003后缀
        if (file.getOriginalFilename().matches("^.+\\.(?i)(xls)$")) {
            isExcel2003 = true;
        } else {
            isExcel2003 = false;// excel 2007
        }
        ImportExeclUtil importExeclUtil = new ImportExeclUtil();
        // The file is read into rows of cell strings before the process runs, and those rows are
        // forwarded as fileData.
        List<List<String>> fileData = importExeclUtil.read(file.getInputStream(), isExcel2003);
        in.put("fileData",fileData);
        in.put("repCode", repCode);
        in.put("organCode", organCode);
        in.put("beginDate", beginDate);
        in.put("endDate", endDate);
        
        // datas is a JSON array whose first item is forwarded as reportOrgan and whose second as
        // reportDate, e.g. ["O1","D"]; empty strings pass through as empty.
        String datas = (String) params.get("datas");
        JSONArray array = JSON.parseArray(datas);
        in.put("reportOrgan",(array.getString(0)).equals("")?"":array.getString(0));
        in.put("reportDate",(array.getString(1)).equals("")?"":array.getString(1));
        // The StopWatch covers only doProcess, and its summary is logged at info level.
        StopWatch stopWatch = new StopWatch("excel导入耗时------>");
        stopWatch.start();
        krmProcessService.doProcess(in, out);
        stopWatch.stop();
        logger.info(stopWatch.prettyPrint());
        return Result.dtoResult(out);
    }

    /**
     * Picks a popup view by mode. edit, exp, imp, share, collect and add match in any letter case,
     * while edits and getDataMeta must match exactly. The mode is appended as sent, so "Edit"
     * returns report/design/report/report-Edit, and an unknown mode returns
     * report/design/report/report-.
     */
    @RequestMapping(value = "{mode}/showlayer"
                  , method = { RequestMethod.POST, RequestMethod.GET })
    // @ModelAttribute Report report 可以直接和button上的用户数据做一系列的处理
    public String showLayer(@RequestParam Map<String, String> params, 
            Model model, 
            @PathVariable String mode,
            @ModelAttribute Report report, 
            DataSetEntity dataset, 
            String type, 
            String organCode, 
            String code,
            String beginDate,
            String endDate
            ) throws SQLException {
        String path = "report-";
        if (StringUtils.equalsIgnoreCase(mode, "edit")) {
            logger.info("弹窗显示添加字典页面");
            path += mode;
        } else if (StringUtils.equalsIgnoreCase(mode, "exp")) {
            logger.info("弹窗显示添加字典页面（带参数）");
            path += mode;
        } else if (StringUtils.equalsIgnoreCase(mode, "imp")) {
            model.addAttribute("rep", report);
            path += mode;
        } else if (StringUtils.equalsIgnoreCase(mode, "share")) {
            // For share, type "report" puts the bound report into the model and any other type
            // puts the bound dataset; the shareOrganTree system setting goes along with it.
            if (type.equals("report"))
                model.addAttribute("report", report);
            else {
                model.addAttribute("dataset", dataset);
            }
            model.addAttribute("shareOrganTreeConfig", SystemParamsUtils.getSystemParamByKey("report","shareOrganTree"));
            model.addAttribute("type", type);
            path += mode;
        } else if (StringUtils.equalsIgnoreCase(mode, "collect")) {
            model.addAttribute("report", report);
            model.addAttribute("catalogType", "report");
            path += mode;
        } else if (StringUtils.equalsIgnoreCase(mode, "add")) {
            model.addAttribute("rep", report);
            model.addAttribute("frequencyList",this.dictionary.getDictionaryListByType("frequency"));
            model.addAttribute("reportTypeList",this.dictionary.getDictionaryListByType("reportType"));
            path += mode;
        }else if(StringUtils.equals(mode, "edits")){
            // edits loads the stored report by organ, code and dates taken from request parameters
            // and shows the update view.
            Report reportss = reportService.getReport(organCode, code, beginDate, endDate);
            model.addAttribute("report", reportss);
            model.addAttribute("frequencyList",this.dictionary.getDictionaryListByType("frequency"));
            model.addAttribute("reportTypeList",this.dictionary.getDictionaryListByType("reportType"));
            path="report-update";
        }else if(StringUtils.equals(mode, "getDataMeta")){
            // getDataMeta passes the querys and requestUrl parameters to its view as strings.
            model.addAttribute("querys", params.get("querys").toString());
            model.addAttribute("requestUrl", params.get("requestUrl").toString());
            path="report-getDataMeta";
        }
        return BASE_PATH + path;
       
    }
    /**
     * Streams a 259×186 PNG watermark: a white background with the user name and current time
     * drawn in black at y=100.
     */
    @RequestMapping(value = "getWatermark")
    public void createWatermark( HttpServletResponse response) throws IOException {
        response.setHeader("Accept-Ranges","bytes");
        response.setContentType("image/png");
        int width = 259;
        int height = 186;
        BufferedImage buffImg = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = buffImg.createGraphics();
        //设置水印的背景
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        //设置水印的坐标
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        // The text is the user name, "-" and a 19-character timestamp, so its length is the name
        // length plus 20.
        String userNameAndNowDate = ps.getPortalInfo("userName") +"-"+ DateUtils.getDate("yyyy-MM-dd HH:mm:ss");
        // The font size uses integer division. A 6-letter name gives a length of 26, 259/26 = 9,
        // and 9*2-2 = 16 points; longer text gives a smaller font.
        Font font = new Font("Arial", Font.PLAIN,259/userNameAndNowDate.length()*2-2);
        //输出水印图片
        g.setFont(font);
        g.setColor(Color.BLACK);
        g.drawString(userNameAndNowDate, 0, 100);
        // The image is written straight to the response stream after the content type has been
        // set.
        ImageIO.write(buffImg, "png", response.getOutputStream());
    }
    
    /**
     * Builds the Excel export through the process service and streams it. The process output must
     * hold excelBuilder and fileName, which are read without null checks.
     */
    @RequestMapping(value="exportExcel/{repCode}/{beginDate}/{endDate}")
    public void exportExcel(@RequestParam Map<String,Object> params, 
    		@PathVariable String repCode,
			@PathVariable String beginDate,
			@PathVariable String endDate,
            HttpServletResponse response, 
            HttpServletRequest request) throws Exception {
        Valitation.valit( new Object[][] {
            {"null" , repCode  , "" , "报表编号不能为null"},
            {"null" , beginDate, "" , "开始日期不能为null"},
            {"null" , endDate  , "" , "结束日期不能为null"}} );
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("__processType", Integer.valueOf(0));
        in.put("__csname", "report/reportService");
        in.put("__mdname", "exportToExcel");
        in.put("repCode", repCode);
        in.put("beginDate", beginDate);
        in.put("endDate", endDate);
        in.put("params", params);
        krmProcessService.doProcess(in, out);
        ExcelBuilderPoi build = (ExcelBuilderPoi) out.get("excelBuilder");
        String fileName = out.getString("fileName").trim();
    	//解决文件名乱码
    	if(request.getHeader("User-Agent").toLowerCase().indexOf("firefox") > 0){
    		fileName=new String(fileName.getBytes(StandardCharsets.UTF_8), "ISO8859-1");
    	}else{
    		fileName=URLEncoder.encode(fileName,"UTF-8");
    	}
        response.setHeader("Content-Type", "video/x-msvideo");
        // ".xlsx" is appended to the encoded name in the attachment header.
        response.setHeader("Content-disposition", "attachment; filename="+fileName+".xlsx");
        // The builder writes the workbook directly to the response output stream.
        build.write(response.getOutputStream());
    }
    
    
    /**
     * PDF export. The request, the response and printPapersize are placed in the process input, so
     * the process writes the PDF; this method returns nothing.
     */
    @RequestMapping(value="exportPDF/{repCode}/{beginDate}/{endDate}")
    public void exportPDF(@RequestParam Map<String,Object> params,String[] printPapersize, 
    		@PathVariable String repCode,
			@PathVariable String beginDate,
			@PathVariable String endDate,
            HttpServletResponse response, 
            HttpServletRequest request) throws Exception {
        Valitation.valit( new Object[][] {
            {"null" , repCode  , "" , "报表编号不能为null"},
            {"null" , beginDate, "" , "开始日期不能为null"},
            {"null" , endDate  , "" , "结束日期不能为null"}} );
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("__processType", Integer.valueOf(0));
        in.put("__csname", "report/reportService");
        in.put("__mdname", "exportToPdf");
        in.put("repCode", repCode);
        in.put("beginDate", beginDate);
        in.put("endDate", endDate);
        in.put("params", params);
        in.put("request", request);
        in.put("response", response);
        in.put("printPapersize", printPapersize);
        krmProcessService.doProcess(in, out);
    }
    
    /**
     * Returns the report log page; the log data comes later through getReportDataLogs.
     */
    @RequestMapping("reportlogs")
    public String reportlogs(){
        return "report/design/report/report-log";
    }
    
    /**
     * Loads the logs matching the bound filter and sets each one's organ name. The name is read
     * from treeCacheService.getChildrens("", organId, 1) under the organ id key, and the list is
     * returned as JSON text.
     */
    @RequestMapping("logs")
    @ResponseBody
    public Object getReportDataLogs(ReportDataLog reportDataLog){
        List<ReportDataLog> list = this.reportDataLogService.getReportLogByParams(reportDataLog).getList();
        for(ReportDataLog log:list){
            log.setOrganName((String) this.treeCacheService.getChildrens("", log.getOrganId(), 1).get(log.getOrganId()));
        }
        return JSONArray.toJSONString(list);
    }
    
    @RequestMapping("getFormulaLogs")
    @ResponseBody
    public Object getFormulaLogs(String formula, String reportCode, String organCode){
        // Splits the formula on "." and passes its first, second and last parts, so "A.B.C.D"
        // gives A, B, D and "A.B" gives A, B, B.
        String[] formulas = formula.split("\\.");
        List<CommonEntity> result = reportDataLogService.getReportLogByFormula(formulas[0], formulas[1], formulas[formulas.length-1], reportCode, organCode);
        return JSONArray.toJSONString(result);
    }

    /**
     * Pages users other than the logged-in user; when the query yields null, an empty page is
     * returned.
     */
    @RequestMapping("getAllUserExceptLoginUser")
    @ResponseBody
    public PageInfo<CommonEntity> getUsersExceptLoginUser(@RequestParam Map<String,Object> params) throws SQLException{
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        // On the report share page, when the report shareUser system param exists and its
        // isAllUser is "0", users are limited to the organs that treeCacheService.getChildren
        // returns for the configured organTree and the user's organ.
        if(params.get("isReportSharePage")!=null){//分享表
            String value = SystemParamsUtils.getSystemParamByKey("report", "shareUser");
            if(value!=null){
                JSONObject shareUser = JSONObject.parseObject(value);
                if(shareUser.get("isAllUser").toString().equals("0")){//不是所有人
                    List<String> organs = this.treeCacheService.getChildren(shareUser.get("organTree").toString(), ps.getPortalInfo("userOrgan"), 0);
                    params.put("organs", organs);
                }
            }
        }
        // With isUserView the portal's own paged query is used. Otherwise PageHelper.startPage
        // must run right before getUsersExceptLoginUser so that this query is the one that gets
        // paged.
        if(isUserView){
            List<CommonEntity> result = ps.getAllUserExceptLoginUserByPage(params);
            if(result!=null){
                return new PageInfo<CommonEntity>(result);
            }else {
                return new PageInfo<CommonEntity>(new ArrayList<CommonEntity>());
            }
            
        }else {
            PageHelper.startPage(params);
            List<CommonEntity> result = ps.getUsersExceptLoginUser(params);
            if(result!=null){
                return new PageInfo<CommonEntity>(result);
            }else {
                return new PageInfo<CommonEntity>(new ArrayList<CommonEntity>());
            }
        }
       
       
    }

    @RequestMapping("listForRoles")
    @ResponseBody
    public PageInfo<CommonEntity> getAllRoles(@RequestParam Map<String,Object> params){
        // PageHelper.startPage applies to the next query made on this thread, which here is
        // ps.getAllRoles.
        PageHelper.startPage(params);
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        return new PageInfo<CommonEntity>(ps.getAllRoles(params));
    }
    
    @RequestMapping("hasDrillingStorage")
    @ResponseBody
    public Object hasDrillingStorage(String formula) throws Exception{
        // A null formula throws a RuntimeException with the validation message; otherwise formula
        // is forwarded to the process under __mdname hasDrillingStorage.
        String valitResult = Valitation.valit( new Object[][] {
            {"null" , formula  , "" , "公式不能为null"}} );
        if(!valitResult.equals("")){
            throw new RuntimeException(valitResult);
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("__processType", Integer.valueOf(0));
        in.put("__csname", "report/reportService");
        in.put("__mdname", "hasDrillingStorage");
        in.put("formula", formula);
        krmProcessService.doProcess(in, out);
        return Result.dtoResult(out);
    }
    
    /**
     * Drill page. The three values are bound as model attributes and validated, and a failure
     * returns the view named "error". organCode goes to the process under the key "organ", and
     * every entry of out becomes a model attribute.
     */
    @RequestMapping("dataDrilling")
    public String dataDrilling(@ModelAttribute("formula") String formula,@ModelAttribute("organCode") String organCode,@ModelAttribute("date") String date,Model model) throws Exception{
        String valitResult = Valitation.valit( new Object[][] {
            {"null" , formula  , "" , "公式不能为null"},
            {"null" , organCode  , "" , "机构不能为null"},
            {"null" , date  , "" , "日期不能为null"}} );
        if(!valitResult.equals("")){
            return "error";
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("__processType", Integer.valueOf(0));
        in.put("__csname", "report/reportService");
        in.put("__mdname", "dataDrilling");
        in.put("formula", formula);
        in.put("organ", organCode);
        in.put("date", date);
        krmProcessService.doProcess(in, out);
        model.addAllAttributes(out.getMap());
        return BASE_PATH + "report-dataDrilling";
    }
    
    /**
     * reportCodes is a comma-separated list split into an array, e.g. "R1,R2" becomes ["R1","R2"];
     * every entry of out becomes a model attribute for the dataMap page.
     */
    @RequestMapping("dataMap")
    public String dataMap(String reportCodes,Model model) throws Exception{
        String valitResult = Valitation.valit( new Object[][] {
            {"null" , reportCodes  , "" , "报表编号不能为null"}} );
        if(!valitResult.equals("")){
            return "error";
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("__processType", Integer.valueOf(0));
        in.put("__csname", "report/reportService");
        in.put("__mdname", "dataMap");
        in.put("reportCodes", reportCodes.split(","));
        krmProcessService.doProcess(in, out);
        model.addAllAttributes(out.getMap());
        return BASE_PATH + "report-dataMap";
    }
    
    /**
     * Reports whether a code is free: true when selectByPrimaryKey finds nothing for it, false
     * when a report with that code exists.
     */
    @RequestMapping("valiDateCode")
    @ResponseBody
    public Object valiDateCode(String code){
        Report report = (Report) reportService.selectByPrimaryKey(code);
        if(report!=null)
            return false;
        else
            return true;
    }
    
    /**
     * Returns the share report tree serialized as JSON text.
     */
    @RequestMapping("getShareReports")
    @ResponseBody
    public Object getShareReports(){
        return JSONArray.toJSONString(reportService.getShareReportsTree());
    }
    
    /**
     * 获取列报表查询项
     * @param params
     * @param repCode 报表编号
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "getQuerys/{repCode}/{beginDate}/{endDate}",
            method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public Object getQuerys(@RequestParam Map<String, Object> params,  
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) throws Exception {
       // The null checks match those in query; the three path values go to the process under
       // __mdname getQuerys.
       String valitResult = Valitation.valit(new Object[][] {
               {"null" , repCode  , "" , "报表编号不能为null"},
               {"null" , beginDate, "" , "开始日期不能为null"},
               {"null" , endDate  , "" , "结束日期不能为null"}});
       if(!valitResult.equals("")){
           return Result.errorResult(valitResult);
       }
       DtoImpl in = new DtoImpl();
       DtoImpl out = new DtoImpl();
       in.put("__processType", Integer.valueOf(0));
       in.put("__csname", "report/reportService");
       in.put("__mdname", "getQuerys");
       in.put("repCode", repCode);
       in.put("beginDate", beginDate);
       in.put("endDate", endDate);
       krmProcessService.doProcess(in, out);
       return Result.dtoResult(out);
    }
    
    /**
     * 获取dataMeta等信息
     * @param params 预览时查询参数
     * @param repCode 报表编号
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @return
     */
    @RequestMapping(value = "getDataMeta/{repCode}/{beginDate}/{endDate}")
    @ResponseBody
    public Object getDataMeta(@RequestParam Map<String, Object> params,  
            @PathVariable String repCode,
            @PathVariable String beginDate, 
            @PathVariable String endDate) {
       // The null checks match those in query, and all query parameters are forwarded under
       // "params" so that the data meta follows the preview's current filter.
       String valitResult = Valitation.valit(new Object[][] {
               {"null" , repCode  , "" , "报表编号不能为null"},
               {"null" , beginDate, "" , "开始日期不能为null"},
               {"null" , endDate  , "" , "结束日期不能为null"}});
       if(!valitResult.equals("")){
           return Result.errorResult(valitResult);
       }
       DtoImpl in = new DtoImpl();
       DtoImpl out = new DtoImpl();
       in.put("__processType", Integer.valueOf(0));
       in.put("__csname", "report/reportService");
       in.put("__mdname", "getDataMeta");
       in.put("repCode", repCode);
       in.put("beginDate", beginDate);
       in.put("endDate", endDate);
       in.put("params", params);
       krmProcessService.doProcess(in, out);
       return Result.dtoResult(out);
    }
}
