/*
 * Records which reports or queries are shared with organs, roles or users, and lists shares page
 * by page. Every save path fills a primary key from generateId, the sharer from the current portal
 * user name and a share date formatted as yyyy:MM:dd:HH:mm:ss before inserting. savaShareBatch
 * runs the organ, role and user loops in one batch-mode session, commits once, and uses
 * checkHaveShare to skip targets that already have the share. The static joinSharePowerToParams
 * adds the caller's user, organ and role ids to query parameters.
 */
package com.renmefen.report.web.design.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.StringUtil;
import com.renmefen.report.web.design.mapper.ShareMapper;
import com.renmefen.report.web.design.model.Share;
import com.renmefen.report.web.design.model.ShareList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("report/shareService")
public class ShareService extends ServiceMybatis<Share> {
    
    @Resource
    private ShareMapper shareMapper;
    
    /**
     * Optional at injection. savaShareBatch opens its batch session from this template's factory,
     * so that method needs the reportSqlSessionTemplate bean to be present.
     */
    @Autowired(required = false)
    @Qualifier("reportSqlSessionTemplate")
    private SqlSessionTemplate sqlSessionTemplate;
    
    public List<Share> getAllShare() {
        return shareMapper.selectAll();
    }
    
    public PageInfo<CommonEntity> queryPageInfo(Map<String, Object> params) {
        List<CommonEntity> list = null;
        // Paging is armed directly before the mapper query. On failure, dynamicSQL is removed and
        // paging is armed again before the same queryPageInfo statement is retried.
        try {
            PageHelper.startPage(params);
            list = shareMapper.queryPageInfo(params);
        } catch (Exception e) {
            params.remove("dynamicSQL");
            PageHelper.startPage(params);
            list = shareMapper.queryPageInfo(params);
        }
        return new PageInfo<>(list);
    }
    
    /**
     * 删除分享的报表
     * 
     * @param pkid
     */
    public void deleteShareReport(String pkid) {
        shareMapper.deleteShareReport(pkid);
        
    }
    
    /**
     * 新增分享机构报表
     * 
     * @param params
     * @param share
     * @return int
     */
    public int saveByOrgan(Map<String, Object> params, Share share) {
        // The share argument is replaced by a fresh instance, so every value comes from params and
        // the session. resourceName, shareOrgan and resourceId must be present, or toString
        // throws.
        share = new Share();
        share.setPkid(generateId());
        share.setSharerName(SpringContextHolder.<PortalService> getBean("portalServiceImpl").getPortalInfo("userName"));
        share.setReportName(params.get("resourceName").toString());
        share.setTargetOrgan(params.get("shareOrgan").toString());
        share.setReportId(params.get("resourceId").toString());
        share.setShareDate(DateUtils.getDate("yyyy:MM:dd:HH:mm:ss"));
        return insertSelective(share);
    }
    
    /**
     * 分享给角色
     * 
     * @param params
     * @param share
     * @return int
     */
    public int saveByRole(Map<String, Object> params, Share share) {
        // As in saveByOrgan, the passed share is discarded; here shareRole fills the target role.
        share = new Share();
        share.setPkid(generateId());
        share.setReportName(params.get("resourceName").toString());
        share.setSharerName(SpringContextHolder.<PortalService> getBean("portalServiceImpl").getPortalInfo("userName"));
        share.setReportId(params.get("resourceId").toString());
        share.setTargetRole(params.get("shareRole").toString());
        share.setShareDate(DateUtils.getDate("yyyy:MM:dd:HH:mm:ss"));
        return insertSelective(share);
        
    }
    
    /**
     * 分享给用户
     * 
     * @param params
     * @param share
     * @return int
     */
    public int saveByUser(Map<String, Object> params, Share share) {
        // An empty shareUser string inserts nothing and returns 0. Otherwise one row is built per
        // comma-separated id, so "u1,u2" gives two rows with target users u1 and u2. All rows are
        // written by one insertBatch, whose result is returned.
        int strLength = params.get("shareUser").toString().length();
        String[] split = null;
        share = null;
        List<Share> list = new ArrayList<>();
        split = params.get("shareUser").toString().split(",");
        if (strLength != 0) {
            for (int i = 0; i < split.length; i++) {
                share = new Share();
                share.setPkid(generateId());
                share.setSharerName(SpringContextHolder.<PortalService> getBean("portalServiceImpl").getPortalInfo(
                        "userName"));
                share.setReportName(params.get("resourceName").toString());
                share.setReportId(params.get("resourceId").toString());
                share.setTargetUser(split[i]);
                share.setShareDate(DateUtils.getDate("yyyy:MM:dd:HH:mm:ss"));
                list.add(share);
            }
            return shareMapper.insertBatch(list);
        } else {
            return strLength;
        }
        
    }
    
