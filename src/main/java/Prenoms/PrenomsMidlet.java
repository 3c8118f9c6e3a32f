/*
 * Entry point of the MIDlet. The first startApp builds the MainScreen, keeps the MIDlet-Version
 * and IP4U-GMG application properties in static fields for the getters, and starts the canvas.
 * quit runs destroyApp, which stops the canvas and drops the screen, before notifyDestroyed.
 */
package Prenoms;

import javax.microedition.midlet.MIDlet;

public class PrenomsMidlet extends MIDlet {
    public MainScreen game;
		
    public static String gmgProperty;
	public static String version;
		
	public void startApp() {
			
        // startApp runs again on resume after pauseApp, and this check keeps the screen and
        // properties from being rebuilt.
        if (this.game == null) {
            this.game = new MainScreen(this);
		
			this.version = new String( getAppProperty( "MIDlet-Version" ) );
			this.gmgProperty = new String( getAppProperty( "IP4U-GMG" ) );
			MainScreen.startCanvas();
		}
 	}
		
    public void pauseApp() {
    	this.game.music.muted = false;
	}

    public void destroyApp(boolean unconditional) {
        MainScreen.stopCanvas();
        this.game = null;
    }
		
    public final void quit() {
       	this.destroyApp(true);
        this.notifyDestroyed();
    }
			
	public static String getGmgProperty() {
		return gmgProperty;
	}
	
	public static String getVersion() {
		return version;
	}
}
