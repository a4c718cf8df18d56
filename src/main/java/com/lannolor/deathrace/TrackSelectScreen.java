/*
 * Runs a track picker over a horizontally wrapping world map, where list entry 0 is a special pin
 * and entries 1..15 are tracks 0..14, stored in five parallel lists filled by addTrack. Key and
 * pointer handlers move the selection or confirm it, and confirming either buys a locked track
 * with coins, opens a coin-pack price dialog when the balance is short, or opens the race type
 * menu. tick() glides the map towards the selected pin using heading, advances the dialogs and
 * plays the banner message effect, and paint() draws all of this from the same fields. loadIcons
 * must run before update, tick or paint, and update resets per-visit state and takes the map size
 * that tick divides by. Getters then expose the chosen track's table values, opponent profiles and
 * pickup row to whatever starts the race.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Engine;

import unnamed.BitmapFont;
import unnamed.Bootstrap;
import unnamed.MenuView;
import unnamed.ObjectList;
import javax.microedition.lcdui.game.Sprite;
import unnamed.Point;
import unnamed.ToggleItem;
import unnamed.Vector2;
import unnamed.ListView;

/**
 * One instance keeps the selection, the scroll position and the dialog state between calls, and
 * state holds one of the STATE_ constants, which decides which input, drawing and tick branches
 * run.
 */
public final class TrackSelectScreen
{
  /**
   * Supplies won maps, won race kinds and medals for drawing, and the engine's server link used to
   * build price texts.
   */
  private final Race gameState;

  // Blinking offset of the selection frame (0-3)
  private int frameCounter = 0;

  /**
   * Three scenery sprites indexed by scenery value minus one; the array is made in the
   * constructor, filled by loadIcons and cleared by unloadIcons.
   */
  private Sprite          sceneryIcons[]          = null;

  /**
   * The shared arrow sprite, drawn mirrored on the left and plain on the right of the title
   * banner; its width also sizes the tap zones in onPointerPressed.
   */
  private Sprite          scrollIcon              = null;
  /**
   * Drawn at the pin of entry 0 only.
   */
  private Sprite          trackIcon               = null;
  /**
   * Drawn at tracks that are locked and not yet won.
   */
  private Sprite          trackFullIcon           = null;
  /**
   * Drawn at tracks that are unlocked and not yet won; its size also sets the blinking selection
   * frame.
   */
  private Sprite          lockIcon                = null;
  /**
   * Painted three times side by side in drawMap so the wrap seam is covered.
   */
  private Sprite          mapSprite               = null;
  /**
   * Frame 0 marks won tracks on the map; in the race type menu its frame is set to the medal
   * value.
   */
  private Sprite          flagIcon                = null;

  /**
   * One int[2] pin position per entry in map coordinates; index i here matches index i in the
   * other four lists.
   */
  private ObjectList      trackList               = null;
  /**
   * Boolean per entry: true means the track must be bought before racing; entry 0 keeps false and
   * entries 1..n come from syncLocked.
   */
  private ObjectList      trackLocked             = null;
  /**
   * Scenery value per entry: 1..3 for tracks and 0 for entry 0.
   */
  private ObjectList      trackSceneries          = null;
  private ObjectList      trackNames              = null;
  /**
   * Folder name per entry, used by getOptimFileName; entry 0 holds an empty string.
   */
  private ObjectList      trackFolders            = null;
  /**
   * Race type menu, rebuilt each time confirmSelection opens it.
   */
  private MenuView        menuList                = null;
  /**
   * Dialog for coin prices and waiting texts; showCostDialog sets its text and size.
   */
  private ListView        messageBox              = null;
  private Font            menuFont                = null;
  private BitmapFont      menuStyle               = null;
  /**
   * Per-tick scroll step: selectTrack sets its speed, and tick re-aims it at the target every
   * frame.
   */
  private Vector2         heading                 = null;
  /**
   * Scratch vector, used for the swipe angle on release and, during a move, for the remaining
   * distance to the target.
   */
  private Vector2         swipeVector             = null;
  /**
   * Queue of banner texts shown one at a time by the effect in tick and drawEffect.
   */
  private ObjectList      messages                = null;
  private ShopMenu        owner                   = null;

  /**
   * Screen y where the centred map point sits: two fifths of the height, so 128 on a 320-pixel
   * screen.
   */
  private final int       baseY;
  /**
   * Four button tiles high, since the shift by 2 multiplies by four; 16-pixel tiles give 64.
   */
  private final int       panelHeight;
  /**
   * The margins are scaled from a 240 by 320 layout: width 240 gives 10 and height 320 gives 15.
   */
  private final int       marginX;
  private final int       marginY;
  private final int       clipWidth;
  private final int       clipHeight;

  /**
   * Copied from mapSprite in update; tick divides by both, so they must be non-zero before a move
   * starts.
   */
  private int             mapWidth                = 0;
  private int             mapHeight               = 0;
  /**
   * Screen position of the map's top-left corner, set in tick so that map point (scrollX, scrollY)
   * lands at (centerX, baseY).
   */
  private int             mapX                    = 0;
  private int             mapY                    = 0;
  /**
   * Map coordinate currently shown at the centre; tick keeps it in 0..mapWidth-1 and
   * 0..mapHeight-1.
   */
  private int             scrollX                 = 0;
  private int             scrollY                 = 0;
  /**
   * Entry selected before the last selectTrack, restored by the entry-0 toggle and when an upgrade
   * dialog is closed.
   */
  private int             previousIndex           = 0;
  private int             selectedIndex           = 0;
  /**
   * Pin position of selectedIndex, where the map move ends and the selection frame is drawn.
   */
  private int             targetX                 = 0;
  private int             targetY                 = 0;
  /**
   * Row of the race type menu, read by getPickupIds and getRaceType.
   */
  private int             raceTypeIndex           = 0;
  /**
   * Offer index for the coin pack; the shown code sets it to 0 before each price dialog.
   */
  private int             costIndex               = 0;
  private int             state                   = STATE_NORMAL;
  /**
   * Position of the last press; onPointerReleased sets both to -1 after each release so that a
   * swipe needs a fresh press.
   */
  private int touchX;
  private int touchY;
  /**
   * Scratch points reused by pointTowardsTarget and by swipe handling.
   */
  private Point startPoint                     = null;
  private Point endPoint                       = null;
  /**
   * Set when a race type is confirmed so the caller can start the race; update clears it.
   */
  private boolean         raceChosen              = false;
  /**
   * False while the map glides to a new pin; selectTrack ignores requests then, and confirm and
   * back keys wait until it is true.
   */
  private boolean         canScroll               = true;
  /**
   * Set while a coin purchase is in progress; while it is true, update leaves the state and dialog
   * alone.
   */
  private boolean         confirmPending          = false;
  private boolean         enabled                 = false;

  // Level value per track
  private final int       levelTable[]            = { 2, 3, 3, 4, 4, 5, 5, 5, 6, 6, 7, 7, 8, 9, 10 };
  // Tables used instead of payoutTable/bonusTable when costs are enabled
  private final int       prizeTable[]            = { 50, 50, 50, 50, 50, 50, 50, 50, 50,
                                                      80, 80, 80, 80, 80, 80, 80, 80, 80,
                                                      130, 130, 130, 130, 130, 130, 130, 130, 130,
                                                      200, 200, 200, 200, 200, 200, 200, 200, 200,
                                                      250, 250, 250, 250, 250, 250, 250, 250, 250 };

  /**
   * Used instead of bonusTable when the shop catalog is loaded; 45 values, that is three per track
   * for 15 tracks, with each group of nine covering three tracks.
   */
  private final int       entryFeeTable[]         = { 15, 15, 15, 15, 15, 15, 15, 15, 15,
                                                      20, 20, 20, 20, 20, 20, 20, 20, 20,
                                                      40, 40, 40, 40, 40, 40, 40, 40, 40,
                                                      50, 50, 50, 50, 50, 50, 50, 50, 50,
                                                      70, 70, 70, 70, 70, 70, 70, 70, 70 };

