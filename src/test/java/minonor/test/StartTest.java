package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Issue 2, jobs 1 and 2: the start and the title menu */
public class StartTest {

    @Test
    public void startShowsTheLogosTheMusicQuestionAndTheTitle() throws Exception {
        start();
        // The stages advance on their own, with no tap, up to the music question.
        waitState("SplashScreen", "stage", 1); // carriers, then the logo
        waitState("SplashScreen", "stage", 3); // the music question
        assertNotNull(get("GameFlow", "hudSprite"));
        tap(LEFT_SOFT); // yes
        waitState("SplashScreen", "stage", 4);
        assertEquals(1, num("MusicPlayer", "musicOn")); // the music is on
        tap(FIRE);
        waitState("GameCanvas", "state", 1);
        assertEquals(0, num("MenuScreen", "state")); // no save: no Continue

        // A fresh start runs so the "no" answer can be checked from the same question.
        start();
        waitState("SplashScreen", "stage", 3);
        tap(RIGHT_SOFT); // no
        waitState("SplashScreen", "stage", 4);
        assertEquals(0, num("MusicPlayer", "musicOn"));
    }

    @Test
    public void titleMenu() throws Exception {
        start();
        toTitleMenu();
        tap(UP);
        // This is the last of six items, indices 0 to 5.
        assertEquals(5, num("MenuScreen", "selectedIndex")); // wraps to Exit
        tap(DOWN);
        assertEquals(0, num("MenuScreen", "selectedIndex"));
        tap(DOWN);
        tap(FIRE); // music
        assertEquals(1, num("MusicPlayer", "musicOn"));
        tap(FIRE);
        assertEquals(0, num("MusicPlayer", "musicOn"));
        tap(DOWN);
        tap(FIRE); // score board
        assertEquals(105, num("MenuScreen", "subState"));
        assertEquals(0, num("MenuScreen", "selectedIndex"));
        tap(UP);
        // The score board has levels 0 to 4.
        assertEquals(4, num("MenuScreen", "selectedIndex")); // five levels, wrapping
        tap(DOWN);
        tap(DOWN);
        assertEquals(1, num("MenuScreen", "selectedIndex"));
        tap(RIGHT_SOFT);
        // Leaving the score board keeps its title item, 2, selected.
        assertEquals(102, num("MenuScreen", "subState"));
        assertEquals(2, num("MenuScreen", "selectedIndex"));
        for (int item = 3; item <= 4; ++item) { // help, about
            tap(DOWN);
            tap(FIRE);
            // Help gives 106 and about gives 107.
            assertEquals(103 + item, num("MenuScreen", "subState"));
            tap(RIGHT_SOFT);
            assertEquals(102, num("MenuScreen", "subState"));
            assertEquals(item, num("MenuScreen", "selectedIndex"));
        }
        tap(DOWN);
        tap(FIRE); // exit asks
        assertEquals(1, num("MenuScreen", "confirming"));
        tap(RIGHT_SOFT); // no
        assertEquals(0, num("MenuScreen", "confirming"));
        // The current MIDlet is kept so its end shows as getCurrentMIDlet returning another one.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        tap(FIRE);
        tap(LEFT_SOFT); // yes
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }
}
