/*
 * Stand-in for the WMA (JSR 120) interface, which MicroEmulator does not hold:
 * a message whose payload is text.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);

    String getPayloadText();
}
