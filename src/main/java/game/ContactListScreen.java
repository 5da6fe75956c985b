package game;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the address book entries, plus an option for entering a number by
 * hand, for choosing a message recipient.
 */
public final class ContactListScreen extends List implements CommandListener
{
	/**
	 * Cancel command.
	 */
	private Command cancelCommand;

	/**
	 * Command to initiate sending the message.
	 */
	private Command sendCommand;

	private GameMidlet midlet;

	/**
	 * Reset to null by every constructor, so row 0 yields null until a number is assigned here.
	 */
	public static ContactEntry numberEntry = null;

	/**
	 * ContactListScreen constructor.
	 * 
	 * @param title
	 * @param listType
	 *            unused; the list is always implicit
	 * @param midlet
	 */
	public ContactListScreen(String title, int listType, GameMidlet midlet)
	{
		// The listType argument is ignored, and the list is always implicit.
		super(title, List.IMPLICIT);
		
		Vector contacts = CritterGame.contacts;
		int ccount = CritterGame.contactCount;

		// Add a button for manual number entry
		append("Enter number...", null);

		// Add all of the contact numbers to the list
		ContactEntry curr = null;

		// Row i + 1 shows contacts element i, because row 0 is the manual entry.
		// CritterGame.contactCount sets how many are shown.
		for (int i = 0; i < ccount; i++)
		{
			curr = (ContactEntry) contacts.elementAt(i);
			append(curr.name + " " + curr.number, null);
		}

		// Construct the necessary buttons
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		sendCommand = new Command("Send", Command.OK, 1);

		this.midlet = midlet;

		addCommand(cancelCommand);
		addCommand(sendCommand);
		setCommandListener(this);

		numberEntry = null;
	}

	/**
	 * Command handler
	 */
	public final void commandAction(Command c, Displayable d)
	{
		if (c == cancelCommand)
		{
			midlet.closeAddressBook(false);
		}
		else if (c == sendCommand || c == List.SELECT_COMMAND)
		{
			// Check if number entry was selected
			if (getSelectedIndex() == 0)
			{
				// Returning here keeps the address book open while a number is entered.
				midlet.openNumberInput(this);
				return;
			}

			midlet.closeAddressBook(true);
		}
	}

	/**
	 * Returns the selected contact or null if none is selected
	 */
	public final ContactEntry getSelectedContact()
	{
		int index;
		if ((index = getSelectedIndex()) == 0)
		{
			return numberEntry;
		}
		else if (index > 0)
		{
			// A selected index of -1 means no row is selected, and it falls through to null.
			return (ContactEntry) CritterGame.contacts.elementAt(index - 1);
		}

		return null;
	}
}
