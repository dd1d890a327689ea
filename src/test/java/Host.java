/*
 * Runs the game in MicroEmulator inside the test JVM, once for the whole run, the way the host
 * starts a MIDlet; the emulator's device then serves Image, Display and Manager to every test.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

final class Host {

    static synchronized void start() {
        if (GameState.screen == null) Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "PVM"});
    }

    // As the host does: construct the MIDlet, then start it.
    static PVM launch() {
        PVM p = new PVM();
        p.startApp();
        return p;
    }

    // The display shows a screen through the host's event queue: waits for it.
    static Displayable shown(PVM p, Displayable d) throws InterruptedException {
        for (int i = 0; i < 40 && Display.getDisplay(p).getCurrent() != d; i++) Thread.sleep(50);
        return Display.getDisplay(p).getCurrent();
    }

    // Ends the running loop, so that a test alone moves the field; a quit game is started anew.
    static void quiet() throws InterruptedException {
        start();
        if (PVM.destroyed) launch();
        GameState.screen.stop();
        Thread.sleep(100);
    }

    static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).intValue();
    }

    /**
     * Records each drawRegion as {image width, x, y, transform} under a 176 by 176 clip.
     */
    static final class Recorder extends Graphics {
        final List<int[]> regions = new ArrayList<int[]>();

        public int getClipX() { return 0; }
        public int getClipY() { return 0; }
        public int getClipWidth() { return 176; }
        public int getClipHeight() { return 176; }
        public Font getFont() { return Font.getDefaultFont(); }
        public void setColor(int rgb) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawString(String s, int x, int y, int anchor) { }

        public void drawRegion(Image src, int sx, int sy, int w, int h, int trans, int x, int y, int anchor) {
            regions.add(new int[] {w, x, y, trans});
        }
    }
}