  /**
   * Value for a won race, indexed as in getTableValue.
   */
  private final int[] payoutTable       = { 20, 20, 20, 20, 20, 20, 20, 20, 20,
                      40, 40, 40, 40, 40, 40, 40, 40, 40,
                      60, 60, 60, 60, 60, 60, 60, 60, 60,
                      80, 80, 80, 80, 80, 80, 80, 80, 80,
                      120, 120, 120, 120, 120, 120, 120, 120, 120 };
  /**
   * Value for a race that is not won, indexed the same way.
   */
  private final int[] bonusTable        = { 5, 5, 5, 5, 5, 5, 5, 5, 5,
                      10, 10, 10, 10, 10, 10, 10, 10, 10,
                      15, 15, 15, 15, 15, 15, 15, 15, 15,
                      20, 20, 20, 20, 20, 20, 20, 20, 20,
                      40, 40, 40, 40, 40, 40, 40, 40, 40 };

  // Opponent profiles, one table per track
  private final byte      profileSet0[][]         = { { 5, 20, 30, 27, 30, 100 }, { 5, 20, 35, 30, 30, 100 }, { 5, 20, 25, 33, 30, 100 } };
  /**
   * getProfiles maps track k, which is list entry k+1, to profileSetk; each set holds three rows
   * of six values and is returned as a whole.
   */
  private final byte      profileSet1[][]         = { { 15, 20, 33, 27, 30, 100 }, { 15, 20, 38, 30, 30, 100 }, { 15, 20, 28, 33, 30, 100 } };
  private final byte      profileSet2[][]         = { { 25, 20, 36, 27, 30, 100 }, { 25, 20, 41, 30, 30, 100 }, { 25, 20, 31, 33, 30, 100 } };
  private final byte      profileSet3[][]         = { { 35, 20, 39, 27, 30, 100 }, { 35, 20, 44, 30, 30, 100 }, { 35, 20, 34, 33, 30, 100 } };
  private final byte      profileSet4[][]         = { { 40, 20, 42, 27, 30, 100 }, { 40, 20, 47, 30, 30, 100 }, { 40, 20, 37, 33, 30, 100 } };
  private final byte      profileSet5[][]         = { { 40, 20, 45, 27, 30, 100 }, { 40, 20, 50, 30, 30, 100 }, { 40, 20, 40, 33, 30, 100 } };
  private final byte      profileSet6[][]         = { { 40, 20, 48, 27, 30, 100 }, { 40, 20, 53, 30, 30, 100 }, { 40, 40, 43, 33, 30, 100 } };
  private final byte      profileSet7[][]         = { { 40, 40, 51, 27, 30, 100 }, { 40, 40, 56, 30, 30, 100 }, { 40, 40, 46, 33, 30, 100 } };
  private final byte      profileSet8[][]         = { { 45, 40, 54, 27, 30, 100 }, { 45, 40, 59, 30, 30, 100 }, { 45, 60, 49, 33, 30, 100 } };
  private final byte      profileSet9[][]         = { { 45, 60, 57, 27, 30, 100 }, { 45, 40, 62, 30, 30, 100 }, { 45, 60, 52, 33, 30, 100 } };
  private final byte      profileSet10[][]        = { { 45, 60, 59, 27, 30, 100 }, { 45, 40, 64, 30, 30, 100 }, { 45, 60, 54, 33, 30, 100 } };
  private final byte      profileSet11[][]        = { { 50, 60, 61, 27, 30, 100 }, { 50, 40, 66, 30, 30, 100 }, { 50, 80, 56, 33, 30, 100 } };
  private final byte      profileSet12[][]        = { { 55, 60, 63, 27, 30, 100 }, { 50, 60, 68, 30, 30, 100 }, { 50, 80, 58, 33, 30, 100 } };
  private final byte      profileSet13[][]        = { { 55, 60, 65, 27, 30, 100 }, { 55, 100, 70, 30, 30, 100 }, { 50, 40, 60, 33, 30, 100 } };
  private final byte      profileSet14[][]        = { { 55, 60, 67, 27, 30, 100 }, { 60, 80, 72, 30, 30, 100 }, { 55, 100, 62, 33, 30, 100 } };

  // Rows selected by the race type menu
  private final byte      pickupSets[][]          = { { 11, 16, 19, 28, 105 }, { 11, 25, 28 }, { 11, 16, 22, 28 } };

  /**
   * getStateCode reports 4 for entry 0 in the normal state, a value none of these constants take.
   */
  private final static int STATE_NORMAL           = 0;
  private final static int STATE_RACE_TYPE        = 1;
  /**
   * Entered when a locked track costs more than the balance; confirmSelection and showCost build
   * its price dialog.
   */
  private final static int STATE_COIN_CONFIRM     = 3;
  private final static int STATE_UPGRADE_EXISTING = 5;
  private final static int STATE_UPGRADE_MSG      = 6;
  /**
   * Set by showWaiting; update keeps this state rather than resetting it to normal.
   */
  private final static int STATE_WAIT             = 7;
  /**
   * Set by enterRaceMode; update keeps it, and tick moves on to STATE_ADS_WAIT half a second after
   * the map stops.
   */
  private final static int STATE_ADS_NORMAL       = 8;
  /**
   * Reached only from tick; paint then shows the race type menu text in the banner.
   */
  private final static int STATE_ADS_WAIT         = 10;
  private final static int STATE_ADS_OPPONENTS    = 11;

  // Opens race selection dialog.
  public TrackSelectScreen(ShopMenu owner, Race gameState, Font menuFont, BitmapFont menuStyle)
  {
    // syncLocked runs later in this constructor, so owner must already answer getBought.
    this.owner = owner;
    this.gameState = gameState;
    // The lists are created before the addTrack calls that append to them.
    this.trackList = new ObjectList();
    this.trackLocked = new ObjectList();
    this.trackSceneries = new ObjectList();
    this.trackNames = new ObjectList();
    this.trackFolders = new ObjectList();

    // The first two numbers are pin positions on the map sprite. The third is the scenery, which
    // also picks the scenery icon (1..3), while entry 0 has 0 and no folder.
    this.addTrack(181, 56, 0, Engine.texts[225], "");
    // Entry 1 is track 0, so the folder names here are what getOptimFileName appends "optim.m" to.
    this.addTrack(86, 66,  1, Engine.texts[149], "grass_track1");
    this.addTrack(61, 96,  2, Engine.texts[150], "desert_track1");
    this.addTrack(101, 11, 3, Engine.texts[151], "snow_track1");
    this.addTrack(106, 121,1, Engine.texts[152], "grass_track2");
    this.addTrack(151, 82, 2, Engine.texts[153], "desert_track2");
    this.addTrack(61, 46,  3, Engine.texts[154], "snow_track2");
    this.addTrack(246, 76, 1, Engine.texts[155], "grass_track4");
    this.addTrack(176, 156,2, Engine.texts[156], "desert_track3");
    this.addTrack(144, 31, 3, Engine.texts[157], "snow_track3");
    this.addTrack(296, 76, 1, Engine.texts[158], "grass_track5");
    this.addTrack(201, 91, 2, Engine.texts[159], "desert_track4");
    this.addTrack(176, 35, 3, Engine.texts[160], "snow_track4");
    this.addTrack(321,176, 1, Engine.texts[161], "grass_track7");
    this.addTrack(286,156, 2, Engine.texts[162], "desert_track6");
    this.addTrack(231, 31, 3, Engine.texts[163], "snow_track5");

    // syncLocked writes with setAt at indexes 1..n, so it has to come after the entries exist.
    this.syncLocked();

    // The view starts centred on entry 0's pin, so the first frame shows it without a move.
    this.scrollX = ( (int[]) trackList.get(0))[0];
    this.scrollY = ( (int[]) trackList.get(0))[1];

    this.menuFont = menuFont;
    this.menuStyle = menuStyle;
    this.menuList = new MenuView(Engine.width - 7 - 10, 320, 149);

    MenuView.highlightColor = 0xFF5C5D5F;
    // Made a third of the screen high here; showCostDialog resizes it for each dialog.
    this.messageBox = new ListView(Engine.width, Engine.height / 3, 149);
    MenuView.highlightColor = 0xFF5C5D5F;
    this.heading = new Vector2();
    this.selectedIndex = 0;

    // Only the array is made here; loadIcons fills the three slots.
    sceneryIcons = new Sprite[3];

    this.messages = new ObjectList();

    this.baseY = 2 * Engine.height / 5;
    // GameEngine.buttonSprite must already be loaded when this screen is built.
    this.panelHeight = GameEngine.buttonSprite.getHeight() << 2;

    // Example on a 480-pixel-wide screen: 10 * 480 / 240 gives 20.
    this.marginX = 10 * Engine.width / 240;
    this.marginY = 15 * Engine.height / 320;

    this.clipWidth = Engine.width - (marginX << 1);
    // Height of the map clip area: the height from spriteBounds[41] minus a scaled 25, which is
    // exactly 25 on a 320-pixel screen.
    this.clipHeight = Engine.spriteBounds[41][1] - 25 * Engine.height / 320;

    // Pointer support
    this.swipeVector = new Vector2();
    this.startPoint = new Point();
    this.endPoint = new Point();
  }

