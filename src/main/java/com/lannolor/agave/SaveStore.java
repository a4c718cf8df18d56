package com.lannolor.agave;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store holding one string per numbered slot: slot n is record n + 1. A failure to open
 * the store throws a RuntimeException; a failed write is only logged.
 */
public class SaveStore {
    private String name;
    private RecordStore store;

    /** Opens the store, creating it when it does not exist. */
    public SaveStore(String name) {
        this(name, true);
    }

    /** Opens or creates the store; a private one, or one that other suites may read too. */
    public SaveStore(String name, boolean isPrivate) {
        this.name = name;
        try {
            store = RecordStore.openRecordStore(name, true, isPrivate ? RecordStore.AUTHMODE_PRIVATE : RecordStore.AUTHMODE_ANY, true);
        } catch (RecordStoreException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    /** Opens the shared store of another suite. */
    public SaveStore(String name, String vendor, String suite) {
        this.name = name;
        try {
            store = RecordStore.openRecordStore(name, vendor, suite);
        } catch (RecordStoreException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    /** True for a new or empty store (a first run). */
    public boolean isEmpty() {
        try {
            return store.getNumRecords() == 0;
        } catch (RecordStoreException e) {
            return true;
        }
    }

    /** The slot's text, null when the slot was never written. */
    public String getString(int slot) {
        try {
            if (slot + 1 >= store.getNextRecordID()) {
                return null;
            }
            byte[] data = store.getRecord(slot + 1);
            return data == null ? "" : new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The slot as an int, 0 when it is unset or not a number. */
    public int getInt(int slot) {
        try {
            return Integer.parseInt(getString(slot));
        } catch (Exception e) {
            return 0;
        }
    }

    public void put(String value, int slot) {
        try {
            byte[] data = value.getBytes("UTF-8");
            // Records get the ids 1, 2, 3... in order, so the slots before this one are filled first.
            while (store.getNextRecordID() <= slot + 1) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(slot + 1, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(int value, int slot) {
        put(String.valueOf(value), slot);
    }

    /** Deletes every slot. */
    public void reset() {
        try {
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
