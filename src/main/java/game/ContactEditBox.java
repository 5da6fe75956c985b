package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Numeric entry for a phone number. Ok publishes it through ContactListScreen.numberEntry; Back
 * returns to the list.
 */
public final class ContactEditBox extends TextBox implements CommandListener
{
	// commands
	private Command okCommand;
	private Command backCommand;
	
	// keep a reference to the game instance
	private GameMidlet midlet;
	public ContactListScreen book;
	
	/**
	 * Always NUMERIC with room for 160 characters, regardless of type and maxSize.
	 */
	public ContactEditBox( String title, String prompt, int type, int maxSize, GameMidlet midlet, ContactListScreen book )
	{
		// call the super constructor
		super( title, prompt, 160, javax.microedition.lcdui.TextField.NUMERIC );
		
		// set midlet and address book list
		this.midlet = midlet;
		this.book = book;
		
		// this text box has two buttons, back or ok
		okCommand = new Command( "Ok", Command.OK, 1 );
		backCommand = new Command( "Back", Command.BACK, 1 );
		this.addCommand( okCommand );
		this.addCommand( backCommand );
		
		// set the command listener
		this.setCommandListener( this );
	}
	
	public final void commandAction( Command c, Displayable d )
	{
		if( c == okCommand )
		{
			ContactListScreen.numberEntry = null;
			// Only the number is taken from the text, and the name is left empty. An empty entry
			// still produces a ContactEntry.
			ContactListScreen.numberEntry = new ContactEntry( "", this.getString() );
			midlet.closeAddressBook( true );
		}
		else if( c == backCommand )
		{
			// Cleared so the list screen sees no pending entry after going back.
			ContactListScreen.numberEntry = null;
			midlet.switchToAndDispose( book );
		}
	}
}
