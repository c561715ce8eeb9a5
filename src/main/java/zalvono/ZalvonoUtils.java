package zalvono;

import java.util.Random;

/**
 * Builds mine fields: -1 marks a mine, any other value is the number of mines around it (0-8).
 */
class ZalvonoUtils {

	/* makes an exception if point is invalid */
	private static final int[] testMineField(int[][] mineField, int x, int y){
		int width = mineField.length;
		if (width == 0)
			throw new IllegalArgumentException("Illegal size of mine field");
		int height = mineField[0].length;
		if (height == 0)
			throw new IllegalArgumentException("Illegal size of mine field");
		
		if(x < 0 || y < 0 || x >= width || y >= height)
			throw new IllegalArgumentException("The point is not on the mine field");
		
		return new int[]{width,height};
	}
	
	/**
	 * This method returns mine field with count of mines around every no-mine field.
	 * @param width width
	 * @param height height
	 * @param countMines count of mines
	 * @return mine field
	 */
	public static final int[][] generateManeField(int width, int height, int countMines){
		// Needs at least one free field, otherwise the placement loop below would never end.
		if((width<=0)||(height<=0)||(width*height <= countMines)||(countMines <= 0))
			throw new IllegalArgumentException("Illegal parameters to create mine field!");
		
		int[][] mineField = new int[width][height];
		Random random = new Random();
		for(int i=0; i<countMines; i++){
			int x,y;
			// Rejection sampling: it draws again until it hits a free field, so there are exactly
			// countMines mines.
			do{
				x = random.nextInt(width);
				y = random.nextInt(height);
			}while(mineField[x][y] == ZalvonoGame.MINE);
			mineField[x][y] = ZalvonoGame.MINE;
		}
		
		// Counting runs only after all mines are placed, so every neighbour count is final.
		describeFieldsAtMineField(mineField);
		
		return mineField;
		
	}
	
	/*
	 * describes every field how many mines are around, 
	 * 
	 * loops all fields,  calls "count"
	 */
	private static void describeFieldsAtMineField(int[][] mineField){
		for (int x=0; x<mineField.length; x++){
			for (int y=0; y<mineField[x].length; y++){
				mineField[x][y] = count(x, y, mineField);
			}
		}
	}
	
	/*
	 * counts mines around some field
	 */
	private static final int count(int x, int y, int[][] mineField){
		int[] wh = testMineField(mineField,x,y);
		int width = wh[0];
		int height = wh[1];

		if(mineField[x][y] == ZalvonoGame.MINE)
			return ZalvonoGame.MINE;
		
		int count = 0;
		
		for (int i=x-1; i<=x+1; i++){
			// Edge check: i only goes from x-1 to x+1, so == width is enough for the upper bound.
			if (i<0 | i == width) continue;
			for (int j=y-1; j<=y+1; j++){
				if (j<0 | j == height) continue;
				if(mineField[i][j] == ZalvonoGame.MINE)
					count ++;
			}
		}
		
		return count;
	}
}
