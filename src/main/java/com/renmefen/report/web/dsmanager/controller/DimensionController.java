/*
 * Spring MVC handlers under report/dimension maintain the dimension (subject) rows of an index
 * set: they list them, check for existing codes, add or update, delete singly or in batches, save
 * ordering and import from uploaded files. Request parameters arrive as a map and go on to
 * DimensionService, except the unpaged list, which goes straight to DimensionMapper.
 * initDimensionInfo turns a form map into the DimensionEntity used by the add-or-update path.
 * getRows first resolves the report format for a report code and date range, so that the query is
 * limited to that format's index sets. Most write handlers catch service exceptions and answer
 * with a Result error object.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.design.model.ReportFormat;
import com.renmefen.report.web.design.service.ReportFormatService;
import com.renmefen.report.web.dsmanager.mapper.DimensionMapper;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.DimensionEntity;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.DimensionService;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 * 描述：维度(科目)信息
 * </pre>
 */
@Controller
@RequestMapping("report/dimension")
public class DimensionController extends BaseController {

    /**
     * Returned by getBaseUrl to the base class.
     */
    public static final String BASE_URL = "/dimension";

    /**
     * Prefix of the view name returned by sort, also handed to the base class by getBasePath.
     */
    private static final String BASE_PATH = "report/dsmanager/dataset/";

    @Resource
    private DimensionService dimensionService;

    /**
     * Used only by the unpaged branch of the list handler; the paged branch goes through the
     * service.
     */
    @Resource
    private DimensionMapper dimensionMapper;

    @Resource
    private DataSetService dataSetService;

    /**
     * Used only by getRows, to find the report format whose index sets limit the query.
     */
    @Resource
    private ReportFormatService reportFormatService;

    /**
     *
     * <pre>
     * 获取维度(科目)表A列 所有记录
     * </pre>
     *
     * @param params
     */
    @RequestMapping("/getRows")
    @ResponseBody
    public Object getRows(@RequestParam Map<String, Object> params) {

        // repcode, startDate and endDate are required; a missing key throws before the try, so the
        // caller gets an exception rather than an empty result.
        String repCode = params.get("repcode").toString();
        String beginDate = params.get("startDate").toString();
        String endDate = params.get("endDate").toString();
        ReportFormat format = reportFormatService.findReportFormat(repCode, beginDate, endDate);
        ReportEntry rfe = ReportEntryBuilder.deserializer(format.getReportFormat());
        // Quotes each index-set code and joins them with commas, e.g. codes A1 and B2 become
        // 'A1','B2'; the text reaches the service through params as indexSetCodes.
        String indexSetCodes = "'" + StringUtils.join(rfe.getIndexSets(), "','") + "'";
        List<DimensionEntity> dimensionList = null;
        try {
            params.put("indexSetCodes", indexSetCodes);
            dimensionList = dimensionService.getRows(params);
        } catch (Exception e) {
            // A service failure is only printed and leaves dimensionList null, so the response is
            // the JSON form of null rather than an error Result.
            e.printStackTrace();
        }
        return JSONArray.toJSON(dimensionList);
    }

    /*
     * 新增或修改维度(科目)信息
     */
    @RequestMapping("addOrUpdateDimension")
    @ResponseBody
    public Object addOrUpdateDimension(@ModelAttribute("params") Map<String, Object> params) {
        // type is read outside the try and passed unchanged to the service (keep passes "update");
        // a missing type throws instead of producing an error Result.
        String type = params.get("type").toString();
        try {
            logger.info("-----新增/修改 维度(科目)信息-----");

            DimensionEntity dimensionEntity = initDimensionInfo(params);
            dimensionService.addOrUpdateDimensioInfo(dimensionEntity, type);
        } catch (Exception e) {
            logger.error("新增或修改维度(科目)信息错误", e);
            // catch 发生错误时 处理异常结果
            return Result.errorResult();
        }
        return Result.successResult();
    }

    /*
     * 查询维度(科目)信息
     */
    @RequestMapping("list")
    @ResponseBody
    public Object getDimensionList(@ModelAttribute("params") Map<String, Object> params) {
        // 指定 isall 时不分页，返回全部记录
        if (params.get("isall") != null) {
            // Any non-null isall value, even false, takes this branch.
            return JSONArray.toJSON(dimensionMapper.getDimensionList(params));
        }
        logger.info("-----分页查询维度(科目)信息-----");
        return JSONArray.toJSON(dimensionService.getDimensionList(params));
    }

    /*
     * 删除维度(科目)信息
     */
    @RequestMapping("delete")
    @ResponseBody
    public Object delDimension(@ModelAttribute("params") Map<String, Object> params) {
        try {
            logger.info("-----删除科目(维度)信息-----");
            dimensionService.delDimensionByCode(params);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Result.errorResult();
        }
        return Result.successResult();
    }

    /*
     * 打开排序界面
     */
    @RequestMapping("sort")
    public String sort(@ModelAttribute("params") Map<String, Object> params, Model model) {

        // The data set is looked up with the whole request map; indexset_code and typeName are
        // then required, or toString throws.
        DataSetEntity dataSetEntity = dataSetService.getDataSetByCode(params);
        model.addAttribute("dataset", dataSetEntity);
        model.addAttribute("indexset_code", params.get("indexset_code").toString());
        model.addAttribute("typeName", params.get("typeName").toString());
        return BASE_PATH + "dataset-dimension-sort";
    }

