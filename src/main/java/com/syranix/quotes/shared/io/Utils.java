package com.syranix.quotes.shared.io;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * General purpose HTTP utilities for data refresh handlers.
 */
public class Utils {
    private static final String TAG = "io.Utils";

    private String mUserAgent;

    /**
     * Create a new JSON HTTP helper object.
     */
    public Utils(Context context) {
        // Built once per helper so every request sends the same User-Agent.
        mUserAgent = buildUserAgent(context);
    }

    /**
     * Issue an HTTP GET request and use the given handler to parse the JSON
     * response body.
     */
    public Object executeGet(String url, JSONHandler handler)
            throws IOException {
        // Opens a plain connection, fails on any non-2xx status, then hands the body reader to the
        // handler.
        Log.v(TAG, "Requesting URL: " + url);
        URL requestUrl = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) requestUrl.openConnection();
        huc.setRequestProperty("User-Agent", mUserAgent);
        huc.connect();

        try {
            // Must run before getInputStream so error responses become a HandlerException carrying
            // the error body.
            throwErrors(huc);

            return handler.parse(new InputStreamReader(huc.getInputStream()));
        } finally {
            huc.disconnect();
        }
    }
    
    /**
     * Returns the Location header of a 301 response, or an empty string for any other status or
     * any failure.
     */
    public String getTheRedirectUrl(String url) {
        String redirectUrl = "";
        DefaultHttpClient client = new DefaultHttpClient();
        // Redirects are turned off so the 301 itself is returned and its Location can be read.
        HttpClientParams.setRedirecting(client.getParams(), false);
        HttpResponse response;
        try {
            HttpGet httpGet = new HttpGet(url);
            response = client.execute(httpGet);
            if (response.getStatusLine() != null
                    && response.getStatusLine().getStatusCode() != HttpStatus.SC_MOVED_PERMANENTLY) {
                redirectUrl = "";
            } else {
                // A 301 without a Location header throws NullPointerException here, which is
                // caught below and yields an empty string.
                redirectUrl = response.getFirstHeader("Location").getValue();
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "IllegalArgumentException: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.w(TAG, "NullPointerException: " + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.w(TAG, "ClientProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, "IOException: " + e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return redirectUrl;
    }

    /**
     * Throw exceptions if response was 404, error, or otherwise invalid.
     */
    private void throwErrors(HttpURLConnection connection)
            throws IOException {
        int code = connection.getResponseCode();

        // Only 2xx codes pass; a 304 or 404 both throw.
        if (code < 200 || code >= 300) {
            String message = null;

            // Use the raw error body as the message, if it can be read.
            try {
                // Failures reading the error body are swallowed so the status code still gets
                // reported; a reply without a body has no error stream to read.
                InputStream errorStream = connection.getErrorStream();
                String content = errorStream == null ? null : readInputStream(errorStream);
                Log.v(TAG, "Error content: " + content);                
                message = content;
            } catch (IOException e) {
            } catch (JsonSyntaxException e) {
            }

            // Compose error message from the pieces available.
            String text = "Error response " + code + " "
                    + connection.getResponseMessage() + (message == null ? "" : ": " + message)
                    + " for " + connection.getURL();

            throw new HandlerException(text);
        }
    }

    /**
     * Read all available characters from the given {@link InputStream} and
     * return them as a single {@link String}.
     */
    private static String readInputStream(InputStream input) throws IOException {
        // Line breaks are dropped, so "a\nb" comes back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        return result.toString();
    }

    /**
     * Build the HTTP User-Agent string for this app version.
     */
    private static String buildUserAgent(Context context) {
        String versionName = "unknown";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to "unknown" and 0 when the package can't be found, e.g. "com.app/unknown (0)
        // (gzip)".
        return context.getPackageName() + "/" + versionName + " (" + versionCode + ") " + "(gzip)";
    }

}
