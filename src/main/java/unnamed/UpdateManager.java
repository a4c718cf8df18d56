/*
 * Loads and keeps the update service's settings, country and operator tables, translations, news,
 * games, ranking and session identifiers. It parses them from a bundled config resource and from
 * XML strings held in slots 0 to 5 of the controller's settings store, and writes them back
 * through matching builder methods. The constructor merges bundled and stored data, picks an
 * operator from saved settings or by matching the device SMSC against known prefixes, and restores
 * session identifiers from per-vendor stores. Network exchanges go out through sendRequest, which
 * records the request type and registers this object as the HttpRequest callback; onResponse then
 * parses the reply, updates notification flags and moves the screen state machine. setState drives
 * that machine through onStateLeave and runStateAction, which fill the controller's view with
 * grids, lists, dialogs and forms taken from the labels array, while static helpers give other
 * classes access to private state.
 */
package unnamed;

import com.lannolor.agave.SaveStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registers itself as the callback of each HttpRequest it sends and as the listener passed to the
 * connection in notifyUser, so onResponse, onProgress and onDismiss arrive here and are turned
 * into state changes or forwarded to the controller's listener.
 */
final class UpdateManager implements ResponseListener, ProgressListener, ServerCallback {

    /**
     * Timeout in milliseconds; the constructor sets it again to the same 20000, and it is only
     * read back through getTimeout.
     */
    private int timeoutMs = 20000;

    /**
     * Target of the latest setState call; it is assigned before any state action runs, so
     * runStateAction (link text in states 3 and 10) and onStateLeave (state 1) can see where the
     * transition is heading.
     */
    private int requestedState;
    /**
     * Both start at -1 and are only committed at the end of setState, so while a state action runs
     * they still hold the state being left.
     */
    int currentState;
    int subState;
    
    /**
     * Snapshot of currentState and subState taken at the start of each setState; state 65 copies
     * prevState into pendingAction.
     */
    private int prevState;
    private int previousSubState;
    /**
     * Last restartMode passed to setState; 0 means the main state is left and re-entered, and
     * state 13 checks it before reporting the portal as closed.
     */
    private int restartMode = -1;
    
    /**
     * Set by states 16, 59, 61 and 65 to record what the shown dialog or form leads to.
     */
    int pendingAction;

    /**
     * Parallel arrays filled from the translation section: index i pairs a language code with its
     * packed label text, and every per-language String[] in news, games, ranking and
     * recommendLabels uses the same index order.
     */
    private String[] langCodes;
    private String[] langTexts;
    /**
     * Split from langTexts for the current language by loadLabels; runStateAction indexes it with
     * fixed positions, so it must be loaded before any state that shows text.
     */
    String[] labels;
    /**
     * One recommendation text per entry of langCodes, rebuilt at the end of every parseSettings; a
     * language missing from recommendcontent leaves null at its index.
     */
    String[] recommendLabels;
    /**
     * True when an operator was found either from stored settings or by SMSC prefix matching.
     */
    boolean operatorMatched;

    /**
     * Parallel arrays indexed like the parsed item list; both are null when a news section had no
     * items.
     */
    private String[] newsImages;
    private Hashtable[] newsItems;
    private String[] gameImages;
    /**
     * Same layout as the news arrays, filled from the games section.
     */
    Hashtable[] gameItems;
    /**
     * Vector of Hashtables, one per ranking table, with keys size, title, text, urltext, url and
     * table (the Vector of result rows).
     */
    Vector rankingTables;
    
    /**
     * Notification flags mirrored into settings as "1"/"0" under notnews, notgames, notranking and
     * notupdate; runStateAction uses them to mark grid items and clears each when its screen is
     * viewed.
     */
    private boolean notifyNews;
    private boolean notifyGames;
    private boolean notifyRanking;
    private boolean notifyUpdate;
    
    /**
     * Sorted names shown by the country and operator list states 7 and 8.
     */
    String[] countryNames;
    String[] operatorNames;

    /**
     * Country and operator chosen by setOperator or selectOperatorFromSettings.
     */
    Section currentCountry;
    
    Entry currentOperator;
    /**
     * Country whose operators state 8 lists; it is not assigned in this class.
     */
    Section selectedCountry;
    
    /**
     * Read by buildUserAgent for its keyword, description and route; it is not assigned in this
     * class.
     */
    ServiceLink currentNetwork;
    
    private final MenuController context;
    
    /**
     * Cleared at the start of onResponse and set from the code attribute of an error element;
     * state 58 picks its message from it.
     */
    private int errorCode;
    
    /**
     * The request most recently created by sendRequest.
     */
    private HttpRequest httpRequest;
    
    /**
     * Set by buildUserAgent when the network route equals "DO"; the next onDismiss with result 1
     * clears it and moves to state 60 instead of forwarding the result.
     */
    private boolean inSetup;
    /**
     * Read by state 7 to choose between one and two buttons; set false on entering state 1 and
     * true on a full update response or on entering state 9.
     */
    boolean canGoBack;

    /**
     * Link URLs and their display names; parseSettings stores a pair only when both URL and name
     * are non-empty, and the main grid offers actions 10 and 11 only when the URL is set.
     */
    private String fbUrl;
    private String twUrl;
    private String fbName;
    private String twName;
    
    /**
     * Session identifiers; whenever deviceId is non-empty, requests carry uuid instead of usid,
     * and userSessionId decides between US and TS in buildUserAgent.
     */
    private String userSessionId;
    private String deviceId;
    
    /**
     * Stored login and password; non-login requests send them as ud only when both are non-empty.
     */
    private String tqpLog;
    private String tqpPass;
    
    /**
     * Nickname sent as ni and written to the session XML; a type 14 response replaces it with the
     * submitted form value.
     */
    String nickname;
    private boolean subscribed;

    /**
     * Position inside news, games or ranking shown by states 3, 10 and 5; itemCount is recomputed
     * by those states and bounds the next button.
     */
    int currentIndex;
    int itemCount;
    /**
     * Link of the item or ranking table currently shown, or null when it has none.
     */
    String actionUrl;
    
    /**
     * Construction time; checkUpdateDue measures the age of the last update against it, not
     * against the current clock.
     */
    private Date startTime;

    /**
     * Date of the last update, set by checkUpdateDue from the lastupdate setting and shown by
     * states 53 to 57.
     */
    private Date lastUpdateDate;
    /**
     * Type of the last request passed to sendRequest; onResponse dispatches on it and state 50
     * checks it for the login message.
     */
    private int requestType;
    
    /**
     * Buttons of the screen currently shown, and for the main grid the action number behind each
     * tile.
     */
    private ActionButton[] menuItems;
    int[] menuActions;
    /**
     * New timestamp computed by a type 14 request that switches to a different login; it is
     * written to settings only after that request succeeds.
     */
    private String newTimestamp;
    
    /**
     * Set after a full update response; checkUpdateDue then reports no update needed, and entering
     * state 1 clears it.
     */
    private boolean responseReceived;
    private boolean firstCheck;
    
    /**
     * Request type used by state 9; mode 15 also stops onProgress from updating the popup.
     */
    int currentMode;
    
    /**
     * Starts true and is cleared when any of the update prompts 53 to 57 is shown.
     */
    boolean updatePromptPending;
    
    boolean needsUpdate;
    
    /**
     * When true, checkUpdateDue treats an update as due regardless of age; each check clears it.
     */
    boolean forceCheck;
    
    /**
     * Form values keyed tqplog, tqpp, tqpnick and tqpsubscribe; buildRequest and onResponse read
     * all four for type 14.
     */
    Hashtable pendingParams;
    
    /**
     * Emptied whenever a bd section is parsed.
     */
    private Hashtable rmsCache;
    
    /**
     * RmsGroup entries that name the vendor and suite stores used for the session copy;
     * loadSessionFromRms and saveSession walk them in order.
     */
    private Vector rmsLists;
    
    /**
     * settings holds every plain element of a settings section as name to text; countries maps a
     * Section's name to the Section.
     */
    Hashtable settings;
    Hashtable countries;
    
