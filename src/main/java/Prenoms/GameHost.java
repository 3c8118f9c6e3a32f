/*
 * Base for a game screen: the constructor stores the MIDlet and a new GameView on this host in
 * static fields, creates a SoundPlayer and shows the view, while subclasses supply key, pause,
 * render and tick handling.
 */
package Prenoms;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameHost {
    public static MIDlet midlet;
    public static GameView canvas;

    public GameHost(MIDlet midlet) {
        GameHost.midlet = midlet;
        GameHost.canvas = new GameView(this);
        new SoundPlayer();
        Display.getDisplay(GameHost.midlet).setCurrent(GameHost.canvas);
    }

    public abstract void handleKey(int keyCode);
    public abstract void handleRepeat(int keyCode);
    public abstract void pause();
    public abstract void render(Graphics g);
    public abstract void tick();
}
