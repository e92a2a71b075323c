package net.weltelix.plasmaduel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Keeps fixed pools of explosion dots and background stars, reused in place. Dot state 0 is free
 * and 1 is live. Star state 2 is placed.
 */
public class ParticleManager {
	private float f_timer=0.0f;
	/**
	 * Shared pool size. Once every slot is live, further spawns add nothing.
	 */
	private static int max_particles = 768;

	int m_width = 0, m_height = 0;
	int bgposx, bgposy, bglastx, bglasty,bgx,bgy;
	float bgx1, bgy1;
	
	Color colRed = new Color(1f, 0f, 0f, 1f);
	Color colPurple = new Color(0.5f, 0f, 1f, 1f);
	Color colGreen = new Color(0f, 1f, 0f, 1f);
	Color colBlue = new Color(0f, 0.5f, 1f, 1f);
	Color colYellow = new Color(1f, 0.8f, 0f, 1f);
	
	private class ParticleDot {
	    Color colour;
	    float posx, posy, stepx, stepy;
	    int state, fade, type;
	}

	private class BackgroundDot {
		float posx, posy, lastx,lasty;
		int state, type, layer;
	}
	
	ParticleDot[] m_dots = new ParticleDot[ParticleManager.max_particles];
	BackgroundDot[] m_stars = new BackgroundDot[64];

	TextureRegion[] sprite = new TextureRegion[6];
	/**
	 * Indices 0 to 12 are read. Chapter sprites sit at 2, 5, 8 and 12, and star sprites at 0 to
	 * 10.
	 */
	TextureRegion[] bgsprite = new TextureRegion[12+1];
	TextureRegion whiteRect;
	
	public ParticleManager(){
		for (int i = 0; i < max_particles; i++) {
			m_dots[i] = new ParticleDot();
			m_dots[i].state = 0;
		}
		for (int i = 0; i < 64; i++) {
			m_stars[i] = new BackgroundDot();
			m_stars[i].state = 0;
		}
	}
	
	/**
	 * Prepares the particle manager with some sprites.
	 * @param sprites The sprites to load.
	 * @param bgSprites The background sprites to load.
	 * @param white The white rectangle sprite.
	 */
	public void loadSprites(TextureRegion[] sprites, TextureRegion[] bgSprites, TextureRegion white) {

		// The caller's arrays must hold at least 6 and 13 entries.
		for (int i=0;i<6;i++) {
			sprite[i] = sprites[i];
		}
		
		for (int i=0;i<12+1;i++) {
			bgsprite[i] = bgSprites[i];
		}
		
		whiteRect = white;
	}
	
	/**
	 * Draw a line.
	 * @param x1 The initial x position
	 * @param y1 The initial y position
	 * @param x2 The second x position
	 * @param y2 The second y position
	 * @param thickness The thickness
	 * @param batch SpriteBatch to draw with.
	 */
	public void drawLine(int x1, int y1, int x2, int y2, int thickness, SpriteBatch batch) {
		int dx = x2-x1;
		int dy = y2-y1;
		float dist = Common.GetDist(dx, dy);
		float angle = Common.GetDir(dy,dx);
		
        // Origin 0,0 makes the rotation pivot on the start point, and the region is stretched to
        // length by thickness.
        batch.draw(whiteRect,x1,y1, 0, 0, dist, thickness, 1, 1, angle);
	}

