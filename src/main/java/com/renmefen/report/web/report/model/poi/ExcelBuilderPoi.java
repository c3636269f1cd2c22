/*
 * Builds a single XLSX sheet from a ReportEntry and writes the workbook to a stream. build runs
 * its steps in a fixed order: it creates cell styles keyed by id, fills rows and cells, sets
 * column widths, applies merged regions, adds print breaks, and finally turns merged cells that
 * carry a slant-header marker into drawn lines and text boxes. Cells look up their styles in
 * styleMap, so buildStyle must run before buildTable. The slant-header step reads the merged
 * regions added earlier. Drawing positions are given as fractions of a cell (0–1023 across, 0–255
 * down) and turned into EMU offsets from the current column widths and row heights. write
 * evaluates the sheet's formula cells before serialising.
 */
package com.renmefen.report.web.report.model.poi;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.renmefen.report.web.report.model.json.DataMeta;
import com.renmefen.report.web.report.model.json.MergeCell;
import com.renmefen.report.web.report.model.json.OptionMapEntity;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.Style;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**表格构造类**/
public class ExcelBuilderPoi implements ExcelBuilder {

	// 工作簿
	private XSSFWorkbook workbook;
	// 绘图对象，用于画斜线表头的线和文字
	private XSSFDrawing hssfpatriarch;
	// 工作表类，对应的是Excel工作表中左下角的sheet
	private XSSFSheet sheet;
	// 按样式id存放CellStyle
	private Map<String, CellStyle> styleMap;
	/**
	 * Colorable is bound to this workbook, so color strings resolve through ColorFactory against
	 * this workbook and are exposed to styling code through getColorable.
	 */
	private ColorFactory colorFactory;
	private Colorable colorable;
	/**
	 * Height in points for rows created without an explicit height, used by buildTable and
	 * buildMergeCell.
	 */
	private short EXCEL_DEFAULT_ROW_HEIGHT = 20;
	/**
	 * Width unit used when a column has no width; buildCellWidth multiplies it by 36.
	 */
	private short EXCEL_DEFAULT_COLUMN_WIDTH = 60;

	/**
	 * Starts from a fresh workbook with one sheet and a drawing layer on it, which drawString and
	 * drawline use.
	 */
	public ExcelBuilderPoi() {
		workbook = new XSSFWorkbook();
		sheet = workbook.createSheet();
		hssfpatriarch = sheet.createDrawingPatriarch();
		styleMap = new LinkedHashMap<String, CellStyle>();
		colorFactory = new ColorFactory();
		colorable = new Colorable() {
			public XSSFColor getColor(String color) {
				return colorFactory.getColorIndex(workbook, color);
			}
		};
	}

	/**
	 * Works on the first sheet of the given workbook; styles registered later are added to that
	 * workbook.
	 */
	public ExcelBuilderPoi(XSSFWorkbook existingWorkbook) {
		workbook = existingWorkbook;
		sheet = workbook.getSheetAt(0);
		hssfpatriarch = sheet.createDrawingPatriarch();
		styleMap = new LinkedHashMap<String, CellStyle>();
		colorFactory = new ColorFactory();
		colorable = new Colorable() {
			public XSSFColor getColor(String color) {
				return colorFactory.getColorIndex(workbook, color);
			}
		};
	}

	public XSSFSheet getSheet() {
		return sheet;
	}

	/**
	 * The order matters: styles before cells, widths before drawings, because toEmuDx reads column
	 * widths, and merges before slant headers, which iterate the merged regions.
	 */
	public void build(ReportEntry entry) {
		// 带有特殊属性的样式自己设置
		buildStyle(entry.getStyleMap());
		buildTable(entry.getDataMeta(), entry);
		// 计算控制列宽
		buildCellWidth(getSheet(),entry);
		// 处理合并的单元格
		buildMergeCell(entry.getMergeCells());
		//打印参数
		buildRowBreak(getSheet(),entry);
		//斜线表头
		buildSlantTitle(getSheet().getMergedRegions());
	}
	
