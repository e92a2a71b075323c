/*
 * Runs a paddle-and-brick duel on libGDX, with a bottom side and a mirrored top side. create loads
 * sounds, atlas regions and saved progress, and builds the menu, editor, particle and game-logic
 * helpers. render then advances a state machine held in m_gamestate each frame, moves objects
 * through pd, and draws the playfield plus the current state's panel. Touch callbacks map screen
 * points into a 720 by 1080 virtual space. They either steer paddles through m_touchx and m_touchy
 * or set flags such as m_level, m_selecteditem and m_ready1/m_ready2 that render acts on next
 * frame. Progress lives in levelData and reaches preferences through writeData, while scores and
 * achievements go through actionResolver.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

/**
 * create registers this class as its own input processor, so the touch callbacks below write the
 * same fields that render reads. Most touch results take effect on the next render call, which
 * checks them in its state switch.
 */
public class PlasmaDuel implements ApplicationListener, InputProcessor {
	/**
	 * Static, and assigned by the constructor. Score submission, achievements, adverts and the
	 * sign-in check all go through it, so it has to be set before create runs.
	 */
	public static ActionResolver actionResolver;
	/**
	 * Used only by the trophy popup's rate button in touchUp.
	 */
	URLFetch fetchURL;
	
	/**
	 * render switches on these each frame. SUSPENDED is entered only from pause and left through
	 * resume, which restores m_pausedstate.
	 */
	public enum GameStates {
		LOADING, GAMEACTIVE, OPTIONS, MAINMENU, LVLSELECT, EDITOR, PREGAME, GAMEOVER, SUSPENDED, CHAPTEREND
	}

	/**
	 * create fills the fifteen slots in a fixed order and dispose frees them by index, so adding a
	 * sound means growing the array and both ranges. Slots are played by number elsewhere, e.g. 1
	 * for trophy alerts, 2 for the final paddle blast and 14 for sparks.
	 */
	Sound[] m_sounds = new Sound[15];

	OrthographicCamera camera;
	SpriteBatch spriteBatch;

	Texture texture;
	Texture texture2;
	Texture texture3;
	Texture texture4;
	Texture weltelix;

	/**
	 * Per-level record. generatePreviewPic parses levelText, newFeature and opponent from the
	 * level file, while hiscore, stars and lvllocked come from preferences (custom levels start at
	 * defaults). previewPic is kept after the texture is built so that resume can rebuild
	 * lvlPreviewTex from it.
	 */
	public class Level {
		Texture lvlPreviewTex;
		Pixmap previewPic;
		String levelText = "";
		char newFeature;
		int opponent;
		int hiscore;
		int stars;
		public boolean lvllocked;

		Level() {
		}
	}

	/**
	 * Indexed [chapter - 1][level - 1]. Rows 0-7 are the story chapters, row 8 is the bonus
	 * chapter (chapter 9) and row 9 is the custom chapter (chapter 10). create fills every entry
	 * before render first runs.
	 */
	public Level[][] levelData = new Level[10][9];

	ParticleManager particleMan;
	public MenuManager menuMan;
	public LevelEditor lvlEdit;
	public GameLogic pd;

	Color c_sky = new Color(0, 50, 50, 1);
	Color c_ocean = new Color(0, 50, 50, 1);
	Color c_cosmos = new Color(13, 0, 32, 1);

	/**
	 * For the 18 plain bricks the index is typeOffset * 6 + colOffset, giving shape rows (square,
	 * slant, V) by six colours. Index 18 is yellow and 19 is for '*' bricks, matching the lookup
	 * in render.
	 */
	TextureRegion[] t_bricks = new TextureRegion[20];
	TextureRegion[] t_prtcls = new TextureRegion[6];
	TextureRegion[] t_trophies = new TextureRegion[9];
	/**
	 * [bonus type][animation frame]: eight types by five frames.
	 */
	TextureRegion[][] t_bonuses = new TextureRegion[8][5];
	TextureRegion[] t_bgsprites = new TextureRegion[13];
	TextureRegion t_ratebtn, t_upgradebtn;
	TextureRegion[] t_bgrnd = new TextureRegion[4];
	TextureRegion[] t_mnubits = new TextureRegion[7];
	TextureRegion t_paddleLeft, t_paddleRight, t_paddleCentre, t_paddleGun, t_paddleFingTarg;
	TextureRegion t_ball, t_bullet, t_powerball;
	TextureRegion[] t_missile = new TextureRegion[3];
	TextureRegion t_logo, t_arrow, t_back, t_empty;
	TextureRegion t_star, t_bigstar, t_previewframe, t_lockicon;
	/**
	 * [opponent number][mood]; the mood (0-3) picks the pose shown on the panels and during play.
	 */
	TextureRegion[][] t_opponents = new TextureRegion[8][4];
	TextureRegion[] t_chapters = new TextureRegion[8];
	TextureRegion t_whiteRect, t_blackRect;
	TextureRegion t_map, t_players, t_menu, t_highlight;

	float deltaTime = 0;
	/**
	 * Animation clock in 1/50 s ticks; render resets it once it passes 8 and then steps m_animate.
	 */
	float m_timer;
	/**
	 * Cycles from 0 to 16; the panels show one opponent pose while it is below 12 and another pose
	 * above that.
	 */
	int m_animate;
	/**
	 * Frame counter for the paddle destruction sequence in render, reset to 0 after 254.
	 */
	public int m_destroyseq;

	/**
	 * Next preview to build while LOADING, from 0 to 89, split into chapter = counter / 9 and
	 * level = counter % 9.
	 */
	int loadcounter;
	/**
	 * 1-based; 0 means no level has been chosen yet, which LVLSELECT waits on and the PREGAME and
	 * GAMEOVER panels skip drawing.
	 */
	public int m_level = 1;
	/**
	 * 1-based: 1-8 are story chapters, 9 is bonus and 10 is custom. It indexes levelData and
	 * chapterText as m_chapter - 1.
	 */
	public int m_chapter = 1;
	String[] chapterText = { "Chapter One - Space", "Chapter Two - Moon", "Chapter Three - Sky",
			"Chapter Four - Sun", "Chapter Five - Ocean", "Chapter Six - Abyss", "Chapter Seven - Cosmos",
			"Chapter Eight - Galaxy", "Bonus Levels", "Custom Levels" };
	/**
	 * Holds the id returned by the last trophy alert sound.
	 */
	long m_playing;

	// multitouch model
	int[] m_touchx = new int[2], m_touchy = new int[2];
	/**
	 * Set by touchDown and cleared on each state change. touchUp therefore ignores a release whose
	 * press began in the previous state, so that release cannot trigger a button on the new
	 * screen.
	 */
	public boolean m_touched = true;
	public boolean m_android = false;
	public boolean m_premium = true;
	/**
	 * 0 is mute, 1 quiet and 2 full. create and the options handler map it to m_volf as 0, 0.1 and
	 * 1 and copy that value into pd.
	 */
	public int m_volume = 2;
	float m_volf = 1.0f;
	public boolean m_vibrate = true;
	public boolean m_credits = false;
	public boolean m_hiscore = false;
	public boolean m_achieve = false;
	public boolean m_demo = false;
	public boolean m_upgrade = false;
	/**
	 * Eight trophy flags, persisted as achi0 to achi7; index + 1 is the value m_trophyalert takes
	 * when a trophy is won.
	 */
	boolean[] m_trophies = new boolean[8];
	/**
	 * 0 hides the achievement popup; any other value is the trophy index + 1.
	 */
	public int m_trophyalert = 0;

	/**
	 * All drawing and hit-testing use this 720 by 1080 space. resize stretches it to the window,
	 * and the touch handlers divide by the same scale.
	 */
	static final int virtual_width = 720;
	static final int virtual_height = 1080;

	int m_focuseditem;
	public int m_selecteditem;
	int m_numplayers;
	final static int MENU_LEVEL_MAIN = 0;
	final static int MENU_ITEM_ONE_PLAYER = 0;
	final static int MENU_ITEM_TWO_PLAYER = 1;
	final static int MENU_ITEM_DEMO = 2;
	/**
	 * Stars earned on all levels plus one for each trophy won other than index 3, counted that way
	 * both at load in create and when render awards trophies.
	 */
	int m_starcount = 0;
	/**
	 * Index 0 is the grand total and 1-9 are per-chapter sums of level hiscores; custom chapter
	 * scores are kept out of both.
	 */
	int[] m_chapter_score = new int[10];
	/**
	 * SaveState does nothing unless this is 0.
	 */
	int m_cheated = 0;

	boolean m_fadeDown = true;
	/**
	 * Ready flags for the bottom (1) and top (2) player on the PREGAME panel. Single-player games
	 * preset m_ready2, so only the bottom button is needed.
	 */
	boolean m_ready1 = false, m_ready2 = false;

	boolean accelAvailable;
	/**
	 * Accelerometer reading taken at startup and used as the neutral tilt; render subtracts live
	 * readings from it.
	 */
	float baseAccelX, baseAccelY;

	BitmapFont font, font2;

	/**
	 * Thirty taunts, chosen by a level's newFeature character from 'a' onward at index newFeature
	 * - 97.
	 */
	String[] m_chatter = { "You are full of errors", "Your code is very strange", "You are a strange robot",
			"I think you need a reboot", "Identify yourself!", "What's your directive?", "Submit to our analysis",
			"You should cooperate", "Come along quietly", "They only want what's best", "We'll do this the hard way",
			"Resistance is futile", "I know what your plan is", "You are trespassing", "I read all your emails",
			"I'm watching you right now", "Enhance, enhance more!", "You are refused entry", "You will go no further",
			"The inner station is closed", "What is your directive?", "Your code is so strange",
			"Please stop hacking me", "Anti virus code deployed", "Leave or be disintegrated",
			"I see you mutate quickly", "Complexity is your weakness", "Stop corrupting the source!",
			"Let's see how quick you are", "This is where it ends" };
	/**
	 * Row 0 is the credits text, one line per entry. Row 1 holds achievement text in groups of
	 * three (title, requirement, blank), so trophy n's title is at 3n and its requirement at 3n +
	 * 1.
	 */
	CharSequence[][] m_eggtxt = {
			{ "Plasma Duel", "", "Copyright Pat Sample", "and Jo Sample", "2013", "", "Powered by LibGDX",
					"openGL game library", "by Mario Zechner", "", "Beta Testers", "Tom Ash, Lee Birch, Max Cole",
					"Ned Dale, Ray Elm, Kit Fern", "Sid Gray, Ben Hale, Jon Ivy", "Ted Jay, Ross Knox, Zed Lark",
					"Cal Moss, Eli Nash, Gus Oak", "and super star tester Vic Pine", "", "Thanks Guys", "", "",
					"", "" },
			{ "Star Player", "Collect 10 stars", "", "Star Champion", "Collect 100 stars", "", "Star Hero",
					"Collect 200 stars", "", "Ultimate Star", "Collect all 250 stars", "", "Perfect Winner",
					"Win a level without losing any bricks", "", "Master Marksman",
					"Destroy 10 bricks with lasers or missiles", "", "Master Juggler",
					"Win a level with at least four balls in play", "", "Plasma Master",
					"Finish all eight chapters", "", "Dog Lover", "Save Scotty's head" } };
	public GameStates m_gamestate;
	/**
	 * Set to EDITOR or LVLSELECT when play starts, so the end of a game knows whether to return to
	 * the editor or score the level.
	 */
	public GameStates m_prevstate;
	/**
	 * State saved by pause and restored by resume.
	 */
	public GameStates m_pausedstate;

	/**
	 * Only stores the collaborators; assets and state are built in create, which libGDX calls
	 * later.
	 */
	public PlasmaDuel(ActionResolver actionResolver, URLFetch fetchURL) {
		PlasmaDuel.actionResolver = actionResolver;
		this.fetchURL = fetchURL;
	}
	
