/*
 * Creates one Services and one ConnectionManager when the class loads, and every caller of the
 * static getters shares those same two objects.
 */
package com.lannolor.agave;

/**
 * Entry to the phone's services.
 */
public final class Platform {
    private static Services services = new Services();
    private static ConnectionManager connectionManager = new ConnectionManager();

    public static Services getServices() {
        return services;
    }

    public static ConnectionManager getConnectionManager() {
        return connectionManager;
    }
}
