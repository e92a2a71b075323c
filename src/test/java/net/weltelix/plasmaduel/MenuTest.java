/*
 * Taps each menu screen where it is drawn and checks the state, chapter, level and option fields
 * that each tap changes, including taps on locked chapters and levels that must change nothing.
 * Touches are given y down, while the menu item tables are y up, so on the 1080 high screen a tap
 * at y lands at 1080 minus y. For example, the chapter 1 tap (196, 704) becomes (196, 376), inside
 * chapter spot 1 at x 140 to 252 and y 320 to 432.
 */
package net.weltelix.plasmaduel;

import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.GAMEACTIVE;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.LVLSELECT;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.MAINMENU;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.OPTIONS;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.PREGAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import org.junit.Test;

/** The menus, tapped where they are drawn; touches are y down. */
public class MenuTest extends GameDriver {
	/**
	 * 1080 minus 831 is 249, inside the bar drawn from y 206 to 292; its six parts are 111 wide
	 * from x 27, so x 82, 193, 304, 415, 526 and 637 hit parts one to six.
	 */
	static final int BAR = 831; // the menu bar: upgrade, bonus, scores, trophies, custom, options

	@Test
	public void mainMenuChoosesPlayersAndOpensOnlyUnlockedChapters() {
		// Flipped, y 159 is 921, inside the players picture from 880 to 963; x 469 lies in the
		// right half, 360 to 578, and x 251 lies in the left half, 142 to 360.
		tap(469, 159); // the right half of the players picture
		assertEquals(2, game.m_numplayers);
		tap(251, 159);
		assertEquals(1, game.m_numplayers);
		// (356, 684) becomes (356, 396), inside chapter spot 2 at x 300 to 412 and y 340 to 452.
		tap(356, 684); // chapter 2, still locked
		assertEquals(MAINMENU, game.m_gamestate);
		tap(360, 942); // back
		assertEquals(MAINMENU, game.m_gamestate);
		tap(196, 704); // chapter 1
		assertEquals(LVLSELECT, game.m_gamestate);
		assertEquals(1, game.m_chapter);
	}

	@Test
	public void levelSelectStepsThroughChaptersAndOpensUnlockedLevels() {
		tap(196, 704);
		tap(534, 310); // right arrow
		assertEquals(2, game.m_chapter);
		// A swipe is a down and an up with no render in between; moving 200 pixels left steps to
		// the next chapter, and moving right steps back.
		game.touchDown(500, 600, 0, 0); // a swipe to the left
		game.touchUp(300, 600, 0, 0);
		assertEquals(3, game.m_chapter);
		game.touchDown(300, 600, 0, 0);
		game.touchUp(500, 600, 0, 0);
		assertEquals(2, game.m_chapter);
		tap(186, 310); // left arrow
		assertEquals(1, game.m_chapter);
		tapLevel(2); // locked
		assertEquals(LVLSELECT, game.m_gamestate);
		tap(360, 942); // back
		assertEquals(MAINMENU, game.m_gamestate);
		tap(196, 704);
		tapLevel(1);
		assertEquals(PREGAME, game.m_gamestate);
		assertEquals(1, game.m_level);
	}

	@Test
	public void preGameShowsTheLevelAndStartsWhenReady() {
		tap(196, 704);
		tapLevel(1);
		// The level text is compared exactly, trailing spaces included.
		assertEquals("Docking   ", game.levelData[0][0].levelText);
		assertEquals('"', game.levelData[0][0].newFeature);
		assertEquals("Bumble", game.pd.m_opponent[0].opname);
		tap(360, 942); // back
		assertEquals(LVLSELECT, game.m_gamestate);
		tapLevel(1);
		tap(360, 784); // I'm Ready
		assertEquals(GAMEACTIVE, game.m_gamestate);
		assertEquals(1, game.pd.m_players);
	}

	@Test
	public void twoPlayersBothHaveToBeReady() {
		tap(469, 159);
		startLevel(1);
		assertEquals(PREGAME, game.m_gamestate);
		tap(360, 296); // the top player's button
		assertEquals(GAMEACTIVE, game.m_gamestate);
		assertEquals(2, game.pd.m_players);
	}

	@Test
	public void optionsSetVolumeAndVibrationAndShowCreditsAndDemo() {
		tap(637, BAR);
		assertEquals(OPTIONS, game.m_gamestate);
		// y 296 flips to 784, inside the volume row from 720 to 848, where x 152 is the off box
		// and x 360 the low box.
		tap(152, 296); // volume off
		assertEquals(0, game.m_volume);
		// pd.m_volf follows each volume tap: 0 for off, 0.1 for low.
		assertEquals(0f, game.pd.m_volf, 0f);
		tap(360, 296); // low
		assertEquals(0.1f, game.pd.m_volf, 0f);
		// y 486 flips to 594, inside the vibration row from 530 to 658, where x 202 is off and x
		// 518 is on; pd.m_vibrate follows each tap.
		tap(202, 486); // vibration off
		assertFalse(game.m_vibrate);
		assertFalse(game.pd.m_vibrate);
		tap(518, 486);
		assertTrue(game.pd.m_vibrate);
		// y 676 flips to 404, the bottom row, with credits at x 52 to 352 and demo at x 368 to
		// 668; a tap in the middle of the screen closes either one.
		tap(202, 676); // credits
		assertTrue(game.m_credits);
		tap(360, 500);
		assertFalse(game.m_credits);
		tap(518, 676); // demo
		assertTrue(game.m_demo);
		tap(360, 500);
		assertFalse(game.m_demo);
		tap(360, 942);
		assertEquals(MAINMENU, game.m_gamestate);
	}

	@Test
	public void scoreAndTrophyPopupsCloseOnATap() {
		tap(304, BAR);
		assertTrue(game.m_hiscore);
		tap(360, 500);
		assertFalse(game.m_hiscore);
		tap(415, BAR);
		assertTrue(game.m_achieve);
		tap(360, 500);
		assertFalse(game.m_achieve);
	}

	@Test
	public void upgradePopupOffersTheUpgradeOnlyWhenNotPremium() {
		PlasmaDuel.actionResolver = spy(new DesktopGoogleServices());
		tap(82, BAR);
		assertTrue(game.m_upgrade);
		// While m_premium is not false, a tap where the upgrade button would be calls nothing,
		// and, unlike the score and trophy popups, a tap in the middle does not close this one.
		tap(510, 635); // where the upgrade button would be
		verify(PlasmaDuel.actionResolver, never()).upgradeGame();
		tap(360, 500);
		assertTrue(game.m_upgrade);
		tap(580, 425); // x
		assertFalse(game.m_upgrade);
		game.m_premium = false;
		tap(82, BAR);
		tap(510, 635);
		verify(PlasmaDuel.actionResolver).upgradeGame();
		tap(360, 942); // back
		assertFalse(game.m_upgrade);
	}
}
