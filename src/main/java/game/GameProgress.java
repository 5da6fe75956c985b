package game;

import unnamed.GameLoop;

/**
 * Holds the score, level flags and loaded flag as static state, and saves them as four records in
 * a fixed order: score, critter, loaded flag, level flags.
 */
public final class GameProgress
{
	/**
	 * Player's current score.
	 */
	public static int score;

	/**
	 * Scores required to reach each level
	 */
	private static int[] levelScores = new int[] { 100, 100, 120, 120, 150,
			150, 175, 175, 200, 200 };

	/**
	 * Score thresholds read by thresholdAt and tableValue.
	 */
	private static int[] thresholdTable = new int[] { 0, 0, 50, 100, 125, 150,
			175, 200, 225, 250, 275, 300 };

	/**
	 * Score tables read by tableValue.
	 */
	private static int[] cheapTable = new int[] { 0, 0, 50 };

	private static int[] mediumTable = new int[] { 0, 125 };

	private static int[] rareTable = new int[] { 0, 200 };

	private static int[] uncommonTable = new int[] { 0, 50, 100, 150, 175, 200 };

	private static int[] commonTable = new int[] { 0, 0, 50, 100, 150, 200 };

	/**
	 * Scores required to unlock each stage
	 */
	public static final int[] stageScores = new int[] { 0, 100, 150, 200 };

	/*
	 * Level flags, stored along with the saved game
	 */
	public static boolean[] flags = new boolean[8];

	public static void resetScore()
	{
		score = 0;
	}

	public static void addScore(int points)
	{
		score += points;
		// Every score change rewrites the whole save at once.
		saveGame(GameMidlet.TheModel);
	}

	/**
	 * Saves the game.
	 */
	public static void saveGame(CritterGame game)
	{
		// Deleting before reopening leaves the store with only the four records written below.
		// loadGame reads them back by position, so the write order must not change.
		GameLoop.deleteStore(recordName);
		GameLoop.openStore(recordName);

		// Save the player's score
		GameLoop.writeRecord("" + score);

		// Save the player's critter configuration
		GameLoop.writeRecord(game.mainCritter.toString());

		// Save the loaded flag
		GameLoop.writeRecord(loaded ? "1" : "0");

		// Encode the level flags
		GameLoop.writeRecord(encodeFlags(flags));

		GameLoop.closeStore();
	}

	/**
	 * Loads the game.
	 */
	public static void loadGame(CritterGame game)
	{
		boolean wipe = false;

		// This is cleared before anything is read, so a missing or rejected save always ends with
		// loaded false.
		loaded = false;

		GameLoop.openStore(recordName);
		String[] records = GameLoop.readRecords();

		// A valid save holds exactly four records
		if (records == null || records.length <= 0 || records.length != 4)
		{
			// A count other than four means the store is discarded after it is closed.
			wipe = true;
		}
		else
		{
			try
			{
				// Read the score field
				score = Integer.parseInt(records[0]);

				/*
				 * Reset state before parsing the critter.
				 */
				game.mainCritter = null;

				// Read the critter field
				game.mainCritter = Critter.parse(records[1]);

				// Read the loaded field
				loaded = (records[2].equals("1"));

				// Decode level flags
				boolean[] flagset = decodeFlags(records[3]);
				// Copies only as many flags as both arrays hold. A shorter saved string leaves the
				// remaining flags at their current values.
				for (int i = 0; i < flagset.length && i < flags.length; i++)
				{
					flags[i] = flagset[i];
				}
			}
			catch (Exception e)
			{
				System.out.println("Something occurred here");
				e.printStackTrace();
				
				// Any parse failure marks the store for deletion. The score and any flags already
				// read are not rolled back.
				wipe = true;

				/*
				 * Reset state: if we're in this code block then the game wasn't
				 * saved properly, but the program might have incorrectly set
				 * some values.
				 */
				game.mainCritter = new Critter();

				loaded = false;
			}
		}

		GameLoop.closeStore();

		// The store is closed first and deleted only afterwards.
		if (wipe)
		{
			GameLoop.deleteStore(recordName);
		}
	}

