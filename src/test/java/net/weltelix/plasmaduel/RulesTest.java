/*
 * Tests the match rules by calling the game's GameLogic directly instead of playing: each test
 * resets a chapter and level through level, changes bricks, balls, powerups or counts by hand, and
 * runs single steps of moveBalls, movePowerups, moveBullets or movePaddles. m_bricks is indexed by
 * side, row and column; side 0 is the top player and side 1 the bottom, as the yellow brick test
 * shows. The last test seeds the preferences instead and plays real matches to see how trophy
 * alerts follow one another.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/** The rules that the matches rest on, through the game's own GameLogic. */
public class RulesTest extends GameDriver {

	/**
	 * m_players is set before resetGame so the level is built for one player whatever an earlier
	 * step chose.
	 */
	GameLogic level(int chapter, int lvl) {
		game.pd.m_players = 1;
		game.pd.resetGame(chapter, lvl);
		return game.pd;
	}

	@Test
	public void ratingBandsFollowTheBricksLeft() {
		GameLogic pd = level(1, 1);
		pd.m_fullcount = 20;
		// Pairs of bricks left and expected rating, with m_fullcount at 20; the rating steps
		// between 12 and 11 left and between 6 and 5, so a moved threshold shows here.
		int[][] bands = { { 20, 4 }, { 12, 3 }, { 11, 2 }, { 6, 2 }, { 5, 1 }, { 1, 1 }, { 0, 0 } };
		for (int[] band : bands) {
			pd.m_brickcount[1] = band[0];
			pd.calcRating(1);
			assertEquals("bricks left " + band[0], band[1], pd.m_rating);
		}
		// With 13 of 20 bricks left, the score comes out at 65.
		pd.m_brickcount[1] = 13;
		pd.calcRating(1);
		assertEquals(65, pd.m_score);
	}

	@Test
	public void explodersChainAndTheLastBrickSwitchesTheOtherPaddleOff() {
		GameLogic pd = level(3, 4); // row 0: r# r* r# r# r* r#, row 1 all g#
		GameLogic.Brick[] row = pd.m_bricks[0][0];
		// Turning row[2] into an exploder lets the blast from row[1] chain on through it.
		row[2].type = '*';
		int count = pd.m_brickcount[0];
		row[1].destroy(game.particleMan, game.m_sounds);
		row[1].checkExplode(game.particleMan, game.m_sounds);
		// Bricks 0 to 3 of row 0 go, the exploder at column 4 keeps its hit, and only columns 1
		// and 2 of row 1 go: six bricks, matching count minus 6.
		for (int x = 0; x < 4; x++) {
			assertTrue(row[x].hits <= 0);
		}
		assertEquals(1, row[4].hits);
		assertEquals(0, pd.m_bricks[0][1][1].hits);
		assertEquals(0, pd.m_bricks[0][1][2].hits);
		assertEquals(1, pd.m_bricks[0][1][0].hits);
		assertEquals(count - 6, pd.m_brickcount[0]);
		assertTrue(pd.m_paddles[1].active);
		// Forcing the count to 1 makes the next destroy the last brick of side 0, which turns
		// m_paddles[1] off.
		pd.m_brickcount[0] = 1;
		row[5].destroy(game.particleMan, game.m_sounds);
		assertFalse(pd.m_paddles[1].active);
	}

	/** Ball 0 falls into the bottom player's corner brick from above. */
	GameLogic.Ball hitBrick(char colour, char type, int hits) {
		// Each call resets chapter 1 level 1, so a hit never carries over into the next call.
		GameLogic pd = level(1, 1);
		GameLogic.Brick brick = pd.m_bricks[1][0][0];
		brick.colour = colour;
		brick.type = type;
		brick.hits = hits;
		GameLogic.Ball ball = pd.m_balls[0];
		ball.posx = 60;
		ball.posy = 40;
		ball.speed = 10;
		ball.angle = 180;
		ball.movx = 0;
		ball.movy = -10;
		pd.moveBalls(game.particleMan, game.m_sounds, 1);
		return ball;
	}

	@Test
	public void bricksTakeHitsByColourAndSlantsDeflect() {
		GameLogic.Ball ball = hitBrick('b', '#', 2);
		assertEquals(1, game.pd.m_bricks[1][0][0].hits);
		assertTrue(ball.movy > 0);
		assertEquals(0, ball.movx, 0.01f);
		// hitBrick resets the level again before the 's' hit, so equal counts show that the brick
		// lost a hit without being counted as gone.
		int count = game.pd.m_brickcount[1];
		hitBrick('s', '#', 99);
		assertEquals(98, game.pd.m_bricks[1][0][0].hits);
		assertEquals(count, game.pd.m_brickcount[1]);
		ball = hitBrick('r', '/', 1);
		assertEquals(0, game.pd.m_bricks[1][0][0].hits);
		assertTrue(ball.movy > 0);
		// The slant sends the ball back up with a sideways speed above 1, where the square brick
		// left movx at 0.
		assertNotEquals(0, ball.movx, 1f);
	}

