/*
 * An enemy walking the path from left to right. A slow from a hit wears off after slowDuration
 * ms. Once killed it plays its death frames, then goes inactive; so does one that walks off the
 * field.
 */
import javax.microedition.lcdui.Graphics;

final class Enemy extends GameObject {
    static final int[] reward = {5, 8, 12};
    static final int[] hitPoints = {120, 200, 320};
    /**
     * Walking speed in pixels per 1000 ms.
     */
    static final int[] speed = {30, 20, 14};
    static final byte[] image = {19, 20, 21};
    static final byte[] deathImage = {22, 23, 24};
    static final int slowDuration = 2000;
    static final int deathStep = 150;
    int kind;
    int hp;
    boolean alive = true;
    int slowTime;
    int slowFactor = GameState.fix(1);
    int deathTime;
    int deathFrame;
    /**
     * Distance walked, fixed point.
     */
    private int walked;

    Enemy(int kind, int x, int y) {
        this.kind = kind;
        hp = hitPoints[kind];
        walked = GameState.fix(x);
        posX = x;
        posY = y;
        width = MediaManager.imageWidth(image[kind]);
        height = MediaManager.imageHeight(image[kind]);
    }

    void update(int dt) {
        if (alive) {
            walked += speed[kind] * dt * slowFactor / 1000;
            posX = GameState.toInt(walked);
            if ((slowTime += dt) >= slowDuration) slowFactor = GameState.fix(1);
            if (posX - (width >> 1) > GameState.screen.getWidth()) active = false;
        } else {
            deathTime += dt;
            deathFrame = deathTime / deathStep;
            if (deathFrame >= deathImage.length) active = false;
        }
    }

    public boolean intersects(int x, int y, int w, int h) {
        int x1 = posX - x - (width >> 1);
        int y1 = posY - y - (height >> 1);
        return active && x1 < w && x1 + width > 0 && y1 < h && y1 + height > 0;
    }

    public void paint(Graphics g, int dx, int dy) {
        BattleField.drawFrame(g, alive ? image[kind] : deathImage[deathFrame], posX - dx, posY - dy, 3);
    }
}
