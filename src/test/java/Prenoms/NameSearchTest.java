/*
 * Walks the name search through its steps by playing keys with Phone and reading the search's
 * private fields: opening text, gender, length class, start and end letters, result list and a
 * name's origin. Before each test, openSearch selects slot 0 of the main menu and lands on the
 * opening text in state 6. The helpers chain together. search picks gender and length, types both
 * letter groups by multi-tap through type, and waits for the list in state 1. page and lookahead
 * read the candidates array, and nextPage and backToGender move between pages and steps.
 */
package Prenoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class NameSearchTest {
  /**
   * Cursor rows of the gender and length lists; ANY is the fourth length row.
   */
  private static final int BOY = 0, GIRL = 1;
  private static final int SHORT = 0, MEDIUM = 1, LONG = 2, ANY = 3;
  /**
   * Letters of the phone keys '2' to '9'. A letter's group index plus '2' gives the key code, and
   * its place in the group gives the number of taps; for example, 's' is in group 5, so it takes
   * four taps of '7'.
   */
  private static final String[] KEYS = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

  /**
   * Step of the search. The values used here are 6 opening text, 3 gender, 4 length, 0 letters, 1
   * result list and 5 a name's origin.
   */
  private static int state() throws Exception {
    return Phone.get(MainScreen.game, "state");
  }

  private static void waitForState(int state) throws Exception {
    Phone.waitFor("search state " + state, () -> state() == state);
  }

  /**
   * A letter group as typed so far, with '-' for each cell still empty, such as "b--".
   */
  private static String typed(int slot) {
    return MainScreen.game.typedLetters[slot].toString();
  }

  /** Types letters by multi-tap; a letter on the key just used waits for the cursor to move on. */
  private static void type(String letters) throws Exception {
    // lastKey starts at -1, so the first letter never waits.
    int lastKey = -1;
    for (char letter : letters.toCharArray()) {
      int key = 0;
      // A character in no group, such as an upper-case letter, runs key past the table and throws
      // ArrayIndexOutOfBoundsException.
      while (KEYS[key].indexOf(letter) < 0) {
        key++;
      }
      // Tapping the same key again would cycle the current cell, so a second letter on one key
      // waits for the cursor to advance by itself. For example, "ba" taps '2' twice, waits, then
      // taps '2' once. slot and cell are locals so the lambda can capture them.
      if (key == lastKey) {
        int slot = (Integer) Phone.get(MainScreen.game, "activeSlot");
        byte cell = MainScreen.game.cursorPositions[slot];
        Phone.waitFor("the cursor to move on", () -> MainScreen.game.cursorPositions[slot] != cell);
      }
      for (int i = 0; i <= KEYS[key].indexOf(letter); i++) {
        Phone.key('2' + key);
      }
      lastKey = key;
    }
  }

  /** From the gender screen: picks gender and length, types the letters and searches. */
  private static void search(int gender, int length, String start, String end) throws Exception {
    // The loop ends only when the wanted row is reached, so it relies on DOWN cycling through all
    // rows.
    while ((Integer) Phone.get(MainScreen.game, "genderCursor") != gender) {
      Phone.key(Phone.DOWN);
    }
    Phone.key(Phone.SELECT);
    while ((Integer) Phone.get(MainScreen.game, "syllableCursor") != length) {
      Phone.key(Phone.DOWN);
    }
    Phone.key(Phone.SELECT);
    type(start);
    // DOWN moves from the start-letter group, slot 0, to the end-letter group, slot 1. An empty
    // string types nothing and leaves that group unfiltered.
    Phone.key(Phone.DOWN);
    type(end);
    Phone.key(Phone.SELECT);
    waitForState(1);
  }

  /** Goes back from the result list to the gender screen, one step at a time. */
  private static void backToGender() throws Exception {
    // The first two steps back land after the key is handled, so they are polled; the gender
    // screen is reached at once.
    Phone.key(Phone.BACK);
    waitForState(0);
    Phone.key(Phone.BACK);
    waitForState(4);
    Phone.key(Phone.BACK);
    assertEquals(3, state());
  }

  /** The names shown on the current page. */
  private static List<String> page() throws Exception {
    // The array holds the visible names and, at index 6, the first name of the next page. A null
    // ends a short page; for example, a three-name page stops at index 3.
    String[] candidates = Phone.get(MainScreen.game, "candidates");
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < 6 && candidates[i] != null; i++) {
      shown.add(candidates[i]);
    }
    return shown;
  }

  private static String lookahead() throws Exception {
    return ((String[]) Phone.get(MainScreen.game, "candidates"))[6];
  }

  private static void nextPage() throws Exception {
    // depth changes when a new page loads. DOWN first walks the highlight to the bottom row, and
    // each press waits for the list state before depth is read again.
    int depth = Phone.get(MainScreen.game, "depth");
    while ((Integer) Phone.get(MainScreen.game, "depth") == depth) {
      Phone.key(Phone.DOWN);
      Phone.waitFor("the list", () -> state() == 1);
    }
  }

  @Before
  public void openSearch() throws Exception {
    // Slot 0 of the main menu opens the search on screen 1, starting with the opening text.
    Phone.startToMenu();
    Phone.key(Phone.SELECT);
    assertEquals(1, Phone.screen().screen);
    assertEquals(6, state());
  }

  @Test
  public void searchStepsTakeGenderLengthAndLettersAndBackGoesOneStep() throws Exception {
    // The opening text ignores BACK; DOWN scrolls it and SELECT goes on to the gender list.
    Phone.key(Phone.BACK);
    assertEquals("the opening text has no back", 6, state());
    Phone.waitFor("the opening text's first page", () -> MainScreen.menu.hasMorePages);
    Phone.key(Phone.DOWN);
    assertEquals(1, MainScreen.game.scrollIndex);
    Phone.key(Phone.SELECT);
    assertEquals(3, state());

    Phone.key(Phone.DOWN);
    Phone.key(Phone.SELECT);
    assertEquals(GIRL, (int) (Integer) Phone.get(MainScreen.game, "genderIndex"));
    assertEquals(4, state());
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.SELECT);
    assertEquals(24, (byte) (Byte) Phone.get(MainScreen.game, "syllableClass"));
    assertEquals(0, state());

    // Two taps of '2' put 'b' in the first cell. After the pause the cursor moves to cell 1, so
    // "23" then puts 'a' there and, since '3' is a different key, 'd' straight into the last cell,
    // giving "bad".
    Phone.keys("22");
    assertEquals("b--", typed(0));
    Phone.waitFor("the cursor to move on after a second", () -> MainScreen.game.cursorPositions[0] == 1);
    Phone.keys("23");
    assertEquals("bad", typed(0));
    Phone.key(Phone.DOWN);
    Phone.keys("666");
    assertEquals("o--", typed(1));
    // LEFT erases the letter in the end group, leaving it empty again.
    Phone.key(Phone.LEFT);
    assertEquals("---", typed(1));
    Phone.key(Phone.UP);
    assertEquals(0, (int) (Integer) Phone.get(MainScreen.game, "activeSlot"));

    // Going back from letters to length clears the typed start letters. Two more BACKs reach the
    // opening text and hand the screen back to the main menu.
    Phone.key(Phone.BACK);
    waitForState(4);
    assertEquals("---", typed(0));
    Phone.key(Phone.BACK);
    assertEquals(3, state());
    Phone.key(Phone.BACK);
    assertEquals(6, state());
    assertEquals(0, Phone.screen().screen);
    assertEquals(5, MainScreen.menu.state);
  }

  @Test
  public void resultsComeSixAPageAndPageForwardAndBack() throws Exception {
    Phone.key(Phone.SELECT);
    search(BOY, ANY, "", "");
    List<String> first = page();
    assertEquals(Arrays.asList("Aaron", "Ab", "Abba", "Abbe", "Abbey", "Abbie"), first);
    assertEquals("Abbot", lookahead());

    // Five DOWNs bring the highlight to the bottom row, index 5, so nextPage needs one more DOWN
    // to load page two.
    for (int i = 0; i < 5; i++) {
      Phone.key(Phone.DOWN);
    }
    assertEquals(5, (int) (Integer) Phone.get(MainScreen.game, "selectedIndex"));
    nextPage();
    List<String> second = page();
    assertEquals("Abbot", second.get(0));
    assertEquals(6, second.size());
    // Each page's lookahead is the first name of the page after it.
    String secondLookahead = lookahead();
    nextPage();
    assertEquals(secondLookahead, page().get(0));

    // On a new page the highlight is on the top row, so UP from there loads the previous page. UP
    // from a lower row only moves the highlight, and UP on the first page keeps that page.
    Phone.key(Phone.UP);
    waitForState(1);
    assertEquals(second, page());
    Phone.key(Phone.DOWN);
    Phone.key(Phone.UP);
    assertEquals("up from a lower row only moves the highlight", second, page());
    Phone.key(Phone.UP);
    waitForState(1);
    assertEquals(first, page());
    Phone.key(Phone.UP);
    waitForState(1);
    assertEquals("no page before the first", first, page());
  }

  @Test
  public void startAndEndLettersFilterTheNames() throws Exception {
    Phone.key(Phone.SELECT);
    // Lower-case letters match names that start with a capital; for example, "ma" keeps names
    // starting "Ma". Paging forward and back keeps the filter.
    search(GIRL, ANY, "ma", "");
    List<String> firstGirls = page();
    assertEquals(6, firstGirls.size());
    nextPage();
    for (String name : page()) {
      assertTrue(name, name.startsWith("Ma"));
    }
    Phone.key(Phone.UP);
    waitForState(1);
    assertEquals(firstGirls, page());
    for (String name : firstGirls) {
      assertTrue(name, name.startsWith("Ma"));
    }

    backToGender();
    // End letters filter on the last letters, and both groups combine, as the MEDIUM search for
    // "d" and "n" shows.
    search(BOY, ANY, "", "on");
    List<String> first = page();
    assertEquals(Arrays.asList("Aaron", "Addison", "Aharon", "Alanson", "Aldon", "Algernon"), first);
    nextPage();
    for (String name : page()) {
      assertTrue(name, name.endsWith("on"));
    }
    Phone.key(Phone.UP);
    waitForState(1);
    assertEquals(first, page());

    backToGender();
    search(BOY, MEDIUM, "d", "n");
    assertEquals(Arrays.asList("Dallon", "Dalton", "Damian", "Damien", "Damon", "Daren"), page());
  }

  @Test
  public void lengthClassesKeepNamesOfTheirLength() throws Exception {
    Phone.key(Phone.SELECT);
    // Length bounds in letters for each class: SHORT 2 to 4, MEDIUM 5 to 6 and LONG 7 or more,
    // with 99 only closing the last range. ANY mixes lengths, as "Jack" and "Jackson" show.
    int[][] bounds = {{2, 4}, {5, 6}, {7, 99}};
    for (int length = SHORT; length <= LONG; length++) {
      search(BOY, length, "j", "");
      assertEquals(6, page().size());
      for (String name : page()) {
        assertTrue(name, name.length() >= bounds[length][0] && name.length() <= bounds[length][1]);
      }
      backToGender();
    }
    search(BOY, ANY, "j", "");
    assertEquals(Arrays.asList("Jabez", "Jace", "Jack", "Jackie", "Jackson", "Jacky"), page());
  }

  @Test
  public void aSearchWithNoMatchShowsNoNameAndSelectStartsAgain() throws Exception {
    Phone.key(Phone.SELECT);
    // No boy's name ends in "q", so the list is empty. SELECT on the empty list goes straight back
    // to the gender list, where the next search starts.
    search(BOY, ANY, "", "q");
    assertTrue(page().isEmpty());
    Phone.key(Phone.SELECT);
    waitForState(3);

    search(GIRL, SHORT, "x", "q");
    assertTrue(page().isEmpty());
    Phone.key(Phone.SELECT);
    waitForState(3);
  }

  @Test
  public void aNameShowsItsOriginThenBackOrANewSearch() throws Exception {
    Phone.key(Phone.SELECT);
    search(GIRL, SHORT, "zo", "");
    // Only three short girls' names start with "zo", so the page stops at the first null.
    assertEquals(Arrays.asList("Zoe", "Zola", "Zora"), page());
    Phone.key(Phone.SELECT);
    waitForState(5);
    String[] lines = MainScreen.game.menuItems;
    assertEquals("Zoe", lines[0]);
    assertTrue(lines[1], lines[1].startsWith("Grec zoe"));

    Phone.key(Phone.BACK);
    waitForState(1);
    // Going back clears menuItems only after the key is handled, so it is polled.
    Phone.waitFor("the list again", () -> MainScreen.game.menuItems == null);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.SELECT);
    waitForState(5);
    // Zola has no origin lines, so menuItems stays null. SELECT from a name starts a new search at
    // the gender list.
    assertNull("a name without origin shows text 32", MainScreen.game.menuItems);
    Phone.key(Phone.SELECT);
    waitForState(3);
  }
}
