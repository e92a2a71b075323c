package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

/**
 * Contains all the main logic for the level editing mode
 *
 */
public class LevelEditor {
	public int		m_state;							// the state of the level editor
	
	static final int OPENING = 0;
	static final int EDITING = 1;
	static final int PREVIEW = 2;
	static final int CLOSING = 3;
	static final int CLOSED  = 4;
	
	private String [] opponentNames = {
		"Bumble",
		"Clyde",
		"Kane",
		"Ziggy",
		"Baiza",
		"Dexter",
		"Ragerty",
		"Jericho",
		"Two Player",
	};
	
	private String [] powerupNames = {
		"Shrink",
		"Expand",
		"Multi-ball",
		"Lasers",
		"Speedup",
		"Missile",
		"Powerball",
		"Stun-bomb",
	};
	
	private String [] menuOptions = {
		"Discard Changes",
		"Play Level",
		"Save & Close",
	};
	
	private int		m_height;					// the height that the level editor should draw with
	private int		m_width;
	
	TextureRegion [] menuPart = new TextureRegion[7];
	TextureRegion []	bricks = new TextureRegion[20];
	TextureRegion [] bonuses = new TextureRegion[8];
	TextureRegion [] opponents = new TextureRegion[8];
	TextureRegion	 arrow;
	TextureRegion	 highlight;
	
	BitmapFont font;										// the game font to use when draing the text overlays
	
	/**
	 * Indexed [x][y]: x is one of 6 columns and y is one of 5 rows. Row 4 is drawn apart from rows
	 * 0 to 3.
	 */
	EditBrick [][] m_bricks = new EditBrick[6][5];				// the 30 bricks that form the edited level
	SelectedBrick m_grabbed;									// a brick that we have picked up to be placed
	private int m_bonus = 0;									// the type of bonus brick to be dropped
	/**
	 * Set only by LoadLevel. It is used when saving while "Two Player" is selected.
	 */
	private int m_op    = 0;									// store the original opponent while we preview
	int m_opponent = 0;									// the opponent for this level to use
	private boolean m_discard = false;							// store weather or not changes should be discarded
	
	// a structure to contain the type data for an individual brick
	class EditBrick {
		char colour;									// the colour of the brick, to be interpreted by the main game
		char type;										// the type of brick '/' '\' or '#' are standard bricks, '<' is a shrink bonus etc.
		boolean destroyed;								// weather or not this brick should be drawn and collidable
	};
	
	class SelectedBrick {
		char colour;
		char type;
		int	 xPos;
		int	 yPos;
		boolean active;
	};
	
	/***********************************************************************************************
	 * Constructor for the level editor
	 **********************************************************************************************/
	public LevelEditor(int w, int h, BitmapFont f) {
		// just set our height parameter, then initalize the brick (mainly to ensure they are destroyed)
		m_height = h;
		m_width  = w;
		font     = f;
		
		// Every cell starts destroyed, so the grid is empty until a level is loaded. m_grabbed
		// starts inactive.
		for(int x=0; x<6; x++) {
			for(int y=0; y<5; y++) {
				m_bricks[x][y] = new EditBrick();
				m_bricks[x][y].destroyed = true;
			}
		}
		
		m_grabbed = new SelectedBrick();
	}
	
