/*
 * Checks the pair combinations screen at drawer position 1: its row order, its sort headers, CSV
 * export and the draw details shown on a row tap. Each row is compared as its first three cells
 * joined by '|'.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class CombinationsTest extends AppTestBase {

    private TableLayout table;

    private View root;

    private String row(int row) {
        ViewGroup cells = (ViewGroup) table.getChildAt(row);
        return ((TextView) cells.getChildAt(0)).getText() + "|" + ((TextView) cells.getChildAt(1)).getText() + "|"
                + ((TextView) cells.getChildAt(2)).getText();
    }

    private void openTable() {
        start();
        root = open(1);
        table = root.findViewById(R.id.combinationsTable);
        // An empty row reads "||", which has length 2, so this waits until row 1 holds loaded
        // text.
        waitFor(() -> row(1).length() > 2);
    }

    @Test
    public void theTableListsThePairsLastDrawnLongestAgoFirst() throws Exception {
        openTable();
        // 4 and 10 were drawn together in 3951 only, and 5 and 42 too
        assertEquals("4 - 10|1|3951", row(1));
        assertEquals("5 - 42|1|3951", row(8));
        // The {0} placeholder is replaced by hand with 2, because getString with no arguments
        // returns the string unformatted.
        assertEquals(activity.getString(R.string.purchaseMsgToUpgradeVersion).replace("{0}", "2"),
                ((TextView) root.findViewById(R.id.popupWindowTvUpgrade)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.actionBar_exportData);
        List<String> lines = Files.readAllLines(new File(activity.getFilesDir(), "combinations.csv").toPath());
        assertEquals(9, lines.size());
        assertEquals("4 - 10,1,3951", lines.get(1));
    }

    @Test
    public void aHeaderTapSortsByItsColumnAndAgainTheOtherWay() {
        openTable();
        // The first tap on the count header sorts one way and a second tap reverses it. The
        // last-draw header then brings back the order checked by the first test.
        root.findViewById(R.id.headerCount).performClick();
        waitFor(() -> row(1).equals("2 - 23|1|3958"));
        root.findViewById(R.id.headerCount).performClick();
        waitFor(() -> row(1).equals("4 - 5|2|3954"));
        root.findViewById(R.id.headerLastDraw).performClick();
        waitFor(() -> row(1).equals("4 - 10|1|3951"));
    }

    @Test
    public void aRowTapShowsThatDrawsDetails() {
        openTable();
        table.getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Draw 3951, 05/01/2025", shadowOf(dialog).getTitle().toString());
        String details = shadowOf(dialog).getMessage().toString();
        assertTrue(details.startsWith("Numbers: 4, 5, 10, 21, 26, 42\nExtra: 35\n"));
        // 4 was drawn in 3951, 3952 and 3954, six draws before the newest
        assertTrue(details.contains("\n4: drawn 3 times, not drawn for 6 draws\n"));
    }
}
