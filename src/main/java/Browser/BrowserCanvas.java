/*
 * Shows a parsed page and turns key presses into selection and scrolling on its PageLayout. load
 * must run before loadContent, because the layout reads the Navigator through getApp while it
 * parses. loadContent must run before the first paint or key press, since both use the layout
 * without a null check.
 */
package Browser;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import Base.Navigator;
import Base.Screen;

public class BrowserCanvas extends Canvas implements Screen, CommandListener {
	private Navigator app;
	private Screen previousScreen;
	private Command backCommand;
	private PageLayout pageLayout;
	public Main list;

	public void loadContent(String content, Font font) throws Exception {
		pageLayout = new PageLayout(this, content, font);
	}

	public BrowserCanvas(Main list) {
		this.list = list;
	}

	public Navigator getApp() {
		return app;
	}

	public void load(Navigator app, Stack args) {
		this.app = app;
		backCommand = new Command(app.getString("InfoNU-Back"),
				Command.SCREEN, 0);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public String getMenuTitle() {
		return "";
	}

	/**
	 * Remembers the caller so Back can return to it; the previous state object is not kept.
	 */
	public void show(Screen previous, Object prevState) {
		previousScreen = previous;
	}

	public void close() {
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(list.backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(list.textColor);
		pageLayout.paint(g);
	}

	public void keyPressed(int key) {
		int action = getGameAction(key);
		// Up and down move the selection or scroll, right fires, left blurs, and any other key,
		// fire included, focuses the selected link.
		switch (action) {
		case UP:
			pageLayout.selectPrevious();
			break;
		case DOWN:
			pageLayout.selectNext();
			break;
		case RIGHT:
			pageLayout.fireSelected();
			break;
		case LEFT:
			pageLayout.blurSelected();
			break;
		default:
			pageLayout.focusSelected();
			break;
		}
		// Each key press repaints, since every branch may change the selection or item positions.
		repaint();
	}

	public void commandAction(Command cmd, Displayable s) {
		if (cmd == backCommand) {
			app.setScreen(previousScreen, null);
			return;
		}
	}
}
