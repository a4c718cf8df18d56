/*
 * Runs the portal's MenuController against a local PortalServer over HTTP and records what it
 * shows. Before each test, the controller's singleton is reset, a server starts on a free port and
 * the "updatelink" setting is pointed at it. The view proxy turns each show call into a line in a
 * queue. Tests read those lines with a timeout, because the replies come later than the calls that
 * ask for them. openAndRefresh drives the opening steps the tests share, from the country list to
 * the update reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import portalserver.PortalServer;

/** The portal through MenuController against the stand-in server, with an empty phone memory. */
public class MenuControllerTest {

  private HttpServer server;
  private MenuController portal;
  private UpdateManager machine;
  /** Every screen the portal shows, as "method|title or text|button ids" (progress updates left out). */
  private final LinkedBlockingQueue<String> screens = new LinkedBlockingQueue<>();

  @Before
  public void setUp() throws Exception {
    UiTestSupport.install();
    // Clearing the private static instance makes getInstance build a fresh controller, so no state
    // carries over between tests.
    Field instance = MenuController.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    server = PortalServer.start(0, "stubs/java/portalserver/portal.txt");
    portal = MenuController.getInstance(1, 1);
    machine = MenuController.getStateMachine(portal);
    machine.settings.put("updatelink", "http://127.0.0.1:" + server.getAddress().getPort() + "/portal");
    // The listener answers every call with false, 0 or null, chosen by return type, so no event
    // changes the flow.
    portal.setListener((ServerEvents) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServerEvents.class},
        (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null));
    portal.setView((PortalView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PortalView.class},
        (proxy, method, args) -> {
          StringBuilder ids = new StringBuilder();
          // When the last argument is a button array, its ids go into the record so tests can
          // check which buttons a screen offers.
          if (args[args.length - 1] instanceof ActionButton[]) {
            for (ActionButton button : (ActionButton[]) args[args.length - 1]) {
              ids.append(button.id).append(' ');
            }
          }
          if (method.getName().startsWith("show")) {
            screens.add(method.getName() + "|" + args[0] + "|" + ids.toString().trim());
          }
          return null;
        }));
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  /** Serves the stand-in's replies with the regular expression's matches taken out. */
  private void serveWithout(String regex) throws Exception {
    // The server reads its data file only when it starts, so changed replies need a new server,
    // and the new port must go into updatelink.
    server.stop(0);
    Path data = Files.createTempFile("portal", ".txt");
    data.toFile().deleteOnExit();
    Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/java/portalserver/portal.txt")), StandardCharsets.UTF_8)
        .replaceAll(regex, "").getBytes(StandardCharsets.UTF_8));
    server = PortalServer.start(0, data.toString());
    machine.settings.put("updatelink", "http://127.0.0.1:" + server.getAddress().getPort() + "/portal");
  }

  /** Picks the grid entry of the menu action. */
  private void choose(int action) {
    // Every grid entry whose action equals the wanted one is marked, and onSelect gets the marks
    // with button 101.
    boolean[] selected = new boolean[machine.menuActions.length];
    for (int i = 0; i < selected.length; i++) {
      selected[i] = machine.menuActions[i] == action;
    }
    portal.onSelect(101, selected);
  }

  private String nextScreen() throws InterruptedException {
    String screen = screens.poll(10, TimeUnit.SECONDS);
    // Returning "none" lets assertEquals show a readable failure when nothing arrives within ten
    // seconds.
    return screen == null ? "none" : screen;
  }

  /** Opens the portal, picks the only country and accepts the content refresh. */
  private String openAndRefresh() throws InterruptedException {
    portal.tick();
    assertEquals("showList|Country and operator|101", nextScreen());
    portal.onSelect(101, new boolean[] {true});
    screens.clear();
    assertEquals(53, machine.currentState);
    // The countries are cleared here so the later checks prove that the refresh filled them again.
    machine.countries.clear();
    portal.onKey(101);
    assertEquals("showPopup|Checking for updates...|", nextScreen());
    String reply = nextScreen();
    // The reply's screen is shown just before the state machine leaves state 9.
    while (machine.currentState == 9) {
      Thread.sleep(10);
    }
    return reply;
  }

  @Test(timeout = 30000)
  public void refreshParsesTheServersCountriesAndOperators() throws Exception {
    assertEquals("showDialog|Your game is up to date.|101", openAndRefresh());
    Section country = (Section) machine.countries.get("Demoland");
    assertEquals("DemoTel", country.getEntry("1").name);
    assertTrue(machine.operatorMatched);
    assertEquals("1.99", portal.getDefaultPrice());
    assertEquals("EUR", portal.getCurrency());
    assertEquals(2, portal.getItems().length);
  }

  @Test(timeout = 30000)
  public void serverThatDoesNotAnswerEndsInTheErrorScreen() throws Exception {
    // Binding port 0 takes a free port, and closing it right away leaves nothing listening there,
    // so the connection is refused.
    ServerSocket socket = new ServerSocket(0);
    machine.settings.put("updatelink", "http://127.0.0.1:" + socket.getLocalPort() + "/portal");
    socket.close();
    assertEquals("showDialog|Connection error (0)|101", openAndRefresh());
  }

  @Test(timeout = 30000)
  public void textsInFewerLanguagesAndANickWithASpaceStillRefresh() throws Exception {
    // The pattern removes every lang element whose name is not en, which leaves only English
    // texts.
    serveWithout("<lang name=\"(?!en\")[a-z]+\">[^<]*</lang>");
    portal.applyInput("Ann Lee");
    assertEquals("showDialog|Your game is up to date.|101", openAndRefresh());
    portal.onKey(101);
    portal.onKey(101);
    assertEquals(1, machine.currentState);
    // After two more key presses the machine is back in state 1, where menu action 2 is picked and
    // key 102 is sent.
    choose(2);
    screens.clear();
    portal.onKey(102);
    assertEquals("showTable|Top drivers (1/1)|106 103", nextScreen());
  }
}