  /**
   * Loads every sprite that drawMap, paint and update read; it must run before those, and again
   * after unloadIcons.
   */
  public final void loadIcons()
  {
    this.trackIcon = GameEngine.loadSprite(142);
    // Each of trackIcon, trackFullIcon and lockIcon has its frame set once here and is not set
    // again in drawMap.
    this.trackIcon.setFrame(0);

    this.trackFullIcon = GameEngine.loadSprite(142);
    this.trackFullIcon.setFrame(2);

    // Not loaded here; paint and drawRaceTypeMenu change its transform, which stays on the shared
    // sprite.
    this.scrollIcon = GameEngine.arrowSprite;

    this.mapSprite = GameEngine.loadSprite(42);

    // The scenery value 1..3 indexes this array minus one, so sprite 78 belongs to scenery 1.
    this.sceneryIcons[0] = GameEngine.loadSprite(78);
    this.sceneryIcons[1] = GameEngine.loadSprite(77);
    this.sceneryIcons[2] = GameEngine.loadSprite(76);

    this.lockIcon = GameEngine.loadSprite(142);
    lockIcon.setFrame(1);

    this.flagIcon = GameEngine.loadSprite(120);

    // Starting top of the map until tick works it out from baseY.
    mapY = 64;

    // Paired with MenuView.unloadSprites(27) in unloadIcons.
    MenuView.loadSprites(27);
    // messageY depends on bannerSprite and on the view offsets, so it is set here rather than in
    // the constructor.
    messageY = GameEngine.panelY + Engine.spriteBounds[41][1] - GameEngine.bannerSprite.getHeight();
  }

  /**
   * scrollIcon is not cleared, because it references GameEngine.arrowSprite and was not fetched
   * here.
   */
  public final void unloadIcons()
  {
    // After this, paint, tick and update would dereference the cleared sprites, so loadIcons has
    // to run before the screen is used again.
    trackIcon = null;
    trackFullIcon = null;
    mapSprite = null;

    sceneryIcons[0] = null;
    sceneryIcons[1] = null;
    sceneryIcons[2] = null;

    lockIcon = null;
    flagIcon = null;

    MenuView.unloadSprites(27);
  }

  /**
   * Appends to all five lists in one call so that an index means the same entry in each; the lock
   * starts false and syncLocked sets the real value.
   */
  private void addTrack(int trackX, int trackY, int scenery, String trackName, String trackFolder)
  {
    trackList.add(new int[] { trackX, trackY });
    trackLocked.add(new Boolean(false));
    trackSceneries.add(new Integer(scenery));
    trackNames.add(trackName);
    trackFolders.add(trackFolder);
  }

  /**
   * Compares by text with a linear scan, so a text already waiting or showing is not queued again;
   * buying two tracks while the first banner is still up queues a single banner.
   */
  private void addMessage(String message)
  {
    boolean exists = false;
    for (int i = 0; i < messages.size; i++)
    {
      if (messages.get(i).toString().equals(message))
      {
        exists = true;
      }
    }
    if (!exists)
    {
      messages.add(message);
    }
  }

  /**
   * Wraps around the list; adding size before subtracting keeps the dividend non-negative. Example
   * with 16 entries: left from 0 gives (0 + 16 - 1) % 16 = 15, and right from 15 gives 0.
   */
  private void scrollSelection(boolean right)
  {
    int newIndex = 0;
    if (right)
    {
      newIndex = (selectedIndex + 1) % trackList.size;
    }
    else
    {
      newIndex = (selectedIndex + trackList.size - 1) % trackList.size;
    }
    selectTrack(newIndex);
  }

  /**
   * Starts a map move to the given entry; tick runs the move and sets canScroll back to true when
   * it arrives.
   */
  private void selectTrack(int trackIndex)
  {
    // A request made while a move is running is dropped, not queued.
    if (!canScroll)
    {
      return;
    }
    canScroll = false;

    // Saved so that the up and down keys, swipes and closing an upgrade dialog can return here.
    previousIndex = selectedIndex;
    selectedIndex = trackIndex;
    targetX = ( (int[]) trackList.get(selectedIndex))[0];
    targetY = ( (int[]) trackList.get(selectedIndex))[1];

    // Points heading along the shorter way around the wrapping map.
    pointTowardsTarget(heading);

    // Lengths whose value shifted right by 6 is below 20, that is below 1280, use speed 5, and
    // longer ones use 10.
    if (heading.getLength() >> 6 < 20) // divide by 64
    {
      heading.setSpeed(5);
    }
    else
    {
      heading.setSpeed(10);
    }

    // In STATE_ADS_NORMAL the move is slowed to speed 2, whatever the distance.
    if (state == STATE_ADS_NORMAL)
    {
      heading.setSpeed(2);
    }
  }

  /**
   * Draws three side-by-side copies of the map with their pins inside the map clip area, then the
   * blinking frame at the target pin, and restores the caller's clip afterwards.
   */
  private void drawMap(Graphics g)
  {
    // The clip is saved so that drawing after the map is not confined to the map area.
    int tempClipX = g.getClipX();
    int tempClipY = g.getClipY();
    int tempClipWidth = g.getClipWidth();
    int tempClipHeight = g.getClipHeight();

    g.setClip(marginX, GameEngine.panelY + marginY, clipWidth, clipHeight);
    // tick keeps mapX between centerX - mapWidth + 1 and centerX, so copies at mapX - mapWidth,
    // mapX and mapX + mapWidth cover the view on either side of the seam.
    for (int j = -1; j < 2; j++)
    {
      mapSprite.setPosition(mapX + j * mapWidth, mapY);
      mapSprite.paint(g);
      for (int i = 0; i < trackList.size; i++)
      {
        int pinX = mapX + j * mapWidth + ( (int[]) trackList.get(i))[0];
        int pinY = mapY + ( (int[]) trackList.get(i))[1];
        // Entry 0 takes the else branch and is drawn with trackIcon.
        if (i != 0)
        {
          // The Race unlock array is indexed by track number, which is one less than the list
          // index.
          if (gameState.getWonMaps()[i - 1])
          {
            flagIcon.setFrame(0);
            flagIcon.setPosition(pinX - flagIcon.getWidth() / 2, pinY - flagIcon.getHeight() / 2);
            flagIcon.paint(g);
          }
          else
          {
            // Locked tracks get trackFullIcon and unlocked ones get lockIcon.
            if ( ( (Boolean) trackLocked.get(i)).booleanValue())
            {
              trackFullIcon.setPosition(pinX - trackFullIcon.getWidth() / 2, pinY - trackFullIcon.getHeight() / 2);
              trackFullIcon.paint(g);
            }
            else
            {
              lockIcon.setPosition(pinX - lockIcon.getWidth() / 2, pinY - lockIcon.getHeight() / 2);
              lockIcon.paint(g);
            }
          }
        }
        else
        {
          trackIcon.setPosition(pinX - trackIcon.getWidth() / 2, pinY - trackIcon.getHeight() / 2);
          trackIcon.paint(g);
        }
      }
    }
    g.setColor(0xFFFFFFFF);
    // The frame surrounds the target pin, so during a move it is already at the destination.
    final int frameX = mapX + targetX - lockIcon.getWidth() / 2;
    final int frameY = mapY + targetY - lockIcon.getWidth() / 2;
    final int frameWidth = lockIcon.getWidth();
    // fixValue is 1 for odd widths and takes one pixel off the rectangle. Example: width 15 with
    // frameCounter 2 gives width 15 + 4 - 1 = 18, starting 2 pixels left of frameX.
    final int fixValue = frameWidth % 2;
    final int frameHeight = lockIcon.getHeight();
    // frameCounter cycles 0..3 in tick, so the frame pulses outward by up to three pixels.
    final int offsetX = frameCounter;
    final int offsetY = frameCounter;

    g.drawRect(frameX - offsetX,
                frameY - offsetY - 1,
                frameWidth + (offsetX << 1) + -fixValue,
                frameHeight + (offsetY << 1));
    g.setClip(tempClipX, tempClipY, tempClipWidth, tempClipHeight);
  }

