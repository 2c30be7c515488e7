/*
 * Plays the game through Phone in one shared emulator, so every test leaves the screen at the
 * Intro form for the next one. Tests change the game's static Track arrays and the canvas's
 * private fields by reflection to put cars and oil slicks where they need them. tick waits for the
 * canvas's time field to change, which lets a test step in time with the game clock. The canvas
 * field marks a race in progress, and endRace then crashes it and goes Back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.choose;
import static unnamed.Phone.command;
import static unnamed.Phone.current;
import static unnamed.Phone.get;
import static unnamed.Phone.set;
import static unnamed.Phone.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TaxiTest {

	/**
	 * Non-null only while a race runs; tests that leave the race themselves set it back to null.
	 */
	private TaxiCanvas canvas;

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@After
	public void endRace() throws Exception {
		// Crashes the taxi first, because the Back command is checked in the crash test to be
		// absent while the race runs.
		if(canvas != null) {
			crash();
			choose("Back");
			canvas = null;
		}
	}

	@Test
	public void startShowsTheTitleFormWithItsCommands() throws Exception {
		Intro intro = (Intro) current();
		assertEquals("Taxi Race", intro.getTitle());
		assertSame(Taxi.intro, ((ImageItem) intro.get(0)).getImage());
		assertTrue(((StringItem) intro.get(1)).getText().contains("Northwind Games"));
		for(String label : new String[] {"Play", "Top score", "Help", "Exit"})
			assertNotNull(label, command(label));
	}

	@Test
	public void playStartsARaceWithNewTrafficAndARunningClock() throws Exception {
		// Moves every vehicle down first, so the assertion below shows that Play puts them back
		// above the road.
		for(int[] vehicle : Track.vehicles)
			vehicle[Track.Y] = 100;
		play();
		for(int[] vehicle : Track.vehicles)
			assertTrue("vehicles start above the road", vehicle[Track.Y] < 0);
		int y = Track.vehicles[0][Track.Y];
		int time = (Integer) get(canvas, "time");
		waitFor("the clock", () -> (Integer) get(canvas, "time") > time + 2);
		assertTrue("cars move down", Track.vehicles[0][Track.Y] > y);
		Image player = Taxi.player;
		// A pause and resume must keep the running canvas and not load the images again.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		tick();
		assertSame("a resume goes on with the race", canvas, current());
		assertSame("images load once", player, Taxi.player);
	}

	@Test
	public void keysSteerAndTheWallsStopTheTaxi() throws Exception {
		play();
		int start = x();
		press(Canvas.RIGHT);
		waitFor("the taxi to move right", () -> x() > start + 4);
		assertStopsOn(Canvas.LEFT);
		press(Canvas.LEFT);
		int left = x();
		waitFor("the taxi to move left", () -> x() < left - 4);
		assertStopsOn(Canvas.RIGHT);
		// The right stop leaves one pixel by the wall; for a player image 18 wide this gives 81.
		int right = 100 - Taxi.player.getWidth() - 1;
		press(Canvas.RIGHT);
		waitFor("the right wall", () -> x() == right);
		assertStaysAt(right, "the right wall stops the taxi");
		press(Canvas.LEFT);
		waitFor("the left wall", () -> x() == 1);
		assertStaysAt(1, "the left wall stops the taxi");
	}

	@Test
	public void anOilSlickThrowsTheTaxiSideways() throws Exception {
		play();
		int start = x();
		tick();
		// Slicks were put off the road by play, so with no key pressed the taxi must not move.
		assertEquals("no slick, no key: the taxi stays", start, x());
		Track.slicks[0][Track.X] = 2;
		// Puts the slick on the row of the taxi's top edge, the same row that putCarOnTaxi uses
		// for a car.
		Track.slicks[0][1] = Taxi.height - Taxi.player.getHeight();
		waitFor("the slick to push the taxi", () -> x() != start);
	}

	@Test
	public void aCrashCostsEnergyUntilTheRaceEndsAndBackShowsTheForm() throws Exception {
		Intro intro = (Intro) current();
		play();
		// No Back command during the race; it is checked again after the crash.
		assertNull(command("Back"));
		putCarOnTaxi();
		waitFor("energy to drop", () -> energy() < 100);
		assertTrue("the race goes on while energy lasts", !finished());
		crash();
		assertTrue(energy() <= 0);
		choose("Back");
		waitFor("the form", () -> current() == intro);
		// The race is already over, so endRace must not crash and go Back a second time.
		canvas = null;
	}

	@Test
	public void topScoreKeepsTheLongestRaceInTheRecordStore() throws Exception {
		race(754);
		// The time 754 shows as 1:15.4, one minute and 15.4 seconds.
		assertEquals("Top score: 1:15.4", alert("Top score"));
		assertEquals(754, storedScore());
		race(200);
		// A shorter race of 200 leaves both the alert and the stored record at 754.
		assertEquals("Top score: 1:15.4", alert("Top score"));
		assertEquals(754, storedScore());
	}

	@Test
	public void helpIsGermanOnlyForAGermanLocale() throws Exception {
		String locale = System.getProperty("microedition.locale");
		try {
			System.clearProperty("microedition.locale");
			assertTrue(alert("Help").startsWith("With navigation keys"));
			System.setProperty("microedition.locale", "de-DE");
			assertTrue(alert("Help").startsWith("Mit der Navigationstaste"));
		} finally {
			if(locale != null)
				System.setProperty("microedition.locale", locale);
		}
	}

	private void play() throws Exception {
		choose("Play");
		// play waits for the canvas because choose only fires the command.
		waitFor("the race", () -> current() instanceof TaxiCanvas);
		canvas = (TaxiCanvas) current();
		// Keeps the slicks off the road, so that only the test puts one under the taxi.
		for(int[] slick : Track.slicks)
			slick[1] = -2000;
	}

	/** Runs a race that crashes at the given time. */
	private void race(int time) throws Exception {
		play();
		// Waits for a tick so that the energy and time set below are not overwritten before the
		// next tick.
		tick();
		// Right after a tick, so that the next tick posts this time.
		set(canvas, "energy", 5);
		putCarOnTaxi();
		set(canvas, "time", time);
		// Crashing with only 5 energy left makes the next tick end the race and post the time set
		// above.
		endRace();
	}

	private void crash() throws Exception {
		// Places the car again on every poll, since the traffic moves down between ticks.
		waitFor("the crash", () -> {
			putCarOnTaxi();
			return finished();
		});
	}

	private void putCarOnTaxi() throws Exception {
		// Turns the taxi's x into an index from 0 to 4 in 20-pixel steps; x = 47 gives (47 - 5) /
		// 20 = 2.1, rounded to 2.
		Track.vehicles[0][Track.X] = Math.max(0, Math.min(4, Math.round((x() - 5) / 20f)));
		Track.vehicles[0][Track.Y] = Taxi.height - Taxi.player.getHeight();
	}

	private String alert(String label) throws Exception {
		choose(label);
		waitFor("the alert", () -> current() instanceof Alert);
		Alert alert = (Alert) current();
		String text = alert.getString();
		choose("OK");
		waitFor("the form", () -> current() instanceof Intro);
		return text;
	}

	private int storedScore() throws Exception {
		RecordStore store = RecordStore.openRecordStore(Score.DB, false);
		try {
			// Only one record may exist, so a better score must replace the old one and not be
			// added.
			assertEquals(1, store.getNumRecords());
			byte[] bytes = store.enumerateRecords(null, null, false).nextRecord();
			// The score is read as the first int of the record.
			return new DataInputStream(new ByteArrayInputStream(bytes)).readInt();
		} finally {
			store.closeRecordStore();
		}
	}

	private void assertStopsOn(int action) throws Exception {
		press(action);
		// One tick lets the opposite key take effect before the position is read.
		tick();
		assertStaysAt(x(), "the opposite key stops the taxi");
	}

	private void assertStaysAt(int x, String why) throws Exception {
		// Two ticks give the taxi time to move if it still could.
		tick();
		tick();
		assertEquals(why, x, x());
	}

	private void press(int action) {
		// Sends the device key code that the canvas maps to the game action.
		Phone.display().keyPressed(canvas.getKeyCode(action));
	}

	/** Waits until the race clock has ticked once more. */
	private void tick() throws Exception {
		int time = (Integer) get(canvas, "time");
		waitFor("a tick", () -> (Integer) get(canvas, "time") != time);
	}

	private int x() throws Exception {
		return (Integer) get(canvas, "x");
	}

	private int energy() throws Exception {
		return (Integer) get(canvas, "energy");
	}

	private boolean finished() throws Exception {
		return (Boolean) get(canvas, "finished");
	}
}