	/**
	 * Indicates whether or not a saved game has been loaded
	 */
	public static boolean loaded = false;

	public static boolean isLoaded()
	{
		return loaded;
	}

	public static boolean canReachLevel(int level)
	{
		// Level 0 is always reachable. Level n checks levelScores[n - 1], and the lookup wraps
		// every 10 levels: level 11 uses levelScores[0] = 100.
		if (level == 0)
			return true;

		if (score >= levelScores[(level - 1) % levelScores.length])
			return true;

		return false;
	}

	public static boolean isStageUnlocked(int stage)
	{
		// Stages past the table use the last entry: stage 9 needs stageScores[3] = 200.
		if (stage >= stageScores.length)
		{
			stage = (1 * stageScores.length) - 1;
		}

		if (score >= stageScores[stage])
			return true;

		return false;
	}

	public static boolean meetsThreshold(int index)
	{
		if (score >= thresholdAt(index))
			return true;
		return false;
	}

	public static boolean canAffordCheap(int cost)
	{
		// Table id 7 selects cheapTable. A cost index past its end uses the last entry: cost 5
		// gives 50.
		if (score >= tableValue((byte) 7, cost))
			return true;

		return false;
	}

	public static boolean canAffordMedium(int cost)
	{
		if (score >= tableValue((byte) 11, cost))
			return true;

		return false;
	}

	public static boolean canAffordRare(int cost)
	{
		if (score >= tableValue((byte) 13, cost))
			return true;

		return false;
	}

	public static boolean canAffordUncommon(int cost)
	{
		if (score >= tableValue((byte) 10, cost))
			return true;

		return false;
	}

	public static boolean canAffordCommon(int cost)
	{
		if (score >= tableValue((byte) 1, cost))
			return true;

		return false;
	}

	public static int thresholdAt(int index)
	{
		// Indexes past the end use the last entry: index 20 gives 300.
		if (index >= thresholdTable.length)
			return thresholdTable[thresholdTable.length - 1];
		else
			return thresholdTable[index];
	}

	public static int tableValue(byte table, int index)
	{

		int[] values = null;

		// Only ids 0, 1, 7, 10, 11 and 13 select a table. Any other id yields 0, which every score
		// of zero or more meets.
		switch (table)
		{
		case 0:
		{
			values = thresholdTable;
			break;
		}
		case 7:
		{
			values = cheapTable;
			break;
		}
		case 1:
		{
			values = commonTable;
			break;
		}
		case 11:
		{
			values = mediumTable;
			break;
		}
		case 13:
		{
			values = rareTable;
			break;
		}
		case 10:
		{
			values = uncommonTable;
			break;
		}
		}

		if (values != null)
		{
			if (index >= values.length)
				return values[values.length - 1];
			else
				return values[index];
		}

		return 0;
	}

	public static int levelCost(int index)
	{
		if (index == 0)
			return 0;

		// Uses the same wrapped lookup as canReachLevel.
		return levelScores[(index - 1) % levelScores.length];
	}

	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Storage record name.
	 */
	private static String recordName = "messagingcritters";

	private static String encodeFlags(boolean[] flags)
	{
		// A null array encodes as an empty record.
		if (flags == null)
			return "";

		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < flags.length; i++)
		{
			buff.append(flags[i] ? '1' : '0');
		}
		return buff.toString();
	}

	// Converts the string into a boolean array
	private static boolean[] decodeFlags(String value)
	{
		// An empty record gives null instead of an empty array.
		if (value.length() == 0)
			return null;

		boolean[] result = new boolean[value.length()];
		for (int i = 0; i < result.length; i++)
		{
			// Any character other than '1' decodes as false.
			result[i] = (value.charAt(i) == '1');
		}
		return result;
	}
}