  // Draws the race type menu
  private void drawRaceTypeMenu(Graphics g)
  {
    // size is the width of the selected menu cell, and the selection box and side bars are laid
    // out around it.
    int size = menuList.getRow(menuList.getSelectedIndex()).getCell(0).getWidth();

    // The box is placed above the menu centre by one spacing and half a cell.
    int choiceY = menuList.getCenterY() - menuList.getSpacing() - size / 2;
    int choiceX = Engine.centerX - size / 2;

    int choiceHeight = GameEngine.arrowSprite.getHeight() + 2;

    // closeY is rounded down to whole progress bar tiles. Example: 100 with 16-pixel tiles
    // gives 96.
    int closeY = menuList.getCenterY() - (menuList.getHeight() / GameEngine.buttonSprite.getHeight()) * GameEngine.buttonSprite.getHeight() / 2 - 2;
    GameEngine.buttonSprite.setFrame(2);
    GameEngine.drawTiledBackground(g, 0, closeY, Engine.width, (menuList.getHeight() / GameEngine.buttonSprite.getHeight()) * GameEngine.buttonSprite.getHeight());
    g.setColor(0xFFB8F4FF);
    // Two bars, one on each side of the box, as tall as an arrow plus 2 and centred in the box's
    // size + 4 height.
    g.fillRect(0, choiceY + (size + 4 - choiceHeight) / 2, choiceX, choiceHeight);
    g.fillRect(choiceX + size, choiceY + (size + 4 - choiceHeight) / 2, choiceX, choiceHeight);

    // Two nested rectangles draw a two-pixel box border.
    g.drawRect(choiceX - 2, choiceY, size + 3, size + 3);
    g.drawRect(choiceX - 1, choiceY + 1, size + 1, size + 1);
    // Transform 2 is Sprite.TRANS_MIRROR, so the three left arrows are mirrored; they start 18
    // pixels left of the box and step 8 further left.
    GameEngine.arrowSprite.setTransform(2);
    int xPos = 0;
    int yPos = 0;
    xPos = choiceX - 9 * 2;
    yPos = choiceY + (size + 4 - choiceHeight) / 2;
    for (int i = 0; i < 3; i++)
    {
      GameEngine.arrowSprite.setPosition(xPos, yPos + 1);
      GameEngine.arrowSprite.paint(g);
      xPos -= 8;
    }
    // The transform is set back to none so the right arrows are plain and the shared sprite is
    // left unmirrored.
    GameEngine.arrowSprite.setTransform(0);
    // The right arrows start where the box ends, plus 18 minus one arrow width, and step 8 to the
    // right.
    xPos = choiceX + size + 18 - GameEngine.arrowSprite.getWidth();
    yPos = choiceY + (size + 4 - choiceHeight) / 2;
    for (int i = 0; i < 3; i++)
    {
      GameEngine.arrowSprite.setPosition(xPos, yPos + 1);
      GameEngine.arrowSprite.paint(g);
      xPos += 8;
    }
    menuList.paint(g);

    // Medal flags are drawn only in the race type state and only once the menu has stopped moving.
    if (state == STATE_RACE_TYPE && !menuList.isMoving())
    {
      int kindBit = 0x01;
      for (int i = 0; i < 3; i++)
      {
        ToggleItem part = (ToggleItem) menuList.getRow(i).getCell(0);
        // Medals are stored three per track; example: track 2, item 1 reads index 7.
        int medal = gameState.getMedals()[getSelectedTrack() * 3 + i];
        // kindBit walks through bits 1, 2 and 4 for items 0..2. The third item also shows its
        // flag whenever its medal is above zero, even without its bit.
        if ((gameState.getWonKinds()[getSelectedTrack()] & kindBit) == kindBit ||
            (kindBit == 0x04 && medal > 0))
        {
          // The medal value chooses the flag frame, and the flag sits in the cell's bottom-right
          // corner.
          flagIcon.setFrame(medal);
          flagIcon.setPosition(part.getX() + part.getWidth() - flagIcon.getWidth(), part.getY() + part.getHeight() - flagIcon.getHeight());
          flagIcon.paint(g);
        }
        kindBit <<= 1;
      }
    }
  }

