/*
 * Writes report cell contents into POI cells and leaves styling to other code. buildCellData picks
 * one path per cell: a formula when the data starts with "=", a dictionary lookup plus a dropdown
 * validation when the cell names an option key, and otherwise a writer taken from the static
 * dataMap by the cell's data type code. buildCellMerge is separate and registers a merged region
 * from the cell's row and column spans.
 */
package com.renmefen.report.web.report.model.poi;

import com.ec.core.util.StringUtil;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.renmefen.report.web.report.model.json.EntityNode;
import com.renmefen.report.web.report.model.json.MergeCell;
import com.renmefen.report.web.report.model.json.OptionMapEntity;
import com.renmefen.report.web.report.model.json.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFDataValidationConstraint;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Excel的单元格构建<br>
 * 本类不对样式进行处理
 */
public class CellBuilder {

    /**
     * Holds one Dataable writer per data type code, with Integer keys 1 to 8. A code with no entry
     * leaves the cell unwritten.
     */
    private static Map dataMap = new LinkedHashMap();

    static  {

        dataMap.put(1, new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(data);
            }
        });
        dataMap.put(2, new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                // The value is divided by the cell's unit, so data "1500" with unit "1000" is
                // stored as 1.5. Non-numeric data or a non-numeric unit throws
                // NumberFormatException.
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                // 按单位换算数值
                cell.setCellValue(Double.valueOf(data) / (Double.valueOf(jsoncell.getUnit()).doubleValue()));
            }
        });
        dataMap.put((3), new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                // All style maps are flattened into one lookup. When two styles share a key, the
                // one iterated later wins.
                Map linemap = new HashMap();
                for (Map.Entry<String, Style> style : map.entrySet()) {
                    Map<String, String> styleMap = style.getValue().getStyleMap();
                    for (String key : styleMap.keySet()) {
                        linemap.put(key, styleMap.get(key));
                    }
                }
                // If any split-line key is present, the text is stored as data + "|" followed by
                // three "name:value" pairs joined by "@". An absent key's value appears as "null",
                // e.g.
                // "abc|border-right-split-style:dashed@border-right-split-width:null@border-right-split-color:null".
                if (linemap.containsKey("border-right-split-style") || linemap.containsKey("border-right-split-width") || linemap.containsKey("border-right-split-color")) {
                    // 拆线的样式后续处理
                    StringBuffer buf = new StringBuffer(data);
                    buf.append("|");
                    buf.append("border-right-split-style:" + linemap.get("border-right-split-style"));
                    buf.append("@");
                    buf.append("border-right-split-width:" + linemap.get("border-right-split-width"));
                    buf.append("@");
                    buf.append("border-right-split-color:" + linemap.get("border-right-split-color"));
                    cell.setCellValue(buf.toString());
                } else {
                    // 文本类型
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    // Any data containing "href" is written as an empty string rather than the raw
                    // text.
                    cell.setCellValue(data.contains("href")?"":data);
                }
            }
        });
        dataMap.put((4), new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                cell.setCellType(Cell.CELL_TYPE_STRING);
                // The data is parsed as a double before it is stored, so non-numeric text throws
                // NumberFormatException.
                cell.setCellValue(Double.valueOf(data));
            }
        });


        dataMap.put((5), new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(data);
            }
        });
        dataMap.put((6), new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                // Uses the same unit division as type 2, but the cell is set to string type first.
                cell.setCellType(Cell.CELL_TYPE_STRING);
                // 按单位换算数值
                cell.setCellValue(Double.valueOf(data) / (Double.valueOf(jsoncell.getUnit()).doubleValue()));
            }
        });
        dataMap.put((7), new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(data);
            }
        });
        dataMap.put((8), new Dataable() {
            @Override
            public void setData(Cell cell, String data, CellDataMetaable jsoncell, Map<String, Style> map) {
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(data);

            }
        });


    }

    /**
     * Expects cell to belong to sheet. The data-validation path casts sheet to XSSFSheet, so that
     * path works only on XLSX sheets.
     */
    public static void buildCellData(Sheet sheet, Cell cell,
                                     CellDataMetaable jsoncell, Map<String, Style> map,Map<String, OptionMapEntity> optionMap) {

        Object d = jsoncell.getData();

        // Null data or data whose text is empty leaves the cell untouched.
        if (d == null || StringUtil.isEmpty(d.toString())) {
            return;
        }

        // A leading "=" marks a formula, which is stored without the "=": "=SUM(A1:A3)" becomes
        // "SUM(A1:A3)".
        if ((d.toString()).startsWith("=")) {
            buildCellFormula(cell, d.toString());
            return;
        } else {
            String optionKey = jsoncell.getMutiOptionItemKey();
            if (StringUtil.isNotEmpty(optionKey)) {
                // 数据字典
                List<String> options = new ArrayList<String>();
                // Only dictionaries of type 0 are expanded. Every option value becomes a dropdown
                // entry, and the cell shows the value whose key equals the data, e.g. data "1"
                // with option key "1" and value "Yes" shows "Yes".
                if (null != optionMap.get(optionKey) && 0 == optionMap.get(optionKey).getType().intValue()) {
                    for (EntityNode option : optionMap.get(optionKey).getOption()) {
                        options.add(option.getValue());
                        if (d.toString().equals(option.getKey())) {
                            cell.setCellValue(option.getValue());
                        }
                    }
                    // 创建下拉列表校验
                    XSSFDataValidationHelper dvHelper = new XSSFDataValidationHelper((XSSFSheet) sheet);
                    XSSFDataValidationConstraint dvConstraint = (XSSFDataValidationConstraint) dvHelper
                            .createExplicitListConstraint(options.toArray(new String[options.size()]));
                    // The validation range is just this one cell: its own row and column as both
                    // start and end.
                    CellRangeAddressList addressList = new CellRangeAddressList(cell.getRowIndex(),
                            cell.getRowIndex(), cell.getColumnIndex(), cell.getColumnIndex());
                    XSSFDataValidation validation = (XSSFDataValidation) dvHelper.createValidation(dvConstraint, addressList);
                    sheet.addValidationData(validation);
                }
                // If no option key matched, the cell text is still empty, so the data falls back
                // to the normal writer for its data type.
                if (StringUtils.isEmpty(cell.getStringCellValue())) {
                    Dataable able = (Dataable) dataMap.get(jsoncell.getDataType());
                    if (null != able) {
                        able.setData(cell, d.toString(), jsoncell, map);
                    }
                }
            } else {
                // Cells without an option key go straight to the writer for their data type code.
                Dataable able = (Dataable) dataMap.get(jsoncell.getDataType());
                if (null != able) {
                    able.setData(cell, d.toString(), jsoncell, map);
                }
            }
        }
    }

    // 计算公式单元格
    public static void buildCellFormula(Cell cell, String d) {
        cell.setCellType(Cell.CELL_TYPE_FORMULA);
        // Only the leading "=" is dropped. The rest is handed to POI as the formula text.
        cell.setCellFormula(d.substring(1));
    }

    /**
     * Both spans must be positive, or nothing is merged. Rowspan 2 and colspan 3 at row 4, column
     * 1 merge rows 4–5 and columns 1–3.
     */
    public static void buildCellMerge(Sheet sheet, Cell cell, MergeCell mergecell) {
        int across = mergecell.getRowspan();
        int down = mergecell.getColspan();

        if (across > 0 && down > 0) {
            CellRangeAddress celladdress = new CellRangeAddress(cell.getRowIndex(), cell.getRowIndex() + across
                    - 1, cell.getColumnIndex(), cell.getColumnIndex() + down - 1);
            sheet.addMergedRegion(celladdress);
        }

    }

}
