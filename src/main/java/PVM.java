/*
 * Runs the MIDlet lifecycle. The constructor tears down any screen left in GameState and builds a
 * GameCanvas. startApp creates, shows and starts the BattleField screen on the first start; on
 * later starts it shows that screen again and calls BattleField.resume. quit shuts the app down
 * once.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.ophyer.GameCanvas;

public class PVM extends MIDlet {
    public static boolean destroyed;
    public static GameCanvas canvas;

    
    public PVM() {
        if(GameState.screen != null) {
            GameState.screen.stop();
            Display.getDisplay(this).setCurrent(null);
            GameState.screen = null;
        }
        canvas = new GameCanvas(this);
    }

    public final void startApp() {
        if(GameState.screen == null) {
            destroyed = false;
            GameState.screen = BattleField.create(this);
            Display.getDisplay(this).setCurrent(GameState.screen);
            GameState.screen.start();
            return;
        }
        Display.getDisplay(this).setCurrent(GameState.screen);
        BattleField.resume();
    }

    public final void pauseApp() {
        super.notifyPaused();
    }

    public final void destroyApp(boolean unconditional) { } 

    public final void quit() {
        // The destroyed flag turns repeated quit calls into no-ops. startApp clears it only when
        // it builds a new screen.
        if(!destroyed) {
            destroyed = true;
            GameState.screen.stop();
            Display.getDisplay(this).setCurrent(null);
            destroyApp(true);
            super.notifyDestroyed();
        }
    }
}
