package com.lannolor.agave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class SaveStoreTest {

    @Test
    public void slotReadsBackAfterReopening() {
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? rms : null));
        SaveStore store = new SaveStore("dthrace");
        store.put("Ann", 3);
        store.put(250, 6);
        SaveStore again = new SaveStore("dthrace");
        assertFalse(again.isEmpty());
        assertEquals("Ann", again.getString(3));
        assertEquals(250, again.getInt(6));
        assertNull(again.getString(7));
    }
}
