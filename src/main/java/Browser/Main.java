/*
 * A canvas that lists broadcast entries and opens them in a BrowserCanvas. load reads the title,
 * colors and broadcast id from the configuration stack, then builds the commands and the page. The
 * first show starts a thread that streams the broadcast through PageLoader, whose callbacks append
 * entries and repaint. Up and down move selectedIndex and scroll topIndex, using the last row that
 * drawItems managed to fit. Fire, right or Open load the selected entry's content into the page,
 * and left or Back return to the screen shown before. loader and loading are shared between
 * threads under this object's lock.
 */
package Browser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Base.Navigator;
import Base.Screen;
import parser.PageLoader;
import parser.ParseListener;

public class Main extends Canvas implements Screen, CommandListener, Runnable,
		ParseListener {

	/**
	 * The label is what the list shows; the content is what the page loads when the entry is
	 * opened.
	 */
	class Entry {
		public String label;

		public String content;

		public Entry(String label, String content) {
			this.label = label;
			this.content = content;
		}
	}

	private Navigator navigator;

	private String title;

	public int backgroundColor;

	public int textColor;

	public int highlightColor;

	public int borderColor;

	private final int step = 1;

	private Screen returnScreen;

	private Command backCommand;

	private Command cancelCommand;

	private Command refreshCommand;

	private Command openCommand;

	private Image selectionImage;

	private Vector items;

	private int selectedIndex;

	private int topIndex;

	/**
	 * Written by drawItems and read by the down key handler, so it reflects the most recent paint.
	 */
	private int lastVisibleIndex;

	private int imageX;

	private int lineY;

	private int lineHeight;

	private Font font;
	
	private BrowserCanvas page;

	private void loadSelectionImage() {
		try {
			selectionImage = Image.createImage("/img/selection.png");
		} catch (IOException ex) {
		}
	}

	private void addItem(String label, String content) {
		// The first entry added moves the selection off -1, so the selection stays -1 until items
		// exist.
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}
		Entry entry = new Entry(label, content);
		items.addElement(entry);
	}

	/**
	 * Does nothing while nothing has loaded (selectedIndex -1).
	 */
	private void openSelected() {
		if (selectedIndex == -1)
			return;
		Entry entry = (Entry) items.elementAt(selectedIndex);
		try {
			// The screen changes only if loadContent returns; if it throws, an alert shows the
			// exception message and the list stays.
			page.loadContent(entry.content, font);
			navigator.setScreen(page,null);
		} catch (Exception e) {
			navigator.showAlert("Parse Error", e.getMessage(),null,null);
		}
	}

	private void drawItems(Graphics g, int w, int h) {
		g.setFont(font);

		g.setColor(textColor);

		int y = lineY;
		int i = topIndex;

		while (true) {

			if (i >= items.size())
				break;

			// A row is drawn only if it fits completely. For example, with lineY 2, a line height
			// of 16 and h 50, rows start at 2 and 18, and the row at 34 stops because 34 + 16 is
			// not below 50.
			if (y + lineHeight >= h)
				break;

			Entry en = (Entry) items.elementAt(i);

			g.drawString(en.label, imageX, y, Graphics.LEFT | Graphics.TOP);

			// The selection image is vertically centered on its row at the left edge; labels start
			// at imageX so they don't overlap it.
			if (i == selectedIndex) {
				g.drawImage(selectionImage, 0, (y + (lineHeight / 2)),
						Graphics.LEFT | Graphics.VCENTER);
			}
			++i;
			y += lineHeight;
		}

		// When no row fits, this becomes topIndex - 1.
		lastVisibleIndex = i - 1;
	}

	private void startLoading() {
		// started is set before the thread starts and is never cleared, so only Refresh loads
		// again after the first show.
		started = true;
		items = new Vector();
		topIndex = 0;
		selectedIndex = -1;
		new Thread(this).start();
	}

	private synchronized void stopLoader() {
		// Runs under the same lock that run uses to publish loader, so it never sees a loader
		// without its loading flag.
		if (loading) {
			loader.stop();
		}
	}

	private void reload() {
		stopLoader();
		// Stops the current load, then clears the list and selection before a fresh thread reads
		// the broadcast again.
		startLoading();
	}

	private void goBack() {
		// Returns to the parent screen.
		navigator.setScreen(returnScreen,null);
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, w, h);

		drawItems(g, w, h);
	}

	protected void keyPressed(int key_code) {
		switch (getGameAction(key_code)) {

		case Canvas.UP:
			if (selectedIndex > 0) {
				--selectedIndex;
				// The view follows the selection upward one row at a time.
				if (selectedIndex < topIndex) {
					--topIndex;
					if (topIndex < 0) {
						topIndex = 0;
					}
				}
				this.repaint();
			}
			break;

		case Canvas.DOWN:
			if (selectedIndex < (items.size() - 1)) {
				++selectedIndex;
				// Down scrolls by one row once the selection passes the last row drawn in the
				// previous paint.
				if (selectedIndex > lastVisibleIndex) {
					++topIndex;
				}
				this.repaint();
			}
			break;

		case Canvas.FIRE:
		case Canvas.RIGHT:
			openSelected();
			break;

		case Canvas.LEFT:
			goBack();
			break;

		}
	}

	public Main() {
	    font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	}

	/**
	 * Pops title, background, text, highlight and border colors (hexadecimal), then the broadcast
	 * id, in that order, and pushes itself back.
	 */
	public void load(Navigator navigator, Stack stack) {
		this.navigator = navigator;
		title = (String) stack.pop();
		// Colors are hexadecimal strings; for example, "FFFFFF" gives 0xFFFFFF.
		backgroundColor = Integer
				.parseInt((String) stack.pop(), 16);
		textColor = Integer.parseInt((String) stack.pop(), 16);
		highlightColor = Integer.parseInt(
				(String) stack.pop(), 16);
		borderColor = Integer.parseInt(
				(String) stack.pop(), 16);
		// After popping six values, the screen pushes itself back for an enclosing menu to pop.
		broadcastId = (String) stack.pop();
		stack.push(this);
		// Commands with lower priority values rank as more important in MIDP, so the order is
		// Back, Open, Cancel, Refresh.
		cancelCommand = new Command(navigator.getString("InfoNU-Cancel"),
				Command.SCREEN, 2);
		backCommand = new Command(navigator.getString("InfoNU-Back"),
				Command.SCREEN, 0);
		refreshCommand = new Command(navigator.getString("InfoNU-Refresh"),
				Command.SCREEN, 3);
		openCommand = new Command(navigator.getString("InfoNU-Open"),
				Command.SCREEN, 1);

		this.addCommand(cancelCommand);
		this.addCommand(refreshCommand);
		this.addCommand(openCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);

		loadSelectionImage();
		// imageX comes from the selection image's width, so labels shift right by exactly that
		// width.
		imageX = selectionImage.getWidth();
		lineY = 2;
		lineHeight = font.getHeight();
		
		// A single page is created per load and reused for every entry that is opened.
		page = new BrowserCanvas(this);
		page.load(navigator, null);
	}

	public String getMenuTitle() {
		return title;
	}

	public void show(Screen previous, Object callbackData) {
		// Coming back from the page does not overwrite returnScreen, so Back still goes to the
		// screen that first opened this list.
		if (previous != page)
			returnScreen = previous;

		// Only the first show starts loading; later shows keep the list that is already built.
		if ((!loading) && (!started)) {
			startLoading();
		}
	}

	public void close() {
	}

	public void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			goBack();
		} else if (c == cancelCommand) {
			stopLoader();
	    	} else if (c == refreshCommand) {
			reload();
		} else if (c == openCommand) {
			openSelected();
		}
	}

	public void onLoadStart() {
	}

	/**
	 * Each broadcast entry becomes a list entry whose label is the level and whose target is the
	 * page content.
	 */
	public void onLoadEntry(String level, String message, String content) {
		// The message is not used; only the level and the content are kept.
		addItem(level, content);
		repaint();
	}

	public void onLoadEnd() {
	}

	private PageLoader loader;

	private boolean loading;

	private boolean started;

	private String broadcastId;

	/**
	 * Runs on its own thread. loading is cleared only when read returns or fails, and stopLoader
	 * calls loader.stop in the meantime. A load that Refresh has replaced neither lists its failure
	 * nor clears the new load's loader.
	 */
	public void run() {
		PageLoader own = new PageLoader();
		// Publishing loader and loading under the lock lets stopLoader, running on another thread,
		// find the active loader.
		synchronized (this) {
			loader = own;
			loading = true;
		}
		own.setListener(this);
		try {
			InputStream in = ResourceLoader.openBroadcastStream(navigator, broadcastId);
			own.read(in, 1024);
			in.close();
		} catch (Exception e) {
			// Only the current load lists its failure as an entry.
			if (loader == own) {
				addItem("Exception", e.toString());
				repaint();
			}
		} finally {
			synchronized (this) {
				// A load that has been replaced leaves loader and loading as the newer load set
				// them.
				if (loader == own) {
					loader = null;
					loading = false;
				}
			}
		}
	}
	
}
