package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.Gem;
import unnamed.GameLoop;
import unnamed.JewelGame;

public class JewelGameTest
{
	/** No run of three; swapping the first two gems of the top row makes one (type 5, columns 1-3). */
	private static final int[][] BOARD = {
		{ 5, 0, 5, 5, 1, 2 },
		{ 2, 3, 4, 5, 0, 1 },
		{ 4, 5, 0, 1, 2, 3 },
		{ 0, 1, 2, 3, 4, 5 },
		{ 2, 3, 4, 5, 0, 1 },
		{ 4, 5, 0, 1, 2, 3 } };

	private static int number(JewelGame jewels, String name) throws Exception
	{
		return ((Number) Phone.field(jewels, name)).intValue();
	}

	private static JewelGame startRound(CritterGame game) throws Exception
	{
		MiniGameMenuTest.openMenu(game);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 14);
		JewelGame jewels = game.bathroom;
		Gem[][] board = (Gem[][]) Phone.field(jewels, "board");
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 6; col++)
				board[row][col].setGemType(BOARD[row][col]);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> number(jewels, "state") == 1);
		return jewels;
	}

	@Test
	public void aSwapThatMakesARunClearsAndRefillsAndOneThatMakesNoneIsUndone() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		JewelGame jewels = startRound(game);
		Gem[][] board = (Gem[][]) Phone.field(jewels, "board");

		// From the bottom-right corner (the cursor wraps up and left), a swap with its left
		// neighbour makes no run.
		Phone.keys(Phone.UP, Phone.LEFT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(3, board[5][5].gemType);
		assertEquals(2, board[5][4].gemType);
		assertEquals(0, number(jewels, "matchCount"));
		assertEquals(1, number(jewels, "state"));

		Phone.keys(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		Phone.waitUntil(() -> number(jewels, "matchCount") >= 1);
		assertEquals(0, board[0][0].gemType);
		Phone.waitUntil(() -> number(jewels, "state") == 1);
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 6; col++)
			{
				assertFalse(board[row][col].cleared);
				assertTrue(board[row][col].gemType >= 0 && board[row][col].gemType < 6);
			}
	}

	@Test
	public void theRoundsEndPaysOneForEveryTenRuns() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		JewelGame jewels = startRound(game);
		Field runs = JewelGame.class.getDeclaredField("gemsCleared");
		runs.setAccessible(true);
		runs.setInt(jewels, 25);
		Phone.expire(jewels, "gameTimer");
		Phone.waitUntil(() -> number(jewels, "state") == 2);
		assertEquals(2, GameProgress.score);
		assertEquals("2", Phone.saved()[0]);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 8);
	}
}
