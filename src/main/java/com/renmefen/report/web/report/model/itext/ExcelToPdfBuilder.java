/*
 * Converts the first sheet of a POI HSSF workbook into an iText PDF made of one or more tables,
 * using a CJK font. build loads the sheet into static state (workbook, sheet, row and column
 * counts, formula evaluator), then walks each row and column, folding merged regions into spanning
 * cells and starting a new page after each sheet row break. makePdfCell turns one Excel cell into
 * a PdfPCell with its value, font, alignment and fill, and attaches a buildBorder event that
 * strokes the cell's borders when iText lays it out. The helpers read the static wb, so they only
 * work once build has set it.
 */
package com.renmefen.report.web.report.model.itext;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Converts the first sheet of an HSSF workbook into a PDF table. All state is held in static
 * fields, so calls to build are serialized on the class.
 */
public class ExcelToPdfBuilder {

	/**
	 * Document and writer of the build under way; both are replaced on every call and closed at
	 * its end.
	 */
	private static Document document;

	private static PdfWriter writer;

	/**
	 * Shared font created once by the static block; if creation throws, the stack trace is printed
	 * and bf stays null.
	 */
	private static BaseFont bf;

	/**
	 * Workbook of the current build; makePdfCell, buildFontStyle and buildBorder read fonts and
	 * palette colors from it.
	 */
	private static HSSFWorkbook wb;

	private static Sheet sheet;
	
	private static Integer totalRows;
	
	/**
	 * Column count of the table, taken from the widest row.
	 */
	private static Integer totalCells;
	
	private static FormulaEvaluator evaluator;

