package net.weltelix.plasmaduel;

/**
 * The interface for a URL fetcher.
 * Platform specific implementations must implement this.
 * 
 *
 */
public interface URLFetch {
	/**
	 * The desktop implementation ignores the call, so callers cannot rely on a page opening.
	 */
	public void openURL(String url);
}
