/*
 * Runs the game as a MIDlet. The constructor shows a Game canvas and stores static handles to the
 * MIDlet and its Display, and the platform's pause and start calls go to Game's static pause and
 * resume.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class MainMIDlet 
extends MIDlet
{

	public static MainMIDlet midlet;
	
	public static Display display;

	public Game game = new Game();
	
	public MainMIDlet() {
        display = Display.getDisplay( this );
        display.setCurrent( game );
        midlet = this;
	}
	
	public final void destroyApp( boolean arg0 )
			 {
		notifyDestroyed();
	}

	public final void pauseApp() {
		Game.pause();
	}

	public final void startApp()
			 {
		Game.resume();
	}

}
