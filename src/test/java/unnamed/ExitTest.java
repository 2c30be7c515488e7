package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** In a JVM of its own, since Exit ends the game. */
public class ExitTest {

	@Test
	public void exitEndsTheGameAndTheLauncherTakesOver() throws Exception {
		Phone.start();
		Phone.choose("Exit");
		Phone.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
