package unnamed;

/**
 * A timeline represents a geometric plane along a set keyframes
 * with a mechanism by which to interpolate along the planes axis based off
 * of increments of time.
 *
 * The class mainly serves for the generation of irregular animations
 * and conditional 'key frames' that can be triggered on the main axis.
 */
public final class Timeline
{
	//////////////// F I E L D S /////////////////////
	private boolean interpolating		= true;
	/**
	 * Kept sorted by ascending time; index 0 is the keyframe at time 0 made by reset, so the array
	 * is never empty.
	 */
	private Keyframe[] keyframes		= null;
	/**
	 * Index of the last keyframe whose listeners were notified; -1 before any notification.
	 */
	private int currentIndex			= -1;
	private Easing easing;
	private java.util.Vector events		= null;
	private float startTime;
	/**
	 * Highest minus lowest keyframe value, set by normalizeValues and used to turn scales back
	 * into values.
	 */
	private float range					= 0;
	private Keyframe baseKeyframe;

	/**
	 * Timeline
	 */
	public Timeline()
	{
		// Cubic is the default easing when none is given.
		easing = new CubicEasing();
		reset();
	}

	/**
	 * Timeline
	 *
	 * @param easing the easing type to be used for this timeline
	 */
	public Timeline( Easing easing )
	{
		this.easing = easing;
		reset();
	}

	//
	// Start tracking keyframes for this timeline fresh
	//
	private void reset()
	{
		// Drops every keyframe and leaves one at time 0, value 0, state 3 (linear). The events
		// vector survives a reset.
		keyframes = new Keyframe[1];
		keyframes[0] = new Keyframe( 0f, 0f, 3 );

		if ( events == null )
		{
			events = new java.util.Vector();
		}

		// Timeline time 0 is now, measured on the shared clock.
		startTime = Clock.instance.elapsedSeconds();
	}

	/**
	 * Adds a keyframe the given number of seconds after the current elapsed time.
	 *
	 * @param time offset from the current elapsed time
	 * @param value value associated with the keyframe
	 * @return the keyframe that was set
	 */
	public final Keyframe addKeyframeAhead( float time, float value )
	{
		// The time is relative to now, not to the timeline start.
		return insertKeyframe( elapsedTime()+time, value, 3, null, null );
	}
	
	/**
	 * Adds a keyframe at the given time.
	 *
	 * @param time time position of the keyframe
	 * @param value value associated with the keyframe
	 * @return the keyframe that was set
	 */
	public final Keyframe addKeyframeAt( float time, float value )
	{
		// The time is measured from the timeline start, not from now.
		return insertKeyframe( time, value, 3, null, null );
	}

	/**
	 * Add a transition point to a given keyframe time with a transition value and interpolation
	 * state <i>to</i> and <i>from</i> this keyframe to the close keyframe.
	 *
	 * @param time is the second marker reached when value is going to be changed
	 * @param value associated with specific time marker
	 * @param state the interpolation state this key has for times <b>upto</b> the next key
	 * @return Keyframe at the incremental time position
	 */
	public final Keyframe addKeyframeWithType( float time, float value, int state )
	{
		return insertKeyframe( time, value, state, null, null );
	}

