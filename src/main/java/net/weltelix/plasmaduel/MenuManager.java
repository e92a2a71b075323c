package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

/**
 * Draws the main map, the options menu and the frames of the other menus, and turns taps on them
 * into item codes for the main game
 *
 */
public class MenuManager {
	static final int MENU_MAP     = 0;
	static final int MENU_LEVELS  = 1;
	static final int MENU_PANEL   = 2;
	static final int MENU_OPTIONS = 3;
	
	private int		m_height;					// the height of the field that the menus draw in
	private int		m_width;
	
	private int		m_menu = MENU_MAP;			// the menu that is open
	private boolean	m_closed = false;			// whether the open menu has been closed
	private int		m_pressed = 0;				// the item held down, 0 for none
	private int		m_volume = 2;				// the switch positions the options menu shows
	private int		m_vibrate = 1;
	
	TextureRegion [] menuPart = new TextureRegion[7];
	TextureRegion	 logo, back, players, map, menuBar, blackRect, highlight, lockIcon;
	
	BitmapFont font;										// the font for the option labels
	
	/**
	 * Items as {code, x, y, width, height}, drawn y up. The map holds the eight chapter spots, the
	 * two halves of the players picture and the menu bar in six parts.
	 */
	private int [][] mapItems = {
		{1, 140, 320, 112, 112}, {2, 300, 340, 112, 112}, {3, 460, 330, 112, 112}, {4, 450, 480, 112, 112},
		{5, 270, 500, 112, 112}, {6, 140, 620, 112, 112}, {7, 330, 650, 112, 112}, {8, 470, 740, 112, 112},
		{9, 142, 880, 218, 83}, {10, 360, 880, 218, 83},
		{11, 27, 206, 111, 86}, {12, 138, 206, 111, 86}, {13, 249, 206, 111, 86},
		{14, 360, 206, 111, 86}, {15, 471, 206, 111, 86}, {16, 582, 206, 111, 86},
	};
	
	private int [][] optionItems = {
		{20, 52, 720, 200, 128}, {21, 260, 720, 200, 128}, {22, 468, 720, 200, 128},
		{30, 52, 530, 300, 128}, {31, 368, 530, 300, 128},
		{40, 52, 340, 300, 128}, {10, 368, 340, 300, 128},
	};
	
	private String [] optionNames = {
		"Off", "Low", "Full", "Off", "On", "Credits", "Demo",
	};
	
	/***********************************************************************************************
	 * Constructor for the menu manager
	 * 
	 * @param w - the width of the field the menus draw in
	 * @param h - the height of the field the menus draw in
	 **********************************************************************************************/
	public MenuManager(int w, int h) {
		m_width  = w;
		m_height = h;
		font = new BitmapFont(Gdx.files.internal("data/agency32.fnt"), Gdx.files.internal("data/agency32.png"), false);
	}
	
	/***********************************************************************************************
	 * Tell the menu manager what textures it has at it's disposal
	 * 
	 * @param menu - the menu bits: [1] top-left, [3] top-right, [0] bottom-left, [2] bottom-right
	 *               corner, [4] horizontal edge, [5] vertical edge, [6] black
	 **********************************************************************************************/
	public void loadSprites(TextureRegion [] menu, TextureRegion lg, TextureRegion bk, TextureRegion plrs,
			                TextureRegion mp, TextureRegion mnu, TextureRegion blk, TextureRegion hlgt,
			                TextureRegion lck) {
		for(int i=0; i<7; i++)
			menuPart[i] = menu[i];
		logo      = lg;
		back      = bk;
		players   = plrs;
		map       = mp;
		menuBar   = mnu;
		blackRect = blk;
		highlight = hlgt;
		lockIcon  = lck;
	}
	
	/***********************************************************************************************
	 * Open a menu: 0 the main map, 1 level select, 2 the pre-game, game over and chapter end
	 * panel, 3 options
	 **********************************************************************************************/
	public void openMenu(int menu) {
		m_menu    = menu;
		m_closed  = false;
		m_pressed = 0;
	}
	
	public void closeMenu() {
		m_closed  = true;
		m_pressed = 0;
	}
	
	public boolean isClosed() {
		return m_closed;
	}
	
	/***********************************************************************************************
	 * Set the position an options switch shows
	 * 
	 * @param sw  - 1 the volume (0 off, 1 low, 2 full), 2 the vibration (0 off, 1 on)
	 * @param pos - the position of the switch
	 **********************************************************************************************/
	public void setSwitch(int sw, int pos) {
		if(sw == 1)
			m_volume = pos;
		else if(sw == 2)
			m_vibrate = pos;
	}
	
	/***********************************************************************************************
	 * Find the item of the open menu under a touch
	 * 
	 * @param touchx - the x coordinate (top left origin) of the touch
	 * @param touchy - the y coordinate (top left origin) of the touch
	 * @return       - the code of the item, 0 for none
	 **********************************************************************************************/
	private int itemAt(int touchx, int touchy) {
		int [][] items;
		if(m_closed)
			return 0;
		if(m_menu == MENU_MAP)
			items = mapItems;
		else if(m_menu == MENU_OPTIONS)
			items = optionItems;
		else
			return 0;		// level select and the panel test their own buttons
		int y = m_height - touchy;
		for(int i=0; i<items.length; i++) {
			if(touchx >= items[i][1] && touchx < items[i][1] + items[i][3] &&
			   y >= items[i][2] && y < items[i][2] + items[i][4])
				return items[i][0];
		}
		return 0;
	}
	
