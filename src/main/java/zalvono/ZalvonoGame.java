/*
 * Holds the state of one minesweeper round: a grid of mine counts built by ZalvonoUtils, a
 * parallel grid marking each cell hidden or not, and a count of flags. Every change is reported to
 * registered listeners as a ZalvonoGameEvent carrying ZalvonoPoint lists. Moves are accepted only
 * after start() and before end(). uncoverField either reveals a cell, flooding outward from zero
 * cells, or toggles a flag, while uncoverNeighbours reveals or flags the cells around a revealed
 * number. Both end the round when a mine is revealed, or when the flag count equals the mine count
 * and no cell is still hidden.
 */
package zalvono;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import settings.Settings;

public final class ZalvonoGame {
	
	public static final String SETTINGS_WIDTH = "width";
	public static final String SETTINGS_HEIGHT = "height";
	public static final String SETTINGS_MINES = "mines";
	public static final String SETTINGS_TIP = "tip";
	
	/**
	 * Value stored in minesField for a mine; every other cell holds its count of adjacent mines, 0
	 * to 8.
	 */
	public static final int MINE = -1;
	
	/**
	 * FIELD_ENABLED marks a hidden cell; FIELD_DISABLED marks a cell that is either revealed or
	 * flagged, so the code tells these apart through minesField and markerErrors.
	 */
	public static final int FIELD_ENABLED = 0;
	public static final int FIELD_DISABLED = 1;
		
	private int width = -1;
	private int height = -1;
	private int mines = -1;
	/**
	 * Number of flags placed: raised by flagging and by setAllAsMine, lowered by unflagging.
	 */
	private int minesUncovered = 0;
	
	/**
	 * Set once any mine is revealed, directly or through uncoverNeighbours; it makes fireGameEnd
	 * report a loss.
	 */
	private boolean error = false;
	
	private boolean started = false;
	private boolean ended = false;
	
	private int[][] minesField = null;
	private int[][] fieldsStatus = null;
	
	private List listeners = new ArrayList();
	/**
	 * java.awt.Point entries for flags placed on cells without a mine, plus the mine that was
	 * revealed; uncoveredMines counts them as flags and fireGameEnd reports them.
	 */
	private List markerErrors = new ArrayList();
	
	private boolean tipDone = false;
	/**
	 * Use to create new game
	 * @param width width
	 * @param height height
	 * @param mines count of mines
	 * @throws IllegalArgumentException
	 */
	public ZalvonoGame(int width, int height, int mines) throws IllegalArgumentException{
		if(width < 0 || height < 0 || mines>=(width*height)){
			throw new IllegalArgumentException("Nieprawid³owe dane dla stworzenia gry");
		}
		// generateManeField additionally rejects a zero width or height and a mine count of zero
		// or less.
		minesField = ZalvonoUtils.generateManeField(width, height, mines);
		this.width = width;
		this.height = height;
		this.mines = mines;
		// Indexed [x][y] like minesField, so x runs over width and y over height.
		fieldsStatus = new int[width][height];
		for(int i=0; i<fieldsStatus.length; i++){
			for(int j=0; j<fieldsStatus[i].length; j++){
				fieldsStatus[i][j] = FIELD_ENABLED;
			}	
		}		
	}
	
	/**
	 * adds listener for game
	 * @param sgl
	 */
	public void addZalvonoGameListener(ZalvonoGameListener sgl){
		// A listener added twice stays registered once and is notified once.
		if (!listeners.contains(sgl))
			listeners.add(sgl);
	}
	
	/**
	 * removes listener for game
	 * @param sgl
	 */
	public void removeZalvonoGameListener(ZalvonoGameListener sgl){
		listeners.remove(sgl);
	}
	
	/**
	 * begins game
	 */
	public synchronized void start(){
		// Repeated calls fire gameStarted only the first time.
		if(!started){
			started = true;
			fireGameStarted();
		}
	}
	
