/*
 * Thin service over RepDictMapper for report dictionary entries. Each method forwards to one
 * mapper call, covering lookup of all entries, by type or by key, paged search, insert, update and
 * delete. Insert, update and delete return the mapper's int result.
 */
package com.renmefen.report.web.report.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.report.mapper.RepDictMapper;
import com.renmefen.report.web.report.model.RepDict;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("report/repDictService")
public class RepDictService extends ServiceMybatis<RepDict> {

    @Resource
    private RepDictMapper repDictMapper;

    public List<RepDict> getAllDict() {
        return repDictMapper.getAllDict();
    }
    
    public List<RepDict> getDicts() {
		return repDictMapper.getDicts();
	}

	public List<RepDict> getDictByType(String type) {
	   return repDictMapper.getDictByType(type);
    }

    public PageInfo<RepDict> getPageInfo(Map<String, Object> params) {
        List<RepDict> list = null;

        try {
            // startPage reads the paging settings from params and applies them to the next query
            // on this thread, so it must stay directly before getRepDict.
            PageHelper.startPage(params);
            list = repDictMapper.getRepDict(params);
        } catch (Exception e) {
            // On any exception the page setup and the query are run once more; an exception from
            // this second attempt propagates to the caller.
            PageHelper.startPage(params);
            list = repDictMapper.getRepDict(params);
        }

        // PageInfo wraps the returned page together with its paging totals.
        return new PageInfo<>(list);
    }

    public int addRepDict(RepDict repDict) {
        return repDictMapper.addRepDict(repDict);
    }

    public int updateRepDict(RepDict repDict) {
        return repDictMapper.updateRepDict(repDict);
    }
    
    public RepDict getByKey(String key){
    	return repDictMapper.getByKey(key);
    }
    
    public int delByKey(String key){
    	return repDictMapper.delByKey(key);
    }
}
