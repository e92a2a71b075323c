/*
 * Checks the game's state at startup: it opens in the main menu, each of the 10 by 9 levels has a
 * preview texture, and with zero players the first ball moves within 200 frames.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends GameDriver {

	@Test
	public void loadingBuildsThePreviewsThenTheMapShowsOverTheDemo() {
		assertEquals(PlasmaDuel.GameStates.MAINMENU, game.m_gamestate);
		for (int c = 0; c < 10; c++) {
			for (int l = 0; l < 9; l++) {
				assertNotNull(game.levelData[c][l].lvlPreviewTex);
			}
		}
		assertEquals(0, game.pd.m_players);
		float y = game.pd.m_balls[0].posy;
		frames(200);
		// Passes only if the ball's y position has changed by more than 0.01 after those frames.
		assertNotEquals(y, game.pd.m_balls[0].posy, 0.01f);
	}
}
