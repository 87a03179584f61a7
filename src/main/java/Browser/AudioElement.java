package Browser;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Keeps the raw bytes so that each activation can build a new player from a fresh stream.
 */
public class AudioElement extends PageElement {
	private byte[] data;
	private String type;
	private Player player;

	public AudioElement(byte[] data, String type) {
		this.data = data;
		this.type=type;
	}

	public void activate(final LinkItem parent) throws Exception {
		// Each activation plays from the start, so the previous player is released first.
		if (player != null)
			player.close();
		player = Manager.createPlayer(new ByteArrayInputStream(data), type);
		player.realize();
		player.start();
	}
}
