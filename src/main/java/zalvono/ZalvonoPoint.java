package zalvono;

import java.awt.Point;

/**
 * A field of the board with its status: the count of neighbouring mines, ZalvonoGame.MINE, or
 * Integer.MIN_VALUE for a removed flag.
 */
public class ZalvonoPoint extends Point {
	
	/**
	 * Public and mutable. Equality and hashCode come from Point, so they ignore status.
	 */
	public int status;
	
	public ZalvonoPoint(int x, int y, int status) {
		super(x, y);
		this.status = status;
	}
}