	/**
	 * 斜线表头
	 * 
	 */
	private void buildSlantTitle(List<CellRangeAddress> mergedRegions) {
		//斜线表头在这里自行设置
		Iterator<CellRangeAddress> iterator =mergedRegions.iterator();
		// Each merged region is checked; only its top-left cell holds the marker text.
		while(iterator.hasNext())
		{
			CellRangeAddress cellRangeAddress=iterator.next();
			int firstColumn=cellRangeAddress.getFirstColumn();//合并坐标
			int firstRow=cellRangeAddress.getFirstRow();
			int lastColumn=cellRangeAddress.getLastColumn();
			int lastRow=cellRangeAddress.getLastRow();
			XSSFCell cell =sheet.getRow(firstRow).getCell(firstColumn);
			String stringCellValue=cell.getCellType()==XSSFCell.CELL_TYPE_STRING?cell.getStringCellValue():"";
			// Only string cells are read, so getStringCellValue does not fail on
			// numeric or blank cells. Only cells whose text contains the
			// "border-right-split-color" marker are turned into slant headers.
			if(cell.getCellType()==XSSFCell.CELL_TYPE_STRING&&stringCellValue.contains("border-right-split-color"))
			{
				// The marker text is cleared so that only the drawn header remains visible in the
				// cell.
				cell.setCellValue("");
				//格式：值1,值2,...|名称:线型@名称:宽度px@名称:rgb(r,g,b)
				String[] splits = stringCellValue.split("\\|")[0].split(",");
				String styles = stringCellValue.split("\\|")[1];
				//值
				drawString(splits[0],10,10,1023,255,lastColumn, firstRow,lastColumn, firstRow,1);
				drawString(splits[splits.length-1],10,10, 1023,255,firstColumn, lastRow, firstColumn,lastRow,0);
				int dxCount = 0;//横着
				int dyCount = 0;//竖着
				// With an even label count a corner-to-corner diagonal is drawn. Four labels give
				// dyCount = 3/2 = 1 and dxCount = 4-2-1 = 1, which is 3 lines for 4 regions. Three
				// labels give dyCount 1 and dxCount 1, which is 2 lines.
				if(splits.length % 2==0)//偶数个值时画对角线
				{
					drawline(0, 0, 1023,255, firstColumn,firstRow, lastColumn, lastRow, styles);//第一条对角线
					dyCount = (splits.length-1)/2;
					dxCount = splits.length-2-dyCount;//除去上面那个值
				}
				else
				{
					dyCount = (splits.length-1)/2;
					dxCount = splits.length-1-dyCount;
				}
				List<ExceLinePoint> lines = new ArrayList<ExceLinePoint>();
				List<ExcelTextPoint> texts = new ArrayList<ExcelTextPoint>();
				for(int i=0;i<dyCount;i++)
				{
					// Lines end on the right-hand column at evenly stepped rows. For firstRow 0,
					// lastRow 4 and dyCount 2, the rows are 1 and 3. Each label sits one row below
					// its line.
					int y = firstRow+i*((lastRow-firstRow)/dyCount)+1;					
					ExceLinePoint line = new ExceLinePoint(lastColumn,y,1);
					ExcelTextPoint text = new ExcelTextPoint(lastColumn,y+1,lastColumn,y+1,1);
					lines.add(line);
					texts.add(text);
				}
				for(int i=0;i<dxCount;i++)
				{
					// Lines also end on the bottom row at evenly stepped columns, with each label
					// placed one column to the right of its line.
					int x = firstColumn+i*((lastColumn-firstColumn)/dxCount)+1;
					ExceLinePoint line = new ExceLinePoint(x,lastRow,0);
					ExcelTextPoint text = new ExcelTextPoint(x+1,lastRow,x+1,lastRow,0);
					lines.add(line);
					texts.add(text);
				}
				for(int index = 0; index < lines.size(); index++)
				{
					ExceLinePoint point = lines.get(index);
					// Bottom-edge lines end at half the width (512/1024) of their target cell.
					// Right-edge lines end at half the height (128/256).
					if(point.getCoordinate()==0)
					{
						drawline(0, 0, 512,255, firstColumn,firstRow, point.getX(), point.getY(), styles);
					}
					else
					{
						drawline(0, 0, 1023,128, firstColumn,firstRow, point.getX(), point.getY(), styles);
					}
				}
				// The inner labels splits[1..length-2] are paired in order with the text points:
				// the right-edge points first, then the bottom-edge points.
				for(int index = 1; index <= splits.length-2; index++)
				{
					ExcelTextPoint text = texts.get(index-1);
					if(text.getCoordinate()==0)
					{
						drawString(splits[index],10,10, 1023,255,text.getDx1(), text.getDy1(), text.getDx2(),
								text.getDy2(),0);
					}
					else
					{
						drawString(splits[index],10,10, 1023,255,text.getDx1(), text.getDy1(), text.getDx2(),
								text.getDy2(),1);
					}
				}
			}
		}
	}

