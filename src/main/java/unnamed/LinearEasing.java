package unnamed;

/**
 * Linear movement in, out, and in/out
 *
 */
public class LinearEasing implements Easing
{
	/**
	 * Easing of timeline in
	 * @param timeElapsed time elapsed
	 * @param baseValue unused
	 * @param changeInValue unused, the change in value is always 1
	 * @param duration the time length totally that needs for reaching the change in value
	 * @return linear easing in ease timing
	 */
	public final float easeIn( float timeElapsed , float baseValue, float changeInValue, float duration )
	{
		// Fraction of the duration elapsed, 0 at the start and 1 at the end; 0.5 s of 2 s gives
		// 0.25. A zero duration gives Infinity, or NaN when timeElapsed is also 0.
		return timeElapsed * 1f / duration;
	}

	/**
	 * Easing of timeline out
	 * @param timeElapsed time elapsed
	 * @param baseValue unused
	 * @param changeInValue unused, the change in value is always 1
	 * @param duration the time length totally that needs for reaching the change in value
	 * @return linear easing out ease timing
	 */
	public float easeOut( float timeElapsed , float baseValue, float changeInValue, float duration )
	{
		// Same linear ramp as easeIn; the base and change values are ignored.
		return timeElapsed * 1f / duration;
	}

	/**
	 * Easing of timeline in and out
	 * @param timeElapsed time elapsed
	 * @param baseValue unused
	 * @param changeInValue unused, the change in value is always 1
	 * @param duration the time length totally that needs for reaching the change in value
	 * @return linear easing in/out ease timing
	 */
	public float easeInOut( float timeElapsed , float baseValue, float changeInValue, float duration )
	{
		// Same linear ramp as easeIn; the base and change values are ignored.
		return timeElapsed * 1f / duration;
	}

	/**
	 * Easing of timeline out and in
	 * @param timeElapsed time elapsed
	 * @param baseValue unused
	 * @param changeInValue unused, the change in value is always 1
	 * @param duration the time length totally that needs for reaching the change in value
	 * @return linear easing out/in ease timing
	 */
	public float easeOutIn( float timeElapsed , float baseValue, float changeInValue, float duration )
	{
		// Same linear ramp as easeIn; the base and change values are ignored.
		return timeElapsed * 1f / duration;
	}
}
