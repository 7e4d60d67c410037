/*
 * Base class for the app's Robolectric tests. Before each test it starts a BackendServer and
 * stores its url as the "serverUrl" preference, so an activity that a test starts later talks to
 * it; after each test it stops the server. Its helpers open screens through the drawer, wait on
 * the main looper for work done off it, and read single values from the app database.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.jallevo.educatednumbers.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in and points the app's "serverUrl" setting at it; starts the app as a
 * new user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;

    protected MainActivityFragment activity;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        // The value is written with commit(), so it is stored before any test calls start(); JUnit
        // runs this @Before step before every test body.
        prefs().edit().putString("serverUrl", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static SharedPreferences prefs() {
        return CommonUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** The one value that the query gives from the app's database. */
    static String query(String sql) {
        SQLiteDatabase db = CommonUtils.openDatabase(RuntimeEnvironment.getApplication(), null, MainActivityFragment.DATABASE);
        // The database is closed in finally, so it is still released when the query fails, as
        // stringForQuery does when there are no rows.
        try {
            return DatabaseUtils.stringForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void waitFor(BooleanSupplier condition) {
        // There are at most 500 rounds of idling plus a 10 ms sleep, about five seconds in all.
        // The final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    MainActivityFragment start() {
        activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        return activity;
    }

    /** Opens the screen at that place in the drawer. */
    View open(int drawerPosition) {
        ListView drawer = activity.findViewById(R.id.drawer);
        // The click passes no view and id 0. shown() then idles the looper, so the fragment the
        // drawer picks is attached before its view is read.
        drawer.performItemClick(null, drawerPosition, 0);
        return shown();
    }

    /** The view of the screen shown. */
    View shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The draw list, once loaded. */
    ListView drawList() {
        final ListView list = activity.findViewById(R.id.drawsList);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
