/*
 * Drives the front-end screens, from the loading bar through language choice, sound prompt and
 * title screen to the main menu, options, text pages and quit confirmation. The public state code
 * selects what all three entry points do: update runs timed and loading steps once per tick, paint
 * draws the matching screen, and handleKey moves cursors and switches state. Loading advances five
 * percent per tick, each step loading images and data through ResourceManager and MainScreen.game.
 * Menu entries are byte string ids, so one value picks both the label drawn and the action taken.
 * The paging flag written during paint is read by the next key press.
 */
package Prenoms;

import javax.microedition.lcdui.Graphics;

public final class ListPainter {
    /**
     * Start of the 2000 ms wait in state 0, compared against in update.
     */
    private long stateStartTime = 0;
    /**
     * Stamped when state 0 ends; state 1 stays until progress reaches 100 and more than 2000 ms
     * have passed since this stamp, and while it is still 0 only the progress test matters.
     */
    private long stateChangeTime = 0;
    /**
     * Screen code read by update, paint and handleKey: 1 loading, 2 language list, 3 sound prompt,
     * 4 title, 12 alphabet loading, 5 main menu, 7, 10 and 11 text pages, 8 options, 9 quit
     * confirmation.
     */
    public int state = 1;
    /**
     * Loading percentage; grows by 5 per tick in state 1 and selects the step runLoadingStep
     * performs.
     */
    private int progress = 0;
    /**
     * Cycles through 2, 4, ..., 26 in advanceAnimation.
     */
    private int animTick = 0;
    /**
     * Ticks spent in state 4, driving the blinking prompt in drawLogo; cleared in state 5.
     */
    private int idleTicks = 0;

    private MainScreen game;
    private Settings settings;
    private TextRenderer textRenderer;
    private ScreenRenderer uiFrames;
    private ResourceManager resources;
    private MidiPlayer music;

    /**
     * Highlighted index into sequence on the main menu.
     */
    private int selectedSlot = 0;
    /**
     * Main menu entries as string ids, built by initSequence; each byte is both the label index
     * for getString and the action code in handleKey.
     */
    private byte[] sequence;

    /**
     * Highlighted index into menuItems; reset to 0 when leaving the options menu.
     */
    private int menuIndex = 0;
    /**
     * Options entries, language and sound toggle, built only when more than one language file
     * exists.
     */
    private byte[] menuItems;

    public ListPainter(MainScreen game, Settings settings, TextRenderer textRenderer,
                       ScreenRenderer uiFrames, ResourceManager resources,
                       MidiPlayer music) {
        this.game = game;
        this.settings = settings;
        this.textRenderer = textRenderer;
        this.uiFrames = uiFrames;
        this.resources = resources;
        this.music = music;
        // Loaded up front because drawLoadingBar draws the logo from the first state-1 paint.
        this.resources.loadImage(ResourceManager.logoIndex);
    }

