package com.lannolor.deathrace;

/**
 * Loads and unloads fixed lists of resource ids for a group, region and raceType combination,
 * advancing the loading progress as it goes.
 */
public final class AnimationSelector {

  private static final short[] sharedIds = {25,41,109,44,148,161,166,165,135,42,26};
  private static final short[] menuIds = {104,164,79,78,127,120,154,71,70,69,68,67,65,64,63,153,133,27,66};
  private static final short[] raceIds = {58,57,55,50,49,47,54,53,51,59,152,146,150,130,163,92,86,76,101,61,62,103,98,82,158,125,124,110,129,156,99,102,77,132,81,80,123,105,128,83,134,161,166,85,108,149,157,87,114};

  private static final short[] region1Ids = {22,39,38,37,36,75,144,159,136,91,95,116,145};
  private static final short[] region2Ids = {21,35,34,33,32,74,89,138,143,160,126,137,140,84,96,72,90,113,107,117,131,167,147};
  private static final short[] region3Ids = {20,31,30,29,28,73,111,97,106,88,112,100,119,162,141,155,151};

  private static final short[] lapRacePickupIds = {40,24,60,139,45,60};
  private static final short[] countdownPickupIds = {40,23,139,45};
  private static final short[] targetRacePickupIds = {40,24,46,139,45,43};

  private int lastGroup, lastRegion;

  {
    lastGroup = -1;
    lastRegion = -1;
  }

  public static void reset() {
    GameEngine.clearSprites();
  }

  public final void select(int group, int region, int raceType) {
    // Selecting the same group and region again does nothing, even if raceType differs.
    if ((group == lastGroup) && (region == lastRegion)) return;
    lastGroup = group;
    lastRegion = region;
    switch (group) {
      case 15:
        loadIds(sharedIds);
      break;
      case 17:
        loadIds(menuIds);
      break;
      case 18:
        switch (region) {
          case 1:
            loadIds(region1Ids);
          break;
          case 2:
            loadIds(region2Ids);
          break;
          case 3:
            loadIds(region3Ids);
          break;
        }
        switch (raceType) {
          case 4:
            loadIds(targetRacePickupIds);
            break;
          case 5:
            loadIds(countdownPickupIds);
            break;
          case 6:
            loadIds(lapRacePickupIds);
            break;
        }
        // For group 18, the region and raceType lists load before the main list.
        loadIds(raceIds);
      break;
    }
    // This runs for every group not skipped above, including groups with no list.
    GameEngine.endSpriteBatch(-1);
  }

  public final void deselect(int group, int region, int raceType) {
    lastGroup = -1;
    lastRegion = -1;
    switch (group) {
      case 17:
        unloadIds(menuIds);
      return;
      case 18:
        switch (region) {
          case 1:
            unloadIds(region1Ids);
          break;
          case 2:
            unloadIds(region2Ids);
          break;
          case 3:
            unloadIds(region3Ids);
          break;
        }
        switch (raceType) {
          case 4:
            unloadIds(targetRacePickupIds);
          break;
          case 5:
            unloadIds(countdownPickupIds);
          break;
          case 6:
            unloadIds(lapRacePickupIds);
          break;
        }
        unloadIds(raceIds);
    }
  }

  private static void loadIds(short[] sequence) {
    for (short i = 0; i < sequence.length; i++) {
      GameEngine.addSprite(sequence[i]);
      // Progress advances on indices 0, 10, 20 and so on. The 49 ids of raceIds give 5 steps and
      // the 11 ids of sharedIds give 2.
      if (i % 10 == 0) {
        GameEngine.addProgress(1);
      }
    }
  }

  private static void unloadIds(short[] sequence) {
    for (short i = 0; i < sequence.length; i++) {
      GameEngine.unloadSprite(sequence[i]);
      if (i % 10 == 0) {
        GameEngine.addProgress(1);
      }
    }
  }

  public static void loadId(int id) {
    GameEngine.addSprite(id);
  }
}
