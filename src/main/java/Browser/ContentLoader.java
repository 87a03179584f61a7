/*
 * Fetches one resource on a thread that the constructor starts, then passes the result, which may
 * be null, to the listener on that thread.
 */
package Browser;

import Base.Navigator;

public class ContentLoader implements Runnable {
	private String url;
	private LoadListener listener;
	private Navigator app;

	public ContentLoader(Navigator app, String url, LoadListener listener) {
		this.listener = listener;
		this.app = app;
		this.url = url;
		new Thread(this).start();
	}

	public synchronized void run() {
		PageElement resource = ResourceLoader.loadResource(app, url);
		if (listener != null) {
			listener.onLoaded(resource);
		}
	}
}
