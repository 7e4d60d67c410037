/*
 * Runs as a test only to print the first screen: the toolbar title, each drawer entry, the latest
 * toast if there is one, and, when statistics are on, each draw row with its line break replaced
 * by spaces.
 */
package com.jallevo.melate;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (the host's part only, left out of the test run): starts the app
 * with the server stand-in running and prints what its first screen shows. -DusrChooseStats=false
 * starts it with the draw statistics turned off.
 */
public class StartApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // Any value other than the exact string false, including an unset property, turns
        // statistics on.
        prefs().edit().putBoolean("usrChooseStats", !"false".equals(System.getProperty("usrChooseStats"))).commit();
        start();
        System.out.println("== " + activity.getToolbar().getTitle());
        ListView drawer = activity.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getCount(); i++)
            System.out.println("drawer: " + drawer.getItemAtPosition(i));
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
        if (prefs().getBoolean("usrChooseStats", true)) {
            ListView list = drawList();
            for (int i = 0; i < list.getCount(); i++)
                System.out.println(list.getItemAtPosition(i).toString().replace("\n", "   "));
        }
    }
}
