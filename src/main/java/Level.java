/*
 * A tower. It counts its reload time each tick; once reloaded it aims at the first active, alive
 * enemy within its range and fires a Creature through BattleField.
 */
import javax.microedition.lcdui.Graphics;

final class Level extends GameObject {
    /**
     * Splash radius by tier, 0 for a single target.
     */
    static final int[] splashRange = {0, 0, 20};
    static final int[] damage = {10, 16, 8};
    /**
     * Speed factor a hit leaves on the enemy, by unitType; fix(1) does not slow.
     */
    static final int[] slowFactor = {GameState.fix(1), GameState.fix(1), GameState.fix(1) >> 1, GameState.fix(1), GameState.fix(1),
                    GameState.fix(1), GameState.fix(3) / 4, GameState.fix(1), GameState.fix(1)};
    static final int range = 64;
    static final int reload = 1000;
    /**
     * 0 +x, 2 -y, 4 -x, 6 +y; odd values lie between.
     */
    byte direction;
    int unitType;
    int tier;
    private int reloadTime;

    Level(int unitType, int tier, int x, int y) {
        this.unitType = unitType;
        this.tier = tier;
        posX = x;
        posY = y;
        width = MediaManager.imageWidth(10 + unitType);
        height = MediaManager.imageHeight(10 + unitType);
    }

    void update(int dt) {
        if ((reloadTime += dt) < reload) return;
        for (int i = 0; i < BattleField.enemies.length; i++) {
            Enemy e = BattleField.enemies[i];
            int dx = e.posX - posX;
            int dy = e.posY - posY;
            if (e.active && e.alive && dx * dx + dy * dy <= range * range) {
                // Mostly along one axis when it is more than twice the other, else a diagonal.
                if (Math.abs(dx) > Math.abs(dy) * 2) direction = (byte) (dx > 0 ? 0 : 4);
                else if (Math.abs(dy) > Math.abs(dx) * 2) direction = (byte) (dy > 0 ? 6 : 2);
                else direction = (byte) (dx > 0 ? (dy > 0 ? 7 : 1) : (dy > 0 ? 5 : 3));
                BattleField.fire(this, e);
                reloadTime = 0;
                return;
            }
        }
    }

    public boolean intersects(int x, int y, int w, int h) {
        int x1 = posX - x - (width >> 1);
        int y1 = posY - y - (height >> 1);
        return x1 < w && x1 + width > 0 && y1 < h && y1 + height > 0;
    }

    public void paint(Graphics g, int dx, int dy) {
        BattleField.drawFrame(g, 10 + unitType, posX - dx, posY - dy, 3);
    }
}
