package net.weltelix.plasmaduel;

/**
 * A URL Fetcher for the desktop. Does nothing.
 * 
 *
 */
public class URLFetcherDesktop implements URLFetch {
    
    /**
     * Does nothing.
     */
    @Override
    public void openURL(String url) {
	// nothing!
    }
}
