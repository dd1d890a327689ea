/*
 * The battle screen and its loop. create lays out one straight path with a tower of each
 * unitType beside it and a wave of enemies; the loop ticks enemies, towers and projectiles, sends
 * the wave again once it is gone, and repaints. Projectiles come from a pool that grows as needed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class BattleField extends Canvas implements Runnable, PlayerListener, CommandListener {
    static final int cellSize = 16;
    /**
     * Projectile image ids, indexed by unitTable column 1 and then frame.
     */
    static final int[][] frameImages = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7, 8}, {9}};
    static final byte[] wave = {0, 0, 1, 0, 2, 1};
    /**
     * Tier of the tower of each unitType.
     */
    static final byte[] towerTier = {0, 1, 0, 2, 1, 2, 0, 1, 2};
    static final int pathY = cellSize * 5 + (cellSize >> 1);
    static Enemy[] enemies;
    static Level[] levels;
    static final Vector creatures = new Vector();
    static int rewardScale = GameState.fix(1);
    static boolean bonusActive;
    static final int[] bonusMultiplier = {GameState.fix(2), GameState.fix(2), GameState.fix(3)};
    static int gold;
    static int score;
    static final int[] scoreTable = {10};
    static int towerIndex = -1;
    static int defaultIndex;
    private volatile boolean running;

    static BattleField create(MIDlet m) {
        GameState.midlet = m;
        BattleField b = new BattleField();
        // Every image the game draws: projectiles 0-9, towers 10-18, enemies 19-21, deaths 22-24.
        for (int i = 0; i < 25; i++) MediaManager.loadImage(i);
        // Towers stand two cells above and below the path, in turn.
        levels = new Level[towerTier.length];
        for (int i = 0; i < levels.length; i++)
            levels[i] = new Level(i, towerTier[i], cellSize * (i + 1) + (cellSize >> 1), pathY + ((i & 1) == 0 ? -2 : 2) * cellSize);
        sendWave();
        b.addCommand(new Command("Exit", Command.EXIT, 1));
        b.setCommandListener(b);
        return b;
    }

    // The enemies start left of the field, two cells apart, so they enter one after another.
    static void sendWave() {
        enemies = new Enemy[wave.length];
        for (int i = 0; i < wave.length; i++) enemies[i] = new Enemy(wave[i], -cellSize * 2 * (i + 1), pathY);
    }

    void start() {
        running = true;
        new Thread(this).start();
        MediaManager.loadMusic(Resources.tracks[0]);
        MediaManager.playTrack(0, true);
    }

    void stop() {
        running = false;
        MediaManager.stopMusic();
    }

    static void resume() {
        if (GameState.currentTrack >= 0) MediaManager.playTrack(GameState.currentTrack, GameState.trackLoops);
    }

    static void fire(Level level, Enemy enemy) {
        for (int i = 0; i < creatures.size(); i++) {
            Creature c = (Creature) creatures.elementAt(i);
            if (!c.active) {
                c.init(level, enemy);
                return;
            }
        }
        creatures.addElement(new Creature(level, enemy));
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            tick((int) (now - last));
            last = now;
            repaint();
            try { Thread.sleep(40); } catch (InterruptedException e) { }
        }
    }

    synchronized void tick(int dt) {
        boolean left = false;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) {
                enemies[i].update(dt);
                left = true;
            }
        }
        for (int i = 0; i < levels.length; i++) levels[i].update(dt);
        // Only active projectiles update: update after reset throws.
        for (int i = 0; i < creatures.size(); i++) {
            Creature c = (Creature) creatures.elementAt(i);
            if (c.active) {
                c.update(dt);
                if (!c.active) c.reset();
            }
        }
        if (!left) sendWave();
    }

    protected synchronized void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0x306020);
        g.fillRect(0, 0, w, h);
        g.setColor(0xa08050);
        g.fillRect(0, pathY - (cellSize >> 1), w, cellSize);
        for (int i = 0; i < levels.length; i++) draw(g, levels[i], w, h);
        for (int i = 0; i < enemies.length; i++) draw(g, enemies[i], w, h);
        for (int i = 0; i < creatures.size(); i++) draw(g, (GameObject) creatures.elementAt(i), w, h);
        Font f = g.getFont();
        g.setColor(0xffffff);
        g.drawString("Gold " + gold, 2, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("Score " + score, 2, MediaManager.fontHeight(f), Graphics.TOP | Graphics.LEFT);
    }

    private static void draw(Graphics g, GameObject o, int w, int h) {
        if (o.intersects(0, 0, w, h)) o.paint(g, 0, 0);
    }

    // Anchor bits as Graphics' HCENTER (1) and VCENTER (2); 0 is the top-left corner.
    static void drawFrame(Graphics g, int id, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) x -= MediaManager.imageWidth(id) >> 1;
        if ((anchor & Graphics.VCENTER) != 0) y -= MediaManager.imageHeight(id) >> 1;
        MediaManager.drawSprite(g, id, x, y, 0);
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event) && GameState.trackLoops) MediaManager.playTrack(GameState.currentTrack, true);
    }

    // Exit is the only command.
    public void commandAction(Command c, Displayable d) {
        ((PVM) GameState.midlet).quit();
    }
}
