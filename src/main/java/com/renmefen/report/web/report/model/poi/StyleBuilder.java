/*
 * Turns CSS-like key/value pairs into settings on an Apache POI XSSF cell style and its font.
 * Static tables, filled once when the class loads, drive the lookup. styleMap binds each key to a
 * Styleable handler, styleFontMap renames font families, fontWeightMap names font weights, and
 * formatMap binds format codes to DataFormatable actions. Callers hand each pair to buildStyle,
 * which finds the handler and runs it against the style, the owning ExcelBuilder and one font
 * shared by all pairs of that style. Handlers only change what they are given, so when two keys
 * touch the same property, the later call wins.
 */
package com.renmefen.report.web.report.model.poi;

import com.ec.core.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static state and static methods. The maps are filled in static blocks and no code
 * here writes to them afterwards, so every caller and every workbook reads the same tables.
 */
public class StyleBuilder {

	private static final Logger logger = LoggerFactory.getLogger(StyleBuilder.class);

	private static String DEFAULT_ELEMENT = "default";

	/**
	 * Maps a font family name, as a style value carries it, to the name written into the font. A
	 * name missing from this map is used unchanged by the font-family handler.
	 */
	private static Map<String, String> styleFontMap = new LinkedHashMap<String, String>();

	static {
		styleFontMap.put("SimSun", "宋体");
		styleFontMap.put("SimHei", "黑体");
		styleFontMap.put("Microsoft YaHei", "微软雅黑");
		styleFontMap.put("Microsoft JhengHei", "微软正黑体");
		styleFontMap.put("NSimSun", "新宋体");
		styleFontMap.put("PMingLiU", "新细明体");
		styleFontMap.put("MingLiU", "细明体");
		styleFontMap.put("DFKai-SB", "标楷体");
		styleFontMap.put("FangSong", "仿宋");
		styleFontMap.put("KaiTi", "楷体");
		styleFontMap.put("FangSong_GB2312", "仿宋_GB2312");
		styleFontMap.put("KaiTi_GB2312", "楷体_GB2312");
	}

	/**
	 * Key table for buildStyle. Handlers read fontWeightMap and formatMap only when invoked, and
	 * that happens after class initialization has run every static block. That is why those maps
	 * can be declared further down, as long as no handler is called from inside a static block.
	 */
	private static Map<String, Styleable> styleMap = new LinkedHashMap<String, Styleable>();
	static {
		styleMap.put("border-top-color", new Styleable() {
			// Every color key converts its value through the builder's colorable, so the accepted
			// color syntax is whatever that converter understands.
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setTopBorderColor(builder.getColorable().getColor(value));
			}
		});

