/*
 * Checked exception carrying only a message; the operations below catch it apart from other
 * failures.
 */
package org.lorrodor.exception;

public class CancelException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CancelException(String message)
	{
		super(message);
	}
}
