/*
 * Writes one cell's data text into a POI cell. CellBuilder chooses the implementation by the
 * cell's data type code.
 */
package com.renmefen.report.web.report.model.poi;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.renmefen.report.web.report.model.json.Style;

import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 接口的数据填充
 */
public interface Dataable{
	public void setData(Cell cell,String data, CellDataMetaable jsoncell, Map<String, Style> map);
}
