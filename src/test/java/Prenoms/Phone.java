package Prenoms;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs Prenoms in MicroEmulator's headless host, the way the README's test command starts it, and
 * plays a phone's keys to its GameView.
 */
final class Phone {
  /**
   * Negative MIDP game key codes. Digits are sent as their character codes, '0' to '9'.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, SELECT = -5, SOFT_LEFT = -6, BACK = -7;

  private static boolean hostStarted;

  /** Starts the MIDlet anew; a fresh start finds an empty record store. */
  static void start(boolean fresh) throws Exception {
    // Later starts reuse the running host. The old MIDlet is quit, and the statics it leaves
    // behind are reset before the MIDlet is launched again.
    if (!hostStarted) {
      hostStarted = true;
      Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "Prenoms.jad",
          "--resizableDevice", "240", "320", "Prenoms.PrenomsMidlet"});
    } else {
      if (screen() != null) {
        ((PrenomsMidlet) GameHost.midlet).quit();
      }
      // Static fields outlive the MIDlet instance.
      MainScreen.quitting = false;
      MainScreen.soundOn = false;
      if (fresh) {
        MIDletBridge.getRecordStoreManager().deleteStores();
      }
      // Cleared so the wait below sees the new instance's menu, not the old one.
      MainScreen.menu = null;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    waitFor("loading ends", () -> MainScreen.menu != null && MainScreen.menu.state != 1);
  }

  /** Starts fresh and goes through language, sound (off) and title prompt to the main menu. */
  static void startToMenu() throws Exception {
    start(true);
    key(SELECT);
    key(BACK);
    titleToMenu('5');
  }

  /** Waits for the title prompt to be shown, as a user does, then leaves it with the key. */
  static void titleToMenu(int key) throws Exception {
    waitFor("title prompt", () -> (Integer) get(MainScreen.menu, "idleTicks") > 0);
    key(key);
    waitFor("main menu", () -> MainScreen.menu.state == 5);
  }

  /** Sends one key press and waits until the phone's event thread has handled it. */
  static void key(int code) throws Exception {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    // callSerially runs after the pending key event, so the latch proves the key was handled.
    CountDownLatch handled = new CountDownLatch(1);
    Display.getDisplay(GameHost.midlet).callSerially(handled::countDown);
    if (!handled.await(5, TimeUnit.SECONDS)) {
      throw new AssertionError("key " + code + " not handled");
    }
  }

  static void keys(String digits) throws Exception {
    for (char c : digits.toCharArray()) {
      key(c);
    }
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Condition condition) throws Exception {
    // Polls every 20 ms for up to 10 seconds.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(20);
    }
  }

  /** Reads a field of the app's own state, private ones included. */
  @SuppressWarnings("unchecked")
  static <T> T get(Object owner, String name) throws Exception {
    // A Class owner reads a static field.
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner instanceof Class ? null : owner);
  }

  static MainScreen screen() {
    return ((PrenomsMidlet) GameHost.midlet).game;
  }

  static ResourceManager resources() throws Exception {
    return get(screen(), "data");
  }
}
