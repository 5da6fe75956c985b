/*
 * Draws a companion pet beside the main critter and moves it toward the critter. update steps x
 * one pixel toward critter.posX while the gap is at least 70 and switches between mode 1 (walking,
 * with a bounce from idleAnim and hitAnim) and mode 0 (standing, with swayAnim); jumpAnim loops in
 * both modes. render picks five sprites from CritterParts by state, where 0 draws nothing, mirrors
 * them when the pet is to the right of the critter, and offsets them by the current animation
 * values. resetSprites unloads the six sprites that belong to the current state.
 */
package game;

import javax.microedition.lcdui.Graphics;
import unnamed.CubicEasing;
import unnamed.Sprite;
import unnamed.Timeline;

public final class PetRenderer
{
	static
	{
		String[] petNames =
		{
			"Petless"
			,"Dog"
			,"Turtle"
			,"Hamster"
		};
	}
	
	/**
	 * 0 draws nothing; 1, 2 and 3 select a block of six pet sprites starting at index 0, 6 and 12
	 * in CritterParts.
	 */
	public int state;
	public int x;
	public int y;
	private Timeline idleAnim;
	private Timeline hitAnim;
	private Timeline swayAnim;
	private Timeline jumpAnim;
	
	/**
	 * 0 means standing and swaying, 1 means walking; it changes only through setMode, so the
	 * matching timeline restarts.
	 */
	private byte mode;
	
	private Critter critter;
	
	public PetRenderer( Critter critter, int state )
	{
		this.critter = critter;
		this.state = state;
		this.x = 160;
		this.y = 240;
		
		// Bounce height subtracted from y while walking; it peaks at 10 at time 0.5.
		idleAnim = new Timeline( new CubicEasing() );
		idleAnim.addKeyframeAt( 0.0f, 0f );
		idleAnim.addKeyframeAt( 0.2f, 0f );
		idleAnim.addKeyframeAt( 0.5f, 10f );
		idleAnim.addKeyframeAt( 0.8f, 0f );
		
		// Lowers wing1Y by up to 4 while walking, which raises the parts drawn from it.
		hitAnim = new Timeline( new CubicEasing() );
		hitAnim.addKeyframeAt( 0.0f, 0f );
		hitAnim.addKeyframeAt( 0.1f, 4f );
		hitAnim.addKeyframeAt( 0.2f, 0f );
		hitAnim.addKeyframeAt( 0.8f, 0f );
		
		// Lowers wing2Y by up to 7 while standing, after holding at 0 until time 1.3.
		swayAnim = new Timeline( new CubicEasing() );
		swayAnim.addKeyframeAt( 0.0f, 0f );
		swayAnim.addKeyframeAt( 1.3f, 0f );
		swayAnim.addKeyframeAt( 1.8f, 7f );
		swayAnim.addKeyframeAt( 2.3f, 0f );
		swayAnim.addKeyframeAt( 2.7f, 0f );
		
		// Loops in every mode; while its value reads 10, render uses the next tail sprite.
		jumpAnim = new Timeline( new CubicEasing() );
		jumpAnim.addKeyframeAt( 0.0f, 0f );
		jumpAnim.addKeyframeAt( 3.0f, 10f );
		jumpAnim.addKeyframeAt( 3.3f, 10f );
		
		// mode starts at 0, so this call switches it to 1 and starts idleAnim.
		setMode( (byte)1 );
	}
	
