/*
 * A phone-keypad name finder: the user picks one of two name lists and a length class, types up to
 * three leading and three trailing letters, and pages through matching names. The names come from
 * byte buffers that loadNames, loadIndex and loadAlphabet fill, and these must run after the
 * constructor because it replaces the static tables. handleKey and handleMenuKey only change
 * `state` and set request flags. update acts on those flags on each tick, running the search in
 * state 2, and paint draws whatever the current state shows. A search narrows a byte range or an
 * index range (initSearch), then fills a seven-slot page forward (findMatchesNext) or backward
 * (findMatches), keeping each page's restart offset in candidateList.
 */
package Prenoms;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NameEntry {
  /**
   * Byte offset in textData where the entry after the one scanEntry just read begins; it lies past
   * the id and its ';' when the entry has an id.
   */
  public int nextPosition = -1;
  public boolean searchDone = false;
  /**
   * Lower and upper bounds in recordOffsets of the run of records whose last letter matches the
   * suffix, as set by binarySearch; scanCandidate stops after searchHigh.
   */
  public int searchLow = 0;
  public int searchHigh = 0;
  /**
   * Current index into recordOffsets during a suffix-only scan; scanCandidate reads this record
   * and then steps it forward.
   */
  public int startIndex = 0;
  public DataInputStream dataStream;
  /**
   * Byte offset in textData of the entry being tested; scanEntry reads from here and
   * findMatchesNext then moves it to nextPosition.
   */
  public int position = 0;
  /**
   * Byte offset where a sequential scan stops; seekFirstChar narrows it to one first letter, and
   * otherwise it is the buffer length.
   */
  public int endOffset = 0;
  /**
   * Cleared by scanEntry or scanCandidate once the range is used up; it ends the fill loops and
   * tells refreshCandidates there is no more.
   */
  public boolean hasMore = true;
  public boolean paused = false;
  /**
   * Time of the last letter change; update advances the cursor once 1000 ms have passed since it.
   */
  public long lastChangeTime = 0L ;
  
  /**
   * Selects row 0 or 1 of textData, recordOffsets and the alphabet tables, and the ori_H or ori_F
   * detail file; handleKey maps choice 21 to 0 and choice 20 to 1.
   */
  private int genderIndex = 0;

  private InputStream resourceStream;
  private InputStream textStream;

  private ScreenRenderer imagePainter;
  private ListPainter listPainter;
  private ResourceManager strings;
  /**
   * One page of names: the first six slots are shown, and slot 6 is a lookahead whose presence
   * means a following page exists.
   */
  private String[] candidates = new String[7];
  /**
   * Id parsed from the digits after '/' in each entry, or -1 when the entry has none or the slot
   * is empty; readLine looks the id up in the detail file.
   */
  public int[] candidateIds = new int[7];
  private String lastCandidate = "";
  private boolean firstPass = true;
  /**
   * Typed leading letters with the first letter uppercased, or null when the slot is all '-'; the
   * search mode depends on which of the two is null.
   */
  private String prefixText = "";
  private String suffixText = "";
  /**
   * 1 pages forward and 0 pages back; refreshCandidates reads it only after the first pass.
   */
  private int searchMode = -1;
  public boolean needsRefresh  = false;
  /**
   * String id 22 to 25 chosen in state 4; scanEntry and scanCandidate turn it into a length filter
   * on name letters.
   */
  private byte syllableClass;
  private int candidateCount  = 0;
  private int bytesRead = 0;
  /**
   * Decimal strings, one per page, each holding where that page's scan starts: a byte offset in
   * prefix or full scans, or a recordOffsets index in suffix scans; depth indexes it.
   */
  private Vector candidateList = new Vector();
  /**
   * Index of the current page in candidateList, -1 before the first search; findMatchesNext adds
   * one and findMatches takes one away.
   */
  private int depth = -1;
  private int genderCursor = 0;
  /**
   * Shared by the length picker and countCandidates, and it also selects which endingChoices
   * string the picker shows.
   */
  private int syllableCursor = 0;
  /**
   * 0 edits the leading letters and 1 edits the trailing ones; it indexes typedLetters and
   * cursorPositions.
   */
  private int activeSlot = 0;
  private int selectedIndex = 0;
  private int slotLength = 3;
  private boolean actionPending = false;
  
  private byte[] genderChoices;
  private byte[] syllableChoices;
  private byte[] endingChoices;
  
  public Thread worker;
  public int scrollIndex = 0;
  public boolean submitRequested = false;
  public boolean pickRequested = false;
  public String[] menuItems;
  public boolean resetRequested = false;
  public String selectedWord = "";
  public int reserved = 0;
  public static int sequence = 0;

  /**
   * Two three-character buffers, for the leading and the trailing letters, each padded with
   * emptyChar; cleanWord turns them into search text.
   */
  public StringBuffer[] typedLetters;
  public byte[] cursorPositions;
  public long lastPressTime;
  public boolean changed = false;

  /**
   * Two name buffers, one per gender. Each entry is name bytes ended by ';' or by '/', decimal id
   * digits and ';'; bytes above 127 are read as unsigned characters.
   */
  public static byte[][] textData;
  /**
   * Table of first letters: each entry is a letter, one more byte, and then decimal byte offset
   * digits up to ';'; seekFirstChar reads it.
   */
  public static byte[] alphabetMale;
  public static byte[] alphabetFemale;
  /**
   * Per gender, the byte offsets of entries in textData, in the order of the index file;
   * binarySearch expects that order to be sorted by last letter.
   */
  public static int[][] recordOffsets;

  public int lastKey = -1;
  public boolean firstKey = true;

  private char emptyChar = '-';
  /**
   * Screen state: 6 shows string 40 as scrollable text, 3 is the gender choice, 4 the length
   * choice, 0 letter entry, 2 the search step, 1 the name list and 5 the detail view.
   */
  private int state = 6;
  private MainScreen navigator;
  private Settings settings;
  private TextRenderer textPainter;

  /**
   * Builds the two three-character letter buffers filled with '-' and reallocates the static name
   * and offset tables, so any data loaded earlier is lost.
   */
  public NameEntry(MainScreen parent, Settings config, TextRenderer textPainter, ScreenRenderer imagePainter, ListPainter listPainter, ResourceManager resources, MidiPlayer audio) {
    this.navigator = parent;
    this.settings = config;
    this.textPainter = textPainter;
    this.imagePainter = imagePainter;
    this.listPainter = listPainter;
    this.strings = resources;

    this.typedLetters = new StringBuffer[2];
    textData = new byte[2][33000];
    recordOffsets = new int[2][3998];

    this.typedLetters[0] = new StringBuffer(this.slotLength);
    this.typedLetters[1] = new StringBuffer(this.slotLength);
    // setLength to the capacity makes all three positions addressable by setCharAt, which the fill
    // loop below needs.
    this.typedLetters[0].setLength(this.typedLetters[0].capacity());
    this.typedLetters[1].setLength(this.typedLetters[1].capacity());

    for (int i = 0; i < this.typedLetters.length; i++)
      for (int j = 0; j < this.typedLetters[0].capacity(); j++)
        this.typedLetters[i].setCharAt(j, this.emptyChar);

    this.cursorPositions = new byte[2];
    this.cursorPositions[0] = 0;
    this.cursorPositions[1] = 0;

    initTables();
  }

  // Splits the text into lines of about 22 characters, breaking at spaces.
  private void wrapMenuText(String menuText) {
    // Holds at most ten wrapped lines; the outer while runs its body once, since i becomes 0 at
    // the end.
    String formatedText[] = new String[10];
    int i = 1;
    int lineCount = 0;
    try {
      while (i != 0) {
        if (formatedText[0] != null) continue;
        int start = 0;
        int end = 0;
        int pos = 0;
        for (int k = 0; k < formatedText.length; k++) {
          boolean lineEnded = false;
          while (!lineEnded) {
            // At the end of the text, end moves one past the last break so the last character is
            // kept. For "ab cd", end is 2 at the space, 4 at 'd' and 5 here, giving "ab cd".
            if (pos == menuText.length()) {
              lineEnded = true;
              end++;
              continue;
            }
            // Spaces and the final character are the allowed break points; a line closes at the
            // last one seen once pos reaches start + 22 on another character.
            if (menuText.charAt(pos) == ' ' || pos == menuText.length() - 1) {
              end = pos;
              pos++;
            } else if (pos < start + 22) {
              pos++;
            } else {
              lineEnded = true;
            }
          }
          formatedText[k] = menuText.substring(start, end);
          lineCount++;
          // The next line starts after the break character, which drops the space.
          start = end + 1;
          if (start >= menuText.length()) break;
        }

        i = 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Slot 0 holds the chosen name without its '/' part, then come the wrapped lines, and the last
    // slot is left null.
    this.menuItems = new String[lineCount + 2];
    this.menuItems[0] = stripSlash(this.selectedWord);
    for (int line = 0; line < lineCount; line++) this.menuItems[(line + 1)] = formatedText[line];
  }

  /**
   * Removes neighbours that are equal by shifting the rest of the page up, ids with names, and
   * clearing its last row; the lookahead slot stays. Only adjacent duplicates are removed.
   */
  private void removeDuplicates() {
    try {
      if (this.candidates[0] != null)
        for (int j = 0; j < this.candidates.length; j++) {
          // Only neighbours are compared, so equal names separated by another name both stay.
          if ((this.candidates[j] == null) || 
            (!this.candidates[j].equals(this.candidates[(j + 1)]))) continue;
          for (int k = j + 1; k < this.candidates.length - 2; k++) {
            this.candidates[k] = this.candidates[(k + 1)];
            this.candidateIds[k] = this.candidateIds[(k + 1)];
          }
          this.candidates[(this.candidates.length - 2)] = null;
          this.candidateIds[(this.candidateIds.length - 2)] = -1;
        }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Runs on each tick and acts on flags the key handlers set; states 3 to 6 need no work here.
   */
  public final void update()
  {
    try {
      switch (this.state) {
      case 6:
        break;
      case 5:
        break;
      case 4:
        break;
      case 3:
        break;
      case 2:
        // Repaint and a fresh AnimationThread come before the search, which can take a while. A
        // detail pick then reads the text (state 5), a submit clears everything and returns to the
        // gender choice (state 3), and anything else refreshes the page (state 1).
        GameHost.canvas.repaint();
        this.worker = new AnimationThread(this);
        this.worker.start();

        if (this.pickRequested) {
          // An empty slot has id -1, so no text is read and menuItems stays as it was, which
          // drawMenu shows as string 32 when null.
          if (this.candidateIds[this.selectedIndex] != -1) wrapMenuText(readLine(this.candidateIds[this.selectedIndex]));
          this.pickRequested = false;
          this.state = 5;
        } else if (this.submitRequested) {
          clearSlots();
          reset();
          this.menuItems = null;
          this.selectedWord = "";
          this.scrollIndex = 0;
          this.syllableCursor = 0; this.genderCursor = 0;
          this.state = 3;
          this.submitRequested = false;
        } else {
          refreshCandidates();
          this.state = 1;
        }
        break;
      case 1:
        // actionPending here comes from key -7 in the list; it drops the results and returns to
        // letter entry with the typed letters kept.
        if (this.actionPending) {
          reset();
          this.state = 0;
          this.actionPending = false;
        }
        if (this.resetRequested) {
          this.menuItems = null;
          this.selectedWord = "";
        }
        break;
      case 0:
        // In letter entry, -7 clears both slots and returns to the length choice.
        if (this.actionPending) {
          clearSlots();
          this.state = 4;
          this.actionPending = false;
          this.changed = false;
        }
        if (this.changed)
          if (System.currentTimeMillis() - this.lastChangeTime >= 1000L) {
            if (this.activeSlot == 0) {
              if (this.cursorPositions[this.activeSlot] == this.typedLetters[0].capacity() - 1) this.activeSlot += 1; else
                this.cursorPositions[this.activeSlot] = ((byte)(this.cursorPositions[this.activeSlot] + 1));
            }
            else if (this.cursorPositions[this.activeSlot] < this.typedLetters[0].capacity() - 1) {
              this.cursorPositions[this.activeSlot] = ((byte)(this.cursorPositions[this.activeSlot] + 1));
            }
            this.changed = false;
          }
        break;
      }
    }
    catch (Exception e)
    {
      e.toString();
    }
  }
  /**
   * The background is drawn first, then the screen for the current state on top of it.
   */
  public final void paint(Graphics g) {
    try {
      this.imagePainter.drawBackground(g);
      switch (this.state) {
      case 6:
        this.imagePainter.drawListItem(g, 1, 31, 2);
        this.imagePainter.drawDialogFrame(g, 13, 186);
        this.listPainter.drawPagedList(g, this.scrollIndex, this.textPainter.splitText(this.strings.getString(40)), 0, 13, 5, 186, -1);
        ScreenRenderer.drawCornerSprites(g, this.strings.getImage(ResourceManager.softkeysIndex), true, false, (byte) 0, (byte) 2);
        break;
      case 5:
        drawMenu(g);
        break;
      case 4:
        drawEndingPicker(g);
        break;
      case 3:
        this.imagePainter.drawListItem(g, 1, 31, 2);
        this.imagePainter.drawDialogFrame(g, 13, 186);
        drawChoiceRow(g, this.genderChoices, this.genderCursor, 4, 13, 2);
        ScreenRenderer.drawCornerSprites(g, this.strings.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 2);
        break;
      case 2:
        drawLoading(g);
        break;
      case 1:
        drawNameList(g, this.selectedIndex, 16, 3);
        break;
      case 0:
        drawKeyboard(g);
        break;
      }
    } catch (Exception e) {
      e.toString();
    }
  }
  
  private void drawChoiceRow(Graphics g, byte[] items, int selected, int rowSpacing, int centerYOffset, int count) {
      // Centres count rows on y 160 + centerYOffset. With a font height of 12, four rows and
      // spacing 4, the block is (48 + 8) / 2 = 28 above centre, so startY is 145 and row i sits at
      // startY + i * 16.
      int startY = 160 + centerYOffset - ((count * TextRenderer.getFontHeight(1) + (count - 2) * rowSpacing) / 2);
      for (int i = 0; i < count; i++) {
          // The selected row gets marker rectangle 7 and the others rectangle 6, right-anchored at
          // x 110 with the label at x 116.
          if (i == selected)
              ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[7][0], FontData.glyphRects[7][1], FontData.glyphRects[7][2], FontData.glyphRects[7][3], 0, 110,
                  startY + i * rowSpacing + i * TextRenderer.getFontHeight(1) + TextRenderer.getFontHeight(1) / 2 - 1, Graphics.RIGHT | Graphics.VCENTER);
          else
              ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[6][0], FontData.glyphRects[6][1], FontData.glyphRects[6][2], FontData.glyphRects[6][3], 0, 110,
                  startY + i * rowSpacing + i * TextRenderer.getFontHeight(1) + TextRenderer.getFontHeight(1) / 2 - 1, Graphics.RIGHT | Graphics.VCENTER);
          this.textPainter.drawText(g, this.strings.getString(items[i]), 116, startY + i * rowSpacing + i * TextRenderer.getFontHeight(1), 4, 1);
      }
  }
  /**
   * The values are string ids for ResourceManager.getString. The order of genderChoices decides
   * which cursor index maps to genderIndex 0, and endingChoices pairs with syllableChoices through
   * syllableCursor.
   */
  private void initTables() {
    this.genderChoices = new byte[2];
    this.genderChoices[0] = 21;
    this.genderChoices[1] = 20;

    this.syllableChoices = new byte[4];
    // scanEntry and scanCandidate test these ids: 22 keeps names of 2 to 4 letters, 23 of 5 or 6,
    // 24 of 7 or more, and 25 keeps every length.
    this.syllableChoices[0] = 22;
    this.syllableChoices[1] = 23;
    this.syllableChoices[2] = 24;
    this.syllableChoices[3] = 25;

    this.endingChoices = new byte[4];
    this.endingChoices[0] = 35;
    this.endingChoices[1] = 36;
    this.endingChoices[2] = 37;
    this.endingChoices[3] = 38;
  }

  private void drawEndingPicker(Graphics g)
  {
    this.imagePainter.drawListItem(g, 1, 31, 2);
    this.imagePainter.drawDialogFrame(g, 13, 186);

    // A bar near y 266 is built from a left cap, a right cap and two filled rectangles between
    // them; it holds the ending text for the highlighted length choice.
    ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[10][0], FontData.glyphRects[10][1], FontData.glyphRects[10][2], FontData.glyphRects[10][3], 0, 23, 
      266 - (FontData.glyphRects[10][3] >> 1) - 10, Graphics.LEFT | Graphics.VCENTER);
    ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[11][0], FontData.glyphRects[11][1], FontData.glyphRects[11][2], FontData.glyphRects[11][3], 0, 216, 
      266 - (FontData.glyphRects[10][3] >> 1) - 10, Graphics.RIGHT | Graphics.VCENTER);
    g.setColor(10, 73, 147);
    // The fill spans from the end of the left cap (x 23 plus its width) to the start of the right
    // cap, which is anchored at x 216.
    g.fillRect(23 + FontData.glyphRects[10][2], 
      266 - (FontData.glyphRects[10][3] >> 1) - 10 - FontData.glyphRects[10][3] / 2, 194 - FontData.glyphRects[11][2] - FontData.glyphRects[10][2], 
      FontData.glyphRects[10][3]);
    g.setColor(9, 61, 125);
    g.fillRect(23 + FontData.glyphRects[10][2], 
      266 - (FontData.glyphRects[10][3] >> 1) - 10 - FontData.glyphRects[10][3] / 2, 194 - FontData.glyphRects[11][2] - FontData.glyphRects[10][2], 3);

    this.textPainter.drawText(g, this.strings.getString(this.endingChoices[this.syllableCursor]), 120, 266 - (FontData.glyphRects[10][3] >> 1) - 10 + 3, 2, 0);

    // The heading depends on the list chosen earlier: string 42 for genderIndex 0, 41 otherwise.
    this.textPainter.drawText(g, (this.genderIndex == 0) ? this.strings.getString(42) : this.strings.getString(41), 120, 115, 0, 1);

    drawChoiceRow(g, this.syllableChoices, this.syllableCursor, 4, 13, 4);

    ScreenRenderer.drawCornerSprites(g, this.strings.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 2);
  }

  private void drawLoading(Graphics g) {
    this.imagePainter.drawListItem(g, 2, 29, 9);
  }

  private void drawMenu(Graphics g) {
    this.imagePainter.drawDialogFrame(g, 13, 186);
    // menuItems is null when nothing was picked or after a return from the detail view, and string
    // 32 is shown instead.
    if (this.menuItems != null)
      this.listPainter.drawPagedList(g, this.scrollIndex, this.menuItems, 0, 13, 5, 186, 0);
    else {
      this.listPainter.drawPagedList(g, this.scrollIndex, this.textPainter.splitText(this.strings.getString(32)), 0, 13, 5, 186, 4);
    }
    if (this.menuItems != null)
      if (this.genderIndex == 0)
        this.imagePainter.drawListItem(g, 1, 30, 10);
      else
        this.imagePainter.drawListItem(g, 1, 30, 11);
    else {
      this.imagePainter.drawListItem(g, 1, -1, 4);
    }
    ScreenRenderer.drawCornerSprites(g, this.strings.getImage(ResourceManager.softkeysIndex), true, true, (byte) 3, (byte) 2);
  }

  private void drawKeyboard(Graphics g)
  {
    int lineSpacing = 0;
    // Centres three text lines and two slot heights on y 173; y then steps down one font height
    // per line.
    int y = 173 - ((TextRenderer.getFontHeight(1) * 3 + lineSpacing + FontData.slotRects[0][3] * 2) / 2);

    this.imagePainter.drawListItem(g, 1, 31, 2);
    this.imagePainter.drawDialogFrame(g, 13, 186);
    // The row is centred as if four slots wide, which leaves room for the " . . ." drawn after the
    // three leading slots.
    int startX = 120 - FontData.slotRects[0][2] * 4 / 2;
    this.textPainter.drawText(g, (this.genderIndex == 0) ? this.strings.getString(21) + " / " + this.strings.getString(this.syllableClass) : this.strings.getString(20) + " / " + this.strings.getString(this.syllableClass), 120, y + lineSpacing, 0, 1);
    y += TextRenderer.getFontHeight(1) + lineSpacing;
    this.textPainter.drawText(g, this.strings.getString(27), 120, y - 5, 1, 1);
    y += TextRenderer.getFontHeight(1) + lineSpacing;
    for (int i = 0; i < this.slotLength; 
      i++) if (this.activeSlot == 0) {
        if (i == this.cursorPositions[this.activeSlot]) {
          ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.casesIndex), FontData.slotRects[1][0], FontData.slotRects[1][1], FontData.slotRects[1][2], FontData.slotRects[1][3], 0, startX, y + (FontData.slotRects[1][3] >> 1) - 4, Graphics.LEFT | Graphics.VCENTER);
          this.textPainter.drawText(g, "" + this.typedLetters[0].charAt(i), startX + (FontData.slotRects[1][2] >> 1), y + FontData.slotRects[1][3] / 2 - 1 - 3, 2, 1);
          startX += FontData.slotRects[1][2] + 1;
        } else {
          ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.casesIndex), FontData.slotRects[0][0], FontData.slotRects[0][1], FontData.slotRects[0][2], FontData.slotRects[0][3], 0, startX, y + (FontData.slotRects[1][3] >> 1) - 4, Graphics.LEFT | Graphics.VCENTER);
          this.textPainter.drawText(g, "" + this.typedLetters[0].charAt(i), startX + (FontData.slotRects[0][2] >> 1), y + FontData.slotRects[1][3] / 2 - 1 - 3, 2, 1);
          startX += FontData.slotRects[0][2] + 1;
        }
      } else {
        ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.casesIndex), FontData.slotRects[0][0], FontData.slotRects[0][1], FontData.slotRects[0][2], FontData.slotRects[0][3], 0, startX, y + (FontData.slotRects[1][3] >> 1) - 4, Graphics.LEFT | Graphics.VCENTER);
        this.textPainter.drawText(g, "" + this.typedLetters[0].charAt(i), startX + (FontData.slotRects[0][2] >> 1), y + FontData.slotRects[1][3] / 2 - 1 - 3, 2, 1);
        startX += FontData.slotRects[0][2] + 1;
      }

    this.textPainter.drawText(g, " . . .", startX, y + FontData.slotRects[1][3] / 2 - 1 - 3, 5, 1);

    y += TextRenderer.getFontHeight(1) + lineSpacing;
    this.textPainter.drawText(g, this.strings.getString(28), 120, y - 1, 1, 1);
    y += TextRenderer.getFontHeight(1) + lineSpacing;
    // The trailing row starts one slot width right of the leading row, and ". . ." is drawn to its
    // left, measured with two trailing spaces.
    startX = 120 - FontData.slotRects[0][2] * 4 / 2 + FontData.slotRects[0][2];
    this.textPainter.drawText(g, ". . . ", startX - TextRenderer.measureWidth(". . .  ", 1), y + FontData.slotRects[1][3] / 2 - 1, 5, 1);
    for (int i = 0; i < this.slotLength; i++) {
      if (this.activeSlot == 1) {
        if (i == this.cursorPositions[this.activeSlot]) {
          ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.casesIndex), FontData.slotRects[1][0], FontData.slotRects[1][1], FontData.slotRects[1][2], FontData.slotRects[1][3], 0, startX, y + (FontData.slotRects[1][3] >> 1) - 1, Graphics.LEFT | Graphics.VCENTER);
          this.textPainter.drawText(g, "" + this.typedLetters[1].charAt(i), startX + (FontData.slotRects[1][2] >> 1), y + FontData.slotRects[1][3] / 2 - 1, 2, 1);
          startX += FontData.slotRects[1][2] + 1;
        } else {
          ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.casesIndex), FontData.slotRects[0][0], FontData.slotRects[0][1], FontData.slotRects[0][2], FontData.slotRects[0][3], 0, startX, y + (FontData.slotRects[1][3] >> 1) - 1, Graphics.LEFT | Graphics.VCENTER);
          this.textPainter.drawText(g, "" + this.typedLetters[1].charAt(i), startX + (FontData.slotRects[0][2] >> 1), y + FontData.slotRects[1][3] / 2 - 1, 2, 1);
          startX += FontData.slotRects[0][2] + 1;
        }
      } else {
        ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.casesIndex), FontData.slotRects[0][0], FontData.slotRects[0][1], FontData.slotRects[0][2], FontData.slotRects[0][3], 0, startX, y + (FontData.slotRects[1][3] >> 1) - 1, Graphics.LEFT | Graphics.VCENTER);
        this.textPainter.drawText(g, "" + this.typedLetters[1].charAt(i), startX + (FontData.slotRects[0][2] >> 1), y + FontData.slotRects[1][3] / 2 - 1, 2, 1);
        startX += FontData.slotRects[0][2] + 1;
      }
    }
    ScreenRenderer.drawCornerSprites(g, this.strings.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 2);
  }

  private void drawNameList(Graphics g, int selectedItem, int yOffset, int spacing)
  {
    try {
      // With no results the frame holds string 26 and other softkeys; otherwise a taller frame
      // with the six visible rows.
      if (this.candidates[0] == null) {
        this.imagePainter.drawDialogFrame(g, yOffset, 186);
        this.imagePainter.drawListItem(g, 1, -1, 4);
        ScreenRenderer.drawCornerSprites(g, this.strings.getImage(ResourceManager.softkeysIndex), true, true, (byte) 3, (byte) 2);
      } else {
        this.imagePainter.drawDialogFrame(g, yOffset, 200);
        this.imagePainter.drawListItem(g, 0, 31, 5);
        ScreenRenderer.drawCornerSprites(g, this.strings.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 2);
      }
      // The lookahead slot is never drawn, so a full page of 7 centres as 6 rows.
      int startY = 160 + yOffset - ((((this.candidateCount == 7) ? this.candidateCount - 1 : this.candidateCount) * TextRenderer.getFontHeight(1) + (this.candidateCount - 2) * spacing) / 2);
      if (this.candidates[0] == null) {
        this.listPainter.drawPagedList(g, this.scrollIndex, this.textPainter.splitText(this.strings.getString(26)), 0, yOffset, 7, 200, -1);
      } else {
        // Stops before the last slot, which only signals that another page exists.
        for (int i = 0; i < this.candidates.length - 1; i++) {
          if (this.candidates[i] != null) {
            if (i == selectedItem) {
              ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[12][0], FontData.glyphRects[12][1], FontData.glyphRects[12][2], FontData.glyphRects[12][3], 0, 8, 
                startY + i * spacing + i * TextRenderer.getFontHeight(1) + TextRenderer.getFontHeight(1) / 2 - 1, Graphics.LEFT | Graphics.VCENTER);
              ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[13][0], FontData.glyphRects[13][1], FontData.glyphRects[13][2], FontData.glyphRects[13][3], 0, 231, 
                startY + i * spacing + i * TextRenderer.getFontHeight(1) + TextRenderer.getFontHeight(1) / 2 - 1, Graphics.RIGHT | Graphics.VCENTER);
              g.setColor(7, 43, 100);
              g.fillRect(8 + FontData.glyphRects[12][2], 
                startY + i * spacing + i * TextRenderer.getFontHeight(1) + TextRenderer.getFontHeight(1) / 2 - FontData.glyphRects[12][3] / 2 - 1, 
                224 - FontData.glyphRects[13][2] - FontData.glyphRects[12][2], 
                FontData.glyphRects[12][3]);
            }

            this.textPainter.drawText(g, this.candidates[i], 120, startY + i * spacing + i * TextRenderer.getFontHeight(1), 1, 1);
          }
        }
        g.setColor(255, 0, 0);
        // The up marker shows once a page before this one exists (depth above 0), and the down
        // marker only when the lookahead slot is filled.
        if (this.depth > 0) ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[4][0], FontData.glyphRects[4][1], FontData.glyphRects[4][2], FontData.glyphRects[4][3], 0, 120, 160 + yOffset - 100 + 2, Graphics.HCENTER | Graphics.VCENTER);
        if (isLastEmpty()) return;
        ScreenRenderer.drawRegion(g, this.strings.getImage(ResourceManager.frameIndex), FontData.glyphRects[5][0], FontData.glyphRects[5][1], FontData.glyphRects[5][2], FontData.glyphRects[5][3], 0, 120, 160 + yOffset + 100, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns the letters before the first '-', or null when every position is '-'. "ab-" gives
   * "ab", "---" gives null, and "-b-" gives the text "error".
   */
  private String cleanWord(String s) {
    String word = null;
    if (s.charAt(0) != this.emptyChar) { int j;
      if ((j = s.indexOf(this.emptyChar + "")) != -1) word = s.substring(0, j); else
        word = s; } else {
      boolean allEmpty = true;
      for (int i = 0; i < s.length(); i++) if (s.charAt(i) != this.emptyChar) allEmpty = false;
      if (allEmpty) return null;
      word = "error";
    }
    return word;
  }
  
  private void cycleLetter(int key) {
      // The cursor moves on before writing when this is not the first key since a reset, the
      // cursor is not on the last position, the position already holds a letter, and either a
      // different key was pressed or the same key after more than 1000 ms.
      if (!this.firstKey && this.cursorPositions[this.activeSlot] < this.typedLetters[this.activeSlot].capacity() - 1 &&
          this.typedLetters[this.activeSlot].charAt(this.cursorPositions[this.activeSlot]) != this.emptyChar &&
          (this.lastKey != key || (System.currentTimeMillis() > this.lastPressTime + 1000L) && this.lastPressTime != 0L)) {
          this.cursorPositions[this.activeSlot] = ((byte) (this.cursorPositions[this.activeSlot] + 1));
      }
      if (this.firstKey) this.firstKey = false;
      this.lastKey = key;
      this.lastPressTime = System.currentTimeMillis();
      char letter = this.typedLetters[this.activeSlot].charAt(this.cursorPositions[this.activeSlot]);
      // Each digit key cycles its letter group and restarts at the group's first letter from any
      // other letter. Key 50 twice gives 'a' then 'b', a third press 'c', a fourth 'a'; keys 55
      // and 57 cycle four letters each.
      switch (key) {
      case 50:
          if ((letter >= 'a') && (letter < 'c')) letter++; else letter = 'a';
          break;
      case 51:
          if ((letter >= 'd') && (letter < 'f')) letter++; else letter = 'd';
          break;
      case 52:
          if ((letter >= 'g') && (letter < 'i')) letter++; else letter = 'g';
          break;
      case 53:
          if ((letter >= 'j') && (letter < 'l')) letter++; else letter = 'j';
          break;
      case 54:
          if ((letter >= 'm') && (letter < 'o')) letter++; else letter = 'm';
          break;
      case 55:
          if ((letter >= 'p') && (letter < 's')) letter++; else letter = 'p';
          break;
      case 56:
          if ((letter >= 't') && (letter < 'v')) letter++; else letter = 't';
          break;
      case 57:
          if ((letter >= 'w') && (letter < 'z')) letter++; else letter = 'w';
      }
      this.typedLetters[this.activeSlot].setCharAt(this.cursorPositions[this.activeSlot], letter);
      // changed and lastChangeTime start the one-second auto-advance in update.
      this.changed = true;
      this.lastChangeTime = System.currentTimeMillis();
  }

  private void clearSlots() {
    try {
      for (int i = 0; i < this.typedLetters.length; i++) {
        for (int j = 0; j < this.typedLetters[i].capacity(); j++) {
          this.typedLetters[i].setCharAt(j, this.emptyChar);
        }
      }
      this.cursorPositions[0] = 0;
      this.cursorPositions[1] = 0;
      // lastPressTime 0 and firstKey true make the next key write at position 0 without advancing.
      this.lastPressTime = 0L;
      this.lastKey = -1;
      this.firstKey = true;
      this.activeSlot = 0;
    }
    catch (Exception e) {
    }
  }

  /**
   * Clears the paging state so the next refresh runs initSearch again from the first page; the
   * typed letters are left alone.
   */
  private void reset() {
    this.depth = -1;
    this.selectedIndex = 0;
    this.firstPass = true;
    this.hasMore = true;
    this.lastCandidate = "";
    this.searchDone = false;
    for (int i = 0; i < this.candidates.length; i++) this.candidates[i] = null;
    for (int i = 0; i < this.candidateIds.length; i++) this.candidateIds[i] = -1;
    this.candidateList.removeAllElements();
  }

  /**
   * Only the name list reacts. 50 or -1 pages back when a page exists before this one, and 56 or
   * -2 pages forward when the lookahead slot is filled; the search itself runs in update.
   */
  public final void handleMenuKey(int key) {
    switch (this.state) {
    case 5:
    case 6:
      break;
    case 1:
        switch (key) {
        case 50:
        case -1:
            if (this.depth > 0) {
                this.searchMode = 0;
                this.needsRefresh = true;
                this.state = 2;
            }
        break;
        case 56:
        case -2:
            if (!isLastEmpty()) {
                this.searchMode = 1;
                this.needsRefresh = true;
                this.state = 2;
            }
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        }
    }
  }
   
  /**
   * Changes state and sets flags only; any search or text loading is done by update in state 2.
   */
  public final void handleKey(int key) {
    switch (this.state) {
    case 3:
      switch (key) {
      case 53:
      case -6:
      case -5:
        // The choice's string id decides the list: 21 selects genderIndex 0 and 20 selects 1.
        if (this.genderChoices[this.genderCursor] == 21) this.genderIndex = 0; else if (this.genderChoices[this.genderCursor] == 20) this.genderIndex = 1;
        this.state = 4;
        break;
      case -2:
      case 56:
        this.genderCursor = ((this.genderCursor + 1) % this.genderChoices.length);
        break;
      case -1:
      case 50:
        this.genderCursor = ((this.genderCursor - 1 + this.genderChoices.length) % this.genderChoices.length);
        break;
      case -7:
        this.genderCursor = 0;
        this.state = 6;
        // -7 leaves this screen through the navigator as well as resetting the cursor.
        this.navigator.screen = 0;
      }

      break;
    case 5:
      switch (key) {
      case 53:
      case -6:
      case -5:
        // The detail view's confirm goes through state 2, where update clears letters and results
        // and opens the gender choice.
        this.submitRequested = true;
        this.state = 2;
        break;
      case -1:
      case 50:
        if (this.scrollIndex > 0) this.scrollIndex -= 1;
        break;
      case -2:
      case 56:
        if (this.listPainter.hasMorePages) this.scrollIndex += 1;
        break;
      case -7:
        this.scrollIndex = 0;
        this.resetRequested = true;
        this.state = 1;
      case 51:
      case 52:
      }

      break;
    case 4:
      switch (key) {
      case 53:
      case -6:
      case -5:
        // The chosen id is kept as syllableClass; the length filter in the scans uses it.
        this.syllableClass = this.syllableChoices[this.syllableCursor];
        this.state = 0;
        break;
      case -2:
      case 56:
        this.syllableCursor = ((this.syllableCursor + 1) % this.syllableChoices.length);
        break;
      case -1:
      case 50:
        this.syllableCursor = ((this.syllableCursor - 1 + this.syllableChoices.length) % this.syllableChoices.length);
        break;
      case -7:
        this.syllableCursor = 0;
        this.state = 3;
      }

      break;
    case 2:
      break;
    case 1:
        switch (key) {
        case 53:
        case -6:
        case -5:
            // Confirm with results opens the highlighted name's details; with an empty list it
            // starts over as a submit.
            if (this.candidates[0] != null) {
                this.state = 2;
                this.selectedWord = this.candidates[this.selectedIndex];
                this.pickRequested = true;
            } else {
                this.submitRequested = true;
                this.state = 2;
            }
        break;
        case 50:
        case -1:
        // Moving up from the top row pages back if a page exists before this one; otherwise it
        // just moves up.
        if (this.selectedIndex == 0) {
            if (this.depth > 0) {
                this.searchMode = 0;
                this.needsRefresh = true;
                this.state = 2;
                this.selectedIndex = 0;
            }
        } else {
            this.selectedIndex -= 1;
        }
        break;
        case 56:
        case -2:
        // candidateCount - 2 is the last visible row when the page is full (7 slots, row 5).
        // Moving down from it pages forward if the lookahead is filled.
        if (this.selectedIndex == this.candidateCount - 2) {
            if (!isLastEmpty()) {
            this.searchMode = 1;
            this.needsRefresh = true;
            this.state = 2;
            this.selectedIndex = 0;
            }
            else 
            this.selectedIndex += 1;
        }
        else if (this.selectedIndex < this.candidateCount - 1)
            this.selectedIndex += 1;
        
        case 51:
        case 52:
        break;
        case -7:
            this.actionPending = true;
        case 54:
        case 55:
        }
    break;
    case 0:
        switch (key) {
        case 55:
        case 56:
        case 57:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
            cycleLetter(key);
        break;
        case -2:
            // Moving between the two letter rows clears changed so a pending auto-advance does not
            // apply to the new row.
            if (this.activeSlot < 1) {
                this.activeSlot += 1;
                this.changed = false;
            }
        break;
        case -1:
            if (this.activeSlot > 0) {
                this.activeSlot -= 1;
                this.changed = false;
            }
        break;
        case -6:
        case -5:
            // The leading letters get their first character uppercased to match the alphabet table
            // lookup in initSearch; "ab-" becomes "Ab". The trailing letters stay lowercase.
            if (cleanWord(new String(this.typedLetters[0])) == null)
                this.prefixText = null;
            else {
                this.prefixText = (cleanWord(new String(this.typedLetters[0])).toUpperCase().charAt(0) + "" + cleanWord(new String(this.typedLetters[0])).substring(1, cleanWord(new String(this.typedLetters[0])).length()));
            }
            this.suffixText = cleanWord(new String(this.typedLetters[1]));
            this.changed = false;
            this.needsRefresh = true;
            this.state = 2;
        
        break;
        case -3:
            this.changed = false;
            // Erase: on an empty position after the first, the cursor steps back; otherwise the
            // current letter is blanked. With "ab-" and the cursor at 2, the first press moves to
            // 1 and the second blanks 'b'.
            if (this.cursorPositions[this.activeSlot] != 0) {
                if (this.cursorPositions[this.activeSlot] > 0) {
                    if (this.typedLetters[this.activeSlot].charAt(this.cursorPositions[this.activeSlot]) == this.emptyChar)
                        this.cursorPositions[this.activeSlot] -= 1;
                    else {
                        this.typedLetters[this.activeSlot].setCharAt(this.cursorPositions[this.activeSlot], this.emptyChar);
                    }
                }
            }
            else this.typedLetters[this.activeSlot].setCharAt(this.cursorPositions[this.activeSlot], this.emptyChar);
            // Setting firstKey makes the next digit key write at the cursor instead of moving past
            // it.
            this.firstKey = true;
        break;
        case -7:
            this.actionPending = true;
        }
    break;
    case 6:
      switch (key) {
      case 53:
      case -6:
      case -5:
        this.state = 3;
        this.scrollIndex = 0;
        break;
      case -2:
      case 56:
        if (this.listPainter.hasMorePages) this.scrollIndex += 1;
        break;
      case -1:
      case 50:
        if (this.scrollIndex > 0) this.scrollIndex -= 1;
      }
    }
  }

  /**
   * True only when all seven slots, lookahead included, are filled; the fill loops stop on it.
   */
  private boolean isFull() {
    boolean full = true;
    try {
      for (int i = 0; i < this.candidates.length; 
        i++) if (this.candidates[i] == null) full = false;
    } catch (Exception e) {
    }
    return full;
  }

  /**
   * Forward paging after the first pass moves the old lookahead name into slot 0, so the new page
   * starts with the name that was hidden below the old one.
   */
  private void resetCandidates(boolean keepLast) {
    try {
      if (!keepLast) {
        for (int i = 0; i < this.candidates.length; i++) this.candidates[i] = null; 
      }
      else if (this.firstPass) {
        for (int i = 0; i < this.candidates.length; i++) this.candidates[i] = null; 
      }
      else {
        this.lastCandidate = this.candidates[(this.candidates.length - 1)];
        for (int i = 0; i < this.candidates.length; i++) this.candidates[i] = null;
        if (this.lastCandidate != null) this.candidates[0] = this.lastCandidate; else return;
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns the index of the first null slot, or -1 when the page is full.
   */
  private int findEmptySlot() {
    int i = -1;
    for (int j = 0; j < this.candidates.length; j++) {
      if (this.candidates[j] == null) {
        i = j;
        break;
      }
      i = -1;
    }

    return i;
  }

  private String readLine(int lineNumber) {
    // The language comes from the "langue" setting and picks the detail file id; genderIndex picks
    // the ori_H or ori_F prefix.
    this.listPainter.languageCursor = Integer.parseInt(this.settings.getValue("langue"));
    if (this.genderIndex == 0) {
      this.textStream = getClass().getResourceAsStream("/ori_H_" + this.strings.fileIds[this.listPainter.languageCursor] + ".txt");
    } else {
      this.textStream = getClass().getResourceAsStream("/ori_F_" + this.strings.fileIds[this.listPainter.languageCursor] + ".txt");
    }
    boolean searching = true;
    String currentLine = "";
    String lineContent = "";
    try {
      while (searching) {
        // Reads one byte at a time into currentLine; a line is tested only when its '\n' arrives.
        int i = this.textStream.read();
        if (i != -1) {
          char c = (char)i;
          this.bytesRead += 1;
          currentLine = currentLine + c;
          if (c == '\n') {
            // A line matches when it begins with the decimal id, and the text after its first ';'
            // is returned.
            if (currentLine.startsWith(lineNumber + "")) {
              lineContent = currentLine.substring(currentLine.indexOf(";") + 1);
              searching = false;
            }
            currentLine = "";
          }
        }
      }
      this.textStream.close();
      this.textStream = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return lineContent;
  }

  /**
   * Pages back: depth drops by one and the scan restarts from that page's stored offset. From
   * depth 2 it reads candidateList[1], a recordOffsets index in suffix-only mode and a byte offset
   * otherwise.
   */
  private boolean findMatches(String prefix, String suffix) {
    try {
      this.depth -= 1;
      if ((this.prefixText == null) && (this.suffixText != null)) this.startIndex = candidateAt(this.depth); else this.position = candidateAt(this.depth);
      // The page is filled forward again until all seven slots are set or the range ends; no
      // offsets are recorded, since those pages are already in candidateList.
      while ((!isFull()) && (this.hasMore)) {
        GameHost.canvas.repaint();
        if ((this.prefixText == null) && (this.suffixText != null)) {
          scanCandidate(prefix, suffix);
        }
        else {
          scanEntry(prefix, suffix);
          this.position = this.nextPosition;
        }
      }

      this.needsRefresh = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this.hasMore;
  }

  /**
   * The first pass sets the range and builds page 0; later passes page forward (mode 1) only when
   * a lookahead exists, or back (mode 0) only from depth above 0.
   */
  private void refreshCandidates()
  {
    try {
      if (this.needsRefresh) {
        if (this.firstPass) {
          initSearch();
          resetCandidates(true);
          findMatchesNext(this.prefixText, this.suffixText);
          this.firstPass = false;
        } else if (this.searchMode == 1) {
          if ((!isLastEmpty()) && (!this.firstPass)) {
            resetCandidates(true);
            findMatchesNext(this.prefixText, this.suffixText);
            this.selectedIndex = 0;
          }
        } else if ((this.searchMode == 0) && (this.depth > 0)) {
          resetCandidates(false);
          this.hasMore = true;
          findMatches(this.prefixText, this.suffixText);
          this.selectedIndex = 0;
        }
        // Recounted after every refresh; drawNameList centring and the row limits in handleKey use
        // it.
        this.candidateCount = countCandidates();
      }
    }
    catch (Exception e) {
    }
  }

  private int countCandidates() {
    int i = 0;
    try {
      // Duplicates are removed unless the fourth length choice is active with no letters typed.
      if ((this.syllableCursor != 3) || (this.prefixText != null) || (this.suffixText != null)) removeDuplicates();
      for (int cursor = 0; cursor < this.candidates.length; cursor++) if (this.candidates[cursor] != null) i++;
      // With the third or fourth length choice, no letters and no lookahead, the count is reduced
      // by one.
      if (((this.syllableCursor == 3) || (this.syllableCursor == 2)) && (this.prefixText == null) && (this.suffixText == null) && 
        (isLastEmpty())) i--;
    }
    catch (Exception e) {
    }
    return i;
  }

  /**
   * Returns the part before '/', the whole text when there is none, or "error" for null.
   */
  private static String stripSlash(String name)
  {
    String stripped = "error";
    try {
      if (name != null) {
        int j = name.indexOf('/');
        if (j != -1) stripped = name.substring(0, j);
        else stripped = name; 
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return stripped;
  }

  /**
   * Reads digits[start..end] as a decimal number from the right. For "407", 7*1 + 0*10 + 4*100 =
   * 407. Any non-digit byte gives -1, and an empty range (end < start) gives 0.
   */
  private int parseDigits(int start, int end, byte[] digits){
    int number = 0;
    for (int i = end; i >= start; i--) {
      if ((digits[i] < '0') || (digits[i] > '9')) return -1;
      number += (digits[i] - '0') * power(10, end - i);
    }
    return number;
  }

  /**
   * Multiplies base exponent times; exponent 0 or less gives 1.
   */
  private static int power(int base, int exponent) {
    int result = 1;
    for (int i = 1; i <= exponent; i++) result *= base;
    return result;
  }

  /**
   * Pages forward: depth rises by one and the scan fills the page until all seven slots are set or
   * the range ends. It records where pages start in candidateList so findMatches can come back.
   */
  private boolean findMatchesNext(String prefix, String suffix) {
    try {
      this.depth += 1;
      while ((!isFull()) && (this.hasMore)) {
        GameHost.canvas.repaint();
        if ((this.prefixText == null) && (this.suffixText != null)) {
          int i;
          if ((i = scanCandidate(prefix, suffix)) != -1)
          {
            // On the first pass a hit in slot 0 stores this page's start, and a hit in slot 5
            // stores where the next page begins. Here scanCandidate has already stepped
            // startIndex, so the scanned record is startIndex - 1.
            if (this.firstPass) {
              if (i == 0) addCandidate(this.startIndex - 1);
              if (i == this.candidates.length - 2) addCandidate(this.startIndex); 
            }
            else if (i == this.candidates.length - 2) { addCandidate(this.startIndex);
            }
          }
          continue;
        }
        int i;
        // Same recording for byte scans: position is the entry that filled the slot and
        // nextPosition the entry after it. Later passes store only the next page's start, and
        // addCandidate skips offsets already in the list.
        if ((i = scanEntry(prefix, suffix)) != -1) {
          if (this.firstPass) {
            if (i == 0) addCandidate(this.position);
            if (i == this.candidates.length - 2) addCandidate(this.nextPosition); 
          }
          else if (i == this.candidates.length - 2) {
            addCandidate(this.nextPosition);
          }
        }

        this.position = this.nextPosition;
      }
      this.needsRefresh = false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return this.hasMore;
  }

  /**
   * No letters scans the whole buffer, trailing letters alone use the last-letter index, and any
   * leading letters narrow the byte range by the first letter's table entry.
   */
  private void initSearch() {
    if ((this.prefixText == null) && (this.suffixText == null)) {
      this.position = 0;
      this.endOffset = textData[this.genderIndex].length;
    } else if ((this.prefixText == null) && (this.suffixText != null))
    {
      binarySearch(0, recordOffsets[this.genderIndex].length);
    }
    else {
      char c = this.prefixText.charAt(0);
      switch (this.genderIndex) {
      case 0:
        seekFirstChar(c, alphabetMale);
        break;
      case 1:
        seekFirstChar(c, alphabetFemale);
      }
    }
  }

  private void seekFirstChar(char c, byte[] alphabet) {
    int atLastEntry = 0;
    int nextEnd = 0;
    try {
      for (int entry = 0; entry < alphabet.length; entry++) {
        // An entry starts at index 0 or right after ';' and begins with the wanted letter; the
        // comparison is exact, which is why the prefix's first letter was uppercased.
        if (((char)alphabet[entry] == c) && ((entry == 0) || ((char)alphabet[(entry - 1)] == ';'))) {
          int entryStart = 0;
          int entryEnd = 0;
          if (entry > 0) entryStart = entry;
          for (entryEnd = entryStart; alphabet[entryEnd] != ';'; entryEnd++);
          // The start offset is read from the digits two bytes after the letter up to the ';'.
          this.position = parseDigits(entry + 2, entryEnd - 1, alphabet);
          int nextStart = entryEnd + 1;
          // The following entry's offset becomes endOffset. If no ';' follows before the table
          // ends, the range runs to the end of textData. For entries holding 1520 and 3310, bytes
          // 1520 up to 3310 are scanned.
          for (nextEnd = nextStart; alphabet[nextEnd] != ';'; nextEnd++) {
            if (nextEnd >= alphabet.length - 1) {
              atLastEntry = 1;
              break;
            }
          }
          if (atLastEntry != 0) { this.endOffset = textData[this.genderIndex].length; break; }
          this.endOffset = parseDigits(nextStart + 2, nextEnd - 1, alphabet);

          break;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores a page start as a decimal string; after the first pass an offset already present is not
   * added again.
   */
  private void addCandidate(int index) {
    if (this.firstPass) {
      String str = "" + index;
      this.candidateList.addElement(str);
    } else if (!containsCandidate(index)) {
      String str = "" + index;
      this.candidateList.addElement(str);
    }
  }

  private boolean containsCandidate(int index) {
    boolean found = false;
    for (int i = 0; i < this.candidateList.size(); i++) if (index == candidateAt(i)) found = true;
    return found;
  }

  /**
   * Returns the stored offset as an int, or -1 if the element is not a String.
   */
  private int candidateAt(int i) {
    int j = -1;
    Object obj;
    if ((obj = this.candidateList.elementAt(i)) instanceof String) {
      j = Integer.parseInt((String)obj);
    }
    return j;
  }

  private boolean matchesPrefix(String prefix) {
    boolean matched = false;
    int i = 0;
    int row = 0;
    // Compares each prefix character with the entry byte at the same position. A prefix letter
    // with a charMap row (row[0] equal to it) accepts any non -1 value in that row; other letters
    // need an exact match, so "Ab" needs entry bytes 0 and 1 to fit 'A' and 'b'.
    for (i = 0; i < prefix.length(); i++) {
      // Adding 256 to negative bytes reads them as 0 to 255, so characters above 127 compare as
      // the intended code.
      char key = textData[this.genderIndex][(this.position + i)] < 0 ? (char)(textData[this.genderIndex][(this.position + i)] + 256) : (char)textData[this.genderIndex][(this.position + i)];
      boolean isGroupChar = false;
      boolean groupMatched = false;
      for (row = 0; row < strings.charMap.length; row++) {
        if (prefix.charAt(i) != strings.charMap[row][0]) continue;
        for (int k = 0; k < strings.charMap[row].length; k++) {
          if (strings.charMap[row][k] == -1) continue;
          if (i == 0) {
            if (key == strings.charMap[row][k])
            {
              matched = true;
              groupMatched = true;
              break;
            }
          }
          else if (key == strings.charMap[row][k])
          {
            matched = true;
            groupMatched = true;
            break;
          }
        }

        isGroupChar = true;
        break;
      }

      if (isGroupChar) {
        if (!groupMatched) {
          return false;
        }
      } else if (key == prefix.charAt(i)) {
        matched = true;
      } else {
        return false;
      }
    }
    // An empty prefix returns false, since matched is set only by a matching letter.
    return matched;
  }

  private boolean matchesSuffix(String suffix, int entryLength) {
    boolean matched = false;
    int length = suffix.length();
    // A shorter entry leaves matched false, so it never matches.
    if (entryLength >= length) { // only entries at least as long as the suffix can match
      // Lines the suffix up with the end of the name. For "Marie" (j = 5) and suffix "ie", bytes 3
      // and 4 are compared.
      for (int k = 0; k < suffix.length(); k++)
      {
        char key = textData[this.genderIndex][(this.position + entryLength - length + k)] < 0 ? (char)(textData[this.genderIndex][(this.position + entryLength - length + k)] + 256) : (char)textData[this.genderIndex][(this.position + entryLength - length + k)];

        // Entry letters are lowercased first, since the trailing letters are typed in lowercase.
        if (Character.isUpperCase(key)) {
          key = Character.toLowerCase(key);
        }

        boolean groupMatched = false;
        int isGroupChar = 0;
        // An apostrophe in the name is accepted against any suffix letter.
        if (key != '\'') {
          for (int row = 0; row < strings.charMap.length; row++) {
            if (suffix.charAt(k) != strings.charMap[row][0]) continue;
            for (int col = 0; col < strings.charMap[row].length; col++) {
              if (strings.charMap[row][col] == -1) continue;
              if (k == 0) {
                if (key == strings.charMap[row][col]) {
                  matched = true;
                  groupMatched = true;
                  break;
                }
              } else if (key == strings.charMap[row][col]) {
                matched = true;
                groupMatched = true;
                break;
              }
            }

            isGroupChar = 1;
            break;
          }
        } else {
          isGroupChar = 1;
          groupMatched = true;
        }

        if (isGroupChar != 0) {
          if (!groupMatched) {
            return false;
          }
        } else if (key == suffix.charAt(k))
        {
          matched = true;
        }
        else return false;
      }

    }
    return matched;
  }

  // Checks the entry at startIndex of the index sorted by last letter.
  private int scanCandidate(String prefix, String suffix) {
      int cursor = -1;
      int lengthOk = 0;
      int j = 0;
      int candidateIndex = -1;
      
      // Takes the record's byte offset from the index, then counts name letters up to '/' or ';'.
      this.position = recordOffsets[genderIndex][startIndex];
      int pos = position;
      while (pos <= textData[genderIndex].length)
          if ((textData[genderIndex][pos] == '/') || (textData[genderIndex][pos] == ';'))
          {
              if (textData[genderIndex][pos] == '/') {
                  int idEnd;
                  for (idEnd = pos; textData[genderIndex][idEnd] != ';'; idEnd++);
                  // The id digits run from after '/' to before the next ';'.
                  candidateIndex = parseDigits(pos + 1, idEnd - 1, textData[genderIndex]);
              }
          break;
          } else {
              j++;
          pos++;
          }
      if (syllableClass == 22) {
          if ((j >= 2) && (j <= 4)) lengthOk = 1; 
      }
      else if (syllableClass == 23) {
          if ((j >= 5) && (j <= 6)) lengthOk = 1; 
      }
      else if (syllableClass == 24) {
          if (j >= 7) lengthOk = 1; 
      }
      else if (syllableClass == 25) lengthOk = 1;
      // Only suffix-only searches store here; the name must pass the length filter and end with
      // the suffix, and it takes the first empty slot.
      if ((prefix == null) && (suffix != null) && (lengthOk != 0) && (matchesSuffix(suffix, j)))
      {
          if ((cursor = findEmptySlot()) != -1) {
              try {
                  candidates[cursor] = new String(textData[genderIndex], position, j);
              } catch (Exception e) {
              }
              candidateIds[cursor] = candidateIndex;
          }
      }
      // The index steps forward until searchHigh; the call that scans searchHigh itself clears
      // hasMore.
      if (startIndex < searchHigh) startIndex++;
      else if (startIndex >= searchHigh) hasMore = false;
      return cursor;
  }

  private int scanEntry(String prefix, String suffix) {
      int cursor = -1;
      int lengthOk = 0;
      int j = 0;
      int candidateIndex = -1;
      int idEnd = 0;
      try {
          int pos = this.position;
          // Counts name letters from position up to the first '/' or ';'.
          while (pos < textData[this.genderIndex].length) {
              if ((textData[this.genderIndex][pos] == '/') || (textData[this.genderIndex][pos] == ';'))
              {
                  if (textData[this.genderIndex][pos] == '/') {
                      int end;
                      for (end = pos; textData[this.genderIndex][end] != ';'; end++);
                      candidateIndex = parseDigits(pos + 1, end - 1, textData[this.genderIndex]);
                      // idEnd holds the offset of the ';' after the id, used to skip the id when
                      // advancing.
                      idEnd = end;
                  }
                  break;
              }
              else
              {
                  j++;
              }
              pos++;
          }

          if (this.syllableClass == 22) {
              if ((j >= 2) && (j <= 4)) lengthOk = 1; 
          }
          else if (this.syllableClass == 23) {
              if ((j >= 5) && (j <= 6)) lengthOk = 1; 
          }
          else if (this.syllableClass == 24) {
              if (j >= 7) lengthOk = 1; 
          }
          else if (this.syllableClass == 25) {
              lengthOk = 1;
          }
          // Which tests apply depends on the letters typed: none needs only the length filter,
          // both need prefix and suffix matches, and leading letters alone need only the prefix
          // match.
          if ((prefix == null) && (suffix == null)) {
              if (lengthOk != 0)
              {
                  if ((cursor = findEmptySlot()) != -1) {
                      try {
                          this.candidates[cursor] = new String(textData[this.genderIndex], this.position, j);
                      } catch (Exception e) {
                      }
                      this.candidateIds[cursor] = candidateIndex;
                  }
              }
          } else if ((prefix != null) && (suffix != null)) {
              if ((lengthOk != 0) && (matchesPrefix(prefix)) && (matchesSuffix(suffix, j)))
              {
                  if ((cursor = findEmptySlot()) != -1) {
                      try {
                          this.candidates[cursor] = new String(textData[this.genderIndex], this.position, j);
                      } catch (Exception e) {
                      }
                      this.candidateIds[cursor] = candidateIndex;
                  }
              }
          } else if ((prefix != null) && (suffix == null) && (lengthOk != 0) && (matchesPrefix(prefix)))
          {
              if ((cursor = findEmptySlot()) != -1) {
                  try {
                      this.candidates[cursor] = new String(textData[this.genderIndex], this.position, j);
                  } catch (Exception e) {
                  }
                  this.candidateIds[cursor] = candidateIndex;
              }
          }
          // Moves past the entry. For "Anna/12;Zoe;" at 0: j is 4, the id is 12, idEnd is 7, so
          // nextPosition is 8; then "Zoe;" gives 8 + 3 + 1 = 12.
          this.nextPosition = this.position;
          if (candidateIndex != -1)
              this.nextPosition = (idEnd + 1);
          else {
              this.nextPosition += j + 1;
          }

          // The scan ends at the buffer end or at endOffset, which seekFirstChar may have narrowed
          // to one first letter.
          if ((this.nextPosition >= textData[this.genderIndex].length) || (this.nextPosition >= this.endOffset)) this.hasMore = false;
      } catch (Exception e) {
      }
      return cursor;
  }

  /**
   * True when the lookahead slot is empty, meaning no later page is known.
   */
  private boolean isLastEmpty() {
    if (this.candidates[(this.candidates.length - 1)] == null) return true;
    return false;
  }

  /**
   * Accepts the lowercased c1 if it appears in c2's charMap row, equals c2 when there is no row
   * match, or is an apostrophe.
   */
  private boolean charMatches(char c1, char c2) {
    boolean matched = false;
    boolean accepted = false;
    if (Character.isUpperCase(c1)) c1 = Character.toLowerCase(c1);
    if (c1 != '\'') {
      for (int i = 0; i < strings.charMap.length; i++)
        if (c2 == strings.charMap[i][0])
        {
          for (int j = 0; j < strings.charMap[i].length; j++) {
            if ((strings.charMap[i][j] == -1) || (c1 != strings.charMap[i][j])) continue;
            matched = true;
            accepted = true;
            break;
          }
          break;
        }

      if ((!matched) && (c1 == c2)) accepted = true;
    }
    else {
      accepted = true;
    }
    return accepted;
  }

  private void binarySearch(int low, int high) {
    int mid = 0;
    this.searchLow = low;
    this.searchHigh = high;
    try {
      // Binary search over the index by the raw char value of each record's last letter against
      // the suffix's last letter, stopping on a hit.
      while (!this.searchDone && this.searchLow < this.searchHigh) {
        int length = 0;
        mid = (this.searchHigh - this.searchLow) / 2 + this.searchLow;
        // The record's name length is counted up to its '/' or ';' so its last letter can be read.
        for (length = 0; (textData[this.genderIndex][(recordOffsets[this.genderIndex][mid] + length)] != ';') && (textData[this.genderIndex][(recordOffsets[this.genderIndex][mid] + length)] != '/'); length++);
        char lastChar = textData[this.genderIndex][(recordOffsets[this.genderIndex][mid] + length - 1)] < 0 ? (char)(textData[this.genderIndex][(recordOffsets[this.genderIndex][mid] + length - 1)] + 256) : (char)textData[this.genderIndex][(recordOffsets[this.genderIndex][mid] + length - 1)];
        // Narrows toward any record whose last letter equals the suffix's last letter, comparing
        // raw char values; the loop stops once charMatches accepts the midpoint or the range is
        // empty, so the index must be sorted by last letter.
        if (this.suffixText.charAt(this.suffixText.length() - 1) < lastChar) this.searchHigh = mid; else if (this.suffixText.charAt(this.suffixText.length() - 1) > lastChar) this.searchLow = mid + 1;
        else if (charMatches(lastChar, this.suffixText.charAt(this.suffixText.length() - 1))) this.searchDone = true; 
      }

      // Walks down from the hit while the last letter still matches; searchLow lands on the first
      // record below the run that fails the test, or on 0, and the suffix test in scanCandidate
      // rejects a record that does not fit.
      boolean done = false;
      int hit = mid;
      while (!done) {
        if ((charMatches(lastCharOf(textData[this.genderIndex], recordOffsets[this.genderIndex][mid]), this.suffixText.charAt(this.suffixText.length() - 1))) && (mid != 0)) { mid--; continue; }

        done = true;
      }

      this.searchLow = mid;
      done = false;
      mid = hit;
      while (!done) {
        // Walks up the same way; the extra mid-- after the loop undoes the step onto the first
        // non-matching record, so searchHigh is the last record of the run.
        if ((charMatches(lastCharOf(textData[this.genderIndex], recordOffsets[this.genderIndex][mid]), this.suffixText.charAt(this.suffixText.length() - 1))) && (mid != recordOffsets[this.genderIndex].length)) { mid++; continue; }

        done = true;
        mid--;
      }
      this.searchHigh = mid;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The suffix scan starts at the low end of the run.
    this.startIndex = this.searchLow;
  }

  /**
   * Returns the last name byte before '/' or ';' as an unsigned char.
   */
  private char lastCharOf(byte[] array, int i) {
    int j = 0;
    for (j = 0; array[(i + j)] != ';'; j++)
      if (array[(i + j)] == '/') break;
    char ch = textData[this.genderIndex][(i + j - 1)] < 0 ? (char)(textData[this.genderIndex][(i + j - 1)] + 256) : (char)textData[this.genderIndex][(i + j - 1)];
    return ch;
  }

  /**
   * Parses the index file into recordOffsets[index]: decimal numbers ended by ';', so "0;9;17;"
   * gives 0, 9 and 17. Reading stops at a 0xFF byte, the end of the 25000-byte buffer, or after
   * recordOffsets.length - 1 entries.
   */
  public final void loadIndex(int index)
  {
    byte[] array = new byte[25000];
    byte[] temp = new byte[6];
    int k = 0;
    int l = 0;
    int stopPos = 0;
    boolean parsing = true;
    try {
      switch (index) {
      case 0:
        this.resourceStream = getClass().getResourceAsStream("/rH.csv");
        break;
      case 1:
        this.resourceStream = getClass().getResourceAsStream("/rF.csv");
      }

      if (this.resourceStream != null) {
        this.dataStream = new DataInputStream(this.resourceStream);
        ResourceManager.readFully(this.dataStream, array);
        this.dataStream.close();
        while ((stopPos < array.length) && (array[stopPos] != -1) && (parsing)) {
          if ((char)array[stopPos] != ';') {
            try {
              // temp holds six digits; a seventh overflows it and the exception ends parsing.
              temp[l] = array[stopPos];
              l++;
            } catch (Exception e) {
                break;
            }
          } else {
            try {
                recordOffsets[index][k] = parseDigits(0, l - 1, temp);
                k++;
                l = 0;
                temp = new byte[6];
                // Stops one short of the array length, so the final slot keeps its initial 0.
                if (k == recordOffsets[index].length - 1) parsing = false; 
            }
            catch (Exception e) {
            }
          }
          stopPos++;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each table is 500 bytes, filled with as much of the file as fits.
   */
  public final void loadAlphabet(int mode)
  {
    // The garbage collector is asked to run before the new table is allocated.
    System.gc();
    try {
      if (mode == 0) { // Male
            this.alphabetMale = new byte[500];
            this.resourceStream = getClass().getResourceAsStream("/aH.txt");
            this.dataStream = new DataInputStream(this.resourceStream);
            ResourceManager.readFully(this.dataStream, this.alphabetMale);
      }
      else if (mode == 1) { // Female
            this.alphabetFemale = new byte[500];
            this.resourceStream = getClass().getResourceAsStream("/aF.txt");
            this.dataStream = new DataInputStream(this.resourceStream);
            ResourceManager.readFully(this.dataStream, this.alphabetFemale);
      }
      // The stream just opened is closed; for a mode other than 0 or 1 no stream is opened here.
      this.dataStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills the preallocated 33000-byte buffer with the file, leaving the rest zero.
   */
  public final void loadNames(int mode) {
    // The garbage collector is asked to run before the file is read into the buffer.
    System.gc();
    try {
      switch (mode) {
      case 0:
        this.resourceStream = getClass().getResourceAsStream("/m.txt");
        break;
      case 1:
        this.resourceStream = getClass().getResourceAsStream("/f.txt");
      }
      if (this.resourceStream != null) {
              this.dataStream = new DataInputStream(this.resourceStream);
              ResourceManager.readFully(this.dataStream, textData[mode]);
              this.dataStream.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Resets the scan bound to the whole buffer, so an unfiltered scan also reads the zero bytes
    // after the file's data.
    this.endOffset = textData[mode].length;
  }

}