	/**
	 * 打印分页
	 * @param sheet
	 * @param entry
	 */
	private void buildRowBreak(XSSFSheet sheet,ReportEntry entry){
		// Without print settings no breaks are added. Print type 1 repeats the header rows and
		// breaks every pageSize rows. Any other type breaks at explicit row numbers.
		if( null != entry.getPrint()){
			if(1 ==entry.getPrint().getPrintType())//分页
			{
				int maxRow=entry.getDataMeta().getMaxRange()[0];//最大行
				int pageSize=entry.getPrint().getPagination();//多少行/页
				if(null !=entry.getPrint().getHeaderRange())//表头就是纸张每页的样式
				{
					int titleFirstRow=entry.getPrint().getHeaderRange().get(0);
					int titleLastRow=entry.getPrint().getHeaderRange().get(1);
					int headerLastCol=entry.getDataMeta().getMaxRange()[1];
					// The header rows repeat on every printed page across columns 0 to
					// headerLastCol-1.
					sheet.setRepeatingRows(new CellRangeAddress(titleFirstRow, titleLastRow, (int) 0, headerLastCol-1));
					//从表体开始
					for(int cr = titleLastRow+1;cr<=maxRow;cr++){
						// A break is placed where cr % pageSize matches titleLastRow modulo
						// pageSize. For titleLastRow 1 and pageSize 10, breaks fall after rows 11,
						// 21 and 31. Java's signed remainder makes negative differences fail the
						// test.
						if((titleLastRow-cr%pageSize)%pageSize==0){
							getSheet().setRowBreak(cr);
						}
					}
				}
			}else
			{
				//行分页
				for(Integer integer:entry.getPrint().getPoint())
				{
					
					int br = integer;
					// Print points are 1-based row numbers and setRowBreak takes a 0-based row, so
					// point 5 puts the break after the fifth row.
					getSheet().setRowBreak(br-1);
				}
				
			}
		}
	}
	
	/**
	 * 构建单元格样式
	 * @param jsonstyle 根据 样式类型和css样式创建单元格样式
	 */
	public void buildStyle(Map<String, Style> jsonstyle) {
		// Each style id gets its own new cell style and font. StyleBuilder applies the CSS-like
		// properties one at a time, and the font is attached only after all of them have been
		// applied.
		for (Map.Entry<String, Style> entry : jsonstyle.entrySet()) {
			XSSFCellStyle cellStyle = workbook.createCellStyle();
			// 创建单元格样式
			Style style = entry.getValue();
			XSSFFont font= StyleBuilder.createDefaultFont(workbook);
			for (Map.Entry<String, String> prop : style.getStyleMap().entrySet()) {
				StyleBuilder.buildStyle(cellStyle, this, font, prop.getKey(), prop.getValue());
			}

			cellStyle.setFont(font);//设置font
			styleMap.put(entry.getKey(), cellStyle);
		}
	}

	/** 单元格合并 **/
	private void buildMergeCell(List<MergeCell> list) {
		// 没有合并单元格的报表 list 为 null
		if (list == null) {
			return;
		}
		for (MergeCell mc : list) {
			int rowIndex = mc.getRow();
			int colIndex = mc.getCol();
			// Entries with row or column -1 are skipped.
			if (rowIndex != -1 && colIndex != -1) {
				// Creates the row and cell if needed; rows already built by buildTable keep their
				// height.
				Row row = getRow(rowIndex, EXCEL_DEFAULT_ROW_HEIGHT);
				Cell cell = getCell(row, colIndex);
				CellBuilder.buildCellMerge(sheet, cell, mc);
			}
		}
	}

	/**
	 * Returns null for an id that buildStyle never registered.
	 */
	private CellStyle getCellStyle(String id) {
		return styleMap.get(id);
	}

	/**
	 * Evaluating first stores computed results for formula cells in the written file.
	 */
	public void write(OutputStream out) throws IOException {
		//解析公式
		formulaEvaluator(workbook,sheet);
		workbook.write(out);
	}

	/**
	 * The height is applied only when the row is created, so later calls never resize an existing
	 * row.
	 */
	protected Row getRow(int rowIndex, short rowheight) {
		Row row = sheet.getRow(rowIndex);
		if (null == row) {
			row = sheet.createRow(rowIndex);
			row.setHeightInPoints(rowheight);
		}
		return row;
	}

	protected Cell getCell(Row row, int columnIndex) {
		Cell cell = row.getCell(columnIndex);
		if (null == cell) {
			cell = row.createCell(columnIndex);
		}

		return cell;
	}

