package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Issue 2, jobs 5 and 6: the in-game menu and the pause */
public class InGameMenuTest {

    private static void openMenu() throws Exception {
        tap(LEFT_SOFT);
        // Canvas state 1 is the menu, and MenuScreen state 2 is its in-game form.
        waitState("GameCanvas", "state", 1);
        assertEquals(2, num("MenuScreen", "state"));
    }

    @Test
    public void inGameMenu() throws Exception {
        start();
        toTitleMenu();
        toLevelOne();
        openMenu();
        tap(FIRE); // resume
        waitState("GameCanvas", "state", 2);
        assertEquals(3, num("GameFlow", "stateId"));
        openMenu();
        tap(RIGHT_SOFT); // back to the level too
        waitState("GameCanvas", "state", 2);

        openMenu();
        tap(DOWN);
        // The first right soft key cancels the question. Fire asks again, and the left soft key
        // confirms.
        tap(FIRE); // restart the level: asks
        assertEquals(1, num("MenuScreen", "confirming"));
        tap(RIGHT_SOFT);
        assertEquals(0, num("MenuScreen", "confirming"));
        tap(FIRE);
        tap(LEFT_SOFT);
        waitState("GameFlow", "stateId", 1); // loading the level again
        assertEquals(2, num("GameCanvas", "state"));
        waitLoaded();
        tap(FIRE);
        waitState("GameFlow", "stateId", 3);

        openMenu();
        tap(DOWN);
        tap(DOWN);
        tap(FIRE); // music
        // toTitleMenu turned music off, so 1 shows the toggle switched it on.
        assertEquals(1, num("MusicPlayer", "musicOn"));
        tap(DOWN);
        tap(FIRE); // help, then back
        assertEquals(106, num("MenuScreen", "subState"));
        tap(RIGHT_SOFT);
        // Returning from help keeps the selection on help, index 3.
        assertEquals(3, num("MenuScreen", "selectedIndex"));
        assertEquals(2, num("MenuScreen", "state"));
        tap(DOWN);
        tap(FIRE); // back to the title: asks
        tap(LEFT_SOFT);
        assertEquals(0, num("MenuScreen", "state"));
        // Leaving to the title drops the player.
        assertNull(player());

        toLevelOne();
        openMenu();
        tap(UP);
        tap(FIRE); // exit: asks
        Object midlet = MIDletBridge.getCurrentMIDlet();
        tap(LEFT_SOFT);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }

    @Test
    public void pause() throws Exception {
        start();
        toTitleMenu();
        toLevelOne();
        Displayable canvas = display().getCurrent();
        // Showing another displayable hides the canvas, and that alone pauses the game (state 5).
        display().setCurrent(new Form("")); // the host hides the canvas
        waitState("GameCanvas", "state", 5);
        display().setCurrent(canvas);
        frames(3);
        // Showing the canvas again does not resume play. The pause lasts until a key.
        assertEquals(5, num("GameCanvas", "state")); // the paused text, until a key
        tap(FIRE);
        waitState("GameCanvas", "state", 1); // the stage was left for the in-game menu
        assertEquals(2, num("MenuScreen", "state"));
        tap(FIRE);
        waitState("GameFlow", "stateId", 3);
    }
}
