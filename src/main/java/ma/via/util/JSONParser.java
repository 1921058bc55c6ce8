/*
 * The app's single HTTP helper. makeHttpRequest encodes the parameters, sends them either in the
 * query or in the body depending on the method, reads the whole reply and parses it as one JSON
 * object.
 */
package ma.via.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Talks to the agenda web service: sends the parameters and parses the JSON reply.
 */
public class JSONParser {

	/**
	 * GET puts the parameters in the query, POST sends them as a form. A failed request or a reply
	 * that is not JSON gives an empty object.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// Pairs are joined with '&' and each side is URL-encoded as UTF-8, so a value "a
				// b" is sent as a+b.
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// Any method other than exactly "POST" is treated as GET. With no parameters the URL
			// gets no '?'.
			boolean post = method.equals("POST");
			if (!post && query.length() > 0)
				url += "?" + query;
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until the end of the stream and decodes all bytes as UTF-8
			// in one go, so a multi-byte character split across two chunks stays whole.
			for (int n; (n = in.read(buffer)) != -1;)
				reply.write(buffer, 0, n);
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", "Request to " + url + " failed: " + e);
			return new JSONObject();
		}
	}
}