  /**
   * Draws the header with its title and coin count, then either the upgrade message alone or the
   * map, the name banner, the buy panel and any dialogs, and last the message banner effect on
   * top.
   */
  public final void paint(Graphics g)
  {
    g.setFont(menuFont);

    int labelY;
    int iconY;

    GameEngine.drawBackdrop(g);

    GameEngine.drawPanel(g);

    // Centres the text and the coin sign vertically in the header.
    labelY = (GameEngine.headerHeight - menuFont.getHeight()) / 2;
    iconY = (GameEngine.headerHeight - GameEngine.signSprite.getHeight()) / 2 - 1;
    g.setColor(0xFFFFFFFF);
    g.drawString(Engine.texts[164], Engine.centerX, labelY, Graphics.TOP | Graphics.HCENTER);
    GameEngine.signSprite.setPosition(Engine.width - GameEngine.signSprite.getWidth() - 2, iconY);
    GameEngine.signSprite.paint(g);

    // The balance is right-aligned two pixels left of the coin sign.
    g.drawString(ShopMenu.coinsValue() + "", GameEngine.signSprite.getX() - 2, labelY, Graphics.TOP | Graphics.RIGHT);

    // In this state the message box replaces the whole map area.
    if (state == STATE_UPGRADE_MSG)
    {
      messageBox.paint(g);
    }
    else
    {
      drawMap(g);

      for (int i = 0; i < Engine.width / GameEngine.bannerSprite.getWidth() + 1; i++)
      {
        GameEngine.bannerSprite.setPosition(i * GameEngine.bannerSprite.getWidth(), GameEngine.bannerY);
        GameEngine.bannerSprite.paint(g);
      }
      String trackName = "";
      // Only STATE_RACE_TYPE and STATE_ADS_WAIT reach the first branch, because STATE_UPGRADE_MSG
      // took the earlier one. The others show a numbered name such as "3. " plus the name, and
      // entry 0 is not numbered.
      if ( !
          (state == STATE_NORMAL || state == STATE_COIN_CONFIRM || state == STATE_UPGRADE_EXISTING || state == STATE_WAIT || state == STATE_ADS_OPPONENTS || state == STATE_ADS_NORMAL ))
      {
        trackName = menuList.getSelectedText();
      }
      else
      {
        if (selectedIndex != 0)
        {
          trackName += (selectedIndex + ". ");
        }
        trackName += (String) trackNames.get(selectedIndex);
      }
      g.drawString(trackName, Engine.centerX, GameEngine.bannerY + (GameEngine.bannerSprite.getHeight() - menuFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

      // The side arrows are hidden while the race type menu has its own arrows.
      if (state != STATE_RACE_TYPE)
      {
        int arrowY = GameEngine.bannerY + (GameEngine.bannerSprite.getHeight() - scrollIcon.getHeight()) / 2;
        scrollIcon.setTransform(0);
        scrollIcon.setPosition(Engine.width - scrollIcon.getWidth() - 1, arrowY);
        scrollIcon.paint(g);
        // paint leaves the shared arrow sprite mirrored; drawRaceTypeMenu sets its own transforms.
        scrollIcon.setTransform(2);
        scrollIcon.setPosition(2, arrowY);
        scrollIcon.paint(g);
      }

      // The buy panel appears only for a locked entry and only after the map has stopped moving.
      if ( ( (Boolean) trackLocked.get(selectedIndex)).booleanValue() && canScroll)
      {
        if (selectedIndex != 0)
        {
          // The panel is placed at the bottom of the map area.
          final int rowY = GameEngine.panelY + Engine.spriteBounds[41][1] - panelHeight;
          GameEngine.drawTiledBackground(g, 0, rowY, Engine.width, panelHeight);
          // While a coin dialog is open, it takes the panel's place.
          if (state == STATE_UPGRADE_EXISTING || state == STATE_COIN_CONFIRM)
          {
            messageBox.paint(g);
          }
          else
          {
            // A 20-pixel strip along the panel's bottom edge holds the label on the left and the
            // track's price next to a coin icon on the right.
            labelY = panelHeight - 20 + rowY;
            g.setColor(0xFF2C5A72);
            g.fillRect(0, labelY, Engine.width, 20);
            g.setColor(0xFFFFFFFF);
            g.drawString(Engine.texts[114], 7, labelY + (20 - menuFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            iconY = labelY + (20 - GameEngine.priceCoinSprite.getHeight()) / 2;
            GameEngine.priceCoinSprite.setPosition(Engine.width - 7 - GameEngine.priceCoinSprite.getWidth(), iconY);

            GameEngine.priceCoinSprite.paint(g);

            g.drawString(ShopMenu.wheelPrice(getSelectedTrack()) + "", GameEngine.priceCoinSprite.getX() - 2, labelY + (20 - menuFont.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);

            // The scenery is 1..3 for race tracks, which maps onto sceneryIcons 0..2.
            // Entry 0 stores 0, which is why this panel is skipped for it.
            final int sceneryIndex = (getSelectedScenery() - 1);
            final int sceneryIconX = (Engine.width - sceneryIcons[sceneryIndex].getWidth()) / 2;
            final int sceneryIconY = rowY + (panelHeight - 20 - sceneryIcons[sceneryIndex].getHeight()) / 2;
            sceneryIcons[sceneryIndex].setPosition(sceneryIconX, sceneryIconY);
            sceneryIcons[sceneryIndex].paint(g);
          }
        }
      }

      // The wait texts are drawn in the same bottom panel, which tick keeps the message box
      // aligned to.
      if (state == STATE_WAIT || state == STATE_ADS_OPPONENTS)
      {
        GameEngine.drawTiledBackground(g, 0, GameEngine.panelY + Engine.spriteBounds[41][1] - panelHeight, Engine.width, panelHeight);
        messageBox.paint(g);
      }

      if (state == STATE_RACE_TYPE)
      {
        drawRaceTypeMenu(g);
      }
    }

    // Drawn last so that the banner lies over everything else.
    if (effectState > 0)
    {
      drawEffect(g);
    }
  }

  /**
   * effectState runs 1, 2, 3 as timed in tick: a thin white line, then a grey bar, then the banner
   * with the first queued message.
   */
  private void drawEffect(Graphics g)
  {
    int y = 0;

    switch (effectState)
    {
      case 1: // Flash
        g.setColor(0xFFFFFFFF);
        g.fillRect(0, messageY + GameEngine.bannerSprite.getWidth() / 2 - 2, Engine.width, 4);
        break;

      case 2: // Flash
        g.setColor(0xFF808080);
        g.fillRect(0, messageY, Engine.width, GameEngine.bannerSprite.getWidth());
        break;

      case 3: // Message
        // The banner is tiled across the full width at messageY, and the text is messages.get(0),
        // which tick removes after 1500 ms.
        for (int i = 0; i < Engine.width / GameEngine.bannerSprite.getWidth() + 1; i++)
        {
          GameEngine.bannerSprite.setPosition(i * GameEngine.bannerSprite.getWidth(), messageY);
          GameEngine.bannerSprite.paint(g);
        }
        g.setColor(0xFFFFFFFF);
        y = messageY + (GameEngine.bannerSprite.getWidth() - menuFont.getHeight()) / 2;
        g.drawString(messages.get(0).toString(), Engine.centerX, y,
                     Graphics.TOP | Graphics.HCENTER);
        break;
    }
  }

  // Sets the heading from the current scroll position towards the target,
  // taking the shorter way around the wrapping map.
  private void pointTowardsTarget(Vector2 vector)
  {
    // The map wraps every mapWidth pixels, so a target can be reached directly or across the
    // seam. Example: with mapWidth 320, scrollX 30 and targetX 300, distance is 270 and
    // wrapDistance is 50. Since the target lies to the right, the end point becomes 30 - 50 = -20,
    // a 50-pixel move left, and tick's modulo maps it back onto 300.
    int distance = Bootstrap.abs(scrollX - targetX);
    // When both ways are equal, for example 160 each with mapWidth 320, the move goes across the
    // seam.
    int wrapDistance = mapWidth - distance;

    if (distance < wrapDistance)
    {
      startPoint.set(scrollX, scrollY);
      endPoint.set(targetX, targetY);
    }
    else if (targetX > scrollX)
    {
      startPoint.set(scrollX, scrollY);
      endPoint.set(scrollX - wrapDistance, targetY);
    }
    else
    {
      startPoint.set(scrollX, scrollY);
      endPoint.set(scrollX + wrapDistance, targetY);
    }

    // Only x is wrapped here; y always ends at targetY. tick also calls this to measure what is
    // left of the move.
    vector.set(startPoint, endPoint);
  }

  /**
   * Set in loadIcons, where the banner sprite is known.
   */
  private int messageY = 0;

  private void showCostDialog(String text)
  {
    // NOTE: Aligns dialog to bottom info box
    if (state == STATE_UPGRADE_EXISTING || state == STATE_COIN_CONFIRM || state == STATE_ADS_OPPONENTS || state == STATE_WAIT)
    {
      // Callers set state before calling, so the dialog gets the panel height for these states;
      // showWaiting sets STATE_WAIT first for this reason.
      messageBox.setSize(Engine.width - 7 - 10, panelHeight);
    }
    else
    {
      // Other states get the full height of the map area.
      messageBox.setSize(Engine.width - 7 - 10, Engine.spriteBounds[41][1]);
    }
    messageBox.setText(text, "", 1, menuFont, menuStyle, 1);
    messageBox.setLayout(2);
    messageBox.setFooter(null);
    messageBox.setColors(-1, -1);
    // The dialog is placed at the top of the panel; for the bottom-panel states, tick moves it
    // down to the panel row every frame.
    messageBox.setPosition(10, GameEngine.panelY);
  }

  /**
   * Backs out of a dialog or menu to the normal state and clears the pending purchase.
   * STATE_UPGRADE_EXISTING also moves back to previousIndex, and any other state is left as it is.
   */
  private void closeDialog()
  {
    switch (state)
    {
      case STATE_RACE_TYPE:
      case STATE_COIN_CONFIRM:
      case STATE_UPGRADE_MSG:
        state = STATE_NORMAL;

        confirmPending = false;
        break;

      case STATE_UPGRADE_EXISTING:
        selectTrack(previousIndex);
        state = STATE_NORMAL;

        confirmPending = false;
        break;
    }
  }

  /**
   * Wraps the id into the list, so 17 with 16 entries selects 1. Like any selection, it is dropped
   * while a move is running.
   */
  public final void selectIndex(int id)
  {
    id = id % trackList.size;
    selectTrack(id);
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public final boolean isEnabled()
  {
    return enabled;
  }

  /**
   * state is set first so that showCostDialog sizes the dialog to the bottom panel.
   */
  public final void showWaiting()
  {
    state = STATE_WAIT;
    showCostDialog(Engine.texts[288]);
  }

  /**
   * canScroll is forced true so that selectTrack(0) is not dropped mid-move; the move then runs at
   * speed 2 in STATE_ADS_NORMAL.
   */
  public final void enterRaceMode()
  {
    state = STATE_ADS_NORMAL;
    canScroll = true;
    selectTrack(0);
  }

  // A new career: entry 0 selected, no move, dialog or purchase pending.
  public final void reset()
  {
    // The scroll position, the target and the queued messages are not touched.
    state = STATE_NORMAL;
    confirmPending = false;
    canScroll = true;
    selectedIndex = 0;
    previousIndex = 0;
  }

  /**
   * bought[i] belongs to list entry i+1, so bought may have at most one element fewer than there
   * are entries; an entry that is not bought is stored as locked (true).
   */
  private void syncLocked()
  {
    boolean[] opened = owner.getBought();
    for (int i = 0; i < opened.length; i++)
    {
      if (opened[i])
      {
        trackLocked.setAt(new Boolean(false), i + 1);
      }
      else
      {
        trackLocked.setAt(new Boolean(true), i + 1);
      }
    }
  }

  // Reloads the track names from the string table
  public final void fillTrackNames()
  {
    // Entry 0 uses text 225 and tracks use texts 149..163, as in the constructor.
    trackNames.setAt(Engine.texts[225], 0);
    for (int i = 0; i < 15; i++)
    {
      trackNames.setAt(Engine.texts[i + 149], i + 1);
    }
  }

  // Selects current highlighted track or upgrades
  private void confirmSelection()
  {
    // In the normal state, confirming either buys a locked track, opens a coin dialog or opens the
    // race type menu; in dialog states it advances or closes the dialog.
    switch (state)
    {
      case STATE_NORMAL:
        if ( ( (Boolean) trackLocked.get(selectedIndex)).booleanValue())
        {
          int track = getSelectedTrack();
          int cost = ShopMenu.wheelPrice(track);
          // When the price is above the balance, the coin-pack dialog opens, and confirmPending
          // makes update keep it open until showCost or closeDialog.
          if (cost > ShopMenu.coinsValue())
          {
            state = STATE_COIN_CONFIRM;
            confirmPending = true;
            costIndex = 0;
            int packCoins = ShopMenu.costOf(costIndex);
            String text = Engine.texts[117]; // Get coins costs text
            // The bracketed part of the template is replaced by packCoins. The template must
            // contain '[' and ']', because otherwise indexOf returns -1 and substring throws.
            String head = text.substring(0, text.indexOf("["));
            String tail = text.substring(text.indexOf("]") + 1);
            text = head + packCoins + tail;
            // Add network pricings
            String priceInfo = "";
            // The operator id chooses between two texts that fill in [COST], or falls back to the
            // price followed by the currency.
            String mnc = gameState.engine.serverLink.getOperatorId();
            if (mnc.equals("255"))
            {
              priceInfo = Engine.replace(Engine.texts[349], "[COST]", gameState.engine.serverLink.getPrice(gameState.engine.getOfferName(costIndex)));
            }
            else if (mnc.equals("257"))
            {
              priceInfo = Engine.replace(Engine.texts[350], "[COST]", gameState.engine.serverLink.getPrice(gameState.engine.getOfferName(costIndex)));
            }
            else
            {
              priceInfo = gameState.engine.serverLink.getPrice(gameState.engine.getOfferName(costIndex)) + " " + gameState.engine.serverLink.getCurrency();
            }

            String costInfo = Engine.replace(Engine.texts[173], "[COST]", priceInfo);

            // priceInfo is reused here to hold the offer's action label.
            priceInfo = gameState.engine.serverLink.getActionLabel(gameState.engine.getOfferName(costIndex));

            // getActionLabel may return null, and the note is appended only when present.
            if (priceInfo != null)
            {
              costInfo = text + " " + costInfo + " " + priceInfo;
            }
            else
            {
              costInfo = text + " " + costInfo;
            }
            showCostDialog(costInfo);
          }
          else
          {
            // Enough coins: the price is paid, the track is marked owned, the lock flags are
            // refreshed and a banner is queued.
            ShopMenu.setCoins(ShopMenu.coinsValue() - cost, true);
            owner.markOwned(track);
            syncLocked();
            state = STATE_NORMAL;
            addMessage(Engine.texts[250]);
          }
        }
        else
        {
          // For an unlocked track, a menu of four items is built: three race types and a last row
          // that onKeyPressed treats as close.
          state = STATE_RACE_TYPE;
          raceTypeIndex = 0;
          String[] titles = new String[] { Engine.texts[131], Engine.texts[132], Engine.texts[130], Engine.texts[139] };
          // Four values per ToggleItem, read in groups: item i uses values[4i]..values[4i+3].
          int[] values = new int[] { 0, 2, 1, 15,
                                     0, 1, 1, 14,
                                     0, 0, 1, 13,
                                     0, 3, 1, 12 };
          ToggleItem[] choices = new ToggleItem[titles.length];

          for (int i = 0; i < values.length / 4; i++)
          {
            choices[i] = new ToggleItem(values[i << 2], values[ (i << 2) + 1], values[ (i << 2) + 2], values[ (i << 2) + 3], 100);
          }
          menuList.setIcons(choices, Engine.height / 7, titles, "Race type", 1, menuFont, menuStyle);
          menuList.reset();
          // The menu is centred one spacing below baseY.
          menuList.setCenter(Engine.centerX, baseY + menuList.getSpacing());
        }
        break;

      case STATE_RACE_TYPE:
        // Only a flag is set; the caller reads isRaceChosen and then the getters for the race.
        raceChosen = true;
        break;

      case STATE_COIN_CONFIRM:
        // The coin dialog stays open and the pending flag tells the caller that a purchase is
        // wanted.
        confirmPending = true;
        break;

      case STATE_UPGRADE_MSG:
      case STATE_ADS_OPPONENTS:
        state = STATE_NORMAL;
        break;

      case STATE_WAIT:
        state = STATE_NORMAL;
        break;

      case STATE_UPGRADE_EXISTING:
        // Same purchase check as the normal state, for a track already selected.
        int cost = ShopMenu.wheelPrice(getSelectedTrack());
        if (cost > ShopMenu.coinsValue())
        {
          confirmPending = true;
        }
        else
        {
          ShopMenu.setCoins(ShopMenu.coinsValue() - cost, true);
          owner.markOwned(getSelectedTrack());
          syncLocked();
          state = STATE_NORMAL;
          addMessage(Engine.texts[250]);
        }
        break;
    }
  }

  public final int getLevelValue()
  {
    // The table is indexed by track, so a track must be selected: entry 0 gives -1. Example: track
    // 14 reads 10.
    return levelTable[getSelectedTrack()];
  }

  /**
   * Returns null when no track is selected, because -1 matches no case.
   */
  public final byte[][] getProfiles()
  {
    byte[][] results = null;
    switch (this.getSelectedTrack())
    {
      case 0:
        results = profileSet0;
        break;

      case 1:
        results = profileSet1;
        break;

      case 2:
        results = profileSet2;
        break;

      case 3:
        results = profileSet3;
        break;

      case 4:
        results = profileSet4;
        break;

      case 5:
        results = profileSet5;
        break;

      case 6:
        results = profileSet6;
        break;

      case 7:
        results = profileSet7;
        break;

      case 8:
        results = profileSet8;
        break;

      case 9:
        results = profileSet9;
        break;

      case 10:
        results = profileSet10;
        break;

      case 11:
        results = profileSet11;
        break;

      case 12:
        results = profileSet12;
        break;

      case 13:
        results = profileSet13;
        break;

      case 14:
        results = profileSet14;
        break;
    }

    return (results);
  }

  // Row for the race type chosen in the menu
  public final byte[] getPickupIds()
  {
    // raceTypeIndex comes from the race type menu. Rows 0..2 exist here.
    return pickupSets[raceTypeIndex];
  }

  public final int getRaceType()
  {
    // This maps slot 0..2 onto 4..6, the raceType range that getTableValue expects.
    return raceTypeIndex + 4;
  }

  /**
   * Takes a track number and adds one to reach the list entry, so track 0 reads entry 1 and gives
   * scenery 1.
   */
  public final int getScenery(int trackIndex)
  {
    if (trackIndex >= 0)
    {
      ++trackIndex;
    }
    return ( (Integer) trackSceneries.get(trackIndex)).intValue();
  }

  public final int getSelectedScenery()
  {
    return ( (Integer) trackSceneries.get(selectedIndex)).intValue();
  }

  /**
   * Reports 4 for entry 0 in the normal state, and the raw state otherwise.
   */
  public final int getStateCode()
  {
    return (selectedIndex == 0 && state == STATE_NORMAL) ? 4 : state;
  }

  public final String getSelectedName()
  {
    return (String) trackNames.get(selectedIndex);
  }

  /**
   * Example: entry 1 gives "grass_track1optim.m", and entry 0 gives just "optim.m".
   */
  public final String getOptimFileName()
  {
    return ( (String) trackFolders.get(selectedIndex)) + "optim.m";
  }

  public final ObjectList getTrackNameList()
  {
    return trackNames;
  }

  /**
   * Turns a list entry into a track number: entry 1 is track 0 and entry 0 gives -1. The last
   * return is reached only for a negative index.
   */
  public final int getSelectedTrack()
  {
    if (selectedIndex > 0)
    {
      return selectedIndex - 1;
    }
    else if (selectedIndex == 0)
    {
      return -1;
    }
    return selectedIndex;
  }

  /**
   * Each table holds 3 values per track for 15 tracks, 45 in all, and raceType 4..6 picks the
   * column. Example: track 2 with raceType 5 reads index 2*3 + 5 - 4 = 7.
   */
  public final int getTableValue(int track, int raceType, boolean won)
  {
    // Race type 5 has no bonus. The value for a win is still looked up.
    if (raceType == 5 && !won)
    {
      return 0;
    }
    // The payout and bonus pair is used unless the shop catalog is loaded, in which case the prize
    // and entry fee pair is used.
    int[] prizeRef = payoutTable;
    int[] bonusRef = bonusTable;
    if (ShopMenu.isCatalogLoaded())
    {
      prizeRef = prizeTable;
      bonusRef = entryFeeTable;
    }
    int value = 0;

    if (won)
    {
      value = prizeRef[ (track * 3 + raceType - 4)];
    }
    else
    {
      value = bonusRef[ (track * 3 + raceType - 4)];
    }
    return value;
  }

  public final int getSelectedIndex()
  {
    return selectedIndex;
  }

  /**
   * Lets callers find the last track when entry 0 is selected.
   */
  public final int getPreviousOrSelected()
  {
    if (selectedIndex == 0)
    {
      return previousIndex;
    }
    return selectedIndex;
  }

  /**
   * Resets per-visit state when the screen is shown, and is skipped while a coin purchase is
   * pending so the open dialog survives.
   */
  public final void update()
  {
    if (!confirmPending)
    {
      // mapSprite must already be loaded; these sizes are the divisors tick uses.
      mapWidth = mapSprite.getWidth();
      mapHeight = mapSprite.getHeight();

      raceChosen = false;
      // STATE_WAIT and STATE_ADS_NORMAL are kept, and any other state goes back to normal.
      state = (state != STATE_WAIT && state != STATE_ADS_NORMAL) ? STATE_NORMAL : state;
      raceTypeIndex = 0;
      confirmPending = false;

      syncLocked();
      // Clears the banner queue and the effect, and resets selectTimer so the STATE_ADS_NORMAL
      // countdown starts again.
      messages.clear();
      effectState = 0;
      selectTimer = 0;
    }
  }

  /**
   * Re-checks the balance after the coin flow: with enough coins the dialog closes, and otherwise
   * the price dialog is built again for the first coin pack.
   */
  public final void showCost(boolean packBought)
  {
    if (packBought)
    {
      // When packBought is set, a coin pack is bought first, and the balance is then checked
      // again.
      ShopMenu.refund(costIndex);
    }
    int cost = ShopMenu.wheelPrice(getSelectedTrack());
    if (ShopMenu.coinsValue() >= cost)
    {
      // Only STATE_UPGRADE_EXISTING marks the track owned here; from STATE_COIN_CONFIRM the dialog
      // simply closes.
      if (state == STATE_UPGRADE_EXISTING)
      {
        owner.markOwned(getSelectedTrack());
        addMessage(Engine.texts[250]);
        syncLocked();
      }

      confirmPending = false;
      state = STATE_NORMAL;
    }
    else
    {
      costIndex = 0;
      int packCoins = ShopMenu.costOf(costIndex);
      String text = Engine.texts[117]; // Get coins costs text
      String head = text.substring(0, text.indexOf("["));
      String tail = text.substring(text.indexOf("]") + 1);
      text = head + packCoins + tail;
      // Add network pricings
      String priceInfo = "";
      String mnc = gameState.engine.serverLink.getOperatorId();
      if (mnc.equals("255"))
      {
        priceInfo = Engine.replace(Engine.texts[349], "[COST]", gameState.engine.serverLink.getPrice(gameState.engine.getOfferName(costIndex)));
      }
      else if (mnc.equals("257"))
      {
        priceInfo = Engine.replace(Engine.texts[350], "[COST]", gameState.engine.serverLink.getPrice(gameState.engine.getOfferName(costIndex)));
      }
      else
      {
        priceInfo = gameState.engine.serverLink.getPrice(gameState.engine.getOfferName(costIndex)) + " " + gameState.engine.serverLink.getCurrency();
      }

      String costInfo = Engine.replace(Engine.texts[173], "[COST]", priceInfo);

      priceInfo = gameState.engine.serverLink.getActionLabel(gameState.engine.getOfferName(costIndex));

      if (priceInfo != null)
      {
        costInfo = text + " " + costInfo + " " + priceInfo;
      }
      else
      {
        costInfo = text + " " + costInfo;
      }
      showCostDialog(costInfo);
    }
  }

  // Message banner animation: flash (75 ms), grey bar (150 ms), text until 1500 ms
  private int effectState = 0;
  /**
   * Start time of the current banner; all three thresholds in tick are measured from it, so they
   * add up rather than restart.
   */
  private long lastTime = 0;

  public final boolean isConfirmPending()
  {
    return confirmPending;
  }

  public final boolean isRaceChosen()
  {
    return raceChosen;
  }

  /**
   * True on entry 0, except during STATE_ADS_NORMAL.
   */
  public final boolean isShopSelected()
  {
    return (selectedIndex == 0 && state != STATE_ADS_NORMAL) ? true : false;
  }

  public final boolean isRaceState()
  {
    return (state == STATE_WAIT || state == STATE_ADS_OPPONENTS) ? true : false;
  }

  /**
   * Only the race type menu reacts to hits.
   */
  public final boolean isHit(int x, int y)
  {
    return (state == STATE_RACE_TYPE && menuList.isSelectedIconHit(x, y)) ? true
      : false;
  }

  public final void onPointerReleased(int x, int y)
  {
    // Swipe handling
    if (state == STATE_NORMAL)
    {
      // A swipe needs a recorded press and a release at a different point.
      if (touchX != -1 && touchY != -1 && (x != touchX || y != touchY))
      {
        // Only swipes that end between the banner and the soft keys count.
        if (y > GameEngine.bannerY + GameEngine.bannerSprite.getHeight() && y < Engine.height - Engine.softKeys.getHeight())
        {
          // Calculate swipe angle
          startPoint.set(touchX, touchY);
          endPoint.set(x, y);
          swipeVector.set(startPoint, endPoint);
          // The angle is shifted by 60 and wrapped: 0..119 scrolls right, 180..300 scrolls left,
          // and the rest toggles entry 0. Example: a raw 300 becomes 0 and scrolls right.
          int angle = (swipeVector.angle() + 60) % 360;

          if (angle < 120)
          {
            scrollSelection(true);
          }
          else if (angle >= 180 && angle <= 300)
          {
            scrollSelection(false);
          }
          else
          {
            if (selectedIndex != 0)
            {
              selectTrack(0);
            }
            else
            {
              selectTrack(previousIndex);
            }
          }
        }
      }
    }

    // Cleared so that a later release without its own press is not taken as a swipe.
    touchX = -1;
    touchY = -1;
  }

  public final void onPointerPressed(int x, int y)
  {
    touchX = x;
    touchY = y;
    if (state == STATE_NORMAL)
    {
      // Taps on the arrows of the title row
      // The hit band for the arrows reaches half a tab above bannerY and one and a half tabs below
      // it. Each arrow area is five scrollIcon widths wide, which is larger than the icon itself
      // so it is easier to hit.
      final boolean decrement = y >= GameEngine.bannerY - GameEngine.bannerSprite.getHeight() / 2 && y <= GameEngine.bannerY + 3 * GameEngine.bannerSprite.getHeight() / 2
          && x >= 0 && x <= scrollIcon.getWidth() * 5;

      // Taps in the left zone scroll left, and those in the right zone scroll right; taps
      // elsewhere do nothing here.
      if (decrement)
      {
        scrollSelection(false);
      }
      else
      {
        final boolean increment = y >= GameEngine.bannerY - GameEngine.bannerSprite.getHeight() / 2 && y <= GameEngine.bannerY + 3 * GameEngine.bannerSprite.getHeight() / 2
            && x < Engine.width && x >= Engine.width - scrollIcon.getWidth() * 5;

        if (increment)
        {
          scrollSelection(true);
        }
      }
    }

    // A tap on the race type menu selects that row and copies it into raceTypeIndex.
    if (state == STATE_RACE_TYPE)
    {
      menuList.pointerPressed(x, y);
      raceTypeIndex = menuList.getSelectedIndex();
    }
  }

  /**
   * Several key codes map to each action. type 0 is a press, and the actions that open or close
   * things act only on a press.
   */
  public final void onKeyPressed(int keyCode, int type)
  {
    switch (state)
    {
      case STATE_NORMAL:
        switch (keyCode)
        {
          case '2':

          case 85:

          case 'W':

          case '8':
            // Up and down toggle between entry 0 and the previously selected track.
            if (selectedIndex != 0)
            {
              selectTrack(0);
            }
            else
            {
              selectTrack(previousIndex);
            }
            break;

          case 'Y':

          case '[':

          case '5':
            // Confirming waits for the move to finish and does nothing on entry 0.
            if (type == 0 && canScroll)
            {
              if (selectedIndex != 0)
              {
                confirmSelection();
              }
            }
            break;

          case 'X':

          case '4':
            scrollSelection(false);
            break;

          case '6':

          case 'V':
            scrollSelection(true);
            break;

          case '_':

          case 'Z':
            // With canScroll set, closeDialog in the normal state changes nothing.
            if (type == 0 && canScroll)
            {
              closeDialog();
            }
            break;
        }
        break;

      case STATE_RACE_TYPE:
        // GameEngine passes releases (type 1) too: only a press turns the wheel.
        if (type == 0) menuList.handleKey(keyCode);
        switch (keyCode)
        {
          case '2':

          case 85:

          case '4':

          case 'X':
            // Both key groups just copy the menu's selected row after it has handled the key.
            raceTypeIndex = menuList.getSelectedIndex();
            break;

          case '6':

          case 'V':

          case '8':

          case 'W':
            raceTypeIndex = menuList.getSelectedIndex();
            break;

          case 'Y':

          case '[':

          case '5':
            if (type == 0)
            {
              if (menuList.isIdle())
              {
                // The last row closes the menu and sets it back to row 0; the other rows confirm
                // the race type.
                if (menuList.getSelectedIndex() ==
                    menuList.getRows().length - 1)
                {
                  closeDialog();
                  menuList.select(0);
                }
                else
                {
                  confirmSelection();
                }
              }
            }
            break;

          case '_':

          case 'Z':
            if (type == 0)
            {
              closeDialog();
            }
            break;
        }
        break;

      case STATE_UPGRADE_MSG:

      case STATE_UPGRADE_EXISTING:

      case STATE_COIN_CONFIRM:
        // The message box handles the key first, then confirm and back act on a press.
        messageBox.handleKey(keyCode);
        switch (keyCode)
        {
          case 'Y':

          case '[':

          case '5':
            if (type == 0)
            {
              confirmSelection();
            }
            break;

          case '_':

          case 'Z':
            if (type == 0)
            {
              closeDialog();
            }
            break;
        }
        break;

      case STATE_WAIT:

      case STATE_ADS_OPPONENTS:
        // These dialogs accept confirm but not back.
        messageBox.handleKey(keyCode);
        switch (keyCode)
        {
          case 'Y':

          case '[':

          case '5':
            if (type == 0)
            {
              confirmSelection();
            }
            break;
        }
        break;
    }
  }

  /**
   * tickCount when the map stopped in STATE_ADS_NORMAL, with 0 meaning no countdown has started.
   */
  private long selectTimer = 0;

  public final void tick()
  {
    if (!canScroll)
    {
      // Java's % keeps the sign of the dividend, so mapWidth is added first to keep the result
      // in 0..mapWidth-1 for a backward step no longer than one map width. Example: with
      // mapWidth 320, scrollX 3 and a step of -5, (3 - 5 + 320) % 320 = 318. update() must
      // have set mapWidth and mapHeight from a loaded mapSprite before a move starts, because a
      // zero divisor throws ArithmeticException.
      scrollX = (scrollX + heading.getX() + mapWidth) % mapWidth;
      scrollY = (scrollY + heading.getY() + mapHeight) % mapHeight;
      mapX = Engine.centerX - scrollX;
      mapY = baseY - scrollY;
      // swipeVector now holds what is left of the move from the new scroll position.
      pointTowardsTarget(swipeVector);

      // The move ends when nothing is left or the step is zero, which happens when the selected
      // entry is the current one.
      if ( (swipeVector.getX() == 0 && swipeVector.getY() == 0) || (heading.getX() == 0 && heading.getY() == 0))
      {
        canScroll = true;
      }
      else
      {
        // The step is re-aimed at the remaining distance each tick and keeps its speed.
        heading.setAngle(swipeVector.angle());
      }
      // The move snaps to the target once the remaining distance is shorter than one step; for
      // example, 3 left with a step of 5 snaps.
      if (swipeVector.getLength() < heading.getLength())
      {
        scrollX = targetX;
        scrollY = targetY;

        mapX = Engine.centerX - targetX;
        mapY = baseY - targetY;
        canScroll = true;
      }
    }

    // Counts half a second after the map stops in STATE_ADS_NORMAL.
    if (canScroll && (state == STATE_ADS_NORMAL))
    {
      if (selectTimer == 0)
      {
        selectTimer = Engine.tickCount;
      }
      else
      {
        // The switch fires once half of ticksPerSecond ticks have passed.
        // selectTimer 0 means "not started", and update() clears it.
        if (Engine.tickCount - selectTimer >= GameEngine.ticksPerSecond >> 1)
        {
          // Sets previousIndex to 2 and moves on to STATE_ADS_WAIT.
          previousIndex = 2;
          state = STATE_ADS_WAIT;
        }
      }
    }

    if (state == STATE_UPGRADE_EXISTING || state == STATE_COIN_CONFIRM || state == STATE_WAIT || state == STATE_ADS_OPPONENTS)
    {
      // Keeps the dialog docked at the bottom panel each frame, overriding the top position that
      // showCostDialog set.
      messageBox.setPosition(10, GameEngine.panelY + Engine.spriteBounds[41][1] - panelHeight);
    }
    // Cycles 0..3 for the pulsing selection frame.
    frameCounter++;
    if (frameCounter > 3)
    {
      frameCounter = 0;
    }

    mapSprite.setPosition(mapX, mapY);
    switch (state)
    {
      case STATE_RACE_TYPE:
        menuList.update();
        break;

      case STATE_UPGRADE_EXISTING:

      case STATE_UPGRADE_MSG:

      case STATE_WAIT:

      case STATE_ADS_OPPONENTS:

      case STATE_COIN_CONFIRM:
        messageBox.update();
        break;
    }

    // Plays one banner per queued message. Example: at 100 ms the grey bar shows, at 200 ms the
    // text, and after 1500 ms the message is dropped, so the next one starts again at the flash.
    if (!messages.isEmpty())
    {
      if (effectState == 0)
      {
        effectState = 1;
        lastTime = System.currentTimeMillis();
      }
      final long duration = System.currentTimeMillis() - lastTime;
      if (effectState == 1 && duration > 75)
      {
        effectState = 2;
      }
      if (effectState == 2 && duration > 150)
      {
        effectState = 3;
      }
      if (effectState == 3 && duration > 1500)
      {
        effectState = 0;
        messages.removeAt(0);
      }
    }
  }
}
