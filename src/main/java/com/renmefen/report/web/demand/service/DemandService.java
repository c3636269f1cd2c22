/*
 * Serves demand listing, lookup, create, edit, new-version and delete, plus the attachment helpers
 * AnalysisService also uses. Write methods read the params map from the incoming Dto, change rows
 * through DemandMapper or AnalysisMapper, then save or delete files, throwing on failure so the
 * report transaction rolls the rows back. Uploads are named by getfileName and saved by upLoad
 * after checkFile passes. Each non-empty deletion path and each download path must first pass
 * isInFileFolder, which admits only paths inside the two configured attachment folders.
 */
package com.renmefen.report.web.demand.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.demand.mapper.AnalysisMapper;
import com.renmefen.report.web.demand.mapper.DemandMapper;
import com.renmefen.report.web.demand.model.Demand;
import com.renmefen.report.web.demand.model.DemandAnalysis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**报表需求Service*/
@Service("report/demandService")
public class DemandService{
	
	@Value("${report.demandFilePath}")
	private String demandFilePath;
	
	@Value("${report.demandAnalysisFilePath}")
	private String demandAnalysisFilePath;
	
	/**
	 * Parsed as a long in checkFile and compared with MultipartFile.getSize(), so it is a byte
	 * count and must be a plain integer string.
	 */
	@Value("${report.fileMaxSize}")
	private String fileMaxSize;
	
	private static final String ILLEGAL_PATH = "创建目录失败";
	
	private static final String ILLEGAL_SIZE = "文件过大，必须小于50M";
	
	private static final String ILLEGAL_FORMAT = "拒绝{0}格式文件上传";
	
	@Autowired
	private DemandMapper demandMapper;
	
	@Autowired
	private AnalysisMapper analysisMapper;	
	

	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void deleteDemand(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		
		String filePath = params.get("filePath").toString();
		
		// filePath is taken out of params so neither mapper receives it; it is deleted with the
		// other files at the end.
		params.remove("filePath");
		
		int i = demandMapper.updateDemand(params);
		
		int j = analysisMapper.delAnalysis(params);
		

		// A demand with no analyses can make delAnalysis affect zero rows, so j is bumped. E.g.
		// analysisLen 0 with j 0 gives j 1 and passes, while analysisLen 2 with j 0 throws.
		if(Integer.parseInt(params.get("analysisLen").toString())==0){
			j++;
		}
		
		if(i==0 || j==0) {
			throw new Exception("删除需求失败！");
		}
		
		// atFilePathArr is a JSON array of path strings. The demand's own file is appended, and
		// the first path that cannot be deleted throws, though files removed before it stay
		// removed.
		List<String> list = JSON.parseObject(params.get("atFilePathArr").toString(),new TypeReference<List<String>>(){}, new Feature[0]);
		
		list.add(filePath);
		
		for (String string : list) {
			if(!delFile(string)){
				throw new Exception("删除参考资料失败！");
			}
		}
		
	}

	/**历史需求查询*/
	public void queryHistoryDemand(Dto in,DtoImpl out) {
		Map<Object,Object> params=in.getMap("params");
		// startPage reads the paging arguments from params and applies only to the next query, so
		// the mapper call must follow it directly.
		PageHelper.startPage(params);	
		PageInfo<Demand> pageInfo = new PageInfo<Demand>(demandMapper.getHistoryDemand(params));
		out.put("pageInfo", pageInfo);
		
	}
	
