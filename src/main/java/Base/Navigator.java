package Base;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class Navigator {

	private INMIDlet app;

	private Screen current;

	public Navigator(INMIDlet app) {
		this.app = app;
	}

	/**
	 * Builds the start screen from the InfoNU-Conf setting. With advanced set, the About alert is
	 * layered on top of that screen.
	 */
	public void showInfo(boolean advanced) {
	    Screen start = parseScreen(this,getString("InfoNU-Conf"));
	    // A config that builds no screen leaves only parseScreen's alert.
	    if (start != null)
	        setScreen(start,null);
		if (advanced)
		    showAlert("About InfoNU", "InfoNU Client Software Version 3.0.4. Copyright (c) 2005 By Sample Software (www.samplesoftware.example). InfoNU is a registered trademark of Sample Software AB.", null, null);
	}

	public String getString(String key) {
		return app.getSetting(key);
	}

	public void exit() {
		app.exit();
	}

	public void showAlert(String title, String message, Image icon, AlertType type) {
		final Alert a = new Alert(title, message, icon, type);
		a.setTimeout(Alert.FOREVER);
		// setCurrent may take effect later, so the alert waits in the same queue and comes on top of
		// a screen set just before it.
		app.display.callSerially(new Runnable() {
			public void run() {
				// When the alert is dismissed, the display goes back to the current screen, so current
				// must be set before this call. Before any screen, it goes back to what the display shows.
				if (current == null)
					app.display.setCurrent(a);
				else
					app.display.setCurrent(a, (Displayable) current);
			}
		});
	}

	public void setScreen(Screen s, Object callbackData) {
		if (current!=null)
			current.close();
		// The new screen receives the outgoing one as previous, so it can remember where to
		// return.
		s.show(current, callbackData);
		current = s;
		app.display.setCurrent((Displayable)current);
	}

	/**
	 * The config is a tab-separated list. 'text' tokens push text without their quotes; other
	 * tokens are class names. Each class is instantiated and its load() pops arguments off the
	 * stack. Tokens run bottom-up, and the last screen built is returned.
	 */
	public Screen parseScreen(Navigator navigator, String config) {
		try {
			Screen screen = null;
			// A trailing tab makes the loop also pick up the final token.
			config += "\t";
			int pos = 0;
			int eot;
			Stack stack = new Stack();
			while ((eot = config.indexOf('\t', pos)) != -1) {
				String token = config.substring(pos, eot);
				pos = eot+1;
				// An empty token throws StringIndexOutOfBoundsException here, which the outer
				// catch turns into an alert and a null result.
				if (token.charAt(0)=='\'') {
					stack.push(token.substring(1,token.length()-1));
				} else {
					try {
						screen= (Screen)Class.forName(token).newInstance();
						screen.load(navigator,stack);
					} catch (ClassNotFoundException e) {
						showAlert("Exception", e.toString(), null, null);
					} catch (InstantiationException e) {
						showAlert("Exception", e.toString(), null, null);
					} catch (IllegalAccessException e) {
						showAlert("Exception", e.toString(), null, null);
					}
				}
			}
			return screen;
		} catch (Exception e) {
			showAlert("Exception", e.toString(), null, null);
		}
		return null;
	}

}
