/*
 * MIDlet entry point. startApp creates the Navigator and hands control to a SplashCanvas thread,
 * which later calls showStart or exit. getSetting passes each application property through
 * Base64Decoder.decode, so the Navigator and the screens receive decoded text.
 */
package Base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class INMIDlet extends MIDlet {
	public Display display;
	private Navigator navigator;

	public INMIDlet() {
		display = Display.getDisplay(this);
	}

	public void exit() {
		destroyApp(true);
	}

	public String getSetting(String key) {
		return Base64Decoder.decode(getAppProperty(key).getBytes());
	}

	public void showStart(boolean advanced) {
		navigator.showInfo(advanced);
	}

	protected void startApp() {
		// The navigator has to exist before the splash thread starts, because that thread ends by
		// calling showStart, which uses it.
		navigator = new Navigator(this);
		SplashCanvas splash = new SplashCanvas(this);
		new Thread(splash).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
