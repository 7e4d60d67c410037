/*
 * Tests the draw list's menu actions: adding a draw by hand, with its checks and overwrite
 * confirmation, searching by number, CSV export, and checking the BackendServer for newer draws.
 * menu() starts the app and waits for the list to load before it clicks, then returns the dialog
 * the action opened.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class DrawListTest extends AppTestBase {

    private AlertDialog menu(int item) throws Exception {
        start();
        drawList();
        shadowOf(activity).clickMenuItem(item);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(AlertDialog dialog, String... fields) {
        // Fields are filled in the order id, date, numbers, extra. Values past the fourth are
        // ignored, which lets each bad-entry row carry its expected toast as a fifth element.
        int[] ids = {R.id.newDrawId, R.id.newDrawDate, R.id.newDrawNumbers, R.id.newDrawExtra};
        for (int i = 0; i < ids.length; i++)
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String top() throws Exception {
        return drawList().getItemAtPosition(0).toString();
    }

    @Test
    public void aDrawAddedByHandShowsAtTheTop() throws Exception {
        // Numbers may be split by commas or spaces, and the list shows them joined by commas. The
        // query counts the six user rows of 3970 that join with its extra number.
        enter(menu(R.id.actionBar_addNewDraw), "3970", "2025-03-01", "1, 2 3 4 5 6", "7");
        waitFor(() -> drawList().getItemAtPosition(0).toString().startsWith("3970"));
        assertEquals("3970   01/03/2025\n1, 2, 3, 4, 5, 6   Extra: 7", top());
        assertEquals("6", query("select count(*) from drawsnumbers join drawsjokers using (draw_id) where draw_id=3970 and drawsnumbers.user_input=1"));
    }

    @Test
    public void aBadEntryIsRefused() throws Exception {
        AlertDialog dialog = menu(R.id.actionBar_addNewDraw);
        // The arguments give the rules: six numbers, each from 1 to 56. An empty id or only five
        // numbers gives the missing text. A 57, a 0, or an extra equal to a main number gives the
        // bad-number text.
        String missing = activity.getString(R.string.addDrawMissing, 6);
        String badNumber = activity.getString(R.string.addDrawBadNumber, 56);
        String[][] entries = {{"", "2025-03-01", "1 2 3 4 5 6", "7", missing}, {"3970", "2025-03-01", "1 2 3 4 5", "7", missing},
                {"3970", "2025-03-01", "1 2 3 4 5 57", "7", badNumber}, {"3970", "2025-03-01", "1 2 3 4 0 6", "7", badNumber},
                {"3970", "2025-03-01", "1 2 3 4 5 6", "6", badNumber}};
        for (String[] entry : entries) {
            enter(dialog, entry);
            assertEquals(entry[4], ShadowToast.getTextOfLatestToast());
            // A refused entry keeps the dialog open and writes nothing, as the count of user rows
            // after the loop confirms.
            assertTrue(dialog.isShowing());
        }
        assertEquals("0", query("select count(*) from drawsnumbers where user_input=1"));
    }

    @Test
    public void aStoredDrawIdIsOverwrittenOnlyWhenConfirmed() throws Exception {
        AlertDialog dialog = menu(R.id.actionBar_addNewDraw);
        // Draw 3960 is already stored, so the first press only appends the userDrawExists text to
        // the date field. Pressing again with that marked date confirms the overwrite.
        enter(dialog, "3960", "2025-02-05", "1 2 3 4 5 6", "7");
        String date = ((EditText) dialog.findViewById(R.id.newDrawDate)).getText().toString();
        assertEquals("2025-02-05" + activity.getString(R.string.userDrawExists), date);
        assertEquals("0", query("select count(*) from drawsnumbers where user_input=1"));
        enter(dialog, "3960", date, "1 2 3 4 5 6", "7");
        assertFalse(dialog.isShowing());
        waitFor(() -> drawList().getItemAtPosition(0).toString().contains("1, 2, 3"));
        assertEquals("3960   05/02/2025\n1, 2, 3, 4, 5, 6   Extra: 7", top());
        // Six rows for 3960 show that the old numbers were replaced, not added to.
        assertEquals("6", query("select count(*) from drawsnumbers where draw_id=3960"));
    }

    @Test
    public void searchListsOnlyTheDrawsThatMatch() throws Exception {
        AlertDialog dialog = menu(R.id.actionBar_search);
        // Pressing OK with nothing typed only shows the searchEmpty toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.searchEmpty), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.actionBar_search);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("43");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 3956 has 43 only as its extra number
        ListView list = drawList();
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("3960"));
        assertTrue(list.getItemAtPosition(1).toString().startsWith("3958"));
    }

    @Test
    public void exportWritesEveryDraw() throws Exception {
        menu(R.id.actionBar_exportData);
        File file = new File(activity.getFilesDir(), "draws.csv");
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(11, lines.size());
        assertEquals("3960,2025-02-05,\"6,10,12,15,43,56\",52", lines.get(1));
        assertEquals(activity.getString(R.string.exportDone, file.getPath()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServerCheckImportsTheNewerDraws() throws Exception {
        menu(R.id.actionBar_checkRemoteForNewDraw);
        // The list grows from 10 to 13 draws with 3963 on top. A second check finds nothing newer
        // and toasts noNewDraws.
        waitFor(() -> drawList().getCount() == 13);
        assertTrue(top().startsWith("3963"));
        assertEquals("3 draws imported.", ShadowToast.getTextOfLatestToast());
        assertEquals("6", query("select count(*) from drawsNumbersAdditional_B where draw_id=3963"));

        shadowOf(activity).clickMenuItem(R.id.actionBar_checkRemoteForNewDraw);
        waitFor(() -> activity.getString(R.string.noNewDraws).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnreachableServerChangesNothing() throws Exception {
        // The server is stopped before the app starts, so the check ends in the unknownProblemText
        // toast and the ten shipped draws are left unchanged.
        server.stop();
        menu(R.id.actionBar_checkRemoteForNewDraw);
        waitFor(() -> activity.getString(R.string.unknownProblemText).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", query("select count(distinct draw_id) from drawsnumbers"));
    }
}
