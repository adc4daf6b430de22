package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, read in the running game */
public class RulesTest {

    /**
     * All tests share one game, started once. Those that change the soft keys, the save or the
     * level put them back, so the order of the tests does not matter.
     */
    @BeforeClass
    public static void startAtTheTitleMenu() throws Exception {
        start();
        toTitleMenu();
    }

    @Test
    public void propertiesParser() {
        assertEquals(23, call("GameProperty", "getIntProperty", 19));
        assertEquals(-6, call("GameProperty", "getIntProperty", 17));
        assertEquals("\u6309\uff15\u952e\u7ee7\u7eed", call("GameProperty", "getProperty", 100)); // no CR, no blank
        assertEquals("\u5f00\u542f\u5168\u90e8\u5173\u5361", call("GameProperty", "getProperty", 138));
        assertEquals(-1, call("GameProperty", "getIntProperty", 100)); // ints are 0..99
        assertNull(call("GameProperty", "getProperty", 99)); // strings 100..999
    }

    @Test
    public void keyFlags() {
        int[][] flags = { { UP, 0x4000 }, { DOWN, 0x8000 }, { LEFT, 0x1000 }, { RIGHT, 0x2000 }, { FIRE, 0x10000 },
                { LEFT_SOFT, 0x40000 }, { RIGHT_SOFT, 0x20000 }, { '0', 0x1 }, { '5', 0x20 }, { '9', 0x200 },
                { STAR, 0x800 }, { POUND, 0x400 }, { 'a', 0 } };
        for (int[] f : flags) {
            assertEquals("key " + f[0], f[1], call("KeyState", "keyToFlag", f[0]));
        }
        call("ScreenSoftKeys", "setScreenIndex", 3); // a device whose soft keys are swapped
        try {
            assertEquals(0x20000, call("KeyState", "keyToFlag", LEFT_SOFT));
            assertEquals(0x40000, call("KeyState", "keyToFlag", RIGHT_SOFT));
        } finally {
            // Restored so the later tests see the usual soft-key mapping.
            call("ScreenSoftKeys", "setScreenIndex", 23);
        }
    }

    @Test
    public void cheatCombo() {
        // Seven of the nine digits. The full sequence after it must still work, so a broken-off
        // combo does not block a new one.
        for (char c : "3179312".toCharArray()) { // broken off
            tap(c);
        }
        assertEquals(0, num("GameFlow", "autoScroll"));
        for (char c : "317931735".toCharArray()) {
            tap(c);
        }
        assertEquals(1, num("GameFlow", "autoScroll"));
    }

    @Test
    public void unlockedLevelsAndTheSave() {
        // The mask for level n is 2^(n+1)-1, so level 1 gives 3 and level 5 gives 63. Given the
        // mask of the level before as maxLevel, getBitLimit(false) gives the level back, so
        // maxLevel 7 gives 3.
        int[] bits = { 3, 7, 15, 31, 63 };
        for (int level = 1; level <= 5; ++level) {
            set("GameFlow", "level", level);
            assertEquals(bits[level - 1], call("GameFlow", "getBitLimit", true));
            set("GameFlow", "maxLevel", level == 1 ? 1 : bits[level - 2]);
            assertEquals(level, call("GameFlow", "getBitLimit", false)); // the level Continue starts
        }
        byte[] save = (byte[]) get("GameFlow", "saveBuffer");
        // save[0] holds the unlocked mask. Here 3 and 31 count as a save and 1 and 63 do not.
        for (int[] s : new int[][] { { 1, 0 }, { 3, 1 }, { 31, 1 }, { 63, 0 } }) {
            save[0] = (byte) s[0];
            assertEquals(s[1] == 1, call("MenuScreen", "hasSave"));
        }
        save[0] = 0;
        set("GameFlow", "level", 1);
    }

    @Test
    public void scoreTotalAndTimeBonus() {
        set("GameFlow", "stompCount", 2);
        set("GameFlow", "gemCount", 1);
        set("GameFlow", "itemBonusCount", 1);
        set("GameFlow", "bossState", 2);
        set("GameFlow", "replayCount", 1);
        set("GameFlow", "levelStartTime", 0L);
        // levelStartTime is 0, so the time is lastTickTime in ms. Under 200 s adds 1500, under 400
        // s adds 1000, and 400 s or more adds 500.
        int[][] bonus = { { 199, 1500 }, { 200, 1000 }, { 399, 1000 }, { 400, 500 } };
        for (int[] b : bonus) {
            set("GameFlow", "lastTickTime", b[0] * 1000L);
            call("GameFlow", "computeTotalScore");
            assertEquals(100 + 300 + 300 + 2000 * 2 - 100 + b[1], num("GameFlow", "totalScore"));
        }
        set("GameFlow", "bossState", -1);
        call("GameFlow", "computeTotalScore");
        // With bossState -1 the 4000 drops out. lastTickTime is still 400 s, so the bonus is 500.
        assertEquals(100 + 300 + 300 - 100 + 500, num("GameFlow", "totalScore"));
    }
}