	/***********************************************************************************************
	 * Load the specified level, if the level does not exist create a blank level
	 * 
	 * @param chapter - the chapter of the level to be loaded
	 * @param level   - the level within the chapter to be loaded
	 **********************************************************************************************/
	public void LoadLevel(int chapter, int level) {
		final int lineLength = 14;	// the length of a line within the data file, should include /r/n
		String lvText;				// level text
		String lvLine;				// one row of the level
		// Only level picks the file; level 1 maps to "data/lvlC0.txt". SaveLevel builds the same
		// name.
		String fname = "data/lvlC" + String.valueOf(level-1) + ".txt";
		char n;
		int  ai;
		int  x, y;
		
		boolean exists = Gdx.files.local(fname).exists();
		if(exists) {
			FileHandle lvFile = Gdx.files.local(fname);
			lvText = lvFile.readString();
			lvLine = lvText.substring(0 , 14);
			// The header line is eleven filler characters, then the opponent digit at index 11,
			// then "\r\n". A digit outside 0 to 7, including 8, falls back to opponent 0.
			n = lvText.charAt(11);
			ai = n - '0';
			if(ai<0 || ai>7)
				ai = 0;
			m_opponent = ai;
			m_op = ai;
			
			// ok, we have loaded the file start reading it into the bricks
			for(y=0; y<5; y++) {
				// Row y of the grid is file line y+1, so it spans characters (y+1)*14 to (y+2)*14.
				// For example, y=0 reads characters 14 to 27. The file must hold at least 84
				// characters (six 14-character lines), otherwise substring throws.
				lvLine = lvText.substring((y+1) * lineLength, ((y+1) * lineLength) + lineLength);
				for(x=0; x<6; x++) {
					// load the values
					m_bricks[5-x][y].colour = lvLine.charAt(x*2);
					m_bricks[5-x][y].type   = lvLine.charAt(x*2 + 1);
					
					// reverse the xpos as the editor is ie as you expect it, not mirrored
					if(m_bricks[5-x][y].type == '\\')
						m_bricks[5-x][y].type = '/';
					else if(m_bricks[5-x][y].type == '/')
						m_bricks[5-x][y].type = '\\';
					// check the type and set visibility
					if(m_bricks[5-x][y].type != '.')
						m_bricks[5-x][y].destroyed = false;
					else
						m_bricks[5-x][y].destroyed = true;
				}
			}
		}
		else {
			// file did not exist, create a blank level
			for(y=0; y<5; y++) {
				for(x=0; x<6; x++) {
					m_bricks[x][y].colour = '\0';
					m_bricks[x][y].type   = '\0';
					m_bricks[x][y].destroyed = true;
				}
			}
		}
		// Reloading always returns to editing and clears any earlier discard request.
		m_state = EDITING;
		m_discard = false;
	}
	
	/***********************************************************************************************
	 * Save the current level dependant on m_discard
	 * 
	 * @param chapter - the chapter of the level currently being edited called back on
	 * @param level   - the level within the chapter being edited called back on
	 **********************************************************************************************/
	public boolean SaveLevel(int chapter, int level) {
		if(!m_discard) {
			int x, y;						// current brick
			char col;						// colour of brick
			char typ;						// tyle of brick
			String	lvText;					// level data to be stored
			String fname = "data/lvlC" + String.valueOf(level-1) + ".txt";
			FileHandle lvFile = Gdx.files.local(fname);
			// 8 is the "Two Player" entry. It is never written; the opponent read at load time is
			// kept instead.
			int op = m_opponent;
			if(op == 8)
				op = m_op;
			// Eleven dots, one digit and "\r\n" make 14 characters, matching lineLength in
			// LoadLevel. op is at most 7 here, so it always writes as a single digit.
			lvText = "...........";
			lvText += String.valueOf(op);
			lvText += "\r\n";
			for(y=0; y<5; y++) {
				for(x=0; x<6; x++) {
					// Empty cells are written as "..". LoadLevel reads a '.' type back as
					// destroyed, so the '\0' values of a blank level never reach the file.
					col = typ = '.';
					if(!m_bricks[5-x][y].destroyed) {
						col = m_bricks[5-x][y].colour;
						typ = m_bricks[5-x][y].type;
						if(typ == '\\')
							typ = '/';
						else if(typ == '/')
							typ = '\\';
					}
					lvText += col;
					lvText += typ;
				}
				lvText += '\r';
				lvText += '\n';
			}
			lvFile.writeString(lvText, false);
		}
		// True only when the level was written. After "Discard Changes" this returns false and
		// leaves the file untouched.
		return !m_discard;
	}
	
