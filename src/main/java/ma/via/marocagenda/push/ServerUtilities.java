/*
 * Reports the device's GCM registration id to the agenda server. register and unregister both go
 * through post, which builds a form holding the id and the action, sends it to SERVER_URL and logs
 * the JSON reply.
 */
package ma.via.marocagenda.push;

import static ma.via.marocagenda.push.CommonUtilities.SERVER_URL;
import static ma.via.marocagenda.push.CommonUtilities.TAG;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ma.via.util.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the app's server about this device's GCM registration.
 */
public final class ServerUtilities {

	/** Posts the registration id to the server. */
	public static void register(Context context, String regId) {
		post(regId, "register");
	}

	/** Asks the server to drop the registration id. */
	public static void unregister(Context context, String regId) {
		post(regId, "unregister");
	}

	private static void post(String regId, String action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("action", action));
		// The request blocks the calling thread. A failure is seen only in this log line, as the
		// empty object that JSONParser returns.
		Log.i(TAG, action + " " + regId + ": " + new JSONParser().makeHttpRequest(SERVER_URL, "POST", params));
	}
}