	/**正常的需求查询和对应分析查询*/
	public void queryDemandList(Dto in,DtoImpl out) {
		Map<Object,Object> params=in.getMap("params");

		PageHelper.startPage(params);	
		PageInfo<Demand> pageInfo = new PageInfo<Demand>(demandMapper.getDemandList(params));
		String userName=((PortalService)SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");

		// Only records created by the current user get isShowMenu set to true; the rest keep
		// whatever value the query gave them.
		for (Demand demand : pageInfo.getList()) {

			if(demand.getCreatedBy().equals(userName)){
				demand.setIsShowMenu(true);
			}

			for (DemandAnalysis demandAnalysis : demand.getDemandAnalysisList()) {

				if(demandAnalysis.getCreatedBy().equals(userName)){
					demandAnalysis.setIsShowMenu(true);
				}
			}

			
		}
		out.put("pageInfo", pageInfo);
		
	}
	
	/**单个需求*/
	public void queryDemand(Dto in,DtoImpl out) {
		Map<Object,Object> params=in.getMap("params");
		out.put("result", demandMapper.getDemand(params));
	}

	/**删除所有，并新增版本*/
	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void updateVersionDemand(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		// Only status and dId reach the update of the old row; addDemand then inserts a new row
		// from the full params.
		Map<Object,Object> map=new HashMap<>();
		map.put("status", params.get("status"));
		map.put("dId", params.get("dId"));
		demandMapper.updateDemand(map);
		
		// Called directly on this object, so it runs in this method's transaction. It clears out,
		// and rowNum is then forced to 1.
		addDemand(in, out);
		
		out.put("rowNum", 1);
	}

	/**编辑报表需求*/
	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void updateDemand(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		MultipartFile multipartFile = (MultipartFile)params.get("upLoad");
		String userName=((PortalService)SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("createdBy", userName);
		
		Object oldFilePath = params.get("filePath");
		
		String fileName = getfileName(multipartFile);
		// With no new file, filePath keeps whatever value the caller sent.
		if(!fileName.equals("")){
			params.put("filePath", demandFilePath+"/"+fileName);
		}
		out.put("rowNum", demandMapper.updateDemand(params));
		out.put("", "");
		// The del flag removes delFilePath first, ignoring the result, and stops there when no new
		// file came with the request.
		if(params.get("del")!=null){

			delFile(params.get("delFilePath").toString());
			if(multipartFile.isEmpty()){
				return;
			}
		}
		if(!multipartFile.isEmpty()){

			if(!upLoad(demandFilePath, multipartFile,out,fileName)){
				throw new Exception(out.getString("msg"));
			}
			// oldFilePath was read before filePath could change. It is deleted only after the new
			// file is saved, so a failed upload leaves both the file and the row unchanged.
			if(oldFilePath!=null){
				delFile(oldFilePath.toString());
			}
		}
	}
	
	/**新增报表需求*/
	@Transactional(value = "report_transactionManager", propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	// 指定事务级别
	public void addDemand(Dto in,DtoImpl out) throws Exception {
		Map<Object, Object> params = in.getMap("params");
		MultipartFile multipartFile = (MultipartFile)params.get("upLoad");
		String userName=((PortalService)SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("createdBy", userName);
		
		
		String fileName = getfileName(multipartFile);
		params.put("filePath", "");
		if(!fileName.equals("")){
			params.put("filePath", demandFilePath+"/"+fileName);
		}
		out.getMap().clear();
		out.put("rowNum", demandMapper.addDemand(params));
		// dId is read back from params after the insert, so any key the mapper writes into params
		// is returned.
		out.put("dId", params.get("dId"));
		if(!multipartFile.isEmpty()){

			if(!upLoad(demandFilePath, multipartFile,out,fileName)){
				throw new Exception(out.getString("msg"));
			}
		}
	}

	/**
	 * Returns true for an empty path or a file that is already gone. Returns false for a path
	 * outside the attachment folders, a canonicalization error or a failed delete.
	 */
	public Boolean delFile(String path) {
		//需求未上传文件时，编辑和和删除不执行物理删除
		if(path.equals("")){
			return true;
		}
		File file = new File(path);
		try {
			if(!isInFileFolder(file)){
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// 如果文件路径所对应的文件存在，则直接删除
        if (file.exists()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        }else{
        	//需求上传文件，文件被人为删除,执行数据修改
        	return true;
        }
	}

	private boolean isInFileFolder(File file) throws IOException {
		// Canonical paths resolve .. segments and symbolic links, so a path like folder/../x is
		// judged by where it really points.
		Path target = file.getCanonicalFile().toPath();
		for (String base : new String[]{demandFilePath, demandAnalysisFilePath}) {
			if (base == null) {
				continue;
			}
			Path basePath = new File(base + "/").getCanonicalFile().toPath();
			// Path.startsWith compares whole name elements, so with base /data/demand the file
			// /data/demand/a.doc passes, but /data/demand2/a.doc and /data/demand itself do not.
			if (target.startsWith(basePath) && !target.equals(basePath)) {
				return true;
			}
		}
		return false;
	}

	public Boolean upLoad(String path, MultipartFile multipartFile, DtoImpl out,String fileName) {

		String prefix=FilenameUtils.getExtension(multipartFile.getOriginalFilename());
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("path", path);
		map.put("prefix", prefix);
		
		map.put("fileSize", multipartFile.getSize());
		if(!checkFile(map,out)){
			return false;
		};

		// Saved as path/fileName. A transfer error returns false without writing msg into out.
		File file = new File(path,fileName);
		try {
			multipartFile.transferTo(file);
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public String getfileName(MultipartFile multipartFile) {

		if(!multipartFile.isEmpty()){
			String prefix=FilenameUtils.getExtension(multipartFile.getOriginalFilename());
			// The long and int are added numerically before string concatenation, e.g.
			// 1000000000000 + 2345678 with docx gives 1000002345678.docx. A file with no extension
			// yields a name ending in a dot.
			return System.currentTimeMillis()+RandomUtils.nextInt(1000000, 10000000)+"."+prefix;
		}
		return "";
	}

	/**文件在上传前大小和类型检测*/
	public Boolean checkFile(Map<String,Object> map,DtoImpl out){

		// A missing folder is created before the size and type checks, so even a rejected file can
		// leave the folder behind.
		File file = new File(map.get("path").toString());
		if(!file.exists()){

			if(!file.mkdirs()){
				out.put("msg", ILLEGAL_PATH);
				out.put("status", "-1");
				return false;
			}
		}
		
		if(Long.parseLong(map.get("fileSize").toString())>Long.parseLong(fileMaxSize)){
			out.put("msg", ILLEGAL_SIZE);
			out.put("status", "-1");
			return false;
		}
		
		// The match is exact and case-sensitive, so DOCX or an empty extension is rejected.
		String allowedTypes = "txt,xls,xlsx,doc,docx";
		String prefix = map.get("prefix").toString();
		List<String> fileType = Arrays.asList(allowedTypes.split(","));
		if(!fileType.contains(prefix)){
			out.put("msg", MessageFormat.format(ILLEGAL_FORMAT, prefix));
			out.put("status", "-1");
			return false;
		}
		
		return true;
	}

	/**文件下载*/
	public void downLoadFile(Dto in,DtoImpl out) throws Exception {

		Map<Object, Object> params = in.getMap("params");
		String filePath = params.get("filePath").toString();
		String fileName = params.get("fileName").toString();
		File file = new File(filePath);
		// The path comes from the request, so it is checked against the attachment folders before
		// the response is touched.
		if(!isInFileFolder(file)){
			throw new Exception("下载文件失败！");
		}
		HttpServletResponse response = (HttpServletResponse) in.get("response");
		// reset clears earlier headers and buffered output and needs a response that is not yet
		// committed.
		response.reset();
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			
			// URLEncoder uses form encoding, so a space in fileName is sent as a plus sign.
			response.addHeader("Content-Disposition","attachment;filename="+ URLEncoder.encode(fileName,"UTF-8"));// 设置下载文件名
			
			bis = new BufferedInputStream(new FileInputStream(file));    
		    bos = new BufferedOutputStream(response.getOutputStream());   
		    
		    byte[] byteArr = new byte[1024];    
		    
		    int len = 0;
		    
		    // read returns -1 at end of stream, which ends the loop; each pass copies up to 1024
		    // bytes.
		    while((len = bis.read(byteArr))>0){
		    	
		    	bos.write(byteArr,0,len);
		    }
		    
		    bos.flush();// 最后缓冲输出
		    
		} finally {
			try {
				if(bis != null)
					bis.close();
				if(bos != null)
					bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
