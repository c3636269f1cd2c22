/*
 * Turns Excel cell styling into CSS fragments: a POI alignment code becomes a text-align
 * declaration, and a palette colour becomes a hex string.
 */
package com.renmefen.report.web.report.model.util;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Excel 样式转 CSS 的工具方法
 */
public class ExcelToJSONUtils {

	/**
	 * 追加水平对齐，如 "text-align:center;"；常规与填充对齐不追加
	 */
	public static void appendAlign(StringBuilder style, short alignment) {
		// An unknown code and an alignment with no CSS counterpart both give an empty string, so
		// nothing is appended.
		String align = getAlign(alignment);
		if (align.isEmpty()) {
			return;
		}
		style.append("text-align:").append(align).append(";");
	}

	/**
	 * POI 对齐代码转 CSS text-align 值
	 */
	private static String getAlign(short alignment) {
		HorizontalAlignment ha;
		try {
			// forInt throws IllegalArgumentException for a code outside the enum's range. Treating
			// that as "no alignment" lets the rest of the style still be written.
			ha = HorizontalAlignment.forInt(alignment);
		} catch (IllegalArgumentException e) {
			return "";
		}
		switch (ha) {
		case LEFT:
			return "left";
		case CENTER:
		case CENTER_SELECTION:
			return "center";
		case RIGHT:
			return "right";
		case JUSTIFY:
		case DISTRIBUTED:
			return "justify";
		default:
			return "";
		}
	}

	/**
	 * 颜色转 CSS 值 "#rrggbb"
	 */
	public static String getColor(HSSFColor color) {
		short[] triplet = color.getTriplet();
		StringBuilder sb = new StringBuilder(7);
		sb.append('#');
		for (short s : triplet) {
			// Masking with 0xff keeps each channel within 0 to 255, and %02x pads it to two hex
			// digits. For example, a triplet of 255, 0, 128 gives #ff0080.
			sb.append(String.format("%02x", s & 0xff));
		}
		return sb.toString();
	}
}
