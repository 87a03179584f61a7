/*
 * A splash screen driven by its own thread. It shows a configured image, waits while polling
 * volatile flags that key presses or commands set, and then either exits the app or opens the
 * start screen. If 9 was the last key pressed, it asks for the advanced start, which in Navigator
 * adds an about alert.
 */
package Base;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends Canvas implements CommandListener, Runnable {

	private INMIDlet app;
	private Image splash;
	private Command exitCommand;

	private Command continueCommand;

	private volatile boolean exitRequested;

	private volatile boolean continueRequested;

	private boolean nineKeyPressed;

	public SplashCanvas(INMIDlet app) {
		this.app = app;

		// If creating the image throws, splash stays null and no commands are added, so run skips
		// showing the canvas and waits only the final half second.
		try {
		    splash=Image.createImage(this.app.getSetting("InfoNU-Splash"));
		    exitCommand = new Command(this.app.getSetting("InfoNU-Exit"), Command.EXIT, 0);
		    continueCommand = new Command(this.app.getSetting("InfoNU-Cont"), Command.CANCEL, 0);
			
			this.addCommand(exitCommand);
			this.addCommand(continueCommand);
			this.setCommandListener(this);
		} catch (Exception e) {
			// signals error creating image
		}
		exitRequested = false;
		continueRequested = false;
	}

	/**
	 * Any key counts as a request to continue; only the last key pressed decides whether the
	 * advanced start is used.
	 */
	protected void keyPressed(int keyCode) {
		if (keyCode==Canvas.KEY_NUM9) {
		    nineKeyPressed = true;
		} else {
		    nineKeyPressed = false;
		}
		continueRequested = true;
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();

		// The screen is cleared to white before the image is drawn centered on it.
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, width, height);

		g.setColor(0x00000000);
		g.drawImage(splash, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == exitCommand)
			exitRequested = true;
		else if (c == continueCommand)
			continueRequested = true;
	}

	public void run() {
		try {
			if (splash != null) {
				app.display.setCurrent(this);
				// Fifty polls of 100 ms each allow at most about five seconds before the app
				// continues on its own.
				int count = 50;
				// The flags are written by the UI thread; being volatile, each poll here sees them.
				while (count > 0 && !(exitRequested || continueRequested)) {
					Thread.sleep(100);
					--count;
				}
			}
			// This extra half second pause also happens when there is no splash image or a request
			// ended the wait early.
			Thread.sleep(500);
			
			// When the wait times out with no request, the else branch runs and the start screen
			// opens with nineKeyPressed still false.
			if (exitRequested) {
				app.exit();
			} else {
				app.showStart(nineKeyPressed);
			}
		} catch (InterruptedException e) {
			// Do nothing
		}
	}

}
