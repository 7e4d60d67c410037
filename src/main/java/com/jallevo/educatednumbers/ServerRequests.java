/*
 * Every request goes through request, which swaps in the configured server, posts or gets, reports
 * the status and reads the whole body; postJson parses that body as a JSON object.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * All HTTP of the app. The "serverUrl" setting, when set, replaces the scheme and host of the URL.
 */
public class ServerRequests {

    /**
     * Posts the data (a GET when it is null) and returns the answer, or null when the request
     * fails. The status is reported either way.
     */
    public static String request(Context context, String url, String data) {
        String server = CommonUtils.getPreferences(context).getString("serverUrl", null);
        if (server != null)
            url = url.replaceFirst("^\\w+://[^/]+", server);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and reading, so a dead server fails instead of
            // hanging.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (data != null) {
                // setDoOutput makes HttpURLConnection send a POST, with the body in UTF-8.
                connection.setDoOutput(true);
                connection.getOutputStream().write(data.getBytes("UTF-8"));
            }
            CommonUtils.reportStatus(connection.getResponseCode(), url, connection.getResponseMessage());
            // Any status but 200 returns null, after the status was reported above.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            // The \A delimiter makes next() return the whole stream; an empty body gives "" rather
            // than null.
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            CommonUtils.reportStatus(-1, url, e.toString());
            return null;
        }
    }

    public static JSONObject postJson(Context context, String url, String data) {
        String answer = request(context, url, data);
        try {
            // Null means the request failed; a body that isn't a JSON object is logged and also
            // gives null.
            return answer == null ? null : new JSONObject(answer);
        } catch (JSONException e) {
            CommonUtils.logError("ServerRequests", e.toString());
            return null;
        }
    }
}
