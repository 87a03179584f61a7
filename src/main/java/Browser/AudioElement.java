package Browser;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class AudioElement extends PageElement {
	private byte[] data;
	private String type;

	public AudioElement(byte[] data, String type) {
		this.data = data;
		this.type=type;
	}

	public void activate(final LinkItem parent) throws Exception {
		Player p = Manager.createPlayer(new ByteArrayInputStream(data), type);
		p.realize();
		p.start();
	}
}
