package callaTro;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class AboutBox {

	private static String copyright = "(C) Acme Apps\n";

	private AboutBox() {}

	public static void showAbout(Display display, String message) {

		Image image = null;

		String name;
		if (display.numColors() > 2) {
			name = display.isColor() ? "/icons/notepad-8.png" : "/icons/notepad-2.png";
		} else {
			name = "/icons/notepad-1.png";
		}

		// If the icon fails to load, the alert is built with a null image and still appears, just
		// without an icon.
		try {
			image = Image.createImage(name);
		} catch (IOException e) {

		}

		Alert alert = new Alert("About", copyright+message, image, AlertType.INFO);
		alert.setTimeout(2000);
		display.setCurrent(alert);
	}
}