	/** A powerup falls onto the bottom paddle. */
	void catchPowerup(int type) {
		GameLogic.Powerup powerup = game.pd.m_powerups[0];
		powerup.active = true;
		powerup.type = type;
		// The powerup starts 24 left of the paddle's x and falls from y 200; catchPowerup then
		// asserts that one step caught it.
		powerup.posx = (int) game.pd.m_paddles[0].posx - 24;
		powerup.posy = 200;
		powerup.ydir = -1;
		game.pd.movePowerups(game.particleMan, game.m_sounds, 1);
		assertFalse(powerup.active);
	}

	@Test
	public void powerupsActOnThePaddleThatCatchesThem() {
		GameLogic pd = level(1, 1);
		GameLogic.Paddle paddle = pd.m_paddles[0];
		catchPowerup(GameLogic.EXPAND);
		assertEquals(2, paddle.width);
		// Shrink takes the catcher from 2 back to 1 and leaves the top paddle at 1.
		catchPowerup(GameLogic.SHRINK);
		assertEquals(1, paddle.width);
		assertEquals(1, pd.m_paddles[1].width);
		catchPowerup(GameLogic.LASER);
		pd.moveBullets(game.particleMan, game.m_sounds, 1);
		assertTrue(pd.m_bullets[0].active);
		assertFalse(pd.m_bullets[0].isMissile);
		catchPowerup(GameLogic.MISSILE);
		// Clearing the laser bullet frees slot 0, so the next moveBullets shows the missile there.
		pd.m_bullets[0].active = false;
		pd.moveBullets(game.particleMan, game.m_sounds, 1);
		assertTrue(pd.m_bullets[0].isMissile);
		pd.m_balls[0].speed = 15;
		catchPowerup(GameLogic.FASTER);
		assertEquals(20, pd.m_balls[0].speed, 0f);
		catchPowerup(GameLogic.POWERBALL);
		assertTrue(pd.m_balls[0].powerball);
		catchPowerup(GameLogic.MULTI);
		assertTrue(pd.m_balls[1].active);
		assertEquals(2, pd.m_ballcount);
		catchPowerup(GameLogic.STUNBOMB);
		float x = paddle.posx;
		// After the stun bomb, movePaddles is asked to move the bottom paddle to x 100, and it
		// stays where it was.
		pd.movePaddles(new int[] { 100, 0 }, new int[] { 900, 0 }, 1);
		assertEquals(x, paddle.posx, 0f);
	}

	@Test
	public void aYellowBrickDropsItsPowerupDownToThePaddleBelow() {
		GameLogic pd = level(1, 1); // the top player's row 2 holds an expander
		pd.m_bricks[0][2][2].destroy(game.particleMan, game.m_sounds);
		GameLogic.Powerup powerup = pd.m_powerups[0];
		assertTrue(powerup.active);
		// The paddle is put 24 right of the powerup, the offset catchPowerup uses, so the falling
		// powerup lands on it within 1000 steps.
		pd.m_paddles[0].posx = powerup.posx + 24;
		for (int f = 0; f < 1000 && powerup.active; f++) {
			pd.movePowerups(game.particleMan, game.m_sounds, 1);
		}
		assertFalse(powerup.active);
		assertEquals(2, pd.m_paddles[0].width);
	}

	@Test
	public void aWinEarnsOneTrophyAndTheNextWaitsForTheNextWin() {
		Preferences prefs = Gdx.app.getPreferences(".plasma");
		// Three stars on each of chapter 2 levels 1 to 4 make twelve; start is called again so the
		// new game reads them.
		for (int l = 1; l <= 4; l++) {
			prefs.putInteger("star2" + l, 3); // twelve stars earned before
		}
		prefs.flush();
		game = start();
		startLevel(1);
		playOut(20000);
		assertEquals(5, game.m_trophyalert); // Perfect Winner, though Star Player is due too
		// Star Player, at index 0, is not awarded yet; the alert shows one trophy per win, and the
		// replay's win raises the other.
		assertFalse(game.m_trophies[0]);
		tap(580, 425);
		tap(240, 784); // Replay
		playOut(20000);
		assertEquals(1, game.m_trophyalert); // Star Player
		assertEquals(17, game.m_starcount);
	}
}
