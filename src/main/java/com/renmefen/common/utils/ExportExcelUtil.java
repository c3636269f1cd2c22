package com.renmefen.common.utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 导出Excel：表头 + 数据行(按属性getter取值)
 */
public class ExportExcelUtil {

	/**
	 * 生成工作簿。
	 *
	 * @param clazz      数据行的类型
	 * @param rows       数据行
	 * @param headerRows 表头：key 为表头行号(从0开始)，value 为该行各列；ExcelBean.cols 大于1时横向合并
	 * @param sheetName  工作表名称
	 * @return 工作簿。数据列取最后一个表头行的各列，数据行从表头之后开始
	 */
	public static XSSFWorkbook createExcelFile(Class<?> clazz, List<?> rows,
			Map<Integer, List<ExcelBean>> headerRows, String sheetName) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		// createSafeSheetName replaces characters Excel forbids and cuts the name to 31
		// characters.
		String name = sheetName == null || sheetName.trim().isEmpty() ? "sheet1"
				: WorkbookUtil.createSafeSheetName(sheetName);
		XSSFSheet sheet = wb.createSheet(name);
		XSSFCellStyle headStyle = createHeadStyle(wb);
		XSSFCellStyle bodyStyle = createBodyStyle(wb);

		// 表头
		Map<Integer, List<ExcelBean>> headers = new TreeMap<Integer, List<ExcelBean>>();
		// The TreeMap writes header rows in row-number order, whatever the input map's order.
		if (headerRows != null) {
			headers.putAll(headerRows);
		}
		int headerCount = 0;
		List<ExcelBean> columns = new ArrayList<ExcelBean>();
		Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
		for (Map.Entry<Integer, List<ExcelBean>> e : headers.entrySet()) {
			int r = e.getKey();
			XSSFRow row = sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r);
			int c = 0;
			List<ExcelBean> beans = e.getValue() == null ? new ArrayList<ExcelBean>() : e.getValue();
			for (ExcelBean bean : beans) {
				int span = bean.getCols() > 1 ? bean.getCols() : 1;
				for (int i = 0; i < span; i++) {
					// Every cell in a span is created and styled so the merged region shows its
					// full border.
					XSSFCell cell = row.createCell(c + i);
					cell.setCellStyle(headStyle);
					if (i == 0) {
						cell.setCellValue(bean.getHeadTextName() == null ? "" : bean.getHeadTextName());
					}
				}
				if (span > 1) {
					sheet.addMergedRegion(new CellRangeAddress(r, r, c, c + span - 1));
				} else {
					// Only single-column headers set widths. Merged text would otherwise widen
					// just its first column.
					fitWidth(widths, c, bean.getHeadTextName());
				}
				c += span;
			}
			// Data starts after the highest header row number, even with gaps: keys 0 and 2 put
			// data from row 3.
			headerCount = Math.max(headerCount, r + 1);
			// The last (highest) header row decides the data columns and their spans.
			columns = beans;
		}

		// 数据行
		Map<String, Method> getters = getGetters(clazz);
		int r = headerCount;
		if (rows != null) {
			for (Object data : rows) {
				XSSFRow row = sheet.createRow(r++);
				int c = 0;
				for (ExcelBean bean : columns) {
					XSSFCell cell = row.createCell(c);
					cell.setCellStyle(bodyStyle);
					Object value = null;
					Method getter = bean.getPropertyName() == null ? null : getters.get(bean.getPropertyName());
					if (data != null && getter != null) {
						// Exceptions from the getter propagate out of createExcelFile.
						value = getter.invoke(data);
					}
					// Numbers become numeric cells and do not affect column width.
					if (value instanceof Number) {
						cell.setCellValue(((Number) value).doubleValue());
					} else if (value instanceof Date) {
						// Dates are written as fixed-format text, not date cells, and do not
						// affect width.
						cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
					} else {
						String text = value == null ? "" : value.toString();
						cell.setCellValue(text);
						fitWidth(widths, c, text);
					}
					// Advancing by the header span keeps data under merged headers. The other
					// cells of the span are not created.
					c += bean.getCols() > 1 ? bean.getCols() : 1;
				}
			}
		}
		// Widths are applied once, after every header and data cell has reported its maximum.
		for (Map.Entry<Integer, Integer> w : widths.entrySet()) {
			sheet.setColumnWidth(w.getKey(), w.getValue());
		}
		return wb;
	}

	/** 属性名 → getter */
	private static Map<String, Method> getGetters(Class<?> clazz) throws Exception {
		Map<String, Method> getters = new HashMap<String, Method>();
		if (clazz == null) {
			return getters;
		}
		// Object is the stop class, so getClass does not become a "class" property.
		BeanInfo info = Introspector.getBeanInfo(clazz, Object.class);
		for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
			if (pd.getReadMethod() != null) {
				getters.put(pd.getName(), pd.getReadMethod());
			}
		}
		return getters;
	}

	/** 按文本长度加宽列(中文按两个字符)，上限 60 个字符 */
	private static void fitWidth(Map<Integer, Integer> widths, int col, String text) {
		if (text == null) {
			return;
		}
		int len = 0;
		for (int i = 0; i < text.length(); i++) {
			// Characters above 0xff, such as Chinese, count as two.
			len += text.charAt(i) > 0xff ? 2 : 1;
		}
		// POI widths are in 1/256 of a character. "报表" counts 4, raised to the minimum 10, giving
		// 2560. 70 counted characters are capped at 60, giving 15360.
		int width = Math.min(Math.max(len + 2, 10), 60) * 256;
		Integer old = widths.get(col);
		if (old == null || old < width) {
			widths.put(col, width);
		}
	}

	private static XSSFCellStyle createHeadStyle(XSSFWorkbook wb) {
		// The head style starts from the bordered body style, then adds centering and bold.
		XSSFCellStyle style = createBodyStyle(wb);
		style.setAlignment(HorizontalAlignment.CENTER);
		XSSFFont font = wb.createFont();
		font.setBold(true);
		style.setFont(font);
		return style;
	}

	private static XSSFCellStyle createBodyStyle(XSSFWorkbook wb) {
		XSSFCellStyle style = wb.createCellStyle();
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		return style;
	}
}
