package net.weltelix.plasmaduel;

import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.EDITOR;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.GAMEACTIVE;
import static net.weltelix.plasmaduel.PlasmaDuel.GameStates.LVLSELECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/** The custom levels and the level editor; the editor's grid has row 0 at the bottom. */
public class EditorTest extends GameDriver {
	FileHandle file;

	@Before
	public void noCustomLevel() {
		file = Gdx.files.local("data/lvlC0.txt");
		file.delete();
	}

	@After
	public void removeCustomLevel() {
		file.delete();
	}

	void drag(int fromx, int fromy, int tox, int toy) {
		game.touchDown(fromx, fromy, 0, 0);
		game.touchDragged(tox, toy, 0);
		game.render();
		game.touchUp(tox, toy, 0, 0);
		game.render();
	}

	void openCustomLevel() {
		tapLevel(1);
		assertEquals(EDITOR, game.m_gamestate);
	}

	@Test
	public void editorBuildsSavesDiscardsAndPlaysACustomLevel() {
		tap(526, MenuTest.BAR); // custom levels
		assertEquals(LVLSELECT, game.m_gamestate);
		assertEquals(10, game.m_chapter);
		openCustomLevel();
		tap(660, 1050); // an empty cell, with no brick held: nothing is placed
		drag(72, 200, 60, 1050); // a blue brick to row 0, column 0
		drag(360, 200, 300, 1010); // a red brick to row 1, column 2
		drag(72, 200, 420, 1050); // a blue brick to row 0, column 3 ...
		drag(420, 1050, 360, 400); // ... dragged away again
		tap(260, 450); // the bonus arrow: expand
		tap(260, 450); // multiball
		drag(150, 450, 180, 1050); // the bonus brick to row 0, column 1
		drag(360, 425, 420, 1050); // the exploder to row 0, column 3
		tap(670, 450); // the next opponent: Clyde
		tap(600, 100); // Save & Close
		assertEquals(LVLSELECT, game.m_gamestate);
		String saved = "...........1\r\n....r*..y%b#\r\n......r#....\r\n" + "............\r\n".repeat(3);
		assertEquals(saved, file.readString());
		assertEquals(1, game.levelData[9][0].opponent);
		assertFalse(game.levelData[9][0].lvllocked);

		openCustomLevel();
		drag(60, 1050, 360, 400); // the blue brick dragged away
		drag(72, 255, 60, 607); // a blue slant to row 4, which flips its type to keep its look
		drag(60, 607, 180, 607); // moved along row 4, it keeps it
		assertEquals('\\', game.lvlEdit.m_bricks[1][4].type);
		tap(120, 100); // Discard Changes
		assertEquals(LVLSELECT, game.m_gamestate);
		assertEquals(saved, file.readString());

		openCustomLevel();
		tap(360, 100); // Play Level
		assertEquals(GAMEACTIVE, game.m_gamestate);
		game.pause();
		game.resume();
		assertEquals(1, game.pd.m_opponent[1].number);
		assertEquals('*', game.pd.m_bricks[0][0][2].type);
		assertEquals('b', game.pd.m_bricks[0][0][5].colour);
		playOut(20000);
		assertEquals(EDITOR, game.m_gamestate);
		assertEquals('b', game.lvlEdit.m_bricks[0][0].colour);
	}

	@Test
	public void twoPlayerChosenInTheEditorPlaysForTwoAndKeepsTheOpponentInTheFile() {
		tap(526, MenuTest.BAR);
		openCustomLevel();
		drag(72, 200, 60, 1050);
		tap(460, 450); // the previous opponent, from Bumble round to Two Player
		tap(360, 100); // Play Level
		assertEquals(GAMEACTIVE, game.m_gamestate);
		assertEquals(2, game.pd.m_players);
		assertEquals(1, game.pd.m_paddles[1].control);
		assertEquals('0', file.readString().charAt(11));
	}
}
