/*
 * Holds helpers shared by the screens: the preferences, cached in one static field; the draws
 * database, whose tables are created on every open; logging to the Android log; and the last
 * server status, kept in a static string that the data screen shows. Once a caller has passed a
 * context, later calls may pass null to getPreferences.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Shared helpers: the preferences, the draws database, logging and the last status reported.
 */
public class CommonUtils {

    /** The last status reported, as "code message": what the last request to the server gave. */
    public static String serverState = "";

    /**
     * Cached by getPreferences. It stays null until a call with a context, so a first call with a
     * null context returns null.
     */
    private static SharedPreferences preferences;

    /**
     * The app's preferences. A null context returns those of the last context given.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context != null)
            preferences = context.getSharedPreferences("melate", Context.MODE_PRIVATE);
        return preferences;
    }

    public static int getSavedUserNumbersDrawID(Context context) {
        // Gives 0 when nothing has been saved under that key.
        return getPreferences(context).getInt("savedUserNumbersDrawID", 0);
    }

    /**
     * Opens the draws database and creates the draws tables that are missing. The settings may be
     * null, as when the push service runs without the activity.
     */
    public static SQLiteDatabase openDatabase(Context context, GameSettings settings, String name) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // Because the create statements run on every open, any caller can query these tables, even
        // on a database that was just made.
        db.execSQL("create table if not exists drawsjokers (draw_id integer, draw_date text, draw_number_joker integer, "
                + "delay_number_joker, total_appear_number_joker, is_extra_number integer, user_input integer)");
        // The main table and the two additional tables share one column layout.
        for (String table : new String[] {"drawsnumbers", "drawsNumbersAdditional_A", "drawsNumbersAdditional_B"})
            db.execSQL("create table if not exists " + table + " (draw_id integer, draw_date text, draw_number integer, delay_number, "
                    + "delay_order, delay_avg, total_appear_number, total_appear_order, total_percent, user_input integer)");
        return db;
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Keeps and logs a status: the server's HTTP code, -1 when it can't be reached, or an app error
     * code such as 700.
     */
    public static void reportStatus(int code, String url, String message) {
        // reportStatus(404, url, "Not Found") keeps "404 Not Found", while a null message keeps
        // just "404". The url goes only to the log.
        serverState = code + (message == null ? "" : " " + message);
        log("status", serverState + (url == null ? "" : " " + url));
    }
}
