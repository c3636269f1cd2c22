/*
 * Turns an Excel cell style into a semicolon-separated, CSS-like string for the JSON conversion.
 * buildStyle handles binary .xls styles and getXSSFStyle handles .xlsx styles. The .xls path
 * resolves colour indexes through the workbook's custom palette and prints their RGB triplets. The
 * .xlsx path reads raw RGB bytes, turns them into two-digit hex strings with byte2Hex, then back
 * into decimal with convertRGB and binary. Border styles are written as non-CSS keys, prefixed
 * with the style class name, that carry the raw POI border code.
 */
package com.renmefen.report.web.report.model.util;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Builds style strings from excel cell styles for the JSON conversion.
 */
public class ExcelToJSONConverter extends AbstractExcelConverter {
    static protected Logger logger = LoggerFactory.getLogger( ExcelToJSONConverter.class );

    /**
     * Appends parts in a fixed order: horizontal alignment, fill colour, the four borders (top,
     * right, bottom, left), then font settings.
     */
    @SuppressWarnings( "deprecation" )
    public static String buildStyle( HSSFWorkbook workbook, HSSFCellStyle cellStyle ) {
        StringBuilder style = new StringBuilder();

        // horizontal alignment
        ExcelToJSONUtils.appendAlign( style, cellStyle.getAlignment() );

        // background color
        switch ( cellStyle.getFillPattern() ){
            // NO_FILL writes no background, SOLID_FOREGROUND uses the foreground colour, and every
            // other pattern falls to default and uses the background colour instead.
            case HSSFCellStyle.NO_FILL:
                break;
            case HSSFCellStyle.SOLID_FOREGROUND:
                final HSSFColor foregroundColor = cellStyle
                        .getFillForegroundColorColor();
                // A colour missing from the palette leaves background-color out rather than
                // failing.
                if ( foregroundColor == null )
                    break;
                // getTriplet gives the red, green and blue components, so a triplet of 255,255,0
                // becomes background-color:rgb(255,255,0);.
                style.append( "background-color:rgb(" + foregroundColor.getTriplet()[0] + ","
                        + foregroundColor.getTriplet()[1] + "," + foregroundColor.getTriplet()[2] + ");" );
                break;
            default:
                final HSSFColor backgroundColor = cellStyle.getFillBackgroundColorColor();
                if ( backgroundColor == null )
                    break;
                style.append( "background-color:rgb(" + backgroundColor.getTriplet()[0] + ","
                        + backgroundColor.getTriplet()[1] + "," + backgroundColor.getTriplet()[2] + ");" );
                break;
        }

        // border and border color
        buildStyle_border( workbook, style, "top", cellStyle.getBorderTop(),
                cellStyle.getTopBorderColor() );
        buildStyle_border( workbook, style, "right", cellStyle.getBorderRight(),
                cellStyle.getRightBorderColor() );
        buildStyle_border( workbook, style, "bottom", cellStyle.getBorderBottom(),
                cellStyle.getBottomBorderColor() );
        buildStyle_border( workbook, style, "left", cellStyle.getBorderLeft(),
                cellStyle.getLeftBorderColor() );

        // font

        final HSSFFont font = cellStyle.getFont( workbook );
        buildStyle_font( workbook, style, font );

        return style.toString();
    }

    /**
     * @param type
     *            top right bottom left
     */
    private static void buildStyle_border( HSSFWorkbook workbook, StringBuilder style, String type,
                                           short xlsBorder, short borderColor ) {
        // A side with BORDER_NONE adds nothing, not even its style code.
        if ( xlsBorder == HSSFCellStyle.BORDER_NONE ) {
            return;
        }

        // borderColor is a palette index; an index with no entry in the custom palette yields
        // null, and the colour key is then skipped.
        HSSFColor color = workbook.getCustomPalette().getColor( borderColor );

        if ( color != null ) {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder
                    .append( "rgb(" + color.getTriplet()[0] + "," + color.getTriplet()[1] + ","
                            + color.getTriplet()[2] + ")" );

            style.append( "border-" + type + "-color:" + stringBuilder.toString() + ";" );
        }

        // Every drawn side always gets its raw border code, e.g. a thin top border gives
        // HSSFCellStyle-top:1;, so readers of the string must decode these keys themselves.
        style.append( "HSSFCellStyle-" + type + ":" + xlsBorder + ";" );
    }

    /**
     * Package-private, so callable from this package only. Only bold weight adds a key; normal and
     * any other weight add nothing.
     */
    static void buildStyle_font( HSSFWorkbook workbook, StringBuilder style, HSSFFont font ) {
        switch ( font.getBoldweight() ){
            case HSSFFont.BOLDWEIGHT_BOLD:
                style.append( "font-weight:bold;" );
                break;
            case HSSFFont.BOLDWEIGHT_NORMAL:
                break;
        }

        // The font colour is a palette index too; its entry is written as "color: " with a space
        // and closed by "; ", unlike the other keys.
        final HSSFColor fontColor = workbook.getCustomPalette().getColor( font.getColor() );

        if ( fontColor != null ) {
            style.append( "color: " + ExcelToJSONUtils.getColor( fontColor ) + "; " );
        }

        // Size is written in points with no unit, e.g. font-size:11;, and left out when zero.
        if ( font.getFontHeightInPoints() != 0 ) {
            style.append( "font-size:" + font.getFontHeightInPoints() + ";" );
        }

        if ( font.getItalic() ) {
            style.append( "font-style:italic;" );
        }
    }

