/*
 * Models a projectile that a Level fires at an Enemy. init places it at an offset from the Level
 * along one of eight directions, and update moves it toward the moving target each tick. On
 * arrival it damages the target, or every enemy within the tier's splash radius, then plays an
 * impact animation before going inactive. The state byte drives update, intersects and paint:
 * state 0 does nothing, state 1 travels and is drawn, and state 2 counts impact time and is
 * neither drawn nor hit-tested.
 */
import javax.microedition.lcdui.Graphics;

final class Creature extends GameObject {

    /**
     * Rows are indexed by level.unitType. Column 0 picks the start state, column 1 indexes the
     * per-kind arrays and frame images, column 2 selects the impact style, column 3 sets the
     * height scale and starting lift, and columns 4 and 5 give the spawn offset length and its
     * sign.
     */
    public static final byte[][] unitTable = {
        {-1, 0, 5, 28,  8,  1},
        {-1, 1, 5, 46, 10, -1},
        {-1, 2, 5, 22, 10,  1},
        {-1, 3, 5,  8, 14,  1},
        {-1, 4, 5, 20,  0,  0},
        {-1, 5, 5, 26, 10,  1},
        {-1, 6, 5, 12, 14,  1},
        {-1, 7, 5, 32,  0,  0},
        {-1, 8, 5, 26, 16,  1}};
    /**
     * update uses this as travel speed, in units per 1000 ms of dt, indexed by unitTable column 1.
     */
    static int[] travelSpeed = {120, 100, 80, 140, 120, 600, 100, 100, 100};
    /**
     * Picks the height profile in flightHeight: 0 scales column 3 linearly, while 1 and 2 read that
     * column of heightCurve.
     */
    private static final byte[] heightProfile = {0,0,0,1,0,1,0,0,0};
    /**
     * Number of impact frames played in state 2; each frame lasts 500 / stepCount ms.
     */
    public static final byte[] stepCount = {3,3,3,3,3,3,2,2,3};
    public static final byte[] unitCost = {1,1,1,1,1,1,1,2,1};
    /**
     * Height profile sampled at progress 0, 0.25, 0.5, 0.75 and 1, held in column 0. Columns 1 and
     * 2 give the height multiplier at each point, and both end at 0.
     */
    private static final int[][] heightCurve = {{0, GameState.fix(1), GameState.fix(1)},
                    {GameState.fix(25) / 100, GameState.fix(137) / 100, GameState.fix(1)},
                    {GameState.fix(1) >> 1, GameState.fix(15) / 10, GameState.fix(95) / 100},
                    {GameState.fix(75) / 100, GameState.fix(137) / 100, GameState.fix(72) / 100},
                    {GameState.fix(1), 0, 0}};
    Enemy target;
    Level level;
    /**
     * Launch point. flightHeight measures progress as the remaining distance against the full span
     * from here to the target.
     */
    private int startX, startY;
    /**
     * Vertical lift that paint subtracts from posY.
     */
    private int offsetY;
    private byte state;
    private byte frame;
    /**
     * Milliseconds spent in state 2, or spent within the current impact frame.
     */
    private int stateTime;

    public Creature(Level level, Enemy target) {
        init(level, target);
    }

    public final void init(Level level, Enemy target) {
        this.active = true;
        this.level = level;
        this.target = target;
        // The spawn point is the Level position plus a direction offset of column 4 length, times
        // column 5. A -1 there mirrors the offset and a 0 spawns on the Level itself; e.g.
        // direction 0 with row 0 gives posX + 8.
        this.startX = this.posX = level.posX + directionDx(level.direction, unitTable[level.unitType][4]) * unitTable[level.unitType][5];
        this.startY = this.posY = level.posY + directionDy(level.direction, unitTable[level.unitType][4]) * unitTable[level.unitType][5];
        this.offsetY = unitTable[level.unitType][3];
        // Column 0 of -1 starts travel at once in state 1. Any other value leaves the object in
        // state 0, which update never leaves.
        if(unitTable[level.unitType][0] != -1) {
            state = 0;
        } else {
            state = 1;
        }
    }
    
