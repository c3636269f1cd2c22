/*
 * Creates, edits and versions demand analyses and handles their delete request. Each method reads
 * the params map from the incoming Dto, changes rows through AnalysisMapper and writes results
 * into the outgoing DtoImpl. File naming, checks, saving and deletion are delegated to
 * DemandService, using the analysis folder. The annotated methods roll back on any exception, so a
 * failed upload or file deletion undoes the row change, but files already written or removed on
 * disk stay as they are.
 */
package com.renmefen.report.web.demand.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.demand.mapper.AnalysisMapper;
import com.renmefen.report.web.demand.model.DemandAnalysis;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**报表需求分析Service*/
@Service("report/analysisService")
public class AnalysisService{
	
	@Value("${report.demandAnalysisFilePath}")
	private String demandAnalysisFilePath;
	
	@Autowired
	private AnalysisMapper analysisMapper;
	
	@Autowired
	private DemandService demandService;

	/**删除需求分析*/
	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void delAnalys(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		
		// The row is changed through updateAnalysis with the caller's params, and zero affected
		// rows aborts before any file is touched.
		int i = analysisMapper.updateAnalysis(params);
		
		if(i==0) {
			throw new Exception("删除需求失败！");
		}
		// filePath must be present in params. An empty string counts as no attachment and passes,
		// while a path outside the attachment folders makes delFile return false and rolls the row
		// change back.
		String filePath = params.get("filePath").toString();
		
		if(!demandService.delFile(filePath)){
			throw new Exception("删除参考资料失败！");
		}
	}

	/**历史分析查询*/
	public void queryHistoryAnalysis(Dto in,DtoImpl out) {
		Map<Object,Object> params=in.getMap("params");
		PageHelper.startPage(params);	
		PageInfo<DemandAnalysis> pageInfo = new PageInfo<DemandAnalysis>(analysisMapper.getHistoryAnalysis(params));
		out.put("pageInfo", pageInfo);
		
	}
	
	
	/**单个需求分析*/
	public void queryAnalysis(Dto in,DtoImpl out) {
		Map<Object,Object> params=in.getMap("params");
		out.put("result", analysisMapper.getAnalysis(params));
	}

	/**删除所有，并新增版本*/
	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void newVersionAnalysis(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		// The old row is updated with only status and daId, so no other request field reaches that
		// update.
		Map<Object,Object> map=new HashMap<>();
		map.put("status", params.get("status"));
		map.put("daId", params.get("daId"));
		analysisMapper.updateAnalysis(map);
		
		// Called directly on this object, so it runs inside this method's transaction; it also
		// clears out before writing its own keys.
		addAnalysis(in, out);
		
		out.put("rowNum", 1);
	}
	
	/**新增需求分析*/
	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void addAnalysis(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		MultipartFile multipartFile = (MultipartFile)params.get("upLoad");
		String userName=((PortalService)SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("createdBy", userName);
		
		// An empty name means no upload. Otherwise the stored path is the folder, a slash and the
		// generated name, e.g. /data/da and 1000002345678.docx give /data/da/1000002345678.docx.
		String fileName = demandService.getfileName(multipartFile);
		String filePath = "";
		if(!fileName.equals("")){
			filePath = demandAnalysisFilePath+"/"+fileName;
		}
		params.put("filePath", filePath);
		out.getMap().clear();
		out.put("rowNum", analysisMapper.addAnalysis(params));
		// daId is read back from params after the insert, so any key the mapper writes into params
		// is returned to the caller.
		out.put("daId", params.get("daId"));
		out.put("filePath", filePath);
		// The file is saved only after the insert, so a rejected or failed upload throws with
		// out's msg and rolls the insert back.
		if(!multipartFile.isEmpty()){

			if(!demandService.upLoad(demandAnalysisFilePath, multipartFile,out,fileName)){
				throw new Exception(out.getString("msg"));
			}
		}
	}
	
	/**编辑报表需求分析*/
	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void updateAnalysis(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		MultipartFile multipartFile = (MultipartFile)params.get("upLoad");
		String userName=((PortalService)SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("createdBy", userName);
		
		Object oldFilePath = params.get("filePath");
		
		String fileName = demandService.getfileName(multipartFile);
		String filePath = "";
		if(!fileName.equals("")){
			filePath = demandAnalysisFilePath+"/"+fileName;
		}
		// Unlike DemandService.updateDemand, filePath is always replaced here, with an empty
		// string when no new file is sent.
		params.put("filePath", filePath);
		out.put("rowNum", analysisMapper.updateAnalysis(params));
		out.put("", "");
		// With the del flag, delFilePath is removed first with its result ignored, and the method
		// stops there if no new file came.
		if(params.get("del")!=null){

			demandService.delFile(params.get("delFilePath").toString());
			if(multipartFile.isEmpty()){
				return;
			}
		}
		if(!multipartFile.isEmpty()){

			if(!demandService.upLoad(demandAnalysisFilePath, multipartFile,out,fileName)){
				throw new Exception(out.getString("msg"));
			}
			// The old file, captured before filePath was replaced, is deleted only after the new
			// one is saved, so a failed upload leaves it in place.
			if(oldFilePath!=null){
				demandService.delFile(oldFilePath.toString());
			}
		}
	}


}