    /**
     * Loads the bundled config, then either seeds a fresh settings store from it or reconciles the
     * stored settings with it, restores cached content, rebuilds the RMS list and finally restores
     * or saves the session identifiers; every failing step is printed and construction continues.
     */
    public UpdateManager( MenuController menuController ) {
        this.canGoBack = true;
        this.inSetup = false;
        // Every state field starts at -1, so the first setState leaves and re-enters no real
        // state.
        this.currentState = this.subState = this.prevState = this.previousSubState = this.requestedState = -1;
        this.context = menuController;
        
        this.timeoutMs = 20000;
        
        this.userSessionId = null;
        this.deviceId = null;
        this.tqpLog = this.tqpPass = null;
        
        this.startTime = new Date();
        this.firstCheck = true;
        
        this.updatePromptPending = true;
        
        this.needsUpdate = true;
        
        this.newTimestamp = null;
        
        new Hashtable();
        
        this.settings = new Hashtable();
        this.countries = new Hashtable();
        this.rmsCache = new Hashtable();
        this.rmsLists = new Vector();
        this.operatorMatched = false;
        
        
        // Stays null when the resource cannot be read; the exception is only printed.
        byte[] configBytes = null;
        
        try {
            // Copies the bundled config resource into memory one byte at a time so it can be
            // parsed more than once below.
            final InputStream stream = UpdateManager.class.getResourceAsStream("/com/lannolor/wrapper/config.cfg");
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            
            int i;
            // read returns -1 at the end of the stream and otherwise a value from 0 to 255, which
            // the mask keeps in the low byte.
            while (( i = stream.read()) != -1 )
                os.write((byte)( i & 255 ));
            
            configBytes = os.toByteArray();
            
            os.close();
            stream.close();
        }
        catch (Exception failure) {
            failure.printStackTrace();
        }
        
        // An empty settings store marks the first start, which builds everything from the bundled
        // config; otherwise the stored settings are compared against it.
        if (MenuController.getSettings(this.context).isEmpty()) {
            try {
                // Opens the tqmusid store with the flag false and writes an empty string at index
                // 0 before the settings slots are filled.
                final SaveStore store = new SaveStore("tqmusid", false);
                store.put("", 0);
                // Defaults are seeded before the config is parsed, so any of these keys present in
                // the config's settings section overwrite them.
                this.settings.put("lastupdate", "");
                this.settings.put("smssuccess", "0");
                this.settings.put("locationcountry", "");
                this.settings.put("operatorid", "");
                this.settings.put("timestamp", String.valueOf(System.currentTimeMillis()));
                
                // store is false, so no slot is written while parsing; the slots are written
                // together below.
                this.readUpdateXml(configBytes, false);
                
                // Auto-selection needs the countries table, which only exists after the config's
                // bd section has been parsed.
                this.operatorMatched = this.tryAutoSelectOperator();
                
                final String tqmHost;
                // Normalizes tqmhost to "1" or "0": only the exact text "1" survives, and a
                // missing or other value becomes "0".
                if ((tqmHost = (String)this.settings.get("tqmhost")) != null && tqmHost.equals("1")) {
                    this.settings.put("tqmhost", "1");
                }
                else {
                    this.settings.put("tqmhost", "0");
                }
                // Slot layout used throughout: 0 settings XML, 1 news, 2 games, 3 ranking, 4
                // session XML, 5 RMS list XML.
                MenuController.getSettings(this.context).put(this.buildSettingsXml(), 0);
                MenuController.getSettings(this.context).put("", 1);
                MenuController.getSettings(this.context).put("", 2);
                MenuController.getSettings(this.context).put("", 3);
                MenuController.getSettings(this.context).put("", 4);
                MenuController.getSettings(this.context).put(this.buildRmsXml(), 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // values shipped in the bundled config, compared against the stored settings
            final Hashtable defaults = new Hashtable();
            try {
                // The stored settings are parsed into fields first; the bundled config is then
                // scanned only for five keys, so its other values do not overwrite stored ones.
                this.readUpdateXml(MenuController.getSettings(this.context).getString(0).getBytes("UTF-8"), false);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(configBytes);
                final InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
                final XmlParser xmlParser = new XmlParser(inputStreamReader);
                XmlToken token;
                // For each named non-type-16 token among nick, version, gsid, sid and handset, the
                // following type-128 token's text is taken as the value and the continue skips the
                // empty default; any other token leaves "" as the value.
                while ((token = xmlParser.nextToken()).getType() != 8) {
                    final String name;
                    if ((name = token.getName()) != null && token.getType() != 16 && (name.equals("nick") || name.equals("version")
                            || name.equals("gsid") || name.equals("sid") || name.equals("handset"))) {
                        final XmlToken value = xmlParser.nextToken();
                        if (value.getType() == 128) {
                            defaults.put(name, value.getText());
                            continue;
                        }
                        defaults.put(name, "");
                    }
                }
                byteArrayInputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                try {
                    this.settings.put("lastupdate", "");
                    this.settings.put("smssuccess", "0");
                    this.settings.put("locationcountry", "");
                    this.settings.put("operatorid", "");
                    this.settings.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    this.readUpdateXml(configBytes, false);
                    this.operatorMatched = this.tryAutoSelectOperator();
                    final String tqmHost;
                    if ((tqmHost = (String)this.settings.get("tqmhost")) != null && tqmHost.equals("1")) {
                        this.settings.put("tqmhost", "1");
                    }
                    else {
                        this.settings.put("tqmhost", "0");
                    }
                    MenuController.getSettings(this.context).put(this.buildSettingsXml(), 0);
                    if (MenuController.getSettings(this.context).getString(4) == null) {
                        MenuController.getSettings(this.context).put("", 4);
                    }
                    if (MenuController.getSettings(this.context).getString(5) == null) {
                        MenuController.getSettings(this.context).put(this.buildRmsXml(), 5);
                    }
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Both values are read as strings, and a missing key leaves the local variable null.
            final Object forceValue = this.settings.get("forceoperator");
            String forceOperator = null;
            String smsSuccess = null;
            if (forceValue != null) {
                forceOperator = (String)forceValue;
            }
            final Object smsValue;
            if ((smsValue = this.settings.get("smssuccess")) != null) {
                smsSuccess = (String)smsValue;
            }
            // Taken whenever forceoperator holds a value other than "0"; then the stored country
            // and operator are looked up, otherwise the SMSC decides.
            if (forceOperator != null && !forceOperator.equals("0") && ((smsSuccess != null && !smsSuccess.equals("0")) || !forceOperator.equals("0"))) {
                this.selectOperatorFromSettings();
            }
            else {
                this.operatorMatched = this.tryAutoSelectOperator();
            }
            // Three outcomes: readdefaults equal to "yes" adopts the bundled version; otherwise a
            // non-empty bundled gsid that differs from the stored one resets the store to the
            // bundled identity; otherwise nothing changes.
            final String readDefaults = (String)this.settings.get("readdefaults");
            final String storedGsid = (String)this.settings.get("gsid");
            final String defaultGsid = (String)defaults.get("gsid");
            final String defaultHandset = (String)defaults.get("handset");
            // State 14 sets readdefaults to "yes" and saves it before opening the update link, so
            // the next construction takes this branch once and removes the key.
            if (readDefaults != null && readDefaults.equals("yes")) {
                this.settings.put("version", defaults.get("version"));
                this.settings.remove("readdefaults");
                // lastupdate holds epoch milliseconds as text, the form checkUpdateDue parses back
                // with Long.parseLong.
                this.settings.put("lastupdate", String.valueOf(new Date().getTime()));
                // With a recorded SMS success the stored operator is kept; otherwise location,
                // operator and forceoperator are cleared, the bundled handset is restored and the
                // SMSC match is retried.
                if (smsSuccess != null && !smsSuccess.equals("0")) {
                    this.selectOperatorFromSettings();
                }
                else {
                    this.settings.put("smssuccess", "0");
                    this.settings.put("locationcountry", "");
                    this.settings.put("operatorid", "");
                    this.settings.put("forceoperator", "0");
                    this.settings.put("handset", defaultHandset);
                    this.operatorMatched = this.tryAutoSelectOperator();
                }
                this.notifyUpdate = false;
                this.settings.put("notupdate", "0");
                MenuController.getSettings(this.context).put(this.buildSettingsXml(), 0);
            }
            else if (defaultGsid != null && defaultGsid.length() > 0 && !defaultGsid.equals(storedGsid)) {
                this.settings.put("gsid", defaults.get("gsid"));
                this.settings.put("nick", defaults.get("nick"));
                this.settings.put("version", defaults.get("version"));
                MenuController.getSettings(this.context).reset();
                if (smsSuccess != null && !smsSuccess.equals("0")) {
                    this.selectOperatorFromSettings();
                }
                else {
                    this.settings.put("smssuccess", "0");
                    this.settings.put("locationcountry", "");
                    this.settings.put("operatorid", "");
                    this.settings.put("forceoperator", "0");
                    this.settings.put("handset", defaultHandset);
                    this.operatorMatched = this.tryAutoSelectOperator();
                }
                this.notifyUpdate = false;
                this.settings.put("notupdate", "0");
                MenuController.getSettings(this.context).put(this.buildSettingsXml(), 0);
                MenuController.getSettings(this.context).put("", 1);
                MenuController.getSettings(this.context).put("", 2);
                MenuController.getSettings(this.context).put("", 3);
                MenuController.getSettings(this.context).put("", 4);
                MenuController.getSettings(this.context).put(this.buildRmsXml(), 5);
            }
            // Reloads news, games and ranking cached by earlier responses so they can be shown
            // without a request; the empty strings written on first start skip parsing.
            try {
                final String newsXml;
                if ((newsXml = MenuController.getSettings(this.context).getString(1)) != null && newsXml.length() > 0) {
                    this.readUpdateXml(newsXml.getBytes("UTF-8"), false);
                }
                final String gamesXml;
                if ((gamesXml = MenuController.getSettings(this.context).getString(2)) != null && gamesXml.length() > 0) {
                    this.readUpdateXml(gamesXml.getBytes("UTF-8"), false);
                }
                final String rankingXml;
                if ((rankingXml = MenuController.getSettings(this.context).getString(3)) != null && rankingXml.length() > 0) {
                    this.readUpdateXml(rankingXml.getBytes("UTF-8"), false);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The RMS list is read on every path and must be in rmsLists before loadSessionFromRms
        // walks it.
        try {
            final String rmsXml;
            if ((rmsXml = MenuController.getSettings(this.context).getString(5)) != null && rmsXml.length() > 0) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rmsXml.getBytes("UTF-8"));
                final InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, "UTF-8");
                this.parseRmsList(new XmlParser(inputStreamReader));
                inputStreamReader.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // A session found in the vendor stores wins: it is written to slot 4 and construction
        // ends; otherwise slot 4 is parsed and saveSession copies it out to every store.
        this.loadSessionFromRms();
        if (this.userSessionId != null && this.userSessionId.length() > 0) {
            MenuController.getSettings(this.context).put(this.buildSessionXml(), 4);
            return;
        }
        final String sessionXml = MenuController.getSettings(this.context).getString(4);
        try {
            if (sessionXml != null && sessionXml.length() > 0) {
                this.readSessionSettings(sessionXml.getBytes("UTF-8"));
            }
            this.saveSession();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the form parameters of a request: common si and cf, then identification chosen by
     * type (14 uses the pending form values, others the stored credentials), then req, languages,
     * rewards, SMSC, phone and fixed flags.
     */
    private Hashtable buildRequest(final int type) {
        // Cleared on every build so only a type 14 request that switches login leaves a value for
        // onResponse to commit.
        this.newTimestamp = null;
        final Hashtable params = new Hashtable();
        final String sid = (String)this.settings.get("sid");
        final String timestamp = (String)this.settings.get("timestamp");
        final String handset = (String)this.settings.get("handset");
        final String version = (String)this.settings.get("version");
        params.put("si", sid);
        params.put("cf", handset);
        // Type 14 needs pendingParams holding all four keys; a missing key makes get return null
        // and toString throw.
        if (type == 14) {
            final String login = this.pendingParams.get("tqplog").toString();
            final String password = this.pendingParams.get("tqpp").toString();
            final String nick = this.pendingParams.get("tqpnick").toString();
            final String subscribe = this.pendingParams.get("tqpsubscribe").toString();
            // ud carries StringUtil.encode applied to "login:password".
            params.put("ud", StringUtil.encode(login + ":" + password));
            params.put("tqpsubscribe", subscribe);
            params.put("ni", nick);
            // Identification order for type 14: switching to a login other than the stored one
            // while a session id exists sends ts one higher than the stored timestamp with gv
            // (example "5000" becomes "5001"); otherwise uuid, then usid, then the stored ts and
            // gv.
            if (this.tqpLog != null && this.userSessionId != null && !login.equals(this.tqpLog)) {
                this.newTimestamp = String.valueOf(Long.parseLong(timestamp) + 1L);
                params.put("ts", this.newTimestamp);
                params.put("gv", version);
            }
            else if (this.deviceId != null && this.deviceId.length() > 0) {
                params.put("uuid", this.deviceId);
            }
            else if (this.userSessionId != null && this.userSessionId.length() > 0) {
                params.put("usid", this.userSessionId);
            }
            else {
                params.put("ts", timestamp);
                params.put("gv", version);
            }
        }
        else {
            // Stored credentials are sent only when both login and password are non-empty.
            if (this.tqpLog != null && this.tqpLog.length() > 0 && this.tqpPass != null && this.tqpPass.length() > 0) {
                params.put("ud", StringUtil.encode(this.tqpLog + ":" + this.tqpPass));
            }
            // Sending the nickname here removes the updatenick marker that setNick set, so
            // buildUserAgent no longer forces an NI part for it.
            if (this.nickname != null && this.nickname.length() > 0) {
                params.put("ni", this.nickname);
                this.settings.remove("updatenick");
            }
            // Same precedence as above: uuid beats usid, and without either the stored timestamp
            // and version are sent.
            if (this.deviceId != null && this.deviceId.length() > 0) {
                params.put("uuid", this.deviceId);
            }
            else if (this.userSessionId != null && this.userSessionId.length() > 0) {
                params.put("usid", this.userSessionId);
            }
            else {
                params.put("ts", timestamp);
                params.put("gv", version);
            }
        }
        final StringBuffer sb = new StringBuffer("");
        // Only type 15 asks for a ping; every other type, including 14, asks for news.
        switch (type) {
            case 15: {
                params.put("req", "ping");
                break;
            }
            default: {
                params.put("req", "news");
                break;
            }
        }
        // Joins the language codes in langCodes order with commas, for example ["en", "de"] gives
        // "en,de"; langCodes must already have been filled by a translation section.
        for (int i = 0; i < this.langCodes.length; ++i) {
            sb.append(this.langCodes[i]);
            if (i < this.langCodes.length - 1) {
                sb.append(",");
            }
        }
        params.put("lang", sb.toString());
        params.put("img", String.valueOf(true));
        // gp carries the value returned by the listener's takePendingRewards at build time.
        params.put("gp", String.valueOf(MenuController.getListener(this.context).takePendingRewards()));
        String smsc;
        // smsc is always present, as an empty string when no SMSC property is available.
        if ((smsc = getSmsc()) == null) {
            smsc = "";
        }
        params.put("smsc", smsc);
        final String phoneNumber;
        if ((phoneNumber = getPhoneNumber()) != null && phoneNumber.length() > 0) {
            params.put("phone", phoneNumber);
        }
        params.put("reward", String.valueOf(true));
        params.put("ver", "1.3");
        return params;
    }
    
    /**
     * Reads the session XML (as written by buildSessionXml) into the identifier fields; each known
     * tag takes the following type-128 token's non-empty text, and an empty or missing text resets
     * that field to null or false.
     */
    private void readSessionSettings(final byte[] xmlBytes) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xmlBytes);
            final InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, "UTF-8");
            final XmlParser xmlParser = new XmlParser(inputStreamReader);
            XmlToken token;
            while ((token = xmlParser.nextToken()).getType() != 8) {
                final String name = token.getName();
                if (name != null && token.getType() != 16) {
                    if (name.equals("usid")) {
                        final XmlToken value = xmlParser.nextToken();
                        if (value.getType() == 128 && value.getText().length() > 0) {
                            this.userSessionId = value.getText();
                        }
                        else {
                            this.userSessionId = null;
                        }
                    }
                    else if (name.equals("uuid")) {
                        final XmlToken value = xmlParser.nextToken();
                        if (value.getType() == 128 && value.getText().length() > 0) {
                            // A non-empty uuid also turns on the controller's suppressed flag, and
                            // an empty one turns it off.
                            this.deviceId = value.getText();
                            MenuController.setSuppressed(this.context, true);
                        }
                        else {
                            this.deviceId = null;
                            MenuController.setSuppressed(this.context, false);
                        }
                    }
                    else if (name.equals("tqplog")) {
                        final XmlToken value = xmlParser.nextToken();
                        if (value.getType() == 128 && value.getText().length() > 0) {
                            this.tqpLog = value.getText();
                        }
                        else {
                            this.tqpLog = null;
                        }
                    }
                    else if (name.equals("tqpp")) {
                        final XmlToken value = xmlParser.nextToken();
                        if (value.getType() == 128 && value.getText().length() > 0) {
                            this.tqpPass = value.getText();
                        }
                        else {
                            this.tqpPass = null;
                        }
                    }
                    else if (name.equals("tqpnick")) {
                        final XmlToken value = xmlParser.nextToken();
                        if (value.getType() == 128 && value.getText().length() > 0) {
                            this.nickname = value.getText();
                        }
                        else {
                            this.nickname = null;
                        }
                    }
                    else {
                        // Tags other than the six session tags are skipped without consuming their
                        // text token.
                        if (!name.equals("tqpsubscribe")) {
                            continue;
                        }
                        final XmlToken value = xmlParser.nextToken();
                        if (value.getType() == 128 && value.getText().length() > 0) {
                            // Only the exact text "true" sets subscribed; any other text gives
                            // false.
                            this.subscribed = value.getText().equals(String.valueOf(true));
                        }
                        else {
                            this.subscribed = false;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the identifier fields as XML in the form readSessionSettings expects; a null or empty
     * field becomes a self-closing tag, which reads back as null.
     */
    private String buildSessionXml() {
        final StringBuffer sb;
        (sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>")).append("<shdata>");
        sb.append("<usid");
        if (this.userSessionId != null && this.userSessionId.length() > 0) {
            sb.append(">").append(this.userSessionId).append("</usid>");
        }
        else {
            sb.append("/>");
        }
        sb.append("<uuid");
        if (this.deviceId != null && this.deviceId.length() > 0) {
            sb.append(">").append(this.deviceId).append("</uuid>");
        }
        else {
            sb.append("/>");
        }
        sb.append("<tqplog");
        if (this.tqpLog != null && this.tqpLog.length() > 0) {
            sb.append(">").append(this.tqpLog).append("</tqplog>");
        }
        else {
            sb.append("/>");
        }
        sb.append("<tqpp");
        if (this.tqpPass != null && this.tqpPass.length() > 0) {
            sb.append(">").append(this.tqpPass).append("</tqpp>");
        }
        else {
            sb.append("/>");
        }
        sb.append("<tqpnick");
        if (this.nickname != null && this.nickname.length() > 0) {
            sb.append(">").append(this.nickname).append("</tqpnick>");
        }
        else {
            sb.append("/>");
        }
        // tqpsubscribe is always written, as "true" or "false".
        sb.append("<tqpsubscribe>").append(String.valueOf(this.subscribed)).append("</tqpsubscribe>");
        sb.append("</shdata>");
        return sb.toString();
    }
    
    /**
     * Returns the first non-empty value of two system properties, checked in this order, or null
     * when neither has one; an exception while reading a property counts as no value.
     */
    private static String getPhoneNumber() {
        String nokiaMsisdn;
        try {
            nokiaMsisdn = System.getProperty("com.nokia.mid.msisdn");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            nokiaMsisdn = null;
        }
        if (nokiaMsisdn != null && nokiaMsisdn.length() > 0) {
            return nokiaMsisdn;
        }
        String msisdn;
        try {
            msisdn = System.getProperty("MSISDN");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            msisdn = null;
        }
        if (msisdn != null && msisdn.length() > 0) {
            return msisdn;
        }
        return null;
    }
    
    /**
     * Walks every vendor group and suite in order and stops at the first store whose index 0 holds
     * non-empty data, decoding and parsing it and refreshing slot 4; a store that cannot be opened
     * or read is skipped.
     */
    private void loadSessionFromRms() {
        final Enumeration elements = this.rmsLists.elements();
        while (elements.hasMoreElements()) {
            final RmsGroup rmsGroup = (RmsGroup)elements.nextElement();
            for (int n = 0; n < rmsGroup.suites.length; ++n) {
                try {
                    final SaveStore store = new SaveStore("tqmusid", rmsGroup.vendor, rmsGroup.suites[n]);
                    final String sessionData = store.getString(0);
                    if (sessionData == null || sessionData.length() <= 0) {
                        continue;
                    }
                    this.readSessionSettings(StringUtil.decode(sessionData));
                    MenuController.getSettings(this.context).put(this.buildSessionXml(), 4);
                    return;
                }
                catch (Exception ex) {}
            }
        }
    }
    
    /**
     * Encodes the session XML once and writes it to index 0 of every vendor and suite store,
     * skipping stores that fail, then always refreshes slot 4.
     */
    private void saveSession() {
        final Enumeration elements = this.rmsLists.elements();
        final String sessionData = StringUtil.encode(this.buildSessionXml());
        try {
            while (elements.hasMoreElements()) {
                final RmsGroup rmsGroup = (RmsGroup)elements.nextElement();
                for (int i = 0; i < rmsGroup.suites.length; ++i) {
                    try {
                        new SaveStore("tqmusid", rmsGroup.vendor, rmsGroup.suites[i]).put(sessionData, 0);
                    }
                    catch (Exception ignored) {}
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        MenuController.getSettings(this.context).put(this.buildSessionXml(), 4);
    }
    
    /**
     * Dispatches on requestType from sendRequest: types 10 to 14 carry a full update reply, type
     * 15 a ping reply, and any other type is ignored.
     */
    public final void onResponse(final int status, final String body) {
        // Cleared first so a code left from an earlier reply cannot reach state 58.
        this.errorCode = 0;
        switch (this.requestType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                // Needs status 1 and a non-empty body; otherwise, or when parsing throws, the flow
                // ends in state 58.
                if (status == 1 && body != null && body.length() > 0) {
                    try {
                        this.canGoBack = true;
                        // The version is captured before parsing because parseSettings overwrites
                        // it, and it is put back after the comparison, so a reply alone never
                        // changes the stored version.
                        final String oldVersion = (String)this.settings.get("version");
                        // store is true, so every parsed section is written to its slot right
                        // away.
                        this.readUpdateXml(body.getBytes("UTF-8"), true);
                        if (this.errorCode != 0) {
                            this.setState(58, 0, 0);
                            return;
                        }
                        final Object forceValue = this.settings.get("forceoperator");
                        String forceOperator = null;
                        String smsSuccess = null;
                        if (forceValue != null) {
                            forceOperator = (String)forceValue;
                        }
                        final Object smsValue;
                        if ((smsValue = this.settings.get("smssuccess")) != null) {
                            smsSuccess = (String)smsValue;
                        }
                        // The stored operator is kept only when both forceoperator and smssuccess
                        // hold values other than "0"; otherwise location and operator are cleared
                        // and the SMSC match is retried.
                        if (forceOperator != null && !forceOperator.equals("0") && smsSuccess != null && !smsSuccess.equals("0")) {
                            this.selectOperatorFromSettings();
                        }
                        else {
                            this.settings.put("smssuccess", "0");
                            this.settings.put("locationcountry", "");
                            this.settings.put("operatorid", "");
                            this.settings.put("forceoperator", "0");
                            this.operatorMatched = this.tryAutoSelectOperator();
                        }
                        // A reward value of "1" rewards the user; the key is removed in memory
                        // after it has been seen.
                        if (this.settings.get("reward") != null) {
                            final String reward = this.settings.get("reward").toString();
                            if (reward.equals("1")) {
                                MenuController.getListener(this.context).rewardUser();
                            }
                            this.settings.remove("reward");
                        }
                        final String newVersion = (String)this.settings.get("version");
                        this.settings.put("version", oldVersion);
                        // News and games count as new when their first item has entries; ranking
                        // when at least one table was parsed.
                        this.notifyNews = (this.newsItems != null && this.newsItems[0] != null && this.newsItems[0].size() > 0);
                        this.notifyGames = (this.gameItems != null && this.gameItems[0] != null && this.gameItems[0].size() > 0);
                        this.notifyRanking = (this.rankingTables != null && this.rankingTables.size() > 0);
                        // Example: stored version "1.0" and reply version "1.1" set notifyUpdate,
                        // and type 10 or 11 then goes to state 52 while settings keep "1.0".
                        this.notifyUpdate = !oldVersion.equals(newVersion);
                        this.settings.put("notnews", this.notifyNews ? "1" : "0");
                        this.settings.put("notgames", this.notifyGames ? "1" : "0");
                        this.settings.put("notranking", this.notifyRanking ? "1" : "0");
                        this.settings.put("notupdate", this.notifyUpdate ? "1" : "0");
                        this.responseReceived = true;
                        // Types 12 and 13 open the respective link after the update, ask to exit
                        // when openLink returns true, and then show the main grid.
                        switch (this.requestType) {
                            case 12: {
                                if (MenuController.getListener(this.context).openLink(this.fbUrl)) {
                                    MenuController.getListener(this.context).requestExit();
                                }
                                this.setState(1, 0, 0);
                                return;
                            }
                            case 13: {
                                if (MenuController.getListener(this.context).openLink(this.twUrl)) {
                                    MenuController.getListener(this.context).requestExit();
                                }
                                this.setState(1, 0, 0);
                                return;
                            }
                            // The form values become the active credentials only after a
                            // successful reply, and the new timestamp is stored only when
                            // buildRequest computed one for a login switch.
                            case 14: {
                                this.tqpLog = this.pendingParams.get("tqplog").toString();
                                this.tqpPass = this.pendingParams.get("tqpp").toString();
                                this.nickname = this.pendingParams.get("tqpnick").toString();
                                this.context.applyInput(this.nickname);
                                this.subscribed = this.pendingParams.get("tqpsubscribe").toString().equals(String.valueOf(true));
                                this.saveSession();
                                MenuController.getSettings(this.context).put(this.buildSessionXml(), 4);
                                if (this.newTimestamp != null) {
                                    this.settings.put("timestamp", this.newTimestamp);
                                    MenuController.getSettings(this.context).put(this.buildSettingsXml(), 0);
                                }
                                this.setState(50, 0, 0);
                                return;
                            }
                            default: {
                                // With an unchanged version, type 10 shows state 50 and type 11
                                // state 51; a changed version shows the update prompt state 52.
                                if (oldVersion.equals(newVersion)) {
                                    switch (this.requestType) {
                                        case 10: {
                                            this.setState(50, 0, 0);
                                            break;
                                        }
                                        case 11: {
                                            this.setState(51, 0, 0);
                                            return;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    return;
                                }
                                this.setState(52, 0, 0);
                                break;
                            }
                        }
                        return;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                this.setState(58, 0, 0);
                break;
            }
            // Ping reply: an error element ends processing without any change; usid, gsid, sid and
            // uuid text goes into settings, and an rmslist section replaces groups and rewrites
            // slot 5.
            case 15: {
                MenuController.clearWaiting(this.context, false);
                if (status == 1 && body != null && body.length() > 0) {
                    try {
                        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body.getBytes("UTF-8"));
                        final InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, "UTF-8");
                        final XmlParser xmlParser = new XmlParser(inputStreamReader);
                        XmlToken token;
                        while ((token = xmlParser.nextToken()).getType() != 8) {
                            final String name;
                            if ((name = token.getName()) != null && token.getType() != 16) {
                                if (name.equals("error")) {
                                    return;
                                }
                                if (name.equals("usid") || name.equals("gsid") || name.equals("sid") || name.equals("uuid")) {
                                    final XmlToken value = xmlParser.nextToken();
                                    if (value.getType() != 128) {
                                        continue;
                                    }
                                    this.settings.put(name, value.getText());
                                }
                                else {
                                    if (!name.equals("rmslist")) {
                                        continue;
                                    }
                                    this.parseRmsList(xmlParser);
                                    MenuController.getSettings(this.context).put(this.buildRmsXml(), 5);
                                }
                            }
                        }
                        // usid and uuid are moved from settings into the fields; only a new usid
                        // saves the session to the stores and then reloads it from them.
                        final String usid = (String)this.settings.get("usid");
                        final String uuid = (String)this.settings.get("uuid");
                        if (usid != null && usid.length() > 0) {
                            this.settings.remove("usid");
                            this.userSessionId = usid;
                        }
                        if (uuid != null && uuid.length() > 0) {
                            this.settings.remove("uuid");
                            this.deviceId = uuid;
                        }
                        if (usid != null && usid.length() > 0) {
                            MenuController.getSettings(this.context).put(this.buildSessionXml(), 4);
                            this.saveSession();
                            this.loadSessionFromRms();
                        }
                        inputStreamReader.close();
                        return;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Reports progress as a whole percentage, for example 3 of 8 gives 300 / 8 = 37; nothing is
     * shown while currentMode is 15.
     */
    public final void onProgress(final int done, final int total) {
        if (this.currentMode != 15) {
            MenuController.getView(this.context).setPopupProgress(done * 100 / total);
        }
    }
    
    /**
     * Stores the operator's country name and id in settings and clears forceoperator; the country
     * name comes from the operator's own country, not from the currentCountry argument.
     */
    public final void setOperator(final Section currentCountry, final Entry currentOperator) {
        this.settings.put("locationcountry", currentOperator.country.name);
        this.settings.put("operatorid", currentOperator.id);
        this.settings.put("forceoperator", "0");
        this.currentCountry = currentCountry;
        this.currentOperator = currentOperator;
    }

    /**
     * Dispatches top-level sections to their parsers, each of which consumes tokens up to its own
     * type-16 token so the loop resumes after it; with store true each section is written to its
     * slot as soon as it is parsed.
     */
    private void readUpdateXml(final byte[] xmlBytes, final boolean store) throws IOException {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xmlBytes);
        final InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, "UTF-8");
        final XmlParser xmlParser = new XmlParser(inputStreamReader);
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            final String name;
            if ((name = token.getName()) != null && token.getType() != 16) {
                if (name.equals("settings")) {
                    this.parseSettings(xmlParser);
                    if (!store) {
                        continue;
                    }
                    MenuController.getSettings(this.context).put(this.buildSettingsXml(), 0);
                }
                else if (name.equals("news")) {
                    this.parseNews(xmlParser);
                    if (!store) {
                        continue;
                    }
                    MenuController.getSettings(this.context).put(this.buildItemsXml(this.newsImages, this.newsItems, 0), 1);
                }
                else if (name.equals("games")) {
                    this.parseGames(xmlParser);
                    if (!store) {
                        continue;
                    }
                    MenuController.getSettings(this.context).put(this.buildItemsXml(this.gameImages, this.gameItems, 1), 2);
                }
                else if (name.equals("ranking")) {
                    this.parseRanking(xmlParser);
                    if (!store) {
                        continue;
                    }
                    MenuController.getSettings(this.context).put(this.buildRankingXml(), 3);
                }
                else if (name.equals("rmslist")) {
                    this.parseRmsList(xmlParser);
                    if (!store) {
                        continue;
                    }
                    MenuController.getSettings(this.context).put(this.buildRmsXml(), 5);
                }
                else {
                    if (!name.equals("error")) {
                        continue;
                    }
                    // An error element stores its numeric code and ends parsing at once, so later
                    // sections in the same reply are not read; a non-numeric code throws
                    // NumberFormatException to the caller.
                    this.errorCode = Integer.parseInt(token.getAttribute("code").getValue());
                    return;
                }
            }
        }
        inputStreamReader.close();
    }
    
    /**
     * Reads v elements (vendor from attribute n) with their g children (suite from attribute n)
     * until a type-16 rmslist or v token ends each level.
     */
    private void parseRmsList(final XmlParser xmlParser) throws IOException {
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getName().equals("rmslist") && token.getType() == 16) {
                break;
            }
            if (token.getType() != 16 && token.getName().equals("v")) {
                final String vendor = token.getAttribute("n").getValue();
                final Vector suiteList = new Vector();
                XmlToken child;
                while ((child = xmlParser.nextToken()).getType() != 8) {
                    if (child.getName() == null) {
                        continue;
                    }
                    if (child.getName().equals("v") && child.getType() == 16) {
                        break;
                    }
                    if (child.getType() != 16 && child.getName().equals("g")) {
                        suiteList.addElement(child.getAttribute("n").getValue());
                    }
                }
                final String[] suites = new String[suiteList.size()];
                for (int i = 0; i < suites.length; ++i) {
                    suites[i] = suiteList.elementAt(i).toString();
                }
                // indexOf compares with RmsGroup's equals; an equal group is replaced in place,
                // keeping its position in the search order, otherwise the group is appended.
                final RmsGroup rmsGroup = new RmsGroup(vendor, suites);
                final int index;
                if ((index = this.rmsLists.indexOf(rmsGroup)) >= 0) {
                    this.rmsLists.setElementAt(rmsGroup, index);
                }
                else {
                    this.rmsLists.addElement(rmsGroup);
                }
            }
        }
    }
    
    /**
     * Reads one settings section: bd becomes the countries table, recommendcontent and translation
     * become language maps, fburl and twurl become link pairs, and every other element becomes a
     * string setting ("" when it has no text).
     */
    private void parseSettings(final XmlParser xmlParser) throws IOException {
        Hashtable recommendContent = new Hashtable();
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            final String name;
            if ((name = token.getName()) == null) {
                continue;
            }
            if (name.equals("settings") && token.getType() == 16) {
                break;
            }
            if (token.getType() == 16) {
                continue;
            }
            if (name.equals("bd")) {
                // Countries and the cache are emptied before parsing so a new bd section fully
                // replaces the previous table.
                this.rmsCache.clear();
                this.countries.clear();
                System.gc();
                Thread.yield();
                this.parseCountries(xmlParser);
            }
            else if (name.equals("recommendcontent")) {
                recommendContent = parseLangMap(xmlParser, name);
            }
            else if (name.equals("translation")) {
                final Hashtable translations = new Hashtable();
                XmlToken child;
                while ((child = xmlParser.nextToken()).getType() != 8) {
                    if (child.getName() == null) {
                        continue;
                    }
                    if (child.getType() == 16 && child.getName().equals(name)) {
                        break;
                    }
                    if (!child.getName().equals("lang") || child.getType() != 64) {
                        continue;
                    }
                    // Each translation lang element is keyed by its sig attribute; a missing text
                    // stores "".
                    final String sig = child.getAttribute("sig").getValue();
                    String text = "";
                    final XmlToken value = xmlParser.nextToken();
                    if (value.getType() == 128) {
                        text = value.getText();
                    }
                    translations.put(sig, text);
                }
                // Both arrays are filled from the same key walk, so index n pairs a code with its
                // text; the order is the Hashtable's enumeration order.
                this.langCodes = new String[translations.size()];
                this.langTexts = new String[translations.size()];
                final Enumeration keys = translations.keys();
                for (int n = 0; keys.hasMoreElements(); ++n) {
                    this.langCodes[n] = (String)keys.nextElement();
                    this.langTexts[n] = (String)translations.get(this.langCodes[n]);
                }
            }
            else if (name.equals("fburl")) {
                final String linkName = token.getAttribute("name").getValue();
                String url = "";
                final XmlToken value = xmlParser.nextToken();
                if (value.getType() == 128) {
                    url = value.getText();
                }
                if (url != null && url.length() > 0 && linkName != null && linkName.length() > 0) {
                    this.fbUrl = url;
                    this.fbName = linkName;
                }
            }
            else if (name.equals("twurl")) {
                final String linkName = token.getAttribute("name").getValue();
                String url = "";
                final XmlToken value = xmlParser.nextToken();
                if (value.getType() == 128) {
                    url = value.getText();
                }
                if (url != null && url.length() > 0 && linkName != null && linkName.length() > 0) {
                    this.twUrl = url;
                    this.twName = linkName;
                }
            }
            else {
                final XmlToken value = xmlParser.nextToken();
                if (value.getType() == 128) {
                    this.settings.put(name, value.getText());
                }
                else {
                    this.settings.put(name, "");
                }
            }
        }
        // Rebuilt after every settings section and aligned with langCodes, which must already be
        // set by this or an earlier translation section.
        this.recommendLabels = new String[this.langCodes.length];
        for (int i = 0; i < this.recommendLabels.length; ++i) {
            this.recommendLabels[i] = (String)recommendContent.get(this.langCodes[i]);
        }
        // Each flag is true only when its setting parses to 1, for example "1" gives true and "0"
        // gives false; a missing key gives false and non-numeric text throws.
        final String[] flagKeys = { "notnews", "notgames", "notranking", "notupdate" };
        for (int i = 0; i < flagKeys.length; ++i) {
            final Object value = this.settings.get(flagKeys[i]);
            boolean flag = false;
            if (value != null) {
                flag = Integer.parseInt((String)value) == 1;
            }
            switch (i) {
                case 0: {
                    this.notifyNews = flag;
                    break;
                }
                case 1: {
                    this.notifyGames = flag;
                    break;
                }
                case 2: {
                    this.notifyRanking = flag;
                    break;
                }
                case 3: {
                    this.notifyUpdate = flag;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // usid and uuid are moved out of settings into fields; a usid clears deviceId first, so
        // when both are present the uuid still ends up in deviceId.
        final String usid = (String)this.settings.get("usid");
        final String uuid = (String)this.settings.get("uuid");
        if (usid != null && usid.length() > 0) {
            this.settings.remove("usid");
            this.userSessionId = usid;
            this.deviceId = null;
        }
        if (uuid != null && uuid.length() > 0) {
            this.settings.remove("uuid");
            this.deviceId = uuid;
        }
        // Only a new usid writes the session to slot 4 and to every store, then reloads it from
        // the first store that has data.
        if (usid != null && usid.length() > 0) {
            MenuController.getSettings(this.context).put(this.buildSessionXml(), 4);
            this.saveSession();
            this.loadSessionFromRms();
        }
    }
    
    /**
     * Collects lang elements (name attribute to text, "" when no text) until the type-16 token
     * named tagName.
     */
    private static Hashtable parseLangMap(final XmlParser xmlParser, final String tagName) throws IOException {
        final Hashtable texts = new Hashtable();
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals(tagName)) {
                break;
            }
            if (!token.getName().equals("lang") || token.getType() != 64) {
                continue;
            }
            final String lang = token.getAttribute("name").getValue();
            String text = "";
            final XmlToken value = xmlParser.nextToken();
            if (value.getType() == 128) {
                text = value.getText();
            }
            texts.put(lang, text);
        }
        return texts;
    }
    
    /**
     * Builds one item: img and url as strings, and title, text and urltext as String[] indexed
     * like langCodes; languages unknown to langCodes are dropped and languages without an entry
     * stay null.
     */
    private Hashtable parseNewsItem(final XmlParser xmlParser) throws IOException {
        final Hashtable item = new Hashtable();
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals("item")) {
                break;
            }
            if (token.getType() == 16) {
                continue;
            }
            if (!token.getName().equals("img") && !token.getName().equals("url")) {
                if (!token.getName().equals("title") && !token.getName().equals("text") && !token.getName().equals("urltext")) {
                    continue;
                }
                final Hashtable langMap = parseLangMap(xmlParser, token.getName());
                final Enumeration keys = langMap.keys();
                int langIndex;
                final String[] texts = new String[this.langCodes.length];
                while (keys.hasMoreElements()) {
                    final String key;
                    if ((langIndex = this.indexOfLang(key = (String)keys.nextElement())) >= 0) {
                        texts[langIndex] = (String)langMap.get(key);
                    }
                }
                item.put(token.getName(), texts);
            }
            else {
                final String name = token.getName();
                final XmlToken value = xmlParser.nextToken();
                if (value.getType() == 128) {
                    item.put(name, value.getText());
                }
                else {
                    item.put(name, "");
                }
            }
        }
        return item;
    }
    
    /**
     * Collects every item until the type-16 news token; with no items both arrays become null,
     * which the viewers and builders treat as empty.
     */
    private void parseNews(final XmlParser xmlParser) throws IOException {
        final Vector items = new Vector();
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals("news")) {
                break;
            }
            if (token.getType() == 16 || !token.getName().equals("item")) {
                continue;
            }
            items.addElement(this.parseNewsItem(xmlParser));
        }
        if (items.size() > 0) {
            this.newsImages = new String[items.size()];
            this.newsItems = new Hashtable[items.size()];
            fillNewsArrays(this.newsImages, this.newsItems, items);
        }
        else {
            this.newsImages = null;
            this.newsItems = null;
        }
    }
    
    /**
     * Same flow as parseNews for the games section, sharing the item parser.
     */
    private void parseGames(final XmlParser xmlParser) throws IOException {
        final Vector items = new Vector();
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals("games")) {
                break;
            }
            if (token.getType() == 16 || !token.getName().equals("item")) {
                continue;
            }
            items.addElement(this.parseNewsItem(xmlParser));
        }
        if (items.size() > 0) {
            this.gameImages = new String[items.size()];
            this.gameItems = new Hashtable[items.size()];
            fillNewsArrays(this.gameImages, this.gameItems, items);
        }
        else {
            this.gameImages = null;
            this.gameItems = null;
        }
    }
    
    /**
     * Replaces rankingTables with the tables of this section; each keeps its size attribute as
     * text, its result rows, its url and its per-language title, text and urltext arrays.
     */
    private void parseRanking(final XmlParser xmlParser) throws IOException {
        this.rankingTables = new Vector();
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals("ranking")) {
                break;
            }
            if (token.getType() == 16 || !token.getName().equals("table")) {
                continue;
            }
            final Hashtable table = new Hashtable();
            final Vector rows = new Vector();
            table.put("size", token.getAttribute("size").getValue());
            XmlToken child;
            while ((child = xmlParser.nextToken()).getType() != 8) {
                if (child.getName() == null) {
                    continue;
                }
                if (child.getType() == 16 && child.getName().equals("table")) {
                    break;
                }
                if (child.getType() == 16) {
                    continue;
                }
                // Each result row keeps rank and name attributes and, only when text follows, a
                // result value.
                if (child.getName().equals("result")) {
                    final Hashtable result = new Hashtable();
                    result.put("rank", child.getAttribute("rank").getValue());
                    result.put("name", child.getAttribute("name").getValue());
                    final XmlToken value = xmlParser.nextToken();
                    if (value.getType() == 128) {
                        result.put("result", value.getText());
                    }
                    rows.addElement(result);
                    continue;
                }
                if (child.getName().equals("url")) {
                    final String name = child.getName();
                    final XmlToken value = xmlParser.nextToken();
                    if (value.getType() == 128) {
                        table.put(name, value.getText());
                    }
                    else {
                        table.put(name, "");
                    }
                    continue;
                }
                if (!child.getName().equals("title") && !child.getName().equals("text") && !child.getName().equals("urltext")) {
                    continue;
                }
                final Hashtable langMap = parseLangMap(xmlParser, child.getName());
                final Enumeration keys = langMap.keys();
                final String[] texts = new String[this.langCodes.length];
                while (keys.hasMoreElements()) {
                    final String key = (String)keys.nextElement();
                    final int langIndex;
                    if ((langIndex = this.indexOfLang(key)) >= 0) {
                        texts[langIndex] = (String)langMap.get(key);
                    }
                }
                table.put(child.getName(), texts);
            }
            // The rows are stored under the key table, which state 5 and buildRankingXml read back
            // as a Vector.
            table.put("table", rows);
            this.rankingTables.addElement(table);
        }
    }
    
    /**
     * Builds a Section for each c element with its operators, texts and offers, and stores it by
     * name, so a repeated name replaces the earlier Section.
     */
    private void parseCountries(final XmlParser xmlParser) throws IOException {
        XmlToken token;
        while ((token = xmlParser.nextToken()).getType() != 8) {
            final String name;
            if ((name = token.getName()) == null) {
                continue;
            }
            if (name.equals("bd") && token.getType() == 16) {
                break;
            }
            if (!name.equals("c") || token.getType() != 64) {
                continue;
            }
            final Section section = new Section(token.getAttribute("n").getValue(), token.getAttribute("curr").getValue());
            XmlToken child;
            while ((child = xmlParser.nextToken()).getType() != 8) {
                final String childName;
                if ((childName = child.getName()) == null) {
                    continue;
                }
                if (childName.equals("c") && child.getType() == 16) {
                    break;
                }
                if (childName.equals("o") && child.getType() == 64) {
                    // Inside each o element, sm adds an SMSC prefix, while l and s add a
                    // ServiceLink from the same five attributes, with 1 for l and 0 for s as the
                    // last argument.
                    final Entry entry = new Entry(child.getAttribute("n").getValue(), child.getAttribute("id").getValue());
                    XmlToken item;
                    while ((item = xmlParser.nextToken()).getType() != 8) {
                        final String itemName;
                        if ((itemName = item.getName()) == null) {
                            continue;
                        }
                        if (itemName.equals("o") && item.getType() == 16) {
                            break;
                        }
                        if (item.getType() != 64) {
                            continue;
                        }
                        if (itemName.equals("sm")) {
                            // The token after sm is taken as the prefix text without checking its
                            // type.
                            entry.addPrefix(xmlParser.nextToken().getText());
                        }
                        else if (itemName.equals("l")) {
                            entry.addLink(new ServiceLink(item.getAttribute("id").getValue(), item.getAttribute("k").getValue(), item.getAttribute("sc").getValue(), item.getAttribute("pr").getValue(), item.getAttribute("bt").getValue(), 1));
                        }
                        else {
                            if (!itemName.equals("s")) {
                                continue;
                            }
                            entry.addLink(new ServiceLink(item.getAttribute("id").getValue(), item.getAttribute("k").getValue(), item.getAttribute("sc").getValue(), item.getAttribute("pr").getValue(), item.getAttribute("bt").getValue(), 0));
                        }
                    }
                    section.addEntry(entry);
                }
                else if (childName.equals("do") && child.getType() == 64) {
                    final XmlToken value = xmlParser.nextToken();
                    if (value.getType() != 128) {
                        continue;
                    }
                    section.doc = value.getText();
                }
                else if (childName.equals("da") && child.getType() == 64) {
                    final XmlToken value = xmlParser.nextToken();
                    if (value.getType() != 128) {
                        continue;
                    }
                    section.description = value.getText();
                }
                else {
                    if (!childName.equals("vg") || child.getType() != 64) {
                        continue;
                    }
                    final XmlAttribute quantity = child.getAttribute("q");
                    // The q attribute defaults to "1" when absent.
                    section.addVariable(new Offer(child.getAttribute("id").getValue(), child.getAttribute("l").getValue(), (quantity != null) ? quantity.getValue() : "1"));
                }
            }
            this.countries.put(section.name, section);
        }
    }
    
    /**
     * Searches from the end, so with duplicate codes the highest index is returned; -1 when the
     * code is missing.
     */
    private int indexOfLang(final String code) {
        for (int i = this.langCodes.length - 1; i >= 0; --i) {
            if (this.langCodes[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Copies each parsed item into the target arrays, keeping img separately and only text,
     * urltext and url in the new Hashtable; title is not copied.
     */
    private static void fillNewsArrays(final String[] images, final Hashtable[] items, final Vector parsedItems) {
        for (int i = 0; i < parsedItems.size(); ++i) {
            final Hashtable parsedItem = (Hashtable)parsedItems.elementAt(i);
            if (images != null) {
                images[i] = (String)parsedItem.get("img");
            }
            items[i] = new Hashtable();
            items[i].put("text", parsedItem.get("text"));
            items[i].put("urltext", parsedItem.get("urltext"));
            items[i].put("url", parsedItem.get("url"));
        }
    }
    
    /**
     * Returns the SMSC property trimmed with everything up to and including the first "+" removed,
     * for example " +123456 " gives "123456"; a null property gives null and a blank one is
     * returned as it is.
     */
    private static String getSmsc() {
        String s;
        if ((s = System.getProperty("wireless.messaging.sms.smsc")) != null && s.trim().length() > 0) {
            final int index;
            if ((index = (s = s.trim()).indexOf("+")) >= 0) {
                s = s.substring(index + 1);
            }
        }
        return s;
    }
    
    /**
     * Maps every known SMSC prefix to its operator, orders the prefixes with LangComparator and
     * selects the first non-empty prefix that starts the device SMSC; with no SMSC or no match it
     * returns false and changes nothing.
     */
    private boolean tryAutoSelectOperator() {
        final String smsc;
        if ((smsc = getSmsc()) != null && smsc.length() > 0) {
            // maps every known SMSC prefix to its operator
            final Hashtable prefixes = new Hashtable();
            final Enumeration elements = this.countries.elements();
            while (elements.hasMoreElements()) {
                final Enumeration entries = ((Section)elements.nextElement()).getEntries();
                while (entries.hasMoreElements()) {
                    final Entry entry = (Entry)entries.nextElement();
                    final Enumeration entryPrefixes = entry.getPrefixes();
                    while (entryPrefixes.hasMoreElements()) {
                        // When two operators share a prefix, the one enumerated later replaces the
                        // earlier mapping.
                        prefixes.put((String)entryPrefixes.nextElement(), entry);
                    }
                }
            }
            final String[] sortedPrefixes = keysToArray(prefixes);
            StringUtil.sort(sortedPrefixes, new LangComparator(this));
            for (int i = 0; i < sortedPrefixes.length; ++i) {
                // Example: SMSC "123456" matches prefix "123", selecting that prefix's operator
                // and its country.
                if (sortedPrefixes[i].length() > 0 && smsc.startsWith(sortedPrefixes[i])) {
                    final Entry entry = (Entry)prefixes.get(sortedPrefixes[i]);
                    this.setOperator(entry.country, entry);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Restores country and operator from the stored locationcountry and operatorid; if either
     * lookup fails, the force and SMS markers are reset and the SMSC match decides.
     */
    private void selectOperatorFromSettings() {
        this.currentCountry = (Section)this.countries.get((String)this.settings.get("locationcountry"));
        if (this.currentCountry != null) {
            this.currentOperator = this.currentCountry.getEntry((String)this.settings.get("operatorid"));
        }
        if (this.currentCountry != null && this.currentOperator != null) {
            this.operatorMatched = true;
        }
        else {
            this.settings.put("forceoperator", "0");
            this.settings.put("smssuccess", "0");
            this.operatorMatched = this.tryAutoSelectOperator();
        }
    }
    
    /**
     * Copies the keys into an array in enumeration order.
     */
    private static String[] keysToArray(final Hashtable hashtable) {
        final String[] array = new String[hashtable.size()];
        final Enumeration keys = hashtable.keys();
        int n = 0;
        while (keys.hasMoreElements()) {
            array[n++] = (String)keys.nextElement();
        }
        return array;
    }
    
    /**
     * Serializes the settings in the form parseSettings reads: every setting as an element, then
     * countries, recommendation texts, translations, the four flags and the link pairs.
     */
    private String buildSettingsXml() {
        final StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><settings>");
        final Enumeration keys = this.settings.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            final String value = (String)this.settings.get(key);
            sb.append("<").append(key).append(">").append(value).append("</").append(key).append(">");
        }
        final Enumeration elements = this.countries.elements();
        sb.append("<bd>");
        while (elements.hasMoreElements()) {
            sb.append(((Section)elements.nextElement()).toXml());
        }
        sb.append("</bd>");
        sb.append("<recommendcontent>");
        for (int i = 0; i < this.recommendLabels.length; ++i) {
            sb.append("<lang name=\"").append(this.langCodes[i]).append("\">").append(this.recommendLabels[i]).append("</lang>");
        }
        sb.append("</recommendcontent>");
        sb.append("<translation>");
        for (int j = 0; j < this.langCodes.length; ++j) {
            sb.append("<lang sig=\"").append(this.langCodes[j]).append("\">").append(this.langTexts[j]).append("</lang>");
        }
        sb.append("</translation>");
        // The flags may also sit in settings and be written in the loop above; these later
        // elements come last, so on parsing the field values are the ones kept.
        sb.append("<notnews>").append(this.notifyNews ? "1" : "0").append("</notnews>");
        sb.append("<notgames>").append(this.notifyGames ? "1" : "0").append("</notgames>");
        sb.append("<notranking>").append(this.notifyRanking ? "1" : "0").append("</notranking>");
        sb.append("<notupdate>").append(this.notifyUpdate ? "1" : "0").append("</notupdate>");
        if (this.fbUrl != null && this.fbUrl.length() > 0) {
            sb.append("<fburl name=\"").append(this.fbName).append("\">").append(this.fbUrl).append("</fburl>");
        }
        if (this.twUrl != null && this.twUrl.length() > 0) {
            sb.append("<twurl name=\"").append(this.twName).append("\">").append(this.twUrl).append("</twurl>");
        }
        sb.append("</settings></update>");
        return sb.toString();
    }
    
    /**
     * Serializes news (kind 0) or games (kind 1) with per-language text and urltext; title is not
     * written, and no items or any exception give "".
     */
    private String buildItemsXml(final String[] images, final Hashtable[] items, final int kind) {
        if (images == null || images.length == 0) {
            return "";
        }
        String closingTag = null;
        final StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><update>");
        try {
            switch (kind) {
                case 0: {
                    sb.append("<news>");
                    closingTag = "</news>";
                    break;
                }
                case 1: {
                    sb.append("<games>");
                    closingTag = "</games>";
                    break;
                }
            }
            for (int i = 0; i < images.length; ++i) {
                sb.append("<item><img>");
                if (images[i] != null) {
                    sb.append(images[i]);
                }
                sb.append("</img>");
                sb.append("<text>");
                for (int j = 0; j < this.langCodes.length; ++j) {
                    sb.append("<lang name=\"").append(this.langCodes[j]).append("\">").append(((String[])items[i].get("text"))[j]).append("</lang>");
                }
                sb.append("</text>");
                sb.append("<url>");
                sb.append((String)items[i].get("url"));
                sb.append("</url>");
                sb.append("<urltext>");
                for (int k = 0; k < this.langCodes.length; ++k) {
                    sb.append("<lang name=\"").append(this.langCodes[k]).append("\">").append(((String[])items[i].get("urltext"))[k]).append("</lang>");
                }
                sb.append("</urltext></item>");
            }
            sb.append(closingTag);
            sb.append("</update>");
            return sb.toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    
    /**
     * Concatenates each group's own XML in list order, with no declaration or wrapper.
     */
    private String buildRmsXml() {
        final StringBuffer sb = new StringBuffer("");
        final Enumeration elements = this.rmsLists.elements();
        while (elements.hasMoreElements()) {
            sb.append(((RmsGroup)elements.nextElement()).toXml());
        }
        return sb.toString();
    }
    
    /**
     * Serializes the ranking tables; size defaults to 10, urltext and url are written only when
     * the url is non-empty, and any exception gives "".
     */
    private String buildRankingXml() {
        if (this.rankingTables == null || this.rankingTables.isEmpty()) {
            return "";
        }
        try {
            final StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><ranking>");
            for (int i = 0; i < this.rankingTables.size(); ++i) {
                final Hashtable table = (Hashtable)this.rankingTables.elementAt(i);
                int size;
                if (table.get("size") != null) {
                    size = Integer.parseInt((String)table.get("size"));
                }
                else {
                    size = 10;
                }
                sb.append("<table size=\"").append(size).append("\"><title>");
                for (int j = 0; j < this.langCodes.length; ++j) {
                    sb.append("<lang name=\"").append(this.langCodes[j]).append("\">").append(((String[])table.get("title"))[j]).append("</lang>");
                }
                sb.append("</title>");
                final String url;
                if ((url = (String)table.get("url")) != null && url.length() > 0) {
                    sb.append("<urltext>");
                    for (int k = 0; k < this.langCodes.length; ++k) {
                        sb.append("<lang name=\"").append(this.langCodes[k]).append("\">").append(((String[])table.get("urltext"))[k]).append("</lang>");
                    }
                    sb.append("</urltext>");
                    sb.append("<url>").append((String)table.get("url")).append("</url>");
                }
                final Vector rows = (Vector)table.get("table");
                for (int l = 0; l < rows.size(); ++l) {
                    final Hashtable row = (Hashtable)rows.elementAt(l);
                    sb.append("<result name=\"").append((String)row.get("name")).append("\" rank=\"").append((String)row.get("rank")).append("\">").append((String)row.get("result")).append("</result>");
                }
                sb.append("</table>");
            }
            sb.append("</ranking></update>");
            return sb.toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    
    /**
     * Records the transition, leaves the old sub-state, and with restartMode 0 also leaves the old
     * main state and enters the new one before entering the new sub-state; the new state numbers
     * are committed last.
     */
    public final void setState(final int state, final int subState, final int restartMode) {
        this.requestedState = state;
        this.prevState = this.currentState;
        this.previousSubState = this.subState;
        this.restartMode = restartMode;
        // Every call in this class passes subState 0, which runStateAction ignores, so for example
        // setState(58, 0, 0) leaves the old states, runs state 58 and then a no-op.
        this.onStateLeave(this.previousSubState);
        if (restartMode == 0) {
            this.onStateLeave(this.prevState);
            this.runStateAction(state);
        }
        this.runStateAction(subState);
        this.currentState = state;
        this.subState = subState;
        System.gc();
    }
    
    /**
     * Builds the screen for a state number and hands it to the controller's view; labels must be
     * loaded, and the ranking, phone and item states rely on data parsed earlier.
     */
    private void runStateAction(final int state) {
        switch (state) {
            case 1: {
                // Entering the main grid clears forceCheck and responseReceived, so the next
                // checkUpdateDue measures the update age again.
                this.canGoBack = false;
                this.forceCheck = false;
                this.responseReceived = false;
                final Vector actionList = new Vector();
                final Vector titleList = new Vector();
                final String providerLink = (String)this.settings.get("providerlink");
                // Actions 0 to 6, 8 and 9 are always offered; 7 only with a provider link and 10
                // and 11 only with the matching link URL, so the minimal grid has 9 tiles.
                actionList.addElement(String.valueOf(0));
                titleList.addElement(this.labels[1]);
                actionList.addElement(String.valueOf(1));
                titleList.addElement(this.labels[2]);
                actionList.addElement(String.valueOf(2));
                titleList.addElement(this.labels[3]);
                actionList.addElement(String.valueOf(3));
                titleList.addElement(this.labels[4]);
                actionList.addElement(String.valueOf(4));
                titleList.addElement(this.labels[80]);
                actionList.addElement(String.valueOf(5));
                titleList.addElement(this.labels[6]);
                actionList.addElement(String.valueOf(6));
                titleList.addElement(this.labels[7]);
                if (providerLink != null && providerLink.length() > 0) {
                    actionList.addElement(String.valueOf(7));
                    titleList.addElement(this.labels[8]);
                }
                actionList.addElement(String.valueOf(8));
                titleList.addElement(this.labels[53]);
                actionList.addElement(String.valueOf(9));
                titleList.addElement(this.labels[9]);
                if (this.fbUrl != null && this.fbUrl.length() > 0) {
                    actionList.addElement(String.valueOf(10));
                    titleList.addElement(this.fbName);
                }
                if (this.twUrl != null && this.twUrl.length() > 0) {
                    actionList.addElement(String.valueOf(11));
                    titleList.addElement(this.twName);
                }
                this.menuItems = new ActionButton[] { new ActionButton(this.labels[39], 101) };
                final String[] titles = new String[actionList.size()];
                this.menuActions = new int[actionList.size()];
                // Each action number is parsed back from its string, keeping actions and titles at
                // the same index.
                for (int i = 0; i < this.menuActions.length; ++i) {
                    this.menuActions[i] = Integer.parseInt((String)actionList.elementAt(i));
                    titles[i] = (String)titleList.elementAt(i);
                }
                final boolean[] itemMarks = new boolean[this.menuActions.length];
                for (int j = 0; j < itemMarks.length; ++j) {
                    // Tiles 1, 2, 5 and 6 are marked from the news, ranking, update and games
                    // flags; the others stay unmarked.
                    switch (this.menuActions[j]) {
                        case 1: {
                            itemMarks[j] = this.notifyNews;
                            break;
                        }
                        case 2: {
                            itemMarks[j] = this.notifyRanking;
                            break;
                        }
                        case 5: {
                            itemMarks[j] = this.notifyUpdate;
                            break;
                        }
                        case 6: {
                            itemMarks[j] = this.notifyGames;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                MenuController.getView(this.context).showIconGrid(this.labels[0], titles, this.menuActions, itemMarks, this.menuItems);
                return;
            }
            case 2: {
                MenuController.showInfoScreen(context);
                MenuController.getListener(context).onPortalClosed();
                return;
            }
            // Shows the item at currentIndex from news (state 3) or games (state 10) in the
            // current language, with link, previous, next and back buttons.
            case 3:
            case 10: {
                actionUrl = null;
                String title = null;
                String linkText = null;
                String url = null;
                String text = null;
                String imageURL = null;
                boolean hasLink = false;
                // The current language number is looked up in LANGUAGES as a string, and the code
                // found there gives the index into every per-language array.
                final int langIndex = indexOfLang((String) MenuController.LANGUAGES.get(String.valueOf(MenuController.getLanguage(context))));
                switch (state) {
                    case 3: {
                        title = labels[2];
                        // News counts as one item when empty so its fallback text shows as 1/1,
                        // while empty games count as zero.
                        itemCount = ((newsItems != null && newsItems[0] != null) ? newsItems.length : 1);
                        if (newsItems != null && newsItems[currentIndex] != null) {
                            url = (String) newsItems[currentIndex].get("url");
                            text = ((String[]) newsItems[currentIndex].get("text"))[langIndex];
                            newsItems[currentIndex].get("title");
                            hasLink = (url != null && url.trim().length() > 0);
                            if (newsImages != null && newsImages[currentIndex] != null && newsImages[currentIndex].length() > 0) {
                                imageURL = newsImages[currentIndex];
                            }
                        }
                        else {
                            text = labels[37];
                        }
                        // Viewing the screen clears its notification and saves slot 0 at once.
                        if (notifyNews) {
                            notifyNews = false;
                            settings.put("notnews", "0");
                            MenuController.getSettings(context).put(buildSettingsXml(), 0);
                        }
                        break;
                    }
                    case 10: {
                        title = labels[7];
                        itemCount = ((gameItems != null && gameItems[0] != null) ? gameItems.length : 0);
                        if (gameItems != null && gameItems[currentIndex] != null) {
                            url = (String) gameItems[currentIndex].get("url");
                            text = ((String[]) gameItems[currentIndex].get("text"))[langIndex];
                            gameItems[currentIndex].get("title");
                            hasLink = (url != null && url.trim().length() > 0);
                            if (gameImages != null && gameImages[currentIndex] != null && gameImages[currentIndex].length() > 0) {
                                imageURL = gameImages[currentIndex];
                            }
                        }
                        if (notifyGames) {
                            notifyGames = false;
                            settings.put("notgames", "0");
                            MenuController.getSettings(context).put(buildSettingsXml(), 0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                actionUrl = url;
                final Vector buttons = new Vector();
                // The link text follows requestedState, which setState assigned before this runs.
                if (hasLink) {
                    switch (requestedState) {
                        case 3: {
                            linkText = ((String[]) newsItems[currentIndex].get("urltext"))[langIndex];
                            break;
                        }
                        case 10: {
                            linkText = ((String[]) gameItems[currentIndex].get("urltext"))[langIndex];
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    buttons.addElement(new ActionButton(linkText, 106));
                }
                // Example with 3 items: index 0 shows only next, index 1 shows both, index 2 shows
                // only previous; back is always last.
                if (currentIndex > 0) {
                    buttons.addElement(new ActionButton(labels[13], 105));
                }
                if (currentIndex < itemCount - 1) {
                    buttons.addElement(new ActionButton(labels[14], 104));
                }
                buttons.addElement(new ActionButton(labels[12], 103));
                menuItems = new ActionButton[buttons.size()];
                for (int k = 0; k < menuItems.length; ++k) {
                    menuItems[k] = (ActionButton) buttons.elementAt(k);
                }
                buttons.removeAllElements();
                // Title looks like "News (2/3)" for index 1 of 3 items.
                MenuController.getView(context).showText(title + " (" + (currentIndex + 1) + "/" + itemCount + ")", text, imageURL, menuItems);
                return;
            }
            case 4: {
                // Asks to exit only when openLink reports that it opened the provider link.
                if (MenuController.getListener(context).openLink((String) settings.get("providerlink"))) {
                    MenuController.getListener(context).requestExit();
                    return;
                }
                break;
            }
            // Shows the ranking table at currentIndex; actioninranking must be present and
            // numeric, and only the value 1 adds a link button when the table has a url.
            case 5: {
                final Hashtable table = (Hashtable) rankingTables.elementAt(currentIndex);
                actionUrl = null;
                itemCount = rankingTables.size();
                final boolean actionInRanking = Integer.parseInt((String) settings.get("actioninranking")) == 1;
                final int langIndex = indexOfLang((String) MenuController.LANGUAGES.get(String.valueOf(MenuController.getLanguage(context))));
                final Vector buttons = new Vector();
                if (actionInRanking) {
                    actionUrl = (String) table.get("url");
                    if (actionUrl != null && actionUrl.length() > 0) {
                        buttons.addElement(new ActionButton(((String[]) table.get("urltext"))[langIndex], 106));
                    }
                }
                if (currentIndex > 0) {
                    buttons.addElement(new ActionButton(labels[13], 105));
                }
                if (currentIndex < itemCount - 1) {
                    buttons.addElement(new ActionButton(labels[14], 104));
                }
                buttons.addElement(new ActionButton(labels[12], 103));
                menuItems = new ActionButton[buttons.size()];
                for (int i = 0; i < menuItems.length; ++i) {
                    menuItems[i] = (ActionButton) buttons.elementAt(i);
                }
                buttons.removeAllElements();
                if (notifyRanking) {
                    notifyRanking = false;
                    settings.put("notranking", "0");
                    MenuController.getSettings(context).put(buildSettingsXml(), 0);
                }
                // Falls back to 10 rows when the table has no size attribute.
                int size = 10;
                if (table.get("size") != null) {
                    size = Integer.parseInt((String) table.get("size"));
                }
                final Vector rows = (Vector) table.get("table");
                final String[] ranks = new String[rows.size()];
                final String[] names = new String[rows.size()];
                final String[] results = new String[rows.size()];
                for (int i = 0; i < rows.size(); ++i) {
                    final Hashtable row = (Hashtable) rows.elementAt(i);
                    ranks[i] = (String) row.get("rank");
                    names[i] = (String) row.get("name");
                    results[i] = (String) row.get("result");
                }
                MenuController.getView(context).showTable(((String[]) table.get("title"))[langIndex] + " (" + (currentIndex + 1) + "/" + itemCount + ")", size, ranks, names, results, menuItems);
                return;
            }
            case 6: {
                menuItems = new ActionButton[]{new ActionButton(labels[30], 107), new ActionButton(labels[12], 103)};
                final int langIndex = indexOfLang((String) MenuController.LANGUAGES.get(String.valueOf(MenuController.getLanguage(context))));
                // Shows the recommendation text for the current language in the phone input.
                MenuController.getView(context).showPhoneInput(labels[4], recommendLabels[langIndex], menuItems, "phonenumber");
                return;
            }
            case 7: {
                // Country names are sorted by enumToArray; with canGoBack true only the first
                // button is offered.
                countryNames = enumToArray(countries.keys(), countries.size());
                if (canGoBack) {
                    menuItems = new ActionButton[]{
                            new ActionButton(labels[39], 101)
                    };
                } else {
                    menuItems = new ActionButton[]{
                            new ActionButton(labels[39], 101), new ActionButton(labels[12], 103)
                    };
                }
                MenuController.getView(context).showList(labels[53], countryNames, null, 300, menuItems);
                return;
            }
            case 8: {
                // Lists the operators of selectedCountry, which must be set before entering this
                // state.
                final Vector entryNames = selectedCountry.entryNames();
                operatorNames = enumToArray(entryNames.elements(), entryNames.size());
                menuItems = new ActionButton[]{new ActionButton(labels[39], 101), new ActionButton(labels[12], 103)};
                MenuController.getView(context).showList(labels[53], operatorNames, null, 300, menuItems);
                return;
            }
            case 9: {
                canGoBack = true;
                menuItems = null;
                // Shows a popup without buttons and sends currentMode's request to the updatelink
                // setting; the reply arrives in onResponse, and leaving this state stamps
                // lastupdate.
                MenuController.getView(context).showPopup((currentMode == 11) ? labels[41] : labels[70], menuItems);
                sendRequest((String) settings.get("updatelink"), buildRequest(currentMode), currentMode, MenuController.getLevel(context));
                return;
            }
            case 11: {
                menuItems = new ActionButton[]{
                        new ActionButton(labels[12], 103)
                };
                MenuController.getView(context).showText(labels[9], labels[19] + " " + labels[92], null, menuItems);
                return;
            }
            case 12: {
                return;
            }
            case 13: {
                menuActions = null;
                menuItems = null;
                // Closing reports the portal as closed only when the transition re-entered the
                // main state.
                if (restartMode == 0) {
                    MenuController.getListener(context).onPortalClosed();
                    return;
                }
                break;
            }
            case 14: {
                // Marks the next construction to adopt the bundled version and saves that before
                // the link is opened.
                settings.put("readdefaults", "yes");
                settings.put("notupdate", "0");
                MenuController.getSettings(context).put(buildSettingsXml(), 0);
                // The alternative update link wins when non-empty; example link "L", sid "S",
                // handset "H" and usid "U" give "L?si=S&cf=H&usid=U&req=update", and without usid
                // the usid part is left out.
                String updateLink = (String) settings.get("altupdatelink");
                if (updateLink == null || updateLink.length() == 0) {
                    updateLink = (String) settings.get("updatelink");
                }
                final String url = userSessionId != null && userSessionId.length() > 0 ? (updateLink + "?si=" + (String) settings.get("sid") + "&cf=" + (String) settings.get("handset") + "&usid=" + userSessionId + "&req=update") : (updateLink + "?si=" + (String) settings.get("sid") + "&cf=" + (String) settings.get("handset") + "&req=update");
                if (MenuController.getListener(context).openLink(url)) {
                    MenuController.getListener(context).requestExit();
                }
                break;
            }
            case 15: {
                MenuController.getView(context).showPopup(labels[70], null);
                return;
            }
            case 16: {
                pendingAction = 6;
                menuItems = new ActionButton[]{
                        new ActionButton(labels[39], 101)
                };
                MenuController.getView(context).showDialog(labels[31], menuItems);
                return;
            }
            case 50: {
                menuItems = new ActionButton[]{
                        new ActionButton(labels[39], 101)
                };
                // For a login reply with a device id, the nick tag in labels[81] is replaced: "Hi
                // [nick]!" with nick "Bo" gives "Hi Bo!", without a nick gives "Hi ."; without a
                // device id labels[91] is shown.
                String message = labels[42];
                if (this.requestType == 14) {
                    if (this.deviceId != null) {
                        message = labels[81];
                        final String tag = "[nick]";
                        final int startPos = message.indexOf(tag);
                        if (startPos != -1) {
                            message = message.substring(0, startPos);
                            if (this.nickname != null && this.nickname.length() > 0) {
                                message += this.nickname;
                                message += labels[81].substring(startPos + tag.length());
                            } else {
                                message += ".";
                            }
                        }
                    } else {
                        message = labels[91];
                    }
                }
                MenuController.getView(context).showDialog(message, menuItems);
                return;
            }
            case 51: {
                menuItems = new ActionButton[]{
                        new ActionButton(labels[39], 101)
                };
                MenuController.getView(context).showDialog(labels[36], menuItems);
                return;
            }
            case 52: {
                menuItems = new ActionButton[]{
                        new ActionButton(labels[67], 101), new ActionButton(labels[68], 102)
                };
                MenuController.getView(context).showDialog(labels[45], menuItems);
                return;
            }
            case 53:
            case 54:
            case 55:
            case 56:
            case 57: {
                updatePromptPending = false;
                int datePos = -1;
                StringBuffer message = null;
                final String dateTag = "[DATE]";
                String dateText = null;
                // Calendar fields 5, 2 and 1 are day of month, zero-based month and year: day 5,
                // month index 2 and year Y give "5/03/Y"; only month indexes below 9 get a leading
                // zero.
                if (lastUpdateDate != null) {
                    Calendar calendar;
                    calendar = Calendar.getInstance();
                    calendar.setTime(lastUpdateDate);
                    dateText = calendar.get(5) + "/" + (calendar.get(2) < 9 ? "0" : "") +
                            (calendar.get(2) + 1) + "/" + calendar.get(1);
                }
                // When the combined text contains [DATE] it is replaced by the date; without a
                // known date only labels[20] is shown.
                if (dateText != null) {
                    message = new StringBuffer(labels[20] + " " + labels[21]);
                    datePos = message.toString().indexOf(dateTag);
                    if (datePos != -1) {
                        message.delete(datePos, datePos + dateTag.length());
                        message.insert(datePos, dateText);
                    }
                } else {
                    message = new StringBuffer(labels[20]);
                }
                menuItems = new ActionButton[]{
                        new ActionButton(labels[67], 101), new ActionButton(labels[68], 102)
                };
                MenuController.getView(context).showDialog(message.toString(), menuItems);
                return;
            }
            case 58: {
                menuItems = new ActionButton[]{
                        new ActionButton(labels[39], 101)
                };
                // Codes 101 and 109 share one message; any other code, including 0 when the reply
                // failed without an error element, is shown in parentheses after labels[75].
                switch (errorCode) {
                    case 101:
                    case 109:
                        MenuController.getView(context).showDialog(labels[65], menuItems);
                        return;
                    default:
                        MenuController.getView(context).showDialog(labels[75] + " (" + errorCode + ")", menuItems);
                        return;
                }
            }
            case 59: {
                pendingAction = 1;
                menuItems = new ActionButton[]{
                        new ActionButton(labels[39], 101)
                };
                MenuController.getView(context).showDialog(labels[23], menuItems);
                return;
            }
            case 60: {
                // Starts DelayedLoader on a new thread and shows nothing itself.
                new Thread(new DelayedLoader(this)).start();
                return;
            }
            case 61: {
                pendingAction = 1;
                MenuController.resetTimeout(context, 2);
                menuItems = new ActionButton[]{
                        new ActionButton(labels[39], 101)
                };
                MenuController.getView(context).showDialog(labels[88], menuItems);
                return;
            }
            case 65: {
                // prevState still holds the state that was current before this transition, which
                // becomes the pending action.
                pendingAction = prevState;
                menuItems = new ActionButton[]{
                        new ActionButton(labels[83] + " / " + labels[71], 101), new ActionButton(labels[12], 103)
                };
                // The field keys match the names buildRequest and onResponse read from
                // pendingParams for a type 14 login.
                MenuController.getView(context).showForm(labels[55], new String[]{labels[82], labels[57], labels[25], labels[84]}, new String[]{tqpLog, tqpPass, nickname, String.valueOf(true)}, new int[]{200, 201, 200, 203}, menuItems, new String[]{"tqplog", "tqpp", "tqpnick", "tqpsubscribe"});
                return;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Leaving state 9 stamps lastupdate with the current time and saves slot 0, whatever the reply
     * was.
     */
    private void onStateLeave(final int state) {
        switch (state) {
            case 1: {
                if (this.requestedState == 13) {
                    return;
                }
                break;
            }
            case 9: {
                this.settings.put("lastupdate", String.valueOf(new Date().getTime()));
                MenuController.getSettings(this.context).put(this.buildSettingsXml(), 0);
                break;
            }
        }
    }
    
    /**
     * Takes exactly count elements and sorts them with ImageComparator; a zero count or null
     * enumeration gives null.
     */
    private String[] enumToArray(final Enumeration enumeration, final int count) {
        String[] array = null;
        if (count > 0 && enumeration != null) {
            array = new String[count];
            for (int i = 0; i < array.length; ++i) {
                array[i] = (String)enumeration.nextElement();
            }
            StringUtil.sort(array, new ImageComparator(this));
        }
        return array;
    }
    
    /**
     * Passes results 1 and 3 to 7 through and maps every other value, 2 included, to 2.
     */
    public final void onDismiss(final int n) {
        final int selected;
        switch (n) {
            case 1: {
                selected = 1;
                break;
            }
            case 3: {
                selected = 3;
                break;
            }
            case 4: {
                selected = 4;
                break;
            }
            case 5: {
                selected = 5;
                break;
            }
            case 6: {
                selected = 6;
                break;
            }
            case 7: {
                selected = 7;
                break;
            }
            default: {
                selected = 2;
                break;
            }
        }
        // Result 1 while inSetup is set is consumed here: the flag is cleared and state 60 starts
        // instead of notifying the listener.
        if (this.inSetup && selected == 1) {
            this.inSetup = false;
            this.setState(60, 0, 0);
            return;
        }
        MenuController.getListener(this.context).onDismiss(selected);
    }
    
    /**
     * Shows only the message text with a single button labelled labels[71].
     */
    public final void showMessage(final String title, final String message) {
        MenuController.getView(this.context).showDialog(message, new ActionButton[] {new ActionButton(labels[71], 101)});
    }
    
    /**
     * Encodes the parameters as key=escaped value pairs joined by "&" in Hashtable order and posts
     * them to the URL.
     */
    private void sendRequest(final String strUrl, final Hashtable params, final int type, final int timeout) {
        final StringBuffer sb = new StringBuffer();
        final Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            final String key;
            sb.append(key = (String)keys.nextElement()).append("=").append(StringUtil.escape((String)params.get(key)));
            if (keys.hasMoreElements()) {
                sb.append("&");
            }
        }
        this.httpRequest = new HttpRequest(strUrl, timeout);
        // requestType is set before send so onResponse, which dispatches on it, sees this
        // request's type.
        this.requestType = type;
        this.httpRequest.setCallback(this);
        this.httpRequest.send(sb.toString());
    }
    
    /**
     * Scans the current buttons for the given id; with no buttons it returns false.
     */
    final boolean hasMenuAction(final int id) {
        if (this.menuItems != null && this.menuItems.length > 0) {
            for (int i = 0; i < this.menuItems.length; ++i) {
                if (this.menuItems[i].id == id) {
                    return true;
                }
            }
        }
        return false;
    }
    
    static MenuController getContext(final UpdateManager updateManager) {
        return updateManager.context;
    }
    
    /**
     * Always builds with type 15, so the request asks for a ping.
     */
    static Hashtable buildPingRequest(final UpdateManager updateManager, final int type) {
        return updateManager.buildRequest(15);
    }
    
    /**
     * Always records type 15, so the reply goes to the ping branch of onResponse.
     */
    static void sendPingRequest(final UpdateManager updateManager, final String url, final Hashtable params, final int type, final int timeout) {
        updateManager.sendRequest(url, params, 15, timeout);
    }
    
    /**
     * Without a stored lastupdate an update is always needed; otherwise it is due only once the
     * age and first-check test passes or a check is forced.
     */
    static void checkUpdateDue(final UpdateManager updateManager) {
        final String lastUpdate;
        if ((lastUpdate = (String)updateManager.settings.get("lastupdate")) != null && lastUpdate.length() > 0) {
            updateManager.lastUpdateDate = new Date(Long.parseLong(lastUpdate));
            // due once a day on the first check, or when forced
            final boolean due = updateManager.startTime.getTime() - updateManager.lastUpdateDate.getTime() > 86400000L && updateManager.firstCheck || updateManager.forceCheck;
            // forceCheck is consumed by every check that has a lastupdate.
            updateManager.forceCheck = false;
            // A reply already received since the main grid was last entered also cancels the
            // update.
            if (!due || updateManager.responseReceived) {
                updateManager.needsUpdate = false;
                return;
            }
            updateManager.needsUpdate = true;
            updateManager.firstCheck = false;
        }
        else {
            updateManager.needsUpdate = true;
            updateManager.firstCheck = false;
        }
    }
    
    static String buildSettingsXmlFor(final UpdateManager updateManager) {
        return updateManager.buildSettingsXml();
    }
    
    /**
     * Builds an uppercase text of space-separated parts: keyword, G with the hyphen-free sid, US
     * or TS, optional NI, each extra parameter, LN, TR, GP, a signature as NR, then HD and SM; it
     * also sets inSetup from the route.
     */
    static String buildUserAgent(final UpdateManager updateManager, final Hashtable hashtable) {
        final StringBuffer sb = new StringBuffer(updateManager.currentNetwork.keyword);
        String replace;
        int n;
        // Removes every hyphen from sid, for example "12-34-5" gives "12345".
        for (replace = (String)updateManager.settings.get("sid"), n = replace.indexOf("-"); n >= 0; n = replace.indexOf("-")) {
            replace = replace.substring(0, n) + replace.substring(n + 1);
        }
        sb.append(" G ").append(replace);
        if (updateManager.userSessionId != null && updateManager.userSessionId.length() > 0) {
            sb.append(" US").append(updateManager.userSessionId);
        }
        else {
            final String timestamp = (String)updateManager.settings.get("timestamp");
            sb.append(" TS").append(timestamp);
        }
        final String updateNick = (String)updateManager.settings.get("updatenick");
        // The nick is sent when there is no session id or when setNick marked it with updatenick
        // "1", and the marker is then removed.
        if (updateManager.userSessionId == null || updateManager.userSessionId.length() <= 0 || (updateNick != null && updateNick.equals("1"))) {
            final String nick = (String)updateManager.settings.get("nick");
            sb.append(" NI").append(StringUtil.escape(nick));
            updateManager.settings.remove("updatenick");
        }
        final Enumeration keys = hashtable.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            final String value = (String)hashtable.get(key);
            sb.append(" ").append(key).append(value);
        }
        sb.append(" LN");
        // Language numbers 2 to 13 map to their two-letter codes, and 1 or any other value gives
        // EN.
        switch (MenuController.getLanguage(updateManager.context)) {
            default: {
                sb.append("EN");
                break;
            }
            case 1: {
                sb.append("EN");
                break;
            }
            case 2: {
                sb.append("DE");
                break;
            }
            case 3: {
                sb.append("IT");
                break;
            }
            case 4: {
                sb.append("ES");
                break;
            }
            case 5: {
                sb.append("AR");
                break;
            }
            case 6: {
                sb.append("FR");
                break;
            }
            case 7: {
                sb.append("NL");
                break;
            }
            case 8: {
                sb.append("PT");
                break;
            }
            case 9: {
                sb.append("VI");
                break;
            }
            case 10: {
                sb.append("ID");
                break;
            }
            case 11: {
                sb.append("MS");
                break;
            }
            case 12: {
                sb.append("TH");
                break;
            }
            case 13: {
                sb.append("RU");
                break;
            }
        }
        sb.append(" TR").append(StringUtil.escape(updateManager.currentNetwork.description));
        sb.append(" GP").append(MenuController.getListener(updateManager.context).takePendingRewards());
        // StringUtil.sign is applied to the uppercased text built so far, so the HD and SM parts
        // appended afterwards are outside the signed text.
        final String signature = StringUtil.sign(sb.toString().toUpperCase(), "YOUR_SIGNING_KEY");
        sb.append(" NR").append(StringUtil.escape(signature));
        final String handset;
        if ((handset = (String)updateManager.settings.get("handset")) != null && handset.trim().length() > 0) {
            sb.append(" HD").append(handset);
        }
        final String smsc;
        if ((smsc = getSmsc()) != null && smsc.length() > 0) {
            // The SMSC part adds its length plus 4 characters and is appended only when the text
            // is shorter than 116 minus that length, keeping the result under 120; for example
            // length 100 with a 10-digit SMSC fits, length 110 does not.
            if (sb.length() < 116 - smsc.length()) {
                sb.append(" SM").append(smsc).append("A");
            }
        }
        else {
            // Without an SMSC the bare " SMA" part is always appended.
            sb.append(" SMA");
        }
        updateManager.inSetup = updateManager.currentNetwork.route.equals("DO");
        return sb.toString().toUpperCase();
    }
    
    /**
     * Stores a nick only when the stored one is missing, blank or different, and marks updatenick
     * so the next request sends it.
     */
    static void setNick(final UpdateManager updateManager, final String newNick) {
        final String nick;
        if ((nick = (String)updateManager.settings.get("nick")) == null || nick.trim().length() == 0 || !nick.equals(newNick)) {
            updateManager.settings.put("nick", newNick);
            updateManager.settings.put("updatenick", "1");
            updateManager.nickname = newNick;
        }
    }
    
    static void saveSessionFor(final UpdateManager updateManager) {
        updateManager.saveSession();
    }
    
    /**
     * Registers this object with the connection, then sends the text with 0 as the second argument
     * in controller mode 2 and -1 otherwise.
     */
    static void notifyUser(final UpdateManager updateManager, final String text, final String address) {
        MenuController.getConnection(updateManager.context).showMessage(updateManager);
        if (MenuController.getMode(updateManager.context) == 2) {
            MenuController.getConnection(updateManager.context).sendMessage(address, 0, text);
            return;
        }
        MenuController.getConnection(updateManager.context).sendMessage(address, -1, text);
    }
    
    /**
     * Picks the packed label text of the current language and splits it; langTexts must be filled
     * and the language code must be in langCodes.
     */
    static void loadLabels(final UpdateManager updateManager) {
        updateManager.labels = StringUtil.splitLabels(updateManager.langTexts[updateManager.indexOfLang((String) MenuController.LANGUAGES.get(String.valueOf(MenuController.getLanguage(updateManager.context))))]);
    }
    
    static int getTimeout(final UpdateManager updateManager) {
        return updateManager.timeoutMs;
    }
    
    static int indexOfLangFor(final UpdateManager updateManager, final String code) {
        return updateManager.indexOfLang(code);
    }
    
    /**
     * Clears inSetup and always returns false.
     */
    static boolean clearSetupFlag(final UpdateManager updateManager, final boolean inSetup) {
        updateManager.inSetup = false;
        return false;
    }
}
