/*
 * Tests the mini-games menu reached from the room. openMenu, which the card and jewel tests share,
 * opens the room menu with the right soft key, moves down to slot 3, confirms and waits for state
 * 8. One test starts each of the three games in turn and goes back each time. The other makes the
 * critter dirty and hungry, sees a game refused, then cleans and feeds it in the second and third
 * rooms until the game opens again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CardGame;
import unnamed.GameLoop;
import unnamed.JewelGame;
import unnamed.WordGame;

public class MiniGameMenuTest
{
	/** From the room, the menu's mini-games action (slot 3). */
	static void openMenu(CritterGame game) throws Exception
	{
		// The menu keeps its index between openings, so the three DOWNs assume it sits at slot 0.
		Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 8);
	}

	@Test
	public void eachOptionStartsTheGameItNamesAndCountsAPlay() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		openMenu(game);

		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 12);
		assertTrue(game.cardGame instanceof CardGame);
		// The word game is still null, so taking an option creates only the game it names.
		assertNull(game.wordGame);
		Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 8);

		// LEFT_SOFT confirms the second option here, as FIRE does for the others.
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 13);
		assertTrue(game.wordGame instanceof WordGame);
		Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 8);

		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 14);
		assertTrue(game.jewelGame instanceof JewelGame);
		// After the three starts, hunger and dirt are both expected to read 3.
		assertEquals(3, game.mainCritter.hunger);
		assertEquals(3, game.mainCritter.dirt);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 8);
		// The first RIGHT_SOFT leaves the game for the menu, and the second leaves the menu for
		// the room.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 10);
	}

	@Test
	public void aTiredCritterIsRefusedUntilTheRoomActionsClearIt() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		// One card game played from these values leaves the critter both dirty and hungry.
		game.mainCritter.dirt = 7;
		game.mainCritter.hunger = 10;
		openMenu(game);
		Phone.keys(Phone.FIRE, Phone.FIRE, Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 8);
		assertTrue(game.mainCritter.isDirty() && game.mainCritter.isHungry());

		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> game.activeDialog != null);
		// The state stays at 8 and a dialog opens in place of the game, so the choice is refused.
		assertEquals(8, GameLoop.state);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> game.activeDialog == null);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 10);

		// Swiping left twice: the second room, then the third; each room's action is menu slot 0.
		Phone.display().pointerPressed(200, 150);
		Phone.display().pointerReleased(40, 150);
		Phone.waitUntil(() -> CritterGame.roomIndex == 1);
		// The index was left at slot 3 by the mini-games action, so three UPs reach slot 0.
		Phone.keys(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.waitUntil(() -> game.mainCritter.dirt == 0);
		assertEquals(3, game.mainCritter.state);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.display().pointerPressed(200, 150);
		Phone.display().pointerReleased(40, 150);
		Phone.waitUntil(() -> CritterGame.roomIndex == 2);
		// The index is still at slot 0, so FIRE alone runs the third room's action.
		Phone.keys(Phone.RIGHT_SOFT, Phone.FIRE);
		Phone.waitUntil(() -> game.mainCritter.hunger == 0);
		Phone.key(Phone.RIGHT_SOFT);

		Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 8);
		Phone.key(Phone.FIRE);
		// Once dirt and hunger are both back to 0, the card game opens.
		Phone.waitUntil(() -> GameLoop.state == 12);
	}
}
