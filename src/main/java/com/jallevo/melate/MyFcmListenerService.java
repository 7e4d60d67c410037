package com.jallevo.melate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DateUtils;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Receives the FCM messages (draw results or plain messages) and shows them as notifications
public class MyFcmListenerService extends FirebaseMessagingService
{
    /**
     * The token is logged without its value before it is sent on to the backend.
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        CommonUtils.log("GCM", "Refreshed token");

        // update the token to the backend
        NotificationHelper.registerToken(getApplication().getApplicationContext(), token, "https://draws.example", false);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage: Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // A message whose data has no "jsonMessage" entry is ignored without a notification.
        Map<String, String> data = remoteMessage.getData();

        // check for a JSON message
        if (data.containsKey("jsonMessage"))
        {
            // get the whole JSON message string
            String json = data.get("jsonMessage");

            showPushNotification( getApplicationContext(), "com.jallevo.melate.DISPLAY_MESSAGE", json);
        }
    }

    // Create and show a notification containing the received message.
    // Adds the draw results to the local database and, if asked for, shows a notification with them
    private static void showPushNotification( Context context, String action, String json) {

        JSONObject jObj = null;
        // Taken once on arrival and used as the draw notification's time, even after retries.
        long when = System.currentTimeMillis();
        String messageTitle = "";
        String messageBody="";
        String messageURL = "";
        boolean isMessage;
        boolean isDraw=true;

        // convert the response from string to JSON object
        try {

            jObj = new JSONObject(json);

        } catch (JSONException e) {

            CommonUtils.log("MyFcmListenerService JSONException", e.toString());
        }

        // Unparsable JSON leaves jObj null, so nothing is imported or shown.
        if( jObj != null ){

            // optBoolean yields false for a missing key, so a message without "isDraw" is never
            // imported as a draw.
            isDraw = jObj.optBoolean("isDraw");
            isMessage = jObj.optBoolean("isMessage");

            // does user chose to see statistics of this game?
            boolean chosenStats = CommonUtils.getPreferences(context).getBoolean("usrChooseStats", true);

            // check if incoming message is for draw data and if user chose to see data
            // if FALSE we dont' add the draw data to local database or do anything else
            if(chosenStats && isDraw)
            {
                // will try to import the incoming draw maximum tries
                int maxTries=5;
                int tries=0;
                boolean success = false;

                // At most 5 attempts, and only a SQLiteException leads to another one. Each
                // attempt reopens the database and rebuilds the draw from the same JSON.
                while( !success && tries < maxTries)
                {
                    tries++; // increase the try counter

                    try{
                        DrawDatabaseWriter.DrawRecord draw;

                        String msgDrawInfo = context.getString(R.string.newDrawMessageGCM) + " "
                                + DateUtils.formatDrawDate(jObj.optString("drawDate")) + ", " + jObj.optString("drawID");

                        // open the database to import data
                        SQLiteDatabase database = CommonUtils.openDatabase(context, MainActivityFragment.screen, "jallevo.melate.db");

                        // import and insert the data to database
                        DrawDatabaseWriter writer = new DrawDatabaseWriter(database);

                        // convert remote data to draw data
                        try {
                            draw = writer.importRemoteDraw(jObj);
                        } finally {
                            // Closed before the notification text is built, which uses only the
                            // returned record, and also when the import fails.
                            database.close();
                        }

                        // show a notification only if the message asks for it
                        if(jObj.optBoolean("generateNotification"))
                        {
                            // comma separated numbers of the draw
                            String drawNumbers = "";
                            // Each number gets a leading comma, which substring(1) removes later.
                            // For example, {3, 17, 42} gives ",3,17,42" and then "3,17,42".
                            for( int i=0; i< draw.numbers.length; i++) {
                                drawNumbers += ("," + draw.numbers[i]);
                            }

                            // comma separated numbers of the revancha and revanchita draws;
                            // a failure in the revancha numbers leaves the revanchita numbers empty
                            String drawNumbersRevancha = "";
                            String drawNumbersRevanchita = "";
                            try{
                                JSONArray jsonArray= jObj.getJSONArray("drawNumbersRevancha");

                                for(int i=0; i< jsonArray.length(); i++)
                                {
                                    drawNumbersRevancha += "," + jsonArray.getString(i);
                                }

                                jsonArray= jObj.getJSONArray("drawNumbersRevanchita");

                                for(int i=0; i< jsonArray.length(); i++)
                                {
                                    drawNumbersRevanchita += "," + jsonArray.getString(i);
                                }
                            }
                            catch (JSONException e)
                            {
                                CommonUtils.log("MyFcmListenerService JSONException", e.toString());
                            }

                            // make the message to pass to notifications
                            messageBody = MessageFormat.format(
                                    msgDrawInfo + "\n" +
                                            (context.getString(R.string.userChosenNumbersTitle)).split(" ")[0] + ": {0}\n" +
                                            (context.getString(R.string.extraNumber)) + ": {1}",
                                    drawNumbers.substring(1), draw.extraNumber);

                            // These sections are appended after MessageFormat, so their resource
                            // texts are not parsed as a pattern. A section is left out when its
                            // string is still empty.
                            if( drawNumbersRevancha.length() > 0 )
                                messageBody += ( "\n\n" + (context.getResources().getString(R.string.gameNameAdditional_A)) + "\n" +
                                        (context.getString(R.string.userChosenNumbersTitle)).split(" ")[0] +
                                        ": " + drawNumbersRevancha.substring(1));

                            if( drawNumbersRevanchita.length() > 0 )
                                messageBody += ( "\n\n" + (context.getResources().getString(R.string.gameNameAdditional_B)) + "\n" +
                                        (context.getString(R.string.userChosenNumbersTitle)).split(" ")[0] +
                                        ": " + drawNumbersRevanchita.substring(1));

                            // generate a notification
                            NotificationHelper.showDrawNotification(context, MainActivityFragment.class, action, json, messageBody, msgDrawInfo, R.drawable.logo_smal_notificationl, when);
                        }

                        // got here means without database exception we had success
                        success = true;
                    }
                    // catch sql import errors
                    catch (SQLiteException e) {
                        // Every failed attempt logs and reports status 700. After the fifth
                        // failure nothing is shown.
                        CommonUtils.log("MyFcmListenerService generateNotification SQLiteException", e.toString());
                        // update fail status
                        CommonUtils.reportStatus( 700, null, null);
                    }
                }
            }
            // reaction to incoming message
           else if( isMessage ) {

                // get message title, body and url to open
                messageTitle = jObj.optString("messageTitle");
                // optString gives "" for a missing key, so the body and URL may be empty.
                messageBody = jObj.optString("messageBody");
                messageURL = jObj.optString("messageURL");

                // Without a title no message notification is shown at all.
                if (messageTitle.length() > 0)
                    NotificationHelper.showMessageNotification(context, MainActivityFragment.class, action, json, messageTitle, messageBody, messageURL, R.drawable.logo_smal_notificationl);
            }

        }
    }
}
