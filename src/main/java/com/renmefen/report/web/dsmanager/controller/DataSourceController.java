/*
 * Serves the pages and JSON endpoints for managing data source connection definitions, keyed by
 * dscode. It covers add/update, list, connection test, delete, code check, import and export.
 * initDataSourceEntity turns the request map into a DataSourceEntity: connection fields are
 * required, pool settings are optional numbers, and the creator is stamped from the portal
 * session. Both the save and the connection-test endpoints depend on it. showlayer chooses the
 * add, edit or share dialog template from the mode path segment.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.SystemParamsUtils;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.util.DictionaryUtil;

import java.sql.SQLException;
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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 类DataSourceController.java的实现描述：数据源管理
 *
 */
@Controller
@RequestMapping("report/datasource")
public class DataSourceController extends BaseController{
    
    /**
     * Returned to BaseController through getBaseUrl; the controller's own mappings use
     * report/datasource.
     */
    public static final String BASE_URL= "/datasource";

    /**
     * Prefix for the templates returned here, except for the share dialog, which uses a
     * design-module template.
     */
    private static final String BASE_PATH = "report/dsmanager/datasource/";

    @Resource
    private DataSourceService dataSourceService;

    
    /**
     * Provides the datasourcetype dictionary list used to fill the type select on the management,
     * add and edit pages.
     */
    @Autowired
    private DictionaryUtil dictionary;
    
    @RequestMapping("exportDataSource")
    public ResponseEntity<byte[]> exportDataSource(String jsonString,String fileName){
        // A static call on DataSourceService, so the injected instance is not involved; the JSON
        // text and file name come straight from the request.
        return DataSourceService.exportDataSource(jsonString,fileName);
    }

    @RequestMapping("importDataSource")
    @ResponseBody
    public Object importDataSource(MultipartFile file){
        try {
            // On failure the stack trace is printed and the exception message goes back to the
            // client inside errorResult.
            dataSourceService.importDataSource(file);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult(e.getMessage());
        }
        return Result.successResult();
    }


