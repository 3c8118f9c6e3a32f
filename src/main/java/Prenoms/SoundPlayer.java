package Prenoms;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{
	
	/*
	 * Private static members related to timer functionality
	 */
	private static long timerTicks = 0;
	private static boolean timerActive = false;

	/*
	 * Private static members related to sound functionality
	 */
	private static Player[] players = new Player[1];
	private static int[]       playStates = new int[1];
	private static boolean[]   playerLoops = new boolean[1];
	private static long[]      context = new long[1];
	
	public SoundPlayer()
	{
	}

	/**
	 * Timer update loop.
	 */
	private static void decrementTimer()
	{
		if ( timerActive )
		{
			/*
			 * If it has reached the limit, disable the timer and reset the remaining ticks to 0
			 */
			if ( timerTicks <= 0 )
			{
				timerTicks = 0;
				timerActive = false;
			}
			/*
			 * Otherwise count down one tick
			 */
			else
			{
				timerTicks--;
			}
		}
	}
	
	/**
	 * A public method to update the timer from its containing object.
	 */
	public static void updateTimers()
	{
		decrementTimer();
	}
	
	/**
	 * Called by the player - defines specific actions for specific sound events
	 * @param mmfPlayer Player which sent the event
	 * @param event String documenting the event code associated to the player update
	 * @param eventData Additional data for the extraction of associated information
	 */
	public final void playerUpdate(Player mmfPlayer, String event, Object eventData)
	{
		int playerIndex = 0;
	
		// A player not found in the array leaves the index at 0, so its events update slot 0's
		// state.
		for (int i = 0; i < players.length; ++i)
		{
			if (players[i] == mmfPlayer)
				playerIndex = i;
		}
		try {
			if (event.equals(PlayerListener.END_OF_MEDIA) && mmfPlayer.getState() 
			    != Player.CLOSED) {
				// A looping player keeps its play state at 1 when media ends.
				if (playerLoops[playerIndex]) return;
				playStates[playerIndex] = 0;
			} else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE) && 
			   mmfPlayer.getState() != Player.CLOSED) {
				// The media time is saved before stopping so the position is kept while the device
				// is taken.
				context[playerIndex] = mmfPlayer.getMediaTime();
				mmfPlayer.stop();
			} else if (event.equals(PlayerListener.DEVICE_AVAILABLE) && 
			   mmfPlayer.getState() != Player.CLOSED) {
				// Playback restarts only for a player still marked as playing (state 1); -1 loops
				// forever, 1 plays once.
				if (playStates[playerIndex] == 1) {
					if (playerLoops[playerIndex]) {
						mmfPlayer.setLoopCount(-1);
					} 
					else {
						mmfPlayer.setLoopCount(1);
					}
					mmfPlayer.start(); 
				}
			}
		} catch (Exception ex) {
			// A failing event is silently ignored.
		}
	}
}
