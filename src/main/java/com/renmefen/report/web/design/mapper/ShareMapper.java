/*
 * Declares MyBatis statements over share records, adding map-parameter listing and paging, a max
 * lookup, and batch insert and delete to the generic CRUD inherited from the tk.mybatis Mapper.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.design.model.Share;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;

import tk.mybatis.mapper.common.Mapper;

/**
 * 报表分享
 */
public interface ShareMapper extends Mapper<Share> {

    /**
     * Filters arrive as a map, so its keys must match the names the mapped statement reads.
     */
    List<CommonEntity> list(Map<String, Object> params);

    // 分页展示数据信息
    List<CommonEntity> queryPageInfo(Map<String, Object> params);
    // 删除当前报表的分享指标集
    @Delete("delete from code_rep_share where pkid=#{pkid}")
    void deleteShareReport(String pkid);

    int selectMax();

    /**
     * Returns the affected row count.
     */
    int insertBatch(List<Share> list);

    void batchdeleteShareReport(List<Share> reportList);
}
