/*
 * Serves message texts by key from messages.properties, loaded once when the class initializes;
 * unknown keys come back as ???key???.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.message;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

public final class Messages {
	private Messages() {};

	private static Properties properties = new Properties();
	
	static {
		try {
			properties.load(Messages.class.getResourceAsStream("messages.properties"));
		} catch (IOException ex) {
			// A failed load only prints the trace, so every lookup then returns the marker.
			ex.printStackTrace();
		}
	}
	
	public static String getString(String key) {
		String text;
		try {
			text = properties.getProperty(key, "???" + key + "???");
		} catch (Exception ex) {
			text = "???" + key + "???";
		}
		return text;
	}

	public static String getString(String key, Object... params) {
		String text;
		try {
			// A missing key makes format throw, which falls through to the marker.
			text = MessageFormat.format(properties.getProperty(key), params);
		} catch (Exception ex) {
			text = "???" + key + "???";
		}
		return text;
	}

}
