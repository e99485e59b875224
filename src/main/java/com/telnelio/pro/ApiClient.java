package com.telnelio.pro;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Talks to the company's portal API. Every call blocks, so callers run it off the main thread.
 */
public class ApiClient {

    /**
     * The API's base URL; each endpoint name is appended to it. The default is the portal API
     * stand-in (stubs/portal_api.py) on this machine.
     */
    public static String BASE_URL = "http://localhost:8765/";

    private static final int TIMEOUT_MS = 15000;

    public static JSONObject get(String endpoint) throws Exception {
        return request("GET", endpoint, null);
    }

    public static JSONObject post(String endpoint, JSONObject body) throws Exception {
        return request("POST", endpoint, body);
    }

    private static JSONObject request(String method, String endpoint, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + endpoint).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");

            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }

            // An HTTP error status throws here, like a network failure.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream stream = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
            }
            return new JSONObject(data.toString(StandardCharsets.UTF_8.name()));
        } finally {
            conn.disconnect();
        }
    }
}