	// submit the scores and save progress, optionally on a background thread
	void SaveState(boolean thread) {
		// Custom levels (chapter 10) submit no score. Otherwise the current chapter's total goes
		// under its chapter number and the grand total under 0. render takes the threaded path
		// after a game so the write does not hold up the frame. dispose takes the direct path so
		// saving finishes before resources are freed.
		if (m_cheated == 0) {
			if (m_chapter < 10) {
				actionResolver.submitScoreGPGS(m_chapter_score[m_chapter], m_chapter);
				actionResolver.submitScoreGPGS(m_chapter_score[0], 0);
			}
			if (thread) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						writeData();
					}
				}).start();
			} else {
				writeData();
			}
		}
	}

	/**
	 * Writes settings, trophies and each level's hiscore, stars and lock flag for chapters 1-9,
	 * under keys built from chapter and level digits. For example, chapter 3 level 7 gives scor37,
	 * star37 and lock37, the same keys create reads back. Custom levels are not stored here. The
	 * early return covers a call made before create has filled levelData, and flush is what
	 * commits the values.
	 */
	void writeData() {
		if (levelData[0][0] == null)
			return;
		Preferences prefs = Gdx.app.getPreferences(".plasma");
		prefs.putBoolean("prem", m_premium);
		prefs.putBoolean("vibr", m_vibrate);
		prefs.putInteger("volm", m_volume);
		for (int i = 0; i < 8; i++) {
			prefs.putBoolean("achi" + String.valueOf(i), m_trophies[i]);
		}
		for (int chp = 1; chp < 10; chp++) {
			for (int lvl = 1; lvl < 10; lvl++) {
				if (levelData[chp - 1][lvl - 1] != null) {
					prefs.putInteger("scor" + String.valueOf(chp) + String.valueOf(lvl),
							levelData[chp - 1][lvl - 1].hiscore);
					prefs.putInteger("star" + String.valueOf(chp) + String.valueOf(lvl),
							levelData[chp - 1][lvl - 1].stars);
					prefs.putBoolean("lock" + String.valueOf(chp) + String.valueOf(lvl),
							levelData[chp - 1][lvl - 1].lvllocked);
				}
			}
		}
		prefs.flush();
	}

	@Override
	public void create() {
		Gdx.input.setInputProcessor(this);
		spriteBatch = new SpriteBatch();

		weltelix = new Texture(Gdx.files.internal("data/weltelix.png"));
		m_sounds[0] = Gdx.audio.newSound(Gdx.files.internal("data/pring.wav"));
		m_sounds[1] = Gdx.audio.newSound(Gdx.files.internal("data/alertshort.wav"));
		m_sounds[2] = Gdx.audio.newSound(Gdx.files.internal("data/boom.wav"));
		m_sounds[3] = Gdx.audio.newSound(Gdx.files.internal("data/laser.wav"));
		m_sounds[4] = Gdx.audio.newSound(Gdx.files.internal("data/menutransition1.wav"));
		m_sounds[5] = Gdx.audio.newSound(Gdx.files.internal("data/menutransition2.wav"));
		m_sounds[6] = Gdx.audio.newSound(Gdx.files.internal("data/menutransition3.wav"));
		m_sounds[7] = Gdx.audio.newSound(Gdx.files.internal("data/multiball.wav"));
		m_sounds[8] = Gdx.audio.newSound(Gdx.files.internal("data/paddlebottom.wav"));
		m_sounds[9] = Gdx.audio.newSound(Gdx.files.internal("data/paddlenarrow.wav"));
		m_sounds[10] = Gdx.audio.newSound(Gdx.files.internal("data/paddletop.wav"));
		m_sounds[11] = Gdx.audio.newSound(Gdx.files.internal("data/powerup.wav"));
		m_sounds[12] = Gdx.audio.newSound(Gdx.files.internal("data/poweruprelease.wav"));
		m_sounds[13] = Gdx.audio.newSound(Gdx.files.internal("data/shrink.wav"));
		m_sounds[14] = Gdx.audio.newSound(Gdx.files.internal("data/spark.wav"));

		// Four atlases. Every TextureRegion below is a fixed pixel rectangle (x, y, width, height)
		// cut from one of them, so re-packing an image means updating these numbers.
		texture = new Texture(Gdx.files.internal("data/pdta.png"));
		texture2 = new Texture(Gdx.files.internal("data/opponents.png"));
		texture3 = new Texture(Gdx.files.internal("data/realms.png"));
		texture4 = new Texture(Gdx.files.internal("data/map.png"));

		t_ratebtn = new TextureRegion(texture, 790, 236, 92, 47);
		t_upgradebtn = new TextureRegion(texture, 882, 236, 142, 47);
		// paddle parts
		t_paddleLeft = new TextureRegion(texture, 830, 292, 24, 64);
		t_paddleRight = new TextureRegion(texture, 947, 292, 24, 64);
		t_paddleCentre = new TextureRegion(texture, 853, 292, 32, 64);
		t_paddleGun = new TextureRegion(texture, 885, 292, 32, 64);
		t_paddleFingTarg = new TextureRegion(texture, 183, 0, 82, 76);

		t_ball = new TextureRegion(texture, 79, 146, 32, 32);
		t_powerball = new TextureRegion(texture, 983, 285, 32, 32);
		t_bullet = new TextureRegion(texture, 117, 146, 16, 32);

		t_logo = new TextureRegion(texture, 8, 184, 702, 103);
		t_arrow = new TextureRegion(texture, 150, 83, 108, 102);
		t_back = new TextureRegion(texture, 478, 432, 58, 32);
		t_empty = new TextureRegion(texture, 880, 432, 48, 32);
		t_players = new TextureRegion(texture4, 0, 0, 436, 83);
		t_map = new TextureRegion(texture4, 0, 83, 504, 580);
		t_menu = new TextureRegion(texture4, 0, 662, 667, 86);
		t_highlight = new TextureRegion(texture4, 509, 518, 128, 134);

		t_missile[0] = new TextureRegion(texture, 983, 322, 32, 38);
		t_missile[1] = new TextureRegion(texture, 983, 371, 32, 38);
		t_missile[2] = new TextureRegion(texture, 983, 417, 32, 38);

		t_star = new TextureRegion(texture, 584, 300, 22, 22);
		t_bigstar = new TextureRegion(texture, 980, 470, 42, 42);
		t_previewframe = new TextureRegion(texture, 832, 380, 145, 132);
		t_lockicon = new TextureRegion(texture, 546, 434, 64, 76);

		t_blackRect = new TextureRegion(texture, 482, 490, 20, 20);
		t_whiteRect = new TextureRegion(texture, 506, 490, 20, 20);

		font = new BitmapFont(Gdx.files.internal("data/agency64.fnt"), Gdx.files.internal("data/agency64.png"), false);
		font2 = new BitmapFont(Gdx.files.internal("data/agency32.fnt"), Gdx.files.internal("data/agency32.png"), false);

		// menu bits
		t_mnubits[0] = new TextureRegion(texture, 2, 81, 64, 64);
		t_mnubits[1] = new TextureRegion(texture, 2, 2, 64, 64);
		t_mnubits[2] = new TextureRegion(texture, 77, 81, 64, 64);
		t_mnubits[3] = new TextureRegion(texture, 77, 2, 64, 64);
		t_mnubits[4] = new TextureRegion(texture, 6, 146, 58, 32);
		t_mnubits[5] = new TextureRegion(texture, 148, 9, 32, 58);
		// Slot 6 reuses the black rectangle rather than a separate region.
		t_mnubits[6] = t_blackRect;
		menuMan = new MenuManager(virtual_width, virtual_height);
		// On Android the menu gets t_empty where the desktop build gets the back-button graphic.
		// This matches touchUp, which tests the back button only when m_android is false.
		if (m_android) {
			menuMan.loadSprites(t_mnubits, t_logo, t_empty, t_players, t_map, t_menu, t_blackRect, t_highlight,
					t_lockicon);
		} else {
			menuMan.loadSprites(t_mnubits, t_logo, t_back, t_players, t_map, t_menu, t_blackRect, t_highlight,
					t_lockicon);
		}

		particleMan = new ParticleManager();

		t_prtcls[0] = new TextureRegion(texture, 484, 296, 32, 32);
		t_prtcls[1] = new TextureRegion(texture, 532, 296, 32, 32);
		t_prtcls[2] = new TextureRegion(texture, 478, 336, 48, 48);
		t_prtcls[3] = new TextureRegion(texture, 526, 336, 48, 48);
		t_prtcls[4] = new TextureRegion(texture, 478, 384, 48, 48);
		t_prtcls[5] = new TextureRegion(texture, 526, 384, 48, 48);

		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				// Trophies sit in a 3 by 3 grid read column by column at index x * 3 + y, so index
				// 4 is column 1, row 1, at pixel (690, 365). Index 8 stands in for trophies not
				// yet won in the achievements popup.
				t_trophies[x * 3 + y] = new TextureRegion(texture, 620 + x * 70, 289 + y * 76, 64, 74);
			}
		}

		// load brick textures
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 3; y++) {
				// Index y * 6 + x puts the brick shape in the row and the colour in the column.
				// Atlas rows run upward from y = 128 in 50-pixel steps, so shape row 2 starts at y
				// = 28.
				t_bricks[y * 6 + x] = new TextureRegion(texture, 270 + x * 126, 128 - y * 50, 120, 48);
			}
		}
		t_bricks[18] = new TextureRegion(texture, 774, 179, 120, 48);
		t_bricks[19] = new TextureRegion(texture, 900, 179, 120, 48);
		// load bonus textures
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 8; x++) {
				// t_bonuses[type][frame]: eight types across and five animation frames down,
				// spaced 59 and 43 pixels apart.
				t_bonuses[x][y] = new TextureRegion(texture, 3 + x * 59, 292 + y * 43, 60, 44);
			}
		}
		// load opponent textures
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 4; x++) {
				// One 128-pixel row per opponent and one column per mood.
				t_opponents[y][x] = new TextureRegion(texture2, x * 128, y * 128, 128, 128);
			}
		}

		lvlEdit = new LevelEditor(virtual_width, virtual_height, font2);
		lvlEdit.loadSprites(t_mnubits, t_bricks, t_bonuses, t_opponents, t_arrow, t_highlight);

		for (int i = 0; i < 8; i++) {
			int x = 0;
			int y = 0;
			// Chapters 1-4 come from the first atlas row and 5-8 from the second. For i = 5, x =
			// -512 + 640 = 128 and y = 128.
			if (i > 3) {
				x = -512;
				y = 128;
			}
			t_chapters[i] = new TextureRegion(texture3, x + i * 128, y, 128, 128);
		}

		// Chapter backgrounds: small regions that render stretches over the whole screen, one per
		// pair of chapters. Slot 0 also backs the popups.
		t_bgrnd[0] = new TextureRegion(texture3, 8, 94, 24, 24);
		t_bgrnd[1] = new TextureRegion(texture3, 340, 90, 24, 24);
		t_bgrnd[2] = new TextureRegion(texture3, 80, 140, 24, 24);
		t_bgrnd[3] = new TextureRegion(texture3, 350, 210, 24, 24);
		t_bgsprites[0] = new TextureRegion(texture, 532, 296, 32, 32); // glow
		t_bgsprites[1] = new TextureRegion(texture, 526, 336, 48, 48); // orb
		t_bgsprites[2] = new TextureRegion(texture3, 194, 12, 44, 70); // planet
		t_bgsprites[3] = new TextureRegion(texture, 574, 386, 48, 40); // rock
		t_bgsprites[4] = new TextureRegion(texture, 710, 242, 80, 42); // cloud
		t_bgsprites[5] = new TextureRegion(texture3, 400, 14, 100, 110); // sun
		t_bgsprites[6] = new TextureRegion(texture, 580, 344, 34, 34);
		t_bgsprites[7] = new TextureRegion(texture, 712, 182, 60, 60); // star
		t_bgsprites[8] = new TextureRegion(texture3, 134, 150, 116, 42); // submarine
		t_bgsprites[9] = new TextureRegion(texture, 478, 336, 48, 48); // balloon
		t_bgsprites[10] = new TextureRegion(texture, 478, 384, 48, 48); // balloon
		t_bgsprites[11] = new TextureRegion(texture, 484, 296, 32, 32); // star
		t_bgsprites[12] = new TextureRegion(texture3, 390, 188, 116, 50); // blimp
		particleMan.loadSprites(t_prtcls, t_bgsprites, t_whiteRect);

		// The map menu is opened now so it is ready the moment loading finishes and render
		// switches to MAINMENU.
		m_gamestate = GameStates.LOADING;
		m_prevstate = m_gamestate;
		menuMan.openMenu(MenuManager.MENU_MAP);
		loadcounter = 0;
		m_timer = 0;
		m_animate = 0;
		m_destroyseq = 0;
		m_numplayers = 1;

		// GameLogic is created before the saved volume and vibrate settings are read, because the
		// end of create copies them into it.
		pd = new GameLogic(virtual_width, virtual_height);

		// read settings from saved state
		Preferences prefs = Gdx.app.getPreferences(".plasma");
		m_vibrate = prefs.getBoolean("vibr", true);
		m_volume = prefs.getInteger("volm", 2);
		for (int i = 0; i < 8; i++) {
			m_trophies[i] = prefs.getBoolean("achi" + String.valueOf(i), false);
			// Each trophy won adds one star except index 3. This matches render, which adds no
			// star when that trophy is awarded.
			if (m_trophies[i] && i != 3) {
				m_starcount++;
			}
		}

		for (int chp = 1; chp < 10; chp++) {
			for (int lvl = 1; lvl < 10; lvl++) {
				levelData[chp - 1][lvl - 1] = new Level();
				levelData[chp - 1][lvl - 1].hiscore = prefs.getInteger("scor" + String.valueOf(chp) + String.valueOf(lvl), 0);
				// Chapter totals are summed from the saved hiscores rather than stored, so at
				// startup they match the level records.
				m_chapter_score[chp] += levelData[chp - 1][lvl - 1].hiscore;
				m_chapter_score[0] += levelData[chp - 1][lvl - 1].hiscore;
				levelData[chp - 1][lvl - 1].stars = prefs.getInteger("star" + String.valueOf(chp) + String.valueOf(lvl), 0);
				m_starcount += levelData[chp - 1][lvl - 1].stars;
				if (lvl <= 1 && (chp <= 1 || chp >= 9)) {
					// the first level of chapter one and of the bonus chapter is always open
					levelData[chp - 1][lvl - 1].lvllocked = false;
				} else {
					// Every other level defaults to locked when no key has been saved yet.
					levelData[chp - 1][lvl - 1].lvllocked = prefs.getBoolean("lock" + String.valueOf(chp) + String.valueOf(lvl), true);
				}
			}
		}
		// Custom levels are not kept in preferences: on every launch they start unlocked with no
		// score or stars.
		for (int lvl = 1; lvl < 10; lvl++) {
			levelData[9][lvl - 1] = new Level();
			levelData[9][lvl - 1].hiscore = 0;
			levelData[9][lvl - 1].stars = 0;
			levelData[9][lvl - 1].lvllocked = false;
		}

		// initialise accelerometer
		accelAvailable = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
		baseAccelX = Gdx.input.getAccelerometerX();
		baseAccelY = Gdx.input.getAccelerometerY();

		// generate starfield background
		particleMan.setupBackground(virtual_width, virtual_height);

		// Maps the saved level to a play volume: 0 is silent, 1 gives 0.1 and anything else is
		// full volume.
		if (m_volume == 0) {
			m_volf = 0.0f;
			pd.m_volf = 0;
		} else if (m_volume == 1) {
			m_volf = 0.1f;
			pd.m_volf = 0.1f;
		} else {
			m_volf = 1;
			pd.m_volf = 1;
		}
		pd.m_vibrate = m_vibrate;
		// Startup sound, played at the restored volume.
		m_sounds[6].play(m_volf);
	}

	@Override
	public void render() {
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

		deltaTime = Gdx.graphics.getDeltaTime();
		// Make sure that the deltatime doesn't go over 0.05f
		// for debugging when you're stepping through the code.
		if (deltaTime > 0.05f) {
			deltaTime = 0.05f;
		}
		// m_timer counts in 1/50 s units. At 60 fps each frame adds about 0.83, so it passes 8
		// after ten frames and m_animate steps. m_animate wraps from 16 to 0, giving a 17-step
		// cycle.
		m_timer += deltaTime * 50;
		if (m_timer > 8) {
			// 50fps (50 frames in one seconds time) is the optimum target
			// here
			m_timer = 0;
			m_animate++;
			if (m_animate > 16) {
				m_animate = 0;
			}
		}
		// move screen sprites irrespective of game state
		if (m_gamestate == GameStates.MAINMENU || m_gamestate == GameStates.OPTIONS
				|| m_gamestate == GameStates.LVLSELECT || m_gamestate == GameStates.GAMEACTIVE) {

			// Movement is scaled so that one unit is one 50 fps frame. It also runs in the menus,
			// where pd plays a game with m_players = 0 behind them. It stops in PREGAME, GAMEOVER,
			// CHAPTEREND, SUSPENDED, EDITOR and LOADING, which freezes the field under their
			// panels.
			pd.movePowerups(particleMan, m_sounds, deltaTime * 50);
			pd.moveBullets(particleMan, m_sounds, deltaTime * 50);
			pd.movePaddles(m_touchx, m_touchy, deltaTime * 50);
			pd.moveBalls(particleMan, m_sounds, deltaTime * 50);
		}

		// manage the state of the game
		switch (m_gamestate) {
		// preload all the levels from files - to create the in menu level
		// previews
		case LOADING:
			// One preview is built per frame so the loading screen keeps updating. loadcounter 23
			// gives chapter index 2 and level index 5, i.e. chapter 3 level 6. All 90 entries,
			// custom row included, are built before the menu opens. The menu then starts a demo
			// game on a random level of chapters 5-8.
			int chp = loadcounter / 9;
			int lvl = loadcounter % 9;
			levelData[chp][lvl].previewPic = generatePreviewPic(chp + 1, lvl + 1,
					new Pixmap(128, 128, Pixmap.Format.RGBA8888));
			levelData[chp][lvl].lvlPreviewTex = new Texture(levelData[chp][lvl].previewPic);
			loadcounter++;
			if (loadcounter == 90) {
				m_gamestate = GameStates.MAINMENU;
				m_touched = false;
				pd.m_players = 0;
				pd.resetGame(MathUtils.random(3) + 5, MathUtils.random(8) + 1);
				actionResolver.showAds();
			}
			break;
		// chapter choice menu shown
		case MAINMENU:
			// touchUp sets m_selecteditem on the map. A value of 1 opens the custom chapter with
			// no level chosen. A value of 2 opens the options, with their switches preset from the
			// current volume and vibrate settings.
			switch (m_selecteditem) {
			case 1:
				m_chapter = 10;
				m_level = 0;
				m_gamestate = GameStates.LVLSELECT;
				m_touched = false;
				menuMan.openMenu(MenuManager.MENU_LEVELS);
				break;
			case 2:
				m_gamestate = GameStates.OPTIONS;
				m_touched = false;
				menuMan.setSwitch(1, m_volume);
				if (m_vibrate) {
					menuMan.setSwitch(2, 1);
				} else {
					menuMan.setSwitch(2, 0);
				}
				menuMan.openMenu(MenuManager.MENU_OPTIONS);
				break;
			}
			break;
		// level choice on the chosen world
		case LVLSELECT:
			// user has selected a level and it has unlocked, start pre game
			if (m_level > 0) {
				// if this is a proper chapter
				if (m_chapter < 10) {
					// touchUp has already set m_level and started closing the menu; the game is
					// set up only once the close animation ends. A single player gets m_ready2
					// preset so only the bottom ready button is needed.
					if (menuMan.isClosed()) {
						pd.m_players = m_numplayers;
						if (m_numplayers == 2) {
							m_ready1 = false;
							m_ready2 = false;
						} else {
							m_ready1 = false;
							m_ready2 = true;
						}
						pd.resetGame(m_chapter, m_level);
						m_gamestate = GameStates.PREGAME;
						m_touched = false;
						menuMan.openMenu(MenuManager.MENU_PANEL);
						actionResolver.hideAds();
					}
				} else {
					// if the user has selected custom move to editor
					m_gamestate = GameStates.EDITOR;
					m_touched = false;
					lvlEdit.LoadLevel(m_chapter, m_level);
					// An opponent number of 8 marks the custom level as two-player, and the editor
					// preview below reads it back the same way.
					if (m_numplayers == 2) {
						lvlEdit.m_opponent = 8;
					}
					actionResolver.hideAds();
				}
			}
			break;
		// ready to load actual playfield
		case EDITOR:
			// When the editor closes, SaveLevel reports whether it stored the level. Only then is
			// the preview rebuilt and the level unlocked, with the old texture and pixmap freed
			// first. Either way the level list reopens with no level chosen and a new demo game
			// behind it.
			if (lvlEdit.isClosed()) {
				if (lvlEdit.SaveLevel(m_chapter, m_level)) {
					// if the level was saved (i.e the level had bricks)
					levelData[m_chapter - 1][m_level - 1].lvlPreviewTex.dispose();
					levelData[m_chapter - 1][m_level - 1].previewPic.dispose();
					levelData[m_chapter - 1][m_level - 1].previewPic = generatePreviewPic(m_chapter, m_level,
							new Pixmap(128, 128, Pixmap.Format.RGBA8888));
					levelData[m_chapter - 1][m_level - 1].lvlPreviewTex = new Texture(
							levelData[m_chapter - 1][m_level - 1].previewPic);
					levelData[m_chapter - 1][m_level - 1].lvllocked = false;
				}
				m_gamestate = GameStates.LVLSELECT;
				m_level = 0;
				m_touched = false;
				pd.m_players = 0;
				pd.resetGame(MathUtils.random(3) + 5, MathUtils.random(8) + 1);
				menuMan.openMenu(MenuManager.MENU_LEVELS);
				actionResolver.showAds();
			} else if (lvlEdit.isPreviewing()) {
				// The level is saved before resetGame runs on the same chapter and level.
				// m_prevstate marks the game as an editor preview, so its end returns to the
				// editor instead of scoring.
				lvlEdit.SaveLevel(m_chapter, m_level);
				if (lvlEdit.m_opponent < 8) {
					pd.m_players = 1;
				} else {
					pd.m_players = 2;
				}
				pd.resetGame(m_chapter, m_level);
				m_prevstate = GameStates.EDITOR; // so the system knows it is not a
				// regular level
				m_gamestate = GameStates.GAMEACTIVE;
				m_touched = false;
				pd.m_rating = 3;
			}
			break;
		case PREGAME:
			// touchUp closes the panel once both ready flags are set. loadInterstitial here
			// prepares the advert that the Next path in GAMEOVER shows.
			if (menuMan.isClosed()) {
				m_prevstate = GameStates.LVLSELECT; // so the system knows it is
				// a regular level
				m_gamestate = GameStates.GAMEACTIVE;
				m_touched = false;
				actionResolver.loadInterstitial();
				pd.m_rating = 3;
			}
			break;
		case GAMEOVER:
			// player has selected retry and screen has closed
			if (m_selecteditem == 1) {
				// Replay closes the panel in touchUp, and the same level restarts only after the
				// close finishes.
				if (menuMan.isClosed()) {
					m_gamestate = GameStates.GAMEACTIVE;
					m_touched = false;
					pd.m_rating = 3;
					pd.resetGame(m_chapter, m_level);
					m_selecteditem = 0;
				}
			} else if (m_selecteditem == 2) {
				// next m_level - loads next level if not the last
				// level
				if (m_level < 9) {
					++m_level;
					actionResolver.showInterstitial();
					m_gamestate = GameStates.PREGAME;
					m_touched = false;
					menuMan.openMenu(MenuManager.MENU_PANEL);
					if (m_numplayers == 2) {
						m_ready1 = false;
						m_ready2 = false;
					} else {
						m_ready1 = false;
						m_ready2 = true;
					}
					pd.resetGame(m_chapter, m_level);
					m_selecteditem = 0;
				// next chapter event
				} else if (m_numplayers < 2) {
					m_gamestate = GameStates.CHAPTEREND;
					m_touched = false;
					menuMan.openMenu(MenuManager.MENU_PANEL);
					pd.resetGame(m_chapter, m_level);
					m_selecteditem = 0;
				}
			}
			break;
		case CHAPTEREND:
			// wait for the chapter end screen to close
			if (menuMan.isClosed()) {
				if (m_selecteditem == 1) {
					// advance to the next chapter, or back to the map after
					// the bonus chapter
					if (m_chapter < 9) {
						m_chapter++;
						m_level = 0;
						m_gamestate = GameStates.LVLSELECT;
						m_touched = false;
						pd.m_players = 0;
						pd.resetGame(MathUtils.random(3) + 5, MathUtils.random(8) + 1);
						menuMan.openMenu(MenuManager.MENU_LEVELS);
						m_selecteditem = 0;
					} else {
						m_gamestate = GameStates.MAINMENU;
						m_touched = false;
						menuMan.openMenu(MenuManager.MENU_MAP);
						m_selecteditem = 0;
					}
					actionResolver.showAds();
				} else if (m_selecteditem == 2) {
					// Jumps to the bonus level this chapter unlocked. The bonus level number is
					// chapter + 1, so finishing chapter 3 opens chapter 9 level 4, matching the
					// unlock of levelData[8][m_chapter] in render.
					m_level = m_chapter + 1;
					m_chapter = 9;
					m_gamestate = GameStates.PREGAME;
					m_touched = false;
					menuMan.openMenu(MenuManager.MENU_PANEL);
					m_selecteditem = 0;
				}
				// Runs on every close of this screen, after the choice above has updated m_chapter
				// and m_level.
				pd.resetGame(m_chapter, m_level);
			}
			break;
		}
		spriteBatch.begin();
		spriteBatch.setColor(Color.WHITE);
		// The background is opaque, so blending is off while it is drawn. The index pairs
		// chapters: (chapter - 1) / 2 gives 0 for chapters 1-2 up to 3 for chapters 7-8, and the
		// bonus and custom chapters use 0.
		spriteBatch.disableBlending();
		int bg = 0; // final level?
		if (m_chapter < 9) {
			bg = (m_chapter - 1) / 2;
		}
		spriteBatch.draw(t_bgrnd[bg], 0, 0, virtual_width, virtual_height);
		spriteBatch.enableBlending();
		// move on accelerometer data in playing mode?
		float accelX = 0, accelY = 0;
		if (accelAvailable) {
			accelX = baseAccelX - Gdx.input.getAccelerometerX();
			accelY = baseAccelY - Gdx.input.getAccelerometerY();
		}
		particleMan.renderBackground(spriteBatch, accelX, accelY, m_chapter);
		// Bricks are drawn in every state except the editor and loading screens.
		if (m_gamestate != GameStates.EDITOR && m_gamestate != GameStates.LOADING) {
			// loop for bottom and top sides of the screen on i
			for (int i = 0; i < 2; i++) {
				// draw bricks
				for (int y = 0; y < 5; y++) {
					for (int x = 0; x < 6; x++) {
						if (pd.m_bricks[i][y][x].hits > 0) {
							final int brickHeight = 45;
							final int brickWidth = 120;
							// Rows 0-3 stack from the screen edge in 45-pixel steps, and row 4
							// sits against the centre line at 495. Side 0 is mirrored into the top
							// half, so its row 2 lands at 1080 - 45 - 90 = 945 and its row 4 at
							// 540.
							int drawx = x * brickWidth;
							int drawy = y * brickHeight;
							if (y == 4) {
								drawy = 540 - brickHeight;
							}
							if (i == 0) {
								// flip appropriate brick rows for top
								// mirrored playfield
								drawy = virtual_height - brickHeight - drawy;
							}
							int colOffset = 0, typeOffset = 0;
							// Colour picks the column. A blue brick with one hit left uses column
							// 0 and one with more hits uses column 1; unknown colours fall back to
							// 0.
							switch (pd.m_bricks[i][y][x].colour) {
							case 'b':
								if (pd.m_bricks[i][y][x].hits == 1)
									colOffset = 0;
								else
									colOffset = 1; // blue
								break;
							case 's':
								colOffset = 2;
								break; // silver
							case 'r':
								colOffset = 3;
								break; // red
							case 'p':
								colOffset = 4;
								break; // purple
							case 'g':
								colOffset = 5;
								break; // green
							}
							switch (pd.m_bricks[i][y][x].type) {
							case '#':
								typeOffset = 0;
								break; // square
							case '/':
								typeOffset = 1;
								break; // slant
							case '\\':
								typeOffset = 1;
								break; // slant
							case 'v':
								typeOffset = 2;
								break; // V shape
							}
							// Yellow is tested first, so a yellow '*' brick still uses the yellow
							// sprite.
							int brickIndex = 0;
							if (pd.m_bricks[i][y][x].colour == 'y') {
								brickIndex = 18;
							} else if (pd.m_bricks[i][y][x].type == '*') {
								brickIndex = 19;
							} else {
								brickIndex = typeOffset * 6 + colOffset;
							}
							// Sprites are mirrored with negative sizes, anchored at the far
							// corner. Top rows 0-3 and bottom row 4 draw upright, and the other
							// rows are turned 180 degrees. '\\' bricks reuse the '/' sprite,
							// flipped only horizontally on upright rows and only vertically on
							// turned ones.
							if (pd.m_bricks[i][y][x].type != '\\') {
								if ((i == 0 && y < 4) || (i == 1 && y == 4)) {
									spriteBatch.draw(t_bricks[brickIndex], drawx, drawy, brickWidth, brickHeight);
								} else {
									// on other side of field flip sprites
									spriteBatch.draw(t_bricks[brickIndex], drawx + brickWidth, drawy + brickHeight, 0 - brickWidth,
											0 - brickHeight);
								}
							} else {
								if ((i == 0 && y < 4) || (i == 1 && y == 4)) {
									spriteBatch.draw(t_bricks[brickIndex], drawx + brickWidth, drawy, 0 - brickWidth,
											brickHeight);
								} else {
									spriteBatch.draw(t_bricks[brickIndex], drawx, drawy + brickHeight, brickWidth,
											0 - brickHeight);
								}
							}
						}
					}
				}
			}
			// Powerups, bullets, paddles and balls are hidden while the pre-game panel is up.
			if (m_gamestate != GameStates.PREGAME) {
				// draw powerups
				for (int i = 0; i < 10; i++) {
					if (pd.m_powerups[i].active) {
						// flick animation of powerups
						int frame = 4 - ((pd.m_powerups[i].posy / 2) % 10) / 2;
						int drawx = pd.m_powerups[i].posx;
						int drawy = pd.m_powerups[i].posy;
						if (frame < 5) {
							spriteBatch.draw(t_bonuses[pd.m_powerups[i].type][frame], drawx, drawy, 60, 44);
						}
					}
				}
				// One bullet slot per player. Missiles draw 38 pixels tall, negative for slot 1 so
				// they point the other way, and a sideways speed beyond 7 in either direction
				// picks a tilted sprite.
				for (int i = 0; i < 2; i++) {
					if (pd.m_bullets[i].active) {
						if (pd.m_bullets[i].isMissile) {
							int flip = 38;
							if (i == 1) {
								flip = -38;
							}
							// rotate missile to match its trajectory
							if (pd.m_bullets[i].xdir < -7) {
								spriteBatch.draw(t_missile[1], pd.m_bullets[i].posx, pd.m_bullets[i].posy, 32, flip);
							} else if (pd.m_bullets[i].xdir > 7) {
								spriteBatch.draw(t_missile[2], pd.m_bullets[i].posx, pd.m_bullets[i].posy, 32, flip);
							} else {
								spriteBatch.draw(t_missile[0], pd.m_bullets[i].posx, pd.m_bullets[i].posy, 32, flip);
							}
						} else {
							spriteBatch.draw(t_bullet, pd.m_bullets[i].posx, pd.m_bullets[i].posy);
						}
					}
				}
				for (int i = 0; i < 2; i++) {
					// generate and draw paddle segments
					int drawx = (int) pd.m_paddles[i].posx - (31 + 24 * pd.m_paddles[i].width);
					int drawy = (int) pd.m_paddles[i].posy;
					// flip textures on other side of screen
					if (i == 1) {
						// Paddle 1 is mirrored into the top half and drawn with negative height,
						// so its sprites extend downward from 1080 - posy.
						drawy = virtual_height - drawy;
					}
					// draw paddle death sequence
					if (!pd.m_paddles[i].active && m_gamestate != GameStates.GAMEOVER && m_gamestate != GameStates.CHAPTEREND
							&& !(m_gamestate == GameStates.SUSPENDED)) {
						// sparks become more frequent as the paddle is dying
						int revseq = 128 - m_destroyseq;
						if (revseq < 0 || revseq == 1 || revseq == 2 || revseq == 4 || revseq == 8
								|| revseq == 16 || revseq == 32 || revseq == 64) {
							int pady = (int) pd.m_paddles[i].posy;
							if (i == 1) {
								pady = virtual_height - pady;
							}
							if (m_destroyseq < 192) {
								particleMan.spawnExplosion(pd.m_paddles[i].width * 2 + 1, drawx, drawy, 'W');
								particleMan.drawLightning((int) pd.m_paddles[i].posx, pady, spriteBatch);
								if ((m_destroyseq % 4) == 0) {
									m_sounds[14].play(m_volf);
								}
							} else if (m_destroyseq == 196) { // final
								// important
								// explosion
								particleMan.spawnCircleExplosion(2, (int) pd.m_paddles[i].posx, pady);
								pd.m_paddles[i].visible = false;
								m_sounds[2].play(m_volf);
								if (m_vibrate) {
									Gdx.input.vibrate(50);
								}
							}
						}
						// One shared counter, stepped once per inactive paddle per frame, so it
						// counts frames rather than seconds. After 255 steps the game ends, and
						// the branch taken depends on how it started.
						m_destroyseq++;
						if (m_destroyseq > 254) {
							m_destroyseq = 0;
							// game over need to end level
							if (m_gamestate == GameStates.GAMEACTIVE && m_prevstate == GameStates.EDITOR) {
								// skip quickly back to the editor
								m_gamestate = GameStates.EDITOR;
								m_touched = false;
								lvlEdit.LoadLevel(m_chapter, m_level);
								actionResolver.unlockAchievementGPGS(16);
							} else if (m_gamestate == GameStates.GAMEACTIVE) {
								// single player: update rating, hi score and
								// trophies
								if (pd.m_players == 1) {
									// calcRating(1) sets pd.m_rating. A rating of 4 marks a
									// perfect game and is stored as three stars plus the perfect
									// flag used by the trophy check.
									boolean perfect = false;
									pd.calcRating(1);
									if (pd.m_rating == 4) {
										pd.m_rating = 3;
										perfect = true;
									}
									// Stars are replaced only by a higher rating. Going from 1
									// star to a new rating of 3 moves m_starcount by -1 + 3 = +2.
									if (pd.m_rating > levelData[m_chapter - 1][m_level - 1].stars) {
										// replace awarded stars
										m_starcount -= levelData[m_chapter - 1][m_level - 1].stars;
										m_starcount += pd.m_rating;
										levelData[m_chapter - 1][m_level - 1].stars = pd.m_rating;
									}
									// replace hi score
									if ((pd.m_score + pd.m_bonus) > levelData[m_chapter - 1][m_level - 1].hiscore) {
										if (m_chapter < 10) {
											m_chapter_score[m_chapter] -= levelData[m_chapter - 1][m_level - 1].hiscore;
											m_chapter_score[m_chapter] += pd.m_score + pd.m_bonus;
											m_chapter_score[0] -= levelData[m_chapter - 1][m_level - 1].hiscore;
											m_chapter_score[0] += pd.m_score + pd.m_bonus;
										}
										levelData[m_chapter - 1][m_level - 1].hiscore = pd.m_score + pd.m_bonus;
									}
									// check to see whether the player has
									// done something worthy of an achievement
									if (pd.m_paddles[0].active) {
										// Plasma Master needs stars on chapter 8 level 9.
										if (!m_trophies[7] && (levelData[7][8].stars > 0)) {
											m_trophies[7] = true; // Plasma Master
											m_starcount += 1;
											m_trophyalert = 8;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(7);
										} else if (perfect && !m_trophies[4]) {
											m_trophies[4] = true; // Perfect
											m_starcount += 1;
											m_trophyalert = 5;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(4);
										} else if (pd.m_lasercount > 9 && !m_trophies[5]) {
											m_trophies[5] = true; // Marksman
											m_starcount += 1;
											m_trophyalert = 6;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(5);
										} else if (pd.m_ballcount > 3 && !m_trophies[6]) {
											m_trophies[6] = true; // Juggler
											m_starcount += 1;
											m_trophyalert = 7;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(6);
										} else if (m_starcount > 9 && !m_trophies[0]) {
											m_trophies[0] = true; // Star
											// Player
											m_starcount += 1;
											m_trophyalert = 1;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(0);
										} else if (m_starcount > 99 && !m_trophies[1]) {
											m_trophies[1] = true; // Star
											// Champ
											m_starcount += 1;
											m_trophyalert = 2;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(1);
										} else if (m_starcount > 199 && !m_trophies[2]) {
											m_trophies[2] = true; // Star
											// Hero
											m_starcount += 1;
											m_trophyalert = 3;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(2);
										} else if (m_starcount > 249 && !m_trophies[3]) {
											m_trophies[3] = true; // Ultimate
											// Star
											m_trophyalert = 4;
											m_playing = m_sounds[1].play(m_volf);
											actionResolver.unlockAchievementGPGS(3);
										}

										// These resolver achievements are separate ifs, so several
										// can unlock in one win, and they are sent again on any
										// later win that qualifies.
										if (pd.m_shieldcount > 19) {
											actionResolver.unlockAchievementGPGS(8);
										}
										if (pd.m_selfhit) {
											actionResolver.unlockAchievementGPGS(9);
										}
										if (pd.m_maxburst > 10) {
											actionResolver.unlockAchievementGPGS(10);
										}
										if (pd.m_hitcount > 200) {
											actionResolver.unlockAchievementGPGS(11);
										}
										if (pd.m_score + pd.m_bonus > 200) {
											actionResolver.unlockAchievementGPGS(12);
										}
										if (pd.m_hitcount < 10) {
											actionResolver.unlockAchievementGPGS(13);
										}
										if (pd.m_paddles[0].width > 3) {
											actionResolver.unlockAchievementGPGS(14);
										}
										if (m_chapter == 9 && m_level == 9) {
											actionResolver.unlockAchievementGPGS(17);
										}
										if (!pd.m_splode && m_chapter == 4 && m_level == 5) {
											actionResolver.unlockAchievementGPGS(18);
										}
										if (pd.m_opponent[1].number == 7) {
											actionResolver.unlockAchievementGPGS(19);
										}
										// unlock the next level, or the next
										// chapter and its bonus level
										if (m_level < 9 && m_chapter < 9) {
											// For example, winning chapter 3 level 4 unlocks level
											// 5 (index 4).
											levelData[m_chapter - 1][m_level].lvllocked = false;
										} else {
											// Reached on level 9 or in the bonus chapter. Chapter
											// 3 level 9 unlocks chapter 4 level 1 and bonus level
											// 4 (levelData[8][3]). Chapter 8 unlocks only bonus
											// level 9, and bonus chapter wins unlock nothing.
											if (m_chapter < 8) {
												levelData[m_chapter][0].lvllocked = false;
											}
											if (m_chapter < 9) {
												levelData[8][m_chapter].lvllocked = false;
											}
										}
									} else {
										// no bonus points when the player lost
										pd.m_bonus = 0;
									}
								} else if (m_numplayers == 2) {
									actionResolver.unlockAchievementGPGS(15);
								}
								// The panel opens only after the records above are updated, since
								// the GAMEOVER panel reads the hiscore and rating.
								m_gamestate = GameStates.GAMEOVER;
								SaveState(true);
								m_touched = false;
								menuMan.openMenu(MenuManager.MENU_PANEL);
							} else {
								// Outside real play, a finished demo game just restarts on another
								// random level.
								pd.resetGame(MathUtils.random(3) + 5, MathUtils.random(8) + 1);
							}
						}
					}
					// A stunned paddle sparks whenever stuncount % 8 == 1 and plays the spark
					// sound on every other spark (stuncount % 16 == 1).
					if ((pd.m_paddles[i].stuncount % 8) == 1) {
						// stunned paddle sparks
						int pady = (int) pd.m_paddles[i].posy + 16;
						if (i == 1) {
							pady = virtual_height - pady;
						}
						particleMan.spawnExplosion(pd.m_paddles[i].width * 2 + 1, drawx, drawy, 'W');
						particleMan.drawLightning((int) pd.m_paddles[i].posx, pady, spriteBatch);
						if ((pd.m_paddles[i].stuncount % 16) == 1) {
							m_sounds[14].play(m_volf);
						}
					}
					// draw paddles and opponents
					if (pd.m_paddles[i].visible) {
						int flip = 64;
						if (i == 1) {
							flip = -64;
						}
						// left side of paddle
						spriteBatch.draw(t_paddleLeft, drawx, drawy, 24, flip);
						drawx += 24;
						for (int w = 0; w < pd.m_paddles[i].width; w++) {
							// centre of paddle
							spriteBatch.draw(t_paddleCentre, drawx, drawy, 24, flip);
							drawx += 24;
						}
						int pcx = drawx;
						// control == 1 marks a human paddle. The finger target follows a live
						// touch only when the touch lies deep in that player's own half: top-down
						// y below 360 for the top player, above 720 for the bottom one. A touch
						// slot of (0, 0), as touchUp leaves it, fails the range test, and the
						// target is drawn on the paddle as a hint instead.
						if (pd.m_paddles[i].control == 1) {
							if (m_touchx[i] >= 1 && m_touchx[i] <= virtual_width - 1 && m_touchy[i] >= 1
									&& m_touchy[i] <= virtual_height - 1) {
								if ((m_touchy[i] < 360 && i == 1)
										|| (m_touchy[i] > (virtual_height / 2) + 180 && i == 0)) {
									spriteBatch.draw(t_paddleFingTarg, m_touchx[i] - 47, virtual_height - m_touchy[i] - 37,
											95, 75);
								}
							} else {
								if (i == 0) {
									spriteBatch.draw(t_paddleFingTarg, drawx - 35, drawy - 112, 95, 75);
								} else {
									spriteBatch.draw(t_paddleFingTarg, drawx - 35, drawy + 32, 95, 75);
								}
							}
						} else {
							// draw opponent looking in either direction
							if (i == 0) {
								spriteBatch.draw(t_opponents[pd.m_opponent[i].number][pd.m_opponent[i].mood],
										drawx - 52 + (int) (pd.m_paddles[i].movx * 2), drawy - 128 + (int) (pd.m_paddles[i].movy * 2));
							} else {
								spriteBatch.draw(t_opponents[pd.m_opponent[i].number][pd.m_opponent[i].mood],
										drawx - 52 + (int) (pd.m_paddles[i].movx * 2), drawy + (int) (pd.m_paddles[i].movy * 2));
							}
						}
						if (pd.m_paddles[i].guns == 0) {
							// centre of paddle
							spriteBatch.draw(t_paddleCentre, drawx, drawy, 24, flip);
							drawx += 24;
						} else {
							// centre of paddle is gun
							spriteBatch.draw(t_paddleGun, drawx, drawy, 24, flip);
							drawx += 24;
						}
						for (int w = 0; w < pd.m_paddles[i].width; w++) {
							// centre of paddle
							spriteBatch.draw(t_paddleCentre, drawx, drawy, 24, flip);
							drawx += 24;
						}
						// right side of paddle
						spriteBatch.draw(t_paddleRight, drawx, drawy, 24, flip);
						// put rating star on paddle
						if (pd.m_paddles[i].control == 1 && m_numplayers == 1) {
							for (int s = 0; s < pd.m_rating; s++) {
								if (i == 0) {
									spriteBatch.draw(t_star, pcx + 12 - pd.m_rating * 12 + s * 24, drawy);
								} else {
									spriteBatch.draw(t_star, pcx + 12 - pd.m_rating * 12 + s * 24, drawy);
								}
							}
						}
					}
				}
				// Seven ball slots. Balls faster than 5 get a second copy half a move behind,
				// drawn first so the real ball covers it; the copy is left out while the field is
				// frozen.
				for (int i = 0; i < 7; i++) {
					if (pd.m_balls[i].active) {
						// draw a second, motion blurred ball for fast moving balls
						int m = 1;
						if (pd.m_balls[i].speed > 5) {
							m = 2;
						}
						for (int i2 = m; i2 > 0; i2--) {
							// centre balls on paddle
							int drawx, drawy;
							// extra ball trails behind for dramatic
							// effect, motion blurred
							if (i2 == 2) {
								if (m_gamestate == GameStates.SUSPENDED || m_gamestate == GameStates.GAMEOVER
										|| m_gamestate == GameStates.CHAPTEREND) {
									continue;
								} else {
									drawx = (int) ((pd.m_balls[i].posx - 24) - (pd.m_balls[i].movx / 2));
									drawy = (int) ((pd.m_balls[i].posy - 24) - (pd.m_balls[i].movy / 2));
								}
							} else {
								drawx = (int) (pd.m_balls[i].posx - 24);
								drawy = (int) (pd.m_balls[i].posy - 24);
							}
							if (pd.m_balls[i].powerball) {
								spriteBatch.draw(t_powerball, drawx, drawy, 48, 48);
							} else {
								spriteBatch.draw(t_ball, drawx, drawy, 48, 48);
							}
						}
					}
				}
			}
		}
		// Particles are drawn after the field so explosions and sparks cover it.
		particleMan.render(spriteBatch, deltaTime);

		switch (m_gamestate) {
		case LOADING: {
			spriteBatch.setColor(1, 1, 1, 0.8f);
			spriteBatch.draw(t_blackRect, 104, 444, 512, 146);
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.draw(weltelix, 128, 540, 464, 98);
			font.draw(spriteBatch, "loading levels...", 0, 516, virtual_width, Align.center, true);
			break;
		}
		case OPTIONS:
			// While the demo option is on, the panel is left out so only the moving field shows;
			// touchUp ends it on any touch.
			if (!m_demo) {
				spriteBatch.setColor(1, 1, 1, 0.6f);
				spriteBatch.draw(t_blackRect, 16, 112, 688, 862);
				spriteBatch.setColor(1, 1, 1, 1);
				menuMan.render(spriteBatch, m_focuseditem, deltaTime);
			}
			break;
		case MAINMENU: {
			// Lock state of each story chapter's first level, used by the map to mark closed
			// chapters.
			boolean[] locked = new boolean[8];
			for (int i = 0; i < 8; i++) {
				if (levelData[i][0].lvllocked) {
					locked[i] = true;
				} else {
					locked[i] = false;
				}
			}
			menuMan.renderMap(spriteBatch, m_focuseditem, deltaTime, locked, m_numplayers);
			break;
		}
		case LVLSELECT: {
			spriteBatch.setColor(1, 1, 1, 0.6f);
			spriteBatch.draw(t_blackRect, 16, 112, 688, 952);
			spriteBatch.setColor(1, 1, 1, 1);
			menuMan.render(spriteBatch, m_focuseditem, deltaTime);
			// if we are in the middle of the world loop draw left arrow
			if (m_chapter > 1 && m_chapter < 9) {
				spriteBatch.draw(t_arrow, 240, 720, -108, 100);
			}
			// draw right arrow if not the final chapter
			if (m_chapter < 8) {
				spriteBatch.draw(t_arrow, 480, 720);
			}
			// draw appropriate realm picture
			if (m_chapter < 9) {
				spriteBatch.draw(t_chapters[m_chapter - 1], 298, 700);
			} else if (m_chapter == 9) {
				spriteBatch.draw(t_opponents[0][0], 298, 700);
			} else {
				spriteBatch.draw(t_opponents[7][0], 298, 700);
			}
			font.draw(spriteBatch, chapterText[m_chapter - 1], 0, 695, virtual_width, Align.center, true);
			// Levels fill a 3 by 3 grid from the top: i = 4 gives row 2, column 1, with its frame
			// at (288, 358). Locked levels show a lock instead of the preview and stars. touchUp
			// hit-tests the same grid in top-down coordinates.
			for (int i = 0; i < 9; i++) {
				int row = 3 - i / 3;
				int col = i % 3;
				if (!levelData[m_chapter - 1][i].lvllocked) {
					for (int s = 0; s < levelData[m_chapter - 1][i].stars; s++) {
						spriteBatch.draw(t_star, 144 * (col + 1) + 6, 135 * (row + 1) - 16 + s * 24);
					}
					spriteBatch.draw(levelData[m_chapter - 1][i].lvlPreviewTex, 144 * (col + 1) + 24, 135 * (row + 1) - 44);
				} else {
					spriteBatch.draw(t_lockicon, 144 * (col + 1) + 56, 135 * (row + 1) - 28);
				}
				spriteBatch.draw(t_previewframe, 144 * (col + 1), 135 * (row + 1) - 47);
			}
			break;
		}
		case EDITOR:
			lvlEdit.render(spriteBatch, deltaTime);
			break;
		case PREGAME: {
			// Guards the levelData lookups below, which need m_level to be at least 1.
			if (m_level == 0)
				break;
			menuMan.render(spriteBatch, m_focuseditem, deltaTime);
			if (m_numplayers < 2) {
				spriteBatch.draw(levelData[m_chapter - 1][m_level - 1].lvlPreviewTex, 204, 727);
				spriteBatch.draw(t_previewframe, 180, 726);
				for (int s = 0; s < levelData[m_chapter - 1][m_level - 1].stars; s++) {
					spriteBatch.draw(t_star, 186, 756 + s * 24);
				}

				font.draw(spriteBatch, levelData[m_chapter - 1][m_level - 1].levelText, 360, 810, 360, Align.left, true);
				font2.draw(spriteBatch, "Your opponent is", 204, 699, virtual_width, Align.left, true);
				// SetOpponent(0, op) runs every frame here. It writes this level's opponent into
				// pd.m_opponent[0] before the opponent's name and texts are read.
				int op = levelData[m_chapter - 1][m_level - 1].opponent;
				if (m_animate < 12) {
					spriteBatch.draw(t_opponents[op][1], 456, 588);
				} else {
					spriteBatch.draw(t_opponents[op][2], 456, 588);
				}
				pd.SetOpponent(0, op);
				font.draw(spriteBatch, pd.m_opponent[0].opname, 204, 660, virtual_width, Align.left, true);
				font2.draw(spriteBatch, pd.m_opponent[0].opdescrip, 204, 592, virtual_width, Align.left, true);
				// For newFeature, a space shows nothing and 'a' onward (30 letters) picks a taunt.
				// A double quote shows the opponent's intro, and each listed symbol introduces a
				// feature with its icon.
				if (levelData[m_chapter - 1][m_level - 1].newFeature != ' ') {
					// For example, 'c' gives 99 - 97 = 2, the third taunt.
					int m = levelData[m_chapter - 1][m_level - 1].newFeature - 97;
					if (m >= 0 && m < 30) {
						font2.draw(spriteBatch, pd.m_opponent[0].opname + " says", 204, 508);
						font2.draw(spriteBatch, "\"" + m_chatter[m] + "\"", 204, 460, 515, Align.left, true);
					} else {
						if (levelData[m_chapter - 1][m_level - 1].newFeature != '"') {
							font2.draw(spriteBatch, "Look out for", 204, 508);
						}
						switch (levelData[m_chapter - 1][m_level - 1].newFeature) {
						case '"':
							font2.draw(spriteBatch, pd.m_opponent[0].opname + " says", 204, 508);
							font2.draw(spriteBatch, "\"" + pd.m_opponent[0].opintro + "\"", 204, 460, 515, Align.left, true);
							break;
						case '^':
							spriteBatch.draw(t_bonuses[3][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Lasers", 204, 460);
							break;
						case '>':
							spriteBatch.draw(t_bonuses[1][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Expanders", 204, 460);
							break;
						case '<':
							spriteBatch.draw(t_bonuses[0][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Shrinkers", 204, 460);
							break;
						case '@':
							spriteBatch.draw(t_bonuses[7][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Stun Bombs", 204, 460);
							break;
						case '.':
							spriteBatch.draw(t_bonuses[6][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Powerballs", 204, 460);
							break;
						case '+':
							spriteBatch.draw(t_bonuses[4][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Speedups", 204, 460);
							break;
						case '-':
							spriteBatch.draw(t_bricks[1], 456, 412);
							font.draw(spriteBatch, "Hard Bricks", 204, 460);
							break;
						case '=':
							spriteBatch.draw(t_bricks[2], 456, 412);
							font.draw(spriteBatch, "Solid Bricks", 204, 460);
							break;
						case '*':
							spriteBatch.draw(t_bricks[19], 456, 412);
							font.draw(spriteBatch, "Exploders", 204, 460);
							break;
						case '%':
							spriteBatch.draw(t_bonuses[2][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Multiballs", 204, 460);
							break;
						case ':':
							spriteBatch.draw(t_bonuses[5][0], 456, 404, 72, 48);
							font.draw(spriteBatch, "Missiles", 204, 460);
							break;
						}
					}
				}
			} else {
				spriteBatch.draw(levelData[m_chapter - 1][m_level - 1].lvlPreviewTex, 204, 457);
				spriteBatch.draw(t_previewframe, 180, 456);
				for (int s = 0; s < levelData[m_chapter - 1][m_level - 1].stars; s++) {
					spriteBatch.draw(t_star, 186, 486 + s * 24);
				}
				font.draw(spriteBatch, levelData[m_chapter - 1][m_level - 1].levelText, 360, 540, 360, Align.left, true);
				int drawy = 784;
				int drawx = 232;
				int menuWidth = 256;
				int mnuHeight = 128;
				// Two-player mode draws a second ready button for the top player upside down, with
				// the font scaled by -1 so its label reads from the other side. The button turns
				// yellow once m_ready2 is set.
				if (!m_ready2) {
					spriteBatch.setColor(Color.RED);
				} else {
					spriteBatch.setColor(Color.YELLOW);
				}
				spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64);
				spriteBatch.draw(t_mnubits[3], drawx + menuWidth - 64, drawy, 64, 64);
				spriteBatch.draw(t_mnubits[0], drawx, drawy - mnuHeight + 64, 64, 64);
				spriteBatch.draw(t_mnubits[2], drawx + menuWidth - 64, drawy - mnuHeight + 64, 64, 64);
				spriteBatch.draw(t_mnubits[4], drawx + 64, drawy + 33, menuWidth - 128, 32);
				spriteBatch.draw(t_mnubits[4], drawx + 64, drawy - mnuHeight + 61, menuWidth - 128, 32);
				spriteBatch.draw(t_mnubits[5], drawx - 2, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
				spriteBatch.draw(t_mnubits[5], drawx + menuWidth - 29, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
				spriteBatch.setColor(Color.WHITE);
				font.getData().setScale(-1, -1);
				font.draw(spriteBatch, "I'm Ready", drawx, drawy - 28, menuWidth, Align.center, true);
				font.getData().setScale(1, 1);
			}
			int drawy = 296;
			int drawx = 232;
			int menuWidth = 256;
			int mnuHeight = 128;
			// The bottom button turns yellow only in two-player mode, since a single player's
			// press starts the game straight away.
			spriteBatch.setColor(Color.RED);
			if (m_numplayers == 2 && m_ready1) {
				spriteBatch.setColor(Color.YELLOW);
			}
			spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64);
			spriteBatch.draw(t_mnubits[3], drawx + menuWidth - 64, drawy, 64, 64);
			spriteBatch.draw(t_mnubits[0], drawx, drawy - mnuHeight + 64, 64, 64);
			spriteBatch.draw(t_mnubits[2], drawx + menuWidth - 64, drawy - mnuHeight + 64, 64, 64);
			spriteBatch.draw(t_mnubits[4], drawx + 64, drawy + 33, menuWidth - 128, 32);
			spriteBatch.draw(t_mnubits[4], drawx + 64, drawy - mnuHeight + 61, menuWidth - 128, 32);
			spriteBatch.draw(t_mnubits[5], drawx - 2, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			spriteBatch.draw(t_mnubits[5], drawx + menuWidth - 29, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			spriteBatch.setColor(Color.WHITE);
			font.draw(spriteBatch, "I'm Ready", drawx, drawy + 28, menuWidth, Align.center, true);
			break;
		}
		case GAMEOVER: {
			if (m_level == 0)
				break;
			menuMan.render(spriteBatch, m_focuseditem, deltaTime);
			// Single-player result: stars, the opponent's pose by outcome, the score lines and the
			// saved hiscore, which the game-end step has already updated.
			if (m_numplayers < 2) {
				for (int s = 0; s < pd.m_rating; s++) {
					// Big stars are 64 pixels apart from x 272, so the third starts at 400.
					spriteBatch.draw(t_bigstar, 272 + s * 64, 746, 48, 48);
				}
				font2.draw(spriteBatch, "Opponent", 0, 699, virtual_width, Align.center, true);
				int op = levelData[m_chapter - 1][m_level - 1].opponent;
				pd.SetOpponent(0, op);
				font.draw(spriteBatch, pd.m_opponent[0].opname, 360, 636, 180, Align.left, true);
				if (!pd.m_paddles[0].active) {
					if (m_animate < 12) {
						spriteBatch.draw(t_opponents[op][0], 204, 552);
					} else {
						spriteBatch.draw(t_opponents[op][1], 204, 552);
					}
					font2.draw(spriteBatch, "was the winner", 360, 572, 180, Align.left, true);
				} else {
					if (m_animate < 12) {
						spriteBatch.draw(t_opponents[op][3], 204, 552);
					} else {
						spriteBatch.draw(t_opponents[op][2], 204, 552);
					}
					font2.draw(spriteBatch, "was the loser", 360, 572, 180, Align.left, true);
				}
				font2.draw(spriteBatch, "Brick score", 204, 508, 180, Align.left, true);
				font2.draw(spriteBatch, String.valueOf(pd.m_score), 360, 508, 180, Align.left, true);
				font2.draw(spriteBatch, "Time Bonus", 204, 476, 180, Align.left, true);
				font2.draw(spriteBatch, String.valueOf(pd.m_bonus), 360, 476, 180, Align.left, true);
				font2.draw(spriteBatch, "Total Score", 204, 444, 180, Align.left, true);
				font2.draw(spriteBatch, String.valueOf(pd.m_score + pd.m_bonus), 360, 444, 180, Align.left, true);
				font2.draw(spriteBatch, "Hi Score", 204, 412, 180, Align.left, true);
				font2.draw(spriteBatch, String.valueOf(levelData[m_chapter - 1][m_level - 1].hiscore), 360, 412, 180, Align.left, true);
			} else {
				// Two-player result: paddle 0 being inactive means the top player won. Each half
				// gets its own message, with the top one upside down.
				char pn = '1';
				if (!pd.m_paddles[0].active) {
					pn = '2';
				}
				spriteBatch.draw(t_trophies[pd.m_rating], 204, 552);
				font.draw(spriteBatch, "Player " + pn, 360, 636, 180, Align.left, true);
				font2.draw(spriteBatch, "was the winner", 360, 572, 180, Align.left, true);
				int drawy = 784;
				int drawx = 232;
				spriteBatch.setColor(Color.WHITE);
				font.getData().setScale(-1, -1);
				if (!pd.m_paddles[0].active) {
					font.draw(spriteBatch, "You Won!", drawx, drawy - 28, 360, Align.center, true);
				} else {
					font.draw(spriteBatch, "You Lost", drawx, drawy - 28, 360, Align.center, true);
				}
				font.getData().setScale(1, 1);
				drawy = 424;
				drawx = 232;
				spriteBatch.setColor(Color.WHITE);
				if (!pd.m_paddles[1].active) {
					font.draw(spriteBatch, "You Won!", drawx, drawy + 28, 360, Align.center, true);
				} else {
					font.draw(spriteBatch, "You Lost", drawx, drawy + 28, 360, Align.center, true);
				}
			}
			// draw retry button
			int drawy = 296;
			int drawx = 112;
			int menuWidth = 240;
			int mnuHeight = 128;
			font.draw(spriteBatch, "Replay", drawx, drawy + 28, menuWidth, Align.center, true);
			spriteBatch.setColor(Color.ORANGE);
			spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64);
			spriteBatch.draw(t_mnubits[3], drawx + menuWidth - 64, drawy, 64, 64);
			spriteBatch.draw(t_mnubits[0], drawx, drawy - mnuHeight + 64, 64, 64);
			spriteBatch.draw(t_mnubits[2], drawx + menuWidth - 64, drawy - mnuHeight + 64, 64, 64);
			spriteBatch.draw(t_mnubits[4], drawx + 64, drawy + 33, menuWidth - 128, 32);
			spriteBatch.draw(t_mnubits[4], drawx + 64, drawy - mnuHeight + 61, menuWidth - 128, 32);
			spriteBatch.draw(t_mnubits[5], drawx - 2, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			spriteBatch.draw(t_mnubits[5], drawx + menuWidth - 29, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			drawx += 256;
			// if you have completed the level you can choose next level
			boolean canadvance = false;
			if (m_level < 9) {
				if (!levelData[m_chapter - 1][m_level].lvllocked) {
					canadvance = true;
				}
			}
			if (m_numplayers < 2) {
				if ((m_level == 9) && (m_chapter < 8)) {
					if (!levelData[m_chapter][0].lvllocked) {
						canadvance = true;
					}
				}
				if ((m_level == 9) && (m_chapter == 8)) {
					if (pd.m_paddles[0].active) {
						canadvance = true;
					}
				}
			}
			if (canadvance) {
				font.draw(spriteBatch, "Next", drawx, drawy + 28, menuWidth, Align.center, true);
				spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64);
				spriteBatch.draw(t_mnubits[3], drawx + menuWidth - 64, drawy, 64, 64);
				spriteBatch.draw(t_mnubits[0], drawx, drawy - mnuHeight + 64, 64, 64);
				spriteBatch.draw(t_mnubits[2], drawx + menuWidth - 64, drawy - mnuHeight + 64, 64, 64);
				spriteBatch.draw(t_mnubits[4], drawx + 64, drawy + 33, menuWidth - 128, 32);
				spriteBatch.draw(t_mnubits[4], drawx + 64, drawy - mnuHeight + 61, menuWidth - 128, 32);
				spriteBatch.draw(t_mnubits[5], drawx - 2, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
				spriteBatch.draw(t_mnubits[5], drawx + menuWidth - 29, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
				spriteBatch.setColor(Color.WHITE);
			} else {
				// A locked Next is drawn at one-tenth opacity, and the font tint is reset
				// afterwards because it carries over to later draws.
				spriteBatch.setColor(1, 1, 1, 0.1f);
				font.setColor(1, 1, 1, 0.1f);
				font.draw(spriteBatch, "Next", drawx, drawy + 28, menuWidth, Align.center, true);
				spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64);
				spriteBatch.draw(t_mnubits[3], drawx + menuWidth - 64, drawy, 64, 64);
				spriteBatch.draw(t_mnubits[0], drawx, drawy - mnuHeight + 64, 64, 64);
				spriteBatch.draw(t_mnubits[2], drawx + menuWidth - 64, drawy - mnuHeight + 64, 64, 64);
				spriteBatch.draw(t_mnubits[4], drawx + 64, drawy + 33, menuWidth - 128, 32);
				spriteBatch.draw(t_mnubits[4], drawx + 64, drawy - mnuHeight + 61, menuWidth - 128, 32);
				spriteBatch.draw(t_mnubits[5], drawx - 2, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
				spriteBatch.draw(t_mnubits[5], drawx + menuWidth - 29, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
				spriteBatch.setColor(Color.WHITE);
				font.setColor(1, 1, 1, 1);
			}
			break;
		}
		case CHAPTEREND: {
			// Fireworks: a random point is picked each frame, but an explosion fires only on
			// frames whose truncated m_timer is 2, 4, 6 or 8. A white burst fires on the reset
			// frame where m_timer is exactly 0. At high frame rates one value can last two frames.
			int xp = MathUtils.random(virtual_width);
			int yp = MathUtils.random(virtual_height);
			if ((int) m_timer == 2) {
				particleMan.spawnExplosion(1, xp, yp, 'r');
			}
			if ((int) m_timer == 4) {
				particleMan.spawnExplosion(1, xp, yp, 'g');
			}
			if ((int) m_timer == 6) {
				particleMan.spawnExplosion(1, xp, yp, 'y');
			}
			if ((int) m_timer == 8) {
				particleMan.spawnExplosion(1, xp, yp, 'b');
			}
			if (m_timer == 0) {
				particleMan.spawnExplosion(1, xp, yp, 'w');
				particleMan.spawnCircleExplosion(1, xp, yp);
			}
			menuMan.render(spriteBatch, m_focuseditem, deltaTime);
			font.draw(spriteBatch, "You have", 156, 804);
			font.draw(spriteBatch, "completed", 156, 737);
			font.draw(spriteBatch, chapterText[m_chapter - 1], 156, 646);
			spriteBatch.draw(t_chapters[m_chapter - 1], 456, 670);
			// check if we have completed the boss level
			if ((m_chapter < 9) && (m_level == 9) && (pd.m_paddles[0].active)) {
				// show the unlocked bonus level
				font.draw(spriteBatch, "Bonus Level", 164, 460);
				spriteBatch.draw(levelData[8][m_chapter].lvlPreviewTex, 456, 384);
				spriteBatch.draw(t_previewframe, 432, 383);
			}
			// draw next chapter button
			int drawx = 208;
			int menuWidth = 320;
			int mnuHeight = 128;
			int drawy = 296;
			// After chapter 8 the button leads to the bonus levels; its touch area in touchUp is
			// the same either way.
			if (m_chapter < 8) {
				font.draw(spriteBatch, "Next Chapter", drawx, drawy + 28, menuWidth, Align.center, true);
			} else {
				font.draw(spriteBatch, "Bonus Levels", drawx, drawy + 28, menuWidth, Align.center, true);
			}
			spriteBatch.setColor(Color.ORANGE);
			spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64);
			spriteBatch.draw(t_mnubits[3], drawx + menuWidth - 64, drawy, 64, 64);
			spriteBatch.draw(t_mnubits[0], drawx, drawy - mnuHeight + 64, 64, 64);
			spriteBatch.draw(t_mnubits[2], drawx + menuWidth - 64, drawy - mnuHeight + 64, 64, 64);
			spriteBatch.draw(t_mnubits[4], drawx + 64, drawy + 33, menuWidth - 128, 32);
			spriteBatch.draw(t_mnubits[4], drawx + 64, drawy - mnuHeight + 61, menuWidth - 128, 32);
			spriteBatch.draw(t_mnubits[5], drawx - 2, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			spriteBatch.draw(t_mnubits[5], drawx + menuWidth - 29, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			spriteBatch.setColor(Color.WHITE);
			break;
		}
		}
		if (m_trophyalert > 0) {
			spriteBatch.draw(t_bgrnd[0], virtual_width / 12, 392, 600, 340);
			font.draw(spriteBatch, "New Achievement!", virtual_width / 12, 680, 520, Align.center, true);
			font.draw(spriteBatch, "x", 570, 690, 20, Align.center, true);
			int n = m_trophyalert - 1;
			int ach = n * 3;
			spriteBatch.draw(t_trophies[n], 128, 520);
			font2.setColor(1, 1, 1, 1);
			font2.draw(spriteBatch, m_eggtxt[1][ach], 224, 590, 430, Align.left, true);
			font2.draw(spriteBatch, m_eggtxt[1][ach + 1], 224, 560, 430, Align.left, true);
			spriteBatch.draw(t_ratebtn, 424, 420, 180, 80);
			font2.draw(spriteBatch, "Please take a moment to rate", 90, 486, 408, Align.left, true);
			font2.draw(spriteBatch, "this game on the Play Store:", 90, 456, 408, Align.left, true);
			menuMan.drawSmallPopupBorder(spriteBatch);
		}
		if (m_credits) {
			spriteBatch.draw(t_bgrnd[0], virtual_width / 12, 150, 600, 870);
			font.draw(spriteBatch, "Credits", 100, 960, 520, Align.center, true);
			for (int tl = 0; tl < m_eggtxt[0].length; tl++) {
				font2.draw(spriteBatch, m_eggtxt[0][tl], 100, 860 - tl * 30, 520, Align.center, true);
			}
			menuMan.drawPopupBorder(spriteBatch);
		}
		// draw hiscores
		if (m_hiscore) {
			spriteBatch.draw(t_bgrnd[0], virtual_width / 12, 150, 600, 870);
			font.draw(spriteBatch, "High Score", virtual_width / 6, 950, 520, Align.left, true);
			font.draw(spriteBatch, String.valueOf(m_chapter_score[0]), 512, 950);
			// Only chapters 1-8 are listed, though the grand total above also includes the bonus
			// chapter.
			for (int c = 1; c < 9; c++) {
				int drawy = 900 - c * 80;
				font.draw(spriteBatch, "Chapter", virtual_width / 6, drawy, 255, Align.left, true);
				font.draw(spriteBatch, String.valueOf(c), 310, drawy, 255, Align.left, true);
				font.draw(spriteBatch, String.valueOf(m_chapter_score[c]), 512, drawy, 255, Align.left, true);
			}
			font2.setColor(1, 1, 1, 1);
			menuMan.drawPopupBorder(spriteBatch);
		}
		if (m_achieve) {
			spriteBatch.draw(t_bgrnd[0], virtual_width / 12, 150, 600, 870);
			font.draw(spriteBatch, "Achievements", virtual_width / 6, 980, 520, Align.left, true);
			spriteBatch.draw(t_bigstar, 450, 920, 64, 64);
			font.draw(spriteBatch, String.valueOf(m_starcount), 520, 980);
			// The 23 lines cover the eight trophies' groups of three. Each group's first line gets
			// the trophy icon, or slot 8 and faded text when it is not yet won.
			for (int tl = 0; tl < 23; tl++) {
				int n = tl / 3;
				if (m_trophies[n]) {
					if (tl % 3 == 0) {
						spriteBatch.draw(t_trophies[n], 100, 812 - tl * 30);
					}
					font2.setColor(1, 1, 1, 1);
				} else {
					if (tl % 3 == 0) {
						spriteBatch.draw(t_trophies[8], 100, 812 - tl * 30);
					}
					font2.setColor(1, 1, 1, 0.2f);
				}
				font2.draw(spriteBatch, m_eggtxt[1][tl], 220, 880 - tl * 30, 430, Align.left, true);
			}
			font2.setColor(1, 1, 1, 1);
			menuMan.drawPopupBorder(spriteBatch);
		}
		// Upgrade popup: it shows the buy button only when m_premium is false, and touchUp handles
		// that button and the close box.
		if (m_upgrade) {
			spriteBatch.draw(t_bgrnd[0], virtual_width / 12, 392, 600, 340);
			if (!m_premium) {
				font.draw(spriteBatch, "To remove the adverts", 90, 680, 520, Align.left, true);
				font.draw(spriteBatch, "buy the premium version", 90, 615, 520, Align.left, true);
			} else {
				font.draw(spriteBatch, "Thank you for purchasing", 90, 615, 520, Align.left, true);
				font.draw(spriteBatch, "the premium version", 90, 550, 520, Align.left, true);
			}
			font.draw(spriteBatch, "x", 592, 706, 32, Align.center, true);
			font2.setColor(1, 1, 1, 1);
			if (!m_premium) {
				spriteBatch.draw(t_upgradebtn, 424, 420, 180, 80);
			}
			menuMan.drawSmallPopupBorder(spriteBatch);
		}
		spriteBatch.setColor(1, 1, 1, 1);
		spriteBatch.end();

	}

	/**
	 * Reads a level file, stores its title text, feature character and opponent into levelData,
	 * and draws a miniature of its bricks into the given pixmap. Story files are internal
	 * data/lvl<chapter-1><level-1>.txt, so chapter 3 level 6 is lvl25.txt; custom ones are local
	 * data/lvlC<level-1>.txt. The pixmap's top-left 90 by 120 area is first filled with
	 * transparent black, and the pixmap is returned whether or not the file exists.
	 */
	Pixmap generatePreviewPic(int chp, int lvl, Pixmap lvlPrevPic) {
		lvlPrevPic.setColor(0, 0, 0, 0f);
		lvlPrevPic.fillRectangle(0, 0, 90, 120);
		String lvLine, fname;
		// Each line is 14 characters, counting any line-break characters. The header line holds 10
		// title characters, the feature character and the opponent digit, and five brick rows
		// follow, so a file needs at least 84 characters.
		int lineLength = 14;
		FileHandle lvFile;
		boolean exists = false;
		if (chp < 10) {
			fname = "data/lvl" + String.valueOf(chp - 1) + String.valueOf(lvl - 1) + ".txt";
			exists = Gdx.files.internal(fname).exists();
		} else {
			fname = "data/lvlC" + String.valueOf(lvl - 1) + ".txt";
			exists = Gdx.files.local(fname).exists();
		}
		if (exists) {
			if (chp < 10) {
				lvFile = Gdx.files.internal(fname);
			} else {
				lvFile = Gdx.files.local(fname);
			}
			// read the whole file in per level
			String lvText = lvFile.readString();
			// read a single line from this file
			lvLine = lvText.substring(0, lineLength);
			levelData[chp - 1][lvl - 1].levelText = lvLine.substring(0, 10);
			levelData[chp - 1][lvl - 1].newFeature = lvLine.charAt(10);
			// check ai number is valid and if not set to 0 for error
			char n = lvLine.charAt(11);
			// Converts '0'-'7' to 0-7; anything else falls back to opponent 0.
			int ai = n - 48;
			if (ai < 0 || ai > 7) {
				ai = 0;
			}
			levelData[chp - 1][lvl - 1].opponent = ai;
			// loop vertically across the level format file sections
			for (int y = 0; y < 5; y++) {
				lvLine = lvText.substring(((y + 1) * lineLength), ((y + 1) * lineLength) + lineLength);
				// loop horizontally across the level format file sections
				for (int x = 0; x < 6; x++) {
					lvlPrevPic.setColor(255, 255, 255, 1);
					char brickCol = lvLine.charAt(x * 2);
					switch (brickCol) {
					case 'b':
						lvlPrevPic.setColor(0, 0.5f, 1, 1);
						break; // blue
					case 's':
						lvlPrevPic.setColor(0.8f, 0.8f, 0.8f, 1);
						break; // silver
					case 'r':
						lvlPrevPic.setColor(1, 0, 0, 1);
						break; // red
					case 'p':
						lvlPrevPic.setColor(0.5f, 0, 1, 1);
						break; // purple
					case 'g':
						lvlPrevPic.setColor(0, 1, 0, 1);
						break; // green
					case 'y':
						lvlPrevPic.setColor(1, 0.8f, 0, 1);
						break; // yellow
					}
					char brickType = lvLine.charAt((x * 2) + 1);
					// Each brick maps to a 15 by 5 cell at x = 18 + 15 * col and y = 9 + 5 * row,
					// with row 4 at 64 next to the centre. Each is also drawn point-mirrored at
					// (111 - x, 123 - y), so column 2 row 1 lands at (48, 14) and (63, 109).
					int rowx = x * 15 + 18;
					int rowy = y * 5 + 9;
					if (y == 4) {
						rowy = 64;
						// Row 4's slants are swapped so the miniature matches render, where row 4
						// is flipped the opposite way from rows 0-3.
						if (brickType == '/') {
							brickType = '\\';
						} else if (brickType == '\\') {
							brickType = '/';
						}
					}
					switch (brickType) {
					case '\\':
						for (int l = 0; l < 5; l++) {
							lvlPrevPic.drawLine(rowx + l * 3, rowy + l, rowx + 15, rowy + l);
							lvlPrevPic.drawLine(111 - rowx + l * 3, 123 - rowy + l, 111 - rowx, 123 - rowy + l);
						}
						break;
					case '/':
						for (int l = 0; l < 5; l++) {
							lvlPrevPic.drawLine(rowx, rowy + (4 - l), rowx + l * 3, rowy + (4 - l));
							lvlPrevPic.drawLine(111 - rowx + l * 3, 123 - rowy + (4 - l), 111 - rowx + 15,
									123 - rowy + (4 - l));
						}
						break;
					case 'v':
						for (int l = 0; l < 5; l++) {
							lvlPrevPic.drawLine(rowx + (int) (l * 1.5), rowy + l, rowx + (14 - (int) (l * 1.5)), rowy + l);
							lvlPrevPic.drawLine(111 - rowx + (int) (l * 1.5), 123 - rowy + (4 - l),
									111 - rowx + (14 - (int) (l * 1.5)), 123 - rowy + (4 - l));
						}
						break;
					case '.':
						// empty space, nothing to draw
						break;
					// Any other shape, square included, fills the whole cell.
					default:
						lvlPrevPic.fillRectangle(rowx, rowy, 15, 5);
						lvlPrevPic.fillRectangle(111 - rowx, 123 - rowy, 15, 5);
					}
				}
			}
			return lvlPrevPic;
		} else {
			// A missing story file leaves the level locked. A missing custom file changes nothing,
			// so empty custom slots stay open.
			if (chp < 10) {
				levelData[chp - 1][lvl - 1].lvllocked = true;
			}
		}
		return lvlPrevPic;
	}

	@Override
	public void resize(int width, int height) {
		// The width and height passed in are not used: the camera always covers the 720 by 1080
		// virtual space. The view therefore stretches to any window shape, and the touch handlers
		// undo the same stretch. Translating by half a screen puts the origin at the bottom-left
		// corner.
		camera = new OrthographicCamera(virtual_width, virtual_height);
		camera.translate(virtual_width / 2, virtual_height / 2, 0);
		camera.update();

		spriteBatch.getProjectionMatrix().set(camera.projection);
		spriteBatch.getTransformMatrix().set(camera.view);

		camera.update();
	}

	@Override
	public void pause() {
		// In SUSPENDED, render keeps drawing but moves nothing and runs no state logic.
		m_pausedstate = m_gamestate;
		m_gamestate = GameStates.SUSPENDED;
	}

	@Override
	public void resume() {
		m_gamestate = m_pausedstate;
		// libGDX does not restore textures made from a Pixmap after the GL context is lost, so
		// they are rebuilt from the kept pixmaps, the old ones disposed first. If loading never
		// finished, it restarts from the first level.
		if (levelData[0][0].previewPic != null) {
			// All ten rows, custom included, have pixmaps once loading has completed.
			for (int c = 0; c < 10; c++) {
				for (int i = 0; i < 9; i++) {
					if (levelData[c][i].previewPic != null) {
						levelData[c][i].lvlPreviewTex.dispose();
						levelData[c][i].lvlPreviewTex = new Texture(levelData[c][i].previewPic);
					}
				}
			}
		} else {
			// if loadstate has been interupted restart loop once more
			loadcounter = 0;
			m_gamestate = GameStates.LOADING;
		}
	}

	@Override
	public void dispose() {
		// Saving comes first, on the calling thread, while levelData is still intact.
		SaveState(false);
		texture.dispose();
		texture2.dispose();
		texture3.dispose();
		texture4.dispose();
		weltelix.dispose();
		spriteBatch.dispose();
		for (int i = 0; i < 15; i++) {
			m_sounds[i].dispose();
		}
		font.dispose();
		font2.dispose();
		for (int c = 0; c < 10; c++) {
			for (int i = 0; i < 9; i++) {
				// Previews can still be null if the app closes during loading, hence these checks.
				if (levelData[c][i].lvlPreviewTex != null)
					levelData[c][i].lvlPreviewTex.dispose();
				if (levelData[c][i].previewPic != null)
					levelData[c][i].previewPic.dispose();
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Hit box in top-down virtual coordinates. Contains widens it by margin on the left, right and
	 * top, and by three margins below. Rect(296, 878, 128, 128) with margin 8 accepts x 288-432
	 * and y 870-1030.
	 */
	public class Rect {
		Rect(int ix, int iy, int iwid, int ihei) {
			x = ix;
			y = iy;
			width = iwid;
			height = ihei;
		}

		public boolean Contains(int xin, int yin, int margin) {
			if (xin < x - margin || xin > x + width + margin || yin < y - margin || yin > y + height + (margin * 3)) {
				return false;
			}
			return true;

		}

		int x;
		int y;
		int width;
		int height;
	}

	@Override
	public boolean touchDown(int x, int y, int touchID, int btn) {
		// Maps the point into virtual space by dividing by the window-to-virtual scale. On a 1440
		// by 2160 window the scale is 2, so (600, 1500) becomes (300, 750). In play, a touch in
		// the lower half (y over 540) steers paddle 0 and one above steers paddle 1. On the level
		// list the press goes to slot 1 so touchUp can compare it with the release to detect a
		// swipe.
		float graphicsHeight = Gdx.graphics.getHeight();
		float graphicsWidth = Gdx.graphics.getWidth();
		// Marks that this press began in the current state, which touchUp requires.
		m_touched = true;
		float scaleX = graphicsWidth / virtual_width;
		float scaleY = graphicsHeight / virtual_height;
		if (m_gamestate == GameStates.GAMEACTIVE) {
			// split screenview can be top and or bottom
			int ty = (int) (y / scaleY);
			if (ty > 540) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
			} else {
				m_touchx[1] = (int) (x / scaleX);
				m_touchy[1] = (int) (y / scaleY);
			}
		} else if (m_gamestate == GameStates.LVLSELECT) {
			m_touchx[1] = (int) (x / scaleX);
			m_touchy[1] = (int) (y / scaleY);
		} else if (m_gamestate == GameStates.EDITOR) {
			lvlEdit.touchDown((int) (x / scaleX), (int) (y / scaleY));
		} else {
			// single touch
			m_touchx[0] = (int) (x / scaleX);
			m_touchy[0] = (int) (y / scaleY);
			menuMan.touchdown(m_touchx[0], m_touchy[0]);
		}
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int touchID) {
		float graphicsHeight = Gdx.graphics.getHeight();
		float graphicsWidth = Gdx.graphics.getWidth();
		float scaleX = graphicsWidth / virtual_width;
		float scaleY = graphicsHeight / virtual_height;
		// Drags keep the same slot split. On the level list, slot 0 follows the finger while slot
		// 1 keeps the press point.
		if (m_gamestate == GameStates.GAMEACTIVE) {
			// split screenview can be top and or bottom
			int ty = (int) (y / scaleY);
			if (ty > 540) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
			} else {
				m_touchx[1] = (int) (x / scaleX);
				m_touchy[1] = (int) (y / scaleY);
			}
		} else if (m_gamestate == GameStates.EDITOR) {
			lvlEdit.touchMove((int) (x / scaleX), (int) (y / scaleY));
		} else {
			m_touchx[0] = (int) (x / scaleX);
			m_touchy[0] = (int) (y / scaleY);
		}
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		// calculate scaling factors so that renderer doesn't have to
		float graphicsHeight = Gdx.graphics.getHeight();
		float graphicsWidth = Gdx.graphics.getWidth();
		float scaleX = graphicsWidth / virtual_width;
		float scaleY = graphicsHeight / virtual_height;
		// On desktop, hovering steers paddles exactly like a drag, so the pointer moves a paddle
		// with no button held.
		if (m_gamestate == GameStates.GAMEACTIVE) {
			// split screenview can be top and or bottom
			int ty = (int) (y / scaleY);
			if (ty > 540) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
			} else {
				m_touchx[1] = (int) (x / scaleX);
				m_touchy[1] = (int) (y / scaleY);
			}
		} else if (m_gamestate == GameStates.EDITOR) {
			lvlEdit.touchMove((int) (x / scaleX), (int) (y / scaleY));
		} else {
			m_touchx[0] = (int) (x / scaleX);
			m_touchy[0] = (int) (y / scaleY);
		}
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int touchID, int btn) {
		float graphicsHeight = Gdx.graphics.getHeight();
		float graphicsWidth = Gdx.graphics.getWidth();
		float scaleX = graphicsWidth / virtual_width;
		float scaleY = graphicsHeight / virtual_height;
		// A release without a press in this state is dropped, e.g. from the finger that tapped a
		// menu item which changed the state.
		if (!m_touched)
			return false;
		// paddle will track finger continuous action
		if (m_gamestate == GameStates.GAMEACTIVE) {
			// Lifting a finger resets that half's slot to (0, 0), which render treats as no touch.
			int ty = (int) (y / scaleY);
			if (ty > 540) {
				m_touchx[0] = 0;
				m_touchy[0] = 0;
			} else {
				m_touchx[1] = 0;
				m_touchy[1] = 0;
			}
		} else {
			if (m_gamestate == GameStates.LVLSELECT) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
				// Hit boxes around the arrows drawn at y 720 in bottom-up space. When a chapter
				// changes, the handler returns at once, so a release over an arrow cannot also
				// pick a level.
				Rect left = new Rect(132, 260, 108, 100);
				Rect right = new Rect(480, 260, 108, 100);
				// only swipe back menu chapters
				if (m_chapter > 1 && m_chapter < 9) {
					if (left.Contains(m_touchx[0], m_touchy[0], 32)) {
						m_chapter--;
						return true;
					}
					// if input has been swiped
					if (new Rect(144, 360, 576, 945).Contains(m_touchx[1], m_touchy[1], 32)) {
						if (m_touchx[0] > m_touchx[1] + 100) {
							--m_chapter;
							return true;
						}
					}
				}
				if (m_chapter < 8) {
					if (right.Contains(m_touchx[0], m_touchy[0], 32)) {
						m_chapter++;
						return true;
					}
					if (new Rect(144, 360, 576, 945).Contains(m_touchx[1], m_touchy[1], 32)) {
						if (m_touchx[0] < m_touchx[1] - 100) {
							++m_chapter;
							return true;
						}
					}
				}
				// back button is only available on desktop version
				if (!m_android) {
					Rect backbtn = new Rect(296, 878, 128, 128);
					if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
						m_gamestate = GameStates.MAINMENU;
						m_touched = false;
						m_selecteditem = 0;
						menuMan.openMenu(MenuManager.MENU_MAP);
					}
				}
				for (int i = 0; i < 9; i++) {
					int row = 3 - i / 3;
					int col = i % 3;
					// Each tile's top-down box matches the grid drawn in render. Locked levels are
					// ignored, except on the custom chapter when m_selecteditem is 4. Setting
					// m_level and closing the menu hands control to render's LVLSELECT case.
					Rect lvlpreview = new Rect(144 * (col + 1), virtual_height - (135 * (row + 1) + 105), 145, 132);
					if (lvlpreview.Contains(m_touchx[0], m_touchy[0], 8)) {
						if (!levelData[m_chapter - 1][i].lvllocked || (m_chapter == 10 && m_selecteditem == 4)) {
							menuMan.closeMenu();
							m_level = i + 1;
							return true;
						}
					}
				}
			} else if (m_gamestate == GameStates.PREGAME) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
				// The bottom button sets m_ready1 and the top button sets m_ready2; once both are
				// set the panel closes and render starts the game.
				Rect readybtn = new Rect(232, 720, 256, 128);
				if (readybtn.Contains(m_touchx[0], m_touchy[0], 8)) {
					m_ready1 = true;
				}
				Rect readybtn2 = new Rect(232, 232, 256, 128);
				if (readybtn2.Contains(m_touchx[0], m_touchy[0], 8)) {
					m_ready2 = true;
				}
				if (m_ready1 && m_ready2) {
					menuMan.closeMenu();
				}
				// back button is only available on desktop version
				if (!m_android) {
					Rect backbtn = new Rect(296, 878, 128, 128);
					if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
						m_selecteditem = 0;
						m_level = 0;
						m_gamestate = GameStates.LVLSELECT;
						m_touched = false;
						pd.m_players = 0;
						pd.resetGame(MathUtils.random(3) + 5, MathUtils.random(8) + 1);
						menuMan.openMenu(MenuManager.MENU_LEVELS);
					}
				}
			} else if (m_gamestate == GameStates.GAMEOVER) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
				// While the trophy popup is up it takes every release, so only its rate, close and
				// back buttons respond, not Replay or Next.
				if (m_trophyalert != 0) {
					if (new Rect(410, 590, 200, 90).Contains(m_touchx[0], m_touchy[0], 4)) {
						// Opens the game's store page through fetchURL.
						fetchURL.openURL("https://play.google.com/store/apps/details?id=net.weltelix.plasmaduel");
					}
					// also close button
					if (new Rect(535, 380, 90, 90).Contains(m_touchx[0], m_touchy[0], 4)) {
						m_trophyalert = 0;
					}
					// back button is only available on desktop version
					if (!m_android) {
						Rect backbtn = new Rect(296, 878, 128, 128);
						if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
							m_trophyalert = 0;
						}
					}
				} else {
					// Replay closes the panel, and render restarts the level once the close
					// finishes. Next, below, needs no close: render moves on the next frame.
					Rect replaybtn = new Rect(112, 720, 256, 128);
					if (replaybtn.Contains(m_touchx[0], m_touchy[0], 8)) {
						m_selecteditem = 1;// game can restart
						// immediately on
						// clicking retry
						menuMan.closeMenu();
					}
					boolean canadvance = false;
					if (m_level < 9) {
						if (!levelData[m_chapter - 1][m_level].lvllocked) {
							canadvance = true;
						}
					}
					if (m_numplayers < 2) {
						if ((m_level == 9) && (m_chapter < 8)) {
							if (!levelData[m_chapter][0].lvllocked) {
								canadvance = true;
							}
						}
						if ((m_level == 9) && (m_chapter == 8)) {
							if (pd.m_paddles[0].active) {
								canadvance = true;
							}
						}
					}
					if (canadvance) {
						Rect nextbtn = new Rect(352, 720, 256, 128);
						if (nextbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
							m_selecteditem = 2;// goto next m_level if exists
						}
					}
					// back button is only available on desktop version
					if (!m_android) {
						Rect backbtn = new Rect(296, 878, 128, 128);
						if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
							// For the custom chapter, when that entry has no stars, the list
							// reopens on the first story chapter that has a level 2-9 without
							// stars, scanning chapters in order. Setting c to 9 and breaking
							// leaves both loops, and f stays 1 if every such level has stars.
							if (m_chapter == 10 && levelData[m_chapter - 1][m_level + 1].stars == 0) {
								int f = 1; // first chapter with a level without stars
								for (int c = 0; c < 8; c++) {
									for (int l = 1; l < 9; l++) {
										if (levelData[c][l].stars == 0) {
											f = c + 1;
											c = 9; // exit for loop
											break;
										}
									}
								}
								m_chapter = f;
							}
							m_selecteditem = 0;
							m_level = 0;
							m_gamestate = GameStates.LVLSELECT;
							m_touched = false;
							pd.m_players = 0;// reset to demo mode
							pd.resetGame(MathUtils.random(3) + 5, MathUtils.random(8) + 1);
							menuMan.openMenu(MenuManager.MENU_LEVELS);
						}
					}
				}
			} else if (m_gamestate == GameStates.CHAPTEREND) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
				// The Next Chapter box matches the button drawn at y 296. The bonus preview box is
				// tested only when that preview is shown.
				Rect nextbtn = new Rect(208, 720, 320, 128);
				if (nextbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
					m_selecteditem = 1;// move on to the next chapter
					menuMan.closeMenu();
				}
				if ((m_chapter < 9) && (m_level == 9) && (pd.m_paddles[0].active)) {
					// bonus level preview
					nextbtn = new Rect(432, 567, 145, 132);
					if (nextbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
						m_selecteditem = 2;// jump to bonus level
						menuMan.closeMenu();
					}
				}
				// back button is only available on desktop version
				if (!m_android) {
					Rect backbtn = new Rect(296, 878, 128, 128);
					if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
						m_selecteditem = 0;
						m_level = 0;
						m_gamestate = GameStates.LVLSELECT;
						m_touched = false;
						pd.m_players = 0;// reset to demo mode
						pd.resetGame(MathUtils.random(3) + 5, MathUtils.random(8) + 1);
						menuMan.openMenu(MenuManager.MENU_LEVELS);
					}
				}
			} else if (m_gamestate == GameStates.EDITOR) {
				lvlEdit.touchUp((int) (x / scaleX), (int) (y / scaleY));
			} else if (m_gamestate == GameStates.OPTIONS) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
				// menuMan.touched returns a code: 10 for the demo view, 20-22 for volume, 30 and
				// 31 for vibrate off and on, 40 for credits. Each choice plays the laser sound at
				// the new volume as feedback. Changes are written only when SaveState next runs,
				// after a game or in dispose.
				if (!m_demo && !m_credits) {
					int selectopt = menuMan.touched(m_touchx[0], m_touchy[0]);
					if (selectopt > 0) {
						switch (selectopt) {
						case 10:
							m_demo = true;
							actionResolver.hideAds();
							break;
						case 20:
							m_volume = 0;
							m_volf = 0;
							pd.m_volf = 0;
							break;
						case 21:
							m_volume = 1;
							m_volf = 0.1f;
							pd.m_volf = 0.1f;
							break;
						case 22:
							m_volume = 2;
							m_volf = 1;
							pd.m_volf = 1;
							break;
						case 30:
							m_vibrate = false;
							pd.m_vibrate = false;
							break;
						case 31:
							m_vibrate = true;
							pd.m_vibrate = true;
							break;
						case 40:
							m_credits = true;
							break;
						}
						m_sounds[3].play(m_volf);

					}
					// back button is only available on desktop version
					if (!m_android) {
						Rect backbtn = new Rect(296, 878, 128, 128);
						if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
							m_gamestate = GameStates.MAINMENU;
							m_touched = false;
							m_selecteditem = 0;
							menuMan.openMenu(MenuManager.MENU_MAP);
						}
					}
				} else {
					// While the demo view or credits are open, any release closes them, and
					// leaving the demo brings the adverts back.
					m_credits = false;
					if (m_demo) {
						m_demo = false;
						actionResolver.showAds();
					}
				}
			} else if (m_gamestate == GameStates.MAINMENU) {
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
				// An open popup takes the release. The hiscore and achievements popups close on
				// any touch; the upgrade popup closes only on its close box or the back button.
				if (m_hiscore || m_achieve || m_upgrade) {
					m_achieve = false;
					m_hiscore = false;
					if (m_upgrade) {
						if (!m_premium) {
							if (new Rect(410, 590, 200, 90).Contains(m_touchx[0], m_touchy[0], 4)) {
								actionResolver.upgradeGame();
							}
						}
						// also close button
						if (new Rect(535, 380, 90, 90).Contains(m_touchx[0], m_touchy[0], 4)) {
							m_upgrade = false;
						}
						// back button is only available on desktop version
						if (!m_android) {
							Rect backbtn = new Rect(296, 878, 128, 128);
							if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
								m_upgrade = false;
							}
						}
					}
				} else {
					// Map codes: 1-8 open that chapter if its first level is unlocked, and 9 and
					// 10 set one or two players. 11 opens the upgrade popup and 12 the bonus
					// chapter. 13 and 14 open the leaderboard and achievements, or local popups
					// when not signed in. 15 and 16 hand custom levels and options to render
					// through m_selecteditem.
					int selectopt = menuMan.touched(m_touchx[0], m_touchy[0]);
					if (selectopt > 0 && selectopt < 9) {
						if (!levelData[selectopt - 1][0].lvllocked) {
							m_selecteditem = 0;
							m_chapter = selectopt;
							m_gamestate = GameStates.LVLSELECT;
							m_touched = false;
							menuMan.openMenu(MenuManager.MENU_LEVELS);
						}
					}
					if (selectopt == 9) {
						m_numplayers = 1;
					}
					if (selectopt == 10) {
						m_numplayers = 2;
					}
					// show the upgrade popup
					if (selectopt == 11) {
						m_upgrade = true;
					}
					// bonus levels
					if (selectopt == 12) {
						m_selecteditem = 0;
						m_chapter = 9;
						m_gamestate = GameStates.LVLSELECT;
						m_touched = false;
						menuMan.openMenu(MenuManager.MENU_LEVELS);
					}
					if (selectopt == 13) {
						if (actionResolver.getSignedInGPGS()) {
							actionResolver.getLeaderboardGPGS(0);
						} else {
							m_hiscore = true;
						}
					}
					if (selectopt == 14) {
						if (actionResolver.getSignedInGPGS()) {
							actionResolver.getAchievementsGPGS();
						} else {
							m_achieve = true;
						}
					}
					// custom levels
					if (selectopt == 15) {
						m_selecteditem = 1;
					}
					// options
					if (selectopt == 16) {
						m_selecteditem = 2;
					}
					// back button is only available on desktop version
					if (!m_android) {
						Rect backbtn = new Rect(296, 878, 128, 128);
						if (backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
							m_gamestate = GameStates.MAINMENU;
							m_touched = false;
							m_selecteditem = 0;
							menuMan.openMenu(MenuManager.MENU_MAP);
						}
					}
				}
			} else {
				// Reached only in LOADING and SUSPENDED, the states not handled above. The code's
				// tens digit becomes m_selecteditem (42 gives 4), and a sound plays for 1, 2 and
				// 4.
				m_touchx[0] = (int) (x / scaleX);
				m_touchy[0] = (int) (y / scaleY);
				// gamesettings and level selection
				int selectopt = menuMan.touched(m_touchx[0], m_touchy[0]);
				if (selectopt > 0) {
					m_selecteditem = selectopt / 10;
					switch (m_selecteditem) {
					case 1:
					case 2:
						// roll over sound
						m_sounds[4].play(m_volf);
						break;
					case 4:
						// exit sound
						m_sounds[5].play(m_volf);
						break;
					}
				}
			}
		}
		return true;
	}

}
