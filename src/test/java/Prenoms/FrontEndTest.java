/*
 * Drives the MIDlet's front-end screens with Phone, which starts the app in a headless emulator,
 * sends key codes, waits for the event thread and reads private fields by reflection. Each test
 * starts the app itself: a fresh start has an empty record store, and a plain start keeps the
 * stored choices. After each key the tests check MainScreen.menu.state, the sound flags and the
 * MIDI player. Polling waits cover changes that land after a key is handled, such as texts, pages
 * and the player.
 */
package Prenoms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class FrontEndTest {
  /**
   * Slots of the main-menu entries, counted from 0 in the order of the menu's sequence field; slot
   * 0 opens the name search and has no name here.
   */
  private static final int HELP = 3, ABOUT = 4, MORE = 1, OPTIONS = 2, QUIT = 5;

  /**
   * Presses DOWN until the highlight reaches the slot, then SELECT. The highlight wraps from the
   * last slot to the first, so any slot from 0 to 5 can be reached; for example, two presses from
   * slot 5 land on slot 1.
   */
  private static void openMenuEntry(int slot) throws Exception {
    while ((Integer) Phone.get(MainScreen.menu, "selectedSlot") != slot) {
      Phone.key(Phone.DOWN);
    }
    Phone.key(Phone.SELECT);
  }

  @Test
  public void languageListStoresTheChoiceAndIsSkippedOnTheNextStart() throws Exception {
    // With no stored language, a fresh start opens on the list of the two language files.
    Phone.start(true);
    assertEquals(2, MainScreen.menu.state);
    ResourceManager resources = Phone.resources();
    assertEquals(2, resources.fileCount);
    assertEquals("Francais", resources.fileLabels[0]);
    assertEquals("English", resources.fileLabels[1]);

    // UP from the first entry wraps to the last, English. Text 15 switches language only after the
    // key is handled, so it is polled rather than asserted.
    Phone.key(Phone.UP);
    assertEquals(1, MainScreen.menu.languageCursor);
    Phone.waitFor("texts follow the highlight", () -> "Language".equals(resources.getString(15)));
    Phone.key(Phone.DOWN);
    Phone.waitFor("texts follow the highlight", () -> "Langue".equals(resources.getString(15)));
    // The second DOWN leaves English highlighted, and '5' confirms it, storing its index as "1"
    // and moving on to state 3.
    Phone.key(Phone.DOWN);
    Phone.key(Phone.BACK);
    assertEquals("back is ignored on a first start", 2, MainScreen.menu.state);
    Phone.key('5');
    assertEquals(3, MainScreen.menu.state);
    assertEquals("1", new Settings("Prenoms").getValue("langue"));

    // A restart that keeps the record store skips the language list and loads the stored language
    // at once.
    Phone.start(false);
    assertEquals(3, MainScreen.menu.state);
    assertEquals("Language", Phone.resources().getString(15));
  }

  @Test
  public void soundQuestionAndOptionsTurnTheMusicOnAndOff() throws Exception {
    // The first SELECT takes the highlighted language and the second answers yes to the sound
    // question. The player is built after the key is handled, hence the wait.
    Phone.start(true);
    Phone.key(Phone.SELECT);
    Phone.key(Phone.SELECT);
    MidiPlayer music = Phone.screen().music;
    assertTrue(MainScreen.soundOn);
    Phone.waitFor("the MIDI player", () -> music.player != null);

    Phone.titleToMenu('5');
    assertTrue("the menu keeps the sound chosen", MainScreen.soundOn);
    openMenuEntry(OPTIONS);
    assertEquals(8, MainScreen.menu.state);
    // The second Options entry is the sound toggle: its item holds text id 16 while sound is on
    // and 17 while it is off. items is read once, and later asserts see each toggle in it.
    Phone.key(Phone.DOWN);
    byte[] items = Phone.get(MainScreen.menu, "menuItems");
    assertArrayEquals(new byte[] {15, 16}, items);
    Phone.key(Phone.SELECT);
    assertEquals(17, items[1]);
    assertFalse(MainScreen.soundOn);
    // Turning sound off drops the player at once, while turning it back on builds it later.
    assertNull(music.player);
    Phone.key(Phone.SELECT);
    assertEquals(16, items[1]);
    Phone.waitFor("the MIDI player again", () -> music.player != null);

    // Phone.start clears soundOn. With the language stored, the restart opens on the sound
    // question, where BACK answers no and moves to state 4.
    Phone.start(false);
    Phone.key(Phone.BACK);
    assertEquals(4, MainScreen.menu.state);
    assertFalse(MainScreen.soundOn);
    assertFalse(Phone.screen().music.musicEnabled);
  }

  @Test
  public void titlePromptOpensTheMainMenuOfSixEntries() throws Exception {
    Phone.start(true);
    // SELECT takes the language and BACK declines sound, reaching the title prompt in state 4.
    Phone.key(Phone.SELECT);
    Phone.key(Phone.BACK);
    assertEquals(4, MainScreen.menu.state);
    // '2' does not leave the prompt, while '5' and the left soft key do.
    Phone.key('2');
    assertEquals(4, MainScreen.menu.state);
    Phone.titleToMenu(Phone.SOFT_LEFT);
    byte[] entries = Phone.get(MainScreen.menu, "sequence");
    assertArrayEquals(new byte[] {5, 10, 8, 6, 7, 9}, entries);

    // The highlight starts on slot 0, so UP wraps to slot 5, and two DOWNs wrap on to slot 1,
    // which opens state 7 like MORE.
    Phone.key(Phone.UP);
    assertEquals(5, (int) (Integer) Phone.get(MainScreen.menu, "selectedSlot"));
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    assertEquals(1, (int) (Integer) Phone.get(MainScreen.menu, "selectedSlot"));
    Phone.key(Phone.SELECT);
    assertEquals(7, MainScreen.menu.state);
  }

  @Test
  public void textScreensPageAndGoBackAndQuitEnds() throws Exception {
    Phone.startToMenu();
    openMenuEntry(HELP);
    assertEquals(11, MainScreen.menu.state);
    // hasMorePages is set when a page is drawn, so this wait makes sure the first page is on
    // screen before paging. Pages count from 0, and DOWN on the last page leaves currentPage at 2.
    Phone.waitFor("a page with more after it", () -> MainScreen.menu.hasMorePages);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    assertEquals(2, MainScreen.menu.currentPage);
    Phone.waitFor("the last page drawn", () -> !MainScreen.menu.hasMorePages);
    Phone.key(Phone.DOWN);
    assertEquals(2, MainScreen.menu.currentPage);
    Phone.key(Phone.UP);
    assertEquals(1, MainScreen.menu.currentPage);
    TextRenderer text = Phone.get(Phone.screen(), "text");
    // splitText takes CRLF as one break and keeps a blank line as an empty string; a leading
    // newline gives an empty first line.
    assertArrayEquals(new String[] {"ab", "", "cd"}, text.splitText("ab\r\n\r\ncd"));
    assertArrayEquals(new String[] {"", "ab", "cd"}, text.splitText("\nab\ncd"));
    Phone.key(Phone.BACK);
    assertEquals(5, MainScreen.menu.state);

    openMenuEntry(ABOUT);
    assertEquals(10, MainScreen.menu.state);
    assertEquals(0, MainScreen.menu.currentPage);
    assertEquals("1.0.0", PrenomsMidlet.getVersion());
    Phone.key(Phone.BACK);
    openMenuEntry(MORE);
    assertEquals(7, MainScreen.menu.state);
    assertEquals("1", PrenomsMidlet.getGmgProperty());
    Phone.key(Phone.BACK);

    openMenuEntry(OPTIONS);
    // Opened from Options, the language list answers BACK and returns to state 8, unlike on a
    // first start.
    Phone.key(Phone.SELECT);
    assertEquals("Options' first entry is the language list", 2, MainScreen.menu.state);
    Phone.key(Phone.BACK);
    assertEquals(8, MainScreen.menu.state);
    Phone.key(Phone.BACK);
    assertEquals(5, MainScreen.menu.state);

    // QUIT asks first: BACK returns to the menu, and SELECT ends the MIDlet, which sets game to
    // null once it has quit.
    openMenuEntry(QUIT);
    assertEquals(9, MainScreen.menu.state);
    Phone.key(Phone.BACK);
    assertEquals(5, MainScreen.menu.state);
    openMenuEntry(QUIT);
    PrenomsMidlet midlet = (PrenomsMidlet) GameHost.midlet;
    Phone.key(Phone.SELECT);
    Phone.waitFor("the MIDlet to end", () -> midlet.game == null);
  }

  @Test
  public void hidingTheCanvasShowsThePauseScreenAndFiveResumes() throws Exception {
    Phone.start(true);
    Display display = Display.getDisplay(GameHost.midlet);
    // Showing a Form hides the canvas, as an incoming call would; over the language list this
    // brings up no pause screen.
    display.setCurrent(new Form("call"));
    Phone.waitFor("canvas hidden", () -> !GameHost.canvas.isShown());
    assertEquals("no pause screen over the language list", 0, Phone.screen().screen);
    display.setCurrent(GameHost.canvas);
    Phone.waitFor("canvas shown", () -> GameHost.canvas.isShown());

    Phone.key(Phone.SELECT);
    Phone.key(Phone.SELECT);
    Phone.titleToMenu('5');
    MainScreen screen = Phone.screen();
    Phone.waitFor("the MIDI player", () -> screen.music.player != null);

    // Hiding the canvas during the menu shows pause screen 2 and stops and disables the music.
    display.setCurrent(new Form("call"));
    Phone.waitFor("pause screen", () -> screen.screen == 2);
    assertNull(screen.music.player);
    assertFalse(screen.music.musicEnabled);
    display.setCurrent(GameHost.canvas);
    Phone.waitFor("canvas shown", () -> GameHost.canvas.isShown());
    // DOWN leaves the pause screen up; '5' resumes, returning to the menu and starting the music
    // again.
    Phone.key(Phone.DOWN);
    assertEquals(2, screen.screen);
    Phone.key('5');
    assertEquals(0, screen.screen);
    assertEquals(5, MainScreen.menu.state);
    assertTrue(screen.music.musicEnabled);
    Phone.waitFor("the music again", () -> screen.music.player != null);
  }
}
