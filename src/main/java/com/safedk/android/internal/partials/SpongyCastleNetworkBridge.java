/*
 * Replaces connection calls for the "org.spongycastle" tag. urlConnectionGetInputStream passes the
 * URL, the response stream and the headers to CreativeInfoManager.a and returns its result. When
 * that result is an f_2 on an HTTP connection, it is recorded in the shared NetworkBridge.a table
 * keyed by the connection. httpUrlConnectionGetResponseCode reads the status code, and only for
 * 2xx also opens the input stream and passes it to the same call, while the caller still gets the
 * plain code.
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

/**
 * This class holds replacement for network bridge methods for HttpURLConnection
 */

public class SpongyCastleNetworkBridge {

    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("SpongyCastleNetwork|" + "SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SpongyCastleNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " +url);
        Map<String, List<String>> pHeaders = urlConnection.getHeaderFields();
        InputStream is = CreativeInfoManager.a("org.spongycastle", url, urlConnection.getInputStream(), pHeaders);

        if(urlConnection instanceof HttpURLConnection && is instanceof f_2) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
            NetworkBridge.a.put((HttpURLConnection)urlConnection, (f_2) is);
            ((f_2) is).a((HttpURLConnection)urlConnection);
        }

        return is;
    }


    public static int httpUrlConnectionGetResponseCode(HttpURLConnection httpUrlConnection) throws IOException {
        Logger.d("SpongyCastleNetwork|" + "SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SpongyCastleNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        int code = httpUrlConnection.getResponseCode();
        // Example: 204 passes this 200 to 299 check and is reported; 304 and 404 skip it, so
        // getInputStream, which throws for 400 and up, is not reached for error codes.
        if (code >= 200 && code < 300) {
            String url = httpUrlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" +url);
            // The stream returned here is dropped and not put in NetworkBridge.a, unlike in
            // urlConnectionGetInputStream.
            CreativeInfoManager.a("org.spongycastle", url, httpUrlConnection.getInputStream(),httpUrlConnection.getHeaderFields());
        }

        return code;
    }




}
