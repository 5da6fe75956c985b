package unnamed;

/**
 * A keyframe represents a point at a specific time with a active value that starts and ends in
 * a specific interpolation state and scale relative to other values in a timeline.
 *
 * Potentially, keyframes can have multiple listeners to notify when the keyframe has reached
 * its end time.
 */
public final class Keyframe
{
	//	Constants
	static final int STATE_NONE		= -1;
	/**
	 * Values 0 to 2 pick the easing curve in Timeline.valueAt; Timeline also uses the literal 3,
	 * which has no constant here, to pick easeIn.
	 */
	static final int STATE_IN		= 0;
	static final int STATE_OUT		= 1;
	static final int STATE_IN_OUT	= 2;

	/**
	 * The constructor always overwrites this default with its state argument.
	 */
	private int state		= STATE_IN_OUT;
	private float value		= 0f;

	/**
	 * Position of this value between the timeline's lowest and highest values, from 0 to 1, set by
	 * Timeline after each insert.
	 */
	private float scale		= 0f;
	private float time		= 0f;

	private Easing easing;

	/**
	 * Created on the first non-null addListener, so null means no listener was ever added.
	 */
	private java.util.Vector listeners = null;

	/**
	 * Both STATE_NONE and 3 print as none; any other state yields only the closing parenthesis.
	 */
	public final String toString()
	{
		String string = "";

		if ( state == STATE_NONE )
			string += "none";

		if ( state == STATE_IN )
			string += "in";

		if ( state == STATE_OUT )
			string += "out";

		if ( state == STATE_IN_OUT )
			string += "in&out";

		if ( state == 3 )
			string += "none";

		string += ")";

		return string;
	}

	///////////////////////////////////////////////////////////
	/////////////////// CONSTRUCTOR(S) /////////////////////
	///////////////////////////////////////////////////////////

	/**
	 * Primary constructor of keyframe
	 * @param time - the time when this keyframe will elapse
	 * @param value - the associated value with this keyframe
	 * @param state - the state this keyframe will transition from 
	 * in the transition of this keyframe to the next keyframe.
	 */
	public Keyframe(float time, float value, int state)
	{
		this.state	= state;
		this.value	= value;
		this.time	= time;
	}

	//*****************************************************************************
	//**************************		Abilities	 ********************************
	//*****************************************************************************

	public final float getScale()			{ return scale; }
	public final float getTime()			{ return time; }
	public final void setScale( float scale ){ this.scale = scale; }

	public final void setState( int state )
	{
		this.state = state;
	}
	
	public final int getState()				{ return this.state; }

	/**
	 * Timeline calls this when playback enters this keyframe; listeners are only read, none is
	 * called.
	 */
	public final void notifyListeners()
	{
		// There are no listeners.
		if ( listeners == null )
			return;

		// Visits every listener without notifying it
		for ( int i = 0; i < listeners.size(); i++)
		{	
			listeners.elementAt(i);
		}
	}

	/**
	 * Adds an event listener to this keyframe
	 */
	public final void addListener( Object eventListener )
	{
		// Null is ignored, so Timeline may pass a null listener on every insert.
		if ( eventListener == null )
				return;

		if ( this.listeners == null )
				this.listeners = new java.util.Vector();

		this.listeners.addElement( eventListener );

		System.out.println( "added "+ this.listeners.size() );
	}

	/**
	 * False both before any listener is added and when the vector is empty.
	 */
	public final boolean hasListeners()
	{
		if ( listeners == null )
				return false;

		if ( listeners.size() == 0 )
				return false;

		return true;
	}

	public final float getValue()
	{
		return value;
	}

	public final void setValue( float value )
	{
		this.value = value;
	}

	public final Easing getEasing()
	{
		return easing;
	}


	public final void setEasing( Easing easing )
	{
		this.easing = easing;
	}
}