	/***********************************************************************************************
	 * Tell the Level editor what textures it has at it's disposal
	 * 
	 * @param menu - an array of textures containing the menu textures accesable by using [n]
	 * @param brks - an array of textures containing the brick textures accesable by using [n]
	 * @param bons - a 2d array of textures containing the bonus textures accesable by using [n][i]
	 * @param oppo - a 2d array of textures containing the opponent textures accesable by using [n][i]
	 **********************************************************************************************/
	public void loadSprites(TextureRegion [] menu, TextureRegion [] brks, TextureRegion [][] bons, TextureRegion [][] oppo,
			                TextureRegion arrw, TextureRegion hlgt) {
		// Only the first 7, 20 and 8 entries are copied, so the arrays passed in must be at least
		// that long. Bonus icons take frame 0 and opponents take frame 1.
		for(int i=0; i<7; i++)
			menuPart[i] = menu[i];
		for(int i=0; i<20; i++)
			bricks[i] = brks[i];
		for(int i=0; i<8; i++)
			bonuses[i] = bons[i][0];
		for(int i=0; i<8; i++)
			opponents[i] = oppo[i][1];
		arrow   = arrw;
		highlight = hlgt;
	}
	
	/***********************************************************************************************
	 * Exposed member to determine if we are ready to leave the level editor
	 * 
	 * @return - if the level editor has finished editing and should return control to the main menu
	 **********************************************************************************************/
	public boolean isClosed() {
		if(m_state == CLOSED)
			return true;
		return false;
	}
	
	/***********************************************************************************************
	 * Exposed member to determine if we are previewing or not
	 * 
	 * @return - if the level editor is currently previewing the level
	 **********************************************************************************************/
	public boolean isPreviewing() {
		if(m_state == PREVIEW)
			return true;
		return false;
	}
	
