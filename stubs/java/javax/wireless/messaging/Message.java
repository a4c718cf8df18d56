/*
 * Stand-in for the phone's SMS API (WMA, JSR 120), which MicroEmulator does not have: only the
 * members the game uses. MicroEmulator also has no "sms:" protocol, so Connector.open("sms://...")
 * fails and every SMS send fails: every purchase ends unpaid.
 */
package javax.wireless.messaging;

public interface Message {
}