	/**
	 * ends game
	 */
	public synchronized void end(){
		ended = true;
		fireGameEnd();
	}
	
	/**
	 * true if game is already started and is not ended
	 * @return
	 */
	public boolean allowPlay(){
		if(started & !ended) return true;
		else return false;
	}
	
	public void uncoverField(final int x, final int y, boolean boom) throws IndexOutOfBoundsException{
				
		if(!allowPlay()) return;
		
		// In reveal mode a revealed or flagged cell is ignored, so a flag protects its cell from a
		// click.
		if(fieldsStatus[x][y] != FIELD_ENABLED & boom) return;
		// A revealed zero cell can be neither flagged nor revealed again; a zero cell listed in
		// markerErrors is a wrong flag and still passes.
		if(fieldsStatus[x][y] == FIELD_DISABLED & minesField[x][y] == 0 & !markerErrors.contains(new Point(x,y))) return;	
		
		List list = null;
		if(boom){
			fieldsStatus[x][y] = FIELD_DISABLED;
			// The event lists every still hidden mine plus this one; the cell goes into
			// markerErrors so fireGameEnd reports it, and end() reports a loss because error is
			// set.
			if(minesField[x][y] == MINE){
					error = true;
					list = uncoverAll();
					list.add(new ZalvonoPoint(x,y,minesField[x][y]));
					
					fireFieldsUncovered(list);
					
					markerErrors.add(new Point(x,y));
					end();
					
			}else{
				// uncover lists the cell itself and, if its count is 0, floods outward.
				list = uncover(x,y, null, true, false);
				
				fireFieldsUncovered(list);
			}
		}else{
			// Flag mode: a revealed numbered cell is left alone unless markerErrors shows it is a
			// wrong flag. A flagged mine has count -1 and goes straight to the unflag step.
			if(fieldsStatus[x][y] == FIELD_DISABLED & minesField[x][y] > 0){
				if (!markerErrors.contains(new Point(x,y))){
					return;
				}
			}
			
			if(fieldsStatus[x][y] == FIELD_DISABLED){
				fieldsStatus[x][y] = FIELD_ENABLED;
				Point point = new Point(x,y);
				if(markerErrors.contains(point))
						markerErrors.remove(point);
				
				minesUncovered--;
				// Integer.MIN_VALUE as status tells listeners the flag was removed; isPointCleared
				// in the event checks for it.
				fireFieldMineStatusChaneged(new ZalvonoPoint(x,y,Integer.MIN_VALUE));
			}else{
				fieldsStatus[x][y] = FIELD_DISABLED;
				if(minesField[x][y] != MINE)
					markerErrors.add(new Point(x,y));
				minesUncovered++;
				fireFieldMineStatusChaneged(new ZalvonoPoint(x,y,MINE));
			}
			
		}
		
		// Example: 10 mines, 10 flags and no hidden cell left ends the round; fireGameEnd then
		// picks victory or loss.
		if(mines == minesUncovered)
			if(allFieldsUncovered()) end();
	}
	
