/*
 * Callback that receives a fetched page element, or null.
 */
package Browser;

public interface LoadListener {
	void onLoaded(PageElement item);
}