	public final void update()
	{
		if( jumpAnim.isFinished() )
			jumpAnim.resetStartTime();
		if( mode == 0 )
		{
			if( swayAnim.isFinished() )
				swayAnim.resetStartTime();
			
			// The critter has moved away, so the pet starts walking again.
			if( Math.abs( critter.posX - x ) >= 70 )
			{
				setMode( (byte)1 );
				return;
			}
		}
		else if ( mode == 1 )
		{
			// Example: x 160 and posX 250 give a gap of 90, so x grows by one per update until x
			// is 181 and the gap is 69.
			if( Math.abs( critter.posX - x ) >= 70 )
			{
				if( critter.posX - x < 0 )
					--x;
				else if( critter.posX - x > 0 )
					++x;
			}
			// The mode changes only when an idle cycle ends, so a bounce always finishes before
			// the pet stands still.
			if( idleAnim.isFinished() )
			{
				// still far away: keep walking and restart the animations
				if( Math.abs( critter.posX - x ) >= 70 )
				{
					idleAnim.resetStartTime();
					hitAnim.resetStartTime();
				}
				else // close enough: switch to mode 0
				{
					setMode( (byte)0 );
				}
			}
		}
	}
	
	public final void render( Graphics g )
	{
		if( state == 0 )
			return;
		
		int oldY = y;
		int handX = 0;
		int handY = 0;
		int wing1X = 0;
		int wing1Y = 0;
		int wing2X = 0;
		int wing2Y = 0;
		int armX = 0;
		int armY = 0;
		int backArmX = 0;
		int tailY = 0;
		// y is raised only for this draw (smaller is higher on screen) and restored at the end of
		// render, so the bounce never accumulates.
		if( mode == 1 )
			y -= idleAnim.currentIntValue();
		
		// flip selects the mirrored sprites and off negates every horizontal offset, so the pet
		// faces the critter.
		int flip = 0;
		int off = 1;
		if( x > critter.posX )
		{
			flip = 1;
			off = -1;
		}
		Sprite part1 = null;
		Sprite part2 = null;
		Sprite part3 = null;
		Sprite part4 = null;
		Sprite part5 = null;
		// Base vertical offset: half the screen height less 100 on scaled screens or 120
		// otherwise; like every offset it goes through scaleByFactor.
		int h = ((CritterCanvas.screenHeight/2) - 
												(CritterGame.screenScale > 1.0f ? 100 : 120));
		if( state == 2 )
		{
			
			part1 = CritterParts.getPet(6, flip);
			part2 = CritterParts.getPet(7, flip);
			part3 = CritterParts.getPet(8, flip);
			part4 = CritterParts.getPet(9, flip);
			int tail = 10;
			// The tail sprite is base+4, or base+5 while jumpAnim reads 10.
			if( jumpAnim.currentIntValue() == 10 )
				++tail;
			part5 = CritterParts.getPet(tail, flip);
			
			wing1Y = 14;
			wing2Y = 11;
			wing1X = off * 12;
			if( mode == 0 )
				wing2Y = 11 - swayAnim.currentIntValue();
			if( mode == 1 )
				wing1Y = 14 - hitAnim.currentIntValue();
			handY = -9;
			handX = off * 14;
			wing2X = off * 2;
			armX = off * 6;
			backArmX = off * 10;
			tailY = 22;
			armY = off * 5;
		}
		else if( state == 1 )
		{
			
			part1 = CritterParts.getPet(0, flip);
			part2 = CritterParts.getPet(1, flip);
			part3 = CritterParts.getPet(2, flip);
			part4 = CritterParts.getPet(3, flip);
			int tail = 4;
			if( jumpAnim.currentIntValue() == 10 )
				++tail;
			part5 = CritterParts.getPet(tail, flip);
			
			wing1Y = 5;
			wing2Y = 11 + (CritterGame.screenScale > 1.0f ? 4 : 0);
			wing1X = off * 0;
			if( mode == 0 )
				wing2Y =  wing2Y - swayAnim.currentIntValue();
			if( mode == 1 )
				wing1Y = 5 - hitAnim.currentIntValue();
			handY = CritterGame.screenScale > 1.0f ? 3 : 0;
			handX = off * 14;
			wing2X = off * 2;
			armX = off * 12;
			backArmX = off * 12;
			tailY = 22 + (CritterGame.screenScale > 1.0f ? 3 : 0);
			armY = off * 0;
		}
		else if( state == 3 )
		{
			part1 = CritterParts.getPet(12, flip);
			part2 = CritterParts.getPet(13, flip);
			part3 = CritterParts.getPet(14, flip);
			part4 = CritterParts.getPet(15, flip);
			int tail = 16;
			if( jumpAnim.currentIntValue() == 10 )
				++tail;
			part5 = CritterParts.getPet(tail, flip);
			
			wing1Y = 16;
			wing2Y = 15;
			wing1X = off * 20;
			if( mode == 0 )
				wing2Y = 15 - swayAnim.currentIntValue();
			if( mode == 1 )
				wing1Y = 16 - hitAnim.currentIntValue();
			
			handY = -9;
			handX = off * 18;
			wing2X = off * 3;
			armX = off * 10;
			backArmX = off * 11;
			tailY = 20;
			armY = off * 3;
		}
		
		// Two copies of part4 are drawn behind the rest; state 1 skips them and instead draws
		// part4 once in place of the front part3 below.
		if( part4 != null && state != 1 )
		{
			part4.draw( g, x + GameUtil.scaleByFactor(handX), y + 
											GameUtil.scaleByFactor(h + (handY-2)), Graphics.HCENTER | Graphics.BOTTOM );
			part4.draw( g, x - GameUtil.scaleByFactor(wing2X), y + 
											GameUtil.scaleByFactor(h + (handY-2)), Graphics.HCENTER | Graphics.BOTTOM );
		}
		if( part1 != null )
		part1.draw( g, x , y + GameUtil.scaleByFactor(-wing1Y + h), Graphics.HCENTER | Graphics.BOTTOM );
		if( part2 != null )
			part2.draw( g, x + GameUtil.scaleByFactor( wing1X ), y + GameUtil.scaleByFactor(h-wing1Y-wing2Y), 
									Graphics.HCENTER | Graphics.BOTTOM );
		if( part5 != null )
			part5.draw( g, x + GameUtil.scaleByFactor( wing1X + armY ), 
									y + GameUtil.scaleByFactor(-wing1Y-wing2Y-tailY + h), 
									Graphics.HCENTER | Graphics.VCENTER );
		// For state 1, lift raises the front part4 and the back part3 by wing2Y, so both follow
		// the sway.
		if( part3 != null )
		{
			int lift = 0;
			if( state == 1 )
				lift = GameUtil.scaleByFactor( wing2Y * -1 );

			if( state != 1 )
				part3.draw( g, x + GameUtil.scaleByFactor( armX ), 
						y+ GameUtil.scaleByFactor( h + handY ), Graphics.HCENTER | Graphics.BOTTOM );
			else
				part4.draw( g, x + GameUtil.scaleByFactor( armX ), 
							y+ GameUtil.scaleByFactor( h + handY + lift), Graphics.HCENTER | Graphics.BOTTOM );
			part3.draw( g, x - GameUtil.scaleByFactor( backArmX ), 
					y+ GameUtil.scaleByFactor( h + (handY+lift) ), Graphics.HCENTER | Graphics.BOTTOM );
		}
		
		y = oldY;
	}
	
	/**
	 * Restarting the timeline on entry makes each mode begin its animation from the first
	 * keyframe.
	 */
	private void setMode( byte m )
	{
		if( this.mode != m )
		{
			this.mode = m;
			if( this.mode == 0 )
			{
				swayAnim.resetStartTime();
			}
			else if( this.mode == 1 )
			{
				idleAnim.resetStartTime();
			}
		}
	}
	
	public final void resetSprites()
	{
		if( state > 0 )
		for( int i = 0; i < 6; ++i )
		{
			// The sprites of a state are contiguous; for example, state 2 unloads pets[6] to
			// pets[11].
			CritterParts.pets[(6 * ( state - 1)) + i].unload();
		}
	}
}
