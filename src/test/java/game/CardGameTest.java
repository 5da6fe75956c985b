/*
 * Plays the card mini-game through the emulated phone. startRound opens the mini-games menu from
 * the room, takes its first option and starts play. moveCursor steps the selection one key at a
 * time. One test swaps the dealt cards into the order of MAGIC and checks the moves, reward, score
 * and save; the other runs the clock out and checks that nothing is won.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Card;
import unnamed.CardGame;
import unnamed.GameLoop;

public class CardGameTest
{
	/**
	 * Read as three rows of three, every row, column and diagonal sums to 15, for example 2+7+6
	 * and 2+5+8.
	 */
	private static final int[] MAGIC = { 2, 7, 6, 9, 5, 1, 4, 3, 8 };

	private static int number(CardGame cards, String name) throws Exception
	{
		return ((Number) Phone.field(cards, name)).intValue();
	}

	private static CardGame startRound(CritterGame game) throws Exception
	{
		MiniGameMenuTest.openMenu(game);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 12);
		CardGame cards = game.cardGame;
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> number(cards, "state") == 1);
		return cards;
	}

	private static void moveCursor(CardGame cards, int to) throws Exception
	{
		// The field is read again after each key, because Phone.key waits until the loop has taken
		// the key.
		while (number(cards, "selectedIndex") != to)
			Phone.key(number(cards, "selectedIndex") < to ? Phone.RIGHT : Phone.LEFT);
	}

	@Test
	public void swappingIntoAMagicSquareEndsTheRoundWithTheReward() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		CardGame cards = startRound(game);
		Card[] grid = (Card[]) Phone.field(cards, "cards");

		int swaps = 0;
		for (int i = 0; i < 9; i++)
		{
			if (grid[i].rank == MAGIC[i])
				continue;
			int j = i + 1;
			// Positions before i already hold their ranks, so the wanted rank is looked for only
			// after i. This needs the deal to hold the same nine ranks as MAGIC.
			while (grid[j].rank != MAGIC[i])
				j++;
			moveCursor(cards, i);
			Phone.key(Phone.FIRE);
			moveCursor(cards, j);
			Phone.key(Phone.FIRE);
			swaps++;
			// The swap that completes the square can end the round at once, so the state is
			// checked only while some later position still differs.
			boolean done = i == 8 || java.util.stream.IntStream.range(i + 1, 9).allMatch(k -> grid[k].rank == MAGIC[k]);
			if (!done)
				assertEquals("not a magic square yet: still playing", 1, number(cards, "state"));
		}
		Phone.waitUntil(() -> number(cards, "state") == 2);
		assertEquals(swaps, number(cards, "moves"));
		assertEquals(10, GameProgress.score);
		assertEquals("10", Phone.saved()[0]);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 8);
	}

	@Test
	public void runningOutOfTimeWinsNothing() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		CardGame cards = startRound(game);
		Phone.expire(cards, "timer");
		Phone.waitUntil(() -> number(cards, "state") == 2);
		assertEquals(0, number(cards, "reward"));
		assertEquals(0, GameProgress.score);
	}
}
