package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Issue 4: the SMS purchase screen, reached from a locked level, with the billing stand-in */
public class SmsTest {

    /**
     * This path leads from the title menu, through the score board, to locked level 2, whose
     * confirmation opens the SMS screen (canvas state 3).
     */
    private static void toSmsScreen() throws Exception {
        tap(DOWN);
        tap(DOWN);
        tap(FIRE); // the score board
        tap(DOWN);
        tap(LEFT_SOFT); // level 2, locked: 122
        assertEquals(1, num("MenuScreen", "confirming"));
        tap(LEFT_SOFT); // send
        waitState("GameCanvas", "state", 3);
        assertEquals(140, num("SmsMenu", "messageIndex"));
        assertEquals(141, num("SmsMenu", "confirmMessageIndex"));
    }

    private static void waitFailure() throws Exception {
        // The test also waits for sending to clear, so the next tap does not land while a send
        // still runs.
        waitFor("the failure screen", () -> num("SmsMenu", "sendFailed") == 1 && num("SmsMenu", "sending") == 0, 5000);
    }

    @Test
    public void fromALockedLevelAndBack() throws Exception {
        start();
        toTitleMenu();
        toSmsScreen();
        tap(DOWN);
        assertEquals(1, num("SmsMenu", "menuSelection"));
        tap(DOWN);
        // There are two offers, and the selection wraps from the second back to the first.
        assertEquals(0, num("SmsMenu", "menuSelection"));
        tap(UP);
        assertEquals(1, num("SmsMenu", "menuSelection"));
        tap(RIGHT_SOFT); // leave: a new game, at the title menu
        waitState("GameCanvas", "state", 1);
        assertEquals(0, num("MenuScreen", "state"));
        assertEquals(1, num("GameFlow", "level"));
    }

    @Test
    public void unpaidSendsFail() throws Exception {
        // Connection.texts is static and keeps texts from other tests. Failed sends must add none
        // to this count.
        int delivered = Connection.texts.size();
        start();
        toTitleMenu();
        toSmsScreen();
        tap(LEFT_SOFT); // offer 1: its confirmation
        assertEquals(1, num("SmsMenu", "screenState"));
        tap(LEFT_SOFT); // the send-count screen
        assertEquals(3, num("SmsMenu", "screenState"));
        tap(RIGHT_SOFT);
        assertEquals(1, num("SmsMenu", "screenState"));
        tap(LEFT_SOFT);
        tap(LEFT_SOFT); // send
        waitFailure();
        tap(LEFT_SOFT); // retry
        waitFailure();
        tap(RIGHT_SOFT); // back to the offers
        assertEquals(0, num("SmsMenu", "screenState"));
        assertEquals(0, num("SmsMenu", "sendFailed"));

        tap(DOWN);
        tap(LEFT_SOFT); // offer 2: its prompt
        assertEquals(2, num("SmsMenu", "screenState"));
        tap(RIGHT_SOFT);
        assertEquals(0, num("SmsMenu", "screenState"));
        tap(LEFT_SOFT);
        tap(LEFT_SOFT); // send
        waitFailure();
        assertEquals(0, num("SmsMenu", "sentCount"));
        assertEquals(delivered, Connection.texts.size());
    }

    @Test
    public void deliveredSends() throws Exception {
        // Delivery is switched off again in finally, so that later tests still see failures. The
        // lists are cleared so the toString checks see only this test's texts.
        Connection.setDelivering(true);
        Connection.addresses.removeAllElements();
        Connection.texts.removeAllElements();
        try {
            start();
            toTitleMenu();
            toSmsScreen();
            tap(DOWN);
            tap(LEFT_SOFT);
            tap(LEFT_SOFT); // offer 2 sends once, then the title
            waitState("GameCanvas", "state", 0);
            assertEquals(4, num("SplashScreen", "stage"));
            assertEquals("[10669588]", Connection.addresses.toString());
            assertEquals("[MINONOR]", Connection.texts.toString());

            start();
            toTitleMenu();
            toSmsScreen();
            tap(LEFT_SOFT);
            tap(LEFT_SOFT); // offer 1: the send-count screen until five have gone
            // Offer 1 needs five sends. After each of the first four the send-count screen stays,
            // and the fifth returns to the title.
            for (int sent = 1; sent < 5; ++sent) {
                tap(LEFT_SOFT);
                // This copy exists because the lambda needs an effectively final value.
                final int n = sent;
                waitFor("a send", () -> num("SmsMenu", "sentCount") == n && num("SmsMenu", "sending") == 0, 5000);
                assertEquals(3, num("SmsMenu", "screenState"));
                assertEquals(3, num("GameCanvas", "state"));
            }
            tap(LEFT_SOFT);
            waitState("GameCanvas", "state", 0);
            // This is one text from offer 2 and five from offer 1.
            assertEquals(6, Connection.texts.size());
        } finally {
            Connection.setDelivering(false);
        }
    }
}
