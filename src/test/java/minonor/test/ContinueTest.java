package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Issue 3, job 2, and issue 2, job 3 with a save: the save, Continue and the score board after a restart */
public class ContinueTest {

    @Test
    public void continueAfterARestart() throws Exception {
        start();
        toTitleMenu();
        toLevelOne();
        playToDoor();
        // The score is read before leaving the level, so it can be compared with the stored save.
        int score = num("GameFlow", "totalScore");
        tap(FIRE);
        waitState("GameFlow", "stateId", 0);
        // The summary's soft keys respond only after frameCounter passes 43.
        waitFor("the summary's soft keys", () -> num("GameCanvas", "frameCounter") > 43, 10000);
        tap(RIGHT_SOFT); // a new game
        waitState("GameCanvas", "state", 1);
        assertEquals(1, num("MenuScreen", "state")); // the title menu with Continue
        tap(DOWN);
        tap(FIRE); // new game asks first when a save exists
        assertEquals(102, num("MenuScreen", "subState"));
        assertEquals(1, num("MenuScreen", "confirming"));
        // The right soft key cancels the question and leaves the menu where it was.
        tap(RIGHT_SOFT);
        assertEquals(0, num("MenuScreen", "confirming"));
        tap(UP);
        tap(UP);
        tap(FIRE); // exit
        // The current MIDlet is kept so that its end can be seen as a change of instance.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        tap(LEFT_SOFT);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);

        // Keeping the in-memory record store lets the save outlive the restart.
        start(true);
        toTitleMenu();
        assertEquals(1, num("MenuScreen", "state"));
        for (int i = 0; i < 3; ++i) {
            tap(DOWN);
        }
        tap(FIRE); // the score board
        assertEquals(105, num("MenuScreen", "subState"));
        byte[] save = (byte[]) get("GameFlow", "saveBuffer");
        // Bytes 2 and 3 are read low byte first. The short cast restores the sign.
        assertEquals(score, (short) (save[2] & 0xff | save[3] << 8));
        assertEquals(0, save[4] | save[5]);
        tap(LEFT_SOFT);
        tap(LEFT_SOFT); // play level 1, cleared
        waitState("GameFlow", "stateId", 1);
        assertEquals(1, num("GameFlow", "level"));
        waitLoaded();
        tap(FIRE);
        waitState("GameFlow", "stateId", 3);

        tap(LEFT_SOFT);
        for (int i = 0; i < 4; ++i) {
            tap(DOWN);
        }
        tap(FIRE);
        tap(LEFT_SOFT); // back to the title
        assertEquals(1, num("MenuScreen", "state"));
        // Clearing level 1 unlocked level 2, and Continue starts there.
        tap(FIRE); // continue: the highest unlocked level
        waitState("GameFlow", "stateId", 1);
        assertEquals(2, num("GameFlow", "level"));
    }
}
