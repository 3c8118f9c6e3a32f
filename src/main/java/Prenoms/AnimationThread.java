/*
 * Busy-loops while the game's refresh, pick, submit or pause flag is set, cycling the shared
 * sequence counter from 0 to 8 and repainting the host canvas on each pass.
 */
package Prenoms;

public final class AnimationThread extends Thread {
  public NameEntry game;
  
  public AnimationThread(final NameEntry game) {
    this.game = game;
  }

  public final void run() {
    try {
      while (game.needsRefresh || game.pickRequested || game.submitRequested || game.paused) {
        // The counter steps only when reserved is a multiple of five.
        if (game.reserved % 5 == 0) {
          if (NameEntry.sequence == 8) {
            NameEntry.sequence = 0;
          } else {
            ++NameEntry.sequence;
          }
        }
        GameHost.canvas.repaint();
      }
    } catch (final Exception e) {
      e.toString();
    }
  }
  
  
}