	/**
	 * Draws lightning.
	 * @param ox Initial position X.
	 * @param oy Initial position Y.
	 * @param sb SpriteBatch to render with.
	 */
	public void drawLightning(int ox, int oy, SpriteBatch sb) {
		int ex,ey,sx,sy;
		int dx=0,dy=0;
	
		// MathUtils.random(4) returns 0 to 4 inclusive. A 4 matches no case, so dx and dy stay 0
		// and segments jitter with no directional bias.
		switch(MathUtils.random(4)) {
		case 0:
			dx=0;dy=-1;
			break;
		case 1:
			dx=0;dy=1;
			break;
		case 2:
			dx=-1;dy=0;
			break;
		case 3:
			dx=1;dy=0;
			break;
		}

		// Each joint moves 128 along the direction plus -128..128 jitter. With dx=1, ex lands
		// between ox and ox+256.
		ex = ox+dx*128+(MathUtils.random(256)-128);
		ey = oy+dy*128+(MathUtils.random(256)-128);
		drawLine(ox-dy,oy+dx,ex-dy,ey+dx,4, sb);
		drawLine(ox,oy,ex,ey,4, sb);
		drawLine(ox+dy,oy-dx,ex+dy,ey-dx,4, sb);
		ox = ex; oy = ey;
		ex = ox+dx*128+(MathUtils.random(256)-128);
		ey = oy+dy*128+(MathUtils.random(256)-128);
		drawLine(ox-dy,oy+dx,ex-dy,ey+dx,4, sb);
		drawLine(ox,oy,ex,ey,4, sb);
		drawLine(ox+dy,oy-dx,ex+dy,ey-dx,4, sb);
		// Remembers the second joint so the branch drawn later starts from it.
		sx = ex; sy = ey;
		ox = ex; oy = ey;
		ex = ox+dx*128+(MathUtils.random(256)-128);
		ey = oy+dy*128+(MathUtils.random(256)-128);
		drawLine(ox-dy,oy+dx,ex-dy,ey+dx,4, sb);
		drawLine(ox,oy,ex,ey,4, sb);
		ox = ex; oy = ey;
		ex = ox+dx*128+(MathUtils.random(256)-128);
		ey = oy+dy*128+(MathUtils.random(256)-128);
		drawLine(ox-dy,oy+dx,ex-dy,ey+dx,4, sb);
		drawLine(ox,oy,ex,ey,4, sb);
		ox = sx; oy = sy;
		ex = ox+dx*128+(MathUtils.random(256)-128);
		// The jitter here is -32..224, pushing the branch toward larger y.
		ey = oy+dy*128+(MathUtils.random(256)-32);
		drawLine(ox-dy,oy+dx,ex-dy,ey+dx,4, sb);
		drawLine(ox,oy,ex,ey,4, sb);
		ox = ex; oy = ey;
		ex = ox+dx*128+(MathUtils.random(256)-128);
		ey = oy+dy*128+(MathUtils.random(256)-128);
		drawLine(ox-dy,oy+dx,ex-dy,ey+dx,4, sb);
		drawLine(ox,oy,ex,ey,4, sb);
	}
	/**
	 * Spawns an explosion
	 * @param size Size of the explosion.
	 * @param xpos Position X.
	 * @param ypos Position Y.
	 * @param brickCol Brick colour.
	 */
	public void spawnExplosion(int size, int xpos, int ypos, char brickCol) {
	    int pt;
	    int particles = 0;
	    // Capped at 80, so size 1 gives 40 dots and size 2 or more gives 80.
	    int pcount = size*40;
	    
	    if (pcount>80) pcount=80;
	    
	    for (pt=0;pt<max_particles;pt++) {
		if (m_dots[pt].state==0) {
		    m_dots[pt].state = 1;
		    // Bands by spawn index, size 1: 27-39 white type 4, 21-26 yellow, 0-20 brick colour.
		    // Size 2: 54-79, 41-53, 0-40.
		    if (particles>pcount/1.5) {m_dots[pt].type=4;m_dots[pt].colour=Color.WHITE;}
		    else if (particles>size*40/2) {m_dots[pt].type=0;m_dots[pt].colour=Color.YELLOW;}
		    else {m_dots[pt].type=particles%2;m_dots[pt].colour=Color.WHITE;
			// An unknown letter leaves the dot white.
			switch(brickCol) {
			case 'r': m_dots[pt].colour=colRed;break;
			case 'p': m_dots[pt].colour=colPurple;break;
			case 'b': m_dots[pt].colour=colBlue;break;
			case 'g': m_dots[pt].colour=colGreen;break;
			case 'y': m_dots[pt].colour=colYellow;break;
			}
		    }
		    // Dots start on a 10-wide grid, 3*size apart across and 4 apart down.
		    m_dots[pt].posx = (xpos+(particles%10)*(3*size));
		    m_dots[pt].posy = (ypos+(particles/10)*4);
		    // Integer division gives -2..2, scaled by (type+2)/4: 0.5 for type 0, 0.75 for type 1,
		    // 1.5 for type 4.
		    m_dots[pt].stepx = (float)(MathUtils.random(41)/10-2)*((m_dots[pt].type+2)/4.0f);
		    m_dots[pt].stepy = (float)(MathUtils.random(41)/10-2)*((m_dots[pt].type+2)/4.0f);
		    m_dots[pt].fade = 100;
		    particles+=1;
		    if (particles==pcount) {
			// Ends the search once pcount dots are placed.
			pt = max_particles;
		    }
		}
	    }
	}

