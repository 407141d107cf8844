/*
 * Checked exception that carries only a message, thrown by the printer assembly and data loading
 * code.
 */
package com.solvovex.framework.printer.assemble.exception;

public class PrinterAssembleException extends Exception
{
	private static final long serialVersionUID = 4332398426206172805L;

	public PrinterAssembleException(String message)
    {
        super(message);
    }
}
