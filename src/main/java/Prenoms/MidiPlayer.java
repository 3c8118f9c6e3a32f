/*
 * Holds one MIDI player built from a classpath resource. play loads a player once and starts it,
 * and stop closes and clears it so the next play loads afresh.
 */
package Prenoms;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
  public Player player;
  private VolumeControl volumeControl;
  private boolean loaded;
  public boolean musicEnabled = false;
  public boolean muted = false;

  private boolean load(final String path, final int loopCount, final int volume) {
    try {
      player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
      player.setLoopCount(loopCount);
      player.prefetch();
      player.realize();
      volumeControl = (VolumeControl) player.getControl("VolumeControl");
      // Volume level 75 is used for all music from MainScreen.
      volumeControl.setLevel(volume);
      return true;
    } catch (final IOException io) {
      io.printStackTrace();
    } catch (final MediaException me) {
      me.printStackTrace();
    }

    return false;
  }

  public final void play(final String path, final int loopCount, final int volume) {
    // A new load happens only when no player exists; otherwise the current player is restarted and
    // the path, loop count and volume arguments are ignored.
    if (player == null) loaded = load(path, loopCount, volume);
    if (loaded) {
      try {
        player.start();
      } catch (final MediaException e) {
        e.printStackTrace();
      }
    }
  }

  public final void stop() {
    if (player != null) {
      try {
        player.stop();
        player.close();
        // Clearing the reference makes the next play call reload from its path.
        player = null;
        System.gc();
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

}
