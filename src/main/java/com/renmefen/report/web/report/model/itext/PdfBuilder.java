/*
 * Renders a report entry as a PDF made of a single table. build reads the cell grid, column
 * widths, row heights, merged ranges and class styles from a ReportEntry. It sizes the page to fit
 * the grid and adds one PdfPCell per position, skipping positions covered by a merged range and
 * padding short rows. Each cell is made by getPDFCell, mergeRow or mergeCol, which share one
 * pattern. Font properties from the class's style map go onto the Font, the cell is built with
 * borders reset to zero, then cell properties are applied. The two static maps, filled once when
 * the class loads, turn property names into setters, and names found in neither map are ignored.
 */
package com.renmefen.report.web.report.model.itext;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.renmefen.report.web.report.model.json.MergeCell;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.Style;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfBuilder {

	/**
	 * Cell-level handlers keyed by CSS-like property name; each parses its value string and
	 * changes a PdfPCell in place. Shared by all builds and only read after the static block fills
	 * it.
	 */
	private static Map<String, pdfStyleBuilder> styleMap = new HashMap<>();
	/**
	 * Font-level handlers keyed by property name; they change the Font before it is passed to the
	 * cell's Paragraph, so they must run first.
	 */
	private static Map<String, fontStyleBuilder> fontStyleMap = new HashMap<>();

	static {
		// Colors come as rgb(r, g, b) or #RRGGBB, and upper-casing makes both the prefix and the
		// hex digits case-insensitive. For example rgb(255, 0, 128) gives the pieces between the
		// parenthesis and the commas, 255, 0 and 128; #1a2B3c gives 26, 43 and 60. Named colors or
		// three-digit hex throw a parse or index exception.
		styleMap.put("background-color", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int r, g, b;
				String colorstr = attr.toUpperCase();
				if (colorstr.startsWith("RGB")) {
					r = Integer.parseInt(colorstr.substring(4, colorstr.indexOf(",")).trim());
					g = Integer.parseInt(colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim());
					b = Integer.parseInt(colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim());
				} else { // hex form "#RRGGBB"
					r = Integer.parseInt(colorstr.substring(1, 3), 16);
					g = Integer.parseInt(colorstr.substring(3, 5), 16);
					b = Integer.parseInt(colorstr.substring(5, 7), 16);
				}
				cell.setBackgroundColor(new BaseColor(r, g, b));
			}

		});
		styleMap.put("border-top-color", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int r, g, b;
				String colorstr = attr.toUpperCase();
				if (colorstr.startsWith("RGB")) {
					r = Integer.parseInt(colorstr.substring(4, colorstr.indexOf(",")).trim());
					g = Integer.parseInt(colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim());
					b = Integer.parseInt(colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim());
				} else { // hex form "#RRGGBB"
					r = Integer.parseInt(colorstr.substring(1, 3), 16);
					g = Integer.parseInt(colorstr.substring(3, 5), 16);
					b = Integer.parseInt(colorstr.substring(5, 7), 16);
				}
				// Cells start with border width 0, so a color alone would draw nothing; the side
				// becomes 1 wide only if still 0, which keeps a width already set by
				// border-top-width.
				if (cell.getBorderWidthTop() == 0) {
					cell.setBorderWidthTop(1);
				}
				cell.setBorderColorTop(new BaseColor(r, g, b));
			}
		});
		styleMap.put("border-bottom-color", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int r, g, b;
				String colorstr = attr.toUpperCase();
				if (colorstr.startsWith("RGB")) {
					r = Integer.parseInt(colorstr.substring(4, colorstr.indexOf(",")).trim());
					g = Integer.parseInt(colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim());
					b = Integer.parseInt(colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim());
				} else { // hex form "#RRGGBB"
					r = Integer.parseInt(colorstr.substring(1, 3), 16);
					g = Integer.parseInt(colorstr.substring(3, 5), 16);
					b = Integer.parseInt(colorstr.substring(5, 7), 16);
				}
				if (cell.getBorderWidthBottom() == 0) {
					cell.setBorderWidthBottom(1);
				}
				cell.setBorderColorBottom(new BaseColor(r, g, b));
			}
		});
		styleMap.put("border-left-color", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int r, g, b;
				String colorstr = attr.toUpperCase();
				if (colorstr.startsWith("RGB")) {
					r = Integer.parseInt(colorstr.substring(4, colorstr.indexOf(",")).trim());
					g = Integer.parseInt(colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim());
					b = Integer.parseInt(colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim());
				} else { // hex form "#RRGGBB"
					r = Integer.parseInt(colorstr.substring(1, 3), 16);
					g = Integer.parseInt(colorstr.substring(3, 5), 16);
					b = Integer.parseInt(colorstr.substring(5, 7), 16);
				}
				if (cell.getBorderWidthLeft() == 0) {
					cell.setBorderWidthLeft(1);
				}
				cell.setBorderColorLeft(new BaseColor(r, g, b));
			}
		});
		styleMap.put("border-right-color", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int r, g, b;
				String colorstr = attr.toUpperCase();
				if (colorstr.startsWith("RGB")) {
					r = Integer.parseInt(colorstr.substring(4, colorstr.indexOf(",")).trim());
					g = Integer.parseInt(colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim());
					b = Integer.parseInt(colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim());
				} else { // hex form "#RRGGBB"
					r = Integer.parseInt(colorstr.substring(1, 3), 16);
					g = Integer.parseInt(colorstr.substring(3, 5), 16);
					b = Integer.parseInt(colorstr.substring(5, 7), 16);
				}
				if (cell.getBorderWidthRight() == 0) {
					cell.setBorderWidthRight(1);
				}
				cell.setBorderColorRight(new BaseColor(r, g, b));
			}
		});

		styleMap.put("border-color", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int r, g, b;
				String colorstr = attr.toUpperCase();
				if (colorstr.startsWith("RGB")) {
					r = Integer.parseInt(colorstr.substring(4, colorstr.indexOf(",")).trim());
					g = Integer.parseInt(colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim());
					b = Integer.parseInt(colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim());
				} else { // hex form "#RRGGBB"
					r = Integer.parseInt(colorstr.substring(1, 3), 16);
					g = Integer.parseInt(colorstr.substring(3, 5), 16);
					b = Integer.parseInt(colorstr.substring(5, 7), 16);
				}
				// Same rule as the single-side colors, applied to all four sides at once.
				if (cell.getBorderWidth() == 0) {
					cell.setBorderWidth(1);
				}
				cell.setBorderColor(new BaseColor(r, g, b));
			}
		});

		styleMap.put("border-left-width", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				// A suffix such as "2px" is stripped to "2"; only whole numbers parse, so "1.5px"
				// or an empty value throws NumberFormatException.
				attr = attr.replace("px", "");
				cell.setBorderWidthLeft(Integer.valueOf(attr));
			}
		});
		styleMap.put("border-right-width", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				attr = attr.replace("px", "");
				cell.setBorderWidthRight(Integer.valueOf(attr));
			}
		});
		styleMap.put("border-top-width", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				attr = attr.replace("px", "");
				cell.setBorderWidthTop(Integer.valueOf(attr));
			}
		});
		styleMap.put("border-bottom-width", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				attr = attr.replace("px", "");
				cell.setBorderWidthBottom(Integer.valueOf(attr));
			}
		});
		styleMap.put("border-width", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				attr = attr.replace("px", "");
				cell.setBorderWidth(Integer.valueOf(attr));
			}
		});
		styleMap.put("text-align", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int ailgn = 0;
				// The numbers are iText's horizontal alignment values: 0 left, 1 center, 2 right.
				// Any other value, such as "justify", falls through and leaves 0, so the cell is
				// left-aligned.
				switch (attr) {
				case "left":
					ailgn = 0;
					break;
				case "right":
					ailgn = 2;
					break;
				case "center":
					ailgn = 1;
					break;
				default:
					break;
				}
				cell.setHorizontalAlignment(ailgn);
			}
		});
		styleMap.put("text-align", new pdfStyleBuilder() {
			public void setPdfStyle(String attr, PdfPCell cell) {
				int ailgn = 0;
				switch (attr) {
				case "left":
					ailgn = 0;
					break;
				case "right":
					ailgn = 2;
					break;
				case "center":
					ailgn = 1;
					break;
				default:
					break;
				}
				cell.setHorizontalAlignment(ailgn);
			}
		});
		fontStyleMap.put("font-family", new fontStyleBuilder() {
			public void setFontStyle(String attr, Font font) {
			}
		});
		// Unlike the integer border widths, decimals parse here: "10.5px" gives 10.5.
		fontStyleMap.put("font-size", new fontStyleBuilder() {
			public void setFontStyle(String attr, Font font) {
				// The size is a number of points, with or without a "px" suffix.
				font.setSize(Float.parseFloat(attr.replace("px", "")));
			}
		});
		fontStyleMap.put("font-weight", new fontStyleBuilder() {
			public void setFontStyle(String attr, Font font) {
				// The value goes to iText's named-style setter, which acts on style names such as
				// bold; numeric weights like 700 are not such names.
				font.setStyle(attr);
			}
		});
		fontStyleMap.put("font-style", new fontStyleBuilder() {
			public void setFontStyle(String attr, Font font) {
				font.setStyle("italic");
			}
		});
		// Same color parsing as the cell handlers, applied to the text color.
		fontStyleMap.put("color", new fontStyleBuilder() {
			public void setFontStyle(String attr, Font font) {
				int r, g, b;
				String colorstr = attr.toUpperCase();
				if (colorstr.startsWith("RGB")) {
					r = Integer.parseInt(colorstr.substring(4, colorstr.indexOf(",")).trim());
					g = Integer.parseInt(colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim());
					b = Integer.parseInt(colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim());
				} else { // hex form "#RRGGBB"
					r = Integer.parseInt(colorstr.substring(1, 3), 16);
					g = Integer.parseInt(colorstr.substring(3, 5), 16);
					b = Integer.parseInt(colorstr.substring(5, 7), 16);
				}
				font.setColor(new BaseColor(r, g, b));
			}
		});
	}

	/**
	 * Writes the whole report to out as one table on one page sized to the grid. The table is
	 * built completely in memory before the document is opened, written and closed; out is written
	 * through the PdfWriter.
	 */
	public static void build(ReportEntry entry, OutputStream out) throws Exception {
		// A CJK font with the UCS-2 horizontal encoding, not embedded; every cell's Font is
		// derived from it so Chinese text renders.
		BaseFont bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);

		List<List<CellDataMetaable>> dataRow = entry.getDataMeta().getCellDataMetas();
		int totalRow = dataRow.size();
		// The column count comes from the first row, so the grid must have at least one row, and
		// later rows may be shorter but are padded to this count.
		int totalCol = dataRow.get(0).size();

		List<Short> colWidth = entry.getRowColSize().getColWidth();
		List<Short> rowHeight = entry.getRowColSize().getRowHeight();
		float totalWidth = 0;
		// A column with no stored width falls back to 60, and the same value is used for both the
		// relative widths and the page total.
		float[] widths = new float[colWidth.size()];
		for (int i = 0; i < colWidth.size(); i++) {
			if (colWidth.get(i) != null) {
				totalWidth += colWidth.get(i);
				widths[i] = colWidth.get(i);
			} else {
				totalWidth += 60.0F;
				widths[i] = 60.0F;
			}
		}

		float totalHeight = 0;
		for (Short height : rowHeight) {
			if (height != null) {
				totalHeight += height;
			} else {
				totalHeight += 20.0F;
			}
		}

		// The page is 20% larger than the grid in both directions. For example widths 100, null
		// and 80 give 100+60+80 = 240, so the page is 288 wide; heights 30 and null give 50, so it
		// is 60 high.
		Document document = new Document(new RectangleReadOnly(totalWidth * 1.2F, totalHeight * 1.2F));
		// create the writer
		PdfWriter writer = PdfWriter.getInstance(document, out);
		PdfPTable table = new PdfPTable(totalCol);
		// setWidths needs one entry per table column, so colWidth must have as many entries as the
		// first row has cells, or iText throws.
		table.setWidths(widths);
		// Only a holder for the merged cell being added; it is reassigned before each use.
		PdfPCell cell1 = new PdfPCell();
		// 没有合并单元格的报表 getMergeCells() 为 null
		List<MergeCell> ranges = entry.getMergeCells() == null ? new ArrayList<MergeCell>() : entry.getMergeCells();
		// cells covered by a merged range, keyed "row_col"
		List<String> spanCell = new ArrayList<String>();
		// PdfPTable fills cells left to right and wraps after totalCol columns, and it reserves
		// the positions under a rowspan. So every position must either add a cell or be skipped as
		// covered, or later cells shift.
		for (int i = 0; i < totalRow; i++) {
			for (int j = 0; j < totalCol; j++) {
				boolean flag = true;
				// 填报后明细区的行短于首行，其余列补空单元格
				if (j >= dataRow.get(i).size()) {
					table.addCell(getPDFCell(null, "", new Font(bf), 20.0F));
					continue;
				}
				CellDataMetaable cell = dataRow.get(i).get(j);
				String text = cell.getData() == null ? "" : String.valueOf(cell.getData());
				// Positions inside a merged range were recorded when its top-left cell was added,
				// and adding a cell for them would push the grid out of line.
				if (spanCell.contains(cell.getRow() + "_" + cell.getCol())) {
					continue;
				} else {
					// A cell whose class has no stored style gets null here, and the builders then
					// leave the font and borders at their defaults.
					Style cellStyle = entry.getStyleMap().get(cell.getCssClasses());
					// A new Font per cell is needed because the font handlers change the object
					// they are given.
					Font font = new Font(bf);
					// A row with no stored height (also a detail row added by the fill) falls back to
					// 20, the same default used when the page height was summed.
					float cellHetight = rowHeight.size() <= i || rowHeight.get(i) == null ? 20.0F : rowHeight.get(i);
					// A range applies only when it starts at this position; after the first match
					// the loop stops.
					for (MergeCell range : ranges) {
						if (range.getRow() == i && range.getCol() == j) {
							int rowNum = range.getRowspan();
							int colNum = range.getColspan();
							// Both branches end with the same rowspan and colspan set; they differ
							// only in which span the helper sets. For example rowspan 3, colspan 1
							// goes through mergeRow, while 1 by 1 goes through mergeCol.
							if (rowNum > colNum) {
								cell1 = mergeRow(cellStyle, text, font, rowNum, cellHetight);
								cell1.setColspan(colNum);
								table.addCell(cell1);
							} else {
								cell1 = mergeCol(cellStyle, text, font, colNum, cellHetight);
								cell1.setRowspan(rowNum);
								table.addCell(cell1);
							}
							// Covered keys use the anchor's own row and col. For example an anchor
							// at 1_2 with rowspan 2 and colspan 3 adds 2_2 from the row loop, 1_3
							// and 1_4 from the column loop, and 2_3 and 2_4 from the nested loop.
							// That covers all five other positions.
							if (rowNum > 1 && colNum == 1) {
								for (int row = 2; row <= rowNum; row++) {
									spanCell.add(cell.getRow() + row - 1 + "_" + cell.getCol());
								}
							}
							if (rowNum == 1 && colNum > 1) {
								for (int col = 2; col <= colNum; col++) {
									spanCell.add(cell.getRow() + "_" + (cell.getCol() + col - 1));
								}
							}
							if (rowNum > 1 && colNum > 1) {
								for (int row = 2; row <= rowNum; row++) {
									spanCell.add(cell.getRow() + row - 1 + "_" + cell.getCol());
								}
								for (int col = 2; col <= colNum; col++) {
									spanCell.add(cell.getRow() + "_" + (cell.getCol() + col - 1));
								}
								for (int row = 2; row <= rowNum; row++) {
									for (int col = 2; col <= colNum; col++) {
										spanCell.add(cell.getRow() + row - 1 + "_" + (cell.getCol() + col - 1));
									}
								}
							}
							// Marks this position as already added, so the plain cell below is not
							// added as well.
							flag = false;
							break;
						}
					}
					if (flag) {
						table.addCell(getPDFCell(cellStyle, text, font, cellHetight));
					}
				}

			}
		}
		// The writer was attached before open, as iText requires, and the finished table goes in
		// with a single add.
		document.open();
		document.add(table);
		// close the document

		document.close();
		// close the writer
		writer.close();
	}

	/**
	 * Builds a styled cell spanning rowspan rows; its height is a minimum, so content can grow it.
	 */
	public static PdfPCell mergeRow(Style cellStyle, String text, Font font, int rowspan, float cellHetight) {
		Map<String, String> cellStyleMap = null;
		if (cellStyle != null) {
			cellStyleMap = cellStyle.getStyleMap();
			for (String fontStyleKey : cellStyleMap.keySet()) {
				if (fontStyleMap.containsKey(fontStyleKey)) {
					fontStyleMap.get(fontStyleKey).setFontStyle(cellStyleMap.get(fontStyleKey), font);
				}
			}
		}

		// The Paragraph takes the font now, which is why the font handlers had to run above.
		PdfPCell cell = new PdfPCell(new Paragraph(text, font));
		cell.setRowspan(rowspan);
		cell.setMinimumHeight(cellHetight);
		// Borders start at zero, so only border properties in the style map draw lines; the cell
		// handlers then run in the map's iteration order.
		cell.setBorderWidth(0);
		if (cellStyleMap != null) {
			for (String styleKey : cellStyleMap.keySet()) {
				if (styleMap.containsKey(styleKey)) {
					styleMap.get(styleKey).setPdfStyle(cellStyleMap.get(styleKey), cell);
				}
			}
		}
		return cell;
	}

	/**
	 * Builds a styled cell spanning colspan columns, in the same steps as mergeRow.
	 */
	public static PdfPCell mergeCol(Style cellStyle, String text, Font font, int colspan, float cellHetight) {
		Map<String, String> cellStyleMap = null;
		if (cellStyle != null) {
			cellStyleMap = cellStyle.getStyleMap();
			for (String fontStyleKey : cellStyleMap.keySet()) {
				if (fontStyleMap.containsKey(fontStyleKey)) {
					fontStyleMap.get(fontStyleKey).setFontStyle(cellStyleMap.get(fontStyleKey), font);
				}
			}
		}

		PdfPCell cell = new PdfPCell(new Paragraph(text, font));
		cell.setColspan(colspan);
		cell.setMinimumHeight(cellHetight);

		cell.setBorderWidth(0);
		if (cellStyleMap != null) {
			for (String styleKey : cellStyleMap.keySet()) {
				if (styleMap.containsKey(styleKey)) {
					styleMap.get(styleKey).setPdfStyle(cellStyleMap.get(styleKey), cell);
				}
			}
		}
		return cell;
	}

	/**
	 * Builds a styled single cell; with a null style it is a plain borderless cell of the given
	 * minimum height, as used for padding.
	 */
	public static PdfPCell getPDFCell(Style cellStyle, String string, Font font, float cellHetight) {

		Map<String, String> cellStyleMap = null;
		if (cellStyle != null) {
			cellStyleMap = cellStyle.getStyleMap();
			for (String fontStyleKey : cellStyleMap.keySet()) {
				if (fontStyleMap.containsKey(fontStyleKey)) {
					fontStyleMap.get(fontStyleKey).setFontStyle(cellStyleMap.get(fontStyleKey), font);
				}
			}
		}

		PdfPCell cell = new PdfPCell(new Paragraph(string, font));
		cell.setMinimumHeight(cellHetight);

		cell.setBorderWidth(0);
		if (cellStyleMap != null) {
			for (String styleKey : cellStyleMap.keySet()) {
				if (styleMap.containsKey(styleKey)) {
					styleMap.get(styleKey).setPdfStyle(cellStyleMap.get(styleKey), cell);
				}
			}
		}
		return cell;
	}

	/**
	 * Applies one property value to a cell; handlers are stateless and shared across all builds.
	 */
	interface pdfStyleBuilder {
		void setPdfStyle(String attr, PdfPCell cell);
	}

	/**
	 * Applies one property value to a Font before the font is used in a Paragraph.
	 */
	interface fontStyleBuilder {
		void setFontStyle(String attr, Font font);
	}
}
