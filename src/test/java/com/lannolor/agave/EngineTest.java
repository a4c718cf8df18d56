/*
 * Checks the order of Engine's state-change events, using a subclass that logs each onStateEvent
 * call with its id, phase, param and current state. Each test starts at state 17, sub-state 31,
 * calls changeState, and lets tick apply the change before reading the log.
 */
package com.lannolor.agave;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class EngineTest {

    /** Logs every event as id, + enter / - leave, param, and the state seen by the handler. */
    static class TestEngine extends Engine {
        StringBuffer log = new StringBuffer();

        TestEngine() {
            super(11);
        }

        protected void update() {
        }

        public void render(Graphics g) {
        }

        public void keyEvent(int key, int type) {
        }

        public void pointerEvent(int x, int y, int type) {
        }

        public void onStateEvent(int id, int param, int phase) {
            log.append(id).append(phase == 0 ? "+" : "-").append(param).append('@').append(getState()).append(' ');
            // Entering state 18 adds 40 to the progress, which the loading test reads back.
            if (id == 18 && phase == 0) {
                addProgress(40);
            }
        }

        protected String getMenuTitle(int id) {
            return "m" + id;
        }
    }

    private TestEngine start() {
        TestEngine e = new TestEngine();
        e.init(e.getInitialState(), 1, 0);
        e.changeState(17, 31, 2, false);
        e.tick();
        e.log.setLength(0);
        return e;
    }

    @Test
    public void stateChangeLeavesThenEntersWithTheSameParam() {
        TestEngine e = start();
        e.changeState(18, 71, 3, false);
        e.tick();
        // The old sub-state and state are left while the old state shows, then the new state and
        // sub-state are entered under the new one.
        assertEquals("31-3@17 17-3@17 18+3@18 71+3@18 ", e.log.toString());
        assertEquals(17, e.getPreviousState());
        assertEquals(31, e.getPreviousSubState());
        e.log.setLength(0);
        e.changeState(18, 71, 1, false);
        e.tick();
        // A change to the current state and sub-state re-runs only the sub-state's leave and
        // enter.
        assertEquals("71-1@18 71+1@18 ", e.log.toString());
    }

    @Test
    public void loadingChangeRunsItsHandlersInStateZero() {
        TestEngine e = start();
        e.changeState(18, 71, 2, true);
        e.tick();
        e.log.setLength(0);
        e.changeState(18, 71, 3, true);
        e.tick();
        // With the loading flag set, every handler sees state 0.
        assertEquals("71-3@0 18-3@0 18+3@0 71+3@0 ", e.log.toString());
        assertEquals(40, Engine.getProgress());
        assertEquals(18, e.getState());
        assertEquals(18, e.getPreviousState());
    }
}
