/*
 * Computes a screen's Info from the saved level and the game's config, and fills the config's
 * derived counts.
 */
package com.jallevo.educatednumbers;

/**
 * Builds where a screen stands for the user.
 */
public class ScreenFactory {

    /** Rows of the tables in the layouts. */
    public static final int TABLE_ROWS = 8;

    public static int fromLayout(int layout) {
        return layout;
    }

    /**
     * The saved level ("savedUserLevel", default 1) is the user's place among the versions on
     * sale; the screen can upgrade to the next one, and is limited until the top is reached.
     */
    public static Screen.Info create(int position, Screen.Config config) {
        Screen.Info info = new Screen.Info();
        int level = CommonUtils.getPreferences(null).getInt("savedUserLevel", 1);
        // Example: with three versions on sale, level 1 gives upgradeLevel 2 and level 3 gives 0,
        // the top.
        info.upgradeLevel = level < config.versionLimits.size() ? level + 1 : 0;
        info.limited = info.upgradeLevel > 0;
        info.visibleRows = TABLE_ROWS;
        // These counts size NumberStatsManager.readStats's arrays, so they must be set before it
        // runs.
        config.mainStatsCount = config.maxNumber;
        config.extraStatsCount = config.extraCount;
        config.hasExtraDraw = config.extraCount > 0;
        return info;
    }
}
