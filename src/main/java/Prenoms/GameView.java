/*
 * Canvas that drives the game host: start schedules a timer task that ticks the owner, updates
 * sound timers and repaints, and paint hands drawing to the owner's render method. On platforms
 * without double buffering, frames are drawn into a screen-sized offscreen image first. Key
 * presses and repeats go to the owner, and pointer events are ignored. hideNotify pauses the owner
 * and idles the timer task until showNotify resumes it.
 */
package Prenoms;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
  private GameHost owner;
  private boolean active = false;
  private boolean extraTimers;
  private Timer timer;
  private Timer extraTimer;
  private TimerTask task;
  private TimerTask extraTask;
  private int speed;
  private Image buffer;
  private Graphics bufferGraphics;
  /**
   * The first paint request draws nothing, so the owner's render first runs on the second paint.
   */
  private boolean skipFirstPaint = true;

  public GameView(final GameHost owner) {
    super(false);

    // A private buffer exists only when the platform does not double buffer; paint then renders
    // into it and copies it to the screen.
    if (!this.isDoubleBuffered()) {
      this.buffer = Image.createImage(this.getWidth(), this.getHeight());
      this.bufferGraphics = this.buffer.getGraphics();
    }

    this.owner = owner;
  }

  public final void paint(final Graphics graphics) {
    if (skipFirstPaint) {
      skipFirstPaint = false;
      return;
    }
    if (this.isDoubleBuffered()) {
      owner.render(graphics);
    } else {
      owner.render(bufferGraphics);
      graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void keyPressed(final int keyCode) {
    try {
      owner.handleKey(keyCode);
      getGameAction(keyCode);
    } catch (final Exception e) {
    }
  }

  public final void keyRepeated(final int keyCode) {
    owner.handleRepeat(keyCode);
  }

  public final void keyReleased(final int keyCode) {
    try {
      getGameAction(keyCode);
    } catch (final Exception e) {
    }
  }

  public final void pointerPressed(final int x, final int y) {}

  public final void pointerReleased(final int x, final int y) {}

  public final void pointerDragged(final int x, final int y) {}

  public final void hideNotify() {
    try {
      // The owner is paused first (music stops, help screen shown), then ticking is switched off.
      owner.pause();
      pause();
    } catch (final Exception e) {
    }
  }

  public final void showNotify() {
    try {
      resume();
    } catch (final Exception e) {
    }
  }

  public final void sizeChanged(final int width, final int height) {}

  public final void setFullScreenMode(final boolean fullScreen) {
    super.setFullScreenMode(fullScreen);
  }

  public final void start(final int period, int speed) {
    // A running timer is cancelled before a new one is made, so two tasks never tick the owner at
    // once.
    if (task != null) {
      stop();
    }
    this.speed = speed;
    active = true;
    extraTimers = false;

    task = new TimerTask() {
      private final GameView view;
      {
        view = GameView.this;
      }
      public final void run() {
        // While inactive the timer keeps firing, but each run returns at once.
        if (!isActive(view)) return;

        if (getSpeed(view) == 4) {
          System.currentTimeMillis();
          this.scheduledExecutionTime();
        }

        getOwner(view).tick();
        SoundPlayer.updateTimers();

        // Unless extra timers are flagged, the repaint is queued and then flushed on this timer
        // thread by serviceRepaints.
        if (!hasExtraTimers(view)) {
          view.repaint();
          view.serviceRepaints();
        }

      }

    };

    timer = new Timer();
    // Speed 1 gives fixed-delay timing, where each period counts from the end of the previous run,
    // so a slow tick pushes later ones back; other speeds use fixed-rate timing, which runs missed
    // ticks in a burst to catch up.
    if (speed == 1) {
      timer.schedule(task, 0, period);
    } else {
      timer.scheduleAtFixedRate(task, 0, period);
    }
  }

  public final void stop() {
    if (timer != null) {
      timer.cancel();
    }
    if (task != null) {
      task.cancel();
    }
    // The extra timer is cancelled only when flagged, but its references are cleared either way.
    if (extraTimers) {
      if (extraTimer != null) {
        extraTimer.cancel();
      }
      if (extraTask != null) {
        extraTask.cancel();
      }
    }
    extraTask = null;
    active = false;
    extraTimers = false;
    timer = null;
    extraTimer = null;
  }

  private void pause() {
    active = false;
  }

  private void resume() {
    active = true;
  }

  public final int getHeight() {
    return super.getHeight();
  }

  /**
   * Static accessors let the anonymous timer task read this view's fields.
   */
  public static boolean isActive(GameView view) {
    return view.active;
  }

  public static int getSpeed(GameView view) {
    return view.speed;
  }

  public static GameHost getOwner(GameView view) {
    return view.owner;
  }

  public static boolean hasExtraTimers(GameView view) {
    return view.extraTimers;
  }
}