    /**
     * 进入数据源管理界面
     */
    @RequestMapping
    public String goAddDataSource(@ModelAttribute("params") Map<String, Object> params, Model model) {
        logger.info("进入数据源管理界面");
        model.addAttribute("datatypes", dictionary.getDictionaryListByType("datasourcetype"));
        // createBy is the portal userName, looked up by bean name on each request.
        model.addAttribute("createBy", ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
        return BASE_PATH + "datasource";
    }

    /**
     * 新增或更新数据源信息
     */
    @RequestMapping("/addOrUpdateDataSource")
    @ResponseBody
    public Object addOrUpdateDataSource(@ModelAttribute("params") Map<String, Object> params) {
        logger.info("开始新增数据源信息");
        try {
            DataSourceEntity datasource = this.initDataSourceEntity(params);
            // Only an exact "add" adds a record; any other value, such as "edit" or a typo, is
            // treated as an update. A missing type throws and is caught below.
            if(params.get("type").toString().equals("add")){
                dataSourceService.addOrUpdateDataSourceInfo(datasource,"add");
            }else{
                dataSourceService.addOrUpdateDataSourceInfo(datasource,"update");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return Result.errorResult(e.getMessage());
        }
        return Result.successResult();
    }
    
    @RequestMapping("list")
    @ResponseBody
    public Object list(@ModelAttribute("params") Map<String, Object> params){
        logger.info("进入数据源列表界面");
        PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
        // Called before the query so that any share-visibility conditions it puts into params
        // limit the rows returned.
        ShareService.joinSharePowerToParams(params);
        return JSONArray.toJSON(dataSourceService.getDataSourceList(params));
    }
    
    @RequestMapping("check")
    @ResponseBody
    public Object check(@ModelAttribute("params") Map<String, Object> params){
        DataSourceEntity datasource = null;
        try {
            // Any failure while building the entity, such as a missing field or a non-numeric
            // dstype, is reported as incomplete connection details and no connection is tried.
            datasource = this.initDataSourceEntity(params);
        } catch (Exception e) {
            return Result.errorResult("请将链接信息填写完整进行测试！");
        }
        // The service's boolean alone decides the reply: true gives success, and false gives the
        // "link unusable" error.
        if(dataSourceService.judgeDataSource(datasource)){
            return Result.successResult();
        }else{
            return Result.errorResult("链接不可用!");
        }
        
    }
    
    @RequestMapping("delete")
    @ResponseBody
    public Object deleteDataSource(@ModelAttribute("params") Map<String, Object> params){
        try{
            // Only dscode is needed; any exception's details are dropped and a bare errorResult is
            // returned.
            dataSourceService.deleteDataSourceById(params.get("dscode").toString());
        }catch(Exception e){
            return Result.errorResult();
        }
        return Result.successResult();
        
    }

    @RequestMapping(value = "checkdscode")
    @ResponseBody
    public boolean checkDsCode(@ModelAttribute("params") Map<String, Object> params) {
        logger.info("-----检测数据源编码是否可用-----");
        // Not wrapped in try, so a missing dscode makes toString throw out of the handler instead
        // of returning false.
        return dataSourceService.checkDsCode(params.get("dscode").toString());
    }
    
    @RequestMapping(value = "{mode}/showlayer", method = RequestMethod.POST)
    public String showlayer(@PathVariable("mode") String mode, @ModelAttribute("params") Map<String, Object> params, Model model) throws SQLException {
        if (StringUtils.equals("add", mode)) {
            logger.info("跳转到增加数据源页面");
            model.addAttribute("datatypes", dictionary.getDictionaryListByType("datasourcetype"));
            return BASE_PATH + "datasource-add";
        } else if (StringUtils.equals("edit", mode)) {
            logger.info("跳转到编辑数据源页面");
            // The edit form is pre-filled from the stored record looked up by dscode.
            DataSourceEntity datasource = dataSourceService.getDataSourceByCode(params.get("dscode").toString());
            model.addAttribute("datasource", datasource);
            model.addAttribute("datatypes", dictionary.getDictionaryListByType("datasourcetype"));
            return BASE_PATH + "datasource-update";
        }else if (StringUtils.equals("share", mode)) {
            // Share mode passes the raw request params to the view as "datasource" along with the
            // shareOrganTree system setting read under the "report" group.
            model.addAttribute("datasource", params);
            model.addAttribute("shareOrganTreeConfig", SystemParamsUtils.getSystemParamByKey("report", "shareOrganTree"));
            return "report/design/report/report-share";
        }
        return BASE_PATH + "user-detail";
    }
    
    
    public DataSourceEntity initDataSourceEntity(Map<String, Object> params) throws RuntimeException {
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        DataSourceEntity datasource = new DataSourceEntity();
        
        // These eight fields are required: a missing key throws a NullPointerException from
        // toString, and a non-numeric dstype throws a NumberFormatException, both unchecked.
        datasource.setDsname(params.get("dsname").toString());
        datasource.setDstype(Integer.valueOf(params.get("dstype").toString()));
        datasource.setDsdriver(params.get("dsdriver").toString());
        datasource.setDsurl(params.get("dsurl").toString());
        datasource.setUsername(params.get("username").toString());
        datasource.setUserpwd(params.get("userpwd").toString());
        datasource.setDefaultschema(params.get("defaultschema").toString());
        datasource.setDscode(params.get("dscode").toString());
        
        // Each pool setting is applied only when present and non-empty, so "" leaves the entity's
        // default while "5" sets 5. A non-numeric value throws a NumberFormatException.
        if(params.get("initialSize") != null&&!params.get("initialSize").toString().equals("")){
            datasource.setInitialSize(Integer.valueOf(params.get("initialSize").toString()));
        }
        if(params.get("minIdle") != null&&!params.get("minIdle").toString().equals("")){
            datasource.setMinIdle(Integer.valueOf(params.get("minIdle").toString()));
        }
        
        if(params.get("maxActive") != null&&!params.get("maxActive").toString().equals("")){
            datasource.setMaxActive(Integer.valueOf(params.get("maxActive").toString()));
        }
        
        if(params.get("removeAbandoned") != null&&!params.get("removeAbandoned").toString().equals("")){
            datasource.setRemoveAbandoned(Integer.valueOf(params.get("removeAbandoned").toString()));
        }
        
        if(params.get("removeAbandonedTimeout") != null&&!params.get("removeAbandonedTimeout").toString().equals("")){
            datasource.setRemoveAbandonedTimeout(Integer.valueOf(params.get("removeAbandonedTimeout").toString()));
        }
        
        if(params.get("maxWait") != null&&!params.get("maxWait").toString().equals("")){
            datasource.setMaxWait(Integer.valueOf(params.get("maxWait").toString()));
        }
        
        if(params.get("timeBetweenEvictionRunsMillis") != null&&!params.get("timeBetweenEvictionRunsMillis").toString().equals("")){
            datasource.setTimeBetweenEvictionRunsMillis(Integer.valueOf(params.get("timeBetweenEvictionRunsMillis").toString()));
        }
        
        if(params.get("poolPreparedStatements") != null&&!params.get("poolPreparedStatements").toString().equals("")){
            datasource.setPoolPreparedStatements(Integer.valueOf(params.get("poolPreparedStatements").toString()));
        }
        
        // Creator organ and user come from the portal session and overwrite nothing from the
        // request.
        datasource.setCreate_organ(ps.getPortalInfo("userOrgan"));
        datasource.setCreate_user(ps.getPortalInfo("userName"));
        
        return datasource;
    }

    /**
     * Supplies this controller's URL constant to BaseController.
     */
    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }
    
    /**
     * Supplies the template prefix to BaseController.
     */
    @Override
    protected String getBasePath() {
            return BASE_PATH;
    }
    
}
