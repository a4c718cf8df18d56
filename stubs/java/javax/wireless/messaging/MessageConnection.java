/*
 * Stand-in for the phone's SMS API (WMA, JSR 120), which MicroEmulator does not have: only the
 * members the game uses. No implementation exists on MicroEmulator, so opening "sms://..." fails
 * and every send fails (see Message).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