	/***********************************************************************************************
	 * Called by the LevelEditor container class when a touch event occures
	 * 
	 * @param touchx - the x coordinate (top left origin) of the touch event
	 * @param touchy - the y coordinate (top left origin) of the touch event
	 **********************************************************************************************/
	public void touchDown(int touchx, int touchy) {
		int x, y;
		// Integer division, for example a height of 1280 gives 213/4 = 53. Every touch and render
		// method must use this same formula, or hit boxes and drawn bricks drift apart.
		int	brickHeight = (m_height/6)/4;
		int brickWidth   = m_width/6;
		
		// check the bricks to be grabbed
		int bottom;
		int left;
		
		// The palette has 4 rows by 5 columns at 1.2x spacing. The column picks the colour (b, s,
		// r, p, g) and the row picks the type (#, /, \, v). Coordinates here have a top-left
		// origin.
		for(y=0; y<4; y++) {
			for(x=1; x<6; x++) {
				bottom = (brickHeight) + y*(int)(brickHeight * 1.2) + (brickHeight*3);
				left = (x-1)*(int)(brickWidth*1.2) + (int)(brickWidth*0.1);
				
				if(touchx > left && touchx < left + brickWidth &&
					touchy > bottom && touchy < bottom + brickHeight) {
					switch(x) {
						case 1:
							m_grabbed.colour = 'b';
						break;
						case 2:
							m_grabbed.colour = 's';
						break;
						case 3:
							m_grabbed.colour = 'r';
						break;
						case 4:
							m_grabbed.colour = 'p';
						break;
						case 5:
							m_grabbed.colour = 'g';
						break;
					}
					switch(y) {
						case 0:
							m_grabbed.type = '#';
						break;
						case 1:
							m_grabbed.type = '/';
						break;
						case 2:
							m_grabbed.type = '\\';
						break;
						case 3:
							m_grabbed.type = 'v';
						break;				
					}
					// These values centre the brick under the finger. yPos is flipped to the
					// bottom-left origin that render draws with.
					m_grabbed.xPos = touchx - (brickWidth/2);
					m_grabbed.yPos = m_height - touchy - (brickHeight/2);
					m_grabbed.active = true;
				}
			}
		}
		// check the placed bricks
		for(y=0; y<5; y++) {
			for(x=0; x<6; x++) {
				if(!m_bricks[x][y].destroyed) {
					bottom = y*brickHeight;
					left = x*brickWidth;
					if(y==4) bottom += 6*brickHeight;
					bottom = m_height - brickHeight - bottom;
					
					if(touchx > left && touchx < left + brickWidth &&
					   touchy > bottom && touchy < bottom + brickHeight) {
						m_grabbed.colour = m_bricks[x][y].colour;
						m_grabbed.type = m_bricks[x][y].type;
						// undo the row 4 slash swap that touchUp made, so the brick keeps its look
						if(y==4 && m_grabbed.type == '\\')
							m_grabbed.type = '/';
						else if(y==4 && m_grabbed.type == '/')
							m_grabbed.type = '\\';
						m_grabbed.xPos = touchx - (brickWidth/2);
						m_grabbed.yPos = m_height - touchy - (brickHeight/2);
						m_grabbed.active = true;
						
						// and rub it out
						m_bricks[x][y].destroyed = true;
					}
				}
			}
		}
		
		// lastly check the bonus button
		bottom = (int)(brickHeight * 1.2 * 8);
		left   = (int)(brickWidth  * 0.8);
		if(touchx > left && touchx < left + brickWidth &&
		   touchy > bottom && touchy < bottom + brickHeight) {
			m_grabbed.colour = 'y';
			// The order of these characters must match powerupNames, bonuses[] and the powerUp
			// switch in render.
			switch(m_bonus) {
		        case 0:
		        	m_grabbed.type = '<';
				break;
		        case 1:
		        	m_grabbed.type = '>';
			    break;
		        case 2:
		        	m_grabbed.type = '%';
			   	break;
		        case 3:
		        	m_grabbed.type = '^';
			    break;
		        case 4:
		        	m_grabbed.type = '+';
			    break;
		        case 5:
		        	m_grabbed.type = ':';
			    break;
		        case 6:
		        	m_grabbed.type = 'o';
			    break;
		        case 7:
		        	m_grabbed.type = '@';
			    break;
		    }
			m_grabbed.xPos = touchx - (brickWidth/2);
			m_grabbed.yPos = m_height - touchy - (brickHeight/2);
			m_grabbed.active = true;
		}
		bottom = (int)(brickHeight * 1.2 * 7.5);
		left   = (int)(brickWidth  * 2.4) + (int)(brickWidth*0.1);
		if(touchx > left && touchx < left + brickWidth &&
		   touchy > bottom && touchy < bottom + brickHeight) {
			m_grabbed.colour = 'r';
			m_grabbed.type = '*';
			m_grabbed.xPos = touchx - (brickWidth/2);
			m_grabbed.yPos = m_height - touchy - (brickHeight/2);
			m_grabbed.active = true;
		}
	}
	
