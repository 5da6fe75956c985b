package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text entry screen whose Ok and Cancel report to the owner through closeTextBox(true) and
 * closeTextBox(false).
 */
public final class InputBox
	extends TextBox
	implements CommandListener
{
	// commands
	private Command okCommand;
	private Command cancelCommand;
	
	// keep a reference to the game instance
	private GameMidlet owner;
	
	/**
	 * Capacity is always 160 characters with no input constraint, whatever type and maxSize are
	 * passed.
	 */
	public InputBox( String title, String prompt, int type, int maxSize, GameMidlet owner )
	{
		// call the super constructor
		super( title, prompt, 160, javax.microedition.lcdui.TextField.ANY );
		
		// set owner
		this.owner = owner;
		
		// this text box has two buttons, cancel or ok
		okCommand = new Command( "Ok", Command.OK, 1 );
		cancelCommand = new Command( "Cancel", Command.CANCEL, 1 );
		this.addCommand( okCommand );
		this.addCommand( cancelCommand );
		
		// set the command listener
		this.setCommandListener( this );
	}
	
	public final void commandAction( Command c, Displayable d )
	{
		if( c == okCommand )
		{
			owner.closeTextBox( true );
		}
		
		if( c == cancelCommand )
		{
			owner.closeTextBox( false );
		}
	}
}
