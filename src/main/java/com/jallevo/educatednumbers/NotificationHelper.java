/*
 * Stores the push token in the preferences and reports it to the server, and posts draw and
 * message notifications on one channel. Both posters go through post, which creates the channel,
 * builds the notification and gives it its tap intent.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jallevo.melate.R;

import java.net.URLEncoder;

/**
 * Keeps the push token and posts the push notifications.
 */
public class NotificationHelper {

    /**
     * Keeps the token as the registration id ("registrationId") and sends it to the server. A
     * server that can't be reached is logged, and the token is kept.
     */
    public static void registerToken(Context context, String token, String url, boolean flag) {
        // Saved before the request, so a failed request still leaves the token for
        // hasRegistrationId.
        CommonUtils.getPreferences(context).edit().putString("registrationId", token).apply();
        // request returns null on any failure or non-200 status; URLEncoder keeps characters such
        // as + or & in the token from breaking the form body.
        if (ServerRequests.request(context, url + "/register.php", "regID=" + URLEncoder.encode(token)) == null)
            CommonUtils.logError("registerToken", "the server did not take the token");
    }

    /** Posts a draw's notification; its tap opens the activity with the action and the JSON. */
    public static void showDrawNotification(Context context, Class<?> activity, String action, String json, String body,
                                            String title, int icon, long when) {
        // Draws always use id 1, so a new draw notification replaces one still shown.
        post(context, 1, new Intent(context, activity).setAction(action).putExtra("json", json), title, body, icon, when);
    }

    /** Posts a message; its tap opens the URL when there is one, else the activity. */
    public static void showMessageNotification(Context context, Class<?> activity, String action, String json, String title,
                                               String body, String url, int icon) {
        // Messages use id 2, so they never replace a draw notification; an empty url opens the
        // activity instead.
        post(context, 2, url.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : new Intent(context, activity).setAction(action).putExtra("json", json), title, body, icon, System.currentTimeMillis());
    }

    private static void post(Context context, int id, Intent intent, String title, String body, int icon, long when) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists leaves it in place, so each post may create it.
        manager.createNotificationChannel(new NotificationChannel("draws", context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));
        // The id doubles as the PendingIntent request code, keeping the draw and message taps
        // apart; BigTextStyle shows the whole body when expanded, and auto-cancel removes it on
        // tap.
        manager.notify(id, new Notification.Builder(context, "draws").setSmallIcon(icon).setContentTitle(title)
                .setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body)).setWhen(when).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE)).build());
    }
}
