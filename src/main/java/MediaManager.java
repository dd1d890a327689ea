/*
 * Loads and plays game media by numeric resource id. Images come from the resource named "/" plus
 * the id, are stored in Resources.images, and are drawn with clip and bounds checks. Music comes
 * from a resource with a 4-byte length header, is cached in Resources.musicData, and is wrapped in
 * one MIDI Player per entry of Resources.tracks. The stream, readPos and resourceLength fields
 * describe a single open resource. loadMusic must run before playTrack, because playback always
 * starts GameState.currentPlayer, which loadMusic selects.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaManager {

    public static InputStream stream = null;
    public static int readPos;
    public static int resourceLength;
    public static Player[] players;
    
    static {
        // One player slot per track, filled on demand by loadMusic.
        players = new Player[Resources.tracks.length];
    }

    private static void readFully(InputStream in, byte[] b, int offset, int length) {
        try {
            int total = 0;
            int count;
            do {
                // Loops because read may return fewer bytes than asked. It stops once length bytes
                // are in or read returns no more, and an IOException ends it with the buffer
                // partly filled.
                count = in.read(b, offset + total, length - total);
                total += count;
            } while (count > 0 && total < length);
        } catch (IOException e) {
    }}

    private static int openResource(int id) {
        stream = new DataInputStream(GameState.screen.getClass().getResourceAsStream(new StringBuffer().append("/").append(id).toString()));
        byte[] l = new byte[4];
        // The first four bytes give the payload length, decoded by Resources.readInt. The stream
        // stays open at the payload start, and the caller must call closeStream.
        readFully(stream, l, 0, 4);
        resourceLength = Resources.readInt(l, 0);
        readPos = 0;
        return resourceLength;
    }

    private static void closeStream() {
        if (stream != null) {
            try { stream.close(); } catch (Exception e) { }
            stream = null;
        }
    }

    private static void readBytes(byte[] b, int offset, int length) {
        readFully(stream, b, offset, length); readPos += length;
    }

    public static int fontHeight(Font f) {
        return f.getHeight();
    }

    public static void loadImage(int id) {
        if (id < 0) return;
        // An image already loaded is kept, and only the repaint request runs.
        if (Resources.images[id] != null) {
            if (GameState.repaintOnLoad) GameState.repaint();
            return;
        } 
        // Only ids below 177 are loaded from resources. A failed load leaves the slot null.
        if (id < 177) {
            try { Resources.images[id] = Image.createImage(new StringBuffer().append("/").append(id).toString());
            } catch (IOException e) { }
        }
        if (GameState.repaintOnLoad) GameState.repaint();
    }

    public static void unloadImage(int id) {
        if (id < 0) return;
        Resources.images[id] = null;
    }

    public static void drawImage(Graphics g, int id, int x, int y) {
        if (id < 0) return;
        g.drawImage(Resources.images[id], x, y, 0);
    }

    public static void drawSprite(Graphics g, int id, int x, int y, int trans) {
        if (id < 0) return;
        drawRegion(g, id, x, y, 0, 0, imageWidth(id), imageHeight(id), trans);
    }

    public static int imageWidth(int id) {
        if (id < 0) return 0;
        return Resources.images[id].getWidth();
    }

    public static int imageHeight(int id) {
        if (id < 0) return 0;
        return Resources.images[id].getHeight();
    }
    

    // trans bit 1 flips horizontally, bit 2 flips vertically
    private static void drawRegion(Graphics g, int id, int x, int y, int rx, int ry, int rw, int rh, int trans) {
        // Drawing is skipped when the destination lies wholly outside the clip. With clip x 0, a
        // 20 wide region at x -20 is skipped.
        if ( x <= g.getClipX() - rw || y <= g.getClipY() - rh || x >= g.getClipX() + g.getClipWidth() || y >= g.getClipY() + g.getClipHeight() ) return;
        final int w = imageWidth(id);
        final int h = imageHeight(id);
        if (rx >= w || ry >= h || rx + rw <= 0 || ry + rh <= 0) return;
        // Negative source offsets shrink the region, so rx -4 with rw 20 becomes rx 0, rw 16. The
        // right edge is trimmed to the image width.
        if (rx < 0) { rw += rx; rx = 0; }
        if (ry < 0) { rh += ry; ry = 0; }
        if (rx + rw > w) rw = w - rx;
        if (ry + rh > h) rh = rh - ( h - ry );
        // Bit 1 wins when both flip bits are set. The region is drawn with anchor 0, the top-left
        // corner, at x, y.
        if ((trans & 1) != 0) g.drawRegion(Resources.images[id], rx, ry, rw, rh, Sprite.TRANS_MIRROR, x, y, 0); else
            if ((trans & 2) != 0) g.drawRegion(Resources.images[id], rx, ry, rw, rh, Sprite.TRANS_MIRROR_ROT180, x, y, 0); else
                g.drawRegion(Resources.images[id], rx, ry, rw, rh, Sprite.TRANS_NONE, x, y, 0);
    }

    public static void loadMusic(int id) {
        byte[] d;
        // Music bytes are read from the resource once and then kept, so later calls skip the
        // resource.
        if ( (d = Resources.musicData[id]) == null) {
            int l;
            readBytes(d = new byte[l = openResource(id)], 0, l);
            closeStream();
            Resources.musicData[id] = d;
        }
        int i;
        // Maps the resource id to its track slot. Ids not in Resources.tracks are cached but get
        // no player.
        for (i = 0; i < Resources.tracks.length; i++)
        if (id == Resources.tracks[i]) break;
        if (i < Resources.tracks.length) {
            // An existing player is reused and becomes the current one.
            if ((GameState.currentPlayer = players[i]) != null) return;
            try {
                // The screen is registered as player listener. Realize and prefetch run now so
                // that starting later has less work, each in its own try so one failure does not
                // skip the rest.
                players[i] = Manager.createPlayer(new ByteArrayInputStream(d), "audio/midi");
                GameState.currentPlayer = players[i];
                GameState.currentPlayer.addPlayerListener(GameState.screen);
            } catch (Exception e) { }
            try {
                if (GameState.currentPlayer.getState() == Player.UNREALIZED) GameState.currentPlayer.realize();
            } catch (Exception e) { }
            try {
                if (GameState.currentPlayer.getState() == Player.REALIZED)
                    GameState.currentPlayer.prefetch();
            } catch (Exception e) { }
    }}

    public static void stopMusic() {
        // The track and loop flags are cleared even when no player exists. The player is stopped
        // and rewound to the start.
        GameState.currentTrack = -1;
        GameState.trackLoops = false;
        if (GameState.currentPlayer == null) return;
        try { if (GameState.currentPlayer.getState() == Player.STARTED) GameState.currentPlayer.stop();
        } catch (Exception e) { }
        try { GameState.currentPlayer.setMediaTime(0L);
        } catch (Exception e) { }
    }


    public static void playTrack(int i, boolean loop) {
        // Nothing happens with sound off. The track number is only recorded; the sound played is
        // whatever GameState.currentPlayer holds.
        if (!Resources.soundEnabled) return;
        if (GameState.currentPlayer != null) stopMusic();
        startPlayer(i, loop);
    }

    public static boolean isPlaying() {
        if (GameState.currentPlayer != null) {
            if (GameState.currentPlayer.getState() == Player.STARTED)
            return true;
        }
        return false;
    }

    private static void startPlayer(int i, boolean loop) {
        try { if (GameState.currentPlayer.getState() == Player.STARTED) GameState.currentPlayer.stop();
        } catch (Exception e) { }
        try { if (GameState.currentPlayer.getState() == Player.UNREALIZED)
            GameState.currentPlayer.realize();
        } catch (Exception e) { }
        try { if (GameState.currentPlayer.getState() == Player.REALIZED)
            GameState.currentPlayer.prefetch();
        } catch (Exception e) { }
        GameState.currentTrack = i;
        GameState.trackLoops = loop;
        try {
            // Sets full volume, 100 on the VolumeControl 0 to 100 scale, where the player has one,
            // then starts. With no current player this throws and is caught, so nothing plays.
            VolumeControl vc = (VolumeControl) GameState.currentPlayer.getControl("VolumeControl");
            if (vc != null) vc.setLevel(100);
            GameState.currentPlayer.start();
        } catch (Exception e) { }
    }

    public static void vibrate(int ms) {
        // Cancels any running vibration with vibrate(0) before starting a new one of ms
        // milliseconds.
        stopVibrate();
        try { Display.getDisplay(GameState.midlet).vibrate(ms); } catch (Exception e) { }
    }

    private static void stopVibrate() {
        try{ Display.getDisplay(GameState.midlet).vibrate(0); } catch (Exception e) { }
    }
}
