/*
 * Plays whole matches through GameDriver's taps and mouse moves, then checks what each result
 * leaves behind: the game state, score, stars, unlocked levels, trophy alerts and the saved
 * preferences. Each test starts from the cleared preferences and seeded random that GameDriver
 * sets up. Most tests reach a match through startLevel and end it with playOut; one ends it by
 * destroying bricks directly instead. Touches are y down on the 720 by 1080 screen, so the same
 * popup and game-over coordinates recur from test to test.
 */
package net.weltelix.plasmaduel;

import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.CHAPTEREND;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.GAMEACTIVE;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.GAMEOVER;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.LVLSELECT;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.PREGAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

/** Matches played to their end by the mouse, and what follows them. */
public class MatchTest extends GameDriver {

	@Test
	public void onePlayerWinShowsScoresUnlocksTheNextLevelAndItsTrophy() {
		// Swapped for a Mockito spy so that the rate tap can be checked with verify; the spy still
		// runs the real fetcher's methods.
		game.fetchURL = spy(new URLFetcherDesktop());
		startLevel(1);
		assertEquals(GAMEACTIVE, game.m_gamestate);
		playOut(20000);
		assertEquals(GAMEOVER, game.m_gamestate);
		assertFalse(game.pd.m_paddles[1].active); // the opponent's paddle is destroyed
		assertEquals(3, game.levelData[0][0].stars);
		// The stored high score is the match score plus the bonus, not the score alone.
		assertEquals(game.pd.m_score + game.pd.m_bonus, game.levelData[0][0].hiscore);
		assertEquals(100, game.pd.m_score);
		assertFalse(game.levelData[0][1].lvllocked);
		assertEquals(5, game.m_trophyalert); // Perfect Winner
		// The rate button sits in the trophy popup that the win raised; the popup is closed with
		// its x before Replay is tapped.
		tap(510, 620); // rate
		verify(game.fetchURL).openURL(anyString());
		tap(580, 425); // x
		assertEquals(0, game.m_trophyalert);
		tap(240, 784); // Replay
		assertEquals(GAMEACTIVE, game.m_gamestate);
		assertEquals(1, game.m_level);
		// The replay is won too, and Next at (480, 784) then leads to the pre-game of level 2
		// rather than straight into play.
		playOut(20000);
		tap(480, 784); // Next
		assertEquals(PREGAME, game.m_gamestate);
		assertEquals(2, game.m_level);
	}

	@Test
	public void aLostMatchGivesNoBonusAndNoNextLevel() {
		startLevel(1);
		// With toWin false the mouse holds the paddle on the far side from the lowest ball: x 680
		// when the ball is left of 360, x 40 otherwise.
		playOut(20000, false); // the paddle keeps out of the ball's way
		assertEquals(GAMEOVER, game.m_gamestate);
		assertFalse(game.pd.m_paddles[0].active);
		assertEquals(0, game.pd.m_bonus);
		assertTrue(game.levelData[0][1].lvllocked);
		// Next is tapped where it works after a win, but after a loss it leaves the state at
		// GAMEOVER; only back at (360, 942) leaves.
		tap(480, 784); // Next, dimmed
		assertEquals(GAMEOVER, game.m_gamestate);
		tap(360, 942); // back
		assertEquals(LVLSELECT, game.m_gamestate);
	}

	@Test
	public void losingTheLastLevelOfChapterEightDoesNotEndTheChapter() {
		// Level 1 of chapter 8 is unlocked so the map spot opens, and level 9 so it can be chosen;
		// tapLevel(9) taps (504, 770), the third column of the third row.
		game.levelData[7][0].lvllocked = false;
		game.levelData[7][8].lvllocked = false;
		tap(526, 284); // chapter 8 on the map
		tapLevel(9);
		tap(360, 784);
		// Every bottom-player brick with 1 or 2 hits left is destroyed by hand; bricks outside
		// that range stay, and the 300 frames that follow bring the state to GAMEOVER.
		for (GameLogic.Brick[] row : game.pd.m_bricks[1]) { // the player's own bricks all go
			for (GameLogic.Brick brick : row) {
				if (brick.hits > 0 && brick.hits < 3) {
					brick.destroy(game.particleMan, game.m_sounds);
				}
			}
		}
		frames(300);
		assertEquals(GAMEOVER, game.m_gamestate);
		assertFalse(game.pd.m_paddles[0].active);
		tap(480, 784); // Next, dimmed
		assertEquals(GAMEOVER, game.m_gamestate);
	}

