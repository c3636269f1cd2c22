package com.renmefen.common.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel 导入工具：读取上传的 xls / xlsx 文件。
 * 文件格式由文件内容自动识别(POI WorkbookFactory)，不依赖文件名或调用方传入的标志。
 */
public class ImportExeclUtil {

	/**
	 * 读取第一个工作表的全部单元格文本。
	 * <p>
	 * 第 i 行第 j 列对应工作表的第 i 行第 j 列(均从 0 开始，表头行也包含在内)；
	 * 空行、空单元格为 ""，每行补齐到最宽一行的列数；末尾的全空行不返回。
	 * 单元格文本按 Excel 显示格式取值(公式取计算结果)，并去掉首尾空白。
	 *
	 * @param in 文件输入流(读取后关闭)
	 * @param isExcel2003 是否为 xls 文件；仅为兼容调用方保留，格式按内容自动识别
	 * @return 行列表
	 * @throws IOException 读取失败或不是 Excel 文件
	 */
	public List<List<String>> read(InputStream in, boolean isExcel2003) throws IOException {
		List<List<String>> result = new ArrayList<List<String>>();
		Workbook wb = open(in);
		try {
			if (wb.getNumberOfSheets() == 0) {
				return result;
			}
			Sheet sheet = wb.getSheetAt(0);
			FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
			DataFormatter formatter = new DataFormatter();
			int width = 0;
			int lastNonBlank = -1;
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				List<String> values = new ArrayList<String>();
				if (row != null && row.getLastCellNum() > 0) {
					for (int c = 0; c < row.getLastCellNum(); c++) {
						values.add(cellText(row.getCell(c), formatter, evaluator));
					}
				}
				// 去掉行尾空单元格，再统一补齐
				while (!values.isEmpty() && values.get(values.size() - 1).isEmpty()) {
					values.remove(values.size() - 1);
				}
				if (!values.isEmpty()) {
					lastNonBlank = r;
					width = Math.max(width, values.size());
				}
				result.add(values);
			}
			// 去掉末尾的全空行
			while (result.size() > lastNonBlank + 1) {
				result.remove(result.size() - 1);
			}
			for (List<String> values : result) {
				while (values.size() < width) {
					values.add("");
				}
			}
			return result;
		} finally {
			wb.close();
		}
	}

	/**
	 * 打开上传的 Excel 文件(xls 或 xlsx)。
	 *
	 * @param file 上传文件
	 * @param a 未使用(调用方传 0)
	 * @param b 未使用(调用方传 1)
	 * @return 工作簿，由调用方使用
	 */
	public static Workbook ImportExecl(MultipartFile file, int a, int b) throws IOException, InvalidFormatException {
		InputStream in = new BufferedInputStream(file.getInputStream());
		try {
			return WorkbookFactory.create(in);
		} finally {
			in.close();
		}
	}

	/**
	 * 工作表中的全部合并单元格区域。
	 *
	 * @param sheet 工作表
	 * @return 合并区域列表(按工作表中的顺序)
	 */
	public static List<CellRangeAddress> getCombineCellList(Sheet sheet) {
		List<CellRangeAddress> list = new ArrayList<CellRangeAddress>();
		int count = sheet.getNumMergedRegions();
		for (int i = 0; i < count; i++) {
			list.add(sheet.getMergedRegion(i));
		}
		return list;
	}

	/** 按内容识别格式打开工作簿，读取后关闭输入流 */
	private static Workbook open(InputStream in) throws IOException {
		InputStream input = in.markSupported() ? in : new BufferedInputStream(in);
		try {
			return WorkbookFactory.create(input);
		} catch (InvalidFormatException e) {
			throw new IOException("不是有效的 Excel 文件: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			// POI 对无法识别的内容抛出 IllegalArgumentException
			throw new IOException("不是有效的 Excel 文件: " + e.getMessage(), e);
		} finally {
			input.close();
		}
	}

	/** 单元格的显示文本；空单元格为 "" */
	private static String cellText(Cell cell, DataFormatter formatter, FormulaEvaluator evaluator) {
		if (cell == null) {
			return "";
		}
		String text;
		try {
			text = formatter.formatCellValue(cell, evaluator);
		} catch (RuntimeException e) {
			// 公式无法计算时取公式缓存值的显示文本
			text = formatter.formatCellValue(cell);
		}
		return text == null ? "" : text.trim();
	}
}
