/*
 * Starts the app on a fresh install and checks the first screen: the draws that ship with it,
 * newest first; the four drawer entries; and each entry's title. It also checks that with
 * statistics turned off only a message shows and the draw list gets no adapter.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void newInstallShowsTheShippedDrawsNewestFirst() throws Exception {
        start();
        assertEquals("Draw list", activity.getTitle());
        ListView drawer = activity.findViewById(R.id.drawer);
        assertEquals(4, drawer.getCount());
        ListView list = drawList();
        assertEquals(10, list.getCount());
        assertEquals("3960   05/02/2025\n6, 10, 12, 15, 43, 56   Extra: 52", list.getItemAtPosition(0));
        assertTrue(list.getItemAtPosition(9).toString().startsWith("3951   05/01/2025"));
        String[] titles = {"Draw list", "Combinations", "Shared numbers", "Data"};
        // Opens the entries from last to first, so each title checked comes from the entry just
        // opened, not from the starting screen.
        for (int i = 3; i >= 0; i--) {
            open(i);
            assertEquals(titles[i], activity.getTitle());
        }
    }

    @Test
    public void withoutStatisticsOnlyTheMessageShows() throws Exception {
        prefs().edit().putBoolean("usrChooseStats", false).commit();
        start();
        assertEquals(activity.getString(R.string.noDataChosenMsg), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.drawsList)).getAdapter());
    }
}
