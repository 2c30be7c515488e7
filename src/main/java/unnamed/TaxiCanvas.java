/*
 * Runs one game. A thread ticks about every 100 ms: it steers the taxi, scrolls the vehicles and
 * oil slicks held in Track's static arrays, takes energy on overlaps and repaints. Key presses
 * only set the steering that the thread applies. When energy reaches zero the loop stops, the time
 * is posted as a score, an explosion is drawn and a Back command returns to the intro form.
 */
package unnamed;

import com.siemens.mp.game.Vibrator;

import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class TaxiCanvas extends Canvas implements CommandListener {

	private static final int TIMER_DELAY = 100;
	private static final int LINE_LENGTH = 10;
	private static final int LANE_WIDTH  = 20;

	private Form form;

	private Taxi midlet;

	/**
	 * Ticks survived, shown and scored as tenths of a second.
	 */
	private int time;
	/**
	 * Current steering: LEFT, RIGHT or 0 for straight.
	 */
	private int key;
	/**
	 * Left edge of the taxi in pixels on the road.
	 */
	private int x;
	private int energy;
	private boolean ok;
	/**
	 * Ends the game loop and switches paint to the explosion.
	 */
	private boolean finished;

	private TaxiThread thread;

	private Command backCommand;

	public static class Task extends TimerTask {

		private final TaxiCanvas canvas;

		public Task(TaxiCanvas canvas) {
			this.canvas = canvas;
		}

		public void run() {
			while(!canvas.finished) {
				canvas.movePlayer();
				canvas.moveCars();
				canvas.time++;
				canvas.repaint();
				canvas.serviceRepaints();
			}
		}
	}

	public TaxiCanvas(Taxi midlet, Intro form) {
		this.midlet = midlet;
		this.form = form;
		backCommand = new Command("Back", Command.SCREEN, 1);
		setCommandListener(this);
		Taxi.fontHeight = Font.getDefaultFont().getHeight();
		// The road is a fixed 100 pixels, five lanes of 20; the strip one font high below it is
		// the status bar.
		Taxi.width = 100;
		Taxi.height = getHeight() - Taxi.fontHeight;
		// Centres the taxi; for example, an image 16 pixels wide starts at x 42.
		x = (Taxi.width - Taxi.player.getWidth()) / 2;
		// Vehicle rows are static and shared between games, so each new game resets them to their
		// start heights.
		initCars();
		energy = 100;
		thread = new TaxiThread(this);
		thread.start();
	}

	public void keyPressed(int tempKey) {
		// Pressing the opposite direction cancels steering instead of reversing it: when moving
		// right, one LEFT press goes straight and a second press goes left.
		tempKey = getGameAction(tempKey);
		if(tempKey == RIGHT) {
			if(key == LEFT)
				key = 0;
			else
				key = RIGHT;
		}
		if(tempKey == LEFT) {
			if(key == RIGHT)
				key = 0;
			else
				key = LEFT;
		}
	}

	public void keyReleased(int keyCode) {

	}

	public void paint(Graphics g) {
		if(!finished) {
			clearScreen(g);
			g.setColor(0x0000);
			// Dashes are 10 long with a 20-pixel period; the offset moves down 5 pixels per tick,
			// running from 1 to 96 over a 20-tick cycle.
			int offset = LINE_LENGTH / 2 * (time % LANE_WIDTH) + 1;
			for(int i = 1; i < 5; i++) {
				// j runs from above the top to below the bottom, so the dashes fill the road at
				// any offset.
				for(int j = -(Taxi.height / (2*LINE_LENGTH) + 1); j < 2 * (Taxi.height / (2*LINE_LENGTH) + 1); j++) {
					g.drawLine(LANE_WIDTH * i, offset + 2 * LINE_LENGTH * (j - 1), LANE_WIDTH * i, offset + 2 * LINE_LENGTH * (j - 1) + LINE_LENGTH);
				}
			}
			// slick rows are {lane, y}
			for(int i = 0; i < Track.slicks.length; i++) {
				g.drawImage(Taxi.slick, 5 + Track.slicks[i][Track.X] * LANE_WIDTH, Track.slicks[i][1], Graphics.TOP | Graphics.LEFT);
			}
			for(int i = 0; i < Track.vehicles.length; i++) {
				// A vehicle is drawn only once it is at least partly on screen.
				if(Track.vehicles[i][Track.Y] >= -Taxi.car[Track.vehicles[i][Track.TYPE]].getHeight()) {
					// Lane n is drawn at x 5 + 20n.
					g.drawImage(Taxi.car[Track.vehicles[i][Track.TYPE]], 5 + Track.vehicles[i][Track.X] * LANE_WIDTH, Track.vehicles[i][Track.Y], Graphics.TOP | Graphics.LEFT);
				}
			}
			g.drawImage(Taxi.player, x, Taxi.height - Taxi.player.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawRect(0, 0, Taxi.width - 1, Taxi.height - 1);
			g.setColor(0xffffff);
			g.fillRect(0, Taxi.height, Taxi.width, Taxi.fontHeight);
			g.setColor(0x0000);
			// Same format as the top score: 615 ticks show as 1:1.5, followed by the energy.
			int minutes = time / 600;
			int seconds = time % 600;
			String text = minutes + ":" + seconds / 10 + "." + seconds % 10 + "  E:" + energy;
			g.drawString(text, 0, Taxi.height, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(Taxi.explosion, (Taxi.width - Taxi.explosion.getWidth()) / 2, (Taxi.height - Taxi.explosion.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void clearScreen(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, Taxi.width, Taxi.height);
	}

	private void movePlayer() {
		if(key == LEFT) {
			x -= 2;
		} else if(key == RIGHT) {
			x += 2;
		}
		for(int i = 0; i < Track.slicks.length; i++) {
			int xs = 5 + Track.slicks[i][Track.X] * LANE_WIDTH;
			// Rectangle overlap between the slick and the taxi, which always sits at the bottom of
			// the road.
			if((x + Taxi.player.getWidth() > xs) && (x < xs + Taxi.slick.getWidth()) && ((Taxi.height > Track.slicks[i][1]) && (Taxi.height - Taxi.player.getHeight() < Track.slicks[i][1] + Taxi.slick.getHeight()))) {
				// Each tick on a slick pushes the taxi 2 right or 3 left at random.
				x += new Random().nextInt() > 0 ? 2 : -3;
				try {
					Vibrator.triggerVibrator(100);
				} catch (Exception ignore) {

				}
			}
		}
		// Clamping also clears the steering, so the taxi rests against the edge.
		if(x <= 0) {
			x = 1;
			key = 0;
		}
		if(x + Taxi.player.getWidth() >= Taxi.width) {
			x = Taxi.width - Taxi.player.getWidth() - 1;
			key = 0;
		}
	}

	private void moveCars() {
		for(int i = 0; i < Track.vehicles.length; i++) {
			// Vehicles fall by their speed each tick, and once below the road they restart 260
			// pixels above the top.
			Track.vehicles[i][Track.Y] += Track.vehicles[i][Track.SPEED];
			if(Track.vehicles[i][Track.Y] > Taxi.height)
				Track.vehicles[i][Track.Y] = -Track.COUNTER_LENGTH;
		}
		for(int i = 0; i < Track.slicks.length; i++) {
			// Slicks fall 3 pixels per tick and wrap the same way.
			Track.slicks[i][1] += 3;
			if(Track.slicks[i][1] > Taxi.height) {
				Track.slicks[i][1] = -Track.COUNTER_LENGTH;
			}
		}
	}

	private void checkCollision() {
		for(int i = 0; i < Track.vehicles.length; i++) {
			int xc = 5 + Track.vehicles[i][Track.X] * LANE_WIDTH;
			if((x + Taxi.player.getWidth() > xc) && (x < xc + Taxi.car[Track.vehicles[i][Track.TYPE]].getWidth()) && ((Taxi.height > Track.vehicles[i][Track.Y]) && (Taxi.height - Taxi.player.getHeight() < Track.vehicles[i][Track.Y] + Taxi.car[Track.vehicles[i][Track.TYPE]].getHeight()))) {
				// Energy drops 5 for each tick of overlap with each vehicle, so 20 ticks against
				// one car end a game that starts at 100.
				energy -= 5;
				try {
					Vibrator.triggerVibrator(100);
				} catch (Exception ignore) {
				}
				if(energy <= 0) {
					try {
						Vibrator.triggerVibrator(200);
					} catch (Exception ignore) {
					}
					// Setting finished lets the thread leave its loop after this tick.
					finished = true;
					Score.postScore(time);
					// Back is added only once the game has ended.
					addCommand(backCommand);
				}
			}
		}
	}

	private void initCars() {
		for(int i = 0; i < Track.vehicles.length; i++) {
			Track.vehicles[i][Track.Y] = Track.vehicles[i][Track.START_Y];
		}
	}

	public void commandAction(Command cmd, Displayable display) {
		if(cmd.equals(backCommand)) {
			midlet.display.setCurrent(form);
		}
	}

	public static class TaxiThread extends Thread {

		private final TaxiCanvas canvas;

		public TaxiThread(TaxiCanvas canvas) {
			this.canvas = canvas;
		}

		public void run() {
			while(!canvas.finished) {
				// The tick's work time is subtracted from the sleep, so ticks start about every
				// 100 ms; a tick that runs longer skips the sleep.
				long timer = System.currentTimeMillis();
				canvas.movePlayer();
				canvas.moveCars();
				canvas.checkCollision();
				canvas.time++;
				canvas.repaint();
				// serviceRepaints waits for paint to finish, so each frame is drawn before the
				// next move.
				canvas.serviceRepaints();
				timer = System.currentTimeMillis() - timer;
				try {
					if(timer < TIMER_DELAY) {
						Thread.sleep(TIMER_DELAY - timer);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
