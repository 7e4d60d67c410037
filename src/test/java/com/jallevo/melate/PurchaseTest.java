/*
 * Covers two purchase dialogs. Buying from a draw's details offers one version and leaves it
 * unpaid. The range dialog writes its result to MainActivityFragment.filters only when its bar was
 * moved.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {

    @Test
    public void aPurchaseFromTheDrawDetailsStaysUnpaid() {
        start();
        final View row = ((ViewGroup) open(1).findViewById(R.id.combinationsTable)).getChildAt(1);
        // Rows carry their draw id as their view id, so this waits until row 1 is the loaded draw
        // 3951.
        waitFor(() -> row.getId() == 3951);
        // The details dialog's neutral button opens the filters window, and its purchase view
        // opens the list of versions.
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.filtersWindowPurchase).performClick();

        ListView versions = ShadowDialog.getLatestDialog().findViewById(R.id.popupList);
        assertEquals(1, versions.getCount());
        assertEquals("9.1", versions.getItemAtPosition(0).toString());
        versions.performItemClick(null, 0, 0);
        // Picking the version only toasts purchaseNotDone and stores no "savedUserLevel"
        // preference.
        assertEquals(activity.getString(R.string.purchaseNotDone, "9.1"), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("savedUserLevel"));
    }

    /** Shows the range dialog for index 2, moves its max bar to max unless it is -1, then presses OK. */
    private void chooseRange(int max) {
        PurchaseDialogHelper.showRangeDialog(activity, MainActivityFragment.gameSettings, null, new TextView(activity), 3, 40, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds one box: child 1 is the max bar and child 2 is the OK button,
        // and the helper relies on that order.
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        if (max >= 0)
            ((SeekBar) box.getChildAt(1)).setProgress(max);
        box.getChildAt(2).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theRangeDialogStoresOnlyAMovedRange() {
        start();
        chooseRange(-1);
        // Pressing OK with the bar untouched stores nothing for index 2. Moving it to 30 stores
        // {3, 30}, the min passed in and the new max.
        assertFalse(MainActivityFragment.filters.containsKey(2));
        chooseRange(30);
        assertArrayEquals(new int[] {3, 30}, MainActivityFragment.filters.get(2));
    }
}