	/**
	 * Sets or inserts a keyframe at the given time and gives it the timeline's easing.
	 *
	 * @param time time position of the keyframe
	 * @param value value associated with the keyframe
	 * @param state interpolation state of the keyframe
	 * @param easing unused
	 * @param eventListener listener added to the keyframe
	 * @return the keyframe that was set
	 */
	private Keyframe insertKeyframe( float time, float value, int state, Easing easing, Object eventListener)
	{
		Keyframe frame = null;

		// Not tracking time intervals of changing keyframe values
		if ( !interpolating )
		{
			keyframes[0].setValue( value );
			frame = keyframes[0];
		}
		else
		{
			// Lets place this keyframe at the proper
			// incremental position.

			// Overwrite key frames at the same time
			// else handle the special cases
			// to reposition the new keyframe
			// or gap key frames
			boolean found = false;

			// Times are unique because equal times are overwritten, so at most one frame matches.
			for ( int i = 0; i < keyframes.length; i++ )
			{
				// Overwrite existing frame
				// of same time marker
				if ( keyframes[i].getTime() == time )
				{
					keyframes[ i ].setValue( value );
					keyframes[i].setState( state );
					// A null listener is ignored by addListener.
					keyframes[i].addListener( eventListener );
					found = true;
					normalizeValues();

					frame = keyframes[i];
				}
			}

			// No overwrite for this key frame occurred
			// we need to add it in.
			if ( !found )
			{
				// Add to end
				if ( time > keyframes[ keyframes.length - 1 ].getTime() )
				{
					// growArray adds one slot; the new frame goes in the last slot.
					keyframes = growArray( keyframes, 1 );
					keyframes[ keyframes.length -1 ] = new Keyframe( time, value, state );
					keyframes[ keyframes.length -1 ].addListener( eventListener );
					frame = keyframes[ keyframes.length -1 ];
				}
				else
				// Errr, somewhere in the
				// middle...
				{
					// Make sure we can insert this far along the time line
					if ( time > keyframes[0].getTime() && time < keyframes[keyframes.length-1].getTime() )
					{
						// ...but needs relocation
						int afterIndex = findKeyframeIndex( time );
						keyframes = growArray( keyframes, 1 );

						// Shift up all higher keyframes
						// above the insertion point.
						for ( int i = keyframes.length -1; i > afterIndex + 1; i-- )
						{
								keyframes[i] = keyframes[i-1];
						}

						// Insert Keyframe
						keyframes[ afterIndex +1 ] = new Keyframe( time, value, state );
						keyframes[ afterIndex +1 ].addListener( eventListener );
						frame = keyframes[ afterIndex + 1];
					}
				}

				// Scales are recomputed so they include the new value.
				normalizeValues();
			}
		}

		// Set distributed easing
		frame.setEasing( this.easing );
		return frame;
	}

	/**
	 * Scales every keyframe value relative to the lowest and highest values
	 */
	private void normalizeValues()
	{
		// Find base of scale
		baseKeyframe = new Keyframe( 0f, 9999999f, 3 );

		// The sentinels assume values lie within plus or minus 9999999.
		for ( int i = 0; i < keyframes.length; i++ )
		{
			if ( keyframes[i].getValue() < baseKeyframe.getValue() )
			{
				baseKeyframe = keyframes[i];
			}
		}

		// Find peak of scale
		Keyframe peak = new Keyframe( 0f, -9999999f, 3 );

		for ( int i = 0; i < keyframes.length; i++ )
		{
			if ( keyframes[i].getValue() > peak.getValue() )
			{
				peak = keyframes[i];
			}
		}

		// Normalize all frames
		range	= Math.abs(peak.getValue() - baseKeyframe.getValue());

		for ( int i = 0; i < keyframes.length; i++ )
		{
			float adjRange	= Math.abs(keyframes[i].getValue() - baseKeyframe.getValue());
			// E.g. values 10, 30, 20 give a range of 20 and scales 0, 1, 0.5. Equal values all get
			// scale 0, so the value holds.
			keyframes[i].setScale( range == 0 ? 0 : adjRange / range );
		}
	}

	/////////////////////////////////////////////////////////////


	/**
	 * Get the current keyframe index which is just before the
	 * time position given.
	 *
	 * @time time position to find keyframe for
	 * @return index of the keyframe array which is just before the time position
	 */
	private int findKeyframeIndex( float time )
	{
		// Linear scan that relies on ascending times; a time before every keyframe gives 0.
		int keyIndex = 0;

    for ( int i = 0; i < keyframes.length; i++ )
    {
			if ( keyframes[i].getTime() <= time )
			{
				keyIndex = i;
			}
    }
		
		return keyIndex;
	}

