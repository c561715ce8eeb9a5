package zalvono;

import java.util.EventListener;

/**
 * Callbacks run synchronously on the thread that changes the game.
 */
public interface ZalvonoGameListener extends EventListener {
	
	/**
	 * thrown when starts a new game
	 * @param sge e
	 */
	public void gameStarted(ZalvonoGameEvent sge);
	
	/**
	 * thrown when field are uncovered
	 * @param sge
	 */
	public void gameFieldsUncovered(ZalvonoGameEvent sge);
	
	/**
	 * when player win a game
	 * @param sge
	 */
	public void gameVictory(ZalvonoGameEvent sge);
	
	/**
	 * when player lost a game
	 * @param sge
	 */
	public void gameLost(ZalvonoGameEvent sge);
	
	/**
	 * Carries one field: status -1 when a flag is set, Integer.MIN_VALUE when it is removed.
	 */
	public void gameFieldMineStatusChanged(ZalvonoGameEvent sge);
}
