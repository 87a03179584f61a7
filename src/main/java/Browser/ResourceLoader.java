/*
 * Fetches content over HTTP from the configured server, adding the stored user and password values
 * as query parameters. openBroadcastStream returns the open body stream for a broadcast and, when
 * the response carries a broadcast header, stores that header's Base64-decoded value in Greeting.
 * loadResource reads a whole response into memory and wraps it in an image, video or audio element
 * chosen by content type.
 */
package Browser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import Base.Base64Decoder;
import Base.Greeting;
import Base.Navigator;

public class ResourceLoader {
	public static InputStream openBroadcastStream(Navigator app, String broadcastId) throws IOException {
		String serviceUrl = app.getString("InfoNU-ServerURL");
		// The query carries the broadcast id, user, password and Greeting.pendingName; the caller
		// must close the returned stream.
		StringBuffer url = new StringBuffer().append(serviceUrl)
		.append("/").append("N.aspx?c=").append(broadcastId)
		.append("&u=")
		.append(app.getString("InfoNU-SSno"))
		.append("&p=")
		.append(app.getString("InfoNU-PW"))
		.append("&b=")
		.append(Greeting.pendingName);
		HttpConnection connect = (HttpConnection) Connector.open(url.toString());
		InputStream is = connect.openInputStream();

		// The header is read after the body stream is opened; the state is set to 2 together with
		// the decoded value.
		String b64 = connect.getHeaderField("infonu-broadcast");
		if (b64 != null) {
			Greeting.cachedGreeting = Base64Decoder.decode(b64.getBytes());
			Greeting.state = 2;
		}

		return is;
	}

	public static PageElement loadResource(Navigator app, String resource) {
		String serviceUrl = app.getString("InfoNU-ServerURL");
		String user = app.getString("InfoNU-SSno");
		String pass = app.getString("InfoNU-PW");	
		// Drops the first ten characters of resource; shorter input throws and the outer catch
		// returns null.
		StringBuffer url = new StringBuffer().append(serviceUrl).append(resource.substring(10)).append("&u=").append(user).append("&p=").append(pass);

		try {
			HttpConnection connect = (HttpConnection) Connector.open(url.toString());
			InputStream is = null;
			try {
				int len = (int) connect.getLength();
				byte[] data;
				is = connect.openInputStream();
				String contentType = connect.getHeaderField("content-type");
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// With a known length, reads in chunks of at most 1024 bytes until that many
				// arrive, e.g. 2500 takes 1024, 1024 and 452; an early end of stream keeps
				// whatever arrived.
				if (len != -1) {
					int received = 0;
					while (received < len) {
						int want = Math.min(buffer.length, len - received);
						int n = is.read(buffer, 0, want);
						if (n == -1) {
							break;
						}
						bytestream.write(buffer, 0, n);
						received += n;
					}
				} else {
					// An unknown length (-1) reads until the end of the stream.
					int n;
					while ((n = is.read(buffer, 0, buffer.length)) != -1) {
						bytestream.write(buffer, 0, n);
					}
				}
				data = bytestream.toByteArray();

				String midiType = "audio/midi";
				String mpegType = "audio/mpeg";
				// Types are matched exactly, so a value with parameters matches nothing, and a
				// missing header throws and yields null.
				if (contentType.compareTo("image/png") == 0) {
					return new ImageElement(data);
				} else if (contentType.compareTo("video/3gpp") == 0) {
					return new VideoElement(data);
				} else if (contentType.compareTo(midiType) == 0) {
					return new AudioElement(data,midiType);
				} else if (contentType.compareTo(mpegType) == 0) {
					return new AudioElement(data,mpegType);
				}	
				// Any other type gives null, as does any exception.
				return null;
			} finally {
				if (is != null)
					is.close();
				// The finally block closes the stream and the connection after each return and
				// after exceptions.
				connect.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
