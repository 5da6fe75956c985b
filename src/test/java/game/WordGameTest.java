/*
 * Plays the word mini-game through key presses and reads its fields through Phone.field.
 * startRound opens the mini-game menu, picks the second entry and waits until the word game's
 * state is 1. moveCursor steps left or right until the cursor field reaches a target position. One
 * test solves a puzzle, forces the round timer to expire and checks that the score is added and
 * saved as "1". The other quits mid-round and checks that a score of 5 is unchanged.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import unnamed.Assets;
import unnamed.GameLoop;
import unnamed.WordGame;

public class WordGameTest
{
	private static WordGame startRound(CritterGame game) throws Exception
	{
		MiniGameMenuTest.openMenu(game);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 13);
		Phone.key(Phone.FIRE);
		WordGame words = game.wordGame;
		Phone.waitUntil(() -> (Integer) Phone.field(words, "state") == 1);
		return words;
	}

	private static void moveCursor(WordGame words, int to) throws Exception
	{
		// The cursor is read again after each key, so the loop stops as soon as the game reports
		// the target.
		while ((Integer) Phone.field(words, "cursor") != to)
			Phone.key((Integer) Phone.field(words, "cursor") < to ? Phone.RIGHT : Phone.LEFT);
	}

	@Test
	public void aWordSolvedByTypingAndSwapsCountsAndTheRoundEndAddsTheWords() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		WordGame words = startRound(game);
		Assets puzzle = (Assets) Phone.field(words, "puzzle");

		// A letter that the word holds once is typed at the cursor (0).
		char first = puzzle.answer[0];
		// A letter is typed only if it occurs once in the answer and position 0 does not already
		// hold it; otherwise the swaps below place it.
		if (new String(puzzle.answer).indexOf(first) == new String(puzzle.answer).lastIndexOf(first) && puzzle.letters[0] != first)
		{
			Phone.hold(first, 300);
			Phone.waitUntil(() -> puzzle.letters[0] == first);
		}
		for (int i = 0; i < puzzle.answer.length && !puzzle.isSolved(); i++)
		{
			if (puzzle.letters[i] == puzzle.answer[i])
				continue;
			int j = i + 1;
			// Seeks a later letter equal to answer[i] that is not already in its own right place,
			// so the swap never undoes a solved position.
			while (puzzle.letters[j] != puzzle.answer[i] || puzzle.letters[j] == puzzle.answer[j])
				j++;
			moveCursor(words, i);
			// Fire at i and then fire at j swaps the two letters.
			Phone.key(Phone.FIRE);
			moveCursor(words, j);
			Phone.key(Phone.FIRE);
		}
		Phone.waitUntil(() -> (Integer) Phone.field(words, "score") == 1);
		// After the word counts, a new puzzle replaces the solved one and play resumes in state 1.
		Phone.waitUntil(() -> Phone.field(words, "puzzle") != puzzle && (Integer) Phone.field(words, "state") == 1);
		assertNotSame(puzzle, Phone.field(words, "puzzle"));

		// Forcing the round timer to expire ends the round without waiting it out.
		Phone.expire(words, "roundTimer");
		Phone.waitUntil(() -> (Integer) Phone.field(words, "state") == 2);
		assertEquals(1, GameProgress.score);
		// The game's score is stored as text at index 0 of the saved records.
		assertEquals("1", Phone.saved()[0]);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> GameLoop.state == 8);
	}

	@Test
	public void quittingDuringTheRoundAddsNothing() throws Exception
	{
		Phone.addressBook();
		CritterGame game = Phone.toRoom(Phone.start());
		GameProgress.score = 5;
		startRound(game);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> GameLoop.state == 8);
		assertEquals(5, GameProgress.score);
	}
}
