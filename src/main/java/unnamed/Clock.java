package unnamed;

/**
 * Represents a time keeper for a timeline class. Used to assist with
 * time related operations and mathematics.
 * 
 */
public final class Clock
{
	/**
	 * Shared by every Timeline, so all timelines measure from the same origin.
	 */
	public static Clock instance = new Clock();

	private long offset				= 0;
	private long startTime			= -1;
	private float lastElapsed		= 0;

	/**
	 * Constructor
	 */
	public Clock()
	{
		// Keep the timestamp
		startTime = System.currentTimeMillis();
	}

	//*****************************************************************************
	//**************************      Abilities	   ********************************
	//*****************************************************************************

	/**
	 * Returns the amount of time that has elapsed in seconds since this clock
	 * was created.
	 */
	public final float elapsedSeconds()
	{
		if ( startTime == -1 )
			this.startTime = System.currentTimeMillis();

		// Whole milliseconds since startTime in seconds, e.g. 1500 ms gives 1.5.
		float timeElapsed	= (System.currentTimeMillis() - startTime) / 1000f;

		return timeElapsed;
	}
}
