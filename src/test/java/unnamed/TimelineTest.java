/*
 * Checks that two keyframes both holding 5 give 5 halfway between them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimelineTest
{
	@Test
	public void keyframesOfOneValueHoldThatValue()
	{
		Timeline timeline = new Timeline();
		timeline.addKeyframeAt(0f, 5);
		timeline.addKeyframeAt(1f, 5);

		assertEquals(5, timeline.valueAtInt(0.5f));
	}
}
