/*
 * Desktop entry point that opens a 720 by 1024 window titled Plasma Duel, running PlasmaDuel with
 * the desktop service and URL-fetching implementations.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

public class DesktopStarter {
	private static DesktopStarter application;

	public static void main(String[] args) {
		
		URLFetcherDesktop fetchURL = new URLFetcherDesktop();
		
		if (application == null) {
			application = new DesktopStarter();
		}
		new LwjglApplication(new PlasmaDuel(new DesktopGoogleServices(), fetchURL), "Plasma Duel",
				720, 1024);
	}
}
