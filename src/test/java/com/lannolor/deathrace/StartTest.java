package com.lannolor.deathrace;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartBootsIntoTheLanguageListThenTheSoundPromptAndTitle() throws Exception {
        HeadlessGame.start();
        HeadlessGame.await(13, -2);
        HeadlessGame.press(-2);
        HeadlessGame.press(-5);
        HeadlessGame.await(14, 81);
        assertEquals(1, com.lannolor.agave.Engine.language);
        HeadlessGame.press(-6);
        HeadlessGame.await(16, -2);
    }
}
