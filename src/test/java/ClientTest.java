/*
 * Drives the built MIDlet end to end inside MicroEmulator's Headless host, against the InfoServer
 * process run from stubs/, with the tests run in name order so that each one starts on the screen
 * the previous one left. start() is shared with RulesTest and does its work once, guarded by the
 * static midlet field. The helpers poll the display every 50 ms for about ten seconds, find
 * commands by label through reflection, and inject keys and commands through DisplayAccess.
 * paint() replays the current screen into a recording Graphics, so assertions compare the drawn
 * strings, images and lines in drawing order. Tests that change JAD settings through reflection
 * put them back in finally blocks, so later tests see the original configuration.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * One test a job, through the real MIDlet in MicroEmulator's Headless host and the server's
 * stand-in from stubs/, in the order a user goes; then the error paths.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest {
	/**
	 * Server process; the first line of its standard output is the port it listens on.
	 */
	private static Process server;
	/**
	 * Non-null once the emulator runs, which also makes it the guard that stops start() from
	 * launching a second host.
	 */
	private static MIDlet midlet;

	/** Starts the stand-in on a free port and the MIDlet with infonu.jad pointed at it. */
	static synchronized void start() throws Exception {
		// Returns at once on later calls, so RulesTest can call start() whether or not ClientTest
		// has already run.
		if (midlet != null) {
			return;
		}
		// Runs InfoServer through the single-file source launcher with port 0, so a free port is
		// picked; its error output goes to the test's console.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/InfoServer.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Kills the server process when the JVM exits, even when tests fail.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Blocks until the server prints its port, so no request is sent before it listens.
		String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// A third list, Broken, holds the stand-in's pages that fail.
		String jad = new String(Files.readAllBytes(Paths.get("infonu.jad")), StandardCharsets.UTF_8)
				.replaceAll("localhost:\\d+", "localhost:" + port)
				.replace("InfoNU-Conf: ", "InfoNU-Conf: '9'\t'000000'\t'c0d8ff'\t'000000'\t'ffffff'\t'Broken'\tBrowser.Main\t")
				.replace("'2'\t'InfoNU'", "'3'\t'InfoNU'");
		// The rewritten JAD goes into a temporary file that is deleted on exit, which leaves
		// infonu.jad itself unchanged.
		File file = File.createTempFile("test", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad.getBytes(StandardCharsets.UTF_8));
		// Starts Base.INMIDlet with its classes from target/classes and the rewritten JAD as its
		// application properties.
		Headless.main(new String[] { "--propertiesjad", file.getPath(), "--appclasspath", "target/classes",
				"Base.INMIDlet" });
		// Kept so the helpers can reach its display, and so t13 can see it replaced.
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	@BeforeClass
	public static void startClient() throws Exception {
		start();
	}

	/**
	 * Every key, command and paint the tests inject goes through this access to the MIDlet's
	 * display.
	 */
	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Matches by class name or by title, so callers pass either "Base.SplashCanvas" or "InfoNU";
	 * 200 tries of 50 ms allow about 10 s, then it fails with what is on screen.
	 */
	static Displayable waitFor(String what) throws InterruptedException {
		for (int i = 0; i < 200; ++i) {
			Displayable d = current();
			if (d != null && (d.getClass().getName().equals(what) || what.equals(d.getTitle()))) {
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + what + " on screen but " + current());
	}

	/**
	 * Repaints on each try because loads finish on other threads; it returns the whole painted
	 * string so callers can assert the exact order.
	 */
	static String waitForPaint(String text) throws InterruptedException {
		for (int i = 0; i < 200; ++i) {
			String painted = paint();
			if (painted.contains(text)) {
				return painted;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("\"" + text + "\" not painted in " + paint());
	}

	static Command findCommand(String label) throws Exception {
		// getCommands is not public on Displayable, so reflection reads its Vector of commands.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector) commands.invoke(current())) {
			if (((Command) c).getLabel().equals(label)) {
				return (Command) c;
			}
		}
		// t01 relies on this throw to assert that Exit and Continue exist.
		throw new AssertionError("no command " + label);
	}

	static void command(String label) throws Exception {
		display().commandAction(findCommand(label), current());
	}

	static void back(String to) throws Exception {
		command("Back");
		waitFor(to);
	}

	/**
	 * Sends what a user's dismiss sends, then waits for the screen beneath the alert.
	 */
	static void dismiss(String to) throws Exception {
		display().commandAction(Alert.DISMISS_COMMAND, current());
		waitFor(to);
	}

	static void key(int gameAction) {
		// Converts the game action to the key code the current Canvas uses; it throws a
		// ClassCastException when the screen is not a Canvas.
		display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
	}

	/**
	 * Fires SELECT_COMMAND for each row whose text matches; when no row matches, nothing is
	 * selected and the waitFor for Browser.Main times out.
	 */
	static void select(String row) throws Exception {
		javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) waitFor("InfoNU");
		for (int i = 0; i < menu.size(); ++i) {
			if (menu.getString(i).equals(row)) {
				menu.setSelectedIndex(i, true);
				display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, menu);
			}
		}
		waitFor("Browser.Main");
	}

	/** What the current screen draws: its strings, and [image] and [line] where it draws those. */
	static String paint() {
		// Only drawString, drawImage and drawLine are recorded, each followed by '|', while
		// colours and rectangles are dropped; "Monday lunch|[image]|Tuesday lunch|" thus means
		// that the image was drawn between the two titles.
		final StringBuilder drawn = new StringBuilder();
		display().paint(new Graphics() {
			// Keeps the last font set, so code that measures text through getFont sees the font it
			// chose.
			Font font = Font.getDefaultFont();

			public void drawString(String s, int x, int y, int anchor) {
				drawn.append(s).append('|');
			}

			public void drawImage(Image image, int x, int y, int anchor) {
				drawn.append("[image]|");
			}

			public void drawLine(int x1, int y1, int x2, int y2) {
				drawn.append("[line]|");
			}

			public Font getFont() {
				return font;
			}

			public void setFont(Font font) {
				this.font = font;
			}

			public void setColor(int rgb) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void drawRect(int x, int y, int width, int height) {
			}
		});
		return drawn.toString();
	}

	static String setSetting(String key, String value) throws Exception {
		// MicroEmulator keeps the JAD as a Manifest in the private field jad of Common; the tests
		// depend on changes to it being what the MIDlet reads next. The previous value is returned
		// so that callers can restore it.
		Field jad = Class.forName("org.microemu.app.Common").getDeclaredField("jad");
		jad.setAccessible(true);
		return ((Manifest) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue(key, value);
	}

	/** Takes a request to the held server and leaves it waiting for its answer. */
	static Socket request(ServerSocket held) throws Exception {
		Socket socket = held.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Reads header lines up to the blank line that ends them, then leaves the socket open and
		// unanswered.
		while (!in.readLine().isEmpty()) {
		}
		return socket;
	}

	static void answer(Socket socket, String status, String body) throws Exception {
		// Content-Length counts chars, which matches the byte count only because the bodies used
		// here are ASCII.
		socket.getOutputStream().write(("HTTP/1.0 " + status + "\r\ninfonu-broadcast: x\r\nContent-Length: "
				+ body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
		socket.close();
	}

	@Test
	public void t01Job1SplashWithExitAndContinueThenKey9ShowsAbout() throws Exception {
		waitFor("Base.SplashCanvas");
		// The splash draws one image and no text.
		assertEquals("[image]|", paint());
		findCommand("Exit");
		findCommand("Continue");
		display().keyPressed(Canvas.KEY_NUM9);
		waitFor("About InfoNU");
	}

	@Test
	public void t02Job2StartScreenIsBuiltFromTheConfig() throws Exception {
		dismiss("InfoNU");
		assertEquals("Base.TickerMainMenu", current().getClass().getName());
	}

	@Test
	public void t03Job8UTF7SettingShowsDecodedInTheGreeting() throws Exception {
		// Before any load the greeting is made of the settings; InfoNU-FName is "+AMU-sa".
		assertEquals("Welcome \u00c5sa Lind", current().getTicker().getString());
	}

	@Test
	public void t04Job3MenuListsItsScreensAndOpensTheSelectedOne() throws Exception {
		javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) waitFor("InfoNU");
		// Three rows, because start() raised the count in the config to 3 and added the Broken
		// list.
		assertEquals(3, menu.size());
		assertEquals("Notices", menu.getString(0));
		assertEquals("Canteen", menu.getString(1));
		select("Canteen");
	}

	@Test
	public void t05Job4GreetingComesFromTheServerAfterALoad() throws Exception {
		// LEFT goes back to the menu only after the Canteen load has finished, so the ticker now
		// shows the infonu-broadcast header. The server counts "<entry " occurrences in the file,
		// which gives 2 here.
		waitForPaint("Tuesday lunch");
		key(Canvas.LEFT);
		waitFor("InfoNU");
		assertEquals("Staff news for \u00c5sa Lind: 2 entries", current().getTicker().getString());
	}

	@Test
	public void t06Job5BroadcastListSelectsScrollsReloadsAndGoesBack() throws Exception {
		select("Canteen");
		// [image] marks the selected row: the first row at the start, the second after DOWN, and
		// the first again after Refresh reloads the list.
		assertEquals("Monday lunch|[image]|Tuesday lunch|", waitForPaint("Tuesday lunch"));
		key(Canvas.DOWN);
		waitForPaint("Monday lunch|Tuesday lunch|[image]|");
		command("Refresh");
		assertEquals("Monday lunch|[image]|Tuesday lunch|", waitForPaint("Tuesday lunch"));
		back("InfoNU");
	}

	@Test
	public void t07WrongPasswordListsAnException() throws Exception {
		select("Notices");
		// With a password not in users.txt the server answers 403, and the list shows a single
		// "Exception" row; finally restores the setting so later loads log in again.
		setSetting("InfoNU-PW", "wrong");
		try {
			command("Refresh");
			assertEquals("Exception|[image]|", waitForPaint("Exception"));
		} finally {
			setSetting("InfoNU-PW", "secret");
		}
		command("Refresh");
		waitForPaint("Fire drill");
		back("InfoNU");
	}

	@Test
	public void t07bRefreshDuringALoadThenCancelListsNothingOfEitherLoad() throws Exception {
		select("Notices");
		// A local socket with a backlog of 5 takes the place of the server URL, so the test
		// decides when each response arrives and what it says.
		ServerSocket held = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		String url = setSetting("InfoNU-ServerURL", "http://localhost:" + held.getLocalPort());
		try {
			command("Refresh");
			Socket first = request(held);
			// With the first load still pending, Open leaves the list screen in place.
			command("Open");
			assertEquals("Browser.Main", current().getClass().getName());
			command("Refresh");
			Socket second = request(held);
			// The first load fails only after the second has started, and the 500 ms sleeps give
			// the client time to handle each answer. The empty paint shows that neither the
			// failure of the first load nor the late entry of the second is listed after Cancel.
			answer(first, "500 Error", "");
			Thread.sleep(500);
			command("Cancel");
			answer(second, "200 OK", "<broadcast><entry level=\"Late\" message=\"m\">x</entry></broadcast>");
			Thread.sleep(500);
			assertEquals("", paint());
		} finally {
			setSetting("InfoNU-ServerURL", url);
			held.close();
		}
		// A reload from the real server shows that the list still works after the cancelled loads.
		command("Refresh");
		waitForPaint("Fire drill");
		back("InfoNU");
	}

	@Test
	public void t08Job6PageShowsWrappedTextARuleAndALink() throws Exception {
		select("Canteen");
		key(Canvas.DOWN);
		waitForPaint("Tuesday lunch|[image]|");
		command("Open");
		waitFor("Browser.BrowserCanvas");
		String page = paint();
		// The Tuesday page starts with its title and is wrapped into more than three drawn
		// strings.
		assertTrue(page, page.startsWith("Tuesday|Vegetable soup"));
		assertTrue(page, page.replace("|", "").contains(" until one o'clock."));
		assertTrue(page, page.split("\\|").length > 3);
		back("Browser.Main");
		key(Canvas.UP);
		waitForPaint("Monday lunch|[image]|");
		// FIRE on the selected row opens the page, as Open does.
		key(Canvas.FIRE);
		waitFor("Browser.BrowserCanvas");
		// The Monday page draws a rule as [line] and its link as the text "Download".
		assertEquals("Monday|Fish & chips|[line]|The menu card:|Download|", paint());
	}

	@Test
	public void t09Job7ImageLinkShowsThePictureAndAudioLinkStartsAPlayer() throws Exception {
		key(Canvas.DOWN);
		display().keyPressed(Canvas.KEY_NUM5);
		// DOWN focuses the link and KEY_NUM5 follows it; an image link draws the picture in place
		// of the link text.
		assertEquals("Monday|Fish & chips|[line]|The menu card:|[image]|", waitForPaint("[image]"));
		back("Browser.Main");
		back("InfoNU");
		select("Notices");
		waitForPaint("Fire drill");
		key(Canvas.RIGHT);
		waitFor("Browser.BrowserCanvas");
		key(Canvas.DOWN);
		display().keyPressed(Canvas.KEY_NUM5);
		// MIDletBridge holds its media players in a private static list; the loop polls for up to
		// 5 s until one appears.
		Field field = MIDletBridge.class.getDeclaredField("players");
		field.setAccessible(true);
		List players = (List) field.get(null);
		for (int i = 0; i < 100 && players.isEmpty(); ++i) {
			Thread.sleep(50);
		}
		Player player = (Player) players.get(players.size() - 1);
		assertEquals(Player.STARTED, player.getState());
		assertEquals("Browser.BrowserCanvas", current().getClass().getName());
		// Playing it again releases the first player.
		display().keyPressed(Canvas.KEY_NUM5);
		for (int i = 0; i < 100 && player.getState() != Player.CLOSED; ++i) {
			Thread.sleep(50);
		}
		assertEquals(Player.CLOSED, player.getState());
		back("Browser.Main");
		back("InfoNU");
	}

	@Test
	public void t10MissingAttachmentShowsAttachmentErrorThenUpSelectsTheLinkBefore() throws Exception {
		// In the Broken list the second entry's page links to a file the server does not have,
		// which raises an Attachment Error alert. After the alert is dismissed, UP moves to the
		// link before it, whose image still shows.
		select("Broken");
		waitForPaint("Missing file");
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		waitFor("Browser.BrowserCanvas");
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		display().keyPressed(Canvas.KEY_NUM5);
		waitFor("Attachment Error");
		dismiss("Browser.BrowserCanvas");
		key(Canvas.UP);
		display().keyPressed(Canvas.KEY_NUM5);
		waitForPaint("[image]");
		back("Browser.Main");
	}

	@Test
	public void t11ImgWithoutSrcShowsParseError() throws Exception {
		// The first Broken entry has an img without src, so opening it shows a Parse Error alert
		// in place of the page.
		key(Canvas.UP);
		key(Canvas.FIRE);
		waitFor("Parse Error");
		dismiss("Browser.Main");
		back("InfoNU");
	}

	@Test
	public void t12UnknownClassAsTheWholeConfigShowsAnExceptionOverWhatIsShown() throws Exception {
		// Navigator is loaded through the MIDlet's own class loader, since the test refers to it
		// only by name.
		waitFor("InfoNU");
		// A new Navigator has no screen yet, as at the start.
		Object navigator = midlet.getClass().getClassLoader().loadClass("Base.Navigator")
				.getConstructor(midlet.getClass()).newInstance(midlet);
		// The whole config becomes a class that does not exist; finally restores the config even
		// when showInfo throws.
		String conf = setSetting("InfoNU-Conf", "Base.NoSuchScreen");
		try {
			navigator.getClass().getMethod("showInfo", boolean.class).invoke(navigator, false);
		} finally {
			setSetting("InfoNU-Conf", conf);
		}
		Alert alert = (Alert) waitFor("Exception");
		assertTrue(alert.getString(), alert.getString().contains("ClassNotFoundException"));
		dismiss("InfoNU");
	}

	@Test
	public void t13ExitEndsTheMidlet() throws Exception {
		waitFor("InfoNU");
		command("Exit");
		// Polls for up to 5 s until the emulator reports a MIDlet other than this one.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; ++i) {
			Thread.sleep(50);
		}
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
