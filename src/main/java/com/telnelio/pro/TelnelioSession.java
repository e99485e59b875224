/*
 * Keeps the signed-in user's state in one private SharedPreferences file through static helpers.
 * saveUser and saveGuest each write the full set of user keys, updateLocalProfile rewrites only
 * the editable fields, and logout clears the file. Getters fall back to false, 0 or an empty
 * string when a key was never written, and authBody packs the stored id and token for requests.
 */
package com.telnelio.pro;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * TelnelioSession
 * ------------------------------------------------------------
 * هذا الملف مسؤول عن حفظ بيانات جلسة المستخدم داخل التطبيق
 * باستخدام SharedPreferences.
 */
public class TelnelioSession {

    private static final String PREF_NAME = "TelnelioUser";

    public static SharedPreferences prefs(Context ctx) {
        // MODE_PRIVATE keeps the file readable only by this app, and every helper goes through
        // here, so they all share the same file.
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context ctx) {
        return prefs(ctx).getBoolean("is_logged_in", false);
    }

    public static boolean isGuest(Context ctx) {
        return prefs(ctx).getBoolean("is_guest", false);
    }

    public static int getUserId(Context ctx) {
        return prefs(ctx).getInt("user_id", 0);
    }

    public static String getToken(Context ctx) {
        return prefs(ctx).getString("token", "");
    }

    public static String getName(Context ctx) {
        return prefs(ctx).getString("name", "");
    }

    public static String getEmail(Context ctx) {
        return prefs(ctx).getString("email", "");
    }

    public static String getWhatsapp(Context ctx) {
        return prefs(ctx).getString("whatsapp", "");
    }

    public static String getCompany(Context ctx) {
        return prefs(ctx).getString("company", "");
    }

    public static void saveUser(Context ctx, String token, JSONObject user) {
        SharedPreferences.Editor e = prefs(ctx).edit();
        // Writes are batched in one editor and committed by apply(), which updates the in-memory
        // values at once and writes to disk in the background.
        e.putBoolean("is_logged_in", true);
        e.putBoolean("is_guest", false);
        e.putString("token", token);
        // A user object without user_id stores 0, the same value used for guests.
        e.putInt("user_id", user.optInt("user_id", 0));
        e.putString("name", user.optString("name", ""));
        e.putString("email", user.optString("email", ""));
        e.putString("whatsapp", user.optString("whatsapp", ""));
        e.putString("company", user.optString("company", ""));
        e.apply();
    }

    public static void saveGuest(Context ctx) {
        SharedPreferences.Editor e = prefs(ctx).edit();
        // Guests are also marked logged in, so isLoggedIn returns true and the splash screen
        // routes them to MainActivity; only isGuest tells them apart.
        e.putBoolean("is_logged_in", true);
        e.putBoolean("is_guest", true);
        e.putInt("user_id", 0);
        e.putString("token", "");
        e.putString("email", "guest@app.example");
        e.putString("name", "زائر");
        e.putString("whatsapp", "");
        e.putString("company", "");
        e.apply();
    }

    /**
     * بعد تعديل بيانات الملف الشخصي مثل الاسم، نحدث البيانات المحلية بسرعة
     */
    public static void updateLocalProfile(Context ctx, String name, String whatsapp, String company) {
        // Token, user id and email are left as they were.
        SharedPreferences.Editor e = prefs(ctx).edit();
        e.putString("name", name);
        e.putString("whatsapp", whatsapp);
        e.putString("company", company);
        e.apply();
    }

    public static void saveFcmToken(Context ctx, String fcmToken) {
        prefs(ctx).edit()
                .putString("fcm_token", fcmToken)
                .apply();
    }

    public static String getFcmToken(Context ctx) {
        return prefs(ctx).getString("fcm_token", "");
    }

    /**
     * Declares Exception because JSONObject.put can throw JSONException; with no saved session it
     * sends user_id 0 and an empty token.
     */
    public static JSONObject authBody(Context ctx) throws Exception {
        JSONObject body = new JSONObject();
        body.put("user_id", getUserId(ctx));
        body.put("token", getToken(ctx));
        return body;
    }

    public static void logout(Context ctx) {
        // Clears every key including fcm_token, so getFcmToken returns an empty string until a new
        // token is saved.
        prefs(ctx).edit().clear().apply();
    }
}