		styleMap.put("border-bottom-color", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setBottomBorderColor(builder.getColorable().getColor(value));
			}
		});

		styleMap.put("border-left-color", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setLeftBorderColor(builder.getColorable().getColor(value));
			}
		});

		styleMap.put("border-right-color", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setRightBorderColor(builder.getColorable().getColor(value));
			}
		});

		// Shorthand that applies one color to all four sides by calling the converter four times.
		// A side-specific key such as border-left-color, handled after this one, overrides that
		// side alone.
		styleMap.put("border-color", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setTopBorderColor(builder.getColorable().getColor(value));
				style.setBottomBorderColor(builder.getColorable().getColor(value));
				style.setLeftBorderColor(builder.getColorable().getColor(value));
				style.setRightBorderColor(builder.getColorable().getColor(value));
			}
		});

		styleMap.put("border-left-style", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-right-style", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-top-style", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-bottom-style", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-style", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-left-width", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-right-width", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-top-width", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-bottom-width", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		styleMap.put("border-width", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
			}
		});

		// The value must parse as a short, such as "1", which is passed straight to POI as the
		// border code. A value like "1px" throws NumberFormatException before the style is
		// touched.
		styleMap.put("HSSFCellStyle-top", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setBorderTop(Short.valueOf(value));
			}
		});

		styleMap.put("HSSFCellStyle-right", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setBorderRight(Short.valueOf(value));
			}
		});

		styleMap.put("HSSFCellStyle-bottom", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setBorderBottom(Short.valueOf(value));
			}
		});

		styleMap.put("HSSFCellStyle-left", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setBorderLeft(Short.valueOf(value));
			}
		});

		// Shorthand for the four HSSFCellStyle side keys. A value that fails to parse throws at
		// the first Short.valueOf, so no side is changed.
		styleMap.put("HSSFCellStyle", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont font) {
				style.setBorderTop(Short.valueOf(value));
				style.setBorderRight(Short.valueOf(value));
				style.setBorderBottom(Short.valueOf(value));
				style.setBorderLeft(Short.valueOf(value));
			}
		});

		styleMap.put("text-align", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String key, XSSFFont font) {
				// AlignmentState converts the keyword into the POI alignment code, and this
				// handler passes that code to the style unchanged.
				short alignment = AlignmentState.getHorizontalValue(key);
				style.setAlignment(alignment);
			}
		});

		styleMap.put("vertical-align", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String key, XSSFFont font) {
				short alignment = AlignmentState.getVerticalValue(key);
				style.setVerticalAlignment(alignment);
			}
		});

		styleMap.put("background-color", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// POI only shows a fill colour once a fill pattern is set, so the foreground
				// colour is written together with pattern 1. The background colour setter is not
				// used.
				style.setFillForegroundColor(builder.getColorable().getColor(value));
				style.setFillPattern((short) 1);
			}
		});

		styleMap.put("font-family", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// Known family names are swapped for the name stored in styleFontMap, while
				// unknown names pass through; for example "Arial" stays "Arial".
				hfont.setFontName(styleFontMap.containsKey(value) ? styleFontMap.get(value) : value);
				style.setFont(hfont);
			}
		});

		// Accepts plain numbers with an optional "px" suffix. Other units such as "pt", or
		// keywords such as "large", fail in Double.parseDouble with NumberFormatException.
		styleMap.put("font-size", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// Strips "px", rounds and takes the absolute value, so "12px" and "-12" both give 12
				// points and "10.5px" gives 11.
				short size = (short) Math.abs(Math.round(Double.parseDouble(value.replace("px", ""))));
				hfont.setCharSet((byte) 1);
				hfont.setFontHeightInPoints(size);
				// Attaching the shared font here also makes earlier font-only changes part of the
				// style, such as a weight or a strikeout, because every font handler changes this
				// same font object.
				style.setFont(hfont);
			}
		});

		styleMap.put("font-style", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// Italic is set from the comparison with "italic", so "normal" or "oblique" turns
				// it off.
				hfont.setItalic(StringUtil.equals("italic", value));
				style.setFont(hfont);
			}
		});

		styleMap.put("font-weight", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// "inherit", "normal" and "bold" are named; any other value is a CSS number such as
				// "700". The font is not attached to the style here, so it depends on another key
				// calling setFont.
				hfont.setBoldweight(fontWeightMap.containsKey(value) ? fontWeightMap.get(value) : Short.parseShort(value));
			}
		});

		styleMap.put("color", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// Font colour goes on the font, not the cell style, and is converted through the
				// same colorable as the fill and border colours.
				hfont.setColor(builder.getColorable().getColor(value));
				style.setFont(hfont);
			}
		});

		styleMap.put("text-decoration", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// The value is used again as a key, so only "line-through" and "underline" work;
				// any other value, such as "none", leaves the font as it is.
				if (styleMap.containsKey(value)) {
					styleMap.get(value).setStyle(style, builder, value, hfont);
				}
			}
		});

		// Reached either directly as a key or through text-decoration, where the value serves as
		// the key. It ignores its value and only changes the font.
		styleMap.put("line-through", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				hfont.setStrikeout(true);
			}
		});

		styleMap.put("underline", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// Always writes underline code 1 to the font, whatever the value. Like
				// line-through, it needs another font key to attach the font to this style.
				hfont.setUnderline((byte) 1);
			}
		});

		styleMap.put("format", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// The value selects an entry in formatMap, such as "p2" or "d0". Every entry
				// ignores its third argument, so null is passed.
				formatMap.get(value).setFormat(builder.getWorkbook(), style, null);
			}
		});

		styleMap.put("lock", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
				// Only "true" changes the flag. Any other value, "false" included, leaves the
				// style's current lock setting as it is.
				if (StringUtil.equals(value, "true")) {
					style.setLocked(true);
				}
			}
		});

		styleMap.put("border-right-split-color", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
			}
		});

		styleMap.put("border-right-split-width", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
			}
		});

		styleMap.put("border-right-split-style", new Styleable() {
			public void setStyle(XSSFCellStyle style, ExcelBuilder builder, String value, XSSFFont hfont) {
			}
		});
	}

	/**
	 * Named CSS weights mapped to POI boldweight values. "inherit" gets the normal weight of 400
	 * instead of copying a parent's weight.
	 */
	private static Map<String, Short> fontWeightMap = new HashMap<String, Short>();

	static {
		fontWeightMap.put("inherit", (short) 400);
		fontWeightMap.put("normal", (short) 400);
		fontWeightMap.put("bold", (short) 700);
	}

	/**
	 * Format codes grouped by their leading letter: n for plain numbers, with n10 to n16 using
	 * thousands separators, p for percent, s for scientific, d for date and t for time. For most
	 * codes the trailing digit is the number of decimal places; for example n3 gives "0.000", n14
	 * gives "#,##0.0000" and p1 gives "0.0%".
	 */
	private static Map<String, DataFormatable> formatMap = new LinkedHashMap<String, DataFormatable>();

	static {
		// Entries that call setDataFormat with a fixed short use indexes from POI's built-in
		// format table. Those formats exist in every workbook, so no DataFormat lookup is needed.
		formatMap.put("n0", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 1);
			}
		});
		formatMap.put("n1", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 0);

				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.0");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n2", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 2);
			}
		});
		formatMap.put("n3", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				// getFormat returns the index of a pattern the workbook already holds, or
				// registers the pattern and returns its new index. Repeated calls for many cells
				// therefore add at most one table entry per pattern.
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.000");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n4", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.0000");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n5", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.00000");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n6", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.000000");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n10", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 3);
			}
		});
		formatMap.put("n11", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 4);
			}
		});
		formatMap.put("n12", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("#,##0.00");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n13", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("#,##0.000");
				style.setDataFormat(formatIndex);
			}
		});

		formatMap.put("n14", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("#,##0.0000");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n15", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("#,##0.00000");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("n16", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("#,##0.000000");
				style.setDataFormat(formatIndex);
			}
		});

		formatMap.put("p0", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 9);
			}
		});
		formatMap.put("p1", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.0%");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("p2", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 10);
			}
		});
		formatMap.put("p3", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.000%");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("p4", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.0000%");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("p5", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.00000%");
				style.setDataFormat(formatIndex);
			}
		});

		formatMap.put("p6", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("0.000000%");
				style.setDataFormat(formatIndex);
			}
		});

		formatMap.put("s0", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				// Scientific notation with the mantissa digits given by the leading "##"; later s
				// entries add fixed decimal places after "##0".
				short formatIndex = df.getFormat("##E+00");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("s1", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				style.setDataFormat((short) 48);
			}
		});
		formatMap.put("s2", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("##0.00E+00");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("s3", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("##0.000E+00");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("s4", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("##0.0000E+00");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("s5", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("##0.00000E+00");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("s6", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("##0.000000E+00");
				style.setDataFormat(formatIndex);
			}
		});

		formatMap.put("d0", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("yyyy-mm-dd");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("d1", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				// Excel reads MM here as month, because the letters are not next to an hour or
				// seconds part.
				short formatIndex = df.getFormat("yyyy/MM/dd");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("d2", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("yyyyMMdd");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("d3", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				// The CJK characters are literal text placed between the year, month and day
				// fields.
				short formatIndex = df.getFormat("yyyy年MM月dd日");
				style.setDataFormat(formatIndex);
			}
		});

		formatMap.put("t0", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				// Excel reads "mm" between the hour and seconds as minutes, not month. HH gives a
				// 24-hour clock.
				short formatIndex = df.getFormat("HH:mm:ss");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("t1", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				short formatIndex = df.getFormat("HH时mm分ss秒");
				style.setDataFormat(formatIndex);
			}
		});
		formatMap.put("t2", new DataFormatable() {
			public void setFormat(Workbook workbook, CellStyle style, String format) {
				DataFormat df = workbook.createDataFormat();
				// Combines date and time in one pattern. Single m and d drop leading zeros, and h
				// shows the hour without padding.
				short formatIndex = df.getFormat("yyyy/m/d h:mm:ss");
				style.setDataFormat(formatIndex);
			}
		});

	}

	/**
	 * Each call adds a new font to the workbook's font table and sets no properties on it, so it
	 * starts with POI's defaults. Use one font per cell style, so that the font keys passed to
	 * buildStyle build up on it.
	 */
	public static XSSFFont createDefaultFont(XSSFWorkbook workbook) {
		XSSFFont hfont = workbook.createFont();
		return hfont;
	}

	/**
	 * Pass the same style and font for every pair of one style, so that font settings build up on
	 * one font. An unknown key throws a RuntimeException that carries the key and value, which
	 * stops the caller's build. Exceptions from a handler, such as a failed number parse, also
	 * reach the caller.
	 */
	public static void buildStyle(XSSFCellStyle style, ExcelBuilder builder, XSSFFont font, String key, String value) {
		if (styleMap.containsKey(key)) {
			logger.debug("style:" + key + "," + value);
			styleMap.get(key).setStyle(style, builder, value, font);
		} else {
			throw new RuntimeException("style:" + key + "," + value + ",不能找到");
		}
	}
}
