/*
 * Modal dialog for a custom board: three text fields prefilled from stored settings (9, 9 and 10
 * when unset), a checkbox for the start hint, and labels giving cells per mine for three presets
 * and for the current input. Each edit in a text field recomputes the current ratio through the
 * DocumentListener methods. OK checks the numbers, stores only the hint choice, asks zalvonoFrame
 * to start a game and closes the dialog; Cancel only closes it.
 */
package zalvono;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import settings.Settings;

public class ZalvonoOwnSettings extends JDialog implements DocumentListener{

	/**
	 * Receives the new board size on OK; the no-argument constructor leaves it null.
	 */
	ZalvonoFrame zalvonoFrame = null;
	
	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	private JPanel jPanel1 = null;

	private JLabel jLabel = null;

	private JTextField jTextField = null;

	private JLabel jLabel1 = null;

	private JTextField jTextField1 = null;

	private JLabel jLabel2 = null;

	private JTextField jTextField2 = null;

	private JPanel jPanel2 = null;

	private JPanel jPanel3 = null;

	private JPanel jPanel4 = null;

	private JLabel jLabel3 = null;

	private JLabel jLabel4 = null;

	private JLabel jLabel5 = null;

	private JLabel jLabel6 = null;

	/**
	 * Package-visible; its state is written to the tip setting on OK.
	 */
	JCheckBox jCheckBox = null;
	
	private DecimalFormat decimalFormat = null;
	/**
	 * This is the default constructor
	 */
	public ZalvonoOwnSettings() {
		super();
		initialize();
	}
	
