/*
 * Opens the shared-numbers screen, the third drawer entry, against the test server. It checks how
 * the user counts from getusrnumsstat.php are joined with each number's figures from the stored
 * draws, and how the columns sort on header taps. It also checks how the screen reacts to no
 * network, no registration id, no answer, or a rotation during the fetch. openShared must run
 * first in each test, because row and tap read the root and list it sets.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;

public class SharedNumbersTest extends AppTestBase {

    /**
     * Root view of the opened screen, set by openShared.
     */
    private View root;

    /**
     * The statistics list inside root, also set by openShared.
     */
    private ListView list;

    /** Opens the screen with a registration id stored and the hot/cold figures over 3 draws. */
    private void openShared(String registrationId) {
        prefs().edit().putString("registrationId", registrationId).putInt("hotColdNoOfDraws", 3).commit();
        start();
        root = open(2);
        list = root.findViewById(R.id.numbers_stats_main_layout);
    }

    /** Number, users, total, delay and hot/cold of the row. */
    private String row(int position) {
        // Gets the row from the adapter instead of the visible views, so any position can be read
        // in the current sort order. Every child is taken as a TextView, and their texts are
        // joined with "|".
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++)
            text.append(i > 0 ? "|" : "").append(((TextView) row.getChildAt(i)).getText());
        return text.toString();
    }

    private void tap(int header, String firstRow) {
        root.findViewById(header).performClick();
        assertEquals(firstRow, row(0));
    }

    @Test
    public void theListJoinsTheUsersCountsWithTheDrawFigures() {
        openShared("u9");
        // The fetch runs in the background, so the adapter is set only once the answer arrives.
        waitFor(() -> list.getAdapter() != null);
        // All 56 rows are listed, including numbers no user shared, such as 6 with 0 users further
        // down.
        assertEquals(56, list.getCount());
        // 3 was shared by three users, and drawn once, in 3956, four draws before the newest
        assertEquals("3|3|1|4|0", row(0));
        // 11 also has three users. It was drawn once, one draw before the newest, so its delay is
        // 1. That single draw falls inside the 3-draw window, so its hot/cold figure is 1, while
        // 3's draw, four back, falls outside the window and gives 0.
        assertEquals("11|3|1|1|1", row(1));
        assertEquals("Draw 3967", activity.getToolbar().getSubtitle().toString());
        // The first tap on Total puts 1, with total 0, first. The second tap reverses the order
        // and puts 6, with total 5, first.
        tap(R.id.tViewStatsTotal, "1|1|0|10|0");
        tap(R.id.tViewStatsTotal, "6|0|5|0|2");
        // The down-arrow mark follows the sorted header, and Users is left bare.
        assertEquals("Total \u25BC", ((TextView) root.findViewById(R.id.tViewStatsTotal)).getText().toString());
        assertEquals("Users", ((TextView) root.findViewById(R.id.tViewStatsNumberUser)).getText().toString());
    }

    @Test
    public void withoutAConnectionTheUserIsTold() {
        // A null active network makes the screen report no connection.
        shadowOf((ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        openShared("u9");
        assertEquals(activity.getString(R.string.noInternetTitle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutARegistrationIdTheUserIsTold() {
        // An empty registration id is reported like a missing one.
        openShared("");
        assertEquals(activity.getString(R.string.unknownProblemText), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAnswerAnAlertShows() {
        // With the test server stopped, the fetch gets no answer.
        server.stop();
        openShared("u9");
        String title = activity.getString(R.string.unknownProblemTitle);
        waitFor(() -> title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        // FLAG_NOT_TOUCHABLE must be clear once the alert shows, so the failed fetch leaves the
        // window usable.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void turningTheScreenDuringTheFetchClosesItsDialog() throws Exception {
        ActivityController<MainActivityFragment> controller = Robolectric.buildActivity(MainActivityFragment.class);
        // A loopback socket that accepts connections but never answers keeps the fetch waiting
        // while the activity is recreated. Closing the socket at the end of this block makes that
        // fetch end.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Points serverUrl at the silent socket instead of the test server.
            prefs().edit().putString("serverUrl", "http://127.0.0.1:" + silent.getLocalPort()).putString("registrationId", "u9").commit();
            activity = controller.setup().get();
            open(2);
            controller.recreate();
        }
        // closing the server ends the fetch without an answer, after its screen has gone
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Runs the work queued on the main thread, such as the fetch's completion, before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
