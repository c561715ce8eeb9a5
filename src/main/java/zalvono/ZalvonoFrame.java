/*
 * Swing window for a mine-field game that shows a status bar, a grid of field buttons and an info
 * panel for one ZalvonoGame at a time, and turns mouse releases on the buttons into game calls.
 * The frame is also a listener of the game, so the game's events drive all repainting of buttons,
 * the title and the mines-left label. startGame is the one entry point for a new game: it builds
 * the game, lets setGame tear down and rebuild the components, registers the auto player and info
 * panel, stores the size in the shared settings, starts the game and uncovers a tip field. Closing
 * the window goes through exit, which ends the game, stops the player, offers to save changed
 * settings and ends the process.
 */
package zalvono;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import settings.Settings;

public class ZalvonoFrame extends JFrame implements ZalvonoGameListener, MouseListener, WindowListener {
  
  /**
   * Name of the shared Settings instance read by the constructor, startGame, saveSettings and
   * main, so all of them see the same property set.
   */
  public static final String SETTINGS_NAME = "zalvono";
  
  private JPanel infoPanel;//panel from info about playing game
  
  private JPanel statusPanel;//panel with some addiitional information about game, as number on mines left
  private JLabel mineLeftLabel;
  private JPanel mineFieldPanel;//panel for mines field
  
  /**
   * Current game, replaced on each startGame; the frame, the player and the info panel are its
   * listeners.
   */
  ZalvonoGame game;
  ZalvonoAutoPlayer player;
  /**
   * Created once in the constructor and reused each time the Robot Settings item is chosen.
   */
  ZalvonoAutoPlayerSettingsDialog robotSettings = null;
  
  // utilities components
  private ZalvonoButton [][] buttons;   
  private JMenuBar jJMenuBar = null;  

  private JMenu jMenu = null;  
  private JMenuItem jMenuItem = null; 
  private JMenuItem jMenuItem1 = null;  
  private JMenuItem jMenuItem2 = null;  
  private JMenuItem jMenuItem3 = null;  
  private JMenuItem jMenuItem4 = null;
  private JMenu jMenu2 = null;  
  private JMenuItem jMenuItem5 = null;
  private JMenuItem jMenuItem6 = null;
  private JMenuItem jMenuItem7 = null;
  
  public ZalvonoFrame() {
    // Closing does nothing by default, so the close button only acts through windowClosing and
    // exit, which stop the player and offer to save settings.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(this);
    
    setJMenuBar(getJJMenuBar());
    
    Settings settings = Settings.getSettings(SETTINGS_NAME);
    
    // The player must exist before startGame, because startGame registers it as a game listener
    // and the robot dialog is built around it.
    player = new ZalvonoAutoPlayer(this);
    player.random = settings.getPropertyAsBoolean(ZalvonoAutoPlayer.SETTINGS_AUTO, false);
    player.sleepTime = settings.getPropertyAsInt(ZalvonoAutoPlayer.SETTINGS_SLEEP, 100);
    
    robotSettings = new ZalvonoAutoPlayerSettingsDialog(this, player);
    
    // With no stored values this opens a 9 by 9 field with 10 mines, the same as the Beginer menu
    // item.
    startGame(settings.getPropertyAsInt(ZalvonoGame.SETTINGS_WIDTH, 9),
              settings.getPropertyAsInt(ZalvonoGame.SETTINGS_HEIGHT, 9),
              settings.getPropertyAsInt(ZalvonoGame.SETTINGS_MINES, 10));
  }
  
  /**
   * Detaches the frame from the old game and its buttons and empties the panels; it loops over the
   * old game's size into the old buttons array, so it must run before setGame replaces either.
   * With no game yet it does nothing.
   */
  private void clearGame() {
    if (game != null) {
      game.removeZalvonoGameListener(this);
      for (int i = 0; i < game.getWidth(); ++i)
        for (int j = 0; j < game.getHeight(); ++j)
          buttons[i][j].removeMouseListener(this);
      getContentPane().removeAll();
      statusPanel.removeAll();
      mineFieldPanel.removeAll();
    }    
  }
  
