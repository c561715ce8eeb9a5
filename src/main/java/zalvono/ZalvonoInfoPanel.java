package zalvono;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel below the board that tells the player the state of the game in play.
 */
public class ZalvonoInfoPanel extends JPanel implements ZalvonoGameListener {
  
  /**
   * A single space instead of empty text keeps the label's height before the first game starts.
   */
  private JLabel infoLabel = new JLabel(" ");
  
  public ZalvonoInfoPanel() {
    add(infoLabel);
  }
  
  public void gameStarted(ZalvonoGameEvent evt) {
    infoLabel.setText("Playing...");
  }
  
  /**
   * Uncovering fields and flag changes leave the text as it is.
   */
  public void gameFieldsUncovered(ZalvonoGameEvent evt) {
  }
  
  public void gameVictory(ZalvonoGameEvent evt) {
    infoLabel.setText("You won!");
  }
  
  public void gameLost(ZalvonoGameEvent evt) {
    infoLabel.setText("You lost!");
  }
  
  public void gameFieldMineStatusChanged(ZalvonoGameEvent evt) {
  }
}