	private List uncoverAll(){
		List list = new ArrayList(mines);
		
		for (int i=0; i<width; i++){
			for (int j=0; j<height; j++){
				if (fieldsStatus[i][j] == FIELD_ENABLED & minesField[i][j] == MINE){
					list.add(new ZalvonoPoint(i,j,MINE));
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Counts flags in the 3x3 block around (x,y): disabled mines plus markerErrors entries, the
	 * latter covering flags on cells without a mine.
	 */
	private int uncoveredMines(int x, int y){
		int count = 0;
		for (int i=x-1; i<=x+1; i++){
			if(i<0 | i==width) continue;
			for (int j=y-1; j<=y+1; j++){
				if(j<0 | j==height) continue;
				if (minesField[i][j] == MINE & fieldsStatus[i][j] == FIELD_DISABLED)
					count++;
				if (markerErrors.contains(new Point(i,j)))
					count++;
			}
		}
		return count;
	}
	
	private int countHidden(int x, int y){
		int count = 0;
		for (int i=x-1; i<=x+1; i++){
			if(i<0 | i==width) continue;
			for (int j=y-1; j<=y+1; j++){
				if(j<0 | j==height) continue;
				if (fieldsStatus[i][j] == FIELD_ENABLED)
					count++;
			}
		}
		return count;
	}
	
	/**
	 * Flags every hidden neighbour, adding each to the flag count and to the returned list with
	 * its true value.
	 */
	private List setAllAsMine(int x, int y){
		List list = new ArrayList();
		for (int i=x-1; i<=x+1; i++){
			if(i<0 | i==width) continue;
			for (int j=y-1; j<=y+1; j++){
				if(j<0 | j==height) continue;
				if (fieldsStatus[i][j] == FIELD_ENABLED){
					list.add(new ZalvonoPoint(i,j,minesField[i][j]));
					fieldsStatus[i][j] = FIELD_DISABLED;
					minesUncovered++;
				}
			}
		}
		
		return list;
	}
	
	private boolean allFieldsUncovered(){
		for (int i=0; i<fieldsStatus.length; i++){
			for (int j=0; j<fieldsStatus[i].length; j++){
				if(fieldsStatus[i][j] == FIELD_ENABLED)
					return false;
			}
		}
		return true;
	}
	
	public void uncoverNeighbours(int x, int y){
		if(!allowPlay()) return;
		
		// Example: a revealed 3 with one adjacent flag and two hidden neighbours gives 3 - 1 == 2,
		// so both get flagged; a revealed 1 with one adjacent flag reveals its hidden neighbours
		// instead.
		int uncoveredMines = uncoveredMines(x,y);
		int hidden = countHidden(x,y);
		List list = null;
		
		if(fieldsStatus[x][y] != FIELD_ENABLED & minesField[x][y] == uncoveredMines |
		   (fieldsStatus[x][y] != FIELD_ENABLED & minesField[x][y] - uncoveredMines == hidden)){
			if(minesField[x][y] - uncoveredMines == hidden)
				list = setAllAsMine(x,y);
			else
				list = uncover(x,y, null, false, true);
			
			fireFieldsUncovered(list);
			
			// uncover sets error when a forced reveal opens a mine, which happens when a flag
			// beside the cell was wrong.
			if (error){
				fireFieldsUncovered(uncoverAll());
			
				end();
			}else if (mines == minesUncovered){
				if(allFieldsUncovered()) end();
			}
		}else{
			// Listeners still get an event; getFields turns the null list into an empty one.
			fireFieldsUncovered(null);
		}
	}
	
	/**
	 * Recursive flood fill sharing one result list passed down as points_in. Each neighbour that
	 * is neither revealed nor flagged is disabled before recursing, so no cell is visited or
	 * listed twice. A nonzero cell stops the spread unless forceNeighbours is set, as
	 * uncoverNeighbours does to open around a numbered cell.
	 */
	private List uncover(int x, int y, List points_in, boolean addxy, boolean forceNeighbours){
		List points =  points_in;
		
		if(points == null)
			points = new ArrayList();
		
		if(addxy)
			points.add(new ZalvonoPoint(x,y,minesField[x][y]));
		
		if(minesField[x][y] != 0 & !forceNeighbours){
			return points;
		}else{
			List uncoveredList = new ArrayList();
			for (int i=x-1; i<=x+1; i++){
				if(i<0 | i==width) continue;
				for (int j=y-1; j<=y+1; j++){
					if(j<0 | j==height) continue;
					if(fieldsStatus[i][j] != FIELD_DISABLED){
						ZalvonoPoint sp = new ZalvonoPoint(i,j,minesField[i][j]);
						points.add(sp);
						uncoveredList.add(sp);
						
						fieldsStatus[i][j] = FIELD_DISABLED;
					}
				}
			}
			if (uncoveredList.size() == 0){
				return points;
			}else{
				int n = uncoveredList.size();
				for(int i=0; i<n; i++){
					ZalvonoPoint element = (ZalvonoPoint)uncoveredList.get(i);
					// Only a forced reveal can reach a mine, because a zero cell has no adjacent
					// mines.
					if(element.status == MINE){
						error = true;
					}
					uncover(element.x, element.y, points, false, false);
				}
				return points;
			}
		}
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getMines() {
		return mines;
	}
	
	public int getWidth() {
		return width;
	}

	/**
	 * Can go negative: 10 mines with 12 flags gives -2.
	 */
	public int getMinesLeft() {
		return mines - minesUncovered;
	}
	
	public String getMinesLeftString(){
		return Integer.toString(getMinesLeft());
	}

	public boolean isStarted() {
		return started;
	}
	
	public boolean isEnded() {
		return ended;
	}
	
	private void fireGameStarted(){

		ZalvonoGameEvent sge = new ZalvonoGameEvent(this, null);
		

		int n = listeners.size();
		for(int i=0; i<n; i++){
			ZalvonoGameListener element = (ZalvonoGameListener) listeners.get(i);
			element.gameStarted(sge);
		}
	}
	
	/**
	 * Events carry markerErrors cells with their true values; victory needs no revealed mine and a
	 * flag count equal to the mine count, otherwise every listener gets gameLost.
	 */
	private void fireGameEnd(){
		List list = new ArrayList();
		int n = markerErrors.size();
		for (int i=0; i<n; i++){
			Point p = (Point) markerErrors.get(i);
			list.add(new ZalvonoPoint(p.x, p.y, minesField[p.x][p.y]));
		}
		ZalvonoGameEvent sge = new ZalvonoGameEvent(this, list);
		
		n = listeners.size();
		for (int i=0; i<n; i++){
			ZalvonoGameListener element = (ZalvonoGameListener)listeners.get(i);
			
			if(!error & minesUncovered == mines)
				element.gameVictory(sge);
			else
				element.gameLost(sge);
		}
	}
	
	private void fireFieldsUncovered(List list){
		ZalvonoGameEvent sge = new ZalvonoGameEvent(this, list);
		
		int n = listeners.size();
		for (int i=0; i<n; i++){
			ZalvonoGameListener element = (ZalvonoGameListener) listeners.get(i);
			element.gameFieldsUncovered(sge);
		}
	}
	
	private void fireFieldMineStatusChaneged(ZalvonoPoint point){
		List list = new ArrayList(1);
		list.add(point);
		
		ZalvonoGameEvent event = new ZalvonoGameEvent(this,list);
		
		int n = listeners.size();
		for (int i=0; i<n; i++){
			ZalvonoGameListener element = (ZalvonoGameListener) listeners.get(i);
			element.gameFieldMineStatusChanged(event);
		}
	}

	public boolean isError() {
		return error;
	}
	
	/**
	 * Returns a random zero cell as a starting hint, at most once per game, when the tip setting
	 * reads "true" (the default when unset). After 1000 unlucky draws null is returned and tipDone
	 * stays false, so a later call tries again; null also comes back when tips are off or one was
	 * already given.
	 */
	public Point getGameTip() {
		Point result = null;
		
		String doTipString = Settings.getSettings(ZalvonoFrame.SETTINGS_NAME).getProperty(ZalvonoGame.SETTINGS_TIP, "true");
		boolean doTip = Boolean.valueOf(doTipString).booleanValue();
		
		if (!tipDone && doTip) {
			int counter = 1000;
			int x = 0, y = 0;
			Random random = new Random();
			
			// random search for an empty field, limited to a number of attempts
			do {
				x = random.nextInt(width);
				y = random.nextInt(height);
				
				if (minesField[x][y] == 0) result = new Point(x,y);
				counter--;
			} while(result == null && counter > 0);
			tipDone = result != null;
		}

		return result;
	}
}