	static{
		try{
			// STSong-Light with the UniGB-UCS2-H encoding is one of iText's Asian fonts; false
			// means it is not embedded in the PDF.
			bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
		} catch (DocumentException | IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * The column count comes from the longest row of the sheet. Page size is pdfWidth and
	 * pdfHeight scaled by 1.2.
	 */
	public static synchronized void build(HSSFWorkbook workBook,OutputStream out, float pdfWidth, float pdfHeight) throws DocumentException {
		wb = workBook;
		sheet = wb.getSheetAt(0);
		// getLastRowNum is zero-based, so a sheet whose last row is index 9 gives 10 rows, gaps
		// included.
		totalRows = sheet.getLastRowNum() + 1;
		evaluator = wb.getCreationHelper().createFormulaEvaluator();
		totalCells = 0;
		// Rows never written come back null and are skipped; getLastCellNum is already one past
		// the last cell index, so a row filled from A to E gives 5.
		for (int r = 0; r < totalRows; r++) {
			if (sheet.getRow(r) != null) {
				totalCells = Math.max(totalCells, sheet.getRow(r).getLastCellNum());
			}
		}
		float[] colWidth = new float[totalCells];
		for(int c=0;c<totalCells;c++) {
			// Column widths are scaled by the same 1.2 factor as the page; setWidths treats them
			// as relative widths.
			colWidth[c]=sheet.getColumnWidthInPixels(c)*1.20f;
		}
		// Copied into a List so contains can test each row index below.
		int[] rowBreaksArray = sheet.getRowBreaks();
		List<Integer> rowBreaks = new ArrayList<Integer>();
		for(int i : rowBreaksArray) {
			rowBreaks.add(i);
		}
		List<CellRangeAddress> ranges = new ArrayList<CellRangeAddress>();
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress ca = sheet.getMergedRegion(i);
			ranges.add(ca);
		}

		// Page size is pdfWidth by pdfHeight scaled by 1.2, e.g. 1000 by 800 gives 1200 by 960
		// points.
		document = new Document(new RectangleReadOnly(pdfWidth*1.2f, pdfHeight*1.2f));
		writer = PdfWriter.getInstance(document, out);
		// The document has to be open before any table is added.
		document.open();
		// One table column per sheet column; cells fill left to right and wrap after totalCells
		// slots, so each row must supply exactly that many slots once spans are counted.
		PdfPTable table = new PdfPTable(totalCells);
		table.setWidths(colWidth);
		for(int r=0; r<totalRows;r++){
			Row row = sheet.getRow(r);
			if(row!=null){
				// A break stored at index r-1 means row r starts a new page: the finished table is
				// flushed, a page is started and a fresh table with the same widths begins.
				if(rowBreaks.contains(r-1)) {
					document.add(table);
					document.newPage();
					table = new PdfPTable(totalCells);
					table.setWidths(colWidth);
				}
				// Every column is visited even when the cell is null, so missing cells still take
				// up a blank slot.
				for(int c=0; c<totalCells; c++){
					HSSFCell cell = (HSSFCell) row.getCell(c);
					boolean flag = true;
					// For each merged region that covers (r, c), the top-left corner adds one cell
					// spanning the whole region and every other covered position adds nothing.
					// Example: a region over rows 2-3 and columns 1-2 yields one cell at (2, 1)
					// with rowspan 2 and colspan 2, and (2, 2), (3, 1) and (3, 2) are skipped.
					for(CellRangeAddress range : ranges) {
						if(c >= range.getFirstColumn() && c <= range.getLastColumn() && r >= range.getFirstRow() && r <= range.getLastRow()) {
							if(r != range.getFirstRow() || c != range.getFirstColumn()) {
								flag = false;
								break;
							} else {
								int rowNum = range.getLastRow() - range.getFirstRow() + 1;
								int colNum = range.getLastColumn() - range.getFirstColumn() + 1;
								PdfPCell pdfCell = makePdfCell(cell);
								pdfCell.setColspan(colNum);
								pdfCell.setRowspan(rowNum);
								// The Excel row height in points becomes the PDF minimum, so rows
								// keep their height even when they are blank.
								pdfCell.setMinimumHeight(row.getHeightInPoints());
								table.addCell(pdfCell);
								// Clearing flag keeps the plain-cell branch below from adding this
								// position a second time.
								flag = false;
							}
						}
					}
					if(flag) {
						PdfPCell pdfCell = makePdfCell(cell);
						pdfCell.setMinimumHeight(row.getHeightInPoints());
						table.addCell(pdfCell);
					}
				}
			}
		}
		// The last table is added only here, then the document is closed before the writer.
		document.add(table);
		document.close();
		writer.close();
	}

	/*
	 * 将 Excel 单元格转换为 PDF 单元格，并套用字体、对齐、边框和背景色
	 */
	public static PdfPCell makePdfCell(HSSFCell cell){
		// A new Font per cell, so colour, style and size set for one cell do not carry over to the
		// next.
		Font pdfFont = new Font(bf);
		String value = "";
		if(cell!=null) {
			switch (cell.getCellType()) {
				case Cell.CELL_TYPE_NUMERIC: // 数字
					// Numbers are printed as doubles, so 5 shows as 5.0, and date-formatted cells
					// show their serial number.
					value = cell.getNumericCellValue() + "";
					break;
				case Cell.CELL_TYPE_STRING: // 字符串
					value = cell.getStringCellValue();
					break;
				case Cell.CELL_TYPE_BOOLEAN: // Boolean
					value = cell.getBooleanCellValue() + "";
					break;
				case Cell.CELL_TYPE_FORMULA:
					// Formulas are evaluated with the workbook evaluator; only string and numeric
					// results are copied, so a boolean or error result leaves the value empty.
					CellValue cv = evaluator.evaluate(cell);
					switch (cv.getCellType()) {
					case Cell.CELL_TYPE_STRING:
						value = cv.getStringValue();
						break;
					case Cell.CELL_TYPE_NUMERIC:
						value = String.valueOf(cv.getNumberValue());
						break;
					}
					break;
				case Cell.CELL_TYPE_BLANK: // 空值
					value = "";
					break;
				case Cell.CELL_TYPE_ERROR: // 错误
					value = "非法字符";
					break;
				default:
					value = "未知类型";
					break;
			}
		}
		PdfPCell pdfCell = new PdfPCell(new Paragraph(value, pdfFont));
		// Cell borders are turned off here and drawn instead by the buildBorder event.
		pdfCell.setBorder(Rectangle.NO_BORDER);
		// A missing cell stays a plain blank cell with no style applied.
		if(cell == null) {
			return pdfCell;
		}

		HSSFCellStyle style = cell.getCellStyle();
		// HSSF looks up the style's font by index in the workbook, which is why wb must already be
		// set.
		HSSFFont font = style.getFont(wb);

		buildFontStyle(pdfFont, font);
		buildAillgn(style, pdfCell);
		pdfCell.setCellEvent(new buildBorder(style));
		buildBackGroudColor(style, pdfCell);
		return pdfCell;
	}

	public static void buildFontStyle(Font pdfFont, HSSFFont font){
		// A null color leaves the iText default; otherwise the palette RGB triplet is copied over.
		HSSFColor color = font.getHSSFColor(wb);
		if(color != null){
			short[] rgb = color.getTriplet();
			pdfFont.setColor(new BaseColor(rgb[0], rgb[1], rgb[2]));
		}
		if(font.getBold()){
			pdfFont.setStyle("bold");
		}
		if(font.getItalic()){
			pdfFont.setStyle("italic");
		}
		// The Excel font height in points becomes the PDF font size.
		pdfFont.setSize(font.getFontHeightInPoints());
	}
	
	/**
	 * Alignments other than the three listed on each axis, such as general or justify, leave the
	 * iText defaults.
	 */
	public static void buildAillgn(HSSFCellStyle style, PdfPCell pdfCell){
		short aillgn = style.getAlignment();
		switch(aillgn){
		case HSSFCellStyle.ALIGN_LEFT : pdfCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);break;
		case HSSFCellStyle.ALIGN_CENTER : pdfCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);break;
		case HSSFCellStyle.ALIGN_RIGHT : pdfCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);break;
		}
		short vertical = style.getVerticalAlignment();
		switch(vertical){
		case HSSFCellStyle.VERTICAL_TOP : pdfCell.setVerticalAlignment(PdfPCell.ALIGN_TOP);break;
		case HSSFCellStyle.VERTICAL_CENTER : pdfCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);break;
		case HSSFCellStyle.VERTICAL_BOTTOM : pdfCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);break;
		}
	}
	
	public static void buildBackGroudColor(HSSFCellStyle style, PdfPCell pdfCell){
		HSSFColor color = style.getFillForegroundColorColor();		
		// A fill set to the automatic color index is skipped, so such cells keep no background.
		if(color != null && style.getFillForegroundColor()!= HSSFColor.AUTOMATIC.index){
			short[] rgb = color.getTriplet();
			pdfCell.setBackgroundColor(new BaseColor(rgb[0],rgb[1],rgb[2]));
		}
	}

	/**
	 * Per-cell layout event that strokes each side whose Excel border style is not BORDER_NONE,
	 * using the palette color set for that side.
	 */
	static class buildBorder implements PdfPCellEvent{
		HSSFCellStyle style;
		PdfPCell pdfCell;
		
		public buildBorder(HSSFCellStyle style){
			this.style = style;
		}
		
		@Override
		public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
			// LINECANVAS is drawn after the background canvas, so borders show on top of fills.
			PdfContentByte cb = canvases[PdfPTable.LINECANVAS];
			short top = style.getBorderTop();
			short bottom = style.getBorderBottom();
			short left = style.getBorderLeft();
			short right = style.getBorderRight();
			
			if(top != HSSFCellStyle.BORDER_NONE){
				// Border colors are looked up by index in the workbook's palette, which again
				// depends on the static wb.
				short[] rgb = wb.getCustomPalette().getColor(style.getTopBorderColor()).getTriplet();
				strokeBorder(cb, rgb, top, new float[]{position.getRight(),position.getTop()}, new float[]{position.getLeft(),position.getTop()});
			}
			
			if(bottom != HSSFCellStyle.BORDER_NONE){
				short[] rgb = wb.getCustomPalette().getColor(style.getBottomBorderColor()).getTriplet();
				strokeBorder(cb, rgb, bottom, new float[]{position.getRight(),position.getBottom()}, new float[]{position.getLeft(),position.getBottom()});
			}
			
			if(left != HSSFCellStyle.BORDER_NONE){
				short[] rgb = wb.getCustomPalette().getColor(style.getLeftBorderColor()).getTriplet();
				strokeBorder(cb, rgb, left, new float[]{position.getLeft(),position.getTop()}, new float[]{position.getLeft(),position.getBottom()});
			}
			
			if(right != HSSFCellStyle.BORDER_NONE){
				short[] rgb = wb.getCustomPalette().getColor(style.getRightBorderColor()).getTriplet();
				strokeBorder(cb, rgb, right, new float[]{position.getRight(),position.getTop()}, new float[]{position.getRight(),position.getBottom()});
			}
		}
		
		public void strokeBorder(PdfContentByte cb, short[] rgb, short type, float[] start, float[] end){
			// The stroke color is set before saveState, so restoreState does not undo it.
			cb.setColorStroke(new BaseColor(rgb[0], rgb[1], rgb[2]));
			cb.saveState();
			// Every border is drawn 0.5 points wide whatever its Excel thickness; only style 7
			// changes to a dash.
			cb.setLineWidth(0.5f);
			// 边框类型 7 时画虚线
			if(type == 7){
				// Dash pattern of 5 units drawn and 5 units gap, starting at phase 0.
				cb.setLineDash(new float[] { 5, 5 }, 0);
	        }
			cb.moveTo(start[0], start[1]);
			cb.lineTo(end[0], end[1]);
			cb.stroke();
			cb.restoreState();
		}
		
	}

	/**
	 * Local run that converts a fixed workbook to a fixed PDF file with a 1200 by 1200 base size,
	 * giving 1440 by 1440 point pages.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException, DocumentException {
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(
				new File("D:\\Documents\\Tencent Files\\100000\\FileRecv\\H3_按分组+明细 (6).xls")));
		build(wb, new FileOutputStream(new File("D:\\ceshi.pdf")), 1200f, 1200f);
	}

}
