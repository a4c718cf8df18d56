package unnamed;

import com.lannolor.agave.Connection;
import com.lannolor.agave.ConnectionManager;
import com.lannolor.agave.Platform;
import com.lannolor.agave.SaveStore;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton controller that routes key, selection and form events to the
 * {@link UpdateManager} state machine and answers a few platform queries.
 */
public final class MenuController {

  private ServerEvents listener;
  private PortalView view;
  private UpdateManager stateMachine;
  /**
   * Settings live in the record store named "wraprms"; every save in this class writes record 0.
   */
  private SaveStore settings = new SaveStore("wraprms");

  private static MenuController instance = null;
  private boolean running = true;
  private boolean suppressed = false;
  private volatile boolean waiting = false;
  private int level;
  private int timeout;
  private int language;
  private int mode;
  private ConnectionManager connectionManager;
  private Connection connection;

  /**
   * Keys are decimal strings of the language id, so lookups must go through String.valueOf(int).
   * Any id outside 1 to 13 looks up null.
   */
  static final Hashtable LANGUAGES = new Hashtable();
  static {
    LANGUAGES.put(String.valueOf(1),  "en");
    LANGUAGES.put(String.valueOf(2),  "de");
    LANGUAGES.put(String.valueOf(3),  "it");
    LANGUAGES.put(String.valueOf(4),  "es");
    LANGUAGES.put(String.valueOf(5),  "ar");
    LANGUAGES.put(String.valueOf(6),  "fr");
    LANGUAGES.put(String.valueOf(7),  "nl");
    LANGUAGES.put(String.valueOf(8),  "pt");
    LANGUAGES.put(String.valueOf(9),  "vi");
    LANGUAGES.put(String.valueOf(10), "id");
    LANGUAGES.put(String.valueOf(11), "ms");
    LANGUAGES.put(String.valueOf(12), "th");
    LANGUAGES.put(String.valueOf(13), "ru");
  }

  /* ---- construction ---- */

  public static MenuController getInstance(int lang, int mode) {
    if(instance == null) {
      instance = new MenuController(lang, mode);
    }
    return instance;
  }

