/*
 * Stand-in for JSR-75 (PIM), which no package registry serves: the contacts of the address book
 * file that PIM.openPIMList read.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public final class ContactList
{
	private Vector contacts;

	ContactList(Vector contacts)
	{
		this.contacts = contacts;
	}

	public boolean isSupportedField(int field)
	{
		return field == Contact.NAME || field == Contact.FORMATTED_NAME || field == Contact.TEL;
	}

	public boolean isSupportedAttribute(int field, int attribute)
	{
		return field == Contact.TEL && attribute == Contact.ATTR_MOBILE;
	}

	public Enumeration items() throws PIMException
	{
		if (contacts == null)
			throw new PIMException("The list is closed");
		return contacts.elements();
	}

	public void close() throws PIMException
	{
		contacts = null;
	}
}