	/**
	 * 构建datameta里面的数据
	 */
	public void buildTable(DataMeta table, ReportEntry entry) {
		List<List<CellDataMetaable>> rows = table.getCellDataMetas();
		for (int i = 0; i < rows.size(); i++) {
			// 根据行一次设置行高，创建行构造单元格
			List<Short> list = entry.getRowColSize().getRowHeight();
			short rowheight = EXCEL_DEFAULT_ROW_HEIGHT;
			if (list.size() > i && list.get(i) != null) {
				rowheight = list.get(i);
			}

			Row row = getRow(i, rowheight);
			buildCell(rows.get(i), row, entry.getStyleMap(), entry.getOptionMap());
		}

	}

	private void buildCellWidth(XSSFSheet sheet,ReportEntry entry) {
		List<Short> list = entry.getRowColSize().getColWidth();
		int columnwidth;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				columnwidth = list.get(i);
			} else {
				columnwidth = EXCEL_DEFAULT_COLUMN_WIDTH;
			}
			
			// setColumnWidth takes units of 1/256 of a character, so the default 60 becomes 2160.
			sheet.setColumnWidth(i, columnwidth * 36);
		}
	}
	/**
	 * 构建单元格
	 * 
	 * @param columns
	 * @param row
	 * @param map
	 * @param optionMap
	 */
    public void buildCell(List<CellDataMetaable> columns, Row row, Map<String, Style> map, Map<String, OptionMapEntity> optionMap) {
        for (int i = 0; i < columns.size(); i++) {
            Cell poicell = getCell(row, i);
            //给单元格设置样式，防止单元格异常(这里实现了顺序无关)
            poicell.setCellStyle(getCellStyle(columns.get(i).getCssClasses()));
            CellBuilder.buildCellData(sheet,poicell, columns.get(i), map, optionMap);
        }
    }
    
	/**
	 * 设置一张表格的列宽为自适应宽度
	 * 
	 * @param targetSheet
	 * @param size
	 */
	@SuppressWarnings({"unused" })
	private void setSizeColumn(HSSFSheet targetSheet, int size) {
		for (int columnNum = 0; columnNum < size; columnNum++) {
			// Starts from the current width in characters and widens the column to the longest
			// string cell.
			int columnWidth = sheet.getColumnWidth(columnNum) / 256;
			for (int rowNum = 0; rowNum < sheet.getLastRowNum(); rowNum++) {
				Row currentRow;
				// 当前行未被使用过
				if (sheet.getRow(rowNum) == null) {
					currentRow = sheet.createRow(rowNum);
				} else {
					currentRow = sheet.getRow(rowNum);
				}

				if (currentRow.getCell(columnNum) != null) {
					Cell currentCell = currentRow.getCell(columnNum);
					if (currentCell.getCellType() == Cell.CELL_TYPE_STRING) {
						// Uses the byte length in the platform charset, so a multi-byte character
						// counts wider than an ASCII one.
						int length = currentCell.getStringCellValue().getBytes().length;
						if (columnWidth < length) {
							columnWidth = length;
						}
					}
				}
			}

			sheet.setColumnWidth(columnNum, columnWidth * 256);
		}

	}

	/**
	 * 获取颜色转换器
	 */
	public Colorable getColorable() {
		return colorable;
	}
	
	   private static void formulaEvaluatorRow(FormulaEvaluator evaluator,Sheet sheet,Row row) {  
	        Cell c= null;  
	        // Only formula cells are evaluated; empty positions come back as null and are skipped.
	        for(int i=row.getFirstCellNum();i<row.getLastCellNum();i++){  
	            c=row.getCell(i);  
	            if((null !=c)&&(c.getCellType()==XSSFCell.CELL_TYPE_FORMULA)){  
	                 evaluator.evaluateFormulaCell(c);  
	            }  
	        }  
	    }  
	   /**
	    * Walks the sheet's rows up to getLastRowNum, skipping rows that were never created.
	    */
	   private static void formulaEvaluator(Workbook wb,Sheet sheet){  
	        FormulaEvaluator evaluator =null;  
	        if(wb instanceof XSSFWorkbook){  
	            evaluator = new XSSFFormulaEvaluator((XSSFWorkbook) wb);  
	        }  
	        for(int i=0;i<=sheet.getLastRowNum();i++){  
	            Row r=sheet.getRow(i);  
	            if(r == null){
	                continue;
	            }
	            ExcelBuilderPoi.formulaEvaluatorRow((FormulaEvaluator)evaluator,sheet,r);  
	        }  
	    }
	
	public Workbook getWorkbook() {
		return workbook;
	}

	/**
	 * dx is in 1/1024 of the column width. A 64-pixel column with dx 512 gives 32 px, which is 32
	 * × 9525 = 304800 EMU.
	 */
	private int toEmuDx(int col, int dx) {
		return Math.round(sheet.getColumnWidthInPixels(col) * Units.EMU_PER_PIXEL * dx / 1024);
	}

	/**
	 * dy is in 1/256 of the row height, taken from the default height if the row does not exist. A
	 * 20-point row with dy 128 gives 10 pt, which is 127000 EMU.
	 */
	private int toEmuDy(int rowIndex, int dy) {
		Row r = sheet.getRow(rowIndex);
		float height = r == null ? sheet.getDefaultRowHeightInPoints() : r.getHeightInPoints();
		return Math.round(height * Units.EMU_PER_POINT * dy / 256);
	}

	/**
	 * 画文字
	 * @param value
	 * @param xOffset
	 * @param yOffset
	 * @param width
	 * @param height
	 * @param FirstCol 从0开始
	 * @param firstRow
	 * @param secondCol
	 * @param secondRow
	 * @param coordinate
	 */
	public void drawString(String value,int xOffset,int yOffset,int width,int height,int FirstCol, int firstRow,int secondCol, int secondRow,int coordinate) {
		// The anchor spans from the first cell plus offset to the second cell plus offset. The
		// slant header passes the same cell twice, so each box fills one cell, inset by 10 units.
		XSSFTextBox textbox = hssfpatriarch.createTextbox(new XSSFClientAnchor(toEmuDx(FirstCol, xOffset),toEmuDy(firstRow, yOffset), toEmuDx(secondCol, width), toEmuDy(secondRow, height), (short) FirstCol, firstRow, (short) secondCol, secondRow));
		// Text boxes along the bottom edge (coordinate 0) use distributed vertical alignment;
		// right-edge boxes keep the default.
		if(coordinate==0){
			textbox.setVerticalAlignment(VerticalAlignment.DISTRIBUTED);
		}
		textbox.setLineStyle(-1);
		XSSFRichTextString text = new XSSFRichTextString(value);// 设置文本
		Font font = workbook.createFont();// 创建字体
		font.setItalic(false);// 设置是否为斜体字
		font.setColor((short) 8);// 字体颜色
		text.applyFont(font);// 为画文本框设置字体
		textbox.setText(text);
	}
	/**
	 * 画线
	 * @param dx1
	 * @param dy1
	 * @param dx2
	 * @param dy2
	 * @param FirstCol 从0开始
	 * @param firstRow
	 * @param secondCol
	 * @param secondRow
	 * @param styles
	 */
	public void drawline(int dx1, int dy1, int dx2, int dy2,
			int FirstCol, int firstRow, int secondCol, int secondRow,String styles) {
		XSSFClientAnchor anchor = new XSSFClientAnchor(toEmuDx(FirstCol, dx1),toEmuDy(firstRow, dy1),toEmuDx(secondCol, dx2),toEmuDy(secondRow, dy2), (short) FirstCol, firstRow,(short) secondCol, secondRow);
		XSSFSimpleShape shape = hssfpatriarch.createSimpleShape(anchor);
		shape.setShapeType(ShapeTypes.LINE);
		// styles has the form type@width@color, where each part is "name:value", for example
		// "l:solid@w:2px@c:rgb(255,0,0)".
		String[] split = styles.split("@");
		// Takes the digits before "px"; "2px" gives 2.
		String width = split[1].split(":")[1].substring(0,split[1].split(":")[1].indexOf("px"));
		// setLineWidth takes points, so pixels are converted through EMU; 2px becomes 1.5pt.
		shape.setLineWidth(Integer.valueOf(width)*(double)Units.EMU_PER_PIXEL/Units.EMU_PER_POINT);
		String line = split[0].split(":")[1];
		shape.setLineStyle(0);
		String colors = split[2].split(":")[1];
		String[] color = colors.split(",");
		// Splitting "rgb(255, 0, 0)" on commas gives "rgb(255", " 0" and " 0)". The parenthesis is
		// stripped from the first and last parts, giving 255, 0 and 0.
		int r =  Integer.valueOf(color[0].substring(color[0].indexOf("(")+1, color[0].length()).trim());
		int g = Integer.valueOf(color[1].trim());
		int b = Integer.valueOf(color[2].substring(0, color[2].indexOf(")")).trim());
		shape.setLineStyleColor(r,g,b);
	}

}
