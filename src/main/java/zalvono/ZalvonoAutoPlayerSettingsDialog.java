/*
 * Modal robot settings dialog. Each time it is shown, it copies the player's random-move flag and
 * sleep time into its check box and text field. OK parses the text, writes both values to the
 * player and puts them as strings into the shared "zalvono" settings, which marks them changed
 * only if they differ. Cancel closes the dialog and changes nothing.
 */
package zalvono;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import settings.Settings;

/**
 * Robot settings dialog: random moves when no certain move is left, and the sleep between moves.
 */
public class ZalvonoAutoPlayerSettingsDialog extends JDialog {

	/**
	 * Read when the dialog is shown and written on OK; it is set once by the constructor.
	 */
	ZalvonoAutoPlayer player = null;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	private JPanel jPanel1 = null;

	private JCheckBox jCheckBox = null;

	private JTextField jTextField = null;

	public ZalvonoAutoPlayerSettingsDialog(ZalvonoFrame frame, ZalvonoAutoPlayer player) {
		// The true makes the dialog modal to the frame, so showing it blocks the caller until OK
		// or Cancel disposes it.
		super(frame, true);
		this.player = player;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setTitle("Robot settings:");
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		pack();
	}

	/**
	 * Each opening shows the player's current values, so a cancelled edit is not shown again.
	 */
	public void setVisible(boolean visible) {
		// The fields must be filled before super.setVisible, because for a modal dialog that call
		// returns only after the dialog closes.
		if (visible) {
			getJCheckBox().setSelected(player.isRandom());
			getJTextField().setText(Integer.toString(player.getSleepTime()));
		}
		super.setVisible(visible);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJPanel1(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.add(getJButton(), null);
			jPanel.add(getJButton1(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("OK");
			jButton.setPreferredSize(new Dimension(90, 20));
			// The sleep text is parsed before anything is written, so input that is refused leaves
			// the player and the settings exactly as they were.
			jButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
				int sleep;
				try{
					sleep = Integer.parseInt(getJTextField().getText());
				}catch(NumberFormatException ex){
					// Returning here keeps the dialog open with the bad text so it can be
					// corrected; for example "fast" or an empty field ends up here.
					JOptionPane.showMessageDialog(ZalvonoAutoPlayerSettingsDialog.this, "Insert correct data");
					return;
				}
				player.setRandom(getJCheckBox().isSelected());
				player.setSleepTime(sleep);
				Settings settings = Settings.getSettings(ZalvonoFrame.SETTINGS_NAME);
				// The flag is read back from the player rather than from the box, so the stored
				// string is "true" or "false" as the player holds it.
				settings.setProperty(ZalvonoAutoPlayer.SETTINGS_AUTO, Boolean.toString(player.isRandom()));
				settings.setProperty(ZalvonoAutoPlayer.SETTINGS_SLEEP, Integer.toString(sleep));
				// Values go only into the in-memory settings; nothing here writes the settings
				// file.
				dispose();
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("Cancel");
			jButton1.setPreferredSize(new Dimension(90, 20));
			jButton1.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					dispose();
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			JLabel jLabel = new JLabel("Sleep between moves (ms)");
			jLabel.setHorizontalAlignment(SwingConstants.CENTER);
			jPanel1 = new JPanel();
			// Three rows in one column with 2-pixel gaps: the check box, the label and the sleep
			// field.
			jPanel1.setLayout(new GridLayout(3, 1, 2, 2));
			jPanel1.add(getJCheckBox(), null);
			jPanel1.add(jLabel, null);
			jPanel1.add(getJTextField(), null);
		}
		return jPanel1;
	}

	/**
	 * Package-private and lazily created once, so the test in the same package can reach the same
	 * box the dialog shows.
	 */
	JCheckBox getJCheckBox() {
		if (jCheckBox == null) {
			jCheckBox = new JCheckBox("Random moves");
		}
		return jCheckBox;
	}

	JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setPreferredSize(new Dimension(100, 20));
			jTextField.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return jTextField;
	}
}
