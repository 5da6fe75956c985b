/*
 * Holds a contact's name and number, or placeholder text when built empty.
 */
package game;

public final class ContactEntry
{
	public String name;
	public String number;
	
	public ContactEntry( String name, String number )
	{
		this.name = name;
		this.number = number;
	}
	
	public ContactEntry()
	{
		name = "_BLANKNAME_";
		number = "_NONUMBER_";
	}
}
