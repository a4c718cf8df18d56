package com.lannolor.deathrace;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void thePortalsFirstScreensLeadToTheMainMenu() throws Exception {
        HeadlessGame.toMainMenu();
    }
}
