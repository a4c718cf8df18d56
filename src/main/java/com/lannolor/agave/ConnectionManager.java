package com.lannolor.agave;

/**
 * Opens the SMS channel of the portal.
 */
public final class ConnectionManager {

    /** The type (1 or 2) is the portal's mode; both send over WMA. */
    public Connection open(int type) throws Exception {
        return new Connection();
    }
}
