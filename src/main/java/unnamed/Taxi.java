/*
 * MIDlet entry point that loads every game image into static fields and then shows the intro form.
 * The images, the road size and the font height are static, so the form and the game canvas read
 * them directly. The canvas sets the size fields when a game starts. The car constants index the
 * car image array.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Taxi extends MIDlet {

    public static final int SMALL_CAR = 0;
	public static final int LARGE_CAR = 1;
	public static final int SPORT_CAR = 2;
	public static final int TRUCK = 3;

	public Display display;

	public static int width;
	public static int height;
	public static int fontHeight;

	public static Image intro;
	public static Image player;
	public static Image[] car = new Image[4];
	public static Image slick;
	public static Image explosion;

	public void startApp() {
		// A resume after a pause goes on with the screen that was shown.
		if(display != null)
			return;
		// Images must load before Intro is built, because its constructor appends the intro image.
		loadImages();
		Intro intro = new Intro(this);
		display = Display.getDisplay(this);
		display.setCurrent(intro);
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	/**
	 * Called by the Exit command; notifyDestroyed tells the platform the MIDlet has ended.
	 */
	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}

	private void loadImages() {
		// If one image fails to load, the loading stops there and every later image stays null.
		try {
			intro = Image.createImage("/taxi.png");
			player = Image.createImage("/player.png");
			car[SMALL_CAR] = Image.createImage("/small.png");
			car[LARGE_CAR] = Image.createImage("/large.png");
			car[SPORT_CAR] = Image.createImage("/sport.png");
			car[TRUCK] = Image.createImage("/truck.png");
			slick = Image.createImage("/slick.png");
			explosion = Image.createImage("/explosion.png");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
