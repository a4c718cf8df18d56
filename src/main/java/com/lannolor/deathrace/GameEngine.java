/*
 * Runs the whole game as a numbered state machine built on Engine. changeState moves between
 * states and sub-states, and onStateEvent builds a screen in phase 0 and tears it down in phase 1,
 * using the param that changeState passed. update advances timers and screens once per tick, and
 * render draws an open overlay or else the current state. keyEvent and pointerEvent route input
 * first by overlay, then by state, then by sub-state. Game progress lives in numbered slots of a
 * save store, and each slot is written by its own save method and read back during loading. The
 * portal callbacks (showIconGrid, showList, showText, showTable, showPhoneInput, showForm,
 * showPopup) set viewMode and the fields that paintPortal and the input handlers read, and every
 * purchase flow runs through state 23 and comes back through returnState.
 */
package com.lannolor.deathrace;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ActionButton;
import unnamed.Base64;
import unnamed.BitmapFont;
import unnamed.BlankCell;
import unnamed.Cell;
import unnamed.Images;
import unnamed.KeyConfig;
import unnamed.ProgressBar;
import unnamed.ListView;
import unnamed.ToggleItem;
import unnamed.MenuView;
import unnamed.MusicListener;
import unnamed.InputForm;
import unnamed.ObjectList;
import unnamed.Offer;
import unnamed.PauseListener;
import unnamed.PortalView;
import unnamed.Row;
import unnamed.ServerCallback;
import unnamed.ServerEvents;
import unnamed.MenuController;
import unnamed.TextCell;

/**
 * Death Race main game canvas: menus, race screens, shop and portal views.
 */
