/*
 * Start, pause and resume, quit, and vibrate, each through PVM as the host runs it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class LifecycleTest {

    @BeforeClass
    public static void host() {
        // Starts the emulator, and the game in it, only when no screen exists yet, so running
        // after another test class adds no second host.
        Host.start();
    }

    @Test
    public void startShowsTheFieldAndRunsTheLoop() throws Exception {
        // The old loop is stopped first; the fresh PVM must then make a new screen, show it and
        // run its own loop.
        Host.quiet();
        BattleField.creatures.removeAllElements();
        BattleField old = GameState.screen;
        PVM p = Host.launch();
        assertNotSame(old, GameState.screen);
        assertSame(GameState.screen, Host.shown(p, GameState.screen));
        assertTrue(MediaManager.isPlaying());
        int x = BattleField.enemies[0].posX;
        boolean flying = false;
        // Polls for up to 100 * 50 ms = 5 s until any pooled projectile is active, giving enemies
        // time to walk into a tower's range.
        for (int i = 0; i < 100 && !flying; i++) {
            Thread.sleep(50);
            for (int j = 0; j < BattleField.creatures.size(); j++)
                flying |= ((Creature) BattleField.creatures.elementAt(j)).active;
        }
        assertTrue("a tower fired", flying);
        assertTrue("an enemy walked", BattleField.enemies[0].posX > x);
    }

    @Test
    public void startAgainAfterPauseShowsTheSameScreenAndPlaysTheTrack() throws Exception {
        PVM p = Host.launch();
        BattleField b = GameState.screen;
        p.pauseApp();
        // While paused, the phone shows another screen and stops the music.
        Form other = new Form("paused");
        // Waiting for the field first keeps its pending show from landing after the form's.
        Host.shown(p, b);
        Display.getDisplay(p).setCurrent(other);
        assertSame(other, Host.shown(p, other));
        GameState.currentPlayer.stop();
        assertFalse(MediaManager.isPlaying());
        p.startApp();
        assertSame(b, GameState.screen);
        assertSame(b, Host.shown(p, b));
        // Starting again replays track 0 looping, on the same screen rather than a new one.
        assertTrue(MediaManager.isPlaying());
        assertEquals(0, GameState.currentTrack);
        assertTrue(GameState.trackLoops);
    }

    @Test
    public void quitStopsTheScreenAndDestroysOnce() throws Exception {
        PVM p = Host.launch();
        // The host answers each notifyDestroyed by starting its launcher anew.
        Common host = (Common) MIDletBridge.getMicroEmulator();
        Launcher before = host.getLauncher();
        p.quit();
        assertTrue(PVM.destroyed);
        // A new launcher shows that notifyDestroyed reached the host.
        assertNotSame(before, host.getLauncher());
        assertFalse(MediaManager.isPlaying());
        // With the track forgotten, resume has nothing to replay.
        assertEquals(-1, GameState.currentTrack);
        int x = BattleField.enemies[0].posX;
        Thread.sleep(300);
        // An enemy that has not moved in 300 ms shows the loop thread ended.
        assertEquals("the loop stopped", x, BattleField.enemies[0].posX);
        // A second quit does nothing: it leaves a track played since then recorded.
        MediaManager.playTrack(0, true);
        p.quit();
        assertEquals(0, GameState.currentTrack);
    }

    @Test
    public void vibrateReachesTheDisplay() throws Exception {
        Host.launch();
        final List<Object> calls = new ArrayList<Object>();
        Field f = DeviceFactory.class.getDeclaredField("device");
        f.setAccessible(true);
        final Device real = (Device) f.get(null);
        // Swaps the factory's device for a proxy that records each vibrate argument and passes
        // every call on to the real device; the finally puts the real one back.
        f.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (proxy, m, args) -> {
            if (m.getName().equals("vibrate")) calls.add(args[0]);
            return m.invoke(real, args);
        }));
        try {
            MediaManager.vibrate(300);
        } finally {
            f.set(null, real);
        }
        // Two calls reach the device, 0 first, then 300.
        assertEquals("[0, 300]", calls.toString());
    }
}
