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

	/** No run of three; swapping the third and fourth gems of the top row makes two runs side by side. */
	private static final int[][] TWO_RUNS = {
		{ 5, 5, 1, 5, 1, 1 },
		BOARD[1], BOARD[2], BOARD[3], BOARD[4], BOARD[5] };

	private static int number(JewelGame jewels, String name) throws Exception
	{
		return ((Number) Phone.field(jewels, name)).intValue();
	}

	private static JewelGame startRound(CritterGame game) throws Exception
	{
		MiniGameMenuTest.openMenu(game);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 14);
		JewelGame jewels = game.jewelGame;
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

	/**
	 * Sets the board (turned so that rows become columns, if asked), makes the given swap with the
	 * keys and returns how many runs that swap found. The clear is held so that no refill counts.
	 */
	private static int runsOfOneSwap(JewelGame jewels, boolean turned, int... keys) throws Exception
	{
		Field clear = JewelGame.class.getDeclaredField("swapTimer");
		clear.setAccessible(true);
		clear.set(jewels, new CountdownTimer(60000L));
		Gem[][] board = (Gem[][]) Phone.field(jewels, "board");
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 6; col++)
				board[row][col].setGemType(turned ? TWO_RUNS[col][row] : TWO_RUNS[row][col]);
		int before = number(jewels, "matchCount");
		Phone.keys(keys);
		Phone.waitUntil(() -> number(jewels, "state") == 3);
		for (int k = 0; k < 6; k++)
			assertTrue(turned ? board[k][0].cleared : board[0][k].cleared);
		int runs = number(jewels, "matchCount") - before;
		clear.set(jewels, new CountdownTimer(500L));
		Phone.waitUntil(() -> number(jewels, "state") == 1);
		return runs;
	}

	@Test
	public void twoRunsSideBySideInARowOrAColumnAreBothCleared() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		JewelGame jewels = startRound(game);

		assertEquals(2, runsOfOneSwap(jewels, false, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE));
		assertEquals(2, runsOfOneSwap(jewels, true, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN,
				Phone.FIRE, Phone.DOWN, Phone.FIRE));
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