  /**
   * Rebuilds every component for the given game; the window is packed and centred only when the
   * field size differs from the previous game.
   */
  public void setGame(ZalvonoGame game) throws NullPointerException {
    this.clearGame();
    
    int w, h;
    boolean sizeChanged = true;
    w = game.getWidth();
    h = game.getHeight();
    
    // Same width and height as the old game keeps the window's size and place; the first game, or
    // any new size, counts as changed.
    if (this.game != null && this.game.getWidth() == w && this.game.getHeight() == h) {//already created - change settings
      sizeChanged = false;
    }
    
    this.game = game;
    
    mineLeftLabel = new JLabel(this.game.getMinesLeftString());
    mineLeftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    
    statusPanel = new JPanel();
    statusPanel.setLayout(new java.awt.BorderLayout());
    JLabel label = new JLabel("Left: ");
    statusPanel.add(label, BorderLayout.WEST);
    // Giving the count label the same preferred width as the "Left: " label makes the west and
    // east columns equal, so the O and R buttons sit in the middle.
    mineLeftLabel.setPreferredSize(label.getPreferredSize());
    JPanel panel = new JPanel();
    // Restarts with the current width, height and mine count through startGame, so listeners and
    // settings are handled as for a menu choice.
    panel.add(new JButton(new AbstractAction("O") {
      public void actionPerformed(ActionEvent evt) {//restart game
        if (ZalvonoFrame.this.game != null)
          startGame(ZalvonoFrame.this.game.getWidth(), ZalvonoFrame.this.game.getHeight(), ZalvonoFrame.this.game.getMines());
      }
    }));
    panel.add(new JButton(new AbstractAction("R") {
      public void actionPerformed(ActionEvent evt) {//start robot
        player.startPlaing();
      }
    }));
    ((JButton)panel.getComponent(0)).setMargin(new java.awt.Insets(0, 3, 0, 3));
    ((JButton)panel.getComponent(1)).setMargin(new java.awt.Insets(0, 3, 0, 3));
    
    statusPanel.add(panel, BorderLayout.CENTER);
    
    statusPanel.add(mineLeftLabel, BorderLayout.EAST);
    
    mineFieldPanel = new JPanel();
    // GridLayout takes rows then columns, so the game width is the number of rows and the height
    // the number of columns; buttons are added row by row, so row i holds buttons[i][0] to
    // buttons[i][h - 1].
    mineFieldPanel.setLayout(new GridLayout(w, h));
    // Each cell gets 20 pixels; for Expert, startGame(16, 30, 99), the panel asks for 600 pixels
    // wide by 320 high.
    mineFieldPanel.setPreferredSize(new Dimension(20 * h,
                                                  20 * w));

    buttons = new ZalvonoButton[w][h];
    
    for (int i = 0; i < w; ++i)
      for (int j = 0; j < h; ++j) {
        buttons[i][j] = new ZalvonoButton.ZalvonoLabelButton(i, j);
        buttons[i][j].addMouseListener(this);
        mineFieldPanel.add(buttons[i][j].getComponent());
      }
    
    game.addZalvonoGameListener(this);
    
    // The field must fit within the screen less 10 pixels of width and 80 of height; a larger
    // field goes into a scroll pane with both scroll bars always shown.
    Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    screenSize.width -= 10;
    screenSize.height -= 80;
    
    getContentPane().add(statusPanel, BorderLayout.NORTH);
        
    
    
    if (mineFieldPanel.getPreferredSize().width <= screenSize.width && mineFieldPanel.getPreferredSize().height <= screenSize.height) {
      getContentPane().add(mineFieldPanel, BorderLayout.CENTER);
    }
    else {
      JScrollPane scrollPane = new JScrollPane(mineFieldPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      scrollPane.setPreferredSize(screenSize);
      
      getContentPane().add(scrollPane, BorderLayout.CENTER);
      
      // On a size change the window is set to the reduced screen size and centred here, and the
      // flag is cleared so the pack below does not shrink it again.
      if (sizeChanged) {
        this.setSize(screenSize);
        this.setLocationRelativeTo(null);
        sizeChanged = false;
      }
        
    }
    
    // A new info panel is made for each game; startGame registers it with the game after setGame
    // returns.
    infoPanel = new ZalvonoInfoPanel();
    getContentPane().add(infoPanel, BorderLayout.SOUTH);
    
    // pack fits the window to a new field size; for an unchanged size validate only lays out the
    // new components in the existing window.
    if (sizeChanged) {
      pack();
      setLocationRelativeTo(null);
    } else
      validate();
  }
  
  /**
   * Sets the title to the field's width, height and mine count, for example "Zalvono - field 9 : 9
   * with 10 mines".
   */
  public void gameStarted(ZalvonoGameEvent evt) {
    ZalvonoGame sg = evt.getGame();
    setTitle(new StringBuffer("Zalvono - field ").append(sg.getWidth()).append(" : ").append(sg.getHeight())
           .append(" with ").append(sg.getMines()).append(" mines").toString());
  }
  
  /**
   * Without an error each listed field is painted as a mine or as its neighbouring mine count;
   * after an error only the listed mines are painted. The mines-left label is refreshed in both
   * cases.
   */
  public void gameFieldsUncovered(ZalvonoGameEvent evt) {
    List list = evt.getFields();
    int n;
    if (!evt.getGame().isError()) {//no error - no bombs 
      n = list.size();
      for (int i = 0; i < n; ++i) {
        Point element = (Point)list.get(i);
        if (evt.isPointMine(element)) {
          buttons[element.x][element.y].paintMine();//mine - paint color
        } else {          
          int count = evt.getMinesCount(element);        
          buttons[element.x][element.y].paintNumber(count);//not mine - paint number        
        }
      }
    } else {// error - paint only the uncovered mines      
      n = list.size();
      for (int i = 0; i < n; ++i) {        
        Point element = (Point)list.get(i);
        if (evt.isPointMine(element))//mine - paint color
          buttons[element.x][element.y].paintMine();
      }
    }
    
    mineLeftLabel.setText(game.getMinesLeftString());
  }
  
  /**
   * Shows the win message, then disables the content pane to end input for this game.
   */
  public void gameVictory(ZalvonoGameEvent evt) {    
    JOptionPane.showMessageDialog(this, "Gratulations, you WON!!!", "Zalvono", JOptionPane.INFORMATION_MESSAGE);
    
    getContentPane().setEnabled(false);
  }
  
  /**
   * Paints every field in the event's list with the error look, then disables the content pane.
   */
  public void gameLost(ZalvonoGameEvent evt) {
    List list = evt.getFields();
    int n = list.size();
    for (int i = 0; i < n; ++i) {
      Point point = (Point)list.get(i);
      buttons[point.x][point.y].paintError();
    }
    
    getContentPane().setEnabled(false);
  }
  
  /**
   * Only the first listed field is used: a cleared field is repainted as hidden, a field marked as
   * a mine is painted as a mine, and any other state leaves the button unchanged.
   */
  public void gameFieldMineStatusChanged(ZalvonoGameEvent evt) {
    Point point = (Point)evt.getFields().get(0);
   
    if (evt.isPointCleared(point))
      buttons[point.x][point.y].paintHidden();
    else if (evt.isPointMine(point))
      buttons[point.x][point.y].paintMine();
    
    mineLeftLabel.setText(game.getMinesLeftString());
  }
  
  /**
   * Works on release, not click; the event source must be one of the ZalvonoButtons this frame
   * listens to. Left button uncovers, a single right release toggles the mark, a double right
   * release uncovers the neighbours, and any other button or count does nothing.
   */
  public void mouseReleased(MouseEvent evt) {
    ZalvonoButton button = (ZalvonoButton)evt.getSource();
    
    if (evt.getButton() == MouseEvent.BUTTON1) {//uncover field
      game.uncoverField(button.getZalvonoX(), button.getZalvonoY(), true);
    }
    else if (evt.getButton() == MouseEvent.BUTTON3 && evt.getClickCount() == 1) {//flag / clear field     
      game.uncoverField(button.getZalvonoX(), button.getZalvonoY(), false);
    }
    else if (evt.getButton() == MouseEvent.BUTTON3 && evt.getClickCount() == 2) {//auto-uncover fields around number
      game.uncoverNeighbours(button.getZalvonoX(), button.getZalvonoY());
    }
  }
  
  public void mouseEntered(MouseEvent evt) {
  }
  
  public void mouseExited(MouseEvent evt) {
  }
  
  public void mouseClicked(MouseEvent evt) {
  }
  
  public void mousePressed(MouseEvent evt) {
  }
  
  public void windowOpened(WindowEvent evt) {
  }
  
  public void windowIconified(WindowEvent evt) {
  }
  
  public void windowDeiconified(WindowEvent evt) {
  }
  
  public void windowClosing(WindowEvent evt) {
    exit();
  }
  
  /**
   * Ends an unfinished game, interrupts the player and drops it, asks about saving settings, then
   * disposes the window and stops the JVM; game is always set here because the constructor starts
   * one.
   */
  void exit() {
    if (!game.isEnded())
      game.end();
    
    if (player != null) {
      player.interrupt();
      player = null;
    }
    saveSettings(true);
    dispose();
    System.exit(0);
  }
  
  /**
   * Does nothing when the settings are unchanged; with ask false they are stored without a
   * question. Closing the question dialog returns neither YES nor OK, so nothing is stored.
   */
  void saveSettings(boolean ask) {
    Settings settings = Settings.getSettings(SETTINGS_NAME);
    if (settings.isChanged()) {
      int res = JOptionPane.YES_OPTION;
      if (ask)
        res = JOptionPane.showConfirmDialog(this, 
                                            "Settings were changed - do you want to save them?", 
                                            "Settings...", JOptionPane.YES_NO_OPTION);
      if (res == JOptionPane.YES_OPTION || res == JOptionPane.OK_OPTION) {
        try {
          settings.storeToXML();
          JOptionPane.showMessageDialog(this, "Settings were saved.");
        } catch (java.io.IOException e) {
          JOptionPane.showMessageDialog(this, "Error - settings were not saved.");
        }
      }
    }
  }
  
  public void windowDeactivated(WindowEvent evt) {
  }
  
  public void windowActivated(WindowEvent evt) {
  }
  
  public void windowClosed(WindowEvent evt) {
  }
  
  /**
   * Each menu getter builds its component on the first call and returns the same instance
   * afterwards.
   */
  private JMenuBar getJJMenuBar() {
    if (jJMenuBar == null) {
      jJMenuBar = new JMenuBar();
      jJMenuBar.add(getJMenu());
      jJMenuBar.add(getJMenu2());
    }
    return jJMenuBar;
  }
  
  /**
   * Items in order: Beginer, Advanced, Expert, Define..., a separator, then Exit.
   */
  private JMenu getJMenu() {
    if (jMenu == null) {
      jMenu = new JMenu();
      jMenu.setText("Zalvono");
      jMenu.add(getJMenuItem());
      jMenu.add(getJMenuItem1());
      jMenu.add(getJMenuItem2());
      jMenu.add(getJMenuItem4());
      jMenu.add(new JSeparator());
      jMenu.add(getJMenuItem3());
    }
    return jMenu;
  }
  
  private JMenuItem getJMenuItem() {
    if (jMenuItem == null) {
      jMenuItem = new JMenuItem();
      jMenuItem.setText("Beginer");
      jMenuItem.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          startGame(9, 9, 10);
        }
      });
    }
    return jMenuItem;
  }
  
  private JMenuItem getJMenuItem1() {
    if (jMenuItem1 == null) {
      jMenuItem1 = new JMenuItem();
      jMenuItem1.setText("Advanced");
      jMenuItem1.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          startGame(16, 16, 40);
        }
      });
    }
    return jMenuItem1;
  }
  
  private JMenuItem getJMenuItem2() {
    if (jMenuItem2 == null) {
      jMenuItem2 = new JMenuItem();
      jMenuItem2.setText("Expert");
      jMenuItem2.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          // Expert gives 16 rows of 30 columns with 99 mines.
          startGame(16, 30, 99);
        }
      });
    }
    return jMenuItem2;
  }
  
  private JMenuItem getJMenuItem3() {
    if (jMenuItem3 == null) {
      jMenuItem3 = new JMenuItem();
      jMenuItem3.setText("Exit");
      jMenuItem3.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          exit();
        }
      });
    }
    return jMenuItem3;
  }
  
  private JMenuItem getJMenuItem4() {
    if (jMenuItem4 == null) {
      jMenuItem4 = new JMenuItem();
      jMenuItem4.setText("Define...");
      
      jMenuItem4.addActionListener(new java.awt.event.ActionListener() { 
        
        // The custom-size dialog is made on first use and then reused, so it keeps its state
        // between openings.
        private ZalvonoOwnSettings settings = null;
        
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          if (settings == null)
            settings = new ZalvonoOwnSettings(ZalvonoFrame.this);
          
          settings.setLocationRelativeTo(ZalvonoFrame.this);
          settings.setVisible(true);
          
        }
      });
    }
    return jMenuItem4;
  }
  
  /**
   * Robot menu order is Start, Stop, Settings, set by the add calls rather than by the getter
   * names.
   */
  private JMenu getJMenu2() {
    if (jMenu2 == null) {
      jMenu2 = new JMenu();
      jMenu2.setText("Robot");
      jMenu2.add(getJMenuItem5());
      jMenu2.add(getJMenuItem7());
      jMenu2.add(getJMenuItem6());
    }
    return jMenu2;
  }
  
  private JMenuItem getJMenuItem5() {
    if (jMenuItem5 == null) {
      jMenuItem5 = new JMenuItem();
      jMenuItem5.setText("Start");
      jMenuItem5.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          player.startPlaing();
        }
      });
    }
    return jMenuItem5;
  }
  
  private JMenuItem getJMenuItem7() {
    if (jMenuItem7 == null) {
      jMenuItem7 = new JMenuItem();
      jMenuItem7.setText("Stop");
      jMenuItem7.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          player.stopPlaing();
        }
      });
    }
    return jMenuItem7;
  }
  
  private JMenuItem getJMenuItem6() {
    if (jMenuItem6 == null) {
      jMenuItem6 = new JMenuItem();
      jMenuItem6.setText("Settings");
      jMenuItem6.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          robotSettings.setLocationRelativeTo(ZalvonoFrame.this);
          robotSettings.setVisible(true);
        }
      });
    }
    return jMenuItem6;
  }
  
  /**
   * The player is removed from the old game first, since setGame only detaches the frame itself.
   * setGame must run before the info panel is registered so the new panel, not the old one,
   * receives this game's events.
   */
  void startGame(int w, int h, int m) {
    if (game != null)
      game.removeZalvonoGameListener(player);
    ZalvonoGame sg = new ZalvonoGame(w, h, m);
    setGame(sg);
    game.addZalvonoGameListener(player);  
    game.addZalvonoGameListener((ZalvonoGameListener)(infoPanel));
    
    Settings settings = Settings.getSettings(SETTINGS_NAME);
    settings.setProperty(ZalvonoGame.SETTINGS_WIDTH, Integer.toString(w));
    settings.setProperty(ZalvonoGame.SETTINGS_HEIGHT, Integer.toString(h));
    settings.setProperty(ZalvonoGame.SETTINGS_MINES, Integer.toString(m));
    
    // Listeners are all in place before start, so they receive the started event; if the game
    // offers a tip field, it is uncovered at once as a left click would do.
    game.start();
    Point tip = game.getGameTip();
    if (tip != null)
      game.uncoverField(tip.x, tip.y, true);
  }
  
  /**
   * Settings are loaded before the frame is built because its constructor reads them; a load
   * failure is printed and the defaults are used.
   */
  public static void main(String [] args) {
    Settings settings = Settings.getSettings(SETTINGS_NAME);
    try {
      settings.loadFromXML();
    } catch(java.io.IOException e) {
      e.printStackTrace();
    }
    ZalvonoFrame frame = new ZalvonoFrame();
    // The player is started only here, once, after the frame has created it.
    frame.player.start();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
