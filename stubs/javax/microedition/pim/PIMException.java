/*
 * Stand-in for JSR-75 (PIM), which no package registry serves: the phone's address book error.
 */
package javax.microedition.pim;

public class PIMException extends Exception
{
	public PIMException(String message)
	{
		super(message);
	}
}
