package game;

public final class Contact2
{
	public String name;
	public String number;
	
	public Contact2( String m, String n )
	{
		name = m;
		number = n;
	}
	
	/**
	 * Placeholder values marking a contact with no name and no number.
	 */
	public Contact2()
	{
		name = "_BLANKNAME_";
		number = "_NONUMBER_";
	}
}
