/*
 * MyBatis mapper for user-theme link rows, with every parameter arriving as a Map; getUserTheme
 * returns a BiTheme rather than the link row itself.
 */
package com.renmefen.report.web.bi.mapper;

import com.renmefen.report.web.bi.model.BiTheme;
import com.renmefen.report.web.bi.model.BiUserTheme;

import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface BiUserThemeMapper extends Mapper<BiUserTheme>{

	int delUserTheme(Map<Object,Object> param);
	
	int addUserTheme(Map<Object,Object> param);
	
	int updateUserTheme(Map<Object,Object> param);
	
	BiTheme getUserTheme(Map<Object,Object> param);
}
