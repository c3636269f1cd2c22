/*
 * Builds the report's DataMeta from a JSON array of rows of cells and stores it on the report
 * entry, where CellValidateDeserializer and MergeCellDeserializer later look cells up. A cell is
 * null, an empty array, or a positional array: 0 data type, 1 unit, 2 format, 3 data, 4 CSS
 * classes, 5 generate formula or a [generate, persist] pair, 6 MutiOptionItemKey, 7 data area
 * type, 8 persist format. Null and empty entries still place a blank Cell, so every position in
 * the JSON exists in the grid.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

public class DataMetaDeserializer extends Deserializer implements JsonDeserializer<DataMeta> {
	ReportEntry reportEntry;
	
	public DataMetaDeserializer(ReportEntry reportEntry){
		this.reportEntry=reportEntry;
	}
	
	
	@Override
	public DataMeta deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		JsonArray jsondataMetas = jsonElement.getAsJsonArray();
		DataMeta dataMeta = new DataMeta(this.reportEntry);
		for (int r = 0; r < jsondataMetas.size(); r++) {
			JsonArray cells = jsondataMetas.get(r).getAsJsonArray();
			for (int c = 0; c < cells.size(); c++) {
				Cell cell = new Cell();
				JsonElement cellJsonArray = cells.get(c);
				if(cellJsonArray==null||cellJsonArray.isJsonNull()){
					//空cell.
				}else{
					JsonArray cs = cellJsonArray.getAsJsonArray();
					if (cs.size() == 0) {
						dataMeta.set(r, c, cell);
						continue;
					}
					// Underscores are stripped, so "a_b" becomes "ab".
					cell.setCssClasses(this.getJsonArrayStringValue(cs, 4, "").replace("_", ""));
					cell.setData(this.getJsonArrayStringValue(cs, 3, ""));
					cell.setDataAreaType(this.getJsonArrayStringValue(cs, 7, "-1"));
					String dataFormat = this.getJsonArrayStringValue(cs, 2, "");
					// Any format containing # is replaced by the fixed code n12, e.g. "#,##0.00"
					// becomes "n12".
					if(dataFormat!=null && dataFormat.contains("#")){
						dataFormat = "n12";
					}
					cell.setDataFormat(dataFormat);
					// Set only for arrays of two or more elements; digits-only text such as "3" is
					// read as an int with fallback 1, while "date" or "-1" goes through
					// Cell.getDateType with fallback "text".
					if(cs.size()>1){
						JsonElement dataTypeEleme= cs.get(0);
						if(!dataTypeEleme.isJsonNull()&&StringUtils.isNumeric(dataTypeEleme.getAsString())){
							cell.setDataType(this.getJsonArrayIntValue(cs, 0, 1));
						}else{
							cell.setDataType(Cell.getDateType(this.getJsonArrayStringValue(cs, 0, "text")));
						}
					}
					
					// Formulas are read only from arrays of seven or more elements; an array at
					// index 5 supplies both, its missing or null slots becoming "", otherwise
					// indexes 5 and 8 are read separately.
					if(cs.size()>6){
						JsonElement formulaEle = cs.get(5);
						if(formulaEle!=null&&formulaEle.isJsonArray()){
							JsonArray formulaArray = formulaEle.getAsJsonArray();
							cell.setGenerateFormat(formulaArray.size()>0&&!formulaArray.get(0).isJsonNull()?formulaArray.get(0).getAsString():"");
							cell.setPersistFormat(formulaArray.size()>1&&!formulaArray.get(1).isJsonNull()?formulaArray.get(1).getAsString():"");
						}else{
							cell.setGenerateFormat(this.getJsonArrayStringValue(cs, 5, ""));
							cell.setPersistFormat(this.getJsonArrayStringValue(cs, 8, ""));
						}
					}
					cell.setMutiOptionItemKey(this.getJsonArrayStringValue(cs, 6, ""));
					cell.setUnit(Cell.getCellUnit(this.getJsonArrayStringValue(cs, 1, "1")));
					cell.setDataMeta(dataMeta);
					//csstyle自动扩展format
					if(StringUtils.isNotEmpty(cell.getDataFormat())){
						String cssKey = Style.disposeCellCSS(this.reportEntry.getStyleMap(), r, c, cell.getCssClasses(), "format",cell.getDataFormat());
						cell.setCssClasses(cssKey);
					}
				}
				dataMeta.set(r, c, cell);
			}
		}
		this.reportEntry.setDataMeta(dataMeta);
		return dataMeta;
	}
	

}
