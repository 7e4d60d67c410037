/*
 * Holds a game's settings in Config and its purchase state in PurchaseInfo; Screen adds the user's
 * place, and the activity keeps one object as both its screen and its settings.
 */
package com.jallevo.educatednumbers;

import java.util.HashMap;

/**
 * The game's settings and what the user can buy. Screen extends it, so both names are one object.
 */
public class GameSettings {

    /**
     * Null until set; NumberStatsManager.readStats reads it without a null check.
     */
    public Config config;

    /**
     * The activity copies Screen.info.upgradeLevel into upgradeVersion at start.
     */
    public PurchaseInfo purchaseInfo = new PurchaseInfo();

    public static class PurchaseInfo {
        /** The level the user can upgrade to, 0 when none is left. */
        public int upgradeVersion;
    }

    public static class Config {
        public int savedDrawId;
        public boolean useSavedNumbers;
        public int layout;
        public int gameId;
        public int startIndex;
        public int recentDrawCount;
        public int columnCount;
        public int numbersPerDraw;
        public int maxPickCount;
        public int minPickCount;
        public int extraCount;
        public int bonusCount;
        public int maxNumber;
        public int numberOffset;
        public boolean showBonus;
        public boolean showExtraNumber;
        public boolean showStatistics;
        public boolean showGroups;
        public boolean showSums;
        public Tier[] tiers;
        public Tier[] customTiers;
        public Tier[] singleTier;
        public Object extraOptions;
        /** The versions on sale, by name; their order by name is the order of the levels. */
        public HashMap<String, Integer> versionLimits;
        /** Set by ScreenFactory.create: how many main and extra numbers the game has. */
        public int mainStatsCount;
        /**
         * Sizes readStats's array for extra numbers, as mainStatsCount does for main ones.
         */
        public int extraStatsCount;
        /**
         * True only when extraCount is above zero.
         */
        public boolean hasExtraDraw;
    }
}
