/*
 * Exposes HTTP endpoints under /report/analysis for adding, editing, versioning, querying and
 * deleting requirement analysis records. Each handler checks the request parameters with
 * Valitation.checkMap and wraps them in an input DtoImpl. That DTO also names the service and
 * method to run, and the injected KrmProcessService fills an output DtoImpl from it. The output
 * goes back through Result.dtoResult, while validation failures become Result.errorResult. Upload
 * handlers take the file name out before validation and add it back, with the MultipartFile, once
 * validation passes.
 */
package com.renmefen.report.web.demand.controller;

import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 软件需求分析Controller
 */
@Controller
@RequestMapping("/report/analysis")
public class AnalysisController {
    /**
     * One dispatcher serves every handler; the __csname and __mdname entries in each input DTO
     * choose the service method, not separate beans.
     */
    @Autowired
    private KrmProcessService krmProcessService;

    /**
     * 删除软件需求分析
     */
    @RequestMapping("/delAnalys")
    @ResponseBody
    public Object delAnalys(@RequestParam Map<String, Object> params) {
        // The request must carry filePath, or toString throws before any validation runs; it is
        // held aside so checkMap never checks it, then restored once validation passes.
        String filePath = params.get("filePath").toString();
        params.remove("filePath");

        // A non-null message means the parameters were rejected, and that message is sent back as
        // the error text.
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        params.put("filePath", filePath);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        // Every handler in this class sends the same __processType and __csname; only __mdname
        // changes, naming the service method.
        in.put("__processType", 0);
        in.put("__csname", "report/analysisService");
        in.put("__mdname", "delAnalys");

        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            // Here a thrown exception yields a plain error result, whereas the upload handlers
            // fall through and return whatever out holds.
            return Result.errorResult();
        }
        return Result.dtoResult(out);

    }


    /**
     * 查询历史版本信息
     */
    @RequestMapping("/queryHistoryAnalysis")
    @ResponseBody
    public Object queryHistoryAnalysis(@RequestParam Map<String, Object> params) {
        // The query parameters go to the service exactly as received once checkMap accepts them.
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/analysisService");
        in.put("__mdname", "queryHistoryAnalysis");

        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult();
        }
        return Result.dtoResult(out);
    }

    /**
     * 编辑需求分析
     */
    @RequestMapping("/updateAnalysis")
    @ResponseBody
    public Object updateAnalysis(@RequestParam Map<String, Object> params, MultipartFile uploadFile) {
        // The file form field carries the upload's name and must be present; removing it keeps
        // checkMap from validating it with the other fields.
        String fileName = params.get("file").toString();
        params.remove("file");
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        // The uploaded file and its name reach the service inside params under the keys upLoad and
        // fileName.
        params.put("upLoad", uploadFile);
        params.put("fileName", fileName);
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/analysisService");
        in.put("__mdname", "updateAnalysis");

        try {
            krmProcessService.doProcess(in, out);

            // The service reports its own failure by setting __error to "0", and its msg becomes
            // the error text; for example, __error "0" with msg "x" returns errorResult("x",
            // null).
            if (out.getString("__error") != null && "0".equals(out.getString("__error"))) {
                return Result.errorResult(out.getString("msg"), null);
            }
        } catch (Exception e) {
            // The exception is only printed, so control falls through and returns out as it
            // stands, possibly partly filled.
            e.printStackTrace();
        }

        return Result.dtoResult(out);
    }

    /**
     * 上传需求分析新版本
     */
    @RequestMapping("/newVersionAnalysis")
    @ResponseBody
    public Object newVersionAnalysis(@RequestParam Map<String, Object> params, MultipartFile uploadFile) {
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
        in.put("__csname", "report/analysisService");
        // Same flow as updateAnalysis, but routed to the newVersionAnalysis service method.
        in.put("__mdname", "newVersionAnalysis");

        try {
            krmProcessService.doProcess(in, out);
            if (out.getString("__error") != null && "0".equals(out.getString("__error"))) {
                return Result.errorResult(out.getString("msg"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result.dtoResult(out);
    }

    /**
     * 查询需求分析信息
     */
    @RequestMapping("/queryAnalysis")
    @ResponseBody
    public Object queryAnalysis(@RequestParam Map<String, Object> params) {
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg);
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/analysisService");
        in.put("__mdname", "queryAnalysis");
        try {
            krmProcessService.doProcess(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult();
        }
        return Result.dtoResult(out);
    }
    /**
     * 新增需求分析
     */
    @RequestMapping("/addAnalysis")
    @ResponseBody
    public Object addAnalysis(@RequestParam Map<String, Object> params, MultipartFile uploadFile) {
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
        in.put("__csname", "report/analysisService");
        // Same file-name handling and __error check as the other upload handlers, routed to
        // addAnalysis.
        in.put("__mdname", "addAnalysis");

        try {
            krmProcessService.doProcess(in, out);

            if (out.getString("__error") != null && "0".equals(out.getString("__error"))) {
                return Result.errorResult(out.getString("msg"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.dtoResult(out);
    }
}
