/*
 * Converts report layouts between JSON text and ReportEntry objects with Gson, and builds the JSON
 * for a blank sheet. Reading registers one deserializer per part of the layout, and all of them
 * share one ReportEntry, while writing uses serializers that take no shared state. Both directions
 * keep only @Expose fields and leave HTML characters unescaped. A new Gson and a new ReportEntry
 * are built on every read, so results from different calls never share state.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;

/**
 * 报表格式(JSON)与 ReportEntry 的相互转换
 */
public class ReportEntryBuilder {

	/** 空白报表格式的行数、列数 */
	private static final int EMPTY_ROWS = 20;
	private static final int EMPTY_COLS = 10;

	/**
	 * Creates the ReportEntry first and hands it to each deserializer before parsing, so parts met
	 * anywhere in the JSON are written into the same instance. Lenient mode also accepts input
	 * that strict parsing rejects, such as unquoted names.
	 */
	public static ReportEntry deserializer(String reportTxt) {
		ReportEntry re = new ReportEntry();
		// 各解析器把解析结果写入同一个 re，解析顺序由 ReportEntryDeserializer 决定
		Gson gson = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping()
				.registerTypeAdapter(ReportEntry.class, new ReportEntryDeserializer(re))
				.registerTypeAdapter(DataMeta.class, new DataMetaDeserializer(re))
				.registerTypeAdapter(Style.class, new StyleDeserializer(re))
				.registerTypeAdapter(MergeCell.class, new MergeCellDeserializer(re))
				.registerTypeAdapter(CellComment.class, new CellCommentDeserializer(re))
				.registerTypeAdapter(CellValidate.class, new CellValidateDeserializer(re))
				.registerTypeAdapter(DataAreaable.class, new DataAreaDeserializer(re))
				.registerTypeAdapter(RowColSize.class, new RowColSizeDeserializer(re))
				.registerTypeAdapter(CellInjectScript.class, new CellInjectScriptDeserializer(re))
				.registerTypeAdapter(CellCrossTable.class, new CellCrossTableDeserializer(re)).create();
		// Gson returns null for null input instead of an entry.
		return gson.fromJson(reportTxt, ReportEntry.class);
	}

	/**
	 * Takes any object, so a ReportEntry or another holder can be passed. Complex map keys are
	 * written as arrays of key/value pairs instead of as the key's toString.
	 */
	public static String serialize(Object re) {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().enableComplexMapKeySerialization()
				.disableHtmlEscaping()
				.registerTypeAdapter(DataMeta.class, new DataMetaSerializer())
				.registerTypeAdapter(Cell.class, new CellSerializer())
				.registerTypeAdapter(Style.class, new StyleSerializer())
				.registerTypeAdapter(MergeCell.class, new MergeCellSerializer())
				.registerTypeAdapter(CellComment.class, new CellCommentSerializer())
				.registerTypeAdapter(CellValidate.class, new CellValidateSerializer())
				.registerTypeAdapter(RowColSize.class, new RowColSizeSerializer())
				.registerTypeAdapter(CellInjectScript.class, new CellInjectScriptSerializer())
				.registerTypeAdapter(CellCrossTable.class, new CellCrossTableSerializer()).create();
		return gson.toJson(re);
	}

	/** 空白报表的格式 */
	public static String getEmptyFormatJson() {
		// With EMPTY_COLS at 10, one row is ten empty arrays, one for each cell.
		String row = "[" + String.join(",", Collections.nCopies(EMPTY_COLS, "[]")) + "]";
		// Repeating that row EMPTY_ROWS (20) times gives a 20 by 10 grid of empty cells for
		// dataMeta.
		String rows = "[" + String.join(",", Collections.nCopies(EMPTY_ROWS, row)) + "]";
		// The parameter values are JSON strings such as "true" and "0", not booleans or numbers.
		// The three header flags at the top level are real booleans.
		return "{\"sheetName\":\"sheet1\",\"colHeaders\":true,\"rowHeaders\":true,\"toolbars\":true,\"dataMeta\":" + rows
				+ ",\"mergeCells\":[],\"styleMap\":{},\"params\":{\"grid\":\"true\",\"watermark\":\"true\","
				+ "\"fixedRowsTop\":\"0\",\"fixedColumnsLeft\":\"0\",\"comment\":\"true\",\"allowExportExcel\":\"true\"}}";
	}
}