    /**
     * 分享报表或者查询
     * 
     * @param share
     */
    public void saveShare(Share share) {
        // Fills in the caller's share object in place, so the caller sees the new pkid, date and
        // sharer afterwards. The insert count is not returned.
        share.setPkid(generateId());
        share.setShareDate(DateUtils.getDate("yyyy:MM:dd:HH:mm:ss"));
        share.setSharerName(SpringContextHolder.<PortalService> getBean("portalServiceImpl").getPortalInfo("userName"));
        insertSelective(share);
    }
    
    /**
     * 取消用户分享的报表或者查询
     * 
     * @param reportList
     */
    public void batchdeleteShareReport(List<Share> reportList) {
        shareMapper.batchdeleteShareReport(reportList);
        
    }
    
    /**
     * 校验用户是否已经分享此报表
     * 
     * @param share
     * @return
     */
    public boolean checkHaveShare(Share share) {
        // Returns true only when no matching share exists, which means the insert may go ahead.
        // 按分享对象和目标查找，不带新分享的主键与时间；空目标不作条件
        Share have = new Share();
        have.setReportId(share.getReportId());
        have.setShareType(share.getShareType());
        have.setTargetUser(StringUtil.isEmpty(share.getTargetUser()) ? null : share.getTargetUser());
        have.setTargetOrgan(StringUtil.isEmpty(share.getTargetOrgan()) ? null : share.getTargetOrgan());
        have.setTargetRole(StringUtil.isEmpty(share.getTargetRole()) ? null : share.getTargetRole());
        if (select(have) != null && select(have).size() > 0) {
            return false;
        }
        return true;
    }
    /**
     * 给params入参分享权限
     * @return
     */
    public static Map<String, Object> joinSharePowerToParams(Map<String, Object> params) {
        // Reads the current user from the portal: the user name goes into params as usetId and the
        // user's organ as organCode.
        PortalService ps = SpringContextHolder.<PortalService> getBean("portalServiceImpl");
        String userId = ps.getPortalInfo("userName"); // 获取用户Id
        String organCode = ps.getPortalInfo("userOrgan");// 用户所属机构
        String[] rolesInfo = ps.getRoles(ps.getPortalInfo("userId")); //获取该用户在该系统下的角色
        String[] roles = new String[rolesInfo.length];
        // Each role entry is split on commas and only its first part is kept, so "R1,Admin"
        // becomes "R1".
        for (int i = 0; i < rolesInfo.length; i++) {
            roles[i] = rolesInfo[i].split(",")[0];
        }
        // roles is never null at this point, so the check only skips the put when the user has no
        // roles. The map passed in is changed in place and also returned.
        if (roles != null && roles.length > 0) {//加入角色Id参数查询
            params.put("roles", roles);
        }
        params.put("usetId", userId);
        params.put("organCode", organCode);
        return params;
    }
    
    /**
     * 批量添加分享关系
     * @param sharelist
     * @param share
     */
    public void savaShareBatch(ShareList sharelist,Share share) {
        // Opens a BATCH session with autoCommit off, so inserts are queued and only reach the
        // database at commit. The mapper must come from this session, not the injected field, for
        // batching to apply.
        SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
        ShareMapper shareMapper = session.getMapper(ShareMapper.class);
        
        // One Share object is reused for every row. Date and sharer are set once here, and each
        // loop sets a new pkid and its own target before the check and insert.
        share.setShareDate(DateUtils.getDate("yyyy:MM:dd:HH:mm:ss"));
        share.setSharerName(SpringContextHolder.<PortalService> getBean("portalServiceImpl").getPortalInfo("userName"));
        try {
            if(sharelist.getShareOrgan()!=null){
                for (String organCode : sharelist.getShareOrgan()) {
                    share.setPkid(generateId());
                    share.setTargetOrgan(organCode);
                    //先校验是否已经分享
                    if(!checkHaveShare(share)){
                        continue;
                    }
                    shareMapper.insertSelective(share);
                }
            }
            
            // Clears the organ carried over from the organ loop, so role rows and their duplicate
            // checks do not also carry the last organ. The role is cleared in the same way before
            // the user loop.
            share.setTargetOrgan("");
            if(sharelist.getShareRole()!=null){
                for (String roleId : sharelist.getShareRole()) {
                      share.setPkid(generateId());
                      share.setTargetRole(roleId);
                      if(!checkHaveShare(share)){
                          continue;
                      }
                      shareMapper.insertSelective(share);
                }
            }
            
            share.setTargetRole("");
            if(sharelist.getShareUser()!=null){
                for (String userId : sharelist.getShareUser()) {
                      share.setPkid(generateId());
                      share.setTargetUser(userId);
                      if(!checkHaveShare(share)){
                          continue;
                      }
                      shareMapper.insertSelective(share);
                }
            }
            // A single commit covers all three loops. Any exception rolls the whole batch back,
            // closes the session and rethrows a generic RuntimeException without the original
            // cause.
            session.commit();
        } catch (Exception e) {
            session.rollback();
            session.close();
            throw new RuntimeException("批量添加分享错误");
        }
        // Closes the session on the success path; the failure path closes it inside the catch.
        session.close();
    }
}
