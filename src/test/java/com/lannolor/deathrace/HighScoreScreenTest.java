package com.lannolor.deathrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lannolor.agave.SaveStore;

import unnamed.UiTestSupport;

public class HighScoreScreenTest {

    @Test
    public void newBestIsRankedAndSurvivesSaveAndLoad() {
        UiTestSupport.install();
        SaveStore store = new SaveStore("dthrace");
        // a new career as GameEngine starts it: default tables, the player's name, zeroed scores
        HighScoreScreen scores = new HighScoreScreen();
        scores.resetScores();
        scores.setPlayerName("Ann");
        scores.initPlayer();
        scores.save(store);
        // a race of type 4 on map 2 scores 2500000, then its table and the per-map bests are saved
        scores.recordStat(2, 4, 2500000);
        scores.saveCategory1(store);
        scores.saveStats(store);
        assertTrue(store.getString(4).startsWith("Big Boss,3000000,Kovalsky,2600000,Ann,2500000,Diane,2300000,"));

        HighScoreScreen loaded = new HighScoreScreen();
        loaded.load(store);
        loaded.setPlayerName("Ann");
        assertEquals(2500000, loaded.getStat(2, 4));
        // a smaller result on the same map is not a new best
        loaded.recordStat(2, 4, 100);
        assertEquals(2500000, loaded.getStat(2, 4));
    }
}
