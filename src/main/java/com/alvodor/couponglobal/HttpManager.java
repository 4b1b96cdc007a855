/*
 * Builds the final URL from the package, opens one HttpURLConnection, writes a form body only for
 * POST, reads the whole response as UTF-8 lines, and disconnects in every case. The caller gets
 * the body text or null, with no status or headers.
 */
package com.alvodor.couponglobal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a RequestPackage: GET puts the parameters in the query string, POST sends them as a form.
 */
public class HttpManager {

    /**
     * Returns the response body as text, or null when the request fails.
     */
    public static String getData(RequestPackage p) {
        String uri = p.getUri();
        String params = p.getEncodedParams();
        // getMethod and getEncodedParams must not be null. Example: "/deals?x=1" with params "y=2"
        // becomes "/deals?x=1&y=2"; without a "?" the joiner is "?".
        if (p.getMethod().equals("GET") && params.length() > 0) {
            uri += (uri.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(uri).openConnection();
            con.setRequestMethod(p.getMethod());
            // Methods other than GET and POST send no parameters at all.
            if (p.getMethod().equals("POST")) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                writer.write(params);
                writer.flush();
                writer.close();
            }
            // For a status of 400 or above, getInputStream throws, which ends in the catch and
            // returns null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with a newline, and a
                // non-empty body always ends with one.
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
