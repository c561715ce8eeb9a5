/*
 * Defines one board cell as a Swing component that knows its column and row and can be drawn in
 * four states: hidden, mine, number or error. ZalvonoLabelButton implements it with a JLabel.
 * Hidden cells get a raised bevel and revealed ones a lowered bevel, with red text for a mine or
 * error. The listener and paint methods are covered by what JLabel inherits.
 */
package zalvono;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Jedno pole - element gry.
 */
public interface ZalvonoButton {

    /**
     * Domyslna komponent ZAWSZE.
     * 
     * @return domyslna komponent
     */
    Component getComponent();

    /**
     * Numer kolumny.
     * 
     * @return kolumna.
     */
    int getZalvonoX();

    /**
     * Numer wiersza.
     * 
     * @return wiersz.
     */
    int getZalvonoY();

    // proxy dla Component
    public void addMouseListener(MouseListener ml);

    public void removeMouseListener(MouseListener ml);

    void paintHidden();

    void paintMine();

    void paintNumber(int value);

    void paintError();

    /**
     * Satisfied in ZalvonoLabelButton by the inherited Component.paint.
     */
    void paint(Graphics g);

    // wersja uproszczona dla potrzeb aplikacji
    public final static class ZalvonoLabelButton extends JLabel implements ZalvonoButton {

        /**
         * Border and colour constants are static and shared by every cell.
         */
        private static final Border BORDER_UP = BorderFactory.createBevelBorder(BevelBorder.RAISED);

        private static final Border BORDER_LOW = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

        private static final Color MINE_TEXT_COLOR = Color.red;

        private static final Color TEXT_COLOR = Color.black;

        /**
         * Grid coordinates, kept separately from the label's pixel position.
         */
        private int sx;

        private int sy;

        /**
         * Nowy buton.
         * 
         * @param x
         *            indeks kolumny.
         * @param y
         *            indeks wiersza.
         */
        public ZalvonoLabelButton(int x, int y) {
            // paintHidden runs before the coordinates are set, which is fine because it does not
            // use them.
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.paintHidden();
            this.sx = x;
            this.sy = y;
        }

        public void paintHidden() {
            this.setBorder(BORDER_UP);
            this.setForeground(TEXT_COLOR);
            this.setText(" ");
        }

        public void paintMine() {
            this.setBorder(BORDER_LOW);
            this.setForeground(MINE_TEXT_COLOR);
            this.setText("M");
        }

        public void paintNumber(int number) {
            this.setBorder(BORDER_LOW);
            this.setForeground(TEXT_COLOR);
            // Zero shows no text, so an empty revealed cell differs from a hidden one only by its
            // lowered border.
            this.setText(number == 0 ? "" : Integer.toString(number));
        }

        public void paintError() {
            this.setBorder(BORDER_LOW);
            this.setForeground(MINE_TEXT_COLOR);
            this.setText("X");
        }

        /**
         * The label is itself the component added to the board.
         */
        public Component getComponent() {
            return this;
        }

        public int getZalvonoX() {
            return this.sx;
        }

        public int getZalvonoY() {
            return this.sy;
        }

    }
}
