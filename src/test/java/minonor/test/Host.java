package minonor.test;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode (records kept in memory),
 * sends it the host's key events and reads the game's statics as the running game
 * has them, through the MIDlet's own class loader.
 */
public final class Host {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int STAR = 42, POUND = 35;

    /** Starts the MIDlet in a new headless host; the records of the last run are kept when keepRecords */
    public static void start(boolean keepRecords) throws Exception {
        // The store is taken before a new host replaces it.
        RecordStoreManager records = keepRecords ? MIDletBridge.getRecordStoreManager() : null;
        Object last = MIDletBridge.getCurrentMIDlet();
        // Only a run of the game's MIDlet is stopped, by asking its loop to end.
        if (last != null && last.getClass().getName().endsWith(".Midlet")) {
            set("GameCanvas", "state", 4); // the last run's game loop ends
            waitFor("the last run to end", () -> MIDletBridge.getCurrentMIDlet() != last, 5000);
        }
        Headless headless = new Headless();
        // Headless keeps its emulator private, and it must be configured before the MIDlet starts.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common host = (Common) f.get(headless);
        // "--rms memory" keeps records in memory. The last argument names the MIDlet class.
        host.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "minonor.environment.engine.Midlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (records != null) {
            // Handing over the previous store is the only way a save survives a restart here.
            host.setRecordStoreManager(records);
        }
        host.initMIDlet(true);
        // The wait needs a new instance, since the last one can still be current for a moment.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != last && MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith(".Midlet"), 10000);
    }

    public static void start() throws Exception {
        start(false);
    }

    /** From a fresh start: music off, the title, then the title menu */
    public static void toTitleMenu() throws Exception {
        waitState("SplashScreen", "stage", 3);
        tap(RIGHT_SOFT);
        waitState("SplashScreen", "stage", 4);
        tap(FIRE);
        waitState("GameCanvas", "state", 1);
    }

    /** From the title menu without a save: new game, the story, level 1's briefing, loading, play */
    public static void toLevelOne() throws Exception {
        tap(FIRE);
        waitState("MenuScreen", "state", 4);
        tap(LEFT_SOFT);
        waitState("GameFlow", "stateId", 10);
        tap(FIRE);
        waitState("GameFlow", "stateId", 1);
        waitLoaded();
        tap(FIRE);
        waitState("GameFlow", "stateId", 3);
    }

    /** Waits for the loading screen's bar to fill: the level is loaded and 5 starts it */
    public static void waitLoaded() throws Exception {
        waitFor("loading", () -> num("GameCanvas", "frameCounter") > 50, 10000);
    }

    public static Object player() {
        return get("GameFlow", "player");
    }

    private static Field field(String cls, String name) throws Exception {
        // The game's statics exist once per class loader, so reading them through the test's
        // loader would see other copies.
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        Field f = Class.forName("unnamed." + cls, true, loader).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static of the game's class unnamed.cls */
    public static Object get(String cls, String name) {
        try {
            return field(cls, name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int num(String cls, String name) {
        Object v = get(cls, name);
        // Booleans read as 1 or 0, so callers can compare them as numbers.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** A field of the game's object o */
    public static int num(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(o);
            return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method of the game's class unnamed.cls, found by its name */
    public static Object call(String cls, String name, Object... args) {
        try {
            ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // The first method with that name is called, and overloads are not told apart.
            for (Method m : Class.forName("unnamed." + cls, true, loader).getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(String cls, String name, Object value) {
        try {
            field(cls, name).set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void press(int code) {
        display().keyPressed(code);
    }

    public static void release(int code) {
        display().keyReleased(code);
    }

    /** Lets n frames of the game pass (at most 3 s, as a paused game paints none; none once it has ended) */
    public static void frames(int n) {
        long end = System.currentTimeMillis() + 3000;
        try {
            int last = num("GameCanvas", "frameCounter");
            // The frame counter is polled every 5 ms, and each change counts as one frame. Several
            // frames between polls count once, so at least n frames have passed.
            for (int seen = 0; seen < n && System.currentTimeMillis() < end; sleep(5)) {
                int now = num("GameCanvas", "frameCounter");
                if (now != last) {
                    ++seen;
                    last = now;
                }
            }
        } catch (RuntimeException ended) {
            // the MIDlet has ended
        }
    }

    /** Press and release a key, then let the game read it in a frame of its own */
    public static void tap(int code) {
        press(code);
        release(code);
        // The three frames make sure the game polls the key before the next step.
        frames(3);
    }

    /** The colour of a pixel of the screen, 0xRRGGBB */
    public static int pixel(int x, int y) {
        try {
            Object display = DeviceFactory.getDevice().getDeviceDisplay();
            // The display keeps its context private, so reflection reaches the painted image.
            Field f = display.getClass().getDeclaredField("context");
            f.setAccessible(true);
            J2SEMutableImage image = (J2SEMutableImage) ((EmulatorContext) f.get(display)).getDisplayComponent().getDisplayImage();
            // The alpha byte is masked off, so colours compare as 0xRRGGBB.
            return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xffffff;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An actor's bounds: left, top, right, bottom */
    public static int[] bounds(Object actor) {
        try {
            Field f = actor.getClass().getDeclaredField("bounds");
            f.setAccessible(true);
            return (int[]) f.get(actor);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first actor of the given kind in the level's pool, or null */
    public static Object actor(int kind) {
        // Free slots in the pool are null.
        for (Object a : (Object[]) get("SpriteManager", "sprites")) {
            if (a != null && num(a, "kind") == kind) {
                return a;
            }
        }
        return null;
    }

    /** The first enemy or boss in the level's pool that is ahead of the player and near, or null */
    public static Object enemyAhead() {
        int x = num(player(), "posX");
        for (Object a : (Object[]) get("SpriteManager", "sprites")) {
            // "Near" means less than 100 pixels to the player's right.
            if (a != null && num(a, "kind") >= 1 && num(a, "kind") <= 15 && num(a, "posX") > x && num(a, "posX") < x + 100) {
                return a;
            }
        }
        return null;
    }

    /** Plays the level to its door: walks right, shoots what is ahead, steps through dialogs, jumps the pit */
    public static void playToDoor() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        // Actor sets state 12 on touching the door.
        while (num("GameFlow", "stateId") != 12) {
            // Death (state 5) or the time limit fails at once, with the positions for diagnosis.
            if (System.currentTimeMillis() > end || num("GameFlow", "stateId") == 5) {
                Object enemy = enemyAhead();
                throw new AssertionError("the door was not reached: level " + num("GameFlow", "level") + ", game state "
                        + num("GameFlow", "stateId") + ", player at " + num(player(), "posX") + "," + num(player(), "posY")
                        + (enemy == null ? "" : ", enemy " + num(enemy, "kind") + " at " + num(enemy, "posX") + "," + num(enemy, "posY")));
            }
            if (num("GameFlow", "stateId") == 2) {
                tap(FIRE);
            } else if (enemyAhead() != null) {
                // The player stops walking while shooting, so it does not run into the enemy.
                release(RIGHT);
                tap(FIRE);
            } else {
                press(RIGHT);
                int x = num(player(), "posX");
                // Between x 270 and 289, the player jumps the pit.
                if (x >= 270 && x < 290) {
                    tap(UP);
                }
                frames(1);
            }
        }
        // The key is released so that it is not held into the next state.
        release(RIGHT);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitState(String cls, String name, int value) throws Exception {
        // Every state wait allows up to 15 s.
        waitFor(cls + "." + name + " == " + value, () -> num(cls, name) == value, 15000);
    }
}
