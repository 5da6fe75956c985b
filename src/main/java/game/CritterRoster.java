package game;

import java.util.Vector;
import unnamed.Card;

/**
 * names and genders are parallel vectors sharing one index. pieceLists is a separate list
 * addressed from 1 through pieceListFor.
 */
public final class CritterRoster
{
	/**
	 * List of critter piece lists. Each entry is a byte array that represents a
	 * distinct critter.
	 */
	private static Vector pieceLists = new Vector();

	/**
	 * List of character names.
	 */
	private static Vector names = new Vector();

	/**
	 * List of genders that match with each of the names.
	 */
	private static Vector genders = new Vector();

	/**
	 * Loads the critter data into memory from their resources.
	 */
	public static void load()
	{
		/*
		 * Load the critter list file: each line names a resource holding one
		 * critter's piece bytes, one value per line; the genders are stored in
		 * the names file
		 */
		String listFilename = "/lists/plist.txt";
		String[] lines = GameUtil.readLines(listFilename);
		for (int i = 0; i < lines.length; i++)
		{
			String[] values = GameUtil.readLinesStripComments(lines[i]);

			// Read the configuration of critter pieces for this critter
			byte[] pieceConfig = new byte[18];

			// Initialize all pieces to -1 by default
			for (int j = 0; j < pieceConfig.length; j++)
			{
				pieceConfig[j] = -1;
			}

			// Copy values into array
			for (int j = 0; j < values.length; j++)
			{
				// Each value must parse as a byte in -128..127.
				pieceConfig[j] = Byte.parseByte(values[j]);
			}

			pieceLists.addElement(pieceConfig);
		}

		/*
		 * Parse the character names file: each line holds a name and its
		 * gender (m or f)
		 */
		String nameFilename = "/lists/pnames.txt";
		String[] names = GameUtil.readLines(nameFilename);
		for (int i = 0; i < names.length; i++)
		{
			// Expected line form is "Name; g = f".
			String[] nameTokens = Card.split(names[i], "; g = ");

			// A gender token starting with anything but f or m leaves 0.
			byte gender = 0;
			if (nameTokens[1].startsWith("f"))
				gender = 1;
			else if (nameTokens[1].startsWith("m"))
				gender = 2;

			CritterRoster.names.addElement(nameTokens[0]);
			CritterRoster.genders.addElement(new Byte(gender));
		}
	}

	/**
	 * Gets the gender of the entry at the specified index.
	 */
	public static byte genderAt(int index)
	{
		return ((Byte) CritterRoster.genders.elementAt(index)).byteValue();
	}

	/**
	 * Gets the name of the entry at the specified index.
	 */
	public static String nameAt(int index)
	{
		return (String) CritterRoster.names.elementAt(index);
	}

	/**
	 * Gets the piece list for the given index.
	 * 
	 * @param index
	 *            List indexes begin at 1, with a value of 0 indicating "no
	 *            list." If 0 is given, this method returns null.
	 */
	public static byte[] pieceListFor(byte index)
	{
		// Indexes are 1-based: index 1 returns pieceLists element 0.
		if (index == 0)
		{
			return null;
		}
		else if (index - 1 >= CritterRoster.pieceLists.size())
		{
			return null;
		}
		else
		{
			return (byte[]) CritterRoster.pieceLists.elementAt(index - 1);
		}
	}
}
