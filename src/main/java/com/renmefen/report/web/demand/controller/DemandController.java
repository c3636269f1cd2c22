/*
 * Exposes HTTP endpoints under /report/demand for downloading files and for adding, editing,
 * versioning, listing, querying and deleting software requirements. Each handler builds an input
 * DtoImpl that names report/demandService and a method in __mdname, then passes it to the injected
 * KrmProcessService. The filled output DtoImpl is wrapped with Result.dtoResult. Parameters are
 * first checked with Valitation.checkMap, and the history and list queries then forward only the
 * map parsed from the jsonObj parameter. Upload handlers move the file name aside during
 * validation, then add it and the MultipartFile back; a service-set __error of "0" becomes an
 * error result.
 */
package com.renmefen.report.web.demand.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 软件需求管理Controller
 */
@Controller
@RequestMapping("/report/demand")
public class DemandController {
    /**
     * Single dispatcher for every handler here; the __mdname value placed in each input DTO picks
     * the service method that runs.
     */
    @Autowired
    private KrmProcessService krmProcessService;

    /**
     * 软件文件下载
     */
    @RequestMapping("/downLoadFile")
    @ResponseBody
    public void downLoadFile(@RequestParam Map<String, Object> params,HttpServletResponse response) {
        // No validation runs for downloads, and the request parameters go to the service
        // unchanged.
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        in.put("__mdname", "downLoadFile");
        // The servlet response is handed to the service so the file body is written there; this
        // method returns nothing, and an exception is only printed, leaving the response as the
        // service left it.
        in.put("response", response);
        in.put("params",params);
        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
}

    /**
     * 删除软件需求
     */
    @RequestMapping("/delDemand")
    @ResponseBody
    public Object delDemand(@RequestParam Map<String, Object> params) {
        // filePath must be present; it is held aside while checkMap validates the rest and
        // restored before dispatch.
        String filePath = params.get("filePath").toString();
        params.remove("filePath");

        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        params.put("filePath", filePath);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        // The service method invoked is deleteDemand, not the endpoint's own name delDemand.
        in.put("__mdname", "deleteDemand");
        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult();
        }
        return Result.dtoResult(out);

    }


    /**
     * 查询历史版本信息
     */
    @RequestMapping("/queryHistoryDemand")
    @ResponseBody
    public Object queryHistoryDemand(@RequestParam Map<String, Object> params) {
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        // Only the JSON in jsonObj reaches the service; the other request parameters are validated
        // but then dropped. For example, jsonObj={"pageNo":1} yields a map holding pageNo 1.
        // Parsing sits outside the try, so a missing jsonObj or malformed JSON throws out of the
        // handler instead of becoming Result.errorResult.
        Map<String, Object> p = JSON.parseObject(params.get("jsonObj").toString(),
            new TypeReference<Map<String, Object>>() {
            }, new Feature[0]);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", p);
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        in.put("__mdname", "queryHistoryDemand");
        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult();
        }
        return Result.dtoResult(out);
    }

    /**
     * 查询需求列表
     */
    @RequestMapping("/queryDemandList")
    @ResponseBody
    public Object queryDemandList(@RequestParam Map<String, Object> params) {
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        // Same parsing as the history query, with the same behaviour when jsonObj is missing or
        // malformed.
        Map<String, Object> p = JSON.parseObject(params.get("jsonObj").toString(),
            new TypeReference<Map<String, Object>>() {
            }, new Feature[0]);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", p);
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        in.put("__mdname", "queryDemandList");
        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult();
        }
        return Result.dtoResult(out);
    }

    /**
     * 查询软件需求信息
     */
    @RequestMapping("/queryDemand")
    @ResponseBody
    public Object queryDemand(@RequestParam Map<String, Object> params) {
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        // Unlike the two queries above, the raw request parameters are forwarded as the service's
        // params.
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        in.put("__mdname", "queryDemand");
        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult();
        }
        return Result.dtoResult(out);
    }
    /**
     * 上传需求新版本
     */
    @RequestMapping("/newVersionDemand")
    @ResponseBody
    public Object newVersionDemand(@RequestParam Map<String, Object> params, MultipartFile uploadFile) {
        // The file field must be present; its value is moved aside during validation and passed on
        // as fileName beside the upload.
        String fileName = params.get("file").toString();
        params.remove("file");
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        params.put("upLoad", uploadFile);
        params.put("fileName", fileName);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        // This endpoint runs the service method updateVersionDemand.
        in.put("__mdname", "updateVersionDemand");

        try {
            krmProcessService.doProcess(in, out);
            // The service flags failure by setting __error to "0", and its msg becomes the error
            // text; for example, msg "x" gives errorResult("x", null).
            if (out.getString("__error") != null && "0".equals(out.getString("__error"))) {
                return Result.errorResult(out.getString("msg"), null);
            }
        } catch (Exception e) {
            // The exception is only printed; the handler then returns out as it stands.
            e.printStackTrace();
        }

        return Result.dtoResult(out);
    }

    /**
     * 编辑需求基本信息
     */
    @RequestMapping("/updateDemand")
    @ResponseBody
    public Object updateDemand(@RequestParam Map<String, Object> params, MultipartFile uploadFile) {
        // Same file-name handling as newVersionDemand, but routed to the updateDemand service
        // method.
        String fileName = params.get("file").toString();
        params.remove("file");
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        params.put("upLoad", uploadFile);
        params.put("fileName", fileName);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params",params);
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        in.put("__mdname", "updateDemand");

        try {
            krmProcessService.doProcess(in, out);
            if(out.getString("__error")!=null&&"0".equals(out.getString("__error"))){
                return Result.errorResult(out.getString("msg"),null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.dtoResult(out);
    }

    /**
     * 新增需求
     */
    @RequestMapping("/addDemand")
    @ResponseBody
    public Object addDemand(@RequestParam Map<String, Object> params, MultipartFile uploadFile) {

        // Same upload flow as the other handlers, routed to addDemand, with the same __error check
        // after the call.
        String fileName = params.get("file").toString();
        params.remove("file");
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        params.put("upLoad", uploadFile);
        params.put("fileName", fileName);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/demandService");
        in.put("__mdname", "addDemand");

        try {
            krmProcessService.doProcess(in, out);
            if(out.getString("__error")!=null&&"0".equals(out.getString("__error"))){
                return Result.errorResult(out.getString("msg"),null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.dtoResult(out);
    }
}
