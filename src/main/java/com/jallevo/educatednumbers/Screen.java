/*
 * Adds to GameSettings the screen's Info, filled by ScreenFactory.create, and its statistics
 * helper.
 */
package com.jallevo.educatednumbers;

/**
 * One game screen: the game settings, where the user stands and the statistics helper.
 */
public class Screen extends GameSettings {

    public Info info;

    public StatsHelper statsHelper;

    public static class Info {
        public boolean limited;
        public int visibleRows;
        /** The level the saved level can upgrade to, 0 at the top. */
        public int upgradeLevel;
    }
}
