/*
 * Top-level host that builds the shared resources, the menu and the name-entry game, then sends
 * each tick, frame and key to whichever is current: screen 0 is the menu, 1 the game and 2 the
 * help/pause page. Every frame is drawn into a fixed 240×320 offscreen image and copied to the
 * screen. Rendering also restarts the MIDI music whenever it has stopped while music and sound are
 * both on. pause stops music and switches to screen 2, remembering the previous screen until the
 * '5' key restores it.
 */
package Prenoms;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MainScreen extends GameHost {
  private PrenomsMidlet midlet;
  public static ListPainter menu;
  public static NameEntry game;
  private TextRenderer text;
  private ScreenRenderer frame;
  private ResourceManager data;
  /**
   * Stays null if the Settings constructor throws; the menu and game are then given null.
   */
  private Settings recordStore;
  public MidiPlayer music;
  public boolean active = true;
  public int screen = 0;
  private int previousScreen = 0;
  private Image buffer = null;
  private Graphics bufferGraphics = null;
  public static int frameCount = 0;
  public static boolean quitting = false;
  public static int musicTicks = 0;
  public static boolean soundOn = false;

  public MainScreen(final PrenomsMidlet midlet) {
    super(midlet);
    this.midlet = midlet;
    data = new ResourceManager();
    text = new TextRenderer(data);
    frame = new ScreenRenderer(text, data);
    try {
      recordStore = new Settings("Prenoms");
    } catch (final Exception e) {
      e.printStackTrace();
    }
    music = new MidiPlayer();
    menu = new ListPainter(this, recordStore, text, frame, data, music);
    game = new NameEntry(this, recordStore, text, frame, menu, data, music);

    createBuffer();

    frameCount = 0;
  }

  public final void tick() {
    ++frameCount;
    // The quit flag is checked at the start of the next tick, so quitting happens one timer period
    // after it is set.
    if (quitting) {
      midlet.quit();
      return;
    }
    switch (screen) {
      case 0:
        menu.update();
        break;
      case 1:
        game.update();
        break;
      case 2:
        try {
          // This sleep runs on the timer thread, so with the 100 ms fixed-delay schedule, screen 2
          // ticks about once every 1.1 s.
          Thread.sleep(1000);
        } catch (final Exception e) {
        }
        break;
      default:
        break;
    }

    canvas.repaint();
  }

  public final void render(final Graphics graphics) {
    try {
      // Everything is drawn offscreen, whatever graphics object the canvas passes in; any
      // exception skips the copy for this frame.
      drawScreen(bufferGraphics);
      graphics.drawImage(buffer, 0, 0, 0);
    } catch (final Exception e) {
    }
    if (this.music.musicEnabled && soundOn) {
      ++musicTicks;
      try {
        // The first call creates and starts a player; later, when a run ends and the state is no
        // longer STARTED, play restarts the existing player. musicTicks therefore counts frames
        // since the last restart.
        if (this.music.player == null) {
          this.music.play(this.data.getMidiPath(ResourceManager.musicIndex), 1, 75);
        }
        if (this.music.player.getState() != Player.STARTED) {
          musicTicks = 0;
          this.music.play(this.data.getMidiPath(ResourceManager.musicIndex), 1, 75);
        }
      } catch (final Exception e) {
      }
    }
  }

  private void drawScreen(final Graphics graphics) {
    try {
      graphics.setColor(0, 0, 0);
      // Clears the fixed 240×320 area to black before the current screen draws over it.
      graphics.fillRect(0, 0, 240, 320);
      switch (screen) {
        case 0:
          menu.paint(graphics);
          break;
        case 1:
          game.paint(graphics);
          break;
        case 2:
          drawHelp(graphics);
          break;
        default:
          break;
      }
    } catch (final Exception e) {
      e.toString();
    }
  }

  private void drawHelp(final Graphics graphics) {
    frame.drawBackground(graphics);
    frame.drawDialogFrame(graphics, 13, 186);
    menu.drawPagedList(graphics, 0, text.splitText(data.getString(18)), 0, 13, 5, 186, -1);
  }

  private void createBuffer() {
    try {
      if (buffer == null) {
        buffer = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public static void startCanvas() {
    canvas.setFullScreenMode(true);
    // A 100 ms period with speed 1 selects fixed-delay ticking.
    canvas.start(100, 1);
  }

  public static void stopCanvas() {
    canvas.stop();
  }

  public final void pause() {
    try {
      // If no player exists, the exception is swallowed and musicEnabled is still cleared.
      music.player.stop();
      music.player.close();
      music.player = null;
    } catch (final Exception e) {
    }
    this.music.musicEnabled = false;
    // With menu state 1 or 2 the screen is left as it is. Otherwise it switches to 2 only once, so
    // a second pause does not overwrite previousScreen with 2.
    if (menu.state != 1 && menu.state != 2) {
      if (screen != 2) {
        previousScreen = screen;
        screen = 2;
      }

      return;
    }
  }

  public final void handleKey(int keyCode) {
    // The soft keys act as the '5' key on these screens
    switch (keyCode) {
      case -6:
      case -5:
        if (menu.state == 4 || screen == 2) {
          keyCode = 53;
        }
        break;
    }
    switch (screen) {
      case 0:
        menu.handleKey(keyCode);
        break;
      case 1:
        game.handleKey(keyCode);
        break;
      case 2:
        // Returns to the saved screen and resets the saved value to 0. Music resumes only if sound
        // is on; render then rebuilds the player that pause released.
        if (keyCode == 53) {
          if (soundOn) {
            this.music.musicEnabled = true;
          }
          screen = previousScreen;
          previousScreen = 0;
          return;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Repeats matter only on the game screen, where they go to the game's menu-key handler.
   */
  public final void handleRepeat(final int keyCode) {
    switch (screen) {
      case 1:
        game.handleMenuKey(keyCode);
        break;
      default:
        break;
    }
  }

}
