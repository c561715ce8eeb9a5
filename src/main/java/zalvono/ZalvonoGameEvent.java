package zalvono;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * Carries the fields that changed, as ZalvonoPoint objects.
 */
public class ZalvonoGameEvent extends EventObject {
	
	private static final List EMPTY_LIST = new ArrayList(0);
	
	private List pointsList = null;
	
	public ZalvonoGameEvent(ZalvonoGame source, List list) {
		super(source);
		pointsList = list;
	}
	
	public ZalvonoGame getGame(){
		return (ZalvonoGame) getSource();
	}
	
	/**
	 * Listeners get a read-only view; a null list is shown as empty.
	 */
	public List getFields(){
		return Collections.unmodifiableList(
				pointsList == null ? EMPTY_LIST : pointsList);
	}
	
	/**
	 * returns true if Point contains mine
	 * @param point
	 * @return if Point contains mine
	 */
	public boolean isPointMine(Point point){
		// Throws ClassCastException for a plain Point that is not a ZalvonoPoint.
		if(((ZalvonoPoint)point).status == ZalvonoGame.MINE)
			return true;
		else return false;
	}
	
	/**
	 * returns true if <b><i>point</i></b> is cleared (without disabled flag)
	 * @param point
	 * @return
	 */
	public boolean isPointCleared(Point point){
		// Integer.MIN_VALUE is the status sent when a flag is removed.
		if(((ZalvonoPoint)point).status == Integer.MIN_VALUE)
			return true;
		else return false;
	}
	
	/**
	 * returns value of field status
	 * @param point coordinates
	 * @return 1-8, -1 - mine, Integer.MIN_VALUE - point is cleared
	 */
	public int getMinesCount(Point point){
		return ((ZalvonoPoint)point).status;
	}
	
}