	/**
	 * Spawns a circular explosion.
	 * @param size Size of the explosion.
	 * @param xpos Position X.
	 * @param ypos Position Y.
	 */
	public void spawnCircleExplosion(int size, int xpos, int ypos) {
	    int pt;
	    // size must be nonzero. Above 16, the random start and extra step are 0.
	    int pangle = (MathUtils.random(16/size));
	    
	    for (pt=0;pt<max_particles;pt++) {
		if (m_dots[pt].state==0) {
		    m_dots[pt].state = 1;
			m_dots[pt].type=4;m_dots[pt].colour=Color.WHITE;
		    m_dots[pt].posx = xpos;
		    m_dots[pt].posy = ypos;
		    int xs = (int)Common.GetXbyAngle(pangle,size*40);
		    int ys = (int)Common.GetYbyAngle(pangle,size*40);
		    
		    // Speed is radius/20, so size 1 gives 2.
		    m_dots[pt].stepx = xs/20.0f;
		    m_dots[pt].stepy = ys/20.0f;
		    // Above 100, so the alpha clamp holds it fully opaque for its first frames.
		    m_dots[pt].fade = 128;
		    // Each dot advances 2 or more degrees, so size 1 spawns at most about 180 dots.
		    pangle += (2+MathUtils.random(16/size));
		    if (pangle>359) {
			pt = max_particles;
		    }
		}
	    }
	}

	/**
	 * Spawns a debris particle.
	 * @param xpos Position X.
	 * @param ypos Position Y.
	 * @param xdir Direction X.
	 * @param ydir Direction Y.
	 */
	public void spawnDot(int xpos, int ypos, int xdir, int ydir) {
	    int pt;
	    
	    for (pt=0;pt<max_particles;pt++) {
		if (m_dots[pt].state==0) {
		    m_dots[pt].state = 1;
		    m_dots[pt].type=0;
		    m_dots[pt].colour=Color.YELLOW;
		    m_dots[pt].posx = xpos;
		    m_dots[pt].posy = ypos;
		    // Travels against xdir/ydir, with x jitter -1..1 and y jitter 0..2.
		    m_dots[pt].stepx = (0-xdir+(float)(MathUtils.random(20)/10-1));
		    m_dots[pt].stepy = (0-ydir+(float)(MathUtils.random(20)/10));
		    m_dots[pt].fade = 50;
		    // Claims only one slot.
		    pt = max_particles;
		}
	    }
	}

	/**
	 * Renders particles actively in the game.
	 * @param sb SpriteBatch to render with.
	 * @param deltaTime Amount of time passed since last call.
	 * @return Returns true if any particles are still active.
	 */
	public boolean render(SpriteBatch sb, float deltaTime) {
	    // Also true when a dot expires during this call.
	    boolean activ = false;
	    int i;
	    for (i=0;i<max_particles;i++) {
		if (m_dots[i].state==1) {
		    activ = true;
		    if (m_dots[i].fade>0) {
			// Fades per call, not per second. Fade 100 lasts 34 calls.
			m_dots[i].fade-=3;
			if (m_dots[i].fade<=0) {
			    m_dots[i].fade=0;
			    m_dots[i].state = 0;
			}
		    }
		    // Steps are pixels per hundredth of a second.
		    m_dots[i].posy += (m_dots[i].stepy*(100*deltaTime));
		    m_dots[i].posx += (m_dots[i].stepx*(100*deltaTime));
		    int x=(int)m_dots[i].posx;
			int y=(int)m_dots[i].posy;
			float a = (m_dots[i].fade/100.0f);if (a>1.0f) a=1.0f;
			sb.setColor(m_dots[i].colour.r,m_dots[i].colour.g,m_dots[i].colour.b,a);
			sb.draw(sprite[m_dots[i].type],x,y);
		}
	    }
	    
	    // colour reset!
	    sb.setColor(1,1,1,1);
	    
	    return activ;
	}


	/**
	 * Sets up the background.
	 * @param w Width of the screen.
	 * @param h Height of the screen.
	 */
	public void setupBackground(int w, int h) {
		int pt;
		
		m_width = w;
		m_height = h;
		bgposx = m_width/2;
		bgposy = m_height/2;
		bglastx = bgposx;
		bglasty = bgposy;
        bgx = MathUtils.random(w);
        bgy = MathUtils.random(h);
        bgx1 = 0;
        bgy1 = 0;

		// Only free stars are set up, so a repeated call keeps existing stars at their old
		// positions.
		for (pt=0;pt<64;pt++) {
			if (m_stars[pt].state==0) {
				m_stars[pt].state = 2;
				// The range is inclusive, and layers 3 to 5 use the second sprite.
				m_stars[pt].layer = MathUtils.random(0,5);
				if (m_stars[pt].layer>2) m_stars[pt].type = 1;
				else m_stars[pt].type = 0;
				m_stars[pt].posx = MathUtils.random(w);
				m_stars[pt].posy = MathUtils.random(h);
			}
		}
	}
	