  private MenuController(int lang, int mode) {
    // The state machine must exist before setLanguage runs, because setLanguage passes it to
    // UpdateManager.
    this.stateMachine = new UpdateManager(this);
    this.level = 1;
    this.timeout = 0;
    // An unsupported language is only printed. The language field then keeps its default of 0.
    try {
      this.setLanguage(lang);
    } catch(Exception ex) {
      ex.printStackTrace();
    }

    connectionManager = Platform.getConnectionManager();
    this.mode = mode;
    try {
      // Mode 3 opens connection type 2 and any other mode opens type 1. An open failure is only
      // printed, which leaves connection null.
      if(mode == 3) {
        connection = connectionManager.open(2);
      } else {
        connection = connectionManager.open(1);
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /* ---- tick loop ---- */

  public final void tick() {
    if(this.running) {
      this.stateMachine.currentMode = 15;
      this.waiting = true;
      String url = (String)this.stateMachine.settings.get("updatelink");
      Hashtable body = UpdateManager.buildPingRequest(this.stateMachine, 15);
      UpdateManager.sendPingRequest(this.stateMachine,
          url,
          body,
          15,
          this.level);
      // Cleared right after sending, so the ping and the wait below happen on the first tick only.
      this.running = false;
      // Blocks until the waiting flag is cleared through clearWaiting.
      try {
        // Only clearWaiting ends this loop. An interrupt ends it through the catch below.
        while(this.waiting) {
          Thread.sleep(250L);
        }
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }

    // Goes to the main flow when no operator choice is pending (canGoBack false) or the operator
    // already matched. Otherwise it goes to country selection (7) and returns to state 1
    // afterwards.
    if(!this.stateMachine.canGoBack || this.stateMachine.operatorMatched) {
      this.stateMachine.setState(1, 0, 0);
      if(this.stateMachine.updatePromptPending) {
        UpdateManager.checkUpdateDue(this.stateMachine);
        if(this.stateMachine.needsUpdate) {
          // Screen 61 is offered only when the countdown has run out and it is not suppressed.
          // Otherwise the update prompt continues to state 1.
          if(this.timeout <= 0 && !this.suppressed) {
            this.stateMachine.pendingAction = 61;
          } else {
            this.stateMachine.pendingAction = 1;
          }
          this.stateMachine.setState(53, 0, 0);
        }
      } else if(this.timeout <= 0 && !this.suppressed) {
        this.stateMachine.setState(61, 0, 0);
      }
    } else {
      this.stateMachine.pendingAction = 1;
      this.stateMachine.setState(7, 0, 0);
    }

    // Counts ticks after resetTimeout sets 2. The values are 2, then 1, then 0, so the two ticks
    // that follow a reset skip screen 61 and the third shows it again. The value keeps going
    // negative afterwards.
    --this.timeout;
  }

  /* ---- key dispatch ---- */

  public final void onKey(int keyCode) {
    switch(this.stateMachine.currentState) {
      case 1:
      case 7:
      case 8:
        if(keyCode == 103) {
          // With an empty selection only the back handling in onSelect can act. That means state 7
          // goes to 1 if canGoBack is false, state 8 goes to 7, and state 1 does nothing.
          this.onSelect(keyCode, new boolean[0]);
          return;
        }
        break;
      case 3:
      case 5:
      case 10:
        if(keyCode == 103) {
          this.stateMachine.setState(1, 0, 0);
          return;
        }
        // Keys 104 and 105 move currentIndex within 0 to itemCount - 1. Re-entering the same state
        // redraws it, and a move at either end does nothing.
        if(keyCode == 104 && this.stateMachine.hasMenuAction(keyCode)) {
          if(this.stateMachine.currentIndex < this.stateMachine.itemCount - 1) {
            ++this.stateMachine.currentIndex;
            this.stateMachine.setState(this.stateMachine.currentState, 0, 0);
            return;
          }
        } else if(keyCode == 105 && this.stateMachine.hasMenuAction(keyCode)) {
          if(this.stateMachine.currentIndex > 0) {
            --this.stateMachine.currentIndex;
            this.stateMachine.setState(this.stateMachine.currentState, 0, 0);
            return;
          }
        } else if(keyCode == 106 && this.stateMachine.hasMenuAction(keyCode) && this.listener.openLink(this.stateMachine.actionUrl)) {
          this.listener.requestExit();
        }
        break;
      case 6:
        // While the form is in its subState 16 variant, only key 101 acts, re-entering state
        // 6.
        switch(this.stateMachine.subState) {
          case 16:
            if(keyCode == 101) {
              this.stateMachine.setState(6, 0, 0);
            }
            return;
          default:
            if(keyCode == 103) {
              this.stateMachine.setState(1, 0, 0);
            }
            return;
        }
      case 11:
        if(keyCode == 103) {
          this.stateMachine.setState(1, 0, 0);
          return;
        }
        break;
      case 50:
      case 51:
        if(keyCode == 101) {
          // An operator still has to be chosen, so that choice comes before the pending action.
          if(this.stateMachine.canGoBack && !this.stateMachine.operatorMatched) {
            this.stateMachine.setState(7, 0, 0);
            return;
          }
          switch(this.stateMachine.pendingAction) {
            case 5:
              // Rankings open only when at least one table exists, and game items only when the
              // first slot is filled. Otherwise state 59 is shown.
              if(this.stateMachine.rankingTables != null && this.stateMachine.rankingTables.size() > 0) {
                this.stateMachine.setState(5, 0, 0);
                return;
              }

              // Saving the current state lets key 101 on screen 59 return to this prompt.
              this.stateMachine.pendingAction = this.stateMachine.currentState;
              this.stateMachine.setState(59, 0, 0);
              return;
            case 10:
              if(this.stateMachine.gameItems != null && this.stateMachine.gameItems[0] != null) {
                this.stateMachine.setState(10, 0, 0);
                return;
              }

              this.stateMachine.pendingAction = this.stateMachine.currentState;
              this.stateMachine.setState(59, 0, 0);
              return;
            default:
              this.stateMachine.setState(this.stateMachine.pendingAction, 0, 0);
              return;
          }
        }
        break;
      case 52:
        // In state 52 key 102 continues like key 101 does in 50 and 51, and key 101 opens state 14
        // instead.
        if(keyCode == 102) {
          if(this.stateMachine.canGoBack && !this.stateMachine.operatorMatched) {
            this.stateMachine.setState(7, 0, 0);
            return;
          }
          switch(this.stateMachine.pendingAction) {
            case 5:
              if(this.stateMachine.rankingTables != null && this.stateMachine.rankingTables.size() > 0) {
                this.stateMachine.setState(5, 0, 0);
                return;
              }

              this.stateMachine.pendingAction = this.stateMachine.currentState;
              this.stateMachine.setState(59, 0, 0);
              return;
            case 10:
              if(this.stateMachine.gameItems != null && this.stateMachine.gameItems[0] != null) {
                this.stateMachine.setState(10, 0, 0);
                return;
              }

              this.stateMachine.pendingAction = this.stateMachine.currentState;
              this.stateMachine.setState(59, 0, 0);
              return;
            default:
              this.stateMachine.setState(this.stateMachine.pendingAction, 0, 0);
              return;
          }
        }
        if(keyCode == 101) {
          this.stateMachine.setState(14, 0, 0);
          return;
        }
        break;
      case 53:
      case 54:
        if(keyCode == 102) {
          // Key 102 continues to the action saved before the prompt. Key 101 starts mode 11
          // through state 9.
          this.stateMachine.setState(this.stateMachine.pendingAction, 0, 0);
          return;
        }
        if(keyCode == 101) {
          this.stateMachine.currentMode = 11;
          this.stateMachine.setState(9, 0, 0);
          return;
        }
        break;
      case 55:
        if(keyCode == 102) {
          if(this.stateMachine.gameItems != null && this.stateMachine.gameItems[0] != null) {
            this.stateMachine.setState(10, 0, 0);
            return;
          }

          this.stateMachine.pendingAction = this.stateMachine.currentState;
          this.stateMachine.setState(59, 0, 0);
          return;
        }
        if(keyCode == 101) {
          this.stateMachine.currentMode = 11;
          this.stateMachine.setState(9, 0, 0);
          return;
        }
        break;
      case 56:
        if(keyCode == 102) {
          if(this.stateMachine.rankingTables != null && this.stateMachine.rankingTables.size() > 0) {
            this.stateMachine.setState(5, 0, 0);
            return;
          }

          this.stateMachine.pendingAction = this.stateMachine.currentState;
          this.stateMachine.setState(59, 0, 0);
          return;
        }
        if(keyCode == 101) {
          this.stateMachine.currentMode = 11;
          this.stateMachine.setState(9, 0, 0);
          return;
        }
        break;
      case 58:
        if(keyCode == 101) {
          switch(this.stateMachine.pendingAction) {
            case 5:
              if(this.stateMachine.rankingTables != null && this.stateMachine.rankingTables.size() > 0) {
                this.stateMachine.setState(5, 0, 0);
                return;
              }

              // pendingAction stays 5 or 10 here, so leaving 59 with key 101 retries that same
              // screen.
              this.stateMachine.setState(59, 0, 0);
              return;
            case 10:
              if(this.stateMachine.gameItems != null && this.stateMachine.gameItems[0] != null) {
                this.stateMachine.setState(10, 0, 0);
                return;
              }

              this.stateMachine.setState(59, 0, 0);
              return;
            default:
              this.stateMachine.setState(this.stateMachine.pendingAction, 0, 0);
              return;
          }
        }
        break;
      case 59:
        if(keyCode == 101) {
          this.stateMachine.setState(this.stateMachine.pendingAction, 0, 0);
          return;
        }
        break;
      case 61:
        if(keyCode == 101) {
          this.stateMachine.setState(1, 0, 0);
          return;
        }
        break;
      case 65:
        // onKey has no form data, so in state 65 only key 103 (back to 1) has an effect. Key 101
        // finds no login fields and returns.
        this.onFormInput(keyCode, new Hashtable());
        return;
      default:
        break;
    }

  }

  /**
   * Handles list selection for states 1, 7 and 8. selected[i] marks entry i.
   */
  public final void onSelect(int keyCode, boolean[] selected) {
    // Index of the first selected entry, or -1 if none is selected.
    int at = -1;
    for(int i = 0; i < selected.length; ++i) {
      if(selected[i]) {
        at = i;
        break;
      }
    }

    switch(this.stateMachine.currentState) {
      case 1:
        // Key 101 needs at least one selected entry here and in states 7 and 8. With none, at
        // stays -1 and the array lookup throws.
        if(keyCode == 101) {
          switch(this.stateMachine.menuActions[at]) {
            case 0:
              this.stateMachine.setState(2, 0, 0);
              return;
            case 1:
              this.stateMachine.currentIndex = 0;
              UpdateManager.checkUpdateDue(this.stateMachine);
              if(this.stateMachine.needsUpdate) {
                this.stateMachine.pendingAction = 3;
                this.stateMachine.setState(54, 0, 0);
                return;
              }
              this.stateMachine.setState(3, 0, 0);
              return;
            case 2:
              this.stateMachine.currentIndex = 0;
              // Only the rankings entry forces the check before checkUpdateDue.
              this.stateMachine.forceCheck = true;
              UpdateManager.checkUpdateDue(this.stateMachine);
              if(this.stateMachine.needsUpdate) {
                this.stateMachine.pendingAction = 5;
                this.stateMachine.setState(56, 0, 0);
                return;
              }
              if(this.stateMachine.rankingTables != null && this.stateMachine.rankingTables.size() > 0) {
                this.stateMachine.setState(5, 0, 0);
                return;
              }
              this.stateMachine.setState(59, 0, 0);
              return;
            case 3:
              this.stateMachine.setState(6, 0, 0);
              return;
            case 4:
              this.stateMachine.setState(65, 0, 0);
              break;
            case 5:
              this.stateMachine.pendingAction = this.stateMachine.currentState;
              this.stateMachine.currentMode = 11;
              this.stateMachine.setState(9, 0, 0);
              return;
            case 6:
              this.stateMachine.currentIndex = 0;
              UpdateManager.checkUpdateDue(this.stateMachine);
              if(this.stateMachine.needsUpdate) {
                this.stateMachine.pendingAction = 10;
                this.stateMachine.setState(55, 0, 0);
                return;
              }
              if(this.stateMachine.gameItems != null && this.stateMachine.gameItems[0] != null) {
                this.stateMachine.setState(10, 0, 0);
                return;
              }
              this.stateMachine.setState(59, 0, 0);
              return;
            case 7:
              this.stateMachine.setState(4, 0, 0);
              // back to the grid when the phone opened the link without closing the game
              this.stateMachine.setState(1, 0, 0);
              return;
            case 8:
              this.stateMachine.pendingAction = 1;
              this.stateMachine.setState(7, 0, 0);
              return;
            case 9:
              this.stateMachine.setState(11, 0, 0);
              return;
            case 10:
              this.stateMachine.currentMode = 12;
              this.stateMachine.setState(9, 0, 0);
              return;
            case 11:
              this.stateMachine.currentMode = 13;
              this.stateMachine.setState(9, 0, 0);
              return;
            default:
              break;
          }
        }
        break;
      case 7:
        if(keyCode == 101) {
          this.stateMachine.selectedCountry = (Section)this.stateMachine.countries.get(this.stateMachine.countryNames[at]);
          Vector carriers = this.stateMachine.selectedCountry.entryNames();
          // Several carriers need the carrier list (8). A single carrier is applied at once, which
          // also ends the pending operator choice.
          if(carriers.size() > 1) {
            this.stateMachine.setState(8, 0, 0);
            break;
          }

          this.stateMachine.canGoBack = false;
          this.stateMachine.setOperator(this.stateMachine.selectedCountry, (Entry)this.stateMachine.selectedCountry.getEntries().nextElement());
          // The choice is persisted right after setOperator, so the stored settings match the new
          // operator.
          this.settings.put(UpdateManager.buildSettingsXmlFor(this.stateMachine), 0);
          switch(this.stateMachine.pendingAction) {
            case 5:
              if(this.stateMachine.rankingTables != null && this.stateMachine.rankingTables.size() > 0) {
                this.stateMachine.setState(5, 0, 0);
              } else {
                this.stateMachine.pendingAction = this.stateMachine.currentState;
                this.stateMachine.setState(59, 0, 0);
              }
              break;
            case 10:
              if(this.stateMachine.gameItems != null && this.stateMachine.gameItems[0] != null) {
                this.stateMachine.setState(10, 0, 0);
              } else {
                this.stateMachine.pendingAction = this.stateMachine.currentState;
                this.stateMachine.setState(59, 0, 0);
              }
              break;
            default:
              this.stateMachine.setState(this.stateMachine.pendingAction, 0, 0);
              break;
          }

          // These checks run after the routing above and may replace the state it just set with
          // the update prompt (53) or screen 61.
          if(this.stateMachine.updatePromptPending) {
            UpdateManager.checkUpdateDue(this.stateMachine);
            if(this.stateMachine.needsUpdate) {
              if(this.timeout <= 0 && !this.suppressed) {
                this.stateMachine.pendingAction = 61;
              } else {
                this.stateMachine.pendingAction = 1;
              }
              this.stateMachine.setState(53, 0, 0);
              break;
            }

            if(this.timeout <= 0 && !this.suppressed) {
              this.stateMachine.setState(61, 0, 0);
              break;
            }
          } else if(this.timeout <= 0 && !this.suppressed) {
            this.stateMachine.setState(61, 0, 0);
          }
          return;
        } else {
          if(keyCode == 103 && !this.stateMachine.canGoBack) {
            this.stateMachine.setState(1, 0, 0);
            return;
          }
        }
        break;
      case 8:
        if(keyCode == 101) {
          // The carrier is looked up by the name at the selected position.
          this.stateMachine.setOperator(this.stateMachine.selectedCountry, this.stateMachine.selectedCountry.findEntry(this.stateMachine.operatorNames[at]));
          this.settings.put(UpdateManager.buildSettingsXmlFor(this.stateMachine), 0);
          // State 1 is set first and stays unless an update prompt or screen 61 replaces it below.
          this.stateMachine.setState(1, 0, 0);
          if(this.stateMachine.updatePromptPending) {
            UpdateManager.checkUpdateDue(this.stateMachine);
            if(this.stateMachine.needsUpdate) {
              if(this.timeout <= 0 && !this.suppressed) {
                this.stateMachine.pendingAction = 61;
              } else {
                this.stateMachine.pendingAction = 1;
              }
              this.stateMachine.setState(53, 0, 0);
              return;
            }

            if(this.timeout <= 0 && !this.suppressed) {
              this.stateMachine.setState(61, 0, 0);
              return;
            }
          } else if(this.timeout <= 0 && !this.suppressed) {
            this.stateMachine.setState(61, 0, 0);
            return;
          }
        } else if(keyCode == 103) {
          this.stateMachine.setState(7, 0, 0);
          return;
        }
        break;
      default:
        break;
    }

  }

  /**
   * Applies a submitted form. form maps field names to their entered values.
   */
  public final void onFormInput(int keyCode, Hashtable form) {
    switch(this.stateMachine.currentState) {
      case 6:
        switch(this.stateMachine.subState) {
          case 16:
            return;
          default:
            if(keyCode == 107) {
              // The "phonenumber" key must be present; blank or whitespace-only input re-shows the
              // form.
              String number = form.get("phonenumber").toString();
              if(number == null || number.trim().length() == 0) {
                this.stateMachine.setState(6, 16, 1);
                return;
              }

              // The label index comes from the current language id through LANGUAGES.
              int labelIndex = UpdateManager.indexOfLangFor(this.stateMachine, (String)LANGUAGES.get(String.valueOf(this.language)));
              UpdateManager.clearSetupFlag(this.stateMachine, false);
              UpdateManager.notifyUser(this.stateMachine, this.stateMachine.recommendLabels[labelIndex], number);
            }
            return;
        }
      // Every branch of case 6 returns, so it never falls through into case 65.
      case 65:
        if(keyCode == 101) {
          Object login = form.get("tqplog");
          Object password = form.get("tqpp");
          Object nick = form.get("tqpnick");
          // Input missing any of the three fields is ignored without a state change.
          if(login == null || password == null || nick == null) {
            return;
          }

          this.stateMachine.pendingParams = form;
          this.stateMachine.currentMode = 14;
          this.stateMachine.setState(9, 0, 0);
          return;
        } else if(keyCode == 103) {
          this.stateMachine.setState(1, 0, 0);
          return;
        }
        break;
      default:
        break;
    }
  }

  public final void setListener(ServerEvents listener) {
    this.listener = listener;
  }

  public final void setView(PortalView view) {
    this.view = view;
  }

  public final void submitPayload(int score, int rank, String nick) {
    // The nickname is stored before the payload is built.
    this.applyInput(nick);
    this.stateMachine.currentNetwork = this.stateMachine.currentOperator.getDefaultNetwork();
    Hashtable params = new Hashtable();
    params.put("HS", String.valueOf(score));
    params.put("RK", String.valueOf(rank));
    String payload = UpdateManager.buildUserAgent(this.stateMachine, params);
    UpdateManager.notifyUser(this.stateMachine, payload, this.stateMachine.currentNetwork.address);
  }

  public final void submitField(String service, String nick) {
    this.applyInput(nick);
    // Each service selects its own network through its networkId, unlike submitPayload, which uses
    // the default network.
    this.stateMachine.currentNetwork = this.stateMachine.currentOperator.getNetwork(this.stateMachine.currentCountry.getVariable(service).networkId);
    Hashtable params = new Hashtable();
    params.put("VG", service);
    params.put("VQ", this.stateMachine.currentCountry.getVariable(service).qualifier);
    String payload = UpdateManager.buildUserAgent(this.stateMachine, params);
    UpdateManager.notifyUser(this.stateMachine, payload, this.stateMachine.currentNetwork.address);
  }

  public final String getCurrency() {
    return this.stateMachine.currentCountry.currency;
  }

  /**
   * The id of the chosen operator, which the shops compare with network codes; "" before one is
   * chosen.
   */
  public final String getOperatorId() {
    return this.stateMachine.currentOperator == null ? "" : this.stateMachine.currentOperator.id;
  }

  public final String getPrice(String offerId) {
    return this.stateMachine.currentOperator.getNetwork(this.stateMachine.currentCountry.getVariable(offerId).networkId).description;
  }

  /**
   * The label is labels[85] only when the default network's route is "DO", otherwise empty, since
   * the game appends it to the price text.
   */
  public final String getActionLabel() {
    return this.stateMachine.currentOperator.getDefaultNetwork().route.equals("DO") ? this.stateMachine.labels[85] : "";
  }

  public final String getActionLabel(String offerId) {
    return this.stateMachine.currentOperator.getNetwork(this.stateMachine.currentCountry.getVariable(offerId).networkId).route.equals("DO") ? this.stateMachine.labels[85] : null;
  }

  public final String getDefaultPrice() {
    return this.stateMachine.currentOperator.getDefaultNetwork().description;
  }

  public final String getStatus() {
    return this.stateMachine.nickname;
  }

  /**
   * Blank or null nicknames are ignored. Otherwise the nick is set, saved to record 0 and the
   * session is reloaded, in that order.
   */
  public final void applyInput(String nick) {
    if(nick != null && nick.trim().length() > 0) {
      UpdateManager.setNick(this.stateMachine, nick);
      this.settings.put(UpdateManager.buildSettingsXmlFor(this.stateMachine), 0);
      UpdateManager.saveSessionFor(this.stateMachine);
    }
  }

  /**
   * Snapshot of the current country's items. It is empty, not null, when there are none.
   */
  public final Offer[] getItems() {
    Vector items = new Vector();
    Enumeration elements = this.stateMachine.currentCountry.getVariables();
    while(elements.hasMoreElements()) {
      items.addElement(elements.nextElement());
    }
    Offer[] result = new Offer[items.size()];
    items.copyInto(result);
    return result;
  }

  /**
   * Throws before anything changes, so an unsupported id keeps the previous language and labels.
   */
  public final void setLanguage(int language) throws Exception {
    if(UpdateManager.indexOfLangFor(this.stateMachine, (String)LANGUAGES.get(String.valueOf(language))) < 0) {
      throw new Exception("Language not supported");
    }

    this.language = language;
    UpdateManager.loadLabels(this.stateMachine);
  }

  /* ---- package-level accessors ---- */

  static SaveStore getSettings(MenuController controller) {
    return controller.settings;
  }

  static ServerEvents getListener(MenuController controller) {
    return controller.listener;
  }

  static boolean setSuppressed(MenuController controller, boolean suppressed) {
    controller.suppressed = suppressed;
    return suppressed;
  }

  // Always clears the flag, whatever value is passed.
  static boolean clearWaiting(MenuController controller, boolean value) {
    controller.waiting = false;
    return false;
  }

  static PortalView getView(MenuController controller) {
    return controller.view;
  }

  // Always sets the timeout to 2, whatever value is passed.
  static int resetTimeout(MenuController controller, int value) {
    controller.timeout = 2;
    return 2;
  }

  static UpdateManager getStateMachine(MenuController controller) {
    return controller.stateMachine;
  }

  static void showInfoScreen(MenuController controller) {
    controller.stateMachine.setState(13, 0, 1);
  }

  static int getLanguage(MenuController controller) {
    return controller.language;
  }

  static int getLevel(MenuController controller) {
    return controller.level;
  }

  static Connection getConnection(MenuController controller) {
    return controller.connection;
  }

  static int getMode(MenuController controller) {
    return controller.mode;
  }
}
