/*
 * Drives MyFcmListenerService directly with hand-built RemoteMessages, then checks what it stored
 * in the database, what Robolectric's notification manager holds, and what the preferences and the
 * test server recorded. Each message is a JSON string under the data key jsonMessage. deliver
 * wraps it and hands it to a newly created service, so no service state carries over between
 * calls. The notification manager shadow is shared by all deliveries in a test, so a later message
 * posted under the same id replaces the earlier notification.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

public class PushTest extends AppTestBase {

    /**
     * Shadow of the application's notification manager. It keeps what was posted, by notification
     * id, so tests can read back titles and texts.
     */
    private final ShadowNotificationManager notifications =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    /**
     * Builds and creates a new service on each call, so every delivery runs onCreate first.
     */
    private static MyFcmListenerService service() {
        return Robolectric.buildService(MyFcmListenerService.class).create().get();
    }

    private static void deliver(String json) {
        service().onMessageReceived(new RemoteMessage(Collections.singletonMap("jsonMessage", json)));
    }

    @Test
    public void aDrawMessageIsStoredAndNotifiedWithItsNumbers() {
        deliver("{isDraw:true, generateNotification:true, drawID:'3970', drawDate:'2025-03-01', drawExtra:'9', drawNumbers:['1','2','3','4','5','6'],"
                + " drawNumbersRevancha:['7','8','9','10','11','12'], drawNumbersRevanchita:['13','14','15','16','17','18']}");
        // Expects six main numbers for draw 3970, six rows in each additional table, and the extra
        // number stored as the joker. The additional tables are counted whole rather than per
        // draw, so rows already in them would change these counts.
        assertEquals("6|6|6|9", query("select (select count(*) from drawsnumbers where draw_id=3970)||'|'||(select count(*) from drawsNumbersAdditional_A)"
                + "||'|'||(select count(*) from drawsNumbersAdditional_B)||'|'||(select draw_number_joker from drawsjokers where draw_id=3970)"));
        // Draws are posted under id 1. The second draw below reuses that id, which is why the last
        // check reads id 1 again.
        Notification notification = notifications.getNotification(1);
        // The title shows the message's year-month-day date as day/month/year, followed by the
        // draw id.
        assertEquals("New draw 01/03/2025, 3970", shadowOf(notification).getContentTitle());
        assertEquals("New draw 01/03/2025, 3970\nNumbers: 1,2,3,4,5,6\nExtra: 9\n\nRevancha\nNumbers: 7,8,9,10,11,12\n\nRevanchita\nNumbers: 13,14,15,16,17,18",
                shadowOf(notification).getBigText());
        // The app starts only after the push, so the draw that arrived before launch is at the top
        // of the list.
        start();
        assertEquals("3970   01/03/2025\n1, 2, 3, 4, 5, 6   Extra: 9", drawList().getItemAtPosition(0));
        // a draw without Revancha and Revanchita numbers is notified with its own
        deliver("{isDraw:true, generateNotification:true, drawID:'3971', drawDate:'2025-03-04', drawExtra:'2', drawNumbers:['1','2','3','4','5','7']}");
        // Without the Revancha and Revanchita arrays, the big text ends at the Extra line.
        assertEquals("New draw 04/03/2025, 3971\nNumbers: 1,2,3,4,5,7\nExtra: 2", shadowOf(notifications.getNotification(1)).getBigText());
    }

    @Test
    public void aTextMessageIsNotifiedAndABadOneIsNot() {
        deliver("not json");
        deliver("{isMessage:true, messageBody:'no title'}");
        // Neither the unparsable string nor the message lacking messageTitle posts a notification.
        assertEquals(0, notifications.size());
        deliver("{isMessage:true, messageTitle:'Jackpot', messageBody:'It grows', messageURL:'https://example.org/jackpot'}");
        // Text messages are posted under id 2, apart from draws.
        Notification notification = notifications.getNotification(2);
        assertEquals("It grows", shadowOf(notification).getContentText());
        // The tap target comes from the pending intent's saved intent, whose data is the
        // messageURL.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://example.org/jackpot", tap.getDataString());
    }

    @Test
    public void aTokenBecomesTheRegistrationIdThatTheServerRecords() {
        service().onNewToken("token:1");
        assertEquals("token:1", prefs().getString("registrationId", null));
        assertEquals(Collections.singletonList("token:1"), server.tokens);
    }
}
