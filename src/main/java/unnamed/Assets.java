package unnamed;

/**
 * The word puzzle of WordGame: the answer and the tiles as they lie now.
 */
public final class Assets
{
	public char[] answer;
	public char[] letters;

	public final void swap(int a, int b)
	{
		char tmp = letters[a];
		letters[a] = letters[b];
		letters[b] = tmp;
	}

	/**
	 * Solved when the tiles spell the answer, letter by letter.
	 */
	public final boolean isSolved()
	{
		for (int i = 0; i < answer.length; i++)
		{
			if (letters[i] != answer[i])
				return false;
		}
		return true;
	}
}
