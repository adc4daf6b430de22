/*
 * Stand-in for SMS billing, which is not rebuilt: MicroEmulator opens "sms://..." through this
 * class. As a billing stand-in it answers unpaid: every send fails with an IOException, unless a
 * test's own call to setDelivering(true) lets it deliver; then it keeps each address and text.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean delivering = false;

    /** Addresses and texts of the messages delivered, in order */
    public static final Vector addresses = new Vector();
    public static final Vector texts = new Vector();

    private String address;

    public static void setDelivering(boolean deliver) {
        delivering = deliver;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (!delivering) {
            throw new IOException("SMS billing stand-in: not paid");
        }
        addresses.addElement(address);
        texts.addElement(((TextMessage) msg).getPayloadText());
    }

    public void close() {
    }
}