    /*
     * 保存排序结果
     */
    @RequestMapping("keepdimensionp")
    @ResponseBody
    public Object keep(@ModelAttribute("params") Map<String, Object> params, Model mode) {
        logger.info("-----保存指标代码配置-----");
        // alldimensionp must be a JSON array of objects; it is parsed before the try, so malformed
        // JSON propagates as an exception instead of an error Result.
        JSONArray jsonarray = JSONArray.parseArray(params.get("alldimensionp").toString());
        try {
            Iterator<Object> iterator = jsonarray.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = (JSONObject) iterator.next();
                DimensionEntity dimensionEntity = new DimensionEntity();
                // The posted dates are stored only as the old_ dates, with no new begin or end
                // date set, so each update carries the row's period alongside its new item_order.
                dimensionEntity.setOld_begin_date(jsonObject.getString("begin_date"));
                dimensionEntity.setOld_end_date(jsonObject.getString("end_date"));
                dimensionEntity.setCode(jsonObject.getString("code"));
                dimensionEntity.setItem_order(jsonObject.getInteger("item_order"));
                dimensionEntity.setIndexset_code(jsonObject.getString("indexset_code"));
                // Each row is updated in its own service call; if one fails, the loop stops, later
                // rows are not sent and an error Result is returned.
                dimensionService.addOrUpdateDimensioInfo(dimensionEntity, "update");
            }
        } catch (Exception e) {
            return Result.errorResult();
        }
        return Result.successResult();
    }

    /**
     * 检测科目是否存在
     * 
     * @param params
     * @return
     */
    @RequestMapping("checkDimension")
    @ResponseBody
    public Boolean checkDimension(@ModelAttribute("params") Map<String, Object> params) {
        DimensionEntity dimension = dimensionService.getDimensionByCodeAndIndexsetCode(params.get("indexset_code")
                .toString(), params.get("code").toString());
        // true means no dimension with this code exists in the index set, so the code is free to
        // use.
        if (dimension == null) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 批量删除维度
     */
    @RequestMapping("delDimensionBatch")
    @ResponseBody
    public Object delDimensionBatch(String[] dimensionCodes, String indexCode) {
        try {
            // A null dimensionCodes array makes Arrays.asList throw inside the try, so the caller
            // gets an error Result.
            dimensionService.delDimensionBatch(indexCode, Arrays.asList(dimensionCodes));
        } catch (Exception e) {
            return Result.errorResult();
        }
        return Result.successResult();
    }

    /*
     * 数据集导入维度(科目)信息
     */
    @RequestMapping("importDimension")
    @ResponseBody
    public Object importDimension(MultipartFile file, String indexCode) {
        try {
            dimensionService.importDimension(file, indexCode);
        } catch (Exception e) {
            // The exception message is passed back in the error Result.
            return Result.errorResult(e.getMessage());
        }
        return Result.successResult();
    }

    /**
     * 指标集导入维度（科目）信息
     * 
     * @param file
     * @param indexCode
     * @return
     * @throws IOException
     */
    @RequestMapping(value = "importForExcel")
    @ResponseBody
    public Object importForExcel(MultipartFile file, String indexCode) throws IOException {
        try {
            dimensionService.importForExcel(file, indexCode);
        } catch (Exception e) {
            return Result.errorResult(e.getMessage());
        }
        return Result.successResult();
    }

    /**
     * Builds the entity for addOrUpdateDimension; indexset_code, code, begin_date, end_date,
     * item_name and frequency are required, since toString on a missing value throws.
     */
    public DimensionEntity initDimensionInfo(Map<String, Object> params) {
        DimensionEntity dimensionEntity = new DimensionEntity();

        // 数据集 代码
        dimensionEntity.setIndexset_code(params.get("indexset_code").toString());
        // 科目代码
        dimensionEntity.setCode(params.get("code").toString());
        // 起止日期，去掉分隔符
        dimensionEntity.setBegin_date(params.get("begin_date").toString().replace("-", ""));
        // Removing the dashes turns a dashed year-month-day value into digits only; the old_ dates
        // below are copied without this step.
        dimensionEntity.setEnd_date(params.get("end_date").toString().replace("-", ""));
        // 科目名称
        dimensionEntity.setItem_name(params.get("item_name").toString());
        // 频度
        dimensionEntity.setFrequency(params.get("frequency").toString());
        // 状态
        if (params.get("status") != null) {
            // A non-numeric status throws NumberFormatException; an absent status defaults to 1.
            dimensionEntity.setStatus(Integer.valueOf(params.get("status").toString()));
        } else {
            dimensionEntity.setStatus(1);
        }
        // 科目属性
        dimensionEntity.setItem_type1(params.get("item_type1") != null ? params.get("item_type1").toString() : "");
        // Absent item_type values, like item_type1 above, are stored as empty strings rather than
        // null.
        dimensionEntity.setItem_type2(params.get("item_type2") != null ? params.get("item_type2").toString() : "");
        dimensionEntity.setItem_type3(params.get("item_type3") != null ? params.get("item_type3").toString() : "");
        dimensionEntity.setItem_type4(params.get("item_type4") != null ? params.get("item_type4").toString() : "");
        dimensionEntity.setItem_type5(params.get("item_type5") != null ? params.get("item_type5").toString() : "");

        // 此字段：为了方便起点和结束时间修改
        if (params.get("old_begin_date") != null)
            dimensionEntity.setOld_begin_date(params.get("old_begin_date").toString());
        // The old_ dates stay null when not posted and, unlike begin_date and end_date, keep any
        // dashes.
        if (params.get("old_end_date") != null)
            dimensionEntity.setOld_end_date(params.get("old_end_date").toString());
        return dimensionEntity;
    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }
}
