/*
 * Shows the title screen with the intro image and credits, and handles its four commands. Play
 * builds a new game canvas. Top score and Help show alerts that return to this form when
 * dismissed. Exit ends the MIDlet. The image and the best score are read from static fields of the
 * MIDlet and score classes.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Intro extends Form implements CommandListener {

	private Taxi midlet;

	private Command playCommand;
	private Command topCommand;
	private Command helpCommand;
	private Command exitCommand;

	public Intro(Taxi midlet) {
		super("Taxi Race");
		this.midlet = midlet;

		// The MIDlet loads its images before it builds this form, so the intro image is already
		// set here.
		append(Taxi.intro);
		append(new StringItem(null, "(c)2001, Northwind Games\n\nDeveloped by Lakeside Studio"));

		playCommand = new Command("Play", Command.SCREEN, 1);
		topCommand = new Command("Top score", Command.SCREEN, 2);
		helpCommand = new Command("Help", Command.SCREEN, 3);
		exitCommand = new Command("Exit", Command.EXIT, 1);

		addCommand(playCommand);
		addCommand(topCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if(command.equals(playCommand)) {
			// Each Play creates a fresh canvas, and its constructor starts the game thread at
			// once; the canvas keeps this form so its Back command can return here.
			TaxiCanvas taxiCanvas = new TaxiCanvas(midlet, this);
			midlet.display.setCurrent(taxiCanvas);
		} else if(command.equals(topCommand)) {
			// The score counts game ticks of about a tenth of a second; for example 1234 gives
			// minutes 2 and remainder 34, shown as 2:3.4, with whole seconds not zero-padded.
			int minutes = Score.score / 600;
			int seconds = Score.score % 600;
			String text = "Top score: " + minutes + ":" + seconds / 10 + "." + seconds % 10;
			Alert alert = new Alert("Top score", text, null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			// Passing this form as the next screen brings the user back here once the alert, which
			// never times out, is dismissed.
			midlet.display.setCurrent(alert, this);
		} else if(command.equals(helpCommand)) {
			StringBuffer text = new StringBuffer();
			// The locale property may be null, so it is checked first; any locale starting with de
			// gets the German text and every other one, including null, gets English.
			String language = System.getProperty("microedition.locale");
			if(language != null && language.startsWith("de")) {
				text.append("Mit der Navigationstaste (links und rechts) steuern Sie Ihr Taxi. Versuchen Sie in dem ");
				text.append("Verkehrschaos unbeschädigt die anderen Fahrzeuge zu überholen. Achten Sie auf  Ölflecken, da ");
				text.append("Sie diese ganz schön ins schleudern bringen können.");
			} else { // fallback for all other languages, in this case English
				text.append("With navigation keys (left and right) you drive the taxi. Try to avoid ");
				text.append("the traffic on the road. If you drive over the oil spot ");
				text.append("you will be thrown away.");
			}
			Alert alert = new Alert("Help", text.toString(), null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(alert, this);
		} else if(command.equals(exitCommand)) {
			midlet.exit();
		}
	}
}
