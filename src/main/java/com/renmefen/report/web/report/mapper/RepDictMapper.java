/*
 * Extends the generic tk.mybatis Mapper for RepDict with dictionary lookups (all, by type, by a
 * parameter map, by dict value) plus insert, update and delete keyed by that value.
 */
package com.renmefen.report.web.report.mapper;

import com.renmefen.report.web.report.model.RepDict;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface RepDictMapper  extends Mapper<RepDict>{

    List<RepDict> getAllDict();

    List<RepDict> getDictByType(String dictType);

    List<RepDict> getRepDict(Map<String, Object> params);

    int addRepDict(RepDict dict);

    int updateRepDict(RepDict dict);

    RepDict getByKey(String dictValue);

    int delByKey(String dictValue);

	List<RepDict> getDicts();
    
}
