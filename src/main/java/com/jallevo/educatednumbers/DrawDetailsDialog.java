/*
 * Reads one draw by id and builds its text from the numbers, adding the extra number and each
 * number's total and delay when the options allow, then shows it in an alert. When no draw has
 * that id, nothing is shown. When offered, the upgrade button shows the purchase popup the caller
 * built beforehand.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.jallevo.melate.R;

import java.util.ArrayList;

/**
 * A draw's details: its date, numbers, extra number and each number's figures.
 */
public class DrawDetailsDialog {

    public static void show(Activity activity, Screen screen, final PurchaseHelper.PurchaseDialog purchaseDialog, int drawId,
                            DisplayOptions options, MainConfig mainConfig, DialogInterface.OnDismissListener onDismiss) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, screen, mainConfig.databaseName);
        // The id fills the where parameter, and 1 and 0 are the limit and offset, so at most one
        // draw comes back.
        ArrayList<String[]> draws = DrawListHelper.readDraws(db, "where draw_id=?", String.valueOf(drawId), "1", "0");
        db.close();
        if (draws.isEmpty())
            return;
        String[] draw = draws.get(0);
        StringBuilder text = new StringBuilder(activity.getString(R.string.detailsNumbers, draw[2].replace(",", ", ")));
        // Requires both the option and a stored extra; a draw without an extra shows no extra
        // line.
        if (options.showExtraNumber && draw[3] != null)
            text.append('\n').append(activity.getString(R.string.extraNumber)).append(": ").append(draw[3]);
        if (options.showStatistics) {
            NumberStatsManager.NumberStat[] stats = new NumberStatsManager(activity, mainConfig.databaseName, screen).readStats(false, 0);
            // Number n reads stats[n - 1], so number 14 reads entry 13. The stats are read again
            // each time the details open.
            for (String number : draw[2].split(","))
                text.append('\n').append(activity.getString(R.string.detailsNumberStats, number,
                        stats[Integer.parseInt(number) - 1].total, stats[Integer.parseInt(number) - 1].delay));
        }
        // The dismiss listener runs however the dialog closes, whether through OK, the upgrade
        // button or going back.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(text).setOnDismissListener(onDismiss)
                .setTitle(activity.getString(R.string.detailsTitle, draw[0], DateUtils.formatDrawDate(draw[1])))
                .setPositiveButton(android.R.string.ok, null);
        if (options.offerPurchase)
            builder.setNeutralButton(R.string.btnUpgrade, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows the caller's popup as it is; nothing here sets its content.
                    purchaseDialog.popup.show();
                }
            });
        builder.show();
    }
}
