/*
 * Looks up a Spring bean by name at call time and asks it for the SQL condition text for a column.
 */
package com.renmefen.report.web.dsmanager.service;

import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.dsmanager.service.dataRule.DataRuleInterface;

import java.sql.SQLException;

public class DataRuleService {
    /**
     * 根据列和规则Bean名称获得SQL条件
     * 
     * @param column
     * @param ruleBeanName
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static String getConditionByColumnAndRuleClass(String column, String ruleBeanName) throws ClassNotFoundException, SQLException {
        // The bean must implement DataRuleInterface; a bean of another type fails when it is
        // assigned here.
        DataRuleInterface datarule = SpringContextHolder.getBean(ruleBeanName);
        return datarule.getConditionByColumn(column);
    }
    
}
