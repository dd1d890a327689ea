/*
 * Shared game state: the running screen and MIDlet, the music player in use, and the fixed-point
 * helpers. Fixed-point values carry 8 fraction bits, so fix(1) is 256 and 0.25 is exactly 64.
 */
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

final class GameState {
    static BattleField screen;
    static MIDlet midlet;
    static Player currentPlayer;
    static int currentTrack = -1;
    static boolean trackLoops;
    static boolean repaintOnLoad;

    static void repaint() {
        if (screen != null) screen.repaint();
    }

    static int fix(int v) {
        return v << 8;
    }

    static int toInt(int v) {
        return v >> 8;
    }

    // Length of dx, dy in whole units, not fixed.
    static int distance(int dx, int dy) {
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
