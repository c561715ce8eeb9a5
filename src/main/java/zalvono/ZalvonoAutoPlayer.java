/*
 * A background thread plays the minefield on its own, keeping a private copy of what each cell is
 * known to hold. gameStarted builds that copy. The uncover and status-change callbacks update each
 * cell's counts of uncovered neighbours and uncovered mines around it, and then raise the think
 * flag. run polls the paused and think flags and calls think. think picks the first uncovered cell
 * whose remaining hidden neighbours can be settled for certain and hands it to the game, or else
 * guesses a hidden cell at random or pauses. gameStarted must run before start(), because run ends
 * at once while no game is set.
 */
package zalvono;

import java.awt.Point;
import java.io.PrintStream;
import java.util.List;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Automat rozgrywajacy.
 */
public class ZalvonoAutoPlayer
        extends Thread
        implements ZalvonoGameListener {
    /**
     * Debug trace stream; every trace call is skipped while it is null.
     */
    public static PrintStream out = null;
    public static final String SETTINGS_SLEEP = "sleep";
    public static final String SETTINGS_AUTO = "auto";

    /**
     * Cell states kept in ZalvonoField.status; think treats any state other than STATUS_HIDDEN as
     * uncovered.
     */
    private static final int STATUS_HIDDEN = 1;
    private static final int STATUS_UNCOVERED = 2;

    /**
     * Placeholder mine count for a cell that has not been uncovered.
     */
    private static final int MINES_UNKNOWN = -2;

    // status automatu
    volatile boolean started = false;
    /**
     * Starts paused, so run only loops idle until startPlaing clears it; the game callbacks set it
     * again on victory, loss, error or a new game.
     */
    volatile boolean paused = true;
    /**
     * Board size copied from the game in gameStarted; think and changeNeighboursOf use it as the
     * bounds of mineField.
     */
    private int width, height;

    /**
     * Wewnetrzna reprezentacja pola. Przechowuje dodatkowe informacje.
     */
    static class ZalvonoField {
        /** koordynaty pola */
        int x = 0, y = 0;
        /** domyslny stan pola: ukryty */
        int status = STATUS_HIDDEN; // STATUS_HIDDEN | STATUS_UNCOVERED

        /** domyslna wartosc pola. MINES_UNKNOWN jesli nie odkryte */
        int minesSurrownd = MINES_UNKNOWN;

        /** liczba odkrytych pol dookola */
        int neighboursUncoveredAll = 0;
        /** liczba odkrytych pol dookola, na ktorych jest mina */
        int neighboursUncoveredMines = 0;
        /** liczba sasiadow, maksymalne ma bayc 8, "na rogu" 3 i "przy scianie" 5 */
        int neighbours = 0;

        /**
         * Counts the cell's neighbours from its position alone, for example on a 10x8 board (3,0)
         * gets 5 and (9,7) gets 3. A board one cell wide or high gets no special case.
         */
        public ZalvonoField(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            // liczba sasiadow zalezy od polozenia pola na planszy
            int lastX = width-1;
            int lastY = height-1;
            if ((x == 0) && (y == 0) || (x == lastX) && (y == lastY)
                    || (x == 0) && (y == lastY) || (x == lastX) && (y == 0)) {
                neighbours = 3;
            } else if ((x == 0) || (x == lastX) || (y == 0) || (y == lastY)) {
                neighbours = 5;
            } else {
                neighbours = 8;
            }

        }

        /**
         * Debug text used by the selection traces in think.
         */
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer
                    .append("x=").append(x).append(", ")
                    .append("y=").append(y).append(", ")
                    .append("status=").append(status == STATUS_HIDDEN? "H":"U").append(", ")
                    .append("mines=").append(minesSurrownd).append(", ")
                    .append("allUncower=").append(neighboursUncoveredAll).append(", ")
                    .append("minesUncower=").append(neighboursUncoveredMines).append(", ")
                    .append("neighbours=").append(neighbours);
            return buffer.toString();
        }

    }

    // pole minowe
    private ZalvonoFrame zalvonoFrame = null;
    /**
     * Indexed [x][y], the same order as the game's coordinates; rebuilt on each gameStarted.
     */
    private ZalvonoField[][] mineField = null;
    private ZalvonoGame zalvonoGame = null;

    /**
     * When set, think guesses a hidden cell once no deterministic move remains instead of pausing.
     */
    boolean random = false;
    /**
     * Milliseconds doSleep waits after each move; zero or less means no wait.
     */
    int sleepTime = 100;

    public ZalvonoAutoPlayer(ZalvonoFrame zalvonoFrame) {
        this.zalvonoFrame = zalvonoFrame;
    }

    /**
     * Two marker objects used as a boolean for think, compared by identity; think is volatile so a
     * flag raised by a listener call is seen by the player thread.
     */
    private final Object TRUE = new Object();
    private final Object FALSE = new Object();
    private volatile Object think = FALSE;

    @Override
    public void run() {
        // With no game yet, or one that does not allow play, the thread ends without ever looping.
        if (zalvonoGame != null && zalvonoGame.allowPlay()) {
            started = true;
            this.think = TRUE;
            // The loop ends when started is cleared or the thread is interrupted, including the
            // interrupt re-set by the catch below or by doSleep.
            while (started && !interrupted()) {
                try {
                    // auto loop
                    if (!paused && this.think == TRUE) {
                        if (out != null) {
                            out.println("ZalvonoPlayer.run() - my\u0153l\u00ea");
                        }
                        // Cleared before think runs, so a request raised by a callback during the
                        // move survives for the next pass instead of being wiped.
                        this.think = FALSE;
                        this.think();
                        this.doSleep();
                    }
                    // Short poll interval between checks of the flags.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt status so that interrupted() in the loop condition
                    // ends the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Glowna metoda algorytmu.
     */
    protected void think() {
        ZalvonoField choosen = null;
        ZalvonoField tmp = null;

        // iteracja po calym polu
        for (int x = 0; x < this.width; ++x) {
            for (int y = 0; y < this.height; ++y) {
                tmp = this.mineField[x][y];
                // tylko odkryte pola, ktore maja jeszcze nieodkrytych sasiadow
                if (tmp.status != STATUS_HIDDEN && tmp.neighbours != tmp.neighboursUncoveredAll) {
                    // (i) wszystkie miny dookola juz odkryte albo
                    // (ii) wszyscy nieodkryci sasiedzi to miny
                    if (tmp.minesSurrownd == tmp.neighboursUncoveredMines) {
                        choosen = tmp;
                        break;
                    } else if ((tmp.minesSurrownd - tmp.neighboursUncoveredMines)
                            == (tmp.neighbours - tmp.neighboursUncoveredAll)) {
                        choosen = tmp;
                        break;
                    }
                }
            }
            // The inner break leaves only the y loop, so this check stops the x loop at the first
            // match.
            if (choosen != null) {
                break;
            }
        }

        if (choosen == null) {
            // no more deterministic choses
            if (this.random) {
        	    Random rand = new Random();
                // Draws random cells until it gets one not marked uncovered.
                do {
                    if (out != null) {
                        out.println("Selecting - random");
                    }
                    choosen = this.mineField[rand.nextInt(this.width)][rand.nextInt(this.height)];
                } while (choosen.status == STATUS_UNCOVERED);
                if (out != null) {
                    out.println(new StringBuffer("Selecting - random            ")
                            .append(choosen.toString()).toString());
                }
                // A game in error state gets no further move.
                if (!this.zalvonoGame.isError()) {
                    // jest OK
                    pressLeftButtonOnes(choosen.x, choosen.y, this.zalvonoGame);
                }
            } else {
                // Without random mode there is nothing left to do, so play pauses and the user is
                // told in a dialog.
                this.paused = true;
                if (out != null) {
                    out.println("ZalvonoPlayer.think() - no idea");
                }
                // The dialog is shown on the Swing event thread because think runs on this player
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(zalvonoFrame, "Automatic selecting - disabled!", "Zalvono",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
            
        } else {
            if (out != null) {
                out.println(new StringBuffer("Selecting - deterministic ")
                        .append(choosen.toString()).toString());
            }
            // jest OK
            if (!this.zalvonoGame.isError()) {
                // Both deterministic cases are sent to the game as the same neighbour-uncover
                // request on the chosen cell.
                pressRightButtonTwice(choosen.x, choosen.y, this.zalvonoGame);
            }
        }
    }

    /**
     * Thin wrappers that turn a button action into the matching ZalvonoGame call, for an arbitrary
     * game and cell.
     */
    public final static void pressLeftButtonOnes(int x, int y, ZalvonoGame game) {
        game.uncoverField(x, y, true);
    }

    public final static void pressRightButtonOnes(int x, int y, ZalvonoGame game) {
        game.uncoverField(x, y, false);
    }

    public final static void pressRightButtonTwice(int x, int y, ZalvonoGame game) {
        game.uncoverNeighbours(x, y);
    }

    /**
     * Adds the deltas to each of the up to 8 cells around (x,y) that lie on the board, skipping
     * (x,y) itself; callbacks pass +1 for a newly uncovered cell and -1 to undo one.
     */
    private void changeNeighboursOf(int x, int y, int uncoveredAll, int uncoveredMines) {
        // iterate all in square witch center [x][y] of rang 1
        for (int i = x - 1; i <= x + 1; i++) {
            if (i < 0 || i >= this.width) {
                continue;
            }
            for (int j = y - 1; j <= y + 1; j++) {
                if (j < 0 || j >= this.height) {
                    continue;
                }
                if (i == x && j == y) {
                    continue;
                }
                this.mineField[i][j].neighboursUncoveredAll += uncoveredAll;
                this.mineField[i][j].neighboursUncoveredMines += uncoveredMines;
            }
        }
    }

    /* {@inheritDoc} */
    public void gameStarted(ZalvonoGameEvent event) {
        // Pauses any automatic play before the board copy is rebuilt for the new game.
        if (!this.paused) {
            this.paused = true;
        }
        // just setup gamefield description
        this.zalvonoGame = event.getGame();
        this.width = zalvonoGame.getWidth();
        this.height = zalvonoGame.getHeight();
        // Every cell starts hidden with zero uncovered neighbours.
        this.mineField = new ZalvonoField[this.width][this.height];
        for (int i = 0; i < this.width; i++) {
            for (int j = 0; j < this.height; j++) {
                this.mineField[i][j] = new ZalvonoField(i, j, this.width, this.height);
            }
        }
    }

    /* {@inheritDoc} */
    public void gameFieldsUncovered(ZalvonoGameEvent event) {
        // Events from any game other than the one set by gameStarted are rejected.
        if (this.zalvonoGame != event.getGame()) {
            throw new IllegalStateException("Wrong game");
        }
        // An error pauses play, but the counts below are still updated.
        if (this.zalvonoGame.isError()) {
            this.paused = true;
        }
        List list = event.getFields();
        if (out != null) {
            out.println(new StringBuffer("ZalvonoPlayer.gameFieldsUncovered() ").append(list.size())
                    .append(" punktow odkrytych").toString());
        }
        for (int i = 0, n = list.size(); i < n; ++i) {
            Point element = (Point) list.get(i);
            // Each listed point is marked uncovered with the game's count, and its neighbours'
            // counters go up by one, plus one mine when it is a mine.
            ZalvonoField field = this.mineField[element.x][element.y];
            field.status = STATUS_UNCOVERED;
            field.minesSurrownd = event.getMinesCount(element);
            // -1 oznacza mine
            if (field.minesSurrownd == ZalvonoGame.MINE) {
                changeNeighboursOf(element.x, element.y, +1, +1);
            } else {
                changeNeighboursOf(element.x, element.y, +1, 0);
            }
        }
        // Unlike the status-change callback, this one does not re-arm think while the game reports
        // an error.
        if (this.started && this.zalvonoGame.allowPlay() && !this.zalvonoGame.isError()) {
            if (out != null) {
                out.println("ZalvonoPlayer.gameFieldsUncovered() - moge myslec");
            }
            this.think = TRUE;
        }

    }

    /* {@inheritDoc} */
    public void gameVictory(ZalvonoGameEvent event) {
        if (this.zalvonoGame != event.getGame()) {
            throw new IllegalStateException("Wrong game");
        }
        // Victory and loss only pause; think stays as it was.
        this.paused = true;
    }

    /* {@inheritDoc} */
    public void gameLost(ZalvonoGameEvent event) {
        if (this.zalvonoGame != event.getGame()) {
            throw new IllegalStateException("Wrong game");
        }
        this.paused = true;
    }

    /* (non-Javadoc)
     * 
     * Aktualizuje stan pol, ktore zostaly zakryte lub odkryte.
     * 
     * @see zalvono.ZalvonoGameListener#gameFieldMineStatusChanged(zalvono.ZalvonoGameEvent)
     */
    public void gameFieldMineStatusChanged(ZalvonoGameEvent event) {
        if (this.zalvonoGame != event.getGame()) {
            throw new IllegalStateException("Wrong game");
        }
        List list = event.getFields();
        if (out != null) {
            out.println(new StringBuffer("ZalvonoPlayer.gameFieldMineStatusChanged() ").append(list.size())
                    .append(" punktow odkrytych").toString());
        }
        ZalvonoField field;
        for (int i = 0, n = list.size(); i < n; ++i) {
            Point element = (Point) list.get(i);
            field = this.mineField[element.x][element.y];
            // A cleared point goes back to hidden, and its neighbours' counters are undone using
            // the value it held before, so the counts stay in step with the uncover path.
            if (event.isPointCleared(element)) {
                int old = field.minesSurrownd;
                field.minesSurrownd = MINES_UNKNOWN;
                field.status = STATUS_HIDDEN;
                if (old == ZalvonoGame.MINE) {
                    changeNeighboursOf(field.x, field.y, -1, -1);
                } else {
                    changeNeighboursOf(field.x, field.y, -1, 0);
                }
            } else {
                field.minesSurrownd = event.getMinesCount(element);
                field.status = STATUS_UNCOVERED;
                if (field.minesSurrownd == ZalvonoGame.MINE) {
                    changeNeighboursOf(field.x, field.y, +1, +1);
                } else {
                    changeNeighboursOf(field.x, field.y, +1, 0);
                }
            }
        }
        // Re-arms think even if the game is in error; think itself then declines to move.
        if (this.started && this.zalvonoGame.allowPlay()) {
            if (out != null) {
                out.println("ZalvonoPlayer.gameFieldMineStatusChanged() - moge myslec");
            }
            this.think = TRUE;
        }
    }

    /**
     * Only toggles paused; the thread keeps running and polling.
     */
    public void stopPlaing() {
        this.paused = true;
    }

    /**
     * Also raises think so a move is made at once, even without a new game event.
     */
    public void startPlaing() {
        this.paused = false;
        this.think = TRUE;
    }
    
    /**
     * @return the random
     */
    public boolean isRandom() {
        return this.random;
    }

    /**
     * @param random the random to set
     */
    public void setRandom(boolean random) {
        this.random = random;
    }

    /**
     * @return the sleepTime
     */
    public int getSleepTime() {
        return this.sleepTime;
    }

    /**
     * @param sleepTime the sleepTime to set
     */
    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }
    
    /**
     * An interrupt during the wait re-sets the flag, so the next sleep in run throws and the loop
     * ends.
     */
    private void doSleep() {
        if (this.sleepTime > 0) {
            try {
                Thread.sleep(this.sleepTime);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
