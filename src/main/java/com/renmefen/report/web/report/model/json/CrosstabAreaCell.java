/*
 * Declares an empty public class with no fields or methods.
 */
package com.renmefen.report.web.report.model.json;

public class CrosstabAreaCell {
}
