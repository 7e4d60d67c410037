/*
 * Reads from the shared preferences whether the user chose statistics; a missing entry counts as
 * chosen.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

public class GameChoices {

    /** Whether the user chose to keep the game's statistics ("usrChooseStats", default true). */
    public static boolean isStatsChosen(Context context) {
        return CommonUtils.getPreferences(context).getBoolean("usrChooseStats", true);
    }
}
