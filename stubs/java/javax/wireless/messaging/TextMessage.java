/*
 * Stand-in for the phone's SMS API (WMA, JSR 120), which MicroEmulator does not have: only the
 * members the game uses. See Message.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}