	public void touchUp(int touchx, int touchy) {
		int x, y;
		int brickHeight = (m_height/6)/4;
		int brickWidth   = m_width/6;
		int mnuHeight = m_height/8;
		int menuWidth = brickWidth*2;
		boolean placed = false;
 		
		// check if we are putting a drawn brick back
		for(y=0; y<5; y++) {
			for(x=0; x<6; x++) {
				if(m_grabbed.active && m_bricks[x][y].destroyed) {
					int bottom = m_height - brickHeight - y*brickHeight;
					int left   = x*brickWidth;
					if(y==4) bottom -= 6*brickHeight;
					// The end columns stretch to the screen edges and row 0 has no upper limit, so
					// a drop just past the grid still lands in the nearest edge cell.
					if((touchx > left || x==0) && (touchx < left + brickWidth || x==5) && 
					   (touchy > bottom) && (touchy < bottom + brickHeight || y==0)) {
						// we have let go of the brick, place it
						placed = true;
						m_bricks[x][y].colour = m_grabbed.colour;
						m_bricks[x][y].type   = m_grabbed.type;
						// Row 4 draws slashed bricks flipped horizontally rather than vertically.
						// Swapping the slash type makes the brick keep the look it had while
						// dragged.
						if(y==4 && m_bricks[x][y].type == '\\')
							m_bricks[x][y].type = '/';
						else if(y==4 && m_bricks[x][y].type == '/')
							m_bricks[x][y].type = '\\';
						m_bricks[x][y].destroyed = false;
						m_grabbed.active = false;
					}
				}
			}
		}
		
		// if we have not spotted a place for it, let go of the grabbed brick
		if(!placed)
			m_grabbed.active = false;
		
		// check bonus control arrows
		int bottom = (int)(brickHeight * 1.2 * 8);
		int left   = (int)(brickWidth  * 0.8);
		if((touchx > (left - (int)(brickWidth*0.1) - (brickHeight*1.5)) && 
		    touchx < (left - (int)(brickWidth*0.1))) && 
		   (touchy > (bottom - brickHeight) && 
		    touchy < (bottom + (brickHeight*1.5)))) {
    		// m_bonus wraps within 0 to 7, one step per entry of powerupNames.
    		m_bonus--;
    		if(m_bonus < 0) m_bonus=7;    		
    	}
    	if(touchx > (left + (int)(brickWidth*1.1)) &&
    	   touchx < (left + (int)(brickWidth*1.1) + (brickHeight*1.5)) &&
    	   touchy > (bottom - brickHeight) &&
    	   touchy < (bottom + (brickHeight*1.5))) {
    		m_bonus++;
    		if(m_bonus > 7) m_bonus=0;
    	}
    	
    	// and ditto for the opponent
    	left = m_width - (int)(brickWidth  * 1.8);
		if((touchx > (left - (int)(brickWidth*0.1) - (brickHeight*1.5)) && 
		    touchx < (left - (int)(brickWidth*0.1))) && 
		   (touchy > (bottom - brickHeight) && 
		    touchy < (bottom + (brickHeight*1.5)))) {
    		// m_opponent wraps within 0 to 8. The value 8 is "Two Player", which has a name but no
    		// texture in opponents[].
    		m_opponent--;
    		if(m_opponent < 0) m_opponent=8;    		
    	}
    	if(touchx > (left + (int)(brickWidth*1.1)) &&
    	   touchx < (left + (int)(brickWidth*1.1) + (brickHeight*1.5)) &&
    	   touchy > (bottom - brickHeight) &&
    	   touchy < (bottom + (brickHeight*1.5))) {
    		m_opponent++;
    		if(m_opponent > 8) m_opponent=0;
    	}
    	
		// check menu options
		int rectx = 0;
		int recty = (int)(brickHeight * 0.8);
		// Three buttons, each a third of the screen wide (two brick widths), sit along the top.
		// Save & Close only clears m_discard; SaveLevel does the writing afterwards.
		for(int opt=0; opt<3; opt++) {
			rectx = opt*menuWidth;
			if(touchx > rectx && touchx < rectx+menuWidth &&
			   touchy > recty && touchy < recty+mnuHeight) {
				switch(opt) {
					case 0:
						m_discard = true;
						m_state   = CLOSED;
					break;
					case 1:
						m_state = PREVIEW;
					break;
					case 2:
						m_discard = false;
						m_state   = CLOSED;
					break;
				}
			}
		}
	}
	
	public void touchMove(int touchx, int touchy) {
		// Only a held brick follows the finger, using the same centring as in touchDown.
		if(m_grabbed.active) {
			int brickHeight = (m_height/6)/4;
			int brickWidth   = m_width/6;
			
			m_grabbed.xPos = touchx - (brickWidth/2);
			m_grabbed.yPos = m_height - touchy - (brickHeight/2);
		}
	}
	
