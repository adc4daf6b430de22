/*
 * Stand-in for the WMA (JSR 120) interface, which MicroEmulator does not hold:
 * the connection that Connector.open("sms://...") returns.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
