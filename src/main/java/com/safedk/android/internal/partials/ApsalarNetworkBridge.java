/*
 * Wraps two connection calls for the "com.apsalar.sdk" tag, and both share the static
 * NetworkBridge.a table. urlConnectionGetInputStream passes the URL, the response stream and the
 * headers to CreativeInfoManager.a and returns what that call gives back. When the result is an
 * f_2 and the connection is HTTP, it stores the result in NetworkBridge.a under that connection.
 * httpUrlConnectionDisconnect later removes that entry and calls its a(), then disconnects, so the
 * entry only exists if the get call ran first.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f_2;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class ApsalarNetworkBridge {

    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("ApsalarNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ApsalarNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + url);
        // Headers are read before getInputStream, so an HTTP error status (400 and up) makes
        // getInputStream throw before anything is stored.
        Map<String, List<String>> pHeaders = urlConnection.getHeaderFields();
        InputStream is = CreativeInfoManager.a("com.apsalar.sdk",
                url, urlConnection.getInputStream(), pHeaders);

        if (urlConnection instanceof HttpURLConnection && is instanceof f_2) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection +
                    " and stream: " + is);
            NetworkBridge.a.put((HttpURLConnection) urlConnection, (f_2) is);
            ((f_2) is).a((HttpURLConnection) urlConnection);
        }

        return is;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection httpUrlConnection) {
        Logger.d("ApsalarNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ApsalarNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        // Any failure in the lookup or in a() is swallowed, so disconnect below always runs.
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            f_2 inputStream = NetworkBridge.a.remove(httpUrlConnection);
            if (null != inputStream) {
                inputStream.a();
            }
        } catch (Throwable th) {
        }

        httpUrlConnection.disconnect();
    }
}
