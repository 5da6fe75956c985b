/*
 * Turns a rank number into a card that keeps the rank as a byte and a one-character symbol, and
 * offers a string splitter that trims the pieces and drops empty ones.
 */
package unnamed;

public class Card
{
	public byte rank;
	public char symbol;

	/**
	 * Creates a card of the given rank.
	 *
	 * @param rank the card rank
	 */
	public Card( int rank )
	{
		// The cast keeps only the low byte, so rank 257 becomes 1 and gets 'A'; ranks outside 1 to
		// 12 get '0'.
		this.rank = (byte)rank;

		switch( this.rank )
		{
			case 1: 
				symbol = 'A'; 
				break;

			case 2: 
				symbol = '2'; 
				break;

			case 3: 
				symbol = '3'; 
				break;

			case 4: 
				symbol = '4'; 
				break;

			case 5: 
				symbol = '5'; 
				break;

			case 6: 
				symbol = '6'; 
				break;

			case 7: 
				symbol = '7'; 
				break;

			case 8: 
				symbol = '8'; 
				break;

			case 9: 
				symbol = '9'; 
				break;

			case 10: 
				symbol = 'J'; 
				break;

			case 11: 
				symbol = 'Q'; 
				break;

			case 12: 
				symbol = 'K'; 
				break;

			default: symbol = '0'; break;
		}

	}

	public Card() {}
	
	////////////////////////////
	public static String[] split(String str, String delimeter)
	{
		if (str == null)
		{
			return null;
		}

		// Cuts off each piece up to the next delimiter and searches the rest again.
		int dellen = delimeter.length();

		java.util.Vector dest = new java.util.Vector();
		int begin = 0;

		int end = str.indexOf(delimeter);

		while (end != -1)
		{
			String word = str.substring(0, end).trim();

			if (word.length() > 0)
			{
				dest.addElement(word);
			}

			begin = end + dellen;
			str = str.substring(begin, str.length());
			end = str.indexOf(delimeter);
		}

		// The tail is kept untrimmed: "a, b,,c" split on "," gives "a", "b", "c", but "a, b" gives
		// "a" and " b".
		if (!str.equals(""))
		{
			dest.addElement(str);
		}

		String retValue[] = new String[dest.size()];

		for (int i = 0; i < dest.size(); i++)
		{
			retValue[i] = (String) dest.elementAt(i);
		}

		return retValue;

	}
}
