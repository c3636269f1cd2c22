/*
 * Turns colour strings from the report source into POI colours for both workbook formats. The HSSF
 * path keeps a per-factory map from colour string to palette index, writes each new colour into
 * the workbook's custom palette, and reuses that index later. The XSSF path caches one XSSFColor
 * per string, preset with sixteen named web colours. Both caches are keyed by the exact string, so
 * one factory should be used per workbook.
 */
package com.renmefen.report.web.report.model.poi;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 颜色转换的Factory<br>
 * 本类地作用是把XML中的颜色RGB转化为POI中的颜色
 * 
 */
public class ColorFactory {

    /**
     * HSSF palette indexes by colour string; new colours get index size+10 (skipping indexes already in use), so the first new one
     * after the five presets gets 15.
     */
    private Map<String, Short> customColor = new LinkedHashMap<String, Short>();
    /**
     * Caches one XSSFColor per colour string. The presets use signed bytes, so -1 means 255 and
     * -128 means 128.
     */
    private Map<String, XSSFColor> colorMap;

    /**
     * 构造方法，预先设置常用颜色<br>
     * 新设置的颜色Index从10开始计算
     */
    public ColorFactory() {
        // 调色板中的常用颜色Index
        customColor.put("black", IndexedColors.BLACK.index);
        customColor.put("white", IndexedColors.WHITE.index);
        customColor.put("blue", IndexedColors.BLUE.index);
        customColor.put("red", IndexedColors.RED.index);
        customColor.put("green", IndexedColors.GREEN.index);

        colorMap = new LinkedHashMap<String, XSSFColor>();
        // 常用web安全色
        colorMap.put("black", new XSSFColor(new byte[]{0, 0, 0}));
        colorMap.put("white", new XSSFColor(new byte[]{-1, -1, -1}));
        colorMap.put("blue", new XSSFColor(new byte[]{0, 0, -1}));
        colorMap.put("red", new XSSFColor(new byte[]{-1, 0, 0}));
        colorMap.put("green", new XSSFColor(new byte[]{0, -128, 0}));

        colorMap.put("aqua", new XSSFColor(new byte[]{0, -1, -1}));
        colorMap.put("fuchsia", new XSSFColor(new byte[]{-1, 0, -1}));
        colorMap.put("gray", new XSSFColor(new byte[]{-128, -128, -128}));
        colorMap.put("lime", new XSSFColor(new byte[]{0, -1, 0}));
        colorMap.put("maroon", new XSSFColor(new byte[]{-128, 0, 0}));
        colorMap.put("navy", new XSSFColor(new byte[]{0, 0, -128}));
        colorMap.put("olive", new XSSFColor(new byte[]{-128, -128, 0}));
        colorMap.put("purple", new XSSFColor(new byte[]{-128, 0, -128}));
        colorMap.put("silver", new XSSFColor(new byte[]{-64, -64, -64}));
        colorMap.put("teal", new XSSFColor(new byte[]{0, -128, -128}));
        colorMap.put("yellow", new XSSFColor(new byte[]{-1, -1, 0}));

    }

    /**
     * 根据XML的#RGB值,得到HSSF的自定义颜色Index
     */
    public short getColorIndex(HSSFWorkbook workbook, String colorstr) {
        // The initial -1 is always replaced on one branch or the other before it is returned.
        short key = -1;
        if (customColor.containsKey(colorstr)) {
            key = ((Short) customColor.get(colorstr)).shortValue();
        } else {
            // 设置自定义颜色
            HSSFPalette palette = workbook.getCustomPalette();

            // The string is parsed before any index is chosen, so a parse failure throws without
            // changing customColor.
            Color color = paseColor(colorstr);

            key = (short) (customColor.size() + 10);
            while (customColor.containsValue(key)) {
                key++;
            }
            // Storing the string means a later call with the same text reuses this index.
            // "#FF0000" and "#ff0000" are different keys and get separate indexes.
            customColor.put(colorstr, new Short(key));
            // 将颜色RGB对应到Index得索引
            palette.setColorAtIndex(key, (byte) color.getRed(), (byte) color.getGreen(),
                    (byte) color.getBlue());
        }
        return key;

    }

    /**
     * Returns the cached instance for a known string, so every caller asking for the same colour
     * shares one XSSFColor object.
     */
    public XSSFColor getColorIndex(XSSFWorkbook workbook, String colorstr) {

        XSSFColor xssfColor;
        if (colorMap.containsKey(colorstr)) {
            xssfColor = colorMap.get(colorstr);
        } else {
            Color color = paseColor(colorstr);
            xssfColor = new XSSFColor(color);
            colorMap.put(colorstr, xssfColor);
        }
        return xssfColor;

    }

    /**
     * xml的颜色#RGB的解析转化
     * 支持 #001122 与 rgb(0,0,0) 两种格式
     */
    private static Color paseColor(String s) {
        // Uppercasing lets "rgb(" and lowercase hex digits be handled the same way as their
        // uppercase forms.
        String colorstr = s.toUpperCase();
        String r = "", g = "", b = "";
        if (colorstr.startsWith("RGB")) {
            // For "rgb(10, 20, 30)": red is the text after "RGB(" up to the first comma, green
            // lies between the first and last commas, and blue runs from the last comma to ")".
            // This gives 10, 20, 30.
            r = colorstr.substring("RGB".length() + 1, colorstr.indexOf(",")).trim();
            g = colorstr.substring(colorstr.indexOf(",") + 1, colorstr.lastIndexOf(",")).trim();
            b = colorstr.substring(colorstr.lastIndexOf(",") + 1, colorstr.lastIndexOf(")")).trim();
            return new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
        } else {
            // Anything not starting with RGB is read as #RRGGBB: characters 1–2, 3–4 and the last
            // two, in base 16. "#1A2B3C" gives 26, 43, 60.
            r = colorstr.substring(1, 3);
            g = colorstr.substring(3, 5);
            b = colorstr.substring(colorstr.length() - 2, colorstr.length());
            return new Color(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16));
        }
    }

}
