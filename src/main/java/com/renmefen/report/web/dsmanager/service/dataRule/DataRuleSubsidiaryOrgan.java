/*
 * Builds a parenthesised SQL condition that limits a column to the organ codes the tree cache
 * returns for the logged-in user's organ in a configured tree. The tree id comes from the report
 * system parameter, and the organ codes come from the injected tree cache. The codes are split
 * into chunks of 999. Each chunk becomes an IN list, and the lists are joined with OR so no single
 * IN list exceeds Oracle's limit.
 */
package com.renmefen.report.web.dsmanager.service.dataRule;

import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.CollectionUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.SystemParamsUtils;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("dataRuleSubsidiaryOrgan")
public class DataRuleSubsidiaryOrgan  implements  DataRuleInterface{

    @Resource
    private TreeCacheService treeCacheService;


    @Override
    public String getConditionByColumn(String column) throws SQLException{
        StringBuffer condition = new StringBuffer();
        PortalService ps = (PortalService)SpringContextHolder.getBean("portalServiceImpl");
        String treeId = SystemParamsUtils.getSystemParamByKey("report","dataRuleOrganTree");
        // A missing parameter falls back to an empty tree id, so null is not passed to the tree
        // cache.
        if(treeId == null){
            treeId = "";
        }
        // 根据treeId, 与登录用户所在机构查询其所在树及子树中的所有节点值
        List<String> organs = treeCacheService.getChildren(treeId,ps.getPortalInfo("userOrgan"),0);
        // 当条件大于1000的时候oracle报ORA-01795，这里按照999拆分，然后再封装一个大的sql条件，类似：(accounting_org_code in ('0099','0555') or accounting_org_code in ('2990'))
        List<List<String>> splitOrgans = CollectionUtils.splitList(organs,999);
        condition.append(" (");
        // Example: 1500 organs give chunks of 999 and 501, producing " (col in (...) or col in
        // (...) )". The or is added only between chunks.
        for(int i = 0 ; i < splitOrgans.size(); i ++){
            condition.append(column + " in (");
            for(int j = 0; j < splitOrgans.get(i).size(); j ++){
                String organCode = splitOrgans.get(i).get(j);
                condition.append("'" +organCode+ "'");
                if(j != splitOrgans.get(i).size() -1){
                    condition.append(",");
                }
            }
            condition.append(")");
            if(i != splitOrgans.size() -1){
                condition.append(" or ");
            }
        }
        // With an empty organ list the condition matches no rows.
        if(splitOrgans.isEmpty()){
            condition.append("1 = 0");
        }
        condition.append(" )");
        System.out.println(condition);
        return condition.toString();
    }
}
