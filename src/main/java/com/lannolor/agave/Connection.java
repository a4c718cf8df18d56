package com.lannolor.agave;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.ServerCallback;

/**
 * Sends one SMS at a time over WMA on its own thread and tells the listener 1 when it was sent,
 * 2 when it failed.
 */
public final class Connection implements Runnable {

    private ServerCallback listener;
    private String address;
    private String text;

    /** Sets the listener of the results. */
    public void showMessage(ServerCallback listener) {
        this.listener = listener;
    }

    public void sendMessage(String address, int port, String text) {
        this.address = address;
        this.text = text;
        new Thread(this).start();
    }

    public void run() {
        int result = 2;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onDismiss(result);
    }
}
