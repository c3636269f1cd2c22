/*
 * Reads dictionary entries through DictionaryService, either every entry of one type or one
 * classification subtree. getClassByType loads all "class" entries once and picks the entry whose
 * dicid equals the requested type. getChildClass then follows parentId links recursively and
 * appends the descendants depth-first after that root.
 */
package com.renmefen.report.web.util;

import com.renmefen.report.web.dictionary.model.DictionaryEntity;
import com.renmefen.report.web.dictionary.service.DictionaryService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 用于获取DictionaryService
 */
@Component
public class DictionaryUtil {
    @Resource
    private DictionaryService dictionaryService;

    /**
     * 根据类型查找字典表
     * @param dictype
     * @return
     */
    public List<DictionaryEntity> getDictionaryListByType(String dictype){
       return dictionaryService.getDictionarysByType(dictype);
    }

    /**
     * 根据类型获取分类结构
     * @param type
     * @return
     */
    public List<DictionaryEntity> getClassByType(Integer type){
        List<DictionaryEntity> result = new ArrayList<>();
        // pid stays 0 when no dicid matches, so the result then holds the entries whose parentId
        // is 0, together with their descendants.
        Integer pid = 0;
        List<DictionaryEntity> list = dictionaryService.getDictionarysByType("class");

        for (DictionaryEntity dictionaryEntity:list) {
            // A null type throws a NullPointerException here.
            if(type.equals(dictionaryEntity.getDicid())){
                result.add(dictionaryEntity);
                pid = dictionaryEntity.getDicid();
                break;
            }
        }
        // Example: for type 5, where entries 8 and 9 have parent 5 and entry 12 has parent 8, the
        // result is [5, 8, 12, 9].
        getChildClass(list,pid,result);

        return result;
    }

    /**
     * 获取子分类
     * @param list
     * @param pid
     * @param result
     */
    public void getChildClass(List<DictionaryEntity> list, Integer pid, List<DictionaryEntity> result){

        for (DictionaryEntity dictionaryEntity:list) {
            // Entries with a null parentId are never treated as children.
            if(dictionaryEntity.getParentId()!=null&&dictionaryEntity.getParentId().equals(pid)){

                result.add(dictionaryEntity);
                getChildClass(list,dictionaryEntity.getDicid(),result);
            }
        }

    }
}
