/*
 * Manages the app lifecycle: the first start creates one GameCanvas, shows it and runs it on its
 * own thread, while later starts show and resume that same canvas. Pause and start send hide and
 * show notices to the canvas only while ScreenSoftKeys key mode is on.
 */
package minonor.environment.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.ScreenSoftKeys;
import unnamed.SmsMenu;

/**
 *
 * The MIDlet layer that manages canvas and display.
 *
 */
public class Midlet extends MIDlet {

    public static SmsMenu game = new SmsMenu();
    public static Midlet instance = null;

    public Midlet() {
        // Publishes the running MIDlet through the static field so other code can reach it.
        instance = this;
    }
    private GameCanvas canvas = null;
    private Display display = null;

    @Override
    public void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
        this.notifyDestroyed();
    }

    @Override
    public void pauseApp() {
        this.notifyPaused();
        if(ScreenSoftKeys.isKeyModeOn())
            canvas.hideNotify();
    }

    @Override
    public void startApp() throws MIDletStateChangeException {
        if(display == null)
            display = Display.getDisplay(this);
        // A null canvas means this is the first start, so only then is a game thread spawned.
        if(canvas == null) {
            canvas = new GameCanvas();
            display.setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            display.setCurrent(canvas);
            canvas.resume();
        }
        if(ScreenSoftKeys.isKeyModeOn())
            canvas.showNotify();
    }
}
