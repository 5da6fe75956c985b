/*
 * Plays MIDI tracks loaded as class resources, picked by index from trackNames, which must be
 * filled before playTrack is called. A single shared Player is stopped and closed before a new one
 * is made. If creating the player fails, nothing plays. Failures in the later steps are printed,
 * and the remaining steps still run.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
	/**
	 * Serves only to reach getClass for the resource lookup.
	 */
	private static MusicPlayer instance = new MusicPlayer();
    private static Player player = null;
    private static VolumeControl volumeControl;

	public static String[] trackNames;

	//-------------//
    // Constructor //
    //-------------//
    public MusicPlayer()
    {
		MusicPlayer.player = null;
    }

    //----------------//
    // stopPlayback() //
    //----------------//
    public final static boolean stopPlayback()
    {
        // Returns false only when stop or deallocate throws, and keeps the player assigned so
        // playTrack can still close it.
        if (MusicPlayer.player != null)
        {
            try
            {
                MusicPlayer.player.stop();
                MusicPlayer.player.deallocate();
            }
            catch (final MediaException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    //-----------//
    // playTrack //
    //-----------//
    public final static void playTrack( int loop, byte i )
    {
        stopPlayback();
        // The index must be within trackNames; as a byte it can be at most 127.
        String name = trackNames[i];

		if (MusicPlayer.player != null)
		{
			MusicPlayer.player.close();
			MusicPlayer.player = null;
		}

		try
		{
			// Create a Player for the midi file.
            MusicPlayer.player = Manager.createPlayer(MusicPlayer.instance.getClass().getResourceAsStream(name), "audio/midi"); //$NON-NLS-1$
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			if (volumeControl != null)
			{
				volumeControl.setLevel(100);
			}
		}
		catch (final Exception e)
		{
			// No track to play: the sound is skipped.
			e.printStackTrace();
			return;
		}

		try
		{
			MusicPlayer.player.realize();
		}
		catch (MediaException ex)
		{
			ex.printStackTrace();
		}

		try
		{
			// Attempt to prefetch the player.
			// If it fails an exception is thrown.
			MusicPlayer.player.prefetch();
		}
		catch (MediaException ex)
		{
			ex.printStackTrace();
		}

        // MMAPI takes -1 as loop forever and 1 as play once; 0 throws IllegalArgumentException.
        player.setLoopCount(loop);

		try
		{
			MusicPlayer.player.start();
		}
		catch (MediaException ex)
		{
			ex.printStackTrace();
		}
    }
}
