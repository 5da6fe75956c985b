/*
 * Stand-in for JSR-75 (PIM), which no package registry serves: one address book entry, a name and
 * one telephone number that may be marked mobile.
 */
package javax.microedition.pim;

public final class Contact
{
	public static final int FORMATTED_NAME = 105;
	public static final int NAME = 106;
	public static final int TEL = 115;
	public static final int ATTR_MOBILE = 16;

	private final String name;
	private final String tel;
	private final boolean mobile;

	Contact(String name, String tel, boolean mobile)
	{
		this.name = name;
		this.tel = tel;
		this.mobile = mobile;
	}

	public int countValues(int field)
	{
		return field == NAME || field == FORMATTED_NAME || field == TEL ? 1 : 0;
	}

	public String getString(int field, int index)
	{
		if (field == FORMATTED_NAME)
			return name;
		if (field == TEL)
			return tel;
		throw new IllegalArgumentException("Not a string field: " + field);
	}

	/**
	 * NAME as family name at 0 and given name at 1.
	 */
	public String[] getStringArray(int field, int index)
	{
		if (field != NAME)
			throw new IllegalArgumentException("Not a string array field: " + field);
		int space = name.lastIndexOf(' ');
		return new String[] { name.substring(space + 1), space < 0 ? "" : name.substring(0, space) };
	}

	public int getAttributes(int field, int index)
	{
		return field == TEL && mobile ? ATTR_MOBILE : 0;
	}
}
