/*
 * Checks the game through the real frame and its Swing parts. Each test first puts the board size,
 * mine count and tip flag into the shared "zalvono" settings, then builds a frame. It reads the
 * board back as a string, clicks fields by sending mouse events straight to their labels, and
 * presses buttons and menu items by their text. Modal dialogs and message boxes block the thread
 * that shows them, so those actions run on their own threads while the helpers find and answer the
 * windows. After each test, every robot thread is stopped and every window is closed.
 */
package zalvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import settings.Settings;

/**
 * What a player does, played through the frame as main builds it. Boards are random: a 1 x 20 strip
 * with one mine is learnt from the fields that its starting tip opens.
 */
public class ZalvonoFrameTest {
  
  /**
   * Both settings dialogs show this text when their input is refused.
   */
  private static final String REFUSED = "Insert correct data";
  
  /**
   * Holds each frame a test made, so closeAll can stop its robot thread and launch can tell a new
   * window from an old one.
   */
  private List frames = new ArrayList();
  
  @After
  public void closeAll() {
    // The robot threads are interrupted before the windows are disposed. The settings object stays
    // shared between tests, so each test sets the values it needs itself.
    for (int i = 0; i < frames.size(); ++i)
      ((ZalvonoFrame)frames.get(i)).player.interrupt();
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; ++i)
      windows[i].dispose();
  }
  
  @Test
  public void startReadsTheSavedBoardAndOpensATip() throws Exception {
    save("5", "7", "3", "true");
    // This 9 is only in memory after the file was stored with 5. A width of 5 on the new board
    // therefore shows that main reloads the file, overwriting it.
    Settings.getSettings("zalvono").setProperty("width", "9");
    ZalvonoFrame frame = launch();
    assertEquals(5, frame.game.getWidth());
    assertEquals(7, frame.game.getHeight());
    assertEquals(3, frame.game.getMines());
    assertTrue(board(frame).replace("#", "").length() > 0);
    
    // With the tip off, the 5 x 7 board starts with all 35 fields hidden.
    save("5", "7", "3", "false");
    assertEquals("#".repeat(35), board(launch()));
  }
  
  @Test
  public void leftClickOpensAnEmptyAreaOrOneNumber() {
    ZalvonoFrame frame = frame(1, 20, 1, true);
    int k = strip(frame);
    // the tip's empty field opened its area up to the number beside the mine
    assertEquals(".".repeat(k - 1) + "1" + "#".repeat(20 - k), board(frame));
    // Example with k = 5: the board "....1" followed by 15 '#' becomes "....1#1" followed by 13
    // '#'.
    click(frame, k + 1, MouseEvent.BUTTON1, 1);
    assertEquals(".".repeat(k - 1) + "1#1" + "#".repeat(18 - k), board(frame));
    // Field 19 has no neighbouring mine, so opening it opens every field from k + 2 to 19, which
    // is 18 - k fields.
    click(frame, 19, MouseEvent.BUTTON1, 1);
    assertEquals(".".repeat(k - 1) + "1#1" + ".".repeat(18 - k), board(frame));
  }
  
  @Test
  public void rightClickSetsAndClearsFlags() {
    ZalvonoFrame frame = frame(1, 20, 1, true);
    int k = strip(frame);
    // Flagging the one mine brings the mines-left count down from 1 to 0.
    click(frame, k, MouseEvent.BUTTON3, 1);
    assertEquals("M", field(frame, k).getText());
    assertEquals("0", left(frame));
    click(frame, k, MouseEvent.BUTTON3, 1);
    assertEquals(" ", field(frame, k).getText());
    assertEquals("1", left(frame));
    // an opened number takes no flag
    click(frame, k - 1, MouseEvent.BUTTON3, 1);
    assertEquals("1", field(frame, k - 1).getText());
    // a wrong flag on an empty field is cleared as any other
    click(frame, 19, MouseEvent.BUTTON3, 1);
    assertEquals("0", left(frame));
    click(frame, 19, MouseEvent.BUTTON3, 1);
    assertEquals(" ", field(frame, 19).getText());
    assertEquals("1", left(frame));
  }
  
  @Test
  public void doubleRightClickFlagsOrOpensNeighbours() {
    ZalvonoFrame frame = frame(1, 20, 1, true);
    int k = strip(frame);
    // A wrong flag on field 19 comes first, so the double right click below takes the count from 0
    // to -1.
    click(frame, 19, MouseEvent.BUTTON3, 1);
    // the only hidden neighbour of the number is its missing mine
    click(frame, k - 1, MouseEvent.BUTTON3, 2);
    assertEquals("M", field(frame, k).getText());
    assertEquals("-1", left(frame));
    click(frame, k + 1, MouseEvent.BUTTON1, 1);
    // the flag matches the number: the other neighbour opens, and its empty area up to the flag
    click(frame, k + 1, MouseEvent.BUTTON3, 2);
    // The area from k + 2 to 18 (17 - k fields) opens and field 19 keeps its flag. That safe field
    // is still unopened, so the game goes on.
    assertEquals(".".repeat(k - 1) + "1M1" + ".".repeat(17 - k) + "M", board(frame));
    assertFalse(frame.game.isEnded());
  }
  
  @Test
  public void openingAMineLoses() {
    ZalvonoFrame frame = frame(1, 20, 1, true);
    int k = strip(frame);
    // A flag on the safe field k + 1 makes it show X as a wrong flag once the mine at k is hit.
    click(frame, k + 1, MouseEvent.BUTTON3, 1);
    click(frame, k, MouseEvent.BUTTON1, 1);
    String lost = ".".repeat(k - 1) + "1XX" + "#".repeat(18 - k);
    assertEquals(lost, board(frame));
    assertEquals("You lost!", info(frame));
    // After a loss, clicks change nothing on the board.
    click(frame, 19, MouseEvent.BUTTON1, 1);
    assertEquals(lost, board(frame));
    
    // the mines not hit are shown
    frame.startGame(2, 2, 3);
    click(frame, 0, MouseEvent.BUTTON1, 1);
    click(frame, 3, MouseEvent.BUTTON1, 1);
    assertEquals(2, board(frame).replaceAll("[^M]", "").length());
    assertEquals(1, board(frame).replaceAll("[^X]", "").length());
  }
  
  @Test
  public void flaggingTheMinesAndOpeningTheRestWins() throws Exception {
    final ZalvonoFrame frame = frame(1, 20, 1, true);
    int k = strip(frame);
    click(frame, k, MouseEvent.BUTTON3, 1);
    click(frame, k + 1, MouseEvent.BUTTON1, 1);
    // The win message is modal, so the click runs through answering, which dismisses the box and
    // records its text.
    assertEquals(Arrays.asList("Gratulations, you WON!!!"), answering(() -> click(frame, 19, MouseEvent.BUTTON1, 1)));
    assertEquals("You won!", info(frame));
  }
  
  @Test
  public void menuAndRestartStartNewBoards() throws Exception {
    ZalvonoFrame frame = frame(9, 9, 10, true);
    ZalvonoGame old = frame.game;
    // "O" starts a new game object with the same size. assertBoard checks both the game and the
    // values put in the settings.
    press(frame, "O");
    assertNotSame(old, frame.game);
    assertBoard(frame, 9, 9, 10);
    press(frame, "Advanced");
    assertBoard(frame, 16, 16, 40);
    press(frame, "Expert");
    assertBoard(frame, 16, 30, 99);
    press(frame, "Beginer");
    assertBoard(frame, 9, 9, 10);
    
    // The dialog is modal, so opening presses the menu item on another thread and returns the
    // dialog once it shows.
    final ZalvonoOwnSettings define = (ZalvonoOwnSettings)opening(frame, "Define...", ZalvonoOwnSettings.class);
    define.getJTextField().setText("");
    assertEquals(Arrays.asList(REFUSED), answering(() -> press(define, "OK")));
    define.getJTextField().setText("5");
    define.getJTextField1().setText("7");
    // 35 mines on 5 x 7 = 35 fields is refused, and the board stays 9 x 9 with 10 mines.
    define.getJTextField2().setText("35");
    assertEquals(Arrays.asList(REFUSED), answering(() -> press(define, "OK")));
    assertBoard(frame, 9, 9, 10);
    define.getJTextField2().setText("3");
    // 35 fields over 3 mines is 11.66667, the figure the label shows once the mine field holds 3.
    assertNotNull(named(define, "Curent : 11.66667"));
    define.jCheckBox.setSelected(false);
    assertEquals(Arrays.asList(), answering(() -> press(define, "OK")));
    assertBoard(frame, 5, 7, 3);
    assertEquals("false", Settings.getSettings("zalvono").getProperty("tip", null));
  }
  
  @Test
  public void robotTakesItsSettingsStopsAndPlaysToTheEnd() throws Exception {
    final ZalvonoFrame frame = frame(9, 9, 10, true);
    // The sleep text "fast" is not a number and is refused. Then 300 ms with random moves is
    // accepted and stored as "auto" and "sleep".
    final ZalvonoAutoPlayerSettingsDialog dialog = (ZalvonoAutoPlayerSettingsDialog)opening(frame, "Settings", ZalvonoAutoPlayerSettingsDialog.class);
    dialog.getJTextField().setText("fast");
    assertEquals(Arrays.asList(REFUSED), answering(() -> press(dialog, "OK")));
    dialog.getJCheckBox().setSelected(true);
    dialog.getJTextField().setText("300");
    answering(() -> press(dialog, "OK"));
    assertTrue(frame.player.isRandom());
    assertEquals(300, frame.player.getSleepTime());
    assertEquals("true", Settings.getSettings("zalvono").getProperty("auto", null));
    assertEquals("300", Settings.getSettings("zalvono").getProperty("sleep", null));
    
    press(frame, "Start");
    Thread.sleep(100);
    press(frame, "Stop");
    Thread.sleep(100);
    // With 300 ms between moves, a robot still running would change the board during the 700 ms
    // wait.
    String held = board(frame);
    Thread.sleep(700);
    assertEquals(held, board(frame));
    
    frame.player.setSleepTime(0);
    // With no sleep, "R" lets the robot play until the info label leaves "Playing...". Any win
    // message is answered and dropped.
    answering(new ArrayList(), () -> press(frame, "R"), () -> !"Playing...".equals(info(frame)));
    assertTrue(frame.game.isEnded());
  }
  
  @Test
  public void robotWithoutRandomMovesStopsWhenNothingIsCertain() throws Exception {
    // With the tip off, no field is open, so nothing is certain. Without random moves, the robot
    // shows one message and opens none of the 81 fields.
    final ZalvonoFrame frame = frame(9, 9, 10, false);
    frame.player.setRandom(false);
    final List messages = new ArrayList();
    answering(messages, () -> press(frame, "R"), () -> messages.size() == 1);
    assertEquals(Arrays.asList("Automatic selecting - disabled!"), messages);
    assertEquals("#".repeat(81), board(frame));
  }
  
  @Test
  public void changedSettingsAreSavedForTheNextStart() throws Exception {
    final ZalvonoFrame frame = frame(9, 9, 10, true);
    Settings settings = Settings.getSettings("zalvono");
    // Storing first clears the changed flag, so it is set again only by the "Expert" press.
    settings.storeToXML();
    press(frame, "Expert");
    assertTrue(settings.isChanged());
    assertEquals(Arrays.asList("Settings were changed - do you want to save them?", "Settings were saved."),
                 answering(() -> frame.saveSettings(true)));
    // Changing the width in memory and then loading the file proves that saveSettings wrote 16 x
    // 30 to it.
    settings.setProperty("width", "9");
    settings.loadFromXML();
    assertEquals("16", settings.getProperty("width", null));
    assertEquals("30", settings.getProperty("height", null));
    // the same board again is no change: nothing is asked
    press(frame, "O");
    assertEquals(Arrays.asList(), answering(() -> frame.saveSettings(true)));
  }
  
  /**
   * Writes the four values to the settings file in the home directory, for main to read.
   */
  private static void save(String w, String h, String m, String tip) throws Exception {
    Settings settings = Settings.getSettings("zalvono");
    settings.setProperty("width", w);
    settings.setProperty("height", h);
    settings.setProperty("mines", m);
    settings.setProperty("tip", tip);
    settings.storeToXML();
  }
  
  /** Starts the program by main and returns its new window. */
  private ZalvonoFrame launch() {
    // main shows a frame; the showing ZalvonoFrame not yet in frames is the one it just made.
    ZalvonoFrame.main(new String[0]);
    Frame[] all = Frame.getFrames();
    for (int i = 0; i < all.length; ++i)
      if (all[i] instanceof ZalvonoFrame && all[i].isShowing() && !frames.contains(all[i])) {
        frames.add(all[i]);
        return (ZalvonoFrame)all[i];
      }
    throw new AssertionError("no window");
  }
  
  /** A frame built as main builds it, for a board of w x h with m mines. */
  private ZalvonoFrame frame(int w, int h, int m, boolean tip) {
    Settings settings = Settings.getSettings("zalvono");
    settings.setProperty("width", Integer.toString(w));
    settings.setProperty("height", Integer.toString(h));
    settings.setProperty("mines", Integer.toString(m));
    settings.setProperty("tip", Boolean.toString(tip));
    // The values above are only in memory, so nothing is read from the file. The player thread is
    // started here so that closeAll has a running thread to interrupt.
    ZalvonoFrame frame = new ZalvonoFrame();
    frame.player.start();
    frame.setVisible(true);
    frames.add(frame);
    return frame;
  }
  
  /**
   * Restarts the 1 x 20 strip until its tip opened the fields left of the mine and left at least two
   * fields right of it; returns the mine's place k: fields up to k - 2 are empty, k - 1 and k + 1 are
   * 1, the rest empty.
   */
  private static int strip(ZalvonoFrame frame) {
    for (int tries = 0; tries < 200; ++tries) {
      // The first hidden field is the mine. For example, "...1#" followed by more '#' gives k = 4.
      // k >= 1 means the tip opened fields left of the mine, and k <= 17 leaves fields k + 1 to 19
      // (at least two) right of it. Any other board is restarted with "O", up to 200 times.
      int k = board(frame).indexOf('#');
      if (k >= 1 && k <= 17)
        return k;
      press(frame, "O");
    }
    throw new AssertionError("no strip");
  }
  
  private static void assertBoard(ZalvonoFrame frame, int w, int h, int m) {
    Settings settings = Settings.getSettings("zalvono");
    assertEquals(Arrays.asList(w, h, m), Arrays.asList(frame.game.getWidth(), frame.game.getHeight(), frame.game.getMines()));
    assertEquals(Arrays.asList("" + w, "" + h, "" + m), Arrays.asList(settings.getProperty("width", null),
        settings.getProperty("height", null), settings.getProperty("mines", null)));
  }
  
  private static Component part(Container container, String place) {
    // Takes the part placed at one side of a BorderLayout.
    return ((BorderLayout)container.getLayout()).getLayoutComponent(place);
  }
  
  /** The n-th field of the board, row by row. */
  private static JLabel field(ZalvonoFrame frame, int n) {
    // The board grid is the centre part of the content pane, with its labels in row order.
    return (JLabel)((Container)part(frame.getContentPane(), BorderLayout.CENTER)).getComponent(n);
  }
  
  /** The board row by row: # hidden, . opened empty, else the field's text. */
  private static String board(ZalvonoFrame frame) {
    StringBuffer board = new StringBuffer();
    for (int n = 0; n < frame.game.getWidth() * frame.game.getHeight(); ++n) {
      String text = field(frame, n).getText();
      // A hidden field shows one space and an opened empty field shows empty text. Any other text,
      // such as a number, M or X, is copied as it is.
      board.append(" ".equals(text) ? "#" : "".equals(text) ? "." : text);
    }
    return board.toString();
  }
  
  private static String left(ZalvonoFrame frame) {
    // The mines-left count is the east part of the top panel.
    return ((JLabel)part((Container)part(frame.getContentPane(), BorderLayout.NORTH), BorderLayout.EAST)).getText();
  }
  
  private static String info(ZalvonoFrame frame) {
    // The info text is the first component of the bottom panel.
    return ((JLabel)((Container)part(frame.getContentPane(), BorderLayout.SOUTH)).getComponent(0)).getText();
  }
  
  private static void click(ZalvonoFrame frame, int n, int button, int count) {
    JLabel field = field(frame, n);
    // Sends a release at (5, 5) straight to the label with the given button and click count,
    // without a real mouse.
    field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, count, false, button));
  }
  
  /** The button, menu item or label with this text. */
  private static JComponent named(Container container, String text) {
    // Menu items are not among a JMenu's components, so the menu's own items are searched instead.
    Component[] parts = container instanceof JMenu ? ((JMenu)container).getMenuComponents() : container.getComponents();
    for (int i = 0; i < parts.length; ++i) {
      if (parts[i] instanceof AbstractButton && text.equals(((AbstractButton)parts[i]).getText())
          || parts[i] instanceof JLabel && text.equals(((JLabel)parts[i]).getText()))
        return (JComponent)parts[i];
      // Searches depth first; the first match found in tree order is returned.
      JComponent found = parts[i] instanceof Container ? named((Container)parts[i], text) : null;
      if (found != null)
        return found;
    }
    return null;
  }
  
  private static void press(Container container, String text) {
    ((AbstractButton)named(container, text)).doClick(0);
  }
  
  /** Presses a menu item that opens a modal dialog, on a thread of its own, and returns the dialog. */
  private static Window opening(final ZalvonoFrame frame, final String item, Class type) throws InterruptedException {
    // Pressing the item blocks until its modal dialog closes, so it runs on its own thread. The
    // loop polls every 20 ms for up to about 10 seconds.
    new Thread(() -> press(frame, item)).start();
    for (int tries = 0; tries < 500; ++tries) {
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; ++i)
        if (type.isInstance(windows[i]) && windows[i].isShowing())
          return windows[i];
      Thread.sleep(20);
    }
    throw new AssertionError("no dialog");
  }
  
  private static List answering(Runnable action) throws Exception {
    List messages = new ArrayList();
    // With until always true, the wait ends as soon as the action's thread ends.
    answering(messages, action, () -> true);
    return messages;
  }
  
  /**
   * Runs the action on a thread of its own and answers Yes or OK to each message shown, until the
   * action is done and until holds; the messages are added to the list.
   */
  private static void answering(List messages, Runnable action, BooleanSupplier until) throws Exception {
    Thread thread = new Thread(action);
    thread.start();
    List seen = new ArrayList();
    // The loop goes on while the action runs or until is false, and fails after 1500 rounds of 20
    // ms (about 30 seconds).
    for (int tries = 0; thread.isAlive() || !until.getAsBoolean(); ++tries) {
      if (tries == 1500)
        fail("no end: " + messages);
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; ++i)
        if (windows[i] instanceof JDialog && windows[i].isShowing()
            && ((JDialog)windows[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
          JOptionPane pane = (JOptionPane)((JDialog)windows[i]).getContentPane().getComponent(0);
          // a pane resets its value once shown: it is answered when seen the second time
          if (seen.contains(pane)) {
            // Running an empty task on the event thread and waiting for it lets pending events for
            // the pane finish before it is answered.
            SwingUtilities.invokeAndWait(() -> { });
            messages.add(pane.getMessage());
            // YES_OPTION and OK_OPTION are both 0, so this answers yes/no questions and plain
            // messages alike, and closes the box.
            pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
          } else
            seen.add(pane);
        }
      Thread.sleep(20);
    }
  }
}