    @Override
    protected Document getDocument() {
        return null;
    }

    /**
     * Unlike buildStyle, this always writes the four border style keys, font-size and both
     * alignments, even for defaults. Alignments are enum constant names such as CENTER, and the
     * background uses the fill foreground colour whatever the fill pattern is.
     */
    public static String getXSSFStyle( XSSFCellStyle xssfCellStyle ) {
        StringBuilder sb = new StringBuilder();

        XSSFColor xssfColor = xssfCellStyle.getFillForegroundColorColor();

        if ( xssfColor != null ) {
            sb.append(
                    "background-color:" + convertRGB( byte2Hex( xssfColor.getRGB() ) ) + ";" );
        }

        // The same variable is reused for each border side; a null colour only skips that side's
        // key.
        xssfColor = xssfCellStyle.getTopBorderXSSFColor();

        if ( xssfColor != null ) {
            sb.append(
                    "border-top-color:" + convertRGB( byte2Hex( xssfColor.getRGB() ) ) + ";" );
        }

        xssfColor = xssfCellStyle.getRightBorderXSSFColor();

        if ( xssfColor != null ) {
            sb.append(
                    "border-right-color:" + convertRGB( byte2Hex( xssfColor.getRGB() ) ) + ";" );
        }

        xssfColor = xssfCellStyle.getBottomBorderXSSFColor();

        if ( xssfColor != null ) {
            sb.append( "border-bottom-color:" + convertRGB( byte2Hex( xssfColor.getRGB() ) )
                    + ";" );
        }

        xssfColor = xssfCellStyle.getLeftBorderXSSFColor();

        if ( xssfColor != null ) {
            sb.append( "border-left-color:" + convertRGB( byte2Hex( xssfColor.getRGB() ) ) + ";" );
        }

        // border style

        sb.append( "XSSFCellStyle-top:" + xssfCellStyle.getBorderTop() + ";" );
        sb.append( "XSSFCellStyle-right:" + xssfCellStyle.getBorderRight() + ";" );
        sb.append( "XSSFCellStyle-bottom:" + xssfCellStyle.getBorderBottom() + ";" );
        sb.append( "XSSFCellStyle-left:" + xssfCellStyle.getBorderLeft() + ";" );

        // font style

        XSSFFont xssfFont = xssfCellStyle.getFont();

        // font color
        xssfColor = xssfFont.getXSSFColor();
        // Font colour goes through the same bytes, to hex, to decimal round trip as the fill and
        // border colours.
        if ( xssfColor != null ) {
            sb.append( "color:" + convertRGB( byte2Hex( xssfColor.getRGB() ) ) + ";" );
        }

        // font size
        sb.append( "font-size:" + xssfFont.getFontHeightInPoints() + ";" );

        // text-align
        sb.append( "text-align:" + xssfCellStyle.getAlignmentEnum() + ";" );

        // vertical-align
        sb.append( "vertical-align:" + xssfCellStyle.getVerticalAlignmentEnum() + ";" );

        if ( xssfFont.getItalic() ) {
            sb.append( "font-style:italic;" );
        }

        if ( xssfFont.getBold() ) {
            sb.append( "font-weight:bold;" );
        }

        return sb.toString();
    }

    /**
     * 将字符串按指定进制解析为数值
     *
     * @param num    将要转换的字符
     * @param radix  进制
     * @return 解析得到的数值
     */
    public static long binary( String num, int radix ) {
        // Throws NumberFormatException for an empty string or for digits not valid in the radix;
        // e.g. binary("1a", 16) returns 26.
        return Long.parseLong( num, radix );
    }

    /**
     * Writes each hex string's decimal value inside rgb(); e.g. ff, 80, 00 gives rgb(255,128,0),
     * and an empty array gives rgb().
     */
    public static String convertRGB( String[] hexs ) {
        StringBuilder sb = new StringBuilder();
        sb.append( "rgb(" );

        for ( int j = 0; j < hexs.length; j++ ) {
            sb.append( binary( hexs[j], 16 ) );

            // Commas go only between values, never after the last one.
            if ( ( hexs.length - 1 ) != j ) {
                sb.append( "," );
            }
        }

        sb.append( ")" );

        return sb.toString();
    }

    /**
     * @return 返回的是16进制的颜色编码
     */
    public static String[] byte2Hex( byte[] b ) {
        // One entry per input byte, kept in the same order.
        String[] rs = new String[b.length];

        String temp = null;

        for ( int i = 0; i < b.length; i++ ) {
            // Masking with 0xFF maps the signed byte to 0..255, so (byte)-1 becomes ff rather than
            // a negative hex string.
            temp = Integer.toHexString( b[i] & 0xFF );

            if ( temp.length() == 1 ) {
                //1得到一位的进行补0操作
                temp = "0" + temp;
            }

            rs[i] = temp;
        }

        return rs;
    }
}
