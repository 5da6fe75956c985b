/*
 * Tests the save kept on disk in the store "messagingcritters". A first start with an empty store
 * opens the critter choice, and taking the second critter writes four records. The next start
 * reads them and goes straight to the room. Saves that cannot be read are deleted and the choice
 * opens again. Each case starts once first, so that the store can be deleted before the start
 * under test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameLoop;

public class SaveTest
{
	@Test
	public void chosenCritterIsSavedAndTheNextStartContinuesInTheRoom() throws Exception
	{
		Phone.addressBook();
		Phone.start("file");
		GameLoop.deleteStore("messagingcritters");
		CritterGame game = Phone.start("file");
		// With the store deleted, the start lands in state 3, the critter choice.
		assertEquals(3, GameLoop.state);

		Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT);
		assertEquals("no save yet: the right soft key stays", 3, GameLoop.state);
		// RIGHT moves to the second critter, and LEFT_SOFT takes it behind a confirmation dialog.
		Phone.keys(Phone.RIGHT, Phone.LEFT_SOFT);
		Phone.waitUntil(() -> game.activeDialog != null);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 10);
		assertEquals(1, game.mainCritter.gender);
		assertEquals(4, game.mainCritter.equipmentCount);
		assertEquals(5, game.mainCritter.state);

		String[] records = Phone.saved();
		assertEquals(4, records.length);
		assertTrue(records[1].startsWith("f|0|4|"));
		assertEquals("1", records[2]);

		CritterGame next = Phone.start("file");
		assertEquals(10, GameLoop.state);
		assertEquals(1, next.mainCritter.gender);
		// The loaded critter's text equals the record it was read from, so saving and loading give
		// back the same critter.
		assertEquals(records[1], next.mainCritter.toString());

		Phone.waitUntil(() -> next.activeDialog != null);
		// The first-visit hint, then the room menu's "change critter" (slot 4).
		Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 3);
		// Now that a save exists, RIGHT_SOFT leaves the choice for the room.
		Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 10);
	}

	@Test
	public void brokenSaveIsWipedAndTheCritterChoiceOpens() throws Exception
	{
		// Two broken saves: one has three records where a good save writes four, and the other has
		// a first record that is not a number.
		String[][] broken = { { "12", "f|0|0||0|0|0", "1" }, { "not a score", "f|0|0||0|0|0", "1", "00000000" } };
		for (int i = 0; i < broken.length; i++)
		{
			Phone.start("file");
			GameLoop.deleteStore("messagingcritters");
			GameLoop.openStore("messagingcritters");
			for (int j = 0; j < broken[i].length; j++)
				GameLoop.writeRecord(broken[i][j]);
			GameLoop.closeStore();

			Phone.start("file");
			assertEquals(3, GameLoop.state);
			assertTrue(!GameProgress.isLoaded());
			// listRecordStores gives null when the MIDlet suite has no record stores, so the
			// broken store was removed.
			assertNull(RecordStore.listRecordStores());
		}
	}
}