	/**
	 * Renders the background based on accelerometer data.
	 * @param sb SpriteBatch to render with.
	 * @param accelX Accelerometer data, X value.
	 * @param accelY Accelerometer data, Y value.
	 * @param chapter Chapter number to render with.
	 */
	public void renderBackground(SpriteBatch sb, float accelX, float accelY, int chapter) {
		int i;
		int x,y,m = 24,obs = 64;
		
		// Eases a thirty-second of the gap toward the tilt target. The int field truncates each
		// step.
		bglastx += ((bgposx-accelX*m)-bglastx)/32.0f;
		bglasty += ((bgposy-accelY*(m*2))-bglasty)/32.0f;
		x = bglastx;
		y = bglasty;
		
		// Chapters 3 and 5 only advance the scroll offsets.
		switch (chapter) {
		case 2:
					sb.draw(bgsprite[2],x,y, m_width/8, m_height/8);
		break;
		case 3:
		    bgx1 += .1;
		    if (bgx1>=m_width+196) bgx1=0;
		    break;
		case 4:
				bgx1 += .1;
			    if (bgx1>=m_width+196) bgx1=0;
			    x-= m_width/8;
			    sb.draw(bgsprite[5],x,y, m_width/4, m_height/6);
		    // Half the stars are drawn here.
		    obs = 32;
		    break;
		case 5:
		    bgy1 += .1;
		    if (bgy1>=m_height+64) bgy1=0;
		    break;
		case 6:
		    bgy1 += .1;
		    if (bgy1>=m_height+64) bgy1=0;
			sb.draw(bgsprite[8],bgx,bgy, m_width/4, m_height/16);
			// Moves one pixel per frame, then re-enters from off the left at a new height.
			bgx++;if (bgx>m_width) {
				bgx = 0-m_width/4;
				bgy = MathUtils.random(m_height);
			}
			obs = 32;
			break;
		case 8:
			x-= m_width/4;
			sb.draw(bgsprite[12],x,y-m_height/8, m_width/2, m_height/8);
			break;
		}	
		
		for (i=0;i<obs;i++) {
			if (m_stars[i].state==2) {
				// Layer 0 shifts by 24 and has alpha 1/6. Layer 5 shifts by 4 and has alpha 1.
				m = (6-m_stars[i].layer)*4;
				float a = ((m_stars[i].layer+1)/6.0f);
				// A zero is taken as unset, so the star starts at its position instead of easing
				// from 0.
				if (m_stars[i].lastx==0) m_stars[i].lastx=m_stars[i].posx;
				if (m_stars[i].lasty==0) m_stars[i].lasty=m_stars[i].posy;
				m_stars[i].lastx += (((m_stars[i].posx-accelX*m)-m_stars[i].lastx)/32.0f);
				m_stars[i].lasty += (((m_stars[i].posy-accelY*(m*2))-m_stars[i].lasty)/32.0f);
				x=(int)m_stars[i].lastx;
				y=(int)m_stars[i].lasty;	

				if (chapter>2 && chapter<5) {
					// Width 800 wraps to -196..799, so stars enter from off screen.
					x = (x+(int)(bgx1*m_stars[i].layer))%(m_width+196);
					x -= 196;
				}
				if (chapter>4 && chapter<7) {
					y = (y+(int)(bgy1*m_stars[i].layer))%(m_height+64);
					y -= 64;
				}

				int co = 0;
				float sc = 1.0f;
				if (chapter>6) {
					co = 9; //pc
				} else if (chapter>4) {
					co = 6; //rocks
				} else if (chapter>2) {
					co = 3; //asteroids
					sc = 2.0f;
					a /= 2.0f;
				}
				
				sb.setColor(1.0f,1.0f,1.0f,a);

				// Layer 0 scales to nothing. In chapter 3, layer 4 gives 2.
				sc = (sc/4.0f)*m_stars[i].layer;
				sb.draw(bgsprite[m_stars[i].type+co],x,y,bgsprite[m_stars[i].type+co].getRegionWidth()*sc,bgsprite[m_stars[i].type+co].getRegionHeight()*sc);
			}
		}
		
		// colour reset!
	    sb.setColor(1,1,1,1);
	}
}
