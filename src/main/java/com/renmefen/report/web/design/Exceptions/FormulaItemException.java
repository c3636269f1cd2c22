/*
 * Checked exception carrying only a caller-supplied message, with no cause attached.
 */
package com.renmefen.report.web.design.Exceptions;

public class FormulaItemException extends Exception {
	private static final long serialVersionUID = 1L;

	public FormulaItemException(String exceptionMessage)
	{
		super(exceptionMessage);
	}
}
