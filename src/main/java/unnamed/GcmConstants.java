/*
 * Keeps fixed GCM settings in one place and offers a helper that passes a text message on to the
 * app's receivers.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class to store GCM configuration.
 */
public final class GcmConstants {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String tag = "GCMDemo";
	static final String serverUrl = "http://10.2.5.127:8081/GCMServerApplication";

	static final String displayMessageAction = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	static final String extraMessage = "message";

 
	/**
	 * Receivers registered for displayMessageAction read the text back from the extra named by
	 * extraMessage.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(displayMessageAction);
		intent.putExtra(extraMessage, message);
		context.sendBroadcast(intent);
	}
}
