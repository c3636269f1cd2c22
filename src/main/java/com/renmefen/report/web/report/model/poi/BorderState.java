/*
 * Converts CSS border-style keywords into POI border codes using a static table filled when the
 * class loads, and throws for any unknown keyword.
 */
package com.renmefen.report.web.report.model.poi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 边框样式转换
 *
 */
public class BorderState {

    private static Map<String, Short> map=new LinkedHashMap<String, Short>();

    static {
        map.put("none", CellStyle.BORDER_NONE);
        // "hidden" and "none" both produce no border.
        map.put("hidden", CellStyle.BORDER_NONE);
        // "solid" always becomes a thin line, whatever width the source gave.
        map.put("solid",CellStyle.BORDER_THIN);
        map.put("dashed", CellStyle.BORDER_DASHED);
        map.put("dotted", CellStyle.BORDER_DOTTED);
        map.put("double", CellStyle.BORDER_DOUBLE);
    }

    /**
     * 根据XML的borderstate转换为POI的borderstate
     */
    public static short getValue(String key) {
        // The key is lowercased but not trimmed, so "Solid" matches and " solid" throws. A null
        // key throws NullPointerException.
        if (!map.containsKey(key.toLowerCase())) {
            throw new RuntimeException("xml border convert to POI border, state not fount key:" + key);
        }
        return ((Short) map.get(key.toLowerCase())).shortValue();
    }

}
