/*
 * Drawing the field and its objects, images by id, and music.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;

public class MediaTest {

    @Before
    public void quiet() throws Exception {
        // With the loop stopped, no tick changes the field while these drawing and music checks
        // read it.
        Host.quiet();
    }

    @Test
    public void aProjectileIsHitTestedCentredAndDrawnCentredAndLifted() throws Exception {
        BattleField.enemies = new Enemy[] {new Enemy(0, 150, 100)};
        // A kind 0 shot facing +x spawns 8 along x from 92, so the 6 by 6 projectile is centred on
        // 100, 100.
        Creature c = new Creature(new Level(0, 0, 92, 100), BattleField.enemies[0]);
        // A 6 by 6 image centred on 100, 100 spans 97 to 103; edges that only touch miss.
        assertFalse(c.intersects(0, 0, 97, 200));
        assertTrue(c.intersects(0, 0, 98, 200));
        assertFalse(c.intersects(103, 0, 50, 200));
        assertTrue(c.intersects(102, 0, 50, 200));
        assertFalse(c.intersects(0, 103, 200, 50));
        Host.Recorder g = new Host.Recorder();
        c.paint(g, 0, 0);
        // x is 100 - 3; y is 100 minus the 28 px lift minus half the height.
        assertArrayEquals(new int[] {6, 97, 100 - 28 - 3, Sprite.TRANS_NONE}, g.regions.get(0));
        while (c.intersects(0, 0, 176, 176)) c.update(40);
        assertTrue("impact state", c.active);
    }

    @Test
    public void theFieldPaintsTheObjectsInView() throws Exception {
        Host.Recorder g = new Host.Recorder();
        BattleField.creatures.removeAllElements();
        BattleField.enemies = new Enemy[] {new Enemy(0, -7, BattleField.pathY), new Enemy(1, 40, BattleField.pathY)};
        // The enemy at -7 lies outside the view and is skipped; no projectiles remain, and text
        // goes through drawString, which the recorder ignores, so only the towers and the enemy at
        // 40 are recorded.
        GameState.screen.paint(g);
        assertEquals("towers and the enemy in view", BattleField.levels.length + 1, g.regions.size());
    }

    @Test
    public void imagesLoadByIdOnceAndAMissingOneStaysNull() {
        // create loaded image 3 already, so unloading it first makes the load below observable.
        MediaManager.unloadImage(3);
        assertNull(Resources.images[3]);
        MediaManager.loadImage(3);
        Image i = Resources.images[3];
        assertEquals(6, MediaManager.imageWidth(3));
        MediaManager.loadImage(3);
        assertSame(i, Resources.images[3]);
        MediaManager.loadImage(100);
        assertNull(Resources.images[100]);
    }

    @Test
    public void spritesSkipWhatLiesOutsideTheClipAndFlipByTheirBits() {
        Host.Recorder g = new Host.Recorder();
        MediaManager.drawSprite(g, 0, -6, 0, 0);
        MediaManager.drawSprite(g, 0, 176, 0, 0);
        MediaManager.drawSprite(g, 0, 0, -6, 0);
        // Image 0 is 6 wide, so at x -6 it ends at 0 and at x 176 it starts on the clip's right
        // edge; neither touches the 176 by 176 clip.
        assertEquals("wholly outside", 0, g.regions.size());
        int[] flips = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR};
        for (int trans = 0; trans < 4; trans++) {
            // At x -5 one column shows, so each is drawn; bits 1 and 3 give TRANS_MIRROR and 2
            // gives TRANS_MIRROR_ROT180.
            MediaManager.drawSprite(g, 0, -5, 0, trans);
            assertEquals(flips[trans], g.regions.get(trans)[3]);
        }
    }

    @Test
    public void musicLoadsOnceThenPlaysLoopsAndStops() throws Exception {
        Resources.musicData[177] = null;
        MediaManager.players[0] = null;
        MediaManager.loadMusic(177);
        byte[] d = Resources.musicData[177];
        // The data is a MIDI file, starting with its MThd header, 34 bytes in all.
        assertEquals("MThd", new String(d, 0, 4, "US-ASCII"));
        assertEquals(34, d.length);
        // Loading makes slot 0's player the current one.
        assertSame(MediaManager.players[0], GameState.currentPlayer);
        MediaManager.loadMusic(177);
        assertSame(d, Resources.musicData[177]);
        MediaManager.playTrack(0, true);
        assertTrue(MediaManager.isPlaying());
        // The screen plays a looping track again at its end.
        GameState.currentPlayer.stop();
        GameState.screen.playerUpdate(GameState.currentPlayer, PlayerListener.END_OF_MEDIA, null);
        assertTrue(MediaManager.isPlaying());
        MediaManager.stopMusic();
        assertFalse(MediaManager.isPlaying());
        assertEquals(-1, GameState.currentTrack);
        assertFalse(GameState.trackLoops);
        GameState.screen.playerUpdate(GameState.currentPlayer, PlayerListener.END_OF_MEDIA, null);
        assertFalse("no loop, no replay", MediaManager.isPlaying());
        Resources.soundEnabled = false;
        try {
            // With sound off, playTrack plays nothing; the finally restores the flag for later
            // tests.
            MediaManager.playTrack(0, true);
            assertFalse(MediaManager.isPlaying());
        } finally {
            Resources.soundEnabled = true;
        }
    }
}
