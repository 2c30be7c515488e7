package unnamed;

/**
 * Road layout: vehicle rows are {lane, start y, y, type, speed},
 * oil slick rows are {lane, y}.
 */
public class Track {

	/**
	 * Column indices into vehicle rows. Lane X maps to pixel 5 + X * 20.
	 */
	public static final int X = 0;
	public static final int START_Y = 1;
	public static final int Y = 2;
	public static final int TYPE = 3;
	public static final int SPEED = 4;

	public static int[][] vehicles = {
		{0, -250, 0, 2, 1},
		{0, -120, 0, 2, 1},
		{0,  -60, 0, 2, 1},
		{1, -250, 0, 1, 2},
		{1, -155, 0, 1, 2},
		{1,  -95, 0, 1, 2},
		{2, -200, 0, 0, 2},
		{2,  -80, 0, 0, 2},
		{2,  -35, 0, 0, 2},
		{3, -250, 0, 3, 3},
		{3, -150, 0, 3, 3},
		{4, -200, 0, 3, 3},
		{4,  -50, 0, 3, 3},
	};

	public static int[][] slicks = {
		{2, 0},
		{0,-170},
		{4,-100},
		{2,-150},
		{3, -90},
		{1,-100},
	};

	public static final int COUNTER_LENGTH = 260; // objects leaving the screen restart at this distance above it
}
