/*
 * Drives the dress-up panel from the room with key presses and checks the hair slot (item slot 0),
 * which starts at item 17. With a score of 1000, item 16 is tried on the panel's avatar, confirmed
 * with the left soft key and saved with the critter. With the starting score the item is refused,
 * and leaving with the right soft key discards a try-on.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameLoop;

public class WardrobeTest
{
	/** From the room: the menu's dress-up action (slot 1), then the hair category's items. */
	private static DressUpPanel hairItems(CritterGame game) throws Exception
	{
		Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
		// The panel field is waited for as well, since state 15 alone does not show it has been
		// set.
		Phone.waitUntil(() -> GameLoop.state == 15 && game.dressUpPanel != null);
		Phone.keys(Phone.RIGHT, Phone.DOWN);
		return game.dressUpPanel;
	}

	@Test
	public void anAffordableItemIsPutOnAndSavedWithTheCritter() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		assertEquals(17, game.mainCritter.findItem((byte) 0).id);
		GameProgress.score = 1000;
		DressUpPanel panel = hairItems(game);

		Phone.key(Phone.LEFT);
		Phone.waitUntil(() -> panel.avatar.findItem((byte) 0).id == 16);
		// Trying an item on changes only the panel's avatar until it is confirmed.
		assertEquals(17, game.mainCritter.findItem((byte) 0).id);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 10);
		assertEquals(16, game.mainCritter.findItem((byte) 0).id);

		// The critter is stored at index 1 of the saved records, so parsing it again shows the
		// change reached storage.
		assertEquals(16, Critter.parse(Phone.saved()[1]).findItem((byte) 0).id);
	}

	@Test
	public void aLockedItemIsNotPutOnAndLeavingKeepsTheOldOutfit() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		DressUpPanel panel = hairItems(game);

		Phone.key(Phone.LEFT);
		Phone.frames(5);
		// After five frames the avatar still wears 17, because the starting score does not cover
		// item 16.
		assertEquals("hair 16 needs CP", 17, panel.avatar.findItem((byte) 0).id);

		GameProgress.score = 1000;
		// Stepping right and back left selects item 16 again, now with enough score.
		Phone.keys(Phone.RIGHT, Phone.LEFT);
		Phone.waitUntil(() -> panel.avatar.findItem((byte) 0).id == 16);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 10);
		// Leaving with the right soft key keeps the main critter's 17, although the panel showed
		// 16.
		assertEquals(17, game.mainCritter.findItem((byte) 0).id);
	}
}