public final class GameEngine extends com.lannolor.agave.Engine
        implements MusicListener, PortalView, ServerCallback, CommandListener, PauseListener, ServerEvents {
    /**
     * Spliced into texts[34] in place of the "[Ver]" placeholder by updateVersionText when the
     * about page 35 opens. The field is static and not final, so it can be changed any time before
     * that page is first shown.
     */
    public static String VERSION = "1.0.0";
    /**
     * One view object serves every menu screen. openMenu rebuilds it for each menu id as an icon
     * carousel, a text page or a plain list. It is declared as ListView but created as a MenuView
     * during loading, which is why most call sites cast it back.
     */
    private ListView menuView;
    /**
     * Shop screen of state 29, created during loading. It also holds the selected car slot, which
     * is read when a race starts, when state 18 is left and by leave(17). It also holds the chosen
     * offer index that is passed to the purchase state 23.
     */
    private ShopMenu shopMenu;
    /**
     * Garage shown in race sub-state 73. enter(18) and leave(18) call its show and hide. Its
     * isFinished and isCloseRequested flags decide whether entering or leaving the race state
     * swaps resources at all.
     */
    private GarageMenu garage;
    /**
     * Name prompt of state 28, polled by update until it reports a result. It is created during
     * loading and rebuilt by applyLanguage, so its labels always come from the current texts.
     */
    private InputForm nameDialog;
    /**
     * Static so that drawBackdrop can paint it from other screens. It exists only after enter(15)
     * has run during loading.
     */
    private static Sprite backdrop;
    /**
     * Created in enter(15) while panelY is still 0, because loading computes panelY only
     * afterwards in the same phase. openMenu and the exit of state 16 move it to panelY before it
     * is painted.
     */
    private static Sprite panelSprite;
    public static Sprite priceCoinSprite;
    public static Sprite signSprite;
    /**
     * Tiled across the full width at bannerY in the carousels and the race menu, with the selected
     * item's label centred on it vertically. Its height also decides where the icon row starts at
     * load time.
     */
    public static Sprite bannerSprite;
    /**
     * Starting value used before loading, which replaces it with 55 * height / 320.
     */
    public static int bannerY = 55;
    /**
     * Height of the title strip; menu titles are centred vertically inside it. Loading fixes it at
     * 79 and uses it to place the panel below the header.
     */
    public static int headerHeight = 45;
    /**
     * Top of the panel sprite, centred during loading between the header and the soft keys.
     * panelTop and panelBottom are derived from it.
     */
    public static int panelY;
    /**
     * Tile repeated by drawTiledBackground behind the race menu and the garage.
     */
    private static Sprite gridTile;
    /**
     * Shared button animation. Opening the garage sets frame 2, leaving race sub-state 71 sets
     * frame 0, and the race menu's update steps it forward to its last frame.
     */
    public static Sprite buttonSprite;
    /**
     * Both arrows are made from sprite 148, this one at frame 1 and arrowSpriteAlt at frame 0.
     * drawMenuFrame paints only this one, mirrored for the left side.
     */
    public static Sprite arrowSprite;
    public static Sprite arrowSpriteAlt;
    /**
     * Extra text view painted on the panel in menu sub-states 39 and 40, infoHeight tall and inset
     * by the margins.
     */
    private ListView infoView;
    /**
     * Message view for the purchase result (state 21), the address overlay 22 and the retry, offer
     * and reward screens 200 to 202. Leaving state 16 replaces the instance made during loading
     * with one that is 8/10 of the screen wide.
     */
    private ListView alertView;
    /**
     * Race result screen of state 30. It is built with two rows, a spacer and a message, when
     * state 16 is left, and state 30 overwrites those two rows every time it opens.
     */
    private ListView resultView;
    /**
     * Shared high score screen. It reads and writes its own store slots, and it takes keys,
     * presses and drags while menu sub-state 33 is shown.
     */
    private HighScoreScreen highScoreScreen;
    /**
     * Progress bar painted in state 0 with getProgress. It is created on entering state 12.
     */
    private ProgressBar loadingLabel;
    /**
     * Bar of the purchase state 23. update moves its knob every tick and render paints it over the
     * gradient.
     */
    private ProgressBar sendingLabel;
    /**
     * System font made in the constructor. Every view receives it together with bitmapFont.
     */
    private Font mainFont;
    /**
     * Bitmap font reloaded for the current language by the constructor and by applyLanguage.
     */
    private BitmapFont bitmapFont;
    /**
     * Track selection screen of state 27. When a race starts, its race type, scenery, map file,
     * opponent profiles and pickup ids are read from it.
     */
    private TrackSelectScreen raceSetup;
    /**
     * Race model created while loading. It is null until then, which is why setSuspended checks
     * it. It also owns the cars, track unlocks, won maps and medal data that the save methods
     * write.
     */
    private Race race;
    /**
     * One state per weapon: 0 none, 1 bought but not yet handed out, 2 handed out. Leaving the
     * shop raises 0 to 1, and a new race start turns 1 into 2 by adding pickup 9.
     */
    private int[] weaponBonuses;
    /**
     * Same three states as weaponBonuses, but a race start turns a 1 into pickup 10 instead of 9.
     */
    private int[] carBonuses;
    /**
     * Race type passed to race.start. A new race sets it from the setup screen and swaps in 1, 7
     * or 8 for a locked track. Leaving menu 32 sets it to the selected index, and a restart with
     * param 3 reuses it unchanged.
     */
    private int currentRaceType;
    /**
     * Scenery passed to enter(18) and leave(18), and also used as the music track index while
     * racing. The main menu's action 43 sets it to 1 before starting a race.
     */
    private int raceScenery;
    /**
     * Race type copied from the setup screen when it chose a race. It is passed together with
     * raceScenery to enter(18) and leave(18).
     */
    private int chosenRaceType;
    /**
     * Empty until a name is entered. With no name, a career start opens name entry first, and the
     * shop's back key goes to the main menu instead of to setup.
     */
    private String playerName;
    private Sprite splashSprite;
    /**
     * False while the logo is held and true while the white stripes fade it out. Entering
     * sub-state 91 resets it.
     */
    private boolean splashFading;
    /**
     * Start time in milliseconds of the current splash phase, restarted when the fade begins.
     */
    private long splashTimer;
    /**
     * Fade progress from 0 to 100, which render turns into stripe heights.
     */
    private int splashPercent;
    /**
     * Counts updates in the title state. Every fifth one resets it and flips blinkOn, which
     * switches the title prompt's colour.
     */
    private int blinkCounter;
    private boolean blinkOn;
    /**
     * Passed to the music player when loading creates it.
     */
    public static int volume;
    /**
     * Number of registered languages, raised once per addLanguage in the constructor.
     */
    private static int languageCount;
    /**
     * Track list of the music player. Track 0 is played on the menus and when the portal closes.
     * In a race the track is raceScenery, so a scenery value picks the file at that index.
     */
    private static String[] musicFiles = {"com/lannolor/deathrace/menu.mp3", "com/lannolor/deathrace/normal.mp3",
            "com/lannolor/deathrace/cactoo.mp3", "com/lannolor/deathrace/winter.mp3"};
    /**
     * Menu id last built by openMenu. getMenuAction, getParentMenu, the race menu's back key and
     * render's title all read it.
     */
    private int currentMenu;
    /**
     * Set when the garage is opened straight from a paused race. Leaving the garage then returns
     * to the race instead of the race menu.
     */
    private boolean garageFromRace;
    /**
     * Where a purchase flow goes back to: 27 race setup, 29 shop, 73 garage, 200 the retry prompt.
     * It is set right after entering state 23.
     */
    private int returnState;
    /**
     * Text of the dialogs of state 14, the purchase alert and the address overlay. Each
     * sub-state's entry sets it before the screen is drawn.
     */
    private String statusText;
    /**
     * Horizontal inset of the menu and alert views. Loading sets it to a twelfth of the width, and
     * opening menu 34 changes it to 5.
     */
    private static int margin;
    /**
     * Inner area of the panel, 6 pixels below the sprite's top and 5 above its bottom. Views
     * placed at panelTop are sized panelBottom - panelTop.
     */
    private static int panelTop;
    private static int panelBottom;
    /**
     * Height of infoView, four fifths of the screen.
     */
    private static int infoHeight;
    /**
     * Carousel centre passed to MenuView.setCenter. openMenu recomputes it for menus 31 and 61,
     * and the other carousels reuse it.
     */
    private static int menuX;
    private static int menuY;
    /**
     * Gap between carousel icons. It is also added below the icon's centre to get menuY.
     */
    private static int menuSpacing;
    /**
     * Top edge of the framed carousel icon that drawMenuFrame outlines. Loading computes it, and
     * iconLeft and iconSize come from openMenu.
     */
    private static int iconTop;
    private static int iconLeft;
    private int iconSize;
    /**
     * Rescaled at load to 12 pixels per 320 pixels of screen height.
     */
    private int arrowBarHeight = 12;
    /**
     * Height of the menu view while racing, two thirds of the screen. Entering state 18 resizes
     * menuView to it, and leaving restores the panel height.
     */
    private static int raceMenuHeight;
    /**
     * Height of the gradient header drawn over the race menu, equal to headerHeight after loading.
     */
    private static int raceHeaderHeight;
    /**
     * True when the store was empty at start. It selects the first-run path in update's state 12
     * and in loading.
     */
    private boolean newGame;
    /**
     * True from opening the race menu until the next race start or resume. While true, touches in
     * the race state go to the menu or the garage, not to the race.
     */
    private boolean raceMenuOpen;
    /**
     * Platform services that create the resource loader, the store and the music player.
     */
    private com.lannolor.agave.Services services;
    /**
     * Created on entering state 12. The state 2 handlers check it for null because they can run
     * before that.
     */
    private com.lannolor.agave.MusicPlayer music;
    /**
     * Store named "dthrace". Its numbered slots hold the saved game, as laid out in saveAll.
     */
    private com.lannolor.agave.SaveStore saveStore;
    private com.lannolor.agave.ResourceLoader resourceLoader;
    /**
     * Track last requested. It stays -1 until a race or menu track is chosen, and the exit phase
     * of state 2 replays it.
     */
    private int musicTrack;
    private Sprite titleSprite;
    /**
     * Selects and deselects the sprite set of each screen group for enter and leave.
     */
    private SpriteSetLoader spriteSets;
    /**
     * Static speed value measured from the splash timing and readable by other classes.
     */
    public static int ticksPerSecond;
    /**
     * Holds the tick count when the splash starts, then the number of ticks that passed by the
     * time it ends.
     */
    private long benchmarkStart;
    /**
     * Refusals of the offer in state 201 since it was last accepted, or since two refusals last
     * reset it.
     */
    private int declineCount;
    /**
     * Starts at Integer.MAX_VALUE. State 201 can appear only once the counter is down to zero or
     * below, and the only other value this class assigns is 3, after two refusals.
     */
    private int offerCountdown = Integer.MAX_VALUE;
    /**
     * Menu controller on the server side. It receives the language, player name, purchases and
     * portal input, and it calls back into the show methods and onPortalClosed.
     */
    MenuController serverLink;
    /**
     * Buttons of the current portal view. paintPortal draws one nav frame for each id, and
     * hasAction decides which key reports are sent.
     */
    private ActionButton[] actions;
    /**
     * True while showDialog's text covers the portal view. Keys and drags then go to dialogView,
     * and touches on the list band are ignored.
     */
    private boolean dialogShown;
    private ListView dialogView;
    /**
     * List used by the portal's list, text, table and phone views. It is created on entering state
     * 26.
     */
    private ListView portalList;
    private int portalListWidth;
    /**
     * Portal title wrapped to the width left beside the logo. Each line is drawn at the top left,
     * one font height plus 1 below the last.
     */
    private String[] headerLines;
    /**
     * Optional flags from the server, one per icon. A set flag draws a check mark on that icon.
     */
    private boolean[] itemMarks;
    private Sprite checkmarkSprite;
    /**
     * Full-brightness images drawn for the selected cell, with itemImagesDim holding the halved
     * copies drawn for the others. Both are rebuilt only when the icon ids change.
     */
    private Image[] itemImages;
    private Image[] itemImagesDim;
    /**
     * Icon ids the current images were built from, compared on the next showIconGrid call.
     */
    private int[] itemIconIds;
    /**
     * Decoded picture of the text view, drawn above the list. The list is pushed down by the
     * picture's height plus 12.
     */
    private Image pictureImage;
    /**
     * Portal header logo, created on entering state 26. Every show method reads its width when a
     * title is given, so those calls need the portal state.
     */
    private Sprite logoSprite;
    /**
     * Button sprite of the portal. Its frame picks the button image, and its height also sets the
     * bottom touch strip.
     */
    private Sprite navSprite;
    /**
     * Progress popup of view 7. paintPortal moves its knob on every paint.
     */
    private ProgressBar popupLabel;
    /**
     * Labels of the grid icons. The label of the selected icon is drawn at the bottom.
     */
    private String[] itemTexts;
    /**
     * Count of waiting rewards, copied to slot 15 on every change.
     */
    private int pendingRewards;
    /**
     * Native form of the form and phone views. commandAction receives its commands.
     */
    private Form form;
    private TextField emailField;
    private TextField textField;
    private TextField passwordField;
    private TextField phoneField;
    private ChoiceGroup optionGroup;
    /**
     * Keys under which typed values are sent: one for the phone view, four for the form view.
     */
    private String[] inputKeys;
    /**
     * Icon grid layout, computed in showIconGrid from the size of the first icon.
     */
    private int columns;
    private int rows;
    private int cellWidth;
    private int cellHeight;
    /**
     * Index of the highlighted grid icon, moved by keys and presses.
     */
    private int selectedCell;
    /**
     * Portal list layout. listTop lies below the logo and one text line, footerHeight covers the
     * buttons, and listHeight is what is left between them.
     */
    private int listTop;
    private int listHeight;
    private int footerHeight;
    /**
     * Portal view kind set by the show methods: 0 icon grid, 1 list, 3 form, 4 text, 5 table, 6
     * phone number, 7 popup. Keys, touches and paintPortal branch on it.
     */
    private int viewMode;
    /**
     * Flags sent with onSelect, one per grid icon or list row. It is null in views that send no
     * selection.
     */
    private boolean[] selections;
    /**
     * Maps a server icon id (0 to 11) to a sprite index used by showIconGrid.
     */
    private int[] iconSpriteIds = {7, 8, 10, 5, 6, 3, 9, 11, 14, 12, 13, 4};
    /**
     * Extra touch margin in pixels around the soft keys and the portal's bottom buttons.
     */
    private static int cornerMargin;
    /**
     * Raised once on every press, with releaseCount and dragCount raised on the other two pointer
     * event types.
     */
    private int pressCount;
    private int releaseCount;
    private int dragCount;
    /**
     * Param of the last entry into state 30. With 0, key 89 goes back to setup; with any other
     * value it opens the shop.
     */
    private int resultKind;
    /**
     * True while the name prompt is open. showPauseMenu checks it.
     */
    private boolean nameDialogOpen;

    static {
        iconTop = 86;
        // ticksPerSecond keeps this value until the splash has been timed. iconTop keeps its value
        // until the loading step recomputes it from the screen height.
        ticksPerSecond = 12;
        // Every soft key hit test widens the key image by this many pixels.
        cornerMargin = 10;
    }

    /**
     * Sets up the sprite tables, resources and store, takes the saved language or 7 on a first
     * run, registers eight languages, and loads texts, soft keys and fonts. The game objects
     * themselves are created later, on entering and leaving state 12.
     */
    public GameEngine() {
        super(11);
        setSpriteData(SpriteTable.spriteNames, SpriteTable.spriteSizes, SpriteTable.groupCounts, SpriteTable.emptyInts);
        setResourcePath("com/lannolor/deathrace");
        // An empty string, so the dialogs have text before any sub-state sets it.
        statusText = new String();
        raceMenuOpen = false;
        // -1 means no track has been chosen yet.
        musicTrack = -1;
        // Three entries each. The loader reads exactly three of each from fixed character
        // positions in slot 9.
        carBonuses = new int[3];
        weaponBonuses = new int[3];
        services = com.lannolor.agave.Platform.getServices();
        resourceLoader = services.createResourceLoader();
        BitmapFont.setLoader(resourceLoader);
        Images.setLoader(resourceLoader);
        // The store is opened before the isEmpty test below, which decides whether this is a first
        // run.
        saveStore = services.openStore("dthrace");
        spriteSets = new SpriteSetLoader();
        // An empty store means a first run. It gets language 7 and newGame, and the startup state
        // then runs resetGame and saveAll. Otherwise slot 0 holds the saved language.
        if (saveStore.isEmpty()) {
            newGame = true;
            language = 7;
        } else {
            newGame = false;
            language = saveStore.getInt(0);
        }
        // register the available languages and count them
        languageCount = 0;
        setDefaultLanguageCodes(new int[]{103});
        // languageCount must rise once for each addLanguage. It ends at 8 here. update() and the
        // settings menus offer a language choice only when it is above 1.
        languageCount++;
        addLanguage(7);
        setLanguageCodes(7, new int[]{103});
        languageCount++;
        addLanguage(1);
        setLanguageCodes(1, new int[]{138});
        languageCount++;
        addLanguage(9);
        setLanguageCodes(9, new int[]{128});
        languageCount++;
        addLanguage(5);
        setLanguageCodes(5, new int[]{137});
        languageCount++;
        addLanguage(14);
        setLanguageCodes(14, new int[]{137});
        languageCount++;
        addLanguage(4);
        setLanguageCodes(4, new int[]{136});
        languageCount++;
        addLanguage(8);
        setLanguageCodes(8, new int[]{103});
        languageCount++;
        addLanguage(11);
        setLanguageCodes(11, new int[]{103});
        finishLanguages();
        // Texts are loaded for the language chosen above, before the soft keys and fonts that
        // follow.
        loadTexts("com/lannolor/deathrace", resourceLoader);
        softKeys = com.lannolor.agave.Engine.loadSoftKeys(94);
        // Font image 0 with the per-language fonts. The load call then selects the glyphs of the
        // current language.
        bitmapFont = BitmapFont.create(getFontImage(0), getLanguageFonts(0), -1);
        bitmapFont.load(language);
        int[] fontStyle = {0, 0, 8};
        // Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        mainFont = Font.getFont(fontStyle[0], fontStyle[1], fontStyle[2]);
        init(0);
    }

    /**
     * Loads the sprites of a screen group. 15 is the shared menu sprites kept in static fields, 17
     * the menu, shop, setup and high score resources, and 18 the race and garage. Groups 17 and 18
     * are released again by leave.
     */
    private void enter(int group, int region, int raceType) {
        SpriteSetLoader.resetResources();
        switch (group) {
            case 15:
                {
                    // Group 15 selects its sprite set and creates the shared sprites at once. It
                    // is entered only during loading and never left.
                    spriteSets.selectSprites(group, region, raceType);
                    (arrowSprite = createSprite(148)).setFrame(1);
                    (arrowSpriteAlt = createSprite(148)).setFrame(0);
                    (backdrop = createSprite(23)).setPosition(0, 0);
                    (panelSprite = createSprite(41)).setPosition(0, panelY);
                    // These statics are painted by other screens through drawBackdrop, drawPanel
                    // and the public fields, so they must exist before any menu is drawn.
                    buttonSprite = createSprite(101);
                    bannerSprite = createSprite(130);
                    priceCoinSprite = createSprite(147);
                    signSprite = createSprite(143);
                    gridTile = createSprite(67);
                    return;
                }
            case 17:
                {
                    SpriteSetLoader.loadId(59);
                    SpriteSetLoader.loadId(54);
                    SpriteSetLoader.loadId(50);
                    spriteSets.selectSprites(group, region, raceType);
                    // Group 17 needs race, shopMenu, raceSetup and highScoreScreen. It is first
                    // entered when the title state is left, after loading has built all of them.
                    Car[] cars = race.getCars();
                    // Every car is loaded for the shop. leave keeps only the chosen one.
                    for (int k = 0; k < cars.length; k++) {
                        cars[k].loadSprites(17);
                    }
                    createSprite(70);
                    shopMenu.loadSprites();
                    raceSetup.loadIcons();
                    highScoreScreen.loadSprites();
                    MenuView.loadSprites(17);
                    return;
                }
            case 18:
                // Group 18 loads the race's resources and shows the garage together, and leave(18)
                // undoes both.
                spriteSets.selectSprites(group, region, raceType);
                race.loadResources();
                garage.show();
                MenuView.loadSprites(18);
                break;
            default:
                break;
        }
    }

    /**
     * Frees what enter loaded for a group: the sprite set is deselected first, then each group
     * releases its own parts. Only groups 17 and 18 are ever left, so the shared statics of group
     * 15 stay valid.
     */
    private void leave(int group, int region, int raceType) {
        spriteSets.deselectSprites(group, region, raceType);
        switch (group) {
            case 17:
                {
                    Car[] cars = race.getCars();
                    // Read before the loop, so the car chosen in the shop keeps its sprites.
                    int selectedCar = shopMenu.getSelectedSlot();
                    for (int k = 0; k < cars.length; k++) {
                        // The car picked in the shop stays loaded because the race entered next
                        // uses it.
                        if (k != selectedCar) {
                            cars[k].unloadSprites(17);
                        }
                    }
                    // Row 0 of resultView is dropped here. State 30 rebuilds rows 0 and 1 every
                    // time it opens.
                    resultView.getRows()[0] = null;
                    shopMenu.unloadSprites();
                    raceSetup.unloadIcons();
                    highScoreScreen.unloadSprites();
                    MenuView.unloadSprites(17);
                    return;
                }
            case 18:
                race.unloadResources();
                garage.hide();
                MenuView.unloadSprites(18);
                break;
            default:
                break;
        }
    }

    /**
     * Static access to the engine's sprite creation for other classes.
     */
    public static Sprite loadSprite(int id) {
        return createSprite(id);
    }

    /**
     * Static access to the engine's object lists for other classes.
     */
    public static ObjectList loadList(String list, String type) {
        return openList(list, type);
    }

    /** Applies the current language to fonts, server link and all screens. */
    private void applyLanguage() {
        // Glyphs come first. The server link, garage, setup, shop and weapon panel are refreshed
        // next. Every caller loads the new texts before calling this.
        bitmapFont.load(language);
        // A failure is only logged, so the screens below are still refreshed.
        try {
            serverLink.setLanguage(getLanguageCode(language));
        } catch (Exception e) {
            e.printStackTrace();
        }
        garage.loadItemText();
        raceSetup.fillTrackNames();
        shopMenu.initNames();
        WeaponPanel.loadTexts();
        // Rebuilt so that the name prompt's texts follow the new language.
        nameDialog = new InputForm("", texts[96], texts[227], texts[139]);
    }

    /**
     * Audio callback. Key 1 replays the player's current track, keys 2 and 3 open the pause
     * overlay, and other keys are ignored.
     */
    public final void audioDeviceChanged(int key) {
        if (key == 1) {
            music.play(music.getTrack(), -1, true);
            return;
        }
        if (key == 2) {
            showPauseMenu();
            return;
        }
        if (key == 3) {
            showPauseMenu();
        }
    }

    public final void setPaused(boolean paused) {
        // Pausing shows overlay 2 if it is not already up, then overlay 3. A second pause while
        // overlay 3 is up does nothing. Resuming hides only overlay 3.
        if (paused) {
            if (getOverlay() != 3) {
                if (getOverlay() != 2) {
                    showOverlay(2, -1);
                }
                showOverlay(3, -1);
                return;
            }
        } else if (getOverlay() == 3) {
            hideOverlay();
        }
    }

    public final void showPauseMenu() {
        // The pause menu is not opened over either overlay, before loading is ready, in the
        // startup states 11 and 12, during name entry, or while in or entering the portal state
        // 26.
        if (getOverlay() != 2 && getOverlay() != 3 && isReady() && getState() != 11 && getState() != 12
                && getState() != 28 && !nameDialogOpen && getState() != 26 && getNextState() != 26) {
            showOverlay(2, -1);
        }
    }

    /**
     * Purchase callback. It shows the result alert as state 21 with sub-state 104, then lets the
     * screen named by returnState react. A retry purchase (200) needs nothing here, because key 89
     * in state 21 shows its race result later.
     */
    public final void onPurchaseResult(int result) {
        boolean success;
        // Only 1 counts as success. Every other value is treated as failure.
        if (success = result == 1) {
            statusText = texts[167];
        } else {
            statusText = texts[168];
        }
        // statusText must be set first, because entering sub-state 104 copies it into alertView.
        changeState(21, 104, 0, false);
        // returnState sends the outcome to the screen that started the purchase.
        switch (returnState) {
            case 27:
                raceSetup.showCost(success);
                return;
            case 29:
                shopMenu.showPrompt(success);
                return;
            case 73:
                garage.checkBalance(success);
                return;
            case 200:
                break;
            default:
                break;
        }
    }

    /**
     * Overlay 22 with sub-state 125 copies statusText into alertView, so the text is built before
     * the overlay is shown.
     */
    public final void showAddress(String address, String details) {
        statusText = new StringBuffer().append("Addres: ").append(address).append(". ").append(details).toString();
        showOverlay(22, 125);
    }

    public final void onServerStatus(int code, String message) {}

    public final void onDownloadProgress(int done, int total) {}

    /**
     * Decides where a race leads. It shows the offer 201 when due, otherwise the result screen 30
     * or race setup 27.
     */
    private void showRaceResult() {
        // finished is 0 when the race is not completed and either it was practice or the position
        // is below 3. In every other case it is 1.
        int finished = !race.isCompleted() && (race.isPractice() || race.getPosition() < 3) ? 0 : 1;
        // The retry offer (state 201) appears only when offerCountdown has reached zero or below,
        // the race was not finished in the sense above and something was collected. Every other
        // result decrements the counter.
        if (offerCountdown <= 0 && finished == 0 && race.getCollected() != 0) {
            if (getState() == 18) {
                changeState(201, -1, 1, true);
                return;
            }
            changeState(201, -1, 1, false);
            return;
        }
        offerCountdown--;
        if (race.isCompleted()) {
            changeState(30, -1, 0, true);
            // A completed race pays 100 coins, after the switch to the result screen with kind 0.
            ShopMenu.setCoins(ShopMenu.coinsValue() + 100, true);
            return;
        }
        if (!race.isPractice() && race.getPosition() >= 3) {
            // Param 1 becomes resultKind 1, so key 89 on the result screen opens the shop.
            changeState(30, -1, 1, true);
            return;
        }
        if (race.isSeasonFinished()) {
            // Param 2 makes setup select the race's current track, while param 1 keeps setup's own
            // selection.
            changeState(27, -1, 2, true);
            return;
        }
        changeState(27, -1, 1, true);
    }

    /**
     * Same routing as the end of showRaceResult, used once the offer in state 201 has been
     * answered. offerCountdown is therefore not counted down again.
     */
    private void showRaceResultWithoutOffer() {
        if (race.isCompleted()) {
            changeState(30, -1, 0, false);
            ShopMenu.setCoins(ShopMenu.coinsValue() + 100, true);
            return;
        }
        if (!race.isPractice() && race.getPosition() >= 3) {
            changeState(30, -1, 1, false);
            return;
        }
        if (race.isSeasonFinished()) {
            changeState(27, -1, 2, true);
            return;
        }
        changeState(27, -1, 1, true);
    }

    public final void setTimeout(long timeout) {
        Math.max(1L, timeout);
    }

    /**
     * Title for a menu id, drawn in the header and passed in when menus are built. Ids 48 and 64
     * are the music items and read the player's state on each call. Unknown ids give null.
     */
    protected final String getMenuTitle(int id) {
        switch (id) {
            case 31:
                return texts[12];
            case 32:
                return texts[0];
            case 33:
                return texts[1];
            case 34:
                return texts[5];
            case 35:
                return texts[6];
            case 36:
                return texts[33];
            case 37:
                return texts[48];
            case 38:
                return texts[32];
            case 39:
                return texts[47];
            case 40:
                return texts[48];
            case 41:
                return texts[283];
            case 42:
                return texts[286];
            case 43:
                return texts[50];
            case 44:
                return texts[14];
            case 45:
                return texts[7];
            case 46:
                return texts[13];
            case 47:
                return texts[4];
            case 48:
                return new StringBuffer().append(texts[3]).append(" ").append(music.isEnabled() ? texts[16] : texts[17]).toString();
            case 50:
                return texts[335];
            case 51:
                return texts[225];
            case 61:
                return texts[15];
            case 62:
                return texts[10];
            case 63:
                return texts[11];
            case 64:
                return new StringBuffer().append(texts[3]).append(" ").append(music.isEnabled() ? texts[16] : texts[17]).toString();
            case 65:
                return texts[12];
            case 66:
                return texts[14];
            case 68:
                return texts[4];
            case 69:
                return texts[148];
            default:
                return null;
        }
    }

    /**
     * Rebuilds menuView for a menu id: carousels get ToggleItems from an icon table, text pages
     * get a panel layout, and the language lists get a plain list. It sets only currentMenu and
     * the view; state changes are left to the callers.
     */
    private void openMenu(int menu) {
        int previousMenu = this.currentMenu;
        // Reopening the menu already shown returns at once, so none of the layout below runs
        // twice.
        if (this.currentMenu == menu) {
            return;
        }
        this.currentMenu = menu;
        switch (menu) {
            case 31:
                {
                    // Each group of four is the 1, frame, 2, frame form that setFrames takes in
                    // onResetEvent, giving one item's two frames.
                    int[] icons = {1, 0, 2, 0, 1, 3, 2, 3, 1, 8, 2, 8, 1, 4, 2, 4, 1, 5, 2, 5, 1, 20, 2, 17, 1, 9, 2, 9};
                    ToggleItem[] items = new ToggleItem[getMenuLabels(menu).length];
                    // Each item takes four consecutive values from icons. items is sized by the
                    // menu's labels, so the table needs one group per label (seven here).
                    for (int k = 0; k < icons.length / 4; k++) {
                        // k << 2 is k * 4, the start of item k's group. Example: item 2 reads
                        // icons[8] to icons[11], which are 1, 8, 2 and 8.
                        items[k] = new ToggleItem(icons[k << 2], icons[(k << 2) + 1], icons[(k << 2) + 2], icons[(k << 2) + 3],
                                100);
                    }
                    ((MenuView) menuView).setIcons(items, menuSpacing, getMenuLabels(menu), getMenuTitle(menu), 1, mainFont, bitmapFont);
                    // Coming back from the race setup or a race starts at the first item.
                    // Otherwise the previous sub-state's index is restored below.
                    if (getPreviousState() == 27 || getPreviousState() == 18) {
                        menuView.reset();
                    }
                    // Carousel geometry follows the selected icon's size. Example: centerX 120,
                    // iconSize 40, iconTop 86 and spacing 85 give iconLeft 100 and menuY 86 + 20 +
                    // 85 = 191.
                    iconSize = ((ToggleItem) menuView.getRows()[menuView.getSelectedIndex()].getCell(0)).getAlternateHeight();
                    iconLeft = centerX - iconSize / 2;
                    menuX = centerX;
                    menuY = iconTop + iconSize / 2 + menuSpacing;
                    ((MenuView) menuView).setCenter(menuX, menuY);
                    // Any previous sub-state other than -1 goes through restoreMenuIndex, and the
                    // returned index is selected.
                    if (getPreviousSubState() != -1) {
                        menuView.select(restoreMenuIndex(getPreviousSubState()));
                        return;
                    }
                    break;
                }
            case 32:
                {
                    // Two groups for the two items of defineMenu(32, {41, 42}).
                    int[] icons = {1, 1, 2, 1, 1, 11, 2, 11};
                    ToggleItem[] items = new ToggleItem[getMenuLabels(menu).length];
                    for (int k = 0; k < icons.length / 4; k++) {
                        items[k] = new ToggleItem(icons[k << 2], icons[(k << 2) + 1], icons[(k << 2) + 2], icons[(k << 2) + 3],
                                100);
                    }
                    ((MenuView) menuView).setIcons(items, menuSpacing, getMenuLabels(menu), getMenuTitle(menu), 1, mainFont, bitmapFont);
                    // Coming back from name entry (28) starts at the first item.
                    if (getPreviousState() == 28) {
                        menuView.reset();
                    }
                    ((MenuView) menuView).setCenter(menuX, menuY);
                    return;
                }
            case 33:
                ((MenuView) menuView).setAnimated(false);
                panelSprite.setPosition(0, panelY);
                highScoreScreen.showTab(0);
                return;
            case 34:
                {
                    int[] icons = {1, 7, 2, 7, 1, 19, 2, 16, 1, 6, 2, 6};
                    ToggleItem[] items = new ToggleItem[getMenuLabels(menu).length];
                    for (int k = 0; k < icons.length / 4; k++) {
                        items[k] = new ToggleItem(icons[k << 2], icons[(k << 2) + 1], icons[(k << 2) + 2], icons[(k << 2) + 3],
                                100);
                    }
                    ((MenuView) menuView).setIcons(items, menuSpacing, getMenuLabels(menu), getMenuTitle(menu), 1, mainFont, bitmapFont);
                    // These indices follow defineMenu(34, {38, 36, 35}): 36 is at index 1 and 35
                    // at index 2.
                    if (previousMenu == 35) {
                        menuView.select(2);
                    }
                    if (previousMenu == 36) {
                        menuView.select(1);
                    }
                    // From here on margin stays 5. The text screens 35, 36 and 38 and every later
                    // layout that reads margin use it.
                    margin = 5;
                    ((MenuView) menuView).setCenter(menuX, menuY);
                    return;
                }
            case 35:
                panelSprite.setPosition(0, panelY);
                ((MenuView) menuView).setAnimated(false);
                // Text pages take the panel's inner height. The about page is 2 pixels narrower
                // than the pages 36 and 38.
                menuView.setSize(width - 7 - margin - 2, panelBottom - panelTop);
                ListView.highlightColor = -10724001;
                // The version is put into texts[34] before the text is handed to the view.
                updateVersionText();
                menuView.setText(texts[34], getMenuTitle(menu), 1, mainFont, bitmapFont, 65);
                menuView.setFooter(null);
                menuView.setColors(-1, -1);
                break;
            case 36:
                {
                    panelSprite.setPosition(0, panelY);
                    ((MenuView) menuView).setAnimated(false);
                    menuView.setSize(width - 7 - margin, panelBottom - panelTop);
                    ListView.highlightColor = -10724001;
                    String credits = new StringBuffer().append(texts[252]).append("\n\n").append(texts[116]).toString();
                    menuView.setText(credits, getMenuTitle(menu), 1, mainFont, bitmapFont, 65);
                    menuView.setHeader("", 1, mainFont, bitmapFont, 65);
                    menuView.setColors(-1, -1);
                    menuView.setFooter(null);
                    menuView.setLayout(2);
                    return;
                }
            case 37:
                // Menu 37 shows a single text item.
                menuView.setItems(new String[]{texts[49]}, getMenuTitle(menu), 1, mainFont, bitmapFont, 68);
                return;
            case 38:
                panelSprite.setPosition(0, panelY);
                ((MenuView) menuView).setAnimated(false);
                menuView.setSize(width - 7 - margin, panelBottom - panelTop);
                ListView.highlightColor = -10724001;
                menuView.setText(texts[257], getMenuTitle(menu), 1, mainFont, bitmapFont, 65);
                menuView.setHeader("", 1, mainFont, bitmapFont, 65);
                menuView.setColors(-1, -1);
                menuView.setFooter(null);
                menuView.setLayout(2);
                return;
            case 44:
                {
                    // The music item shows frames 16 and 13 when music is on and 17 and 14 when it
                    // is off. These are the same pairs the toggle in keyEvent sets.
                    int musicIcon = music.isEnabled() ? 16 : 17;
                    int musicIconSelected = music.isEnabled() ? 13 : 14;
                    int[] icons = {1, 11, 2, 11, 1, musicIcon, 2, musicIconSelected, 1, 18, 2, 15};
                    ToggleItem[] items = new ToggleItem[getMenuLabels(menu).length];
                    for (int k = 0; k < icons.length / 4; k++) {
                        items[k] = new ToggleItem(icons[k << 2], icons[(k << 2) + 1], icons[(k << 2) + 2], icons[(k << 2) + 3],
                                100);
                    }
                    ((MenuView) menuView).setIcons(items, menuSpacing, getMenuLabels(menu), getMenuTitle(menu), 1, mainFont, bitmapFont);
                    // 47 is at index 2 of menu 44 when the language item exists.
                    if (getPreviousSubState() == 47) {
                        menuView.select(2);
                    }
                    ((MenuView) menuView).setCenter(menuX, menuY);
                    return;
                }
            case 47:
                {
                    // The language lists 47 and 68 both show getLanguageNames in the same plain
                    // style. Confirming reads getSelectedText as the language to load.
                    String[] languages = getLanguageNames();
                    ((MenuView) menuView).setAnimated(false);
                    menuView.setBackgroundColor(-8355712);
                    ListView.highlightColor = -10724001;
                    menuView.setItems(languages, null, 1, mainFont, bitmapFont, 65);
                    menuView.setFooter(null);
                    menuView.setColors(-1, -1);
                    return;
                }
            case 61:
                {
                    // Five groups for the five race menu items 62, 63, 69, 66 and 65.
                    int[] icons = {1, 2, 2, 2, 1, 11, 2, 11, 1, 21, 2, 18, 1, 4, 2, 4, 1, 10, 2, 10};
                    ToggleItem[] items = new ToggleItem[getMenuLabels(menu).length];
                    for (int k = 0; k < icons.length / 4; k++) {
                        items[k] = new ToggleItem(icons[k << 2], icons[(k << 2) + 1], icons[(k << 2) + 2], icons[(k << 2) + 3],
                                100);
                    }
                    ((MenuView) menuView).setIcons(items, menuSpacing, getMenuLabels(menu), getMenuTitle(menu), 1, mainFont, bitmapFont);
                    // 66 is at index 3 of menu 61.
                    if (previousMenu == 66) {
                        menuView.select(3);
                    }
                    // The race menu recomputes the carousel geometry the same way menu 31 does,
                    // because entering the race resizes the view.
                    iconSize = ((ToggleItem) menuView.getRows()[menuView.getSelectedIndex()].getCell(0)).getAlternateHeight();
                    iconLeft = centerX - iconSize / 2;
                    menuX = centerX;
                    menuY = iconTop + iconSize / 2 + menuSpacing;
                    ((MenuView) menuView).setCenter(menuX, menuY);
                    return;
                }
            case 66:
                {
                    // Same music frame pairs as menu 44, because the music item heads menu 66 too.
                    int musicIcon = music.isEnabled() ? 16 : 17;
                    int musicIconSelected = music.isEnabled() ? 13 : 14;
                    int[] icons = {1, musicIcon, 2, musicIconSelected, 1, 18, 2, 15};
                    ToggleItem[] items = new ToggleItem[getMenuLabels(menu).length];
                    for (int k = 0; k < icons.length / 4; k++) {
                        items[k] = new ToggleItem(icons[k << 2], icons[(k << 2) + 1], icons[(k << 2) + 2], icons[(k << 2) + 3],
                                100);
                    }
                    ((MenuView) menuView).setIcons(items, menuSpacing, getMenuLabels(menu), getMenuTitle(menu), 1, mainFont, bitmapFont);
                    // 68 is at index 1 of menu 66.
                    if (previousMenu == 68) {
                        menuView.select(1);
                    }
                    ((MenuView) menuView).setCenter(menuX, menuY);
                    return;
                }
            case 68:
                {
                    String[] languages = getLanguageNames();
                    ((MenuView) menuView).setAnimated(false);
                    menuView.setBackgroundColor(-8355712);
                    ListView.highlightColor = -10724001;
                    menuView.setItems(languages, null, 1, mainFont, bitmapFont, 65);
                    menuView.setFooter(null);
                    menuView.setColors(-1, -1);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Clears the three track unlocks, so saveTrackUnlocks then writes three characters.
     */
    private void resetTrackUnlocks() {
        race.setTrackUnlocks(new boolean[3]);
    }

    /**
     * Clears both bonus arrays and the medal data in memory; the save methods write them out.
     */
    private void resetUpgrades() {
        carBonuses = new int[]{0, 0, 0};
        weaponBonuses = new int[]{0, 0, 0};
        // 15 upgrade levels with three states each, matching the stride saveUpgrades and the
        // loader use.
        int[] levels = new int[15];
        int[] states = new int[45];
        race.setWonKinds(levels);
        race.setMedals(states);
    }

    /**
     * Fifteen won-map flags, the count saveWonMaps writes and the loader reads.
     */
    private void resetWonMaps() {
        race.setWonMaps(new boolean[15]);
    }

    private void resetCars() {
        Race.resetCars(race.getCars());
    }

    private void resetGame() {
        // The language goes back to 7, and the texts are reloaded before applyLanguage so the
        // screens pick them up. Both callers follow this with saveAll.
        language = 7;
        loadTexts(7, "com/lannolor/deathrace", resourceLoader);
        applyLanguage();
        playerName = "";
        // Scores, coins, cars, shop levels, unlocks, upgrades and maps are reset in memory only.
        // Nothing reaches the store until the caller's saveAll.
        highScoreScreen.resetScores();
        ShopMenu.setCoins(0, false);
        resetCars();
        shopMenu.initLevels();
        resetTrackUnlocks();
        resetUpgrades();
        resetWonMaps();
    }

    private void saveAll() {
        // Slot layout: 0 language, 1 player name, 6 coins, 7 shop data, 8 track unlocks, 9
        // upgrades, 10 maps won, 11 to 13 the three cars, 14 reward flag, 15 pending reward
        // count. The startup state reads them back with the same indices. Saving everything writes
        // slot 14 empty, which drops any reward screen still to be shown.
        saveLanguage();
        savePlayerName();
        saveHighScores();
        saveCoins();
        saveShopData();
        saveTrackUnlocks();
        saveUpgrades();
        saveWonMaps();
        saveCars();
        saveStore.put("", 14);
        saveStore.put(String.valueOf(pendingRewards), 15);
    }

    /**
     * Slot 0 holds the language id that the constructor reads back. addProgress advances the
     * shared progress counter that the loading bar shows.
     */
    private void saveLanguage() {
        saveStore.put(language, 0);
        addProgress(1);
    }

    /**
     * Slot 1 is read back during loading, where null becomes an empty name. The name also goes to
     * the server link.
     */
    private void savePlayerName() {
        saveStore.put(playerName, 1);
        serverLink.applyInput(playerName);
    }

    private void saveWonMaps() {
        String flags = "";
        // Always writes exactly 15 characters, '1' for a set flag. The loader reads back 15
        // characters, and resetWonMaps also uses 15, so all three must agree.
        for (int k = 0; k < 15; k++) {
            if (race.getWonMaps()[k]) {
                flags = new StringBuffer().append(flags).append("1").toString();
            } else {
                flags = new StringBuffer().append(flags).append("0").toString();
            }
        }
        // Slot 10, read back during loading with charAt at each of the 15 positions.
        saveStore.put(flags, 10);
        addProgress(1);
    }

    private void saveHighScores() {
        highScoreScreen.save(saveStore);
    }

    /**
     * Slot 6, read back as an int during loading.
     */
    public final void saveCoins() {
        saveStore.put(ShopMenu.coinsValue(), 6);
        addProgress(1);
    }

    /**
     * Slot 7 holds the shop's own text, which loading hands back to shopMenu.load.
     */
    public final void saveShopData() {
        saveStore.put(shopMenu.serialize(), 7);
        addProgress(1);
    }

    /** Stores bonus flags followed by each upgrade level and its three states, comma separated. */
    private void saveUpgrades() {
        // Every value, the last one included, is followed by the separator, because the loader in
        // the startup state finds the end of each field by the next comma. Example: bonuses
        // {1,0,2} and {0,0,0} with a first level 2 whose states are 0,1,0 start as
        // "1,0,2,0,0,0,2,0,1,0,".
        StringBuffer buffer = new StringBuffer();
        String separator = ",";
        for (int k = 0; k < carBonuses.length; k++) {
            buffer.append(carBonuses[k]).append(separator);
        }
        for (int k = 0; k < weaponBonuses.length; k++) {
            buffer.append(weaponBonuses[k]).append(separator);
        }
        int[] levels = race.getWonKinds();
        int[] states = race.getMedals();
        for (int k = 0; k < levels.length; k++) {
            buffer.append(levels[k]).append(separator);
            // Three states are read per level, so the states array must be three times the length
            // of the levels array (45 and 15 after resetUpgrades).
            buffer.append(states[k * 3]).append(separator);
            buffer.append(states[k * 3 + 1]).append(separator);
            buffer.append(states[k * 3 + 2]).append(separator);
        }
        // Slot 9 is parsed field by field during loading.
        saveStore.put(buffer.toString(), 9);
        addProgress(2);
    }

    private void saveTrackUnlocks() {
        String flags = "";
        boolean[] unlocks = race.getTrackUnlocks();
        // One character per unlock flag. The loader sets one flag for each stored character, so
        // the stored text must not be longer than the unlock array (3 after a reset).
        for (int k = 0; k < unlocks.length; k++) {
            flags = new StringBuffer().append(flags).append(unlocks[k] ? "1" : "0").toString();
        }
        // Slot 8, read back one character per flag during loading.
        saveStore.put(flags, 8);
        addProgress(1);
    }

    /**
     * Exactly three cars are written, to slots 11, 12 and 13, the same slots the loader reads.
     */
    private void saveCars() {
        Car[] cars;
        (cars = race.getCars())[0].save(saveStore, 11);
        cars[1].save(saveStore, 12);
        cars[2].save(saveStore, 13);
        addProgress(1);
    }

    /**
     * Writes VERSION over the "[Ver]" placeholder in texts[34].
     */
    public final void updateVersionText() {
        texts[34] = replace(texts[34], "[Ver]", VERSION);
    }

    /**
     * Type 0 goes to pointerPressed. Type 1 is counted in releaseCount and type 2 in dragCount,
     * and each is routed by state. The labelled break leaves all nested switches at once.
     */
    public final void pointerEvent(int x, int y, int type) {
        events: switch (type) {
            case 0:
                pointerPressed(x, y);
                return;
            case 1:
                {
                    releaseCount++;
                    switch (getState()) {
                        case 13:
                        case 17:
                            if (!((MenuView) menuView).isMoving()) {
                                if (menuView.indexAt(y) == menuView.getSelectedIndex()) {
                                    break events;
                                }
                            }
                            break;
                        case 14:
                            break events;
                        case 18:
                            // While driving, the touch belongs to the race. With the race menu or
                            // garage open, it goes to the garage in sub-state 73 and to the menu
                            // otherwise.
                            if (!raceMenuOpen && !garageFromRace) {
                                race.pointerReleased(x, y);
                                break events;
                            }
                            if (getSubState() == 73) {
                                garage.releaseAt(x, y);
                                break events;
                            }
                            menuView.pointerReleased(x, y);
                            break events;
                        case 26:
                            // Only touches inside the list band count, and only while no dialog is
                            // shown.
                            if (!dialogShown && y >= listTop && y <= height - footerHeight) {
                                switch (viewMode) {
                                    case 0:
                                        {
                                            // The touch grid is centred on the screen. Example:
                                            // height 320 with 2 rows of 60 gives gridTop 100, so
                                            // the rows span y 100 to 219. The touched cell is row
                                            // * columns + column.
                                            int gridTop = (height - rows * cellHeight) / 2;
                                            int gridLeft = (width - columns * cellWidth) / 2;
                                            if (y >= gridTop && y < gridTop + rows * cellHeight && x >= gridLeft
                                                    && x < gridLeft + columns * cellWidth) {
                                                int offsetY = y - gridTop;
                                                int column = (x - gridLeft) / cellWidth;
                                                // Dragging onto the cell that is already selected
                                                // counts as a confirm (key 89). Dragging over any
                                                // other cell does not move the selection.
                                                if (offsetY / cellHeight * columns + column == selectedCell) {
                                                    pressKey(89);
                                                }
                                                return;
                                            }
                                            break;
                                        }
                                    case 1:
                                    case 2:
                                        // A touch that ends on the row already selected sends the
                                        // confirm key 91.
                                        if (portalList.indexAt(y) == portalList.getSelectedIndex()) {
                                            keyEvent(91, 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break events;
                            }
                            // Touches in the bottom strip act as the portal buttons: left key 89,
                            // right key 90, the centre key 91 in views 2 and 6, a quarter of the
                            // width 88, and three quarters of the width 86.
                            if (y >= height - navSprite.getHeight() - cornerMargin) {
                                if (isLeftSoftKey(x, y)) {
                                    keyEvent(89, 0);
                                    break events;
                                }
                                if (isRightSoftKey(x, y)) {
                                    keyEvent(90, 0);
                                    break events;
                                }
                                if (x >= centerX - softKeys.getWidth() / 2 - cornerMargin
                                        && x <= centerX + softKeys.getWidth() / 2 + cornerMargin
                                        && y >= height - softKeys.getHeight() - cornerMargin && y <= height
                                        && (viewMode == 2 || viewMode == 6) && !dialogShown) {
                                    keyEvent(91, 0);
                                    break events;
                                }
                                if (x >= width >> 2 && x <= (width >> 2) + navSprite.getWidth()) {
                                    keyEvent(88, 0);
                                    break events;
                                }
                                if (x >= 3 * width >> 2 && x <= (3 * width >> 2) + navSprite.getWidth()) {
                                    keyEvent(86, 0);
                                    break events;
                                }
                            }
                            break;
                        case 27:
                            raceSetup.onPointerReleased(x, y);
                            break;
                        case 29:
                            // In the shop the soft keys are passed with type 1. Any other touch
                            // calls the shop's release.
                            if (isLeftSoftKey(x, y)) {
                                keyEvent(89, 1);
                                break events;
                            }
                            if (isRightSoftKey(x, y)) {
                                keyEvent(90, 1);
                                break events;
                            }
                            shopMenu.release();
                            break events;
                        default:
                            break;
                    }
                    return;
                }
            case 2:
                {
                    dragCount++;
                    switch (getState()) {
                        case 13:
                            menuView.pointerDragged(x, y);
                            return;
                        case 14:
                            return;
                        case 17:
                            // The high score page takes drags itself, and every other menu scrolls
                            // menuView.
                            if (getSubState() == 33) {
                                highScoreScreen.pointerDragged(x, y);
                                return;
                            }
                            menuView.pointerDragged(x, y);
                            return;
                        case 18:
                            if (!raceMenuOpen && !garageFromRace) {
                                race.pointerDragged(x, y);
                                return;
                            }
                            if (getSubState() == 73) {
                                garage.dragAt(x, y);
                                return;
                            }
                            menuView.pointerDragged(x, y);
                            break;
                        case 26:
                            // A shown dialog takes drags before the view below it.
                            if (dialogShown) {
                                dialogView.pointerDragged(x, y);
                                return;
                            }
                            switch (viewMode) {
                                case 0:
                                    // In the grid view a release is handled like a press, so the
                                    // cell under the finger becomes the selected one.
                                    pointerPressed(x, y);
                                    break events;
                                case 1:
                                case 2:
                                case 4:
                                case 5:
                                case 6:
                                    portalList.pointerDragged(x, y);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 29:
                            shopMenu.drag(x, y);
                            return;
                        case 30:
                            resultView.pointerDragged(x, y);
                            return;
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static boolean isLeftSoftKey(int x, int y) {
        // The left key area reaches cornerMargin past the key image to the right but not above it.
        // The right key area also reaches cornerMargin upward. Example: width 240, a 40x20 key and
        // margin 10. The left area covers x 0 to 49 and the lowest 19 rows. The right area covers
        // x 191 to 240 and the lowest 29 rows.
        if (x >= 0 && x < softKeys.getWidth() + cornerMargin && y <= height && y > height - softKeys.getHeight()) {
            return true;
        }
        return false;
    }

    private static boolean isRightSoftKey(int x, int y) {
        if (x > width - softKeys.getWidth() - cornerMargin && x <= width && y <= height
                && y > height - softKeys.getHeight() - cornerMargin) {
            return true;
        }
        return false;
    }

    /**
     * Open overlays take the touch first, then the current state decides. On most screens the soft
     * key areas become keys 89 and 90.
     */
    private void pointerPressed(int x, int y) {
        pressCount++;
        switch (getOverlay()) {
            case 2:
                // On the pause overlay only the left key reacts, and 89 closes it.
                if (isLeftSoftKey(x, y)) {
                    keyEvent(89, 0);
                }
                return;
            case 22:
                if (isLeftSoftKey(x, y)) {
                    keyEvent(89, 0);
                    return;
                }
                // Other touches on the address overlay go to alertView.
                alertView.pointerPressed(x, y);
                return;
            default:
                switch (getState()) {
                    case 13:
                    case 17:
                        // Touching the left key or the selected carousel icon confirms with 89.
                        // The right key sends 90, and anything else goes to the high score page or
                        // to the menu.
                        if (!isLeftSoftKey(x, y) && !((MenuView) menuView).isSelectedIconHit(x, y)) {
                            if (isRightSoftKey(x, y)) {
                                keyEvent(90, 0);
                                return;
                            }
                            if (getSubState() == 33) {
                                highScoreScreen.pointerPressed(x, y);
                                return;
                            }
                            menuView.pointerPressed(x, y);
                            return;
                        }
                        keyEvent(89, 0);
                        return;
                    case 14:
                        // The dialogs of state 14 react only to the two soft keys.
                        if (isLeftSoftKey(x, y)) {
                            keyEvent(89, 0);
                            return;
                        }
                        if (isRightSoftKey(x, y)) {
                            keyEvent(90, 0);
                            return;
                        }
                        break;
                    case 16:
                        // Any touch on the title screen sends 89, which keyEvent turns into the
                        // portal state 26.
                        keyEvent(89, 0);
                        return;
                    case 18:
                        if (!raceMenuOpen && !garageFromRace && !race.isShowingResults()) {
                            // soft keys sit above the race control panel while driving
                            if (x >= 0 && x < softKeys.getWidth() + cornerMargin && y <= height - 70 - 10
                                    && y > height - softKeys.getHeight() - 70 - cornerMargin - 10) {
                                keyEvent(89, 0);
                                return;
                            }
                            if (x > width - softKeys.getWidth() - cornerMargin && x <= width && y <= height - 70 - 10
                                    && y > height - softKeys.getHeight() - cornerMargin - 70 - 10) {
                                keyEvent(90, 0);
                                return;
                            }
                            // The pause button is tested after the two soft keys, so a touch where
                            // they overlap goes to the soft key.
                            if (race.isPauseHit(x, y)) {
                                keyEvent(89, 0);
                                return;
                            }
                            race.pointerPressed(x, y);
                            return;
                        }
                        // While results show, a hit on the selected icon no longer confirms, so
                        // the touch reaches the race. In the garage the touch also goes to the
                        // garage rather than to the icon.
                        if (!isLeftSoftKey(x, y) && (getSubState() == 73 || !((MenuView) menuView).isSelectedIconHit(x, y)
                                || race.isShowingResults())) {
                            if (isRightSoftKey(x, y)) {
                                keyEvent(90, 0);
                                return;
                            }
                            if (race.isShowingResults()) {
                                race.pointerPressed(x, y);
                                return;
                            }
                            if (getSubState() == 73) {
                                garage.pressAt(x, y);
                                return;
                            }
                            menuView.pointerPressed(x, y);
                            break;
                        }
                        keyEvent(89, 0);
                        return;
                    case 21:
                        // The purchase alert is closed only by the left key.
                        if (isLeftSoftKey(x, y)) {
                            keyEvent(89, 0);
                            return;
                        }
                        break;
                    case 26:
                        switch (viewMode) {
                            case 0:
                                {
                                    int gridTop = (height - rows * cellHeight) / 2;
                                    int gridLeft = (width - columns * cellWidth) / 2;
                                    if (y >= gridTop && y < gridTop + rows * cellHeight && x >= gridLeft
                                            && x < gridLeft + columns * cellWidth) {
                                        int offsetY = y - gridTop;
                                        int column = (x - gridLeft) / cellWidth;
                                        int row;
                                        // Touches on the empty cells of a partial last row are
                                        // ignored.
                                        if ((row = offsetY / cellHeight) * columns + column < itemImages.length) {
                                            selectedCell = row * columns + column;
                                        }
                                        return;
                                    }
                                    break;
                                }
                            case 1:
                            case 2:
                                // List views take the press so the touched row becomes selected. A
                                // later release on that same row then confirms it.
                                portalList.pointerPressed(x, y);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 27:
                        // A hit on the setup screen's selection confirms just like the left key.
                        if (!isLeftSoftKey(x, y) && !raceSetup.isHit(x, y)) {
                            if (isRightSoftKey(x, y)) {
                                keyEvent(90, 0);
                                return;
                            }
                            raceSetup.onPointerPressed(x, y);
                            return;
                        }
                        keyEvent(89, 0);
                        return;
                    case 29:
                        if (isLeftSoftKey(x, y)) {
                            keyEvent(89, 0);
                            return;
                        }
                        if (isRightSoftKey(x, y)) {
                            keyEvent(90, 0);
                            return;
                        }
                        shopMenu.click(x, y);
                        return;
                    case 30:
                    case 200:
                    case 201:
                    case 202:
                        if (isLeftSoftKey(x, y)) {
                            keyEvent(89, 0);
                            return;
                        }
                        if (isRightSoftKey(x, y)) {
                            keyEvent(90, 0);
                            return;
                        }
                        // Other touches go to resultView, in the result state and in the three
                        // prompt states alike.
                        resultView.pointerPressed(x, y);
                        return;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Both choices show the splash in sub-state 91. The param is what sub-state 81 receives when
     * it is left.
     */
    private void startSplash(boolean withSound) {
        if (withSound) {
            changeState(15, 91, 1, true);
            return;
        }
        changeState(15, 91, 2, true);
    }

    /**
     * Most handlers act only on type 0. Overlays 2 and 22 take keys first, then the state and
     * sub-state decide. In the portal grid 50 and 85 move up, 56 and 87 down, 52 and 88 left and
     * 54 and 86 right; 53, 89 and 91 confirm, and 90 or 95 go back in the menus.
     */
    public final void keyEvent(int key, int type) {
        switch (getOverlay()) {
            case 2:
                if (type != 0) {
                    return;
                }
                switch (key) {
                    case 89:
                        hideOverlay();
                        break;
                    default:
                        break;
                }
                return;
            case 22:
                if (type != 0) {
                    return;
                }
                switch (key) {
                    case 50:
                    case 56:
                    case 85:
                    case 87:
                        // Up and down keys scroll the address text.
                        alertView.handleKey(key);
                        return;
                    case 89:
                        hideOverlay();
                        break;
                    default:
                        break;
                }
                return;
            default:
                states: switch (getState()) {
                    case 11:
                        // In state 11, key 91 or 53 ends the application.
                        if (key != 91 && key != 53) {
                            break;
                        }
                        exit();
                        return;
                    case 13:
                        if (type == 1) {
                            return;
                        }
                        switch (key) {
                            case 50:
                            case 56:
                            case 85:
                            case 87:
                                // In the language list, up and down move the selection. Confirm
                                // opens the sound prompt, and leaving state 13 applies and saves
                                // the chosen language.
                                menuView.handleKey(key);
                                break states;
                            case 53:
                            case 89:
                            case 91:
                                changeState(14, 81, 1, true);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 14:
                        if (type != 0) {
                            return;
                        }
                        // Yes/no dialogs of state 14: 89 takes the left choice and 90 the right
                        // one.
                        dialogs: switch (getSubState()) {
                            case 81:
                                switch (key) {
                                    case 53:
                                    case 89:
                                    case 91:
                                        // Keys 53, 89 and 91 pass 1, which the sound prompt's exit
                                        // handling turns into music on. Key 90 passes 2 and leaves
                                        // music off.
                                        startSplash(true);
                                        break dialogs;
                                    case 90:
                                        startSplash(false);
                                        break;
                                    default:
                                        break;
                                }
                                break states;
                            case 82:
                                switch (key) {
                                    case 89:
                                        // onResetEvent wipes progress only when it receives param
                                        // 1. This choice passes 1. The other choice passes 2 and
                                        // keeps the saved data.
                                        changeState(17, 44, 1, true);
                                        break dialogs;
                                    case 90:
                                        changeState(17, 44, 2, false);
                                        break;
                                    default:
                                        break;
                                }
                                break states;
                            case 83:
                                switch (key) {
                                    case 89:
                                        // Sub-state 83: 89 goes to state 19, whose entry ends the
                                        // application, and 90 returns to main menu 31.
                                        changeState(19, -1, 1, false);
                                        break dialogs;
                                    case 90:
                                        changeState(17, 31, 2, false);
                                        break;
                                    default:
                                        break;
                                }
                                break states;
                            case 86:
                                switch (key) {
                                    case 89:
                                        // State 23's entry treats a non-negative param as an offer
                                        // index, so accepting here submits index 1. returnState
                                        // keeps whatever value it had.
                                        changeState(23, -1, 1, false);
                                        break;
                                    case 90:
                                        // Declining the retry purchase goes back by returnState
                                        // and tells the waiting screen the purchase failed.
                                        switch (returnState) {
                                            case 18:
                                                changeState(27, -1, 1, false);
                                                break;
                                            case 27:
                                                changeState(27, -1, 1, false);
                                                raceSetup.showCost(false);
                                                break;
                                            case 29:
                                                changeState(29, -1, 1, false);
                                                shopMenu.showPrompt(false);
                                                break;
                                            case 73:
                                                changeState(18, 73, 1, false);
                                                garage.checkBalance(false);
                                                break dialogs;
                                            case 200:
                                                showRaceResult();
                                                break;
                                            default:
                                                break dialogs;
                                        }
                                        break;
                                    default:
                                        break dialogs;
                                }
                                break states;
                            case 106:
                                switch (key) {
                                    case 89:
                                        if (type == 0) {
                                            // Sub-state 106: 89 opens name entry and 90 returns to
                                            // menu 32.
                                            changeState(28, -1, 0, false);
                                            break dialogs;
                                        }
                                        break;
                                    case 90:
                                        changeState(17, 32, 2, false);
                                        break;
                                    default:
                                        break;
                                }
                                break states;
                            default:
                                break;
                        }
                        return;
                    case 16:
                        if (type == 0 && key != 10) {
                            // On the title screen any pressed key other than 10 opens the portal
                            // state 26.
                            changeState(26, -1, 1, true);
                            return;
                        }
                        break;
                    case 17:
                        if (type == 1) {
                            return;
                        }
                        if (getSubState() == 33) {
                            // The high score page sees every key first, and the shared handling
                            // below still runs.
                            highScoreScreen.handleKey(key, type);
                        }
                        switch (key) {
                            case 49:
                                if (type == 0) {
                                    // Key 49 jumps straight to the about page 35.
                                    setSubState(35);
                                    openMenu(getSubState());
                                    break states;
                                }
                                break;
                            case 50:
                            case 52:
                            case 54:
                            case 56:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                                menuView.handleKey(key);
                                break states;
                            case 51:
                                if (type == 0) {
                                    // Key 51 inserts item 35 into menu 31 at index 4, then calls
                                    // openMenu for the current sub-state.
                                    addMenuItem(31, 35, 4);
                                    openMenu(getSubState());
                                    break states;
                                }
                                break;
                            case 53:
                            case 89:
                            case 91:
                                // Confirm waits until the carousel has stopped. getMenuAction maps
                                // the selected index to an id, or to -1 when the item has none.
                                if (type == 0 && ((MenuView) menuView).isIdle()) {
                                    int action;
                                    if ((action = getMenuAction(currentMenu, menuView.getSelectedIndex())) != -1) {
                                        switch (action) {
                                            case 32:
                                                // A career start needs a player name. With no name
                                                // the name entry (28) opens first.
                                                if (playerName.equals("")) {
                                                    changeState(28, -1, 0, false);
                                                    break;
                                                }
                                                changeState(17, 32, 1, false);
                                                break;
                                            case 41:
                                                // Action 41 opens race setup with param 0, which
                                                // selects the race's current track unless setup is
                                                // returning from the shop.
                                                changeState(27, -1, 0, true);
                                                break;
                                            case 42:
                                                // Action 42 asks for confirmation in dialog 106
                                                // before name entry opens.
                                                changeState(14, 106, 1, false);
                                                break;
                                            case 43:
                                                // Action 43 starts a race straight from the menu on
                                                // scenery 1. Param 2 takes the rest from the setup
                                                // screen.
                                                raceScenery = 1;
                                                changeState(18, 71, 2, true);
                                                break;
                                            case 45:
                                                changeState(14, 83, 1, false);
                                                break;
                                            case 46:
                                                changeState(14, 82, 1, false);
                                                break;
                                            case 48:
                                                setMusicEnabled(!music.isEnabled(), menuView.getSelectedIndex());
                                                if (music.isEnabled()) {
                                                    ((MenuView) menuView).setIcon(new int[]{16, 13}, menuView.getSelectedIndex());
                                                    break;
                                                }
                                                ((MenuView) menuView).setIcon(new int[]{17, 14}, menuView.getSelectedIndex());
                                                break;
                                            case 50:
                                                changeState(26, -1, 1, true);
                                                break;
                                            case 51:
                                                changeState(29, -1, 1, true);
                                                break;
                                            default:
                                                // Any other action is a sub-menu, shown as that
                                                // action's sub-state of the menu state.
                                                changeState(17, action, 1, false);
                                                break;
                                        }
                                        break states;
                                    }
                                    switch (getSubState()) {
                                        case 47:
                                            // Confirming in the language list leaves it with param
                                            // 0, which applies and saves the choice, and menu 44
                                            // is shown again.
                                            changeState(17, 44, 0, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    break states;
                                }
                                return;
                            case 90:
                            case 95:
                                {
                                    if (type != 0) {
                                        return;
                                    }
                                    int parent;
                                    // Back moves to the parent menu. The root has none, so nothing
                                    // happens there.
                                    if ((parent = getParentMenu(currentMenu)) != -1) {
                                        // Param 2 on the way back makes the sub-menu's exit call
                                        // restoreMenuIndex.
                                        changeState(17, parent, 2, false);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        return;
                    case 18:
                        raceMenu: switch (getSubState()) {
                            case 71:
                                // While the race is paused, 89 opens the race menu (72) at its
                                // first item. 90 opens the garage with garageFromRace set.
                                if (race.isPaused()) {
                                    switch (key) {
                                        case 89:
                                            if (type == 0) {
                                                changeState(18, 72, 1, false);
                                                ((MenuView) menuView).select(0, false);
                                                return;
                                            }
                                            break;
                                        case 90:
                                            if (type == 0) {
                                                changeState(18, 73, 1, false);
                                                garageFromRace = true;
                                                return;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (race.isOver()) {
                                    switch (key) {
                                        case 53:
                                        case 89:
                                        case 91:
                                            // A lost race with a retry cost of 0 goes straight to
                                            // the result. Otherwise the retry purchase prompt 200
                                            // comes first.
                                            if (type == 0 && !race.isRaceWon()) {
                                                if (race.getRetryCost() == 0) {
                                                    showRaceResult();
                                                } else {
                                                    changeState(200, -1, 1, true);
                                                }
                                            }
                                            if (type == 0 && race.isRaceWon()) {
                                                changeState(18, 71, 2, true);
                                            }
                                            break;
                                        case 90:
                                            // 90 restarts (param 3) only a race that was neither
                                            // won nor completed.
                                            if (!race.isRaceWon() && !race.isCompleted()) {
                                                changeState(18, 71, 3, true);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Every key still reaches the race, after any state change made
                                // above.
                                race.handleKey(key, type);
                                break states;
                            case 72:
                                if (type == 1) {
                                    return;
                                }
                                switch (key) {
                                    case 50:
                                    case 52:
                                    case 54:
                                    case 56:
                                    case 85:
                                    case 86:
                                    case 87:
                                    case 88:
                                        menuView.handleKey(key);
                                        break;
                                    case 53:
                                    case 89:
                                    case 91:
                                        if (type == 0 && ((MenuView) menuView).isIdle()) {
                                            int action;
                                            if ((action = getMenuAction(currentMenu, menuView.getSelectedIndex())) != -1) {
                                                switch (action) {
                                                    case 62:
                                                        // Action 62 resumes the race, because param 1 makes
                                                        // onRaceEvent unpause it.
                                                        changeState(18, 71, 1, false);
                                                        break;
                                                    case 63:
                                                        // Action 63 restarts the same race with param 3 and
                                                        // puts the menu back on its first item.
                                                        changeState(18, 71, 3, true);
                                                        ((MenuView) menuView).select(0, false);
                                                        break;
                                                    case 64:
                                                        setMusicEnabled(!music.isEnabled(), menuView.getSelectedIndex());
                                                        if (music.isEnabled()) {
                                                            ((MenuView) menuView).setIcon(new int[]{16, 13}, menuView.getSelectedIndex());
                                                            break;
                                                        }
                                                        ((MenuView) menuView).setIcon(new int[]{17, 14}, menuView.getSelectedIndex());
                                                        break;
                                                    case 65:
                                                        // Action 65 quits to the main menu. Leaving state 18
                                                        // saves progress and reloads the menu resources.
                                                        changeState(17, 31, 1, true);
                                                        break;
                                                    case 66:
                                                        // Sub-menus 66 and 68 are swapped inside sub-state
                                                        // 72 by openMenu, with no state change.
                                                        openMenu(66);
                                                        break;
                                                    case 68:
                                                        openMenu(68);
                                                        break;
                                                    case 69:
                                                        // Action 69 opens the garage without setting
                                                        // garageFromRace, so leaving the garage returns to
                                                        // this menu.
                                                        changeState(18, 73, 1, false);
                                                        break states;
                                                    default:
                                                        break states;
                                                }
                                                break raceMenu;
                                            }
                                            // A non-action confirm in the language list (68)
                                            // loads, applies and saves the language, then returns
                                            // to menu 66.
                                            switch (currentMenu) {
                                                case 68:
                                                    loadTexts(menuView.getSelectedText(), "com/lannolor/deathrace", resourceLoader);
                                                    applyLanguage();
                                                    saveLanguage();
                                                    openMenu(66);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                        return;
                                    case 90:
                                    case 95:
                                        {
                                            if (type != 0) {
                                                return;
                                            }
                                            int parent;
                                            if ((parent = getParentMenu(currentMenu)) != -1) {
                                                // Back from 66 or 68 goes up to 61 or 66. Any other
                                                // parent resumes the race.
                                                switch (parent) {
                                                    case 61:
                                                        openMenu(61);
                                                        break;
                                                    case 66:
                                                        openMenu(66);
                                                        break;
                                                    default:
                                                        changeState(18, 71, 1, false);
                                                        break;
                                                }
                                                break;
                                            }
                                            // The race menu 61 has no parent, so back resumes the
                                            // race.
                                            if (currentMenu == 61) {
                                                changeState(18, 71, 1, false);
                                            }
                                            break raceMenu;
                                        }
                                    default:
                                        break raceMenu;
                                }
                                break states;
                            case 73:
                                switch (key) {
                                    case 89:
                                        if (garage.isCloseRequested()) {
                                            // A close request from the garage starts the purchase
                                            // with the shop's chosen index.
                                            changeState(23, -1, shopMenu.getChosen(), false);
                                            // The purchase outcome will return to the garage.
                                            returnState = 73;
                                        }
                                        break;
                                    case 90:
                                    case 95:
                                        if (type == 0 && !garage.isConfirming() && !garage.isMessageShowing()) {
                                            // A garage opened from the paused race returns
                                            // straight to it, and the flag is cleared.
                                            if (garageFromRace) {
                                                changeState(18, 71, 1, false);
                                                garageFromRace = false;
                                                return;
                                            }
                                            changeState(18, 72, 1, false);
                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Every key not consumed above is also passed to the garage,
                                // including 89 after a purchase was started.
                                garage.handleKey(key, type);
                                break states;
                            default:
                                break;
                        }
                        return;
                    case 21:
                        if (type != 0) {
                            return;
                        }
                        switch (key) {
                            case 50:
                            case 56:
                            case 85:
                            case 87:
                                // Up and down keys scroll the alert text.
                                alertView.handleKey(key);
                                return;
                            case 89:
                                // After the purchase alert, returnState decides where to go back.
                                // From a race, the season-finished check picks the setup
                                // parameter.
                                switch (returnState) {
                                    case 18:
                                        if (race.isSeasonFinished()) {
                                            changeState(27, -1, 2, true);
                                            return;
                                        }
                                        changeState(27, -1, 1, true);
                                        return;
                                    case 27:
                                        changeState(27, -1, 1, true);
                                        return;
                                    case 29:
                                        changeState(29, -1, 1, true);
                                        return;
                                    case 73:
                                        changeState(18, 73, 1, false);
                                        break;
                                    case 200:
                                        // the retry purchase's race result follows its alert
                                        showRaceResult();
                                        return;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 26:
                        // Only press events are handled. In the popup view keys are ignored unless
                        // a dialog is on top.
                        if (type != 1 && type != 2 && (viewMode != 7 || dialogShown)) {
                            if (dialogShown) {
                                switch (key) {
                                    case 50:
                                    case 56:
                                    case 85:
                                    case 87:
                                        dialogView.handleKey(key);
                                        return;
                                    case 53:
                                    case 89:
                                    case 91:
                                        if (hasAction(101)) {
                                            // Confirm in a dialog reports 101 when that button is
                                            // offered and otherwise does nothing.
                                            serverLink.onKey(101);
                                            return;
                                        }
                                        break;
                                    case 90:
                                        if (hasAction(102)) {
                                            // Back in a dialog reports 102 when that button is
                                            // offered.
                                            serverLink.onKey(102);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            portal: switch (key) {
                                case 50:
                                case 85:
                                    switch (viewMode) {
                                        case 0:
                                            // Moving up from the top row wraps to the same column
                                            // in the last row. If that last-row cell does not
                                            // exist and there are more than two rows, it goes to
                                            // the row above instead. Otherwise the selection stays
                                            // put. Example: 7 icons in 4 columns (2 rows): cell 1
                                            // wraps to 5, and cell 3 stays because 7 is past the
                                            // end.
                                            if (selectedCell - columns < 0) {
                                                if ((rows - 1) * columns + selectedCell < itemImages.length) {
                                                    selectedCell = (rows - 1) * columns + selectedCell;
                                                    break;
                                                }
                                                if (rows > 2) {
                                                    selectedCell = (rows - 2) * columns + selectedCell;
                                                    break;
                                                }
                                                break portal;
                                            }
                                            selectedCell -= columns;
                                            break;
                                        case 7:
                                            break;
                                        default:
                                            // Views other than the grid scroll portalList.
                                            portalList.handleKey(key);
                                            break;
                                    }
                                    break states;
                                case 52:
                                case 88:
                                    switch (viewMode) {
                                        case 0:
                                            // Adding itemImages.length before subtracting keeps
                                            // the modulo non-negative. From cell 0 with 7 icons,
                                            // (7 + 0 - 1) % 7 = 6.
                                            selectedCell = (itemImages.length + selectedCell - 1) % itemImages.length;
                                            break portal;
                                        case 4:
                                        case 5:
                                            if (hasAction(105)) {
                                                // In the text and table views, left sends 105 and
                                                // right sends 104 when they are offered, matching
                                                // the buttons drawn at a quarter and at three
                                                // quarters of the width.
                                                serverLink.onKey(105);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break states;
                                case 53:
                                case 89:
                                case 91:
                                    switch (viewMode) {
                                        case 0:
                                            // Confirming marks the chosen item and reports the
                                            // whole selection under action 101.
                                            selections[selectedCell] = true;
                                            serverLink.onSelect(101, selections);
                                            break;
                                        case 1:
                                            // The list view marks the highlighted row and reports
                                            // all the flags.
                                            selections[portalList.getSelectedIndex()] = true;
                                            serverLink.onSelect(101, selections);
                                            break;
                                        case 2:
                                            switch (key) {
                                                case 53:
                                                case 91:
                                                    {
                                                        // The check mark and the selection flag are toggled
                                                        // together so the two stay alike.
                                                        boolean checked = portalList.getRow(portalList.getSelectedIndex()).getCell(0).isChecked();
                                                        selections[portalList.getSelectedIndex()] = !checked;
                                                        portalList.getRow(portalList.getSelectedIndex()).setChecked(!checked);
                                                        break;
                                                    }
                                                case 89:
                                                    // The selection is submitted under 101 if that
                                                    // action is offered, else under 107.
                                                    if (hasAction(101)) {
                                                        serverLink.onSelect(101, selections);
                                                        break portal;
                                                    }
                                                    if (hasAction(107)) {
                                                        serverLink.onSelect(107, selections);
                                                        break portal;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break states;
                                        case 4:
                                        case 5:
                                            if (hasAction(106)) {
                                                // Confirm in the text and table views sends 106 when
                                                // that button is offered.
                                                serverLink.onKey(106);
                                                break;
                                            }
                                            break states;
                                        case 6:
                                            // In the phone view 89 submits the typed number under
                                            // the single input key. 91 opens the native form so a
                                            // number can be typed.
                                            if (key == 89) {
                                                Hashtable inputValues;
                                                (inputValues = new Hashtable<>()).put(inputKeys[0], phoneField.getString());
                                                serverLink.onFormInput(107, inputValues);
                                                break;
                                            }
                                            if (key == 91) {
                                                Main.getInstance().setView(form);
                                                break;
                                            }
                                            break states;
                                        default:
                                            break states;
                                    }
                                    break;
                                case 54:
                                case 86:
                                    switch (viewMode) {
                                        case 0:
                                            // Moving right wraps from the last icon back to 0.
                                            selectedCell = (selectedCell + 1) % itemImages.length;
                                            break portal;
                                        case 4:
                                        case 5:
                                            if (hasAction(104)) {
                                                serverLink.onKey(104);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break states;
                                case 56:
                                case 87:
                                    switch (viewMode) {
                                        case 0:
                                            // Moving down past the last icon wraps to the top row
                                            // in the same column. With 7 icons in 4 columns, cell
                                            // 5 moves to 1.
                                            if (selectedCell + columns >= itemImages.length) {
                                                selectedCell %= columns;
                                                break;
                                            }
                                            selectedCell += columns;
                                            break;
                                        case 7:
                                            break;
                                        default:
                                            portalList.handleKey(key);
                                            break;
                                    }
                                    break states;
                                case 90:
                                    switch (viewMode) {
                                        case 0:
                                            break states;
                                        default:
                                            // Back in every view except the grid reports 103 to
                                            // the server link.
                                            serverLink.onKey(103);
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        return;
                    case 27:
                        switch (key) {
                            case 53:
                            case 89:
                            case 91:
                                // Confirming the setup screen's shop entry opens the shop and
                                // re-enables setup for the way back.
                                if (type == 0 && raceSetup.isShopSelected()) {
                                    changeState(29, -1, 1, true);
                                    raceSetup.setEnabled(true);
                                }
                                // A pending paid confirm starts the purchase, and its outcome
                                // returns to setup.
                                if (raceSetup.isConfirmPending() && type == 0) {
                                    changeState(23, -1, shopMenu.getChosen(), false);
                                    returnState = 27;
                                }
                                break;
                            case 90:
                            case 95:
                                // Back leaves setup only when its state code is 0 or 4.
                                if (type == 0 && (raceSetup.getStateCode() == 0 || raceSetup.getStateCode() == 4)) {
                                    changeState(17, 31, 1, true);
                                    raceSetup.setEnabled(false);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        // Setup receives the key after the checks above. When it has chosen a
                        // race, the scenery and type are copied and the race starts with param 2.
                        raceSetup.onKeyPressed(key, type);
                        if (raceSetup.isRaceChosen()) {
                            raceScenery = raceSetup.getSelectedScenery();
                            chosenRaceType = raceSetup.getRaceType();
                            changeState(18, 71, 2, true);
                            raceSetup.setEnabled(false);
                            return;
                        }
                        break;
                    case 29:
                        switch (key) {
                            case 53:
                            case 89:
                            case 91:
                                // An exit request from the shop starts the purchase of the chosen
                                // offer.
                                if (shopMenu.isExitRequested() && type == 0) {
                                    changeState(23, -1, shopMenu.getChosen(), false);
                                    returnState = 29;
                                }
                                break;
                            case 90:
                            case 95:
                                if (shopMenu.isIdle()) {
                                    // Back returns to setup only when setup is enabled and a
                                    // player name exists, and to the main menu otherwise.
                                    if (raceSetup.isEnabled() && !playerName.equals("")) {
                                        changeState(27, -1, 0, true);
                                    } else {
                                        changeState(17, 31, 1, true);
                                    }
                                    // The shop's choices are applied and the cars saved after the
                                    // state change. saveUpgrades then stores the raised bonus
                                    // flags.
                                    shopMenu.close();
                                    saveCars();
                                    // Purchases only raise a bonus from 0 to 1. A bonus already
                                    // granted (2) is not armed again.
                                    for (int k = 0; k < carBonuses.length; k++) {
                                        if (shopMenu.getBasicCounts()[k] > 0 && carBonuses[k] == 0) {
                                            carBonuses[k] = 1;
                                        }
                                    }
                                    for (int k = 0; k < weaponBonuses.length; k++) {
                                        if (shopMenu.getAdvancedCounts()[k] > 0 && weaponBonuses[k] == 0) {
                                            weaponBonuses[k] = 1;
                                        }
                                    }
                                    saveUpgrades();
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        // Keys not handled above go to the shop.
                        shopMenu.keyReleased(key, type);
                        return;
                    case 30:
                        if (type == 1) {
                            return;
                        }
                        switch (key) {
                            case 50:
                            case 52:
                            case 54:
                            case 56:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                                // Movement keys scroll the result rows.
                                resultView.handleKey(key);
                                break;
                            case 89:
                                if (type == 0) {
                                    if (resultKind == 0) {
                                        // Kind 0 comes only from a completed race. Setup is
                                        // switched to race mode before it is shown.
                                        raceSetup.enterRaceMode();
                                        changeState(27, -1, 1, true);
                                        break states;
                                    }
                                    changeState(29, -1, 1, true);
                                    raceSetup.setEnabled(true);
                                    break states;
                                }
                                break;
                            case 90:
                                if (type == 0) {
                                    if (race.isSeasonFinished()) {
                                        changeState(27, -1, 2, true);
                                        break states;
                                    }
                                    changeState(27, -1, 1, true);
                                    break states;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 200:
                        switch (key) {
                            case 50:
                            case 52:
                            case 54:
                            case 56:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                                alertView.handleKey(key);
                                break;
                            case 89:
                                if (type == 0) {
                                    // Param -1 makes state 23 buy retries instead of an offer.
                                    // returnState 200 brings the race result after the purchase
                                    // alert.
                                    changeState(23, -1, -1, false);
                                    returnState = 200;
                                    break states;
                                }
                                break;
                            case 90:
                                if (type == 0) {
                                    // Refusing the retry goes straight to the race result.
                                    showRaceResult();
                                    break states;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 201:
                        switch (key) {
                            case 50:
                            case 52:
                            case 54:
                            case 56:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                                alertView.handleKey(key);
                                break;
                            case 89:
                                if (type == 0) {
                                    // Accepting the offer clears the refusal count, so two
                                    // refusals have to come in a row to hold the offer back.
                                    declineCount = 0;
                                    showRaceResultWithoutOffer();
                                    break states;
                                }
                                break;
                            case 90:
                                if (type == 0) {
                                    declineCount++;
                                    // after two refusals the offer is held back for a few races
                                    if (declineCount == 2) {
                                        declineCount = 0;
                                        // Worked example: with the counter at 3, the next three
                                        // results that pass through showRaceResult count it down
                                        // to 0. The fourth may show the offer again.
                                        offerCountdown = 3;
                                    }
                                    showRaceResultWithoutOffer();
                                    break states;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 202:
                        switch (key) {
                            case 89:
                                if (type == 0) {
                                    // The reward screen returns to the main menu on 89.
                                    changeState(17, 31, 1, true);
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Per-tick logic of the current state: start-up steps, splash timing, animations and the
     * screens that need ticking.
     */
    protected final void update() {
        switch (getState()) {
            case 11:
                if (isReady()) {
                    // State 11 waits until the engine is ready. State 12's exit phase, which runs
                    // when update leaves it, does the main loading.
                    changeState(12, -1, 1, false);
                    return;
                }
                break;
            case 12:
                // A first run with several languages asks for the language before the sound
                // prompt.
                if (newGame) {
                    if (languageCount > 1) {
                        changeState(13, -1, 1, true);
                        return;
                    }
                    changeState(14, 81, 1, true);
                    return;
                }
                changeState(14, 81, 2, true);
                return;
            case 15:
                if (splashFading) {
                    // Timeline: the logo is held for 2250 ms. Then splashFading restarts the timer
                    // and the fade runs for 750 ms. After that the title state 16 follows, but
                    // only from sub-state 91.
                    if (System.currentTimeMillis() - splashTimer > 750L) {
                        if (getSubState() == 91) {
                            changeState(16, -1, 1, false);
                            return;
                        }
                        break;
                    }
                    // Fade progress runs from 0 to 100 over 750 ms. Example: 375 ms elapsed gives
                    // 37500 / 750 = 50.
                    splashPercent = (int) ((System.currentTimeMillis() - splashTimer) * 100L) / 750;
                    return;
                }
                if (System.currentTimeMillis() - splashTimer > 2250L) {
                    splashTimer = System.currentTimeMillis();
                    splashFading = true;
                    return;
                }
                break;
            case 16:
                blinkCounter++;
                // The title prompt switches colour every fifth update.
                if (blinkCounter >= 5) {
                    blinkCounter = 0;
                    blinkOn = !blinkOn;
                    return;
                }
                break;
            case 17:
                if (getSubState() == 33) {
                    highScoreScreen.refresh();
                }
                menuView.update();
                return;
            case 18:
                switch (getSubState()) {
                    case 71:
                        // Only sub-state 71 advances the race, so the race menu and the garage
                        // hold it still.
                        race.update();
                        return;
                    case 72:
                        menuView.update();
                        // Advances the button animation to its last frame, then holds it there.
                        if (buttonSprite.getFrame() != buttonSprite.getFrameSequenceLength() - 1) {
                            buttonSprite.nextFrame();
                        }
                        break;
                    case 73:
                        garage.flushInstantItems();
                        return;
                    default:
                        break;
                }
                return;
            case 23:
                sendingLabel.moveKnob();
                break;
            case 27:
                raceSetup.tick();
                // Mode 10 reported by the race setup hands over to the shop.
                if (raceSetup.getStateCode() == 10) {
                    changeState(29, -1, 1, true);
                    raceSetup.setEnabled(true);
                    return;
                }
                break;
            case 28:
                {
                    int result;
                    // Result 1 confirms a name and goes to race setup. Result 2 cancels back to
                    // menu 32.
                    if ((result = nameDialog.getResult()) == 1) {
                        changeState(27, -1, 0, true);
                        return;
                    }
                    if (result == 2) {
                        changeState(17, 32, 1, false);
                        return;
                    }
                    break;
                }
            case 29:
                shopMenu.update();
                return;
            default:
                break;
        }
    }

    /**
     * Phase 0 runs when a state or sub-state is entered and phase 1 when it is left, with the
     * param given to changeState. The low ids 1 to 3 suspend the engine, silence or replay music
     * and move a paused race to its menu. State 12 loads the game, and the others build and free
     * screens.
     */
    public final void onStateEvent(int state, int param, int phase) {
        events: switch (state) {
            case 1:
                switch (phase) {
                    case 0:
                        // setSuspended also pauses or resumes the race once it exists.
                        setSuspended(false);
                        break events;
                    case 1:
                        setSuspended(true);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (phase) {
                    case 0:
                        if (music != null && music.isEnabled()) {
                            // Track -1 silences the player here, and phase 1 replays musicTrack.
                            music.play(-1, 0, false);
                        }
                        // Losing focus while a paused race is shown switches to the race menu.
                        if (getState() == 18 && getSubState() == 71 && race.isPaused()) {
                            changeState(18, 72, 1, false);
                            ((MenuView) menuView).select(0, false);
                            break events;
                        }
                        break;
                    case 1:
                        if (music != null && music.isEnabled()) {
                            music.play(musicTrack, -1, false);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                switch (phase) {
                    case 0:
                        if (getState() == 18 && getSubState() == 71 && race.isPaused()) {
                            changeState(18, 72, 1, false);
                            ((MenuView) menuView).select(0, false);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                return;
            case 12:
                switch (phase) {
                    case 0:
                        {
                            // The count is zeroed before the store is read, so a first run starts
                            // with none.
                            pendingRewards = 0;
                            try {
                                // The server link is created with the current language's code and
                                // then given this engine as listener and view.
                                serverLink = MenuController.getInstance(getLanguageCode(language), 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            serverLink.setListener(this);
                            serverLink.setView(this);
                            try {
                                // One player for the four files in musicFiles, at the static
                                // volume.
                                music = services.createMusicPlayer(1, musicFiles, resourceLoader, 0);
                                music.setMimeType("audio/mpeg");
                                music.setListener(this);
                                music.setVolume(volume);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The bar that state 0 renders while loading.
                            loadingLabel = new ProgressBarItem(this, centerX, 0, 1, texts[19], 1, mainFont, bitmapFont);
                            loadingLabel.kind = 1;
                            loadingLabel.resetColors(-1, -1, -4655873);
                            loadingLabel.setPadding(5);
                            break events;
                        }
                    case 1:
                        {
                            // Creation order matters. The shop needs the race, setup needs the
                            // shop and the race, and the three are then wired to each other before
                            // the garage is made.
                            race = new Race(saveStore, this);
                            enter(15, -1, -1);
                            race.setFont(mainFont);
                            addProgress(2);
                            shopMenu = new ShopMenu(this, race, mainFont, bitmapFont);
                            addProgress(1);
                            raceSetup = new TrackSelectScreen(shopMenu, race, mainFont, bitmapFont);
                            race.setRaceSetup(raceSetup);
                            shopMenu.setCatalog(raceSetup);
                            addProgress(1);
                            garage = new GarageMenu(mainFont, bitmapFont, race);
                            race.setGarage(garage);
                            addProgress(1);
                            highScoreScreen = HighScoreScreen.getInstance();
                            highScoreScreen.setFont(mainFont);
                            nameDialog = new InputForm("", texts[96], texts[227], texts[139]);
                            // A first run resets everything and writes every slot once. Otherwise
                            // each slot is read back with the indices that saveAll writes.
                            if (newGame) {
                                resetGame();
                                saveAll();
                            } else {
                                playerName = saveStore.getString(1);
                                if (playerName == null) {
                                    playerName = "";
                                }
                                addProgress(2);
                                highScoreScreen.load(saveStore);
                                highScoreScreen.setPlayerName(playerName);
                                addProgress(2);
                                ShopMenu.setCoins(saveStore.getInt(6), false);
                                addProgress(2);
                                Car[] cars;
                                (cars = race.getCars())[0].load(saveStore, 11);
                                cars[1].load(saveStore, 12);
                                cars[2].load(saveStore, 13);
                                addProgress(2);
                                shopMenu.load(saveStore.getString(7));
                                addProgress(2);
                                boolean[] unlocks = race.getTrackUnlocks();
                                String unlockData = saveStore.getString(8);
                                for (int k = 0; k < unlockData.length(); k++) {
                                    unlocks[k] = unlockData.charAt(k) == '1';
                                }
                                addProgress(2);
                                // Slot 9 holds the text written by saveUpgrades: three car
                                // bonuses, then three weapon bonuses, then fifteen groups of one
                                // level and three states, with every value followed by a comma.
                                // The six bonuses are read by character position, so each must be
                                // a single digit. The code here only ever stores 0, 1 or 2 in
                                // them.
                                String upgradeData = saveStore.getString(9);
                                carBonuses[0] = Character.digit(upgradeData.charAt(0), 10);
                                carBonuses[1] = Character.digit(upgradeData.charAt(2), 10);
                                carBonuses[2] = Character.digit(upgradeData.charAt(4), 10);
                                weaponBonuses[0] = Character.digit(upgradeData.charAt(6), 10);
                                weaponBonuses[1] = Character.digit(upgradeData.charAt(8), 10);
                                weaponBonuses[2] = Character.digit(upgradeData.charAt(10), 10);
                                int[] levels = new int[15];
                                int[] states = new int[45];
                                // With single-digit bonuses the commas sit at the odd indices 1 to
                                // 11, so searching from index 10 finds the comma at 11, the one
                                // after the last weapon bonus. Example: "1,0,2,0,0,0,3,1,0,0,..."
                                // gives carBonuses {1,0,2}, weaponBonuses {0,0,0}, then level 3
                                // with states 1, 0 and 0.
                                int commaIndex = upgradeData.indexOf(",", 10);
                                for (int k = 0; k < 15; k++) {
                                    // Each field runs from just after one comma up to the next.
                                    // The last state of the fifteenth group is therefore found
                                    // only because saveUpgrades also writes a comma after the
                                    // final value. Without that comma indexOf returns -1 and
                                    // substring throws.
                                    int nextIndex = upgradeData.indexOf(",", commaIndex + 1);
                                    levels[k] = Integer.parseInt(upgradeData.substring(commaIndex + 1, nextIndex));
                                    commaIndex = nextIndex;
                                    for (int m = 0; m < 3; m++) {
                                        int stateIndex = upgradeData.indexOf(",", commaIndex + 1);
                                        // States are stored three per level, at k*3, k*3+1 and
                                        // k*3+2. This is the same stride saveUpgrades writes, so
                                        // 45 entries cover the 15 levels.
                                        states[k * 3 + m] = Integer.parseInt(upgradeData.substring(commaIndex + 1, stateIndex));
                                        commaIndex = stateIndex;
                                    }
                                }
                                race.setWonKinds(levels);
                                race.setMedals(states);
                                addProgress(2);
                                String wonMapData = saveStore.getString(10);
                                boolean[] wonMaps = new boolean[15];
                                for (int k = 0; k < wonMaps.length; k++) {
                                    if (wonMapData.charAt(k) == '1') {
                                        wonMaps[k] = true;
                                    } else {
                                        wonMaps[k] = false;
                                    }
                                }
                                race.setWonMaps(wonMaps);
                                addProgress(2);
                                String rewards;
                                // Slot 15 is used only when it is present and non-empty. Otherwise
                                // the count stays at the 0 set when loading began.
                                if ((rewards = saveStore.getString(15)) != null && rewards.length() > 0) {
                                    pendingRewards = Integer.parseInt(rewards);
                                }
                            }
                            // bannerY scales 55 pixels per 320 pixels of height, so a 400-pixel
                            // screen gives 68.
                            bannerY = 55 * height / 320;
                            // The header height is fixed at 79 whatever the screen size.
                            headerHeight = 79;
                            // The icon row starts below the banner with a gap of 7 pixels per 320
                            // of height.
                            iconTop = bannerY + bannerSprite.getHeight() + 7 * height / 320;
                            // Side margin of a twelfth of the width, 20 on a 240-pixel screen.
                            margin = width / 12;
                            // Icon spacing is 85 pixels per 320 of height, unless two spacings
                            // would exceed 70 percent of the width. Then it scales with the width
                            // instead. Example: 240x400 gives 106, and 212 > 168, so it becomes
                            // 85.
                            if ((menuSpacing = 85 * height / 320) << 1 > width * 7 / 10) {
                                menuSpacing = 85 * width / 240;
                            }
                            // Centres the panel sprite between the 79-pixel header and the soft
                            // keys. Example: height 320, a 20-pixel key and a 180-pixel panel give
                            // panelY 79 + (320 - 20 - 79 - 180) / 2 = 99, panelTop 105 and
                            // panelBottom 274.
                            panelTop = (panelY = headerHeight + (height - softKeys.getHeight() - headerHeight - spriteBounds[41][1]) / 2) + 6;
                            panelBottom = panelY + spriteBounds[41][1] - 5;
                            // Rescales the 12-pixel arrow bar with the screen height.
                            arrowBarHeight = 12 * height / 320;
                            // Four fifths of the screen height, 256 on a 320-pixel screen.
                            infoHeight = (height << 2) / 5;
                            // The menu view spans the width inside both margins and the panel's
                            // inner height. Example: width 240 with margin 20 gives a width of
                            // 200.
                            menuView = new MenuView(width - 2 * margin, panelBottom - panelTop, 149);
                            menuView.setPadding(10);
                            addProgress(1);
                            alertView = new ListView(width - 2 * margin, panelBottom - panelTop, 149);
                            alertView.setPadding(10);
                            addProgress(2);
                            // Two thirds of the screen height, 213 on a 320-pixel screen.
                            raceMenuHeight = (height << 1) / 3;
                            raceHeaderHeight = headerHeight;
                            infoView = new ListView(width - 2 * margin, infoHeight, 149);
                            infoView.setPadding(10);
                            addProgress(2);
                            // Item order matters. openMenu restores selections by index (35 is at
                            // index 2 of menu 34, 47 at index 2 of menu 44), and its icon tables
                            // give one group of four values per item.
                            defineMenu(31, new int[]{32, 33, 51, 44, 34, 45});
                            // Menu 31 gains item 50 at index 5, giving the seven items its seven
                            // icon groups cover.
                            addMenuItem(31, 50, 5);
                            // Menu 32 holds race setup (41) and the career confirm (42).
                            defineMenu(32, new int[]{41, 42});
                            // Menu 44 appends reset (46) and music (48), and the language item
                            // (47) follows when it exists.
                            addMenuItem(44, 46, -1);
                            addMenuItem(44, 48, -1);
                            // The language entries exist only when more than one language is
                            // registered.
                            if (GameEngine.languageCount > 1) {
                                addMenuItem(44, 47, -1);
                            }
                            defineMenu(34, new int[]{38, 36, 35});
                            // The race menu order is resume 62, restart 63, garage 69, the music
                            // and language menu 66, and main menu 65.
                            defineMenu(61, new int[]{62, 63, 69, 66, 65});
                            addMenuItem(66, 64, -1);
                            if (GameEngine.languageCount > 1) {
                                addMenuItem(66, 68, -1);
                            }
                            // The purchase bar is centred horizontally at two thirds of the height
                            // and sized 155 by 10.
                            sendingLabel = new SlidingBarItem(this, width >> 1, height >> 1, 2, texts[169], 1, mainFont, bitmapFont);
                            sendingLabel.setPosition(width / 2, 2 * height / 3);
                            sendingLabel.kind = 2;
                            sendingLabel.setPadding(5);
                            sendingLabel.setSize(155, 10);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 13:
                switch (phase) {
                    case 0:
                        // The first-run language list uses the same plain list as menu 47.
                        openMenu(47);
                        break events;
                    case 1:
                        loadTexts(menuView.getSelectedText(), "com/lannolor/deathrace", resourceLoader);
                        applyLanguage();
                        saveLanguage();
                        break;
                    default:
                        break;
                }
                return;
            case 14:
                return;
            case 15:
                switch (phase) {
                    case 0:
                        {
                            // The splash logo is centred horizontally and placed a third of the
                            // way down.
                            splashSprite = createSprite(1);
                            splashSprite.setPosition((width - splashSprite.getWidth()) / 2, (height - splashSprite.getHeight()) / 3);
                            // The tick counter at the start of the splash is kept here. It is
                            // turned into elapsed ticks when the splash state is left.
                            benchmarkStart = tickCount;
                            addProgress(10);
                            break events;
                        }
                    case 1:
                        {
                            // derive the speed factor from the time the splash took, rounded to the nearest step
                            benchmarkStart = tickCount - benchmarkStart;
                            int steps;
                            // steps is the elapsed tick count divided by three, and lower and
                            // upper are the multiples of three on either side of it, so
                            // ticksPerSecond is the tick count divided by three and rounded to the
                            // nearer step. Example: 14 ticks gives steps 4, lower 12 and upper 15.
                            // 14 is nearer 15, so ticksPerSecond becomes 5. 13 ticks gives 4.
                            int lower = (steps = (int) benchmarkStart * 10 / 30) * 30 / 10;
                            int upper = (steps + 1) * 30 / 10;
                            if ((int) benchmarkStart - lower <= upper - (int) benchmarkStart) {
                                ticksPerSecond = steps;
                            } else {
                                ticksPerSecond = steps + 1;
                            }
                            // The splash sprite is freed once the timing is done, and KeyConfig
                            // gets its game keys.
                            unloadSprite(1);
                            splashSprite = null;
                            byte[] gameKeys = {1, 2, 3, 5, 6, 7, 8};
                            KeyConfig.getInstance().setGameKeys(gameKeys);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 16:
                switch (phase) {
                    case 0:
                        {
                            titleSprite = createSprite(0);
                            titleSprite.setPosition((width - titleSprite.getWidth()) / 2, (height - titleSprite.getHeight()) / 2);
                            addProgress(5);
                            break events;
                        }
                    case 1:
                        {
                            unloadSprite(0);
                            titleSprite = null;
                            // Leaving the title loads the menu group and builds the result and
                            // alert views used later.
                            enter(17, -1, -1);
                            panelSprite.setPosition(0, panelY);
                            int viewWidth = width * 5 / 6;
                            int viewHeight = height * 3 / 4;
                            int viewTop = height / 21;
                            // Example: a 240x320 screen gives a 200x240 result view at x 20 and y
                            // 15.
                            resultView = new ListView(viewWidth, viewHeight, 149);
                            resultView.setPadding(15);
                            resultView.setHeader(texts[276], 1, mainFont, bitmapFont, 1);
                            resultView.setColors(-1, -1);
                            resultView.setLayout(16);
                            resultView.setPosition((width - viewWidth) / 2, viewTop);
                            ((TextCell) resultView.getHeader().getCell(0)).setColors(-1, 1);
                            BlankCell spacer;
                            (spacer = new BlankCell(70, 100)).setAlignment(17);
                            TextCell messageCell;
                            (messageCell = new TextCell(texts[269], 1, mainFont, bitmapFont, 100)).setAlignment(17);
                            Row spacerRow = new Row(viewWidth, new Cell[]{spacer});
                            Row messageRow = new Row(viewWidth, new Cell[]{messageCell});
                            resultView.setRows(new Row[]{spacerRow, messageRow}, 3);
                            // The alert view is replaced by one 8/10 of the width, 192 on a
                            // 240-pixel screen, with the result view's height and top.
                            alertView = new ListView(8 * width / 10, viewHeight, 149);
                            alertView.setPadding(15);
                            alertView.setColors(-1, -1);
                            alertView.setLayout(2);
                            alertView.setPosition((width - alertView.getWidth()) / 2, viewTop);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 17:
                switch (phase) {
                    case 0:
                        // The layout and centre are reset, except when the previous state was 14
                        // or the previous sub-state was 83.
                        if (getPreviousState() != 14 && getPreviousSubState() != 83) {
                            menuView.setLayout(2);
                            ((MenuView) menuView).setCenter(menuX, menuY);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 18:
                switch (phase) {
                    case 0:
                        // While the garage is resuming, the race resources and menu stay as they
                        // are.
                        if (!garage.isFinished()) {
                            leave(17, -1, -1);
                            enter(18, raceScenery, chosenRaceType);
                            // Inside the race the menu gets the shorter race menu height.
                            menuView.setSize(width - 2 * margin, raceMenuHeight);
                            openMenu(61);
                            menuView.reset();
                            addProgress(2);
                            musicTrack = raceScenery;
                            if (music.isEnabled()) {
                                music.play(musicTrack, -1, false);
                                break events;
                            }
                        }
                        break;
                    case 1:
                        // While a garage purchase is pending, the race is not torn down, so it can
                        // be resumed after the purchase screens.
                        if (!garage.isCloseRequested()) {
                            leave(18, raceScenery, chosenRaceType);
                            enter(17, -1, -1);
                            menuView.setSize(width - 2 * margin, panelBottom - panelTop);
                            musicTrack = 0;
                            if (music.isEnabled()) {
                                music.play(musicTrack, -1, false);
                            }
                            // Race progress is saved on the way out: upgrades, won maps and the
                            // scores.
                            saveUpgrades();
                            saveWonMaps();
                            // Race types 4 to 6 each have their own high score slots. The totals are
                            // always saved.
                            int raceType = raceSetup.getRaceType();
                            switch (raceType) {
                                case 4:
                                    highScoreScreen.saveCategory1(saveStore);
                                    break;
                                case 5:
                                    highScoreScreen.saveCategory2(saveStore);
                                    break;
                                case 6:
                                    highScoreScreen.saveCategory3(saveStore);
                                    break;
                                default:
                                    break;
                            }
                            highScoreScreen.saveStats(saveStore);
                            addProgress(2);
                            Car car;
                            (car = race.getCars()[shopMenu.getSelectedSlot()]).reset();
                            car.setDamaged(false);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 19:
                switch (phase) {
                    case 0:
                        if (music.isEnabled()) {
                            music.play(-1, 0, false);
                        }
                        exit();
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                return;
            case 22:
                return;
            case 23:
                switch (phase) {
                    case 0:
                        // A non-negative param is the shop's selected offer index. getOfferName
                        // turns it into a name through ShopMenu.upgradeCosts.
                        if (param >= 0) {
                            serverLink.submitField(getOfferName(param), serverLink.getStatus());
                            this.sendingLabel.centerKnob();
                            break events;
                        }
                        // A negative param (the retry prompt passes -1) buys retries instead of an
                        // offer. Tracks 4, 5 and 6 become 1, 2 and 3 here.
                        serverLink.submitPayload(race.getRetryCost(), raceSetup.getRaceType() - 4 + 1, serverLink.getStatus());
                        this.sendingLabel.centerKnob();
                        break;
                    default:
                        break;
                }
                return;
            case 26:
                switch (phase) {
                    case 0:
                        {
                            // Entering the portal builds its layout from the logo, the font and
                            // the nav sprite. Example: a 40-pixel logo and a 12-pixel font give
                            // listTop 55, and a 20-pixel nav sprite makes footerHeight 38.
                            logoSprite = createSprite(15);
                            navSprite = createSprite(2);
                            listTop = logoSprite.getHeight() + mainFont.getHeight() + 3;
                            footerHeight = 3 * mainFont.getHeight() / 2 + navSprite.getHeight();
                            listHeight = height - listTop - footerHeight;
                            // The list is 23/24 of the width less the width of sprite 16.
                            portalListWidth = width * 23 / 24 - SpriteTable.spriteSizes[16][0];
                            portalList = new ListView(portalListWidth, listHeight, 16);
                            portalList.setPadding(0);
                            portalList.setColors(-1, -11184811);
                            portalList.setBackgroundColor(-16739647);
                            ListView.highlightColor = -16739647;
                            portalList.setScrollSprite(18);
                            // The dialog is a third of the screen high and as wide as the list.
                            dialogView = new ListView(portalListWidth, height / 3, 16);
                            dialogView.setScrollSprite(18);
                            dialogView.setColors(-1, -11184811);
                            if (music.isEnabled()) {
                                music.play(-1, -1, false);
                            }
                            addProgress(10);
                            serverLink.tick();
                            break events;
                        }
                    case 1:
                        // Leaving frees the portal sprites and images and goes back to the menu
                        // music.
                        logoSprite = null;
                        navSprite = null;
                        itemImages = null;
                        itemImagesDim = null;
                        pictureImage = null;
                        unloadSprite(15);
                        unloadSprite(2);
                        musicTrack = 0;
                        if (music.isEnabled()) {
                            music.play(musicTrack, -1, false);
                        }
                        addProgress(10);
                        break;
                    default:
                        break;
                }
                return;
            case 27:
                switch (phase) {
                    case 0:
                        raceSetup.update();
                        addProgress(2);
                        if (param == 0) {
                            // Coming from anywhere but the shop, setup starts on the race's
                            // current track. Coming back from the shop in a non-practice career
                            // with a last track, it starts on the unlocked track.
                            if (getPreviousState() != 29) {
                                raceSetup.selectIndex(race.getCurrentTrack());
                            } else if (!race.isPractice() && raceSetup.getSelectedIndex() != 0) {
                                raceSetup.selectIndex(raceSetup.getPreviousOrSelected());
                            }
                        }
                        if (param == 2) {
                            raceSetup.selectIndex(race.getCurrentTrack());
                        }
                        if (param == 1) {
                            // Param 1 keeps the setup screen's own current selection.
                            raceSetup.selectIndex(raceSetup.getSelectedIndex());
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 28:
                switch (phase) {
                    case 0:
                        nameDialogOpen = true;
                        nameDialog.setValue(serverLink.getStatus());
                        nameDialog.show();
                        break events;
                    case 1:
                        if (nameDialog.getResult() == 1) {
                            // a new player name starts a fresh career
                            raceSetup.reset();
                            race.setProgress(0);
                            resetTrackUnlocks();
                            saveTrackUnlocks();
                            addProgress(5);
                            resetUpgrades();
                            saveUpgrades();
                            addProgress(5);
                            resetWonMaps();
                            saveWonMaps();
                            addProgress(5);
                            // These three checks read playerName before it is replaced further
                            // down. Choosing the very first name (stored name empty) keeps the
                            // current cars, shop data and coins. Replacing an existing name clears
                            // them. Track unlocks, upgrades and weapons are reset in both cases.
                            // Moving the assignment of playerName above this block would change
                            // which resets run.
                            if (!playerName.equals("")) {
                                resetCars();
                            }
                            saveCars();
                            addProgress(5);
                            if (!playerName.equals("")) {
                                shopMenu.initLevels();
                            }
                            saveShopData();
                            addProgress(5);
                            if (!playerName.equals("")) {
                                ShopMenu.setCoins(0, true);
                            }
                            addProgress(5);
                            // The new name is taken only after all the resets above.
                            // savePlayerName also passes it on to the server link.
                            playerName = nameDialog.getValue();
                            savePlayerName();
                            addProgress(5);
                            highScoreScreen.setPlayerName(playerName);
                            highScoreScreen.initPlayer();
                            addProgress(5);
                            saveHighScores();
                            addProgress(5);
                        }
                        nameDialogOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            case 29:
                switch (phase) {
                    case 0:
                        // State 21 is the purchase result alert. Coming back from it keeps the
                        // shop as it was.
                        if (getPreviousState() != 21) {
                            shopMenu.open();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 30:
                switch (phase) {
                    case 0:
                        {
                            // Kept for key 89 in state 30: 0 goes back to race setup, anything
                            // else to the shop.
                            resultKind = param;
                            // Both branches write rows 0 and 1 of the array from getRows(), so
                            // resultView must already hold at least two rows, as set when state 16
                            // is left.
                            if (param == 0) {
                                Row[] resultRows = resultView.getRows();
                                BlankCell spacer;
                                (spacer = new BlankCell(70, 100)).setAlignment(17);
                                resultRows[0] = new Row(resultView.getWidth(), new Cell[]{spacer});
                                TextCell messageCell;
                                (messageCell = new TextCell(texts[269], 1, mainFont, bitmapFont, 100)).setAlignment(17);
                                Row messageRow = new Row(resultView.getWidth(), new Cell[]{messageCell});
                                resultView.setHeader(texts[276], 1, mainFont, bitmapFont, 1);
                                ((TextCell) resultView.getHeader().getCell(0)).setColors(-1, 1);
                                resultRows[1] = messageRow;
                                resultView.setRows(resultRows, 3);
                                break events;
                            }
                            // A non-zero kind clears the race result before the message is shown.
                            race.clearResult();
                            Row[] resultRows = resultView.getRows();
                            BlankCell spacer;
                            (spacer = new BlankCell(70, 100)).setAlignment(17);
                            resultRows[0] = new Row(resultView.getWidth(), new Cell[]{spacer});
                            TextCell messageCell;
                            (messageCell = new TextCell(texts[273], 1, mainFont, bitmapFont, 100)).setAlignment(17);
                            Row messageRow = new Row(resultView.getWidth(), new Cell[]{messageCell});
                            resultView.setHeader(texts[277], 1, mainFont, bitmapFont, 1);
                            ((TextCell) resultView.getHeader().getCell(0)).setColors(-1, 1);
                            resultRows[1] = messageRow;
                            resultView.setRows(resultRows, 3);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 44:
            case 47:
                switch (phase) {
                    case 0:
                        openMenu(state);
                        break events;
                    case 1:
                        // Leaving the language list with param 0 applies and saves the choice.
                        // Leaving menu 32 records which race type was picked.
                        if (state == 47 && param == 0) {
                            loadTexts(menuView.getSelectedText(), "com/lannolor/deathrace", resourceLoader);
                            applyLanguage();
                            saveLanguage();
                        } else if (state == 32) {
                            currentRaceType = menuView.getSelectedIndex();
                        }
                        if (param == 2) {
                            restoreMenuIndex(state);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 71:
                onRaceEvent(phase, param);
                return;
            case 72:
                switch (phase) {
                    case 0:
                        // The race menu state pauses the race while it is open, and leaving it
                        // unpauses the race.
                        raceMenuOpen = true;
                        race.setPaused(true);
                        break events;
                    case 1:
                        race.setPaused(false);
                        break;
                    default:
                        break;
                }
                return;
            case 73:
                switch (phase) {
                    case 0:
                        garage.setCategory(race.getRaceMode());
                        garage.update();
                        // Opening the garage pauses the race only when it is not resuming.
                        if (!garage.isFinished()) {
                            buttonSprite.setFrame(2);
                            race.setPaused(true);
                            break events;
                        }
                        break;
                    case 1:
                        if (!garage.isCloseRequested()) {
                            race.setPaused(false);
                        }
                        garage.flushAllItems();
                        // The garage is refreshed only when the race reports a change.
                        if (race.needsRefresh()) {
                            garage.refresh();
                        }
                        garage.resetFinished();
                        break;
                    default:
                        break;
                }
                return;
            case 75:
                return;
            case 81:
                switch (phase) {
                    case 0:
                        statusText = texts[23];
                        break events;
                    case 1:
                        if (param == 1) {
                            music.setEnabled(true);
                            break events;
                        }
                        music.setEnabled(false);
                        break;
                    default:
                        break;
                }
                return;
            case 82:
                onResetEvent(phase, param);
                return;
            case 83:
                switch (phase) {
                    case 0:
                        statusText = texts[38];
                        break events;
                    case 1:
                        restoreMenuIndex(45);
                        break;
                    default:
                        break;
                }
                return;
            case 86:
                switch (phase) {
                    case 0:
                        {
                            statusText = texts[170];
                            // texts[170] must contain two bracketed placeholders. The first [...]
                            // becomes the retry count and the second becomes the price and
                            // currency, and the price note is appended at the end. If a bracket is
                            // missing, indexOf returns -1 and substring throws. Example: "Buy [X]
                            // retries for [COST]." with 3 retries at price 2 in USD becomes "Buy 3
                            // retries for 2 USD." followed by the note.
                            statusText = new StringBuffer().append(statusText.substring(0, statusText.indexOf("[")))
                                    .append(race.getRetries()).append(statusText.substring(statusText.indexOf("]") + 1))
                                    .toString();
                            statusText = new StringBuffer().append(statusText.substring(0, statusText.indexOf("[")))
                                    .append(serverLink.getDefaultPrice()).append(" ").append(serverLink.getCurrency())
                                    .append(statusText.substring(statusText.indexOf("]") + 1)).toString();
                            statusText = statusText.concat(serverLink.getActionLabel());
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 91:
                switch (phase) {
                    case 0:
                        splashFading = false;
                        // Entering sub-state 91 starts the timer for holding the logo.
                        splashTimer = System.currentTimeMillis();
                        splashPercent = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 104:
                // Sub-state 104 fills alertView from statusText under a fixed header.
                alertView.setText(statusText, "SMS", 1, mainFont, bitmapFont, 17);
                ((TextCell) alertView.getHeader().getCell(0)).setColors(-1, 1);
                alertView.setColors(-1, -1);
                return;
            case 106:
                switch (phase) {
                    case 0:
                        statusText = texts[36];
                        break events;
                    case 1:
                        restoreMenuIndex(46);
                        break;
                    default:
                        break;
                }
                return;
            case 125:
                alertView.setText(statusText, "SMS", 1, mainFont, bitmapFont, 17);
                return;
            case 200:
                switch (phase) {
                    case 0:
                        {
                            // The same text is filled here by the named placeholders [X] and
                            // [COST] instead of by bracket position.
                            String message = replace(replace(texts[170], "[X]", String.valueOf(race.getRetryCost())),
                                    "[COST]", new StringBuffer().append(serverLink.getDefaultPrice()).append(" ")
                                    .append(serverLink.getCurrency()).toString());
                            TextCell messageCell;
                            (messageCell = new TextCell(message, 1, mainFont, bitmapFont, 100)).setAlignment(17);
                            Row messageRow = new Row(alertView.getWidth(), new Cell[]{messageCell});
                            alertView.setHeader(texts[171], 1, mainFont, bitmapFont, 1);
                            ((TextCell) alertView.getHeader().getCell(0)).setColors(-1, 1);
                            alertView.setRows(new Row[]{messageRow}, 3);
                            // Placed at the same top as the result view, a twenty-first of the
                            // height.
                            alertView.setPosition((width - alertView.getWidth()) / 2, height / 21);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 201:
                switch (phase) {
                    case 0:
                        {
                            TextCell messageCell;
                            (messageCell = new TextCell(texts[296], 1, mainFont, bitmapFont, 100)).setAlignment(17);
                            Row messageRow = new Row(alertView.getWidth(), new Cell[]{messageCell});
                            alertView.setHeader("", 1, mainFont, bitmapFont, 1);
                            ((TextCell) alertView.getHeader().getCell(0)).setColors(-1, 1);
                            alertView.setRows(new Row[]{messageRow}, 3);
                            alertView.setPosition((width - alertView.getWidth()) / 2, height / 21);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 202:
                switch (phase) {
                    case 0:
                        {
                            TextCell messageCell;
                            (messageCell = new TextCell(texts[312], 1, mainFont, bitmapFont, 100)).setAlignment(17);
                            Row messageRow = new Row(alertView.getWidth(), new Cell[]{messageCell});
                            alertView.setHeader("", 1, mainFont, bitmapFont, 1);
                            ((TextCell) alertView.getHeader().getCell(0)).setColors(-1, 1);
                            alertView.setRows(new Row[]{messageRow}, 3);
                            break;
                        }
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Entry and exit of race sub-state 71. On entry, param 2 starts a new race, 3 restarts the
     * current type and 1 resumes. Any other param only clears the menu and garage flags.
     */
    private void onRaceEvent(int phase, int param) {
        switch (phase) {
            case 0:
                // Every entry clears both flags, so touches reach the race again.
                garageFromRace = false;
                raceMenuOpen = false;
                if (param == 2) {
                    // param 2 starts a new race from the setup screen's choice.
                    currentRaceType = raceSetup.getRaceType();
                    // locked tracks are replaced by their qualifying races
                    if (!race.getTrackUnlocks()[0] && raceSetup.getRaceType() == 6) {
                        // Example: type 6 with unlocks[0] still false runs type 1 instead.
                        currentRaceType = 1;
                    }
                    if (!race.getTrackUnlocks()[1] && raceSetup.getRaceType() == 5) {
                        currentRaceType = 7;
                    }
                    if (!race.getTrackUnlocks()[2] && raceSetup.getRaceType() == 4) {
                        currentRaceType = 8;
                    }
                    Car[] cars = race.getCars();
                    String mapFile = raceSetup.getOptimFileName();
                    byte[][] opponentData = raceSetup.getProfiles();
                    byte[] pickupIds = raceSetup.getPickupIds();
                    race.start(currentRaceType, mapFile, raceScenery, cars[shopMenu.getSelectedSlot()], opponentData, pickupIds);
                    // Every race type except 0 runs at difficulty 3.
                    if (currentRaceType != 0) {
                        race.setDifficulty(3);
                    }
                    // Races 1, 7 and 8 stand in for locked tracks and are the ones whose win
                    // unlocks a track. Purchased bonuses are never handed out on them.
                    if (currentRaceType != 1 && currentRaceType != 7 && currentRaceType != 8) {
                        int granted = 0;
                        for (int k = 0; k < weaponBonuses.length; k++) {
                            // A bonus of 1 means bought but not yet granted. The pickup is added
                            // once and the value moves to 2, so later races skip it. Saving at
                            // once keeps the 2 even if the game stops in mid-race.
                            if (weaponBonuses[k] == 1) {
                                race.addPickup(9);
                                weaponBonuses[k] = 2;
                                granted = 1;
                            }
                        }
                        for (int k = 0; k < carBonuses.length; k++) {
                            if (carBonuses[k] == 1) {
                                race.addPickup(10);
                                carBonuses[k] = 2;
                                granted = 1;
                            }
                        }
                        if (granted != 0) {
                            saveUpgrades();
                        }
                    }
                    return;
                }
                if (param == 3) {
                    // A restart reuses currentRaceType and the same setup data, so a qualifying
                    // race restarts as itself.
                    Car[] cars = race.getCars();
                    String mapFile = raceSetup.getOptimFileName();
                    byte[][] opponentData = raceSetup.getProfiles();
                    byte[] pickupIds = raceSetup.getPickupIds();
                    race.start(currentRaceType, mapFile, raceScenery, cars[shopMenu.getSelectedSlot()], opponentData, pickupIds);
                    addProgress(1);
                    return;
                }
                // param 1 resumes the race that is already running.
                if (param == 1) {
                    raceMenuOpen = false;
                    race.setPaused(false);
                    return;
                }
                break;
            case 1:
                // On leaving, a won qualifying race unlocks its track: type 1 sets unlock 0, type
                // 7 sets unlock 1 and type 8 sets unlock 2, the reverse of the substitution above.
                // Example: winning type 7 sets unlocks[1] and saves slot 8.
                buttonSprite.setFrame(0);
                if (race.isRaceWon()) {
                    boolean[] unlocks = race.getTrackUnlocks();
                    if (currentRaceType == 1) {
                        unlocks[0] = true;
                    }
                    if (currentRaceType == 7) {
                        unlocks[1] = true;
                    }
                    if (currentRaceType == 8) {
                        unlocks[2] = true;
                    }
                    race.setTrackUnlocks(unlocks);
                    saveTrackUnlocks();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reset dialog 82. Entry shows the warning text. Exit restores the menu index and, with param
     * 1, wipes and saves everything.
     */
    private void onResetEvent(int phase, int param) {
        switch (phase) {
            case 0:
                statusText = texts[247];
                return;
            case 1:
                {
                    restoreMenuIndex(46);
                    if (param == 1) {
                        // After a reset, music is switched on and row 1 of menu 44, the music
                        // item, gets the "on" frames 16 and 13. The labels are reread because
                        // resetGame reloaded the texts.
                        resetGame();
                        saveAll();
                        race.setProgress(0);
                        setMusicEnabled(true, 1);
                        String[] labels = getMenuLabels(44);
                        for (int k = 0; k < labels.length; k++) {
                            ((ToggleItem) menuView.getRow(k).getCell(0)).setLabel(labels[k]);
                        }
                        ((ToggleItem) menuView.getRow(1).getCell(0)).setFrames(1, 16, 2, 13);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Both draw helpers need the sprites that enter(15) creates.
     */
    public static void drawBackdrop(Graphics graphics) {
        backdrop.paint(graphics);
    }

    public static void drawPanel(Graphics graphics) {
        panelSprite.paint(graphics);
    }

    /**
     * Draws the carousel frame: bars from the screen edges to the icon, four nested outlines, and
     * three arrows on each side.
     */
    private void drawMenuFrame(Graphics graphics) {
        graphics.setColor(184, 244, 255);
        // Centres the bar on the framed icon. Example: iconTop 86, iconSize 40 and bar 12 give
        // barY 86 + (44 - 12) / 2 = 102. The left bar runs from 0 to iconLeft. The right bar has
        // the same width and starts after the icon, so with a centred icon it reaches the screen
        // edge.
        int barY = iconTop + (iconSize + 4 - arrowBarHeight) / 2;
        graphics.fillRect(0, barY, iconLeft, arrowBarHeight);
        graphics.fillRect(iconLeft + iconSize, barY, iconLeft, arrowBarHeight);
        // The four outlines step out one pixel at a time. Example: iconLeft 100, iconTop 86 and
        // size 40 make the outermost span x 96 to 143 and y 84 to 131.
        graphics.drawRect(iconLeft - 2, iconTop, iconSize + 3, iconSize + 3);
        graphics.drawRect(iconLeft - 1, iconTop + 1, iconSize + 1, iconSize + 1);
        graphics.drawRect(iconLeft - 3, iconTop - 1, iconSize + 5, iconSize + 5);
        graphics.drawRect(iconLeft - 4, iconTop - 2, iconSize + 7, iconSize + 7);
        // The arrows are centred vertically on the bar.
        int arrowY = barY + (arrowBarHeight - arrowSprite.getHeight()) / 2;
        // Transform 2 is Sprite.TRANS_MIRROR, so the left arrows point the other way. The shared
        // sprite is reset to TRANS_NONE before the right-hand arrows.
        arrowSprite.setTransform(Sprite.TRANS_MIRROR);
        // Three arrows on each side, 8 pixels apart, starting 18 pixels from the icon.
        int leftX = iconLeft - 18;
        for (int k = 0; k < 3; k++) {
            arrowSprite.setPosition(leftX, arrowY);
            arrowSprite.paint(graphics);
            leftX -= 8;
        }
        arrowSprite.setTransform(Sprite.TRANS_NONE);
        // The first right arrow ends 18 pixels past the icon, and the next ones step outward by 8.
        int rightX = iconLeft + iconSize + 18 - arrowSprite.getWidth();
        for (int k = 0; k < 3; k++) {
            arrowSprite.setPosition(rightX, arrowY);
            arrowSprite.paint(graphics);
            rightX += 8;
        }
    }

    /**
     * Tiles gridTile from x 0 across areaWidth, starting at areaY, with the clip limited to that
     * band.
     */
    public static void drawTiledBackground(Graphics graphics, int areaX, int areaY, int areaWidth, int areaHeight) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, areaY, areaWidth, areaHeight);
        // One extra column and row cover the partial tile at the edge. Rows count over the full
        // screen height, and the clip trims what falls outside.
        for (int column = 0; column < areaWidth / gridTile.getWidth() + 1; column++) {
            for (int row = 0; row < height / gridTile.getHeight() + 1; row++) {
                gridTile.setPosition(0 + column * gridTile.getWidth(), areaY + row * gridTile.getHeight());
                gridTile.paint(graphics);
            }
        }
        // Restores the caller's clip, which the tiling replaced.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws an overlay (2, 3 or 22) when one is up, and otherwise the screen of the current state
     * with its soft keys.
     */
    public final void render(Graphics graphics) {
        switch (getOverlay()) {
            case 2:
                // Pause overlay: text at a third of the height and the left soft key at frame 0.
                fillGradient(graphics, 0, 0, width, height, -13219756, -15590883, height, height, true);
                graphics.setColor(-1);
                drawText(graphics, texts[10], centerX, height / 3, 17, mainFont);
                softKeys.setFrame(0);
                softKeys.setPosition(1, height - softKeys.getHeight() - 1);
                softKeys.paint(graphics);
                return;
            case 3:
                // Overlay 3 uses the display size rather than width and height.
                fillGradient(graphics, 0, 0, displayWidth, displayHeight, -13219756, -15590883, displayHeight, displayHeight, true);
                graphics.setColor(-1);
                drawText(graphics, texts[336], displayCenterX, displayHeight / 3, 17, mainFont);
                return;
            case 22:
                graphics.setColor(-1);
                graphics.fillRect(0, 0, width, height);
                alertView.setPosition(margin, panelTop);
                alertView.paint(graphics);
                softKeys.setFrame(0);
                softKeys.setPosition(0, height - softKeys.getHeight());
                softKeys.paint(graphics);
                return;
            default:
                switch (getState()) {
                    case 0:
                        {
                            fillGradient(graphics, 0, 0, width, height, -13219756, -15590883, height, height, true);
                            // Loading bar at two thirds of the height, showing getProgress.
                            loadingLabel.setPosition(width >> 1, 2 * height / 3);
                            loadingLabel.setProgress(getProgress(), null);
                            loadingLabel.paint(graphics);
                            return;
                        }
                    case 11:
                    case 12:
                        graphics.setColor(-1);
                        graphics.fillRect(0, 0, width, height);
                        return;
                    case 13:
                        fillGradient(graphics, 0, 0, width, height, -13219756, -15590883, height, height, true);
                        menuView.setPosition(margin, panelTop);
                        menuView.paint(graphics);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        return;
                    case 14:
                        switch (getSubState()) {
                            case 81:
                            case 82:
                            case 83:
                            case 86:
                            case 106:
                                fillGradient(graphics, 0, 0, width, height, -13219756, -15590883, height, height, true);
                                break;
                            default:
                                break;
                        }
                        graphics.setColor(-1);
                        // Dialog text at a third of the height, with frame 0 on the left soft key
                        // and frame 1 on the right.
                        drawText(graphics, statusText, centerX, height / 3, 17, mainFont);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        softKeys.setFrame(1);
                        softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        return;
                    case 15:
                        switch (getSubState()) {
                            case 91:
                                {
                                    graphics.setColor(-1);
                                    graphics.fillRect(0, 0, width, height);
                                    splashSprite.paint(graphics);
                                    int percent = this.splashPercent;
                                    // white stripes grow over the logo to fade it out
                                    graphics.setColor(-1);
                                    // Stripes are height/20 tall, and 21 of them are drawn so that
                                    // the remainder of the integer division never leaves an
                                    // uncovered band at the bottom. Example: height 330 gives
                                    // 16-pixel stripes covering 336 rows, and at 50 percent each
                                    // stripe fills its top 8 rows.
                                    int stripeHeight = height / 20;
                                    for (int k = 0; k < 21; k++) {
                                        graphics.fillRect(0, k * stripeHeight, width, stripeHeight * percent / 100);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        return;
                    case 16:
                        graphics.setColor(-16777216);
                        graphics.fillRect(0, 0, width, height);
                        titleSprite.paint(graphics);
                        if (blinkOn) {
                            graphics.setColor(-256);
                        } else {
                            graphics.setColor(-1);
                        }
                        drawText(graphics, texts[311], width / 2, height - mainFont.getHeight() * 3 / 2, 17, mainFont);
                        return;
                    case 17:
                        // Menu screens draw the backdrop, then the part of their sub-state, the
                        // title, the menu or high score page, and the soft keys.
                        backdrop.paint(graphics);
                        switch (getSubState()) {
                            case 33:
                                highScoreScreen.paint(graphics);
                                break;
                            case 35:
                            case 36:
                            case 38:
                            case 47:
                                // Text pages and the language list place menuView on the panel.
                                menuView.setPosition(margin, panelTop);
                                panelSprite.paint(graphics);
                                break;
                            default:
                                // Carousels draw the frame, the banner row and the selected label.
                                drawMenuFrame(graphics);
                                graphics.setColor(-1);
                                // Banner tiles span the width plus one extra tile for the partial
                                // remainder.
                                for (int k = 0; k < width / bannerSprite.getWidth() + 1; k++) {
                                    bannerSprite.setPosition(k * bannerSprite.getWidth(), bannerY);
                                    bannerSprite.paint(graphics);
                                }
                                drawText(graphics, menuView.getSelectedText(), centerX, bannerY + (bannerSprite.getHeight() - mainFont.getHeight()) / 2, 17, mainFont);
                                break;
                        }
                        graphics.setColor(-1);
                        drawText(graphics, getMenuTitle(currentMenu), centerX, (headerHeight - mainFont.getHeight()) / 2, 17, mainFont);
                        if (getSubState() == 33) {
                            highScoreScreen.paint(graphics);
                        } else {
                            menuView.paint(graphics);
                        }
                        switch (getSubState()) {
                            case 39:
                            case 40:
                                infoView.setPosition(margin, panelTop);
                                infoView.paint(graphics);
                                break;
                            default:
                                break;
                        }
                        switch (getSubState()) {
                            case 31:
                            case 32:
                            case 34:
                            case 41:
                            case 43:
                            case 44:
                            case 47:
                                softKeys.setFrame(0);
                                softKeys.setPosition(0, height - softKeys.getHeight());
                                softKeys.paint(graphics);
                                break;
                            default:
                                break;
                        }
                        // The main menu 31 has no back key. Every other sub-state draws the
                        // right-hand frame 2.
                        if (getSubState() != 31) {
                            softKeys.setFrame(2);
                            softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                            softKeys.paint(graphics);
                            return;
                        }
                        break;
                    case 18:
                        // The race is always drawn first, and each sub-state draws over it.
                        race.paint(graphics);
                        switch (getSubState()) {
                            case 71:
                                if (race.isSoftKeyVisible()) {
                                    if (race.isShowingResults()) {
                                        softKeys.setPosition(0, height - softKeys.getHeight());
                                    } else {
                                        // The 70 + 10 pixel lift must agree with the touch areas
                                        // in pointerPressed. While driving the soft key sits 80
                                        // pixels up, above the race controls. Once results show it
                                        // returns to the bottom.
                                        softKeys.setPosition(0, height - softKeys.getHeight() - 70 - 10);
                                    }
                                    softKeys.setFrame(0);
                                    softKeys.paint(graphics);
                                    return;
                                }
                                break;
                            case 72:
                                drawTiledBackground(graphics, 0, 0, width, height);
                                fillGradient(graphics, 0, 0, width, raceHeaderHeight, -14735316, -15590883, 255, 255, true);
                                graphics.setColor(-1);
                                drawText(graphics, texts[15], centerX, (headerHeight - mainFont.getHeight()) / 2, 17, mainFont);
                                // The language list 68 is a plain list, so it skips the banner and
                                // the frame.
                                if (currentMenu != 68) {
                                    for (int k = 0; k < width / bannerSprite.getWidth() + 1; k++) {
                                        bannerSprite.setPosition(k * bannerSprite.getWidth(), bannerY);
                                        bannerSprite.paint(graphics);
                                    }
                                    drawText(graphics, menuView.getSelectedText(), centerX, bannerY + (bannerSprite.getHeight() - mainFont.getHeight()) / 2, 17,
                                            mainFont);
                                    drawMenuFrame(graphics);
                                } else {
                                    menuView.setPosition(margin, panelTop);
                                }
                                menuView.paint(graphics);
                                softKeys.setPosition(0, height - softKeys.getHeight());
                                softKeys.setFrame(0);
                                softKeys.paint(graphics);
                                softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                                softKeys.setFrame(2);
                                softKeys.paint(graphics);
                                return;
                            case 73:
                                buttonSprite.setFrame(2);
                                drawTiledBackground(graphics, 0, 0, width, height);
                                garage.paint(graphics);
                                softKeys.setFrame(0);
                                softKeys.setPosition(0, height - softKeys.getHeight());
                                softKeys.paint(graphics);
                                softKeys.setFrame(2);
                                softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                                softKeys.paint(graphics);
                                return;
                            case 75:
                                paintPortal(graphics);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 19:
                        graphics.setColor(-1);
                        graphics.fillRect(0, 0, width, height);
                        break;
                    case 21:
                        fillGradient(graphics, 0, 0, width, height, -13219756, -15590883, height, height, true);
                        alertView.setPosition(margin, panelTop);
                        alertView.paint(graphics);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        return;
                    case 23:
                        fillGradient(graphics, 0, 0, width, height, -13219756, -15590883, height, height, true);
                        sendingLabel.paint(graphics);
                        return;
                    case 26:
                        paintPortal(graphics);
                        return;
                    case 27:
                        raceSetup.paint(graphics);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        // The right key is not drawn while the setup screen is in its race state.
                        if (!raceSetup.isRaceState()) {
                            softKeys.setFrame(2);
                            softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                            softKeys.paint(graphics);
                            return;
                        }
                        break;
                    case 29:
                        shopMenu.paint(graphics);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        // Frame 1 on the right while the shop's prompt is open, frame 2 otherwise.
                        if (shopMenu.isPromptOpen()) {
                            softKeys.setFrame(1);
                        } else {
                            softKeys.setFrame(2);
                        }
                        softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        return;
                    case 30:
                        backdrop.paint(graphics);
                        panelSprite.paint(graphics);
                        resultView.setPosition(resultView.getX(), resultView.getY());
                        resultView.paint(graphics);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        softKeys.setFrame(1);
                        softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        return;
                    case 200:
                    case 201:
                        backdrop.paint(graphics);
                        panelSprite.paint(graphics);
                        alertView.paint(graphics);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        softKeys.setFrame(1);
                        softKeys.setPosition(width - softKeys.getWidth(), height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        return;
                    case 202:
                        backdrop.paint(graphics);
                        panelSprite.paint(graphics);
                        alertView.paint(graphics);
                        softKeys.setFrame(0);
                        softKeys.setPosition(0, height - softKeys.getHeight());
                        softKeys.paint(graphics);
                        return;
                    default:
                        break;
                }
                return;
        }
    }

    protected final void setSuspended(boolean suspended) {
        super.setSuspended(suspended);
        // race is null until the loading state creates it.
        if (race != null) {
            race.setPaused(suspended);
        }
    }

    /**
     * Switches music and relabels one menu row. The callers set the icon frames.
     */
    private void setMusicEnabled(boolean enabled, int itemIndex) {
        music.setEnabled(enabled);
        if (enabled) {
            music.play(musicTrack, -1, false);
        } else {
            music.play(-1, -1, false);
        }
        // The label is rewritten in place, so the row shows the new state without rebuilding the
        // menu.
        menuView.setCellText(itemIndex, 0, new StringBuffer().append(texts[3]).append(" ").append(enabled ? texts[16] : texts[17]).toString());
    }

    public final void rewardUser() {
        // Any non-empty text in slot 14 marks a reward to be announced when the portal closes. The
        // coins are credited here at once.
        saveStore.put("reward user", 14);
        ShopMenu.setCoins(ShopMenu.coinsValue() + 200, true);
    }

    /**
     * Server request to quit. State 19 stops the music and exits on entry.
     */
    public final void requestExit() {
        changeState(19, -1, 1, false);
    }

    /**
     * Called when the portal closes. In the race state it re-enters sub-state 71 with param 0,
     * which clears the menu and garage flags but neither starts nor resumes the race. In the
     * portal state it stores the offers and picks the next screen.
     */
    public final void onPortalClosed() {
        switch (getState()) {
            case 18:
                changeState(18, 71, 0, false);
                break;
            case 26:
                {
                    Offer[] offers;
                    if ((offers = serverLink.getItems()) != null && offers.length > 0) {
                        // One id slot per offer.
                        ShopMenu.upgradeCosts = new int[offers.length];
                        OfferComparator comparator = new OfferComparator(this);
                        Offer[] sorted = offers;
                        // insertion sort of the offers
                        for (int k = 1; k < sorted.length; k++) {
                            int position = k;
                            Offer current = sorted[k];
                            // An offer moves left past every predecessor that compares below it.
                            // Neighbours therefore end with compare(earlier, later) >= 0, and
                            // equal offers stop the shift and keep their order. sorted is the same
                            // array that getItems returned, so the offers are reordered in place.
                            for (; position > 0 && comparator.compare(sorted[position - 1], current) < 0; position--) {
                                sorted[position] = sorted[position - 1];
                            }
                            sorted[position] = current;
                        }
                        // upgradeCosts follows the sorted order, and getOfferName and the shop index
                        // into it in that order.
                        for (int k = 0; k < offers.length; k++) {
                            ShopMenu.upgradeCosts[k] = offers[k].getId();
                        }
                    }
                    // Records whether any offers came back.
                    ShopMenu.setCatalogLoaded(offers != null && offers.length > 0);
                    String rewardFlag;
                    // A non-empty slot 14 is written by rewardUser. It leads to the reward screen
                    // once and is then cleared, so the next close goes to the main menu.
                    if ((rewardFlag = saveStore.getString(14)) != null && !rewardFlag.equals("")) {
                        changeState(202, -1, 1, true);
                        saveStore.put("", 14);
                        return;
                    }
                    changeState(17, 31, 1, true);
                    return;
                }
            default:
                break;
        }
    }

    public final int takePendingRewards() {
        // The zero is written to slot 15 at once, so rewards that have been taken are not counted
        // again after a restart.
        int rewards = pendingRewards;
        pendingRewards = 0;
        saveStore.put(String.valueOf(pendingRewards), 15);
        return rewards;
    }

    public final void addPendingReward() {
        // Every new reward is stored immediately, so the count survives the application being
        // closed.
        pendingRewards++;
        saveStore.put(String.valueOf(pendingRewards), 15);
    }

    /**
     * Portal view 0: a grid of icons with optional marks, a header and labels. Calling it again
     * with the same ids keeps the images already loaded.
     */
    public final void showIconGrid(String title, String[] labels, int[] iconIds, boolean[] itemMarks, ActionButton[] actions) {
        dialogShown = false;
        pictureImage = null;
        this.itemMarks = itemMarks;
        // Sprite 17 is created on every call.
        checkmarkSprite = createSprite(17);
        if (title != null) {
            // Titles wrap to the width beside the logo, less 12 pixels.
            headerLines = ListView.wrapText(title, width - logoSprite.getWidth() - 12, mainFont);
        } else {
            headerLines = new String[0];
        }
        this.itemTexts = labels;
        try {
            // Images are rebuilt only when the icon ids change. A grid with the same ids keeps the
            // images already loaded.
            boolean sameIcons = itemImages != null && itemImages.length == iconIds.length;
            for (int k = 0; sameIcons && k < iconIds.length; k++) {
                sameIcons = itemIconIds[k] == iconIds[k];
            }
            if (!sameIcons) {
                itemIconIds = iconIds;
                itemImages = new Image[iconIds.length];
                itemImagesDim = new Image[iconIds.length];
                for (int k = 0; k < itemImages.length; k++) {
                    // Icon ids go through iconSpriteIds to a sprite name, so each id must be 0 to
                    // 11.
                    Image image = Image.createImage(new StringBuffer().append("/com/lannolor/deathrace/")
                            .append(SpriteTable.spriteNames[iconSpriteIds[iconIds[k]]]).append(".png").toString());
                    itemImages[k] = image;
                    itemImagesDim[k] = dimImage(image, 50);
                }
                // Each cell is the icon size plus 12 pixels, and every icon is taken to have the
                // first icon's size. Example: 48x48 icons on a 240-pixel-wide screen give 60x60
                // cells and 4 columns.
                cellWidth = itemImages[0].getWidth() + 12;
                cellHeight = itemImages[0].getHeight() + 12;
                columns = width / cellWidth;
                // Rows round up. Example: 7 icons in 4 columns give 1 full row plus 1 for the
                // remainder, so 2 rows.
                rows = itemImages.length / columns;
                if (itemImages.length % columns > 0) {
                    rows++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One flag per icon. This array is what serverLink.onSelect reports when an icon is confirmed.
        selections = new boolean[itemImages.length];
        // The grid opens with the first icon selected.
        selectedCell = 0;
        viewMode = 0;
        this.actions = actions;
    }

    /**
     * Portal view 1: a plain list of items.
     */
    public final void showList(String title, String[] items, String[] values, int selected, ActionButton[] actions) {
        pictureImage = null;
        dialogShown = false;
        portalList.setSize(portalListWidth, listHeight);
        if (title != null) {
            headerLines = ListView.wrapText(title, width - logoSprite.getWidth() - 12, mainFont);
        } else {
            headerLines = new String[0];
        }
        portalList.setItems(items, null, 1, mainFont, bitmapFont, 1);
        viewMode = 1;
        this.actions = actions;
        // One selection flag per list row.
        selections = new boolean[portalList.getRows().length];
    }

    /**
     * Portal view 4: scrolling text with an optional Base64 picture above it.
     */
    public final void showText(String title, String text, String imageData, ActionButton[] actions) {
        pictureImage = null;
        if (title != null) {
            headerLines = ListView.wrapText(title, width - logoSprite.getWidth() - 12, mainFont);
        } else {
            headerLines = new String[0];
        }
        dialogShown = false;
        viewMode = 4;
        if (imageData != null && imageData.length() > 0) {
            pictureImage = decodeImage(imageData);
            // The picture takes its height plus 12 from the list. Example: a 200-pixel list with a
            // 60-pixel picture leaves 128.
            portalList.setSize(portalListWidth, listHeight - pictureImage.getHeight() - 12);
        } else {
            portalList.setSize(portalListWidth, listHeight);
        }
        portalList.setText(text, null, 1, mainFont, bitmapFont, 4);
        this.actions = actions;
        selections = null;
    }

    /**
     * Portal view 5: a ranking table with position, name and score columns.
     */
    public final void showTable(String title, int highlight, String[] positions, String[] names, String[] scores, ActionButton[] actions) {
        pictureImage = null;
        if (title != null) {
            headerLines = ListView.wrapText(title, width - logoSprite.getWidth() - 12, mainFont);
        } else {
            headerLines = new String[0];
        }
        dialogShown = false;
        viewMode = 5;
        portalList.setSize(portalListWidth, listHeight);
        // a dotted separator row is inserted when the highlighted entry is not next in line
        Row[] tableRows = new Row[names.length > highlight + 2
                ? positions[highlight].equals(String.valueOf(highlight + 1)) ? names.length : names.length + 1 : names.length];
        // source indexes positions, names and scores. After the dotted row it lags one behind k.
        int source = 0;
        for (int k = 0; k < tableRows.length; k++) {
            // When the table has one more row than there are names, the dotted row takes position
            // highlight and the later entries shift down by one. Example: 6 names, highlight 3 and
            // positions[3] "10" give 7 rows. Rows 0 to 2 are entries 0 to 2, row 3 is dots, and
            // rows 4 to 6 are entries 3 to 5. positions must have an entry at index highlight
            // whenever names.length > highlight + 2.
            if (tableRows.length > names.length && k == highlight) {
                StringBuffer buffer = new StringBuffer(".");
                // Dots are added until the text reaches three quarters of the content width, since
                // * binds before >>. Example: content width 200 stops at 150 pixels.
                while (mainFont.stringWidth(buffer.toString()) < portalList.getContentWidth() * 3 >> 2) {
                    buffer.append('.');
                }
                TextCell dots;
                (dots = new TextCell(buffer.toString(), 1, mainFont, bitmapFont, 100)).setAlignment(1);
                tableRows[k] = new Row(portalList.getContentWidth(), new Cell[]{dots});
            } else {
                // The three column widths add up to 100, the value the single-cell dotted row
                // uses.
                TextCell positionCell = new TextCell(positions[source], 1, mainFont, bitmapFont, 20);
                TextCell nameCell = new TextCell(names[source], 1, mainFont, bitmapFont, 45);
                TextCell scoreCell = new TextCell(scores[source], 1, mainFont, bitmapFont, 35);
                positionCell.setAlignment(4);
                nameCell.setAlignment(4);
                scoreCell.setAlignment(8);
                source++;
                tableRows[k] = new Row(portalList.getContentWidth(), new Cell[]{positionCell, nameCell, scoreCell});
            }
        }
        portalList.setRows(tableRows, 3);
        this.actions = actions;
        selections = null;
    }

    /**
     * Portal view 6: text below a bar showing the phone number, with a native form that holds the
     * number field.
     */
    public final void showPhoneInput(String title, String text, ActionButton[] actions, String key) {
        pictureImage = null;
        dialogShown = false;
        viewMode = 6;
        inputKeys = new String[]{key};
        form = new Form("");
        // Constraint 5 is TextField.DECIMAL, with at most 20 characters. Layout 3 is
        // Item.LAYOUT_CENTER.
        phoneField = new TextField("Enter phone number", "", 20, TextField.DECIMAL);
        phoneField.setLayout(3);
        form.append(phoneField);
        // Ok and Cancel arrive in commandAction while viewMode is 6.
        form.addCommand(new Command("Ok", Command.OK, 0));
        form.addCommand(new Command("Cancel", Command.CANCEL, 1));
        form.setCommandListener(this);
        if (title != null) {
            headerLines = ListView.wrapText(title, width - logoSprite.getWidth() - 12, mainFont);
        } else {
            headerLines = new String[0];
        }
        // Leaves two font lines above the text for the number bar that paintPortal draws.
        portalList.setSize(portalListWidth, listHeight - (mainFont.getHeight() << 1));
        portalList.setText(text, null, 1, mainFont, bitmapFont, 4);
        this.actions = actions;
        selections = null;
    }

    /**
     * Portal view 3: builds a native form of up to four fields from the questions and shows it at
     * once.
     */
    public final void showForm(String title, String[] questions, String[] defaults, int[] inputTypes, ActionButton[] actions, String[] inputKeys) {
        pictureImage = null;
        dialogShown = false;
        viewMode = 3;
        this.inputKeys = inputKeys;
        form = new Form(title);
        for (int k = 0; k < inputTypes.length; k++) {
            // Fields are placed by position: 0 an e-mail field (TextField.EMAILADDR), 1 a password
            // (TextField.PASSWORD), 2 free text (ANY), 3 a ChoiceGroup of type MULTIPLE with one
            // box. Positions past 3 add nothing. commandAction reads four inputKeys back in this
            // order.
            switch (k) {
                case 0:
                    {
                        emailField = new TextField(questions[k], defaults[k], 50, TextField.EMAILADDR);
                        form.append(emailField);
                        break;
                    }
                case 1:
                    {
                        passwordField = new TextField(questions[k], defaults[k], 50, TextField.PASSWORD);
                        form.append(passwordField);
                        break;
                    }
                case 2:
                    {
                        textField = new TextField(questions[k], defaults[k], 50, TextField.ANY);
                        form.append(textField);
                        break;
                    }
                case 3:
                    {
                        optionGroup = new ChoiceGroup(null, 2);
                        optionGroup.append(questions[k], null);
                        // The box starts checked when its default text is "true".
                        optionGroup.setSelectedIndex(0, defaults[k].equals(String.valueOf(true)));
                        form.append(optionGroup);
                        break;
                    }
                default:
                    break;
            }
        }
        this.actions = actions;
        if (this.actions != null) {
            for (int k = 0; k < this.actions.length; k++) {
                // Action ids become MIDP command types: 101 OK (4), 102 CANCEL (3), 103 BACK (2)
                // and any other ITEM (8). The action's index is the priority.
                int commandType = Command.ITEM;
                switch (this.actions[k].id) {
                    case 101:
                        commandType = Command.OK;
                        break;
                    case 102:
                        commandType = Command.CANCEL;
                        break;
                    case 103:
                        commandType = Command.BACK;
                        break;
                    default:
                        break;
                }
                form.addCommand(new Command(this.actions[k].label, commandType, k));
            }
        }
        form.setCommandListener(this);
        Main.getInstance().setView(form);
        selections = null;
    }

    /**
     * Commands from the native forms. Back and cancel return to the main view, and OK sends the
     * values.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Types 2 (BACK) and 3 (CANCEL) both leave the form.
        switch (command.getCommandType()) {
            case Command.BACK:
            case Command.CANCEL:
                switch (viewMode) {
                    case 3:
                    case 8:
                        // The main view is restored before the server link is told, for cancel
                        // (102) and back (103) alike.
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        if (command.getCommandType() == Command.CANCEL) {
                            serverLink.onKey(102);
                            return;
                        }
                        serverLink.onKey(103);
                        return;
                    case 6:
                        // Cancel empties the typed number before going back.
                        phoneField.setString("");
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        return;
                    default:
                        return;
                }
            case Command.OK:
                switch (viewMode) {
                    case 3:
                        {
                            Hashtable inputValues;
                            (inputValues = new Hashtable<>()).put(inputKeys[0], emailField.getString());
                            inputValues.put(inputKeys[1], passwordField.getString());
                            inputValues.put(inputKeys[2], textField.getString());
                            // Values are keyed by inputKeys in field order. The check box is sent
                            // as "true" or "false".
                            inputValues.put(inputKeys[3], String.valueOf(optionGroup.isSelected(0)));
                            // The form is closed before the values are sent.
                            Main.getInstance().setView(Main.getInstance().getMainView());
                            serverLink.onFormInput(101, inputValues);
                            break;
                        }
                    case 6:
                        // OK in the phone view only closes the form. The number is sent later by
                        // key 89 in the portal.
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        return;
                    case 8:
                        {
                            Hashtable inputValues;
                            (inputValues = new Hashtable<>()).put(inputKeys[0], ((TextField) null).getString());
                            Main.getInstance().setView(Main.getInstance().getMainView());
                            serverLink.onFormInput(101, inputValues);
                            return;
                        }
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Portal view 7: a progress popup with the given text.
     */
    public final void showPopup(String text, ActionButton[] actions) {
        dialogShown = false;
        pictureImage = null;
        this.popupLabel = new ProgressBar(width >> 1, height >> 1, 1, text, 1, mainFont, bitmapFont);
        this.popupLabel.kind = 1;
        this.popupLabel.setPadding(3);
        this.popupLabel.start();
        viewMode = 7;
        this.actions = actions;
    }

    /**
     * Updates the popup's progress, so showPopup must have run first.
     */
    public final void setPopupProgress(int value) {
        popupLabel.setProgress(value, null);
    }

    /**
     * Lays dialog text over the current view. Keys go to the dialog until another show call clears
     * dialogShown.
     */
    public final void showDialog(String text, ActionButton[] actions) {
        dialogView.setText(text, null, 1, mainFont, bitmapFont, 4);
        dialogShown = true;
        this.actions = actions;
    }

    /**
     * Opens a link through the engine and returns false when no connection can handle it.
     */
    public final boolean openLink(String url) {
        try {
            return super.openUrl(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void onDismiss(int button) {
        // In the portal, button 1 is ignored. Elsewhere button 1 is reported as a successful
        // purchase and any other button as a failed one.
        if (getState() == 26) {
            if (button == 1) {
                return;
            }
        } else {
            if (button == 1) {
                onPurchaseResult(1);
                return;
            }
            onPurchaseResult(2);
        }
    }

    private boolean hasAction(int id) {
        // No actions, or an empty array, means no action is available.
        if (actions != null && actions.length > 0) {
            for (int k = 0; k < actions.length; k++) {
                if (actions[k].id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws the portal: the background colour, the logo band, the current view, an optional dialog
     * strip and the action buttons.
     */
    private void paintPortal(Graphics graphics) {
        graphics.setColor(-15812382);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(-16739647);
        graphics.fillRect(0, 0, width, logoSprite.getHeight());
        // The logo sits at the right edge, inset by a twentieth of the width.
        logoSprite.setPosition(width - logoSprite.getWidth() - width / 20, logoSprite.getHeight() / 5);
        logoSprite.paint(graphics);
        switch (viewMode) {
            case 0:
                for (int k = 0; k < itemImages.length; k++) {
                    // Drawing adds 12 to the spare space before halving. This puts each image 6
                    // pixels right of and below the corner of its touch cell. The highlight box
                    // starts 3 pixels before the image and is the image size plus 6, which leaves
                    // a 3-pixel border.
                    int cellX = (width - columns * cellWidth + 12) / 2 + k % columns * cellWidth;
                    int cellY = (height - rows * cellHeight + 12) / 2 + k / columns * cellHeight;
                    if (selectedCell == k) {
                        graphics.setColor(-16739647);
                        graphics.fillRect(cellX - 3, cellY - 3, cellWidth + 6 - 12, cellHeight + 6 - 12);
                        graphics.drawImage(itemImages[k], cellX, cellY, 0);
                    } else {
                        graphics.drawImage(itemImagesDim[k], cellX, cellY, 0);
                    }
                }
                if (itemMarks != null) {
                    for (int k = 0; k < itemImages.length; k++) {
                        int cellX = (width - columns * cellWidth + 12) / 2 + k % columns * cellWidth;
                        int cellY = (height - rows * cellHeight + 12) / 2 + k / columns * cellHeight;
                        if (itemMarks[k]) {
                            // The mark of the selected icon uses frame 0 and the others frame 1,
                            // placed at the cell's bottom right.
                            checkmarkSprite.setFrame(selectedCell == k ? 0 : 1);
                            checkmarkSprite.setPosition(cellX + cellWidth - checkmarkSprite.getWidth(), cellY + cellHeight - checkmarkSprite.getHeight());
                            checkmarkSprite.paint(graphics);
                        }
                    }
                }
                graphics.setColor(-1);
                for (int k = 0; k < headerLines.length; k++) {
                    drawText(graphics, headerLines[k], 5, 1 + k * (mainFont.getHeight() + 1), 20, mainFont);
                }
                if (itemTexts != null) {
                    drawText(graphics, itemTexts[selectedCell], width >> 1, height - mainFont.getHeight() - 1, 17, mainFont);
                }
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                if (pictureImage != null) {
                    // The list moves down by the picture's height plus 12, the same amount
                    // showText removed from its height.
                    portalList.setPosition(width - portalList.getWidth() >> 1, listTop + pictureImage.getHeight() + 12);
                } else {
                    portalList.setPosition(width - portalList.getWidth() >> 1, listTop);
                }
                graphics.setColor(-1);
                for (int k = 0; k < headerLines.length; k++) {
                    drawText(graphics, headerLines[k], 5, 1 + k * (mainFont.getHeight() + 1), 20, mainFont);
                }
                if (pictureImage != null) {
                    graphics.drawImage(pictureImage, width - pictureImage.getWidth() >> 1, listTop, 0);
                }
                portalList.paint(graphics);
                break;
            case 6:
                // The phone view draws a bar with the typed number half a line below listTop, and
                // the list two lines down.
                portalList.setPosition(width - portalList.getWidth() >> 1, listTop + 2 * mainFont.getHeight());
                graphics.setColor(-16739647);
                graphics.fillRect(0, listTop + mainFont.getHeight() / 2 - 1, width, mainFont.getHeight() + 2);
                graphics.setColor(-1);
                drawText(graphics, phoneField.getString(), width >> 1, listTop + mainFont.getHeight() / 2, 17, mainFont);
                for (int k = 0; k < headerLines.length; k++) {
                    drawText(graphics, headerLines[k], 5, 1 + k * (mainFont.getHeight() + 1), 20, mainFont);
                }
                portalList.paint(graphics);
                break;
            case 7:
                graphics.setColor(-1);
                graphics.fillRect(0, 0, width, height);
                popupLabel.setPosition(width >> 1, height >> 1);
                popupLabel.moveKnob();
                popupLabel.paint(graphics);
                break;
            default:
                break;
        }
        if (dialogShown) {
            // The dialog strip at the bottom is the dialog's height plus the soft key height plus
            // 2 pixels.
            int dialogHeight = dialogView.getHeight() + softKeys.getHeight() + 2;
            graphics.setColor(-16739647);
            graphics.fillRect(0, height - dialogHeight, width, dialogHeight);
            graphics.setColor(-1);
            graphics.drawRect(0, height - dialogHeight, width - 1, dialogHeight - 1);
            dialogView.setPosition(width - dialogView.getWidth() >> 1, height - dialogView.getHeight() - softKeys.getHeight());
            dialogView.paint(graphics);
        }
        if (actions != null) {
            for (int k = 0; k < actions.length; k++) {
                // Button placement: 101, 106 and 107 bottom left, 102 and 103 bottom right, 105 at
                // a quarter of the width, and 104 ending at three quarters of the width.
                switch (actions[k].id) {
                    case 101:
                        navSprite.setFrame(0);
                        navSprite.setPosition(1, height - navSprite.getHeight() - 1);
                        break;
                    case 102:
                        navSprite.setFrame(1);
                        navSprite.setPosition(width - navSprite.getWidth() - 1, height - navSprite.getHeight() - 1);
                        break;
                    case 103:
                        navSprite.setFrame(2);
                        navSprite.setPosition(width - navSprite.getWidth() - 1, height - navSprite.getHeight() - 1);
                        break;
                    case 104:
                        navSprite.setFrame(5);
                        navSprite.setPosition(width * 3 / 4 - navSprite.getWidth(), height - navSprite.getHeight() - 1);
                        break;
                    case 105:
                        navSprite.setFrame(4);
                        navSprite.setPosition(width / 4, height - navSprite.getHeight() - 1);
                        break;
                    case 106:
                        navSprite.setFrame(6);
                        navSprite.setPosition(1, height - navSprite.getHeight() - 1);
                        break;
                    case 107:
                        navSprite.setFrame(3);
                        navSprite.setPosition(1, height - navSprite.getHeight() - 1);
                        break;
                    default:
                        break;
                }
                navSprite.paint(graphics);
            }
            // Views 2 and 6 add a centre button, and the touch code sends 91 there.
            if (viewMode == 2 && !dialogShown) {
                navSprite.setFrame(0);
                navSprite.setPosition(width - navSprite.getWidth() >> 1, height - navSprite.getHeight() - 1);
                navSprite.paint(graphics);
                return;
            }
            if (viewMode == 6 && !dialogShown) {
                navSprite.setFrame(7);
                navSprite.setPosition(width - navSprite.getWidth() >> 1, height - navSprite.getHeight() - 1);
                navSprite.paint(graphics);
            }
        }
    }

    /**
     * Decodes a Base64 image and returns null when decoding fails.
     */
    private static Image decodeImage(String encoded) {
        Image image = null;
        try {
            ByteArrayInputStream stream;
            image = Image.createImage(stream = new ByteArrayInputStream(Base64.decode(encoded)));
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /** Returns an opaque copy of the image with every colour channel halved. */
    private static Image dimImage(Image image, int percent) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int k = 0; k < pixels.length; k++) {
            // Shifting and masking keep 8 bits per channel and drop the alpha.
            int red = pixels[k] >> 16 & 0xff;
            int green = pixels[k] >> 8 & 0xff;
            int blue = pixels[k] & 0xff;
            // Adding -16777216 sets the alpha byte to 0xFF while each channel is halved. Example:
            // 0x80C0FF becomes 0xFF40607F.
            pixels[k] = (red * 50 / 100 << 16) - 16777216 + (green * 50 / 100 << 8) + blue * 50 / 100;
        }
        // false tells createRGBImage to ignore alpha, so the copy is opaque.
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), false);
    }

    public final String getOfferName(int index) {
        Offer[] offers;
        // Returns null when there are no offers or no offer carries the id stored at index. index
        // must lie within ShopMenu.upgradeCosts.
        if ((offers = serverLink.getItems()) != null && offers.length > 0) {
            for (int k = 0; k < offers.length; k++) {
                if (offers[k].getId() == ShopMenu.upgradeCosts[index]) {
                    return offers[k].getName();
                }
            }
        }
        return null;
    }

    private static int getLanguageCode(int language) {
        // Language ids without a case here, including the default 7, map to 1.
        switch (language) {
            case 1:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 8:
                return 5;
            case 9:
                return 6;
            case 11:
                return 13;
            case 13:
                return 7;
            case 14:
                return 8;
            case 15:
                return 9;
            case 16:
                return 10;
            case 17:
                return 11;
            default:
                return 1;
        }
    }

    /**
     * Gives classes in this package the engine's system font.
     */
    static Font getFont(GameEngine engine) {
        return engine.mainFont;
    }
}
