/*
 * MyBatis mapper for BiTheme, with generic CRUD from the tk.mybatis base; every custom statement
 * takes an untyped Map whose keys the mapped SQL reads.
 */
package com.renmefen.report.web.bi.mapper;

import com.renmefen.report.web.bi.model.BiTheme;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface BiThemeMapper extends Mapper<BiTheme> {

	int saveTheme(Map<Object,Object> param);
	
	int updateTheme(Map<Object,Object> param);
	
	int delTheme(Map<Object,Object> param);
	
	List<BiTheme> getThemeList(Map<Object,Object> param);
	
	BiTheme getTheme(Map<Object,Object> param);
}
