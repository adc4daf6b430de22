package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 2, jobs 3 and 4, and issue 3, job 6: a new game and level 1 as it is played */
public class LevelOneTest {

    @Test
    public void newGameShowsTheStoryTheBriefingAndLoadsLevelOne() throws Exception {
        start();
        toTitleMenu();
        tap(FIRE); // new game, no save: no question
        assertEquals(4, num("MenuScreen", "state")); // the story, 161
        tap(LEFT_SOFT);
        waitState("GameFlow", "stateId", 10); // level 1's briefing, 148
        assertEquals(2, num("GameCanvas", "state"));
        tap(FIRE);
        waitState("GameFlow", "stateId", 1); // loading
        waitFor("the progress bar", () -> num("GameCanvas", "frameCounter") > 20, 10000);
        // Until the bar is full a fire tap must leave the flow in loading, as the next assert
        // checks.
        tap(FIRE); // not before the bar is full
        assertEquals(1, num("GameFlow", "stateId"));
        waitLoaded();
        assertNotNull(player());
        tap(FIRE);
        waitState("GameFlow", "stateId", 3);
        assertEquals(1, num("GameFlow", "level"));
    }

    @Test
    public void levelOneIsPlayed() throws Exception {
        start();
        toTitleMenu();
        toLevelOne();
        Object player = player();
        // A few frames pass so the player has settled and the HUD is drawn before they are read.
        frames(3);
        assertEquals(208, num(player, "posY")); // stands on the ground
        assertEquals(0xa70505, pixel(138, 15)); // the HUD's full health bar
        assertEquals(0xe6c83c, pixel(16, 10)); // and its icon

        tap(UP); // a jump, then the landing
        waitFor("the jump", () -> num(player, "posY") < 190, 2000);
        waitFor("the landing", () -> num(player, "posY") == 208 && num(player, "velY") == 0, 5000);

        press(LEFT); // the map's wall holds the player in
        frames(15);
        release(LEFT);
        assertEquals(25, num(player, "posX")); // 40 less 3 a frame, the wall at 16
        assertEquals(0, num("GameFlow", "cameraX"));

        press(RIGHT); // to the helper: the dialog
        waitState("GameFlow", "stateId", 2);
        release(RIGHT);
        tap(FIRE);
        tap(FIRE);
        waitState("GameFlow", "stateId", 3);
        // Kept in a variable because actor(1) becomes null once the enemy dies, and its health is
        // read after that.
        Object enemy = actor(1);
        waitFor("the enemy to come", () -> num(player, "health") < 100, 15000); // hurt, and stepped back
        // One hit takes 20, from 100 to 80.
        assertEquals(80, num(player, "health"));
        // Two frames let the HUD redraw with the new health before the pixel is read.
        frames(2);
        assertTrue(pixel(138, 15) != 0xa70505); // the bar falls
        // Turning toward the enemy before each fire lets the hit land on whichever side it stands.
        while (actor(1) != null) {
            tap(num(enemy, "posX") < num(player, "posX") ? LEFT : RIGHT);
            tap(FIRE);
        }
        assertEquals(0, num(enemy, "health")); // two hits
        assertEquals(1, num("GameFlow", "stompCount"));

        press(RIGHT);
        waitFor("the reward", () -> num("GameFlow", "itemBonusCount") == 1, 5000);
        release(RIGHT);
        assertEquals(100, num(player, "health")); // the reward fills the health
        assertTrue(num("GameFlow", "cameraX") > 0); // the map scrolls with the player

        tap(STAR);
        assertEquals(1, num("GameFlow", "soundMuted"));
        tap(POUND);
        assertEquals(1, num("GameFlow", "fastMode"));
    }
}
