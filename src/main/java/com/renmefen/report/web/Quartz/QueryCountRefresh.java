/*
 * Counts report and graph queries in memory per organisation and code, and flushes the counts to
 * the database. addQueryCount keys counts by type, then by "organId_code", while holding a lock on
 * the shared static map. writeToDataBase holds the same lock while it passes each type's keys to
 * lockUpdateRow, merges every count through a batch session, commits and then clears the map.
 * Counts that arrive during a flush wait for the lock and are kept for the next flush. If anything
 * throws before the commit, the map is not cleared and the counts are retried on the next run.
 */
package com.renmefen.report.web.Quartz;

import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.mapper.QueryCountLogMapper;
import com.renmefen.report.web.design.model.QueryCountLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description:查询次数日志落数据库刷新定时作业
 */
@Component("queryCountRefresh")
public class QueryCountRefresh {

    /**
     * With required=false, this field stays null when no bean with this qualifier exists.
     */
    @Autowired(required=false)
    @Qualifier("reportSqlSessionTemplate")
    private SqlSessionTemplate sqlSessionTemplate;

    /**
     * Shared by all callers; every read and write in this class synchronizes on this map itself.
     */
    public static final Map<String, Map<String, Integer>> queryCount = new HashMap<>();
    public static final String REPORT = "report";
    public static final String GRAPH = "graph";

    /**
     * 查询info类型日志次数日志计数
     * @param type
     * @param code
     */
    public static void addQueryCount (String type, String code){
        // Any type other than "report" or "graph" throws here, and a null type throws
        // NullPointerException, before anything is counted.
        if (!type.equals(REPORT) &&
                !type.equals(GRAPH)){
            throw new RuntimeException("错误的类型！该类型无法记录查询日志！");
        }
        PortalService portalService = SpringContextHolder.getBean("portalServiceImpl");
        // The organisation comes from the current user's portal info, so the same code is counted
        // separately per organisation.
        String organId = portalService.getPortalInfo("userOrgan");

        synchronized (queryCount) {
            if (queryCount.get(type) == null){
                queryCount.put(type, new HashMap<>());
            }
            // Seeds a missing key with 0 so the increment below works; for example, the first call
            // for organ "0101" and code "R1" creates "0101_R1" = 0, which then becomes 1, and a
            // second call makes it 2.
            if (queryCount.get(type).get(organId + "_" + code) == null){
                queryCount.get(type).put(organId + "_" + code, 0);
            }
            int count = queryCount.get(type).get(organId + "_" + code)+1;
            queryCount.get(type).put(organId + "_" + code, count);
        }
    }

    @Transactional
    public void writeToDataBase() {
        // Opens a batch-mode session with auto-commit off, separate from the template's managed
        // session, so the merges are only made permanent by the explicit commit below.
        SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
        try {
          synchronized (queryCount) {
            QueryCountLogMapper queryCountLogMapper = session.getMapper(QueryCountLogMapper.class);
            for (String type : queryCount.keySet()) {
                Map<String, Integer> typeQueryCount = queryCount.get(type);
                Set<String> organsAndCodes = typeQueryCount.keySet();
                // Passes the type's whole key set to lockUpdateRow before any of the per-key
                // merges run.
                queryCountLogMapper.lockUpdateRow(organsAndCodes, type);

                for (String organAndCode : typeQueryCount.keySet()) {
                    // Splits the key back into its parts; for example, "0101_R1" gives organ
                    // "0101" and code "R1".
                    String organ = organAndCode.split("_")[0];
                    String repCode = organAndCode.split("_")[1];
                    Integer count = typeQueryCount.get(organAndCode);
                    queryCountLogMapper.mergeQueryCount(new QueryCountLog(repCode, organ, type, count));
                }
            }
            session.commit();
            // Clears only after a successful commit and still inside the lock, so no increment can
            // land between the commit and the clear.
            queryCount.clear();
          }
        } finally {
            // Closes the session on every path, including when the commit or a merge throws.
            session.close();
        }
    }


}
