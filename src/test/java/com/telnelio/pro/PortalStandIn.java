package com.telnelio.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Starts stubs/portal_api.py once on a free port and points ApiClient at it. */
final class PortalStandIn {

    private static String baseUrl;
    private static int accounts;

    private PortalStandIn() {}

    static synchronized void start() throws Exception {
        if (baseUrl == null) {
            Process server = new ProcessBuilder("python3", new File("stubs/portal_api.py").getAbsolutePath(), "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            baseUrl = "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1) + "/";
        }
        ApiClient.BASE_URL = baseUrl;
    }

    /** Registers a new account at the stand-in and returns its answer (token and user). */
    static JSONObject newAccount() throws Exception {
        JSONObject body = new JSONObject()
                .put("name", "Owner " + ++accounts)
                .put("email", "owner" + accounts + "-" + System.nanoTime() + "@example.com")
                .put("password", "secret1")
                .put("whatsapp", "01012345678")
                .put("company", "Nile Trading");
        JSONObject answer = ApiClient.post("register", body);
        answer.put("email", body.getString("email"));
        return answer;
    }

    /** A new account, as newAccount, whose session is saved in the app as after signing in. */
    static JSONObject signInNewAccount(Context context) throws Exception {
        JSONObject account = newAccount();
        TelnelioSession.saveUser(context, account.getString("token"), account.getJSONObject("user"));
        return account;
    }

    /** Runs the main looper until the screens' worker threads have posted back, at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting for the screen");
        }
    }
}
