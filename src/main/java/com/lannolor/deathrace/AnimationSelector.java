package com.lannolor.deathrace;

/**
 * Loads and unloads fixed lists of resource ids for a kind, subKind and detail combination,
 * advancing the loading progress as it goes.
 */
public final class AnimationSelector {

  private static final short[] seqOne = {25,41,109,44,148,161,166,165,135,42,26};
  private static final short[] seqTwo = {104,164,79,78,127,120,154,71,70,69,68,67,65,64,63,153,133,27,66};
  private static final short[] seqMain = {58,57,55,50,49,47,54,53,51,59,152,146,150,130,163,92,86,76,101,61,62,103,98,82,158,125,124,110,129,156,99,102,77,132,81,80,123,105,128,83,134,161,166,85,108,149,157,87,114};

  private static final short[] seqGroupA = {22,39,38,37,36,75,144,159,136,91,95,116,145};
  private static final short[] seqGroupB = {21,35,34,33,32,74,89,138,143,160,126,137,140,84,96,72,90,113,107,117,131,167,147};
  private static final short[] seqGroupC = {20,31,30,29,28,73,111,97,106,88,112,100,119,162,141,155,151};

  private static final short[] seqSix = {40,24,60,139,45,60};
  private static final short[] seqFour = {40,23,139,45};
  private static final short[] seqFive = {40,24,46,139,45,43};

  private int lastKind, lastVariant;

  {
    lastKind = -1;
    lastVariant = -1;
  }

  public static void reset() {
    GameEngine.clearSprites();
  }

  public final void select(int kind, int subKind, int detail) {
    // Selecting the same kind and subKind again does nothing, even if detail differs.
    if ((kind == lastKind) && (subKind == lastVariant)) return;
    lastKind = kind;
    lastVariant = subKind;
    switch (kind) {
      case 15:
        playSequence(seqOne);
      break;
      case 17:
        playSequence(seqTwo);
      break;
      case 18:
        switch (subKind) {
          case 1:
            playSequence(seqGroupA);
          break;
          case 2:
            playSequence(seqGroupB);
          break;
          case 3:
            playSequence(seqGroupC);
          break;
        }
        switch (detail) {
          case 4:
            playSequence(seqFive);
            break;
          case 5:
            playSequence(seqFour);
            break;
          case 6:
            playSequence(seqSix);
            break;
        }
        // For kind 18, the group and detail lists load before the main list.
        playSequence(seqMain);
      break;
    }
    // This runs for every kind not skipped above, including kinds with no list.
    GameEngine.endSpriteBatch(-1);
  }

  public final void deselect(int kind, int subKind, int detail) {
    lastKind = -1;
    lastVariant = -1;
    switch (kind) {
      case 17:
        stopSequence(seqTwo);
      return;
      case 18:
        switch (subKind) {
          case 1:
            stopSequence(seqGroupA);
          break;
          case 2:
            stopSequence(seqGroupB);
          break;
          case 3:
            stopSequence(seqGroupC);
          break;
        }
        switch (detail) {
          case 4:
            stopSequence(seqFive);
          break;
          case 5:
            stopSequence(seqFour);
          break;
          case 6:
            stopSequence(seqSix);
          break;
        }
        stopSequence(seqMain);
    }
  }

  private static void playSequence(short[] sequence) {
    for (short i = 0; i < sequence.length; i++) {
      GameEngine.addSprite(sequence[i]);
      // Progress advances on indices 0, 10, 20 and so on. The 49 ids of seqMain give 5 steps and
      // the 11 ids of seqOne give 2.
      if (i % 10 == 0) {
        GameEngine.addProgress(1);
      }
    }
  }

  private static void stopSequence(short[] sequence) {
    for (short i = 0; i < sequence.length; i++) {
      GameEngine.unloadSprite(sequence[i]);
      if (i % 10 == 0) {
        GameEngine.addProgress(1);
      }
    }
  }

  public static void playKey(int keyId) {
    GameEngine.addSprite(keyId);
  }
}