    /**
     * Called once per tick. In state 1 a step that throws is caught before progress grows, so the
     * same step runs again on the next tick.
     */
    public final void update() {
        try {
            switch (this.state) {
                case 0:
                    // The logo phase ends once more than 2000 ms have passed since stateStartTime.
                    if (System.currentTimeMillis() - this.stateStartTime > 2000) {
                        this.state = 1;
                        // Stamping the switch keeps the loading screen up for at least 2000 ms.
                        this.stateChangeTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                case 1:
                    // The step runs before progress grows, so steps fire at 0, 5, 10 and onward
                    // and 100 is reached after twenty ticks; progress keeps rising past 100 while
                    // the time test holds state 1.
                    runLoadingStep();
                    this.progress += 5;
                    advanceAnimation();
                    if (this.progress >= 100 && System.currentTimeMillis() - this.stateChangeTime > 2000) {
                        // game.active is set by the progress-10 step when several languages exist
                        // and no saved record does; such a first run goes to the language list,
                        // any other to the sound prompt.
                        if (this.game.active) {
                            this.state = 2;
                        } else {
                            this.state = 3;
                        }
                        return;
                    }
                    return;
                case 2:
                    return;
                case 4:
                    // Counted on every title-screen tick so the prompt blinks; the logo is
                    // released and the menu rebuilt on each of these ticks, which picks up the
                    // current sound setting.
                    this.idleTicks++;
                    this.resources.releaseImage(ResourceManager.logoIndex);
                    initSequence();
                    return;
                case 12:
                    // paused is held true only while the two alphabet tables below are loaded, so
                    // the animation thread keeps running; it is cleared again before the main menu.
                    MainScreen.game.paused = true;
                    // Queues a repaint so the state-12 screen is requested before the alphabet
                    // loads below.
                    GameHost.canvas.repaint();
                    // A new AnimationThread starts each time state 12 runs; update leaves state 12
                    // in the same call, so this happens once per entry from the title screen.
                    MainScreen.game.worker = new AnimationThread(MainScreen.game);
                    MainScreen.game.worker.start();
                    MainScreen.game.loadAlphabet(0);
                    MainScreen.game.loadAlphabet(1);
                    if (this.sequence.length > 6) {
                        this.selectedSlot = 1;
                    }
                    MainScreen.game.paused = false;
                    this.state = 5;
                    return;
                case 5:
                    // On the main menu the title blink counter is cleared and the splash image
                    // released on every tick.
                    if (this.idleTicks != 0) {
                        this.idleTicks = 0;
                    }
                    this.resources.releaseImage(ResourceManager.splashIndex);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Draws the current state's screen. States 0 and 1 fill the whole 240x320 area themselves, so
     * only the other states get the shared background first; exceptions are dropped, leaving
     * whatever was drawn so far.
     */
    public final void paint(Graphics g) {
        try {
            if (this.state != 0 && this.state != 1) {
                this.uiFrames.drawBackground(g);
            }
            switch (this.state) {
                case 0:
                    this.textRenderer.drawText(g, "LOGO SCREEN", 120, 40, 2, 1);
                    return;
                case 1:
                    drawLoadingBar(g, this.progress);
                    return;
                case 2:
                    // On first run the language at the cursor is loaded on every repaint, so the
                    // labels switch as the cursor moves, before anything is saved.
                    if (this.game.active) {
                        this.resources.loadLanguage(this.resources.fileIds[this.languageCursor]);
                    }
                    this.uiFrames.drawDialogFrame(g, 13, 186);
                    this.uiFrames.drawListItem(g, 1, 15, 0);
                    drawStringRow(g, this.resources.fileLabels, this.resources.fileCount, this.languageCursor, 10, 13);
                    // The two corner-sprite calls differ in their fourth and last arguments,
                    // matching handleKey, which accepts -7 here only when game.active is false.
                    if (this.game.active) {
                        ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), true, false, (byte) 0, (byte) 1);
                        return;
                    } else {
                        ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 2);
                        return;
                    }
                case 3:
                    this.uiFrames.drawListItem(g, 2, 1, 1);
                    ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 1);
                    return;
                case 4:
                    drawLogo(g);
                    return;
                case 5:
                    ScreenRenderer.drawImage(g, this.resources.getImage(ResourceManager.bigTitleIndex), 0, 0, 0);
                    // Six rows with gap 10 and yOffset -50 centre the column on y 210, 50 px below
                    // the screen middle.
                    drawItemRow(g, this.sequence, this.selectedSlot, 10, -50, 6, 0);
                    ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), true, false, (byte) 0, (byte) 1);
                    return;
                default:
                    return;
                case 7:
                    this.uiFrames.drawListItem(g, 1, 10, 5);
                    this.uiFrames.drawDialogFrame(g, 13, 186);
                    // Mode 3 appends PrenomsMidlet.getGmgProperty() to line 1. Mode 1 (state 10)
                    // appends the version to line 0. Mode 2 (state 11) draws plain lines.
                    drawPagedList(g, this.currentPage, this.textRenderer.splitText(this.resources.getString(39)), 0, 13, 5, 186, 3);
                    ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), false, true, (byte) 0, (byte) 2);
                    return;
                case 8:
                    this.uiFrames.drawListItem(g, 1, 8, 6);
                    // Mode 1 gives the selected option the blue button, with every entry of
                    // menuItems shown.
                    drawItemRow(g, this.menuItems, this.menuIndex, 5, 0, this.menuItems.length, 1);
                    ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 2);
                    return;
                case 9:
                    this.uiFrames.drawListItem(g, 2, 19, 3);
                    ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), true, true, (byte) 0, (byte) 1);
                    return;
                case 10:
                    this.uiFrames.drawDialogFrame(g, 13, 186);
                    this.uiFrames.drawListItem(g, 1, 7, 8);
                    ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), false, true, (byte) 0, (byte) 2);
                    // Text of string 33 in mode 1, so the version is appended to its first line.
                    drawPagedList(g, this.currentPage, this.textRenderer.splitText(this.resources.getString(33)), 0, 13, 5, 186, 1);
                    return;
                case 11:
                    this.uiFrames.drawDialogFrame(g, 13, 186);
                    this.uiFrames.drawListItem(g, 1, 6, 7);
                    ScreenRenderer.drawCornerSprites(g, this.resources.getImage(ResourceManager.softkeysIndex), false, true, (byte) 0, (byte) 2);
                    // Text of string 34 in mode 2, drawn as plain lines.
                    drawPagedList(g, this.currentPage, this.textRenderer.splitText(this.resources.getString(34)), 0, 13, 5, 186, 2);
                    return;
                case 12:
                    this.uiFrames.drawListItem(g, 2, 0, 9);
                    return;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Key codes 50 and -1 move up, 56 and -2 move down, -6, -5 and 53 confirm, and -7 goes back;
     * 50, 53 and 56 are the Canvas codes for the 2, 5 and 8 keys. Changes show on the next paint.
     */
    public final void handleKey(int key) {
        switch (this.state) {
            case 2:
                if (key == 50 || key == -1) {
                    // Adding fileCount before the modulo keeps the result non-negative: with 3
                    // files, cursor 0 goes to (0 - 1 + 3) % 3 = 2.
                    this.languageCursor = (this.languageCursor - 1 + this.resources.fileCount) % this.resources.fileCount;
                }
                if (key == 56 || key == -2) {
                    this.languageCursor = (this.languageCursor + 1) % this.resources.fileCount;
                }
                // Confirming on first run goes on to the sound prompt and clears game.active;
                // otherwise it returns to the options menu when there is one, else to the main
                // menu.
                if (key == -6 || key == -5 || key == 53) {
                    if (this.game.active) {
                        this.state = 3;
                        this.game.active = false;
                    } else if (this.menuItems.length > 1) {
                        this.state = 8;
                    } else {
                        this.state = 5;
                    }
                    // The choice is loaded and stored under "langue" as the file id, not the
                    // cursor, then written out at once so the next start's progress-10 step finds
                    // a record and skips the list.
                    this.resources.loadLanguage(this.resources.fileIds[this.languageCursor]);
                    this.settings.setValue("langue", String.valueOf(this.resources.fileIds[this.languageCursor]));
                    try {
                        this.settings.saveRecords();
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                }
                // Backing out is refused on first run, so a language must be confirmed then.
                if (key == -7 && !this.game.active) {
                    if (this.menuItems.length > 1) {
                        this.state = 8;
                        return;
                    } else {
                        this.state = 5;
                        return;
                    }
                }
                return;
            case 3:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // Confirm turns music on and -7 turns it off; both lead to the title
                        // screen.
                        this.music.musicEnabled = true;
                        MainScreen.soundOn = true;
                        this.state = 4;
                        return;
                    default:
                        return;
                    case -7:
                        this.music.musicEnabled = false;
                        MainScreen.soundOn = false;
                        this.state = 4;
                        return;
                }
            case 4:
                // Only key 53 leaves the title screen, handing over to state 12, which loads the
                // alphabets.
                if (key == 53) {
                    this.state = 12;
                    return;
                }
                return;
            case 5:
                if (key == 50 || key == -1) {
                    // With exactly six entries the highlight moves and wraps; with any other count
                    // the array itself is rotated and the highlight stays in its slot.
                    if (6 == this.sequence.length) {
                        this.selectedSlot = (this.selectedSlot - 1 + this.sequence.length) % this.sequence.length;
                    } else {
                        this.sequence = rotateLeft(this.sequence);
                    }
                }
                if (key == 56 || key == -2) {
                    if (6 == this.sequence.length) {
                        this.selectedSlot = (this.selectedSlot + 1) % this.sequence.length;
                    } else {
                        this.sequence = rotateRight(this.sequence);
                    }
                }
                if (key == -6 || key == -5 || key == 53) {
                    // The entry's byte is its action code: 5 switches to game screen 1, 6, 7 and
                    // 10 open text pages at page 0, 8 the options menu, 9 the quit prompt, 15 the
                    // language list, and 16 or 17 toggle sound.
                    switch (this.sequence[this.selectedSlot]) {
                        case 5:
                            this.game.screen = 1;
                            return;
                        case 6:
                            this.currentPage = 0;
                            this.state = 11;
                            return;
                        case 7:
                            this.currentPage = 0;
                            this.state = 10;
                            return;
                        case 8:
                            this.state = 8;
                            return;
                        case 9:
                            this.state = 9;
                            return;
                        case 10:
                            this.currentPage = 0;
                            this.state = 7;
                            return;
                        default:
                            return;
                        case 15:
                            this.state = 2;
                            return;
                        case 16:
                        case 17:
                            // The toggle rewrites its own byte between 16 and 17, so the label
                            // drawn follows the setting; turning sound off also stops the music.
                            if (MainScreen.soundOn) {
                                this.music.musicEnabled = false;
                                MainScreen.soundOn = false;
                                this.music.stop();
                                this.sequence[this.selectedSlot] = 17;
                                return;
                            } else {
                                this.music.musicEnabled = true;
                                MainScreen.soundOn = true;
                                this.sequence[this.selectedSlot] = 16;
                                return;
                            }
                    }
                }
                return;
            case 9:
                // -7 returns to the main menu, while a confirm key only sets MainScreen.quitting.
                if (key == -7) {
                    this.state = 5;
                    return;
                } else if (key == -6 || key == -5 || key == 53) {
                    MainScreen.quitting = true;
                    return;
                } else {
                    return;
                }
            case 7:
                // Paging is bounded below by page 0 and above by hasMorePages, as set by the most
                // recent drawPagedList call.
                if ((key == 50 || key == -1) && this.currentPage > 0) {
                    this.currentPage--;
                }
                if ((key == 56 || key == -2) && this.hasMorePages) {
                    this.currentPage++;
                }
                if (key == -7) {
                    this.state = 5;
                    return;
                }
                return;
            case 8:
                if (key == 50 || key == -1) {
                    this.menuIndex = (this.menuIndex - 1 + this.menuItems.length) % this.menuItems.length;
                }
                if (key == 56 || key == -2) {
                    this.menuIndex = (this.menuIndex + 1) % this.menuItems.length;
                }
                if (key == -6 || key == -5 || key == 53) {
                    // Same toggle as on the main menu; after the break the -7 check runs, which no
                    // confirm key matches.
                    switch (this.menuItems[this.menuIndex]) {
                        case 15:
                            this.state = 2;
                            break;
                        case 16:
                        case 17:
                            if (MainScreen.soundOn) {
                                this.music.musicEnabled = false;
                                MainScreen.soundOn = false;
                                this.music.stop();
                                this.menuItems[this.menuIndex] = 17;
                                break;
                            } else {
                                this.music.musicEnabled = true;
                                MainScreen.soundOn = true;
                                this.menuItems[this.menuIndex] = 16;
                                break;
                            }
                    }
                }
                if (key == -7) {
                    this.state = 5;
                    // Resetting menuIndex makes the options menu open on its first row next time.
                    this.menuIndex = 0;
                    return;
                }
                return;
            case 10:
                if ((key == 50 || key == -1) && this.currentPage > 0) {
                    this.currentPage--;
                }
                if ((key == 56 || key == -2) && this.hasMorePages) {
                    this.currentPage++;
                    System.out.println("currentPage : " + this.currentPage);
                }
                if (key == -7) {
                    this.state = 5;
                    return;
                }
                return;
            case 11:
                if ((key == 50 || key == -1) && this.currentPage > 0) {
                    this.currentPage--;
                }
                if ((key == 56 || key == -2) && this.hasMorePages) {
                    this.currentPage++;
                }
                if (key == -7) {
                    this.state = 5;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Shifts every element one place toward the end and moves the last to the front, in place: [a,
     * b, c] becomes [c, a, b], and the same array is returned. Up keys use it, bringing the entry
     * above into the fixed highlight slot; an empty array would throw.
     */
    private static byte[] rotateLeft(byte[] arr) {
        byte temp = arr[arr.length - 1];
        for (int i = arr.length - 1; i > 0; i--) {
            arr[i] = arr[i - 1];
        }
        arr[0] = temp;
        return arr;
    }

    /**
     * The inverse shift, in place: [a, b, c] becomes [b, c, a]; down keys use it.
     */
    private static byte[] rotateRight(byte[] arr) {
        byte temp = arr[0];
        for (int i = 0; i < arr.length - 1; i++) {
            arr[i] = arr[i + 1];
        }
        arr[arr.length - 1] = temp;
        return arr;
    }

    /**
     * Builds the menus as string ids. With several language files the main menu gets an options
     * entry, 8, and the language and sound items move to menuItems; with one file the sound toggle
     * takes index 2 of the main menu. The sound entry is 16 when sound is on and 17 when off.
     */
    private void initSequence() {
        try {
            if (this.resources.fileCount > 1) {
                this.sequence = new byte[6];
                this.sequence[0] = 5;
                this.sequence[1] = 10;
                this.sequence[2] = 8;
                this.sequence[3] = 6;
                this.sequence[4] = 7;
                this.sequence[5] = 9;
                this.menuItems = new byte[2];
                this.menuItems[0] = 15;
                if (MainScreen.soundOn) {
                    this.menuItems[1] = 16;
                } else {
                    this.menuItems[1] = 17;
                }
                if (this.sequence.length > 6) {
                    rotateLeft(this.sequence);
                    return;
                }
                return;
            }
            this.sequence = new byte[6];
            this.sequence[0] = 5;
            this.sequence[1] = 10;
            if (MainScreen.soundOn) {
                this.sequence[2] = 16;
            } else {
                this.sequence[2] = 17;
            }
            this.sequence[3] = 6;
            this.sequence[4] = 7;
            this.sequence[5] = 9;
            if (this.sequence.length > 6) {
                rotateLeft(this.sequence);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws a highlight bar behind text centred on x 120: two end caps from the digit image sit
     * just outside the text edges, shifted by buttonOffsets, then a 21 px body with a 6 px strip
     * below. Mode 0 uses a pink body, mode 1 a blue one, any other mode draws nothing. centerY is
     * the body's top edge, while the caps are vertically centred on it plus their offset.
     */
    private void drawButton(Graphics g, int centerY, int textWidth, int mode) {
        if (mode == 0) {
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.digitIndex),
                    FontData.buttonRegions[0][0], FontData.buttonRegions[0][1], FontData.buttonRegions[0][2], FontData.buttonRegions[0][3], 0,
                    120 - (textWidth >> 1) + 1 - FontData.buttonOffsets[0][0][0], centerY + FontData.buttonOffsets[0][0][1], Graphics.RIGHT | Graphics.VCENTER);
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.digitIndex),
                    FontData.buttonRegions[1][0], FontData.buttonRegions[1][1], FontData.buttonRegions[1][2], FontData.buttonRegions[1][3], 0,
                    120 + (textWidth >> 1) - 1 + FontData.buttonOffsets[0][1][0],
                    centerY + FontData.buttonOffsets[0][1][1], Graphics.LEFT | Graphics.VCENTER);
            g.setColor(223, 113, 198);
            // (240 - w) >> 1 centres the body horizontally: for w 80 it spans x 80 to 160.
            g.fillRect((240 - textWidth) >> 1, centerY, textWidth, 21);
            g.setColor(10, 67, 133);
            g.fillRect((240 - textWidth) >> 1, centerY + 21,
                    textWidth, 6);
        } else if (mode == 1) {
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.digitIndex),
                    FontData.buttonRegions[2][0], FontData.buttonRegions[2][1], FontData.buttonRegions[2][2], FontData.buttonRegions[2][3], 0,
                    120 - (textWidth >> 1) + 1 - FontData.buttonOffsets[1][0][0], centerY + FontData.buttonOffsets[1][0][1], Graphics.RIGHT | Graphics.VCENTER);
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.digitIndex),
                    FontData.buttonRegions[3][0], FontData.buttonRegions[3][1], FontData.buttonRegions[3][2], FontData.buttonRegions[3][3], 0,
                    120 + (textWidth >> 1) - 1 + FontData.buttonOffsets[1][1][0],
                    centerY + FontData.buttonOffsets[1][1][1], Graphics.LEFT | Graphics.VCENTER);
            g.setColor(74, 178, 255);
            g.fillRect((240 - textWidth) >> 1, centerY, textWidth, 21);
            g.setColor(10, 67, 133);
            g.fillRect((240 - textWidth) >> 1, centerY + 21,
                    textWidth, 6);
        }
    }

    /**
     * Lays out itemCount labels in a column centred on y 160 - yOffset, row i at startY + i *
     * (rowHeight + gap); the selected row gets drawButton and larger text. With a 20 px font, 6
     * items, gap 10 and yOffset -50: totalHeight = 120 + 58 = 178 and startY = 210 - 89 = 121.
     */
    private void drawItemRow(Graphics g, byte[] items, int selectedIndex, int gap, int yOffset, int itemCount, int mode) {
        int rowHeight = TextRenderer.getFontHeight(1);
        int totalHeight = (rowHeight * itemCount) + (itemCount * gap - 2);
        int startY = 160 - yOffset - (totalHeight / 2);

        for (int i = 0; i < itemCount; i++) {
            if (i == selectedIndex) {
                if (mode == 0) {
                    // Width is measured in the same style the label is drawn in, so the button
                    // body matches the text.
                    int textWidth = TextRenderer.measureWidth(this.resources.getString(items[i]), 3);
                    drawButton(g, startY + i * gap + i * rowHeight, textWidth, mode);
                    this.textRenderer.drawText(g, this.resources.getString(items[i]),
                            (240 - TextRenderer.measureWidth(this.resources.getString(items[i]), 3)) >> 1,
                            startY + i * gap + i * rowHeight, 4, 3);
                } else if (mode == 1) {
                    int textWidth = TextRenderer.measureWidth(this.resources.getString(items[i]), 2);
                    drawButton(g, startY + i * gap + i * rowHeight, textWidth, mode);
                    this.textRenderer.drawText(g, this.resources.getString(items[i]),
                            (240 - TextRenderer.measureWidth(this.resources.getString(items[i]), 2)) >> 1,
                            startY + i * gap + i * rowHeight, 4, 2);
                }
            } else {
                this.textRenderer.drawText(g, this.resources.getString(items[i]),
                        (240 - TextRenderer.measureWidth(this.resources.getString(items[i]), 1)) >> 1,
                        startY + i * gap + i * rowHeight, 4, 1);
            }
        }

        // Scroll arrows when not every item fits
        if (itemCount < items.length) {
            // The up arrow ends at the column top and the down arrow starts at its end.
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.frameIndex),
                    FontData.frameRegions[4][0], FontData.frameRegions[4][1], FontData.frameRegions[4][2], FontData.frameRegions[4][3], 0,
                    120, startY, Graphics.HCENTER | Graphics.BOTTOM);
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.frameIndex),
                    FontData.frameRegions[5][0], FontData.frameRegions[5][1], FontData.frameRegions[5][2], FontData.frameRegions[5][3], 0,
                    120, startY + totalHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Page index shared by states 7, 10 and 11; the main-menu action opening each resets it to 0.
     */
    public int currentPage = 0;

    // Draws one page of text lines; the last entry of lines is never shown
    public final void drawPagedList(Graphics g, int page, String[] lines, int extraLineSpacing,
                              int yOffset, int linesPerPage, int arrowSpacing, int mode) {
        int endIndex = page * linesPerPage + linesPerPage;
        if (endIndex > lines.length - 1) {
            endIndex = lines.length - 1;
        }

        int linesToDraw = endIndex - page * linesPerPage;
        int rowHeight = TextRenderer.getFontHeight(1);
        // The visible block is centred on y 160 + yOffset, and each row is placed at its middle,
        // hence the added rowHeight / 2 below.
        int startY = 160 + yOffset
                - (linesToDraw * rowHeight + (linesToDraw - 2) * extraLineSpacing) / 2;

        int drawIndex = 0;
        // Checks use absolute line indexes, so the style-4 first line of modes 0 and 4, mode 1's
        // version and mode 3's suffix appear only on the page holding that line. Mode 0 and the
        // fallback skip null lines; modes 1, 3 and 4 pass them on unchecked.
        for (int i = page * linesPerPage; i < lines.length - 1 && i < page * linesPerPage + linesPerPage; i++) {
            if (mode == 0) {
                if (i == 0) {
                    if (lines[i] != null) {
                        this.textRenderer.drawText(g, lines[i], 120,
                                startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 4);
                    }
                } else if (lines[i] != null) {
                    this.textRenderer.drawText(g, lines[i], 120,
                            startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 1);
                }
            } else if (mode == 4) {
                if (i == 0) {
                    this.textRenderer.drawText(g, lines[i], 120,
                            startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 4);
                } else {
                    this.textRenderer.drawText(g, lines[i], 120,
                            startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 1);
                }
            } else if (mode == 3) {
                if (i == 1) {
                    this.textRenderer.drawText(g, lines[i] + PrenomsMidlet.getGmgProperty(),
                            120,
                            startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 1);
                } else {
                    this.textRenderer.drawText(g, lines[i], 120,
                            startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 1);
                }
            } else if (mode == 1) {
                if (i == 0) {
                    this.textRenderer.drawText(g, lines[i] + " " + PrenomsMidlet.getVersion(),
                            120,
                            startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 1);
                } else {
                    this.textRenderer.drawText(g, lines[i], 120,
                            startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 1);
                }
            } else if (lines[i] != null) {
                this.textRenderer.drawText(g, lines[i], 120,
                        startY + drawIndex * extraLineSpacing + drawIndex * rowHeight + rowHeight / 2, 2, 1);
            }
            drawIndex++;
        }

        // Arrows sit arrowSpacing apart around the block centre; callers pass 13 and 186, the same
        // numbers given to drawDialogFrame.
        if (page > 0) {
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.frameIndex),
                    FontData.frameRegions[4][0], FontData.frameRegions[4][1], FontData.frameRegions[4][2], FontData.frameRegions[4][3], 0,
                    120,
                    160 + yOffset - arrowSpacing / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (page < (lines.length - 2) / linesPerPage) {
            ScreenRenderer.drawRegion(g, this.resources.getImage(ResourceManager.frameIndex),
                    FontData.frameRegions[5][0], FontData.frameRegions[5][1], FontData.frameRegions[5][2], FontData.frameRegions[5][3], 0,
                    120,
                    160 + yOffset + arrowSpacing / 2, Graphics.HCENTER | Graphics.VCENTER);
            // This flag is the only link from painting to paging: handleKey lets down keys advance
            // only while it is true.
            this.hasMorePages = true;
        } else {
            this.hasMorePages = false;
        }
    }

    public boolean hasMorePages = false;

    /**
     * Index into resources.fileIds and fileLabels for the language list, kept between visits.
     */
    public int languageCursor = 0;

    /**
     * Like drawItemRow but for plain strings, centred on y 160 + yOffset and always using the
     * mode-0 button; here the gap term uses itemCount - 2 gaps.
     */
    private void drawStringRow(Graphics g, String[] items, int itemCount,
                               int selectedIndex, int gap, int yOffset) {
        int rowHeight = TextRenderer.getFontHeight(1);
        int totalHeight = (rowHeight * itemCount) + ((itemCount - 2) * gap);
        int startY = 160 + yOffset - (totalHeight / 2);

        for (int i = 0; i < itemCount; i++) {
            if (i == selectedIndex) {
                int textWidth = TextRenderer.measureWidth(items[i], 3);
                drawButton(g, startY + i * gap + i * rowHeight, textWidth, 0);
                this.textRenderer.drawText(g, items[i], 120,
                        startY + i * gap + i * rowHeight, 1, 3);
            } else {
                this.textRenderer.drawText(g, items[i], 120,
                        startY + i * gap + i * rowHeight, 1, 1);
            }
        }
    }

    /**
     * Runs the loading job tied to the current percentage; 0, 30, 35 and values with no case do
     * nothing. The step at 10 also decides the first-run flag from whether the settings store
     * holds any record.
     */
    private void runLoadingStep() {
        switch (this.progress) {
            case 0:
                break;
            case 10:
                this.resources.loadCharMap();
                if (this.resources.fileCount > 1) {
                    int recordCount = 0;
                    try {
                        recordCount = this.settings.getRecordCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any saved record means a language was chosen before, so its stored id is
                    // reloaded and the list skipped; an empty store starts on language 0 with
                    // game.active true.
                    if (recordCount >= 1) {
                        this.resources.loadLanguage(Integer.parseInt(this.settings.getValue("langue")));
                        this.game.active = false;
                    } else {
                        this.resources.loadLanguage(0);
                        this.game.active = true;
                    }
                } else {
                    this.resources.loadLanguage(0);
                    this.game.active = false;
                }
                MainScreen.game.loadNames(0);
                return;
            case 15:
                MainScreen.game.loadNames(1);
                return;
            case 20:
                MainScreen.game.loadIndex(0);
                return;
            case 25:
                MainScreen.game.loadIndex(1);
                return;
            case 30:
                break;
            case 35:
                break;
            case 40:
                this.resources.loadImage(ResourceManager.searchIndex);
                this.resources.loadImage(ResourceManager.optionsIndex);
                return;
            case 50:
                this.resources.loadImage(ResourceManager.frameIndex);
                this.resources.loadImage(ResourceManager.digitIndex);
                return;
            case 60:
                this.resources.loadImage(ResourceManager.titleBarIndex);
                if (this.resources.getImage(ResourceManager.titleBarIndex) != null) {
                    // Number of image widths needed to span the 240 px screen, plus one for the
                    // remainder: a 32 px wide image gives 240 / 32 + 1 = 8. Skipped when the image
                    // did not load.
                    ScreenRenderer.itemCount = (240
                            / this.resources.getImageWidth(ResourceManager.titleBarIndex)) + 1;
                    return;
                }
                return;
            case 70:
                this.resources.loadImage(ResourceManager.fondIndex);
                if (this.resources.getImage(ResourceManager.fondIndex) != null) {
                    // Same count for the fond image, kept in ScreenRenderer.rowCount.
                    ScreenRenderer.rowCount = (240
                            / this.resources.getImageWidth(ResourceManager.fondIndex)) + 1;
                    return;
                }
                return;
            case 80:
                this.resources.loadImage(ResourceManager.softkeysIndex);
                this.resources.loadImage(ResourceManager.casesIndex);
                return;
            default:
                return;
        }
    }

    /**
     * Centres the logo on the 240x320 screen over a full-screen fill, then whites out the
     * unfinished part of a 153 px track 4 px in from the logo's left and 148 px down. At 40
     * percent 153 * 40 / 100 = 61 px are done, so the white strip starts at drawX + 65 and is 92
     * px wide; at 100 its width is 0.
     */
    private void drawLoadingBar(Graphics g, int percent) {
        int drawX = (240 - this.resources.getImageWidth(ResourceManager.logoIndex)) >> 1;
        int drawY = (320 - this.resources.getImageHeight(ResourceManager.logoIndex)) >> 1;
        this.resources.getImageWidth(ResourceManager.logoIndex);
        this.resources.getImageHeight(ResourceManager.logoIndex);
        this.resources.getImageHeight(ResourceManager.logoIndex);
        g.setColor(9970268);
        g.fillRect(0, 0, 240, 320);
        ScreenRenderer.drawImage(g, this.resources.getImage(ResourceManager.logoIndex), drawX, drawY, Graphics.TOP | Graphics.LEFT);
        g.setColor(16777215);
        int fillWidth = 153 - (153 * percent / 100);
        g.fillRect(drawX + 4 + (153 - fillWidth), drawY + 148, fillWidth, 2);
    }

    private void advanceAnimation() {
        // Resets after passing 25, so values run 2, 4, ..., 26 and then 2 again.
        if (this.animTick > 25) {
            this.animTick = 0;
        }
        this.animTick += 2;
    }

    private void drawLogo(Graphics g) {
        ScreenRenderer.drawImage(g, this.resources.getImage(ResourceManager.bigTitleIndex), 0, 0, 0);
        // Anchored BOTTOM|LEFT at y 320, the splash sits on the bottom edge.
        ScreenRenderer.drawImage(g, this.resources.getImage(ResourceManager.splashIndex),
                0, 320, Graphics.BOTTOM | Graphics.LEFT);
        // Blinking prompt
        if (this.idleTicks % 10 >= 3) {
            // Shown while idleTicks % 10 is 3 to 9, so hidden for 3 of every 10 ticks counted in
            // state 4.
            this.textRenderer.drawText(g, this.resources.getString(4),
                    120, 305, 2, 1);
        }
    }
}
