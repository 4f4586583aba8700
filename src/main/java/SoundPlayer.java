/*
 * Plays tone sequences stored by name in the sounds table through the tone device. The constructor
 * opens a first tone player. Each playSound call tears the current player down, builds a fresh
 * one, loads the named byte sequence into its ToneControl and starts it, looping without end when
 * asked. Failures are caught, and in playSound their text is stored in MainApp.prefix.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer
{
	private Player player;
	private ToneControl tc;
	private boolean noAudio;
	public java.util.Hashtable sounds;
	public boolean soundEnabled;
	public boolean active;
	public boolean pendingPlay;

	public SoundPlayer()
	{
		soundEnabled = true;
		noAudio = false;
		sounds = new java.util.Hashtable();

		if (!noAudio)
		{
			try
			{
				player = Manager.createPlayer("device://tone");
				player.realize();
				tc = (ToneControl) player.getControl("ToneControl");
			}
			catch (Exception ex)
			{
			}
		}

		active = true;
		pendingPlay = false;
	}

	public void playSound(java.lang.String strSnd, boolean loop)
	{
		// With sound disabled, playSound returns before touching the player, so a tone already
		// playing is not stopped.
		if (!soundEnabled)
		{
			return;
		}

		try
		{
			if (!noAudio)
			{
				// Stepping down one Player state at a time releases the old tone player before a
				// new one is created.
				if (player != null && player.getState() == Player.STARTED)
				{
					player.stop();
				}

				if (player != null && player.getState() == Player.PREFETCHED)
				{
					player.deallocate();
				}

				if (player != null && player.getState() == Player.REALIZED)
				{
					player.close();
				}
				else if (player != null && player.getState() == Player.UNREALIZED)
				{
					player.close();
				}

				player = Manager.createPlayer("device://tone");
				player.realize();
				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				vc.setLevel(100);
				tc = (ToneControl) player.getControl("ToneControl");
				byte[] tone = (byte[]) sounds.get(strSnd);
				tc.setSequence(tone);
				if (loop)
				{
					// A loop count of -1 repeats the sequence until the player is stopped.
					player.setLoopCount(-1);
				}
				player.prefetch();
				player.start();
			}
		}
		catch (Exception ex)
		{
			MainApp.prefix = "playSound:" + ex.toString();
		}
	}
}
