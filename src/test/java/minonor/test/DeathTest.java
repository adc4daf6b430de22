package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 3, job 3: death, and continuing from the checkpoint */
public class DeathTest {

    @Test
    public void deathAndTheCheckpoint() throws Exception {
        start();
        toTitleMenu();
        toLevelOne();
        // These frames let the player's first tick turn state 5 into the checkpoint.
        frames(3);
        byte[] checkpoint = (byte[]) get("Actor", "saveBuffer");
        // Offset 1 is where the checkpoint writes posX.
        assertEquals(40, checkpoint[1]); // the player's start, written as the level starts
        press(RIGHT);
        waitState("GameFlow", "stateId", 2);
        release(RIGHT);
        tap(FIRE);
        tap(FIRE);
        waitState("GameFlow", "stateId", 3);
        // Fire is tapped until no kind 1 actor is left in the pool.
        while (actor(1) != null) { // the first enemy, while the other is out of view
            tap(FIRE);
        }
        assertEquals(1, num("GameFlow", "stompCount"));
        // The walk starts only when no shot is left in the pool.
        waitFor("the shots to end", () -> actor(19) == null, 5000);
        press(RIGHT);
        waitFor("the reward", () -> num("GameFlow", "itemBonusCount") == 1, 5000);
        release(RIGHT);

        // the other enemy comes until the player's health is gone
        waitFor("death", () -> num("GameFlow", "stateId") == 5, 60000);
        assertTrue(num(player(), "health") <= 0);
        tap(LEFT_SOFT); // continue from the checkpoint
        waitState("GameFlow", "stateId", 3);
        Object player = player();
        assertEquals(40, num(player, "posX"));
        assertEquals(100, num(player, "health"));
        assertEquals(0, num("GameFlow", "cameraX"));
        // Continuing restores the counters to their checkpoint values, dropping the kill and the
        // reward.
        assertEquals(0, num("GameFlow", "stompCount")); // the counters as saved
        assertEquals(0, num("GameFlow", "itemBonusCount"));
        assertEquals(1, num("GameFlow", "replayCount"));
        assertNull(actor(1)); // what was killed stays so

        // into the pit: fallen below the map
        while (num("GameFlow", "stateId") == 3) {
            if (enemyAhead() != null) {
                release(RIGHT);
                tap(FIRE);
            } else {
                press(RIGHT);
                frames(1);
            }
        }
        release(RIGHT);
        assertEquals(5, num("GameFlow", "stateId"));
        assertTrue(num(player, "posY") > 240);
        // After a fall, the right soft key goes to the title menu rather than the checkpoint.
        tap(RIGHT_SOFT); // a new game
        waitState("GameCanvas", "state", 1);
        assertEquals(0, num("MenuScreen", "state"));
    }
}
