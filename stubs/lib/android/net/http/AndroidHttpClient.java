/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android 15 jar used as the host
 * here no longer has. Hands the work on to Apache HttpClient 4.5's DefaultHttpClient.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		return client;
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}
