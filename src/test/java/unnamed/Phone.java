/*
 * Starts the game in a MicroEmulator without a screen, once per JVM, and gives tests a way to act
 * like a player on it. The static started flag, guarded by the synchronized start, keeps the
 * emulator from booting twice; later calls only wait for the Intro form again. Commands are looked
 * up by label on the current screen and fired through the display. waitFor polls any condition for
 * up to ten seconds. get and set reach private fields by reflection.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game once per test JVM the way the phone does, in MicroEmulator without a screen,
 * and works its screen as a player does.
 */
public class Phone {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if(!started) {
			// Keeps the record store in memory and loads the game with the system class loader, so
			// the static fields the tests change are the ones the game reads.
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Taxi"});
			started = true;
		}
		// Runs on every call, so each test begins only once the Intro form is current.
		waitFor("the Intro form", () -> current() instanceof Intro);
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public static Command command(String label) {
		for(Object ui : display().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if(command.getLabel().equals(label))
				return command;
		}
		// Null when no label matches, so choose first waits for the command to exist.
		return null;
	}

	/** Chooses a command of the current screen, as the soft keys do. */
	public static void choose(String label) throws Exception {
		waitFor("the command " + label, () -> command(label) != null);
		// The command is looked up again and fired at the current screen, as a soft key would do.
		display().commandAction(command(label), current());
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		// A deadline of ten seconds, polled every 2 ms; exceptions thrown by the condition end the
		// wait at once.
		long end = System.currentTimeMillis() + 10000;
		while(!condition.holds()) {
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(2);
		}
	}

	public static Object get(Object object, String name) throws Exception {
		return field(object, name).get(object);
	}

	public static void set(Object object, String name, Object value) throws Exception {
		field(object, name).set(object, value);
	}

	private static Field field(Object object, String name) throws Exception {
		// Looks only at the fields declared by the object's own class, not at those of
		// superclasses.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
