/*
 * Stand-in for the WMA (JSR 120) interface, which MicroEmulator does not hold:
 * the message that a MessageConnection hands out and sends.
 */
package javax.wireless.messaging;

public interface Message {
}
