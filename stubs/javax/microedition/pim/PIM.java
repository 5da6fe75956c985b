/*
 * Stand-in for JSR-75 (PIM), which no package registry serves. The phone's address book is a plain
 * text file named by the system property "critters.addressbook": one contact a line, written
 * "name; number; mobile" (any other third field, or none, marks a number that is not mobile).
 * Without the property the address book is empty.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class PIM
{
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static final PIM instance = new PIM();

	private PIM()
	{
	}

	public static PIM getInstance()
	{
		return instance;
	}

	public ContactList openPIMList(int listType, int mode) throws PIMException
	{
		if (listType != CONTACT_LIST)
			throw new PIMException("Only the contact list is supported");

		Vector contacts = new Vector();
		String path = System.getProperty("critters.addressbook");
		if (path == null)
			return new ContactList(contacts);

		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					String[] fields = line.split(";");
					if (fields.length < 2)
						continue;
					boolean mobile = fields.length > 2 && fields[2].trim().equals("mobile");
					contacts.addElement(new Contact(fields[0].trim(), fields[1].trim(), mobile));
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new PIMException("Cannot read the address book " + path + ": " + e.getMessage());
		}
		return new ContactList(contacts);
	}
}
