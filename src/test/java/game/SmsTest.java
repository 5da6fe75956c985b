/*
 * Tests sending a message from the first room. Before each test, an outbox path and a two-contact
 * address book are set. The room's slot-0 action and its dialog then open an InputBox while the
 * loop is paused, "hello critter" is typed, and Ok opens the contact list. The tests send to a
 * listed contact, go back and type a number, or type one that is too short. A send writes "number,
 * tab, text" to the outbox and raises the score from 0 to 2.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameLoop;

public class SmsTest
{
	private File outbox;
	private CritterGame game;

	@Before
	public void writeInTheFirstRoom() throws Exception
	{
		outbox = File.createTempFile("outbox", ".txt");
		// The temp file is made only to get a unique path and then deleted. The file therefore
		// exists only if a send writes it.
		outbox.delete();
		outbox.deleteOnExit();
		System.setProperty("critters.outbox", outbox.getPath());
		// The list shows only the mobile contact, after an "Enter number..." entry; the home
		// contact is left out.
		Phone.addressBook("Ann Lee; 5550101; mobile", "Bob Hill; 5550102; home");
		game = Phone.toRoom(Phone.start());

		Phone.keys(Phone.RIGHT_SOFT, Phone.FIRE);
		Phone.waitUntil(() -> game.activeDialog != null);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> Phone.current() instanceof InputBox);
		assertTrue(GameLoop.paused);
		((TextBox) Phone.current()).setString("hello critter");
		Phone.command("Ok");
		Phone.waitUntil(() -> Phone.current() instanceof ContactListScreen);
	}

	@Test
	public void sendingToAnAddressBookContactRaisesTheScore() throws Exception
	{
		List list = (List) Phone.current();
		assertEquals(2, list.size());
		assertEquals("Enter number...", list.getString(0));
		assertEquals("Ann Lee 5550101", list.getString(1));

		// Choosing the contact and sending writes her number and the text. The canvas then
		// returns, the loop resumes and the new score is saved as the first record.
		list.setSelectedIndex(1, true);
		Phone.command("Send");
		Phone.waitUntil(() -> GameProgress.score == 2);
		assertEquals("5550101\thello critter\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
		assertTrue(Phone.current() instanceof CritterCanvas);
		Phone.waitUntil(() -> !GameLoop.paused);
		assertEquals("2", Phone.saved()[0]);
	}

	@Test
	public void cancelKeepsTheTextAndATypedNumberIsSentTo() throws Exception
	{
		// Cancel on the list goes back to the InputBox with the typed text still in it.
		Phone.command("Cancel");
		Phone.waitUntil(() -> Phone.current() instanceof InputBox);
		assertEquals("hello critter", ((TextBox) Phone.current()).getString());
		Phone.command("Ok");
		Phone.waitUntil(() -> Phone.current() instanceof ContactListScreen);

		((List) Phone.current()).setSelectedIndex(0, true);
		Phone.command("Send");
		Phone.waitUntil(() -> Phone.current() instanceof ContactEditBox);
		// Back on the number box returns to the list, and Send opens the box again.
		Phone.command("Back");
		Phone.waitUntil(() -> Phone.current() instanceof ContactListScreen);
		Phone.command("Send");
		Phone.waitUntil(() -> Phone.current() instanceof ContactEditBox);
		((TextBox) Phone.current()).setString("5550199");
		// Ok sends to the typed number, in place of one from the address book.
		Phone.command("Ok");
		Phone.waitUntil(() -> GameProgress.score == 2);
		assertEquals("5550199\thello critter\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
	}

	@Test
	public void aShortNumberSendsNothingAndSaysSo() throws Exception
	{
		((List) Phone.current()).setSelectedIndex(0, true);
		Phone.command("Send");
		Phone.waitUntil(() -> Phone.current() instanceof ContactEditBox);
		((TextBox) Phone.current()).setString("1234");
		// A four-digit number returns to the canvas with a dialog. After ten more frames, no
		// outbox exists and the score is unchanged.
		Phone.command("Ok");
		Phone.waitUntil(() -> Phone.current() instanceof CritterCanvas && game.activeDialog != null);
		Phone.frames(10);
		assertFalse(outbox.exists());
		assertEquals(0, GameProgress.score);
	}
}
