/*
 * Base for drawable game entities: position, size, an active flag, plus abstract hit-test and
 * paint.
 */
import javax.microedition.lcdui.Graphics;

abstract class GameObject {
    int posX, posY;
    int width, height;
    boolean active = true;
    public abstract boolean intersects(int px, int py, int pw, int ph);
    public abstract void paint(Graphics g, int dx, int dy);
}
