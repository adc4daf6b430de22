package minonor.test;

import static minonor.test.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest {

    @Test
    public void deliver() throws Exception {
        start();
        toTitleMenu();
        for (int i = 0; i < 2; i++) tap(DOWN); // score board
        tap(FIRE);
        tap(DOWN); // level 2
        tap(LEFT_SOFT);
        tap(LEFT_SOFT);
        waitState("GameCanvas", "state", 3);
        Connection.setDelivering(true);
        tap(DOWN);
        tap(LEFT_SOFT);
        waitState("SmsMenu", "screenState", 2);
        tap(LEFT_SOFT);
        waitState("GameCanvas", "state", 0);
        System.out.println(Connection.addresses + " " + Connection.texts);
    }
}
