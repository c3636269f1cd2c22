/*
 * Serves the pages and JSON endpoints for managing data sets, each identified by an indexset_code.
 * Page handlers fill the Spring Model with dictionary lists and return a template name under
 * BASE_PATH. JSON handlers read request fields from the "params" map and call DataSetService, plus
 * the metric, dimension, data model and storage services where needed. Create and update both go
 * through initDataSetInfo, which builds a DataSetEntity and stamps it with the current portal
 * user. The add/update, delete and import endpoints catch any exception and reply with
 * Result.errorResult, so callers see an error body rather than a server error.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.SysRole;
import com.renmefen.common.model.SysUser;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.ResponseUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.dictionary.model.DictionaryEntity;
import com.renmefen.report.web.dictionary.service.DictionaryService;
import com.renmefen.report.web.dsmanager.mapper.StorageMapper;
import com.renmefen.report.web.dsmanager.model.DataModelEntity;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.DimensionEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.service.DataModelService;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.DimensionService;
import com.renmefen.report.web.dsmanager.service.MetricService;
import com.renmefen.report.web.util.DictionaryUtil;
import com.renmefen.report.web.util.DsmanagerUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 数据集 Controller
 *
 */
@Controller
@RequestMapping("report/dataset")
public class DataSetController extends BaseController {
    
    /**
     * Returned to BaseController through getBaseUrl; it is not the prefix of this controller's own
     * mappings, which is report/dataset.
     */
    public static final String BASE_URL = "/dataset";

    /**
     * Prefix for every view name returned here, so "dataset" resolves to
     * report/dsmanager/dataset/dataset.
     */
    private static final String BASE_PATH = "report/dsmanager/dataset/";

    @Resource
    private DataSetService dataSetService;
    
    @Resource
    private DimensionService  dimensionService;
    
    @Resource
    private MetricService metricService;
    
    @Resource
    private DataModelService dataModelService;
    
    /**
     * Used directly, not through a service, only by getModelAndStoage to read the storages of a
     * data model.
     */
    @Resource
    private StorageMapper storageMapper;
    
    @Resource
    private DictionaryService dictionaryService;
    
    /**
     * Supplies the dictionary lists by type (frequency, indexsettype) and the per-class groups
     * that the pages render as selects.
     */
    @Autowired
    private DictionaryUtil dictionary;
    
    @Autowired
    private DsmanagerUtil dsmanager;

    // 跳转到数据集管理页面
    @RequestMapping
    public String toDataSet(Model model) {
        logger.info("跳转到数据集管理页面");

        // The frequency list and loginUserId are what the shared dataset template needs on first
        // load; the rows themselves come later from the list endpoint.
        model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency")); // 频率
        model.addAttribute("typeName", "指标");
        
        // The portal service is fetched by bean name from the context on each request rather than
        // injected; its userName is the logged-in user.
        model.addAttribute("loginUserId", ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));