    public final void reset() {
        // Drops the Level and Enemy references so the instance can be reused through init. init
        // overwrites the position, offsetY and state.
        this.active = false;
        this.level = null;
        this.target = null;
        frame = 0;
        stateTime = 0;
    }

    public final void update(int dt) {
        // The deltas are read before the switch, so target must be non-null in every state.
        // Calling update after reset throws NullPointerException.
        int targetdx = this.target.posX - this.posX;
        int targetdy = this.target.posY - this.posY;
        switch(state) {
            case 0:
                break;
            case 1:
            switch(unitTable[level.unitType][1]) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    // For kind 7, every path ends with frame 0 when |dx| > 2|dy| and frame 1
                    // otherwise; the inner breaks leave the switch. E.g. dx 30, dy 10 gives frame
                    // 0, and dx 10, dy 10 gives frame 1.
                    if(targetdx > 0) {
                        if(targetdy > 0) {
                            if(Math.abs(targetdx) > Math.abs(targetdy) * 2) {
                                frame = 0;
                                break;
                            } else if(Math.abs(targetdy) <= Math.abs(targetdx) * 2) {
                                frame = 1;
                                break;
                            }
                        } else {
                            if(Math.abs(targetdx) > Math.abs(targetdy) * 2) {
                                frame = 0;
                                break;
                            } else if(Math.abs(targetdy) <= Math.abs(targetdx) * 2) {
                                frame = 1;
                                break;
                            }
                        }
                    } else {
                        if(targetdy > 0) {
                            if(Math.abs(targetdx) > Math.abs(targetdy) * 2) {
                                frame = 0;
                                break;
                            } else if(Math.abs(targetdy) <= Math.abs(targetdx) * 2) {
                                frame = 1;
                                break;
                            }
                        } else {
                            if(Math.abs(targetdx) > Math.abs(targetdy) * 2) {
                                frame = 0;
                                break;
                            } else if(Math.abs(targetdy) > Math.abs(targetdx) * 2) {
                                
                            }
                        }
                    }
                    frame = 1;
                    break;
                case 8:
                    break;
            }  
            // Scales the per-1000 ms rate to this tick. A rate of 120 with dt 50 gives fix(6000) /
            // 1000, which is six units.
            int speed = GameState.fix(travelSpeed[unitTable[level.unitType][1]] * dt) / 1000;
            int moveStep = 0;
            if(heightProfile[unitTable[level.unitType][1]] != 3) {
                // moveStep is the share of the remaining gap covered this tick. Capping it at
                // fix(1) lands exactly on the target instead of overshooting, and a zero gap
                // counts as arrival.
                moveStep = (targetdx == 0 && targetdy == 0) ? GameState.fix(1) : (speed / GameState.distance(targetdx, targetdy));
                this.posX += GameState.toInt(targetdx * Math.min(GameState.fix(1), moveStep));
                this.posY += GameState.toInt(targetdy * (Math.min(GameState.fix(1), moveStep)));
                    // Height follows progress along whichever axis the whole flight spans more,
                    // which avoids dividing by a zero or tiny span.
                    if(Math.abs(target.posX - this.startX) >= Math.abs(target.posY - this.startY)) {
                        offsetY = flightHeight(target.posX - this.startX, target.posX - this.posX); 
                    } else {
                        offsetY = flightHeight(target.posY - this.startY, target.posY - this.posY);
                    }
            } else {
                if(frame == 0) {
                    offsetY += speed;
                    if(offsetY >= (BattleField.cellSize << 1)) {
                        offsetY = BattleField.cellSize << 1;
                        frame = 1;
                    }
                } else {
                    this.posX = target.posX;
                    this.posY = target.posY;
                    offsetY -= speed;
                    if(offsetY <= 37) {
                        offsetY = 0;
                        moveStep = GameState.fix(1);
                    }
                }
            }
            // On arrival the object snaps to the target, zeroes its lift and enters the impact
            // state before dealing damage.
            if(moveStep >= GameState.fix(1)) {
                state = 2;
                frame = 0;
                stateTime = 0;
                posX = target.posX;
                posY = target.posY;
                offsetY = 0;
                if(Level.splashRange[level.tier] != 0) {
                    // Squared distances are compared to avoid a square root. Radius 20 gives 400,
                    // so an enemy 12 across and 16 down (144 + 256) is hit, since the edge counts.
                    int splashDistSquared = Level.splashRange[level.tier] * Level.splashRange[level.tier];
                    for(int i = 0; i < BattleField.enemies.length; i++) {
                        if(BattleField.enemies[i] != null && BattleField.enemies[i].active) {
                            Enemy enemy = BattleField.enemies[i];
                            int pdx = this.posX - enemy.posX;
                            int pdy = this.posY - enemy.posY;
                            if(splashDistSquared >= pdx * pdx + pdy * pdy) {
                                attackTarget(enemy);
                            }
                        }
                    }
                } else {
                    // Without splash, only the aimed target is hit, and only if it is still active
                    // and alive.
                    if(target.active && target.alive) {
                        attackTarget(target);
                    }
                }
            }
            break;
            case 2:
                // Column 2 equal to 3 follows the target and flips between frames 0 and 1 each
                // tick for 500 ms, and kind 8 just waits 500 ms. All others advance a frame every
                // 500 / stepCount ms (3 frames give 166 ms each) and stop on the last frame.
                stateTime += dt;
                if(unitTable[level.unitType][2] == 3) {
                    posX = target.posX;
                    posY = target.posY;
                    frame = (byte) (1 - frame);
                    
                    if(stateTime >= 500) {
                        active = false;
                    }
                } else if(unitTable[level.unitType][1] == 8) {
                    if(stateTime >= 500) {
                        active = false;
                    }
                } else if(stateTime >= 500 / stepCount[unitTable[level.unitType][1]]) {
                    frame++;
                    stateTime = 0;
                    if(frame >= stepCount[unitTable[level.unitType][1]]) {
                        frame = (byte) (stepCount[unitTable[level.unitType][1]] - 1);
                        active = false;
                    }
                }
                break;
        }
    }

    private void attackTarget(Enemy enemy) {
        // The check is repeated here because splash reaches every enemy in range, including dying
        // ones. hp drops by the damage for the Level's tier.
        if(enemy.active && enemy.alive) {
            enemy.hp -= Level.damage[level.tier];
            // A slowFactor of fix(1) means no slow. Otherwise the slow timer restarts and the
            // smaller of the existing and new factors is kept.
            if(Level.slowFactor[level.unitType] != GameState.fix(1)) {
                enemy.slowTime = 0;
                enemy.slowFactor = Math.min(enemy.slowFactor, Level.slowFactor[level.unitType]);
            }
            if(enemy.hp <= 0) {
                // The base reward for the enemy kind is multiplied by rewardScale, and by the
                // kind's bonus multiplier while bonusActive holds. Each product passes through
                // GameState.toInt.
                int killReward = 
                        GameState.toInt(Enemy.reward[enemy.kind] * GameState.toInt(BattleField.rewardScale * ((BattleField.bonusActive) ? BattleField.bonusMultiplier[enemy.kind] : GameState.fix(1))));
                BattleField.gold += killReward;
                // Score adds the reward times one scoreTable entry: entry defaultIndex when
                // towerIndex is -1, otherwise entry 0.
                BattleField.score +=
                        killReward * BattleField.scoreTable[BattleField.towerIndex == -1 ? BattleField.defaultIndex : 0];
                // Clearing alive makes later hits skip this enemy; its death counters restart from
                // zero.
                enemy.alive = false;
                enemy.deathTime = 0;
                enemy.deathFrame = 0;
            }
        }
    }

    public final boolean intersects(int x, int y, int w, int h) {
        if(!active) {
            return false;
        }
        // In state 0 the corners stay 0, so tx2 > 0 fails and the result is false.
        int tx1 = 0;
        int ty1 = 0;
        int tx2 = 0;
        int ty2 = 0;
        switch(state) {
            case 0:
                break;
            case 1:
                // The box is centred on posX, posY using the current frame image's size, relative
                // to the query origin x, y. It ignores offsetY, so it sits at ground level while
                // paint draws the image lifted.
                tx1 = this.posX - x - (MediaManager.imageWidth(BattleField.frameImages[unitTable[level.unitType][1]][frame]) >> 1);
                ty1 = this.posY - y - (MediaManager.imageHeight(BattleField.frameImages[unitTable[level.unitType][1]][frame]) >> 1);
                tx2 = tx1 + MediaManager.imageWidth(BattleField.frameImages[unitTable[level.unitType][1]][frame]);
                ty2 = ty1 + MediaManager.imageHeight(BattleField.frameImages[unitTable[level.unitType][1]][frame]);
                break;
            case 2:
                return false;
        }
        // Overlap test against the w by h rectangle at 0,0. Strict comparisons mean edges that
        // only touch do not count.
        if(tx1 < w && tx2 > 0 && ty1 < h && ty2 > 0) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g, int ox, int oy) {
        switch(state) {
            case 0:
                break;
            case 1:
                // Only the travelling state is drawn, raised by offsetY.
                BattleField.drawFrame(g, BattleField.frameImages[unitTable[level.unitType][1]][frame], posX - ox, posY - offsetY - oy, 3);
                break;
        }
    }

    private static int directionDx(byte direction, byte offset) {
		// Direction 0 is +x, 2 is -y, 4 is -x and 6 is +y; odd values are the diagonals between
		// them. Unknown values give 0.
		switch(direction) {
			case 0:
				return offset;
			case 1:
            case 7:
                // Diagonals use 0.7 of the offset on each axis, with half a unit added before
                // GameState.toInt. Offset 14 gives 9.8 + 0.5, so 10.
                return GameState.toInt((offset * GameState.fix(7) / 10) + (GameState.fix(1) >> 1));
            case 6:
			case 2:
				return 0;
			case 3:
            case 5:
                return -GameState.toInt((offset * GameState.fix(7) / 10) + (GameState.fix(1) >> 1));
			case 4:
				return -offset;
		}
		return 0;
	}
    
    private static int directionDy(byte direction, byte offset)
	{
		// Directions 1, 2 and 3 give a negative dy and directions 5, 6 and 7 a positive one,
		// matching the axes used by directionDx.
		switch(direction)
		{
			case 0: case 4:
				return 0;
			case 1: case 3:
				return -GameState.toInt((offset * GameState.fix(7) / 10) + (GameState.fix(1) >> 1));
			case 2:
				return -offset;
            case 5:
            case 7:
                return GameState.toInt((offset * GameState.fix(7) / 10) + (GameState.fix(1) >> 1));
			case 6:
				return offset;
		}
		return 0;
	}

    // Height above ground for the travelled part of the path, interpolated on heightCurve.
    private int flightHeight(int dist, int remaining) {
        switch(heightProfile[unitTable[level.unitType][1]]) {
            case 0:
                return remaining * unitTable[level.unitType][3] / dist;
            case 1:
            case 2:
                // t is the fraction of the flight done, in fix units: fix(1) minus remaining over
                // dist.
                int t = GameState.fix(1) - ((GameState.fix(remaining) / dist));
                int i = 0;
                // Finds the first curve segment whose right end is at or beyond t; i stays 0 if
                // none is found.
                for(int j = 0; j < heightCurve.length - 1; j++) {
                    if(t <= heightCurve[j + 1][0]) {
                        i = j;
                        break;
                    }
                }
                // w is t's position within segment i, scaled so the segment end is fix(1), and the
                // chosen column is interpolated linearly. For t = 0.5, segment 1 runs from 0.25 to
                // 0.5, w is fix(1), and column 1 gives 1.37 + (1.5 - 1.37) = 1.5, times column 3.
                int w = (t - heightCurve[i][0]) * (GameState.fix(1) / (heightCurve[i + 1][0] - heightCurve[i][0]));
                return GameState.toInt((heightCurve[i][heightProfile[unitTable[level.unitType][1]]]
                         + GameState.toInt(w * (heightCurve[i + 1][heightProfile[unitTable[level.unitType][1]]] - heightCurve[i][heightProfile[unitTable[level.unitType][1]]]))
                         ) * unitTable[level.unitType][3]);
            case 3:
            default:
                return 0;
        }
    }
}