	@Test
	public void levelNineEndsTheChapterAndOpensTheNextChapterAndItsBonusLevel() {
		// Only the last level of chapter 1 is unlocked, and playOut gets 60000 frames here against
		// 20000 for level 1.
		game.levelData[0][8].lvllocked = false; // progress up to the last level of chapter 1
		startLevel(9);
		playOut(60000);
		assertFalse(game.pd.m_paddles[1].active);
		// levelData is indexed by chapter minus 1 and level minus 1, so one win opens chapter 2
		// level 1 and chapter 9 level 2.
		assertFalse(game.levelData[1][0].lvllocked);
		assertFalse(game.levelData[8][1].lvllocked);
		tap(580, 425); // closes the trophy popup
		tap(480, 784); // Next
		// After the last level of a chapter, Next leads to the chapter end screen instead of the
		// next pre-game.
		assertEquals(CHAPTEREND, game.m_gamestate);
		tap(504, 633); // the bonus level's preview
		assertEquals(PREGAME, game.m_gamestate);
		assertEquals(9, game.m_chapter);
		assertEquals(2, game.m_level);
	}

	@Test
	public void chapterEndButtonGoesToTheNextChapter() {
		game.levelData[0][8].lvllocked = false;
		startLevel(9);
		playOut(60000);
		tap(580, 425);
		tap(480, 784);
		tap(368, 800); // Next Chapter
		assertEquals(LVLSELECT, game.m_gamestate);
		assertEquals(2, game.m_chapter);
		tapLevel(1);
		assertEquals(PREGAME, game.m_gamestate);
	}

	@Test
	public void twoPlayerMatchShowsItsWinner() {
		tap(469, 159);
		startLevel(1);
		tap(360, 296);
		// The touch held at y 180, near the top, drags the top paddle under ball 0 every frame
		// while the bottom paddle gets no input, so the top player, player 2, wins.
		game.touchDown(360, 180, 0, 0);
		for (int f = 0; f < 60000 && game.m_gamestate == GAMEACTIVE; f++) {
			GameLogic.Ball ball = game.pd.m_balls[0];
			game.touchDragged((int) ball.posx, 180, 0); // only the top player plays
			game.render();
		}
		assertEquals(GAMEOVER, game.m_gamestate);
		assertFalse(game.pd.m_paddles[0].active); // player 2 won
		assertTrue(game.pd.m_paddles[1].active);
	}

	@Test
	public void bonusChapterOpensItsFirstLevelOnly() {
		tap(193, MenuTest.BAR);
		assertEquals(LVLSELECT, game.m_gamestate);
		// The bar's bonus part opens chapter 9, where level 2 stays locked until the last level of
		// chapter 1 is won.
		assertEquals(9, game.m_chapter);
		tapLevel(2);
		assertEquals(LVLSELECT, game.m_gamestate);
		tapLevel(1);
		assertEquals(PREGAME, game.m_gamestate);
	}

	@Test
	public void progressIsWrittenOnExitAndReadAtTheNextStart() {
		// Volume low and vibration off are set before the match so that the restart shows options
		// kept as well as progress.
		tap(637, MenuTest.BAR);
		tap(360, 296); // volume low
		tap(202, 486); // vibration off
		tap(360, 942);
		startLevel(1);
		playOut(20000);
		// Progress is written on dispose; boot then builds a new headless backend that reads the
		// preferences from disk again, and start builds a fresh game on it.
		game.dispose();
		boot();
		game = start();
		assertEquals(1, game.m_volume);
		assertFalse(game.m_vibrate);
		assertEquals(3, game.levelData[0][0].stars);
		assertTrue(game.levelData[0][0].hiscore > 0);
		assertFalse(game.levelData[0][1].lvllocked);
		assertTrue(game.m_trophies[4]);
		assertEquals(4, game.m_starcount);
		// The key joins chapter 1 and level 1, as RulesTest's star keys join chapter 2 with each
		// level.
		assertTrue(Gdx.app.getPreferences(".plasma").contains("scor11"));
	}

	@Test
	public void pauseStopsTheMatchAndResumeRebuildsThePreviews() {
		startLevel(1);
		frames(300);
		// The preview of chapter 1 level 1 is kept so that it can be compared after resume.
		Texture preview = game.levelData[0][0].lvlPreviewTex;
		game.pause();
		// The ball's height is read after pause and must not change by any amount over 50 frames.
		float y = game.pd.m_balls[0].posy;
		frames(50);
		assertEquals(y, game.pd.m_balls[0].posy, 0f);
		game.resume();
		assertEquals(GAMEACTIVE, game.m_gamestate);
		assertNotSame(preview, game.levelData[0][0].lvlPreviewTex);
		assertEquals(0, preview.getTextureObjectHandle()); // the old one is disposed
		// Five frames after resume the ball moves again, so pause held the match without ending
		// it.
		frames(5);
		assertTrue(y != game.pd.m_balls[0].posy);
	}
}
