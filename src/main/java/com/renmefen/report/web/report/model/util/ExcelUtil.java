/*
 * Evaluates every formula cell of one .xls sheet, row by row, so each formula's stored result is
 * recalculated from the current cell values.
 */
package com.renmefen.report.web.report.model.util;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;

public class ExcelUtil {

	private static void formulaEvaluatorRow(FormulaEvaluator evaluator,HSSFSheet sheet,Row row){
		Cell cell = null;
		// getLastCellNum is one past the last cell index, so it is an exclusive bound. Gaps inside
		// the span come back as null cells and are skipped.
		for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
			cell = row.getCell(i);
			
			if ( cell != null ) {
				int cellType = cell.getCellType();
				
				if (cellType == Cell.CELL_TYPE_FORMULA) {
					evaluator.evaluateFormulaCell(cell);
				}
			}
		}
	}
	/**
	 * One evaluator is created and shared across all rows of the sheet.
	 */
	public static void formulaEvaluator(HSSFWorkbook workbook,HSSFSheet sheet){
		FormulaEvaluator evaluator = null;
		if(workbook instanceof HSSFWorkbook) evaluator = new HSSFFormulaEvaluator(workbook);
		Row row = null;
		// getLastRowNum is the index of the last row, so it is included
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			row = sheet.getRow(i);
			if (row == null) {
				continue;
			}
			formulaEvaluatorRow(evaluator,sheet,row);
		}
	}
}