	/***********************************************************************************************
	 * Called by the LevelEditor container class to draw/edit the specified level
	 * 
	 * @param sb        - the SpriteBatch object it must draw to
	 * @param deltaTime - the change in time since the last draw call
	 **********************************************************************************************/
	public void render(SpriteBatch sb, float deltaTime) {
		int x, y;
		int colOffset, typeOffset;							// used to determine the sprite to be rendered from the colour and type of brick
		int brickHeight = (m_height/6)/4;
		int brickWidth   = m_width/6;
		
		int drawx, drawy;
		
		colOffset = typeOffset = 0;
		switch(m_grabbed.colour) {
		case 'b':
			colOffset=1;
		break;
		case 'd':
			colOffset=0;
		break;
		case 'g':
			colOffset=5;
		break;
		case 'p':
			colOffset=4;
		break;
		case 'r':
			colOffset=3;
		break;
		case 's':
			colOffset=2;
		break;
		}
		switch(m_grabbed.type) {
		case '#':
			typeOffset = 0;
		break;
		case '/':
			typeOffset = 1;
		break;
		case '\\':
			typeOffset = 1;
		break;
		case 'v':
			typeOffset=2;
		break;
		}
		// Sprite layout: indices 0 to 17 are type*6 + colour, 18 is the bonus brick and 19 is the
		// '*' brick. This is computed even when nothing is held, so the palette can highlight the
		// last grabbed kind.
		int grabbedIndex = 0;
		if(m_grabbed.colour == 'y') {
			grabbedIndex = 18;
		}
		else if(m_grabbed.type == '*') {
			grabbedIndex = 19;
		}
		else {
			grabbedIndex = typeOffset*6 + colOffset;
		}
		
		// draw bricks to be selected
		for(y=0; y<4; y++) {
			for(x=1; x<6; x++) {
				drawy = y*(int)(brickHeight * 1.2) + (brickHeight*3);
				drawx = (x-1)*(int)(brickWidth*1.2) + (int)(brickWidth*0.1);
				drawy = m_height - (brickHeight*2) - drawy;
				// set the correct image from this array of bricks (include spaces)
				int row = y;
				if(row >1) row--;
				// The two slash rows share one sprite row, so rows above 1 step back by one. For
				// example, y=3 ('v') uses indices 12+x. Since x starts at 1, colour offset 0 never
				// appears in the palette.
				int brickIndex = (row*6) + x;
				if(grabbedIndex==brickIndex) {
					// Both slash rows share the same indices, so only the row matching the grabbed
					// slash direction is highlighted.
					if(!(m_grabbed.type=='\\'||y==2))
						sb.draw(highlight,drawx,drawy+brickHeight+2,brickWidth+ 4,0-(brickHeight+2));
					else if(m_grabbed.type=='\\'&& y==2)
						sb.draw(highlight,drawx,drawy+brickHeight+2,brickWidth+ 4,0-(brickHeight+2));
				}
				if(y!=2)
					sb.draw(bricks[brickIndex],drawx,drawy+brickHeight,brickWidth,0-brickHeight);
				else
					sb.draw(bricks[brickIndex],drawx+brickWidth,drawy+brickHeight,0-brickWidth,0-brickHeight);
			
			}
		}
		// draw the bricks to be dropped
		
		drawy = m_height - brickHeight - (int)(brickHeight * 1.2 * 7.5);
		drawx = (int)(brickWidth  * 2.4) + (int)(brickWidth*0.1);
		sb.draw(bricks[19], drawx, drawy, brickWidth, brickHeight);
		if(grabbedIndex == 19)
			sb.draw(highlight, drawx, drawy, brickWidth, brickHeight);		
			
		
		// draw bonus button		
		drawy = m_height - brickHeight - (int)(brickHeight * 1.2 * 8);
		drawx = (int)(brickWidth  * 0.8);
		int powerUp = 0;
		sb.draw(bricks[18], drawx, drawy, brickWidth, brickHeight);
		if(grabbedIndex == 18)
			sb.draw(highlight, drawx, drawy, brickWidth, brickHeight);
		sb.draw(bonuses[m_bonus], drawx + (brickWidth/2) - (brickHeight/2), drawy, brickHeight, brickHeight);
		sb.draw(arrow, drawx + (int)(brickWidth*1.1), drawy, brickHeight, brickHeight);
		sb.draw(arrow, drawx - (int)(brickWidth*0.1), drawy, 0-brickHeight, brickHeight);
		
		font.draw(sb, powerupNames[m_bonus], drawx - brickWidth, drawy-(brickHeight/2), drawx + (int)(brickWidth*2.2), Align.center,true);
		
		// draw opponent button
		drawx = m_width - (int)(brickWidth  * 1.8);
		sb.draw(arrow, drawx + (int)(brickWidth*1.1), drawy, brickHeight, brickHeight);
		sb.draw(arrow, drawx - (int)(brickWidth*0.1), drawy, 0-brickHeight, brickHeight);
		// only draw opponent textures if we are on a single player map
		if(m_opponent < 8) {
			font.draw(sb, opponentNames[m_opponent], drawx - (int)(brickWidth*1.59), drawy-(brickHeight/2), drawx, Align.center,true);
			drawy = m_height - brickHeight - (int)(brickHeight * 1.2 * 8.5);
			sb.draw(opponents[m_opponent], drawx, drawy, brickWidth, brickWidth);
			sb.draw(opponents[m_opponent], (m_width/2)-52,(m_height/4)-64);
		}
		else {
			drawy += 60;
			font.draw(sb, opponentNames[m_opponent], drawx - (int)(brickWidth*1.59), drawy-(brickHeight/2), drawx, Align.center,true);
		}
		
		// draw the bricks
		for(y=0; y<5; y++) {
			for(x=0; x<6; x++) {
				drawy = y*brickHeight;
				drawx = x*brickWidth;
				drawy = m_height - brickHeight - drawy;
				if(y==4) drawy -= 6*brickHeight;

				// This second flip cancels the first one. The result is drawy = y*brickHeight,
				// plus 6*brickHeight for row 4. With brickHeight 80, rows 0 to 3 sit at 0 to 240
				// and row 4 sits at 800, which matches the hit boxes used in touchDown and
				// touchUp.
				drawy = m_height - brickHeight - drawy;
				
				if(!m_bricks[x][y].destroyed) {
					colOffset = typeOffset = powerUp = 0;
				
					switch(m_bricks[x][y].colour) {
						case 'b':
							colOffset=1;
						break;
						case 'd':
							colOffset=0;
						break;
						case 'g':
							colOffset=5;
						break;
						case 'p':
							colOffset=4;
						break;
						case 'r':
							colOffset=3;
						break;
						case 's':
							colOffset=2;
						break;
					}
					switch(m_bricks[x][y].type) {
						case '#':
							typeOffset = 0;
						break;
						case '/':
							typeOffset = 1;
						break;
						case '\\':
							typeOffset = 1;
						break;
						case '<':
							powerUp = 0;
						break;
						case '>':
							powerUp = 1;
						break;	
						case '%':
							powerUp = 2;
						break;
						case '^':
							powerUp = 3;
						break;
						case '+':
							powerUp = 4;
						break;
						case ':':
							powerUp = 5;
						break;
						case 'o':
							powerUp = 6;
						break;
						case '@':
							powerUp = 7;
						break;
						case 'v':
							typeOffset=2;
						break;
					}
					
					int brickIndex = 0;
					if(m_bricks[x][y].colour == 'y') {
						brickIndex = 18;
					}
					else if(m_bricks[x][y].type == '*') {
						brickIndex = 19;
					}
					else {
						brickIndex = typeOffset*6 + colOffset;
					}
					// special case for reverse bricks
					if(m_bricks[x][y].type == '*')
						sb.draw(bricks[brickIndex],drawx,drawy,brickWidth,brickHeight);
					else if(!(m_bricks[x][y].type=='\\'))
						if(y<4)
							sb.draw(bricks[brickIndex],drawx,drawy+brickHeight,brickWidth,0-brickHeight);
						else
							sb.draw(bricks[brickIndex],drawx+brickWidth,drawy,0-brickWidth,brickHeight);
					else
						if(y<4)
							sb.draw(bricks[brickIndex],drawx+brickWidth,drawy+brickHeight,0-brickWidth,0-brickHeight);
						else
							sb.draw(bricks[brickIndex], drawx, drawy, brickWidth, brickHeight);
					
					if(brickIndex==18)
						sb.draw(bonuses[powerUp], drawx + (brickWidth/2) - (brickHeight/2), drawy-2, brickHeight, brickHeight);
				}
				else {
					// render the place holder texture
					sb.setColor(1.0f, 1.0f, 1.0f, 0.2f); // we want it to be a bit translucent
					// Empty cells are shown as a faint brick. The colour must be reset straight
					// after, or every later draw would be translucent too.
					sb.draw(bricks[2], drawx, drawy, brickWidth, brickHeight);
					sb.setColor(1.0f, 1.0f, 1.0f, 1.0f); // and revert.
				}
			}
		}
		// and draw the brick to be placed
		if(m_grabbed.active) {
		    if(m_grabbed.type == '*')
		    	sb.draw(bricks[grabbedIndex],m_grabbed.xPos,m_grabbed.yPos,brickWidth,brickHeight);
		    else if(!(m_grabbed.type=='\\'))
				sb.draw(bricks[grabbedIndex],m_grabbed.xPos,m_grabbed.yPos+brickHeight,brickWidth,0-brickHeight);
			else
				sb.draw(bricks[grabbedIndex],m_grabbed.xPos+brickWidth,m_grabbed.yPos+brickHeight,0-brickWidth,0-brickHeight);
		}
		
		
		// draw option bar
		int mnuHeight = m_height/8;
		int menuWidth = brickWidth*2;
		for(int opt=0; opt<3; opt++) {
			drawy = m_height - brickHeight - (int)(brickHeight * 0.8);
			drawx = opt*menuWidth;
			
			// draw a drop shadow
			sb.setColor(1.0f, 1.0f, 1.0f, 0.8f);
			sb.draw(menuPart[6], drawx+20, drawy-mnuHeight+72, menuWidth + 20, mnuHeight-24);

			// The frame pieces are tinted orange. The tint is reset to white before the label so
			// the text is not tinted.
			sb.setColor(Color.ORANGE);
	        
	        sb.draw(menuPart[1], drawx, drawy, 64, 64);
	        sb.draw(menuPart[3], drawx+menuWidth-64, drawy, 64, 64);
	        sb.draw(menuPart[0], drawx, drawy-mnuHeight+64, 64, 64);
	        sb.draw(menuPart[2], drawx+menuWidth-64, drawy-mnuHeight+64, 64, 64);
 
	        sb.draw(menuPart[4], drawx+64, drawy+33, menuWidth-128, 32);
	        sb.draw(menuPart[4], drawx+64, drawy-mnuHeight+61, menuWidth-128, 32);
	        sb.draw(menuPart[5], drawx-2, drawy-(mnuHeight-128), 32, mnuHeight-128);
	        sb.draw(menuPart[5], drawx+menuWidth-29, drawy-(mnuHeight-128), 32, mnuHeight-128);
	        
	        sb.setColor(Color.WHITE);
	        
			// and draw the options in this box
			font.draw(sb, menuOptions[opt], drawx, drawy+8,
					  menuWidth, Align.center, true);
		}
	}
}
