/*
 * Converts CSS-style alignment keywords into POI CellStyle alignment codes through two static
 * tables filled once when the class loads. An unknown keyword makes either getter throw a
 * RuntimeException instead of falling back to a default.
 */
package com.renmefen.report.web.report.model.poi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Excel的对齐方式转换
 */
public class AlignmentState {

    private static Map VERTICALMAP = new LinkedHashMap();

    private static Map HORIZONTALMAP = null;

    static {

        VERTICALMAP.put("middle", CellStyle.VERTICAL_CENTER);
        VERTICALMAP.put("top", CellStyle.VERTICAL_TOP);
        VERTICALMAP.put("bottom", CellStyle.VERTICAL_BOTTOM);
        // "inherit" maps to top alignment here, not to the centre value used for "middle".
        VERTICALMAP.put("inherit", CellStyle.VERTICAL_TOP);

        HORIZONTALMAP = new LinkedHashMap();
        HORIZONTALMAP.put("left", CellStyle.ALIGN_LEFT);
        HORIZONTALMAP.put("right", CellStyle.ALIGN_RIGHT);
        HORIZONTALMAP.put("center", CellStyle.ALIGN_CENTER);
        // "inherit" maps to POI's general alignment, which leaves horizontal placement to the
        // cell's value type.
        HORIZONTALMAP.put("inherit", CellStyle.ALIGN_GENERAL);
    }

    /**
     * 根据对齐方式名称得到POI的垂直对齐值
     */
    public static short getVerticalValue(String key) {
      // The vertical key is trimmed and lowercased, so " Middle " matches. A null key throws
      // NullPointerException here.
      String k=key.trim().toLowerCase();
        if (!VERTICALMAP.containsKey(k)) {
            throw new RuntimeException("json border convert to POI AlignmentState VERTICAL, state not fount key:" + key);
        }
        return ((Short) VERTICALMAP.get(k)).shortValue();
    }

    public static short getHorizontalValue(String key) {
        // Unlike the vertical lookup, this one uses the key exactly as given, so "Left" or " left"
        // throws.
        if (!HORIZONTALMAP.containsKey(key)) {
            throw new RuntimeException("xml border convert to POI AlignmentState HORIZONTAL, state not fount key:" + key);
        }
        return ((Short) HORIZONTALMAP.get(key)).shortValue();
    }

}
