/*
 * Holds a purchase popup's dialog and view, and opens the version list through DialogFactory.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class PurchaseHelper {

    /** A purchase popup: its dialog and content view. */
    public static class PurchaseDialog {

        public Dialog popup;

        public View contentView;
    }

    /** Opens the list of the versions above the saved level. */
    public static void showUpgradeDialog(Activity activity, PurchaseEvents events, int color, boolean purchaseData, int[] levels,
                                         int savedLevel, View anchorView) {
        // Delegates to DialogFactory.showAllVersions with the saved level and the anchor view.
        DialogFactory.showAllVersions(activity, events, null, purchaseData, levels, savedLevel, anchorView);
    }
}
