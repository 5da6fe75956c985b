/*
 * Starts the game with a two-entry address book in which only the first entry is marked mobile. It
 * then checks that the game loop is in state 3 with a critter canvas and a dialog open, and that
 * only the mobile entry was kept as a contact.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameLoop;

public class StartTest
{
	@Test
	public void startOpensTheCritterChoiceWithTheMobileContacts() throws Exception
	{
		Phone.addressBook("Ann Lee; 5550101; mobile", "Bob Hill; 5550102; home");
		CritterGame game = Phone.start();

		assertEquals(3, GameLoop.state);
		assertTrue(Phone.current() instanceof CritterCanvas);
		assertNotNull(game.activeDialog);
		assertEquals(1, CritterGame.contactCount);
		assertEquals(1, CritterGame.contacts.size());
		ContactEntry contact = (ContactEntry) CritterGame.contacts.elementAt(0);
		assertEquals("Ann Lee", contact.name);
		assertEquals("5550101", contact.number);
		// The loop's canvas must be the very screen shown, not just another CritterCanvas.
		assertSame(GameLoop.canvas, Phone.current());
	}
}