        return BASE_PATH + "dataset";
    }
    
    // 跳转到数据集管理页面
    @RequestMapping("data")
    public String toDataSetThen(Model model) {
        logger.info("跳转到数据集管理页面");

        model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency")); // 频率
        // Same template and model as toDataSet; only the typeName label differs, so one page
        // serves both entry points.
        model.addAttribute("typeName", "数据");
        
        model.addAttribute("loginUserId", ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));

        return BASE_PATH + "dataset";
    }
    
    @RequestMapping("addOrUpdateDataSet")
    @ResponseBody
    public Object addDataSet(@ModelAttribute("params") Map<String, Object> params) {
        try {
            // The entity is built before "type" is read, so a missing required field fails first.
            // A missing "type" makes toString throw a NullPointerException. Either way the catch
            // logs it and returns errorResult.
            DataSetEntity dataSetEntity = this.initDataSetInfo(params); // 初始化DataSetEntity实体
            String type=params.get("type").toString();
            // The request's type value is passed unchanged to the service, which handles both the
            // add and the update case behind this single endpoint.
            dataSetService.addOrUpdateDataSetInfo(dataSetEntity, type);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return Result.errorResult();
        }
        return Result.successResult();
    }

    @RequestMapping("list")
    @ResponseBody
    public Object getDataSetList(@ModelAttribute("params") Map<String, Object> params) {
        logger.info("------分页查询指标集相关信息------");
        // Runs before the query so that whatever share-visibility conditions it puts into params
        // are applied by getDataSetList.
        ShareService.joinSharePowerToParams(params);
        return JSONArray.toJSON(dataSetService.getDataSetList(params));
    }
    
    @RequestMapping("delete")
    @ResponseBody
    public Object delDataSet(@ModelAttribute("params") Map<String, Object> params){
        try{
            logger.info("-----执行删除指标集操作-----");
            // The data set is deleted first, and then the metrics and dimensions that belong to
            // it. They are linked only by indexset_code, so the same request value keys all three
            // deletes.
            dataSetService.deleteDataSet(params);
            // 删除该指标集下的度量与维度
            MetricEntity metric = new MetricEntity();
            metric.setIndexset_code(params.get("indexset_code").toString());
            metricService.delete(metric);
            
            DimensionEntity dimension = new DimensionEntity();
            dimension.setIndexset_code(params.get("indexset_code").toString());
            dimensionService.delete(dimension);
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            return Result.errorResult();
        }
        return Result.successResult();
    }
    
    @RequestMapping("getModelAndStoage")
    @ResponseBody
    public Object getModelAndStoage(@ModelAttribute("params") Map<String, Object> params){
        Map<String, Object> result = new HashMap<String, Object>();
        // Three lookups run in a chain: data set by request params, then its modelCode to the data
        // model, then storages filtered by that model's code and the request's dscode. With no try
        // block, a missing data set or model makes the dereference throw out of the handler.
        DataSetEntity dataset =dataSetService.getDataSetByCode(params);
        DataModelEntity datamodel = dataModelService.getModelCode(dataset.getModelCode());
        Map<String,Object> storageParam = new HashMap<String,Object>();
        storageParam.put("modelCode", datamodel.getModelCode());
        storageParam.put("dscode", params.get("dscode"));
        List<StorageEntity> storages =storageMapper.getStorage(storageParam);
        result.put("datamodel", datamodel);
        // The reply is a map with two keys, datamodel (one entity) and storages (a list), which
        // the page reads by name.
        result.put("storages", storages);
        return result;
    }

    @RequestMapping("checkIndexSetCode")
    @ResponseBody
    public Boolean checkIndexSetCode(String indexset_code) {
        logger.info("校验指标集编码是否存在!");

        // indexset_code is bound by name from the request parameter, and the service's Boolean
        // becomes the response body as is.
        Boolean checkIndexSetCode = dataSetService.checkIndexSetCode(indexset_code);

        return checkIndexSetCode;
    }


    /**
     * The mode path segment picks which dialog template to render, each with its own model data.
     * StringUtils.equals tolerates null, and any unknown mode falls through to user-detail at the
     * end.
     */
    @RequestMapping(value = "{mode}/showlayer", method = RequestMethod.POST)
    public String showlayer(@PathVariable("mode") String mode, @ModelAttribute("params") Map<String, Object> params, Model model) {
        SysUser user = null;
        List<SysRole> roles = null;
        if (StringUtils.equals("management", mode)) {
            logger.info("跳转到指标管理页面");
            DataSetEntity dataSetEntity = dataSetService.getDataSetByCode(params);
            model.addAttribute("dataset", dataSetEntity);
            model.addAttribute("indexset_code", params.get("indexset_code").toString());
            model.addAttribute("indexsetList", dictionary.getDictionaryListByType("indexsettype")); // 指标集分类
            model.addAttribute("datamodelList", dsmanager.getDataModelList());// 数据模型
            model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency")); // 频率
            model.addAttribute("typeName", params.get("typeName"));
            List<Map<String, Object>> topClassNameAndId = new ArrayList<Map<String, Object>>();
            // The list goes into the model before it is filled; the model keeps the same
            // reference, so the entries added in the loop below still reach the view.
            model.addAttribute("topClassNameAndId", topClassNameAndId);
            for (DictionaryEntity dic : dictionaryService.getDictionarysByType("class")) {
                // Top-level class entries are those with a null parentId; each becomes an {id,
                // name} map for the page.
                if (dic.getParentId() == null) {
                    Map<String, Object> dicMap = new HashMap<String, Object>();
                    dicMap.put("id", dic.getDicid());
                    dicMap.put("name", dic.getDicname());
                    topClassNameAndId.add(dicMap);
                }
            }

            return BASE_PATH + "dataset-management";
        } else if (StringUtils.equals("dimension", mode)) {
            logger.info("跳转到新增指标代码界面");
            model.addAttribute("indexset_code", params.get("indexset_code").toString());
            List<List<DictionaryEntity>> classList = new ArrayList<List<DictionaryEntity>>();
            for (DictionaryEntity dic : dictionaryService.getDictionarysByType("class")) {
                if (dic.getParentId() == null) {
                    // Adds one inner list per top-level class, built from that class's dicid, so
                    // classList has as many groups as there are root classes, in dictionary order.
                    classList.add(dictionary.getClassByType(dic.getDicid()));
                }
            }
            model.addAttribute("classList", classList);
            model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency")); // 频率
            return BASE_PATH + "dataset-dimension";
        } else if (StringUtils.equals("metric", mode)) {
            logger.info("跳转到增度量界面页面");
            model.addAttribute("indexset_code", params.get("indexset_code").toString());
            return BASE_PATH + "dataset-metric";
        } else if (StringUtils.equals("add", mode)) {
            logger.info("跳转到增加指标集集页面");
            model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency")); // 频率
            model.addAttribute("indexsetList", dictionary.getDictionaryListByType("indexsettype")); // 指标集分类
            model.addAttribute("datamodelList", dsmanager.getDataModelList());// 数据模型
            return BASE_PATH + "dataset-add";
        } else if (StringUtils.equals("update", mode)) {
            DataSetEntity dataSetEntity = dataSetService.getDataSetByCode(params);
            model.addAttribute("dataset", dataSetEntity);
            model.addAttribute("indexsetList", dictionary.getDictionaryListByType("indexsettype")); // 指标集分类
            model.addAttribute("datamodelList", dsmanager.getDataModelList());// 数据模型
            model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency")); // 频率
            model.addAttribute("typeName", params.get("typeName"));
            return BASE_PATH + "dataset-update";
        } else if (StringUtils.equals("dimensionupdate", mode)) {
            logger.info("跳转到编辑维度页面");
            // The dimension is loaded from the request params, and then the same grouped class
            // list as in the dimension mode is rebuilt for the edit form.
            DimensionEntity dimensionEntity = dimensionService.getDimensionByCode(params);
            List<List<DictionaryEntity>> classList = new ArrayList<List<DictionaryEntity>>();
            for (DictionaryEntity dic : dictionaryService.getDictionarysByType("class")) {
                if (dic.getParentId() == null) {
                    classList.add(dictionary.getClassByType(dic.getDicid()));
                }
            }
            model.addAttribute("dimension", dimensionEntity);
            model.addAttribute("classList", classList);
            model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency")); // 频率
            return BASE_PATH + "dataset-dimension-update";
        } else if (StringUtils.equals("metricupdate", mode)) {
        	logger.info("跳转到编辑度量页面");
        	 //根据参数查询度量数据
            MetricEntity metricEntity=metricService.getMetricByCode(params);
        	model.addAttribute("metric", metricEntity);
        	return BASE_PATH +"dataset-metric-update";
		}

        // Fallback for any mode not matched above.
        return BASE_PATH + "user-detail";
    }

    @RequestMapping(value = "/getIndexSetCode", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public String getIndexSetCode(@RequestParam Map<String, Object> params, Model model) {
        // Accepts GET and POST with plain request parameters. The service result is serialized to
        // a JSON string by fastjson, and a missing indexSetCode makes toString throw.
        String indexSetCode = JSONArray.toJSONString(dataSetService.getIndexSetCode(params.get("indexSetCode").toString()));
        return indexSetCode;
    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }

    /**
     * 数据集导出
     */
    @RequestMapping("toExport")
    public ResponseEntity<byte[]> exportDataModel(String jsonString,String fileName) throws IOException {
        // Passes the client-supplied JSON text and file name straight to ResponseUtils.download,
        // which builds the byte response; nothing is read from the database here.
        return ResponseUtils.download(jsonString, fileName);
    }

    /**
     * 数据集导入
     */
    @RequestMapping("importDataSet")
    @ResponseBody
    public Object importDataSet(MultipartFile file){
        try {
            // Any failure during import is returned to the client as its exception message; it is
            // not logged here.
            dataSetService.importDateSet(file);
        } catch (Exception e) {
            return Result.errorResult(e.getMessage());
        }
        return Result.successResult();
    }

    @RequestMapping(value = "getDataSetsFileds", method = RequestMethod.POST)
    @ResponseBody
    public Object getDataSetsFileds(String codes) {
        try {
            // codes is passed through as received. On failure the stack trace is printed and the
            // body is null instead of a Result.
            return dataSetService.getDataSetsFileds(codes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 初始化数据集实体
     */
    public DataSetEntity initDataSetInfo(Map<String, Object> params) throws ParseException {
        // Creator fields come from the portal session, not the request, so a client cannot set
        // them.
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");

        DataSetEntity dataSetEntity = new DataSetEntity();
        // Every key read with toString here must be present; a missing one throws a
        // NullPointerException, which addDataSet turns into errorResult.
        dataSetEntity.setIndexsetCode(params.get("indexset_code").toString());
        // Hyphens are stripped, so a date sent as yyyy-MM-dd is stored as yyyyMMdd.
        dataSetEntity.setBeginDate(params.get("begin_date").toString().replace("-", ""));
        dataSetEntity.setEndDate(params.get("end_date").toString().replace("-", ""));
        dataSetEntity.setIndexsetName(params.get("indexset_name").toString());
        dataSetEntity.setFrequency(params.get("frequency").toString());
        dataSetEntity.setDescription(params.get("description").toString());
        dataSetEntity.setIndexsetType(params.get("indexset_type").toString());
        dataSetEntity.setModelCode(params.get("model_code").toString());
        dataSetEntity.setCreateOrgan(ps.getPortalInfo("userOrgan"));
        dataSetEntity.setCreateUser(ps.getPortalInfo("userName"));
        // The old dates are optional and kept exactly as sent, without stripping hyphens; when
        // absent the fields stay unset.
        if (params.get("old_begin_date") != null) {
            dataSetEntity.setOldBeginDate(params.get("old_begin_date").toString());
        }
        if (params.get("old_end_date") != null) {
            dataSetEntity.setOldEndDate(params.get("old_end_date").toString());
        }

        return dataSetEntity;
    }

}