	/***********************************************************************************************
	 * Called when a touch goes down; the item under it shows highlighted while it is held
	 **********************************************************************************************/
	public void touchdown(int touchx, int touchy) {
		m_pressed = itemAt(touchx, touchy);
	}
	
	/***********************************************************************************************
	 * Called when a touch is released
	 * 
	 * @return - the code of the item under the release, 0 for none
	 **********************************************************************************************/
	public int touched(int touchx, int touchy) {
		int item = itemAt(touchx, touchy);
		m_pressed = 0;
		// a tap on a switch position moves the switch there
		if(item >= 20 && item <= 22)
			setSwitch(1, item - 20);
		else if(item == 30 || item == 31)
			setSwitch(2, item - 30);
		return item;
	}
	
	/***********************************************************************************************
	 * Draw a frame of menu bits round a box, as the main game frames its buttons
	 **********************************************************************************************/
	private void drawFrame(SpriteBatch sb, int x, int y, int w, int h) {
		sb.draw(menuPart[1], x, y+h-64, 64, 64);
		sb.draw(menuPart[3], x+w-64, y+h-64, 64, 64);
		sb.draw(menuPart[0], x, y, 64, 64);
		sb.draw(menuPart[2], x+w-64, y, 64, 64);
		sb.draw(menuPart[4], x+64, y+h-31, w-128, 32);
		sb.draw(menuPart[4], x+64, y-3, w-128, 32);
		sb.draw(menuPart[5], x-2, y+64, 32, h-128);
		sb.draw(menuPart[5], x+w-29, y+64, 32, h-128);
	}
	
	private void drawHighlight(SpriteBatch sb, int [][] items) {
		for(int i=0; i<items.length; i++) {
			if(items[i][0] == m_pressed && m_pressed != 0)
				sb.draw(highlight, items[i][1], items[i][2], items[i][3], items[i][4]);
		}
	}
	
	private void drawBack(SpriteBatch sb) {
		sb.setColor(Color.ORANGE);
		drawFrame(sb, 296, 74, 128, 128);
		sb.setColor(Color.WHITE);
		sb.draw(back, 302, 106, 116, 64);
	}
	
	/***********************************************************************************************
	 * Draw the main map: the logo, the players picture, the chapter spots, the menu bar and back
	 * 
	 * @param locked     - for each of the eight chapters whether it is locked
	 * @param numPlayers - the number of players chosen, 1 or 2
	 **********************************************************************************************/
	public void renderMap(SpriteBatch sb, int focused, float deltaTime, boolean [] locked, int numPlayers) {
		sb.draw(logo, 9, 966, 702, 103);
		sb.draw(players, 142, 880, 436, 83);
		// the chosen half of the players picture
		sb.setColor(1.0f, 1.0f, 1.0f, 0.5f);
		sb.draw(highlight, mapItems[numPlayers + 7][1], 880, 218, 83);
		sb.setColor(Color.WHITE);
		sb.draw(map, 108, 296, 504, 580);
		for(int i=0; i<8; i++) {
			font.draw(sb, String.valueOf(i + 1), mapItems[i][1], mapItems[i][2] + 110, 112, Align.center, false);
			if(locked[i])
				sb.draw(lockIcon, mapItems[i][1] + 24, mapItems[i][2] + 18, 64, 76);
		}
		sb.draw(menuBar, 27, 206, 667, 86);
		drawHighlight(sb, mapItems);
		drawBack(sb);
	}
	
	/***********************************************************************************************
	 * Draw the open menu over the boxes that the main game dims; the options menu also draws its
	 * items and switch positions
	 **********************************************************************************************/
	public void render(SpriteBatch sb, int focused, float deltaTime) {
		if(m_closed)
			return;
		if(m_menu == MENU_PANEL) {
			sb.setColor(1.0f, 1.0f, 1.0f, 0.6f);
			sb.draw(blackRect, 16, 112, 688, 862);
		}
		sb.setColor(Color.ORANGE);
		if(m_menu == MENU_LEVELS)
			drawFrame(sb, 16, 112, 688, 952);
		else
			drawFrame(sb, 16, 112, 688, 862);
		sb.setColor(Color.WHITE);
		if(m_menu == MENU_OPTIONS) {
			font.draw(sb, "Options", 0, 950, m_width, Align.center, false);
			font.draw(sb, "Volume", 52, 890);
			font.draw(sb, "Vibration", 52, 700);
			for(int i=0; i<optionItems.length; i++) {
				int [] it = optionItems[i];
				// the set position of each switch is shown in yellow
				if(it[0] == 20 + m_volume || it[0] == 30 + m_vibrate)
					sb.setColor(Color.YELLOW);
				else
					sb.setColor(Color.ORANGE);
				drawFrame(sb, it[1], it[2], it[3], it[4]);
				sb.setColor(Color.WHITE);
				font.draw(sb, optionNames[i], it[1], it[2] + 80, it[3], Align.center, false);
			}
			drawHighlight(sb, optionItems);
		}
		drawBack(sb);
	}
	
	/***********************************************************************************************
	 * Frame the large popup (60,150,600,870) and the small one (60,392,600,340)
	 **********************************************************************************************/
	public void drawPopupBorder(SpriteBatch sb) {
		sb.setColor(Color.ORANGE);
		drawFrame(sb, 60, 150, 600, 870);
		sb.setColor(Color.WHITE);
	}
	
	public void drawSmallPopupBorder(SpriteBatch sb) {
		sb.setColor(Color.ORANGE);
		drawFrame(sb, 60, 392, 600, 340);
		sb.setColor(Color.WHITE);
	}
}
