/*
 * Fills in the column titles of the shared numbers statistics table under the given root view, and
 * takes the hot/cold title's count of draws from the app preferences.
 */
package com.jallevo.melate;

import android.view.View;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.GameSettings;

import java.util.HashMap;

/**
 * Melate's own screen helpers.
 */
public class MelateHelper {

    /** Sent as the shared numbers request's plusplus value. */
    static boolean plusPlusEnabled = false;

    /** Gives the shared numbers headers their titles; the hot/cold one names its number of draws. */
    static void setupStatsHeader(GameSettings settings, HashMap<Integer, int[]> filters, View rootView, int position) {
        // The two arrays are parallel, so headers[i] gets titles[i], and a new column needs an
        // entry at the same index in both. The hot/cold title after the loop reads
        // "hotColdNoOfDraws" and uses 20 when that preference was never stored.
        int[] headers = {R.id.tViewStatsNumber, R.id.tViewStatsNumberUser, R.id.tViewStatsTotal, R.id.tViewStatsDelay};
        int[] titles = {R.string.headerNumber, R.string.headerUsers, R.string.headerTotal, R.string.headerDelay};
        for (int i = 0; i < headers.length; i++)
            ((TextView) rootView.findViewById(headers[i])).setText(titles[i]);
        ((TextView) rootView.findViewById(R.id.tViewStatsTotalHotCold)).setText(rootView.getContext().getString(R.string.headerHotCold,
                AppUtils.getPreferences(rootView.getContext()).getInt("hotColdNoOfDraws", 20)));
    }
}
