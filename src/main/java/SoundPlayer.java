/*
 * Plays one MIDI resource through a prefetched Player and restarts it at end of media when looping
 * was requested. playerUpdate tracks whether the player is running, so play skips a second start
 * and stop skips an idle player.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer  implements PlayerListener
{
    public SoundPlayer(String filename)
    {
        player = null;
		playing = false;
		looping = false;
		
        try
        {
            InputStream stream = getClass().getResourceAsStream(filename);
            player = Manager.createPlayer(stream,"audio/midi");
			player.addPlayerListener(this);
			player.realize();
			// Realizing and prefetching here cuts the start delay; on failure the error is logged
			// and player stays null, so play does nothing.
			player.prefetch();
        } 
        catch(Exception exception)
        { GameData.log("sound : " + filename + " create fail.");}
        return;
    }

	private Player player;
	private boolean playing;
	private boolean looping;

    public final void play(boolean bLooping)
    {
		looping = bLooping;
        try
        {
			if(!playing && player != null)
				player.start();
        } catch(MediaException mediaexception) { }
    }

	public final void playerUpdate(Player source, String event, Object data) {
		try {
			if(event == PlayerListener.STARTED) {
				playing = true;
			} else if(event == PlayerListener.END_OF_MEDIA) {
				playing = false;
				player.stop();
				// Looping works by restarting here, using the flag from the most recent play call.
				if(looping) {
					player.start();
				}
			} else if(event == PlayerListener.STOPPED || event == PlayerListener.ERROR || event == PlayerListener.DEVICE_UNAVAILABLE || event == PlayerListener.CLOSED) {
				playing = false;
				player.stop();
			}
		} catch(Exception e){
			return;
		}
	}
	
    public final void stop()
    {
		if(playing)
		{
			try {
				player.stop();
				// Rewinds so the next play starts from the beginning.
				player.setMediaTime(0);
			}
			catch(Exception e){
				
			}	
		}
    }

}
