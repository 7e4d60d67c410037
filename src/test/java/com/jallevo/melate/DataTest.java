/*
 * Drives the data screen at drawer position 3: backing up, deleting and restoring user draws,
 * putting shipped draw rows back, and updating from the BackendServer with and without a network.
 * After each click the test reads the view of the screen now shown, and the draw count starts at
 * 10 for the shipped data.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class DataTest extends AppTestBase {

    private View root;

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int button) {
        root.findViewById(button).performClick();
        // A click can replace the shown screen, so later lookups go through the view shown after
        // the click, not the one that was clicked.
        root = shown();
    }

    @Test
    public void backupDeleteAndRestoreBringAUserDrawBack() {
        start();
        HashMap<Integer, String> numbers = new HashMap<>();
        // These are seven numbers, 7 to 49 in steps of 7. The final query shows the first six
        // stored in drawsnumbers and 49 in drawsjokers.
        for (int i = 1; i <= 7; i++)
            numbers.put(i, String.valueOf(i * 7));
        new PurchaseDialogHelper(activity, MainActivityFragment.DATABASE, MainActivityFragment.screen, false, null, null)
                .saveUserDraw(numbers, "", "3970", "2025-03-01", "", false);
        root = open(3);
        assertEquals("Draws in the database: 11", text(R.id.tvDrawCount));
        // Restore is disabled before any backup is made. Deleting the user archive later disables
        // its own button once no user draw is left.
        assertFalse(root.findViewById(R.id.btnRestore).isEnabled());

        click(R.id.btnBackup);
        assertEquals("1 draws saved to the backup.", ShadowToast.getTextOfLatestToast());
        click(R.id.btnDeleteUserArchive);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        root = shown();
        assertEquals("Draws in the database: 10", text(R.id.tvDrawCount));
        assertFalse(root.findViewById(R.id.btnDeleteUserArchive).isEnabled());

        click(R.id.btnRestore);
        assertEquals("Draws in the database: 11", text(R.id.tvDrawCount));
        assertEquals("Newest draw: 3970  01/03/2025", text(R.id.tvLastDraw));
        assertEquals("7,14,21,28,35,42|49", query("select group_concat(draw_number)||'|'||(select draw_number_joker from drawsjokers "
                + "where draw_id=3970 and user_input=1) from drawsnumbers where draw_id=3970 and user_input=1"));
    }

    @Test
    public void reInsertBringsBackADeletedShippedDraw() {
        start();
        root = open(3);
        SQLiteDatabase db = CommonUtils.openDatabase(activity, null, MainActivityFragment.DATABASE);
        // Rows are removed straight from the table. Re-inserting restores all six numbers of draw
        // 3955, and the count reads 10 again.
        db.execSQL("delete from drawsnumbers where draw_id=3955");
        db.close();
        click(R.id.btnReInsertDrawData);
        assertEquals("Draws in the database: 10", text(R.id.tvDrawCount));
        assertEquals("6", query("select count(*) from drawsnumbers where draw_id=3955"));
    }

    @Test
    public void internetUpdateAddsTheServersDraws() {
        start();
        root = open(3);
        click(R.id.doInternetUpdate);
        waitFor(() -> text(R.id.tvDrawCount).equals("Draws in the database: 13"));
        assertEquals("Newest draw: 3963  16/02/2025", text(R.id.tvLastDraw));
        assertEquals("Server https://draws.example: 200 OK", text(R.id.tvServerState));
        assertEquals("13 draws imported.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAConnectionTheUpdateOnlyTellsTheUser() {
        start();
        root = open(3);
        assertTrue(root.findViewById(R.id.doInternetUpdate).isEnabled());
        // With no active network the update stops at a toast of the no-internet title and message,
        // and the count stays at 10.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.doInternetUpdate);
        assertEquals(activity.getString(R.string.noInternetTitle) + "\n" + activity.getString(R.string.noInternetMsg),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Draws in the database: 10", text(R.id.tvDrawCount));
    }
}
