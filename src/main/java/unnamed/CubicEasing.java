package unnamed;

/**
 * Cubic easing
 *
 * This is the default easing.
 */
public final class CubicEasing extends LinearEasing implements Easing
{
	/**
	 * Easing of timeline out
	 *
	 * Easing needs and builds momentum
	 *
	 * @param timeElapsed time elapsed
	 * @param baseValue unused
	 * @param changeInValue unused, the change in value is always 1
	 * @param duration the time length totally that needs for reaching the change in value
	 * @return cubic easing out ease timing
	 */
	public final float easeOut( float timeElapsed , float baseValue, float changeInValue, float duration )
	{
		// Need to build a form of momentum
		timeElapsed /= duration;

		// Cube of the fraction elapsed: slow start, fast finish; halfway gives 0.125. easeIn is
		// inherited unchanged and stays linear.
		return 1f * timeElapsed * timeElapsed * timeElapsed;
	}

	/**
	 * Easing of timeline in and out
	 *
	 * Easing needs and builds momentum
	 *
	 * @param timeElapsed time elapsed
	 * @param baseValue unused
	 * @param changeInValue unused, the change in value is always 1
	 * @param duration the time length totally that needs for reaching the change in value
	 * @return cubic easing in/out ease timing
	 */
	public final float easeInOut( float timeElapsed , float baseValue, float changeInValue, float duration )
	{
		// Start
		timeElapsed = timeElapsed/duration - 1;
 
		// Shifted cube: fast start, slow finish; halfway gives -0.125 + 1 = 0.875, and the full
		// duration gives 1.
		return 1f * (timeElapsed * timeElapsed * timeElapsed + 1f);
	}

	 /**
	 * Easing of timeline out and in
	 *
	 * Easing needs and builds momentum
	 *
	 * @param timeElapsed time elapsed
	 * @param baseValue unused
	 * @param changeInValue unused
	 * @param duration the time length totally that needs for reaching the change in value
	 * @return cubic easing out/in ease timing
	 */
	public final float easeOutIn( float timeElapsed , float baseValue, float changeInValue, float duration )
	{
		// Start
		if ((timeElapsed = (float)(timeElapsed/(duration * 0.5f))) < 1f)
		{
				// First half covers 0 to 0.5 slowly; a quarter of the way gives 0.5 * 0.5^3 =
				// 0.0625.
				return 0.5f * timeElapsed * timeElapsed * timeElapsed;
		}
		else
		{
				timeElapsed -= 2;
				// Second half is mirrored from 0.5 to 1; three quarters of the way gives 0.5 *
				// (-0.125 + 2) = 0.9375.
				return 0.5f * (timeElapsed * timeElapsed * timeElapsed + 2f);
		}
	}
	
}
