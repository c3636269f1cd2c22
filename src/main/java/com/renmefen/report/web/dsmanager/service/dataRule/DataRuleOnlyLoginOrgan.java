/*
 * Builds an equality condition that limits the column to the logged-in user's organ, as reported
 * by the portal service on each call.
 */
package com.renmefen.report.web.dsmanager.service.dataRule;

import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;

import java.sql.SQLException;

import org.springframework.stereotype.Service;

/**
 * @description:   只显示当前登录人所在机构数据
 */
@Service("dataRuleOnlyLoginOrgan")
public class DataRuleOnlyLoginOrgan implements  DataRuleInterface{

    @Override
    public String getConditionByColumn(String column) throws SQLException{
        PortalService ps = (PortalService)SpringContextHolder.getBean("portalServiceImpl");
        // The leading space lets the fragment be appended directly after other SQL; for column org
        // and organ 01 the result is " org='01'".
        StringBuffer condition = new StringBuffer(" " + column + "=" + "'" + ps.getPortalInfo("userOrgan") + "'");
        return condition.toString();
    }
}
