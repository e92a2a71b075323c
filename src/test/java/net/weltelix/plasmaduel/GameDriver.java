package net.weltelix.plasmaduel;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.nio.IntBuffer;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.mockito.stubbing.Answer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;

/**
 * Runs PlasmaDuel on the headless backend, built as DesktopStarter builds it, with GL20 and
 * Graphics mocked, and plays it through its own input methods. Touches are y down, as they arrive.
 */
public abstract class GameDriver {
	PlasmaDuel game;
	Set<Thread> threadsBefore;

	@Before
	public void startGame() {
		threadsBefore = Thread.getAllStackTraces().keySet();
		boot();
		Gdx.app.getPreferences(".plasma").clear();
		Gdx.app.getPreferences(".plasma").flush();
		MathUtils.random.setSeed(1);
		game = start();
	}

	/**
	 * Waits for the threads on which the game saves its progress (SaveState), so that no save
	 * lands in the next test's preferences; the backends' own loops never end.
	 */
	@After
	public void awaitSaves() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!threadsBefore.contains(thread) && !thread.getName().equals("HeadlessApplication")) {
				thread.join();
			}
		}
	}

	/** A new backend, as a new start of the program: its preferences are read again from disk. */
	static void boot() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1; // the test thread calls render() itself
		config.preferencesDirectory = ".prefs-plasmaduel-test/";
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);
		GL20 gl = mock(GL20.class, withSettings().stubOnly()); // records no calls
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		// shaders compile and programs link
		Answer<Void> success = call -> {
			int status = call.getArgument(1);
			if (status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS) {
				((IntBuffer) call.getArgument(2)).put(0, 1);
			}
			return null;
		};
		doAnswer(success).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(success).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		Graphics graphics = mock(Graphics.class, withSettings().stubOnly());
		when(graphics.getWidth()).thenReturn(720);
		when(graphics.getHeight()).thenReturn(1080);
		when(graphics.getDeltaTime()).thenReturn(0.02f);
		when(graphics.getGL20()).thenReturn(gl);
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = graphics;
	}

	/** Starts the game and renders until the loading screen has built the level previews. */
	static PlasmaDuel start() {
		PlasmaDuel game = new PlasmaDuel(new DesktopGoogleServices(), new URLFetcherDesktop());
		game.create();
		game.resize(720, 1080);
		while (game.m_gamestate == PlasmaDuel.GameStates.LOADING) {
			game.render();
		}
		return game;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.render();
		}
	}

	void tap(int x, int y) {
		game.touchDown(x, y, 0, 0);
		game.render();
		game.touchUp(x, y, 0, 0);
		game.render();
	}

	/** From the map: chapter 1, the given level, I'm Ready. */
	void startLevel(int level) {
		tap(196, 704);
		tapLevel(level);
		tap(360, 784);
	}

	/** Taps the level on the level select screen: levels 1 to 3 on the top row. */
	void tapLevel(int level) {
		tap(216 + 144 * ((level - 1) % 3), 500 + 135 * ((level - 1) / 3));
	}

	/** The ball that comes down lowest towards the bottom paddle, or null. */
	GameLogic.Ball lowestBall() {
		GameLogic.Ball low = null;
		for (GameLogic.Ball ball : game.pd.m_balls) {
			if (ball.active && ball.movy <= 0 && (low == null || ball.posy < low.posy)) {
				low = ball;
			}
		}
		return low;
	}

	/**
	 * Plays on until the match is over: the mouse keeps the bottom paddle under the lowest ball,
	 * as a player watching it would, or, to lose, on the other side of the field from it.
	 */
	void playOut(int maxFrames, boolean toWin) {
		for (int f = 0; f < maxFrames && game.m_gamestate == PlasmaDuel.GameStates.GAMEACTIVE; f++) {
			GameLogic.Ball low = lowestBall();
			if (low != null) {
				int x = (int) low.posx;
				game.mouseMoved(toWin ? x : (x < 360 ? 680 : 40), 900);
			}
			game.render();
		}
	}

	void playOut(int maxFrames) {
		playOut(maxFrames, true);
	}
}