	public ZalvonoOwnSettings(ZalvonoFrame frame) {
		// Modal over the given frame, so input to the frame is blocked until the dialog closes.
		super(frame, true);
		setZalvonoFrame(frame);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setTitle("Settings:");
		this.setResizable(false);
		this.setSize(300, 280);
		this.setContentPane(getJContentPane());
		// pack resizes the dialog to its components' preferred size, replacing the 300x280 set
		// above.
		pack();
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
			jButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
				// Unparsable text reads as -1 and fails the check below.
				int w = getValueFrom(getJTextField());
				int h = getValueFrom(getJTextField1());
				int m = getValueFrom(getJTextField2());
				// Requires positive values and at least one cell without a mine: 9, 9, 80 passes
				// while 9, 9, 81 is rejected.
				if (w>0 & h>0 & m>0 & w*h>m){
					// Saved only on valid input; getGameTip reads this setting on each call.
					Settings.getSettings(ZalvonoFrame.SETTINGS_NAME).setProperty(ZalvonoGame.SETTINGS_TIP, Boolean.toString(jCheckBox.isSelected()));
					// Width, height and mines go to the frame here but are not written to settings
					// by this dialog.
					zalvonoFrame.startGame(w, h, m);
					dispose();
				}else{
					JOptionPane.showMessageDialog(ZalvonoOwnSettings.this, "Insert correct data");
				}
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
					// Closes without saving anything, including the checkbox state.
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
			// The labels, jLabel6 above all, exist before the text fields are built, because
			// setting a field's text fires translate, which writes to jLabel6.
			jLabel6 = new JLabel();
			jLabel5 = new JLabel();
			jLabel4 = new JLabel();
			jLabel3 = new JLabel();
			jLabel2 = new JLabel();
			jLabel1 = new JLabel();
			jLabel = new JLabel();
			GridLayout gridLayout1 = new GridLayout();
			jPanel1 = new JPanel();
			jPanel1.setLayout(gridLayout1);
			// Eleven rows for the eleven components added below, one per row.
			gridLayout1.setRows(11);
			gridLayout1.setColumns(1);
			gridLayout1.setHgap(2);
			gridLayout1.setVgap(2);
			jLabel.setText("Height");
			jLabel.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel1.setText("Width");
			jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel2.setText("Mines count");
			jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
			// Presets show cells per mine: 81/10 = 8.1, 256/40 = 6.4, and 480/99 formatted to
			// 4.84848.
			jLabel3.setText(new StringBuffer(" Beginer : ").append(getDecimalFormat().format(((double)9*9)/10)).toString());
			jLabel4.setText(new StringBuffer(" Advanced : ").append(getDecimalFormat().format(((double)16*16)/40)).toString());
			jLabel5.setText(new StringBuffer(" Expert : ").append(getDecimalFormat().format(((double)30*16)/99)).toString());
			jLabel6.setText("");

			jPanel1.add(jLabel, null);
			jPanel1.add(getJPanel2(), null);
			jPanel1.add(jLabel1, null);
			jPanel1.add(getJPanel3(), null);
			jPanel1.add(jLabel2, null);
			jPanel1.add(getJPanel4(), null);
			jPanel1.add(jLabel3, null);
			jPanel1.add(jLabel4, null);
			jPanel1.add(jLabel5, null);
			jPanel1.add(jLabel6, null);
			jPanel1.add(getCheckBox(), null);
		}
		return jPanel1;
	}

	private JCheckBox getCheckBox(){
		if (jCheckBox == null){
			jCheckBox = new JCheckBox("Begin help");
			
			// Boolean.valueOf yields true only for "true" in any letter case; any other stored
			// text leaves the box unticked.
			String value = Settings.getSettings(ZalvonoFrame.SETTINGS_NAME).getProperty(ZalvonoGame.SETTINGS_TIP, "true");
			boolean bValue = Boolean.valueOf(value).booleanValue();
			jCheckBox.setSelected(bValue);	
		}
		return jCheckBox;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			
			// The listener is attached before setText, so filling in the stored value already
			// refreshes the ratio label.
			jTextField.getDocument().addDocumentListener(this);
			
			jTextField.setPreferredSize(new Dimension(100, 20));
			// This first field is filled from the width setting, and OK and translate read it as
			// the width.
			jTextField.setText(getFromSettings(ZalvonoGame.SETTINGS_WIDTH,9));
			jTextField.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return jTextField;
	}

	/**
	 * This method initializes jTextField1	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
			
			jTextField1.getDocument().addDocumentListener(this);
			
			jTextField1.setPreferredSize(new Dimension(100, 20));
			jTextField1.setText(getFromSettings(ZalvonoGame.SETTINGS_HEIGHT,9));
			jTextField1.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return jTextField1;
	}

	/**
	 * This method initializes jTextField2	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	JTextField getJTextField2() {
		if (jTextField2 == null) {
			jTextField2 = new JTextField();
			
			jTextField2.getDocument().addDocumentListener(this);
			
			jTextField2.setPreferredSize(new Dimension(100, 20));
			jTextField2.setText(getFromSettings(ZalvonoGame.SETTINGS_MINES, 10));
			jTextField2.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return jTextField2;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			// Zero gaps keep the field at its preferred 100x20 size inside its grid row.
			FlowLayout flowLayout2 = new FlowLayout();
			jPanel2 = new JPanel();
			jPanel2.setLayout(flowLayout2);
			flowLayout2.setHgap(0);
			flowLayout2.setVgap(0);
			jPanel2.add(getJTextField(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			FlowLayout flowLayout3 = new FlowLayout();
			jPanel3 = new JPanel();
			jPanel3.setLayout(flowLayout3);
			flowLayout3.setHgap(0);
			flowLayout3.setVgap(0);
			jPanel3.add(getJTextField1(), null);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			FlowLayout flowLayout4 = new FlowLayout();
			jPanel4 = new JPanel();
			jPanel4.setLayout(flowLayout4);
			flowLayout4.setHgap(0);
			flowLayout4.setVgap(0);
			jPanel4.add(getJTextField2(), null);
		}
		return jPanel4;
	}
	
	ZalvonoFrame getZalvonoFrame() {
		return zalvonoFrame;
	}

	void setZalvonoFrame(ZalvonoFrame zalvonoFrame) {
		this.zalvonoFrame = zalvonoFrame;
	}

	private DecimalFormat getDecimalFormat(){
		if(decimalFormat == null){
			// At most five decimal places with trailing zeros dropped, so 80/10 shows as 8.
			decimalFormat = new DecimalFormat("0.#####");
		}
		return decimalFormat;
	}
	
	public void insertUpdate(DocumentEvent e) {
		translate();
	}

	public void removeUpdate(DocumentEvent e) {
		translate();
	}
	
	public void changedUpdate(DocumentEvent e) {
		translate();
	}
	
	/**
	 * Runs on every insert, removal or attribute change in any of the three fields; 16, 16, 40
	 * shows 6.4, while an empty field or too many mines shows a dash.
	 */
	private void translate(){
		int w = getValueFrom(getJTextField());
		int h = getValueFrom(getJTextField1());
		int m = getValueFrom(getJTextField2());
		if (w>0 & h>0 & m>0 & w*h>m){
			jLabel6.setText(new StringBuffer("Curent : ").append(getDecimalFormat().format(((double)(w*h))/m)).toString());
		}else{
			jLabel6.setText("Curent : -");
		}
	}
	
	/**
	 * Returns -1 for empty or non-numeric text; Integer.parseInt also rejects surrounding spaces.
	 */
	int getValueFrom(JTextField text){
		int out=-1;
		try{
			out = Integer.parseInt(text.getText());
		}catch(NumberFormatException e){
			// not a number: -1 is returned
		}
		
		return out;
	}
	
	/**
	 * Returns the stored text unchanged, or def as text when the key is absent; the value is not
	 * checked here.
	 */
	String getFromSettings(String key, int def){
		return Settings.getSettings(ZalvonoFrame.SETTINGS_NAME).getProperty(key, Integer.toString(def));
	}

}
