package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 3: the five levels, their dialogs and bosses, the cleared text, the score summary and the all-cleared screen */
public class LevelFlowTest {

    // totals for killing every enemy, taking the reward and clearing in under 200 s
    private static final int[] TOTALS = { 1950, 2250, 3250, 6000, 11050 };

    /**
     * Volatile because the watcher thread writes these flags and the test thread reads them.
     */
    private volatile boolean sawShake, sawBossBar;

    @Test
    public void clearsTheFiveLevels() throws Exception {
        start();
        toTitleMenu();
        toLevelOne();
        Thread watcher = new Thread(this::watchBoss);
        // A daemon thread, since its loop never ends and must not keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
        for (int level = 1; level <= 5; ++level) {
            // Levels after the first start from loading, then show their briefing (state 11).
            if (level > 1) {
                waitState("GameFlow", "stateId", 1);
                waitLoaded();
                tap(FIRE);
                waitState("GameFlow", "stateId", 11); // the level's briefing
                tap(FIRE);
                waitState("GameFlow", "stateId", 3);
            }
            assertEquals(level, num("GameFlow", "level"));
            // Only levels 1 and 2 have the helper. Level 1 shows a two-line conversation (mode 1).
            if (level <= 2) {
                press(RIGHT);
                waitState("GameFlow", "stateId", 2); // the helper's dialog
                release(RIGHT);
                assertEquals(level == 1 ? 1 : 0, num("DialogBox", "mode"));
                if (level == 1) {
                    tap(FIRE); // the conversation's second line
                    assertEquals(2, num("GameFlow", "stateId"));
                }
                tap(FIRE);
                waitState("GameFlow", "stateId", 3);
            }
            sawShake = sawBossBar = false;
            playToDoor();
            assertEquals(level >= 3, sawShake);
            assertEquals(level >= 3, sawBossBar);
            assertEquals(level >= 3 ? 1 : 0, num("GameFlow", "bossKills"));
            // Actor sets bossState to the boss kind minus 12, so the bosses on levels 3 to 5 give
            // 1 to 3.
            assertEquals(level >= 3 ? level - 2 : -1, num("GameFlow", "bossState"));
            assertEquals(1, num("GameFlow", "itemBonusCount"));
            // Each kill raises exactly one counter. Every level has two kills: two enemies on
            // levels 1 and 2, and one enemy plus the boss on 3 to 5.
            assertEquals(level >= 3 ? 2 : 1, num("GameFlow", "stompCount") + num("GameFlow", "comboCount")
                    + num("GameFlow", "powerUpCount") + num("GameFlow", "secretCount") + num("GameFlow", "gemCount")
                    + num("GameFlow", "bossKills") - (level >= 3 ? 0 : 1));
            assertEquals(TOTALS[level - 1], num("GameFlow", "totalScore"));
            tap(FIRE);
            waitState("GameFlow", "stateId", 0); // the score summary
            // the total, right-aligned at 148,160 in the caption glyphs' colour, read until a whole frame shows it
            waitFor("the total", () -> {
                for (int x = 100; x < 148; ++x) {
                    for (int y = 160; y < 180; ++y) {
                        if (pixel(x, y) == 0xcbbe72) {
                            return true;
                        }
                    }
                }
                return false;
            }, 10000);
            waitFor("the summary's soft keys", () -> num("GameCanvas", "frameCounter") > 43, 10000);
            tap(LEFT_SOFT);
        }
        waitState("GameFlow", "stateId", 4); // all levels cleared
        assertEquals(63, num("GameFlow", "maxLevel"));
        tap(LEFT_SOFT);
        waitState("GameCanvas", "state", 1); // a new game: the title menu
        assertEquals(0, num("MenuScreen", "state"));
    }

    private void watchBoss() {
        while (true) {
            try {
                // A boss kill sets shakeIndex to 0, so any non-negative value means a shake
                // started.
                if (num("GameFlow", "shakeIndex") >= 0) {
                    sawShake = true;
                }
                for (int kind = 13; kind <= 15; ++kind) {
                    Object boss = actor(kind);
                    if (boss != null && num("GameFlow", "stateId") == 3) {
                        int[] b = bounds(boss);
                        // Actor draws the bar 6 pixels above the bounds and 3 pixels high, so 5
                        // above is its middle row.
                        int x = b[0] - num("GameFlow", "cameraX") + 2, y = b[1] - num("GameFlow", "cameraY") - 5;
                        if (x >= 0 && x < 176 && y >= 0 && (pixel(x, y) == 0x00f7a1 || pixel(x, y) == 0xffff00)) {
                            sawBossBar = true;
                        }
                    }
                }
                Thread.sleep(5);
            } catch (Exception e) {
                // the game's arrays change while read
            }
        }
    }
}
