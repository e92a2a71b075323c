/*
 * Simulates a two-sided brick-and-paddle duel. The outer instance keeps the field size, the
 * counters and the speed limits, and holds every paddle, ball, bullet, falling power-up and the
 * two 5×6 brick walls as inner-class objects in fixed arrays, so all of them read and write the
 * same shared state. A caller constructs it with the field size and calls resetGame to load or
 * generate a level and place everything. Each frame it then calls movePaddles, moveBalls,
 * moveBullets and movePowerups with a ParticleManager and a sound array. Paddles under AI control
 * take their targets from Opponent.movex and movey, which read the balls, power-ups, bullets and
 * bricks. Ball and bullet hits go through Brick.destroy and checkExplode, which update brick
 * counts, ratings and AI moods and release power-ups that change paddles and balls when caught.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;

public class GameLogic {
 
    /**
     * Values stored in Powerup.type. Brick.destroy maps brick type characters to them, and
     * Powerup.move switches on them when a paddle catches one. Opponent.movex compares against
     * them to chase EXPAND, LASER, FASTER, POWERBALL, MISSILE and, for the fastest reactors,
     * MULTI, and to dodge SHRINK and STUNBOMB.
     */
    final static short SHRINK = 0;
    final static short EXPAND = 1;
    final static short MULTI = 2;
    final static short LASER = 3;
    final static short FASTER = 4;
    final static short MISSILE = 5;
    final static short POWERBALL  = 6;
    final static short STUNBOMB = 7;
    
    /**
     * When true, resetGame reads the level name, the brick layout and the second opponent from the
     * level file. When false it builds a random mirrored layout and names the level "RANDOM".
     */
    boolean loadLevel = true;
    final static short GAME_SPEED = 20;
    
    /**
     * resetGame maps 0 to two AI paddles, 1 to a touch paddle 0 against an AI paddle 1, and any
     * other value to two touch paddles. Hit vibration also requires a value above 0.
     */
    public int m_players;
    boolean m_vibrate;
    float m_volf;
    /**
     * m_lasercount counts bricks destroyed by player 0's bullets. m_shieldcount counts player 1
     * bullets absorbed by paddle 0. m_burstcount counts bricks of index 0 destroyed since paddle 0
     * last returned a ball while paddle 1 was active, and m_maxburst keeps the longest such run.
     */
    int m_lasercount, m_shieldcount, m_burstcount, m_maxburst;
    /**
     * Raised on each paddle 0 return, but only while paddle 1 is active.
     */
    int m_hitcount;
    /**
     * moveBalls scans only slots below this count. resetGame sets it to 1 and each MULTI clone
     * adds one.
     */
    int m_ballcount;
    /**
     * Set once a ball destroys a '*' brick of index 1.
     */
    boolean m_splode;
    /**
     * Paddle hits store the hitting side. Floor and ceiling bounces and any brick contact store 1.
     * Brick.destroy reads it to set m_selfhit when an index 1 brick falls while it holds 0.
     */
    int m_lasthitter;
    boolean m_selfhit;
    
    /**
     * Ball.move eases each ball's speed down toward the maximum and up toward the minimum every
     * frame, and a paddle hit can raise speed to at most twice the maximum. FASTER adds 5 to the
     * maximum.
     */
    int m_ballmaxspd = 0;
    int m_ballminspd = 0;
    
    int m_width, m_height;
    
    String m_levelName;
    /**
     * Set by resetGame to the countable brick total of index 1 at level start. calcRating compares
     * the live count in m_brickcount against it. Only bricks in rows 0 to 3 with 1 or 2 hits are
     * counted.
     */
    int m_fullcount;
    int[] m_brickcount = new int[2];
    /**
     * m_rating (0 to 4) and m_score (percent of bricks left) are written by calcRating. m_bonus
     * starts at 3 per index 0 cell minus one per counted brick, then drops by one per paddle 0
     * return.
     */
    int m_rating;
    int m_score;
    int m_bonus;
    
    /**
     * Per-paddle AI state. SetOpponent fills intel, react, judge, cool and level. mood moves
     * between 0 and 2 as bricks fall: mood 2 adds one reaction step, and mood 0 lowers judgement
     * by one. targetx and targety cache the last plan, and ticker spaces out replanning.
     */
    class Opponent {        
        int number;
        int mood;
        int intel;
        int react;
        int judge;
        int cool;
        int level;
        String opname, opdescrip, opintro;
        int deviation;
        int targetx;
        int targety;
        int ticker;
        int tickermax;
        
        /**
         * react is still 0 when setupObjects builds this object, and SetOpponent does not touch
         * tickermax. So tickermax is (4 - 0) * 3 = 12, and movex replans on every 13th call.
         */
        Opponent() {
            tickermax =  (4 - react) * 3;
            ticker = tickermax;
            number = 7;
        }
        
        /**
         * Picks an x target in screen coordinates, with 999999 meaning "no target yet". Candidates
         * are tried in this order: a helpful power-up (intel above 2), the nearest approaching
         * ball (also tried after a power-up for intel 4), the other player's bullet (intel 4), a
         * laser lane (intel above 2 with guns), and finally the centre or the current spot. Any
         * real target then gets the persistent deviation added and is kept away from a harmful
         * power-up.
         */
        int movex(int posx, int posy, int player) {
            int b, p, xs;
            int x, y, hgt, dist, sense, j;
            int killx;
            int r;
            
            killx = 0;
            
            // Between replans the cached target is returned. movey replans only while ticker
            // equals tickermax, which is true right after this method resets it, so moveAI must
            // call movex before movey.
            if (ticker > 0) {
                ticker--;
                return targetx; 
            }
            ticker = tickermax;
            
            targetx = 999999;
            r = react;
            // Mood 2 raises the effective reaction by one step, capped at 4.
            if (mood == 2) if (++r > 4) r = 4;
            // Sets how far ahead, measured from the paddle's own edge, objects are noticed. With
            // m_height 960, posy 160 and r 2 this gives 320 + 160 + 80 = 560.
            sense = m_height / 3 + posy + r * 40;
            
            // Own-side distance of the nearest object targeted so far. The ball scan takes only
            // balls nearer than this, so a chased power-up hides the balls beyond it.
            int closest = m_height;
            
            for (p = 0; p<10; p++) {       // Check powerups.
                if (m_powerups[p].active) {
                    if (intel > 2) {
                        if (m_powerups[p].type == GameLogic.EXPAND 
                            || m_powerups[p].type == GameLogic.LASER 
                            || m_powerups[p].type == GameLogic.FASTER 
                            || m_powerups[p].type == GameLogic.POWERBALL  
                            || m_powerups[p].type == GameLogic.MISSILE  
                            || (m_powerups[p].type == GameLogic.MULTI && m_opponent[player].react == 4)) {

                            // Keeps only power-ups that have not yet passed the paddle's height.
                            // For a negative ydir this is measured from y 0, and for a positive
                            // ydir from m_height.
                            if ((m_powerups[p].ydir < 0 && m_powerups[p].posy > posy)  || (m_powerups[p].ydir > 0 && m_height - m_powerups[p].posy > posy))
                            {
                                // Within sense range of this paddle's own edge: player 0 measures
                                // from y 0, player 1 from m_height.
                                if ((player == 0 && m_powerups[p].posy < sense) 
                                || (player == 1 && m_powerups[p].posy > m_height - sense)) {
                                    targetx = m_powerups[p].posx;
                                    closest = player == 0 ? m_powerups[p].posy : m_height - m_powerups[p].posy;
                                }
                            }
                        }
                    }
                    // Decides whether to watch for harmful power-ups. Intel 4 always does.
                    // Otherwise posx % intel acts as a gate: intel 2 reacts only at odd x, intel 3
                    // skips x divisible by 3, and intel 1 never reacts because any x % 1 is 0.
                    if (m_opponent[player].intel == 4 || (m_powerups[p].posx % m_opponent[player].intel) > 0) {
                        if ((m_powerups[p].type == GameLogic.SHRINK) || (m_powerups[p].type == GameLogic.STUNBOMB)) {
                            // A harmful power-up counts only while it is still approaching, with a
                            // slack of 8 units on the negative-ydir side.
                            if ((m_powerups[p].ydir < 0 && m_powerups[p].posy > posy - 8)  || (m_powerups[p].ydir > 0 && m_powerups[p].posy < posy ))
                            {
                                if ((player == 0 && m_powerups[p].posy < sense) 
                                || (player == 1 && m_powerups[p].posy > m_height - sense)) {
                                    killx = m_powerups[p].posx;
                                }
                            }
                        }
                    }
                }
            }   
            // Balls are considered when no power-up was picked. For intel 4 they are always
            // considered, so a ball nearer than the chased power-up overrides it.
            if ((targetx == 999999) || intel == 4) {
                for (b = 0; b<7; b++) {    // Check balls.
                    // Distance of the ball from this paddle's own edge. Player 1's coordinates are
                    // mirrored so that both players compare the same way.
                    hgt = (int)(player == 0 ? m_balls[b].posy : m_height - m_balls[b].posy);

                    if (m_balls[b].active && hgt < closest && hgt > posy)
                    {

                        // A ball qualifies only if it is moving toward this paddle and lies inside
                        // the sense range.
                        if (((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) 
                        && ((player == 0 && m_balls[b].posy < sense) || (player == 1 && m_balls[b].posy > m_height - sense))) {

                            // Mood 0 lowers judgement by one, but never below 1.
                            j = judge;
                            if (mood == 0) if (--j < 1) j = 1; 
                            switch (j) {
                                case 0:
                                    // Low judgement aims where the ball will be one movement step
                                    // from now.
                                    targetx = (int)(m_balls[b].posx + m_balls[b].movx);
                                    break;
                                case 1:
                                    targetx = (int)(m_balls[b].posx + m_balls[b].movx);
                                    break;
                                case 2:
                                case 3:
                                    // Projects the ball along its angle, through
                                    // Common.GetXbyAngle, over its height minus m_height/6, then
                                    // folds one side-wall reflection. With m_width 640, an xs of
                                    // 700 becomes 580 and an xs of -40 becomes 40.
                                    dist = hgt - (m_height / 6);
                                    
                                    xs = (int) Common.GetXbyAngle(m_balls[b].angle, dist);
                                    xs = (int)(xs + m_balls[b].posx);
                                    
                                    if (xs > m_width) {
                                        targetx = m_width - (xs - m_width);
                                    } else {
                                        if (xs < 0) targetx = 0 - xs;
                                        else targetx = xs;
                                    }
                                    break;
                                case 4:
                                    if ((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) {
                                        // Projects to 32 units in front of the paddle. steps =
                                        // dist / |movy| frames, and x = posx + movx * steps, with
                                        // one wall fold. Example: dist 300, movy 15, movx 10 and
                                        // posx 320 give 20 steps and xs 520. A path that is still
                                        // off the field after one fold is dropped.
                                        dist = hgt - posy - 32;
           
                                        float steps = dist / Math.abs(m_balls[b].movy);
                                        xs = (int) (m_balls[b].movx * steps);
                                        xs = (int)(xs + m_balls[b].posx);

                                        if (xs > m_width) {
                                            targetx = m_width - (xs - m_width);
                                        } else {
                                            if (xs < 0) targetx = 0 - xs;
                                            else targetx = xs;
                                        }

                                        if (targetx > m_width || targetx < 0) targetx = 999999;
                                    }
                                    break;
                            }

                            // Later balls must now be nearer than this one to replace it.
                            closest = (int)(player == 0 ? m_balls[b].posy : m_height - m_balls[b].posy);
                        }
                    }
                }
            }
            
            if (intel == 4 && targetx == 999999) {
                // Intel 4 with nothing else to do shadows the opponent's bullet once it has
                // crossed the middle line in its direction of travel.
                if (m_bullets[1 - player].active && ((m_bullets[1 - player].ydir < 0 && m_bullets[1 - player].posy < m_height / 2)
                    || (m_bullets[1 - player].ydir > 0 && m_bullets[1 - player].posy > m_height / 2))) {
                    targetx = m_bullets[1 - player].posx;
                }
            }
            
            // With guns and intel above 2, scans rows from the centre row (4) outward for a brick
            // of this index with 1 or 2 hits. Its column is used only if both players' row 4
            // bricks there have fewer than 3 hits. The target is the column centre: with m_width
            // 640, column 2 gives 2 * 106 + 53 = 265.
            if (intel > 2 && m_paddles[player].guns > 0 && targetx == 999999) {
                outerloop:
                for (y = 4; y>=0; y--) {
                    for (x = 0; x < 6; x++) {
                        if (m_bricks[player][y][x].hits > 0 && m_bricks[player][y][x].hits < 3) {
                            
                            if (m_bricks[1 - player][4][x].hits < 3 && m_bricks[player][4][x].hits < 3) {
                                targetx = (x * (m_width / 6)) + m_width / 12;
                                break outerloop;
                            }
                        }
                    }
                }
            }
            
            // Without a target, smarter AIs return to the middle and the rest stay where they are.
            if (targetx == 999999) {
                if (intel > 2) targetx = m_width / 2;
                else targetx = posx;
            } else {
                // MathUtils.random(500) returns a value from 0 to 500, so the deviation is
                // rerolled on about one replan in 501 and kept in between. With m_width 640 the
                // base offset is random(40) - 20, from -20 to 20, multiplied by 5 - judge: for
                // judge 2 that is ±60.
                if (MathUtils.random(500) == 0) {
                    deviation = ( MathUtils.random(m_width / 16) - m_width / 32 ) * (5 - judge);
                }
                targetx += deviation;
            }
                     
            // Avoid certain powerups.
            if (killx != 0) {
                // Stops the target m_width/6 short of a harmful power-up on the side where the
                // paddle already is. If the paddle is already inside that band, the target is left
                // unchanged.
                if (targetx > killx - (m_width / 6) && posx < killx - (m_width / 6)) targetx = killx - (m_width / 6);
                if (targetx < killx + (m_width / 6) && posx > killx + (m_width / 6)) targetx = killx + (m_width / 6);
            }
            
            return targetx;
        }
        
        /**
         * Chooses how far forward to push the paddle, where 1 means stay back. Like movex it
         * filters to the nearest approaching ball in sense range, and it lunges to that ball's
         * next-frame y only when the judgement rules below allow.
         */
        int movey(int posx, int posy, int player) {
            int b, j, sense, r;
            int closest;
            
            // ticker equals tickermax only on the call right after movex has replanned, so this
            // keeps both axes on the same schedule.
            if (ticker != tickermax) return targety;
            targety = 1;

            closest = m_height;
            r = react;
            if (mood == 2) if (++r > 4) r = 4;
            sense = m_height / 3 + posy + r * 40;

            for (b = 0; b<7; b++) {

                int hgt = (int)(player == 0 ? m_balls[b].posy : m_height - m_balls[b].posy);

                if (m_balls[b].active && hgt < closest && hgt > posy)
                {
                    if (((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) 
                    && ((player == 0 && m_balls[b].posy < sense) || (player == 1 && m_balls[b].posy > m_height - sense))) {
                    
                        j = judge;
                        if (mood == 0) if (--j < 1) j = 1;
                        switch (j) {
                            case 0:
                                targety = 1;
                                break;
                            case 1:
                                // Judgement 1 lunges only when the ball is within an eighth of the
                                // width horizontally.
                                if (Math.abs(m_balls[b].posx - posx) < m_width / 8) {
                                    targety = (int)(m_balls[b].posy + m_balls[b].movy);
                                } else {
                                    targety = 1;
                                }
                                break;
                            case 2:
                                // Case 2 runs on into case 3. The j > 2 guard there leaves case
                                // 2's result in place, so only judgement 3 uses the wider rule:
                                // close in both axes, or more than half the width away.
                                if (Math.abs(m_balls[b].posx - posx) < m_height / 10) {
                                    targety = (int)(m_balls[b].posy + m_balls[b].movy);
                                } else {
                                    targety = 1;
                                }
                            case 3:
                                if (j > 2) {
                                     if (Math.abs(m_balls[b].posx - posx) < m_width / 4 && (hgt - posy) < m_height / 6
                                         || Math.abs(m_balls[b].posx - posx) > m_width / 2) {
                                        targety = (int)(m_balls[b].posy + m_balls[b].movy);
                                    } else {
                                        targety = 1;
                                    }
                                }
                                break;
                            case 4:
                                if ((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) {
                                    // Judgement 4 lunges only when the ball is horizontally close
                                    // and is either moving faster than 15 on y or within a quarter
                                    // of the height.
                                    if (Math.abs(m_balls[b].posx - posx) < m_height / 10 
                                        && (m_balls[b].movy > 15 || (hgt - posy) < m_height / 4)) {
                                        targety = (int)(m_balls[b].posy + m_balls[b].movy);
                                    } else {
                                        targety = 1;
                                    }
                                }
                                break;
                        }

                        closest = (int)(player == 0 ? m_balls[b].posy : m_height - m_balls[b].posy);

                    }
                }
            }
            
            // With no lunge, moods 0 and 1 take a resting depth derived from m_width: with m_width
            // 640 that is 256 and 213. Mood 2 keeps 1, which the clamp in moveAI raises to
            // m_height/6.
            if (targety == 1) {
                if (m_opponent[player].mood == 0) {
                    targety = (int)(m_width * 0.4);
                }
                if (m_opponent[player].mood == 1) {
                    targety = m_width / 3;
                }
            }

            return targety;
        }
        
    }
        
    /**
     * One grid cell. colour and type are characters from the level layout. hits is the remaining
     * strength: 1, 2 for 'b' bricks, 99 for 's' bricks, and 0 when empty. x is the column 0 to 5,
     * y is the row 0 to 4 with row 4 at the centre line, and player is the wall index.
     */
    class Brick {
        char colour;
        char type;
        int hits;
        int x, y;
        int player;
        
        /**
         * Empties the cell, spawns an explosion at its screen position and updates counts and
         * ratings. Unless the type is solid, a deflector or explosive, it also launches a falling
         * power-up of the matching type.
         */
        void destroy(ParticleManager pm, Sound[] m_sounds) {
            hits = 0;
            // With a 640×960 field each brick is 106×40. Column 2, row 1 of index 1 sits at (212,
            // 40). Row 4 sits at 440, just below the centre. For index 0 the rows are mirrored
            // from the far edge: row 1 becomes (960 - 40) - 40 = 880.
            int brickx = this.x * (m_width / 6);
            int bricky = this.y * (m_height / 24);
            if (this.y == 4) bricky = (m_height / 2) - (m_height / 24);
            if (this.player == 0) bricky = (m_height - (m_height / 24)) - bricky;
            pm.spawnExplosion(2, brickx, bricky, this.colour);
            // Only rows 0 to 3 and non-'s' colours count, which matches how resetGame filled
            // m_brickcount.
            if (this.y < 4) {
                if (this.colour != 's') {
                    m_brickcount[player]--;
                    // Losing an index 0 brick extends paddle 0's burst. Losing an index 1 brick
                    // rescores through calcRating(1) and marks a self hit when side 0 made the
                    // last contact.
                    if (player == 0) {
                        m_burstcount++;
                        if (m_burstcount > m_maxburst) m_maxburst = m_burstcount;
                    } else {
                        calcRating(1);
                        if (m_lasthitter == 0) m_selfhit = true;
                    }
                    // Emptying a wall deactivates the opposite paddle. That paddle stops moving
                    // and drops out of ball, bullet and power-up collisions. Bricks of its index
                    // also stop taking damage, because Ball.move and Bullet.move check
                    // m_paddles[side].active before damaging m_bricks[side].
                    if (m_brickcount[player] == 0) {
                        m_paddles[1 - player].active = false;
                    }
                }

            }

            if (this.type == '#' || this.type == '\\' || this.type == '/' || this.type == 'v' || this.type == '*') return;

            // Takes the first inactive slot. pu starts at 0, so slot 0 is reused when all ten
            // slots are active.
            int pu = 0;
            for (int i = 0; i < 10; i++) {
                if (!m_powerups[i].active) {
                    pu = i;
                    break;
                }
            }
            
            // Spawns 8 to 11 units right of the brick's left edge. A power-up from index 0 moves
            // toward lower y and one from index 1 toward higher y, one unit per Powerup.move call.
            m_powerups[pu].posx = brickx + 8 + MathUtils.random(0, 3);
            m_powerups[pu].posy = bricky;
            if (player == 0) m_powerups[pu].ydir = -1;
            else m_powerups[pu].ydir = 1;
            m_powerups[pu].active = true;

            // A type character not listed here leaves the slot's previous type in place.
            switch (this.type) {
                case '<':
                    m_powerups[pu].type = GameLogic.SHRINK;
                    break;
                case '>':
                    m_powerups[pu].type = GameLogic.EXPAND;
                    break;
                case '%':
                    m_powerups[pu].type = GameLogic.MULTI;
                    break;
                case '^':
                    m_powerups[pu].type = GameLogic.LASER;
                    break;
                case '+':
                    m_powerups[pu].type = GameLogic.FASTER;
                    break;
                case ':':
                    m_powerups[pu].type = GameLogic.MISSILE;
                    break;
                case 'o':
                    m_powerups[pu].type = GameLogic.POWERBALL;
                    break;
                case '@':
                    m_powerups[pu].type = GameLogic.STUNBOMB;
                    break;
            }

            m_sounds[12].play(m_volf);            

        }    
        
        /**
         * Only '*' bricks spread. Each neighbour loses one hit, and a neighbour on its last hit is
         * destroyed and spreads in turn. destroy has already set this brick's hits to 0, so a
         * chained explosion coming back only decrements it and never destroys it again, which
         * keeps the recursion finite.
         */
        void checkExplode(ParticleManager pm, Sound[] m_sounds) {
            if (this.type == '*') {
                
                if (this.x > 0) {
                    if (m_bricks[player][y][x - 1].hits == 1) {
                        m_bricks[player][y][x - 1].destroy(pm, m_sounds);
                        m_bricks[player][y][x - 1].checkExplode(pm, m_sounds);
                    } else m_bricks[player][y][x - 1].hits--;
                }
                if (this.x < 5) {
                    if (m_bricks[player][y][x + 1].hits == 1) {
                        m_bricks[player][y][x + 1].destroy(pm, m_sounds);
                        m_bricks[player][y][x + 1].checkExplode(pm, m_sounds);
                    } else m_bricks[player][y][x + 1].hits--;
                }
                // The neighbour toward the centre is hit only from rows 1 to 3. Rows 0 to 2 hit
                // the next row out, so row 3 never reaches row 4 this way.
                if (this.y > 0 && this.y < 4) {
                    if (m_bricks[player][y - 1][x].hits == 1) {
                        m_bricks[player][y - 1][x].destroy(pm, m_sounds);
                        m_bricks[player][y - 1][x].checkExplode(pm, m_sounds);
                    } else m_bricks[player][y - 1][x].hits--;
                }
                if (this.y < 3) {
                    if (m_bricks[player][y + 1][x].hits == 1) {
                        m_bricks[player][y + 1][x].destroy(pm, m_sounds);
                        m_bricks[player][y + 1][x].checkExplode(pm, m_sounds);
                    } else m_bricks[player][y + 1][x].hits--;
                }
                // Row 4 is the shared centre line. Its explosion crosses into the other wall's row
                // 4 brick in the same column.
                if (this.y == 4) {
                    if (m_bricks[1 - player][y][x].hits == 1) {
                        m_bricks[1 - player][y][x].destroy(pm, m_sounds);
                        m_bricks[1 - player][y][x].checkExplode(pm, m_sounds);
                    } else m_bricks[1 - player][y][x].hits--;
                }
            }
            
        }        
    }
    
    class Paddle {
        /**
         * posx and posy are in the paddle's own frame, with posy measured from its own edge and
         * mirrored for index 1 at collision time. movx and movy are velocities that Ball.move also
         * reads for spin and speed gain. width widens the hit box by 24 per step. guns is 0 for
         * none, 1 for laser and 2 for missile. control is 0 for AI, 1 for touch and 2 for tilt.
         */
        float posx, movx, posy, movy;
        int width;
        int guns;
        boolean active, visible;
        public int control;
        int player;
        int stuncount;
        
        /**
         * Starts inactive and hidden; resetGame later places, activates and shows it.
         */
        Paddle(int p) {
            posx = m_width / 2; 
            posy = m_height / 4; movx=0; movy=0;
            width = 1; guns = 0; active = false; visible = false;
            this.player = p;
            this.stuncount = 0;
        }
 
        void moveTilt(float deltaTime) {
            // Stun countdown, the same in all three movement methods. STUNBOMB sets 255, each call
            // subtracts deltaTime, and the paddle stays frozen until the count goes below zero,
            // when it resets to 0.
            if (stuncount > 0) {
                stuncount -= deltaTime;
                if (stuncount >= 0) return;
                stuncount = 0;
            }
            if (!active) return;

        }        

        /**
         * Moves the paddle straight to the touch point. It also updates movx and movy as a
         * smoothed estimate of that motion, because the ball uses those velocities for spin and
         * speed gain.
         */
        void moveTouch(int x, int y, float deltaTime) {
            
            if (stuncount > 0) {
                stuncount -= deltaTime;
                if (stuncount >= 0) return;
                stuncount = 0;
            }
            
            if (!active) {
                movx = 0;
                movy = 0;
                return;
            }
            
            // Touches outside x 1 to m_width - 1 or y 1 to m_height/2 - 1 are ignored, and the
            // last position and velocity are kept.
            if (x < 1 || x > m_width - 1 || y < 1 || y > m_height / 2 - 1) return;
            
            // Acceleration of 10 * deltaTime toward the touch, capped at 24, with braking once
            // inside the stopping distance v²/(2a). With movx 20 and deltaTime 1 the braking zone
            // is 400 / 20 = 20 units.
            int maxspd = 24;
            float incspd = 10 * deltaTime;
            float dist = movx * movx / (2 * incspd);
       
            if (x != 0) {
                if (posx < x - dist) { movx += incspd; if (movx > maxspd) movx = maxspd; }
                else if (posx < x + incspd) { movx -= incspd; if (movx < 0) movx = 0; }
                else if (posx > x + dist) { movx -= incspd; if (movx < -maxspd) movx = -maxspd; }
                else if (posx > x - incspd) { movx += incspd; if (movx > 0) movx = 0; }

                dist = movy * movy / (2 * incspd);

                if (posy < y - dist) { movy += incspd; if (movy > maxspd) movy = maxspd; }
                else if (posy < y + incspd) { movy -= incspd; if (movy < 0) movy = 0; }
                else if (posy > y + dist) { movy -= incspd; if (movy < -maxspd) movy = -maxspd; }
                else if (posy > y - incspd) { movy += incspd; if (movy > 0) movy = 0; }
            }
            
            
            // Position is set straight from the touch, not integrated from velocity.
            posx = x;
            if (posx < 0) { posx = 0; movx = 0; }
            if (posx > m_width) { posx = m_width; movx = 0; }
            
            posy = y;
            
            // Forward travel is limited to m_height/6 to m_height/3: with m_height 960 that is 160
            // to 320.
            if (posy < m_height / 6 ) { posy = m_height / 6; movy = 0; }
            if (posy > m_height / 3 ) { posy = m_height / 3; movy = 0; }
            
        }
        
        /**
         * Steers an AI paddle toward the Opponent's targets with limited acceleration, then clamps
         * it to the same area as a touch paddle.
         */
        void moveAI(float deltaTime) {
            int tgtx, maxspeed;
            float incspeed, dist;
            int tgty;
            
            if (stuncount > 0) {
                stuncount -= deltaTime;
                if (stuncount >= 0) return;
                stuncount = 0;
            }
            
            if (!active) {
                movx = 0;
                movy = 0;
                return;
            }
            
            // movex must run first: it resets the ticker that movey checks before it replans.
            tgtx = m_opponent[this.player].movex((int) this.posx, (int) this.posy, this.player);
            tgty = m_opponent[this.player].movey((int) this.posx, (int) this.posy, this.player);
            
            maxspeed = 64;
            // Acceleration grows with m_opponent[1].level for both paddles. Level 4 with deltaTime
            // 1 gives 0.6 + 2 = 2.6.
            incspeed = 0.6f + (m_opponent[1].level * 0.5f) * deltaTime;
            
            // React 4 uses the smooth braking profile with stopping distance v²/(2a). Lower
            // reactions use whole-unit steps and brake once within four frames of current velocity
            // of the target.
            if (m_opponent[this.player].react > 3) {
                dist = movx * movx / (2 * incspeed);
                if (tgtx != this.posx) { 
                    if (posx < tgtx - dist) { movx += incspeed; if (movx > maxspeed) movx = maxspeed; }
                    else if (posx < tgtx + incspeed) { movx -= incspeed; if (movx < 0) movx = 0; }
                    else if (posx > tgtx + dist) { movx -= incspeed; if (movx < -maxspeed) movx = -maxspeed; }
                    else if (posx > tgtx - incspeed) { movx += incspeed; if (movx > 0) movx = 0; }
                }

                dist = movy * movy / (2 * incspeed);
                if (tgty != this.posy) {            
                    if (posy < tgty - dist) { movy += incspeed; if (movy > maxspeed) movy = maxspeed; }
                    else if (posy < tgty + incspeed) { movy -= incspeed; if (movy < 0) movy = 0; }
                    else if (posy > tgty + dist) { movy -= incspeed; if (movy < -maxspeed) movy = -maxspeed; }
                    else if (posy > tgty - incspeed) { movy += incspeed; if (movy > 0) movy = 0; }
                }
            } else {
                if (tgtx != (int) this.posx) {
                    // (int) truncates the step: an incspeed of 2.6 changes velocity by 2 per call.
                    if (posx < tgtx - (int)(movx * 4)) movx += (int) incspeed;
                    else if (posx <= tgtx) { movx -= (int) incspeed; if (movx < 0) movx = 0; }
                    else if (posx > tgtx - (int)(movx * 4)) movx -= (int) incspeed;
                    else if (posx >= tgtx) { movx += (int) incspeed; if (movx > 0) movx = 0; }
                    else movx = 0;
                    if (movx > maxspeed) movx = maxspeed;
                    if (movx < 0 - maxspeed) movx = 0 - maxspeed;
                } else movx = 0;
                if (tgty != (int) this.posy) {
                     if (posy < tgty - (int)(movy * 4)) movy += (int) incspeed;
                     else if (posy <= tgty) { movy -= (int) incspeed; if (movy < 0) movy = 0; }
                     else if (posy > tgty - (int)(movy * 4)) movy -= (int) incspeed;
                     else if (posy >= tgty) { movy += (int) incspeed; if (movy > 0) movy = 0; }
                     else movy = 0;
                    if (movy > maxspeed) movy = maxspeed;
                    if (movy < 0 - maxspeed) movy = 0 - maxspeed;
                } else movy = 0;
            }
            
            // Position advances by velocity once per call, without deltaTime scaling, and is then
            // clamped like a touch paddle.
            posx += movx;
            if (posx < 0) { posx = 0; movx = 0; }
            if (posx > m_width) { posx = m_width; movx = 0; }
            
            posy += movy;
            
            
            if (posy < m_height / 6 ) { posy = m_height / 6; movy = 0; }
            if (posy > m_height / 3 ) { posy = m_height / 3; movy = 0; }

        }
    }
    
    /**
     * One shot per player: moveBullets spawns a new one only after the previous one is gone. It
     * moves 8 units on y per move call, and missiles also steer on x.
     */
    class Bullet {
        int ydir;
        int xdir;
        int posx, posy;
        int lastx;
        boolean active;
        boolean isMissile;
        
        /**
         * Fires from the paddle. For player 1 the spot is mirrored and the direction reversed: a
         * paddle at posy 200 fires from y 232 for player 0, and from 960 - 248 = 712 for player 1
         * on a 960-high field.
         */
        void spawn(Sound[] m_sounds, float deltaTime, int player, boolean missl) {
            this.ydir = 8;
            this.xdir = 0;
            this.active = true;
            this.isMissile = missl;
            this.posx = (int)m_paddles[player].posx - 4;
            this.posy = (int)m_paddles[player].posy + 32;
            this.lastx = this.posx;
            if (player == 1) {
                this.ydir = 0 - this.ydir;
                this.posy = m_height - (this.posy + 16);
            }

            m_sounds[3].play(m_volf);
        }
        
        void move(ParticleManager pm, Sound[] m_sounds, float deltaTime, int player) {
            int side, brickx, bricky, brickWidth, brickHeight;
            int x, y, padx, padwidth;
            float pady;
            
            posy += this.ydir;
            posx += this.xdir;
            
            // Missiles leave a dot trail behind them and steer toward the shooter's own paddle x.
            // xdir changes by 1 per call, up to ±8, and eases back to 0 inside a ±16 dead zone.
            if (this.isMissile) {
                if (player == 0) pm.spawnDot(this.posx, this.posy - (this.ydir * 2), this.xdir, this.ydir);
                else pm.spawnDot(this.posx, this.posy + (this.ydir * 2), this.xdir, this.ydir);
                
                this.lastx = this.posx;
                
                if ((int)m_paddles[player].posx <  this.posx - 16 ) {
                    if (this.xdir > -8) {
                        this.xdir --; 
                    }
                } else if ((int)m_paddles[player].posx >  this.posx + 16) {
                    if (this.xdir < 8)  this.xdir++;
                }
                else {
                    if (this.xdir < 0) this.xdir++;
                    else if (this.xdir > 0) this.xdir --;
                }
            }
            
            side = 1 - player;
            
            // Leaving the field deactivates the bullet, but the rest of this call still runs
            // collision checks.
            if (this.posy > m_height || this.posy < -64) this.active = false;
            
            padx = (int)m_paddles[side].posx;
            // Hit box half-width is 56 + 24 per width step. Width 1 gives 80, so a paddle at x 320
            // covers x from 256 to 400.
            padwidth = 56 + (m_paddles[side].width * 24);
            if (side == 1) pady = m_height - (m_paddles[side].posy + 10);
            else pady = m_paddles[side].posy + 32;
            if (this.posy < pady + 24 && this.posy > pady - 48) {
                if (this.posx < padx + padwidth && this.posx > padx - padwidth + 16) {
                    this.active = false;
                    if (player == 1) m_shieldcount++;
                    pm.spawnExplosion(1, this.posx, this.posy, 'Y');
                    m_sounds[14].play(m_volf);
                }                    
            }
            
            // Bricks are tested against the wall on the bullet's half: index 1 below the centre y,
            // index 0 from there up.
            side = 0;
            if(this.posy < m_height / 2) side = 1;
            
            brickHeight = m_height / 24;
            brickWidth = m_width / 6;
            
            // Skips the grid scan unless the bullet is within the outer sixth of the field or one
            // brick height of the centre line, the only bands that hold bricks.
            if (this.posy < m_height / 6 
            || this.posy > m_height - (m_height / 6) 
            || (this.posy > (m_height / 2) - brickHeight && this.posy < (m_height / 2) + brickHeight))
            {
                for (y = 0; y<5; y++)
                {
                    for (x = 0; x<6; x++)
                    {
                        if (m_bricks[side][y][x].hits > 0) 
                        {
                            brickx = x * brickWidth;
                            bricky = y * brickHeight;
                            if (y == 4) bricky = (m_height / 2) - brickHeight;
                            if (side == 0) bricky = (m_height - brickHeight) - bricky;

                            if (this.posx >= brickx && this.posx < brickx + brickWidth
                                && this.posy >= bricky && this.posy < bricky + brickHeight)
                            {
                                // Any brick contact uses up the bullet, but damage applies only
                                // while the paddle of that wall's index is active.
                                this.active = false;
                         
                                if (m_paddles[side].active) {

                                    if (m_bricks[side][y][x].hits == 1) 
                                    {
                                        m_bricks[side][y][x].destroy(pm, m_sounds);
                                        m_sounds[2].play(m_volf);
                                        if (m_vibrate && m_players > 0) Gdx.input.vibrate(50);
                                        if (player == 0) m_lasercount++;
                                        if (m_bricks[side][y][x].type == '*') {
                                            m_bricks[side][y][x].checkExplode(pm, m_sounds);
                                        }
                                    } else {
                                        m_bricks[side][y][x].hits--;
                                    }
                                }
                                m_sounds[14].play(m_volf);
                            }
                        }
                    }
                }
            }
        }
    }
  
    class Ball {
        
        int angle;
        float speed;
        float posx, posy, movx, movy;
        boolean active, powerball;
        int spin, spincounter;
        
        /**
         * Advances one ball: wall bounces, then paddle contact, then brick contact, then speed
         * easing, integration and spin. Ball coordinates are not mirrored, and everything is
         * recomputed from angle and speed through Common.
         */
        void move(ParticleManager pm, Sound[] m_sounds, float deltaTime) {
            
            int x, y, xs, ys, padx, brickx, bricky;
            int padwidth, side, bouncedir, brickWidth, brickHeight;
            int chkx, chky;
            float abspeed, pady;
            int ballx, bally;
            int hitside;
            
            ballx = (int)posx;
            bally = (int)posy;
            
            if (ballx > m_width - 16 || ballx < 4 || bally > m_height - 4 || bally < 4)
            {
                // Leftover spin is applied on wall contact at double weight, scaled by deltaTime,
                // and then cleared.
                if (spin != 0) {
                    angle = (angle - (int)(spin * deltaTime) * 2) % 360;
                    movx = Common.GetXbyAngle(angle, speed);
                    movy = Common.GetYbyAngle(angle, speed);
                    spincounter = 0;
                    spin = 0;
                }

                if (ballx > m_width - 16) 
                {
                    // Bounce volume scales with impact speed, clamped to 0 to 1: movx 16 gives
                    // half of m_volf. Each wall plays a different pitch.
                    if (movx > 1) {
                        float vol = movx / 32;
                        if (vol < 0) vol = 0;
                        if (vol > 1) vol = 1;
                        vol *= m_volf;
                        long id = m_sounds[9].play(vol);
                        m_sounds[9].setPitch(id, 1.05f);
                    }
                    posx = m_width - 16; 
                    movx = 0 - movx;
                } 
                else if (ballx < 4) 
                {
                    if (movx < -1) {
                        float vol = (0 - movx) / 32;
                        if (vol < 0) vol = 0;
                        if (vol > 1) vol = 1;
                        vol *= m_volf;
                        long id = m_sounds[9].play(vol);
                        m_sounds[9].setPitch(id, 1.0f);
                    }
                    posx = 4; 
                    movx = 0 - movx;
                }
                if (bally > m_height - 4) 
                {
                    posy = m_height - 4; 
                    float vol = movy / 32;
                    if (vol < 0) vol = 0;
                    if (vol > 1) vol = 1;
                    vol *= m_volf;
                    movy = 0 - movy; 
                    long id = m_sounds[9].play(vol);
                    m_sounds[9].setPitch(id, 0.95f);
                    // Floor and ceiling bounces credit side 1.
                    m_lasthitter = 1;
                } 
                else if (bally < 4) 
                {
                    posy = 4; 
                    movy = 0 - movy;
                    float vol = movy / 32;
                    if (vol < 0) vol = 0;
                    if (vol > 1) vol = 1;
                    vol *= m_volf;
                    long id = m_sounds[9].play(vol);
                    m_sounds[9].setPitch(id, 0.90f);
                    m_lasthitter = 1;
                }

                // Re-derives the angle from the reflected velocity so that the adjustments below
                // can rotate it.
                angle = Common.GetDir((int)movx * 10, (int)movy * 10);
                
                // After a side-wall contact, turns the angle 5 degrees, or 10 inside the outer
                // sixths, in a direction set by which wall was hit and the sign of movy.
                if ((movy <= 0 && ballx > m_width - 4) || (movy > 0 && ballx < 4)) {
                    // Went too far Upwards or Downwards, ie too far left or right.
                    angle-=5;
                    if (posy < m_height / 6 || posy > m_height - (m_height / 6)) {
                        angle -= 5;
                    }
                    
                }
                if ((movy >= 0 && ballx > m_width - 4) || (movy < 0 && ballx < 4)) {
                    // Went too far Upwards or Downwards, ie too far left or right.
                    angle+=5;
                    if (posy < m_height / 6 || posy > m_height - (m_height / 6)) {
                        angle += 5;
                    }
                }

                // After a floor or ceiling contact, turns the angle 5 degrees depending on the
                // sign of movx.
                if ((bally > m_height - 4 && movx > 0) || (bally < 4 && movx <= 0)) {
                    // Went too far right or left, ie too far UP or DOWN.
                    angle-=5;
                }
                if ((bally > m_height - 4 && movx < 0) || (bally < 4 && movx >= 0)) {
                    // Went too far right or left, ie too far UP or DOWN.
                    angle+=5;
                }
               
                // MathUtils.random(0, 5) - 2 adds jitter from -2 to +3 degrees.
                angle = (angle + (MathUtils.random(0, 5) - 2)) % 360;
                
                movx = Common.GetXbyAngle(angle, speed);
                movy = Common.GetYbyAngle(angle, speed);
                
                ballx = (int)posx; //Brick hit check will be done below.
            }

            for (side = 0; side<2; side++)
            {
                if (m_paddles[side].active)
                {
                    
                    // A paddle is tested only when the ball is not moving away from it faster than
                    // 2 units per frame.
                    if (!(side == 0 && movy > 2) && !(side == 1 && movy < -2))
                    {
                        padx = (int)m_paddles[side].posx;
                        padwidth = 56 + (m_paddles[side].width * 24);
                        if (side == 1) pady = m_height - (m_paddles[side].posy + 10);
                        else pady = m_paddles[side].posy + 32;
                        // Vertical catch zones differ per side because pady is measured from
                        // different edges: for side 1 it is mirrored from m_height.
                        if ((side == 1 && bally < pady + 32 && bally > pady - 56)
                            || (side == 0 && bally < pady + 16 && bally > pady - 72)) 
                        {
                            
                            if (ballx < padx + padwidth && ballx > padx - padwidth + 16) {
                                if (side == 0) {
                                    if (m_paddles[1].active) {
                                        m_hitcount++;
                                        m_burstcount = 0;
                                        if (m_bonus > 0) m_bonus--;
                                    }
                                    m_sounds[10].play(m_volf);
                                }
                                else m_sounds[8].play(m_volf);
                                if (m_vibrate && m_players > 0) Gdx.input.vibrate(50);

                                // Spin is half the paddle's x velocity minus the ball's, negated
                                // for paddle 0, and it starts applying after 6 frames.
                                this.spin = (int)((m_paddles[side].movx - this.movx) / 2);
                                if (this.spin != 0) this.spincounter = 6;
                                
                                if (side != 0) {
                                    pady += 48;
                                } else {
                                    pady -= 16;
                                    this.spin = 0 - this.spin;
                                }

                                // The bounce direction runs from a point behind the paddle's
                                // centre to the ball, so hits further off centre leave at steeper
                                // angles.
                                bouncedir = Common.GetDir((ballx - padx) * 10, (bally - ((int)pady - 32)) * 10);

                                angle = ( bouncedir + (MathUtils.random(0, 5) - 2) ) % 360;
                                
                                // Folds angles that point the wrong way. For side 1, 350 gives d =
                                // 425 % 360 = 65 and so 190, while 10 gives 170. For side 0, 180
                                // gives 435 - 75 = 360, so 0, and 110 gives 70.
                                if (side == 1) {
                                    if (angle > 345 || angle < 15) {
                                        int d = angle + 75;
                                        d = d % 360;
                                        angle = 255 - d;
                                    }
                                } else {
                                    if (angle > 105 && angle < 255) {
                                        int d = angle - 105;
                                        angle = 435 - d;
                                        angle = angle % 360;
                                    }
                                }

                                abspeed = Math.abs(m_paddles[side].movy);
                                
                                // Each return adds 1 plus half the paddle's y speed, up to twice
                                // m_ballmaxspd. With a maximum of 20 and a paddle movy of 10 that
                                // is +6, capped at 40.
                                speed += 1 + abspeed / 2;
                                if (speed > m_ballmaxspd * 2) speed = m_ballmaxspd * 2;
                                
                                movx = Common.GetXbyAngle(angle, speed);
                                movy = Common.GetYbyAngle(angle, speed);
                                
                                // Pushes the ball out by its new x step and the paddle's y motion
                                // so that the next frame does not hit again.
                                posx += this.movx;
                                posy += m_paddles[side].movy;

                                m_lasthitter = side;

                            }
                        }
                    }
                }
            }

            // Tests bricks against the wall on the ball's half, only inside the brick bands, as
            // Bullet.move does.
            side = 0;
            if(bally < m_height / 2) side = 1;

            brickHeight = m_height / 24;
            brickWidth = m_width / 6;
            
            if (bally < m_height / 6 
            || bally > m_height - (m_height / 6) 
            || (bally > (m_height / 2) - brickHeight && bally < (m_height / 2) + brickHeight))
            {
                for (y = 0; y<5; y++)
                {
                    for (x = 0; x<6; x++)
                    {
                        if (m_bricks[side][y][x].hits > 0) 
                        {
                            brickx = x * brickWidth;
                            bricky = y * brickHeight;
                            if (y == 4) bricky = (m_height / 2) - brickHeight;
                            if (side == 0) bricky = (m_height - brickHeight) - bricky;

                            if (ballx >= brickx && ballx < brickx + brickWidth
                                && bally >= bricky && bally < bricky + brickHeight)
                            {
                                long id = m_sounds[9].play(m_volf);
                                m_sounds[9].setPitch(id, 1.1f);

                                // The previous position decides the face. If it was already within
                                // the brick's y span, the hit was on a side. Otherwise an exposed
                                // left or right edge counts as a side hit when horizontal
                                // penetration exceeds vertical.
                                xs = (int)(posx - this.movx);
                                ys = (int)(posy - this.movy);
                                
                                bouncedir = 0;
                                hitside = 0;
                                if (ys > bricky && ys < bricky + brickHeight) {
                                    hitside = 1; // Side
                                } else {
                                    if (xs < brickx && (x == 0 || m_bricks[side][y][x - 1].hits == 0)) {
                                        chkx = brickx + 8 - (int)this.posx;
                                        chky = Math.abs((bricky + 8) - (int)this.posy);
                                        if (chkx - chky > 0)  hitside = 1;
                                    } else {
                                        if (xs > brickx + brickWidth && (x == 5 || m_bricks[side][y][x + 1].hits == 0)) {
                                            chkx = (int)this.posx - (brickx + 32);
                                            chky = Math.abs((bricky + 8) - (int)this.posy); 
                                            if (chkx - chky > 0) hitside = 1;
                                        }
                                    }
                                }
                                
                                // A powerball passes through everything except 's' bricks,
                                // damaging them without bouncing.
                                if (!this.powerball || m_bricks[side][y][x].colour == 's') {
                                    
                                    // Steps back out of the brick before changing direction.
                                    posx -= this.movx;
                                    posy -= this.movy;
                                    
                                    if (hitside == 1) {
                                        movx = 0 - movx; // Hit the side.
                                        bouncedir = Common.GetDir((int)movx * 10, (int)movy * 10);
                                        if (m_bricks[side][y][x].type == '/' || m_bricks[side][y][x].type == '\\' || m_bricks[side][y][x].type == 'v') {
                                            char brickType = m_bricks[side][y][x].type;
                                            
                                            // Deflector bricks ('/', '\\', 'v') rotate the
                                            // reflected direction by 45 degrees. Which way depends
                                            // on the wall index, whether the brick is in the
                                            // centre row, and the sign of movx.
                                            if (brickType == '/' && movx > 0 && (y < 4 && side == 0 || y == 4 && side == 1)) bouncedir += 45;
                                            else if (brickType == '/' && movx < 0 && (y < 4 && side == 1 || y == 4 && side == 0)) bouncedir += 45;
                                            else if (brickType == '\\' && movx < 0 && (y < 4 && side == 0 || y == 4 && side == 1)) bouncedir -= 45;
                                            else if (brickType == '\\' && movx > 0 && (y < 4 && side == 1 || y == 4 && side == 0)) bouncedir -= 45;
                                            
                                            else if (brickType == 'v' && movx > 0 && (y < 4 && side == 0 || y == 4 && side == 1)) bouncedir += 45;
                                            else if (brickType == 'v' && movx < 0 && (y < 4 && side == 0 || y == 4 && side == 1)) bouncedir -= 45;
                                            else if (brickType == 'v' && movx > 0 && (y < 4 && side == 1 || y == 4 && side == 0)) bouncedir -= 45;
                                            else if (brickType == 'v' && movx < 0 && (y < 4 && side == 1 || y == 4 && side == 0)) bouncedir += 45;

                                            // Keeps the deflected direction on the reflected
                                            // horizontal side: movx < 0 ends between 190 and 350,
                                            // and movx > 0 between 10 and 170.
                                            if (movx < 0 && (bouncedir > 350 || bouncedir < 90)) bouncedir = 350;
                                            if (movx < 0 && (bouncedir < 190 && bouncedir > 90)) bouncedir = 190;

                                            if (movx > 0 && (bouncedir < 10 || bouncedir > 270 )) bouncedir = 10;
                                            if (movx > 0 && (bouncedir > 170 && bouncedir < 270)) bouncedir = 170;
                                            
                                            movx = Common.GetXbyAngle(bouncedir, speed);
                                            movy = Common.GetYbyAngle(bouncedir, speed);
                                        }
                                    } else {
                                        movy = 0 - movy; // Hit the top/bottom.
                                        bouncedir = Common.GetDir((int)movx * 10, (int)movy * 10);
                                        if (m_bricks[side][y][x].type == '/' || m_bricks[side][y][x].type == '\\' || m_bricks[side][y][x].type == 'v') {
                                            char brickType = m_bricks[side][y][x].type;

                                            if (brickType == '/' && y < 4 && side == 0 && movy < 0) bouncedir -= 45;
                                            else if (brickType == '/' && y == 4 && side == 1 && movy < 0) bouncedir -= 45;
                                            else if (brickType == '/' && y < 4 && side == 1 && movy > 0) bouncedir -= 45;
                                            else if (brickType == '/' && y == 4 && side == 0 && movy > 0) bouncedir -= 45;

                                            else if (brickType == '\\' && y < 4 && side == 0 && movy < 0) bouncedir += 45;
                                            else if (brickType == '\\' && y == 4 && side == 1 && movy < 0) bouncedir += 45;
                                            else if (brickType == '\\' && y < 4 && side == 1 && movy > 0) bouncedir += 45;
                                            else if (brickType == '\\' && y == 4 && side == 0 && movy > 0) bouncedir += 45;
                                            
                                            else if (brickType == 'v' && y < 4 && side == 0 && movy < 0) {
                                                // For a 'v' hit on its face, the half of the brick
                                                // the ball came from picks the rotation direction.
                                                if (xs < brickx + brickWidth / 2) bouncedir += 45;
                                                else bouncedir -= 45;
                                            }
                                            else if (brickType == 'v' && y < 4 && side == 1 && movy > 0) {
                                                if (xs < brickx + brickWidth / 2) bouncedir -= 45;
                                                else bouncedir += 45;
                                            }
                                            else if (brickType == 'v' && y == 4 && side == 1 && movy < 0) {
                                                if (xs < brickx + brickWidth / 2) bouncedir += 45;
                                                else bouncedir -= 45;
                                            }
                                            else if (brickType == 'v' && y == 4 && side == 0 && movy > 0) {
                                                if (xs < brickx + brickWidth / 2) bouncedir -= 45;
                                                else bouncedir += 45;
                                            }

                                            // Keeps the vertical direction after a face
                                            // deflection: movy < 0 stays within 100 to 260, and
                                            // movy > 0 stays at 280 or above or 80 or below.
                                            if ((movy < 0 && bouncedir > 260)) bouncedir = 260;
                                            if (movy < 0 && (bouncedir < 100)) bouncedir = 100;

                                            if (movy > 0 && (bouncedir < 280 && bouncedir > 180)) bouncedir = 280;
                                            if (movy > 0 && (bouncedir > 80 && bouncedir < 181)) bouncedir = 80;
                                            
                                            movx = Common.GetXbyAngle(bouncedir, speed);
                                            movy = Common.GetYbyAngle(bouncedir, speed);
                                        }
                                    }

                                    angle = bouncedir;
                                }

                                if (m_paddles[side].active){
                                    if (m_bricks[side][y][x].hits == 1) {
                                        m_bricks[side][y][x].destroy(pm, m_sounds);
                                        id = m_sounds[2].play(m_volf);
                                        // Randomises the break pitch between 1.0 and 1.2.
                                        float n = (50 + MathUtils.random(10)) / 50f;
                                        m_sounds[2].setPitch(id, n);
                                        if (m_vibrate && m_players > 0) Gdx.input.vibrate(50);
                                        if (m_bricks[side][y][x].type == '*') {
                                            m_bricks[side][y][x].checkExplode(pm, m_sounds);
                                            if (side == 1 && !m_splode) m_splode = true;
                                        }
                                        
                                        if (m_paddles[1 - side].control == 0) {
                                            // Breaking a brick of this side raises the mood of the
                                            // other side's AI and lowers this side's, each clamped
                                            // to 0 to 2. The change always happens from mood 0.
                                            // Otherwise it needs cool < random(2, 5): cool 1
                                            // always changes, and cool 4 changes only on a roll of
                                            // 5, one time in four.
                                            if (m_opponent[1 - side].mood == 0 || m_opponent[1 - side].cool < MathUtils.random(2, 5)) {
                                                m_opponent[1 - side].mood++;
                                                if (m_opponent[1 - side].mood > 2) m_opponent[1 - side].mood = 2;
                                            }
                                        }
                                        if (m_paddles[side].control == 0) {
                                            if (m_opponent[side].mood == 0 || m_opponent[side].cool < MathUtils.random(2, 5)) {
                                                m_opponent[side].mood--;
                                                if (m_opponent[side].mood < 0) m_opponent[side].mood = 0;
                                            }
                                        }

                                    } else {
                                        m_bricks[side][y][x].hits--;
                                        m_sounds[9].play(m_volf);
                                    }
                                }

                                // Any brick contact credits side 1, whichever paddle last hit the
                                // ball.
                                m_lasthitter = 1;
                            }
                        }
                    }
                }
            }
            // Eases speed back into the band: -0.5 per unit of deltaTime above the maximum, +0.1
            // below the minimum. This is also what gets a served ball with speed 0 moving.
            if (speed > m_ballmaxspd) {
                speed -= 0.5f * deltaTime;
                movx = Common.GetXbyAngle(this.angle, speed);
                movy = Common.GetYbyAngle(this.angle, speed);
             }
            if (speed < m_ballminspd) {
                speed += 0.1f * deltaTime;
                movx = Common.GetXbyAngle(this.angle, speed);
                movy = Common.GetYbyAngle(this.angle, speed);
             }
            // Only this step scales by deltaTime; bounce nudges above move the ball by whole
            // steps.
            posx += (movx * deltaTime);
            posy += (movy * deltaTime);
            
            // Every 6 frames the remaining spin is added to the angle and moved 3 toward zero.
            // Spin 8 turns by 8, then 5, then 2, and then stops, 15 degrees in total.
            if (this.spincounter > 0) {
                this.spincounter--;
                
                if (this.spincounter == 0) {
                    this.angle = (this.angle + this.spin) % 360;
                    movx = Common.GetXbyAngle(this.angle, speed);               
                    movy = Common.GetYbyAngle(this.angle, speed);
                    this.spincounter = 6;
                    if (this.spin > 0) {
                         this.spin -= 3;
                         if (this.spin < 0) this.spin = 0;
                    } else {
                        if (this.spin < 0) {
                            this.spin += 3;
                            if (this.spin > 0) this.spin = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * A falling pickup released by Brick.destroy. Either paddle can catch it, and the effect goes
     * to the catcher.
     */
    class Powerup {
        int posx, posy;
        int ydir;
        boolean active;
        int type;
    
        void move(ParticleManager pm, Sound[] m_sounds, float deltaTime) {
            int side, padx, padwidth;
            float pady;
            
            if (!active) return;
            
            // Outside y -16 to m_height it leaves play without effect.
            if(this.posy > m_height || this.posy < -16) {
                active = false;
                return;
            }
            
            for (side = 0; side<2; side++)
            {
                if (m_paddles[side].active)
                {
                    padx = (int)m_paddles[side].posx;
                    padwidth = 56 + (m_paddles[side].width * 24);
                    if (side == 1) pady = m_height - (m_paddles[side].posy + 10);
                    else pady = m_paddles[side].posy + 32;
                    if (this.posy < pady + 24 && this.posy > pady - 48) {
                        // The catch box is shifted 24 units right of posx relative to the paddle's
                        // hit box.
                        if (this.posx + 24 < padx + padwidth && this.posx + 24 > padx - padwidth) {
                            this.active = false;
                            switch (this.type) {
                                case GameLogic.SHRINK: 
                                    if (m_paddles[side].width > 0) m_paddles[side].width--; 
                                    m_sounds[13].play(m_volf);
                                    break;
                                case GameLogic.EXPAND: 
                                    m_paddles[side].width++; 
                                    m_sounds[11].play(m_volf);
                                    break;
                                // Clones one ball. The most recently scanned ball supplies
                                // position, base angle and speed, and the next inactive slot after
                                // it becomes the clone, turned 1 to 32 degrees either way. Only
                                // one clone is made (c = 1), and the scan ends after slot 6.
                                case GameLogic.MULTI: {
                                    int count = 0;
                                    int sx = 0, sy = 0, sa = 0;
                                    int ss = 0;
                                    int b = 0;
                                    int c = 1;
                                    while (count < c) {
                                        if (!m_balls[b].active && sx > 0) {
                                            m_balls[b].active = true;
                                            m_balls[b].posx = sx;
                                            m_balls[b].posy = sy;
                                            if (MathUtils.random(0, 1) == 0) {
                                                m_balls[b].angle = sa - MathUtils.random(1, 32);
                                            } else {
                                                m_balls[b].angle = sa + MathUtils.random(1, 32);
                                            }
                                            m_balls[b].speed = ss;
                                            m_balls[b].movx = Common.GetXbyAngle(m_balls[b].angle, m_balls[b].speed);
                                            m_balls[b].movy = Common.GetYbyAngle(m_balls[b].angle, m_balls[b].speed);
                                            count++;
                                            m_ballcount++;
                                        } else {
                                            sx = (int) m_balls[b].posx;
                                            sy = (int) m_balls[b].posy;
                                            sa = m_balls[b].angle;
                                            ss = (int) m_balls[b].speed;
                                        }
                                        b++;
                                        if (b > 6) break;
                                    }
                                    m_sounds[7].play(m_volf);
                                    break;
                                }
                                case GameLogic.LASER: 
                                    // guns 1 makes moveBullets fire lasers; guns 2, set by
                                    // MISSILE, makes it fire missiles.
                                    m_paddles[side].guns = 1; 
                                    m_sounds[12].play(m_volf);
                                    break;
                                case GameLogic.FASTER: {
                                    // Raises the maximum and immediately speeds up every active
                                    // ball by 5.
                                    m_ballmaxspd += 5;
                                    m_sounds[0].play(m_volf);
                                    for (int i = 0; i < 7; i++) {
                                        if (m_balls[i].active) m_balls[i].speed += 5;
                                    }
                                    break;
                                }
                                case GameLogic.MISSILE:
                                    m_paddles[side].guns = 2; 
                                    m_sounds[1].play(m_volf);
                                    break;
                                case GameLogic.POWERBALL:
                                    // Upgrades the first active ball that is not already a
                                    // powerball, searching slots 0 to 5.
                                    for (int i = 0; i < 6; i++) {
                                        if (m_balls[i].active && !m_balls[i].powerball) {
                                            m_balls[i].powerball = true;
                                            break;
                                        }
                                    }
                                    m_sounds[1].play(m_volf);
                                    break;
                                case GameLogic.STUNBOMB:
                                    pm.spawnCircleExplosion(2, this.posx, this.posy);
                                    // Freezes the catching paddle until deltaTime subtractions
                                    // bring the count below zero: 256 calls at deltaTime 1.
                                    m_paddles[side].stuncount = 255;
                                    m_sounds[14].play(m_volf);
                                    break;
                            }
                            pm.spawnExplosion(2, this.posx, this.posy, 'Y');                            
                        }
                    }
                }
            }
            // Moves one unit per call, not scaled by deltaTime.
            this.posy += this.ydir;
        }   
    }
    
    /**
     * Fixed pools: one opponent, paddle and bullet per side, a [side][row][column] brick grid of
     * 2×5×6, seven ball slots and ten power-up slots. All of them are filled by setupObjects and
     * reused across levels.
     */
    Opponent[] m_opponent = new Opponent[2];
    Brick[][][] m_bricks = new Brick[2][5][6];
    Paddle[] m_paddles = new Paddle[2];
    Bullet[] m_bullets = new Bullet[2];
    Ball[] m_balls = new Ball[7];
    Powerup[] m_powerups = new Powerup[10];
 
    /**
     * Builds every pooled object once. resetGame must run before the first frame to place them and
     * set control modes.
     */
    GameLogic(int w, int h) {
        this.m_width = w;
        this.m_height = h;
        
        setupObjects();
    
        m_opponent[1].number = 7;

        if (m_players > 0) this.m_ballmaxspd = 20 + (m_opponent[1].level - 1);
        else this.m_ballmaxspd = 20;
        this.m_ballminspd = 15;
    }

    /**
     * Moves every active power-up one step, checking catches first.
     */
    public void movePowerups(ParticleManager pm, Sound[] m_sounds, float deltaTime) {
        for (int i = 0; i<10; i++) {
            if (m_powerups[i].active) 
                m_powerups[i].move(pm, m_sounds, deltaTime);
        }
    }
    
    /**
     * Auto-fires for each active paddle with guns whose previous bullet is gone, then advances
     * live bullets.
     */
    public void moveBullets(ParticleManager pm, Sound[] m_sounds, float deltaTime) {
        for (int i = 0; i < 2; i++) {
            if (m_paddles[i].active && m_paddles[i].guns > 0 && !m_bullets[i].active) {
                if (m_paddles[i].guns == 1) m_bullets[i].spawn(m_sounds, deltaTime, i, false);
                else m_bullets[i].spawn(m_sounds, deltaTime, i, true);
            }
            if (m_bullets[i].active) m_bullets[i].move(pm, m_sounds, deltaTime, i);
        }
    }
 
    /**
     * Routes each paddle by control mode. x and y are indexed by paddle.
     */
    public void movePaddles(int[] x, int[] y, float deltaTime) {
        int i;
        for (i = 0; i<2; i++) {
            switch(m_paddles[i].control) {
                case 0:
                    m_paddles[i].moveAI(deltaTime);
                    break;
                case 1:
                    if (i == 1) {
                        m_paddles[i].moveTouch(x[i], y[i] + 72, deltaTime);
                    } else {
                        // Player 1's touch y is offset by 72. Player 0's is flipped as 1156 - y,
                        // so a touch at y 900 becomes 256.
                        m_paddles[i].moveTouch(x[i], 960 - y[i] + 196, deltaTime);
                    }
                    
                    break;
                case 2:
                    m_paddles[i].moveTilt(deltaTime);
                    break;
            }
        }
    }
    
    /**
     * Only slots below m_ballcount are advanced.
     */
    public void moveBalls(ParticleManager pm, Sound[] m_sounds, float deltaTime) {
        for (int i = 0; i < m_ballcount; i++) {
            if (m_balls[i].active) m_balls[i].move(pm, m_sounds, deltaTime);
        }
    }
 
    /**
     * Rates a wall by its remaining share. With m_fullcount 20 (quart 5): 20 gives 4, 12 to 19
     * give 3, 6 to 11 give 2, 1 to 5 give 1, and 0 gives 0. The score is the remaining percentage:
     * 13 bricks give 65.
     */
    void calcRating(int p) {
        int quart = m_fullcount / 4;
        
        if (m_brickcount[p] == m_fullcount) {
            m_rating = 4;
        } else {
            if (m_brickcount[p] > ((quart * 2) + 1)) {
                m_rating = 3;
            } else {
                if (m_brickcount[p] > (quart )) {
                    m_rating = 2;
                } else {
                    if (m_brickcount[p] > 0) {
                        m_rating = 1;
                    } else {
                        m_rating = 0;
                    }
                }
            }
        }
 
        float scr = 100.0f / m_fullcount;
        scr *= m_brickcount[p];
        m_score = (int) scr;
    }

    /**
     * Loads one of eight fixed AI profiles and resets mood to 1. Values outside 0 to 7 keep the
     * previous stats but still set number and mood. tickermax is not recomputed here.
     */
    void SetOpponent(int p, int ai) {
        m_opponent[p].number = ai; m_opponent[p].mood = 1;

        switch(ai) {
            case 0: // Bumble.
                    m_opponent[p].intel = 2;
                    m_opponent[p].react = 1;
                    m_opponent[p].judge = 1;
                    m_opponent[p].cool = 1;
                    m_opponent[p].level = 1;
                    m_opponent[p].opname = "Bumble"; m_opponent[p].opdescrip = "(Cleaning Droid)"; 
                    m_opponent[p].opintro = "Foreign Contaminant detected!";
                    break;
            case 1: // Clyde.
                    m_opponent[p].intel = 1;
                    m_opponent[p].react = 2;
                    m_opponent[p].judge = 2;
                    m_opponent[p].cool = 1;
                    m_opponent[p].level = 1;
                    m_opponent[p].opname = "Clyde"; m_opponent[p].opdescrip = "(Maintenance Bot)"; 
                    m_opponent[p].opintro = "Prepare for reprogramming!";
                    break;
            case 2: // Kane.
                    m_opponent[p].intel = 1;
                    m_opponent[p].react = 2;
                    m_opponent[p].judge = 4;
                    m_opponent[p].cool = 2;
                    m_opponent[p].level = 2;
                    m_opponent[p].opname = "Kane"; m_opponent[p].opdescrip = "(Cyborg Translator)"; 
                    m_opponent[p].opintro = "How did you get here?";
                    break;
            case 3: // Ziggy.
                    m_opponent[p].intel = 3;
                    m_opponent[p].react = 2;
                    m_opponent[p].judge = 3;
                    m_opponent[p].cool = 2;
                    m_opponent[p].level = 2;
                    m_opponent[p].opname = "Ziggy"; m_opponent[p].opdescrip = "(Security Guard)"; 
                    m_opponent[p].opintro = "Please leave this facility";
                    break;
            case 4: // Baiza.
                    m_opponent[p].intel = 4;
                    m_opponent[p].react = 3;
                    m_opponent[p].judge = 2;
                    m_opponent[p].cool = 3;
                    m_opponent[p].level = 3;
                    m_opponent[p].opname = "Baiza"; m_opponent[p].opdescrip = "(Surveilance Drone)"; 
                    m_opponent[p].opintro = "We are watching you";
                    break;
            case 5: // Dexter.
                    m_opponent[p].intel = 3;
                    m_opponent[p].react = 3;
                    m_opponent[p].judge = 3;
                    m_opponent[p].cool = 1;
                    m_opponent[p].level = 3;
                    m_opponent[p].opname = "Dexter"; m_opponent[p].opdescrip = "(Reconnaissance Probe)"; 
                    m_opponent[p].opintro = "Time to swim with the big fish";
                    break;
            case 6: // Raggerty.
                    m_opponent[p].intel = 3;
                    m_opponent[p].react = 3;
                    m_opponent[p].judge = 4;
                    m_opponent[p].cool = 3;
                    m_opponent[p].level = 4;
                    m_opponent[p].opname = "Raggerty"; m_opponent[p].opdescrip = "(Infiltration Agent)"; 
                    m_opponent[p].opintro = "Perhaps we can negotiate?";
                    break;
            case 7: // Jericho.
                    m_opponent[p].intel = 4;
                    m_opponent[p].react = 4;
                    m_opponent[p].judge = 4;
                    m_opponent[p].cool = 4;
                    m_opponent[p].level = 4;
                    m_opponent[p].opname = "Jericho"; m_opponent[p].opdescrip = "(Combat Mechanoid)"; 
                    m_opponent[p].opintro = "Engaging battle mode!";
                    break;
        }
        
    }
    
    /**
     * Allocates every pooled object. It must run before anything reads the arrays, because Paddle
     * construction reads m_width and m_height.
     */
    void setupObjects() {
        int x, y, i;
        
        for (i = 0; i<2; i++) {
            m_opponent[i] = new Opponent();
        } 
        for (i = 0; i<2; i++) {
            for (y = 0; y<5; y++) {
                for (x = 0; x<6; x++) {
                    m_bricks[i][y][x] = new Brick();
                }
            }
        }    
        for (i = 0; i<2; i++) {
            m_paddles[i] = new Paddle(i);
        }       
        for (i = 0; i<2; i++)
        {
            m_bullets[i] = new Bullet();
        }
        for (i = 0; i<7; i++) {
            m_balls[i] = new Ball();
        }        
        for (i = 0; i<10; i++) {
            m_powerups[i] = new Powerup();
        }
        
    }
    
    /**
     * Resets statistics, loads or generates both brick walls and the two opponents when the level
     * file exists, and then always resets paddles, bullets, balls and power-ups. Without a file
     * the previous bricks and opponents stay.
     */
    public void resetGame(int chpt, int lvl) {
        int i, sp, n, ai, y, x;
        String fname;
        boolean exists = false;
        int lineLength = 14;
        
        // Uses the level of the opponent already stored, before this call assigns new opponents
        // below.
        m_ballmaxspd = 20 + (m_opponent[1].level - 1);
        this.m_ballminspd = 15;
        m_lasercount = 0;
        m_shieldcount = 0;
        m_burstcount = 0;
        m_maxburst = 0;
        m_hitcount = 0;
        m_splode = false;
        m_selfhit = false;
        
        if (chpt < 10) {
            // For example chapter 2, level 3 reads the packaged file "data/lvl12.txt". Chapters
            // from 10 up read "data/lvlC" plus level - 1 from local storage.
            fname = "data/lvl" + String.valueOf(chpt - 1) + String.valueOf(lvl - 1) + ".txt";
            exists = Gdx.files.internal(fname).exists();
        } else {
            fname = "data/lvlC" + String.valueOf(lvl - 1) + ".txt";
            exists = Gdx.files.local(fname).exists();    
        }
            
        if (exists) {
            FileHandle lvFile;
            if (chpt < 10) lvFile = Gdx.files.internal(fname);
            else lvFile = Gdx.files.local(fname);
            String lvLine = ""; String lvText = "";
            
            m_levelName = "RANDOM";

            if (loadLevel) {
                lvText = lvFile.readString();
                lvLine = lvText.substring(0, lineLength);
                m_levelName = lvLine.substring(0, 10);
            }

            for (i = 0; i<2; i++) {
                if (!loadLevel || i == 0) {
                    // Opponent 0 follows the level number, capped at 7. Opponent 1 also does when
                    // layouts are generated.
                    m_opponent[i].number = lvl - 1;
                    if (m_opponent[i].number > 7) m_opponent[i].number = 7;
                }
                else {
                    n = lvLine.charAt(11); 
                    // Converts an ASCII digit ('5' gives 5). Anything outside 0 to 7 falls back to
                    // profile 0.
                    ai = n - 48;
                    if (ai < 0 || ai > 7) ai = 0;
                    m_opponent[i].number = ai;
                }
                SetOpponent(i, m_opponent[i].number);
                m_opponent[i].mood = 1;
                m_opponent[i].deviation = 0;
            }   

            m_bonus = 0;
            for (i = 0; i<2; i++) {
                m_brickcount[i] = 0;
                for (y = 0; y<5; y++) {
                    if (loadLevel && i == 0) lvLine = lvText.substring((y + 1) * lineLength, ((y + 1) * lineLength) + lineLength);
                    for (x = 0; x<6; x++) {
                        m_bricks[i][y][x].x = x; m_bricks[i][y][x].y = y; m_bricks[i][y][x].player = i;
                        if (loadLevel) {
                            if (i == 0) {
                                m_bricks[i][y][x].colour = lvLine.charAt(x * 2);
                                m_bricks[i][y][x].type = lvLine.charAt((x *2) + 1);
                            } else {
                                 // Wall 1 is wall 0 mirrored left to right in every row.
                                 m_bricks[i][y][x].colour = m_bricks[0][y][5-x].colour;
                                 m_bricks[i][y][x].type = m_bricks[0][y][5-x].type;
                            }
                        } else {
                            switch (y) {
                                case 0:
                                    m_bricks[i][y][x].colour = 'r';
                                    break;
                                case 1:
                                    m_bricks[i][y][x].colour = 'p';
                                    break;
                                case 2:
                                    m_bricks[i][y][x].colour = 'g';
                                    break;
                                case 3:
                                    m_bricks[i][y][x].colour = 'b';
                                    break;
                                case 4:
                                    m_bricks[i][y][x].colour = 'r';
                                    break;
                            }
                            m_bricks[i][y][x].type = '#';
                        }

                        if (loadLevel) {
                            if (i == 0) {
                                // Type '.' means empty. Otherwise colour 'b' takes 2 hits, colour
                                // 's' 99, and the rest 1.
                                if (m_bricks[i][y][x].type != '.') {
                                    m_bricks[i][y][x].hits = 1;
                                    if (m_bricks[i][y][x].colour == 'b') m_bricks[i][y][x].hits = 2;
                                    if (m_bricks[i][y][x].colour == 's') m_bricks[i][y][x].hits = 99;
                                } else {
                                    m_bricks[i][y][x].hits = 0;
                                }
                            } else {
                                m_bricks[i][y][x].hits = m_bricks[0][y][5 - x].hits;
                            }
                        }
                        else {
                            if (i == 0) {
                                // Random layouts fill columns 0 to 2 by coin flip and mirror them
                                // into columns 3 to 5. Wall 1 copies wall 0 column for column.
                                if (x < 3) {
                                    if (MathUtils.random(1) == 0) {
                                        m_bricks[i][y][x].hits = 1;
                                    } else {
                                        m_bricks[i][y][x].hits = 0;
                                    }
                                } else {
                                    m_bricks[i][y][x].hits = m_bricks[i][y][5 - x].hits;    
                                }
                            } else {
                                m_bricks[i][y][x].hits = m_bricks[0][y][x].hits;
                            }
                        }
                        
                        // Each index 0 cell adds 3 and each counted brick removes 1. 30 cells with
                        // 18 counted bricks leave a bonus of 12.
                        if (i == 0) m_bonus += 3;
                        if (m_bricks[i][y][x].hits > 0 && m_bricks[i][y][x].hits < 3 && y < 4) {
                            m_brickcount[i] ++;
                            if (i == 0) m_bonus --;
                        }
                        
                    }

                    if (!loadLevel) {
                        // One random column per row becomes a yellow power-up brick. Column 1
                        // keeps type '#' and so drops nothing.
                        sp = MathUtils.random(0, 5);
                        m_bricks[i][y][sp].colour = 'y';
                        switch(sp) {
                            case 0:
                                m_bricks[i][y][sp].type = '<';
                                break;
                            case 2:
                                m_bricks[i][y][sp].type = '>';
                                break;
                            case 3:
                                m_bricks[i][y][sp].type = '%';
                                break;
                            case 4:
                                m_bricks[i][y][sp].type = '^';
                                break;
                            case 5:
                                m_bricks[i][y][sp].type = '+';
                                break;
                        }
                    }
                }
            }

            // Becomes the baseline that calcRating divides by.
            m_fullcount = m_brickcount[1];
        }
        for (i = 0; i<2; i++) {
            m_paddles[i].posx = m_width / 2;
            m_paddles[i].posy = m_height / 6;
            m_paddles[i].movx = 0; m_paddles[i].movy = 0;
            m_paddles[i].width = 1;
            m_paddles[i].guns = 0;
            // Default control is touch for paddle 0 and AI for paddle 1; m_players overrides it
            // below.
            m_paddles[i].control = 1 - i;
            m_paddles[i].active = true;
            m_paddles[i].visible = true;
            m_paddles[i].stuncount = 0;
        }

        // An empty wall 1 starts paddle 1 inactive.
        if (m_brickcount[1] == 0) m_paddles[1].active = false;

        if (m_players == 0) {
                m_paddles[0].control = 0;
                m_paddles[1].control = 0;
        } else {
            if (m_players == 1) {
                m_paddles[0].control = 1;
                m_paddles[1].control = 0;
            } else {
                m_paddles[0].control = 1;
                m_paddles[1].control = 1;
            }
        }

        for (i = 0; i < 2; i++)
        {
            m_bullets[i].posx = 0;
            m_bullets[i].posy = 0;
            m_bullets[i].ydir=0;
            m_bullets[i].active=false;
        }

        // Serves a single ball from just below the centre line at speed 0. The minimum-speed
        // easing in Ball.move then brings it up to m_ballminspd along angle 180.
        m_ballcount = 1;
        
        m_balls[0].angle = 180;
        m_balls[0].speed = 0;
        m_balls[0].posx = m_width / 2;
        m_balls[0].posy = (m_height / 2) - (m_height / 24);
        m_balls[0].movx = 0; m_balls[0].movy = 0;
        m_balls[0].active=true;
        m_balls[0].powerball = false;
        m_balls[0].spin = 0;
        m_balls[0].spincounter = 0;

        // Parks the spare slots inactive with speed 20 and a random angle. MULTI overwrites their
        // position, angle and speed when it activates them.
        for (i = 1; i<7; i++)
        {
            m_balls[i].angle = MathUtils.random(0, 360);
            m_balls[i].speed = 20;
            m_balls[i].posx = 320; m_balls[i].posy = 480;
            m_balls[i].movx = Common.GetXbyAngle(m_balls[i].angle, m_balls[i].speed);               
            m_balls[i].movy = Common.GetYbyAngle(m_balls[i].angle, m_balls[i].speed);
            m_balls[i].active=false;
            m_balls[i].powerball = false;
            m_balls[i].spin = 0;
            m_balls[i].spincounter = 0;
        }
        
        for (i = 0; i<10; i++) {
            m_powerups[i].posx = 0;
            m_powerups[i].posy = 0; 
            m_powerups[i].ydir = 0;
            m_powerups[i].active=false;
            m_powerups[i].type=0;
        }
    }
}
