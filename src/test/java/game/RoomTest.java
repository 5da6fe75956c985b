/*
 * Tests the room screen through the emulated phone. The tests change rooms by walking and swiping,
 * store the first-visit hint and check it stays away after a restart from disk, wrap the menu and
 * the help pages, skip a sound that cannot load, toggle cheatEnabled with a key sequence and quit.
 * Each test starts a new MIDlet through Phone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameLoop;
import unnamed.MusicPlayer;

public class RoomTest
{
	@Test
	public void walkingPastTheEdgeOrSwipingChangesTheRoom() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		assertEquals(0, CritterGame.roomIndex);

		// The key is held down with no release, so the critter keeps walking until the room
		// changes.
		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitUntil(() -> CritterGame.roomIndex != 0);
		Phone.display().keyReleased(Phone.LEFT);
		// Walking left from room 0 leads to room 2, so the rooms wrap. Menu slot 0's action
		// follows the room.
		assertEquals(2, CritterGame.roomIndex);
		assertEquals(2, CritterGame.menuActions[0]);
		Phone.waitUntil(() -> game.mainCritter.autoMove);

		// Dragging from x 200 to x 40 at the same height swipes left, and from room 2 this wraps
		// on to room 0.
		Phone.display().pointerPressed(200, 150);
		Phone.display().pointerReleased(40, 150);
		Phone.waitUntil(() -> CritterGame.roomIndex == 0);
		assertEquals(0, CritterGame.menuActions[0]);
	}

	@Test
	public void confirmedHintIsSavedAndStaysAwayAfterARestart() throws Exception
	{
		Phone.addressBook();
		// This first start only opens the store so it can be deleted. The next start then begins
		// from no save.
		Phone.start("file");
		GameLoop.deleteStore("messagingcritters");
		Phone.toRoom(Phone.start("file"));
		assertTrue(GameProgress.flags[5]);

		CritterGame game = Phone.start("file");
		assertEquals(10, GameLoop.state);
		// Ten frames give a hint dialog time to appear, had the stored flag not held it back.
		Phone.frames(10);
		assertNull(game.activeDialog);
	}

	@Test
	public void menuWrapsAndOpensHelpWhosePagesWrap() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());

		Phone.key(Phone.RIGHT_SOFT);
		assertTrue(game.menuOpen);
		Phone.key(Phone.UP);
		// UP from slot 0 wraps to the last slot, 5, which opens help.
		Phone.waitUntil(() -> CritterGame.menuIndex == 5);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 9);
		assertEquals(0, game.pageIndex);

		Phone.key(Phone.LEFT);
		// LEFT from page 0 wraps to page 9 and RIGHT wraps back to 0, so help has ten pages.
		Phone.waitUntil(() -> game.pageIndex == 9);
		Phone.key(Phone.RIGHT);
		Phone.waitUntil(() -> game.pageIndex == 0);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 10);
		assertFalse(game.menuOpen);
	}

	@Test
	public void aSoundThatCannotBeLoadedIsSkipped() throws Exception
	{
		Phone.addressBook();
		Phone.toRoom(Phone.start());
		Phone.key(Phone.RIGHT_SOFT);
		// The second track's path now names a missing file before the menu moves.
		MusicPlayer.trackNames[1] = "/sfx/none.mid";

		Phone.keys(Phone.UP, Phone.UP);
		// Two UPs go 0, then wrapping to 5, then 4. Reaching 4 shows the loop went on handling
		// keys.
		Phone.waitUntil(() -> CritterGame.menuIndex == 4);
	}

	@Test
	public void cheatSequenceTogglesTheTune() throws Exception
	{
		Phone.addressBook();
		Phone.toRoom(Phone.start());
		Field cheat = CritterGame.class.getDeclaredField("cheatEnabled");
		cheat.setAccessible(true);
		int[] sequence = { Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT,
				Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM0, Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM6,
				Canvas.KEY_NUM6, Phone.FIRE };

		// The first run of the sequence sets the static flag, and the same sequence again clears
		// it.
		Phone.keys(sequence);
		Phone.waitUntil(() -> cheat.getBoolean(null));
		Phone.keys(sequence);
		Phone.waitUntil(() -> !cheat.getBoolean(null));
	}

	@Test
	public void quitFromTheMenuDestroysTheMidlet() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());

		// Slot 2 asks for confirmation in a dialog, and FIRE accepts it.
		Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> game.activeDialog != null);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> game.exitRequested);
		// The emulator ends the MIDlet and shows its launcher again.
		Phone.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
	}
}