	/**
	 * Get value of timeline at this time marker
	 *
	 * @param time the time position to get raw value for
	 * @param overFlow unused
	 */
	public final float valueAt( final float time, final boolean overFlow )
	{
		if ( !interpolating )
		{
			if ( currentIndex != 0 )
			{
				currentIndex = 0;
				keyframes[0].notifyListeners();
			}

			return keyframes[0].getValue();
		}

		// At or after the last keyframe the value holds at its value.
		if ( time >= keyframes[ keyframes.length-1 ].getTime() )
		{
			if ( currentIndex != keyframes.length-1 && keyframes[ keyframes.length-1 ].hasListeners() )
			{
				currentIndex = keyframes.length-1;
				keyframes[ currentIndex ].notifyListeners();
			}

			return keyframes[ keyframes.length-1 ].getValue();
		}

		// Find keyframe
		int keyA	= findKeyframeIndex( time );

		// Find next keyframe
		int keyB	= keyA + 1;

		// Time since the current keyframe
		float range		= time - keyframes[keyA].getTime();

		// Current keyframe changed since last call
		// notify
		if ( currentIndex != keyA )
		{
			if ( keyframes[ keyA ].hasListeners() )
			{
				currentIndex = keyA;
				keyframes[ keyA ].notifyListeners();
			}
		}

		// Value difference
		float newValue = 0;

		Easing easing = keyframes[keyA].getEasing();

		// IN uses easeOut, OUT uses easeInOut, IN_OUT uses easeOutIn and 3 uses easeIn; any other
		// state leaves the eased fraction at 0, so keyA's value holds.
		if ( keyframes[keyA].getState() == Keyframe.STATE_IN )
		{
			newValue	= easing.easeOut( range, 0, 1f, keyframes[keyB].getTime() - keyframes[keyA].getTime() );
		}
		else if ( keyframes[keyA].getState() == Keyframe.STATE_OUT )
		{
			newValue	= easing.easeInOut( range, 0, 1f, keyframes[keyB].getTime() - keyframes[keyA].getTime() );
		}
		else if ( keyframes[keyA].getState() == Keyframe.STATE_IN_OUT )
		{
			newValue	= easing.easeOutIn( range, 0, 1f, keyframes[keyB].getTime() - keyframes[keyA].getTime() );
		}
		else if ( keyframes[keyA].getState() == 3 )
		{
			newValue	= easing.easeIn( range, 0, 1f, keyframes[keyB].getTime() - keyframes[keyA].getTime() );
		}

		// Add new value
		// manage scale
		float diffScale = Math.abs(keyframes[keyB].getScale() - keyframes[keyA].getScale());
		float outScale	= 0;

		// Cycle up
		if ( keyframes[keyB].getValue() > keyframes[keyA].getValue() )
		{
			outScale = keyframes[keyA].getScale() + (diffScale * newValue);
		}
		else // Scale down
		{
			outScale = keyframes[keyA].getScale() - (diffScale * newValue);
		}

		// Converted to value
		return outScale * this.range + baseKeyframe.getValue();
	}


	/**
	 * Grows by room slots, at least one: 50 becomes 51 for a room of 1.
	 */
	private static Keyframe[] growArray( Keyframe[] base, int room )
	{
		if ( base == null )
		{
			throw new NullPointerException();
		}

		int oldSize = base.length;
		int newSize = oldSize + room ;

		if ( newSize == oldSize )
		{
			newSize++;
		}

		Keyframe[] grown = new Keyframe[ newSize ];
		System.arraycopy( base, 0, grown, 0, base.length );

		return grown;
	}

	/////////////////////////////////////////////////////////////
	/**
	 * Gets the current integer value at the current time of this
	 * timeline.
	 *
	 * Shortcut for casting floats as integers.
	 */
	public final int currentIntValue()
	{
		// The cast truncates toward zero: 15.9 gives 15 and -1.5 gives -1.
		return (int)valueAt( elapsedTime(), true );
	}
	
	/**
	 * Starts this time line variable at current time, with the last
	 * value found.
	 */
	public final void restart()
	{
		// The last value becomes the value at the new time zero; every other keyframe is dropped.
		float offset  = lastKeyframe().getValue();

		// Reset tracker attributes
		reset();

		// Set starting value!
		keyframes[0].setValue( offset );
	}

	/**
	 * Gets the time elapsed in seconds since this timeline was started
	 */
	public final float elapsedTime()
	{
		float nowTime = Clock.instance.elapsedSeconds();

		// If the clock reads earlier than the start, the start is re-anchored so elapsed time
		// restarts near zero instead of going negative.
		if ( nowTime < startTime )
		{
			resetStartTime();
		}

		return nowTime - startTime;
	}

	/**
	 * Returns whether value timeline is finished
	 */
	public final boolean isFinished()
	{
		// Finished only strictly after the last keyframe time.
		if ( elapsedTime() > lastKeyframe().getTime() )
				return true;
		
		return false;
	}

	//
	// Sets the easing given to keyframes added from now on
	//
	public final void setEasing( Easing newEasing )
	{
		// Existing keyframes keep their easing until they are overwritten.
		this.easing = newEasing;
	}

	private final Keyframe lastKeyframe()
	{
		return keyframes[ keyframes.length - 1 ];
	}

	/**
	 * Get the current integer value at a given time position
	 */
	public final int valueAtInt( float timeToLoad )
	{
		return ( int )valueAt( timeToLoad, true );
	}

	/**
	 * Resets the Time reference value to current time
	 */
	public final void resetStartTime()
	{
		this.startTime = Clock.instance.elapsedSeconds();
	}
}
